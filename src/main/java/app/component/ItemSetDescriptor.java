/*
 * Turns Item entries into one line of text behind the Describable interface. buildComponent
 * depends on the set of every Item component, and createInstance hands that set and the
 * ItemRegistry singleton to the constructor. The set is joined once, into summary, while the
 * registry is read again on each describe call.
 */
package app.component;

import java.util.Iterator;
import java.util.Set;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

public class ItemSetDescriptor implements Describable {
    /**
     * Fixed in the constructor, so it shows the injected set as it was at construction.
     */
    private final String summary;
    private final ItemRegistry source;

    ItemSetDescriptor(Set<Item> items, ItemRegistry source) {
        this.summary = joinItems(items);
        this.source = source;
    }

    public static Component<Describable> buildComponent() {
        return Component.builder(Describable.class)
                .add(Dependency.setOf(Item.class))
                .factory(container -> createInstance(container))
                .build();
    }

    private static Describable createInstance(ComponentContainer container) {
        return new ItemSetDescriptor(
                container.setOf(Item.class),
                ItemRegistry.getInstance()
        );
    }

    // Joins the items as "key/value" pairs separated by spaces.
    private static String joinItems(Set<Item> items) {
        StringBuilder stringBuilder = new StringBuilder();
        for (Iterator<Item> it = items.iterator(); it.hasNext(); ) {
            Item item = it.next();
            stringBuilder.append(item.getKey());
            stringBuilder.append('/');
            stringBuilder.append(item.getValue());
            // The space goes only between pairs, so {a/1, b/2} gives "a/1 b/2". The order follows
            // the set's iteration order.
            if (it.hasNext()) {
                stringBuilder.append(' ');
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public String describe() {
        // With summary "a/1" and registry items {b/2}, describe returns "a/1 b/2". An empty
        // registry returns summary alone, with no trailing space.
        if (source.getItems().isEmpty()) {
            return summary;
        }
        return summary + " " + joinItems(source.getItems());
    }
}
