// Stand-in for uakino.net (see README), a video-only site: section lists (category/video/<n>?&offset=K, 16 per
// page step), searches (search_result.php?&search_id=...&offset=K, 30 per page step), articles at /video/<id>-<slug>,
// the og:video player page (/player/<id>) with its flashvars file, the video files (/m/<id>.mp4) and the images
// (/i/cover-NNN/<id>.jpg, /s/<id>-N.jpg).
package stubs.sites;

import java.util.List;

import stubs.Catalogue;
import stubs.Request;
import stubs.Response;
import stubs.Site;

/**
 * Serves uakino-style pages from the catalogue's video items. Image and /m/ paths return a file,
 * sized Catalogue.FILE_SIZE, for a catalogue item: /m/ gives the item's first file, images give
 * the name after the last slash. Search and category requests render list pages of four items.
 * Player and article paths need a video item. Other requests get null.
 */
public class Uakino implements Site {
    static final int PER_PAGE = 4;
    static final String HOST = "http://uakino.net";

    @Override
    public String[] hosts() {
        return new String[] {"uakino.net", "www.uakino.net"};
    }

    @Override
    public Response handle(Request req) {
        String path = req.path;
        Catalogue.Item item = Catalogue.find(path);
        List<Catalogue.Item> videos = Catalogue.byKind("video");
        if (path.startsWith("/i/") || path.startsWith("/s/") || path.startsWith("/m/")) {
            return item == null ? null : Response.file(req, path.startsWith("/m/") ? item.files[0] : path.substring(path.lastIndexOf('/') + 1), Catalogue.FILE_SIZE);
        }
        if (path.equals("/search_result.php")) return list(Catalogue.search(videos, req.param("search_id")), req.param("offset"), 30);
        if (path.startsWith("/category/")) return list(videos, req.param("offset"), 16);
        if (item == null || !item.kind.equals("video")) return null;
        if (path.startsWith("/player/")) {
            return Response.html("<html><head><title>player</title></head><body><div id=\"player\"></div><script type=\"text/javascript\">"
                    + "var flashvars = {\"file\":\"http%3A%2F%2Fuakino.net%2Fm%2F" + item.id + ".mp4\",\"st\":\"video\"};</script></body></html>");
        }
        if (path.startsWith("/video/")) return article(item);
        return null;
    }

    static Response list(List<Catalogue.Item> from, String offset, int step) {
        int k;
        try {
            k = Integer.parseInt(offset);
        } catch (RuntimeException e) {
            k = 0;
        }
        StringBuilder b = new StringBuilder("<div class=\"media_list\">");
        for (Catalogue.Item i : Catalogue.page(from, k / step + 1, PER_PAGE)) {
            b.append("<div class=\"media_line_item\"><a href=\"/video/").append(i.slug()).append("\"><img src=\"").append(HOST)
                    .append("/i/cover-170/").append(i.id).append(".jpg\" title=\"").append(i.title).append("\"></a><ul>")
                    .append("<li><strong>Жанр:</strong> ").append(i.genre).append("</li><li><strong>В ролях:</strong> ")
                    .append(i.country).append("</li><li><strong>Описание:</strong> ").append(i.description).append("</li></ul></div>");
        }
        return Response.html("<html><head><title>uakino</title></head><body>" + b + "</div></body></html>");
    }

    static Response article(Catalogue.Item i) {
        return Response.html("<html><head><title>" + i.title + "</title><meta property=\"og:image\" content=\"" + HOST + "/i/cover-120/"
                + i.id + ".jpg\"><meta property=\"og:video\" content=\"" + HOST + "/player/" + i.id + "\"></head><body>"
                + "<h1>" + i.title + " смотреть онлайн</h1><div id=\"media_description\">" + i.description + "</div>"
                + "<ul class=\"media_info\"><li>Информация</li><li><span>Год:</span><i>" + i.year + "</i></li><li><span>Жанр:</span><i>"
                + i.genre + "</i></li><li><span>Страна:</span><i>" + i.country + "</i></li></ul>"
                + "<ul class=\"screenshots\"><li>Кадры</li><li><a href=\"" + HOST + "/s/" + i.id + "-1.jpg\"><img src=\"" + HOST + "/s/" + i.id
                + "-1s.jpg\"></a></li><li><a href=\"" + HOST + "/s/" + i.id + "-2.jpg\"><img src=\"" + HOST + "/s/" + i.id + "-2s.jpg\"></a></li></ul>"
                + "</body></html>");
    }
}
