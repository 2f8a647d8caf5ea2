/*
 * Unit tests of the app's HTTP helpers built on Apache HttpCore types: HttpProcessorBuilder,
 * LayeredHttpContext and RequestHostInterceptor. Tag writes its name to one shared log on every
 * call, so the order and number of interceptor runs can be read from that log. The host tests
 * drive RequestHostInterceptor with a target host, an existing header, a dynamic proxy
 * implementing HttpInetConnection, and an empty context.
 */
package app.net.http;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpInetConnection;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.ProtocolException;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpCoreContext;
import org.apache.http.protocol.HttpProcessor;
import org.junit.Test;

public class HttpInterceptorsTest {

    /**
     * Implements both interceptor kinds so the same class can be added on the request side and on
     * the response side.
     */
    static final class Tag implements HttpRequestInterceptor, HttpResponseInterceptor {
        final List<String> log;
        final String name;
        Tag(List<String> log, String name) { this.log = log; this.name = name; }
        public void process(HttpRequest r, HttpContext c) { log.add(name); }
        public void process(HttpResponse r, HttpContext c) { log.add(name); }
    }

    @Test
    public void builderRunsInterceptorsInOrderOnePerClass() throws Exception {
        List<String> log = new ArrayList<>();
        // The null interceptor is ignored, and the lambda has its own class, so it is kept beside
        // t1.
        HttpProcessorBuilder builder = HttpProcessorBuilder.create()
                .addRequestInterceptor(new Tag(log, "t1"))
                .addRequestInterceptor((r, c) -> log.add("other"))
                .addRequestInterceptor(null);
        // early is built before the later additions and is not changed by them, as the first log
        // shows.
        HttpProcessor early = builder.build();
        // Adding a second Tag request interceptor drops t1 and appends t2 at the end, so late runs
        // other then t2; r1, also a Tag, sits in the separate response list.
        HttpProcessor late = builder.addRequestInterceptor(new Tag(log, "t2"))
                .addResponseInterceptor(new Tag(log, "r1"))
                .addResponseInterceptor((r, c) -> log.add("r2")).build();
        BasicHttpRequest request = new BasicHttpRequest("GET", "/");
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        early.process(request, new BasicHttpContext());
        early.process(response, new BasicHttpContext());
        // early has no response interceptors, so processing the response adds nothing.
        assertEquals(List.of("t1", "other"), log);
        log.clear();
        late.process(request, new BasicHttpContext());
        late.process(response, new BasicHttpContext());
        assertEquals(List.of("other", "t2", "r1", "r2"), log);
    }

    @Test
    public void layeredContextShadowsParentLocally() {
        BasicHttpContext parent = new BasicHttpContext();
        parent.setAttribute("k", "parent");
        LayeredHttpContext context = new LayeredHttpContext(parent);
        context.setAttribute("k", "local");
        assertEquals("local", context.getAttribute("k"));
        // Setting null clears the local entry, which uncovers the parent value again.
        context.setAttribute("k", null);
        assertEquals("parent", context.getAttribute("k"));
        context.setAttribute("k", "local");
        // removeAttribute returns and drops only the local value; the parent keeps its own, so a
        // second remove gives null.
        assertEquals("local", context.removeAttribute("k"));
        assertNull(context.removeAttribute("k"));
        assertEquals("parent", context.getAttribute("k"));
    }

    private static String host(HttpRequest request, HttpCoreContext context) throws Exception {
        new RequestHostInterceptor().process(request, context);
        // Gives the first Host header, or null when the interceptor added none.
        return request.containsHeader("Host") ? request.getFirstHeader("Host").getValue() : null;
    }

    @Test
    public void hostInterceptorFillsHostFromContextOrConnection() throws Exception {
        HttpCoreContext context = HttpCoreContext.create();
        context.setTargetHost(new HttpHost("news.backend.example", 8080));
        // With a target host in the context, Host becomes name:port taken from that host.
        assertEquals("news.backend.example:8080", host(new BasicHttpRequest("GET", "/"), context));
        BasicHttpRequest given = new BasicHttpRequest("GET", "/");
        given.addHeader("Host", "given");
        assertEquals("given", host(given, context));
        // A Host header already present is kept and not added a second time.
        assertEquals(1, given.getHeaders("Host").length);

        // getByAddress attaches the given name to the address without a lookup, so the connection
        // path yields that name.
        InetAddress address = InetAddress.getByAddress("backend.example", new byte[]{127, 0, 0, 1});
        HttpCoreContext viaConnection = HttpCoreContext.create();
        // The proxy returns the address for getRemoteAddress and 81 for any other call, and 81
        // shows up as the port in the header.
        viaConnection.setAttribute(HttpCoreContext.HTTP_CONNECTION, Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{HttpInetConnection.class},
                (proxy, method, args) -> method.getName().equals("getRemoteAddress") ? address : 81));
        assertEquals("backend.example:81", host(new BasicHttpRequest("GET", "/"), viaConnection));

        HttpCoreContext empty = HttpCoreContext.create();
        // A CONNECT request, and an HTTP/1.0 request with nothing to go on, get no Host header,
        // while an HTTP/1.1 request in the same case throws ProtocolException.
        assertNull(host(new BasicHttpRequest("CONNECT", "backend.example:443", HttpVersion.HTTP_1_0), empty));
        assertNull(host(new BasicHttpRequest("GET", "/", HttpVersion.HTTP_1_0), empty));
        assertThrows(ProtocolException.class, () -> host(new BasicHttpRequest("GET", "/"), empty));
    }
}
