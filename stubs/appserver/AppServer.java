/*
 * Stand-in for the app's web server, for tests and local runs. It is not the real server: it
 * answers the app's requests from the small data set in stubs/appserver/data/, on
 * http://127.0.0.1:18080/ (the app's app_url).
 *
 * Run alone:  java -Dfile.encoding=UTF-8 stubs/appserver/AppServer.java   (from the repository root)
 * In tests:   appserver.AppServer.start();                (idempotent, once per JVM)
 * Data dir:   stubs/appserver/data, or -Dappserver.data=DIR
 *
 * Data files are UTF-8 TSV with a header line naming the columns; in a field "\n", "\t" and "\\"
 * stand for a newline, a tab and a backslash. Uses only the JDK (com.sun.net.httpserver).
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class AppServer {
    public static final int PORT = 18080;
    public static final String URL = "http://127.0.0.1:" + PORT + "/";
    /** Page sizes chosen by the server (the app sends page indexes or question indexes). */
    public static final int UNIT_PAGE = 6, TI_PAGE = 3, NEWS_PAGE = 5, SITE_PAGE = 5;
    /** The constant texts Scanversion.java puts around columns 4..6 before taking the MD5. */
    static final String SALT_PREFIX = "SALT_PREFIX_PLACEHOLDER", SALT_SUFFIX = "SALT_SUFFIX_PLACEHOLDER";

    record Unit(String vid, String ac, String grade, String kind, String group, String mark, String title) {}
    record Ti(String id, String vid, String type, String answer, String fen, String text, String explain,
              String[] opts, String image) {}
    record Article(int id, List<String> lists, String date, String title, String image, String summary, String body) {}
    static final class Comment {
        final int id; final String tiid, author, date, text; int likes, reports;
        Comment(int id, String tiid, String author, String date, String text, int likes, int reports) {
            this.id = id; this.tiid = tiid; this.author = author; this.date = date; this.text = text;
            this.likes = likes; this.reports = reports;
        }
    }

    private static HttpServer server;
    private static Path dataDir;
    private static List<Unit> units;
    private static List<Ti> tis;
    private static List<Article> articles;
    private static List<String> sayings;
    private static volatile String[] version;
    // What the app sends, kept for as long as the server runs (guarded by STATE).
    private static final Object STATE = new Object();
    private static final List<Comment> comments = new ArrayList<>();
    private static final List<String[]> errorReports = new ArrayList<>();
    private static final List<String[]> feedback = new ArrayList<>();
    private static int nextCommentId;

    private AppServer() {}

    /** Starts the server once per JVM on 127.0.0.1:18080; later calls return at once. */
    public static synchronized void start() {
        if (server != null) return;
        dataDir = Paths.get(System.getProperty("appserver.data", "stubs/appserver/data")).toAbsolutePath().normalize();
        try {
            load();
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            s.createContext("/", AppServer::handle);
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "appserver");
                t.setDaemon(true);
                return t;
            }));
            // Started from a daemon thread so that the dispatcher thread is a daemon too (threads
            // inherit it): a test JVM can end while the server runs; main() keeps itself alive.
            Thread starter = new Thread(s::start, "appserver-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (IOException e) {
            throw new UncheckedIOException("AppServer could not start (data " + dataDir + ", port " + PORT + ")", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("AppServer start interrupted", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("AppServer on " + URL + " with data from " + dataDir);
        Thread.currentThread().join();
    }

    // ---- test hooks ---------------------------------------------------------------------------

    /** While true, every APP/ request is answered 500 (a server in trouble), so the app's taskFailed paths run. */
    public static volatile boolean failing;

    /** The row scanversion serves now (11 columns). */
    public static String[] version() { return version.clone(); }

    /** Serves this row (exactly as given) for scanversion; null goes back to data/version.tsv. */
    public static void setVersion(String[] row) {
        try {
            version = row != null ? row.clone() : readVersion();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Builds a scanversion row whose check code (column 7) matches, as Scanversion.java checks it. */
    public static String[] versionRow(String version, String apk, String text, String adname, String appid,
                                      String postid, String interval, String autoshow, String versionCode) {
        return new String[]{"Y", version, apk, text, adname, appid, postid, checkCode(adname, appid, postid),
                interval, autoshow, versionCode};
    }

    /** Column 7 of the scanversion row: md5(prefix + adname + appid + postid + suffix), lowercase hex. */
    public static String checkCode(String adname, String appid, String postid) {
        return md5(SALT_PREFIX + adname + appid + postid + SALT_SUFFIX);
    }

    /** Today's saying (getguoyan): one line of guoyan.txt, a different one each day. */
    public static String guoyan() {
        return sayings.isEmpty() ? "" : sayings.get((int) (LocalDate.now().toEpochDay() % sayings.size()));
    }

    /** Error reports received (sumbiterror): tiid, marktxt, men, time. */
    public static List<String[]> errorReports() { synchronized (STATE) { return new ArrayList<>(errorReports); } }

    /** Feedback received (inquiry): DeviceSystem, Tag, Name, Content, time. */
    public static List<String[]> feedback() { synchronized (STATE) { return new ArrayList<>(feedback); } }

    /** Forgets what the app sent (comments back to data/comments.tsv) and the version set by tests. */
    public static void resetState() {
        try {
            loadComments();
            synchronized (STATE) { errorReports.clear(); feedback.clear(); }
            version = readVersion();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- data -----------------------------------------------------------------------------------

    private static void load() throws IOException {
        List<Unit> us = new ArrayList<>();
        for (Map<String, String> r : tsv("units.tsv"))
            us.add(new Unit(id(r, "vid"), r.get("ac"), id(r, "grade"), r.get("kind"), r.get("group"), r.get("mark"), r.get("title")));
        us.sort(Comparator.comparingInt(u -> Integer.parseInt(u.vid())));
        List<Ti> ts = new ArrayList<>();
        for (Map<String, String> r : tsv("questions.tsv")) {
            String[] opts = {r.get("A"), r.get("B"), r.get("C"), r.get("D")};
            Ti t = new Ti(id(r, "tiid"), id(r, "vid"), r.get("type"), r.get("answer"), id(r, "fen"),
                    r.get("question"), r.get("explain"), opts, r.get("image"));
            check(t, us);
            ts.add(t);
        }
        ts.sort(Comparator.comparingInt(t -> Integer.parseInt(t.id())));
        List<Article> as = new ArrayList<>();
        for (Map<String, String> r : tsv("articles.tsv"))
            as.add(new Article(Integer.parseInt(id(r, "id")), Arrays.asList(r.get("lists").split(",")), r.get("date"),
                    r.get("title"), r.get("image"), r.get("summary"), r.get("body")));
        as.sort(Comparator.comparingInt(Article::id).reversed());
        units = us; tis = ts; articles = as;
        sayings = Files.readAllLines(dataDir.resolve("guoyan.txt"), StandardCharsets.UTF_8).stream()
                .map(String::trim).filter(l -> !l.isEmpty()).toList();
        version = readVersion();
        loadComments();
    }

    /** Refuses data the app could not use: a bad answer format would drop or crash a question. */
    private static void check(Ti t, List<Unit> us) {
        String where = "questions.tsv, tiid " + t.id() + ": ";
        if (us.stream().noneMatch(u -> u.vid().equals(t.vid()))) throw new IllegalStateException(where + "unknown vid");
        int n = 0;
        while (n < 4 && !t.opts()[n].isEmpty()) n++;
        for (int i = n; i < 4; i++)
            if (!t.opts()[i].isEmpty()) throw new IllegalStateException(where + "options must be filled from A");
        switch (t.type()) {
            case "0", "" -> { if (t.answer().isEmpty()) throw new IllegalStateException(where + "empty answer"); }
            case "1", "2" -> {
                String[] parts = t.answer().split(",");
                if (n < 2 || ("1".equals(t.type()) && parts.length != 1)) throw new IllegalStateException(where + "bad choice");
                for (String p : parts) {
                    int k = Integer.parseInt(p);
                    if (k < 1 || k > n) throw new IllegalStateException(where + "answer outside the options");
                }
            }
            default -> throw new IllegalStateException(where + "answer type must be 0, 1 or 2");
        }
    }

    private static String[] readVersion() throws IOException {
        Map<String, String> v = tsv("version.tsv").get(0);
        return versionRow(v.get("version"), v.get("apk"), v.get("text"), v.get("adname"), v.get("appid"),
                v.get("postid"), id(v, "interval"), v.get("autoshow"), id(v, "versioncode"));
    }

    private static void loadComments() throws IOException {
        List<Comment> cs = new ArrayList<>();
        for (Map<String, String> r : tsv("comments.tsv"))
            cs.add(new Comment(Integer.parseInt(id(r, "id")), id(r, "tiid"), r.get("author"), r.get("date"), r.get("text"),
                    Integer.parseInt(r.get("likes")), Integer.parseInt(r.get("reports"))));
        synchronized (STATE) {
            comments.clear();
            comments.addAll(cs);
            nextCommentId = cs.stream().mapToInt(c -> c.id).max().orElse(0) + 1;
        }
    }

    /** Reads a TSV file: one map per record, keyed by the header's column names. */
    private static List<Map<String, String>> tsv(String name) throws IOException {
        List<String> lines = Files.readAllLines(dataDir.resolve(name), StandardCharsets.UTF_8);
        String[] head = lines.get(0).split("\t");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\t", -1);
            Map<String, String> m = new HashMap<>();
            for (int i = 0; i < head.length; i++) m.put(head[i], i < f.length ? unescape(f[i].trim()) : "");
            rows.add(m);
        }
        return rows;
    }

    private static String unescape(String s) {
        if (s.indexOf('\\') < 0) return s;
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                b.append(n == 'n' ? '\n' : n == 't' ? '\t' : n);
            } else b.append(c);
        }
        return b.toString();
    }

    /** A column that must hold integer text (ids, grades, points, counts). */
    private static String id(Map<String, String> r, String col) {
        return String.valueOf(Integer.parseInt(r.get(col)));
    }

    // ---- HTTP -----------------------------------------------------------------------------------

    private static void handle(HttpExchange ex) throws IOException {
        try {
            // The raw URI keeps "//uploadfile/..." (question images are named "/uploadfile/..."
            // and joined to app_url), which getPath() would read as an authority.
            String raw = ex.getRequestURI().toString(), query = "";
            int q = raw.indexOf('?');
            if (q >= 0) { query = raw.substring(q + 1); raw = raw.substring(0, q); }
            String path = raw.replaceAll("/+", "/").replaceFirst("^/", "");
            switch (path) {
                case "APP/adhtml_SailingEducation.php", "APP/inquiry_save.php", "APP/updateprogram.php" -> {
                    if (failing) { send(ex, 500, "text/plain; charset=utf-8", "500 failing".getBytes(StandardCharsets.UTF_8)); return; }
                    Map<String, String> p = params(ex, query);
                    String json = json(answer(path.substring(4), p.getOrDefault("action", ""), p));
                    send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
                }
                case "APP/apphtml.php" -> {
                    String html = page(params(ex, query));
                    if (html == null) notFound(ex);
                    else send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                }
                default -> file(ex, path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", ("500 " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void file(HttpExchange ex, String path) throws IOException {
        Path root = dataDir.resolve("uploadfile"), f = dataDir.resolve(path).normalize();
        if (!path.startsWith("uploadfile/") || !f.startsWith(root) || !Files.isRegularFile(f)) { notFound(ex); return; }
        String n = path.toLowerCase();
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "404 Not Found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    /** Fields from the query string and the body (multipart as the app writes it, or url-encoded). */
    private static Map<String, String> params(HttpExchange ex, String query) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        urlencoded(query, m);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (ct.toLowerCase().startsWith("multipart/")) multipart(body, headerParam(ct, "boundary"), m);
        else if (ct.toLowerCase().startsWith("application/x-www-form-urlencoded"))
            urlencoded(new String(body, StandardCharsets.UTF_8), m);
        return m;
    }

    private static void urlencoded(String s, Map<String, String> m) {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            String k = e < 0 ? kv : kv.substring(0, e), v = e < 0 ? "" : kv.substring(e + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** A header parameter by name, case-insensitively (the app writes "BOUNDARY="). */
    private static String headerParam(String header, String name) {
        for (String piece : header.split(";")) {
            int e = piece.indexOf('=');
            if (e > 0 && piece.substring(0, e).trim().equalsIgnoreCase(name))
                return piece.substring(e + 1).trim().replaceAll("^\"|\"$", "");
        }
        return null;
    }

    private static final Pattern PART_NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");

    /**
     * Text parts of a multipart body. Each part's headers (Content-Disposition, Content-Type and the
     * app's "Content-Lenght", which is ignored) end at a blank line; its value ends at CRLF + the
     * next delimiter. Values are UTF-8. File parts (with a filename) are skipped.
     */
    private static void multipart(byte[] body, String boundary, Map<String, String> m) {
        if (boundary == null || boundary.isEmpty()) return;
        String s = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + boundary;
        int pos = s.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (s.startsWith("--", start)) break;
            int end = s.indexOf("\r\n" + delim, start);
            if (end < 0) break;
            String part = s.substring(start, end).replaceFirst("^\r\n", "");
            int h = part.indexOf("\r\n\r\n");
            if (h >= 0) {
                String headers = part.substring(0, h);
                String disposition = Arrays.stream(headers.split("\r\n"))
                        .filter(l -> l.toLowerCase().startsWith("content-disposition:")).findFirst().orElse("");
                Matcher nm = PART_NAME.matcher(disposition.substring(disposition.indexOf(':') + 1));
                if (nm.find() && !disposition.toLowerCase().contains("filename="))
                    m.put(utf8(nm.group(1)), utf8(part.substring(h + 4)));
            }
            pos = end + 2;
        }
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    /** Writes rows as a JSON array of arrays of strings. */
    static String json(List<String[]> rows) {
        StringBuilder b = new StringBuilder("[");
        for (int r = 0; r < rows.size(); r++) {
            b.append(r > 0 ? ",[" : "[");
            String[] row = rows.get(r);
            for (int i = 0; i < row.length; i++) {
                b.append(i > 0 ? ",\"" : "\"");
                String v = row[i] == null ? "" : row[i];
                for (int k = 0; k < v.length(); k++) {
                    char c = v.charAt(k);
                    switch (c) {
                        case '"' -> b.append("\\\"");
                        case '\\' -> b.append("\\\\");
                        case '\n' -> b.append("\\n");
                        case '\r' -> b.append("\\r");
                        case '\t' -> b.append("\\t");
                        default -> b.append(c < 0x20 || c == '\u2028' || c == '\u2029' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
                    }
                }
                b.append('"');
            }
            b.append(']');
        }
        return b.append(']').toString();
    }

    // ---- actions --------------------------------------------------------------------------------

    private static List<String[]> answer(String page, String action, Map<String, String> p) {
        String expected = switch (action) {
            case "inquiry" -> "inquiry_save.php";
            case "scanversion" -> "updateprogram.php";
            default -> "adhtml_SailingEducation.php";
        };
        if (!page.equals(expected)) return status("N", "未知的操作：" + action);
        return switch (action) {
            case "getxuexilist" -> getxuexilist(p);
            case "getnewslist" -> getnewslist(p);
            case "getguoyan" -> status("Y", guoyan());
            case "getxuexitisort" -> getxuexitisort(p);
            case "gettilist" -> gettilist(p);
            case "getsamexuexilist", "checksamexuexi" -> same(action, p);
            case "getxuexirslist" -> getxuexirslist(p);
            case "getxuexirsnums" -> getxuexirsnums(p);
            case "getxuexirs" -> getxuexirs(p);
            case "sendsite" -> sendsite(p);
            case "getsitecount" -> getsitecount(p);
            case "getsite" -> getsite(p);
            case "setzambia", "setreports" -> vote(action, p);
            case "sumbiterror" -> sumbiterror(p);
            case "inquiry" -> inquiry(p);
            case "scanversion" -> new ArrayList<>(List.<String[]>of(version()));
            default -> status("N", "未知的操作：" + action);
        };
    }

    private static List<String[]> status(String... row) {
        List<String[]> rows = new ArrayList<>();
        rows.add(row);
        return rows;
    }

    private static String arg(Map<String, String> p, String k) { return p.getOrDefault(k, "").trim(); }

    private static int num(Map<String, String> p, String k) {
        try { return Math.max(0, Integer.parseInt(arg(p, k))); } catch (NumberFormatException e) { return 0; }
    }

    private static Unit unit(String vid) {
        return units.stream().filter(u -> u.vid().equals(vid)).findFirst().orElse(null);
    }

    private static List<Ti> tisOf(String vid) {
        return tis.stream().filter(t -> t.vid().equals(vid)).collect(Collectors.toList());
    }

    private static Ti ti(String id) { return tis.stream().filter(t -> t.id().equals(id)).findFirst().orElse(null); }

    /** The 7-column unit row: vid, title, grade, group, question count, mark, kind ("0" or "1"). */
    private static String[] unitRow(Unit u) {
        return new String[]{u.vid(), u.title(), u.grade(), u.group(), String.valueOf(tisOf(u.vid()).size()), u.mark(), u.kind()};
    }

    /** Status row then the page's rows; more = "ok" when a later page exists, else "end". */
    private static <T> List<String[]> paged(List<T> all, int page, int size, java.util.function.Function<T, String[]> row,
                                            String more, String... extra) {
        int from = (int) Math.min((long) page * size, all.size()), to = Math.min(from + size, all.size());
        String[] head = new String[2 + extra.length];
        head[0] = "Y";
        head[1] = to < all.size() ? more : "end";
        System.arraycopy(extra, 0, head, 2, extra.length);
        List<String[]> rows = status(head);
        all.subList(from, to).forEach(x -> rows.add(row.apply(x)));
        return rows;
    }

    private static List<String[]> getxuexilist(Map<String, String> p) {
        String ac = arg(p, "AC"), grade = arg(p, "grade");
        if (ac.isEmpty()) return status("N", "请选择科目");
        if (!grade.matches("[1-6]")) return status("N", "请先设置年级");
        List<Unit> list = units.stream().filter(u -> u.ac().equals(ac) && u.grade().equals(grade)).collect(Collectors.toList());
        return paged(list, num(p, "offset"), UNIT_PAGE, AppServer::unitRow, "ok");
    }

    /** Articles of list AC (AC "gongxi" covers every "gongxi_*" list), newest first, by id. */
    private static List<String[]> getnewslist(Map<String, String> p) {
        String ac = arg(p, "AC"), search = arg(p, "searchtxt").toLowerCase();
        int id = num(p, "id");
        boolean old = "old".equals(arg(p, "gettype"));
        if (ac.isEmpty()) return status("N", "缺少列表参数");
        List<Article> list = articles.stream()
                .filter(a -> a.lists().stream().anyMatch(l -> l.equals(ac) || l.startsWith(ac + "_")))
                .filter(a -> search.isEmpty() || a.title().toLowerCase().contains(search))
                .filter(a -> id == 0 || (old ? a.id() < id : a.id() > id))
                .collect(Collectors.toList());
        List<Article> pageRows = new ArrayList<>(list.subList(0, Math.min(NEWS_PAGE, list.size())));
        List<String[]> rows = status("Y", list.size() > NEWS_PAGE ? "ok" : "end");
        pageRows.sort(Comparator.comparingInt(Article::id)); // ascending: the app walks rows backwards
        for (Article a : pageRows)
            rows.add(new String[]{String.valueOf(a.id()), a.title(), a.date(), ac, a.image(), a.summary()});
        return rows;
    }

    /** One unit row per asked id, in the order asked; an unknown id gets a "withdrawn" row. */
    private static List<String[]> getxuexitisort(Map<String, String> p) {
        List<String> ids = Arrays.stream(arg(p, "idlist").split(",")).map(String::trim).filter(s -> !s.isEmpty())
                .collect(Collectors.toList());
        if (ids.isEmpty()) return status("N", "没有要查询的练习");
        List<String[]> rows = status("Y", String.valueOf(ids.size()));
        for (String id : ids) {
            Unit u = unit(id);
            rows.add(u != null ? unitRow(u) : new String[]{id, "该练习已下架", "", "", "0", "", "1"});
        }
        return rows;
    }

    private static List<String[]> gettilist(Map<String, String> p) {
        Unit u = unit(arg(p, "vid"));
        String ac = arg(p, "AC");
        if (u == null || (!ac.isEmpty() && !ac.equals(u.ac()))) return status("N", "没有找到这个练习");
        List<Ti> list = tisOf(u.vid());
        if (list.isEmpty()) return status("K", "题目整理中", "0");
        return paged(list, num(p, "offset"), TI_PAGE, t -> new String[]{t.id(), t.text()}, "ok", String.valueOf(list.size()));
    }

    /** Related units: same subject, the grade sent, the same group, not the unit itself. */
    private static List<String[]> same(String action, Map<String, String> p) {
        Unit u = unit(arg(p, "vid"));
        if (u == null) return status("N", "没有找到这个练习");
        String ac = arg(p, "AC").isEmpty() ? u.ac() : arg(p, "AC"), grade = arg(p, "grade").isEmpty() ? u.grade() : arg(p, "grade");
        List<Unit> list = units.stream().filter(x -> x.ac().equals(ac) && x.grade().equals(grade)
                && x.group().equals(u.group()) && !x.vid().equals(u.vid())).collect(Collectors.toList());
        if (action.equals("checksamexuexi"))
            return list.isEmpty() ? status("N", "没有同类练习") : status("Y", String.valueOf(list.size()));
        List<String[]> rows = status("Y", String.valueOf(list.size()));
        list.forEach(x -> rows.add(unitRow(x)));
        return rows;
    }

    /** Question ids of a unit from question index `offset`, TI_PAGE at a time; "1" = more follow. */
    private static List<String[]> getxuexirslist(Map<String, String> p) {
        Unit u = unit(arg(p, "vid"));
        String ac = arg(p, "AC");
        if (u == null || (!ac.isEmpty() && !ac.equals(u.ac()))) return status("N", "没有题目");
        List<Ti> list = tisOf(u.vid());
        if (list.isEmpty()) return status("K", "题目整理中");
        int from = Math.min(num(p, "offset"), list.size()), to = Math.min(from + TI_PAGE, list.size());
        List<String[]> rows = status("Y", to < list.size() ? "1" : "0");
        list.subList(from, to).forEach(t -> rows.add(new String[]{t.id()}));
        return rows;
    }

    private static List<String[]> getxuexirsnums(Map<String, String> p) {
        Unit u = unit(arg(p, "vid"));
        return u == null ? status("N", "没有找到这个练习") : status("Y", String.valueOf(tisOf(u.vid()).size()));
    }

    private static List<String[]> getxuexirs(Map<String, String> p) {
        Ti t = ti(arg(p, "id"));
        if (t == null) return status("N", "题目不存在");
        List<String[]> rows = status("Y", "Y".equals(arg(p, "ispreview")) ? "0" : t.fen()); // a preview scores nothing
        rows.add(new String[]{t.id(), t.text(), t.answer(), t.explain(), t.vid(), t.type(),
                t.opts()[0], t.opts()[1], t.opts()[2], t.opts()[3], t.image()});
        return rows;
    }

    private static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")); }

    private static List<String[]> sendsite(Map<String, String> p) {
        String tiid = arg(p, "vid"), text = arg(p, "sitecontent"), author = arg(p, "Author");
        if (ti(tiid) == null) return status("N", "题目不存在");
        if (text.isEmpty()) return status("N", "评论内容不能为空");
        synchronized (STATE) {
            Comment c = new Comment(nextCommentId++, tiid, author.isEmpty() ? "匿名同学" : author, now(), text, 0, 0);
            comments.add(c);
            return status("Y", String.valueOf(c.id));
        }
    }

    private static List<Comment> commentsOf(String tiid) {
        synchronized (STATE) {
            return comments.stream().filter(c -> c.tiid.equals(tiid))
                    .sorted(Comparator.comparingInt((Comment c) -> c.id).reversed()).collect(Collectors.toList());
        }
    }

    private static List<String[]> getsitecount(Map<String, String> p) {
        List<String[]> rows = status("Y");
        rows.add(new String[]{String.valueOf(commentsOf(arg(p, "vid")).size())});
        return rows;
    }

    /** Comments on a question, newest first: id, text, "author  date", likes, reports. */
    private static List<String[]> getsite(Map<String, String> p) {
        synchronized (STATE) {
            return paged(commentsOf(arg(p, "vid")), num(p, "offset"), SITE_PAGE, c -> new String[]{String.valueOf(c.id),
                    c.text, c.author + "  " + c.date, String.valueOf(c.likes), String.valueOf(c.reports)}, "ok");
        }
    }

    /** setzambia / setreports on a comment id: the new count. */
    private static List<String[]> vote(String action, Map<String, String> p) {
        synchronized (STATE) {
            for (Comment c : comments)
                if (String.valueOf(c.id).equals(arg(p, "vid")))
                    return status("Y", String.valueOf(action.equals("setzambia") ? ++c.likes : ++c.reports));
        }
        return status("N", "评论不存在");
    }

    private static List<String[]> sumbiterror(Map<String, String> p) {
        String tiid = arg(p, "tiid");
        if (ti(tiid) == null) return status("N", "题目不存在，无法提交");
        synchronized (STATE) {
            errorReports.add(new String[]{tiid, arg(p, "marktxt"), arg(p, "men"), now()});
            long n = errorReports.stream().filter(r -> r[0].equals(tiid)).count();
            return status("Y", "谢谢你的指正！这道题已收到" + n + "条纠错，我们会尽快核实。");
        }
    }

    private static List<String[]> inquiry(Map<String, String> p) {
        String content = arg(p, "Content");
        if (content.isEmpty()) return status("N", "请输入内容");
        synchronized (STATE) {
            feedback.add(new String[]{arg(p, "DeviceSystem"), arg(p, "Tag"), arg(p, "Name"), content, now()});
            return status("Y", "反馈已收到（第" + feedback.size() + "条），谢谢你的建议！");
        }
    }

    // ---- HTML pages -----------------------------------------------------------------------------

    /** apphtml.php?action=showhtml&vid=N[&fontsize=F]: the page of article N (2240 = agreement). */
    private static String page(Map<String, String> p) {
        if (!"showhtml".equals(arg(p, "action"))) return null;
        int vid = num(p, "vid"), font = num(p, "fontsize");
        font = font == 0 ? 16 : Math.max(10, Math.min(40, font));
        Article a = articles.stream().filter(x -> x.id() == vid).findFirst().orElse(null);
        if (a == null) return null;
        StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<html lang=\"zh-CN\"><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>").append(esc(a.title()))
                .append("</title><style>body{font-size:").append(font)
                .append("px;line-height:1.7;margin:12px;color:#333}h1{font-size:1.3em}.d{color:#999;font-size:.8em}")
                .append("img{max-width:100%}</style></head>\n<body><h1>").append(esc(a.title())).append("</h1><p class=\"d\">")
                .append(esc(a.date())).append("</p>\n");
        if (!a.image().isEmpty()) b.append("<p><img src=\"/uploadfile/c/").append(esc(a.image())).append("\" alt=\"\"></p>\n");
        for (String para : (a.body().isEmpty() ? a.summary() : a.body()).split("\n"))
            b.append("<p>").append(esc(para)).append("</p>\n");
        return b.append("</body></html>\n").toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                b.append(String.format("%02x", x & 0xff));
            return b.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
