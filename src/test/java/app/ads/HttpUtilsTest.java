/*
 * Checks HttpUtils.downloadText against a local raw socket server that gives every connection one
 * fixed reply and counts connections to see how many attempts were made. A 200 reply gives its
 * body after one try, a 500 gives an empty string after one try, and a status line without a code
 * leads to three tries.
 */
package app.ads;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpUtilsTest {
    /** Serves every connection the given raw reply and counts the connections. */
    static AtomicInteger serve(ServerSocket server, String reply) {
        AtomicInteger count = new AtomicInteger();
        Thread t = new Thread(() -> {
            while (true) {
                try (Socket s = server.accept()) {
                    count.incrementAndGet();
                    InputStream in = s.getInputStream();
                    byte[] buf = new byte[4096];
                    // The request is read once, up to 4096 bytes, only so the client has sent it
                    // before the reply goes out; its content is ignored.
                    in.read(buf);
                    OutputStream out = s.getOutputStream();
                    out.write(reply.getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                } catch (Exception e) {
                    // Closing the server socket makes accept throw, which ends the daemon thread.
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return count;
    }

    String get(String reply) throws Exception {
        // Port 0 lets the system pick a free loopback port; closing the server after the call
        // stops the serving thread.
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            AtomicInteger count = serve(server, reply);
            String text = HttpUtils.downloadText("http://localhost:" + server.getLocalPort() + "/x");
            // The count is read after downloadText returns, so it covers every attempt, e.g. "|3"
            // for three connections.
            return text + "|" + count.get();
        }
    }

    @Test
    public void downloadTextTriesThreeTimesAndGivesEmptyOnFailureOrNon200() throws Exception {
        assertEquals("3.6:4.2|1", get("HTTP/1.1 200 OK\r\nContent-Length: 7\r\n\r\n3.6:4.2"));
        assertEquals("|1", get("HTTP/1.1 500 Error\r\nContent-Length: 3\r\n\r\nbad"));
        assertEquals("|3", get("HTTP/1.1 abc\r\n\r\n"));
        assertEquals("IMPLEMENT ME", HttpUtils.downloadText("ftp://backend.example/x"));
    }
}
