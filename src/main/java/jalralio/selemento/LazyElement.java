/*
 * Publishes a module's panel as a PanelElement service through an OSGi ServiceFactory, so the
 * panel class is built by reflection only when a bundle asks for the service.
 */
package jalralio.selemento;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceFactory;
import org.osgi.framework.ServiceRegistration;

/**
 * Registers a module's panel as a PanelElement service that is created on first use, not when
 * the bundle starts.
 */
public class LazyElement {

    /**
     * Registered with no properties; as a ServiceFactory the service is bundle-scoped, so the
     * framework builds and caches one panel for each bundle that gets it.
     */
    public static void registerService(BundleContext context, final Class<? extends PanelElement> clazz) {
        context.registerService(PanelElement.class.getName(), new ServiceFactory<PanelElement>() {
            public PanelElement getService(Bundle bundle, ServiceRegistration<PanelElement> registration) {
                try {
                    return clazz.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    // A missing or failing no-argument constructor surfaces from getService as an
                    // IllegalStateException.
                    throw new IllegalStateException(e);
                }
            }

            // Nothing is released when a bundle gives back its panel.
            public void ungetService(Bundle bundle, ServiceRegistration<PanelElement> registration, PanelElement panel) {
            }
        }, null);
    }
}
