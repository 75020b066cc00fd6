/*
 * Stores HTTP execution attributes in a concurrent map and falls back to an optional parent
 * context on lookups. A child context can therefore override a parent's values without changing
 * them.
 */
package app.http;

import org.apache.http.util.Args;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.protocol.HttpContext;

/**
 * Basic implementation of {@link HttpContext}.
 */
public class AttributeHttpContext implements HttpContext {

  private final Map<String, Object> attributes;
  private final HttpContext parent;

  public AttributeHttpContext() {
    this(null);
  }

  public AttributeHttpContext(
      final HttpContext parent) {
    super();
    this.attributes = new ConcurrentHashMap<>();
    this.parent = parent;
  }

  @Override
  public Object getAttribute(final String id) {
    Args.notNull(id, "Id");
    Object obj = this.attributes.get(id);
    // A local value wins; the parent is asked only when the key is missing locally.
    if (obj == null && this.parent != null) {
      obj = this.parent.getAttribute(id);
    }
    return obj;
  }

  public Object removeAttribute(final String id) {
    Args.notNull(id, "Id");
    return this.attributes.remove(id);
  }

  public void setAttribute(final String id, final Object obj) {
    Args.notNull(id, "Id");
    // ConcurrentHashMap rejects null values, so setting null removes the local entry instead,
    // which makes the parent's value visible again.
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
