// Stand-in for www.kinopoisk.ru as KinopoiskParcer reads it: the film search page (/s/type/film/find/<cp1251 title,
// '+' for spaces>) listing the catalogue videos whose title holds the query, the first as div.element.most_wanted
// with its link and rating, and each film's page (/film/<id>/).
package stubs.sites;

import static stubs.Request.CP1251;

import java.util.List;
import java.util.Locale;

import stubs.Catalogue;
import stubs.Catalogue.Item;
import stubs.Request;
import stubs.Response;
import stubs.Site;

public class Kinopoisk implements Site {
    static final String FIND = "/s/type/film/find/";

    public String[] hosts() {
        return new String[] {"www.kinopoisk.ru", "kinopoisk.ru"};
    }

    public Response handle(Request req) {
        if (req.path.startsWith(FIND)) {
            List<Item> found = Catalogue.search(Catalogue.byKind("video"), Request.decode(req.path.substring(FIND.length()), CP1251));
            StringBuilder b = new StringBuilder("<html><body><div class=\"search_results\">");
            for (int i = 0; i < found.size(); i++) {
                Item it = found.get(i);
                b.append("<div class=\"element").append(i == 0 ? " most_wanted" : "").append("\"><div class=\"info\"><p class=\"name\"><a href=\"film/")
                    .append(it.id).append("/\">").append(it.title).append("</a> <span class=\"year\">").append(it.year)
                    .append("</span></p><span class=\"gray\">").append(it.country).append(", ").append(it.genre)
                    .append("</span></div><div class=\"rating\">").append(rating(it)).append("</div></div>");
            }
            return Response.html(b.append("</div></body></html>").toString(), CP1251);
        }
        Item it = req.path.startsWith("/film/") ? Catalogue.find(req.path) : null;
        if (it == null || !it.kind.equals("video")) return null;
        return Response.html("<html><head><title>" + it.title + " (" + it.year + ") — КиноПоиск</title></head><body><h1 class=\"moviename-big\">"
            + it.title + "</h1><table class=\"info\"><tr><td>год</td><td>" + it.year + "</td></tr><tr><td>страна</td><td>" + it.country
            + "</td></tr><tr><td>жанр</td><td>" + it.genre + "</td></tr></table><div class=\"brand_words\">" + it.description
            + "</div><span class=\"rating_ball\">" + rating(it) + "</span></body></html>", CP1251);
    }

    /** a fixed rating per film, 5.0 to 9.9 */
    static String rating(Item it) {
        return String.format(Locale.ROOT, "%.1f", 5 + (it.id * 7 % 50) / 10.0);
    }
}
