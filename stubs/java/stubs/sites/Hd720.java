// Stand-in for the site at hd-720.ucoz.ru (MediaListAdapter_HD720, Article_HD720): ucoz catalogue pages
// (<section>-<page>-<order>; order 3 sorts by title), the search form (POST /load/ query=..., one page), entry pages
// with comments and players: a series select of VK embeds for items with several files, else one iframe per
// player host (VK, sibnet, dailymotion, tvc, videokub, moviki; see Embeds); thumbs.
package stubs.sites;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.Catalogue;
import stubs.Catalogue.Item;
import stubs.Request;
import stubs.Response;
import stubs.Site;

public class Hd720 implements Site {
    static final String HOST = "http://hd-720.ucoz.ru/";
    static final int PER_PAGE = 4;
    static final Pattern LIST = Pattern.compile("/load/([^/]+)/(\\d+)-(\\d+)-(\\d+)");
    static final Pattern ENTRY = Pattern.compile("/load/([^/]+)/[^/]+/(\\d+)-\\d+-\\d+-(\\d+)");

    public String[] hosts() {
        return new String[] {"hd-720.ucoz.ru"};
    }

    public Response handle(Request req) {
        List<Item> videos = new ArrayList<>(Catalogue.byKind("video"));
        if (req.path.equals("/load/")) {
            String q = "POST".equals(req.method) ? req.form("query") : req.param("query");
            return list(Catalogue.search(videos, q), "novinki", "29");
        }
        Matcher m = LIST.matcher(req.path);
        if (m.matches()) {
            if (m.group(4).equals("3")) videos.sort(Comparator.comparing((Item i) -> i.title));
            return list(Catalogue.page(videos, Integer.parseInt(m.group(3)), PER_PAGE), m.group(1), m.group(2));
        }
        m = ENTRY.matcher(req.path);
        Item it = Catalogue.byId(m.matches() ? Integer.parseInt(m.group(3)) : -1);
        if (it != null && it.kind.equals("video")) return article(it);
        it = Catalogue.find(req.path);
        return it != null && it.kind.equals("video") && req.path.startsWith("/_ld/") ? Response.file(req, it.id + ".jpg", 2048) : null;
    }

    static String thumb(Item it) {
        return "_ld/" + it.id / 100 + "/" + it.id + ".jpg";
    }

    /** entries link under the page's own category (name and number) */
    static Response list(List<Item> items, String... cat) {
        StringBuilder b = new StringBuilder("<html><body><div id=\"allEntries\">");
        for (Item it : items)
            b.append("<div id=\"entryID").append(it.id).append("\"><div class=\"eTitle\"><a href=\"").append(HOST).append("load/").append(cat[0])
                .append('/').append(it.slug()).append('/').append(cat[1]).append("-1-0-").append(it.id).append("\"><span><b><span>Смотреть ")
                .append(it.title).append(" онлайн</span></b></span></a></div><img src=\"").append(thumb(it)).append("\">")
                .append("<div class=\"eMessage\">").append(it.description).append(" ").append(it.genre).append(", ").append(it.year).append("</div></div>");
        return Response.html(b.append("</div></body></html>").toString());
    }

    static Response article(Item it) {
        StringBuilder b = new StringBuilder("<html><head><title>").append(it.title).append("</title></head><body><div class=\"text-block\">")
            .append("<div class=\"eTitle\"><span><b><span>").append(it.title).append("</span></b></span></div><img src=\"").append(thumb(it))
            .append("\"><table><tr><td class=\"eText\">").append(it.description).append(" Год: ").append(it.year).append(", жанр: ")
            .append(it.genre).append(", страна: ").append(it.country).append(".</td></tr></table></div>");
        if (it.files.length > 1) {
            b.append("<select id=\"series\">");
            for (int i = 0; i < it.files.length; i++)
                b.append("<option value=\"").append(Vk.embed(it, i + 1).replace("&", "&amp;")).append("\">Серия ").append(i + 1).append("</option>");
            b.append("</select>");
        } else {
            for (String src : new String[] {Vk.embed(it, 1).replace("&", "&amp;"),
                    "http://video.sibnet.ru/shell.php?videoid=" + it.id, "http://www.dailymotion.com/embed/video/x" + it.id,
                    "http://www.tvc.ru/video/iframe/id/" + it.id, "http://www.videokub.com/embed/" + it.id, "http://www.moviki.ru/embed/" + it.id + "/"})
                b.append("<iframe src=\"").append(src).append("\"></iframe>");
        }
        return Response.html(b.append("<div class=\"cMessage\">").append(it.genre).append(" ").append(it.year)
            .append(" года, спасибо за фильм.</div></body></html>").toString());
    }
}
