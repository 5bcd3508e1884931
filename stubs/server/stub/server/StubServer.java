// Stand-in for the app's server: one HTTPS server for all the app's host names (see stubs/README-server.md).
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static stub.server.Store.num;
import static stub.server.Store.str;

public final class StubServer {
    private static HttpsServer server;
    private static ExecutorService pool;
    public static Store store;

    /** Starts the server once; port, key store and seed come from system properties. */
    public static synchronized void start() throws Exception {
        if (server != null) return;
        System.setProperty("java.awt.headless", "true");
        int port = Integer.getInteger("stub.server.port", 443);
        reset();
        char[] pass = System.getProperty("stub.server.keystorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.server.keystore", "stubs/server.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer s = HttpsServer.create(new InetSocketAddress(System.getProperty("stub.server.address", "127.0.0.1"), port), 50);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.createContext("/", StubServer::serve);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(pool);
        s.start();
        server = s;
    }

    /** Goes back to the seed. */
    public static synchronized void reset() throws Exception {
        store = Store.load(Path.of(System.getProperty("stub.server.seed", "stubs/seed.json")));
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server on 127.0.0.1:" + server.getAddress().getPort());
        Thread.currentThread().join();
    }

    // ---- dispatch

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            Map<String, String> body = "POST".equals(ex.getRequestMethod()) ? form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)) : new LinkedHashMap<>();
            boolean api = path.contains("/mob/");
            if (api && q.containsKey("ver") && num(q.get("ver")) < 600) {
                send(ex, 200, "application/json; charset=utf-8", error(9004).getBytes(StandardCharsets.UTF_8));
                return;
            }
            synchronized (store) {
                if (path.endsWith("/mob/updater")) updater(ex, q, body);
                else if (path.endsWith("/mob/search")) json(ex, search(q));
                else if (path.endsWith("/mob/codelookup")) json(ex, codeLookup(q, ex.getRemoteAddress().getAddress().getHostAddress()));
                else if (path.endsWith("/mob/requestpass")) json(ex, requestPass(q));
                else if (path.endsWith("/secimg")) send(ex, 200, "image/png", securityImage(q));
                else if (path.endsWith("/assignment")) send(ex, 200, "text/html; charset=utf-8", assignmentPage(q).getBytes(StandardCharsets.UTF_8));
                else if (path.contains("/images/user/")) image(ex, path);
                else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Updater.Fail f) {
            json(ex, error(f.code));
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, error(8004));
        } finally {
            ex.close();
        }
    }

    /** Query or form fields; kuz (base64url of gzip) is taken as it stands, not URL-decoded. */
    static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            m.put(k, k.equals("kuz") ? v : URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    static String error(int code) {
        return "{\"error\":1,\"error_code\":" + code + "}\n";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) try (OutputStream o = ex.getResponseBody()) {
            o.write(data);
        }
    }

    private static void json(HttpExchange ex, String text) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    // ---- updater: the whole reply on one line, rows and column names under the blank key. A line
    // that parses alone is read as a whole reply, and an item line alone gives the client no items.

    private static void updater(HttpExchange ex, Map<String, String> q, Map<String, String> body) throws IOException {
        List<Updater.Item> items = new Updater(store).handle(q, body);
        StringBuilder b = new StringBuilder("{\"\":[");
        for (int k = 0; k < items.size(); k++) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("ktn", items.get(k).table);
            item.put("", blankArray(items.get(k).table, items.get(k).rows));
            item.put("kft", new LinkedHashMap<>());
            item.put("kpr", (double) (k + 1) / items.size());
            if (k > 0) b.append(',');
            Json.write(b, item);
        }
        b.append("],\"kwc\":[0]}\n");
        json(ex, b.toString());
    }

    /** R rows, each padded at the front with R nulls, then the column names: name i and its values sit at index R+i. No rows, no names (an empty item reads as empty). */
    static List<Object> blankArray(String table, List<Map<String, Object>> rows) {
        String[] cols = Store.COLUMNS.get(table);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : rows) {
            List<Object> row = new ArrayList<>();
            for (int k = 0; k < rows.size(); k++) row.add(null);
            for (String c : cols) row.add(r.get(c));
            out.add(row);
        }
        if (!rows.isEmpty()) out.addAll(List.of(cols));
        return out;
    }

    // ---- public exams: tas rows with a practice key (pek)

    private static String search(Map<String, String> q) {
        String[] words = str(q.get("q")).toLowerCase().trim().split("\\s+");
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> e : store.rows("tas")) {
            if (e.get("pek") == null) continue;
            String text = (str(e.get("tnm")) + " " + str(e.get("kse"))).toLowerCase();
            boolean all = true;
            for (String w : words) all &= text.contains(w);
            if (all) hits.add(e);
        }
        hits.sort((a, b) -> str(a.get("tnm")).compareToIgnoreCase(str(b.get("tnm"))));
        int from = (int) Math.max(0, num(q.get("kso")));
        int size = q.containsKey("ksl") ? (int) Math.max(1, num(q.get("ksl"))) : 10;
        List<Object> krs = new ArrayList<>();
        for (Map<String, Object> e : hits.subList(Math.min(from, hits.size()), Math.min(from + size, hits.size()))) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("ccd", e.get("ccd"));
            r.put("tnm", e.get("tnm"));
            r.put("kse", e.get("kse") != null ? e.get("kse") : e.get("nmq") + " questions");
            krs.add(r);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("krs", krs);
        out.put("ttl", 3600);
        return Json.write(out) + "\n";
    }

    // ---- test codes

    private static String codeLookup(Map<String, String> q, String client) {
        long now = Store.now();
        long[] miss = store.missedCodes.computeIfAbsent(client, k -> new long[] {0, now});
        if (now - miss[1] >= 600) {
            miss[0] = 0;
            miss[1] = now;
        }
        if (miss[0] >= 10) return "{\"error\":1,\"error_code\":9011,\"sec\":" + (600 - (now - miss[1])) + "}\n";
        String ccd = str(q.get("ccd")).trim().toUpperCase();
        boolean pbl = "1".equals(q.get("pbl"));
        Map<String, Object> exam = null;
        for (Map<String, Object> e : store.select("tas", "ccd", ccd)) {
            if (pbl ? e.get("pek") != null
                : e.get("cid") != null && num(e.get("cdt")) > 0 && num(e.get("cdt")) <= now && (e.get("exp") == null || num(e.get("exp")) > now)) exam = e;
        }
        if (ccd.isEmpty() || exam == null) {
            miss[0]++;
            return error(9009);
        }
        Map<String, Object> kei = new LinkedHashMap<>();
        if (pbl) {
            for (String c : new String[] {"eid", "tnm", "ccd", "tdf", "lbs", "nky", "ttp", "mjl", "lvl", "nmq", "pek"}) kei.put(c, exam.get(c));
            kei.put("", exam.get("tdf")); // TagList.getRawValue reads the questions under the blank key
        } else {
            for (String c : Store.COLUMNS.get("tas")) kei.put(c, exam.get(c));
            Map<String, Object> cls = store.find("tps", "cid", exam.get("cid"));
            kei.put("gsc", cls.get("gsc"));
            kei.put("glb", cls.get("glb"));
            List<Object> kst = new ArrayList<>();
            for (Map<String, Object> s : store.select("tpt", "cid", exam.get("cid"))) {
                if (!mayTake(exam, s)) continue;
                Map<String, Object> k = new LinkedHashMap<>();
                k.put("sid", s.get("sid"));
                k.put("fnm", s.get("fnm"));
                k.put("lnm", s.get("lnm"));
                k.put("pmd", Store.studentPmd(s.get("sid"), str(s.get("psw"))));
                k.put("aut", xorHex(str(s.get("aut")), Store.md5(str(s.get("sid")) + str(s.get("psw")))));
                kst.add(k);
            }
            kei.put("kst", kst);
        }
        return "{\"kei\":" + Json.write(kei) + "}\n";
    }

    /** Not exempted, and no final grade unless a retry is left. */
    private static boolean mayTake(Map<String, Object> exam, Map<String, Object> s) {
        for (Map<String, Object> x : store.select("tex", "eid", exam.get("eid"))) if (Store.same(x.get("sid"), s.get("sid")) && num(x.get("exm")) == 1) return false;
        boolean done = false;
        long tries = 0;
        for (Map<String, Object> g : store.select("tre", "eid", exam.get("eid"))) done |= Store.same(g.get("sid"), s.get("sid")) && num(g.get("par")) == 0;
        for (Map<String, Object> g : store.select("tra", "eid", exam.get("eid"))) if (Store.same(g.get("sid"), s.get("sid"))) tries++;
        return !done || tries < num(exam.get("art"));
    }

    /** Hex digit by hex digit XOR, the shorter padded with '0' (as the student list decodes it). */
    static String xorHex(String a, String b) {
        int n = Math.max(a.length(), b.length());
        StringBuilder out = new StringBuilder();
        for (int k = 0; k < n; k++) {
            int x = k < a.length() ? Character.digit(a.charAt(k), 16) : 0;
            int y = k < b.length() ? Character.digit(b.charAt(k), 16) : 0;
            out.append(Character.forDigit(x ^ y, 16));
        }
        return out.toString();
    }

    // ---- forgotten password (no mail is sent)

    private static String requestPass(Map<String, String> q) {
        Map<String, Object> t = store.find("tis", "lgn", str(q.get("lgn")).trim().toLowerCase());
        if (t == null) return error(9002);
        String scq = str(t.get("scq"));
        if (!scq.isEmpty()) {
            if (!q.containsKey("sca")) {
                // The client reads the result count from the blank key; kwc carries it too.
                return "{\"kwc\":[9017],\"\":[9017],\"scq\":" + Json.write(scq) + "}\n";
            }
            if (!str(q.get("sca")).trim().equalsIgnoreCase(str(t.get("sca")).trim())) return error(9018);
        }
        return "{\"eml\":" + Json.write(t.get("lgn")) + "}\n";
    }

    // ---- security image for account creation

    private static byte[] securityImage(Map<String, String> q) throws IOException {
        String code = Store.random("ABCDEFGHJKMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz23456789", 8);
        store.secCodes.put(str(q.get("s")).trim().toLowerCase(), code);
        BufferedImage img = new BufferedImage(360, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 360, 90);
        g.setColor(new Color(20, 20, 90));
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 56));
        for (int k = 0; k < code.length(); k++) g.drawString(code.substring(k, k + 1), 14 + k * 42, 66);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- exam host: a plain assignment page; the quiz engine itself is not here

    private static String assignmentPage(Map<String, String> q) {
        String data = null;
        Map<String, Object> exam = store.find("tas", "eid", num(q.get("eid")));
        Map<String, Object> s = store.find("tpt", "aut", str(q.get("aut")));
        if (exam != null && s != null && Store.same(exam.get("cid"), s.get("cid"))) {
            Map<String, Object> quiz = new LinkedHashMap<>();
            for (String c : Store.COLUMNS.get("tas")) quiz.put(c, exam.get(c));
            Map<String, Object> cls = store.find("tps", "cid", s.get("cid"));
            Map<String, Object> k = new LinkedHashMap<>();
            for (String c : new String[] {"sid", "fnm", "lnm", "aut"}) k.put(c, s.get(c));
            k.put("pmd", Store.studentPmd(s.get("sid"), str(s.get("psw"))));
            quiz.putAll(k);
            quiz.put("gsc", cls.get("gsc"));
            quiz.put("glb", cls.get("glb"));
            quiz.put("kst", List.of(k));
            data = Json.write(quiz);
        }
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
            + "<style>body{font-family:sans-serif;margin:16px}.q{border:1px solid #888;border-radius:6px;padding:8px;margin:8px 0}</style>"
            + "</head><body><h2 id='t'></h2><p id='s'></p><div id='qs'></div>"
            + "<button onclick='if(window.TQAJI)TQAJI.bkhome()'>Back</button><script>\n"
            + "var quiz=null;\n"
            + "function setupAssignment(q,i,o){quiz=q;document.getElementById('t').textContent=q.tnm||'';"
            + "var p=(q.kst&&q.kst[0])||q;document.getElementById('s').textContent=((p.fnm||'')+' '+(p.lnm||'')).trim();"
            + "var d=document.getElementById('qs');d.innerHTML='';(q.tdf||'').split('~').forEach(function(x,k){"
            + "var e=document.createElement('div');e.className='q';e.id='q'+k;e.textContent=(k+1)+'. '+x;d.appendChild(e);});return q;}\n"
            + "function initAssignment(){}\n"
            + "function viewqidx(i){var e=document.getElementById('q'+i);if(e)e.scrollIntoView();}\n"
            + "</script>" + (data == null ? "" : "<script>setupAssignment(" + data + ");initAssignment();</script>")
            + "</body></html>\n";
    }

    // ---- question images: /images/user/a/b/c/d/<rest>.<ext>[.] is the uploaded name abcd<rest><ext>

    private static void image(HttpExchange ex, String path) throws IOException {
        String[] seg = path.substring(path.indexOf("/images/user/") + 13).split("/");
        String name = null;
        if (seg.length == 5) {
            String last = seg[4].replaceAll("\\.+$", "");
            int dot = last.lastIndexOf('.');
            name = seg[0] + seg[1] + seg[2] + seg[3] + (dot < 0 ? last : last.substring(0, dot) + last.substring(dot + 1));
        }
        Object[] img = name == null ? null : store.images.get(name);
        if (img == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, (String) img[0], (byte[]) img[1]);
    }
}
