// Stand-in for the app's server: the /tq/mob/updater endpoint (log-in, account, table scopes, payloads).
package stub.server;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import static stub.server.Store.num;
import static stub.server.Store.str;

/**
 * Query: ktn=t1,t2 dbn=n aut=x kca=x t=col:id t_i=id,id t_a=x t_s=.. lgn=.. pmd=.. lnm/fnm/cln/ccd ver=630.
 * Body (POST): kup=JSON array or kuz=base64url(gzip(JSON)) of {ktn,kut,kcl,kcw} payloads.
 */
public final class Updater {
    /** Thrown with the error code the client maps. */
    public static final class Fail extends RuntimeException {
        public final int code;

        public Fail(int code) {
            super("error " + code);
            this.code = code;
        }
    }

    /** Who a token speaks for: a teacher (T), a class (C) or a student (S). */
    static final class Who {
        final char kind;
        final Map<String, Object> row;

        Who(char kind, Map<String, Object> row) {
            this.kind = kind;
            this.row = row;
        }

        long get(String c) {
            return num(row.get(c));
        }
    }

    /** One answered table: its name and rows (values by column). */
    public static final class Item {
        public final String table;
        public final List<Map<String, Object>> rows;

        Item(String table, List<Map<String, Object>> rows) {
            this.table = table;
            this.rows = rows;
        }
    }

    private final Store st;
    private final List<Item> extra = new ArrayList<>();

    public Updater(Store st) {
        this.st = st;
    }

    public List<Item> handle(Map<String, String> q, Map<String, String> form) {
        List<String> ktn = new ArrayList<>();
        for (String t : str(q.get("ktn")).split(",")) if (Store.COLUMNS.containsKey(t.trim())) ktn.add(t.trim());
        Who who = null;
        if (q.containsKey("lgn")) who = login(q);
        else if (q.containsKey("aut")) who = resolve(q.get("aut"));
        else if (q.containsKey("kca")) who = resolve(q.get("kca"));
        Map<String, Who> perTable = new LinkedHashMap<>();
        for (String t : Store.COLUMNS.keySet()) if (q.containsKey(t + "_a")) perTable.put(t, resolve(q.get(t + "_a")));
        if (q.containsKey("aut") && q.containsKey("kca")) resolve(q.get("kca")); // both must be valid
        if (who == null && perTable.isEmpty()) throw new Fail(9001);

        for (Map<String, Object> p : payloads(form)) apply(p, who == null ? perTable.values().iterator().next() : who);

        long dbn = q.containsKey("dbn") ? num(q.get("dbn")) : Store.DBN;
        List<Item> items = new ArrayList<>();
        for (String t : ktn) {
            Who w = perTable.getOrDefault(t, who);
            if (w == null) throw new Fail(9001);
            items.add(new Item(t, answer(t, q, dbn, w)));
        }
        items.addAll(extra);
        return items;
    }

    // ---- tokens and scopes

    Who resolve(String aut) {
        if (aut == null || !aut.matches("[0-9a-f]{60}")) throw new Fail(9001);
        Map<String, Object> r;
        if ((r = st.find("tis", "aut", aut)) != null) return new Who('T', r);
        if ((r = st.find("tps", "aut", aut)) != null) return new Who('C', r);
        if ((r = st.find("tpt", "aut", aut)) != null) return new Who('S', r);
        throw new Fail(9001);
    }

