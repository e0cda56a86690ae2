// Stand-in for the app's backend (not the real server): its in-memory data, loaded from the tab-separated files
// in stubs/server/data, plus what the app stores at run time (sessions, notes, collected questions, points,
// exam attempts, codes sent, feedback).
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {

    private static final Pattern RELATIVE = Pattern.compile("now(?:([+-])(\\d+)([dhm]))?");

    /** Tables by file name (users, courses, …); rows are mutable maps in file order. */
    final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    /** config.tsv and points.tsv as key → value. */
    final Map<String, String> config = new LinkedHashMap<>(), rules = new LinkedHashMap<>();
    /** account → current session id (a new login replaces it). */
    final Map<String, String> sessions = new HashMap<>();
    /** SMS / QQ-mail codes and mailed passwords, oldest first: kind, to, account, code, time. */
    final List<Map<String, String>> outbox = new ArrayList<>();
    /** phone/QQ numbers whose code was checked (may now be bound, or unlock a password reset). */
    final Set<String> verified = new HashSet<>();
    /** account|examId → times entered (doComeExam). */
    final Map<String, Integer> entered = new HashMap<>();
    /** account|courseId → courseware ids studied. */
    final Map<String, Set<String>> studied = new HashMap<>();
    /** uploaded avatar bytes by URL path. */
    final Map<String, byte[]> uploads = new HashMap<>();
    /** "METHOD host/path?query" of every request, newest last (bounded). */
    final List<String> requests = new ArrayList<>();
    private int seq = 5000;

    Store(File dir) throws IOException {
        File[] files = dir.listFiles((d, n) -> n.endsWith(".tsv"));
        if (files == null) throw new IOException("no data files in " + dir.getAbsolutePath());
        for (File f : files) tables.put(f.getName().substring(0, f.getName().length() - 4), load(f));
        for (Map<String, String> r : rows("config")) config.put(r.get("key"), r.get("value"));
        for (Map<String, String> r : rows("points")) rules.put(r.get("key"), r.get("value"));
        for (Map<String, String> r : rows("examrecords")) entered.merge(r.get("userAccount") + "|" + r.get("examId"), 1, Integer::sum);
    }

    /** A .tsv file: '#' lines are comments, the first other line names the columns; "\n" in a cell is a newline,
     *  and a cell "now", "now-3d", "now+2h", "now+30m" becomes that time as yyyy-MM-dd HH:mm:ss. */
    private static List<Map<String, String>> load(File f) throws IOException {
        List<Map<String, String>> out = new ArrayList<>();
        String[] head = null;
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] cells = line.split("\t", -1);
            if (head == null) {
                head = cells;
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < head.length; i++) row.put(head[i].trim(), i < cells.length ? cell(cells[i].trim()) : "");
            out.add(row);
        }
        return out;
    }

    private static String cell(String v) {
        Matcher m = RELATIVE.matcher(v);
        if (!m.matches()) return v.replace("\\n", "\n");
        long t = System.currentTimeMillis();
        if (m.group(1) != null) {
            long unit = m.group(3).equals("d") ? 86_400_000L : m.group(3).equals("h") ? 3_600_000L : 60_000L;
            t += (m.group(1).equals("-") ? -1 : 1) * Long.parseLong(m.group(2)) * unit;
        }
        return new SimpleDateFormat(Fmt.TIME).format(new Date(t));
    }

    List<Map<String, String>> rows(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    Map<String, String> find(String table, String column, String value) {
        for (Map<String, String> r : rows(table)) if (r.get(column).equals(value)) return r;
        return null;
    }

    String next() {
        return String.valueOf(++seq);
    }

    void log(String request) {
        requests.add(request);
        if (requests.size() > 2000) requests.remove(0);
    }

    /** A user by account, or by the phone / QQ number bound to it. */
    Map<String, String> user(String name) {
        if (name == null || name.isEmpty()) return null;
        for (Map<String, String> u : rows("users")) if (u.get("userAccount").equals(name)) return u;
        for (Map<String, String> u : rows("users")) {
            String type = u.get("userBindingType");
            if ((type.equals("1") || type.equals("3")) && u.get("userPhone").equals(name)) return u;
            if ((type.equals("2") || type.equals("3")) && u.get("userQQ").equals(name)) return u;
        }
        return null;
    }

    /** The password column may list alternatives separated by '|' (the trial account is sent two literals). */
    static boolean passwordOk(Map<String, String> u, String password) {
        for (String p : u.get("password").split("\\|")) if (p.equals(password)) return true;
        return false;
    }

    String session(String account, boolean renew) {
        if (renew || !sessions.containsKey(account)) sessions.put(account, "S" + next() + Long.toHexString(System.nanoTime() & 0xffffff));
        return sessions.get(account);
    }

    /** False only for a session id that is given and is not the account's current one (logged in elsewhere). */
    boolean sessionOk(String account, String sid) {
        return sid.isEmpty() || sid.equals(sessions.get(account));
    }

    /** Points of one type (apoint, spoint, lpoint, epoint, ipoint) for an account, today or in total. */
    int points(String account, String type, boolean today) {
        int n = 0;
        for (Map<String, String> p : rows("pointlog")) {
            if (!p.get("userAccount").equals(account) || (type != null && !p.get("type").equals(type))) continue;
            if (today && !p.get("time").startsWith(Fmt.today())) continue;
            n += Integer.parseInt(p.get("points"));
        }
        return n;
    }

    /** Adds up to `points` of a type, kept under the daily cap; returns what was added. */
    int award(String account, String type, int points, int dailyCap) {
        int add = Math.max(0, Math.min(points, dailyCap - points(account, type, true)));
        if (add > 0) {
            Map<String, String> p = new LinkedHashMap<>();
            p.put("userAccount", account);
            p.put("type", type);
            p.put("points", String.valueOf(add));
            p.put("time", Fmt.now());
            rows("pointlog").add(p);
        }
        return add;
    }

    int rule(String key) {
        try {
            return Integer.parseInt(rules.getOrDefault(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Six-digit code "sent" to a phone or QQ mailbox; the latest one per target is the valid one. */
    String sendCode(String kind, String to, String account) {
        String code = String.format("%06d", (int) (Math.abs((System.nanoTime() + seq * 7919L) % 1_000_000)));
        Map<String, String> m = new LinkedHashMap<>();
        m.put("kind", kind);
        m.put("to", to);
        m.put("account", account);
        m.put("code", code);
        m.put("time", Fmt.now());
        outbox.add(m);
        next();
        return code;
    }

    /** The last code sent to this phone / QQ number, or null. */
    String codeFor(String to) {
        for (int i = outbox.size() - 1; i >= 0; i--) if (outbox.get(i).get("to").equals(to)) return outbox.get(i).get("code");
        return null;
    }
}
