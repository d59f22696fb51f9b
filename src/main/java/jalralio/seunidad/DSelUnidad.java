/*
 * Shows a searchable, single-selection table of units read from a UnidadController and hands the
 * confirmed unit back through the static abrir, which blocks while the dialog is modal. Beans
 * bindings join the search field to the controller's busqueda, the table rows to its
 * listaUnidades, and the selected row to unidadSel. seleccionar copies unidadSel into unidad and
 * disposes the dialog so abrir can return it. When the dialog is opened with agregar true, the
 * button and F3 both reach agregar, which passes a closure to ActionAspect; doAgregar then opens a
 * DUnidad that shares the same controller.
 */
package jalralio.seunidad;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.persistence.EntityManagerFactory;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import jalralio.selemento.ActionAspect;
import jalralio.selemento.ActionValidator;
import jalralio.smodulos.controller.UnidadController;
import jalralio.smodulos.jpa.Unidad;
import jalralio.sutil.Dialogo;

public class DSelUnidad extends javax.swing.JDialog implements ActionListener {

    //CONTROLADORES
    private UnidadController unidadController = new UnidadController();
    private EntityManagerFactory emf;
    //ATRIBUTOS
    private Unidad unidad; //Retorno
    /**
     * Follows the table's selected row through the selectedElement binding, so it changes with
     * every click or arrow key, while unidad is set only when seleccionar confirms.
     */
    private Unidad unidadSel;
    /**
     * Must equal the name in the ${unidadSel} binding and in setUnidadSel's event, or the binding
     * stops seeing selection changes.
     */
    public static final String PROP_UNIDADSEL = "unidadSel";
    /**
     * Created on the first add and then reused, so later adds show the same DUnidad instance.
     */
    private DUnidad dUni;
    /**
     * Static description of agregar's execution, built once by initJoinPoints and reused for every
     * join point made in agregar.
     */
    private static JoinPoint.StaticPart agregarStaticPart;

    static {
        // Runs when the class loads, so agregarStaticPart is set before any dialog can call
        // agregar.
        initJoinPoints();
    }

