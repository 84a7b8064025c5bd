// Stand-in for the book site at www.rulit.net (RULIT_MediaListAdapter, RULIT_Article), in cp1251: the catalogue's
// books and audio books on section pages (<section>/all/<page>/<order>) and the search (programList.php?page=..&search=..),
// book pages (audio books list their mp3 links; books link a download page whose "html?t" links redirect to the
// files), thumbs and files.
package stubs.sites;

import static stubs.Request.CP1251;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.Catalogue;
import stubs.Catalogue.Item;
import stubs.Request;
import stubs.Response;
import stubs.Site;

public class Rulit implements Site {
    static final String HOST = "http://www.rulit.net/";
    static final int PER_PAGE = 3;
    static final Pattern LIST = Pattern.compile("/(.+/)?all/(\\d+)/\\w*");

    public String[] hosts() {
        return new String[] {"www.rulit.net", "rulit.net"};
    }

    public Response handle(Request req) {
        List<Item> books = new ArrayList<>(Catalogue.byKind("text"));
        books.addAll(Catalogue.byKind("audio"));
        if (req.path.equals("/programList.php"))
            return list(Catalogue.page(Catalogue.search(books, req.param("search", CP1251)), Request.page(req.param("page")), PER_PAGE));
        Matcher m = LIST.matcher(req.path);
        if (m.matches()) return list(Catalogue.page(books, Request.page(m.group(2)), PER_PAGE));
        Item it = Catalogue.find(req.path + "?" + req.query);
        if (it == null || !books.contains(it)) return null;
        if (req.path.equals("/download.html")) { // t=<ext>&id=<id>&f=<name>: the real file is one redirect away
            Response r = Response.status(302);
            r.headers.put("Location", HOST + "files/" + it.id + "/" + req.param("f"));
            return r;
        }
        if (req.path.startsWith("/img/")) return Response.file(req, it.id + ".jpg", 2048);
        if (req.path.startsWith("/files/")) {
            String name = req.path.substring(req.path.lastIndexOf('/') + 1);
            return List.of(it.files).contains(name) ? Response.file(req, name, Catalogue.FILE_SIZE) : null;
        }
        if (req.path.startsWith("/download/")) return download(it);
        return req.path.equals("/books/" + it.slug() + ".html") ? article(it) : null;
    }

    /** rows whose first link is the absolute book link; the title shown is <genre> "<title>" */
    static Response list(List<Item> items) {
        StringBuilder b = new StringBuilder("<html><body><table class=\"program_list\">");
        for (Item it : items) {
            String url = HOST + "books/" + it.slug() + ".html";
            b.append("<tr><td id=\"program_img\"><a href=\"").append(url).append("\"><img src=\"").append(HOST).append(it.thumb())
                .append("\"></a></td><td><span id=\"program_info\"><a href=\"").append(HOST).append("tag/").append(it.id)
                .append("\">").append(it.genre).append("</a></span><span id=\"program_name\"><a href=\"").append(url).append("\">")
                .append(it.title).append("</a></span><span class=\"date_value\">").append(it.year)
                .append("</span><span><a href=\"").append(HOST).append("tag/").append(it.id).append("\">").append(it.country).append("</a></span></td></tr>");
        }
        return Response.html(b.append("</table></body></html>").toString(), CP1251);
    }

    /** audio books: each mp3 link in its own paragraph after a play icon (the app finds them by regex); books: the download button */
    static Response article(Item it) {
        StringBuilder b = new StringBuilder("<html><body><div id=\"program_info_title\">").append(it.title)
            .append("</div><table class=\"program\"><tr><td><img src=\"").append(HOST).append(it.thumb())
            .append("\"></td><td id=\"program_desc\"><p>").append(it.description).append("</p></td></tr></table>")
            .append("<div><span id=\"program_info\">Жанр: <a href=\"").append(HOST).append("tag/").append(it.id).append("\">").append(it.genre)
            .append("</a></span></div><div><span id=\"program_info\">Год: <span class=\"date_value\">").append(it.year).append("</span></span></div>")
            .append("<div><span id=\"program_info\">Страна: <a href=\"").append(HOST).append("tag/").append(it.id).append("\">").append(it.country)
            .append("</a></span></div>");
        if (it.kind.equals("audio"))
            for (String f : it.files) b.append("<p><img src=\"").append(HOST).append("i/play.gif\"><a href=\"").append(HOST).append("files/").append(it.id).append('/').append(f).append("\">Слушать</a></p>");
        else
            b.append("<div><a href=\"").append(HOST).append("download/").append(it.id).append("\"><img src=\"").append(HOST).append("i/button-download.gif\"></a></div>");
        return Response.html(b.append("</body></html>").toString(), CP1251);
    }

    static Response download(Item it) {
        StringBuilder b = new StringBuilder("<html><body>");
        for (String f : it.files)
            b.append("<div><a href=\"").append(HOST).append("download.html?t=").append(f.substring(f.lastIndexOf('.') + 1)).append("&amp;id=")
                .append(it.id).append("&amp;f=").append(f).append("\"><span class=\"download\">").append(f).append("</span></a></div>");
        return Response.html(b.append("</body></html>").toString(), CP1251);
    }
}
