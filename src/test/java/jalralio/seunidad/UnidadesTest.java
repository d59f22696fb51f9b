/*
 * Drives the unit panel and picker through an AssertJ Swing robot and checks the database with
 * native SQL after each step. Every test starts from the same three rows and a newly shown frame,
 * and session answers are set through system properties that are cleared afterwards. Actions and
 * modal dialogs are started with invokeLater, so the test thread stays free to find and drive the
 * windows they open.
 */
package jalralio.seunidad;

import static java.awt.event.KeyEvent.VK_ENTER;
import static java.awt.event.KeyEvent.VK_ESCAPE;
import static java.awt.event.KeyEvent.VK_F3;
import static org.assertj.core.api.Assertions.assertThat;

import java.awt.event.ActionEvent;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.Query;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.assertj.swing.core.BasicRobot;
import org.assertj.swing.core.Robot;
import org.assertj.swing.core.matcher.DialogMatcher;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.JOptionPaneFinder;
import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.FrameFixture;
import org.assertj.swing.fixture.JOptionPaneFixture;
import org.assertj.swing.timing.Condition;
import org.assertj.swing.timing.Pause;
import org.jdesktop.application.Application;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;

import jalralio.selemento.PanelElement;
import jalralio.smodulos.jpa.Unidad;
import jalralio.sshell.Shell;

/**
 * Joins the module as the shell does, on an in-memory database: kg and lt active, pza deleted.
 */
public class UnidadesTest {

    /**
     * Shared by all tests; DB_CLOSE_DELAY=-1 keeps the in-memory database alive between
     * EntityManagers.
     */
    private static EntityManagerFactory emf;
    private Robot robot;
    private PUnidades panel;
    private FrameFixture ventana;

    @BeforeClass
    public static void crearBase() {
        // H2 runs the INIT script each time a connection is opened.
        emf = Persistence.createEntityManagerFactory("jalralioPU", Map.of("javax.persistence.jdbc.url",
                "jdbc:h2:mem:unidades;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'"));
    }

    @Before
    public void abrirPanel() {
        // Articles go first, as they point at units through uni_id.
        sql("DELETE FROM articulo");
        sql("DELETE FROM nube_cfg");
        sql("DELETE FROM unidad");
        // Identity ids are not reset by DELETE, so they grow from test to test; tests look rows up
        // by name, never by id.
        sql("INSERT INTO unidad (nombre, status) VALUES (?1, 1), (?2, 1), (?3, -1)", "kg", "lt", "pza");
        // The robot sees only windows made from now on, so windows left by an earlier test are not
        // matched.
        robot = BasicRobot.robotWithNewAwtHierarchy();
        // Swing components are built on the event thread.
        JFrame frame = GuiActionRunner.execute(() -> {
            panel = new PUnidades();
            panel.initEntityManagerFactory(emf);
            JFrame f = new JFrame("Unidades");
            f.add(panel);
            return f;
        });
        ventana = new FrameFixture(robot, frame);
        ventana.show();
        // Same order as the shell: the frame is showing before onSelected and recuperarFocus run.
        GuiActionRunner.execute(() -> {
            panel.onSelected();
            panel.recuperarFocus();
        });
    }

    @After
    public void cerrar() {
        // Cleared so a refusal or restriction set by one test does not reach the next.
        System.clearProperty("sesion.sinPermiso");
        System.clearProperty("sesion.restringirArticulo");
        ventana.cleanUp();
    }

    @Test
    public void felixArrancaElBundleYCreaElPanelAlPedirlo() throws Exception {
        // Goes through the Felix framework and the real bundle, not the panel built in abrirPanel.
        Framework felix = Shell.iniciar();
        try {
            BundleContext ctx = felix.getBundleContext();
            ServiceReference<?> ref = ctx.getServiceReference(PanelElement.class.getName());
            // "bundle" scope shows the service is the lazy ServiceFactory rather than a ready
            // object.
            assertThat(ref.getProperty("service.scope")).isEqualTo("bundle");
            // getService runs on the event thread, since it constructs a Swing panel.
            assertThat(GuiActionRunner.execute(() -> ctx.getService(ref))).isInstanceOf(PUnidades.class);
        } finally {
            felix.stop();
            // Waits at most 10 seconds for the framework to stop.
            felix.waitForStop(10000);
        }
    }

    @Test
    public void listaSinEliminadasYBuscaConEnter() {
        ventana.table().requireContents(new String[][] {{"kg"}, {"lt"}});
        // Lowercased search turns "L" into "%l%", so only "lt" stays, and it ends up selected.
        ventana.textBox().enterText("L").pressAndReleaseKeys(VK_ENTER);
        ventana.table().requireContents(new String[][] {{"lt"}}).requireSelectedRows(0);
    }

    @Test
    public void agregaUnaUnidad() {
        accion("agregar");
        DialogFixture dialogo = dialogo("Unidad");
        dialogo.textBox("tfUnidad").enterText("m");
        dialogo.button("bGuardar").click();
        // The new row is stored with status 1.
        assertThat(status("m")).isEqualTo(1);
        ventana.table().requireContents(new String[][] {{"kg"}, {"lt"}, {"m"}});
    }

