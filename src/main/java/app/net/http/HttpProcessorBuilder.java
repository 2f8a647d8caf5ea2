/*
 * Collects request and response interceptors in order and builds an InterceptorProcessor from
 * them. Each list is created only on its first add, each add method returns the builder for
 * chaining, and null interceptors are ignored. Through InterceptorList, adding an interceptor
 * whose class is already present removes the earlier instance, so each class appears at most once.
 */
package app.net.http;

import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpProcessor;

public class HttpProcessorBuilder {

	public static HttpProcessorBuilder create(){
		return new HttpProcessorBuilder();
	}
	
	private InterceptorList<HttpRequestInterceptor> requestInterceptors;
    private InterceptorList<HttpResponseInterceptor> responseInterceptors;
	
    HttpProcessorBuilder(){
    	super();
    }
    
    /**
     * Creates the list lazily; until then build passes null, which InterceptorProcessor turns into
     * an empty array.
     */
    private InterceptorList<HttpRequestInterceptor> requestInterceptorList(){
    	if (requestInterceptors == null) requestInterceptors = new InterceptorList<HttpRequestInterceptor>();
    	return requestInterceptors;
    }
    
    private InterceptorList<HttpResponseInterceptor> responseInterceptorList(){
    	if (responseInterceptors == null) responseInterceptors = new InterceptorList<HttpResponseInterceptor>();
    	return responseInterceptors;
    }
    
    public HttpProcessorBuilder addRequestInterceptor(final HttpRequestInterceptor itcp) {
    	return this.addLastRequestInterceptor(itcp);
    }
    
    public HttpProcessorBuilder addResponseInterceptor(final HttpResponseInterceptor itcp) {
    	return this.addLastResponseInterceptor(itcp);
    }
    
    public HttpProcessorBuilder addRequestInterceptors(HttpRequestInterceptor...  itcp) {
    	return this.addAllRequestInterceptors(itcp);
    }
    
    public HttpProcessorBuilder addAllRequestInterceptors(final HttpRequestInterceptor...  itcp) {
    	if (itcp == null) return this;
    	requestInterceptorList().addAllLast(itcp);
    	return this;
    }
    
    /**
     * Puts the interceptor ahead of all others: adding A, then B with this method, gives the order
     * B, A.
     */
    public HttpProcessorBuilder addFirstRequestInterceptor(final HttpRequestInterceptor  itcp){
    	if (itcp == null) return this;
    	requestInterceptorList().addFirst(itcp);
    	return this;
    }
    
    public HttpProcessorBuilder addFirstResponseInterceptor(final HttpResponseInterceptor itcp){
    	if (itcp == null) return this;
    	responseInterceptorList().addFirst(itcp);
    	return this;
    }
    
    /**
     * Appends at the end. A same-class instance already in the list is removed first, so adding
     * A1, B, then A2 of A1's class gives the order B, A2.
     */
    public HttpProcessorBuilder addLastRequestInterceptor(final HttpRequestInterceptor itcp) {
       if (itcp == null) return this;
       requestInterceptorList().addLast(itcp);
       return this;
    }

    public HttpProcessorBuilder addLastResponseInterceptor(final HttpResponseInterceptor itcp) {
        if (itcp == null) return this;
        responseInterceptorList().addLast(itcp);
        return this;
    }
    
    /**
     * Each call copies the current lists, so later adds do not change a processor that is already
     * built.
     */
    public HttpProcessor build(){
    	return new InterceptorProcessor(
    		requestInterceptors != null ? requestInterceptors.toList() : null, 
    		responseInterceptors != null ? responseInterceptors.toList() : null
    	);
    }
}
