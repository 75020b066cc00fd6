package app.component;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide set of items registered at run time (the role of Firebase's
 * GlobalLibraryVersionRegistrar).
 */
public class ItemRegistry {
    private static volatile ItemRegistry instance;

    private final Set<Item> items = new HashSet<>();

    ItemRegistry() {
    }

    public static ItemRegistry getInstance() {
        ItemRegistry localRef = instance;
        if (localRef == null) {
            synchronized (ItemRegistry.class) {
                localRef = instance;
                if (localRef == null) {
                    instance = localRef = new ItemRegistry();
                }
            }
        }
        return localRef;
    }

    public void register(String key, String value) {
        synchronized (items) {
            items.add(Item.of(key, value));
        }
    }

    /** A snapshot: later registrations do not change the returned set. */
    public Set<Item> getItems() {
        synchronized (items) {
            return Collections.unmodifiableSet(new HashSet<>(items));
        }
    }
}
