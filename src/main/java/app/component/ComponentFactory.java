/*
 * Builds Firebase components that each add one Item to the container's Item set. ofConstant uses a
 * fixed value, while ofContext asks for a Context, so createItem's container.get can find it, and
 * the resolver turns that Context into the item's value.
 */
package app.component;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

public class ComponentFactory {
    public static Component<?> ofConstant(String key, String value) {
        return Component.intoSet(Item.of(key, value), Item.class);
    }

    public static Component<?> ofContext(String key, ContextResolver<Context> resolver) {
        return Component.intoSetBuilder(Item.class)
                .add(Dependency.required(Context.class))
                .factory(container -> createItem(key, resolver, container))
                .build();
    }

    private static Item createItem(String key, ContextResolver resolver, ComponentContainer container) {
        return Item.of(key, resolver.resolve(container.get(Context.class)));
    }

    /**
     * Maps the Context the container supplies to the string stored as the item's value.
     */
    public interface ContextResolver<T> {
        String resolve(T context);
    }
}
