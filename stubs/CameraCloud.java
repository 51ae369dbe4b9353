/*
 * Stand-in for the camera cloud that video types 2, 4 and 5 use, which cannot be had here; it is
 * not part of the library. One HTTP server on 127.0.0.1 plays both of the cloud's parts:
 * - the address service: a POST answers, as plain text, a playback address on this server that
 *   carries the request's stime and dur, or the recording window given at start when the request
 *   has none;
 * - the playback server: a GET serves the media file, whatever its query.
 * Start: java stubs/CameraCloud.java <port> <media file> <stime, e.g. 20201013T120000Z> <dur in s>
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CameraCloud {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Files.readAllBytes(Paths.get(args[1])), args[2], args[3]);
        System.out.println("camera cloud stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public static HttpServer start(int port, byte[] media, String stime, String dur) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            byte[] body = media;
            if ("POST".equals(exchange.getRequestMethod())) {
                String request = exchange.getRequestURI().toString();
                body = ("http://127.0.0.1:" + server.getAddress().getPort() + "/playback?stime="
                        + param(request, "stime", stime) + "&dur=" + param(request, "dur", dur))
                        .getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            } catch (IOException e) {
                // the player closed the connection
            }
        });
        // one thread per exchange: a player may leave a download open while it asks for another
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private static String param(String request, String key, String fallback) {
        Matcher matcher = Pattern.compile("[?&]" + key + "=([^&]*)").matcher(request);
        return matcher.find() ? matcher.group(1) : fallback;
    }
}
