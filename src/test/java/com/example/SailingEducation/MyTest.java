/*
 * Exercises the my tab and the child's profile screens end to end under Robolectric, on the app's
 * SQLite tables through DB and the StaticValue session. install() resets the app's state, child()
 * stores a child row, and main() or session() provides the session a screen needs. Each screen is
 * opened with the intent its parent started, acted on, and its result handed back with back(), so
 * the parent's result handling runs as on a device. next() checks the class of each started
 * intent, and the other test classes import these helpers statically.
 */
package com.example.SailingEducation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.SailingEducation.my.*;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The 我的 tab and the child's profile, run through the app's own screens. */
public class MyTest extends AppTestCase {
	/**
	 * Passed as the first argument of every db_select and db_cmd on the user table.
	 */
	static final String USER = new DB().Table_user;

	static String str(int id) { return RuntimeEnvironment.getApplication().getString(id); }
	/**
	 * Index 0 only pads the array so that grade(3) reads R.string.grade3; callers pass 1 to 6.
	 */
	static String grade(int n) { return str(new int[]{0, R.string.grade1, R.string.grade2, R.string.grade3, R.string.grade4, R.string.grade5, R.string.grade6}[n]); }

	/** A fresh install whose agreement and logo are done; children are stored as Login_new stores them. */
	static void install() throws Exception {
		installed(System.currentTimeMillis());
		// Statics stay set from one test to the next in the same JVM, so the values Sortlist and
		// Dingzhi keep are cleared before each test.
		setStatic(Sortlist.class, "GRADE", null);
		setStatic(Dingzhi.class, "USERID", "");
		setStatic(Dingzhi.class, "GRADEno", "");
	}

	static String child(String name, int grade, boolean loggedIn) {
		return storeChild(name, grade(grade), loggedIn);
	}

	/**
	 * Gives the first column of the first row, or null when nothing matches; callers join several
	 * columns with || so one string such as "1|0|一年级" checks them all at once.
	 */
	static String sql(String q, String... args) {
		Cursor c = new DB().db_select(USER, q, args);
		String v = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return v;
	}

	/** The app as a person opens it, with the logged-in child in StaticValue. */
	static MainActivity main() {
		// setup() runs create, start and resume; the idle lets work posted during start-up finish.
		mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return mainCtl.get();
	}
	/**
	 * Holds the controller from the last main() so a test can pause and resume that same activity;
	 * each call replaces it.
	 */
	static ActivityController<MainActivity> mainCtl;

	/** Sets what MainActivity.systeminit and getuserinfo set, for screens opened on their own. */
	static void session() {
		globalClass.systeminit(Robolectric.buildActivity(Activity.class).setup().get());
		// At least one row must have loginflag=1 and active=1: getString is called straight away,
		// and the first such row becomes the session.
		Cursor c = new DB().db_select(USER, "select ID,name,grade,sex from user where loginflag=1 and active=1");
		StaticValue.setupuserid(c.getString(0));
		StaticValue.setupusername(c.getString(1));
		StaticValue.setupgrade(c.getString(2));
		StaticValue.setupsex(c.getString(3));
		c.close();
	}

	static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	static <T extends Activity> T open(Class<T> c, Intent i) {
		// Built from the given intent, as if its parent had started it, then idled like main().
		T a = Robolectric.buildActivity(c, i).setup().get();
		idle();
		return a;
	}