    /**
     * Private, so outside code gets a dialog only through abrir. initComponents has to run first
     * because the lines after it use pBar, bAgregar and tUnidades, which it creates.
     */
    private DSelUnidad(java.awt.Frame parent, boolean modal, EntityManagerFactory emf, boolean agregar) {
        super(parent, modal);
        Dialogo.addEscapeListener(this);
        initComponents();
        // Without the agregar flag the add button is taken out of the bar, and F3 is not bound.
        if (!agregar) {
            pBar.remove(bAgregar);
        }
        // Gives the header the table's own font, the Lucida Sans bold 12 set in initComponents.
        tUnidades.getTableHeader().setFont(tUnidades.getFont());
        // Replaces the action that Swing's table binds to Enter by default with one that does
        // nothing, so Enter no longer moves the selection to the next row and tUnidadesKeyPressed
        // confirms the row the user is on.
        tUnidades.getActionMap().put("selectNextRowCell", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
            }
        });
        // The controller gets emf only after initComponents has already bound the table and search
        // field to it.
        this.emf = emf;
        createControllers(this.emf);
        if (agregar) {
            registrarShortcuts();
        }
    }

    /**
     * WHEN_IN_FOCUSED_WINDOW fires F3 wherever focus is in this dialog, table or search field; the
     * dialog itself is the listener and receives the command string Agregar.
     */
    private void registrarShortcuts() {
        JRootPane rp = getRootPane();
        rp.registerKeyboardAction(this, "Agregar", KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        // The string must match the command registered in registrarShortcuts; any other command is
        // ignored.
        if (cmd.equals("Agregar")) { //F3 - Click <bAgregar>
            agregar();
        }
    }

    /**
     * Beans binding resolves the ${unidadController.busqueda} and
     * ${unidadController.listaUnidades} paths through this getter, so removing it breaks both
     * bindings.
     */
    public UnidadController getUnidadController() {
        return unidadController;
    }

    private void createControllers(EntityManagerFactory emf) {
        unidadController.setEntityManagerFactory(emf);
    }

    public Unidad getUnidadSel() {
        return unidadSel;
    }

    /**
     * Called by the selectedElement binding whenever the table selection changes, and the event
     * lets the binding and other listeners follow; Component.firePropertyChange sends nothing when
     * both values are non-null and equal.
     */
    public void setUnidadSel(Unidad unidadSel) {
        Unidad oldUnidadSel = this.unidadSel;
        this.unidadSel = unidadSel;
        firePropertyChange(PROP_UNIDADSEL, oldUnidadSel, unidadSel);
    }

    /**
     * While the dialog is modal this blocks in setVisible(true) until seleccionar disposes it or the
     * user closes it. It returns null when the dialog is closed without a choice. With modal false
     * it returns at once, before any choice, so the result is null.
     */
    public static Unidad abrir(java.awt.Frame parent, boolean modal, EntityManagerFactory emf, boolean agregar) {
        DSelUnidad dSUni = new DSelUnidad(parent, modal, emf, agregar);
        // The list is loaded here, after the constructor has passed emf to the controller; the
        // table reads it through its listaUnidades binding.
        dSUni.unidadController.updateListaUnidades();
        dSUni.tfBuscar.requestFocus();
        dSUni.setLocationRelativeTo(parent);
        dSUni.setVisible(true);
        return dSUni.unidad;
    }

    public void seleccionar() {
        // A null selection shows a message and leaves the dialog open, so the user can pick a row
        // or close it.
        if (unidadSel == null) {
            JOptionPane.showMessageDialog(this, "Debes seleccionar una unidad de la lista", "Mensaje",
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        this.unidad = unidadSel;
        // Disposing ends the modal wait as hiding would; abrir still reads unidad afterwards.
        dispose();
    }

    @ActionValidator(clazz = "jalralio.seunidad.PUnidades", action = "agregar", message = "No tienes permiso de agregar unidades")
    public void agregar() {
        // ActionAspect checks the permission before running doAgregar
        JoinPoint point = Factory.makeJP(agregarStaticPart, this, this);
        // Order matters: DSelUnidadAgregarClosure.run reads state[0] as the dialog and state[1] as
        // the join point.
        Object[] state = {this, point};
        // doAgregar runs only if the advice invokes the closure; if it does not, agregar returns
        // with nothing opened.
        ActionAspect.aspectOf().actionValidator(new DSelUnidadAgregarClosure(state).linkClosureAndJoinPoint(69648));
    }

    /**
     * Static with package access, so the closure in this package can call it with the dialog it
     * holds.
     */
    static final void doAgregar(DSelUnidad dialog, JoinPoint point) {
        // DUnidad is built once per selection dialog, modal, with this dialog's owner as parent
        // and the same controller, so a unit it saves goes through the controller behind this
        // table.
        if (dialog.dUni == null) {
            dialog.dUni = new DUnidad((java.awt.Frame) dialog.getParent(), true, dialog.unidadController);
        }
        // DUnidad.agregar shows the modal form and blocks until it is hidden or closed.
        dialog.dUni.agregar();
    }

    private static void initJoinPoints() {
        // The static part names agregar as a void method of DSelUnidad with no parameters.
        Factory factory = new Factory("DSelUnidad.java", DSelUnidad.class);
        agregarStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "agregar", "jalralio.seunidad.DSelUnidad", "", "", "", "void"), 124);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        bindingGroup = new org.jdesktop.beansbinding.BindingGroup();

        pCont = new javax.swing.JPanel();
        pBar = new javax.swing.JPanel();
        bAgregar = new javax.swing.JButton();
        tfBuscar = new javax.swing.JTextField();
        lBuscar = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        tUnidades = new javax.swing.JTable();

        // Closing with the window button disposes the dialog, which ends abrir's modal wait with
        // unidad still null.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccionar Unidad");

        pCont.setBackground(new java.awt.Color(255, 255, 255));
        pCont.setName("pCont"); // NOI18N

        pBar.setBackground(new java.awt.Color(235, 235, 235));
        pBar.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, new java.awt.Color(205, 205, 205)));
        pBar.setName("pBar"); // NOI18N
        pBar.setOpaque(false);

        bAgregar.setFont(new java.awt.Font("Lucida Sans", java.awt.Font.BOLD, 12));
        bAgregar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jalralio/seunidad/resources/add16.png"))); // NOI18N
        bAgregar.setText("Agregar (F3)");
        bAgregar.setName("bAgregar"); // NOI18N
        bAgregar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bAgregarActionPerformed(evt);
            }
        });

        tfBuscar.setFont(new java.awt.Font("Lucida Sans", java.awt.Font.BOLD, 12));
        tfBuscar.setName("tfBuscar"); // NOI18N
        // READ_WRITE with text_ON_ACTION_OR_FOCUS_LOST: the typed text reaches the controller's
        // busqueda only on Enter or when the field loses focus, not on every key, while changes to
        // busqueda show in the field.
        org.jdesktop.beansbinding.Binding binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${unidadController.busqueda}"), tfBuscar, org.jdesktop.beansbinding.BeanProperty.create("text_ON_ACTION_OR_FOCUS_LOST"));
        bindingGroup.addBinding(binding);

        tfBuscar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tfBuscarActionPerformed(evt);
            }
        });

        lBuscar.setFont(new java.awt.Font("Lucida Sans", java.awt.Font.BOLD, 12));
        lBuscar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jalralio/seunidad/resources/search16.png"))); // NOI18N
        lBuscar.setText("Buscar:");
        lBuscar.setName("lBuscar"); // NOI18N

        javax.swing.GroupLayout pBarLayout = new javax.swing.GroupLayout(pBar);
        pBar.setLayout(pBarLayout);
        pBarLayout.setHorizontalGroup(
                pBarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(pBarLayout.createSequentialGroup().addContainerGap().addComponent(lBuscar).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(tfBuscar, javax.swing.GroupLayout.DEFAULT_SIZE, 142, Short.MAX_VALUE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(bAgregar).addContainerGap()));
        pBarLayout.setVerticalGroup(
                pBarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(pBarLayout.createSequentialGroup().addContainerGap().addGroup(pBarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(lBuscar).addComponent(tfBuscar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addComponent(bAgregar)).addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        tUnidades.setFont(new java.awt.Font("Lucida Sans", java.awt.Font.BOLD, 12));
        tUnidades.setName("tUnidades"); // NOI18N
        // Single selection keeps selectedElement, and so unidadSel, down to one unit.
        tUnidades.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        tUnidades.getTableHeader().setReorderingAllowed(false);

        org.jdesktop.beansbinding.ELProperty eLProperty = org.jdesktop.beansbinding.ELProperty.create("${unidadController.listaUnidades}");
        org.jdesktop.swingbinding.JTableBinding jTableBinding = org.jdesktop.swingbinding.SwingBindings.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, eLProperty, tUnidades);
        org.jdesktop.swingbinding.JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${nombre}"));
        columnBinding.setColumnName("Unidad");
        columnBinding.setColumnClass(String.class);
        // Not editable, so a double-click does not start a cell editor and tUnidadesMouseClicked
        // sees the selected row.
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        // Ties the selection to unidadSel both ways: picking a row calls setUnidadSel, and an
        // event for unidadSel moves the selection.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${unidadSel}"), tUnidades, org.jdesktop.beansbinding.BeanProperty.create("selectedElement"));
        bindingGroup.addBinding(binding);

        tUnidades.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                tUnidadesMouseClicked(evt);
            }
        });
        tUnidades.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                tUnidadesKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(tUnidades);

        javax.swing.GroupLayout pContLayout = new javax.swing.GroupLayout(pCont);
        pCont.setLayout(pContLayout);
        pContLayout.setHorizontalGroup(
                pContLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(javax.swing.GroupLayout.Alignment.TRAILING, pContLayout.createSequentialGroup().addContainerGap().addGroup(pContLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING).addComponent(jScrollPane1, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 374, Short.MAX_VALUE).addComponent(pBar, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
        pContLayout.setVerticalGroup(
                pContLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(pContLayout.createSequentialGroup().addContainerGap().addComponent(pBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 363, Short.MAX_VALUE).addContainerGap()));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(pCont, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(pCont, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

        bindingGroup.bind();

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void bAgregarActionPerformed(java.awt.event.ActionEvent evt) { //GEN-FIRST:event_bAgregarActionPerformed
        agregar();
    }//GEN-LAST:event_bAgregarActionPerformed

    private void tUnidadesKeyPressed(java.awt.event.KeyEvent evt) { //GEN-FIRST:event_tUnidadesKeyPressed
        // Enter confirms only when a row is selected; with none it does nothing.
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            if (tUnidades.getSelectedRow() != -1) {
                seleccionar();
            }
        }
        else if(evt.getKeyCode()== KeyEvent.VK_BACK_SPACE) {
            tfBuscar.requestFocus();
        }
    }//GEN-LAST:event_tUnidadesKeyPressed

    private void tfBuscarActionPerformed(java.awt.event.ActionEvent evt) { //GEN-FIRST:event_tfBuscarActionPerformed
        // With rows, focus moves to the table and the first row (index 0) is selected, so a second
        // Enter confirms it; with an empty table focus stays in the search field.
        if (tUnidades.getRowCount() > 0) {
            tUnidades.requestFocusInWindow();
            tUnidades.getSelectionModel().setSelectionInterval(0, 0);
        } else {
            tfBuscar.requestFocus();
        }
    }//GEN-LAST:event_tfBuscarActionPerformed

    private void tUnidadesMouseClicked(java.awt.event.MouseEvent evt) { //GEN-FIRST:event_tUnidadesMouseClicked
        // Only a double-click on a selected row confirms; a single click just changes the
        // selection.
        if (evt.getClickCount() == 2 && tUnidades.getSelectedRow() != -1) {
            seleccionar();
        }
    }//GEN-LAST:event_tUnidadesMouseClicked

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton bAgregar;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel lBuscar;
    private javax.swing.JPanel pBar;
    private javax.swing.JPanel pCont;
    private javax.swing.JTable tUnidades;
    private javax.swing.JTextField tfBuscar;
    private org.jdesktop.beansbinding.BindingGroup bindingGroup;
    // End of variables declaration//GEN-END:variables
}
