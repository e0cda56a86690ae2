// Stand-in for the app's backend (not the real server): a small HTTP/1.1 server on 127.0.0.1 that is also an
// HTTP proxy. Absolute-URI requests are answered directly, CONNECT is answered by wrapping the same socket in TLS
// with the test certificate, so every host name the app uses, http or https, reaches the same router.
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Accepts loopback connections on a free port and gives each one a daemon thread that reads
 * requests through the In buffer, fills a Req and hands it to the router, then writes the Reply
 * with a Content-Length and keeps the connection open unless the client asked to close. After a
 * CONNECT it answers 200, wraps the same socket in server-mode TLS, passes over any bytes In has
 * already buffered, and serves the tunnel recursively with the tunnel's host, its port removed.
 * Plain requests take the host from an absolute URI, or else from the Host header. Query and
 * form-body values share one params map, so a body value replaces a query value with the same key.
 * An exception thrown by the router becomes a 500 reply.
 */
final class Server {

    /** One parsed request. Query and form values are decoded leniently (the app sends many values unencoded). */
    static final class Req {
        String method, host, path, query = "";
        boolean secure;
        final Map<String, String> headers = new LinkedHashMap<>();
        final Map<String, String> params = new LinkedHashMap<>();
        byte[] body = new byte[0];

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        int i(String name, int def) {
            try {
                return Integer.parseInt(p(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** Last path segment: the routing key (e.g. "userService!doUserLogin.do", "getdetail", "a.png"). */
        String name() {
            return path.substring(path.lastIndexOf('/') + 1);
        }
    }

    /** One reply: status, content type and body bytes. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(String s) {
            return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(String s) {
            return new Reply(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(String s) {
            return new Reply(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final ServerSocket listener;
    private final SSLContext tls;
    private final Function<Req, Reply> router;

    Server(SSLContext tls, Function<Req, Reply> router) throws IOException {
        this.tls = tls;
        this.router = router;
        listener = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::acceptLoop, "standin-accept");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return listener.getLocalPort();
    }

    private void acceptLoop() {
        while (!listener.isClosed()) {
            try {
                Socket s = listener.accept();
                Thread t = new Thread(() -> serve(s, false, null), "standin-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Serves requests on one connection until it closes; a CONNECT turns it into a TLS connection. */
    private void serve(Socket s, boolean secure, String tunnelHost) {
        try (Socket sock = s) {
            sock.setSoTimeout(120_000);
            In in = new In(sock.getInputStream());
            OutputStream out = sock.getOutputStream();
            while (true) {
                String line = in.line();
                if (line == null) return;
                if (line.isEmpty()) continue;
                Req r = new Req();
                r.secure = secure;
                int a = line.indexOf(' '), b = line.lastIndexOf(' ');
                if (a < 0 || b <= a) return;
                r.method = line.substring(0, a).toUpperCase(Locale.ROOT);
                String target = line.substring(a + 1, b);
                for (String h; (h = in.line()) != null && !h.isEmpty(); ) {
                    int c = h.indexOf(':');
                    if (c > 0) r.headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
                }
                if (r.method.equals("CONNECT")) {
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    String host = target.contains(":") ? target.substring(0, target.lastIndexOf(':')) : target;
                    SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(sock, in.rest(), true);
                    ssl.setUseClientMode(false);
                    serve(ssl, true, host);
                    return;
                }
                if ("100-continue".equalsIgnoreCase(r.headers.get("expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
                r.body = in.body(r.headers);
                parseTarget(r, target, tunnelHost);
                Reply reply;
                try {
                    reply = router.apply(r);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    reply = new Reply(500, "text/plain; charset=utf-8", ("stand-in error: " + e).getBytes(StandardCharsets.UTF_8));
                }
                boolean close = "close".equalsIgnoreCase(r.headers.get("connection"))
                        || "close".equalsIgnoreCase(r.headers.get("proxy-connection"));
                write(out, reply, r.method.equals("HEAD"), close);
                if (close) return;
            }
        } catch (SocketTimeoutException e) {
            // idle keep-alive connection
        } catch (IOException e) {
            // client went away or TLS failed; nothing to report back
        }
    }

    private static void parseTarget(Req r, String target, String tunnelHost) {
        String rest = target;
        int scheme = rest.indexOf("://");
        if (scheme > 0 && scheme < 6) {
            rest = rest.substring(scheme + 3);
            int slash = rest.indexOf('/'), q = rest.indexOf('?');
            int end = slash < 0 ? (q < 0 ? rest.length() : q) : (q < 0 ? slash : Math.min(slash, q));
            r.host = rest.substring(0, end);
            rest = rest.substring(end);
        } else {
            r.host = tunnelHost != null ? tunnelHost : r.headers.getOrDefault("host", "");
        }
        if (r.host.contains(":")) r.host = r.host.substring(0, r.host.indexOf(':'));
        int q = rest.indexOf('?');
        r.path = q < 0 ? rest : rest.substring(0, q);
        if (r.path.isEmpty()) r.path = "/";
        if (q >= 0) r.query = rest.substring(q + 1);
        parseForm(r.query, r.params);
        String type = r.headers.getOrDefault("content-type", "");
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(r.body, StandardCharsets.UTF_8), r.params);
        }
    }

    /** Splits on '&' and the first '='; decodes %XX and '+' where they form valid escapes, keeps the rest as is. */
    static void parseForm(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int e = pair.indexOf('=');
            String k = e < 0 ? pair : pair.substring(0, e), v = e < 0 ? "" : pair.substring(e + 1);
            into.put(decode(k), decode(v));
        }
    }

    static String decode(String s) {
        if (s.indexOf('%') < 0 && s.indexOf('+') < 0) return s;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                b.write(' ');
            } else if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                b.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 2;
            } else {
                byte[] u = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                b.write(u, 0, u.length);
            }
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    private static int hex(char c) {
        return Character.digit(c, 16);
    }

    private static void write(OutputStream out, Reply reply, boolean head, boolean close) throws IOException {
        StringBuilder h = new StringBuilder();
        h.append("HTTP/1.1 ").append(reply.status).append(reply.status == 200 ? " OK" : reply.status == 404 ? " Not Found" : " Error").append("\r\n");
        h.append("Date: ").append(DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC))).append("\r\n");
        h.append("Content-Type: ").append(reply.type).append("\r\n");
        h.append("Content-Length: ").append(reply.body.length).append("\r\n");
        h.append("Cache-Control: no-cache\r\n");
        h.append("Connection: ").append(close ? "close" : "keep-alive").append("\r\n\r\n");
        out.write(h.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (!head) out.write(reply.body);
        out.flush();
    }

    /** Buffered reader of request lines and bodies that can hand its unread bytes to the TLS layer. */
    private static final class In {
        private final InputStream raw;
        private final byte[] buf = new byte[8192];
        private int pos, len;

        In(InputStream raw) {
            this.raw = raw;
        }

        private int read() throws IOException {
            if (pos == len) {
                len = raw.read(buf, 0, buf.length);
                pos = 0;
                if (len <= 0) {
                    len = 0;
                    return -1;
                }
            }
            return buf[pos++] & 0xff;
        }

        String line() throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            int c;
            while ((c = read()) >= 0 && c != '\n') b.write(c);
            if (c < 0 && b.size() == 0) return null;
            String s = b.toString(StandardCharsets.UTF_8);
            return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
        }

        byte[] body(Map<String, String> headers) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
                for (int n; (n = Integer.parseInt(line().split(";")[0].trim(), 16)) > 0; line()) {
                    for (int i = 0; i < n; i++) b.write(read());
                }
                for (String t; (t = line()) != null && !t.isEmpty(); ) {
                    // trailers
                }
            } else {
                int n = Integer.parseInt(headers.getOrDefault("content-length", "0").trim());
                for (int i = 0; i < n; i++) {
                    int c = read();
                    if (c < 0) break;
                    b.write(c);
                }
            }
            return b.toByteArray();
        }

        InputStream rest() {
            return new ByteArrayInputStream(buf, pos, len - pos);
        }
    }
}
