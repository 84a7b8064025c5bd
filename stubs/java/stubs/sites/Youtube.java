// Stand-in for YouTube as the app reads it: the gdata v2 JSON of a clip (gdata.youtube.com/feeds/api/videos/<id>)
// and of a playlist (feeds/api/playlists/<list>), and the embed and watch pages at www.youtube.com. Clips are the
// catalogue videos' trailers: clip "tr<id>" for an item, playlist "PL<id>" holds "tr<id>-<n>", one per file.
package stubs.sites;

import stubs.Catalogue;
import stubs.Catalogue.Item;
import stubs.Request;
import stubs.Response;
import stubs.Site;

public class Youtube implements Site {
    static final int SECONDS = 95;

    public String[] hosts() {
        return new String[] {"gdata.youtube.com", "www.youtube.com", "youtube.com"};
    }

    public Response handle(Request req) {
        String p = req.path;
        Item it = Catalogue.find(p + "?" + req.query);
        if (it == null || !it.kind.equals("video")) return null;
        String clip = p.substring(p.lastIndexOf('/') + 1);
        if (p.startsWith("/feeds/api/videos/")) return json("{\"entry\":" + entry(it, clip) + "}");
        if (p.startsWith("/feeds/api/playlists/")) {
            StringBuilder b = new StringBuilder("{\"feed\":{\"title\":{\"$t\":\"" + it.title + "\"},\"entry\":[");
            for (int i = 1; i <= it.files.length; i++) b.append(i > 1 ? "," : "").append(entry(it, "tr" + it.id + "-" + i));
            return json(b.append("]}}").toString());
        }
        if (p.startsWith("/embed/") || p.equals("/watch")) {
            String v = req.param("v") != null ? req.param("v") : clip;
            return Response.html("<html><head><title>" + title(it, v) + " - YouTube</title></head><body><h1>" + title(it, v)
                + "</h1><video src=\"http://www.youtube.com/watch?v=" + v + "\"></video></body></html>");
        }
        return null;
    }

    static String title(Item it, String clip) {
        return it.title + ", трейлер" + (clip.contains("-") ? " " + clip.substring(clip.indexOf('-') + 1) : "");
    }

    static String entry(Item it, String clip) {
        return "{\"media$group\":{\"media$player\":{\"url\":\"http://www.youtube.com/watch?v=" + clip + "&feature=youtube_gdata_player\"},"
            + "\"media$title\":{\"$t\":\"" + title(it, clip) + "\",\"type\":\"plain\"},\"yt$duration\":{\"seconds\":\"" + SECONDS + "\"}}}";
    }

    static Response json(String s) {
        return Response.text("application/json; charset=UTF-8", s);
    }
}
