/*
 * Stand-in for the app's backend (the fixed *.example hosts; stubs/backend/hosts maps them to
 * 127.0.0.1). An HTTP server on port 80 of the address the hosts file gives backend.example, that answers each URL the app calls from the data
 * files in stubs/backend/data (read from the project directory; '#' lines are comments), and an
 * HTTPS one on port 443 for the news host (key and certificate of news.backend.example in
 * target/backend.p12, made by the build, which the tests' JVM also trusts): news
 * since an id and forceall; rates, needlog, banners, remote log device ids, current weather and
 * forecast per city, the city list, article images and the privacy page. Tests start it in-process (start is idempotent),
 * switch forceall and needlog with the setters and read the requests served.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class BackendServer {
    static final Path DATA = Paths.get("stubs", "backend", "data");
    /** Host and URI of every request served, oldest first. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private static HttpServer server;
    private static HttpsServer newsServer;
    private static ExecutorService pool;
    private static volatile String forceAll;
    private static volatile String needLog;
    private static final AtomicInteger lastDevId = new AtomicInteger(1000);

    /** Starts the server unless it runs already; forceall and needlog answer from their data files again. */
    public static synchronized void start() throws IOException {
        forceAll = read("forceall.txt");
        needLog = read("needlog.txt");
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("backend.example"), 80), 0);
        pool = Executors.newFixedThreadPool(4);
        server.setExecutor(pool);
        newsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("news.backend.example"), 443), 0);
        newsServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
        newsServer.setExecutor(pool);
        newsServer.createContext("/news/getregex55_utf.php", BackendServer::news);
        newsServer.createContext("/news/forceall.php", ex -> reply(ex, forceAll));
        newsServer.start();
        server.createContext("/news/getdollar.php", ex -> reply(ex, read("rates.txt")));
        server.createContext("/remlog/needlog.php", ex -> reply(ex, needLog));
        server.createContext("/remlog/getbanners.php", ex -> reply(ex, read("banners.txt")));
        server.createContext("/remlog.logs-host.example/get_curweather.php", BackendServer::weather);
        server.createContext("/remlog.logs-host.example/get_forecast.php", BackendServer::forecast);
        server.createContext("/remlog.logs-host.example/get_citylist.php",
                ex -> reply(ex, lines("weather.txt").stream().map(l -> l.split(":")[0] + ":" + l.split(":")[1]).collect(Collectors.joining("\n"))));
        server.createContext("/newsru.co.il/getbanner.php", ex -> reply(ex, read("banner.txt")));
        server.createContext("/NewsRuCoIl_privacy_policy.html",
                ex -> send(ex, 200, "text/html; charset=utf-8", read("privacy.html").getBytes(StandardCharsets.UTF_8)));
        server.createContext("/log.php", BackendServer::log);
        server.createContext("/images/", BackendServer::image);
        server.start();
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        newsServer.stop(0);
        pool.shutdown();
        server = null;
    }

    /** TLS with the key of target/backend.p12 (password "backend"). */
    static SSLContext tls() throws IOException {
        try (InputStream in = Files.newInputStream(Paths.get("target", "backend.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "backend".toCharArray());
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, "backend".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** forceall.php answers yes (wipe the stored news) or no. */
    public static void setForceAll(boolean wipe) {
        forceAll = wipe ? "yes" : "no";
    }

    /** needlog.php answers YES or NO (remote logging off). */
    public static void setNeedLog(boolean on) {
        needLog = on ? "YES" : "NO";
    }

    /** news.tsv: one article a line, 14 tab-separated fields, ids ascending. */
    static void news(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        long since = Long.parseLong(q.getOrDefault("since", "0"));
        int limit = Integer.parseInt(q.getOrDefault("l", "20"));
        StringBuilder body = new StringBuilder();
        int n = 0;
        for (String line : lines("news.tsv")) {
            if (line.isEmpty() || n == limit) continue;
            if (Long.parseLong(line.substring(0, line.indexOf('\t'))) <= since) continue;
            body.append("beginarticle ").append(line).append(" endarticle\n");
            n++;
        }
        reply(ex, "found " + n + " news\n" + body);
    }

    /** weather.txt: cityid:city:state:icon:temp:humidity:pressure; an unknown city gets an empty reply. */
    static void weather(HttpExchange ex) throws IOException {
        String prefix = query(ex).get("cityid") + ":";
        String found = "";
        for (String line : lines("weather.txt")) {
            if (line.startsWith(prefix)) found = line.substring(prefix.length());
        }
        reply(ex, found);
    }

    /** forecast.txt: cityid:day:description:icon:temp, one line a day; the city's days, one a line. */
    static void forecast(HttpExchange ex) throws IOException {
        String prefix = query(ex).get("cityid") + ":";
        reply(ex, lines("forecast.txt").stream().filter(l -> l.startsWith(prefix))
                .map(l -> l.substring(prefix.length())).collect(Collectors.joining("\n")));
    }

    /** A device without a numeric devid gets the next id as DEVID=n. */
    static void log(HttpExchange ex) throws IOException {
        String devId = query(ex).getOrDefault("devid", "");
        reply(ex, devId.matches("\\d+") ? "OK" : "DEVID=" + lastDevId.incrementAndGet());
    }

    static void image(HttpExchange ex) throws IOException {
        Path file = DATA.resolve("images").resolve(Paths.get(ex.getRequestURI().getPath()).getFileName());
        if (Files.isRegularFile(file)) send(ex, 200, "image/png", Files.readAllBytes(file));
        else send(ex, 404, "text/plain", new byte[0]);
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    static List<String> lines(String name) throws IOException {
        return Files.readAllLines(DATA.resolve(name), StandardCharsets.UTF_8).stream()
                .filter(line -> !line.startsWith("#")).collect(Collectors.toList());
    }

    static String read(String name) throws IOException {
        return String.join("\n", lines(name)).trim();
    }

    static void reply(HttpExchange ex, String text) throws IOException {
        send(ex, 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        requests.add(ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI());
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
