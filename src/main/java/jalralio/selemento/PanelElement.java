package jalralio.selemento;

import java.awt.Frame;

import javax.persistence.EntityManagerFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A module's panel as the shell holds it: the shell hands it the EntityManagerFactory, then calls
 * onSelected and recuperarFocus each time it shows the panel.
 */
public abstract class PanelElement extends JPanel {

    /**
     * The Frame that holds this panel, the owner of the panel's dialogs.
     */
    public Frame getMainFrame() {
        return JOptionPane.getFrameForComponent(this);
    }

    public abstract void onSelected();

    public abstract void recuperarFocus();

    public abstract void initEntityManagerFactory(EntityManagerFactory emf);
}
