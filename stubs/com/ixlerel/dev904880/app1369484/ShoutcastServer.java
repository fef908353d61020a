package com.ixlerel.dev904880.app1369484;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for a Shoutcast-style stream server, which can't be had here: on this machine's
 * loopback it serves a live stream at "/" and the status line at "/7.html" from its own state
 * (the listeners connected, the peak, the current song).
 */
public final class ShoutcastServer implements AutoCloseable {
    private final ServerSocket socket;
    private final Set<Socket> listeners = ConcurrentHashMap.newKeySet();
    private volatile int peakListeners;
    private volatile String song;
    private volatile boolean statusPageServed = true;
    private volatile int statusRequests;
    private final int maxListeners;
    private final int bitrate;

    public ShoutcastServer(final int port, final String song, final int maxListeners, final int bitrate) throws IOException {
        this.socket = new ServerSocket(port, 16, InetAddress.getLoopbackAddress());
        this.song = song;
        this.maxListeners = maxListeners;
        this.bitrate = bitrate;
        final Thread acceptor = new Thread(this::accept, "ShoutcastServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String getAddress() {
        return "http://localhost:" + socket.getLocalPort();
    }

    public void setSong(final String song) {
        this.song = song;
    }

    /**
     * Whether /7.html is served; without it the server answers 404, as one with its status page
     * turned off does.
     */
    public void setStatusPageServed(final boolean served) {
        statusPageServed = served;
    }

    public int getStatusRequests() {
        return statusRequests;
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                final Socket client = socket.accept();
                final Thread handler = new Thread(() -> serve(client), "ShoutcastServer client");
                handler.setDaemon(true);
                handler.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(final Socket client) {
        try {
            final BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII));
            final String[] request = String.valueOf(in.readLine()).split(" ");
            for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                // the headers are not needed
            }
            final OutputStream out = client.getOutputStream();
            final String path = request.length > 1 ? request[1] : "";
            if (path.equals("/7.html")) {
                statusRequests++;
                // The fields follow the Shoutcast /7.html order, but this stub always reports
                // stream status 1 and repeats the current listener count as the unique count,
                // which the real server tracks separately.
                final String body = statusPageServed ? "<html><body>" + listeners.size() + ",1," + peakListeners + "," + maxListeners
                        + "," + listeners.size() + "," + bitrate + "," + song + "</body></html>" : "Not found";
                out.write(((statusPageServed ? "HTTP/1.0 200 OK" : "HTTP/1.0 404 Not Found") + "\r\nContent-Type: text/html\r\n\r\n" + body)
                        .getBytes(StandardCharsets.UTF_8));
                client.close();
            } else if (path.equals("/") || path.equals("/;")) {
                listeners.add(client);
                peakListeners = Math.max(peakListeners, listeners.size());
                // A Shoutcast server answers a listener with an ICY status line and icy- headers;
                // this stub sends a plain HTTP/1.0 header instead.
                out.write("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                // Silence until the listener leaves.
                final byte[] silence = new byte[bitrate * 125 / 4];
                while (!client.isClosed()) {
                    out.write(silence);
                    out.flush();
                    Thread.sleep(250);
                }
            } else {
                out.write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                client.close();
            }
        } catch (IOException | InterruptedException e) {
            // the listener left
        } finally {
            listeners.remove(client);
        }
    }

    @Override
    public void close() throws IOException {
        socket.close();
        for (final Socket listener : listeners) {
            listener.close();
        }
    }
}
