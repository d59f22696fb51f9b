/*
 * Swing panel that lists Unidad entities from a UnidadController in a one-column table, filters
 * them through a bound search box, opens a shared DUnidad dialog to add or edit them, and sets
 * status -1 on delete. Beans Binding keeps the search text in the controller's busqueda, the rows
 * in its listaUnidades and the selected row in this panel's unidad property. Each of the four
 * public actions wraps a static body method in a closure and hands it to ActionAspect's around
 * advice instead of calling the body directly. The add, edit and delete bodies first read NubeCfg
 * record 1 and stop with an error dialog when its restriction flag is set. Edit and delete also
 * require a selected unit and honor the controller's restricted-article check.
 */
package jalralio.seunidad;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManagerFactory;
import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.jdesktop.application.Action;
import org.jdesktop.beansbinding.BindingGroup;

import jalralio.selemento.ActionAspect;
import jalralio.selemento.PanelElement;
import jalralio.smodulos.controller.UnidadController;
import jalralio.smodulos.jpa.NubeCfg;
import jalralio.smodulos.jpa.Unidad;

public class PUnidades extends PanelElement{

/**
 * Owns the search text, the listed units and the data access; the DUnidad dialog is given this
 * same instance, so the dialog and the table work through one controller.
 */
private UnidadController unidadController=new UnidadController();
    /**
     * Written by the table's selectedElement binding; the edit and delete bodies treat null as no
     * selection.
     */
    private Unidad unidad;
    public static final String PROP_UNIDAD = "unidad";
    /**
     * Created by the first add or edit and reused afterwards, so later actions reopen the same
     * dialog.
     */
    private DUnidad dUni;

    /**
     * Built once in initJoinPoints and combined with the current panel on every action call to
     * form the JoinPoint handed to the aspect.
     */
    private static JoinPoint.StaticPart agregarJoinPoint;
    private static JoinPoint.StaticPart editarJoinPoint;
    private static JoinPoint.StaticPart eliminarJoinPoint;
    private static JoinPoint.StaticPart recargarJoinPoint;

    static {
        // Runs at class load, so the static parts exist before any action can build a JoinPoint
        // from them.
        initJoinPoints();
    }
    
    public PUnidades() {
        initComponents();
        // Gives the header the same bold font as the rows.
        tUnidades.getTableHeader().setFont(tUnidades.getFont());
        // Replaces the table's selectNextRowCell action with a no-op so Enter leaves the selection
        // where it is; Enter is handled by tUnidadesKeyPressed instead.
        tUnidades.getActionMap().put("selectNextRowCell",
           new AbstractAction(){
              public void actionPerformed(ActionEvent e){
              // do nothing!
            }
              });
    }

    // Each action runs its body through ActionAspect
    @Action
    public void agregar() 
    {            
        // The panel is both this and target; state must hold the panel first and the JoinPoint
        // second, because the closures cast state[0] and state[1] in that order.
        JoinPoint point = Factory.makeJP(agregarJoinPoint, this, this);
        Object[] state = {this, point};
        // The closure is passed to the advice; the body runs only through the closure's run, which
        // calls agregarBody.
        ActionAspect.aspectOf().around(new AgregarClosure(state).linkClosureAndJoinPoint(69648));
    }

    @Action
    public void editar() 
    {            
        JoinPoint point = Factory.makeJP(editarJoinPoint, this, this);
        Object[] state = {this, point};
        ActionAspect.aspectOf().around(new EditarClosure(state).linkClosureAndJoinPoint(69648));
    }

    @Action
    public void eliminar()
    {
        JoinPoint point = Factory.makeJP(eliminarJoinPoint, this, this);
        Object[] state = {this, point};
        ActionAspect.aspectOf().around(new EliminarClosure(state).linkClosureAndJoinPoint(69648));
    }

