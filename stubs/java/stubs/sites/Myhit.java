// Stand-in for the site at my-hit.org (MediaListAdapter_MYHIT, Article_MYHIT): film list pages (&p= paging,
// s=21 orders by release year), UTF-8 search, film pages with details and comments, each film's playlist.txt
// (formats as [4,6,8] for desktop agents, one concrete "_f6" file for an iPad agent), thumbs and the files.
package stubs.sites;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.Catalogue;
import stubs.Catalogue.Item;
import stubs.Request;
import stubs.Response;
import stubs.Site;

public class Myhit implements Site {
    static final String HOST = "http://my-hit.org/";
    static final int PER_PAGE = 4;
    static final String FORMATS = "4,6,8";
    static final Pattern FILM = Pattern.compile("/film/(\\d+)/(playlist\\.txt)?");
    static final Pattern FILE = Pattern.compile("/v/(\\d+)_f([" + FORMATS.replace(",", "") + "])\\.mp4");

    public String[] hosts() {
        return new String[] {"my-hit.org"};
    }

    public Response handle(Request req) {
        List<Item> videos = new ArrayList<>(Catalogue.byKind("video"));
        int page = Request.page(req.param("p"));
        if (req.path.equals("/search/")) return list(Catalogue.page(Catalogue.search(videos, req.param("q")), page, PER_PAGE));
        Matcher film = FILM.matcher(req.path);
        Matcher file = FILE.matcher(req.path);
        Item it = Catalogue.find(req.path);
        if (film.matches()) {
            if (it == null || !it.kind.equals("video")) return null;
            if (film.group(2) == null) return article(it);
            String format = req.userAgent().contains("iPad") ? "6" : "[" + FORMATS + "]";
            return Response.text("text/plain", "{\"file\":\"" + (HOST + "v/" + it.id + "_f" + format + ".mp4").replace("/", "\\/") + "\"}");
        }
        if (req.path.startsWith("/film/")) {
            if ("21".equals(req.param("s"))) videos.sort(Comparator.comparingInt((Item i) -> -i.year));
            return list(Catalogue.page(videos, page, PER_PAGE));
        }
        if (it == null || !it.kind.equals("video")) return null;
        if (file.matches()) return Response.file(req, it.id + "_f" + file.group(2) + ".mp4", Catalogue.FILE_SIZE);
        return req.path.startsWith("/img/") ? Response.file(req, it.id + ".jpg", 2048) : null;
    }

    static Response list(List<Item> items) {
        StringBuilder b = new StringBuilder("<html><body><div class=\"film-list\">");
        for (Item it : items)
            b.append("<div class=\"row\"><a href=\"film/").append(it.id).append("/\"><img src=\"").append(it.thumb()).append("\"></a>")
                .append("<ul><li><b><a href=\"film/").append(it.id).append("/\">").append(it.title).append("</a></b></li>")
                .append("<li><p align=\"justify\">").append(it.description).append("</p></li></ul>")
                .append("<div class=\"category\"><a href=\"#\">").append(it.year).append("</a><a href=\"#\">").append(it.country)
                .append("</a><a href=\"#\">").append(it.genre).append("</a></div></div>");
        return Response.html(b.append("</div></body></html>").toString());
    }

    static Response article(Item it) {
        // The viewer comment is built from the item's genre and year, and the author is always
        // Зритель; on the live site these comments are written by its users.
        return Response.html("<html><head><title>" + it.title + "</title><link rel=\"image_src\" href=\"" + it.thumb() + "\"></head><body>"
            + "<h1>" + it.title + " (<a href=\"#\">" + it.year + "</a>)</h1>"
            + "<ul class=\"nav nav-list\"><li class=\"active\"><a href=\"film/" + it.id + "/\">Смотреть онлайн</a></li></ul>"
            + "<ul class=\"list-unstyled\"><li>Информация</li><li><b>Год:</b> <a href=\"#\">" + it.year + "</a></li>"
            + "<li><b>Жанр:</b> <a href=\"#\">" + it.genre + "</a></li><li><b>Страна:</b> <a href=\"#\">" + it.country + "</a></li></ul>"
            + "<div itemprop=\"description\"><p>" + it.description + "</p></div>"
            + "<div class=\"comment\"><a href=\"#\"><b>Зритель</b></a><div class=\"body\"><p>" + it.genre + " " + it.year
            + " года, смотреть стоит.</p></div></div></body></html>");
    }
}
