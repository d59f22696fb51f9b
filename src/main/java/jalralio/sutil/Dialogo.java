/*
 * Holds a helper that binds Escape in a dialog to the dialog's normal close.
 */
package jalralio.sutil;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

public class Dialogo {

    /**
     * Escape closes the dialog the same way as its close box.
     */
    public static void addEscapeListener(final JDialog dialog) {
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component inside the dialog holds the
        // focus.
        dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cerrar");
        dialog.getRootPane().getActionMap().put("cerrar", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // Posting WINDOW_CLOSING rather than calling dispose runs the window listeners and
                // the dialog's default close operation.
                dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
            }
        });
    }
}
