/*
 * Stands in for the maker's web host: the image host that serves the category pictures at
 * data/app/learnlanguages/image/<image>.jpg and the app-list server behind data/app/apps.json.
 * A loopback HTTP server on 127.0.0.1 that answers a GET with the file at the same path under a
 * folder (stubs/stubhost/files), or 404 when there is none.
 */
package stubhost;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class MakerHostServer {
    private final HttpServer server;

    private MakerHostServer(HttpServer server) {
        this.server = server;
    }

    public static MakerHostServer start(int port, final File root) {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath());
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            String name = file.getName();
            exchange.getResponseHeaders().set("Content-Type", name.endsWith(".jpg") ? "image/jpeg"
                    : name.endsWith(".json") ? "application/json" : "application/octet-stream");
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        return new MakerHostServer(server);
    }

    public void stop() {
        server.stop(0);
    }
}
