package app.net.http;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * This class defines a list of interceptors. It exposes add{@code XXX} methods to add an interceptor
 * by replacing the existing interceptor of the same class if any.
 *
 * @param <E> Interceptor types (e.g. HttpRequestInterceptor and HttpResponseInterceptor)
 */
final class InterceptorList<E> {

	private final LinkedList<E> items;
	private final Map<Class<?>, E> latestByClass;
	
	public InterceptorList(){
		super();
		this.items = new LinkedList<E>();
		this.latestByClass = new HashMap<Class<?>, E>();
	}
	
	/**
	 * Keeps at most one interceptor per concrete class. An earlier one of the same class leaves
	 * the list before the new one goes in, so re-adding moves it to the new position.
	 */
	private void replaceSameType(E interceptor){
		E old = latestByClass.remove(interceptor.getClass());
		if (old != null){
			items.remove(old);
		}
		latestByClass.put(interceptor.getClass(), interceptor);
	}
	
	public InterceptorList<E> addAllLast(final E... interceptors){
		// A null array is ignored, and addLast ignores null elements.
		if (interceptors == null) return this;
		for(E interceptor : interceptors){
			addLast(interceptor);
		}
		return this;
	}
	
	public InterceptorList<E> addFirst(final E interceptor){
		if (interceptor == null) return this;
		replaceSameType(interceptor);
		items.addFirst(interceptor);
		return this;
	}
	
	public InterceptorList<E> addLast(final E interceptor){
		if (interceptor == null) return this;
		replaceSameType(interceptor);
		items.addLast(interceptor);		
		return this;
	}
	
	/**
	 * Returns a copy, so later additions do not change lists already handed out.
	 */
	public LinkedList<E> toList(){
		return new LinkedList<E>(this.items);
	}
}
