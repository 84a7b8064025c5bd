// Stand-in for ex.ua (see README), one host for the exua_ru, exua_ua and exua_eng services: section lists and
// searches paged by p (from 0), articles at /<id> with their file table, reviews at /view_comments/<id>/, and the
// files (/get/<fid>, /torrent/<fid>, www.ex.ua/show/<fid>/<name>.flv, thumbs under /show/<id>/).
// A file host for every kind, so every section lists the whole catalogue; file id fid = item id * 10 + n (n from 1).
package stubs.sites;

import java.util.List;
import java.util.Locale;

import stubs.Catalogue;
import stubs.Request;
import stubs.Response;
import stubs.Site;

/**
 * Every section path that has p lists the whole catalogue, five items per page, with p counted
 * from 0; a p that is not a number counts as 0. Other non-numeric paths without p give 404.
 * Downloads and /show/ files are always Catalogue.FILE_SIZE bytes, and torrents are 1024.
 */
public class Exua implements Site {
    static final int PER_PAGE = 5;

    @Override
    public String[] hosts() {
        return new String[] {"ex.ua", "www.ex.ua"};
    }

    @Override
    public Response handle(Request req) {
        String path = req.path;
        if (path.startsWith("/get/") || path.startsWith("/torrent/")) {
            String name = fileName(path.substring(path.indexOf('/', 1) + 1));
            if (name == null) return null;
            return path.startsWith("/get/") ? Response.file(req, name, Catalogue.FILE_SIZE) : Response.file(req, name + ".torrent", 1024);
        }
        if (path.startsWith("/show/")) { // thumbs and flv previews
            return Catalogue.find(path) == null ? null : Response.file(req, path.substring(path.lastIndexOf('/') + 1), Catalogue.FILE_SIZE);
        }
        if (path.startsWith("/view_comments/")) return reviews(Catalogue.find(path), req.param("p"));
        String p = req.param("p");
        if (path.startsWith("/search")) return list(Catalogue.search(Catalogue.items(), req.param("s")), p, true);
        if (path.matches("/\\d+")) { // an article, or with p the list of articles it holds
            Catalogue.Item i = Catalogue.find(path);
            return i == null ? null : p == null ? article(i) : list(List.of(i), p, false);
        }
        if (p == null) return null;
        return list(Catalogue.items(), p, true);
    }

    /** "1011" -> the 1st file of item 101 */
    static String fileName(String fid) {
        if (!fid.matches("\\d{2,7}")) return null;
        int n = Integer.parseInt(fid);
        Catalogue.Item item = Catalogue.byId(n / 10);
        // The last digit picks the file, from 1 up to the item's file count, and the digits before
        // it give the item id. A 0 digit gives 404, and an item's tenth file or any later one has
        // no fid.
        return item == null || n % 10 < 1 || n % 10 > item.files.length ? null : item.files[n % 10 - 1];
    }

    static String page(String head, String body) {
        return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">" + head
                + "</head><body>" + body + "</body></html>";
    }

    static int pageNo(String p) {
        try {
            return Integer.parseInt(p.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** with groups, an item of several files is shown as a group of that many articles */
    static Response list(List<Catalogue.Item> from, String p, boolean groups) {
        StringBuilder cells = new StringBuilder();
        for (Catalogue.Item i : Catalogue.page(from, pageNo(p) + 1, PER_PAGE)) {
            String href = "/" + i.id + "?r=" + i.year;
            cells.append("<td><a href=\"").append(href).append("\"><img src=\"http://ex.ua/show/").append(i.id).append('/').append(i.id)
                    .append(".jpg?100\" alt=\"\"></a><a href=\"").append(href).append("\"><b>").append(i.title).append("</b></a><br>")
                    .append("<small>01.01.").append(i.year).append("</small> <a class=\"info\" href=\"/view_comments/").append(i.id)
                    .append("\">Отзывов: 2</a>").append(groups && i.files.length > 1 ? "<a class=\"info\" href=\"/" + i.id + "\">Статей: " + i.files.length + "</a>" : "")
                    .append("<p><span>").append(i.genre).append("</span>, ").append(i.description).append("</p></td>");
        }
        if (cells.length() == 0) return Response.html(page("<title>ex.ua</title>", "<p>Ничего не найдено</p>"));
        return Response.html(page("<title>ex.ua</title>", "<table class=\"include_0\"><tr>" + cells + "</tr></table>"));
    }

    static Response article(Catalogue.Item i) {
        if (i == null) return null;
        StringBuilder flv = new StringBuilder();
        StringBuilder rows = new StringBuilder();
        for (int n = 1; n <= i.files.length; n++) {
            String name = i.files[n - 1];
            int fid = i.id * 10 + n;
            String ext = name.substring(name.lastIndexOf('.') + 1).toUpperCase(Locale.ROOT);
            String third = i.kind.equals("video") ? "01:3" + n + ":00, формат: " + ext : "формат: " + ext;
            if (i.kind.equals("video")) {
                flv.append(flv.length() == 0 ? "" : ",").append("\"http://www.ex.ua/show/").append(fid).append('/')
                        .append(name, 0, name.lastIndexOf('.')).append(".flv\"");
            }
            rows.append("<tr><td><img src=\"/i/i_disk.jpg\"></td><td><a href=\"/get/").append(fid).append("\" title=\"").append(name)
                    .append("\">").append(name).append("</a></td><td><a href=\"/torrent/").append(fid).append("\">torrent</a></td><td><b>")
                    .append(String.format(Locale.ROOT, "%,d", Catalogue.FILE_SIZE)).append("</b><p>загружен 01.01.").append(i.year)
                    .append("<br />md5: ").append(Integer.toHexString(fid * 7919)).append("<br />").append(third).append("</p></td></tr>");
        }
        String head = "<title>" + i.title + "</title><meta name=\"title\" content=\"" + i.title + "\"><link rel=\"image_src\" href=\"http://ex.ua/show/"
                + i.id + "/" + i.id + ".jpg?200\">";
        String body = "<table><tr><td><h1>" + i.title + "</h1><span class=\"modify_time\">, 01.01." + i.year + "</span>"
                + "<p>" + i.description + "</p><p>" + i.genre + ", " + i.country + ", " + i.year + "</p>"
                + "<a href=\"/view_comments/" + i.id + "\">отзывов: 2</a></td></tr></table>"
                + (flv.length() == 0 ? "" : "<script type=\"text/javascript\">var player_list = [" + flv + "];</script>")
                + "<table><tr><td><table class=\"list\">" + rows + "</table></td></tr></table>";
        return Response.html(page(head, body));
    }

    static Response reviews(Catalogue.Item i, String p) {
        if (i == null) return null;
        // Reviews are the same two entries on page 0, and any later page reports that there are no
        // more.
        if (pageNo(p) > 0) return Response.html(page("<title>ex.ua</title>", "<p>Отзывов больше нет</p>"));
        return Response.html(page("<title>" + i.title + "</title>", "<table class=\"comment\">"
                + "<tr><td><b>нет заголовка</b><span class=\"modify_time\">, 02.01." + i.year + "</span><p>Спасибо за " + i.title + "</p></td></tr>"
                + "<tr><td><b>" + i.genre + "</b><span class=\"modify_time\">, 03.01." + i.year + "</span><p>" + i.description + "</p></td></tr>"
                + "</table>"));
    }
}
