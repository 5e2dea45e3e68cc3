package com.example.SailingEducation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * Base of the app's tests: each test starts as a new process on a fresh install (Robolectric
 * gives each test new app folders; the statics that a real process start clears are cleared
 * here), with the web server's replacement from stubs/ running on app_url.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestCase {

	@Before
	public void newProcess() throws Exception {
		appserver.AppServer.start();
		appserver.AppServer.failing = false;
		Field db = DB.class.getDeclaredField("db");
		db.setAccessible(true);
		Object open = db.get(null);
		if (open != null) ((android.database.sqlite.SQLiteDatabase) open).close();
		db.set(null, null);
		DB.path = RuntimeEnvironment.getApplication().getFilesDir().getPath(); // as systeminit sets it
		for (String name : new String[]{"preview", "startrun", "Agreeshow"}) setStatic(MainActivity.class, name, false);
		for (String name : new String[]{"currtabindex", "kemuindex"}) setStatic(MainActivity.class, name, 0);
		for (String name : new String[]{"userid", "username", "yourgrade", "sex", "updatetxt", "updatefilepath",
				"autoupdatemessage", "versioncode", "newappversion", "appversion"}) setStatic(StaticValue.class, name, "");
		for (String name : new String[]{"updating", "systembusy", "scanversioning"}) setStatic(StaticValue.class, name, false);
	}

	/**
	 * Lets the server replies still on their way (e.g. the version check) arrive in this test:
	 * one handled in the next test would reach that test's screens through static callbacks.
	 */
	@After
	public void awaitReplies() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		waitUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An install run before: the agreement accepted (setup slot 5), the logo last shown at logoShown (slot 4). */
	protected static void installed(long logoShown) {
		setup.savesetupinfo("1", setup.agree);
		setup.savesetupinfo(String.valueOf(logoShown), setup.lastruntime);
	}

	/** Stores a child as Login_new does (loginflag 1 when logged in, else unset); returns its ID. */
	protected static String storeChild(String name, String grade, boolean loggedIn) {
		DB db = new DB();
		db.db_cmd(db.Table_user, loggedIn ? "insert into user (name,grade,loginflag,active) values(?,?,1,1)"
				: "insert into user (name,grade,active) values(?,?,1)", new String[]{name, grade});
		Cursor c = db.db_select(db.Table_user, "select max(ID) from user");
		String id = c.getString(0);
		c.close();
		return id;
	}

	protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs the main looper until the condition holds (server replies arrive on other threads). */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}

	/** The next activity that the given one started, or null. */
	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** All visible text on the screen, one view a line. */
	protected static String screenText(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			sb.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
	}
}
