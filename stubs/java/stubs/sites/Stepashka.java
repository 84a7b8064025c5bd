// Stand-in for the video site at online.stepashka.com (STEPASHKA_MediaListAdapter, STEPASHKA_Article): the catalogue's
// videos on section pages (<section>[<filter>/]page/<n>/) and the search (index.php, a POST form whose story field
// arrives percent-encoded, or the same as a GET; search_start is the page), film pages whose player flashvars name the
// player data (st=<url>), the player data in the site's Uppod form (one file, or a playlist of episodes), thumbs and files.
package stubs.sites;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.Catalogue;
import stubs.Catalogue.Item;
import stubs.Request;
import stubs.Response;
import stubs.Site;

public class Stepashka implements Site {
    static final String HOST = "http://online.stepashka.com/";
    static final int PER_PAGE = 4;
    static final Pattern LIST = Pattern.compile("/(.+/)?page/(\\d+)/?");
    /** the player data's letter pairs: base64 text with each FROM[i] and TO[i] exchanged */
    static final String FROM = "GdR0MY4v6utifcslB5n2VZJmL=", TO = "1wQo9UaNxDX7zHy3egTWb8kIpr";

    public String[] hosts() {
        return new String[] {"online.stepashka.com"};
    }

    public Response handle(Request req) {
        List<Item> videos = Catalogue.byKind("video");
        if (req.path.equals("/index.php")) {
            Map<String, String> fields = Request.params(req.query + "&" + new String(req.body, StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            String story = Request.decode(fields.getOrDefault("story", ""), StandardCharsets.UTF_8);
            return list(Catalogue.page(Catalogue.search(videos, story), Request.page(fields.get("search_start")), PER_PAGE));
        }
        Matcher m = LIST.matcher(req.path);
        if (m.matches()) return list(Catalogue.page(videos, Request.page(m.group(2)), PER_PAGE));
        Item it = Catalogue.find(req.path);
        if (it == null || !videos.contains(it)) return null;
        if (req.path.startsWith("/uploads/")) return Response.file(req, it.id + ".jpg", 2048);
        if (req.path.equals("/pl/" + it.id + ".txt")) return Response.text("text/plain; charset=utf-8", uppod(player(it)));
        String name = req.path.substring(req.path.lastIndexOf('/') + 1);
        if (req.path.startsWith("/video/")) return List.of(it.files).contains(name) ? Response.file(req, name, Catalogue.FILE_SIZE) : null;
        return req.path.equals("/filmy/" + it.slug() + ".html") ? article(it) : null;
    }

    static Response list(List<Item> items) {
        StringBuilder b = new StringBuilder("<html><body><div id=\"dle-content\">");
        for (Item it : items)
            b.append("<div class=\"base shortstory\"><h2><a href=\"").append(HOST).append("filmy/").append(it.slug()).append(".html\">").append(it.title)
                .append("</a></h2><img src=\"").append(HOST).append("uploads/").append(it.id).append(".jpg\"><div id=\"news-id-").append(it.id).append("\">")
                .append(it.description).append("</div><p class=\"lcol argcat\"><a href=\"").append(HOST).append("filmy/\">").append(it.genre)
                .append("</a>, <a href=\"").append(HOST).append("filmy/\">").append(it.country).append("</a></p></div>");
        return Response.html(b.append("</div></body></html>").toString());
    }

    static Response article(Item it) {
        return Response.html("<html><head><meta property=\"og:title\" content=\"" + it.title + " (" + it.year + ")\">"
            + "<meta property=\"og:image\" content=\"" + HOST + "uploads/" + it.id + ".jpg\"></head><body>"
            + "<div id=\"news-id-" + it.id + "\">" + it.description + " " + it.genre + ", " + it.country + ".</div>"
            + "<object><param name=\"flashvars\" value=\"st=" + HOST + "pl/" + it.id + ".txt\"></object></body></html>");
    }

    /** one file: {"file": url}; several: {"pl": "<{playlist: [season {comment, playlist: [episode {comment, file}]}]}>"} */
    static String player(Item it) {
        if (it.files.length == 1) return "{\"file\":\"" + HOST + "video/" + it.id + "/" + it.files[0] + "\"}";
        StringBuilder pl = new StringBuilder("{\\\"playlist\\\":[{\\\"comment\\\":\\\"Сезон 1\\\",\\\"playlist\\\":[");
        for (int i = 0; i < it.files.length; i++)
            pl.append(i > 0 ? "," : "").append("{\\\"comment\\\":\\\"Серия ").append(i + 1).append("\\\",\\\"file\\\":\\\"")
                .append(HOST).append("video/").append(it.id).append('/').append(it.files[i]).append("\\\"}");
        return "{\"pl\":\"" + pl + "]}]}\"}";
    }

    static String uppod(String json) {
        String b64 = Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
        StringBuilder out = new StringBuilder();
        for (char c : b64.toCharArray()) {
            int i = FROM.indexOf(c), j = TO.indexOf(c);
            out.append(i >= 0 ? TO.charAt(i) : j >= 0 ? FROM.charAt(j) : c);
        }
        return out.toString();
    }
}
