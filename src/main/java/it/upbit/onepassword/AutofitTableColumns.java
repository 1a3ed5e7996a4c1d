package it.upbit.onepassword;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Adatta la larghezza delle colonne al loro contenuto.
 */
public class AutofitTableColumns {

    // Spazio aggiunto al contenuto piu' largo
    private static final int MARGIN = 6;

    /**
     * Imposta ogni colonna visibile alla larghezza della sua cella piu' larga
     * @param table Tabella da adattare
     * @param includeHeader se true conta anche il titolo della colonna
     */
    public static void autoResizeTable(JTable table, boolean includeHeader) {
        for (int c = 0; c < table.getColumnCount(); c++) {
            TableColumn column = table.getColumnModel().getColumn(c);
            int width = 0;
            if (includeHeader) {
                TableCellRenderer renderer = column.getHeaderRenderer();
                if (renderer == null && table.getTableHeader() != null)
                    renderer = table.getTableHeader().getDefaultRenderer();
                if (renderer != null) {
                    Component comp = renderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, c);
                    width = comp.getPreferredSize().width;
                }
            }
            for (int r = 0; r < table.getRowCount(); r++) {
                Component comp = table.prepareRenderer(table.getCellRenderer(r, c), r, c);
                width = Math.max(width, comp.getPreferredSize().width);
            }
            column.setPreferredWidth(width + MARGIN);
        }
    }
}
