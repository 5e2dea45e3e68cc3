/*
 * Walks through the parents' settings reached from the my list: the parents' password, the list of
 * children, lock-screen mode, exit, custom question sets built with Dingzhi, Dingzhinew and
 * Sortlist, and their practice in Xuexinow. MyTest's helpers are reused, so screens are opened
 * from the intents their parents started and results handed back with back(). Rows are written
 * straight into the user and dingzhi tables to set up state, and the tables are queried afterwards
 * to check what each screen stored. Sortlist and Dingzhinew load pages from appserver.AppServer,
 * so tests wait with waitUntil for list counts and cut the network to check offline paths.
 */
package com.example.SailingEducation;

import static com.example.SailingEducation.MyTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.SailingEducation.my.*;
import com.example.SailingEducation.xuexi.Xuexinow;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;

/** The parents' settings: password, children, lock-screen mode, exit, custom sets. */
public class ParentsTest extends AppTestCase {
	/**
	 * The create statement for dingzhi, handed to db_cmd with each insert; doyet 0 marks a
	 * question not yet done, and the tests count doyet=1 for answered ones.
	 */
	static final String DZ = "create table if not exists dingzhi(ID integer primary key,vid integer,tiid integer,ac text,userid integer,doyet integer,title text)";

	/** A chosen question, stored as Dingzhinew stores a tick. */
	static void chosen(String user, String ac, String tiid, String title) {
		// vid is the first three digits of tiid, e.g. 1011 gives vid 101, which the queries below
		// use to match a question to its unit.
		new DB().db_cmd(DZ, "insert into dingzhi (vid,tiid,ac,userid,doyet,title) values(?,?,?,?,?,?)",
				new String[]{tiid.substring(0, 3), tiid, ac, user, "0", title});
	}

