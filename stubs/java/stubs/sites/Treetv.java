// Stand-in for the video site at tree.tv (TREE_MediaListAdapter, TREE_Article): the catalogue's videos on list pages
// (default/index?..&page=..&type=big_list) and the search (search/index/index/usersearch/<text>/page/<n>), film pages
// (film?id=..) with details, screens, comments and the folder script (one folder per file, qualities 720 and 480),
// images and files (download/<id>/<quality>/<file>).
package stubs.sites;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.Catalogue;
import stubs.Catalogue.Item;
import stubs.Request;
import stubs.Response;
import stubs.Site;

public class Treetv implements Site {
    static final String HOST = "http://tree.tv/";
    static final int PER_PAGE = 4;
    static final Pattern SEARCH = Pattern.compile("/search/index/index/usersearch/(.*)/page/(\\d+)");

    public String[] hosts() {
        return new String[] {"tree.tv", "www.tree.tv"};
    }

    public Response handle(Request req) {
        List<Item> videos = Catalogue.byKind("video");
        Matcher m = SEARCH.matcher(req.decodedPath());
        if (m.matches()) return list(Catalogue.page(Catalogue.search(videos, m.group(1)), Request.page(m.group(2)), PER_PAGE));
        if (req.path.equals("/default/index")) return list(Catalogue.page(videos, Request.page(req.param("page")), PER_PAGE));
        Item it = Catalogue.find(req.path + "?" + req.query);
        if (it == null || !videos.contains(it)) return null;
        if (req.path.equals("/film")) return article(it);
        if (req.path.startsWith("/img/") || req.path.startsWith("/screens/")) return Response.file(req, it.id + ".jpg", 2048);
        String name = req.path.substring(req.path.lastIndexOf('/') + 1);
        return req.path.startsWith("/download/") && List.of(it.files).contains(name) ? Response.file(req, name, Catalogue.FILE_SIZE) : null;
    }

    /** the thumb has a style (lists) and sits in a film link (search) */
    static Response list(List<Item> items) {
        StringBuilder b = new StringBuilder("<html><body>");
        for (Item it : items)
            b.append("<div class=\"item\"><a href=\"/film?id=").append(it.id).append("\"><img style=\"width:100px\" src=\"").append(it.thumb())
                .append("\"></a><h2><a href=\"/film?id=").append(it.id).append("\">").append(it.title).append("</a></h2><span class=\"quality_film_title\">")
                .append(it.genre).append("</span><a class=\"fast_search\" rel=\"year1\">").append(it.year).append("</a></div>");
        return Response.html(b.append("</body></html>").toString());
    }

    /** folders keyed by data-folder; the script's JSON maps each key to {quality: [player links]} */
    static Response article(Item it) {
        // The uploader is always admin, and the single guest comment is dated 1 February of the
        // item's year with text built from the genre. The live site shows its real uploaders and
        // user comments.
        StringBuilder b = new StringBuilder("<html><body><h1>").append(it.title).append("</h1><div class=\"preview\"><img src=\"").append(it.thumb())
            .append("\"></div><div class=\"description\">").append(it.description).append("</div><div class=\"sections\">")
            .append("<div class=\"section_item\"><span class=\"main\">Год:</span><span>").append(it.year).append("</span></div>")
            .append("<div class=\"section_item\"><span class=\"main\">Страна:</span><span>").append(it.country).append("</span></div>")
            .append("<div class=\"section_item\"><span class=\"main\">Добавил:</span><span>admin</span></div></div>")
            .append("<div class=\"screen_bg\"><a href=\"screens/").append(it.id).append("-1.jpg\">1</a></div>")
            .append("<div class=\"comment_big_content\"><a class=\"no_login\">Гость</a><div class=\"right_date\">01.02.").append(it.year)
            .append("</div><div class=\"right_text\">").append(it.genre).append(", смотреть стоит.</div></div>");
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < it.files.length; i++) {
            b.append("<div class=\"folder_name\" data-folder=\"").append(i + 1).append("\"><a>").append(it.files.length > 1 ? "Серия " + (i + 1) : "Фильм")
                .append("</a><select><option>720</option><option>480</option></select></div>");
            json.append(i > 0 ? "," : "").append('"').append(i + 1).append("\":{");
            for (String q : new String[] {"720", "480"})
                json.append(q.equals("480") ? "," : "").append('"').append(q).append("\":[\"").append(HOST).append("player/").append(it.id).append('/')
                    .append(q).append('/').append(it.files[i]).append("\"]");
            json.append('}');
        }
        b.append("<script>var p = {'source' : $.parseJSON('").append(json).append("}')};</script>");
        return Response.html(b.append("</body></html>").toString());
    }
}
