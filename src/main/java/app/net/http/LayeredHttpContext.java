package app.net.http;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.protocol.HttpContext;

import org.apache.http.util.Args;

/**
 * A layered {@link HttpContext} implementation. When fetching for an attribute, the context first
 * searches in its internal hashmap and if the attribute is not found, it search in the parent
 * context.
 *
 */
public class LayeredHttpContext implements HttpContext {

    private final HttpContext parent;
    private final Map<String, Object> attributes;

    /**
     * A null parent makes this a standalone context; lookups then stop at the local map.
     */
    public LayeredHttpContext(final HttpContext parent) {
        super();
        this.attributes = new ConcurrentHashMap<>();
        this.parent = parent;
    }

    public LayeredHttpContext() {
        this(null);
    }

    @Override
    public Object getAttribute(final String id) {
        Args.notNull(id, "Id");
        // Local values shadow the parent's. Nulls are never stored, so null here means the id is
        // absent locally.
        Object obj = this.attributes.get(id);
        if (obj == null && this.parent != null) {
            obj = this.parent.getAttribute(id);
        }
        return obj;
    }

    @Override
    public Object removeAttribute(final String id) {
        // Only the local layer changes, so a value held by the parent stays visible through
        // getAttribute.
        Args.notNull(id, "Id");
        return this.attributes.remove(id);
    }

    @Override
    public void setAttribute(final String id, final Object obj) {
        Args.notNull(id, "Id");
        // ConcurrentHashMap rejects null values, so setting null removes the local entry and lets
        // any parent value show through again.
        if (obj != null) {
            this.attributes.put(id, obj);
        } else {
            this.attributes.remove(id);
        }
    }

    @Override
    public String toString() {
        return this.attributes.toString();
    }

}
