// Stand-in for the vendor's restore-purchase server, which cannot be reached from here: a small HTTP server on this
// machine that answers RestClient's PostEmail. Being a purchase check that no store stands behind, it always answers
// not paid ("Ispaid": "0"). Start it with: java -cp target/classes restoreserver.RestoreServer 8080
package restoreserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class RestoreServer {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/restore", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String email = "";
                for (String field : form.split("&")) {
                    if (field.startsWith("email=")) {
                        email = URLDecoder.decode(field.substring(6), StandardCharsets.UTF_8);
                    }
                }
                byte[] body = ("{\"Email\": \"" + email + "\", \"Ispaid\": \"0\", \"Version\": \"1\"}")
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Restore-purchase stand-in listening on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
