// Stand-in servers of the network-measurement collector, not part of the app, on loopback:
// the configuration server (HTTPS 9001: /api/v2/config answers the seed configuration,
// /api/v2/report records what is reported), the scan listener (HTTPS 8001: /scans keeps each
// upload and answers success, /status answers the time), the latency echo (UDP 7070) and the
// throughput server (HTTP on TCP 8080: /download sends bytes, /upload reads them).
package standin.collector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import standin.StandIns;

public final class CollectorStandIns {

    public static final String SEED = System.getProperty("standin.collector.config", "stubs/standin/collector/seed.json");

    /** Request bodies (JSON text), oldest first. */
    public static final List<String> configRequests = new CopyOnWriteArrayList<>();
    public static final List<String> reports = new CopyOnWriteArrayList<>();
    public static final List<String> scans = new CopyOnWriteArrayList<>();
    /** Datagrams echoed by the latency server. */
    public static volatile int echoed;

    /** The status the scan listener answers uploads with (200 with success; a test may set 502). */
    public static volatile int scansStatus = 200;

    /** The configuration answered; the seed file until a test replaces it. */
    public static volatile String configuration;

    private static DatagramSocket echoSocket;

    private CollectorStandIns() {
    }

    public static synchronized void start() throws IOException {
        if (echoSocket != null) {
            return;
        }
        configuration = new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8);

        HttpServer config = StandIns.https(9001);
        config.createContext("/api/v2/config", exchange -> {
            configRequests.add(body(exchange));
            StandIns.reply(exchange, 200, configuration);
        });
        config.createContext("/api/v2/report", exchange -> {
            reports.add(body(exchange));
            StandIns.reply(exchange, 200, "{}");
        });

        HttpServer listener = StandIns.https(8001);
        listener.createContext("/scans", exchange -> {
            String scan = body(exchange);
            if (scansStatus == 200) {
                scans.add(scan);
            }
            StandIns.reply(exchange, scansStatus, "{\"success\":" + (scansStatus == 200) + "}");
        });
        listener.createContext("/status", exchange ->
                StandIns.reply(exchange, 200, "{\"time\":" + System.currentTimeMillis() + "}"));

        HttpServer throughput = StandIns.http(8080);
        throughput.createContext("/download", exchange -> {
            byte[] chunk = new byte[65536];
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < 512; i++) {
                    out.write(chunk);
                }
            } catch (IOException e) {
                // the client stops reading when it has measured enough
            }
            exchange.close();
        });
        throughput.createContext("/upload", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[65536];
                while (in.read(buf) != -1) {
                    // discard
                }
            }
            StandIns.reply(exchange, 200, "{}");
        });

        echoSocket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 7070));
        Thread echo = new Thread(CollectorStandIns::echo, "standin-7070");
        echo.setDaemon(true);
        echo.start();
    }

    /** Answers each 16-byte datagram {id, sec, usec, 0x9000} with the same id and magic 0x6000. */
    private static void echo() {
        byte[] buf = new byte[16];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                echoSocket.receive(packet);
            } catch (IOException e) {
                return;
            }
            if (packet.getLength() != 16 || ByteBuffer.wrap(buf).getInt(12) != 0x9000) {
                continue;
            }
            ByteBuffer.wrap(buf).putInt(12, 0x6000);
            try {
                echoSocket.send(new DatagramPacket(buf, 16, packet.getSocketAddress()));
                echoed++;
            } catch (IOException e) {
                // client gone
            }
        }
    }

    /** The request body, un-gzipped when the request says Content-Encoding gzip. */
    private static String body(HttpExchange exchange) throws IOException {
        byte[] raw = exchange.getRequestBody().readAllBytes();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(raw))) {
                raw = in.readAllBytes();
            }
        }
        return new String(raw, StandardCharsets.UTF_8);
    }
}
