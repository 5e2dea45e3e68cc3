/*
 * Tests finer rules behind the study history, using StudyHistoryTest's static helpers and its
 * question table. Covered here: Dotilist's filter spinner and stats line, and that redoing one row
 * refreshes that row and the stats. Also: a launch whose flags are not exactly 12521 falls back to
 * the normal home screen, a view-only question can be retried after a failed load, and a report
 * the server refuses leaves Sayerror open. Real spinner selection is switched on before each test
 * and off after it.
 */
package com.example.SailingEducation;

import static com.example.SailingEducation.StudyHistoryTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.example.SailingEducation.xuexi.Dotilist;
import com.example.SailingEducation.xuexi.Dotisort;
import com.example.SailingEducation.xuexi.Sayerror;
import com.example.SailingEducation.xuexi.Xuexinow;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;

/** The rules the study history rests on: history filters and stats, the one-row refresh, view-only retry, preview flags. */
public class StudyHistoryRulesTest extends AppTestCase {
	@Before
	public void realSpinners() throws Exception {
		// prepare turns on real spinner selection and loads the question table that answer needs
		// to find each key.
		prepare();
	}

	@After
	public void fakeSpinners() {
		// Clearing the system property keeps real spinner selection from carrying over into other
		// test classes in the same JVM.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	@Test
	public void historyFiltersStatsAndTheOneRowRefresh() throws Exception {
		addChild("小明", "一年级", true);
		// Five answers, right, wrong, right, wrong, right, give 3 right and 2 wrong, hence 60.0%.
		List<String[]> done = doUnit("101", 0, true, false, true, false, true);
		MainActivity main = home(new Intent(Intent.ACTION_MAIN));
		waitUntil(() -> main.findViewById(R.id.dotibtn) != null);
		main.findViewById(R.id.dotibtn).performClick();
		Dotilist d = open(Dotilist.class, started(main, Dotilist.class));
		assertEquals("共5题 对3 错2 正确率60.0%", text(d, R.id.tongjitext));
		// Indexed by the filter's spinner position; the loop visits 1, 2 and 3 and then 0, so the
		// list ends on the full view.
		int[] all = {5, 2, 3, 2};   // 全部, 仅错题 (last time wrong), 没错过的题 (never wrong), 做错过的题 (wrong at least once)
		for (int f : new int[]{1, 2, 3, 0}) {
			select(d, R.id.titypetext, f);
			assertEquals(all[f], rows(d));
			// Under filters 1 and 3 every row shows "做错了"; under filter 2 no row does, and filter
			// 0 is not checked row by row.
			for (int r = 0; f > 0 && r < rows(d); r++) assertEquals(f != 2, rowText(d, r).contains("做错了"));
		}

		// The list is newest first, so row 1 is the fourth question answered, done.get(3), which
		// was answered wrong.
		row(d, 1).findViewById(R.id.dothiserrorbtn).performClick();   // redo the 4th question, wrong before
		Intent i = started(d, Xuexinow.class);
		assertEquals(done.get(3)[0], i.getStringExtra("tiid"));
		Xuexinow x = question(i);
		answer(x, true);
		x.findViewById(R.id.returnbtn).performClick();
		back(d, i, x);
		assertEquals(5, rows(d));
		// One wrong try and one right try; the stats now count the question as right, so 4 right,
		// 1 wrong, 80.0%, over the same 5 rows.
		assertTrue(rowText(d, 1).contains(" 共做2次  对1次\n 错过1次\n"));
		assertEquals("共5题 对4 错1 正确率80.0%", text(d, R.id.tongjitext));

		d.findViewById(R.id.dotisortbtn).performClick();   // a later load keeps the list's own filter
		i = started(d, Dotisort.class);
		Dotisort sort = open(Dotisort.class, i);
		// Dotisort lists "all" plus the one unit done, so two rows; tapping row 1 picks that unit.
		waitUntil(() -> rows(sort) == 2);
		tap(sort, 1);
		back(d, i, sort);
		assertEquals("10以内的加法", text(d, R.id.sortnametext));
		assertEquals(5, rows(d));
		// After the redo, "wrong last time" drops from 2 to 1, while "wrong at least once" stays
		// at 2.
		int[] after = {5, 1, 3, 2};
		for (int f : new int[]{1, 2, 3}) {
			select(d, R.id.titypetext, f);
			assertEquals(after[f], rows(d));
		}
	}

	@Test
	public void onlyFlagsExactly12521LaunchAPreview() throws Exception {
		addChild("小明", "一年级", true);
		// Neither value is exactly 12521, so each launch only greets the child; the inner loop
		// drains every started screen and none may be Xuexinow.
		for (int flags : new int[]{12521 | Intent.FLAG_ACTIVITY_NEW_TASK, 12520}) {
			MainActivity m = home(new Intent().setFlags(flags).putExtra("data", "1012").putExtra("ac", "shuxue").putExtra("title", "看一看"));
			assertEquals("Hi,小明", text(m, R.id.textView1));
			assertFalse(m.isFinishing());
			for (Intent i; (i = nextStarted(m)) != null; ) assertNotEquals(Xuexinow.class.getName(), i.getComponent().getClassName());
		}
	}

	@Test
	public void viewOnlyRetryAfterAFailedLoadAsksForTheQuestion() throws Exception {
		addChild("小明", "一年级", true);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// The current NetworkInfo is kept so it can be put back; with none set, the view-only load
		// (dotype 5) fails and shows the retry text.
		shadowOf(cm).setActiveNetworkInfo(null);
		Xuexinow x = open(Xuexinow.class, new Intent(RuntimeEnvironment.getApplication(), Xuexinow.class).putExtra("dotype", 5)
				.putExtra("AC", "shuxue").putExtra("vid", "").putExtra("tiid", "1033").putExtra("title", "题目详情").putExtra("position", 0));
		assertEquals("加载失败，点击重试", text(x, R.id.noworknettext));
		shadowOf(cm).setActiveNetworkInfo(net);
		// Tapping the retry text after the network is back loads the question; both the retry text
		// and the submit button then stay hidden.
		x.findViewById(R.id.noworknettext).performClick();
		loaded(x);
		assertEquals("7+6=？", text(x, R.id.textView1));
		assertFalse(shown(x, R.id.noworknettext) || shown(x, R.id.button1));
	}

	@Test
	public void anErrorReportTheServerRefusesKeepsTheForm() throws Exception {
		// The stub server is reset so the report count checked at the end starts from its initial
		// state.
		AppServer.resetState();
		addChild("小明", "一年级", true);
		// Question 9999 is one the server refuses; its message is shown in a Messagebox, Sayerror
		// stays open and no report is recorded.
		Sayerror s = open(Sayerror.class, new Intent(RuntimeEnvironment.getApplication(), Sayerror.class).putExtra("tiid", "9999").putExtra("title", "?"));
		((EditText) s.findViewById(R.id.editText1)).setText("答案不对");
		s.findViewById(R.id.subiterrorbtn).performClick();
		waitUntil(() -> shadowOf(s).peekNextStartedActivity() != null);
		assertEquals("题目不存在，无法提交", started(s, Messagebox.class).getStringExtra("messagetxt"));
		assertFalse(s.isFinishing());
		assertEquals(0, AppServer.errorReports().size());
	}
}
