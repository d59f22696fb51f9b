/*
 * When its OSGi bundle starts, registers the PUnidades class through LazyElement.registerService;
 * stopping the bundle does nothing here.
 */
package jalralio.seunidad;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import jalralio.selemento.LazyElement;

public class UnidadActivator implements BundleActivator{
  
    public void start(BundleContext context) throws Exception {
        LazyElement.registerService(context,PUnidades.class);
    }

    public void stop(BundleContext context) throws Exception {
    }
}
