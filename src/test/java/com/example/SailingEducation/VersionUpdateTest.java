/*
 * Robolectric tests of the main screen's version check and the Update screen that downloads the
 * new package. Each test sets the stub server's version row with AppServer before the main screen
 * starts. The helpers then run the screens in order: launchMain seeds a user and launches
 * MainActivity; checkedMain moves the main looper past the 5 s delay and waits for the reply;
 * answer clicks a Messagebox and passes its result back by hand; openUpdateFromBox chains these to
 * reach Update. The tests read results from StaticValue, the setup slots 6 to 9 and row 4 of the
 * My tab's list.
 */
package com.example.SailingEducation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.example.SailingEducation.my.My;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import appserver.AppServer;

/** The version check from the main screen, and the Update screen's download and install. */
public class VersionUpdateTest extends AppTestCase {

	/**
	 * The storage pair Update asks for: refused together in one result in the permissions test,
	 * and granted together by allowUpdate.
	 */
	private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

	/** A logged-in third-grader (as Login_new stores one), agreement done, logo shown at lastLogo; the main screen as the launcher opens it. */
	static ActivityController<MainActivity> launchMain(long lastLogo) {
		Application app = RuntimeEnvironment.getApplication();
		// The "where not exists" guard keeps one user row when launchMain runs twice in a test, as
		// the last launch in the first test does; the later launch reuses the first row.
		new DB().db_cmd(new DB().Table_user,
				"insert into user (name,grade,loginflag,active) select ?,?,1,? where not exists (select 1 from user)", new Object[]{"小明", app.getString(R.string.grade3), "1"});
		// lastLogo decides whether this launch starts Logo: a current time starts nothing, and an
		// older time is compared with the interval in setup slot 9.
		installed(lastLogo);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.example.SailingEducation", "com.example.SailingEducation.MainActivity");
		// setup() takes the activity through create, start and resume, so the 5 s check is already
		// scheduled on the main looper when this returns.
		return Robolectric.buildActivity(MainActivity.class, launch).setup();
	}

	/** Main screen, 5 s on, until the version reply has been handled. */
	static ActivityController<MainActivity> checkedMain() throws Exception {
		ActivityController<MainActivity> main = launchMain(System.currentTimeMillis());
		assertNull("neither logo nor login", nextStarted(main.get()));
		// The looper moves 4900 ms and then 100 ms, which pins the check's start to the 5 s mark
		// and no earlier.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertFalse("not before 5 s", StaticValue.getscanversioning());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The reply is handled off this call, so the helper waits until a version string is stored
		// before any test asserts on the dot or the box.
		waitUntil(() -> !StaticValue.getnewversion().isEmpty());
		return main;
	}

	static Messagebox open(Intent box) {
		assertEquals(Messagebox.class.getName(), box.getComponent().getClassName());
		return Robolectric.buildActivity(Messagebox.class, box).setup().get();
	}

