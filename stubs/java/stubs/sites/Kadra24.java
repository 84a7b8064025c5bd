// Stand-in for 24kadra.com (see README), a video blog: lists at [category/<slug>/]page/N/ (N from 1, with the page
// navigation), an unpaged search at /?s=..., articles at /<id>-<slug>/ with inline comments and one vk.com embed per
// file (see Vk), and the post images (/img/<id>.jpg).
package stubs.sites;

import java.util.List;

import stubs.Catalogue;
import stubs.Request;
import stubs.Response;
import stubs.Site;

public class Kadra24 implements Site {
    static final int PER_PAGE = 4;
    static final String HOST = "http://24kadra.com/";

    @Override
    public String[] hosts() {
        return new String[] {"24kadra.com", "www.24kadra.com"};
    }

    @Override
    public Response handle(Request req) {
        String path = req.path;
        List<Catalogue.Item> videos = Catalogue.byKind("video");
        if (path.equals("/") && req.param("s") != null) return list(Catalogue.search(videos, req.param("s")), 1, false);
        if (path.matches("(/category/[^/]+)?/page/\\d+/?")) {
            return list(videos, Integer.parseInt(path.replaceAll(".*/page/(\\d+)/?", "$1")), true);
        }
        Catalogue.Item item = Catalogue.find(path);
        if (item == null || !item.kind.equals("video")) return null;
        if (path.startsWith("/img/")) return Response.file(req, path.substring(5), Catalogue.FILE_SIZE);
        return path.equals("/" + item.slug() + "/") || path.equals("/" + item.slug()) ? article(item) : null;
    }

    static String page(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body><div id=\"content\">" + body + "</div></body></html>";
    }

    static String entry(Catalogue.Item i) {
        return "<div class=\"postentry\"><p><img src=\"" + HOST + "img/" + i.id + ".jpg\" alt=\"\"></p><p>" + i.description + "</p>";
    }

    static Response list(List<Catalogue.Item> from, int n, boolean paged) {
        StringBuilder b = new StringBuilder();
        List<Catalogue.Item> items = paged ? Catalogue.page(from, n, PER_PAGE) : from;
        for (Catalogue.Item i : items) {
            b.append("<div class=\"post\"><div class=\"title\"><h2><a href=\"").append(HOST).append(i.slug()).append("/\">").append(i.title)
                    .append("</a></h2></div>").append(entry(i)).append("</div><p class=\"postmeta\">01.01.").append(i.year)
                    .append(" в 12:00 | <a rel=\"category tag\" href=\"").append(HOST).append("category/").append(i.id).append("/\">")
                    .append(i.genre).append("</a></p></div>");
        }
        int last = (from.size() + PER_PAGE - 1) / PER_PAGE;
        if (paged && !items.isEmpty() && last > 1) {
            b.append("<div class=\"navigation\">");
            for (int p = 1; p <= last; p++)
                b.append(p == n ? "<span class=\"page-numbers current\">" + p + "</span>" : "<a class=\"page-numbers\" href=\"#\">" + p + "</a>");
            if (n < last) b.append("<a class=\"next page-numbers\" href=\"#\">»</a>");
            b.append("</div>");
        }
        return Response.html(page("24kadra", b.toString()));
    }

    static Response article(Catalogue.Item i) {
        StringBuilder b = new StringBuilder("<div class=\"post\"><h2 class=\"posttitle\"><a href=\"").append(HOST).append(i.slug()).append("/\">")
                .append(i.title).append("</a></h2>").append(entry(i)).append("<p>Год: ").append(i.year).append(", ").append(i.country)
                .append(", ").append(i.genre).append("</p>");
        for (int n = 1; n <= i.files.length; n++)
            b.append("<iframe src=\"").append(Vk.embed(i, n).replace("&", "&amp;")).append("\" width=\"607\" height=\"360\"></iframe>");
        b.append("</div></div><ol id=\"commentlist\"><li><p class=\"comment-meta\">Иван @ 02.01.").append(i.year)
                .append("</p><div class=\"comment-text\"><p>Спасибо за ").append(i.title).append("</p></div></li></ol>");
        return Response.html(page(i.title, b.toString()));
    }
}
