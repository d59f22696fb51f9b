/*
 * A modal form for one unit's name, bound through tfUnidad to the unidad property and saved
 * through a UnidadController handed in by the caller. agregar binds a new Unidad and editar binds
 * the one the controller finds by id; both then show the dialog. guardar trims and checks the
 * name, asks the controller for another unit with that name, and then restores a deleted match,
 * rejects a live one, or creates or edits the unit and hides the form. The same instance can be
 * opened again for each add or edit.
 */
package jalralio.seunidad;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;

import jalralio.smodulos.controller.UnidadController;
import jalralio.smodulos.jpa.Unidad;
import jalralio.sutil.Dialogo;
import jalralio.sutil.Focus;
import jalralio.sutil.Limite;

public final class DUnidad extends javax.swing.JDialog {

    /**
     * Shared with the caller, so creates, edits and list refreshes act on the caller's controller.
     */
    private final UnidadController unidadController;
    //ATRIBUTOS
    private Unidad unidad;
    /**
     * Must match the first name in the ${unidad.nombre} binding path so the field follows
     * setUnidad.
     */
    public static final String PROP_UNIDAD = "unidad";
    
    /**
     * initComponents binds the field before unidadController is assigned; the controller is only
     * used later by editar and guardar.
     */
    public DUnidad(java.awt.Frame parent, boolean modal, UnidadController uc) {
        super(parent, modal);
        Dialogo.addEscapeListener(this);
        initComponents();
        unidadController = uc;
    }
    
    public Unidad getUnidad(){
        return unidad;
    }
    
    public void setUnidad(Unidad unidad){
        Unidad oldUnidad=this.unidad;
        this.unidad=unidad;
        firePropertyChange(PROP_UNIDAD,oldUnidad,unidad);
    }
    
    public void agregar(){
        // Clearing first makes the next set go from null, so its change event always fires, even
        // when the new unit equals the old one by equals; Component.firePropertyChange drops only
        // equal non-null pairs.
        setUnidad(null);
        // guardar calls create only for a unit whose getUniId is null.
        Unidad u = new Unidad(null, "", 1);
        setUnidad(u);
        tfUnidad.requestFocus();
        setLocationRelativeTo(getParent());
        // While the dialog is modal this blocks until guardar hides it or the user closes it.
        setVisible(true);
    }
    
    public void editar(Unidad u){
        setUnidad(null);
        // The form binds to what the controller's find returns for u's id, not to u itself.
        setUnidad(unidadController.find(u.getUniId()));
        tfUnidad.requestFocus();
        setLocationRelativeTo(getParent());
        setVisible(true);
    }
    
