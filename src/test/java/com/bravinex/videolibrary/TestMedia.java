package com.bravinex.videolibrary;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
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

    public static HttpServer serve(byte[] body) throws IOException {
        return serve(new AtomicReference<>(body));
    }

    /** Every request's path and query that serve's servers answered. */
    public static final List<String> REQUESTS = new CopyOnWriteArrayList<>();

    /** Serves the body on 127.0.0.1 for every path; 404 while it is null. */
    public static HttpServer serve(AtomicReference<byte[]> body) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            REQUESTS.add(exchange.getRequestURI().toString());
            byte[] bytes = body.get();
            exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (bytes != null) {
                    out.write(bytes);
                }
            } catch (IOException ignored) {
                // the player closed the connection
            }
        });
        // one thread per exchange: a player may leave a download open while it asks for another
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Hosts the fragment in a resumed FragmentActivity; the main looper has not run since. */
    public static ActivityController<FragmentActivity> host(Fragment fragment) {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        return controller;
    }

    /** A touch gesture on the view from (x, y), moved by (dx, dy) in ten steps, then lifted. */
    public static void drag(View view, float x, float y, float dx, float dy) {
        drag(view, x, y, dx, dy, 10, MotionEvent.ACTION_UP);
    }

    /** A touch gesture moved by (dx, dy) in the given steps, ended by lastAction (lift or cancel). */
    public static void drag(View view, float x, float y, float dx, float dy, int steps, int lastAction) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= steps; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / steps, y + dy * i / steps, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, lastAction, x + dx, y + dy, 0));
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

    /** Loopers seen on an earlier step: a looper listed while its own thread still sets it up can't be idled yet. */
    private static final Set<Looper> SEEN_LOOPERS = new HashSet<>();

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()
                    && looper.getThread().getName().startsWith("ExoPlayer") && !SEEN_LOOPERS.add(looper)) {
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
