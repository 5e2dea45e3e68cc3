/*
 * Drives the study screens end to end against the AppServer stub: answering in Xuexinow, comments
 * in Xuexisite, error reports in Sayerror, the history in Dotilist with Dotisort and Dodetail,
 * related units in Sametilist, and a launch that opens a preview. Static helpers act as a child
 * would (answer, doUnit, tap, select). Finished screens go back to their callers through back and
 * confirm, which idle the main looper so the callers react. StudyHistoryRulesTest imports these
 * helpers. Answers land in the local tables zuoguoti and zuoguotidetail, which count reads to
 * check deletes and clears.
 */
package com.example.SailingEducation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.SailingEducation.my.Parentssetup;
import com.example.SailingEducation.xuexi.Dodetail;
import com.example.SailingEducation.xuexi.Dotilist;
import com.example.SailingEducation.xuexi.Dotisort;
import com.example.SailingEducation.xuexi.Sametilist;
import com.example.SailingEducation.xuexi.Sayerror;
import com.example.SailingEducation.xuexi.Xuexinow;
import com.example.SailingEducation.xuexi.Xuexisite;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;

/** Comments, error reports, history, redoing one question, view only, related units, preview launch. */
public class StudyHistoryTest extends AppTestCase {
	/** The server's questions (data/questions.tsv) by text: tiid vid type answer fen text explain A B C D image. */
	static final Map<String, String[]> Q = new HashMap<>();

	/** Spinners select and notify as on a device: later, from layout, with the selected view. */
	@Before
	public void realSpinners() throws Exception {
		prepare();
	}

	static void prepare() throws Exception {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// Filled only while empty, so later tests reuse it; keyed by column 5, the question text.
		// split with limit -1 keeps trailing empty columns, so option columns 7 to 10 are present
		// for every row.
		if (Q.isEmpty()) for (String l : Files.readAllLines(Paths.get("stubs/appserver/data/questions.tsv"))) Q.put(l.split("\t")[5], l.split("\t", -1));
	}

	@After
	public void fakeSpinners() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** Stores a child as Login_new does; a logged-in one is loaded as MainActivity.getuserinfo loads it. */
	static String addChild(String name, String grade, boolean login) {
		StaticValue.setcachedir(RuntimeEnvironment.getApplication().getCacheDir().getPath());
		String id = storeChild(name, grade, login);
		// Only a logged-in child becomes the current one; others are only stored and are switched
		// to later with useChild.
		if (login) useChild(id, name, grade);
		return id;
	}

	/**
	 * Makes the given child current in StaticValue, so answers given after this are stored under
	 * that child's id.
	 */
	static void useChild(String id, String name, String grade) {
		StaticValue.setupuserid(id);
		StaticValue.setupusername(name);
		StaticValue.setupgrade(grade);
	}

