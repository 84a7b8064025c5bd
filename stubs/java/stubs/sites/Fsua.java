// Stand-in for cxz.to (see README), the fsua service: section lists (/<kind>/<section>/[filters]?&page=N, N from 0,
// "/year/<y>" filters by year, other filter parts are accepted and ignored), searches paged the same way
// ([/<section>/]search.aspx?&page=N&search=...), articles at /<section>/i<id>-<slug>/, their folder listing
// (?ajax&...&folder=, then folder=<id>1 with the files), the player playlist (/<section>/view_iframe/i<id>?play)
// and the files (/get/dl/<fid>/<name>, /get/playvideo/<fid>.mp4, thumbs under /img/). File id fid = item id * 10 + n.
package stubs.sites;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.Catalogue;
import stubs.Request;
import stubs.Response;
import stubs.Site;

public class Fsua implements Site {
    static final int PER_PAGE = 4;
    static final String HOST = "http://cxz.to";
    /** site section root -> catalogue kind */
    static final Map<String, String> KINDS = Map.of("video", "video", "audio", "audio", "texts", "text", "games", "app");
    /** catalogue kind -> the section its search hits link into */
    static final Map<String, String> SECTIONS = Map.of("video", "/video/films/", "audio", "/audio/albums/", "text", "/texts/fiction/", "app", "/games/traditional/");

    @Override
    public String[] hosts() {
        return new String[] {"cxz.to", "www.cxz.to"};
    }

