// Stand-in for the site at nowfilms.ru (NOWFILMS_MediaListAdapter, NOWFILMS_Article): section and cp1251 search pages
// of the catalogue's videos, article pages whose player script lists the files ("file":"a,b"), or, for items with
// several files, points to a season playlist (pl:"..."), the playlists, thumbs and files.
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

public class Nowfilms implements Site {
    static final String HOST = "http://nowfilms.ru/";
    static final int PER_PAGE = 4;
    static final Pattern LIST = Pattern.compile("(/.+)?/page/(\\d+)/?");

    public String[] hosts() {
        return new String[] {"nowfilms.ru"};
    }

    public Response handle(Request req) {
        List<Item> videos = Catalogue.byKind("video");
        if ("search".equals(req.param("do"))) {
            int page = Request.page(req.param("search_start"));
            return list(Catalogue.page(Catalogue.search(videos, req.param("story", CP1251)), page, PER_PAGE));
        }
        Matcher m = LIST.matcher(req.path);
        if (m.matches()) return list(Catalogue.page(videos, Integer.parseInt(m.group(2)), PER_PAGE));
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

    static Response list(List<Item> items) {
        StringBuilder b = new StringBuilder("<html><body><div id=\"dle-content\">");
        for (Item it : items)
            b.append("<div class=\"new_movie3\"><span class=\"new_movie4\"><img src=\"uploads/").append(it.id).append(".jpg\"></span>")
                .append("<span class=\"new_movie8\"><a href=\"films/").append(it.slug()).append(".html\">Смотреть</a></span>")
                .append("<span class=\"new_movinfo1\">").append(it.title).append("</span>")
                .append("<span class=\"new_movinfo3\">").append(it.description).append("</span>")
                .append("<span class=\"new_movinfo4\">Год: <b>").append(it.year).append("</b></span></div>");
        return Response.html(b.append("</div></body></html>").toString(), CP1251);
    }

    static String file(Item it, int i) {
        return HOST + "v/" + it.id + "/" + it.files[i];
    }

    static Response article(Item it) {
        String player = it.files.length > 1 ? "pl:\"" + HOST + "pl/" + it.id + ".txt\"" : "\"file\":\"" + file(it, 0) + "\"";
        // The one comment under the article is built from the genre and year, where the live site
        // shows what its users wrote.
        return Response.html("<html><head><title>" + it.title + "</title></head><body><div id=\"dle-content\">"
            + "<h1>" + it.title + "</h1><img src=\"uploads/" + it.id + ".jpg\">"
            + "<div class=\"full_r\">" + it.description + " Год: " + it.year + ", жанр: " + it.genre + ", страна: " + it.country + ".</div>"
            + "<script>var player = {" + player + ",\"poster\":\"" + HOST + "uploads/" + it.id + ".jpg\"};</script>"
            + "<div id=\"comment-id-" + it.id + "\"><a href=\"#\">Зритель</a><div id=\"comm-id-" + it.id + "\">"
            + it.genre + " " + it.year + " года, рекомендую.</div></div></div></body></html>", CP1251);
    }

    /** a season group holding one entry per file */
    static Response playlist(Item it) {
        StringBuilder b = new StringBuilder("{\"playlist\":[{\"comment\":\"Сезон 1\",\"playlist\":[");
        for (int i = 0; i < it.files.length; i++)
            b.append(i > 0 ? "," : "").append("{\"comment\":\"Серия ").append(i + 1).append("\",\"file\":\"").append(file(it, i)).append("\"}");
        return Response.text("text/plain; charset=utf-8", b.append("]}]}").toString());
    }
}
