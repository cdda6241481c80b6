// Stand-in for the app's update server (its own backend, not reachable here). Run it on this machine:
//   java stubs/updateserver/UpdateServer.java <port> <newest version> <apk file>
// GET /api/kaya/appVersion?version=...&type=coin answers the newest version with a download URL that
// points back at this server, which serves the APK file with its length.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class UpdateServer {
    public static void main(String[] args) throws IOException {
        final int port = Integer.parseInt(args[0]);
        final String newVersion = args[1];
        final Path apk = Paths.get(args[2]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/kaya/appVersion", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The query's version and type are only logged, so every caller is offered
                // newVersion with forceUpdate false, whatever version it already runs.
                String query = exchange.getRequestURI().getQuery();
                String downloadUrl = "http://127.0.0.1:" + port + "/download/" + apk.getFileName();
                String json = "{\"bizCode\":1,\"msg\":\"ok\",\"data\":{\"newVersion\":\"" + newVersion
                        + "\",\"newVersionNotice\":\"Version " + newVersion + " is available\""
                        + ",\"newVersionDownloadUrl\":\"" + downloadUrl + "\""
                        + ",\"serviceNotice\":\"\",\"forceUpdate\":false}}";
                System.out.println("appVersion " + query + " -> " + newVersion);
                send(exchange, "application/json;charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/download/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                System.out.println("download " + apk);
                send(exchange, "application/vnd.android.package-archive", Files.readAllBytes(apk));
            }
        });
        server.start();
        System.out.println("update server on http://127.0.0.1:" + port + ", newest version " + newVersion);
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