	/** The first column of the first row (0 when none). */
	static int count(String sql, String... args) {
		new DB().db_select(new DB().Table_zuoguoti, "select 1").close();
		Cursor c = new DB().db_select(new DB().Table_zuoguotidetail, sql, args);
		// An empty result gives 0 instead of reading a row that is not there, for example a select
		// of offset when nothing was saved.
		int n = c.getCount() == 0 ? 0 : c.getInt(0);
		c.close();
		return n;
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The next started screen of that class (others started before it are passed over). */
	static Intent started(Activity a, Class<?> c) {
		// Screens started before the wanted class are consumed and are not seen by later calls; if
		// none matches, the test fails.
		for (Intent i; (i = nextStarted(a)) != null; )
			if (i.getComponent().getClassName().equals(c.getName())) return i;
		throw new AssertionError(c.getSimpleName() + " not started");
	}

	/** Hands the finished screen's result to the screen that started it. */
	static void back(Activity caller, Intent sent, Activity done) {
		// Checking isFinishing first makes a screen that did not close fail here rather than pass
		// an empty result back.
		assertTrue(done.isFinishing());
		shadowOf(caller).receiveResult(sent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		// Idling runs whatever the caller posts in reaction to the result, such as a list reload.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the confirm box the screen started and presses its OK. */
	static void confirm(Activity caller, Intent box) {
		Messagebox m = open(Messagebox.class, box);
		m.findViewById(R.id.okbtn).performClick();
		back(caller, box, m);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** A unit as Shuxue opens it. */
	static Intent unit(String vid, String title, int dotype) {
		// A whole unit: vid set and tiid empty; dotype is passed through as given (0 and 6 are
		// used below).
		return new Intent(RuntimeEnvironment.getApplication(), Xuexinow.class).putExtra("dotype", dotype).putExtra("AC", "shuxue")
				.putExtra("vid", vid).putExtra("tiid", "").putExtra("title", title);
	}

	/** One question as a history row redoes it (Dotilist, child mode). */
	static Intent redo(String tiid) {
		// A single question: vid empty, tiid set, dotype 2 and position 0.
		return new Intent(RuntimeEnvironment.getApplication(), Xuexinow.class).putExtra("dotype", 2).putExtra("AC", "shuxue")
				.putExtra("vid", "").putExtra("tiid", tiid).putExtra("position", 0);
	}

	static Xuexinow question(Intent i) throws Exception {
		Xuexinow x = open(Xuexinow.class, i);
		loaded(x);
		return x;
	}

	static void loaded(Xuexinow x) throws Exception {
		// The wait ends either when question text appears or when the no-network text shows, so a
		// failed load does not hang.
		waitUntil(() -> !text(x, R.id.textView1).isEmpty() || shown(x, R.id.noworknettext));
	}

	/** Answers the question on screen right or wrong, as a child would; returns its row of the data. */
	static String[] answer(Xuexinow x, boolean right) {
		// The question is found by its on-screen text; type "0" is a fill-in, where a wrong answer
		// is typed as "999".
		String[] q = Q.get(text(x, R.id.textView1));
		List<String> key = Arrays.asList(q[3].split(","));
		if (q[2].equals("0")) ((EditText) x.findViewById(R.id.editText1)).setText(right ? q[3] : "999");
		else {
			boolean one = false;
			// Type "1" uses the four radio buttons; any other type uses the four check boxes.
			for (int id : q[2].equals("1") ? new int[]{R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3}
					: new int[]{R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4}) {
				CompoundButton b = x.findViewById(id);
				if (b.getVisibility() != View.VISIBLE) continue;
				// The button text, minus its first five characters, is looked up among option
				// columns 7 to 10 and turned into 1 to 4; for example, a match with column 8 gives
				// "2".
				String n = "" + (Arrays.asList(q).subList(7, 11).indexOf(b.getText().toString().substring(5)) + 1);
				// A right answer clicks every option in the key; a wrong answer clicks only the
				// first visible option that is not in the key.
				if (right ? key.contains(n) : !one && !key.contains(n)) { b.performClick(); one = true; }
			}
		}
		x.findViewById(R.id.button1).performClick();
		// peek leaves the started intent in place; only a Messagebox is opened and accepted,
		// through nextStarted, which consumes it.
		Intent box = shadowOf(x).peekNextStartedActivity();
		if (box != null && box.getComponent().getClassName().equals(Messagebox.class.getName())) confirm(x, nextStarted(x));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));   // the "+fen" hint turns into points
		return q;
	}

	/** Does a unit's questions right (true) or wrong (false) in the order shown, then leaves it. */
	static List<String[]> doUnit(String vid, int dotype, boolean... rights) throws Exception {
		// The first question loads when the unit opens; each later one is reached with next, and
		// the rows come back in the order answered.
		Xuexinow x = question(unit(vid, "", dotype));
		List<String[]> done = new ArrayList<>();
		for (int i = 0; i < rights.length; i++) {
			if (i > 0) {
				x.findViewById(R.id.nextbtn).performClick();
				loaded(x);
			}
			done.add(answer(x, rights[i]));
		}
		// The unit is left with its return button; its result is not handed to any caller.
		x.findViewById(R.id.returnbtn).performClick();
		return done;
	}

	static ListView list(Activity a) {
		return a.findViewById(R.id.listView1);
	}

	static int rows(Activity a) {
		// Footer views are not data rows; Xuexisite's "load more" footer, for one, would otherwise
		// be counted.
		return list(a).getCount() - list(a).getFooterViewsCount();
	}

	/** Row i of a list as the screen draws it (its buttons work as on screen). */
	static View row(Activity a, int i) {
		// A null convertView makes the adapter build a new view on each call, so two calls for the
		// same row give two separate views.
		return list(a).getAdapter().getView(i, null, list(a));
	}

	static View footer(Activity a) {
		// The footer sits at the adapter's last position; its button1 is the "load more" control.
		return list(a).getAdapter().getView(list(a).getCount() - 1, null, list(a)).findViewById(R.id.button1);
	}

	static String rowText(Activity a, int i) {
		return screenText(row(a, i));
	}

	static void tap(Activity a, int i) {
		// The row's position is passed as both position and id.
		list(a).performItemClick(row(a, i), i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void select(Activity a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position);
		// With real spinner selection the listener fires later, so 50 ms of looper time lets the
		// list reload before the caller checks it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	static MainActivity home(Intent launch) {
		// The install time is set to now, so MainActivity starts no Logo, as the interval test
		// shows for times inside the hour.
		installed(System.currentTimeMillis());
		return open(MainActivity.class, launch.setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName()));
	}

	@Test
	public void commentsOnAQuestion() throws Exception {
		AppServer.resetState();
		addChild("小明", "一年级", true);
		Xuexinow x = question(redo("1011"));
		answer(x, true);
		waitUntil(() -> shown(x, R.id.sitecountbtn));
		assertEquals("7条评论", text(x, R.id.sitecountbtn));   // data/comments.tsv
		assertTrue(shown(x, R.id.sitelayout));
		x.findViewById(R.id.sendsitebtn).performClick();   // nothing typed: nothing sent
		assertFalse(shown(x, R.id.progressBar1));
		((EditText) x.findViewById(R.id.sitecontenttext)).setText(" 交换加数也是7 ");
		x.findViewById(R.id.sendsitebtn).performClick();
		// Sending raises the count to 8 and hides the comment box.
		waitUntil(() -> text(x, R.id.sitecountbtn).equals("8条评论") && shown(x, R.id.sitecountbtn));
		assertFalse(shown(x, R.id.sitelayout));
		assertEquals("已成功发表,感谢你的分享", started(x, Messagebox.class).getStringExtra("messagetxt"));

		x.findViewById(R.id.sitecountbtn).performClick();
		Intent i = started(x, Xuexisite.class);
		assertEquals("1011", i.getStringExtra("vid"));
		Xuexisite s = open(Xuexisite.class, i);
		TextView foot = (TextView) footer(s);
		waitUntil(() -> foot.getVisibility() == View.VISIBLE);
		// Only the first page of SITE_PAGE comments loads; the remaining ones come in after a tap
		// on the footer.
		assertEquals(AppServer.SITE_PAGE, rows(s));
		assertTrue(rowText(s, 0).startsWith("交换加数也是7\n小明  "));
		assertTrue(rowText(s, 0).endsWith("赞 0\n举报 0\n"));
		assertEquals("加载更多", foot.getText().toString());
		ConnectivityManager cm = (ConnectivityManager) s.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// With no network the footer tap loads nothing, shows the no-network text and keeps
		// "加载更多", so it can be tapped again.
		shadowOf(cm).setActiveNetworkInfo(null);
		foot.performClick();   // no network: nothing loads, and the footer can be tapped again
		assertTrue(shown(s, R.id.noworknettext));
		assertEquals("加载更多", foot.getText().toString());
		shadowOf(cm).setActiveNetworkInfo(net);
		foot.performClick();
		waitUntil(() -> rows(s) == 8);
		// Row 7, the last one loaded, is the oldest comment.
		assertEquals("我是数手指算出来的，3再数4个就是7。", rowText(s, 7).split("\n")[0]);
		waitUntil(() -> foot.getText().toString().equals("没有更多了"));

		View mine = row(s, 0);
		TextView like = mine.findViewById(R.id.button1), report = mine.findViewById(R.id.button2);
		like.performClick();
		// Each vote raises its count by one and then disables its button.
		waitUntil(() -> !like.isEnabled());
		assertEquals("赞 1", like.getText().toString());
		report.performClick();
		waitUntil(() -> !report.isEnabled());
		assertEquals("举报 1", report.getText().toString());
		// the row keeps its new counts; its view, reused for another row, takes votes again
		View again = row(s, 0);
		assertTrue(screenText(again).endsWith("赞 1\n举报 1\n"));
		assertFalse(again.findViewById(R.id.button1).isEnabled() || again.findViewById(R.id.button2).isEnabled());
		// Reusing the old view for row 1 enables its buttons again, since that row has no votes.
		list(s).getAdapter().getView(1, mine, list(s));
		assertTrue(like.isEnabled() && report.isEnabled());
	}

	@Test
	public void commentsOfTheQuestionOpenedLast() throws Exception {
		AppServer.resetState();
		Intent site = new Intent(RuntimeEnvironment.getApplication(), Xuexisite.class);
		// This screen is only created, never resumed, and is closed before its comments arrive.
		Xuexisite left = Robolectric.buildActivity(Xuexisite.class, new Intent(site).putExtra("vid", "1011")).create().get();
		left.findViewById(R.id.returnbtn).performClick();   // left before its comments arrived
		Xuexisite s = open(Xuexisite.class, new Intent(site).putExtra("vid", "1031"));
		// All pending replies are let through, including any late one for the closed screen, yet
		// the open screen shows only its own question's comments.
		awaitReplies();
		assertEquals(3, list(s).getAdapter().getCount());   // its 2 comments and the footer
		assertTrue(rowText(s, 0).startsWith("也可以把9看成10"));
	}

	@Test
	public void reportAnErrorInAQuestion() throws Exception {
		AppServer.resetState();
		addChild("小明", "一年级", true);
		Xuexinow x = question(redo("1013"));
		answer(x, false);
		x.findViewById(R.id.subimerrbtn).performClick();
		Intent i = started(x, Sayerror.class);
		Sayerror s = open(Sayerror.class, i);
		assertEquals("下面哪个算式的得数是8？", text(s, R.id.tinametext));
		s.findViewById(R.id.subiterrorbtn).performClick();   // the note may stay empty
		waitUntil(s::isFinishing);
		// The first three fields of the report are the tiid, the empty note and the child's name.
		assertEquals("[1013, , 小明]", Arrays.toString(Arrays.copyOf(AppServer.errorReports().get(0), 3)));
		assertEquals("谢谢你的指正！这道题已收到1条纠错，我们会尽快核实。", started(s, Messagebox.class).getStringExtra("messagetxt"));
	}

	@Test
	public void childHistoryFromTheSubjectHome() throws Exception {
		String me = addChild("小明", "一年级", true);
		// Unit 102 is right, wrong, right, wrong and unit 101 is wrong: 5 questions, 2 right and 3
		// wrong, hence 40.0%.
		List<String[]> done = doUnit("102", 0, true, false, true, false);
		done.addAll(doUnit("101", 0, false));
		MainActivity main = home(new Intent(Intent.ACTION_MAIN));
		waitUntil(() -> main.findViewById(R.id.dotibtn) != null);
		main.findViewById(R.id.dotibtn).performClick();
		Intent i = started(main, Dotilist.class);
		Dotilist d = open(Dotilist.class, i);
		assertEquals(5, rows(d));
		// Row r holds the (5 - r)-th question answered, done.get(4 - r), since the list is newest
		// first; column 5 is the question text.
		for (int r = 0; r < 5; r++) assertEquals(done.get(4 - r)[5], ((TextView) row(d, r).findViewById(R.id.titletext)).getText());   // newest first
		assertTrue(rowText(d, 0).endsWith("做错了\n再做一次\n"));
		assertEquals("共5题 对2 错3 正确率40.0%", text(d, R.id.tongjitext));
		Spinner child = d.findViewById(R.id.spinner1);
		assertEquals("1 小明", child.getCount() + " " + child.getItemAtPosition(0));
		// In child mode the spinner lists only this child, and the subject spinner and the clear
		// button are hidden.
		assertFalse(shown(d, R.id.typetext) || shown(d, R.id.clearbtn));
		select(d, R.id.titypetext, 1);   // 仅错题
		assertEquals(3, rows(d));

		d.findViewById(R.id.dotisortbtn).performClick();
		i = started(d, Dotisort.class);
		// Dotisort is told which child's units to list.
		assertEquals(me, i.getStringExtra("userid"));
		Dotisort sort = open(Dotisort.class, i);
		waitUntil(() -> rows(sort) == 3);
		assertEquals("全部\n10以内的加法\n10以内的减法\n", rowText(sort, 0) + rowText(sort, 1) + rowText(sort, 2));
		tap(sort, 2);
		back(d, i, sort);
		assertEquals("10以内的减法", text(d, R.id.sortnametext));
		// The wrong-only filter stays in force after the unit is chosen, leaving the unit's 2
		// wrong questions; the stats cover the whole unit, 4 questions with 2 right.
		assertEquals(2, rows(d));   // the unit's wrong ones
		assertEquals("共4题 对2 错2 正确率50.0%", text(d, R.id.tongjitext));

		d.findViewById(R.id.doerrorbtn).performClick();
		i = started(d, Xuexinow.class);
		// Redoing the wrong ones opens Xuexinow with dotype 1 on the chosen unit and a title that
		// counts them.
		assertEquals("1 102 做错的题,共2题", i.getIntExtra("dotype", -1) + " " + i.getStringExtra("vid") + " " + i.getStringExtra("title"));
	}

	@Test
	public void parentsHistoryViewDeleteClear() throws Exception {
		String me = addChild("小明", "一年级", true), her = addChild("小红", "二年级", false);
		useChild(her, "小红", "二年级");
		// Unit 201 is right, right, wrong, right and unit 202 (dotype 6) is wrong, right, right: 7
		// questions, 5 right, 2 wrong, 71.43% after rounding.
		List<String[]> hers = doUnit("201", 0, true, true, false, true);
		hers.addAll(doUnit("202", 6, false, true, true));
		useChild(me, "小明", "一年级");
		doUnit("102", 0, true);
		Parentssetup p = open(Parentssetup.class, new Intent());
		// Row 4 of the parents' settings opens the history in parents mode, where the first child
		// is chosen and has one row.
		tap(p, 4);
		Intent i = started(p, Dotilist.class);
		Dotilist d = open(Dotilist.class, i);
		Spinner ac = d.findViewById(R.id.typetext), child = d.findViewById(R.id.spinner1);
		assertEquals("数学 语文 英语|小明 小红", ac.getItemAtPosition(0) + " " + ac.getItemAtPosition(1) + " " + ac.getItemAtPosition(2)
				+ "|" + child.getItemAtPosition(0) + " " + child.getItemAtPosition(1));
		assertEquals(1, rows(d));
		assertFalse(shown(d, R.id.doerrorbtn));
		// Switching to the second child shows her 7 rows, with the stats and a clear button.
		select(d, R.id.spinner1, 1);
		assertEquals(7, rows(d));
		assertEquals("共7题 对5 错2 正确率71.43%", text(d, R.id.tongjitext));
		assertTrue(shown(d, R.id.clearbtn));
		select(d, R.id.typetext, 1);   // 语文
		// A subject with no answers shows no rows; the hint text, when visible, must be the
		// notdoti string.
		assertEquals(0, rows(d));
		assertEquals(d.getString(R.string.notdoti), shown(d, R.id.tishitext) ? text(d, R.id.tishitext) : "");
		select(d, R.id.typetext, 0);
		assertEquals(7, rows(d));

		View top = row(d, 0);
		assertEquals("题目详情", ((TextView) top.findViewById(R.id.detailbtn)).getText());
		top.findViewById(R.id.detailbtn).performClick();
		i = started(d, Xuexinow.class);
		// The top row is the newest, hers.get(6); its detail button opens it view-only with dotype
		// 5.
		assertEquals("5 " + hers.get(6)[0] + " 题目详情", i.getIntExtra("dotype", -1) + " " + i.getStringExtra("tiid") + " " + i.getStringExtra("title"));

		d.findViewById(R.id.dotisortbtn).performClick();
		i = started(d, Dotisort.class);
		assertEquals(her, i.getStringExtra("userid"));
		Dotisort sort = open(Dotisort.class, i);
		waitUntil(() -> rows(sort) == 3);
		assertEquals("表内乘法（一）\n乘法口诀 测试卷\n", rowText(sort, 1) + rowText(sort, 2));

		top.findViewById(R.id.delbtn).performClick();
		Intent box = started(d, Messagebox.class);
		Messagebox m = open(Messagebox.class, box);
		// Cancel is pressed with a touch-down event (action 0) instead of a click, and the row
		// stays.
		m.findViewById(R.id.cancelbtn).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 0, 0, 0));
		back(d, box, m);
		assertEquals(7, rows(d));
		top.findViewById(R.id.delbtn).performClick();
		confirm(d, started(d, Messagebox.class));
		assertEquals(6, rows(d));
		// Deleting removes the row from zuoguoti and its tries from zuoguotidetail, and leaves the
		// other questions' tries.
		assertEquals("6 0 1", count("select count(*) from zuoguoti where userid=?", her) + " "
				+ count("select count(*) from zuoguotidetail where userid=? and tiid=?", her, hers.get(6)[0]) + " "
				+ count("select count(*) from zuoguotidetail where userid=? and tiid=?", her, hers.get(5)[0]));

		d.findViewById(R.id.clearbtn).performClick();
		confirm(d, started(d, Messagebox.class));
		assertEquals(0, rows(d));
		// Clear removes all of this child's rows from both tables and leaves the other child's
		// single rows.
		assertEquals("0 0 1 1", count("select count(*) from zuoguoti where userid=?", her) + " "
				+ count("select count(*) from zuoguotidetail where userid=?", her) + " "
				+ count("select count(*) from zuoguoti where userid=?", me) + " " + count("select count(*) from zuoguotidetail where userid=?", me));

		// opened for 语文, the preview stays on 语文 once its spinners are laid out
		Dotilist y = open(Dotilist.class, new Intent(p, Dotilist.class).putExtra("AC", "yiwen").putExtra("userid", ""));
		// Idling lets the spinners lay out and select, after which 语文 must still be chosen.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("语文", ((Spinner) y.findViewById(R.id.typetext)).getSelectedItem());
		y.findViewById(R.id.dotisortbtn).performClick();
		assertEquals("yiwen", started(y, Dotisort.class).getStringExtra("AC"));
	}

