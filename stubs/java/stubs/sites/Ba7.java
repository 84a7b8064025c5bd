// Stand-in for the file catalogue at www.7ba.ru (BA7_MediaListAdapter, BA7_Article): catalogue sections
// (ex/catalog/<n>/<offset>/, the offset stepping by 10 per page) holding the items of the section's kind, the search
// (ex/search/<offset>/, a POST form whose request field arrives percent-encoded, or the same as a GET), file pages
// with one download (and its torrent) and comments, thumbs and files.
package stubs.sites;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.Catalogue;
import stubs.Catalogue.Item;
import stubs.Request;
import stubs.Response;
import stubs.Site;

public class Ba7 implements Site {
    static final String HOST = "http://www.7ba.ru/";
    static final int PER_PAGE = 4;
    static final Pattern LIST = Pattern.compile("/ex/(catalog/(\\d+)|search)/(\\d+)/?");
    /** the app's catalogue numbers of each kind, and the search's extype of each kind */
    static final String[] KINDS = {"video", "audio", "text", "app"};
    static final List<List<String>> SECTIONS = List.of(
        List.of("18", "17", "16", "131", "132", "166", "14", "136", "37", "12", "15", "13"),
        List.of("40", "102", "26", "25", "24", "103"), List.of("43", "101"),
        List.of("32", "150", "148", "145", "144", "143", "141", "140", "139", "138"));
    static final List<String> EXTYPES = List.of("3", "2", "", "4");

    public String[] hosts() {
        return new String[] {"www.7ba.ru", "7ba.ru"};
    }

    public Response handle(Request req) {
        Matcher m = LIST.matcher(req.path);
        if (m.matches()) {
            int page = Integer.parseInt(m.group(3)) / 10 + 1;
            if (m.group(2) != null) {
                for (int k = 0; k < KINDS.length; k++)
                    if (SECTIONS.get(k).contains(m.group(2))) return list(Catalogue.page(Catalogue.byKind(KINDS[k]), page, PER_PAGE));
                return null;
            }
            // form fields of the POST (or query of a GET); the last extype wins, as in the app's form
            String fields = req.query + "&" + new String(req.body, StandardCharsets.ISO_8859_1);
            String query = Request.decode(Request.params(fields, StandardCharsets.UTF_8).getOrDefault("request", ""), StandardCharsets.UTF_8);
            int k = EXTYPES.indexOf(fields.replaceAll(".*extype=([^&]*).*", "$1"));
            return list(Catalogue.page(Catalogue.search(k < 0 ? Catalogue.items() : Catalogue.byKind(KINDS[k]), query), page, PER_PAGE));
        }
        Item it = Catalogue.find(req.path);
        if (it == null) return null;
        if (req.path.startsWith("/t/")) return Response.file(req, it.id + ".jpg", 2048);
        if (req.path.startsWith("/dl/")) {
            String name = req.path.substring(req.path.lastIndexOf('/') + 1);
            return name.equals(it.files[0]) || name.equals(it.files[0] + ".torrent") ? Response.file(req, name, Catalogue.FILE_SIZE) : null;
        }
        return req.path.equals("/ex/file/" + it.id) ? article(it) : null;
    }

    /** the title is both the thumb's alt (lists) and the link text (search); the 5th span is the description */
    static Response list(List<Item> items) {
        StringBuilder b = new StringBuilder("<html><body>");
        for (Item it : items)
            b.append("<div class=\"linkes\" onclick=\"location.href='/ex/file/").append(it.id).append("';\"><img src=\"").append(HOST).append("t/")
                .append(it.id).append(".jpg\" alt=\"").append(it.title).append("\"><a href=\"/ex/file/").append(it.id).append("\">").append(it.title)
                .append("</a><span>").append(it.genre).append("</span><span>").append(it.year).append("</span><span>").append(it.country)
                .append("</span><span>").append(it.files.length).append("</span><span>").append(it.description).append("</span></div>");
        return Response.html(b.append("</body></html>").toString());
    }

    /** two nested contentbox levels; inside, the 4th div is the size and the 5th the description */
    static Response article(Item it) {
        String file = HOST + "dl/" + it.id + "/" + it.files[0];
        return Response.html("<html><head><title>" + it.title + "</title></head><body><div class=\"contentbox\"><div class=\"contentbox\">"
            + "<a href=\"" + HOST + "t/" + it.id + ".jpg\"><img src=\"" + HOST + "t/" + it.id + ".jpg\"></a>"
            + "<div>" + it.genre + "</div><div>" + it.year + "</div><div>" + it.country + "</div><div>Размер: "
            + Catalogue.FILE_SIZE / 1024 + " Kb</div><div>" + it.description + "</div>"
            + "<a class=\"dbutton\" href=\"" + file + "\">Скачать файл</a><a class=\"dbutton\" href=\"" + file + ".torrent\">Скачать torrent</a>"
            + "</div></div><div class=\"msg\"><span>#1</span><span>Гость</span><small><span>[01.02." + it.year + "]</span></small>"
            + "<font>" + it.genre + ", " + it.year + ": спасибо.</font></div></body></html>");
    }
}
