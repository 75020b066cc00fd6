/*
 * Wraps the components of a registrar so that building each named one is timed under a
 * FirebaseTrace section carrying the component's name. processRegistrar builds a new list in the
 * registrar's order, giving named components a copy whose factory calls runTraced, and passing
 * unnamed ones through unchanged.
 */
package tracing;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrarProcessor;
import com.google.firebase.tracing.FirebaseTrace;

/**
 * Wraps components to trace their creation time.
 */
public class TracingComponentProcessor implements ComponentRegistrarProcessor {

    private static Object runTraced(String tag, Component component, ComponentContainer container) {
        try {
            FirebaseTrace.pushTrace(tag);
            return component.getFactory().create(container);
        } finally {
            // Popping in finally keeps pushes and pops paired even when the wrapped factory
            // throws.
            FirebaseTrace.popTrace();
        }
    }

    @Override
    public List<Component<?>> processRegistrar(ComponentRegistrar componentSupplier) {
        List<Component<?>> result = new ArrayList<>();
        List<Component<?>> components = componentSupplier.getComponents();
        for (Component<?> component : components) {
            String name = component.getName();
            if (name != null) {
                // The loop variable is reassigned on the next line, so the lambda captures this
                // final copy of the unwrapped component.
                final Component<?> original = component;
                component = ((Component<Object>) component).withFactory((ComponentContainer container) -> runTraced(name, original, container));
            }
            result.add(component);
        }
        return result;
    }

}