	/** The next screen the activity started; it must be of class c. */
	static Intent next(Activity a, Class<?> c) {
		Intent i = nextStarted(a);
		// A missing start fails here with the expected class name instead of a
		// NullPointerException on getComponent.
		assertNotNull("nothing started, expected " + c.getSimpleName(), i);
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Hands the child's result back to the parent that started it with the given intent. */
	static void back(Activity parent, Intent started, Activity child) {
		// The child must already be finishing, so a screen that did not call finish fails before
		// its result is delivered.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	/** The message box the activity opened: its text. */
	static String box(Activity a) { return next(a, Messagebox.class).getStringExtra("messagetxt"); }

	/** Opens the activity's message box, presses OK and hands its result back; gives the box's text. */
	static String ok(Activity a) {
		// The text comes from the intent's messagetxt extra, i.e. what the caller asked the box to
		// show.
		Intent i = next(a, Messagebox.class);
		Messagebox b = open(Messagebox.class, i);
		click(b, R.id.okbtn);
		back(a, i, b);
		return i.getStringExtra("messagetxt");
	}

	static void type(Activity a, int id, String t) { ((EditText) a.findViewById(id)).setText(t); }
	static void click(Activity a, int id) { a.findViewById(id).performClick(); idle(); }
	/**
	 * animate false plus idle lets the spinner's selection listener run before the caller goes on.
	 */
	static void pick(Activity a, int id, int pos) { ((Spinner) a.findViewById(id)).setSelection(pos, false); idle(); }
	/**
	 * A single event with times 0 and no meta state; callers send DOWN, MOVE and UP separately to
	 * make a drag.
	 */
	static void touch(View v, int action, float x, float y) { v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0)); }
	/** The drawable resource an image view shows (-1 for a picture from a file). */
	static int image(View row, int id) { return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId(); }

	static View row(ListView lv, int pos) {
		// Measuring and laying the list out at 480 by 4000 makes its rows exist as child views;
		// getChildAt counts from the first visible row, hence the subtraction.
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 4000);
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	static void clickRow(ListView lv, int pos) {
		// pos is passed as both position and id.
		lv.performItemClick(row(lv, pos), pos, pos);
		idle();
	}

	static My my(MainActivity m) {
		// Selecting the tab creates its fragment if needed; the search then covers every fragment
		// the manager holds.
		click(m, R.id.my_layout);
		for (Fragment f : m.getSupportFragmentManager().getFragments()) if (f instanceof My) return (My) f;
		throw new AssertionError("no My tab");
	}

	// ---- the 我的 tab -----------------------------------------------------------------

	@Test
	public void myTabShowsChildScoreLevelAndRows() throws Exception {
		// 450 is written straight into fen; it lies between the 400 and 800 thresholds, so the row
		// shows level 3 with the name at index 2 of levelname.
		install();
		String id = child("小明", 3, true);
		new DB().db_cmd(USER, "update user set fen=450 where ID=?", new String[]{id});
		MainActivity m = main();
		My my = my(m);
		ListView lv = my.getView().findViewById(R.id.listView1);
		String text = screenText(lv);
		assertTrue(text, text.contains("小明 (三年级)"));
		assertTrue(text, text.contains("总分：450\n等级：秀才"));
		assertEquals("3", ((TextView) row(lv, 0).findViewById(R.id.textView2)).getText().toString());
		assertEquals(R.drawable.ic_launcher, image(row(lv, 0), R.id.imageView2));
		assertTrue(text, text.contains("家长设置") && text.contains("版本：2.2830") && text.contains("分享/下载"));
		// List positions are fixed: row 4 starts Update, row 5 Share and row 0 Userinfo.
		clickRow(lv, 4);
		next(m, Update.class);
		clickRow(lv, 5);
		next(m, Share.class);
		clickRow(lv, 0);
		next(m, Userinfo.class);
	}

	// ---- the profile --------------------------------------------------------------------