	/** Clicks OK (or touches Cancel) on the box and hands its result to the sender. */
	static void answer(Activity sender, Intent box, boolean ok) {
		Messagebox mb = open(box);
		// Cancel is driven by an ACTION_DOWN touch at (1,1), not a click, so the box must react to
		// the touch itself to finish.
		if (ok) mb.findViewById(R.id.okbtn).performClick();
		else mb.findViewById(R.id.cancelbtn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(mb.isFinishing());
		ShadowActivity s = shadowOf(mb);
		// Robolectric does not pass results between activities, so the box's result code and
		// intent go to the sender by hand; without this the sender would never react to OK or
		// Cancel.
		shadowOf(sender).receiveResult(box, s.getResultCode(), s.getResultIntent());
	}

	/** The update box's OK, as the user gives it: the Update screen MainActivity starts. */
	static Update openUpdateFromBox(MainActivity main) {
		Intent box = nextStarted(main);
		answer(main, box, true);
		Intent update = nextStarted(main);
		assertEquals(Update.class.getName(), update.getComponent().getClassName());
		return Robolectric.buildActivity(Update.class, update).setup().get();
	}

	static My myTab(MainActivity main) {
		main.findViewById(R.id.my_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The My fragment exists only after its tab is clicked and the looper idles, so the
		// fragments are searched after that step.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof My) return (My) f;
		throw new AssertionError("no My tab");
	}

	static String versionRow(My my) {
		ListView lv = my.getView().findViewById(R.id.listView1);
		// Row 4 of the My list holds the version status; a fresh view is built with no convertView
		// so its text is current.
		return screenText(lv.getAdapter().getView(4, null, lv));
	}

	// ---- version check ----

	@Test
	public void newerVersionShowsDotRowAndBoxWhoseOkOpensUpdate() throws Exception {
		// Version 2.2900 is newer than the installed 2.2830 (the version the same-version test
		// uses); the "Y" flag asks for the box and 7200000 ms goes to slot 9.
		String[] row = AppServer.versionRow("2.2900", "uploadfile/apk/SailingEducation_2.2900.apk", "<b>新</b>版", "ad1", "app1", "post1", "7200000", "Y", "7");
		AppServer.setVersion(row);
		ActivityController<MainActivity> controller = checkedMain();
		MainActivity main = controller.get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.myredtext).getVisibility());
		Intent box = nextStarted(main);
		assertEquals("发现新版本", box.getStringExtra("title"));
		assertEquals("<b>新</b>版", box.getStringExtra("messagetxt"));
		assertEquals("立即更新", box.getStringExtra("okbtntxt"));
		// the check code matched: ad settings stored, the logo interval follows slot 9
		assertEquals("ad1", setup.getsetupinfo(6));
		assertEquals("app1", setup.getsetupinfo(7));
		assertEquals("post1", setup.getsetupinfo(8));
		assertEquals("7200000", setup.getsetupinfo(9));

		answer(main, box, true);
		Intent update = nextStarted(main);
		assertEquals(Update.class.getName(), update.getComponent().getClassName());

		// once per run: back on the main screen, no second check
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertFalse(StaticValue.getscanversioning());
		assertNull(nextStarted(main));

		My my = myTab(main);
		assertEquals(View.GONE, main.findViewById(R.id.myredtext).getVisibility());
		assertTrue(versionRow(my), versionRow(my).contains("发现新版本V2.2900"));
		ListView lv = my.getView().findViewById(R.id.listView1);
		// Row 4 of the My tab is a second way into Update; it works after the dot is cleared.
		lv.performItemClick(lv.getAdapter().getView(4, null, lv), 4, 4);
		assertEquals(Update.class.getName(), nextStarted(main).getComponent().getClassName());

		// a later start within slot 9's 2 h shows no logo (the default 1 h would)
		MainActivity again = launchMain(System.currentTimeMillis() - 90 * 60 * 1000L).get();
		assertNull(nextStarted(again));
	}

	@Test
	public void sameVersionShowsNoDotNorBoxButStoresAdSettings() throws Exception {
		AppServer.setVersion(AppServer.versionRow("2.2830", "uploadfile/apk/x.apk", "t", "ad2", "app2", "post2", "60000", "Y", "6"));
		MainActivity main = checkedMain().get();
		assertEquals(View.GONE, main.findViewById(R.id.myredtext).getVisibility());
		assertNull(nextStarted(main));
		assertEquals("", StaticValue.getupdatefilepath());
		// The row's second line holds the status once the version matches.
		assertEquals("已是最新版本", versionRow(myTab(main)).split("\n")[1]);
		assertEquals("ad2", setup.getsetupinfo(6));
		assertEquals("60000", setup.getsetupinfo(9));
	}

