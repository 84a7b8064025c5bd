// Stand-in for www.kino-ray.com (see README), a video site: lists at [<genre>-online/]page/N/ (N from 1), searches
// at /?do=search&...&search_start=N&story=<cp1251> (start 0 or 1 is the first page), articles at
// /<genre>-online/<id>-<slug>.html with one vk.com <option> per file (see Vk), and the posters (/uploads/posts/<id>.jpg).
package stubs.sites;

import static stubs.Request.CP1251;

import java.util.List;

import stubs.Catalogue;
import stubs.Request;
import stubs.Response;
import stubs.Site;

public class Kinoray implements Site {
    static final int PER_PAGE = 4;
    static final String HOST = "http://www.kino-ray.com/";

    @Override
    public String[] hosts() {
        return new String[] {"www.kino-ray.com", "kino-ray.com"};
    }

    @Override
    public Response handle(Request req) {
        String path = req.path;
        List<Catalogue.Item> videos = Catalogue.byKind("video");
        if ("search".equals(req.param("do"))) {
            StringBuilder b = new StringBuilder();
            for (Catalogue.Item i : Catalogue.page(Catalogue.search(videos, req.param("story", CP1251)), Math.max(1, pageNo(req.param("search_start"))), PER_PAGE))
                b.append("<div class=\"base\"><h2><a href=\"").append(href(i)).append("\">").append(i.title).append("</a></h2><p>")
                        .append(i.description).append("</p></div>");
            return page("Поиск", b.toString());
        }
        if (path.matches("(/[a-z-]+-online)?/page/\\d+/?")) {
            StringBuilder b = new StringBuilder();
            for (Catalogue.Item i : Catalogue.page(videos, pageNo(path.replaceAll(".*/page/(\\d+)/?", "$1")), PER_PAGE))
                b.append("<div class=\"prew-film\"><div class=\"box4\"><a href=\"").append(href(i)).append("\"><img src=\"uploads/posts/")
                        .append(i.id).append(".jpg\" alt=\"\"></a></div><h2>").append(i.title).append("</h2><div class=\"date\"><a href=\"")
                        .append(HOST).append("genre-online/\">").append(i.genre).append("</a>, <a href=\"#\">").append(i.year).append("</a></div></div>");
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
        return HOST + "filmy-online/" + i.slug() + ".html";
    }

    static Response page(String title, String content) {
        return Response.html("<html><head><title>" + title + "</title></head><body><div id=\"dle-content\">" + content + "</div></body></html>");
    }

    static Response article(Catalogue.Item i) {
        StringBuilder b = new StringBuilder("<h1>").append(i.title).append("</h1><div class=\"newfull-text-image\"><img src=\"uploads/posts/")
                .append(i.id).append(".jpg\" alt=\"\"></div><div class=\"newfull-text\">").append(i.genre).append("</div><div class=\"newfull-text\">")
                .append(i.description).append("</div><ul class=\"newfull-text-info\"><li>Информация</li><li><b>Год:</b><span>").append(i.year)
                .append("</span></li><li><b>Страна:</b><span>").append(i.country).append("</span></li><li><b>Жанр:</b><span>").append(i.genre)
                .append("</span></li></ul><select id=\"series\">");
        for (int n = 1; n <= i.files.length; n++)
            b.append("<option value=\"").append(Vk.embed(i, n).replace("&", "&amp;")).append("\">")
                    .append(i.files.length > 1 ? "Серия " + n : "Фильм").append("</option>");
        return page(i.title, b.append("</select>").toString());
    }
}
