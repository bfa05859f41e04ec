/*
 * Serves byte arrays from memory on a loopback socket for download tests. The handler records each
 * request, returns 404 for an unknown path, then lets the head of rangeAnswers decide how a ranged
 * request is answered, and otherwise streams the file from the requested offset. hold and release
 * pause a ranged response for the held path after 1024 bytes; all of these share one latch that
 * opens only once. put registers a file and returns its URL on the port the server was bound to.
 */
package com.fennolor.testutil;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Serves files from memory on 127.0.0.1, honouring "Range: bytes=N-". A held file sends its first
 * kilobyte, then waits for release() before the rest.
 */
public class FileServer implements AutoCloseable {
    /**
     * Each entry is the path alone, or the path, a space and the Range value, for example "/a.bin
     * bytes=1024-". The handler adds entries on the server's thread while the test reads them.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Statuses for the next range requests: 200 sends the whole file, others send only the status.
     */
    public final Queue<Integer> rangeAnswers = new ConcurrentLinkedQueue<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * The count is one, so after the first release or close every later held response goes
     * straight through; a path cannot be held a second time.
     */
    private final CountDownLatch gate = new CountDownLatch(1);
    private final HttpServer server;
    private String held;

    public FileServer() throws IOException {
        // Port 0 binds a free port, which put reads back to build URLs.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String range = exchange.getRequestHeaders().getFirst("Range");
            requests.add(path + (range == null ? "" : " " + range));
            byte[] data = files.get(path);
            if (data == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // Only requests that carry a Range header take an answer from the queue; plain
            // requests leave it untouched.
            Integer answer = range == null ? null : rangeAnswers.poll();
            if (answer != null && answer != 200) {
                exchange.sendResponseHeaders(answer, -1);
                exchange.close();
                return;
            } else if (answer != null) {
                // A queued 200 drops the range, so the whole file is sent from byte 0 with status
                // 200 instead of 206.
                range = null;
            }
            // The regex keeps only the digits of the open-ended form: "bytes=1024-" gives 1024.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-", "$1"));
            // For a 3 MiB file requested from 1024, the length sent is 3145728 − 1024 = 3144704.
            exchange.sendResponseHeaders(range == null ? 200 : 206, data.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                // Only ranged requests are held, so a first request without Range for the held
                // path streams in full.
                if (range != null && path.equals(held)) {
                    out.write(data, from, 1024);
                    out.flush();
                    // If nobody releases the gate, the wait gives up after ten seconds and the
                    // rest of the file is sent anyway.
                    gate.await(10, TimeUnit.SECONDS);
                    from += 1024;
                }
                out.write(data, from, data.length - from);
            } catch (InterruptedException | IOException e) {
                // The client went away.
            }
        });
        server.start();
    }

    /**
     * A port on 127.0.0.1 that nothing listens on: an outside server pointed there fails at once.
     */
    public static int closedPort() throws IOException {
        // Closing the socket frees the port, so a connection attempt to it is refused rather than
        // left hanging.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public String put(String path, byte[] data) {
        files.put(path, data);
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void hold(String path) {
        held = path;
    }

    public void release() {
        gate.countDown();
    }

    @Override
    public void close() {
        // The gate is opened before stop(0), so a handler blocked on the latch can finish instead
        // of waiting out its ten seconds.
        release();
        server.stop(0);
    }
}