	@Test
	public void profileEditsNameSexGradeAndShowsThemOnReturn() throws Exception {
		// button3 starts visible while the child is in grade 3; after the grade becomes 2 and
		// MainActivity resumes it is INVISIBLE.
		install();
		String id = child("小明", 3, true);
		MainActivity m = main();
		assertEquals(View.VISIBLE, m.findViewById(R.id.button3).getVisibility());
		ListView my = my(m).getView().findViewById(R.id.listView1);
		clickRow(my, 0);
		Intent ui = next(m, Userinfo.class);
		Userinfo u = open(Userinfo.class, ui);
		ListView lv = u.findViewById(R.id.listView1);

		clickRow(lv, 1);
		Intent i = next(u, Username_edit.class);
		assertEquals("小明", i.getStringExtra("text"));
		Username_edit ne = open(Username_edit.class, i);
		// Typed with spaces around it; the stored name has none, so the edit screen trims before
		// saving.
		type(ne, R.id.nametext, " 小刚 ");
		click(ne, R.id.savebtn);
		back(u, i, ne);

		clickRow(lv, 2);
		i = next(u, Sex_edit.class);
		Sex_edit se = open(Sex_edit.class, i);
		click(se, R.id.radio1);
		click(se, R.id.savebtn);
		back(u, i, se);

		clickRow(lv, 3);
		i = next(u, Grade_edit.class);
		assertEquals("三年级", i.getStringExtra("text"));
		Grade_edit ge = open(Grade_edit.class, i);
		// Position 1 gives 二年级, so the spinner counts grades from position 0.
		pick(ge, R.id.yourgrade, 1);
		click(ge, R.id.savebtn);
		back(u, i, ge);

		// The edits reach the profile list, the user row and StaticValue together.
		String shown = screenText(lv);
		assertTrue(shown, shown.contains("姓名\n小刚\n性别\n女\n年级\n二年级"));
		assertEquals("小刚|女|二年级", sql("select name||'|'||sex||'|'||grade from user where ID=?", id));
		assertEquals("小刚|女|二年级", StaticValue.getusername() + "|" + StaticValue.getsex() + "|" + StaticValue.getgrade());
		// Returning hands Userinfo's result to MainActivity, whose my list then shows the new name
		// and grade.
		click(u, R.id.returnbtn);
		back(m, ui, u);
		assertTrue(screenText(my), screenText(my).contains("小刚 (二年级)"));
		// button3 and the greeting change only after pause and resume, so MainActivity reloads
		// them on resume.
		mainCtl.pause().resume();
		idle();
		assertEquals(View.INVISIBLE, m.findViewById(R.id.button3).getVisibility());
		assertTrue(screenText(m.findViewById(R.id.textView1)).contains("Hi,小刚"));
	}

	@Test
	public void namesMustBeUniqueAsEachScreenChecks() throws Exception {
		install();
		String id = child("小明", 3, true);
		child("小红", 1, false);
		child("小明", 1, false);
		// These screens are opened without MainActivity, so session() fills StaticValue first.
		session();
		// a new child: the same name and grade is refused, the same name in another grade is not
		Intent i = new Intent().putExtra("showagreement", "n");
		Login_new ln = open(Login_new.class, i);
		// The grade spinner is still at position 0, grade 1, where a child of that name exists, so
		// creating is refused; position 1 makes the pair new and the screen finishes.
		type(ln, R.id.nametext, "小红");
		click(ln, R.id.creatbtn);
		assertTrue(box(ln).contains("一年级小红 已存在"));
		pick(ln, R.id.yourgrade, 1);
		click(ln, R.id.creatbtn);
		assertTrue(ln.isFinishing());
		// Exactly one child of that name is in grade 2: the one just made.
		assertEquals("1", sql("select count(*) from user where name='小红' and grade=?", grade(2)));
		// renaming: empty refused, a name another child has in any grade refused
		Username_edit ne = open(Username_edit.class, new Intent().putExtra("text", "小明"));
		// A name of only spaces is refused and the screen stays open.
		type(ne, R.id.nametext, "  ");
		click(ne, R.id.savebtn);
		assertFalse(ne.isFinishing());
		// Refused although the other child of that name is in grade 1 and this child in grade 3:
		// renaming checks every grade.
		type(ne, R.id.nametext, "小红");
		click(ne, R.id.savebtn);
		assertTrue(box(ne).contains("小红 已存在"));
		assertFalse(ne.isFinishing());
		// a new grade: refused when another child of that name has it
		Grade_edit ge = open(Grade_edit.class, new Intent().putExtra("text", grade(3)));
		// Position 0 is grade 1, where another child has this name, so the change is refused and
		// the row keeps grade 3.
		pick(ge, R.id.yourgrade, 0);
		click(ge, R.id.savebtn);
		assertTrue(box(ge).contains("一年级小明 已存在"));
		assertEquals("小明|三年级", sql("select name||'|'||grade from user where ID=?", id));
	}

	// ---- the photo ----------------------------------------------------------------------

