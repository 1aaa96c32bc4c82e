// Replacement for the app's remote config server (api/queryConfigByKey), JDK only. Start with
// `java stubs/configserver/ConfigServer.java [port] [dataDir]` (defaults 8765 and
// stubs/configserver/data) or in-process with ConfigServer.start(port, dataDir).
package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Answers POST /api/queryConfigByKey with the file &lt;dataDir&gt;/&lt;key&gt;.json, the key being
 * the form field "key"; a key without a file answers {"code":404,...}.
 */
public class ConfigServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        String dataDir = args.length > 1 ? args[1] : "stubs/configserver/data";
        start(port, dataDir);
        System.out.println("Config server on http://localhost:" + port + "/ serving " + dataDir);
    }

    /**
     * Serves on the loopback address until the returned server's stop(0) is called.
     */
    public static HttpServer start(int port, String dataDir) throws IOException {
        Path dir = Paths.get(dataDir).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/queryConfigByKey", exchange -> answer(exchange, dir));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Path dir) throws IOException {
        String key = null;
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2 && "key".equals(URLDecoder.decode(parts[0], StandardCharsets.UTF_8))) {
                key = URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
            }
        }
        // A key names a file directly inside the data folder.
        Path file = key == null ? null : dir.resolve(key + ".json").normalize();
        byte[] json = file != null && dir.equals(file.getParent()) && Files.isRegularFile(file)
                ? Files.readAllBytes(file)
                : "{\"code\":404,\"msg\":\"no config for key\"}".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, json.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(json);
        }
    }
}
