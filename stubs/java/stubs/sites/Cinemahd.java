// Stand-in for the ucoz board at cinema-hd.ru (CINEMAHD_MediaListAdapter, CINEMAHD_Article): the catalogue's videos
// on board pages (board/[<section>/<n>/]<n>-<page>), the search form (POST board/ query=..&a=2, one page), entry
// pages with comments and players: a series select of VK embeds for items with several files, else a sibnet
// iframe (see Vk, Embeds); and thumbs.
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
 * Any request to /board/ is taken as the search and returns every match on one unpaged list. List
 * paths ignore their section and first number and use the number after the dash as the page, at
 * least 1. Entry paths take the item id from their last number and ignore the three before it.
 */
public class Cinemahd implements Site {
    static final String HOST = "http://cinema-hd.ru/";
    static final int PER_PAGE = 4;
    static final Pattern LIST = Pattern.compile("/board/([^/]+/)?\\d+-(\\d+)");
    static final Pattern ENTRY = Pattern.compile("/board/film/\\d+-\\d+-\\d+-(\\d+)");

    public String[] hosts() {
        return new String[] {"cinema-hd.ru", "www.cinema-hd.ru"};
    }

    public Response handle(Request req) {
        List<Item> videos = Catalogue.byKind("video");
        if (req.path.equals("/board/")) return list(Catalogue.search(videos, req.form("query")));
        Matcher m = LIST.matcher(req.path);
        if (m.matches()) return list(Catalogue.page(videos, Math.max(1, Integer.parseInt(m.group(2))), PER_PAGE));
        m = ENTRY.matcher(req.path);
        Item it = m.matches() ? Catalogue.byId(Integer.parseInt(m.group(1))) : Catalogue.find(req.path);
        if (it == null || !videos.contains(it)) return null;
        if (m.matches()) return article(it);
        return req.path.startsWith("/img/") ? Response.file(req, it.id + ".jpg", 2048) : null;
    }

    /** entry links are absolute (the app uses them as the article URL) */
    static Response list(List<Item> items) {
        StringBuilder b = new StringBuilder("<html><body><div id=\"allEntries\">");
        for (Item it : items)
            b.append("<div id=\"entryID").append(it.id).append("\"><div class=\"eTitle\"><a href=\"").append(HOST).append("board/film/1-1-0-")
                .append(it.id).append("\">").append(it.title).append("</a></div><img src=\"").append(it.thumb()).append("\"><div class=\"eMessage\">")
                .append(it.description).append(" <b>").append(it.genre).append(", ").append(it.year).append("</b></div></div>");
        return Response.html(b.append("</div></body></html>").toString());
    }

    static Response article(Item it) {
        StringBuilder b = new StringBuilder("<html><body><div class=\"eBlock\"><div class=\"eTitle\">").append(it.title).append("</div><img src=\"")
            .append(it.thumb()).append("\"><div class=\"eMessage\">").append(it.description).append(" Год: ").append(it.year).append(", жанр: ")
            .append(it.genre).append(", страна: ").append(it.country).append(".</div>");
        if (it.files.length > 1) {
            b.append("<select id=\"series\">");
            for (int i = 1; i <= it.files.length; i++)
                b.append("<option value=\"").append(Vk.embed(it, i).replace("&", "&amp;")).append("\">Серия ").append(i).append("</option>");
            b.append("</select>");
        } else {
            b.append("<iframe src=\"http://video.sibnet.ru/shell.php?videoid=").append(it.id).append("\"></iframe>");
        }
        return Response.html(b.append("</div><div class=\"cMessage\">").append(it.genre).append(" ").append(it.year)
            .append(" года, спасибо за фильм.</div></body></html>").toString());
    }
}