    @Action
    public void recargar() {
        JoinPoint point = Factory.makeJP(recargarJoinPoint, this, this);
        Object[] state = {this, point};
        // Same pattern as the other actions; the body only refreshes the controller's list.
        ActionAspect.aspectOf().around(new RecargarClosure(state).linkClosureAndJoinPoint(69648));
    }

     public Unidad getUnidad() {
        return unidad;
    }
    public void setUnidad(Unidad unidad) {
        Unidad oldUnidad = this.unidad;
        this.unidad = unidad;
        // Firing PROP_UNIDAD lets the READ_WRITE selectedElement binding follow changes made from
        // code as well as from the table.
        firePropertyChange(PROP_UNIDAD, oldUnidad, unidad);
    }
    /**
     * Exposed as a bean property so the EL paths unidadController.busqueda and
     * unidadController.listaUnidades in initComponents can reach the controller.
     */
    public UnidadController getUnidadController() {
        return unidadController;
    }
    
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {

        bindingGroup = new org.jdesktop.beansbinding.BindingGroup();

        lBuscar = new JLabel();
        tfBuscar = new JTextField();
        jScrollPane1 = new JScrollPane();
        tUnidades = new JTable();

        setOpaque(false);

        lBuscar.setFont(new Font("Lucida Sans", Font.BOLD, 12)); // NOI18N
        lBuscar.setIcon(new ImageIcon(getClass().getResource("/jalralio/seunidad/resources/search16.png"))); // NOI18N
        lBuscar.setText("Buscar:");

        tfBuscar.setFont(new Font("Lucida Sans", Font.BOLD, 12)); // NOI18N
        // Copies the search text into the controller's busqueda only when Enter is pressed or the
        // field loses focus, not on each keystroke.
        org.jdesktop.beansbinding.Binding binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${unidadController.busqueda}"), tfBuscar, org.jdesktop.beansbinding.BeanProperty.create("text_ON_ACTION_OR_FOCUS_LOST"));
        bindingGroup.addBinding(binding);
        tfBuscar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tfBuscarActionPerformed(evt);
            }
        });

        tUnidades.setFont(new Font("Lucida Sans", Font.BOLD, 12)); // NOI18N
        // Single selection matches the binding below, which carries one selected unit.
        tUnidades.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tUnidades.getTableHeader().setReorderingAllowed(false);

        // Each element of listaUnidades becomes one row; the only column shows its nombre and is
        // read-only, so changes go through the dialog.
        org.jdesktop.beansbinding.ELProperty eLProperty = org.jdesktop.beansbinding.ELProperty.create("${unidadController.listaUnidades}");
        org.jdesktop.swingbinding.JTableBinding jTableBinding = org.jdesktop.swingbinding.SwingBindings.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, eLProperty, tUnidades);
        org.jdesktop.swingbinding.JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${nombre}"));
        columnBinding.setColumnName("Unidad");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        // Ties the table's selected row to the unidad property, so choosing a row calls setUnidad
        // with that element.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${unidad}"), tUnidades, org.jdesktop.beansbinding.BeanProperty.create("selectedElement"));
        bindingGroup.addBinding(binding);
        tUnidades.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                tUnidadesMouseClicked(evt);
            }
        });
        tUnidades.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                tUnidadesKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(tUnidades);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 713, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(lBuscar)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(tfBuscar)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lBuscar)
                    .addComponent(tfBuscar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 455, Short.MAX_VALUE)
                .addContainerGap())
        );

        bindingGroup.bind();
    }// </editor-fold>//GEN-END:initComponents

    private void tfBuscarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_tfBuscarActionPerformed
       // With three matching rows, focus moves to the table and row 0 is selected, so a following
       // Enter edits it; with no rows, focus stays in the search box.
       if(tUnidades.getRowCount()>0){
            tUnidades.requestFocusInWindow();
            tUnidades.getSelectionModel().setSelectionInterval(0,0);
        }else{
            tfBuscar.requestFocus();
        }
    }//GEN-LAST:event_tfBuscarActionPerformed

    private void tUnidadesKeyPressed(KeyEvent evt) {//GEN-FIRST:event_tUnidadesKeyPressed
        // Enter edits only when a row is selected; Backspace drops the selection and sends the
        // user back to the search box to refine the search.
        if(evt.getKeyCode()==KeyEvent.VK_ENTER && tUnidades.getSelectedRow()!=-1){
            editar();
        }else if(evt.getKeyCode()==KeyEvent.VK_BACK_SPACE){
            tUnidades.clearSelection();
            tfBuscar.requestFocus();
        }
    }//GEN-LAST:event_tUnidadesKeyPressed

    private void tUnidadesMouseClicked(MouseEvent evt) {//GEN-FIRST:event_tUnidadesMouseClicked
        // A double click opens the edit action only if some row is selected.
        if(evt.getClickCount()==2 && tUnidades.getSelectedRow()!=-1){
            editar();
        }
    }//GEN-LAST:event_tUnidadesMouseClicked

    public void recuperarFocus() {        
            tfBuscar.requestFocus();
    }
     public void onSelected() {
        // Reloads the controller's list, which the table binding then displays.
        unidadController.updateListaUnidades();
    }
    public void initEntityManagerFactory(EntityManagerFactory emf) {
        // The bodies later reach the database through the controller's getEntityManager().
        unidadController.setEntityManagerFactory(emf);
    }

    /**
     * The checks run in order: the NubeJALRALIO restriction first, then the shared dialog opens.
     */
    static final void agregarBody(PUnidades panel, JoinPoint point)
    {
        // JPA's find returns null when no NubeCfg row with id 1 exists, and the null check below
        // then lets the action go on.
        NubeCfg nubeCfg=panel.unidadController.getEntityManager().find(NubeCfg.class, 1);        
        // Con NubeJALRALIO restringido sólo la matriz puede modificar el catálogo
        if(nubeCfg!=null && nubeCfg.getRestringirCambioPrecio())
        {
            JOptionPane.showMessageDialog(panel.getMainFrame(),"No se pueden agregar las unidades de los artículos ya que su esquema de trabajo con NubeJALRALIO\ns"
                    + "ólo permite que la matriz manipule su catálogo de artículos.","Alto",JOptionPane.ERROR_MESSAGE);return;
        }
        
        if (panel.dUni==null)
            panel.dUni=new DUnidad(panel.getMainFrame(), true, panel.unidadController);
        // Reached only when the restriction flag is off or no configuration row exists.
        panel.dUni.agregar();
    }

    static final void editarBody(PUnidades panel, JoinPoint point)
    {
        NubeCfg nubeCfg=panel.unidadController.getEntityManager().find(NubeCfg.class, 1);
        
        // Con NubeJALRALIO restringido sólo la matriz puede modificar el catálogo
        if(nubeCfg!=null && nubeCfg.getRestringirCambioPrecio())
        {
            JOptionPane.showMessageDialog(panel.getMainFrame(),"No se pueden editar las unidades de los artículos ya que su esquema de trabajo con NubeJALRALIO\ns"
                    + "ólo permite que la matriz manipule su catálogo de artículos.","Alto",JOptionPane.ERROR_MESSAGE);return;
        }
        
        // Edit checks the NubeJALRALIO restriction first, then the selection, then restricted
        // articles.
        if (panel.unidad==null)
            JOptionPane.showMessageDialog(panel.getMainFrame(), "Debes seleccionar una unidad de la lista para editarla.", "Mensaje", JOptionPane.INFORMATION_MESSAGE);              
        else{
            // The restricted-article check applies only while the controller reports restriction
            // is on; then a unit for which tieneArticuloRestringido is true cannot be opened.
            if(panel.unidadController.restringirArticulo())
            {                            
                if(panel.unidadController.tieneArticuloRestringido(panel.unidad))
                {
                    JOptionPane.showMessageDialog(panel.getMainFrame(), "No tienes permisos para editar una unidad que tiene artículos restringidos", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
            }            
            if (panel.dUni==null)
                panel.dUni=new DUnidad(panel.getMainFrame(), true, panel.unidadController);
            // Opens the shared dialog on the selected unit.
            panel.dUni.editar(panel.unidad);
        }
    }

    static final void eliminarBody(PUnidades panel, JoinPoint point)
    {
        NubeCfg nubeCfg=panel.unidadController.getEntityManager().find(NubeCfg.class, 1);
        
        // Con NubeJALRALIO restringido sólo la matriz puede modificar el catálogo
        if(nubeCfg!=null && nubeCfg.getRestringirCambioPrecio())
        {
            JOptionPane.showMessageDialog(panel.getMainFrame(),"No se pueden eliminar las unidades de los artículos ya que su esquema de trabajo con NubeJALRALIO\ns"
                    + "ólo permite que la matriz manipule su catálogo de artículos.","Alto",JOptionPane.ERROR_MESSAGE);return;
        }
        
        if (panel.unidad==null)
            JOptionPane.showMessageDialog(panel.getMainFrame(), "Debes seleccionar una unidad de la lista para eliminarla.", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
        else {
            if(panel.unidadController.restringirArticulo())
            {
                if(panel.unidadController.tieneArticuloRestringido(panel.unidad))
                {
                    JOptionPane.showMessageDialog(panel.getMainFrame(), "No tienes permisos para eliminar una unidad que tiene artículos restringidos", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
            }           
            // Reloads the unit by id through the controller and works on that instance rather than
            // on the table's element.
            Unidad u=panel.unidadController.find(panel.unidad.getUniId());
            // When puedeRemoverse refuses the id, the in-use message is shown and nothing is
            // changed.
            if(panel.unidadController.puedeRemoverse(u.getUniId()))
            {
                // Any answer but yes, including closing the dialog, keeps the unit.
                if(JOptionPane.showConfirmDialog(panel.getMainFrame(),"Estás seguro de eliminar la unidad seleccionada?","Mensaje",JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION){
                    try {
                        // The unit is not removed: status -1 is set and the unit is saved through
                        // edit.
                        u.setStatus(-1);
                        panel.unidadController.edit(u);
                    } catch (Exception ex) {
                        // A failed save is logged at SEVERE and reported to the user with the
                        // unit's name.
                        Logger.getLogger(PUnidades.class.getName()).log(Level.SEVERE, null, ex);
                        JOptionPane.showMessageDialog(panel.getMainFrame(),"La unidad "+panel.unidad.getNombre()+" no puede ser eliminada debido a que está asignada a uno o varios artículos","Mensaje", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }else{
                JOptionPane.showMessageDialog(panel.getMainFrame(),"La unidad no puede ser eliminada ya que está siendo usada por uno o varios artículos","Mensaje",JOptionPane.INFORMATION_MESSAGE);   
            }
        }
    }

    static final void recargarBody(PUnidades panel, JoinPoint point) {
        // Reloading has no restriction or selection check.
        panel.unidadController.updateListaUnidades();
    }

    private static void initJoinPoints() {
        // Each static part describes a method-execution join point for one no-argument void action
        // of PUnidades, with this file name as its source.
        Factory factory = new Factory("PUnidades.java", PUnidades.class);
        agregarJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "agregar", "jalralio.seunidad.PUnidades", "", "", "", "void"), 52);
        editarJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "editar", "jalralio.seunidad.PUnidades", "", "", "", "void"), 68);
        eliminarJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "eliminar", "jalralio.seunidad.PUnidades", "", "", "", "void"), 94);
        recargarJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "recargar", "jalralio.seunidad.PUnidades", "", "", "", "void"), 137);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JScrollPane jScrollPane1;
    private JLabel lBuscar;
    private JTable tUnidades;
    private JTextField tfBuscar;
    private BindingGroup bindingGroup;
    // End of variables declaration//GEN-END:variables

}
