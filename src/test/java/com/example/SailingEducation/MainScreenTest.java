/*
 * Drives MainActivity under Robolectric to check the bottom tabs, the subject buttons, the Back
 * key and the Messagebox screen. Each helper acts and then idles the main looper, so posted work
 * has run before an assertion reads the screen. shown(), coloured() and underlined() read the
 * visible fragment, the green tab labels and the red-underlined subject button, and the tests
 * compare these after each click. box() raises a message through globalClass.Messagebox, then
 * builds Messagebox from the intent that call started, so its buttons, timers and result can be
 * checked.
 */
package com.example.SailingEducation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.SailingEducation.detection.Detection;
import com.example.SailingEducation.my.My;
import com.example.SailingEducation.news.News;
import com.example.SailingEducation.xuexi.Shuxue;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The main screen's tabs and Back key, and the message boxes. */
public class MainScreenTest extends AppTestCase {

	/**
	 * Selected-tab label colour: coloured() compares each label's current text colour with exactly
	 * this value, so any other shade reads as not selected.
	 */
	static final int GREEN = Color.parseColor("#006600");

	/**
	 * Takes the activity from the controller that VersionUpdateTest.launchMain returns when it is
	 * given the current time in milliseconds.
	 */
	static MainActivity main() {
		return VersionUpdateTest.launchMain(System.currentTimeMillis()).get();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling after the click lets fragment transactions and posted runnables finish before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The fragment visible in R.id.content (exactly one). */
	static Fragment shown(MainActivity main) {
		List<Fragment> shown = new ArrayList<>();
		// Keeps every fragment the manager holds that is not hidden; the assertion message lists
		// them, so a failure shows which ones were left visible.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) if (!f.isHidden()) shown.add(f);
		assertEquals(shown.toString(), 1, shown.size());
		return shown.get(0);
	}

	/** Which bottom tabs are coloured, e.g. "1000" for study. */
	static String coloured(MainActivity main) {
		// One character per label in the order of the ids below, "1" when it is GREEN, so "0100"
		// means only detection_text is coloured.
		String s = "";
		for (int id : new int[]{R.id.xuexi_text, R.id.detection_text, R.id.news_text, R.id.my_text})
			s += ((TextView) main.findViewById(id)).getCurrentTextColor() == GREEN ? "1" : "0";
		return s;
	}

	/**
	 * Gives the id of the one subject button whose background was made from line_bottom_red, or 0
	 * if none; the assertEquals(0, found) fails when a second button also has it.
	 */
	static int underlined(MainActivity main) {
		int found = 0;
		for (int id : new int[]{R.id.button1, R.id.button2, R.id.button3})
			if (shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId() == R.drawable.line_bottom_red) {
				assertEquals(0, found);
				found = id;
			}
		return found;
	}

	static void back(Activity a) {
		// Both the down and the up of Back are sent, as a real key press does, before idling.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ---- tabs ----

	@Test
	public void tabsShowTheirScreensOnceCreatedAndColourTheChosenTab() throws Exception {
		// At launch the shuxue subject is shown with the first tab green and button1 underlined;
		// the kemulayout row of subject buttons is visible only while that tab is selected.
		MainActivity main = main();
		View subjects = main.findViewById(R.id.kemulayout);
		Shuxue shuxue = (Shuxue) shown(main);
		assertEquals("shuxue", shuxue.getArguments().getString("ac"));
		assertEquals("1000", coloured(main));
		assertEquals(R.id.button1, underlined(main));
		assertEquals(View.VISIBLE, subjects.getVisibility());

		// Each other tab hides the subject row and moves the green to its own label.
		click(main, R.id.detection_layout);
		Fragment detection = shown(main);
		assertTrue(detection instanceof Detection);
		assertEquals("0100", coloured(main));
		assertEquals(View.GONE, subjects.getVisibility());
		click(main, R.id.news_layout);
		Fragment news = shown(main);
		assertTrue(news instanceof News);
		assertEquals("0010", coloured(main));
		click(main, R.id.my_layout);
		Fragment my = shown(main);
		assertTrue(my instanceof My);
		assertEquals("0001", coloured(main));

		// A subject button pressed from another tab returns to the first tab and shows that
		// subject's fragment, told apart by its "ac" argument.
		click(main, R.id.button2);
		Shuxue yiwen = (Shuxue) shown(main);
		assertEquals("yiwen", yiwen.getArguments().getString("ac"));
		assertEquals(R.id.button2, underlined(main));
		assertEquals("1000", coloured(main));
		assertEquals(View.VISIBLE, subjects.getVisibility());
		click(main, R.id.button3);
		Shuxue yingyi = (Shuxue) shown(main);
		assertEquals("yingyi", yingyi.getArguments().getString("ac"));
		assertEquals(R.id.button3, underlined(main));

		// the study tab goes back to the last subject; every screen was made once and kept
		click(main, R.id.news_layout);
		// assertSame proves the earlier fragment instance is shown again rather than a new one.
		assertSame(news, shown(main));
		click(main, R.id.xuexi_layout);
		assertSame(yingyi, shown(main));
		click(main, R.id.detection_layout);
		assertSame(detection, shown(main));
		click(main, R.id.my_layout);
		assertSame(my, shown(main));
		click(main, R.id.button1);
		assertSame(shuxue, shown(main));
		click(main, R.id.button2);
		assertSame(yiwen, shown(main));
		// Six fragments in all, three subjects and three other tabs; any more would mean a screen
		// was recreated instead of reused.
		assertEquals(6, main.getSupportFragmentManager().getFragments().size());
	}

	/**
	 * Back from the three other tabs returns to the last subject shown; leaving the app then
	 * depends on setup slot 3.
	 */
	@Test
	public void backReturnsToStudyThenAsksTwiceToLeaveUnlessLocked() throws Exception {
		MainActivity main = main();
		click(main, R.id.button2);
		Fragment yiwen = shown(main);
		View hint = main.findViewById(R.id.exittishi);
		// yiwen was the last subject chosen, so Back from any other tab must return to it, not to
		// the first subject.
		for (int tab : new int[]{R.id.detection_layout, R.id.news_layout, R.id.my_layout}) {
			click(main, tab);
			back(main);
			assertSame(yiwen, shown(main));
			assertEquals("1000", coloured(main));
			assertEquals(View.GONE, hint.getVisibility());
		}

		// With setup slot 3 at "1", Back does nothing visible: no hint appears and the activity
		// keeps running after two presses.
		setup.savesetupinfo("1", 3);
		back(main);
		back(main);
		assertEquals(View.GONE, hint.getVisibility());
		assertFalse(main.isFinishing());

		setup.savesetupinfo("0", 3);
		// With slot 3 at "0", the first Back only shows exittishi, which hides itself once 3000 ms
		// pass without closing anything.
		back(main);
		assertEquals(View.VISIBLE, hint.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(View.GONE, hint.getVisibility());
		assertFalse(main.isFinishing());
		back(main);
		// This hint was shown 2900 ms ago and has not expired, so the following Back counts as the
		// second press and finishes the activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		back(main);
		assertTrue(main.isFinishing());
	}

	// ---- message boxes ----

	static Messagebox box(MainActivity main, String ok, String text, int code) {
		// An empty ok label also makes the cancel label empty, which gives a notice with no
		// buttons; the result value is "v" plus the code, e.g. "v7" for code 7.
		globalClass.Messagebox(main, "提示", text, ok, ok.isEmpty() ? "" : "取消", 1, "v" + code, code);
		Intent i = nextStarted(main);
		// The box is built from the exact intent the Messagebox call started, as the system would
		// start it.
		return Robolectric.buildActivity(Messagebox.class, i).setup().get();
	}

	static void touch(View v) {
		// A single ACTION_DOWN at (1,1) with no matching UP; the tests show this alone closes a
		// notice or presses cancel.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	@Test
	public void noticeHasNoButtonsAndClosesOnTouchOrAfter20s() throws Exception {
		MainActivity main = main();
		// Touching the background of a buttonless notice closes it with RESULT_CANCELED.
		Messagebox notice = box(main, "", "网络连接失败", 0);
		assertEquals(View.GONE, notice.findViewById(R.id.buttonlayout).getVisibility());
		assertTrue(screenText(notice.getWindow().getDecorView()).contains("网络连接失败"));
		touch(notice.findViewById(R.id.mainLayout));
		assertTrue(notice.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(notice).getResultCode());

		notice = box(main, "", "n", 0);
		// Left alone, the notice closes at 20000 ms: still open at 19900 and finishing 100 ms
		// later.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(19900));
		assertFalse(notice.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(notice.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(notice).getResultCode());
	}

	@Test
	public void questionReturnsTheCodeOnOkAndNothingOnCancelOrBack() throws Exception {
		MainActivity main = main();
		// With an ok label the button row shows; OK finishes with code 200 and gives back "v0",
		// the "v" prefix plus code 0, as resultvalue.
		Messagebox q = box(main, "确定", "q", 0);
		assertEquals(View.VISIBLE, q.findViewById(R.id.buttonlayout).getVisibility());
		q.findViewById(R.id.okbtn).performClick();
		ShadowActivity s = shadowOf(q);
		assertTrue(q.isFinishing());
		assertEquals(200, s.getResultCode());
		assertEquals("v0", s.getResultIntent().getStringExtra("resultvalue"));
		// MainActivity leaves a 200 alone
		shadowOf(main).receiveResult(q.getIntent(), s.getResultCode(), s.getResultIntent());
		assertNull(nextStarted(main));

		q = box(main, "确定", "q", 7);
		// Cancel is pressed by touch; cancel and Back both finish with RESULT_CANCELED and no
		// result intent, so the caller never sees the code.
		touch(q.findViewById(R.id.cancelbtn));
		assertTrue(q.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(q).getResultCode());
		assertNull(shadowOf(q).getResultIntent());

		q = box(main, "确定", "q", 7);
		back(q);
		assertTrue(q.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(q).getResultCode());
		assertNull(shadowOf(q).getResultIntent());
	}

	@Test
	public void linksInTheTextOpenInTheBrowser() throws Exception {
		Uri uri = Uri.parse("http://example.com/help.html");
		// A browser activity is registered for this VIEW intent with BROWSABLE and DEFAULT, so the
		// link's intent resolves in the test's package manager.
		Intent view = new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE).addCategory(Intent.CATEGORY_DEFAULT);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "com.example.browser.Main";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, browser);

		// The message text is HTML: the anchor becomes exactly one ClickableSpan, and clicking it
		// starts a VIEW intent for the same URI.
		Messagebox box = box(main(), "", "看<a href=\"" + uri + "\">帮助</a>", 0);
		TextView text = box.findViewById(R.id.messagetxt);
		ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
		assertEquals(1, links.length);
		links[0].onClick(text);
		Intent opened = nextStarted(box);
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(uri, opened.getData());
	}
}
