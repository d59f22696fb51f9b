package jalralio.sutil;

import java.awt.event.KeyEvent;

import javax.swing.JTextField;

public class Limite {

    /**
     * Drops a typed character that would make the field's text longer than its columns. Fields
     * with no columns set, and control keys, are not limited.
     */
    public static void limitar(KeyEvent evt) {
        JTextField campo = (JTextField) evt.getSource();
        int columnas = campo.getColumns();
        if (columnas == 0 || Character.isISOControl(evt.getKeyChar())) {
            return;
        }
        int seleccion = campo.getSelectionEnd() - campo.getSelectionStart();
        if (campo.getText().length() - seleccion + 1 > columnas) {
            evt.consume();
        }
    }
}
