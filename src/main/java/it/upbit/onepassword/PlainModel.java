package it.upbit.onepassword;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;


/**
 * Modello per la lista piatta delle password
 */
public class PlainModel extends DefaultTableModel {
    
    private PasswordNode root;
    protected ArrayList<TableModelListener> listeners = new ArrayList<TableModelListener>();
    /**
     * Field initializers run before the constructor body, so Main.columnsLayout must already be
     * set when a PlainModel is built.
     */
    protected Class[] columnTypes = new Class[Main.columnsLayout.getColumnNames(PlainModel.class).length];
    
    public PlainModel() {
        this(new PasswordNode());       // Albero vuoto, senza gruppi
    }
    
    public PlainModel(PasswordNode root) {
        for(int i=0; i<Main.columnsLayout.getColumnNames(PlainModel.class).length; i++) {
            // Names come from the runtime class and types from PlainModel itself; both are indexed
            // up to PlainModel's column count.
            columnIdentifiers.add(Main.columnsLayout.getColumnNames(getClass())[i]);
            columnTypes[i] = Main.columnsLayout.getColumnTypes(PlainModel.class)[i];
        }
        // Rows are built immediately from the given root.
        setDataTree(root);
    }
    
    /**
     * Costruisco l'argomento per il dataVector
     * @param root albero dal quale costruisco il dataVector
     */
    public void setDataTree(PasswordNode root) {
        this.root = root;
        setDataVector(buildDataVector(), columnIdentifiers);
    }

    /**
     * {@link PasswordNode} con l'attuale albero delle password
     * @return {@link PasswordNode} root contenente l'albero delle password
     */
    public PasswordNode getDataTree() {
        return root;
    }
    
    /**
     * Costruisco un vettore contentente le password
     * @return albero delle password trasformato in Vector
     */
    private Vector buildDataVector() {
        Vector data = new Vector();
        // Only non-hidden groups and entries become rows, ordered by group and then by position.
        // Each row is a one-element Vector holding the node, and getValueAt reads the cells from
        // it.
        for(int g=0; g<root.getChildCount(); g++) {
            PasswordNode group = (PasswordNode)root.getChildAt(g);
            for(int n=0; n<group.getChildCount(); n++) {
                // creo un nuovo vector che corrisponde alla riga
                Vector v = new Vector();
                v.add(group.getChildAt(n));
                // aggiungo la riga appena creata al vector data
                data.add(v);
            }
        }
        return data;
    }
    
    @Override
    public Class getColumnClass(int column) {
    	return columnTypes[column];
    }

    /**
     * Restituisco il valore di questa cella
     * 
     * @param rowIndex indice della riga
     * @param colIndex indice della colonna
     * @return {@link Object} contenente il valore di questa cella
     */
    @Override
    public Object getValueAt(int rowIndex, int colIndex) {
        Object value = null;
        PasswordNode node = (PasswordNode)((Vector)getDataVector().get(rowIndex)).get(0);
        switch(colIndex) {
        case 0: // gruppo
            value = node.getPassword().getGroup();
            break;
        case 1: // applicazione
            value = node.getPassword().getApplication();
            break;
        case 2: // utente
            value = node.getPassword().getUser();
            break;
        case 3: // password
            // The password text never reaches this table; the column always shows a fixed mask.
            value = "**********";
            break;
        case 4: // data di aggiornamento
            value = node.getPassword().getUpdate();
            break;
        case 5: // data di scadenza
            value = node.getPassword().getExpiration();
            break;
        case 6: // url
            value = node.getPassword().getURL();
            break;
        case 7: // note
            value = node.getPassword().getNote();
            break;
        }
        return value;
    }
    
    /**
     * Restituisco il nodo alla riga indicata
     * 
     * @param row indice della riga
     * @return {@link PasswordNode} contenente la password
     */
    public PasswordNode getRowNode(int row) {
    	Vector data = getDataVector();
    	PasswordNode node = null;
    	// A negative row, such as -1 for no selection, gives null; a row past the end throws.
    	if(row>=0) {
    		node = (PasswordNode)((Vector)data.get(row)).get(0);
    	}
    	return node;
    }
    
    /**
     * Restituisco il numero di riga di questo nodo
     * @param node {@link PasswordNode} di questo nodo
     * @return {@link int} di questo nodo, altrimenti la lunghezza della lista
     */
    public int getNodeRow(PasswordNode node) {
    	Vector data = getDataVector();
    	// Returns data.size() when the node is not listed, so callers must compare the result
    	// against the row count.
    	int row = data.size();
    	for(int i=0; i<data.size(); i++) {
    		if(((PasswordNode)((Vector)data.get(i)).get(0)).equals(node)) {
    			row = i;
    			break;
    		}
    	}
		return row;
    }
    
    /**
     * Metodi sovrascritti per ricostruire la lista piatta una volta modificato il modello
     */
    @Override
    public void fireTableRowsInserted(int firstRow, int lastRow) {
    	// Rows are rebuilt from the whole tree before listeners are notified, whatever range is
    	// passed.
    	reloadVector();
    	super.fireTableRowsInserted(firstRow, lastRow);
    }
    @Override
    public void fireTableRowsUpdated(int firstRow, int lastRow) {
    	reloadVector();
    	super.fireTableRowsUpdated(firstRow, lastRow);
    }
    @Override
    public void fireTableRowsDeleted(int firstRow, int lastRow) {
    	reloadVector();
    	super.fireTableRowsDeleted(firstRow, lastRow);
    }
    @Override
	public void fireTableDataChanged() {
    	reloadVector();
    	super.fireTableDataChanged();
	}
    
    /**
     * Cerco il nodo del gruppo con il nome indicato
     * @param groupName {@link String} con il nome del gruppo (case-sensitive)
     * @return {@link PasswordNode} con il nodo del gruppo, altrimenti null
     */
    public PasswordNode getGroup(String groupName) {
    	PasswordNode g = null;
    	Object[] groups = root.getGroups();
    	for(int i=0; i<groups.length; i++) {
    		// Exact, case-sensitive match; the first group with that name wins.
    		if(((PasswordNode)groups[i]).getGroup().getName().compareTo(groupName)==0) {
    			g = (PasswordNode)groups[i];
    			break;
    		}
    	}
    	return g;
    }
    
    private void reloadVector() {
    	Vector data = getDataVector();
    	// Cleared and refilled in place, so the Vector returned by getDataVector() stays the same
    	// object.
    	data.clear();
    	data.addAll(buildDataVector());
    }
    
}
