// Stand-in for the catalogue sites, embed hosts and file hosts the app reads (see README).
// A small HTTP/1.1 server on 127.0.0.1:80; stubs/hosts points the sites' host names here
// (-Djdk.net.hosts.file). It reads request lines as the app really sends them, raw spaces included.
package stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubs.sites.*;

public class StubSites {
    /** every site of the stand-in, one class each in stubs.sites */
    static final Site[] SITES = {
        new Exua(), new Fsua(), new Uakino(), new Kadra24(), new Kinoray(), new Kinobig(), new Myzuka(), new Vk(),
        new Youtube(), new Kinopoisk(), new Updater(), new Rulit(), new Etextlib(), new Ba7(), new Ekranka(), new Molot(),
        new Treetv(), new Stepashka(), new Baskino(), new Cinemahd(), new Kinolive(), new Nowfilms(), new Filmsonline(),
        new Myhit(), new Hd720(), new Embeds(),
    };

    private static StubSites running;
    private final Map<String, Site> byHost = new HashMap<>();
    private final ServerSocket socket;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-sites");
        t.setDaemon(true);
        return t;
    });

    /** starts the stand-in once per JVM; later calls return the running one */
    public static synchronized StubSites start() throws IOException {
        if (running == null) running = new StubSites(80);
        return running;
    }

    private StubSites(int port) throws IOException {
        for (Site s : SITES)
            for (String h : s.hosts()) byHost.put(h.toLowerCase(Locale.ROOT), s);
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::acceptLoop, "stub-sites-accept");
        accept.setDaemon(true);
        accept.start();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket c = socket.accept();
                pool.execute(() -> serve(c));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket c) {
        try (Socket conn = c) {
            conn.setSoTimeout(20000);
            InputStream in = new BufferedInputStream(conn.getInputStream());
            String line = readLine(in);
            if (line == null || line.isEmpty()) return;
            int sp = line.indexOf(' ');
            int ver = line.lastIndexOf(" HTTP/");
            String method = line.substring(0, sp);
            String target = ver > sp ? line.substring(sp + 1, ver) : line.substring(sp + 1);
            Map<String, String> headers = new LinkedHashMap<>();
            for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                int colon = h.indexOf(':');
                if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
            }
            // Only Content-Length is read for a request body, so a chunked body, which HTTP/1.1
            // allows, is not decoded.
            int len = Integer.parseInt(headers.getOrDefault("content-length", "0"));
            byte[] body = in.readNBytes(len);
            Request req = new Request(method, target, headers, body);
            Response res;
            Site site = byHost.get(req.host);
            try {
                res = site == null ? null : site.handle(req);
            } catch (Exception e) {
                e.printStackTrace();
                res = Response.status(500);
            }
            if (res == null) res = Response.status(404);
            write(conn.getOutputStream(), res, !"HEAD".equals(method));
        } catch (IOException ignored) {
            // client went away
        }
    }

    private static void write(OutputStream out, Response res, boolean withBody) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(res.status).append(res.status < 300 ? " OK" : " Error").append("\r\n");
        head.append("Content-Type: ").append(res.contentType).append("\r\n");
        head.append("Content-Length: ").append(res.body.length).append("\r\n");
        for (Map.Entry<String, String> e : res.headers.entrySet()) head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        // Every answer closes its connection, so unlike a keep-alive HTTP/1.1 server this serves
        // one request per connection, and the reason phrase is only OK or Error.
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (withBody) out.write(res.body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int ch;
        while ((ch = in.read()) != -1 && ch != '\n') if (ch != '\r') b.write(ch);
        if (ch == -1 && b.size() == 0) return null;
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    /** runs the stand-in alone until killed */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in sites on 127.0.0.1:80");
        Thread.currentThread().join();
    }
}
