package com.bravinex.videolibrary;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test media: a silent WAV made in memory, a loopback HTTP server for it, and a clock that steps
 * the main looper and ExoPlayer's playback looper together.
 */
public final class TestMedia {
    private TestMedia() {
    }

    /** A mono 8 kHz 16-bit silent WAV of the given length. */
    public static byte[] wav(int seconds) {
        int data = 8000 * 2 * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(data);
        return b.array();
    }

    /** Serves body on 127.0.0.1 for every path but /missing, which answers 404. */
    public static HttpServer serve(byte[] body) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean missing = exchange.getRequestURI().getPath().equals("/missing");
            exchange.sendResponseHeaders(missing ? 404 : 200, missing ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (!missing) {
                    out.write(body);
                }
            } catch (IOException ignored) {
                // the player closed the connection
            }
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Steps player time in 10 ms slices until done or maxMs of player time have passed. */
    public static boolean runUntil(BooleanSupplier done, long maxMs) {
        for (long t = 0; t < maxMs && !done.getAsBoolean(); t += 10) {
            step();
        }
        return done.getAsBoolean();
    }

    public static void run(long ms) {
        for (long t = 0; t < ms; t += 10) {
            step();
        }
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()
                    && looper.getThread().getName().startsWith("ExoPlayer")) {
                shadowOf(looper).idle();
            }
        }
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
