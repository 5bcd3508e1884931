// Stand-in for the app's server: the in-memory tables, loaded from stubs/seed.json, and helpers.
package stub.server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Store {
    /** Columns each table answers with, in order. */
    public static final Map<String, String[]> COLUMNS = new LinkedHashMap<>();
    /** Key column of each table (tex has none). */
    public static final Map<String, String> KEYS = new HashMap<>();
    static final String GRADE = "dbn,gid,eid,sid,cid,tid,gdt,grd,pgr,trg,edt,par,com,cor,wrg,una,clk,avt,pnt,mxp,icr,stp";

    static {
        table("tis", "tid", "dbn,tid,lgn,aut,fnm,lnm,top,pvm,stp");
        table("tps", "cid", "dbn,cid,tid,cln,cdt,aut,stp,pwr,gac,pky,gsc,glb");
        table("tas", "eid", "dbn,eid,tid,cid,tnm,ttp,nmq,cdt,exp,led,ccd,tdf,tlt,lbs,top,art,nky,mjl,lvl,stp");
        table("tre", "gid", GRADE);
        table("tpt", "sid", "dbn,sid,cid,tid,fnm,lnm,psw,eml,aut,pmd,gsc,glb,stp");
        table("tex", null, "dbn,sid,eid,cid,exm");
        table("tmb", "sid", "dbn,sid,cid,fnm,lnm,cln,tln,aut,gsc,glb,stp");
        table("trd", "gid", GRADE);
        table("tra", "gid", GRADE);
        table("tim", null, "img,flt");
    }

    private static void table(String name, String key, String cols) {
        COLUMNS.put(name, cols.split(","));
        if (key != null) KEYS.put(name, key);
    }

    public static final long DBN = 1;
    static final SecureRandom RANDOM = new SecureRandom();

    public final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
    /** Security-image code per lower-cased email. */
    public final Map<String, String> secCodes = new HashMap<>();
    /** Uploaded images: name to {mime type, bytes}. */
    public final Map<String, Object[]> images = new HashMap<>();
    /** Failed log-ins per login, and missed test codes per client address. */
    public final Map<String, Integer> failedLogins = new HashMap<>();
    public final Map<String, long[]> missedCodes = new HashMap<>();
    private long clock;

    @SuppressWarnings("unchecked")
    public static Store load(Path seed) throws Exception {
        Store st = new Store();
        Map<String, Object> json = (Map<String, Object>) Json.parse(Files.readString(seed, StandardCharsets.UTF_8));
        for (String t : COLUMNS.keySet()) {
            if (t.equals("tmb") || t.equals("tim")) continue; // tmb is derived, tim is kept in images
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Object o : (List<Object>) json.getOrDefault(t, new ArrayList<>())) rows.add((Map<String, Object>) o);
            st.tables.put(t, rows);
            for (Map<String, Object> r : rows) st.clock = Math.max(st.clock, num(r.get("stp")));
        }
        st.clock = Math.max(st.clock, now());
        return st;
    }

    public List<Map<String, Object>> rows(String t) {
        return tables.computeIfAbsent(t, k -> new ArrayList<>());
    }

    public long stamp() {
        return ++clock;
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public long nextId(String... ts) {
        long max = 0;
        for (String t : ts) for (Map<String, Object> r : rows(t)) max = Math.max(max, num(r.get(KEYS.get(t))));
        return max + 1;
    }

    public Map<String, Object> find(String t, String col, Object val) {
        for (Map<String, Object> r : rows(t)) if (same(r.get(col), val)) return r;
        return null;
    }

    public List<Map<String, Object>> select(String t, String col, Object val) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : rows(t)) if (same(r.get(col), val)) out.add(r);
        return out;
    }

    /** Enrolment row of a student: the class and teacher names come from tps and tis. */
    public Map<String, Object> tmbRow(Map<String, Object> student) {
        Map<String, Object> cls = find("tps", "cid", student.get("cid"));
        Map<String, Object> tch = find("tis", "tid", student.get("tid"));
        Map<String, Object> r = new LinkedHashMap<>();
        for (String c : new String[] {"dbn", "sid", "cid", "fnm", "lnm", "aut"}) r.put(c, student.get(c));
        r.put("cln", cls == null ? "" : cls.get("cln"));
        r.put("tln", tch == null ? "" : (str(tch.get("fnm")) + " " + str(tch.get("lnm"))).trim());
        r.put("gsc", cls == null ? 0 : cls.get("gsc"));
        r.put("glb", cls == null ? "" : cls.get("glb"));
        r.put("stp", Math.max(num(student.get("stp")), cls == null ? 0 : num(cls.get("stp"))));
        return r;
    }

    public static boolean same(Object a, Object b) {
        if (a == null || b == null) return a == b;
        if (a instanceof Number && b instanceof Number) return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        return a.toString().equals(b.toString());
    }

    public static long num(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        try {
            return o == null ? 0 : Long.parseLong(o.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    /** Whole doubles from the JSON reader become longs. */
    public static Object norm(Object o) {
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) return ((Double) o).longValue();
        return o;
    }

    public static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String hex(int chars) {
        StringBuilder b = new StringBuilder();
        while (b.length() < chars) b.append(Integer.toHexString(RANDOM.nextInt(16)));
        return b.toString();
    }

    /** Every aut is 60 lower-case hex characters. */
    public static String newAut() {
        return hex(60);
    }

    public static String random(String alphabet, int len) {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < len; k++) b.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        return b.toString();
    }

    /** A fresh test code of upper-case letters and digits (the client upper-cases what is typed). */
    public String newTestCode() {
        String c;
        do c = random("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 6); while (find("tas", "ccd", c) != null);
        return c;
    }

    /** Student password digest prefix; blank when the student has no password. */
    public static String studentPmd(Object sid, String psw) {
        return psw.isEmpty() ? "" : md5(str(sid) + psw).substring(0, 6);
    }
}
