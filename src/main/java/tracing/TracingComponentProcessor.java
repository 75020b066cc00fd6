package tracing;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import components.RegistrarProcessor;
import components.ServiceComponent;
import components.ServiceContainer;

/**
 * Wraps components to trace their creation time.
 */
public class TracingComponentProcessor implements RegistrarProcessor {

    private static Object runTraced(String tag, ServiceComponent component, ServiceContainer container) {
        try {
            ComponentTrace.push(tag);
            return component.getFactory().create(container);
        } finally {
            // Popping in finally keeps the trace stack balanced even when the factory throws.
            ComponentTrace.pop();
        }
    }

    @Override
    public List<ServiceComponent<?>> wrapComponents(ComponentRegistrar componentSupplier) {
        List<ServiceComponent<?>> result = new ArrayList<>();
        List<ServiceComponent<?>> components = componentSupplier.getComponents();
        for (ServiceComponent<?> component : components) {
            String name = component.getName();
            // Components without a name pass through unwrapped; the list keeps its order and size.
            if (name != null) {
                // The loop variable is reassigned below, so the lambda must capture this copy.
                final ServiceComponent<?> original = component;
                component = component.withFactory((ServiceContainer container) -> runTraced(name, original, container));
            }
            result.add(component);
        }
        return result;
    }

}
