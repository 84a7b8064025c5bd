// Stand-in for the book site at etextlib.ru (ETEXTLIB_MediaListAdapter, ETEXTLIB_Article): the catalogue's books on
// list pages (Book/Index/<page>?genreFilter=..[&titleFilter=<search>]), book pages with download links and feedback,
// covers and files (Book/Download/<id>?f=<name>).
package stubs.sites;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.Catalogue;
import stubs.Catalogue.Item;
import stubs.Request;
import stubs.Response;
import stubs.Site;

/**
 * Only titleFilter is read, so genreFilter changes nothing. Each list page holds one book, and
 * page 0 gives the same book as page 1. A download answers only when f names one of the item's
 * files.
 */
public class Etextlib implements Site {
    static final int PER_PAGE = 1;
    static final Pattern LIST = Pattern.compile("/Book/Index/(\\d+)");

    public String[] hosts() {
        return new String[] {"etextlib.ru", "www.etextlib.ru"};
    }

    public Response handle(Request req) {
        List<Item> books = Catalogue.byKind("text");
        Matcher m = LIST.matcher(req.path);
        if (m.matches()) {
            String q = req.param("titleFilter");
            int page = Math.max(1, Integer.parseInt(m.group(1))); // page 0 (the all-servers search) is page 1
            return list(Catalogue.page(q == null ? books : Catalogue.search(books, q), page, PER_PAGE));
        }
        Item it = Catalogue.find(req.path);
        if (it == null || !books.contains(it)) return null;
        if (req.path.startsWith("/covers/")) return Response.file(req, it.id + ".jpg", 2048);
        if (req.path.startsWith("/Book/Download/"))
            return List.of(it.files).contains(req.param("f")) ? Response.file(req, req.param("f"), Catalogue.FILE_SIZE) : null;
        return req.path.equals("/Book/Details/" + it.id) ? article(it) : null;
    }

    /** links without a leading "/" (the app prefixes the site root); the link text is the format */
    static String downloads(Item it) {
        StringBuilder b = new StringBuilder("<div class=\"downloadString\">");
        for (String f : it.files)
            b.append("<a href=\"Book/Download/").append(it.id).append("?f=").append(f).append("\">").append(f.substring(f.lastIndexOf('.') + 1)).append("</a> ");
        return b.append("<a href=\"Book/Read/").append(it.id).append("\">читать онлайн</a></div>").toString();
    }

    static String author(Item it) {
        return "<ul><li><a href=\"/Author/" + it.id + "\">" + it.genre + "</a></li></ul>";
    }

    static Response list(List<Item> items) {
        StringBuilder b = new StringBuilder("<html><body><div id=\"bookList\">");
        for (Item it : items)
            b.append("<div class=\"b-carousel-block\"><div class=\"book\" id=\"").append(it.id).append("\"><img src=\"covers/").append(it.id)
                .append(".jpg\">").append(author(it)).append("<h2><a href=\"/Book/Details/").append(it.id).append("\">").append(it.title)
                .append("</a></h2>").append(downloads(it)).append("</div></div>");
        return Response.html(b.append("</div></body></html>").toString());
    }

    static Response article(Item it) {
        return Response.html("<html><body><div class=\"bookfulldetails\"><img src=\"covers/" + it.id + ".jpg\"><h2>" + it.title + "</h2></div>"
            + author(it) + "<p id=\"text_ann\">" + it.description + "</p>" + downloads(it)
            + "<p class=\"feedback\"><span class=\"feedbackDate\">01.02." + it.year + "</span> " + it.genre + ", " + it.country + ": читать стоит.</p>"
            + "</body></html>");
    }
}