    private Who login(Map<String, String> q) {
        String lgn = str(q.get("lgn")).trim().toLowerCase();
        String pmd = str(q.get("pmd")).toLowerCase();
        String lnm = str(q.get("lnm")), fnm = str(q.get("fnm")), cln = str(q.get("cln")), ccd = str(q.get("ccd"));
        if (!lnm.isEmpty() && !fnm.isEmpty() && !cln.isEmpty() && !ccd.isEmpty()) {
            if (st.find("tis", "lgn", lgn) != null) throw new Fail(9006);
            String code = st.secCodes.get(lgn);
            if (code == null || !code.equals(ccd.trim())) throw new Fail(9007);
            st.secCodes.remove(lgn);
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("dbn", Store.DBN);
            t.put("tid", st.nextId("tis"));
            t.put("lgn", lgn);
            t.put("aut", Store.newAut());
            t.put("fnm", fnm);
            t.put("lnm", lnm);
            t.put("top", 0L);
            t.put("pvm", 0L);
            t.put("stp", st.stamp());
            t.put("pmd", pmd);
            st.rows("tis").add(t);
            newClass(t, cln);
            return new Who('T', t);
        }
        int failed = st.failedLogins.getOrDefault(lgn, 0);
        if (failed >= 10) throw new Fail(9003);
        Map<String, Object> t = st.find("tis", "lgn", lgn);
        if (t == null || pmd.isEmpty() || !pmd.equals(str(t.get("pmd")))) {
            st.failedLogins.put(lgn, failed + 1);
            throw new Fail(9002);
        }
        st.failedLogins.remove(lgn);
        return new Who('T', t);
    }

    /** The tid, cid and sid a row (or a filter) belongs to, looked up where the row lacks them. */
    private Map<String, Object> owner(String t, Map<String, Object> row) {
        Map<String, Object> o = new LinkedHashMap<>();
        if (row.get("sid") != null && !t.equals("tas")) {
            Map<String, Object> s = st.find("tpt", "sid", row.get("sid"));
            o.put("sid", row.get("sid"));
            if (s != null) o.put("cid", s.get("cid"));
        }
        if (row.get("cid") != null && (t.equals("tps") || t.equals("tas") || t.equals("tex") || !o.containsKey("cid"))) o.put("cid", row.get("cid"));
        Map<String, Object> c = o.get("cid") == null ? null : st.find("tps", "cid", o.get("cid"));
        if (c != null) o.put("tid", c.get("tid"));
        else if (row.get("tid") != null) o.put("tid", row.get("tid"));
        return o;
    }

    /** Teacher: its tid. Class: its cid. Student: its sid, and (read only) its class. */
    private boolean covers(Who w, String t, Map<String, Object> row, boolean write) {
        Map<String, Object> o = owner(t, row);
        switch (w.kind) {
            case 'T':
                return o.get("tid") != null && num(o.get("tid")) == w.get("tid");
            case 'C':
                return o.get("cid") != null && num(o.get("cid")) == w.get("cid");
            default:
                if (o.get("sid") != null) return num(o.get("sid")) == w.get("sid");
                return !write && o.get("cid") != null && num(o.get("cid")) == w.get("cid") && !t.equals("tpt");
        }
    }

    private List<Map<String, Object>> answer(String t, Map<String, String> q, long dbn, Who w) {
        List<Map<String, Object>> out = new ArrayList<>();
        List<Map<String, Object>> all = new ArrayList<>();
        if (t.equals("tmb")) {
            for (Map<String, Object> s : st.rows("tpt")) all.add(st.tmbRow(s));
        } else {
            all.addAll(st.rows(t));
        }
        String filter = q.get(t), ids = q.get(t + "_i");
        if (filter != null) {
            int colon = filter.lastIndexOf(':');
            String col = filter.substring(0, Math.max(colon, 0));
            col = col.substring(col.lastIndexOf('.') + 1);
            long id = num(filter.substring(colon + 1));
            Map<String, Object> probe = new LinkedHashMap<>();
            probe.put(col, id);
            if (colon < 0 || !covers(w, t, probe, false)) throw new Fail(9001);
            for (Map<String, Object> r : all) {
                if (num(r.get("dbn")) != dbn || num(r.get(col)) != id) continue;
                if (t.equals("tas") && col.equals("tid") && r.get("cid") != null) continue; // templates only
                out.add(r);
            }
        }
        if (ids != null) {
            for (String id : ids.split(",")) {
                Map<String, Object> r = null;
                for (Map<String, Object> x : all) if (Store.same(x.get(Store.KEYS.get(t)), num(id))) r = x;
                if (r == null || out.contains(r)) continue;
                if (!covers(w, t, r, false)) throw new Fail(9001);
                out.add(r);
            }
        }
        if (filter == null && ids == null) {
            for (Map<String, Object> r : all) {
                if (t.equals("tmb") && (w.kind != 'S' || num(r.get("sid")) != w.get("sid"))) continue;
                if (num(r.get("dbn")) == dbn && covers(w, t, r, false)) out.add(r);
            }
        }
        List<Map<String, Object>> view = new ArrayList<>();
        for (Map<String, Object> r : out) view.add(view(t, r, w));
        return view;
    }

