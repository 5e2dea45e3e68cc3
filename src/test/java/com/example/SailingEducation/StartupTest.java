/*
 * Drives the app's start-up screens under Robolectric and hands each finished screen's result back
 * to its caller by hand with receiveResult. MainActivity is then paused and resumed so it acts on
 * that result. The tests cover the first run through Agree, Logo and Login_new, declining the
 * agreement, when Logo shows again for a returning child, and the Lockscreen service's screen-off
 * handling. Settings go through setup.savesetupinfo and getsetupinfo, and children are counted
 * straight from the user table through DB, so later steps see what earlier steps stored.
 */
package com.example.SailingEducation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.example.SailingEducation.my.Login_new;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The first run, the logo and the lock-screen service. */
public class StartupTest extends AppTestCase {

	/**
	 * Counts stored children from the single row of a count query; used to show that a refused
	 * create adds nothing.
	 */
	private static int users() {
		Cursor c = new DB().db_select(new DB().Table_user, "select count(*) from user");
		int n = c.getInt(0);
		c.close();
		return n;
	}

	/** Opens Login_new as MainActivity asked for it, types a name and taps create. */
	private static Login_new create(Intent asked, String name) {
		// Each call builds a new Login_new from the same intent, so a refused try and the next try
		// run on separate screens.
		Login_new login = Robolectric.buildActivity(Login_new.class, asked).setup().get();
		((EditText) login.findViewById(R.id.nametext)).setText(name);
		login.findViewById(R.id.creatbtn).performClick();
		return login;
	}

	@Test
	public void firstRunAgreesShowsLogoAndCreatesTheFirstChild() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// On a first run the first screen MainActivity starts is Agree.
		Intent agreeIntent = nextStarted(main);
		assertEquals(Agree.class.getName(), agreeIntent.getComponent().getClassName());

		Agree agree = Robolectric.buildActivity(Agree.class, agreeIntent).setup().get();
		agree.findViewById(R.id.button1).performClick();
		Intent logoIntent = nextStarted(agree);
		assertEquals(Logo.class.getName(), logoIntent.getComponent().getClassName());
		// Agreeing stores "1" under setup.agree by the time Logo is started.
		assertEquals("1", setup.getsetupinfo(setup.agree));

		Logo logo = Robolectric.buildActivity(Logo.class, logoIntent).setup().get();
		// idleFor runs three seconds of main-looper time without real waiting, which is enough for
		// Logo to finish by itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(logo.isFinishing());
		// Logo's return is faked as cancelled with no data; Agree then finishes with result code
		// 4, and that code and Agree's result intent are passed to MainActivity as they are.
		shadowOf(agree).receiveResult(logoIntent, Activity.RESULT_CANCELED, null);
		assertTrue(agree.isFinishing());
		assertEquals(4, shadowOf(agree).getResultCode());

		shadowOf(main).receiveResult(agreeIntent, 4, shadowOf(agree).getResultIntent());
		// The pause and resume lets MainActivity act on the delivered result; here it next asks
		// for Login_new.
		controller.pause().resume();
		Intent loginIntent = nextStarted(main);
		assertEquals(Login_new.class.getName(), loginIntent.getComponent().getClassName());

		// A name of only spaces counts as empty, so Login_new stays open.
		Login_new login = create(loginIntent, "  ");
		assertFalse("an empty name is refused", login.isFinishing());
		login = create(loginIntent, "小明");
		assertTrue(login.isFinishing());
		assertEquals(1, users());

		// Login_new's own result code and intent go back to MainActivity, which then stays open
		// and greets the new child by name.
		shadowOf(main).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		controller.pause().resume();
		assertFalse(main.isFinishing());
		assertEquals("Hi,小明", ((TextView) main.findViewById(R.id.textView1)).getText().toString());

		// A second create with the same name and the same intent is refused: a Messagebox is
		// started and the user count stays at one.
		Login_new again = create(loginIntent, "小明");
		assertFalse("the same name in the same grade is refused", again.isFinishing());
		assertEquals(Messagebox.class.getName(), nextStarted(again).getComponent().getClassName());
		assertEquals(1, users());
	}

	@Test
	public void decliningTheAgreementClosesTheApp() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent agreeIntent = nextStarted(main);
		Agree agree = Robolectric.buildActivity(Agree.class, agreeIntent).setup().get();
		// button2 is the decline: Agree finishes without starting anything, and its result code
		// makes MainActivity finish too.
		agree.findViewById(R.id.button2).performClick();
		assertTrue(agree.isFinishing());
		assertNull(nextStarted(agree));
		shadowOf(main).receiveResult(agreeIntent, shadowOf(agree).getResultCode(), null);
		assertTrue(main.isFinishing());
	}

	/** A logged-in child whose agreement is done, and the logo last shown the given minutes ago. */
	private static ActivityController<MainActivity> returningStart(long minutesAgo, String interval) {
		// The given time is minutesAgo minutes back, at 60000 ms a minute; interval is the stored
		// logo interval in milliseconds, and an empty string leaves the one-hour default the
		// assertions below expect.
		installed(System.currentTimeMillis() - minutesAgo * 60000);
		storeChild("小红", "二年级", true);
		setup.savesetupinfo(interval, setup.adinittime);
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	private static String started(Activity activity) {
		Intent next = nextStarted(activity);
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void logoShowsAgainOnlyAfterTheInterval() {
		// Each case builds a new MainActivity; 30 and 90 minutes fall inside one hour and two
		// hours (7200000 ms), so nothing starts, while 61 and 121 fall just past them, so Logo
		// starts.
		assertNull("within the default hour", started(returningStart(30, "").get()));
		assertEquals(Logo.class.getName(), started(returningStart(61, "").get()));
		assertNull("within the stored two hours", started(returningStart(90, "7200000").get()));
		assertEquals(Logo.class.getName(), started(returningStart(121, "7200000").get()));
	}

	@Test
	public void lockScreenModeBringsTheAppBackWhenTheScreenGoesOff() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Application app = RuntimeEnvironment.getApplication();
		// MainActivity starts the Lockscreen service when created; Robolectric does not run
		// started services, so the test creates and starts it by hand.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(Lockscreen.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(Lockscreen.class, service).create().startCommand(0, 1);
		// Clearing the activities started so far means only ones started by the broadcasts below
		// are seen.
		shadowOf(app).clearNextStartedActivities();

		setup.savesetupinfo("0", setup.lockscreen);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// idle delivers the broadcast on the main looper; with lockscreen set to "0", screen-off
		// starts no activity.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		setup.savesetupinfo("1", setup.lockscreen);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		Intent top = shadowOf(app).getNextStartedActivity();
		assertEquals(TopnullActivity.class.getName(), top.getComponent().getClassName());
		// TopnullActivity is started outside an activity, which Android allows only with
		// FLAG_ACTIVITY_NEW_TASK; MainActivity stays open.
		assertTrue((top.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertFalse(main.isFinishing());
	}
}
