package app.net.http;

import java.net.InetAddress;

import org.apache.http.HttpConnection;
import org.apache.http.HttpHost;
import org.apache.http.HttpInetConnection;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.ProtocolException;
import org.apache.http.ProtocolVersion;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpCoreContext;

import org.apache.http.util.Args;

/**
 * This interceptor ensures the {@code Host} header is in place. If one has not
 * been set by the client, it automatically fills in the value from {@link HttpCoreContext} and the
 * target host.
 *
 */
public class RequestHostInterceptor implements HttpRequestInterceptor {

    @Override
    public void process(final HttpRequest request, final HttpContext context) throws ProtocolException {
        Args.notNull(request, "HTTP request");

        final HttpCoreContext coreContext = HttpCoreContext.adapt(context);
        
        // The protocol version decides both the CONNECT shortcut and whether a missing host is an
        // error.
        ProtocolVersion ver = request.getRequestLine().getProtocolVersion();
        
    	// In case that this is a CONNECT and we are targeting a HTTP/1.0 server, we should not set the HOST header.
    	if (request.getRequestLine().getMethod().equalsIgnoreCase("CONNECT")
    			&& ver.lessEquals(HttpVersion.HTTP_1_0)){
    		return;
    	}
    	
        // Obtain the target host (intended final target) 
        if (!request.containsHeader(HTTP.TARGET_HOST)) {
            HttpHost targethost = coreContext.getTargetHost();
            if (targethost == null) {
                final HttpConnection conn = coreContext.getConnection();
                // Used only when the context has no target host. The connection's remote address
                // and port stand in for it.
                if (conn instanceof HttpInetConnection) {
                    // Fall back to the remote address of the connection
                    final HttpInetConnection inetconn = (HttpInetConnection) conn;
                    final InetAddress address = inetconn.getRemoteAddress();
                    final int port = inetconn.getRemotePort();
                    if (address != null) {
                        // getHostName may perform a reverse name lookup.
                        targethost = new HttpHost(address.getHostName(), port);
                    }
                }
                // With no host at all, HTTP/1.1 and later fail because they require Host. HTTP/1.0
                // and earlier are sent without it.
                if (targethost == null) {
                    if (!ver.lessEquals(HttpVersion.HTTP_1_0)) {
                        throw new ProtocolException("Target host missing");
                    }
                    return;
                }
            }
            // toHostString adds ":port" only when a port is set.
            request.addHeader(HTTP.TARGET_HOST, targethost.toHostString());
        }
    }

}