    /** The reply row: tpt takes gsc and glb from its class; tokens go only to those they cover. */
    private Map<String, Object> view(String t, Map<String, Object> r, Who w) {
        Map<String, Object> v = new LinkedHashMap<>(r);
        if (t.equals("tpt")) {
            Map<String, Object> c = st.find("tps", "cid", r.get("cid"));
            v.put("gsc", c == null ? 0L : c.get("gsc"));
            v.put("glb", c == null ? "" : c.get("glb"));
        }
        if ((t.equals("tis") && w.kind != 'T') || (t.equals("tps") && w.kind == 'S')) v.put("aut", null);
        return v;
    }

    // ---- payloads

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> payloads(Map<String, String> form) {
        String json = form.get("kup");
        try {
            if (json == null && form.get("kuz") != null) {
                byte[] z = Base64.getUrlDecoder().decode(form.get("kuz").trim().replace('+', '-').replace('/', '_'));
                json = new String(new GZIPInputStream(new ByteArrayInputStream(z)).readAllBytes(), StandardCharsets.UTF_8);
            }
            List<Map<String, Object>> out = new ArrayList<>();
            if (json != null) for (Object o : (List<Object>) Json.parse(json)) if (o instanceof Map) out.add((Map<String, Object>) o);
            return out;
        } catch (Exception e) {
            throw new Fail(8004);
        }
    }

    @SuppressWarnings("unchecked")
    private void apply(Map<String, Object> p, Who w) {
        String t = str(p.get("ktn")), op = str(p.get("kut"));
        Map<String, Object> kcl = p.get("kcl") instanceof Map ? (Map<String, Object>) p.get("kcl") : new LinkedHashMap<>();
        Map<String, Object> kcw = p.get("kcw") instanceof Map ? (Map<String, Object>) p.get("kcw") : new LinkedHashMap<>();
        kcl.replaceAll((k, v) -> Store.norm(v));
        kcw.replaceAll((k, v) -> Store.norm(v));
        if (kcw.get("did") instanceof List) {
            acceptDiscards((List<Object>) kcw.get("did"), w);
        } else if (op.equals("kti")) {
            insert(t, kcl, w);
        } else if (op.equals("ktu")) {
            if (t.equals("tis") && "uts".equals(kcl.get("prq"))) deleteAccount(kcw, w);
            else for (Map<String, Object> r : where(t, kcw, w)) update(t, r, kcl);
        } else if (Store.COLUMNS.containsKey(t)) {
            // Any other op on a named table deletes the rows its kcw selects. The client's delete
            // builders leave table and ids blank (only kcw "" survives), so those select nothing.
            for (Map<String, Object> r : where(t, kcw, w)) st.rows(t).remove(r);
        }
    }