	@Test
	public void redoOneQuestionFromHistory() throws Exception {
		String me = addChild("小明", "一年级", true);
		// Element 1 is the second question, the one answered wrong.
		String[] q = doUnit("102", 0, true, false).get(1);
		MainActivity main = home(new Intent(Intent.ACTION_MAIN));
		waitUntil(() -> main.findViewById(R.id.dotibtn) != null);
		main.findViewById(R.id.dotibtn).performClick();
		Dotilist d = open(Dotilist.class, started(main, Dotilist.class));
		row(d, 0).findViewById(R.id.dothiserrorbtn).performClick();
		Intent i = started(d, Xuexinow.class);
		// Redoing one row opens Xuexinow with dotype 2, the row's tiid and position 0.
		assertEquals("2 " + q[0] + " 0", i.getIntExtra("dotype", -1) + " " + i.getStringExtra("tiid") + " " + i.getIntExtra("position", -1));
		Xuexinow x = question(i);
		assertEquals(q[5], text(x, R.id.textView1));
		assertEquals("", text(x, R.id.textView2));   // no "题N" label
		answer(x, true);
		x.findViewById(R.id.returnbtn).performClick();
		back(d, i, x);
		// The row begins with its number, the type name picked by the type column, the question
		// text and then the given answer.
		assertTrue(rowText(d, 0).startsWith("1、" + new String[]{"填空题", "单选题", "多选题"}[Integer.parseInt(q[2])] + "\n" + q[5] + "\n你的答案:"));
		assertTrue(rowText(d, 0).contains(" 共做2次  对1次\n 错过1次\n"));
		assertEquals("共2题 对2 错0 正确率100.0%", text(d, R.id.tongjitext));
		// After one wrong and one right try, zuoguoti holds laststate 0 and oknum 1 for this
		// question.
		assertEquals("0 1", count("select laststate from zuoguoti where tiid=?", q[0]) + " " + count("select oknum from zuoguoti where tiid=?", q[0]));

		row(d, 0).findViewById(R.id.dodetailbtn).performClick();
		i = started(d, Dodetail.class);
		assertEquals(me + " " + q[0], i.getStringExtra("userid") + " " + i.getStringExtra("tiid"));
		Dodetail dd = open(Dodetail.class, i);
		assertEquals(2, rows(dd));
		// Dodetail lists the two tries oldest first: wrong, then right.
		assertTrue(rowText(dd, 0).contains("\n错\n") && rowText(dd, 1).contains("\n对\n"));
	}

