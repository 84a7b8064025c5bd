// Stand-in for 1kinobig.ru (see README), a video site, and for the onxa.tv player pages it embeds: lists at
// [<genre>/]page/N/ (N from 1), searches at /?do=search&...&search_start=N&story=<cp1251>[&catlist[]=n] (start 0 or 1
// is the first page), articles at /<genre>/<id>-<slug>.html, and the posters (/uploads/posts/<id>.jpg).
// Articles of one file embed an onxa.tv iframe; articles of several files list them in "var arr = [...]", the first
// as a vk.com URL and the others through onxa.tv. An onxa.tv page (/embed/<id>/<part>) holds the vk.com iframe (see Vk).
package stubs.sites;

import static stubs.Request.CP1251;

import java.util.List;

import stubs.Catalogue;
import stubs.Request;
import stubs.Response;
import stubs.Site;

public class Kinobig implements Site {
    static final int PER_PAGE = 4;
    static final String HOST = "http://1kinobig.ru/";

    @Override
    public String[] hosts() {
        return new String[] {"1kinobig.ru", "www.1kinobig.ru", "onxa.tv"};
    }

    @Override
    public Response handle(Request req) {
        String path = req.path;
        List<Catalogue.Item> videos = Catalogue.byKind("video");
        if (req.host.equals("onxa.tv")) {
            String[] seg = path.split("/"); // /embed/<id>/<part>
            Catalogue.Item item = seg.length == 4 && seg[1].equals("embed") ? Catalogue.find(seg[2]) : null;
            if (item == null || !item.kind.equals("video")) return null;
            return page("onxa", "<iframe src=\"" + Vk.embed(item, pageNo(seg[3])).replace("&", "&amp;") + "\" width=\"640\" height=\"360\"></iframe>");
        }
        if ("search".equals(req.param("do"))) {
            StringBuilder b = new StringBuilder();
            for (Catalogue.Item i : Catalogue.page(Catalogue.search(videos, req.param("story", CP1251)), Math.max(1, pageNo(req.param("search_start"))), PER_PAGE))
                b.append("<div class=\"search_item clearfix\"><h3><a href=\"").append(href(i)).append("\">").append(i.title)
                        .append("</a></h3><div class=\"search_item_prev\"><img src=\"uploads/posts/").append(i.id)
                        .append(".jpg\" alt=\"\"></div><div style=\"display:block\">").append(i.description).append("</div><span><a href=\"#\">")
                        .append(i.genre).append("</a></span></div>");
            return page("Поиск", b.toString());
        }
        if (path.matches("(/[a-z-]+)?/page/\\d+/?")) {
            StringBuilder b = new StringBuilder();
            for (Catalogue.Item i : Catalogue.page(videos, pageNo(path.replaceAll(".*/page/(\\d+)/?", "$1")), PER_PAGE))
                b.append("<div class=\"kinobigchikru clearfix\"><a href=\"").append(href(i)).append("\">").append(i.title)
                        .append("</a><img src=\"/uploads/posts/").append(i.id).append(".jpg\" alt=\"\"><div class=\"kinobigchikru_desc\"><div>")
                        .append(i.description).append("</div></div><ul><li><span>В ролях:</span> <a href=\"#\">").append(i.country)
                        .append("</a> <a href=\"#\">").append(i.genre).append("</a></li></ul></div>");
            return page("Фильмы", b.toString());
        }
        Catalogue.Item item = Catalogue.find(path);
        if (item == null || !item.kind.equals("video")) return null;
        if (path.startsWith("/uploads/posts/")) return Response.file(req, path.substring(15), Catalogue.FILE_SIZE);
        return path.equals("/" + href(item).substring(HOST.length())) ? article(item) : null;
    }

    static int pageNo(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 1;
        }
    }

    static String href(Catalogue.Item i) {
        return HOST + "film/" + i.slug() + ".html";
    }

    static String onxa(Catalogue.Item i, int part) {
        return "http://onxa.tv/embed/" + i.id + "/" + part;
    }

    static Response page(String title, String content) {
        return Response.html("<html><head><title>" + title + "</title></head><body><div id=\"dle-content\">" + content + "</div></body></html>");
    }

    static Response article(Catalogue.Item i) {
        StringBuilder b = new StringBuilder("<ul class=\"onlinner_details_data\"><li><span>Название:</span> <b>").append(i.title)
                .append("</b></li><li><span>Год:</span> <a href=\"#\">").append(i.year).append("</a></li><li><span>Страна:</span> <a href=\"#\">")
                .append(i.country).append("</a></li><li><span>Жанр:</span> <a href=\"#\">").append(i.genre).append("</a></li></ul>")
                .append("<p class=\"onlinner_poster_img\"><img src=\"uploads/posts/").append(i.id).append(".jpg\" alt=\"\"></p>")
                .append("<div class=\"onlinner_desc\"><table><tr><td><p>").append(i.description).append("</p></td></tr></table></div>");
        if (i.files.length == 1) {
            b.append("<iframe src=\"").append(onxa(i, 1)).append("\" width=\"640\" height=\"360\"></iframe>");
        } else {
            b.append("<script type=\"text/javascript\">var arr = [\"").append(Vk.embed(i, 1)).append('"');
            for (int n = 2; n <= i.files.length; n++) b.append(",\"").append(onxa(i, n)).append('"');
            b.append("];</script>");
        }
        b.append("<div class=\"comment\"><div id=\"comm-id-").append(i.id).append("\">Спасибо за ").append(i.title).append("</div></div>");
        return page(i.title, b.toString());
    }
}
