package it.upbit.onepassword;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.sort.TableSortController;

/**
 * Finestra storico delle password
 */
public class PasswordHistory extends JDialog {
    
    /**
     * Read by initComponents through getModel, so it must be assigned before initComponents runs.
     */
    private Map<Date,String> history;
    
    /**
     * Costruttore
     * @param parent JDialog padre
     * @param history {@link Map} dello storico delle password
     */
    public PasswordHistory(JDialog parent, Map<Date, String> history) {
        super(parent);
        this.history = history;
        // Must follow the assignment above, since getModel reads the history field. The sort that
        // follows casts the row sorter to TableSortController, which JXTable installs. Column 0
        // descending puts the latest "Fino a" date on top.
        initComponents();
        // ordino la tabella per data password
        java.util.List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
        // ordino per data decrescente
        sortKeys.add(new RowSorter.SortKey(0, SortOrder.DESCENDING));
        ((TableSortController<DefaultTableModel>) tabHistory.getRowSorter()).setSortKeys(sortKeys);
        ((TableSortController<DefaultTableModel>) tabHistory.getRowSorter()).sort();
        // non consento lo spostamento della colonna
        tabHistory.getTableHeader().setReorderingAllowed(false);
        // non consento di modificare la larghezza delle colonne
        tabHistory.getTableHeader().setResizingAllowed(false);
        // modifico la larghezza della prima colonna
        tabHistory.getColumnExt(0).setPreferredWidth(35);
    }

    /**
     * Inizializza i vari componenti
     */
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        tabHistory = new JXTable();

        setTitle("Storia Password");
        setAlwaysOnTop(true);
        setModal(true);
        setResizable(false);

        tabHistory.setModel(getModel(history));
        tabHistory.setShowGrid(true);

        jScrollPane1.setViewportView(tabHistory);

        getContentPane().add(jScrollPane1, BorderLayout.CENTER);

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres a fixed 238x361 window. On a 1920x1080 screen, x = (1920-238)/2 = 841 and y =
        // (1080-361)/2 = 359.
        setBounds((screenSize.width-238)/2, (screenSize.height-361)/2, 238, 361);
    }
    
    /**
     * Genera un {@link TableModel} dell'elenco delle password salvate
     * @param history {@link Map} delle password salvate con allegata la data di validità
     * @return {@link DefaultTableModel} del contenuto della {@link Map} history
     */
    private DefaultTableModel getModel(Map<Date,String> history) {
        // One row per map entry. Map order does not matter because the table is sorted by date
        // afterwards. A null map fails here.
        Object[][] data = new Object[history.size()][2];
        int i=0;
        // scorro la mappa
        for(Map.Entry<Date,String> entry: history.entrySet()) {
            // scrivo la chiave nella prima colonna della riga corrente
            data[i][0] = entry.getKey();
            // scrivo il valore nella seconda colonna della riga corrente
            data[i][1] = entry.getValue();
            // incremento la riga
            i++;
        }
        return new DefaultTableModel(data, new String[] {"Fino a", "Password"}) {
            // Declaring Date for column 0 makes the sorter compare dates rather than their text.
            Class[] types = new Class[] {Date.class, String.class};

            @Override
            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                // Every cell is read-only, so the history is for display only.
                return false;
            }
        };
    }
    
    
    // Variables declaration - do not modify //GEN-BEGIN:variables
    private JScrollPane jScrollPane1;
    private JXTable tabHistory;
    // End of variables declaration//GEN-END:variables

}
