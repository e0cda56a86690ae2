// Stand-in for the app's backend (not the real server): the reply formats the app parses (JSON, the CRLF line
// protocol, the getdetail pair list) and the date format used everywhere.
package standin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Fmt {

    static final String TIME = "yyyy-MM-dd HH:mm:ss";

    static String now() {
        return new SimpleDateFormat(TIME).format(new Date());
    }

    static String today() {
        return now().substring(0, 10);
    }

    static long millis(String time) {
        try {
            return new SimpleDateFormat(TIME).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** An ordered JSON object from key/value pairs. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** JSON text; non-ASCII is written as is (UTF-8 body). */
    static String json(Object v) {
        StringBuilder b = new StringBuilder();
        write(b, v);
        return b.toString();
    }

    private static void write(StringBuilder b, Object v) {
        if (v == null) {
            b.append("null");
        } else if (v instanceof Number || v instanceof Boolean) {
            b.append(v);
        } else if (v instanceof Map) {
            b.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) b.append(',');
                first = false;
                write(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
            }
            b.append('}');
        } else if (v instanceof Collection) {
            b.append('[');
            boolean first = true;
            for (Object o : (Collection<?>) v) {
                if (!first) b.append(',');
                first = false;
                write(b, o);
            }
            b.append(']');
        } else {
            String s = v.toString();
            b.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"': b.append("\\\""); break;
                    case '\\': b.append("\\\\"); break;
                    case '\n': b.append("\\n"); break;
                    case '\r': b.append("\\r"); break;
                    case '\t': b.append("\\t"); break;
                    default:
                        if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                        else b.append(c);
                }
            }
            b.append('"');
        }
    }

    /** {"code":code,"msg":msg} */
    static String code(Object code, String msg) {
        return json(obj("code", code, "msg", msg));
    }

    /** Lines joined with CRLF (the line protocol; parsers split on "\n" and trim or cut the "\r"). */
    static String lines(List<String> lines) {
        return String.join("\r\n", lines);
    }

    /**
     * The getdetail form: ["k1","v1","k2","v2",…] plus exactly one "\n"; the app drops the first char and the last
     * two, removes every quote and splits on ','. Values must hold no ',' or '"', and the last value must not be
     * empty (split would drop it).
     */
    static String pairs(Map<String, String> m) {
        StringBuilder b = new StringBuilder("[");
        for (Map.Entry<String, String> e : m.entrySet()) {
            if (b.length() > 1) b.append(',');
            b.append('"').append(e.getKey()).append("\",\"").append(clean(e.getValue())).append('"');
        }
        return b.append("]\n").toString();
    }

    static String clean(String v) {
        return v == null ? "" : v.replace(",", "，").replace("\"", "");
    }
}
