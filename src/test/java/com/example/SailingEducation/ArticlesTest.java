/*
 * Drives the app's article lists under Robolectric against the local server on port 18080. Each
 * test stores a logged-in child, builds MainActivity or a screen from an intent the 检测 menu
 * started, taps tabs, rows and footers, then idles the main looper until background replies
 * arrive. Helpers find the visible fragment, a list's footer button and busy spinner, read row
 * texts, pull to refresh with raw touch events and check which Web page a row opens. Failure cases
 * use the server's failing flag, a ConnectivityManager with no active network, or a socket that
 * the JVM proxy selector sends chosen request paths to.
 */
package com.example.SailingEducation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.example.SailingEducation.detection.Detection;
import com.example.SailingEducation.detection.Jingyan;
import com.example.SailingEducation.detection.Paihang;
import com.example.SailingEducation.detection.Yongpin;
import com.example.SailingEducation.detection.gongxiframe;
import com.example.SailingEducation.news.News;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The article lists on the server's replacement: the 资讯 tab (News), the 检测 tab's menu
 * (Detection) and the screens it opens (Jingyan, gongxiframe, Paihang, Yongpin), and Web.
 * A tall screen lets every row of a page be laid out at once.
 */
@Config(qualifiers = "h1400dp")
public class ArticlesTest extends AppTestCase {

	/**
	 * page() builds expected article links from this base, and the Web test opens such a link
	 * directly and expects HTTP 200 from it.
	 */
	private static final String URL = "http://127.0.0.1:18080/";

	/** MainActivity for a user stored as Login_new stores one, with the agreement and the logo already seen. */
	private static MainActivity loggedInMain() {
		// Setup below must start nothing, which assertNull checks.
		installed(System.currentTimeMillis());
		// loginflag is stored as 1, so MainActivity opens as logged in.
		storeChild("小明", RuntimeEnvironment.getApplication().getString(R.string.grade3), true);
		// setup() takes the activity through create, start and resume before the test touches it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Any started activity here means the stored install state was not accepted.
		assertNull(nextStarted(main));
		return main;
	}

	/**
	 * Takes the first fragment of the type that is not hidden; the recreation test shows that tabs
	 * keep their fragments and only hide them, so several of one type can exist.
	 */
	private static View fragmentView(FragmentActivity activity, Class<?> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (type.isInstance(f) && !f.isHidden()) return f.getView();
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	/** Taps the tab of MainActivity and returns the fragment view it shows. */
	private static View tab(MainActivity main, int tabId, Class<?> type) {
		// Idling afterwards lets work the click posted, such as a fragment switch, finish before
		// the fragment is looked up.
		main.findViewById(tabId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return fragmentView(main, type);
	}

	/** Taps row `position` of the 检测 menu and returns the intent it starts. */
	private static Intent detectionRow(MainActivity main, int position) {
		// nextStarted removes the intent it returns, so each call sees only what this row started.
		ListView menu = tab(main, R.id.detection_layout, Detection.class).findViewById(R.id.listView1);
		clickRow(menu, position);
		return nextStarted(main);
	}

	private static void clickRow(ListView lv, int position) {
		// getChildAt counts laid-out children, so the adapter position is shifted by the first
		// visible position: position 3 with first visible 1 is child 2. Idling first lets pending
		// layout happen so the child exists.
		shadowOf(Looper.getMainLooper()).idle();
		lv.performItemClick(lv.getChildAt(position - lv.getFirstVisiblePosition()), position, lv.getItemIdAtPosition(position));
	}

	/** Texts of view `id` in the list's laid-out rows, top to bottom. */
	private static List<String> column(ListView lv, int id) {
		// Only laid-out children are read, which is why the class asks for a tall screen: rows
		// below the screen would not be children.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> out = new ArrayList<>();
		// Rows without the view id give null and are skipped, and hidden rows are skipped too, so
		// the list can be read without knowing how many extra rows it has.
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = lv.getChildAt(i).findViewById(id);
			if (t != null && lv.getChildAt(i).getVisibility() == View.VISIBLE) out.add(t.getText().toString());
		}
		return out;
	}

	/** The list's busy spinner: the progressBar1 beside the list (the list header has one too). */
	private static View busy(ListView lv) {
		// Only the list's direct parent is searched, so the progressBar1 inside the list's header
		// is never matched.
		android.view.ViewGroup box = (android.view.ViewGroup) lv.getParent();
		for (int i = 0; i < box.getChildCount(); i++)
			if (box.getChildAt(i).getId() == R.id.progressBar1) return box.getChildAt(i);
		throw new AssertionError("no spinner");
	}

	/**
	 * A load counts as finished when the spinner is not VISIBLE; if it is already hidden this
	 * returns at once.
	 */
	private static void waitIdle(ListView lv) throws Exception {
		View busy = busy(lv);
		waitUntil(() -> busy.getVisibility() != View.VISIBLE);
	}

	private static Button footer(ListView lv) {
		// The last adapter item is the footer; ListView's header and footer wrapper returns the
		// footer's own view whatever convertView is, so tests read and click the real button, and
		// the same object can be watched across loads.
		return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).findViewById(R.id.button1);
	}

