// Stand-in for the native P2P engine com.tvbus.engine.TVCore (libtvcore.so). Plain Java, no
// network beyond 127.0.0.1: run() serves the current "P2P" stream, a generated PCM WAV tone, over
// HTTP on 127.0.0.1:<play port>; start(address) reports onStart/onPrepared and then onInfo stats
// every second. An address containing "dead" fails in onPrepared. Only java.* APIs that Android
// also has are used, so this compiles into the app.
package com.tvbus.engine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class TVCore {
    private static final Charset ASCII = Charset.forName("US-ASCII");
    private static TVCore instance;

    public static synchronized TVCore getInstance() {
        if (instance == null) instance = new TVCore();
        return instance;
    }

    private static final ThreadFactory DAEMON = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "TVCore-standin");
            t.setDaemon(true);
            return t;
        }
    };

    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(DAEMON);
    private final ExecutorService connections = Executors.newCachedThreadPool(DAEMON);

    private volatile TVListener listener;
    private volatile String authUrl, domainSuffix, mkBroker, username, password;
    private volatile int playPort = 8902, servPort, runningMode;

    // Guarded by "this".
    private ServerSocket server;             // open while run() is running
    private CountDownLatch quitLatch = new CountDownLatch(1);
    private long generation;                 // bumped by start/stop/quit to cancel older streams
    private String streamId;                 // the stream being served, null when none
    private byte[] streamBytes;
    private long servedTotal, reportedTotal; // stream bytes sent to the player, and as of the last report
    private int openConnections;

    protected TVCore() {
    }

    public void setTVListener(TVListener l) { listener = l; }
    public void setAuthUrl(String s) { authUrl = s; }
    public void setDomainSuffix(String s) { domainSuffix = s; }
    public void setMKBroker(String s) { mkBroker = s; }
    public void setUsername(String s) { username = s; }
    public void setPassword(String s) { password = s; }
    public void setPlayPort(int p) { playPort = p; }
    public void setServPort(int p) { servPort = p; }
    public void setRunningMode(int m) { runningMode = m; }

    public String getVersion() { return "standin-1.0"; }

    /** Always succeeds; onInited follows once run() has started serving. */
    public int init(android.content.Context c) {
        synchronized (this) {
            if (server == null) quitLatch = new CountDownLatch(1);
        }
        return 0;
    }

    /** Serves the current stream on 127.0.0.1:<play port> and blocks until quit(). */
    public int run() {
        ServerSocket ss;
        CountDownLatch latch;
        synchronized (this) {
            latch = quitLatch;
            if (latch.getCount() == 0) return 0; // quit() came before run(): init() again first
            ss = server;
            if (ss == null) {
                ss = open(playPort);
                if (ss == null) return -1;
                server = ss;
                notifyAll();
            } else {
                ss = null; // already running on another thread: just wait for quit
            }
        }
        if (ss == null) {
            awaitQuietly(latch);
            return 0;
        }
        emit("inited", "{\"tvcore\":0,\"auth\":0,\"mkcache\":0}");
        while (!ss.isClosed()) {
            try {
                final Socket socket = ss.accept();
                connections.execute(new Runnable() {
                    @Override
                    public void run() { serve(socket); }
                });
            } catch (IOException e) {
                break; // closed by quit()
            }
        }
        awaitQuietly(latch);
        return 0;
    }

    /** Starts a stream; after ~300 ms reports onStart + onPrepared, then onInfo every second. */
    public void start(final String address) {
        final long gen;
        synchronized (this) {
            gen = ++generation;
            streamId = null;
            streamBytes = null;
        }
        timer.schedule(new Runnable() {
            @Override
            public void run() { prepare(gen, address == null ? "" : address); }
        }, 300, TimeUnit.MILLISECONDS);
    }

    /** Stops the current stream (if any) and reports onStop. */
    public void stop() {
        boolean wasActive;
        synchronized (this) {
            wasActive = streamId != null;
            generation++;
            streamId = null;
            streamBytes = null;
        }
        if (wasActive) emit("stop", "{}");
    }

    /** Stops everything, frees the play port, reports onQuit; run() returns. */
    public void quit() {
        ServerSocket ss;
        CountDownLatch latch;
        synchronized (this) {
            generation++;
            streamId = null;
            streamBytes = null;
            ss = server;
            server = null;
            latch = quitLatch;
        }
        if (ss != null) {
            try {
                ss.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
        latch.countDown();
        emit("quit", "{}");
    }

    // ── stream simulation ──────────────────────────────────────────────────

    private void prepare(long gen, String address) {
        if (address.contains("dead")) {
            if (current(gen)) emit("prepared", "{\"errno\":-2,\"error\":\"canal indispon\u00edvel\"}");
            return;
        }
        int port;
        String id = streamIdOf(address);
        byte[] wav = wav(id);
        synchronized (this) {
            long deadline = System.currentTimeMillis() + 3000;
            while (server == null && generation == gen && System.currentTimeMillis() < deadline) {
                try {
                    wait(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
            if (generation != gen) return;
            if (server == null) {
                emitLater("prepared", "{\"errno\":-1,\"error\":\"motor n\u00e3o est\u00e1 em execu\u00e7\u00e3o\"}");
                return;
            }
            port = server.getLocalPort();
            streamId = id;
            streamBytes = wav;
            servedTotal = 0;
            reportedTotal = 0;
        }
        emit("start", "{\"peers\":0}");
        emit("prepared", "{\"hls\":\"http://127.0.0.1:" + port + "/" + id + ".wav\"}");
        timer.schedule(new Runnable() {
            @Override
            public void run() { tick(gen); }
        }, 1, TimeUnit.SECONDS);
    }

    /** One onInfo report; reschedules itself while the stream is still the current one. */
    private void tick(final long gen) {
        String info;
        synchronized (this) {
            if (generation != gen || streamId == null) return;
            // Measured on the local server: the player's connections stand for the peers, the bytes
            // sent to it in the last second for the rate, and the share of the stream sent for
            // the buffer. Nothing is uploaded.
            long down = servedTotal - reportedTotal;
            reportedTotal = servedTotal;
            info = "{\"download_rate\":" + down + ",\"upload_rate\":0,\"peers\":" + openConnections
                    + ",\"buffer\":" + (int) Math.min(100, servedTotal * 100 / streamBytes.length)
                    + ",\"download_total\":" + servedTotal + ",\"upload_total\":0}";
        }
        emit("info", info);
        timer.schedule(new Runnable() {
            @Override
            public void run() { tick(gen); }
        }, 1, TimeUnit.SECONDS);
    }

    private synchronized boolean current(long gen) {
        return generation == gen;
    }

    private static String streamIdOf(String address) {
        String s = address.replaceFirst("^[a-zA-Z]+://", "").replaceAll("[^A-Za-z0-9_-]", "_");
        return s.length() == 0 ? "stream" : s;
    }

    private void emitLater(final String kind, final String json) {
        timer.execute(new Runnable() {
            @Override
            public void run() { emit(kind, json); }
        });
    }

    /** Calls the listener outside any lock; a throwing listener does not break the engine. */
    private void emit(String kind, String json) {
        TVListener l = listener;
        if (l == null) return;
        try {
            if (kind.equals("inited")) l.onInited(json);
            else if (kind.equals("prepared")) l.onPrepared(json);
            else if (kind.equals("info")) l.onInfo(json);
            else if (kind.equals("start")) l.onStart(json);
            else if (kind.equals("stop")) l.onStop(json);
            else if (kind.equals("quit")) l.onQuit(json);
        } catch (RuntimeException ignored) {
            // listener problems are not the engine's
        }
    }

    // ── local HTTP server (GET with Range) ─────────────────────────────

    /** Binds 127.0.0.1:port, or an ephemeral port when that one is taken; null on failure. */
    private static ServerSocket open(int port) {
        for (int p : new int[] {port, 0}) {
            try {
                ServerSocket ss = new ServerSocket();
                ss.setReuseAddress(true);
                ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), p));
                return ss;
            } catch (IOException e) {
                // try the next port
            }
        }
        return null;
    }

    private void serve(Socket socket) {
        synchronized (this) {
            openConnections++;
        }
        try {
            socket.setSoTimeout(10000);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), ASCII));
            String requestLine = in.readLine();
            if (requestLine == null) return;
            String range = null;
            for (String line = in.readLine(); line != null && line.length() > 0; line = in.readLine()) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Range")) {
                    range = line.substring(colon + 1).trim();
                }
            }
            String[] parts = requestLine.split(" ");
            String path = parts.length > 1 ? parts[1] : "/";
            byte[] data;
            synchronized (this) {
                data = streamId != null && path.equals("/" + streamId + ".wav") ? streamBytes : null;
            }
            OutputStream out = socket.getOutputStream();
            if (data == null) {
                write(out, "404 Not Found", "text/plain", null, "no such stream\n".getBytes(ASCII));
            } else if (range == null) {
                write(out, "200 OK", "audio/wav", null, data);
                served(data, data.length);
            } else {
                long[] r = parseRange(range, data.length);
                if (r == null) {
                    write(out, "416 Range Not Satisfiable", "text/plain", "bytes */" + data.length, new byte[0]);
                } else {
                    byte[] part = new byte[(int) (r[1] - r[0] + 1)];
                    System.arraycopy(data, (int) r[0], part, 0, part.length);
                    write(out, "206 Partial Content", "audio/wav", "bytes " + r[0] + "-" + r[1] + "/" + data.length, part);
                    served(data, part.length);
                }
            }
            out.flush();
        } catch (IOException ignored) {
            // client went away
        } finally {
            synchronized (this) {
                openConnections--;
            }
            try {
                socket.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }

    private synchronized void served(byte[] data, int bytes) {
        if (data == streamBytes) servedTotal += bytes;
    }

    private static void write(OutputStream out, String status, String type, String contentRange, byte[] body)
            throws IOException {
        StringBuilder h = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n")
                .append("Content-Type: ").append(type).append("\r\n")
                .append("Content-Length: ").append(body.length).append("\r\n")
                .append("Accept-Ranges: bytes\r\n")
                .append("Connection: close\r\n");
        if (contentRange != null) h.append("Content-Range: ").append(contentRange).append("\r\n");
        out.write(h.append("\r\n").toString().getBytes(ASCII));
        out.write(body);
    }

    /** "bytes=a-b" / "bytes=a-" to {from, to} inclusive; null if unsatisfiable. */
    private static long[] parseRange(String header, long length) {
        if (!header.startsWith("bytes=") || header.indexOf(',') >= 0) return null;
        String spec = header.substring(6).trim();
        int dash = spec.indexOf('-');
        if (dash <= 0) return null;
        try {
            long from = Long.parseLong(spec.substring(0, dash).trim());
            String b = spec.substring(dash + 1).trim();
            long to = b.length() == 0 ? length - 1 : Math.min(Long.parseLong(b), length - 1);
            return from > to || from >= length ? null : new long[] {from, to};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** 30 s, 8 kHz, 16-bit mono PCM WAV sine tone; the pitch is derived from the stream id. */
    private static byte[] wav(String id) {
        int rate = 8000, samples = rate * 30, dataLen = samples * 2;
        double freq = 220 + ((id.hashCode() % 12) + 12) % 12 * 40;
        byte[] b = new byte[44 + dataLen];
        int pos = 0;
        pos = ascii(b, pos, "RIFF");
        pos = le(b, pos, 36 + dataLen, 4);
        pos = ascii(b, pos, "WAVEfmt ");
        pos = le(b, pos, 16, 4);
        pos = le(b, pos, 1, 2);          // PCM
        pos = le(b, pos, 1, 2);          // mono
        pos = le(b, pos, rate, 4);
        pos = le(b, pos, rate * 2, 4);   // byte rate
        pos = le(b, pos, 2, 2);          // block align
        pos = le(b, pos, 16, 2);         // bits per sample
        pos = ascii(b, pos, "data");
        pos = le(b, pos, dataLen, 4);
        for (int i = 0; i < samples; i++) {
            pos = le(b, pos, (int) (Math.sin(2 * Math.PI * freq * i / rate) * 8000), 2);
        }
        return b;
    }

    private static int ascii(byte[] b, int pos, String s) {
        for (int i = 0; i < s.length(); i++) b[pos++] = (byte) s.charAt(i);
        return pos;
    }

    private static int le(byte[] b, int pos, int value, int bytes) {
        for (int i = 0; i < bytes; i++) b[pos++] = (byte) (value >> (8 * i));
        return pos;
    }

    private static void awaitQuietly(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
