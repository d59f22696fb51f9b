/*
 * Stand-in for the ERP's shell program, which this module can't have. It does the shell's part
 * and no more: starts Apache Felix, installs and starts this bundle, takes the PanelElement
 * service, hands it the EntityManagerFactory and shows it with its actions, and opens the unit
 * picker as another module would.
 */
package jalralio.sshell;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.apache.felix.framework.Felix;
import org.jdesktop.application.Application;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

import jalralio.selemento.PanelElement;
import jalralio.seunidad.DSelUnidad;
import jalralio.seunidad.UnidadActivator;
import jalralio.smodulos.jpa.Unidad;

public class Shell {

    /**
     * Starts Felix with a fresh storage folder and this module's bundle, taken from where
     * UnidadActivator's classes are.
     */
    public static Framework iniciar() throws Exception {
        Map<String, String> cfg = new HashMap<String, String>();
        cfg.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString());
        cfg.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        cfg.put(Constants.FRAMEWORK_BOOTDELEGATION, "*");
        cfg.put(Constants.FRAMEWORK_BUNDLE_PARENT, Constants.FRAMEWORK_BUNDLE_PARENT_FRAMEWORK);
        Framework felix = new Felix(cfg);
        felix.start();
        String ubicacion = UnidadActivator.class.getProtectionDomain().getCodeSource().getLocation().toString();
        felix.getBundleContext().installBundle(ubicacion.endsWith("/") ? "reference:" + ubicacion : ubicacion).start();
        return felix;
    }

    public static void main(String[] args) throws Exception {
        final Framework felix = iniciar();
        final EntityManagerFactory emf = Persistence.createEntityManagerFactory("jalralioPU");
        SwingUtilities.invokeAndWait(() -> mostrar(felix, emf));
        felix.waitForStop(0);
        emf.close();
        System.exit(0);
    }

    private static void mostrar(final Framework felix, final EntityManagerFactory emf) {
        BundleContext ctx = felix.getBundleContext();
        PanelElement panel = (PanelElement) ctx.getService(ctx.getServiceReference(PanelElement.class.getName()));
        panel.initEntityManagerFactory(emf);
        final JFrame frame = new JFrame("Unidades");
        JToolBar barra = new JToolBar();
        ActionMap acciones = Application.getInstance().getContext().getActionMap(panel);
        for (String accion : new String[] {"agregar", "editar", "eliminar", "recargar"}) {
            barra.add(new JButton(acciones.get(accion)));
        }
        JButton seleccionar = new JButton("Seleccionar unidad");
        seleccionar.addActionListener(e -> {
            Unidad unidad = DSelUnidad.abrir(frame, true, emf, true);
            System.out.println(unidad == null ? "No se eligió ninguna unidad" : "Unidad elegida: " + unidad.getNombre());
        });
        barra.add(seleccionar);
        frame.add(barra, BorderLayout.NORTH);
        frame.add(panel, BorderLayout.CENTER);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                try {
                    felix.stop();
                } catch (Exception ex) {
                    throw new IllegalStateException(ex);
                }
            }
        });
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        panel.onSelected();
        panel.recuperarFocus();
    }
}
