// Stand-in for www.myzuka.ru (see README), a music site: album lists at [Genre/<name>/]Page<N> (N from 1, one album a
// page), a single-page search at /Search?searchText=..., album pages at /Album/<id>/<slug> with one row per track,
// the play URL of a track (/Song/GetPlayFileUrl/<tid>, a JSON string), the track files (/stream/<tid>.mp3) and the
// covers (/i/<id>.jpg). Track id tid = album id * 10 + n (n from 1).
package stubs.sites;

import java.util.List;

import stubs.Catalogue;
import stubs.Request;
import stubs.Response;
import stubs.Site;

public class Myzuka implements Site {
    static final int PER_PAGE = 1;
    static final String HOST = "http://www.myzuka.ru";

    @Override
    public String[] hosts() {
        return new String[] {"www.myzuka.ru", "myzuka.ru"};
    }

    @Override
    public Response handle(Request req) {
        String path = req.path;
        List<Catalogue.Item> albums = Catalogue.byKind("audio");
        if (path.equals("/Search")) return list(Catalogue.search(albums, req.param("searchText")));
        if (path.matches("(/Genre/[^/]+)?/Page\\d+")) {
            return list(Catalogue.page(albums, Integer.parseInt(path.substring(path.lastIndexOf("/Page") + 5)), PER_PAGE));
        }
        if (path.startsWith("/Song/GetPlayFileUrl/") || path.startsWith("/stream/")) {
            String tid = path.replaceAll(".*/(\\d{1,7})(\\.mp3)?$", "$1");
            String name = tid.matches("\\d+") ? track(Integer.parseInt(tid)) : null;
            if (name == null) return null;
            return path.startsWith("/stream/") ? Response.file(req, name, Catalogue.FILE_SIZE)
                    : Response.text("application/json; charset=utf-8", "\"" + HOST + "/stream/" + tid + ".mp3?t=" + tid.hashCode() + "\\u0026h=" + Integer.toHexString(tid.hashCode()) + "\"");
        }
        Catalogue.Item item = Catalogue.find(path);
        if (item == null || !item.kind.equals("audio")) return null;
        if (path.startsWith("/i/")) return Response.file(req, path.substring(3), Catalogue.FILE_SIZE);
        return path.equals(href(item)) ? album(item) : null;
    }

    /** the file name of track tid, or null */
    static String track(int tid) {
        Catalogue.Item i = Catalogue.byId(tid / 10);
        return i == null || !i.kind.equals("audio") || tid % 10 < 1 || tid % 10 > i.files.length ? null : i.files[tid % 10 - 1];
    }

    static String href(Catalogue.Item i) {
        return "/Album/" + i.id + "/" + i.slug();
    }

    static String page(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    static Response list(List<Catalogue.Item> items) {
        StringBuilder b = new StringBuilder("<table class=\"rectable\"><tr><th></th><th>Исполнитель</th><th>Альбом</th><th>Год</th></tr>");
        for (Catalogue.Item i : items)
            b.append("<tr><td><img src=\"").append(HOST).append("/i/").append(i.id).append(".jpg\"></td><td><a href=\"/Artist/").append(i.id)
                    .append("/Various\">Разные исполнители</a></td><td><a href=\"").append(href(i)).append("\">").append(i.title)
                    .append("</a></td><td>").append(i.year).append("</td></tr>");
        return Response.html(page("Музыка", b.append("</table>").toString()));
    }

    static Response album(Catalogue.Item i) {
        StringBuilder b = new StringBuilder("<h1 class=\"green\">Разные исполнители - ").append(i.title).append("</h1><img class=\"albumfoto\" src=\"")
                .append(HOST).append("/i/").append(i.id).append(".jpg\"><div class=\"in2\"><table><tr><td>Дата релиза: 01.01.").append(i.year)
                .append("<br>Жанр: <a class=\"link_orange\" href=\"/Genre/").append(i.id).append("\">").append(i.genre)
                .append("</a><br>Тип: Сборник<br></td></tr></table></div><table class=\"tracks\">");
        for (int n = 1; n <= i.files.length; n++) {
            int tid = i.id * 10 + n;
            String name = i.files[n - 1];
            // Each track's length is the fixed pattern 03:4<n> and its bitrate is always 320 kbps,
            // where the live site shows each track's own values. The release date is always 1
            // January of the item's year.
            b.append("<tr id=\"trSong_").append(tid).append("\"><td><img id=\"play_").append(tid).append("\" src=\"/i/play.png\"></td><td>").append(n)
                    .append("</td><td class=\"tdTitleSond\"><a href=\"/Song/").append(tid).append("/").append(i.slug()).append("\">")
                    .append(name, name.indexOf('.') + 1, name.lastIndexOf('.')).append("</a></td><td></td><td>03:4").append(n)
                    .append("</td><td>").append(Catalogue.FILE_SIZE / 1024).append(" Kb</td><td>320 kbps</td></tr>");
        }
        return Response.html(page(i.title, b.append("</table>").toString()));
    }
}
