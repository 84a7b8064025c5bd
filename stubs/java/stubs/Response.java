// Stand-in sites (see README): one HTTP answer.
package stubs;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Response {
    public int status = 200;
    public String contentType = "text/html; charset=utf-8";
    public byte[] body = new byte[0];
    public final Map<String, String> headers = new LinkedHashMap<>();

    /** a 200 text/html page in UTF-8 */
    public static Response html(String html) {
        return html(html, StandardCharsets.UTF_8);
    }

    /** a 200 text/html page in the given charset (windows-1251 for the cp1251 sites) */
    public static Response html(String html, Charset cs) {
        Response r = new Response();
        r.contentType = "text/html; charset=" + cs.name().toLowerCase();
        r.body = html.getBytes(cs);
        return r;
    }

    public static Response text(String contentType, String text) {
        Response r = new Response();
        r.contentType = contentType;
        r.body = text.getBytes(StandardCharsets.UTF_8);
        return r;
    }

    public static Response status(int status) {
        Response r = new Response();
        r.status = status;
        r.contentType = "text/plain";
        return r;
    }

    /**
     * A served file: size bytes made from its name (so each file's content is known to tests),
     * honouring "Range: bytes=N-" and "bytes=N-M" with 206.
     */
    public static Response file(Request req, String name, int size) {
        byte[] all = Catalogue.fileBytes(name, size);
        size = all.length;
        Response r = new Response();
        r.contentType = "application/octet-stream";
        r.headers.put("Accept-Ranges", "bytes");
        String range = req.header("range");
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", -1);
            int start = Integer.parseInt(bounds[0].trim());
            int end = bounds.length > 1 && !bounds[1].trim().isEmpty() ? Integer.parseInt(bounds[1].trim()) : size - 1;
            if (start >= size) {
                Response bad = status(416);
                bad.headers.put("Content-Range", "bytes */" + size);
                return bad;
            }
            end = Math.min(end, size - 1);
            r.status = 206;
            r.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + size);
            r.body = java.util.Arrays.copyOfRange(all, start, end + 1);
        } else {
            r.body = all;
        }
        return r;
    }
}
