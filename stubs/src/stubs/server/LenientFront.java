/*
 * Part of the publisher-server stand-in: the socket the code's requests reach. The SDK's REST client
 * sends GET parameters unencoded (a third-party token's JSON text, for example), which the
 * publisher's servers take as they come but the JDK's HttpServer refuses (400, not a URI). This front
 * listens where the server should, percent-encodes the characters a URI may not hold in each
 * request line, and passes everything else through unchanged to the HttpServer, which listens on a
 * free loopback port instead.
 */
package stubs.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

final class LenientFront {
    private LenientFront() {}

    /** Listens on host:port and returns the loopback address the HttpServer is to bind. */
    static InetSocketAddress open(String host, int port) throws IOException {
        ServerSocket front = new ServerSocket(port, 50, InetAddress.getByName(host));
        InetSocketAddress inner;
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            inner = new InetSocketAddress(InetAddress.getLoopbackAddress(), free.getLocalPort());
        }
        daemon(() -> {
            while (true) {
                Socket client = front.accept();
                daemon(() -> relay(client, inner));
            }
        });
        return inner;
    }

    private interface Job {
        void run() throws IOException;
    }

    private static void daemon(Job job) {
        Thread t = new Thread(() -> {
            try {
                job.run();
            } catch (IOException ignored) {
                // the connection ended
            }
        }, "publisher-server-front");
        t.setDaemon(true);
        t.start();
    }

    /** Each request: its line mended, its head and body (Content-Length) as sent; replies as they come. */
    private static void relay(Socket client, InetSocketAddress inner) throws IOException {
        try (Socket c = client; Socket server = new Socket(inner.getAddress(), inner.getPort())) {
            daemon(() -> {
                try (Socket s = server; Socket cl = client) {
                    s.getInputStream().transferTo(cl.getOutputStream());
                }
            });
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream out = new BufferedOutputStream(server.getOutputStream());
            for (String line; (line = readLine(in)) != null; ) {
                StringBuilder head = new StringBuilder(mend(line)).append("\r\n");
                long length = 0;
                for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                    head.append(h).append("\r\n");
                    if (h.regionMatches(true, 0, "Content-Length:", 0, 15)) {
                        length = Long.parseLong(h.substring(15).trim());
                    }
                }
                out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
                byte[] body = new byte[8192];
                for (long left = length; left > 0; ) {
                    int n = in.read(body, 0, (int) Math.min(body.length, left));
                    if (n < 0) {
                        return;
                    }
                    out.write(body, 0, n);
                    left -= n;
                }
                out.flush();
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b < 0) {
                return null;
            }
            line.write(b);
        }
        String s = line.toString(StandardCharsets.ISO_8859_1);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    /** "GET /a?b={"c"} HTTP/1.1" -> "GET /a?b=%7B%22c%22%7D HTTP/1.1" (bytes above 0x7e too). */
    private static String mend(String requestLine) {
        int from = requestLine.indexOf(' ') + 1, to = requestLine.lastIndexOf(' ');
        if (from <= 0 || to < from) {
            return requestLine;
        }
        StringBuilder target = new StringBuilder();
        for (char ch : requestLine.substring(from, to).toCharArray()) {
            target.append(ch <= ' ' || ch > '~' || "\"<>\\^`{|}".indexOf(ch) >= 0 ? String.format("%%%02X", (int) ch) : ch);
        }
        return requestLine.substring(0, from) + target + requestLine.substring(to);
    }
}