    @Test
    public void editaLaUnidadSeleccionada() {
        ventana.table().selectRows(0);
        accion("editar");
        DialogFixture dialogo = dialogo("Unidad");
        // Enter in the name field saves like bGuardar.
        dialogo.textBox("tfUnidad").deleteText().enterText("kilo").pressAndReleaseKeys(VK_ENTER);
        assertThat(status("kilo")).isEqualTo(1);
        ventana.table().requireContents(new String[][] {{"kilo"}, {"lt"}});
    }

    @Test
    public void eliminaLaUnidadSeleccionada() {
        ventana.table().selectRows(0);
        accion("eliminar");
        JOptionPaneFinder.findOptionPane().using(robot).yesButton().click();
        // The body goes on once the confirmation's own event loop has ended.
        Pause.pause(new Condition("kg eliminada") {
            public boolean test() {
                return status("kg") == -1;
            }
        }, 5000);
        ventana.table().requireContents(new String[][] {{"lt"}});
    }

    @Test
    public void recargarMuestraLoAgregadoDesdeElSelector() throws Exception {
        // The picker is modal, so the future completes only when it closes.
        CompletableFuture<Unidad> elegida = abrirSelector();
        DialogFixture selector = dialogo("Seleccionar Unidad");
        // F3 in the picker opens the same add dialog as the panel.
        selector.pressAndReleaseKeys(VK_F3);
        DialogFixture dialogo = dialogo("Unidad");
        dialogo.textBox("tfUnidad").enterText("m");
        dialogo.button("bGuardar").click();
        selector.table("tUnidades").requireContents(new String[][] {{"kg"}, {"lt"}, {"m"}});
        selector.pressAndReleaseKeys(VK_ESCAPE);
        elegida.get(5, TimeUnit.SECONDS);
        // The panel's list keeps 2 rows until recargar, because only the picker reloaded after the
        // save.
        ventana.table().requireRowCount(2);
        accion("recargar");
        ventana.table().requireContents(new String[][] {{"kg"}, {"lt"}, {"m"}});
    }

    @Test
    public void selectorDevuelveLaElegidaONullConEscape() throws Exception {
        CompletableFuture<Unidad> elegida = abrirSelector();
        DialogFixture selector = dialogo("Seleccionar Unidad");
        selector.textBox("tfBuscar").enterText("lt").pressAndReleaseKeys(VK_ENTER);
        // Enter on the table picks the selected row and closes the picker.
        selector.table("tUnidades").pressAndReleaseKeys(VK_ENTER);
        assertThat(elegida.get(5, TimeUnit.SECONDS).getNombre()).isEqualTo("lt");

        elegida = abrirSelector();
        dialogo("Seleccionar Unidad").pressAndReleaseKeys(VK_ESCAPE);
        assertThat(elegida.get(5, TimeUnit.SECONDS)).isNull();
    }

    @Test
    public void sinPermisoLaAccionNoSeHace() throws Exception {
        // Entries are <class>.<action>, the declaring type and method name ActionAspect.around
        // asks for, so eliminar gets the default refusal text.
        System.setProperty("sesion.sinPermiso", "jalralio.seunidad.PUnidades.eliminar");
        ventana.table().selectRows(0);
        accion("eliminar");
        mensaje("No tienes permiso para realizar esta acción");
        assertThat(status("kg")).isEqualTo(1);

        // Replaces the list: now agregar is refused, and F3 shows its own text, not the default
        // one.
        System.setProperty("sesion.sinPermiso", "jalralio.seunidad.PUnidades.agregar");
        CompletableFuture<Unidad> elegida = abrirSelector();
        DialogFixture selector = dialogo("Seleccionar Unidad");
        selector.pressAndReleaseKeys(VK_F3);
        mensaje("No tienes permiso de agregar unidades");
        selector.pressAndReleaseKeys(VK_ESCAPE);
        // The refusal leaves the picker open; Escape then returns null.
        assertThat(elegida.get(5, TimeUnit.SECONDS)).isNull();
    }

    @Test
    public void guardarRechazaVacioYDuplicadoYRecuperaEliminada() {
        accion("agregar");
        DialogFixture dialogo = dialogo("Unidad");
        dialogo.button("bGuardar").click();
        mensaje("Debes definir la unidad");
        // "KG" clashes with "kg" because names are compared ignoring case.
        dialogo.textBox("tfUnidad").enterText("KG");
        dialogo.button("bGuardar").click();
        mensaje("Ya existe una unidad con ese nombre, debes cambiarlo");
        // "pza" matches only the deleted row, which brings up the offer to recover it.
        dialogo.textBox("tfUnidad").deleteText().enterText("pza");
        dialogo.button("bGuardar").click();
        JOptionPaneFinder.findOptionPane().using(robot).requireMessage(
                "La unidad que intentas crear había sido eliminada deseas recuperarla?").yesButton().click();
        // A second question follows the recovery and is answered No.
        JOptionPaneFinder.findOptionPane().using(robot).noButton().click();
        // 2 means KG was never inserted and pza came back in its old row instead of a new one.
        assertThat(count("SELECT COUNT(*) FROM unidad WHERE LOWER(nombre) IN (?1, ?2)", "kg", "pza")).isEqualTo(2);
        assertThat(status("pza")).isEqualTo(1);
        ventana.table().requireContents(new String[][] {{"kg"}, {"lt"}, {"pza"}});
    }

