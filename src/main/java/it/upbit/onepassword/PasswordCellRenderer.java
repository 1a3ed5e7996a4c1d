package it.upbit.onepassword;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Mostra la cella della password nascosta da asterischi.
 */
public class PasswordCellRenderer extends DefaultTableCellRenderer {

    @Override
    protected void setValue(Object value) {
        setText(value == null ? "" : "**********");
    }
}
