/*
 * Stand-in for Discord and the update server (see README), not part of the plugin. It listens on
 * a loopback port: a POST prints "[webhook] BODY" and answers 204, as a Discord webhook does; a GET
 * with ?resource=ID answers the version given for ID, as the update server does, or 404.
 * Usage: WebStandin PORT [ID=VERSION ...]
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class WebStandin {

    private final HttpServer http;

    public WebStandin(int port, Map<String, String> versions, PrintStream out) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> {
            if (exchange.getRequestMethod().equals("POST")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                synchronized (out) {
                    out.println("[webhook] " + body);
                }
                exchange.sendResponseHeaders(204, -1);
            } else {
                String query = exchange.getRequestURI().getQuery();
                String version = query == null ? null : versions.get(query.replaceAll(".*\\bresource=([^&]*).*", "$1"));
                if (version == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    byte[] reply = version.getBytes(StandardCharsets.UTF_8);
                    exchange.sendResponseHeaders(200, reply.length);
                    try (OutputStream body = exchange.getResponseBody()) {
                        body.write(reply);
                    }
                }
            }
            exchange.close();
        });
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> versions = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            versions.put(pair[0], pair[1]);
        }
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        WebStandin web = new WebStandin(Integer.parseInt(args[0]), versions, out);
        out.println("Web stand-in listening on 127.0.0.1:" + web.getPort());
    }
}
