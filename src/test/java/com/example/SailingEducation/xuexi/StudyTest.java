package com.example.SailingEducation.xuexi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import appserver.AppServer;
import com.example.SailingEducation.AppTestCase;
import com.example.SailingEducation.Bitimageform;
import com.example.SailingEducation.DB;
import com.example.SailingEducation.Draft;
import com.example.SailingEducation.MainActivity;
import com.example.SailingEducation.Messagebox;
import com.example.SailingEducation.R;
import com.example.SailingEducation.StaticValue;
import com.example.SailingEducation.Update;
import com.example.SailingEducation.Web;
import com.example.SailingEducation.my.Sortlist;
import com.example.SailingEducation.setup;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The study tab: subject home, units by grade, doing a unit, wrong answers, scratch paper. */
public class StudyTest extends AppTestCase {

	/** Right answers by question text: the typed answer, or the texts of the right options. */
	static final Map<String, String[]> KEY = new HashMap<>();
	static {
		KEY.put("3+4=？", new String[]{"7"});
		KEY.put("5+4=？", new String[]{"9"});
		KEY.put("0+6=？", new String[]{"6"});
		KEY.put("下面哪个算式的得数是8？", new String[]{"6+2"});
		KEY.put("得数是10的算式有哪些？（多选）", new String[]{"3+7", "6+4"});
		KEY.put("数一数，下图中有几个圆？", new String[]{"1"});
		KEY.put("下面哪个数最大？", new String[]{"19"});
		KEY.put("哪些数比10小？（多选）", new String[]{"8", "5"});
	}
	static final String ZUOGUOTI = "create table if not exists zuoguoti(ID integer primary key,tiid integer,title text,dodate text,errornum integer,oknum integer,laststate integer,ac text,userid integer,answer text,answertype integer,vid String)";

	@Before
	public void sameProcess() throws Exception {
		// statics a process start clears; the version check counts as done (it is not this area's)
		setStatic(XuexiBase.class, "gradeno", null);
		setStatic(Sortlist.class, "GRADE", null);
		setStatic(MainActivity.class, "startrun", true);
	}

	/** A logged-in child of this grade, stored as Login_new stores one; agreement and logo done. */
	static void child(String grade) {
		installed(System.currentTimeMillis());
		storeChild("小明", grade, true);
	}

