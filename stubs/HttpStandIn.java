/*
 * HTTP stand-in for two servers that cannot be had here: the InfluxDB v2 write API (influx.url)
 * and the platform's linkage service (linkage.handleTerminalEvent.url).
 * Run: java stubs/HttpStandIn.java PORT. It answers every request 204 and prints the method, the
 * path with its query, and the body.
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class HttpStandIn {

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n" + body);
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
    }
}
