package it.upbit.onepassword;

import javax.swing.DefaultCellEditor;
import javax.swing.JPasswordField;

/**
 * Modifica la cella della password in un campo che non la mostra.
 */
public class PasswordCellEditor extends DefaultCellEditor {

    public PasswordCellEditor() {
        super(new JPasswordField());
    }
}