	static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }
	static ListView list(Activity a) { return a.findViewById(R.id.listView1); }
	/**
	 * Clicks one view inside the row, such as its button or checkbox, rather than the row itself.
	 */
	static void rowClick(ListView lv, int pos, int id) { row(lv, pos).findViewById(id).performClick(); idle(); }

	static Parentssetup parents(MainActivity m) {
		// Row 2 of the my list opens Parentssetup straight away only while no parents' password is
		// set.
		clickRow(my(m).getView().findViewById(R.id.listView1), 2);
		return open(Parentssetup.class, next(m, Parentssetup.class));
	}

	// ---- the parents' password ----------------------------------------------------------

	@Test
	public void parentsPasswordGuardsTheSettings() throws Exception {
		install();
		child("小明", 3, true);
		MainActivity m = main();
		Parentssetup ps = parents(m);
		ListView pl = list(ps);
		assertTrue(screenText(pl).contains("家长密码\n未设置"));
		// Row 6 is the password row; both entries must match before anything is saved.
		clickRow(pl, 6);
		Intent si = next(ps, Setpassword.class);
		Setpassword sp = open(Setpassword.class, si);
		type(sp, R.id.passwordtext1, "1234");
		type(sp, R.id.passwordtext2, "4321");
		click(sp, R.id.savebtn);
		assertEquals(str(R.string.passwordnotsame), box(sp));
		assertFalse(sp.isFinishing());
		type(sp, R.id.passwordtext2, "1234");
		click(sp, R.id.savebtn);
		assertEquals(str(R.string.setpasswordok), box(sp));
		back(ps, si, sp);
		assertTrue(screenText(pl).contains("家长密码\n已设置"));

		ListView my = my(m).getView().findViewById(R.id.listView1);
		// With a password set, the same row asks for it first: empty and wrong entries each get
		// their own message.
		clickRow(my, 2);
		Intent pi = next(m, Password.class);
		Password pw = open(Password.class, pi);
		click(pw, R.id.savebtn);
		assertEquals(str(R.string.needpassword), box(pw));
		type(pw, R.id.passwordtext1, "123");
		click(pw, R.id.savebtn);
		assertEquals(str(R.string.passworderror), box(pw));
		// The right password with checkBox1 ticked lets Parentssetup open.
		type(pw, R.id.passwordtext1, "1234");
		click(pw, R.id.checkBox1);
		click(pw, R.id.savebtn);
		back(m, pi, pw);
		next(m, Parentssetup.class);
		// A new Password screen starts filled with the saved password and the box ticked, so the
		// tick keeps the password between visits.
		pw = open(Password.class, pi);
		assertEquals("1234", text(pw.getWindow().getDecorView(), R.id.passwordtext1));
		assertTrue(((CheckBox) pw.findViewById(R.id.checkBox1)).isChecked());

		sp = open(Setpassword.class, si);
		// Saving with both fields empty cancels the password, after which row 2 opens Parentssetup
		// without asking.
		click(sp, R.id.savebtn);
		assertEquals(str(R.string.cancelpassword), box(sp));
		clickRow(my, 2);
		next(m, Parentssetup.class);
	}

	@Test
	public void passwordIsStoredAsComparedAndEmptyEntriesRefused() throws Exception {
		install();
		child("小明", 3, true);
		session();
		Setpassword sp = open(Setpassword.class, new Intent());
		// " 12 " and "12" match, so the first field is trimmed before the compare and the store.
		type(sp, R.id.passwordtext1, " 12 ");
		type(sp, R.id.passwordtext2, "12");
		click(sp, R.id.savebtn);
		Password pw = open(Password.class, new Intent());
		// Spaces alone count as empty; "12" is then accepted with result code 1, and setup slot 2
		// reads "N" after this entry with checkBox1 left clear.
		type(pw, R.id.passwordtext1, "   ");
		click(pw, R.id.savebtn);
		assertEquals(str(R.string.needpassword), box(pw));
		type(pw, R.id.passwordtext1, "12");
		click(pw, R.id.savebtn);
		assertTrue(pw.isFinishing());
		assertEquals(1, shadowOf(pw).getResultCode());
		assertEquals("N", setup.getsetupinfo(2));
		// spaces alone clear the password
		sp = open(Setpassword.class, new Intent());
		type(sp, R.id.passwordtext1, "  ");
		click(sp, R.id.savebtn);
		assertEquals(str(R.string.cancelpassword), box(sp));
		assertEquals("", setup.getsetupinfo(1));
	}

	// ---- children ---------------------------------------------------------------------

	@Test
	public void childrenAreAddedDisabledEnabledAndDeleted() throws Exception {
		install();
		String a = child("小明", 3, true);
		MainActivity m = main();
		Parentssetup ps = parents(m);
		clickRow(list(ps), 0);
		Usermanage um = open(Usermanage.class, next(ps, Usermanage.class));
		// A child added from Usermanage starts active, not logged in and, with the grade left
		// alone, in grade 1; ifnull turns a null loginflag into 0.
		click(um, R.id.newaddbtn);
		Intent li = next(um, Login_new.class);
		Login_new ln = open(Login_new.class, li);
		assertEquals(View.GONE, ln.findViewById(R.id.layout3).getVisibility());
		type(ln, R.id.nametext, "小红");
		click(ln, R.id.creatbtn);
		back(um, li, ln);
		String b = sql("select ID from user where name='小红'");
		assertEquals("1|0|一年级", sql("select active||'|'||ifnull(loginflag,0)||'|'||grade from user where ID=?", b));
		ListView ul = list(um);
		assertEquals("2、小红", text(row(ul, 1), R.id.textView1));
		// Row 0, the logged-in child, has no button2, so it cannot be disabled.
		assertEquals(View.GONE, row(ul, 0).findViewById(R.id.button2).getVisibility());

		// button2 toggles active: a disabled child is drawn red, the button then reads Enabled,
		// and Login's name spinner drops from two names to one.
		rowClick(ul, 1, R.id.button2);
		assertEquals("0", sql("select active from user where ID=?", b));
		assertEquals(Color.RED, ((TextView) row(ul, 1).findViewById(R.id.textView1)).getCurrentTextColor());
		assertEquals(str(R.string.Enabled), text(row(ul, 1), R.id.button2));
		assertEquals(1, ((Spinner) open(Login.class, new Intent()).findViewById(R.id.yourname)).getCount());
		rowClick(ul, 1, R.id.button2);
		assertEquals("1", sql("select active from user where ID=?", b));
		assertEquals(2, ((Spinner) open(Login.class, new Intent()).findViewById(R.id.yourname)).getCount());

		// Both children get a dingzhi row; the second also gets rows in zuoguoti, zuoguotisave,
		// zuoguotidetail and zonghevid and a photo file, so the delete can be checked to remove
		// only hers.
		chosen(a, "shuxue", "1011", "3+4=？");
		chosen(b, "shuxue", "1012", "5+4=？");
		new DB().db_cmd("create table if not exists zuoguoti(ID integer primary key,tiid integer,title text,dodate text,errornum integer,oknum integer,laststate integer,ac text,userid integer,answer text,answertype integer,vid String)",
				"insert into zuoguoti (tiid,ac,userid,vid) values(1012,'shuxue',?,'101')", new String[]{b});
		DB db = new DB();
		db.db_cmd(db.Table_zuoguotisave, "insert into zuoguotisave (vid,userid,ac) values(101,?,'shuxue')", new String[]{b});
		db.db_cmd(db.Table_zuoguotidetail, "insert into zuoguotidetail (tiid,userid,ac) values(1012,?,'shuxue')", new String[]{b});
		db.db_cmd(db.Table_zonghevid, "insert into zonghevid (vid,userid,ac) values(101,?,'shuxue')", new String[]{b});
		java.io.File photo = new java.io.File(StaticValue.getphotodir(), "myphoto" + b + ".jpg");
		assertTrue(photo.createNewFile());
		// Delete asks first; after OK only one child is listed, her user and zuoguoti rows are
		// gone and the other child's dingzhi row stays, giving "0|0|1".
		rowClick(ul, 1, R.id.delbtn);
		assertEquals("删除小红", ok(um));
		assertEquals(1, ul.getAdapter().getCount());
		assertEquals("0|0|1", sql("select (select count(*) from user where ID=?1)||'|'||(select count(*) from zuoguoti where userid=?1)"
				+ "||'|'||(select count(*) from dingzhi)", b));
		// nothing of hers is left for a new child who gets her ID
		assertEquals("0|0|0", sql("select (select count(*) from zuoguotisave)||'|'||(select count(*) from zuoguotidetail)"
				+ "||'|'||(select count(*) from zonghevid)"));
		assertFalse(photo.exists());
	}

	@Test
	public void switchingTheChildShowsThemOnMyAndTheGreeting() throws Exception {
		install();
		child("小明", 3, true);
		String b = child("小红", 1, false);
		MainActivity m = main();
		Parentssetup ps = parents(m);
		ListView pl = list(ps);
		// The settings list shows the logged-in child by name under its 切换用户 row.
		assertTrue(screenText(pl).contains("切换用户\n小明"));
		clickRow(pl, 1);
		Intent li = next(ps, Login.class);
		Login lg = open(Login.class, li);
		Spinner names = lg.findViewById(R.id.yourname);
		// Names read as number、name (grade); the logged-in child is preselected at position 1.
		assertEquals("1、小红 (一年级)", names.getItemAtPosition(0));
		assertEquals(1, names.getSelectedItemPosition());
		pick(lg, R.id.yourname, 0);
		click(lg, R.id.loginbtn);
		back(ps, li, lg);
		assertTrue(screenText(pl).contains("切换用户\n小红"));
		// After login, group_concat yields a single ID, so loginflag=1 is left on the chosen child
		// alone.
		assertEquals(b, sql("select group_concat(ID) from user where loginflag=1"));
		// The greeting and the my list show the switch only after pause and resume.
		mainCtl.pause().resume();
		idle();
		assertEquals("Hi,小红", text(m.getWindow().getDecorView(), R.id.textView1));
		assertTrue(screenText(my(m).getView()).contains("小红 (一年级)"));
	}

	// ---- lock-screen mode and exit -----------------------------------------------

	@Test
	public void lockScreenModeFollowsTheOverlayPermission() throws Exception {
		install();
		child("小明", 3, true);
		MainActivity m = main();
		Parentssetup ps = parents(m);
		ListView pl = list(ps);
		for (boolean grant : new boolean[]{false, true}) {
			// The row 7 switch first shows the ALERT_WINDOW message, then after OK opens overlay
			// settings for this package; 600 ms after returning, slot 3 and the icon follow
			// whether overlays were granted, whatever result code came back.
			rowClick(pl, 7, R.id.onoffbtn);
			assertEquals(str(R.string.ALERT_WINDOW), ok(ps));
			Intent set = nextStarted(ps);
			assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, set.getAction());
			assertEquals("package:com.example.SailingEducation", set.getDataString());
			ShadowSettings.setCanDrawOverlays(grant);
			shadowOf(ps).receiveResult(set, Activity.RESULT_CANCELED, null);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
			assertEquals(grant ? "1" : "0", setup.getsetupinfo(3));
			assertEquals(grant ? R.drawable.select : R.drawable.noselect, image(row(pl, 7), R.id.onoffbtn));
		}
		View hint = m.findViewById(R.id.exittishi);
		// With lock-screen mode on, Back down is consumed: two presses show no hint and do not
		// finish.
		for (int k = 0; k < 2; k++) {
			assertTrue(m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			assertEquals(View.GONE, hint.getVisibility());
		}
		assertFalse(m.isFinishing());
		// Turning the mode off needs no prompt, and Back then shows the exit hint again.
		rowClick(pl, 7, R.id.onoffbtn);
		assertEquals("0", setup.getsetupinfo(3));
		assertEquals(R.drawable.noselect, image(row(pl, 7), R.id.onoffbtn));
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, hint.getVisibility());
	}

	@Test
	public void exitClosesTheAppOnlyAfterConfirm() throws Exception {
		install();
		child("小明", 3, true);
		MainActivity m = main();
		Parentssetup ps = parents(m);
		// Row 9 asks before exiting: cancel leaves MainActivity running, and only OK finishes it.
		clickRow(list(ps), 9);
		Intent i = next(ps, Messagebox.class);
		Messagebox b = open(Messagebox.class, i);
		touch(b.findViewById(R.id.cancelbtn), MotionEvent.ACTION_DOWN, 1, 1);
		back(ps, i, b);
		assertFalse(m.isFinishing());
		clickRow(list(ps), 9);
		assertEquals(str(R.string.exitsystemtxt), ok(ps));
		assertTrue(m.isFinishing());
	}

	// ---- custom question sets -----------------------------------------------------------

	@Test
	public void customSetIsBuiltForTheChosenChildAndTrimmed() throws Exception {
		install();
		child("小明", 3, true);
		String b = child("小红", 1, false);
		// Dingzhi is opened without MainActivity, so session() supplies the logged-in child.
		session();
		Parentssetup ps = open(Parentssetup.class, new Intent());
		clickRow(list(ps), 3);
		Dingzhi d = open(Dingzhi.class, next(ps, Dingzhi.class));
		assertEquals(View.VISIBLE, d.findViewById(R.id.tishitext).getVisibility());
		// Position 0 of nametext chooses the second child, whose ID, grade 1 and shuxue reach
		// Dingzhinew as extras.
		pick(d, R.id.nametext, 0);
		click(d, R.id.button1);
		Intent ni = next(d, Dingzhinew.class);
		assertEquals("shuxue|1|" + b, ni.getStringExtra("ac") + "|" + ni.getStringExtra("grade") + "|" + ni.getStringExtra("userid"));
		Dingzhinew dn = open(Dingzhinew.class, ni);
		// Dingzhinew starts Sortlist at once so a unit can be picked.
		Intent si = next(dn, Sortlist.class);
		Sortlist sl = open(Sortlist.class, si);
		ListView units = list(sl);
		// Pages arrive later, so counts are awaited: 7 rows for grade 1, the last being the row
		// whose button1 loads more, 9 after that, 5 for the grade at position 1, and 7 again when
		// grade 1 is picked anew, so a grade change restarts from the first page.
		waitUntil(() -> units.getAdapter().getCount() == 7);
		assertEquals(0, ((Spinner) sl.findViewById(R.id.spinner1)).getSelectedItemPosition());
		assertEquals("10以内的加法", text(row(units, 0), R.id.textView1));
		rowClick(units, 6, R.id.button1);
		waitUntil(() -> units.getAdapter().getCount() == 9);
		pick(sl, R.id.spinner1, 1);
		waitUntil(() -> units.getAdapter().getCount() == 5 && text(row(units, 0), R.id.textView1).equals("表内乘法（一）"));
		pick(sl, R.id.spinner1, 0);
		waitUntil(() -> units.getAdapter().getCount() == 7);
		// The picked unit goes back to Dingzhinew, which lists 3 questions plus its load-more row,
		// then 5 plus that row.
		clickRow(units, 0);
		back(dn, si, sl);
		ListView tis = list(dn);
		waitUntil(() -> tis.getAdapter().getCount() == 4);
		rowClick(tis, 3, R.id.button1);
		waitUntil(() -> tis.getAdapter().getCount() == 6);
		assertEquals("10以内的加法(5题)", text(dn.getWindow().getDecorView(), R.id.sortnametext));
		assertEquals("1、3+4=？", text(row(tis, 0), R.id.titletext));
		// Rows 0 to 3 are ticked and row 3 unticked, so 1011, 1012 and 1013 stay stored: a tick
		// inserts and an untick deletes.
		for (int k : new int[]{0, 1, 2, 3, 3}) rowClick(tis, k, R.id.checkBox1);
		assertEquals("1011,1012,1013", sql("select group_concat(tiid) from (select tiid from dingzhi where userid=? and ac='shuxue' and vid=101 and doyet=0 order by tiid)", b));
		// detailbtn opens that one question in Xuexinow with dotype 5.
		rowClick(tis, 0, R.id.detailbtn);
		Intent xi = next(dn, Xuexinow.class);
		assertEquals(5, xi.getIntExtra("dotype", 0));
		Xuexinow x = open(Xuexinow.class, xi);
		waitUntil(() -> text(x.getWindow().getDecorView(), R.id.textView1).equals("3+4=？"));
		click(dn, R.id.returnbtn);
		back(d, ni, dn);

		ListView set = list(d);
		// numstext reads 3/3 for the three ticked questions.
		assertEquals("3/3", text(d.getWindow().getDecorView(), R.id.numstext));
		assertEquals("下面哪个算式的得数是8？", text(row(set, 0), R.id.titletext));
		// Deleting a row with its delbtn, then a ticked row with delselbtn, each asks first and
		// lowers numstext to 2/2, then 1/1.
		rowClick(set, 0, R.id.delbtn);
		assertEquals(str(R.string.deletetishi), ok(d));
		assertEquals("2/2", text(d.getWindow().getDecorView(), R.id.numstext));
		rowClick(set, 1, R.id.checkBox1);
		click(d, R.id.delselbtn);
		assertEquals(str(R.string.delsel), ok(d));
		assertEquals("1/1", text(d.getWindow().getDecorView(), R.id.numstext));
		assertEquals("5+4=？", text(row(set, 0), R.id.titletext));
		// Clear asks first and removes every dingzhi row; numstext reads 0/0 and tishitext shows
		// again.
		click(d, R.id.clearbtn);
		assertEquals(str(R.string.clearquite), ok(d));
		assertEquals("0", sql("select count(*) from dingzhi"));
		assertEquals(1, set.getAdapter().getCount());
		assertEquals("0/0", text(d.getWindow().getDecorView(), R.id.numstext));
		assertEquals(View.VISIBLE, d.findViewById(R.id.tishitext).getVisibility());
	}

	@Test
	public void savedQuestionsShowTickedAndSelectAllAddsNoCopies() throws Exception {
		install();
		String a = child("小明", 3, true);
		session();
		// 3022 is stored beforehand; the Sortlist result is given by hand with code 302, the same
		// as its vid.
		chosen(a, "shuxue", "3022", "0×9=？");
		Dingzhinew dn = open(Dingzhinew.class, new Intent().putExtra("ac", "shuxue").putExtra("grade", "3").putExtra("userid", a));
		shadowOf(dn).receiveResult(next(dn, Sortlist.class), 302, new Intent().putExtra("resultvalue", "乘法 测试卷"));
		ListView tis = list(dn);
		waitUntil(() -> tis.getAdapter().getCount() == 4);
		boolean[] ticked = new boolean[3];
		for (int k = 0; k < 3; k++) ticked[k] = ((CheckBox) row(tis, k).findViewById(R.id.checkBox1)).isChecked();
		// Only row 1 is ticked: 3022 is the second question of the first page.
		assertArrayEquals(new boolean[]{false, true, false}, ticked);
		assertEquals(View.GONE, dn.findViewById(R.id.commlayout).getVisibility());
		// without network: next page and a new pick; the rows go and the footer stays ready
		ConnectivityManager cm = (ConnectivityManager) dn.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		rowClick(tis, 3, R.id.button1);
		click(dn, R.id.sortlistbtn);
		shadowOf(dn).receiveResult(next(dn, Sortlist.class), 302, new Intent().putExtra("resultvalue", "乘法 测试卷"));
		idle();
		assertEquals(str(R.string.loadmore) + "\n", screenText(tis));
		shadowOf(cm).setActiveNetworkInfo(net);
		// With the network back, the footer's button loads the first page again.
		rowClick(tis, 0, R.id.button1);
		waitUntil(() -> tis.getAdapter().getCount() == 4);
		// a failed page can be asked for again
		appserver.AppServer.failing = true;
		rowClick(tis, 3, R.id.button1);
		waitUntil(() -> text(row(tis, 3), R.id.button1).equals(str(R.string.loadmore)));
		appserver.AppServer.failing = false;
		rowClick(tis, 3, R.id.button1);
		waitUntil(() -> tis.getAdapter().getCount() == 7);
		assertEquals("the bar shows above five rows", View.VISIBLE, dn.findViewById(R.id.commlayout).getVisibility());
		// Select all adds only the five missing ids, not a second 3022; fanselbtn then removes all
		// six and unticks the rows.
		click(dn, R.id.selallbtn);
		assertEquals("3021,3022,3023,3024,3025,3026", sql("select group_concat(tiid) from (select tiid from dingzhi order by tiid)"));
		click(dn, R.id.fanselbtn);
		assertEquals("0", sql("select count(*) from dingzhi"));
		assertFalse(((CheckBox) row(tis, 1).findViewById(R.id.checkBox1)).isChecked());
	}

	@Test
	public void unitListShowsOnlyTheChosenGrade() throws Exception {
		install();
		// Opened on its own with ac and grade extras, without Dingzhinew.
		Sortlist sl = open(Sortlist.class, new Intent().putExtra("ac", "shuxue").putExtra("grade", "1"));
		ListView units = list(sl);
		waitUntil(() -> units.getAdapter().getCount() == 7);
		// without network: next page and another grade; the grade-1 units go, the footer stays ready
		ConnectivityManager cm = (ConnectivityManager) sl.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		rowClick(units, 6, R.id.button1);
		pick(sl, R.id.spinner1, 1);
		assertEquals(str(R.string.loadmore) + "\n", screenText(units));
		shadowOf(cm).setActiveNetworkInfo(net);
		rowClick(units, 0, R.id.button1);
		waitUntil(() -> units.getAdapter().getCount() == 5 && text(row(units, 0), R.id.textView1).equals("表内乘法（一）"));
		// grade 1's next page asked for, grade 2 picked before it arrives (the pick runs on idle): only grade 2 shows
		pick(sl, R.id.spinner1, 0);
		waitUntil(() -> units.getAdapter().getCount() == 7);
		((Spinner) sl.findViewById(R.id.spinner1)).setSelection(1, false);
		// The click comes before idle runs the pick, so grade 1's next page is requested after the
		// selection was set; the list must still end with grade 2's five rows.
		row(units, 6).findViewById(R.id.button1).performClick();
		waitUntil(() -> units.getAdapter().getCount() == 5 && text(row(units, 0), R.id.textView1).equals("表内乘法（一）"));
	}

	@Test
	public void customSetOpensOnMathsOnEachVisit() throws Exception {
		install();
		String a = child("小明", 3, true);
		session();
		chosen(a, "shuxue", "1011", "数学题");
		chosen(a, "yiwen", "1311", "语文题");
		Dingzhi d = open(Dingzhi.class, new Intent());
		// Position 1 of typetext shows the yiwen question; a fresh Dingzhi opens at position 0
		// again, showing only shuxue questions and starting Dingzhinew with ac shuxue.
		pick(d, R.id.typetext, 1);
		assertTrue(screenText(list(d)).contains("语文题"));
		click(d, R.id.returnbtn);
		d = open(Dingzhi.class, new Intent());
		String shown = screenText(list(d));
		assertTrue(shown, shown.contains("数学题") && !shown.contains("语文题"));
		click(d, R.id.button1);
		assertEquals("shuxue", next(d, Dingzhinew.class).getStringExtra("ac"));
	}

	/** Waits for question n of the custom set and answers it (any answer counts as done). */
	static void answerNth(Xuexinow x, int n) throws Exception {
		waitUntil(() -> text(x.getWindow().getDecorView(), R.id.textView2).startsWith("题" + n + "、"));
		// "7" is typed whatever the question; if answering started a message box, it is confirmed
		// with OK so the screen can go on.
		type(x, R.id.editText1, "7");
		click(x, R.id.button1);
		if (shadowOf(x).peekNextStartedActivity() != null) ok(x);
	}

	@Test
	public void customSetMarksDoneWhatWasAnsweredOnLeaving() throws Exception {
		install();
		String a = child("小明", 3, true);
		chosen(a, "shuxue", "1011", "3+4=？");
		chosen(a, "shuxue", "1012", "5+4=？");
		chosen(a, "shuxue", "1015", "0+6=？");
		MainActivity m = main();
		// errortibtn1 on the main screen starts Xuexinow for the custom set.
		m.findViewById(R.id.errortibtn1).performClick();
		Intent xi = next(m, Xuexinow.class);
		// question 1 answered, question 2 only looked at
		Xuexinow x = open(Xuexinow.class, xi);
		answerNth(x, 1);
		String first = text(x.getWindow().getDecorView(), R.id.textView1);
		click(x, R.id.nextbtn);
		waitUntil(() -> text(x.getWindow().getDecorView(), R.id.textView2).startsWith("题2、"));
		click(x, R.id.returnbtn);
		// Leaving marks only the answered question done: its title is the only one with doyet=1,
		// while question 2, only looked at, stays 0.
		assertEquals(first, sql("select group_concat(title) from dingzhi where doyet=1"));
		// the next visit goes on with question 2; both answered, the set is done
		Xuexinow y = open(Xuexinow.class, xi);
		answerNth(y, 2);
		click(y, R.id.nextbtn);
		answerNth(y, 3);
		click(y, R.id.returnbtn);
		assertEquals("3", sql("select count(*) from dingzhi where doyet=1"));
	}

	@Test
	public void customSetIsPractisedFromTheSubjectHome() throws Exception {
		install();
		String a = child("小明", 3, true);
		chosen(a, "shuxue", "1011", "3+4=？");
		chosen(a, "shuxue", "1012", "5+4=？");
		MainActivity m = main();
		View btn = m.findViewById(R.id.errortibtn1);
		btn.performClick();
		Intent xi = next(m, Xuexinow.class);
		// dotype 3 marks custom-set practice; each of the first two visits answers one question
		// and leaves, raising the done count to 1, then 2.
		assertEquals(3, xi.getIntExtra("dotype", 0));
		String first = null;
		for (int k = 1; k <= 3; k++) {
			Xuexinow x = open(Xuexinow.class, xi);
			View v = x.getWindow().getDecorView();
			assertEquals("定制组套,共2题", text(v, R.id.navigationTitle));
			// On the third visit everything is done: dofinish shows, and retdobtn with OK sets
			// every doyet back to 0.
			if (k == 3) {
				assertEquals(str(R.string.dofinish), text(v, R.id.noworknettext));
				click(x, R.id.retdobtn);
				ok(x);
				assertEquals("0", sql("select count(*) from dingzhi where doyet=1"));
			}
			waitUntil(() -> !text(v, R.id.textView1).isEmpty());
			if (k == 3) break;
			assertTrue(text(v, R.id.textView2).startsWith("题" + k + "、"));
			// The previous title is compared with the new one and then stored, so each visit must
			// show a different question.
			assertNotEquals(first, first = text(v, R.id.textView1));
			type(x, R.id.editText1, "7");
			click(x, R.id.button1);
			if (shadowOf(x).peekNextStartedActivity() != null) ok(x);
			click(x, R.id.returnbtn);
			assertEquals(String.valueOf(k), sql("select count(*) from dingzhi where doyet=1"));
		}
		// For ac yiwen no question was chosen, so the screen shows nodingzhiti followed by
		// nodingzhititxt.
		Xuexinow y = open(Xuexinow.class, new Intent(xi).putExtra("AC", "yiwen"));
		assertEquals(str(R.string.nodingzhiti) + str(R.string.nodingzhititxt), text(y.getWindow().getDecorView(), R.id.noworknettext));
	}
}
