// Stand-in for the video site at baskino.com (BASKINO_MediaListAdapter, BASKINO_Article): DLE-style pages of the
// catalogue's videos, one item markup for section pages (<section>page/<n>/) and the search
// (?do=search&..&search_start=<page>&story=..), film pages with details, comments and one VK player iframe per file
// (see Vk), and thumbs.
package stubs.sites;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.Catalogue;
import stubs.Catalogue.Item;
import stubs.Request;
import stubs.Response;
import stubs.Site;

/**
 * Answers with fixed markup built from the shared catalogue. The section before page/ is ignored,
 * so every section pages through the same videos, four per page. A search at / with do=search
 * filters only those videos by story. An item that is not a video gets 404 even when its path is
 * served.
 */
public class Baskino implements Site {
    static final String HOST = "http://baskino.com/";
    static final int PER_PAGE = 4;
    static final Pattern LIST = Pattern.compile("/(.+/)?page/(\\d+)/?");

    public String[] hosts() {
        return new String[] {"baskino.com", "www.baskino.com"};
    }

    public Response handle(Request req) {
        List<Item> videos = Catalogue.byKind("video");
        if (req.path.equals("/") && "search".equals(req.param("do")))
            return list(Catalogue.page(Catalogue.search(videos, req.param("story")), Request.page(req.param("search_start")), PER_PAGE));
        Matcher m = LIST.matcher(req.path);
        if (m.matches()) return list(Catalogue.page(videos, Request.page(m.group(2)), PER_PAGE));
        Item it = Catalogue.find(req.path);
        if (it == null || !videos.contains(it)) return null;
        if (req.path.startsWith("/img/")) return Response.file(req, it.id + ".jpg", 2048);
        return req.path.equals("/films/" + it.slug() + ".html") ? article(it) : null;
    }

    static Response list(List<Item> items) {
        StringBuilder b = new StringBuilder("<html><body><div id=\"dle-content\">");
        for (Item it : items)
            b.append("<div class=\"shortstory\"><h2><a href=\"").append(HOST).append("films/").append(it.slug()).append(".html\">").append(it.title)
                .append("</a></h2><img src=\"").append(it.thumb()).append("\"><div class=\"date\"><a href=\"").append(HOST).append("films/\">")
                .append(it.genre).append("</a>, <a href=\"").append(HOST).append("films/\">").append(it.year).append("</a></div><div class=\"story\">")
                .append(it.description).append("</div></div>");
        return Response.html(b.append("</div></body></html>").toString());
    }

    static Response article(Item it) {
        StringBuilder b = new StringBuilder("<html><body><div id=\"dle-content\"><div class=\"full\"><h1>").append(it.title)
            .append("</h1><div class=\"poster\"><img src=\"").append(it.thumb()).append("\"></div><ul class=\"info\"><li><b>Год:</b> <span>")
            .append(it.year).append("</span></li><li><b>Страна:</b> <span>").append(it.country).append("</span></li><li><b>Жанр:</b> <span>")
            .append(it.genre).append("</span></li></ul><div class=\"story\">").append(it.description).append("</div>");
        for (int i = 1; i <= it.files.length; i++)
            b.append("<iframe src=\"").append(Vk.embed(it, i).replace("&", "&amp;")).append("\"></iframe>");
        return Response.html(b.append("</div><div class=\"comment\"><b>Гость</b> <i>01.02.").append(it.year).append("</i><div class=\"comment-text\">")
            .append(it.genre).append(", смотреть стоит.</div></div></div></body></html>").toString());
    }
}