	@Test
	public void viewAQuestionOnlyFromParentsHistory() throws Exception {
		addChild("小明", "一年级", true);
		String[] q = doUnit("101", 0, true).get(0);
		Parentssetup p = open(Parentssetup.class, new Intent());
		tap(p, 4);
		Dotilist d = open(Dotilist.class, started(p, Dotilist.class));
		row(d, 0).findViewById(R.id.detailbtn).performClick();
		Xuexinow x = question(started(d, Xuexinow.class));
		assertEquals(q[5], text(x, R.id.textView1));
		assertEquals("题目详情", text(x, R.id.navigationTitle));
		// The answer layout is chosen by the type column: 0, 1 and 2 map to layouts 1, 2 and 3;
		// there is no submit button and no points line.
		assertTrue(shown(x, new int[]{R.id.answerlayout1, R.id.answerlayout2, R.id.answerlayout3}[Integer.parseInt(q[2])]));
		assertFalse(shown(x, R.id.button1));
		assertFalse(shown(x, R.id.fenlayout));
		assertEquals("", text(x, R.id.textView2));
		x.findViewById(R.id.returnbtn).performClick();
		assertTrue(x.isFinishing());
		// Viewing a question only adds nothing: still one row in each table.
		assertEquals("1 1", count("select count(*) from zuoguoti") + " " + count("select count(*) from zuoguotidetail"));
	}

