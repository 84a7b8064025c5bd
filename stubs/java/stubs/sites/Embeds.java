// Stand-in for the video embed hosts that MediaArticleFolders resolves (VK is Vk's): each embed shows a catalogue
// video, found by the first item id in its URL, and its files are served at http://<host>/file/<id>/<file name>.
//   sibnet      http://video.sibnet.ru/shell.php?videoid=<id>     page with 'file' : '<url>', h1, td.video_size/time
//   dailymotion http://www.dailymotion.com/embed/video/x<id>      meta og:video and var info = {title, stream_h264_*_url}
//   tvc         http://www.tvc.ru/video/iframe/id/<id>            html5 = {"video": "<url>"}
//   videokub    http://www.videokub.com/embed/<id>                flashvars file:"<url-encoded>", comment:"<title>"
//   moviki      http://www.moviki.ru/embed/<id>/                  video_url: '<url>'; several files: a playlist of
//               get('http://www.moviki.ru/embed/<id>/<n>/?...') pages, each with its video_url
package stubs.sites;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import stubs.Catalogue;
import stubs.Catalogue.Item;
import stubs.Request;
import stubs.Response;
import stubs.Site;

public class Embeds implements Site {
    static final int SECONDS = 5400;

    public String[] hosts() {
        return new String[] {"video.sibnet.ru", "www.dailymotion.com", "www.tvc.ru", "www.videokub.com", "www.moviki.ru"};
    }

    public Response handle(Request req) {
        Item it = Catalogue.find(req.path + "?" + req.query);
        if (it == null || !it.kind.equals("video")) return null;
        String p = req.path;
        String base = "http://" + req.host + "/file/" + it.id + "/";
        String file = base + it.files[0];
        if (p.startsWith("/file/")) {
            String name = p.substring(p.lastIndexOf('/') + 1);
            return List.of(it.files).contains(name) ? Response.file(req, name, Catalogue.FILE_SIZE) : null;
        }
        switch (req.host) {
            case "video.sibnet.ru":
                return page(it.title, "<h1>" + it.title + "</h1><table><tr><td class=\"video_size\">" + Catalogue.FILE_SIZE / 1024
                    + " КБ</td><td class=\"video_time\">01:30:00</td></tr></table>", "player.setup({'file' : '" + file + "', 'image' : ''});");
            case "www.dailymotion.com":
                return page(it.title, "<meta property=\"og:video\" content=\"http://www.dailymotion.com/swf/video/x" + it.id + "?autoPlay=1\">",
                    "var info = {\"title\":\"" + it.title + "\",\"duration\":" + SECONDS + ",\"stream_h264_ld_url\":\"" + base + "ld/" + it.files[0]
                        + "\",\"stream_h264_hq_url\":\"" + base + "hq/" + it.files[0] + "\",\"stream_h264_hd_url\":\"" + base + "hd/" + it.files[0] + "\"};");
            case "www.tvc.ru":
                return page(it.title, "", "var html5 = {\"video\": \"" + file + "\", \"poster\": \"\"};");
            case "www.videokub.com":
                return page(it.title, "", "var flashvars = {st:\"video\",comment:\"" + it.title + "\",file:\""
                    + URLEncoder.encode(file, StandardCharsets.UTF_8) + "\"};");
            default: // moviki: a part page, a single video, or the playlist of a video's parts
                String[] seg = p.split("/");
                if (seg.length > 3 || it.files.length == 1) {
                    int n = seg.length > 3 ? Integer.parseInt(seg[3]) : 1;
                    return n < 1 || n > it.files.length ? null : page(it.title, "", "var flashvars = {video_url: '" + base + it.files[n - 1] + "'};");
                }
                StringBuilder b = new StringBuilder("<div id=\"playlist\"><ul>");
                for (int i = 1; i <= it.files.length; i++)
                    b.append("<li><a href=\"#\" title=\"").append(it.title).append(". Серия ").append(i).append("\">").append(i)
                        .append("</a><script>get('http://www.moviki.ru/embed/").append(it.id).append('/').append(i).append("/?ajax=1');</script></li>");
                return page(it.title, b.append("</ul></div>").toString(), "");
        }
    }

    static Response page(String title, String body, String script) {
        return Response.html("<html><head><title>" + title + "</title></head><body>" + body + "<script>" + script + "</script></body></html>");
    }
}