    public void guardar(){
        // Trimming works on the bound unit itself, so the saved name has no outer spaces: '  Caja
        // ' becomes 'Caja', and a name of only spaces becomes empty and stops here with a message.
        unidad.setNombre(unidad.getNombre().trim());
        if (unidad.getNombre().equals("")) {
            JOptionPane.showMessageDialog(this, "Debes definir la unidad", "Mensaje",
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // A new unit's null id is replaced by 0; without the check, unboxing null in the
        // conditional would throw a NullPointerException. An existing unit passes its own id.
        Unidad u = unidadController.buscarUnidad(unidad.getNombre(), unidad.getUniId() == null ? 0 : unidad.getUniId());
        if (u != null) {
            // Status -1 marks a deleted unit. A yes restores it with status 1 instead
            // of creating another unit. The typed unit itself is not saved, and the dialog stays
            // open.
            if (u.getStatus() == -1) {
                if (JOptionPane.showConfirmDialog(this, "La unidad que intentas crear había sido eliminada deseas recuperarla?", "Mensaje",
                        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    try {
                        u.setStatus(1);
                        // Reloading the list after the edit lets the table bound to listaUnidades
                        // pick up the restored unit.
                        unidadController.edit(u);
                        unidadController.updateListaUnidades();
                        if (JOptionPane.showConfirmDialog(this, "La unidad ha sido recuperada deseas abrirla?", "Mensaje",
                                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                            // editar loads the restored unit into this same dialog instance.
                            editar(u);
                        }
                    } catch (Exception ex) {
                        // A failure here is only logged; the user sees no message and the dialog
                        // stays open.
                        Logger.getLogger(DUnidad.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
            else {
                JOptionPane.showMessageDialog(this, "Ya existe una unidad con ese nombre"
                        + ", debes cambiarlo", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
                // Focus goes back to the field so the name can be changed and saved again.
                tfUnidad.requestFocus();
            }
            // The live-duplicate branch also ends here, so no duplicate path reaches create or
            // edit.
            return;
        }
        try{
            // A null id means the unit was never saved, so it is created; otherwise the existing
            // unit is edited.
            if(unidad.getUniId()==null){
                unidadController.create(unidad);
            }
            else{
                unidadController.edit(unidad);
            }
            // Hidden only after a save succeeds; on failure the dialog stays open with the typed
            // name, and setVisible(false) keeps the instance for the next agregar or editar.
            setVisible(false);
        }
        catch(Exception ex){
            // Shown for any exception from create or edit, together with a log entry.
            JOptionPane.showMessageDialog(this, "La unidad no se guardó, es posible que exista otra unidad con el mismo nombre ","Mensaje",JOptionPane.ERROR_MESSAGE);
            Logger.getLogger(DUnidad.class.getName()).log(Level.SEVERE, null, ex);
        }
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
        tfUnidad = new javax.swing.JTextField();
        lUnidad = new javax.swing.JLabel();
        bGuardar = new javax.swing.JButton();

        // Closing with the window button disposes the dialog without saving; a disposed dialog can
        // still be shown again by the next agregar or editar on the same instance.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Unidad");
        setResizable(false);

        pCont.setBackground(new java.awt.Color(255, 255, 255));
        pCont.setName("pCont"); // NOI18N

        pBar.setBackground(new java.awt.Color(235, 235, 235));
        pBar.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, new java.awt.Color(205, 205, 205)));
        pBar.setName("pBar"); // NOI18N
        pBar.setOpaque(false);

        tfUnidad.setColumns(5);
        tfUnidad.setFont(new java.awt.Font("Lucida Sans", java.awt.Font.BOLD, 12));
        tfUnidad.setName("tfUnidad"); // NOI18N
        // READ_WRITE on text: each edit in tfUnidad goes into unidad.nombre, so guardar reads the
        // typed name from the bound unit, not from the field.
        org.jdesktop.beansbinding.Binding binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${unidad.nombre}"), tfUnidad, org.jdesktop.beansbinding.BeanProperty.create("text"));
        // A null name shows as an empty field, and so does an unreadable path, such as while
        // unidad is null between the two setUnidad calls.
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        // Enter in the field saves, the same as the Guardar button.
        tfUnidad.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tfUnidadActionPerformed(evt);
            }
        });
        tfUnidad.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                tfUnidadFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                tfUnidadFocusLost(evt);
            }
        });
        tfUnidad.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                tfUnidadKeyTyped(evt);
            }
        });

        lUnidad.setFont(new java.awt.Font("Lucida Sans", java.awt.Font.BOLD, 12));
        lUnidad.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jalralio/seunidad/resources/unit16.png"))); // NOI18N
        lUnidad.setText("Unidad:");
        lUnidad.setName("lUnidad"); // NOI18N

        bGuardar.setFont(new java.awt.Font("Lucida Sans", java.awt.Font.BOLD, 12));
        bGuardar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jalralio/seunidad/resources/save16.png"))); // NOI18N
        bGuardar.setMnemonic('G');
        bGuardar.setText("Guardar");
        bGuardar.setToolTipText("Guardar Categoría");
        bGuardar.setName("bGuardar"); // NOI18N
        bGuardar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bGuardarActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout pBarLayout = new javax.swing.GroupLayout(pBar);
        pBar.setLayout(pBarLayout);
        pBarLayout.setHorizontalGroup(
                pBarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(pBarLayout.createSequentialGroup().addContainerGap().addComponent(lUnidad).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(tfUnidad, javax.swing.GroupLayout.DEFAULT_SIZE, 157, Short.MAX_VALUE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(bGuardar).addContainerGap()));
        pBarLayout.setVerticalGroup(
                pBarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(pBarLayout.createSequentialGroup().addContainerGap().addGroup(pBarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER).addComponent(lUnidad).addComponent(tfUnidad, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addComponent(bGuardar)).addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        javax.swing.GroupLayout pContLayout = new javax.swing.GroupLayout(pCont);
        pCont.setLayout(pContLayout);
        pContLayout.setHorizontalGroup(
                pContLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(pContLayout.createSequentialGroup().addContainerGap().addComponent(pBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        pContLayout.setVerticalGroup(
                pContLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(pContLayout.createSequentialGroup().addContainerGap().addComponent(pBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(pCont, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(pCont, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

        bindingGroup.bind();

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void tfUnidadFocusGained(java.awt.event.FocusEvent evt) { //GEN-FIRST:event_tfUnidadFocusGained
        Focus.gainFocus(evt);
    }//GEN-LAST:event_tfUnidadFocusGained

    private void tfUnidadFocusLost(java.awt.event.FocusEvent evt) { //GEN-FIRST:event_tfUnidadFocusLost
        Focus.looseFocus(evt);
    }//GEN-LAST:event_tfUnidadFocusLost

    private void tfUnidadKeyTyped(java.awt.event.KeyEvent evt) { //GEN-FIRST:event_tfUnidadKeyTyped
        Limite.limitar(evt);
    }//GEN-LAST:event_tfUnidadKeyTyped

    private void bGuardarActionPerformed(java.awt.event.ActionEvent evt) { //GEN-FIRST:event_bGuardarActionPerformed
        guardar();
    }//GEN-LAST:event_bGuardarActionPerformed

    private void tfUnidadActionPerformed(java.awt.event.ActionEvent evt) { //GEN-FIRST:event_tfUnidadActionPerformed
        guardar();
    }//GEN-LAST:event_tfUnidadActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton bGuardar;
    private javax.swing.JPanel pBar;
    private javax.swing.JLabel lUnidad;
    private javax.swing.JPanel pCont;
    private javax.swing.JTextField tfUnidad;
    private org.jdesktop.beansbinding.BindingGroup bindingGroup;
    // End of variables declaration//GEN-END:variables
}
