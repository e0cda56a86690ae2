// Stand-in for the app's backend (not the real server). Entry point for tests and the start commands:
// StandIn.start() loads stubs/server/data, listens on 127.0.0.1 as an HTTP proxy (CONNECT tunnels into TLS with a
// test certificate) and sets the JVM's proxy and trust-store properties, so the app's unchanged URLs, http and
// https, on any host name, reach it from the same JVM. Accessors read what the app stored.
package standin;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandIn {

    private static Server server;
    private static Routes routes;
    private static File keyStore;

    private StandIn() {
    }

    /** Starts the server once (later calls return the same port) and points this JVM's http(s) at it. */
    public static synchronized int start() {
        if (server == null) {
            try {
                keyStore = Tls.keyStore();
                routes = new Routes(new Store(dataDir()));
                server = new Server(Tls.serverContext(keyStore), routes);
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server failed to start", e);
            }
        }
        String port = String.valueOf(server.port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("javax.net.ssl.trustStore", keyStore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", Tls.PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return server.port();
    }

    /** Reloads the data files and forgets everything stored since (sessions, notes, points, codes …). */
    public static synchronized void reset() {
        start();
        try {
            Store fresh = new Store(dataDir());
            synchronized (routes.store) {
                routes.store = fresh;
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized int port() {
        return start();
    }

    private static File dataDir() {
        String given = System.getProperty("standin.data");
        if (given != null) return new File(given);
        for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File f = new File(d, "stubs/server/data");
            if (f.isDirectory()) return f;
        }
        return new File("stubs/server/data");
    }

    private static Store store() {
        start();
        return routes.store;
    }

    private static List<Map<String, String>> copy(List<Map<String, String>> rows, String column, String value) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : rows) if (column == null || value.equals(r.get(column))) out.add(new LinkedHashMap<>(r));
        return out;
    }

    /** The last code sent by SMS / QQ mail (or the last password mailed by the pad's forgot-password), or null. */
    public static String lastCode() {
        Store s = store();
        synchronized (s) {
            return s.outbox.isEmpty() ? null : s.outbox.get(s.outbox.size() - 1).get("code");
        }
    }

    /** The last code sent to this phone number or QQ number, or null. */
    public static String codeFor(String phoneOrQq) {
        Store s = store();
        synchronized (s) {
            return s.codeFor(phoneOrQq);
        }
    }

    /** Everything "sent": kind (sms, qqmail, mail), to, account, code, time. */
    public static List<Map<String, String>> outbox() {
        Store s = store();
        synchronized (s) {
            return copy(s.outbox, null, null);
        }
    }

    /** A copy of a user row (password, bindings, profile), or null. */
    public static Map<String, String> user(String account) {
        Store s = store();
        synchronized (s) {
            Map<String, String> u = s.user(account);
            return u == null ? null : new LinkedHashMap<>(u);
        }
    }

    /** Stored tables: "notes", "errors" (collected questions), "feedback", "pointlog", "examrecords",
     *  "practicelog", "studylog", "users", … (rows of one account when account is not null). */
    public static List<Map<String, String>> rows(String table, String account) {
        Store s = store();
        synchronized (s) {
            return copy(s.rows(table), account == null ? null : "userAccount", account);
        }
    }

    public static List<Map<String, String>> notes(String account) {
        return rows("notes", account);
    }

    public static List<Map<String, String>> collected(String account) {
        return rows("errors", account);
    }

    public static List<Map<String, String>> feedback() {
        return rows("feedback", null);
    }

    /** Total points of an account. */
    public static int points(String account) {
        return points(account, null, false);
    }

    /** Points of one type (apoint, spoint, lpoint, epoint, ipoint; null = all), today only or in total. */
    public static int points(String account, String type, boolean today) {
        Store s = store();
        synchronized (s) {
            return s.points(account, type, today);
        }
    }

    /** Times the account entered an exam (doComeExam answered 200). */
    public static int examsEntered(String account, String examId) {
        Store s = store();
        synchronized (s) {
            return s.entered.getOrDefault(account + "|" + examId, 0);
        }
    }

    /** The account's current session id (null if none). */
    public static String session(String account) {
        Store s = store();
        synchronized (s) {
            return s.sessions.get(account);
        }
    }

    /** As if the account logged in on another device: its session id changes, the app's one is now stale (code 300). */
    public static void expireSession(String account) {
        Store s = store();
        synchronized (s) {
            s.session(account, true);
        }
    }

    /** Changes a config.tsv value until the next reset (e.g. "maxVersion", "updateMethod", "padVersion", "captcha"). */
    public static void set(String key, String value) {
        Store s = store();
        synchronized (s) {
            s.config.put(key, value);
        }
    }

    /** Changes a data table's rows ("courses", "exams", …) until the next reset, e.g. adds rows or removes some. */
    public static void edit(String table, java.util.function.Consumer<List<Map<String, String>>> change) {
        Store s = store();
        synchronized (s) {
            change.accept(s.rows(table));
        }
    }

    /** The requests received so far, "METHOD scheme://host/path?query", oldest first. */
    public static List<String> requests() {
        Store s = store();
        synchronized (s) {
            return new ArrayList<>(s.requests);
        }
    }

    /** Standalone: starts the server, prints its port and the settings another JVM needs, and keeps running. */
    public static void main(String[] args) throws InterruptedException {
        int port = start();
        System.out.println("stand-in server on 127.0.0.1:" + port);
        System.out.println("-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + port
                + " -Djavax.net.ssl.trustStore=" + keyStore.getAbsolutePath() + " -Djavax.net.ssl.trustStorePassword=" + Tls.PASSWORD
                + " -Djavax.net.ssl.trustStoreType=PKCS12");
        Thread.currentThread().join();
    }
}
