// Stand-in for the platform's cloud-injection server, which cannot be reached from here.
// Run: java stubs/CloudServer.java PORT FOLDER (FOLDER holds <packageName>.json configs and the served files).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CloudServer {

    public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final HttpServer server;
    private final File folder;

    public CloudServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new CloudServer(Integer.parseInt(args[0]), new File(args[1]));
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int code = 200;
        byte[] body;
        if (path.equals("/api/platform/v1/cloud-injection/info")) {
            File config = new File(folder, decode(exchange.getRequestURI().getRawQuery()).get("packageName") + ".json");
            String answer = config.isFile() ? "{\"status\":1,\"content\":" + new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8) + "}" : "{\"status\":0}";
            body = answer.getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/api/platform/v1/cloud-injection/report")) {
            Map<String, String> report = decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reports.add(report);
            System.out.println("report " + report);
            body = "{\"status\":1}".getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(folder, path);
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else {
                code = 404;
                body = new byte[0];
            }
        }
        exchange.sendResponseHeaders(code, body.length > 0 ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> decode(String form) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : form == null ? new String[0] : form.split("&")) {
            int split = pair.indexOf('=');
            fields.put(URLDecoder.decode(pair.substring(0, split), "UTF-8"), URLDecoder.decode(pair.substring(split + 1), "UTF-8"));
        }
        return fields;
    }
}
