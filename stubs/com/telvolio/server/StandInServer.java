package com.telvolio.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;

/**
 * Stands in for the app's own server (the addresses in R.string.api_adve and R.string.api_updata).
 * Answers from the data files in its folder (stubs/server by default):
 * <ul>
 * <li>/api/adve?type=ad|sidead gives adve_&lt;type&gt;.json (splash ad, left menu ad),</li>
 * <li>/api/update gives update.json,</li>
 * <li>/files/&lt;name&gt; gives files/&lt;name&gt;, the pictures and the package those answers name.</li>
 * </ul>
 * Anything else, or a file that is not there, is a 404.
 */
public class StandInServer {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 18080;
    public static final String DEFAULT_DATA_DIR = "stubs/server";

    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        start(new File(args.length > 0 ? args[0] : DEFAULT_DATA_DIR));
        System.out.println("Stand-in server on http://" + HOST + ":" + PORT + "/");
    }

    public static synchronized void start() throws IOException {
        start(new File(DEFAULT_DATA_DIR));
    }

    public static synchronized void start(final File dataDir) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
        server.createContext("/api/adve", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String type = queryParam(exchange, "type");
                if (type == null || !type.matches("[a-z]+")) {
                    send(exchange, null, null);
                    return;
                }
                send(exchange, new File(dataDir, "adve_" + type + ".json"), "application/json; charset=utf-8");
            }
        });
        server.createContext("/api/update", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, new File(dataDir, "update.json"), "application/json; charset=utf-8");
            }
        });
        server.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/files/".length());
                if (name.isEmpty() || name.contains("/") || name.contains("..")) {
                    send(exchange, null, null);
                    return;
                }
                send(exchange, new File(new File(dataDir, "files"), name), contentType(name));
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static String queryParam(HttpExchange exchange, String key) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(key)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".json")) {
            return "application/json; charset=utf-8";
        } else if (name.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }

    /**
     * Sends the file with its length, or a 404 when there is none.
     */
    private static void send(HttpExchange exchange, File file, String type) throws IOException {
        try {
            if (file == null || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } finally {
            exchange.close();
        }
    }
}