	/** Stands in for the media store: every image URI resolves to the picture file given here. */
	public static class Gallery extends android.content.ContentProvider {
		/**
		 * Set before registration; query returns it in _data, and the crop screen then receives
		 * this path as its file extra.
		 */
		static String file;
		@Override public boolean onCreate() { return true; }
		/**
		 * Projection, selection and sort are ignored: each query gives one row.
		 */
		@Override public Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
			android.database.MatrixCursor c = new android.database.MatrixCursor(new String[]{"_data"});
			c.addRow(new Object[]{file});
			return c;
		}
		@Override public String getType(android.net.Uri u) { return "image/jpeg"; }
		/**
		 * Only reads are needed; writes change nothing.
		 */
		@Override public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
		@Override public int delete(android.net.Uri u, String s, String[] a) { return 0; }
		@Override public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void photoIsPickedCroppedSavedAndShown() throws Exception {
		install();
		String id = child("小明", 3, true);
		MainActivity m = main();
		// A 600x800 JPEG is written to the cache so there is a real file to crop.
		File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "camera.jpg");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(pic)) {
			android.graphics.Bitmap.createBitmap(600, 800, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		Gallery.file = pic.getPath();
		// Registered under the authority of the URI the pick returns below.
		Robolectric.setupContentProvider(Gallery.class, "test.gallery");

		ListView my = my(m).getView().findViewById(R.id.listView1);
		clickRow(my, 0);
		Intent ui = next(m, Userinfo.class);
		Userinfo u = open(Userinfo.class, ui);
		clickRow(u.findViewById(R.id.listView1), 0);
		Intent pi = next(u, Photo_edit.class);
		Photo_edit pe = open(Photo_edit.class, pi);
		click(pe, R.id.setbmpbtn);
		Intent si = next(pe, Selphoto.class);
		Selphoto sp = open(Selphoto.class, si);
		// Granted before delbtn, which here starts the ACTION_PICK for an image.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		click(sp, R.id.delbtn);
		Intent pick = nextStarted(sp);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		// The pick returns a content URI on the Gallery authority; Selphoto resolves it to the
		// file and starts Imagecut with that path.
		shadowOf(sp).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://test.gallery/images/7")));
		Intent ci = next(sp, Imagecut.class);
		assertEquals(pic.getPath(), ci.getStringExtra("file"));
		Imagecut cut = open(Imagecut.class, ci);
		// a touch and OK before the picture has loaded are ignored; a picture that can't be read closes its crop
		touch(cut.findViewById(R.id.cutlayout), MotionEvent.ACTION_DOWN, 100, 150);
		click(cut, R.id.button1);
		assertFalse(cut.isFinishing());
		// With invalid image data refused, decoding a missing file gives null and that crop screen
		// finishes within a second; the flag is restored so the real crop decodes.
		org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false); // decodeFile gives null, as on a device
		Imagecut none = open(Imagecut.class, new Intent(ci).putExtra("file", pic.getPath() + ".gone"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(none.isFinishing());
		org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(true);
		View frameView = cut.findViewById(R.id.cutlayout), d = cut.getWindow().getDecorView();
		idle(); // the screen draws its frame, as a device does after layout
		// Drawing the decor view once lets the screen compute its frame, which the drag below
		// moves.
		d.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(d.getWidth(), d.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
		java.lang.reflect.Field ff = Imagecut.class.getDeclaredField("frame");
		ff.setAccessible(true);
		// frame is private, so it is read by reflection; the assertions read this same Rect, so
		// they pass only if the drag moves it in place.
		android.graphics.Rect frame = (android.graphics.Rect) ff.get(cut);
		int left = frame.left, top = frame.top;
		// Dragging from (left+60, top+60) to (left+40, top+40) moves by -20 on both axes, so left
		// and top each drop by 20.
		touch(frameView, MotionEvent.ACTION_DOWN, left + 60, top + 60);
		touch(frameView, MotionEvent.ACTION_MOVE, left + 40, top + 40);
		touch(frameView, MotionEvent.ACTION_UP, left + 40, top + 40);
		assertEquals(left - 20, frame.left);
		assertEquals(top - 20, frame.top);
		// OK on the crop passes its result back through Selphoto to Photo_edit, whose photo image
		// is then tagged 1.
		click(cut, R.id.button1);
		back(sp, ci, cut);
		back(pe, si, sp);
		assertEquals(1, ((ImageView) pe.findViewById(R.id.photoimage)).getTag());
		click(pe, R.id.savebtn);
		back(u, pi, pe);
		// Saving writes photo/myphoto plus the child's ID plus .jpg under the files dir, e.g.
		// myphoto1.jpg for ID 1.
		File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo/myphoto" + id + ".jpg");
		assertTrue(saved.length() > 0);
		click(u, R.id.returnbtn);
		back(m, ui, u);
		// The my list and Usermanage both now show a picture that was not made from ic_launcher.
		assertNotEquals(R.drawable.ic_launcher, image(row(my, 0), R.id.imageView2));
		Usermanage um = open(Usermanage.class, new Intent());
		assertNotEquals(R.drawable.ic_launcher, image(row(um.findViewById(R.id.listView1), 0), R.id.photoimage));
	}

	// ---- share and feedback ---------------------------------------------------

	@Test
	public void shareOpensTheAgreementAndFeedback() throws Exception {
		install();
		child("小明", 3, true);
		MainActivity m = main();
		clickRow(my(m).getView().findViewById(R.id.listView1), 5);
		Share sh = open(Share.class, next(m, Share.class));
		click(sh, R.id.agreementbtn);
		// The agreement button starts Web with a URL on appserver.AppServer; the page is then
		// fetched over HTTP to check status 200 and the agreement title in its body.
		String url = next(sh, Web.class).getStringExtra("url");
		assertEquals(appserver.AppServer.URL + "APP/apphtml.php?action=showhtml&vid=2240&fontsize=14", url);
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("启航教育用户协议"));
		click(sh, R.id.inquirybtn);
		next(sh, Inquiry.class);
	}

	@Test
	public void feedbackIsSentAndTheServersAnswerShown() throws Exception {
		install();
		child("小明", 3, true);
		session();
		// Reset before sending so the first stored feedback and the count in the reply belong to
		// this test.
		appserver.AppServer.resetState();
		Inquiry q = open(Inquiry.class, new Intent());
		View send = q.findViewById(R.id.submitbtn);
		// Text of spaces only is refused with the inquirytitle message and the button stays
		// enabled.
		type(q, R.id.editTextTextMultiLine, "   ");
		send.performClick();
		assertEquals(str(R.string.inquirytitle), box(q));
		assertTrue(send.isEnabled());
		type(q, R.id.editTextTextMultiLine, " 希望多一些英语题 ");
		// Valid text disables the button while it is sent; the reply comes later, so the test
		// waits until a screen has been started.
		send.performClick();
		assertFalse(send.isEnabled());
		waitUntil(() -> shadowOf(q).peekNextStartedActivity() != null);
		Intent i = next(q, Messagebox.class);
		String[] sent = appserver.AppServer.feedback().get(0);
		// The first four stored fields are checked: a platform, a fixed tag, the app name and the
		// trimmed text.
		assertEquals("android|Magnifying|" + str(R.string.app_name) + "|希望多一些英语题", String.join("|", java.util.Arrays.copyOf(sent, 4)));
		assertEquals("反馈已收到（第1条），谢谢你的建议！", i.getStringExtra("messagetxt"));
		// The screen stays open while the answer is shown and finishes only once that box is
		// closed.
		assertFalse(q.isFinishing());
		Messagebox b = open(Messagebox.class, i);
		touch(b.findViewById(R.id.mainLayout), MotionEvent.ACTION_DOWN, 5, 5);
		back(q, i, b);
		assertTrue(q.isFinishing());
	}

	@Test
	public void levelsFollowTheScoreThresholds() {
		Activity a = Robolectric.buildActivity(Activity.class).get();
		String[] names = str(R.string.levelname).split(",");
		// from[k] is the first score of level k+2, so each threshold is checked one below and at
		// itself, e.g. 399 gives level 2 and 400 level 3; the name for level k+1 is names[k].
		int[] from = {100, 400, 800, 1600, 3200, 5700, 8200, 10700, 13200, 23000, 30000};
		assertArrayEquals(new String[]{"学童", "1"}, globalClass.getlevelname(a, 0));
		for (int k = 0; k < from.length; k++) {
			assertArrayEquals(new String[]{names[k], String.valueOf(k + 1)}, globalClass.getlevelname(a, from[k] - 1));
			assertArrayEquals(new String[]{names[k + 1], String.valueOf(k + 2)}, globalClass.getlevelname(a, from[k]));
		}
		// 0 to 99 is level 1, and any score from 30000 up, here 99999, is level 12.
		assertArrayEquals(new String[]{"大学士", "12"}, globalClass.getlevelname(a, 99999));
	}
}