    /** Rows of t matching every named kcw entry (a list means any of; cid 0 means none). */
    private List<Map<String, Object>> where(String t, Map<String, Object> kcw, Who w) {
        List<Map<String, Object>> out = new ArrayList<>();
        List<String> cols = Arrays.asList(Store.COLUMNS.get(t) == null ? new String[0] : Store.COLUMNS.get(t));
        boolean named = false;
        for (String k : kcw.keySet()) if (cols.contains(k)) named = true;
        if (!named) return out;
        rows:
        for (Map<String, Object> r : st.rows(t)) {
            for (Map.Entry<String, Object> e : kcw.entrySet()) {
                if (!cols.contains(e.getKey())) continue;
                Object v = e.getValue(), have = r.get(e.getKey());
                boolean ok;
                if (v instanceof List) {
                    ok = false;
                    for (Object x : (List<?>) v) ok |= Store.same(have, Store.norm(x));
                } else {
                    ok = Store.same(have, v) || (e.getKey().equals("cid") && num(v) == 0 && have == null);
                }
                if (!ok) continue rows;
            }
            if (!covers(w, t, r, true)) throw new Fail(9001);
            out.add(r);
        }
        return out;
    }

    private void update(String t, Map<String, Object> r, Map<String, Object> kcl) {
        List<String> fixed = Arrays.asList("dbn", "aut", "tid", "cid", "sid", "eid", "gid", "stp", Store.KEYS.get(t));
        for (String c : Store.COLUMNS.get(t)) if (kcl.containsKey(c) && !fixed.contains(c)) r.put(c, kcl.get(c));
        if (t.equals("tas")) r.put("led", Store.now());
        // The exam screen sends -1 for a date not yet set (assigned) or never (expires).
        for (String c : new String[] {"cdt", "exp"}) if (t.equals("tas") && kcl.containsKey(c) && num(kcl.get(c)) <= 0) r.put(c, null);
        if (t.equals("tpt")) r.put("pmd", Store.studentPmd(r.get("sid"), str(r.get("psw"))));
        r.put("stp", st.stamp());
    }