    @Test
    public void editarYEliminarPidenUnaSeleccion() {
        accion("editar");
        mensaje("Debes seleccionar una unidad de la lista para editarla.");
        accion("eliminar");
        mensaje("Debes seleccionar una unidad de la lista para eliminarla.");
    }

    @Test
    public void nubeRestringidaDetieneLaAccion() {
        sql("INSERT INTO nube_cfg (id, restringir_cambio_precio) VALUES (?1, ?2)", 1, true);
        accion("agregar");
        JOptionPaneFinder.findOptionPane().using(robot).requireErrorMessage()
                .requireMessage(Pattern.compile("No se pueden agregar las unidades.*", Pattern.DOTALL)).okButton().click();
        // Still just the three seeded rows.
        assertThat(count("SELECT COUNT(*) FROM unidad")).isEqualTo(3);
    }

    @Test
    public void unidadConArticulosNoSeElimina() {
        // One active article that is not restricted is enough to block deleting kg.
        articulo("kg", false);
        ventana.table().selectRows(0);
        accion("eliminar");
        mensaje("La unidad no puede ser eliminada ya que está siendo usada por uno o varios artículos");
        assertThat(status("kg")).isEqualTo(1);
    }

    @Test
    public void articuloRestringidoDetieneLaEdicion() {
        // With the session restricting and kg used by a restricted article, editing kg is refused.
        System.setProperty("sesion.restringirArticulo", "true");
        articulo("kg", true);
        ventana.table().selectRows(0);
        accion("editar");
        mensaje("No tienes permisos para editar una unidad que tiene artículos restringidos");
    }

    @Test
    public void limiteDescartaElSextoCaracter() {
        accion("agregar");
        // The sixth key is dropped: with 5 columns and 5 characters typed, 5 - 0 + 1 = 6 > 5, so
        // Limite consumes it.
        dialogo("Unidad").textBox("tfUnidad").enterText("abcdef").requireText("abcde");
    }

    /** Runs a panel action from its appframework ActionMap, as the shell's tool bar does. */
    private void accion(String nombre) {
        // The same Action object a tool-bar button would hold.
        javax.swing.Action action = Application.getInstance().getContext().getActionMap(panel).get(nombre);
        // invokeLater because the action may open a modal dialog that would block its caller.
        SwingUtilities.invokeLater(() -> action.actionPerformed(new ActionEvent(panel, 0, nombre)));
    }

    private CompletableFuture<Unidad> abrirSelector() {
        CompletableFuture<Unidad> elegida = new CompletableFuture<>();
        SwingUtilities.invokeLater(() -> elegida.complete(DSelUnidad.abrir(ventana.target(), true, emf, true)));
        return elegida;
    }

    private DialogFixture dialogo(String titulo) {
        // andShowing skips dialogs that were closed but still exist.
        return WindowFinder.findDialog(DialogMatcher.withTitle(titulo).andShowing()).using(robot);
    }

    private void mensaje(String texto) {
        // Finds the showing option pane, checks its text and presses OK.
        JOptionPaneFixture pane = JOptionPaneFinder.findOptionPane().using(robot);
        pane.requireMessage(texto);
        pane.okButton().click();
    }

    private void articulo(String unidad, boolean restringido) {
        // The unit's id is taken by name; if no unit has that name nothing is inserted.
        sql("INSERT INTO articulo (nombre, uni_id, status, restringido)"
                + " SELECT ?1, uni_id, 1, ?2 FROM unidad WHERE nombre = ?3", "arroz", restringido, unidad);
    }

    private int status(String nombre) {
        // A missing row makes getSingleResult throw NoResultException rather than return a status.
        return (int) count("SELECT status FROM unidad WHERE nombre = ?1", nombre);
    }

    /**
     * Read as a Number because the JDBC type of the result depends on the query.
     */
    private static long count(String sql, Object... valores) {
        EntityManager em = emf.createEntityManager();
        try {
            return ((Number) consulta(em, sql, valores).getSingleResult()).longValue();
        } finally {
            em.close();
        }
    }

    /**
     * Each statement runs and commits in its own transaction.
     */
    private static void sql(String sql, Object... valores) {
        EntityManager em = emf.createEntityManager();
        try {
            em.getTransaction().begin();
            consulta(em, sql, valores).executeUpdate();
            em.getTransaction().commit();
        } finally {
            em.close();
        }
    }

    private static Query consulta(EntityManager em, String sql, Object... valores) {
        Query query = em.createNativeQuery(sql);
        for (int i = 0; i < valores.length; i++) {
            // Values fill ?1, ?2 and on in the order they are given.
            query.setParameter(i + 1, valores[i]);
        }
        return query;
    }
}
