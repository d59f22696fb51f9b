package jalralio.sutil;

import java.awt.Color;
import java.awt.event.FocusEvent;

import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

/**
 * Marks the text field that has the focus: its text is selected and its background highlighted.
 */
public class Focus {

    private static final Color RESALTADO = new Color(255, 255, 204);

    public static void gainFocus(FocusEvent evt) {
        JTextComponent campo = (JTextComponent) evt.getSource();
        campo.selectAll();
        campo.setBackground(RESALTADO);
    }

    public static void looseFocus(FocusEvent evt) {
        ((JTextComponent) evt.getSource()).setBackground(UIManager.getColor("TextField.background"));
    }
}