	@Test
	public void relatedUnitsAtTheEndOfAUnit() throws Exception {
		addChild("小明", "一年级", true);
		// One question of unit 105 answered before, so its row in the related list shows one done.
		doUnit("105", 6, true);   // one question of the related unit done before
		Xuexinow x = question(unit("102", "10以内的减法", 0));
		for (int n = 0; n < 4; n++) {
			if (n > 0) {
				// The related-units button stays hidden until all four questions are answered.
				assertFalse(shown(x, R.id.morebutton));
				x.findViewById(R.id.nextbtn).performClick();
				loaded(x);
			}
			answer(x, true);
		}
		waitUntil(() -> shown(x, R.id.morebutton));
		x.findViewById(R.id.morebutton).performClick();
		Intent i = started(x, Sametilist.class);
		assertEquals("shuxue 102", i.getStringExtra("AC") + " " + i.getStringExtra("vid"));
		Sametilist s = open(Sametilist.class, i);
		waitUntil(() -> rows(s) == 1);
		assertEquals("20以内退位减法 测试卷\n共4题  已做1\n", rowText(s, 0));
		tap(s, 0);
		Intent next = started(s, Xuexinow.class);
		// Handing Sametilist's result back finishes the unit; the saved offset of 4 and the result
		// code 102 are checked next.
		back(x, i, s);
		assertTrue(x.isFinishing());
		// the finished unit was left as with its return button: its progress saved for its row
		assertEquals("4 102", count("select offset from zuoguotisave where vid=102") + " " + shadowOf(x).getResultCode());
		// The related unit opens with dotype 6 on vid 105, and its title gives its name and
		// question count.
		assertEquals("6 105", next.getIntExtra("dotype", -1) + " " + next.getStringExtra("vid"));
		Xuexinow y = question(next);
		waitUntil(() -> text(y, R.id.navigationTitle).contains("共"));
		assertEquals("20以内退位减法 测试卷,共4题", text(y, R.id.navigationTitle));
	}

