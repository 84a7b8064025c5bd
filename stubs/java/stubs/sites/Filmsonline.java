// Stand-in for the site at films-online.com.ua (MediaListAdapter_FILMSONLINE, Article_FILMSONLINE): blog-style
// section pages (a year tag lists that year's videos), UTF-8 search, article pages with details and embedded
// players: one VK iframe per file and a YouTube trailer (a YouTube playlist for items with several files); thumbs.
package stubs.sites;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.Catalogue;
import stubs.Catalogue.Item;
import stubs.Request;
import stubs.Response;
import stubs.Site;

public class Filmsonline implements Site {
    static final String HOST = "http://films-online.com.ua/";
    static final int PER_PAGE = 4;
    static final Pattern LIST = Pattern.compile("(/.+)?/page/(\\d+)/?");
    static final Pattern YEAR = Pattern.compile("(19|20)\\d\\d");

    public String[] hosts() {
        return new String[] {"films-online.com.ua"};
    }

    public Response handle(Request req) {
        List<Item> videos = Catalogue.byKind("video");
        Matcher m = LIST.matcher(req.path);
        if (m.matches()) {
            int page = Math.max(1, Integer.parseInt(m.group(2)));
            if (req.param("s") != null) return list(Catalogue.page(Catalogue.search(videos, req.param("s")), page, PER_PAGE));
            Matcher year = YEAR.matcher(m.group(1) == null ? "" : m.group(1));
            String tag = year.find() ? year.group() : null;
            List<Item> shown = new ArrayList<>();
            for (Item it : videos) if (tag == null || tag.equals(String.valueOf(it.year))) shown.add(it);
            return list(Catalogue.page(shown, page, PER_PAGE));
        }
        Item it = Catalogue.find(req.path);
        if (it == null || !it.kind.equals("video")) return null;
        // The thumb is 2048 bytes made from its name and sent as application/octet-stream, not an
        // actual JPEG image as a real site's thumb would be.
        if (req.path.startsWith("/wp-content/")) return Response.file(req, it.id + ".jpg", 2048);
        return req.path.endsWith(".html") ? article(it) : null;
    }

    static Response list(List<Item> items) {
        StringBuilder b = new StringBuilder("<html><body><div id=\"content\">");
        for (Item it : items)
            b.append("<div class=\"post\"><h2><a href=\"").append(HOST).append(it.slug()).append(".html\">").append(it.title)
                .append(" смотреть онлайн</a></h2><img src=\"wp-content/uploads/").append(it.id).append(".jpg\">")
                .append("<span class=\"qu\">").append(it.files[0].substring(it.files[0].lastIndexOf('.') + 1).toUpperCase())
                .append("</span><p>").append(it.description).append("</p></div>");
        return Response.html(b.append("</div></body></html>").toString());
    }

    static Response article(Item it) {
        StringBuilder b = new StringBuilder("<html><head><title>").append(it.title).append("</title></head><body>")
            .append("<div class=\"post_single\"><h1>").append(it.title).append(" смотреть онлайн</h1>")
            .append("<img class=\"alignnone\" src=\"").append(HOST).append("wp-content/uploads/").append(it.id).append(".jpg\" alt=\"").append(it.title).append("\">")
            .append("<div class=\"entry\"><p>Название: ").append(it.title).append("</p><p>Год: ").append(it.year)
            .append("</p><p>Страна: ").append(it.country).append("</p><p>").append(it.description).append("</p></div>")
            .append("<div class=\"info\"><span><b>Информация</b></span><span><b>Год:</b> ").append(it.year)
            .append("</span><span><b>Жанр:</b> <a href=\"#\">").append(it.genre).append("</a></span><span><b>Страна:</b> <a href=\"#\">")
            .append(it.country).append("</a></span></div>");
        for (int i = 0; i < it.files.length; i++)
            b.append("<iframe src=\"").append(Vk.embed(it, i + 1).replace("&", "&amp;")).append("\"></iframe>");
        b.append("<iframe src=\"http://www.youtube.com/embed/").append(it.files.length > 1 ? "videoseries?list=PL" + it.id + "&amp;hl=ru" : "tr" + it.id + "?rel=0")
            .append("\"></iframe>");
        return Response.html(b.append("</div></body></html>").toString());
    }
}
