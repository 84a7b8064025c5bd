// Stand-in for the site at kino-live.org (KINOLIVE_MediaListAdapter, KINOLIVE_Article): DLE-style section and
// search pages of the catalogue's videos (cp1251), article pages whose player flashvars hold one file (&file=) or a
// playlist (&pl=, for items with several files), the playlists, thumbs and files.
package stubs.sites;

import static stubs.Request.CP1251;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.Catalogue;
import stubs.Catalogue.Item;
import stubs.Request;
import stubs.Response;
import stubs.Site;

public class Kinolive implements Site {
    static final String HOST = "http://kino-live.org/";
    static final int PER_PAGE = 4;
    static final Pattern LIST = Pattern.compile("/(.+)/page/(\\d+)/?");

    public String[] hosts() {
        return new String[] {"kino-live.org"};
    }

    public Response handle(Request req) {
        List<Item> videos = Catalogue.byKind("video");
        if ("search".equals(req.param("do"))) {
            int page = Request.page(req.param("search_start"));
            return list(Catalogue.page(Catalogue.search(videos, req.param("story", CP1251)), page, PER_PAGE), true);
        }
        Matcher m = LIST.matcher(req.path);
        if (m.matches()) return list(Catalogue.page(videos, Integer.parseInt(m.group(2)), PER_PAGE), false);
        Item it = Catalogue.find(req.path);
        if (it == null || !it.kind.equals("video")) return null;
        if (req.path.startsWith("/uploads/")) return Response.file(req, it.id + ".jpg", 2048);
        if (req.path.startsWith("/pl/")) return playlist(it);
        if (req.path.startsWith("/v/")) {
            String name = req.path.substring(req.path.lastIndexOf('/') + 1);
            return List.of(it.files).contains(name) ? Response.file(req, name, Catalogue.FILE_SIZE) : null;
        }
        return req.path.endsWith(".html") ? article(it) : null;
    }

    static String url(Item it) {
        return HOST + it.slug() + ".html";
    }

    /** browse pages link the h1; search pages give a bare h1 and a "more" link */
    static Response list(List<Item> items, boolean search) {
        StringBuilder b = new StringBuilder("<html><body><div id=\"dle-content\">");
        for (Item it : items) {
            String head = it.title + " (" + it.year + ")";
            b.append(search ? "<h1>" + head + "</h1>" : "<h1><a href=\"" + url(it) + "\">" + head + "</a></h1>")
                .append("<div class=\"tezt\"><img src=\"").append(HOST).append("uploads/").append(it.id).append(".jpg\">")
                .append(it.genre).append(", ").append(it.country).append(". ").append(it.description).append("</div>");
            if (search) b.append("<div class=\"more\"><a href=\"").append(url(it)).append("\">Подробнее</a></div>");
        }
        return Response.html(b.append("</div></body></html>").toString(), CP1251);
    }

    static Response article(Item it) {
        String source = it.files.length > 1 ? "pl=" + HOST + "pl/" + it.id + ".txt" : "file=" + HOST + "v/" + it.id + "/" + it.files[0];
        return Response.html("<html><head><title>" + it.title + "</title></head><body><div id=\"dle-content\">"
            + "<div class=\"tezt\"><img src=\"/uploads/" + it.id + ".jpg\" alt=\"" + it.title + " (" + it.year + ")\">"
            + "<div>Год: " + it.year + "<br>Жанр: " + it.genre + "<br>Страна: " + it.country + "</div><div>" + it.description + "</div></div>"
            + "<object><param name=\"flashvars\" value=\"uid=kl&amp;st=" + HOST + "st/video.txt&amp;" + source + "\"></object>"
            + "<div class=\"kom\"><b>Гость</b><div id=\"comm-" + it.id + "\">" + it.genre + " " + it.year + " года, смотреть стоит.</div></div>"
            + "</div></body></html>", CP1251);
    }

    /** the Uppod playlist: one entry per file, "Серия n" */
    static Response playlist(Item it) {
        StringBuilder b = new StringBuilder("{\"playlist\":[");
        for (int i = 0; i < it.files.length; i++)
            b.append(i > 0 ? "," : "").append("{\"comment\":\"Серия ").append(i + 1).append("\",\"file\":\"")
                .append(HOST).append("v/").append(it.id).append('/').append(it.files[i]).append("\"}");
        return Response.text("text/plain; charset=utf-8", b.append("]}").toString());
    }
}