    @Override
    public Response handle(Request req) {
        String path = req.path;
        if (path.startsWith("/get/") || path.startsWith("/img/")) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            Matcher fid = Pattern.compile("/(\\d+)[/.]").matcher(path);
            Catalogue.Item item = path.startsWith("/img/") ? Catalogue.find(name) : fid.find() ? Catalogue.byId(Integer.parseInt(fid.group(1)) / 10) : null;
            // Every /get/ and /img/ answer, thumbs and /get/playvideo included, is FILE_SIZE bytes
            // made from the name and sent as application/octet-stream, not an actual image or MP4
            // video.
            return item == null ? null : Response.file(req, name, Catalogue.FILE_SIZE);
        }
        String root = path.split("/").length > 1 ? path.split("/")[1] : "";
        List<Catalogue.Item> kind = KINDS.containsKey(root) ? Catalogue.byKind(KINDS.get(root)) : Catalogue.items();
        if (path.endsWith("/search.aspx")) {
            String n = req.param("page");
            return search(Catalogue.page(Catalogue.search(kind, req.param("search")), n == null ? 1 : Integer.parseInt(n) + 1, PER_PAGE));
        }
        Matcher m = Pattern.compile("/i(\\d+)-[^/]*/?$").matcher(path);
        Catalogue.Item item = m.find() ? Catalogue.byId(Integer.parseInt(m.group(1))) : null;
        if (path.contains("/view_iframe/")) {
            Catalogue.Item played = Catalogue.find(path.substring(path.indexOf("/view_iframe/")));
            return played == null ? null : playlist(played);
        }
        if (item != null) {
            if (!req.query.startsWith("ajax")) return article(item, path.substring(0, m.start() + 1));
            String folder = req.param("folder");
            return folder == null || folder.isEmpty() ? folders(item) : files(item, path.substring(0, m.start() + 1));
        }
        if (!KINDS.containsKey(root)) return null;
        Matcher year = Pattern.compile("/year/(\\d{4})").matcher(path);
        if (year.find()) {
            List<Catalogue.Item> ofYear = new ArrayList<>();
            for (Catalogue.Item i : kind) if (i.year == Integer.parseInt(year.group(1))) ofYear.add(i);
            kind = ofYear;
        }
        return list(kind, path.replaceAll("(/[^/]+/[^/]+/).*", "$1"), req.param("page"));
    }

    static String page(String body) {
        return "<html><head><meta charset=\"utf-8\"><title>FS</title></head><body>" + body + "</body></html>";
    }

    static String thumb(Catalogue.Item i) {
        return HOST + "/img/" + i.id + ".jpg";
    }

    static String href(Catalogue.Item i, String section) {
        return section + "i" + i.id + "-" + i.slug() + "/";
    }

    static Response list(List<Catalogue.Item> kind, String section, String pageParam) {
        int n;
        try {
            n = Integer.parseInt(pageParam);
        } catch (RuntimeException e) {
            n = 0;
        }
        StringBuilder b = new StringBuilder("<div class=\"b-section-list\">");
        for (Catalogue.Item i : Catalogue.page(kind, n + 1, PER_PAGE)) {
            b.append("<div class=\"b-poster-detail\"><a class=\"b-poster-detail__link\" href=\"").append(href(i, section)).append("\">")
                    .append("<img src=\"").append(thumb(i)).append("\"><span class=\"b-poster-detail__title\">").append(i.title)
                    .append("</span><span class=\"b-poster-detail__description\">").append(i.description)
                    .append("</span><span class=\"b-poster-detail__field\">").append(i.year).append(", ").append(i.country)
                    .append("</span><span class=\"quality m-hd\"></span></a></div>");
        }
        return Response.html(page(b + "</div>"));
    }

    static Response search(List<Catalogue.Item> found) {
        StringBuilder b = new StringBuilder("<div class=\"b-search-page__results\">");
        for (Catalogue.Item i : found) {
            b.append("<a class=\"b-search-page__results-item\" href=\"").append(href(i, SECTIONS.get(i.kind))).append("\">")
                    .append("<img src=\"").append(HOST).append("/img/13/0/").append(i.id).append(".jpg\">")
                    .append("<span class=\"b-search-page__results-item-title\">").append(i.title).append("</span>")
                    .append("<span class=\"b-search-page__results-item-description\">").append(i.description).append("</span>")
                    .append("<span class=\"b-search-page__results-item-subsection\">").append(i.kind).append("</span>")
                    .append("<span class=\"b-search-page__results-item-genres\">").append(i.genre).append("</span></a>");
        }
        return Response.html(page(b + "</div>"));
    }

    static Response article(Catalogue.Item i, String section) {
        String b = "<link rel=\"image_src\" href=\"" + thumb(i) + "\">"
                + "<a class=\"m-header__menu-section-link m-header__menu-section-link_state_selected\" href=\"" + section.substring(0, section.indexOf('/', 1) + 1) + "\">"
                + i.kind + "</a>"
                + "<div class=\"l-tab-item-content m-themed\"><div class=\"b-tab-item__title-inner\"><span>" + i.title + "</span></div>"
                + "<p class=\"reviews-count\">(2)</p><p class=\"item-decription\">" + i.description + "</p>"
                + "<div class=\"item-info\"><table><tr><td>Информация</td></tr><tr><td>Год:</td><td>" + i.year + "</td></tr>"
                + "<tr><td>Жанр:</td><td>" + i.genre + "</td></tr><tr><td>Страна:</td><td>" + i.country + "</td></tr></table></div>"
                + "<div class=\"b-tab-item__vote-value m-tab-item__vote-value_type_yes\">" + (i.id % 7 + 3) + "</div>"
                + "<div class=\"b-tab-item__vote-value m-tab-item__vote-value_type_no\">1</div></div>"
                + "<div class=\"images\"><a class=\"item\" href=\"#\" rel=\"" + thumb(i) + "\">1</a>"
                + "<a class=\"item\" href=\"#\" rel=\"" + HOST + "/img/" + i.id + "-1.jpg\">2</a>"
                + "<a class=\"item\" href=\"#\" rel=\"" + HOST + "/img/" + i.id + "-2.jpg\">3</a></div>"
                + "<p class=\"b-item-material-comments__count\">2</p><div class=\"b-item-material-comments__content\">"
                + review("01.02." + i.year, "Спасибо за " + i.title) + review("02.02." + i.year, i.description) + "</div>";
        return Response.html(page(b));
    }

    static String review(String time, String text) {
        return "<div class=\"b-item-material-comments__item-right\"><div class=\"b-item-material-comments__item-time\">" + time
                + "</div><div class=\"b-item-material-comments__item-text\">" + text + "</div></div>";
    }

    static Response folders(Catalogue.Item i) {
        return Response.html(page("<ul class=\"filelist\"><li class=\"folder\"><a class=\"title\" rel=\"{parent_id: " + (i.id * 10 + 1)
                + "}\" href=\"#\">Русский</a> <span class=\"material-size\">" + i.files.length * Catalogue.FILE_SIZE / 1024 + " Кб</span>"
                + "<span class=\"material-details\">" + i.files.length + " файл(ов)</span><span class=\"material-date\">01.01." + i.year
                + "</span></li></ul>"));
    }

    static Response files(Catalogue.Item i, String section) {
        StringBuilder b = new StringBuilder("<ul class=\"filelist\">");
        for (int n = 1; n <= i.files.length; n++) {
            int fid = i.id * 10 + n;
            b.append("<li class=\"b-file-new\"><a class=\"b-file-new__link-material\" href=\"").append(section).append("view_iframe/i")
                    .append(i.id).append("?play&amp;file=").append(fid).append("\">&#9654;</a><a class=\"b-file-new__link-material-download\" href=\"/get/dl/")
                    .append(fid).append('/').append(i.files[n - 1]).append("\"><span class=\"b-file-new__link-material-size\">")
                    .append(Catalogue.FILE_SIZE / 1024).append(" Кб</span></a></li>");
        }
        return Response.html(page(b + "</ul>"));
    }

    static Response playlist(Catalogue.Item i) {
        StringBuilder b = new StringBuilder("<script>var player = { playlist: [");
        for (int n = 1; n <= i.files.length; n++)
            b.append(n > 1 ? ", " : "").append("{download_url: '/get/playvideo/").append(i.id * 10 + n).append(".mp4'}");
        return Response.html(page(b + "] };</script>"));
    }
}
