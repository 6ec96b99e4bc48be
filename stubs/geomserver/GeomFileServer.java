package geomserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for the location SDK's map-data host, which can't be reached here: a small HTTP file
 * server on this machine's loopback that serves the map-data zips ({name}.zip) of one folder, with
 * GET and HEAD and a Last-Modified header from each file's time, as HttpFileCache fetches them.
 * Run: java -cp target/classes geomserver.GeomFileServer FOLDER [PORT] (port 8093 unless given),
 * and point the app's meta-data com.draradex.android.sdk.GEOM_URL at http://localhost:PORT.
 */
public final class GeomFileServer implements HttpHandler {
    final File dir;
    final HttpServer server;

    public GeomFileServer(File dir, int port) throws IOException {
        this.dir = dir;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** The base URL the map data is served under. */
    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        File file = new File(dir, name);
        String method = exchange.getRequestMethod();
        boolean head = "HEAD".equals(method);

        if (name.contains("/") || !name.endsWith(".zip") || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
        } else if (!head && !"GET".equals(method)) {
            exchange.sendResponseHeaders(405, -1);
        } else {
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            exchange.getResponseHeaders().set("Content-Type", "application/zip");
            exchange.getResponseHeaders().set("Last-Modified", format.format(new Date(file.lastModified())));
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, head ? -1 : body.length);
            if (!head) {
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(body);
                }
            }
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        GeomFileServer server = new GeomFileServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8093);
        System.out.println("Serving map data from " + args[0] + " at " + server.getUrl());
    }
}