	@Test
	public void previewLaunchFromAnotherApp() throws Exception {
		String me = addChild("小明", "一年级", true);
		// Exactly flags 12521, with data as the tiid, ac as the subject and a title, makes
		// MainActivity open a preview.
		Intent launch = new Intent().setFlags(12521).putExtra("data", "1012").putExtra("ac", "shuxue").putExtra("title", "看一看");
		MainActivity main = home(launch);
		Intent i = started(main, Xuexinow.class);
		// The preview is dotype 2 with vid "0", the given tiid and title, and preview set to true.
		assertEquals("2 0 1012 看一看 true", i.getIntExtra("dotype", -1) + " " + i.getStringExtra("vid") + " " + i.getStringExtra("tiid") + " "
				+ i.getStringExtra("title") + " " + i.getBooleanExtra("preview", false));
		Xuexinow x = question(i);
		assertEquals("5+4=？", text(x, R.id.textView1));
		answer(x, true);
		assertTrue(shown(x, R.id.teachersitelayout));
		// The preview shows the teacher layout and hides the bottom bar, the error report button
		// and the comment count.
		assertFalse(shown(x, R.id.buttomlayout) || shown(x, R.id.subimerrbtn) || shown(x, R.id.sitecountbtn));
		assertEquals("0", text(x, R.id.fentext));   // asked with ispreview=Y: no points
		// A preview stores nothing: no history rows, and the child's points stay at 0.
		assertEquals("0 0 0", count("select count(*) from zuoguoti") + " " + count("select count(*) from zuoguotidetail") + " "
				+ count("select fen from user where ID=?", me));
		x.findViewById(R.id.returnbtn).performClick();
		back(main, i, x);
		// Once the preview's result is handed back, MainActivity finishes as well.
		assertTrue(main.isFinishing());
	}
}