    private Map<String, Object> newRow(String t, Map<String, Object> kcl) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (String c : Store.COLUMNS.get(t)) r.put(c, kcl.get(c));
        r.put("dbn", Store.DBN);
        return r;
    }

    private Map<String, Object> newClass(Map<String, Object> teacher, String cln) {
        Map<String, Object> c = newRow("tps", new LinkedHashMap<>());
        c.put("cid", st.nextId("tps"));
        c.put("tid", teacher.get("tid"));
        c.put("cln", cln);
        c.put("cdt", Store.now());
        c.put("aut", Store.newAut());
        c.put("stp", st.stamp());
        c.put("pwr", 0L);
        c.put("gac", 0L);
        c.put("pky", Store.hex(6));
        c.put("gsc", 0L);
        c.put("glb", "");
        st.rows("tps").add(c);
        return c;
    }

    private void need(boolean ok) {
        if (!ok) throw new Fail(9001);
    }

    private void insert(String t, Map<String, Object> kcl, Who w) {
        Map<String, Object> cls = kcl.get("cid") == null ? null : st.find("tps", "cid", kcl.get("cid"));
        switch (t) {
            case "tps": {
                Map<String, Object> tch = st.find("tis", "tid", kcl.get("tid") != null ? kcl.get("tid") : w.row.get("tid"));
                need(tch != null && covers(w, "tis", tch, true) && !str(kcl.get("cln")).isEmpty());
                Map<String, Object> c = newClass(tch, str(kcl.get("cln")));
                for (String k : new String[] {"pwr", "gac", "gsc", "glb"}) if (kcl.containsKey(k)) c.put(k, kcl.get(k));
                break;
            }
            case "tpt": {
                need(cls != null && covers(w, "tps", cls, true));
                Map<String, Object> s = newRow(t, kcl);
                s.put("sid", st.nextId("tpt"));
                s.put("tid", cls.get("tid"));
                for (String k : new String[] {"fnm", "lnm", "psw", "eml"}) s.put(k, str(kcl.get(k)));
                s.put("aut", Store.newAut());
                s.put("pmd", Store.studentPmd(s.get("sid"), str(s.get("psw"))));
                s.remove("gsc");
                s.remove("glb");
                s.put("stp", st.stamp());
                st.rows(t).add(s);
                break;
            }
            case "tas":
                insertExam(kcl, cls, w);
                break;
            case "tre":
                insertGrade(kcl, w);
                break;
            case "tex": {
                Map<String, Object> exam = st.find("tas", "eid", kcl.get("eid"));
                need(cls != null && exam != null && covers(w, "tps", cls, true) && Store.same(exam.get("cid"), cls.get("cid")));
                for (Object sid : list(kcl.get("exn"))) {
                    Map<String, Object> s = st.find("tpt", "sid", Store.norm(sid));
                    if (s == null || !Store.same(s.get("cid"), cls.get("cid"))) continue;
                    Map<String, Object> x = null;
                    for (Map<String, Object> r : st.select("tex", "eid", exam.get("eid"))) if (Store.same(r.get("sid"), s.get("sid"))) x = r;
                    if (x == null) st.rows("tex").add(x = newRow("tex", kcl));
                    x.put("sid", s.get("sid"));
                    x.put("exm", 1L);
                }
                for (Object sid : list(kcl.get("exf"))) {
                    st.rows("tex").removeIf(r -> Store.same(r.get("eid"), exam.get("eid")) && Store.same(r.get("sid"), Store.norm(sid)));
                }
                break;
            }
            case "tim": {
                need(w.kind == 'T' || w.kind == 'C');
                String mime = str(kcl.get("flt")).isEmpty() ? "image/jpeg" : str(kcl.get("flt"));
                byte[] data;
                try {
                    data = Base64.getUrlDecoder().decode(str(kcl.get("img")).replaceAll("\\s", ""));
                } catch (IllegalArgumentException e) {
                    throw new Fail(8004);
                }
                String ext = mime.contains("png") ? "png" : mime.contains("gif") ? "gif" : mime.contains("svg") ? "svg" : "jpg";
                String name = Store.hex(16) + ext; // ImageUrl turns the trailing ext into ".ext"
                st.images.put(name, new Object[] {mime, data});
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("img", name);
                r.put("flt", mime);
                extra.add(new Item("tim", new ArrayList<>(List.of(r))));
                break;
            }
            default:
                break;
        }
    }

    private static List<?> list(Object o) {
        return o instanceof List ? (List<?>) o : new ArrayList<>();
    }

    /** Template (no cid), or assignment to a class: a copy of the template with a new test code. */
    private void insertExam(Map<String, Object> kcl, Map<String, Object> cls, Who w) {
        Map<String, Object> e = new LinkedHashMap<>();
        Map<String, Object> tpl = num(kcl.get("eid")) > 0 ? st.find("tas", "eid", kcl.get("eid")) : null;
        String src = str(kcl.get("pek"));
        if (tpl != null) {
            need(covers(w, "tas", tpl, false) || tpl.get("pek") != null || (w.kind == 'C' && Store.same(tpl.get("tid"), w.row.get("tid"))));
            e.putAll(tpl);
            String pek = str(e.remove("pek"));
            if (src.isEmpty()) src = pek;
        }
        for (String c : Store.COLUMNS.get("tas")) if (kcl.containsKey(c)) e.put(c, kcl.get(c));
        e.put("dbn", Store.DBN);
        e.put("eid", st.nextId("tas"));
        if (cls != null) {
            need(covers(w, "tps", cls, true));
            e.put("tid", cls.get("tid"));
            e.put("cid", cls.get("cid"));
            e.put("ccd", st.newTestCode());
            if (!kcl.containsKey("cdt")) e.put("cdt", Store.now());
            else if (num(kcl.get("cdt")) <= 0) e.put("cdt", null);
            if (num(kcl.get("exp")) <= 0) e.put("exp", null);
        } else {
            need(w.kind == 'T');
            e.put("tid", w.row.get("tid"));
            e.put("cid", null);
            e.put("ccd", null);
            if (!src.isEmpty()) {
                // A public exam imported twice into the same teacher's templates
                for (Map<String, Object> r : st.select("tas", "tid", w.row.get("tid"))) if (src.equals(r.get("src"))) throw new Fail(9014);
                e.put("src", src);
            }
        }
        if (str(e.get("tnm")).isEmpty()) throw new Fail(8004);
        e.putIfAbsent("ttp", 24L);
        if (e.get("nmq") == null) e.put("nmq", (long) str(e.get("tdf")).split("~").length);
        e.put("led", Store.now());
        e.put("stp", st.stamp());
        st.rows("tas").add(e);
    }

    /** A submitted grade; a second final grade is a retry while attempts remain, else discarded. */
    private void insertGrade(Map<String, Object> kcl, Who w) {
        Map<String, Object> exam = st.find("tas", "eid", kcl.get("eid"));
        Map<String, Object> s = st.find("tpt", "sid", w.kind == 'S' ? w.row.get("sid") : kcl.get("sid"));
        need(exam != null && s != null && Store.same(exam.get("cid"), s.get("cid")) && covers(w, "tpt", s, true));
        Map<String, Object> g = newRow("tre", kcl);
        g.put("gid", st.nextId("tre", "trd", "tra"));
        g.put("eid", exam.get("eid"));
        g.put("sid", s.get("sid"));
        g.put("cid", s.get("cid"));
        g.put("tid", exam.get("tid"));
        g.put("gdt", Store.now());
        g.put("trg", g.get("grd"));
        g.put("edt", 0L);
        g.put("par", num(kcl.get("par")));
        g.put("stp", st.stamp());
        Map<String, Object> fin = null;
        for (Iterator<Map<String, Object>> it = st.rows("tre").iterator(); it.hasNext(); ) {
            Map<String, Object> r = it.next();
            if (!Store.same(r.get("eid"), g.get("eid")) || !Store.same(r.get("sid"), g.get("sid"))) continue;
            if (num(r.get("par")) > 0) it.remove(); // a saved, unfinished try is replaced
            else fin = r;
        }
        if (fin == null) {
            st.rows("tre").add(g);
            return;
        }
        long attempts = 0;
        for (Map<String, Object> r : st.select("tra", "eid", g.get("eid"))) if (Store.same(r.get("sid"), g.get("sid"))) attempts++;
        if (attempts < num(exam.get("art"))) {
            st.rows("tre").remove(fin);
            fin.put("stp", st.stamp());
            st.rows("tra").add(fin);
            st.rows("tre").add(g);
        } else {
            st.rows("trd").add(g);
        }
    }

    /** Discarded grades (trd) accepted by the teacher replace the grade in tre. */
    private void acceptDiscards(List<Object> gids, Who w) {
        for (Object gid : gids) {
            Map<String, Object> d = st.find("trd", "gid", Store.norm(gid));
            if (d == null) continue;
            need(covers(w, "trd", d, true));
            st.rows("trd").remove(d);
            for (Iterator<Map<String, Object>> it = st.rows("tre").iterator(); it.hasNext(); ) {
                Map<String, Object> r = it.next();
                if (Store.same(r.get("eid"), d.get("eid")) && Store.same(r.get("sid"), d.get("sid"))) {
                    it.remove();
                    r.put("stp", st.stamp());
                    st.rows("tra").add(r);
                }
            }
            d.put("stp", st.stamp());
            st.rows("tre").add(d);
        }
    }

    private void deleteAccount(Map<String, Object> kcw, Who w) {
        need(w.kind == 'T' && Store.same(w.row.get("tid"), kcw.get("tid")));
        Object tid = w.row.get("tid");
        List<Object> cids = new ArrayList<>();
        for (Map<String, Object> c : st.select("tps", "tid", tid)) cids.add(c.get("cid"));
        for (String t : st.tables.keySet()) {
            st.rows(t).removeIf(r -> Store.same(r.get("tid"), tid) || (r.get("cid") != null && cids.stream().anyMatch(c -> Store.same(c, r.get("cid")))));
        }
    }
}