	/** Pulls the list down far past its header and lets go. */
	private static void pullDown(ListView lv) {
		// All three events share downTime t, so the list treats them as one gesture.
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// One MOVE jumps from y 10 to y 900, 890 pixels, and UP is at the same point.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 900, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 900, 0));
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * vid 507 gives URL followed by APP/apphtml.php with action=showhtml and vid=507.
	 */
	private static String page(int vid) {
		return URL + "APP/apphtml.php?action=showhtml&vid=" + vid;
	}

	private static void assertWeb(Intent intent, int vid) {
		assertEquals(Web.class.getName(), intent.getComponent().getClassName());
		assertEquals(page(vid), intent.getStringExtra("url"));
	}

	/** The image rows among the laid-out rows have their thumbnails from uploadfile/s/. */
	private static boolean thumbnailsLoaded(ListView lv, int expected) {
		// The count has to equal expected exactly, so passing 0 asserts that no row shows a
		// thumbnail.
		int n = 0;
		for (int i = 0; i < lv.getChildCount(); i++) {
			ImageView image = lv.getChildAt(i).findViewById(R.id.imageView1);
			// A row counts only when its image view is tagged "1" and has a drawable set.
			if (image != null && "1".equals(image.getTag()) && image.getDrawable() != null) n++;
		}
		return n == expected;
	}

	/** The 资讯 tab lists learningnews newest first, pages, refreshes, and opens an article. */
	@Test
	public void newsTabListsPagesRefreshesAndOpensArticles() throws Exception {
		MainActivity main = loggedInMain();
		View news = tab(main, R.id.news_layout, News.class);
		ListView lv = news.findViewById(R.id.listView1);
		// Taken before anything loads; the footer object is the same throughout, so its later text
		// and visibility can be watched.
		Button more = footer(lv);
		// The footer becomes visible once the first page is shown, which serves as the first-load
		// signal.
		waitUntil(() -> more.getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList("期中复习怎么安排", "秋天到了，带孩子去观察大自然", "国庆假期后的学习小提醒",
				"亲子阅读：从每天一个绘本开始", "口算每天练五分钟，效果看得见"), column(lv, R.id.title));
		assertEquals("期中考试临近，列一张复习计划表，每天完成一小步。", column(lv, R.id.content).get(0));
		// Three of the five rows have thumbnails; they arrive after the texts, so they get their
		// own wait.
		waitUntil(() -> thumbnailsLoaded(lv, 3));
		assertEquals(text(R.string.loadmore), more.getText().toString());

		// The label changes to loading during the click itself, before any reply.
		more.performClick();
		assertEquals(text(R.string.loading), more.getText().toString());
		// The second page brings two rows, seven in all; on this tab the footer stays visible with
		// the nomore text.
		waitUntil(() -> more.getText().toString().equals(text(R.string.nomore)));
		List<String> all = column(lv, R.id.title);
		assertEquals(7, all.size());
		assertEquals(Arrays.asList("一年级新生如何适应课堂", "新学期开始啦：帮孩子收好心"), all.subList(5, 7));
		assertEquals(View.VISIBLE, more.getVisibility());

		// The header row, read through the adapter like the footer, shows the refreshing text
		// right after release.
		pullDown(lv);
		TextView header = lv.getAdapter().getView(0, null, lv).findViewById(R.id.textView1);
		assertEquals(text(R.string.refreshing), header.getText().toString());
		// Refresh replaces the list with the first page again: five rows and the loadmore label.
		waitUntil(() -> more.getText().toString().equals(text(R.string.loadmore)));
		assertEquals(5, column(lv, R.id.title).size());
		assertEquals("期中复习怎么安排", column(lv, R.id.title).get(0));

		// Position 0 is the header, so position 1 is the first article; it opens vid 507.
		clickRow(lv, 1);
		assertWeb(nextStarted(main), 507);
	}

	/**
	 * Until closed, a request whose path contains a key of `replies` gets that raw HTTP reply from a
	 * local socket (the JVM's proxy selector sends it there), as a network in trouble answers; the
	 * other requests reach the server.
	 */
	private static AutoCloseable network(Map<String, String> replies) throws IOException {
		// Port 0 lets the system pick a free port; binding to loopback keeps the socket local.
		ServerSocket ss = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			// Connections are served one at a time; once the socket is closed accept throws, the
			// empty catch takes it and the loop condition ends the thread.
			while (!ss.isClosed()) try (Socket s = ss.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
				// Through an HTTP proxy the request target is usually the absolute URL, which
				// still contains the path, so contains() matches either form.
				String path = in.readLine().split(" ")[1], line;
				int body = 0;
				// Headers are read to the blank line and the body skipped, so the request is fully
				// consumed before replying; 15 is the length of "content-length:".
				while (!(line = in.readLine()).isEmpty())
					if (line.toLowerCase().startsWith("content-length:")) body = Integer.parseInt(line.substring(15).trim());
				in.skip(body);
				// Each matching key writes its reply; leaving the try closes the connection, so a
				// reply that promises more bytes than it sends reaches the client cut off.
				for (String k : replies.keySet())
					if (path.contains(k)) s.getOutputStream().write(replies.get(k).getBytes(StandardCharsets.UTF_8));
			} catch (Exception e) {
			}
		}).start();
		// Paths with no key fall back to the previous selector, so those requests go to the server
		// as usual.
		ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override public List<Proxy> select(URI uri) {
				// Keys are matched against the URI path, the same test the socket thread uses on
				// the request line.
				for (String k : replies.keySet())
					if (uri.getPath().contains(k)) return List.of(new Proxy(Proxy.Type.HTTP, ss.getLocalSocketAddress()));
				return direct.select(uri);
			}
			// Failed proxy connections are ignored.
			@Override public void connectFailed(URI uri, SocketAddress sa, IOException e) {}
		});
		// The old selector is restored before the socket closes, so no new request is routed to
		// the closed port; the closing also ends the accept loop.
		return () -> { ProxySelector.setDefault(direct); ss.close(); };
	}

	/**
	 * Needed mid-test so downloads on the AsyncTask pool finish before the cache folder is read.
	 */
	private static void tasksDone() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		waitUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
	}

	/**
	 * The 资讯 tab on a network in trouble: a page that is not the list shows the failure text; thumbnails
	 * cut off midway are fetched whole when the list is refreshed.
	 */
	@Test
	public void newsTabAfterAnErrorPageAndCutOffThumbnails() throws Exception {
		// A concurrent map, since the socket thread and the proxy selector read it while the test
		// removes a key.
		Map<String, String> replies = new ConcurrentHashMap<>();
		String page = "<html><body>Please log in to the network</body></html>";
		// Every /APP/ request, the list request included, gets a complete HTML page with a
		// matching length, so the reply arrives whole but holds no list data.
		replies.put("/APP/", "HTTP/1.1 200 OK\r\nContent-Type: text/html\r\nContent-Length: " + page.length() + "\r\n\r\n" + page);
		// Image requests get a chunked reply announcing a 0x100-byte (256) chunk that carries only
		// 128 bytes before the connection closes.
		replies.put("/uploadfile/", "HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nTransfer-Encoding: chunked\r\n\r\n100\r\n" + "x".repeat(128));
		MainActivity main = loggedInMain();
		ListView lv;
		try (AutoCloseable trouble = network(replies)) {
			View news = tab(main, R.id.news_layout, News.class);
			lv = news.findViewById(R.id.listView1);
			// The list request fails on that page and the failure text noworknettext is shown.
			waitIdle(lv);
			assertEquals(View.VISIBLE, news.findViewById(R.id.noworknettext).getVisibility());
			// Once /APP/ reaches the server again, a refresh loads the rows, but every thumbnail
			// still gets the cut-off reply.
			replies.remove("/APP/");
			pullDown(lv);
			// The visible footer marks the refreshed page as shown.
			waitUntil(() -> footer(lv).getVisibility() == View.VISIBLE);
			tasksDone();
			// With all downloads done, none of the cut-off images is shown.
			assertTrue(thumbnailsLoaded(lv, 0));
		}
		// Outside the try the socket is closed, so this refresh fetches images from the server.
		pullDown(lv);
		waitUntil(() -> thumbnailsLoaded(lv, 3));
		tasksDone();
		// Exactly three .png files are cached, each byte-equal to the server's file under stubs,
		// so no cut-off download is left in the cache.
		File[] cached = new File(StaticValue.getcachedir(), "uploadfile/s").listFiles((d, name) -> name.endsWith(".png"));
		assertEquals(3, cached.length);
		// The file name is the assertion message, so a mismatch names the image.
		for (File f : cached)
			assertTrue(f.getName(), Arrays.equals(Files.readAllBytes(new File("stubs/appserver/data/uploadfile/s", f.getName()).toPath()), Files.readAllBytes(f.toPath())));
	}

	/** The 检测 menu opens Jingyan, gongxiframe, Paihang and Yongpin, each with its row's title. */
	@Test
	public void detectionMenuOpensItsScreensWithTitles() throws Exception {
		MainActivity main = loggedInMain();
		ListView menu = tab(main, R.id.detection_layout, Detection.class).findViewById(R.id.listView1);
		String screen = screenText(menu);
		// Parallel arrays: menu row, its label and the screen it opens, index by index; rows 0 and
		// 4 are checked to start nothing.
		int[] rows = {1, 2, 3, 5};
		int[] labels = {R.string.textshare, R.string.gongxi, R.string.zuotipaiming, R.string.shopping};
		Class<?>[] opens = {Jingyan.class, gongxiframe.class, Paihang.class, Yongpin.class};
		for (int i = 0; i < rows.length; i++) {
			assertTrue(screen.contains(text(labels[i])));
			clickRow(menu, rows[i]);
			Intent intent = nextStarted(main);
			assertEquals(opens[i].getName(), intent.getComponent().getClassName());
			assertEquals(text(labels[i]), intent.getStringExtra("title"));
			// REORDER_TO_FRONT brings a screen already running to the front instead of starting
			// another.
			assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		}
		// Neither tap starts anything, so nextStarted still returns null after both.
		clickRow(menu, 0);
		clickRow(menu, 4);
		assertNull(nextStarted(main));
	}

	/** Jingyan lists the jingyan articles, pages, refreshes and opens an article. */
	@Test
	public void jingyanListsPagesRefreshesAndOpensArticles() throws Exception {
		// Building Jingyan from the intent the menu row started passes the real title extra.
		Jingyan jingyan = Robolectric.buildActivity(Jingyan.class, detectionRow(loggedInMain(), 1)).setup().get();
		assertEquals(text(R.string.textshare), ((TextView) jingyan.findViewById(R.id.navigationTitle)).getText().toString());
		ListView lv = jingyan.findViewById(R.id.listView1);
		Button more = footer(lv);
		waitUntil(() -> more.getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList("陪孩子读古诗的小方法", "英语启蒙：在生活里说英语", "孩子写作业拖拉怎么办",
				"用游戏的方式背乘法口诀", "错题本让孩子的数学进步了"), column(lv, R.id.title));
		assertEquals("先读出节奏，再讲故事，最后画一画。", column(lv, R.id.content).get(0));
		// Two of these five rows have thumbnails.
		waitUntil(() -> thumbnailsLoaded(lv, 2));

		// Unlike the 资讯 tab, a last page here hides the footer: six rows, nomore text and GONE.
		more.performClick();
		waitIdle(lv);
		assertEquals("我是怎样帮孩子养成预习习惯的", column(lv, R.id.title).get(5));
		assertEquals(6, column(lv, R.id.title).size());
		assertEquals(text(R.string.nomore), more.getText().toString());
		assertEquals(View.GONE, more.getVisibility());

		// Refresh makes the footer visible again and leaves the first five rows.
		pullDown(lv);
		waitUntil(() -> more.getVisibility() == View.VISIBLE);
		assertEquals(5, column(lv, R.id.title).size());

		// Position 2 is the second article after the header; it opens vid 525.
		clickRow(lv, 2);
		assertWeb(nextStarted(jingyan), 525);
	}

	private static gongxiframe openGongxi() {
		return Robolectric.buildActivity(gongxiframe.class, detectionRow(loggedInMain(), 2)).setup().get();
	}

	/** The numbered rows of the tab that gongxiframe shows, once its request is answered. */
	private static List<String> gongxiRows(gongxiframe frame) throws Exception {
		// Idles first so a tab switch just tapped has shown its fragment, then waits for the
		// spinner to hide.
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = fragmentView(frame, com.example.SailingEducation.detection.gongxi.class).findViewById(R.id.listView1);
		waitIdle(lv);
		// Numbers and titles are paired by row, so both columns must have the same length: "1" and
		// a title give "1 title".
		List<String> nums = column(lv, R.id.numtext), titles = column(lv, R.id.textView1), rows = new ArrayList<>();
		for (int i = 0; i < nums.size(); i++) rows.add(nums.get(i) + " " + titles.get(i));
		return rows;
	}

	private static View gongxiTab(gongxiframe frame) {
		return fragmentView(frame, com.example.SailingEducation.detection.gongxi.class);
	}

	private static void search(gongxiframe frame, String what) {
		View tab = gongxiTab(frame);
		((EditText) tab.findViewById(R.id.searchtext)).setText(what);
		tab.findViewById(R.id.searchbtn).performClick();
	}

	/** The three subject tabs list their gongxi_* articles, numbered and paged; tapping opens one. */
	@Test
	public void gongxiSubjectTabsListTheirArticles() throws Exception {
		gongxiframe frame = openGongxi();
		assertEquals(text(R.string.gongxi), ((TextView) frame.findViewById(R.id.navigationTitle)).getText().toString());
		assertEquals(Arrays.asList("1 三年级多位数乘法练习方法", "2 长度单位换算表", "3 二年级数学期末复习要点",
				"4 认识人民币", "5 一年级数学期末复习要点"), gongxiRows(frame));
		// The search box is hidden on subject tabs.
		assertEquals(View.GONE, gongxiTab(frame).findViewById(R.id.searchlayout).getVisibility());
		Button more = footer(gongxiTab(frame).findViewById(R.id.listView1));
		assertEquals(text(R.string.loadmore), more.getText().toString());
		more.performClick();
		List<String> rows = gongxiRows(frame);
		// Numbering continues across pages: rows 6 and 7 follow the first five, after which the
		// footer is gone.
		assertEquals(Arrays.asList("6 20以内加减法凑十法讲解", "7 乘法口诀表（完整版）"), rows.subList(5, 7));
		assertEquals(View.GONE, more.getVisibility());

		frame.findViewById(R.id.yiwen_layout).performClick();
		assertEquals(Arrays.asList("1 小学必背古诗十首", "2 二年级语文期末复习要点", "3 汉语拼音字母表"), gongxiRows(frame));
		frame.findViewById(R.id.yingyi_layout).performClick();
		assertEquals(Arrays.asList("1 英语26个字母儿歌", "2 三年级英语期末复习要点", "3 三年级英语常用单词表"), gongxiRows(frame));
		// The chosen tab's label takes the colour 0xFF006600.
		assertEquals(0xFF006600, ((TextView) frame.findViewById(R.id.yingyi_text)).getCurrentTextColor());
		// Back on the first tab its seven rows are still there, so a hidden tab keeps what it had
		// loaded.
		frame.findViewById(R.id.shuxue_layout).performClick();
		assertEquals(7, gongxiRows(frame).size());

		// Position 1 opens the first row, vid 546.
		clickRow(gongxiTab(frame).findViewById(R.id.listView1), 1);
		assertWeb(nextStarted(frame), 546);
	}

	/**
	 * The search tab finds titles holding the text in every subject (AC gongxi), pages with the
	 * same text, ignores an empty search, and shows its box when nothing matches.
	 */
	@Test
	public void gongxiSearchFindsTitlesAcrossSubjects() throws Exception {
		gongxiframe frame = openGongxi();
		// The first tab is let finish loading before the search tab is chosen.
		gongxiRows(frame);
		frame.findViewById(R.id.search_layout).performClick();
		// The search tab starts with no rows and shows its search box.
		assertEquals(new ArrayList<String>(), gongxiRows(frame));
		View tab = gongxiTab(frame);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.searchlayout).getVisibility());
		ListView lv = tab.findViewById(R.id.listView1);

		// Matches come from all three subjects, English first, then Chinese, then math.
		search(frame, "年级");
		assertEquals(Arrays.asList("1 三年级英语期末复习要点", "2 三年级英语常用单词表", "3 二年级语文期末复习要点",
				"4 三年级多位数乘法练习方法", "5 二年级数学期末复习要点"), gongxiRows(frame));
		footer(lv).performClick();
		assertEquals("6 一年级数学期末复习要点", gongxiRows(frame).get(5));
		assertEquals(View.GONE, footer(lv).getVisibility());

		// An empty search starts no load: the spinner stays hidden and the six rows from before
		// remain.
		search(frame, "");
		assertEquals(View.GONE, busy(lv).getVisibility());
		assertEquals(6, gongxiRows(frame).size());

		search(frame, "复习要点");
		assertEquals(Arrays.asList("1 三年级英语期末复习要点", "2 二年级语文期末复习要点", "3 二年级数学期末复习要点",
				"4 一年级数学期末复习要点"), gongxiRows(frame));
		// When something matches, the no-match box stays hidden.
		assertEquals(View.GONE, tab.findViewById(R.id.searchmessbox).getVisibility());

		// A text no title holds gives no rows and shows the no-match box.
		search(frame, "没有这样的标题");
		assertEquals(new ArrayList<String>(), gongxiRows(frame));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.searchmessbox).getVisibility());
	}

	/**
	 * Mend gongxi.java:145: a new search clears the shown results; a tap on the list before the
	 * reply lays the list out, which threw while the adapter was not told of the clear.
	 */
	@Test
	public void tapDuringASecondSearchLeavesTheListWorking() throws Exception {
		gongxiframe frame = openGongxi();
		gongxiRows(frame);
		frame.findViewById(R.id.search_layout).performClick();
		gongxiRows(frame);
		// "表" matches four titles.
		search(frame, "表");
		assertEquals(4, gongxiRows(frame).size());
		ListView lv = gongxiTab(frame).findViewById(R.id.listView1);
		// Taken while the first results are laid out, so its place can be tapped after they are
		// cleared.
		View row = lv.getChildAt(0);
		// The tap comes before this search's reply is handled.
		search(frame, "复习要点");
		long t = SystemClock.uptimeMillis();
		float x = lv.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals(Arrays.asList("1 三年级英语期末复习要点", "2 二年级语文期末复习要点", "3 二年级数学期末复习要点",
				"4 一年级数学期末复习要点"), gongxiRows(frame));
		// The tap on the cleared list opens no article.
		assertNull(nextStarted(frame));
	}

	/** Mend gongxiframe.java:145: re-created (e.g. turned), it takes back its tabs instead of adding one over them. */
	@Test
	public void gongxiTabsStayOneAtATimeAfterRecreation() throws Exception {
		// The controller is kept so recreate() can rebuild the activity.
		org.robolectric.android.controller.ActivityController<gongxiframe> c =
				Robolectric.buildActivity(gongxiframe.class, detectionRow(loggedInMain(), 2)).setup();
		gongxiRows(c.get());
		c.get().findViewById(R.id.yiwen_layout).performClick();
		gongxiRows(c.get());
		// recreate() destroys and rebuilds the activity as a configuration change does, saving and
		// restoring its fragments.
		gongxiframe frame = c.recreate().get();
		// The rebuilt screen shows five rows, the size of the first subject's first page, not the
		// three of the tab chosen before.
		assertEquals(5, gongxiRows(frame).size());
		frame.findViewById(R.id.yingyi_layout).performClick();
		assertEquals(Arrays.asList("1 英语26个字母儿歌", "2 三年级英语期末复习要点", "3 三年级英语常用单词表"), gongxiRows(frame));
		// One fragment shown and three in all, one per subject tab opened, so the restored tabs
		// were reused, not stacked under new ones.
		int shown = 0;
		for (Fragment f : frame.getSupportFragmentManager().getFragments()) if (!f.isHidden()) shown++;
		assertEquals(1, shown);
		// Counts every fragment of the manager, hidden or not.
		assertEquals(3, frame.getSupportFragmentManager().getFragments().size());
	}

	/** Web loads the page it is given (the server serves it); a failed load shows 404.html and the retry text. */
	@Test
	public void webShowsThePageAndRetriesAfterAFailure() throws Exception {
		MainActivity main = loggedInMain();
		ListView lv = tab(main, R.id.news_layout, News.class).findViewById(R.id.listView1);
		waitUntil(() -> footer(lv).getVisibility() == View.VISIBLE);
		clickRow(lv, 2);
		Intent intent = nextStarted(main);
		assertWeb(intent, 506);
		// The page is fetched directly to show the server itself serves the article, with its
		// title in an h1.
		HttpURLConnection c = (HttpURLConnection) new URL(intent.getStringExtra("url")).openConnection();
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>秋天到了，带孩子去观察大自然</h1>"));
		}

		Web web = Robolectric.buildActivity(Web.class, intent).setup().get();
		WebView view = web.findViewById(R.id.webView1);
		Button retry = web.findViewById(R.id.noworknettext);
		assertEquals(intent.getStringExtra("url"), shadowOf(view).getLastLoadedUrl());
		assertEquals(View.GONE, retry.getVisibility());
		// The error is sent straight to the WebViewClient the activity set, as WebView would on a
		// failed host lookup.
		WebViewClient client = shadowOf(view).getWebViewClient();
		client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "unreachable", intent.getStringExtra("url"));
		assertEquals("file:///android_asset/404.html", shadowOf(view).getLastLoadedUrl());
		assertEquals(View.VISIBLE, retry.getVisibility());
		assertEquals("网络错误，点击重试", retry.getText().toString());
		// Opening the asset throws if 404.html is not packaged, so this proves the error page
		// exists.
		web.getAssets().open("404.html").close();
		// Retry loads the original URL again and hides the button.
		retry.performClick();
		assertEquals(intent.getStringExtra("url"), shadowOf(view).getLastLoadedUrl());
		assertEquals(View.GONE, retry.getVisibility());
	}

	/** Paihang and Yongpin show the titles the menu gives them, and close on return. */
	@Test
	public void paihangAndYongpinShowTheirTitles() throws Exception {
		MainActivity main = loggedInMain();
		int[] rows = {3, 5};
		int[] labels = {R.string.zuotipaiming, R.string.shopping};
		for (int i = 0; i < rows.length; i++) {
			Intent intent = detectionRow(main, rows[i]);
			// The class is resolved from the intent's component, so one loop builds either screen.
			Activity page = (Activity) Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			assertEquals(text(labels[i]), ((TextView) page.findViewById(R.id.navigationTitle)).getText().toString());
			// The return button finishes the screen.
			page.findViewById(R.id.returnbtn).performClick();
			assertTrue(page.isFinishing());
		}
	}

	/** With no network, each list shows its no-network text and keeps the rows it had. */
	@Test
	public void withoutNetworkListsShowTheNoticeAndKeepTheirRows() throws Exception {
		MainActivity main = loggedInMain();
		View[] screens = listScreens(main);
		ListView[] lists = lists(screens);
		// The gongxi tab's view has the gongxiframe activity as its context.
		gongxiframe frame = (gongxiframe) screens[2].getContext();

		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a null active network the lists treat the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Gongxi rows have no R.id.title, so their number view is counted.
		int[] titleIds = {R.id.title, R.id.title, R.id.numtext};
		for (int i = 0; i < lists.length; i++) {
			// Load more while offline shows the nonetwork notice, hides spinner and footer and
			// keeps the five rows already shown.
			footer(lists[i]).performClick();
			TextView notice = screens[i].findViewById(R.id.noworknettext);
			assertEquals(View.VISIBLE, notice.getVisibility());
			assertEquals(text(R.string.nonetwork), notice.getText().toString());
			assertEquals(View.GONE, busy(lists[i]).getVisibility());
			assertEquals(View.GONE, footer(lists[i]).getVisibility());
			assertEquals(5, column(lists[i], titleIds[i]).size());
		}
		// A tab not loaded before shows the notice at once and lists nothing.
		frame.findViewById(R.id.yiwen_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, gongxiTab(frame).findViewById(R.id.noworknettext).getVisibility());
		assertEquals(new ArrayList<String>(), column(gongxiTab(frame).findViewById(R.id.listView1), R.id.numtext));
	}

	/** The 资讯 tab, Jingyan and the first gongxi tab, each with its first page and footer shown. */
	private static View[] listScreens(MainActivity main) throws Exception {
		View news = tab(main, R.id.news_layout, News.class);
		waitUntil(() -> footer(news.findViewById(R.id.listView1)).getVisibility() == View.VISIBLE);
		Jingyan jingyan = Robolectric.buildActivity(Jingyan.class, detectionRow(main, 1)).setup().get();
		waitUntil(() -> footer(jingyan.findViewById(R.id.listView1)).getVisibility() == View.VISIBLE);
		gongxiframe frame = Robolectric.buildActivity(gongxiframe.class, detectionRow(main, 2)).setup().get();
		gongxiRows(frame);
		// Jingyan is an activity, so its window's decor view is returned for findViewById to reach
		// its notice and list.
		return new View[]{news, jingyan.getWindow().getDecorView(), gongxiTab(frame)};
	}

	private static ListView[] lists(View[] screens) {
		ListView[] lists = new ListView[screens.length];
		for (int i = 0; i < screens.length; i++) lists[i] = screens[i].findViewById(R.id.listView1);
		return lists;
	}

	/** Rows the list's adapter holds (a list on a screen behind others is not laid out again). */
	private static int rows(ListView lv) {
		// Counts from the adapter, not the layout: five articles with one header and one footer
		// give getCount 7 and 5 rows.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Mend News.java:464, Jingyan.java:399, gongxi.java:243: a load-more the server fails can be tapped again and loads. */
	@Test
	public void afterAFailedLoadMoreTheFootersLoadAgain() throws Exception {
		ListView[] lists = lists(listScreens(loggedInMain()));
		// Rows once every page is loaded: 资讯 7, Jingyan 6, first gongxi tab 7.
		int[] all = {7, 6, 7};

		// While the server fails, each footer tap has to end with the spinner hidden.
		appserver.AppServer.failing = true;
		for (ListView lv : lists) {
			footer(lv).performClick();
			waitIdle(lv);
		}
		appserver.AppServer.failing = false;
		// After a failed load the footer shows loadmore again over the first five rows, and a
		// second tap brings every row.
		for (int i = 0; i < lists.length; i++) {
			Button more = footer(lists[i]);
			assertEquals(text(R.string.loadmore), more.getText().toString());
			assertEquals(5, rows(lists[i]));
			more.performClick();
			waitIdle(lists[i]);
			assertEquals(all[i], rows(lists[i]));
		}
	}
}
