// Stand-in for the video site at ekranka.tv (EKRANKA_MediaListAdapter, EKRANKA_Article), in cp1251: the catalogue's
// videos on section pages (videos[/kind][/genre]?&page=..) and the search (videosearch?&page=..&match=..), video pages
// with details and comments whose sources (one per file, under "Серия n" headings for series) lead to player pages
// holding the VK iframe (see Vk), and thumbs.
package stubs.sites;

import static stubs.Request.CP1251;

import java.util.List;

import stubs.Catalogue;
import stubs.Catalogue.Item;
import stubs.Request;
import stubs.Response;
import stubs.Site;

public class Ekranka implements Site {
    static final int PER_PAGE = 4;

    public String[] hosts() {
        return new String[] {"ekranka.tv", "www.ekranka.tv"};
    }

    public Response handle(Request req) {
        List<Item> videos = Catalogue.byKind("video");
        int page = Request.page(req.param("page")); // page 0 is page 1
        if (req.path.equals("/videosearch")) return list(Catalogue.page(Catalogue.search(videos, req.param("match", CP1251)), page, PER_PAGE));
        if (req.path.equals("/videos") || req.path.startsWith("/videos/")) return list(Catalogue.page(videos, page, PER_PAGE));
        Item it = Catalogue.find(req.path);
        if (it == null || !videos.contains(it)) return null;
        if (req.path.startsWith("/img/")) return Response.file(req, it.id + ".jpg", 2048);
        if (req.path.startsWith("/player/")) { // /player/<id>/<n>: the n-th file's VK player
            String n = req.path.substring(req.path.lastIndexOf('/') + 1);
            return Response.html("<html><body><iframe src=\"" + Vk.embed(it, Integer.parseInt(n)).replace("&", "&amp;")
                + "\"></iframe></body></html>", CP1251);
        }
        return req.path.equals("/video/" + it.slug()) ? article(it) : null;
    }

    /** p siblings: 1 = info, 3 = description; the first link is the video link */
    static Response list(List<Item> items) {
        StringBuilder b = new StringBuilder("<html><body>");
        for (Item it : items)
            b.append("<div class=\"item\"><a href=\"/video/").append(it.slug()).append("\"><img src=\"").append(it.thumb()).append("\"></a><p>")
                .append(it.year).append(", ").append(it.country).append("</p><p><b><a href=\"/video/").append(it.slug()).append("\">")
                .append(it.title).append("</a></b> <strong>").append(it.genre).append("</strong></p><p>").append(it.description).append("</p></div>");
        return Response.html(b.append("</body></html>").toString(), CP1251);
    }

    /** definitions are bare <a> values split by &nbsp;; an h3 (series mode) appears only for items with several files */
    static Response article(Item it) {
        StringBuilder b = new StringBuilder("<html><body><div id=\"videoimage\"><img src=\"").append(it.thumb())
            .append("\"></div><div id=\"videoparams\"><p><b>").append(it.title).append("</b></p><p>-</p><p>Год: <a>").append(it.year)
            .append("</a>&nbsp;Страна: <a>").append(it.country).append("</a>&nbsp;Жанр: <a>").append(it.genre).append("</a></p></div>")
            .append("<div id=\"videotext\"><noindex><p>").append(it.description).append("</p></noindex></div>")
            .append("<div class=\"konfunMessages\" id=\"konfunMessages\"><div class=\"item\"><b>Гость</b><i>01.02.").append(it.year)
            .append("</i><p>").append(it.genre).append(", смотреть стоит.</p></div></div><div id=\"videofiles\">");
        for (int i = 1; i <= it.files.length; i++) {
            if (it.files.length > 1) b.append("<h3>Серия ").append(i).append("</h3>");
            b.append("<p style=\"background:url(i/vkontakte.ru.gif)\">Источник ").append(i).append(" <a href=\"/player/").append(it.id)
                .append('/').append(i).append("\">смотреть</a></p>");
        }
        return Response.html(b.append("</div></body></html>").toString(), CP1251);
    }
}