	static String query(String sql, String... args) {
		Cursor c = new DB().db_select(ZUOGUOTI, sql, args);
		StringBuilder b = new StringBuilder();
		for (boolean more = c.moveToFirst(); more; more = c.moveToNext())
			for (int i = 0; i < c.getColumnCount(); i++) b.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "," : ";");
		c.close();
		return b.toString();
	}

	static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

	static boolean shown(Activity a, int id) { return a.findViewById(id).getVisibility() == View.VISIBLE; }

	static void later(int seconds) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds)); }

	static void click(Activity a, int id) { a.findViewById(id).performClick(); }

	/** The text of every item of a list or grid, one line an item. */
	static String rows(AdapterView<?> list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			b.append(screenText(list.getAdapter().getView(i, null, (ViewGroup) list)).replace('\n', ' ')).append('\n');
		return b.toString();
	}

	static void tapRow(AdapterView<?> list, String part) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (screenText(list.getAdapter().getView(i, null, (ViewGroup) list)).replace('\n', ' ').contains(part)) {
				list.performItemClick(list.getAdapter().getView(i, null, (ViewGroup) list), i, i);
				return;
			}
		throw new AssertionError("no row " + part + " in\n" + rows(list));
	}

	static void inOrder(String text, String... parts) {
		int at = 0;
		for (String p : parts) {
			int i = text.indexOf(p, at);
			assertTrue(p + " in order in\n" + text, i >= 0);
			at = i + 1;
		}
	}

	/** The list of a subject tab (all three tabs are Shuxue fragments). */
	static ListView tab(MainActivity main, String ac) { return tabView(main, ac).findViewById(R.id.listView1); }

	static View tabView(MainActivity main, String ac) {
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (ac.equals(f.getArguments().getString("ac"))) return f.getView();
		throw new AssertionError("no tab " + ac);
	}

	static MainActivity home(String grade) throws Exception {
		child(grade);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> rows(tab(main, "shuxue")).contains("已做"));
		return main;
	}

	/** Taps a unit row of the maths tab and opens the Xuexinow it starts. */
	static Intent tapUnit(MainActivity main, String title) {
		tapRow(tab(main, "shuxue"), title);
		Intent it = nextStarted(main);
		assertEquals(Xuexinow.class.getName(), it.getComponent().getClassName());
		return it;
	}

	static Xuexinow open(Intent it) { return Robolectric.buildActivity(Xuexinow.class, it).setup().get(); }

	/** Waits for question n (its label "题n、"). */
	static void question(Xuexinow x, int n) throws Exception {
		waitUntil(() -> text(x, R.id.textView2).startsWith("题" + n + "、") && shown(x, R.id.button1));
	}

	/** Answers the question on screen right or wrong and commits it; returns its text. */
	static String answer(Xuexinow x, boolean right) throws Exception {
		String q = text(x, R.id.textView1);
		List<String> key = Arrays.asList(KEY.get(q));
		String shownKey = key.get(0);
		if (shown(x, R.id.answerlayout1)) {
			((EditText) x.findViewById(R.id.editText1)).setText(right ? " " + key.get(0) + " " : "99");
		} else {
			boolean single = shown(x, R.id.answerlayout2), done = false;
			shownKey = "";
			for (int id : single ? new int[]{R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3}
					: new int[]{R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4}) {
				TextView v = x.findViewById(id);
				boolean ok = v.getVisibility() == View.VISIBLE && key.contains(option(v));
				if (ok) shownKey += v.getText().subSequence(0, 5);
				// single: the right option or another one; multiple: the right ones, or the first right one alone
				if (!done && v.getVisibility() == View.VISIBLE && (single ? ok == right : ok)) {
					((CompoundButton) v).setChecked(true);
					done = single || !right;
				}
			}
		}
		commit(x);
		assertEquals(right, shown(x, R.id.imageView1));
		assertEquals(!right, shown(x, R.id.rightkeytext));
		if (!right) assertTrue(text(x, R.id.rightkeytext), text(x, R.id.rightkeytext).contains(shownKey));
		assertTrue(shown(x, R.id.teachersitelayout)); // the explanation
		assertFalse(text(x, R.id.textView3).isEmpty());
		assertFalse(shown(x, R.id.button1));
		waitUntil(() -> shown(x, R.id.sitecountbtn));
		return q;
	}

	static String option(TextView v) { return v.getText().toString().substring(" (A) ".length()); }

	/** Taps commit; when the app asks for confirmation (1 time in 4), says yes (Messagebox code 4). */
	static void commit(Xuexinow x) {
		click(x, R.id.button1);
		Intent box = nextStarted(x);
		if (box != null) {
			assertEquals(Messagebox.class.getName(), box.getComponent().getClassName());
			shadowOf(x).receiveResult(box, 4, new Intent().putExtra("resultvalue", ""));
		}
	}

	static int fen(Xuexinow x) {
		String label = text(x, R.id.textView2);
		return Integer.parseInt(label.substring(label.indexOf('(') + 1, label.indexOf('分')));
	}

	/** Leaves the unit with its return button and hands its result back to the caller. */
	static void leave(Xuexinow x, Activity caller, Intent it) throws Exception {
		click(x, R.id.returnbtn);
		assertTrue(x.isFinishing());
		shadowOf(caller).receiveResult(it, shadowOf(x).getResultCode(), shadowOf(x).getResultIntent());
		waitUntil(() -> true);
	}

	@Test
	public void subjectHome() throws Exception {
		child("一年级");
		new DB().db_cmd("create table if not exists zuoguotisave(ID integer primary key,vid integer,userid integer,ac text,currindex integer,offset integer,tiindex integer,tiidlist text)", "insert into zuoguotisave (currindex,offset,tiindex,tiidlist,ac,userid,vid) values(?,?,?,?,?,?,?)",
				new Object[]{2, 2, 2, "1031,1032,1033", "shuxue", "1", "103"});
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = tab(main, "shuxue");
		waitUntil(() -> rows(list).contains("加载更多"));
		Calendar now = Calendar.getInstance();
		String[] week = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
		inOrder(rows(list), (now.get(Calendar.MONTH) + 1) + "月" + now.get(Calendar.DATE) + "日 " + week[now.get(Calendar.DAY_OF_WEEK) - 1],
				AppServer.guoyan(), "\n做过的题 做错的题 专项练习 定制组套 \n\n生活中的数学：去超市购物",
				"最近做过的(部分)", "\n20以内进位加法 测试卷 \n",
				"\n10以内的加法 共5题  已做0 新", "\n10以内的减法 共4题  已做0", "\n家长课堂：怎样教孩子看钟表", "\n趣味数学：数一数有几个三角形",
				"\n20以内进位加法 测试卷 共4题  已做2 热", "\n数一数 比大小", "\n20以内退位减法 测试卷", "\n每日一题：小兔子采蘑菇",
				"\n数学小故事：数字0的由来", "\n认识图形", "\n加载更多");
		assertFalse(rows(list).contains("认识钟表"));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.button3).getVisibility()); // English from grade 3 on
		// load more until the server has no more: page 2 has its own two articles after its second unit
		footer(list).performClick();
		waitUntil(() -> rows(list).contains("的题目已全部显示"));
		inOrder(rows(list), "\n认识图形", "\n认识钟表 测试卷 共3题  已做0", "\n连加连减", "\n家长课堂：怎样教孩子看钟表",
				"\n趣味数学：数一数有几个三角形", "\n一年级数学的题目已全部显示");
		footer(list).performClick();
		waitUntil(() -> true);
		assertEquals(2, rows(list).split("连加连减", -1).length);
		// an article opens in Web; a unit opens by its column 6: 101 ("0") dotype 0, the recent 103 ("1") dotype 6
		tapRow(list, "生活中的数学：去超市购物");
		Intent web = nextStarted(main);
		assertEquals(Web.class.getName(), web.getComponent().getClassName());
		assertEquals(AppServer.URL + "APP/apphtml.php?action=showhtml&vid=605", web.getStringExtra("url"));
		assertEquals(0, tapUnit(main, "10以内的加法").getIntExtra("dotype", -1));
		Intent recent = tapUnit(main, "20以内进位加法 测试卷");
		assertEquals(6, recent.getIntExtra("dotype", -1));
		assertEquals("103", recent.getStringExtra("vid"));
	}

	static View footer(ListView list) {
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.button1);
	}

	@Test
	public void unitsByGrade() throws Exception {
		MainActivity main = home("一年级");
		click(main, R.id.dotibtn1);
		Intent it = nextStarted(main);
		assertEquals(XuexiBase.class.getName(), it.getComponent().getClassName());
		XuexiBase base = Robolectric.buildActivity(XuexiBase.class, it).setup().get();
		GridView grid = base.findViewById(R.id.gridView1);
		waitUntil(() -> grid.getAdapter().getCount() == 6);
		assertEquals("一年级", ((Spinner) base.findViewById(R.id.spinner1)).getSelectedItem());
		inOrder(rows(grid), "10以内的加法 5题  已做0", "10以内的减法 4题  已做0", "认识图形 3题  已做0");
		// a unit done once right and once wrong shows its progress and accuracy
		tapRow(grid, "10以内的加法");
		Intent unit = nextStarted(base);
		assertEquals(0, unit.getIntExtra("dotype", -1));
		assertEquals("101", unit.getStringExtra("vid"));
		Xuexinow x = open(unit);
		question(x, 1);
		answer(x, true);
		later(1);
		click(x, R.id.nextbtn);
		question(x, 2);
		answer(x, false);
		leave(x, base, unit);
		assertTrue(rows(grid), rows(grid).contains("10以内的加法 5题  已做2  50%正确率"));
		tapRow(grid, "10以内的减法"); // a unit with vid 1 returns: the cell of 101 (which ends in 1) keeps its count
		shadowOf(base).receiveResult(nextStarted(base), 1, new Intent());
		assertTrue(rows(grid).contains("10以内的加法 5题  已做2  50%正确率"));
		click(base, R.id.morebtn);
		waitUntil(() -> grid.getAdapter().getCount() == 8);
		inOrder(rows(grid), "认识图形", "认识钟表 测试卷", "连加连减");
		assertFalse(shown(base, R.id.morebtn));
		// another grade: its units from the first page
		((Spinner) base.findViewById(R.id.spinner1)).setSelection(1, false);
		waitUntil(() -> rows(grid).contains("表内乘法（一）"));
		assertEquals(4, grid.getAdapter().getCount());
		inOrder(rows(grid), "表内乘法（一） 4题", "乘法口诀 测试卷 3题", "长度单位 3题", "除法初步 测试卷 0题");
	}

	@Test
	public void doUnit() throws Exception {
		MainActivity main = home("一年级");
		Intent it = tapUnit(main, "10以内的加法");
		Xuexinow x = open(it);
		question(x, 1);
		assertEquals("10以内的加法,共5题", text(x, R.id.navigationTitle));
		click(x, R.id.button1); // nothing typed: not submitted
		assertNull(nextStarted(x));
		assertTrue(shown(x, R.id.button1));
		int f1 = fen(x);
		String q1 = answer(x, true);
		assertEquals("+" + f1, text(x, R.id.textView5));
		later(1);
		assertEquals(String.valueOf(f1), text(x, R.id.fentext));
		assertEquals("", text(x, R.id.textView5));
		click(x, R.id.nextbtn);
		question(x, 2);
		String q2 = answer(x, false);
		assertEquals(String.valueOf(f1), text(x, R.id.fentext));
		assertEquals(q1 + ",101,0,1,0;" + q2 + ",101,1,0,1;", query("select title,vid,laststate,oknum,errornum from zuoguoti order by id"));
		assertEquals("0,1;1,1;", query("select state,userid from zuoguotidetail order by id"));
		assertEquals("0;", query("select state from zonghevid where vid=101"));
		assertEquals(f1 + ";", query("select fen from user"));
		// leaving saves the progress; the unit's row shows it
		leave(x, main, it);
		assertEquals("2;", query("select offset from zuoguotisave where vid=101"));
		assertTrue(rows(tab(main, "shuxue")).contains("10以内的加法 共5题  已做2"));
		// reopened, it goes on with question 3 and shows each question once
		it = tapUnit(main, "10以内的加法");
		x = open(it);
		List<String> seen = new ArrayList<>(Arrays.asList(q1, q2));
		for (int n = 3; n <= 5; n++) {
			question(x, n);
			assertFalse(seen.contains(text(x, R.id.textView1)));
			seen.add(answer(x, true));
			if (n == 5) assertEquals("连续做对3道题，继续加油！", text(x, R.id.messagetitletext));
			assertEquals(n == 5, shown(x, R.id.messageboxlayout));
			later(1);
			if (n < 5) click(x, R.id.nextbtn);
		}
		assertEquals(View.INVISIBLE, x.findViewById(R.id.nextbtn).getVisibility());
		leave(x, main, it);
		assertTrue(rows(tab(main, "shuxue")).contains("10以内的加法 共5题  已做5"));
		// a finished unit says so and offers to redo it
		it = tapUnit(main, "10以内的加法");
		Xuexinow done = open(it);
		waitUntil(() -> shown(done, R.id.noworknettext));
		assertEquals(done.getString(R.string.dofinish), text(done, R.id.noworknettext));
		click(done, R.id.retdobtn);
		Intent box = nextStarted(done);
		assertEquals(Messagebox.class.getName(), box.getComponent().getClassName());
		shadowOf(done).receiveResult(box, 2, new Intent().putExtra("resultvalue", ""));
		// redone from question 1; five wrong in a row bring the "ku" box
		for (int n = 1; n <= 5; n++) {
			question(done, n);
			answer(done, false);
			assertEquals(n == 5, shown(done, R.id.messageboxlayout));
			if (n < 5) click(done, R.id.nextbtn);
		}
		assertEquals("0", text(done, R.id.fentext));
	}

	@Test
	public void twoRightAnswersWithinASecondBothScore() throws Exception {
		Xuexinow x = open(tapUnit(home("一年级"), "10以内的加法"));
		question(x, 1);
		int f1 = fen(x);
		answer(x, true);
		click(x, R.id.nextbtn);
		question(x, 2);
		int f2 = fen(x);
		answer(x, true); // before the first "+N" turned into points
		later(1);
		assertEquals(String.valueOf(f1 + f2), text(x, R.id.fentext));
	}

	@Test
	public void wrongAnswers() throws Exception {
		child("一年级");
		// last answered wrong: 3+4 and the multiple choice 1014; 5+4 right (stored as Xuexinow stores them)
		for (String[] r : new String[][]{{"1011", "3+4=？", "0", "1"}, {"1012", "5+4=？", "0", "0"}, {"1014", "得数是10的算式有哪些？（多选）", "2", "1"}})
			new DB().db_cmd(ZUOGUOTI, "insert into zuoguoti (vid,tiid,title,dodate,ac,errornum,oknum,laststate,answer,answertype,userid) values(?,?,?,?,?,?,?,?,?,?,?)",
					new Object[]{"101", r[0], r[1], "1", "shuxue", r[3], 1 - Integer.parseInt(r[3]), r[3], "", r[2], "1"});
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> rows(tab(main, "shuxue")).contains("已做"));
		click(main, R.id.errortibtn);
		Intent it = nextStarted(main);
		assertEquals(1, it.getIntExtra("dotype", -1));
		assertEquals("做错的题,共2题", it.getStringExtra("title"));
		Xuexinow x = open(it);
		question(x, 1);
		String first = answer(x, true);
		later(1);
		click(x, R.id.nextbtn);
		question(x, 2);
		String second = answer(x, false);
		assertEquals(new HashSet<>(Arrays.asList("3+4=？", "得数是10的算式有哪些？（多选）")), new HashSet<>(Arrays.asList(first, second)));
		assertEquals(View.INVISIBLE, x.findViewById(R.id.nextbtn).getVisibility());
		click(x, R.id.returnbtn);
		// a right answer took its question off the list
		click(main, R.id.errortibtn);
		Xuexinow again = open(nextStarted(main));
		question(again, 1);
		assertEquals(second, text(again, R.id.textView1));
		answer(again, true);
		click(again, R.id.returnbtn);
		click(main, R.id.errortibtn);
		Xuexinow none = open(nextStarted(main));
		waitUntil(() -> shown(none, R.id.noworknettext));
		assertEquals(none.getString(R.string.noerrorti), text(none, R.id.noworknettext));
	}

	@Test
	public void scratchPaper() throws Exception {
		MainActivity main = home("一年级");
		Xuexinow x = open(tapUnit(main, "10以内的加法"));
		question(x, 1);
		click(x, R.id.draftbtn);
		Intent it = nextStarted(x);
		assertEquals(Draft.class.getName(), it.getComponent().getClassName());
		Draft draft = Robolectric.buildActivity(Draft.class, it).setup().get();
		Draft.DraftView pad = (Draft.DraftView) ((ViewGroup) draft.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(pad.path.isEmpty());
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 30, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 160, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 130, 170, 0));
		assertFalse(pad.path.isEmpty());
		draft.onBackPressed();
		assertTrue(draft.isFinishing());
		// back at the question, still to answer; once answered, no draft button
		assertTrue(shown(x, R.id.button1));
		assertTrue(shown(x, R.id.draftbtn));
		answer(x, true);
		assertFalse(shown(x, R.id.draftbtn));
	}

	@Test
	public void answerTypesRightAndWrong() throws Exception {
		MainActivity main = home("一年级");
		Xuexinow x = open(tapUnit(main, "数一数 比大小")); // a typed question with an image, a single and a multiple choice
		for (int pass = 0; pass < 2; pass++) { // every type wrong, then redone and right
			for (int n = 1; n <= 3; n++) {
				question(x, n);
				click(x, R.id.button1); // nothing typed or chosen: not submitted
				assertNull(nextStarted(x));
				assertTrue(shown(x, R.id.button1));
				if (pass == 0 && text(x, R.id.textView1).equals("数一数，下图中有几个圆？")) {
					waitUntil(() -> !shown(x, R.id.progressBar2));
					assertTrue(shown(x, R.id.tiimageView1));
					click(x, R.id.tiimageView1);
					Intent zoom = nextStarted(x);
					assertEquals(Bitimageform.class.getName(), zoom.getComponent().getClassName());
					assertEquals(StaticValue.getcachedir() + "/uploadfile/ti/1041.png", zoom.getStringExtra("imageslist"));
					assertTrue(new File(zoom.getStringExtra("imageslist")).length() > 0);
					Bitimageform big = Robolectric.buildActivity(Bitimageform.class, zoom).setup().get();
					later(1);
					assertEquals("1/1", text(big, R.id.navigationTitle));
				}
				String q = answer(x, pass == 1);
				assertEquals(pass == 1 ? "0;" : "1;", query("select laststate from zuoguoti where title=?", q));
				later(1);
				if (n < 3) click(x, R.id.nextbtn);
			}
			if (pass == 0) {
				click(x, R.id.retdobtn);
				shadowOf(x).receiveResult(nextStarted(x), 2, new Intent().putExtra("resultvalue", ""));
			}
		}
		assertEquals("1,1,0;1,1,0;1,1,0;", query("select errornum,oknum,laststate from zuoguoti"));
	}

	@Test
	public void unitResultReachesOnlyItsRow() throws Exception {
		MainActivity main = home("一年级");
		Intent it = tapUnit(main, "10以内的加法");
		Xuexinow x = open(it);
		question(x, 1);
		answer(x, true);
		leave(x, main, it);
		ListView list = tab(main, "shuxue");
		assertTrue(rows(list).contains("10以内的加法 共5题  已做1"));
		// a unit with vid 1 returns: the row of 101 (which ends in 1) keeps its count
		shadowOf(main).receiveResult(tapUnit(main, "10以内的减法"), 1, new Intent());
		assertTrue(rows(list).contains("10以内的加法 共5题  已做1"));
		// a unit with vid 5 returns: MainActivity does not take it for the update box's OK
		shadowOf(main).receiveResult(tapUnit(main, "10以内的减法"), 5, new Intent());
		Intent next = nextStarted(main);
		assertTrue(next == null || !next.getComponent().getClassName().equals(Update.class.getName()));
		assertFalse(main.isFinishing());
	}

	@Test
	public void refusedListCanBeLoadedAgain() throws Exception {
		child("学前班"); // a grade the server has no list for: it answers N and a message
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("请先设置年级", box(c.get()).getStringExtra("messagetxt"));
		assertEquals(View.GONE, tabView(c.get(), "shuxue").findViewById(R.id.progressBar1).getVisibility());
		later(1); // the article row came before the refusal: the list shows it
		assertTrue(screenText(tab(c.get(), "shuxue")).contains("生活中的数学：去超市购物"));
		c.pause().resume(); // back on the tab: the list is asked for again
		assertEquals("请先设置年级", box(c.get()).getStringExtra("messagetxt"));
		click(c.get(), R.id.dotibtn1); // the same in the units by grade
		XuexiBase base = Robolectric.buildActivity(XuexiBase.class, nextStarted(c.get())).setup().get();
		assertEquals("请先设置年级", box(base).getStringExtra("messagetxt"));
		assertFalse(shown(base, R.id.progressBar1));
	}

	static Intent box(Activity a) throws Exception {
		Intent[] got = new Intent[1];
		waitUntil(() -> (got[0] = nextStarted(a)) != null);
		assertEquals(Messagebox.class.getName(), got[0].getComponent().getClassName());
		return got[0];
	}

	@Test
	public void englishTabFromGradeThree() throws Exception {
		MainActivity main = home("三年级");
		assertTrue(shown(main, R.id.button3));
		click(main, R.id.button3);
		waitUntil(() -> rows(tab(main, "yingyi")).contains("的题目已全部显示"));
		String rows = rows(tab(main, "yingyi"));
		inOrder(rows, "\n做过的题 做错的题 专项练习 定制组套", "\n动物英语小测验", "\nColours 颜色 共4题  已做0 新", "\nAnimals 动物 测试卷 共3题",
				"\n颜色单词歌", "\n英语小课堂：打招呼", "\n三年级英语的题目已全部显示");
		assertFalse(rows.contains(AppServer.guoyan()));
		assertTrue(rows(tab(main, "shuxue")).contains(AppServer.guoyan()));
	}

	@Test
	public void gradeChangeStartsAtFirstPage() throws Exception {
		MainActivity main = home("一年级");
		click(main, R.id.dotibtn1);
		XuexiBase base = Robolectric.buildActivity(XuexiBase.class, nextStarted(main)).setup().get();
		GridView grid = base.findViewById(R.id.gridView1);
		waitUntil(() -> grid.getAdapter().getCount() == 6);
		click(base, R.id.morebtn);
		waitUntil(() -> grid.getAdapter().getCount() == 8);
		Spinner spinner = base.findViewById(R.id.spinner1);
		spinner.setSelection(1, false);
		waitUntil(() -> grid.getAdapter().getCount() == 4);
		spinner.setSelection(0, false);
		waitUntil(() -> grid.getAdapter().getCount() == 6 && shown(base, R.id.morebtn));
		// a page that fails, then another grade without network: no cell of the old grade stays to tap
		AppServer.failing = true;
		click(base, R.id.morebtn);
		waitUntil(() -> shown(base, R.id.noworknettext));
		ConnectivityManager cm = (ConnectivityManager) base.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		spinner.setSelection(1, false);
		later(1);
		assertEquals(0, grid.getChildCount());
		AppServer.failing = false;
		shadowOf(cm).setActiveNetworkInfo(net);
		spinner.setSelection(0, false);
		waitUntil(() -> grid.getAdapter().getCount() == 6 && shown(base, R.id.morebtn));
		click(base, R.id.morebtn);
		waitUntil(() -> grid.getAdapter().getCount() == 8);
		// the same in the unit picker of the custom set (opened as Dingzhinew opens it)
		Sortlist sort = Robolectric.buildActivity(Sortlist.class, new Intent().putExtra("ac", "shuxue").putExtra("grade", "1")).setup().get();
		ListView list = sort.findViewById(R.id.listView1);
		waitUntil(() -> list.getAdapter().getCount() == 7);
		footer(list).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 9);
		spinner = sort.findViewById(R.id.spinner1);
		spinner.setSelection(1, false);
		waitUntil(() -> rows(list).contains("表内乘法"));
		spinner.setSelection(0, false);
		waitUntil(() -> rows(list).contains("10以内的加法"));
		footer(list).performClick();
		waitUntil(() -> rows(list).contains("连加连减"));
	}
}
