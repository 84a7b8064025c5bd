// Stand-in for the update page LazyMediaUpdater reads (updates.example/p/downloads.html): it names version 1.10,
// newer than the app's versionName 1.0 (compared number by number), and links the package, served with its
// Content-Length (over the 1000000 bytes the updater asks of it). The bytes are not a signed package, so the
// updater's signature check refuses to install them.
package stubs.sites;

import stubs.Request;
import stubs.Response;
import stubs.Site;

public class Updater implements Site {
    static final String VERSION = "1.10";
    static final String APK = "LazyMedia-" + VERSION + ".apk";
    static final int APK_SIZE = 1200 * 1024;

    public String[] hosts() {
        return new String[] {"updates.example"};
    }

    public Response handle(Request req) {
        if (req.path.equals("/p/downloads.html"))
            return Response.html("<html><head><title>LazyMedia</title></head><body><h1>LazyMedia</h1><p>Версия: <b id=\"lazymedia_ver\">" + VERSION
                + "</b></p><ul id=\"lazymedia_urls\"><li><a href=\"http://updates.example/p/" + APK + "\">" + APK + "</a></li></ul></body></html>");
        if (!req.path.equals("/p/" + APK)) return null;
        Response r = Response.file(req, APK, APK_SIZE);
        r.contentType = "application/vnd.android.package-archive";
        return r;
    }
}
