// Stand-in sites (see README): one HTTP request as the app sent it.
package stubs;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class Request {
    /** the charset of the cp1251 sites */
    public static final Charset CP1251 = Charset.forName("windows-1251");

    public final String method;
    /** the request target as sent, raw spaces and %XX left as they are */
    public final String target;
    /** the path part of the target, with runs of '/' collapsed to one, still %-encoded */
    public final String path;
    /** the raw query string ("" when none) */
    public final String query;
    public final String host;
    public final Map<String, String> headers;
    public final byte[] body;

    public Request(String method, String target, Map<String, String> headers, byte[] body) {
        this.method = method;
        this.target = target;
        this.headers = headers;
        this.body = body;
        String h = headers.getOrDefault("host", "");
        int colon = h.indexOf(':');
        this.host = (colon >= 0 ? h.substring(0, colon) : h).toLowerCase(Locale.ROOT);
        String t = target;
        if (t.startsWith("http://")) { // absolute form
            int slash = t.indexOf('/', 7);
            t = slash < 0 ? "/" : t.substring(slash);
        }
        int q = t.indexOf('?');
        this.path = (q < 0 ? t : t.substring(0, q)).replaceAll("/{2,}", "/");
        this.query = q < 0 ? "" : t.substring(q + 1);
    }

    public String header(String name) {
        return headers.get(name.toLowerCase(Locale.ROOT));
    }

    public String userAgent() {
        String ua = header("user-agent");
        return ua == null ? "" : ua;
    }

    /** the path, %-decoded as UTF-8 */
    public String decodedPath() {
        return decode(path, StandardCharsets.UTF_8);
    }

    /** a query parameter decoded as UTF-8, or null */
    public String param(String name) {
        return param(name, StandardCharsets.UTF_8);
    }

    /** a query parameter decoded with the given charset (cp1251 sites), or null */
    public String param(String name, Charset cs) {
        return params(query, cs).get(name);
    }

    /** a form field of a POST body (application/x-www-form-urlencoded), or null */
    public String form(String name, Charset cs) {
        return params(new String(body, StandardCharsets.ISO_8859_1), cs).get(name);
    }

    public String form(String name) {
        return form(name, StandardCharsets.UTF_8);
    }

    /**
     * a page number as sent: 1 when none; page 0 is page 1 too (asked for by the all-servers search, or by a
     * first request that races an adapter's page setting)
     */
    public static int page(String p) {
        return Math.max(1, p == null ? 1 : Integer.parseInt(p));
    }

    public static Map<String, String> params(String qs, Charset cs) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String part : qs.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            m.putIfAbsent(decode(k, cs), decode(v, cs));
        }
        return m;
    }

    /** %XX and '+' decoding that tolerates raw spaces and stray '%' */
    public static String decode(String s, Charset cs) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()
                    && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c == '+') {
                out.write(' ');
            } else {
                byte[] b = String.valueOf(c).getBytes(cs);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), cs);
    }
}
