// Stand-in for the video site at molot.tv (MOLOT_MediaListAdapter, MOLOT_Article): the catalogue's videos on section
// pages (<section>?&p=<page from 0>&sort=..&filter..), the search (search?title=..&method=title, one page), film pages
// with details and comments whose jwplayer playlist (one item per file, qualities 720 and 480) points at the
// streaming host cstreaming.molot.tv, thumbs and files.
package stubs.sites;

import java.util.List;

import stubs.Catalogue;
import stubs.Catalogue.Item;
import stubs.Request;
import stubs.Response;
import stubs.Site;

public class Molot implements Site {
    static final String HOST = "http://molot.tv/";
    static final int PER_PAGE = 4;
    static final List<String> SECTIONS = List.of("/novelty", "/movie", "/serial", "/cartoon", "/best");

    public String[] hosts() {
        return new String[] {"molot.tv", "www.molot.tv", "cstreaming.molot.tv"};
    }

    public Response handle(Request req) {
        List<Item> videos = Catalogue.byKind("video");
        if (req.path.equals("/search")) return list(Catalogue.search(videos, req.param("title")));
        if (SECTIONS.contains(req.path))
            return list(Catalogue.page(videos, Integer.parseInt(req.param("p") == null ? "0" : req.param("p")) + 1, PER_PAGE));
        Item it = Catalogue.find(req.path);
        if (it == null || !videos.contains(it)) return null;
        if (req.host.startsWith("cstreaming.")) { // /<id>/<quality>/<file>
            String name = req.path.substring(req.path.lastIndexOf('/') + 1);
            return List.of(it.files).contains(name) ? Response.file(req, name, Catalogue.FILE_SIZE) : null;
        }
        if (req.path.startsWith("/posters/")) return Response.file(req, it.id + ".jpg", 2048);
        if (req.path.equals("/playlist/" + it.id + ".xml")) return playlist(it);
        return req.path.equals("/movie/" + it.slug()) ? article(it) : null;
    }

    /** wrapped in div.items (search) and carrying data-movie_id (lists), so both selectors read it */
    static Response list(List<Item> items) {
        StringBuilder b = new StringBuilder("<html><body><div class=\"items\">");
        for (Item it : items)
            b.append("<div class=\"film_desc\" data-movie_id=\"").append(it.id).append("\"><div class=\"img\"><img src=\"posters/").append(it.id)
                .append(".jpg\"></div><div class=\"name_film\"><a href=\"/movie/").append(it.slug()).append("\">").append(it.title)
                .append("</a></div><div class=\"type_film\">").append(it.genre).append("</div><div class=\"txt\">").append(it.description).append("</div></div>");
        return Response.html(b.append("</div></body></html>").toString());
    }

    /** the first table row is a header the app skips */
    static Response article(Item it) {
        return Response.html("<html><body><h1>" + it.title + "</h1><div class=\"edit_block\"><img src=\"posters/" + it.id + ".jpg\"></div>"
            + "<div class=\"description\">" + it.description + "</div><div class=\"info_film\"><table>"
            + "<tr class=\"item\"><td class=\"lab\">О фильме</td><td class=\"dat\">-</td></tr>"
            + "<tr class=\"item\"><td class=\"lab\">Год:</td><td class=\"dat\"><a href=\"/novelty\">" + it.year + "</a></td></tr>"
            + "<tr class=\"item\"><td class=\"lab\">Страна:</td><td class=\"dat\">" + it.country + "</td></tr>"
            + "<tr class=\"item\"><td class=\"lab\">Жанр:</td><td class=\"dat\"><a href=\"/movie\">" + it.genre + "</a></td></tr></table></div>"
            + "<div class=\"poster\"><a href=\"#paly_film\" data-get-playlist=\"playlist/" + it.id + ".xml\">Смотреть</a></div>"
            + "<div class=\"j_item\"><div class=\"name\"><a>Гость</a></div><div class=\"date\">01.02." + it.year + "</div>"
            + "<div class=\"text\"><p>" + it.genre + ", смотреть стоит.</p></div></div></body></html>");
    }

    /** the 720 source is on the streaming host; the 480 one is derived from it by the app */
    static Response playlist(Item it) {
        StringBuilder b = new StringBuilder("<rss xmlns:jwplayer=\"http://rss.jwpcdn.com/\"><channel><title>").append(it.title).append("</title>");
        for (String f : it.files)
            b.append("<item><jwplayer:source file=\"http://cstreaming.molot.tv/").append(it.id).append("/720/").append(f)
                .append("\" label=\"720p\"></jwplayer:source><jwplayer:source file=\"-\" label=\"480p\"></jwplayer:source></item>");
        return Response.text("text/xml; charset=utf-8", b.append("</channel></rss>").toString());
    }
}