	@Test
	public void newerWithoutYShowsOnlyTheDotAndAWrongCheckCodeStoresNothing() throws Exception {
		// Flag "N" instead of "Y": the newer version shows only the red dot and starts no box.
		String[] row = AppServer.versionRow("2.2900", "uploadfile/apk/x.apk", "t", "ad3", "app3", "post3", "60000", "N", "7");
		// The check code at index 7 is computed over "post4" while the row carries "post3", so it
		// no longer matches and slots 6 to 9 stay empty.
		row[7] = AppServer.checkCode("ad3", "app3", "post4");
		AppServer.setVersion(row);
		MainActivity main = checkedMain().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.myredtext).getVisibility());
		assertNull(nextStarted(main));
		for (int slot = 6; slot <= 9; slot++) assertEquals("", setup.getsetupinfo(slot));
	}

	@Test
	public void withoutNetworkTheCheckShowsNothing() throws Exception {
		AppServer.resetState();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Application.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection, so no version is fetched and
		// getnewversion stays empty.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = launchMain(System.currentTimeMillis()).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(View.GONE, main.findViewById(R.id.myredtext).getVisibility());
		assertNull(nextStarted(main));
		assertEquals("", StaticValue.getnewversion());
	}

	@Test
	public void logoIntervalIsClampedToHalfAnHourAndTenHours() throws Exception {
		// 60000 ms (1 min) is below the 30 min floor, so a logo shown 20 min ago is still recent.
		setup.savesetupinfo("60000", 9);
		assertNull("20 min ago, 1 min asked: 30 min apply", nextStarted(launchMain(System.currentTimeMillis() - 20 * 60000L).get()));
		// 100000000 ms is about 27.8 h, above the 10 h ceiling, so a logo shown 11 h ago is due
		// again.
		setup.savesetupinfo("100000000", 9);
		Intent logo = nextStarted(launchMain(System.currentTimeMillis() - 11 * 3600000L).get());
		assertNotNull("11 h ago, 27 h asked: 10 h apply", logo);
		assertEquals(Logo.class.getName(), logo.getComponent().getClassName());
	}

	// ---- update ----

	@Test
	public void updateWithNothingToUpdateCloses() throws Exception {
		// No 5 s idle runs here, so no version is known; Update has nothing to fetch, finishes
		// within 10 ms and leaves updating false.
		MainActivity main = launchMain(System.currentTimeMillis()).get();
		My my = myTab(main);
		ListView lv = my.getView().findViewById(R.id.listView1);
		lv.performItemClick(lv.getAdapter().getView(4, null, lv), 4, 4);
		Update update = Robolectric.buildActivity(Update.class, nextStarted(main)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertTrue(update.isFinishing());
		assertFalse(StaticValue.getupdating());
	}

	@Test
	public void refusedPermissionsShowTheirBoxAndLeadToSettings() throws Exception {
		AppServer.resetState();
		Application app = RuntimeEnvironment.getApplication();
		Update update = openUpdateFromBox(checkedMain().get());
		// Request code 1 is what Update passed when asking; the refusal below is delivered under
		// the same code.
		assertEquals(1, shadowOf(update).getLastRequestedPermission().requestCode);
		update.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		Intent box = nextStarted(update);
		assertEquals(app.getString(R.string.WRITE_EXTERNAL_STORAGE_no), box.getStringExtra("messagetxt"));
		answer(update, box, true);
		Intent settings = nextStarted(update);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + app.getPackageName(), settings.getDataString());

		shadowOf(app).grantPermissions(STORAGE);
		// With storage now granted, coming back from the details screen leads to the
		// unknown-sources screen. Canceling there twice, with OK on the first box and Cancel on
		// the second, ends Update.
		shadowOf(update).receiveResult(settings, Activity.RESULT_CANCELED, null);
		Intent sources = nextStarted(update);
		assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, sources.getAction());
		shadowOf(update).receiveResult(sources, Activity.RESULT_CANCELED, null);
		box = nextStarted(update);
		assertEquals(app.getString(R.string.APP_INSTALL), box.getStringExtra("messagetxt"));
		answer(update, box, true);
		sources = nextStarted(update);
		assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, sources.getAction());
		shadowOf(update).receiveResult(sources, Activity.RESULT_CANCELED, null);
		answer(update, nextStarted(update), false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertTrue(update.isFinishing());
		assertFalse(StaticValue.getupdating());
	}

	static void allowUpdate() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(STORAGE);
		// Allowing package installs skips the unknown-sources step, so Update goes straight to
		// downloading.
		shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
		// Mounted external storage lets the download write under DownloadAPK.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void downloadsTheServerFileAndRefusesToInstallIt() throws Exception {
		AppServer.resetState();
		allowUpdate();
		File apk = new File(Environment.getExternalStorageDirectory(), "DownloadAPK/SailingEducation_2.2900.apk");
		MainActivity main = checkedMain().get();
		Update update = openUpdateFromBox(main);
		assertEquals(View.VISIBLE, update.findViewById(R.id.textView1).getVisibility());
		assertTrue(StaticValue.getupdating());
		waitUntil(() -> !StaticValue.getupdating());
		// The saved file must match the stub server's copy byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/appserver/data/uploadfile/apk/SailingEducation_2.2900.apk")),
				Files.readAllBytes(apk.toPath()));
		// The download ends with no install intent started from the main screen.
		assertNull("not installed", nextStarted(main));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(update.isFinishing());
	}

	@Test
	public void noNetworkAndFailedDownloadShowTheirBoxes() throws Exception {
		// The row points at none.apk; once the network is back, the download of that path fails
		// and shows the uploadfail box.
		AppServer.setVersion(AppServer.versionRow("2.2900", "uploadfile/apk/none.apk", "t", "a", "b", "c", "3600000", "Y", "7"));
		allowUpdate();
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		MainActivity main = checkedMain().get();
		// The current network is kept so it can be restored after the no-network half.
		android.net.NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		openUpdateFromBox(main);
		// Without a network Update starts no download, so updating stays false and only the
		// connectionErr box appears, with an empty OK text.
		assertFalse(StaticValue.getupdating());
		Intent box = nextStarted(main);
		assertEquals(app.getString(R.string.connectionErr), box.getStringExtra("messagetxt"));
		assertEquals("", box.getStringExtra("okbtntxt"));

		shadowOf(cm).setActiveNetworkInfo(net);
		My my = myTab(main);
		ListView lv = my.getView().findViewById(R.id.listView1);
		lv.performItemClick(lv.getAdapter().getView(4, null, lv), 4, 4);
		// With the network restored, Update is opened again from row 4 of the My tab.
		Robolectric.buildActivity(Update.class, nextStarted(main)).setup();
		waitUntil(() -> !StaticValue.getupdating());
		box = nextStarted(main);
		assertEquals(app.getString(R.string.uploadfail), box.getStringExtra("messagetxt"));
	}
}
