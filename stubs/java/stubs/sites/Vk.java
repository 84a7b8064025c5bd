// Stand-in for the vk.com video embed host (see README): the video_ext.php player page that
// MediaArticleVK.ParseVKEmbedURL and MediaArticleFolders.GetDataVK read, and the quality files it links.
// URL contract for the sites that embed it: http://vk.com/video_ext.php?oid=<part, 1-based>&id=<catalogue id>&hash=<any>
// (a missing or out-of-range part is 1); the files are http://cs1.vk.me/v/<id>/<part>.<quality>.mp4.
package stubs.sites;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import stubs.Catalogue;
import stubs.Request;
import stubs.Response;
import stubs.Site;

public class Vk implements Site {
    static final int[] QUALITIES = {240, 360, 720};

    @Override
    public String[] hosts() {
        return new String[] {"vk.com", "www.vk.com", "cs1.vk.me"};
    }

    /** the embed URL of one part of an item, as the sites' pages link it */
    public static String embed(Catalogue.Item item, int part) {
        return "http://vk.com/video_ext.php?oid=" + part + "&id=" + item.id + "&hash=" + Integer.toHexString(item.id * 31 + part);
    }

    @Override
    public Response handle(Request req) {
        if (req.path.startsWith("/v/")) { // /v/<id>/<part>.<quality>.mp4
            String[] seg = req.path.split("/");
            Catalogue.Item item = seg.length == 4 ? Catalogue.find(seg[2]) : null;
            if (item == null) return null;
            return Response.file(req, seg[3], Catalogue.FILE_SIZE);
        }
        if (!req.path.equals("/video_ext.php")) return null;
        Catalogue.Item item = Catalogue.find(String.valueOf(req.param("id")));
        if (item == null || !item.kind.equals("video")) return null;
        int part;
        try {
            part = Integer.parseInt(req.param("oid"));
        } catch (NumberFormatException e) {
            part = 1;
        }
        if (part < 1 || part > item.files.length) part = 1;
        String title = item.title + (item.files.length > 1 ? " Серия " + part : "");
        StringBuilder vars = new StringBuilder("md_title=").append(URLEncoder.encode(title, StandardCharsets.UTF_8))
                .append("&amp;no_flv=1&amp;duration=").append(3600 + item.id * 10);
        for (int q : QUALITIES)
            vars.append("&amp;url").append(q).append("=http://cs1.vk.me/v/").append(item.id).append('/').append(part).append('.').append(q).append(".mp4");
        return Response.html("<html><head><title>" + title + "</title></head><body><div id=\"video_player\"><object type=\"application/x-shockwave-flash\">"
                + "<param name=\"flashvars\" value=\"" + vars + "\"></object></div>"
                + "<script>var video_title = '" + title + "';</script></body></html>");
    }
}
