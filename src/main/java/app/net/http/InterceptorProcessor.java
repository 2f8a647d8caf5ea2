/*
 * Runs a fixed sequence of request interceptors on outgoing requests and response interceptors on
 * incoming responses. The constructors copy the given lists or arrays into private arrays and turn
 * null into an empty array, so the processor does not change after construction. Each process
 * method calls the interceptors in array order and stops at the first one that throws.
 */
package app.net.http;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpProcessor;

/**
 * Immutable HTTP processor implementation.
 *
 */
public final class InterceptorProcessor implements HttpProcessor {

    private final HttpRequestInterceptor[] requestInterceptors;
    private final HttpResponseInterceptor[] responseInterceptors;
    
    public InterceptorProcessor(
            final List<HttpRequestInterceptor> requestInterceptors,
            final List<HttpResponseInterceptor> responseInterceptors) {
        super();
        if (requestInterceptors != null) {
            this.requestInterceptors = new HttpRequestInterceptor[requestInterceptors.size()];
            // toArray fills an array of exactly the list's size, so the list's order is kept.
            requestInterceptors.toArray(this.requestInterceptors);
        } else {
            this.requestInterceptors = new HttpRequestInterceptor[0];
        }
        if (responseInterceptors != null) {
            this.responseInterceptors = new HttpResponseInterceptor[responseInterceptors.size()];
            responseInterceptors.toArray(this.responseInterceptors);
        } else {
            this.responseInterceptors = new HttpResponseInterceptor[0];
        }
    }
    
    public InterceptorProcessor(final HttpRequestInterceptor... requestInterceptors) {
    	// The cast selects the array constructor, and the response side becomes empty.
    	this(requestInterceptors, (HttpResponseInterceptor[])null);
    }

    public InterceptorProcessor(final HttpRequestInterceptor[] requestInterceptors,
    		  				   final HttpResponseInterceptor[] responseInterceptors) {
        super();
        if (requestInterceptors != null) {
            final int count = requestInterceptors.length;
            this.requestInterceptors = new HttpRequestInterceptor[count];
            // Copying the array means later changes to the caller's array do not reach this
            // processor.
            System.arraycopy(requestInterceptors, 0, this.requestInterceptors, 0, count);
        } else {
            this.requestInterceptors = new HttpRequestInterceptor[0];
        }
        if (responseInterceptors != null) {
            final int count = responseInterceptors.length;
            this.responseInterceptors = new HttpResponseInterceptor[count];
            System.arraycopy(responseInterceptors, 0, this.responseInterceptors, 0, count);
        } else {
            this.responseInterceptors = new HttpResponseInterceptor[0];
        }
    }

    @Override
    public void process(final HttpRequest request, final HttpContext context)
            throws HttpException, IOException {
        // An exception from one interceptor propagates and skips the ones after it; with no
        // interceptors the request is left unchanged.
        for (final HttpRequestInterceptor ri : this.requestInterceptors) {
            ri.process(request, context);
        }
    }

    @Override
    public void process(final HttpResponse response, final HttpContext context)
            throws HttpException, IOException {
        // Response interceptors run in the order they were given, not reversed.
        for (final HttpResponseInterceptor ri : this.responseInterceptors) {
            ri.process(response, context);
        }
    }
}
