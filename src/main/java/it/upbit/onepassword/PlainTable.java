/*
 * Shows password records as a flat JXTable over a PlainModel whose rows map to leaf nodes of a
 * tree of root, group and password nodes. Column order, visibility and widths are read from
 * Main.columnsLayout in the constructor. They are written back after a user drag, a header resize
 * or a header menu toggle, and isCancelMovingBack marks the moves the table makes itself.
 * Double-clicks, right-clicks and tooltips turn view positions into model row and column before
 * acting. Each mutating method edits the tree first, then fires the matching model event, then
 * calls setGroupColumnVisibility.
 */
package it.upbit.onepassword;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.HighlighterFactory;
import org.jdesktop.swingx.table.TableColumnExt;

/**
 * Tabella che visualizza la lista di record senza suddivisione per gruppi.
 */
public class PlainTable extends JXTable implements ITable {

    /**
     * Listeners told about a double-click on model column 0 or 1; they are called in the order
     * added, and a listener added twice is called twice.
     */
    private ArrayList<ActionListener> viewPasswordListeners = new ArrayList<>();
    /**
     * Rebuilt by fillPopupHeader before every right-click on the header, so its items always match
     * the current layout.
     */
    private JPopupMenu popupHeader = new JPopupMenu();
    /**
     * True only while this class calls moveColumn itself; columnMoved then saves the new ranks
     * without checking frozen columns, so undoing a forbidden drag does not trigger another undo.
     */
    private boolean isCancelMovingBack = false;
    /**
     * Identifier of the column whose header edge the user is dragging; set by columnMarginChanged
     * and cleared on mouse release once all widths are stored, so null means no resize is pending.
     */
    private String columnResized = null;
    /**
     * Lets the anonymous listeners below reach the table, since this inside them is the listener.
     */
    private final PlainTable table = this;
    
    /**
     * Inizializza un nuovo {@link PlainTable}
     */
    public PlainTable() {
        this(new PlainModel());
    }
    
    /**
     * Inizializza un nuovo {@link PlainTable}
     * @param model Modello da collegare a questa tabella
     */
    public PlainTable(PlainModel model) {
        super(model);
        
        // Both properties must hold an integer; otherwise Integer.parseInt throws
        // NumberFormatException and construction fails.
        table.setAutoResizeMode(Integer.parseInt(System.getProperty("application.ColumnsAdjust")));
        table.setSelectionMode(Integer.parseInt(System.getProperty("application.SelectionMode")));
        // SINGLE_SELECTION selects whole rows, SINGLE_INTERVAL_SELECTION turns off both row and
        // column selection, and any other mode keeps the JXTable defaults.
        switch (Integer.parseInt(System.getProperty("application.SelectionMode"))) {
            case ListSelectionModel.SINGLE_SELECTION:
                table.setRowSelectionAllowed(true);
                table.setColumnSelectionAllowed(false);
                break;
            case ListSelectionModel.SINGLE_INTERVAL_SELECTION:
                table.setRowSelectionAllowed(false);
                table.setColumnSelectionAllowed(false);
                break;
            default:
                break;
        }
        table.setShowGrid(false);
        // Sorting stays off, so the row order on screen is the tree order that moveUp and moveDown
        // rearrange.
        table.setSortable(false);
        table.addHighlighter(HighlighterFactory.createSimpleStriping());
        table.setAutoStartEditOnKeyStroke(false);
        // Columns built by the super constructor are kept even if the model later reports a
        // structure change, so the visibility and widths applied below are not lost.
        setAutoCreateColumnsFromModel(false);
        
        // Sequenza di colonne
        table.setColumnSequence(Main.columnsLayout.getColumnSequence(model.getClass()));
        // Columns are looked up by model column name, so each column identifier must equal its
        // model name; the hidden state and preferred width come from the saved layout.
        for (int i = 0; i < model.getColumnCount(); i++) {
            TableColumnExt colExt = getColumnExt(model.getColumnName(i));
            colExt.setVisible(Main.columnsLayout.isVisible(model.getColumnName(i)));
            colExt.setPreferredWidth(Main.columnsLayout.getWidth(model.getColumnName(i)));
        }

        table.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    manageDoubleClick(e);
                }
            }
        });
        
        table.getTableHeader().addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // Exact comparison with BUTTON3_MASK, so a right-click with Shift, Ctrl or Alt
                // held opens no menu.
                if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
                    fillPopupHeader();
                    manageHeaderMenu(e);
                }
            }
        });

        table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {

            @Override
            public void columnAdded(TableColumnModelEvent e) {
            }

            @Override
            public void columnRemoved(TableColumnModelEvent e) {
            }

            @Override
            public void columnMoved(TableColumnModelEvent e) {
                // After a user drag the columns at fromIndex and toIndex have swapped, so their
                // model indices name the moved column and the one it passed. Equal indices change
                // nothing. If either column is frozen in the layout, the move is undone with the
                // flag set; that undo comes back here and only saves ranks.
                if (!isCancelMovingBack) {
                    int columnFromIndex = table.getColumnExt(e.getFromIndex()).getModelIndex();
                    int columnToIndex = table.getColumnExt(e.getToIndex()).getModelIndex();
                    if (columnFromIndex != columnToIndex) {
                        boolean fromFreezed = Main.columnsLayout.isFreezed(model.getColumnName(columnFromIndex), PlainModel.class);
                        boolean toFreezed = Main.columnsLayout.isFreezed(model.getColumnName(columnToIndex), PlainModel.class);
                        if (!(fromFreezed || toFreezed)) {
                            manageColumnMove();
                        } else {
                            isCancelMovingBack = true;
                            table.moveColumn(e.getToIndex(), e.getFromIndex());
                            isCancelMovingBack = false;
                        }
                    }
                } else {
                    // Moves made by the table itself are stored straight away.
                    manageColumnMove();
                }
            }

            @Override
            public void columnMarginChanged(ChangeEvent e) {
                // getResizingColumn is non-null only while the user drags a header edge, so margin
                // changes from other causes are ignored; the identifier is cast to String,
                // matching the names used as identifiers.
                if (table.getTableHeader().getResizingColumn() != null) {
                    columnResized = (String) table.getTableHeader().getResizingColumn().getIdentifier();
                }
            }

            @Override
            public void columnSelectionChanged(ListSelectionEvent e) {
            }
        });
        
        table.getTableHeader().addMouseListener(new MouseAdapter() {

            @Override
            public void mouseReleased(MouseEvent e) {
                // Stores the layout once per drag, on release, rather than on each margin event;
                // every model column's current width is written, not only the resized one, and
                // then the layout is saved.
                if (columnResized != null) {
                    for (int i = 0; i < model.getColumnCount(); i++) {
                        String columnName = model.getColumnName(i);
                        Main.columnsLayout.setWidth(columnName, getColumnExt(columnName).getWidth());
                    }
                    Main.columnsLayout.save();
                    columnResized = null;
                }
            }
        });
        
        // Applies the group column rule to the initial data as well.
        setGroupColumnVisibility();
    }
    
    /**
     * Aggiunge una classe in ascolto su un evento di visualizzazione password
     * @param listener Listener da aggiungere
     */
    public void addViewPasswordListener(ActionListener listener) {
        viewPasswordListeners.add(listener);
    }
    
    /**
     * Imposta il menu popup
     * @param contextMenu Menu popup
     */
    public void setPopupMenu(JMenu contextMenu) {
        // Reuses the popup of the given JMenu, so the table offers the same items as that menu;
        // each call adds one more right-click listener.
        final JPopupMenu popupMenu = contextMenu.getPopupMenu();
        addMouseListener(new MouseAdapter(){
            
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON3) {
                    showPopupMenu(popupMenu, e);
                }
            }
        });
    }
    
    /**
     * Se il click del mouse seleziona una riga della tabella, mostra il menu popup.
     * Se più righe sono selezionate il click deve effettuarsi su una di queste.
     * Se meno di due righe sono selezionate seleziona quella cliccata.
     * @param popupMenu il menu popup
     * @param evt evento che ha richiamato il menu
     */
    private void showPopupMenu(JPopupMenu popupMenu, MouseEvent evt) {
        // rowAtPoint and columnAtPoint return -1 outside the cells, and then nothing is shown.
        int rowIndex = rowAtPoint(evt.getPoint());
        int colIndex = columnAtPoint(evt.getPoint());
        if (rowIndex >= 0 && colIndex >= 0) {
            // With zero or one selected row the clicked cell becomes the selection; a larger
            // selection is kept so the menu acts on all of it.
            if (getSelectedRowCount() < 2) {
                changeSelection(rowIndex, colIndex, false, false);
            }
            int[] selectedRows = getSelectedRows();
            // binarySearch needs sorted input. Example: a selection of 5, 2, 7 sorts to 2, 5, 7; a
            // right-click on row 4 gives a negative result, so no menu appears and the selection
            // stays.
            Arrays.sort(selectedRows);
            if (Arrays.binarySearch(selectedRows, rowIndex) >= 0) {
                popupMenu.show(this, evt.getX(), evt.getY());
            }
        }
    }
    
    /**
     * Mostra il menu di configurazione header della tabella
     * @param e evento del mouse
     */
    private void manageHeaderMenu(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        // Coordinates are relative to the header, the component that got the click.
        popupHeader.show(e.getComponent(), x, y);
    }
    
    /**
     * Compone il menu popup d'intestazione tabella
     */
    private void fillPopupHeader() {
        final JXTable table = this;
        // Number of groups in the tree, used to decide whether the first layout entry may be
        // toggled.
        final int groups = ((PlainModel)getModel()).getDataTree().getGroups().length;
        popupHeader.removeAll();
        // Items follow layout order. Frozen columns get no item, except the first layout entry
        // when the tree holds a single group; with more groups setGroupColumnVisibility forces
        // model column 0 visible anyway.
        for (int i = 0; i < Main.columnsLayout.size(); i++) {
            final String columnName = Main.columnsLayout.get(i);
            if (!Main.columnsLayout.isFreezed(columnName, PlainModel.class) || (i == 0 && groups == 1)) {
                final JCheckBoxMenuItem detailPopupMenuItem = new JCheckBoxMenuItem();
                detailPopupMenuItem.setText(columnName);
                detailPopupMenuItem.setName(columnName);
                
                detailPopupMenuItem.setSelected(Main.columnsLayout.isVisible(columnName));
                // mousePressed runs before the check box toggles itself, so isSelected still holds
                // the old state and its negation is the new visibility: a checked item hides its
                // column, an unchecked one shows it.
                detailPopupMenuItem.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mousePressed(MouseEvent evt) {
                        TableColumnExt colExt = table.getColumnExt(columnName);
                        colExt.setVisible(!detailPopupMenuItem.isSelected());
                        Main.columnsLayout.setVisible(columnName, !detailPopupMenuItem.isSelected());
                        // A frozen column being shown again is put back with moveColumn, taking
                        // its layout rank and model index as view positions, with the flag set so
                        // columnMoved only saves ranks.
                        if (!detailPopupMenuItem.isSelected() && Main.columnsLayout.isFreezed(columnName, PlainModel.class)) {
                            isCancelMovingBack = true;
                            table.moveColumn(Main.columnsLayout.getRank(columnName), colExt.getModelIndex());
                            isCancelMovingBack = false;
                        }
                    }
                });
                popupHeader.add(detailPopupMenuItem);
            }
        }
    }
    
    /**
     * Gestisce il doppio click su una cella: visualizza la password, copia
     * utente o password negli appunti oppure apre il link
     * @param e Evento del mouse
     */
    private void manageDoubleClick(MouseEvent e) {
        Point p = e.getPoint();
        int rowIndex = rowAtPoint(p);
        int colIndex = columnAtPoint(p);
        int realColumnIndex = convertColumnIndexToModel(colIndex);
        // A click below the last row gives -1 and no node; only leaf nodes act, so group nodes
        // ignore double-clicks.
        PasswordNode node = rowIndex < 0 ? null : ((PlainModel)getModel()).getRowNode(convertRowIndexToModel(rowIndex));
        if (node != null && node.isLeaf()) {
            // Actions depend on the model column, not the on-screen position, so they follow a
            // column when it is moved.
            if (realColumnIndex == 0 || realColumnIndex == 1) {
                // Apre la finestra per visualizzare la password
                for (ActionListener listener : viewPasswordListeners) {
                    listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
                }
            } else if (realColumnIndex == 2) {
                // Copia l'utente negli appunti
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                // The clipboard owner does nothing when another program replaces the contents.
                clipboard.setContents(new StringSelection(node.getPassword().getUser()), new ClipboardOwner() {
                    @Override
                    public void lostOwnership(Clipboard clipboard, Transferable contents) {
                    }
                });
            } else if (realColumnIndex == 3) {
                //Copia la password negli appunti
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                clipboard.setContents(new StringSelection(node.getPassword().getPassword()), new ClipboardOwner() {
                    @Override
                    public void lostOwnership(Clipboard clipboard, Transferable contents) {
                    }
                });
            } else if (realColumnIndex == 6) {
                // Apre il link
                String url = node.getPassword().getURL();
                // An empty URL does nothing. http and https, matched case-insensitively, go to
                // BrowserControl; a name ending in .lnk is run through cmd /c; anything else goes
                // to Runtime.exec, which splits the string at whitespace. Any exception is shown
                // in an error dialog with its message.
                if (url.compareTo("") != 0) {
                    try {
                        if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
                            BrowserControl.displayURL(url);
                        } else {
                            if (url.toLowerCase().endsWith(".lnk")) {
                                Runtime.getRuntime().exec("cmd /c " + url);
                            } else {
                                Runtime.getRuntime().exec(url);
                            }
                        }
                    } catch(Exception ex) {
                        JOptionPane.showMessageDialog(null, ex.getMessage(), "OnePassword", JOptionPane.ERROR_MESSAGE);
                    }
                    
                }
            }
        }
    }
    
    private void manageColumnMove() {
        // Salva il layout: le colonne visibili si scambiano i propri ranghi nell'ordine della
        // vista, quelle nascoste tengono il loro
        int[] ranks = new int[table.getColumnCount()];
        // getColumnCount counts only visible columns, so only their ranks are collected and
        // reassigned.
        for (int c = 0; c < ranks.length; c++) {
            ranks[c] = Main.columnsLayout.getRank((String) table.getColumnExt(c).getIdentifier());
        }
        // Example: visible A, B, C have ranks 1, 4, 6; the user drags C to the front, so the view
        // reads C, A, B, and the sorted ranks 1, 4, 6 are handed out in that order: C=1, A=4, B=6.
        Arrays.sort(ranks);
        for (int c = 0; c < ranks.length; c++) {
            TableColumnExt colExt = table.getColumnExt(c);
            Main.columnsLayout.setRank((String) colExt.getIdentifier(), ranks[c]);
        }
        // Saved after every move, including the moves the table makes itself.
        Main.columnsLayout.save();
    }
    
    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component component = super.prepareRenderer(renderer, row, column);
        // Only the password column, model column 3, is coloured, using the date in model column 5
        // of the same row.
        int realColumnIndex = convertColumnIndexToModel(column);
        
        if (realColumnIndex == 3) {
            // Password scaduta o in scadenza
            Date expiration = (Date) getModel().getValueAt(convertRowIndexToModel(row), 5);
            if (expiration != null) {
                // The 15-day window is 15*24*60*60*1000 = 1,296,000,000 ms, which still fits in an
                // int. An expiry at or before now paints red, one within that window paints
                // yellow, and later dates keep the renderer's colours.
                if (expiration.getTime() <= new Date().getTime()) {
                    // Rosso datato
                    component.setBackground(Color.red);
                    component.setForeground(Color.black);
                } else if (expiration.getTime() < new Date().getTime() + (15 * 24 * 60 * 60 * 1000)) {
                    // Giallo in scadenza
                    component.setBackground(Color.yellow);
                    component.setForeground(Color.black);
                }
            }
        }
        return component;
    }
    
    @Override
    public String getToolTipText(MouseEvent e) {
        String tip = null;
        
        Point p = e.getPoint();
        int rowIndex = rowAtPoint(p);
        
        // Outside any row there is no tip.
        if (rowIndex == -1) {
            return null;
        }
        
        int modelRowIndex = convertRowIndexToModel(rowIndex);
        int colIndex = columnAtPoint(p);
        int modelColumnIndex = convertColumnIndexToModel(colIndex);
        int cellWidth = 0;
        
        if (modelColumnIndex == 3) {
            PasswordNode node = ((PlainModel)getModel()).getRowNode(modelRowIndex);
            // The password column always shows its value as a tip, followed by the alias key when
            // hasAlias is true.
            tip = node.getPassword().getPassword() + (node.getPassword().hasAlias() ? " (Alias di " + node.getPassword().getAlias().getKey() + ")" : "");
        } else {
            TableColumn column = getColumnModel().getColumn(colIndex);
            TableCellRenderer tableCellRenderer = getCellRenderer(rowIndex, colIndex);
            // The renderer is asked for an unselected, unfocused component so the measure does not
            // depend on selection; text components are measured by their string width, others by
            // their preferred width.
            Component comp = tableCellRenderer.getTableCellRendererComponent(this, getValueAt(rowIndex, colIndex), false, false, rowIndex, colIndex);

            if (comp instanceof JTextComponent) {
                JTextComponent jtextComp = (JTextComponent) comp;
                String text = jtextComp.getText();
                Font font = jtextComp.getFont();
                FontMetrics fontMetrics = jtextComp.getFontMetrics(font);
                cellWidth = SwingUtilities.computeStringWidth(fontMetrics, text);
            } else {
                cellWidth = comp.getPreferredSize().width;
            }

            // A 5-pixel margin is added. Example: text 120 px wide in a 122 px column gives 125 >
            // 122, so the full model value becomes the tip; in a 130 px column there is no tip.
            if (cellWidth + 5 > column.getWidth()) {
                tip = getModel().getValueAt(modelRowIndex, modelColumnIndex).toString();
            }
        }
        return tip;
    }
    
    @Override
    public boolean isCellEditable(int row, int column) {
        // No cell is ever editable, so a double-click only reaches manageDoubleClick, which copies
        // or opens rather than edits.
        return false;
    }

    @Override
    public void setDataTree(PasswordNode root) {
        ((PlainModel) getModel()).setDataTree(root);
    }

    @Override
    public PasswordNode getDataTree() {
        return ((PlainModel)getModel()).getDataTree();
    }

    @Override
    public PasswordNode getSelectedNode() {
        // getSelectedRow gives the lowest selected view row, or -1, in which case null is
        // returned.
        if (getSelectedRow() >= 0) {
            return ((PlainModel) getModel()).getRowNode(convertRowIndexToModel(getSelectedRow()));
        }
        return null;
    }

    @Override
    public PasswordNode[] getSelectedNodes() {
        // One node per selected row, in ascending view order; an empty selection gives an empty
        // array.
        Vector<PasswordNode> selection = new Vector<>();
        int[] selectedRows = getSelectedRows();
        for (int i = 0; i < selectedRows.length; i++) {
            selection.add(((PlainModel) getModel()).getRowNode(convertRowIndexToModel(selectedRows[i])));
        }
        PasswordNode[] array = new PasswordNode[selection.size()];
        return selection.toArray(array);
    }

    @Override
    public void addPassword(Password pwd) {
        PasswordNode root = ((PlainModel)getModel()).getDataTree();
        PasswordNode group;
        
        // The group is found by name; if none exists, a new group node is appended as the root's
        // last child.
        group = ((PlainModel)getModel()).getGroup(pwd.getGroup());
        if (group == null) {
            group = new PasswordNode(new Group(pwd.getGroup()));
            root.add(group);
        }
        
        // Aggiungo la nuova password sotto il gruppo
        PasswordNode node = new PasswordNode(pwd);
        // The new record goes last in its group, and only its own row is announced as inserted.
        group.add(node);
        
        // Aggiungo la nuova password nella tabella
        int row = ((PlainModel)getModel()).getNodeRow(node);
        ((PlainModel)getModel()).fireTableRowsInserted(row, row);
        setGroupColumnVisibility();
    }

    @Override
    public void changePassword(PasswordNode node, Password pwd) {
        // The row is read before any change, so an update in place refreshes the record's current
        // row.
        int row = ((PlainModel)getModel()).getNodeRow(node);
        PasswordNode oldGroup = (PasswordNode) node.getParent();
        PasswordNode newGroup = ((PlainModel)getModel()).getGroup(pwd.getGroup());
        // A missing group is created and appended last under the root, as in addPassword.
        if (newGroup == null) {
            PasswordNode root = ((PlainModel)getModel()).getDataTree();
            newGroup = new PasswordNode(new Group(pwd.getGroup()));
            root.insert(newGroup, root.getChildCount());
        }
        node.setPassword(pwd);
        // Se ho modificato il gruppo di riferimento sposta il nodo
        if (!oldGroup.equals(newGroup)) {
            node.removeFromParent();
            newGroup.insert(node, newGroup.getChildCount());
            if (oldGroup.getChildCount() == 0) {
                oldGroup.removeFromParent();
            }
            ((PlainModel)getModel()).fireTableDataChanged();
        } else {
            ((PlainModel)getModel()).fireTableRowsUpdated(row, row);
        }
        setGroupColumnVisibility();
    }

    @Override
    public void removePassword(PasswordNode node) {
        // The row must be read while the node is still in the tree; a group left empty is removed
        // with it.
        int row = ((PlainModel)getModel()).getNodeRow(node);
        PasswordNode oldGroup = (PasswordNode) node.getParent();
        node.removeFromParent();
        if (oldGroup.getChildCount() == 0) {
            oldGroup.removeFromParent();
        }
        ((PlainModel)getModel()).fireTableRowsDeleted(row, row);
        setGroupColumnVisibility();
    }

    /**
     * Sposta di una posizione in alto il nodo
     */
    @Override
    public void moveUp() {
        // Works on the selected row, which must exist.
        PasswordNode node = getSelectedNode();
        int row = ((PlainModel)getModel()).getNodeRow(node);
        int col = getSelectedColumn();
        
        // The first node of its group cannot move within it, so the whole group moves one place up
        // among the root's children. Example: root children G0, G1, G2 with G1 at index 1;
        // removing G1 leaves G0, G2, and inserting at 0 gives G1, G0, G2.
        if (node.equals(node.getParent().getChildAt(0))) {
            // Aggiorno manualmente la struttarura ad albero del gruppo
            PasswordNode root = ((PlainModel)getModel()).getDataTree();
            PasswordNode group = (PasswordNode) node.getParent();
            int index = root.getIndex(group);
            group.removeFromParent();
            root.insert(group, index - 1);
            
            // La tabella cambia struttura
            ((PlainModel)getModel()).fireTableDataChanged();
            // The node's row changes with its group, so it is read again from the model and
            // converted to a view index before selecting it in the same column.
            row = convertRowIndexToView(((PlainModel)getModel()).getNodeRow(node));
            changeSelection(row, col, false, false);
        } else {
            // Within a group the node swaps with its predecessor, so its new model row is row - 1.
            node.moveUp();
            // Con il filtro attivo le righe mostrate vanno ricalcolate; resta selezionata la stessa cella
            ((PlainModel)getModel()).fireTableDataChanged();
            changeSelection(convertRowIndexToView(row - 1), col, false, false);
        }
    }

    /**
     * Sposta di una posizione in basso il nodo
     */
    @Override
    public void moveDown() {
        PasswordNode node = getSelectedNode();
        int row = ((PlainModel)getModel()).getNodeRow(node);
        int col = getSelectedColumn();
        
        // The last node of its group moves the whole group one place down. Example: G0, G1, G2
        // with G1 at index 1; removing it leaves G0, G2, and inserting at 2 gives G0, G2, G1.
        if (node.equals(node.getParent().getChildAt(node.getParent().getChildCount() -1))) {
            // Aggiorno manualmente la struttarura ad albero del gruppo
            PasswordNode root = ((PlainModel)getModel()).getDataTree();
            PasswordNode group = (PasswordNode) node.getParent();
            int index = root.getIndex(group);
            group.removeFromParent();
            root.insert(group, index + 1);
            
            // La tabella cambia struttura
            ((PlainModel)getModel()).fireTableDataChanged();
            row = convertRowIndexToView(((PlainModel)getModel()).getNodeRow(node));
            changeSelection(row, col, false, false);
        } else {
            // Within a group the node swaps with its successor, landing on model row + 1.
            node.moveDown();
            // Con il filtro attivo le righe mostrate vanno ricalcolate; resta selezionata la stessa cella
            ((PlainModel)getModel()).fireTableDataChanged();
            changeSelection(convertRowIndexToView(row + 1), col, false, false);
        }
    }
    
    /**
     * Forza la visibilità della colonna del gruppo quando ci sono più gruppi
     */
    private void setGroupColumnVisibility() {
        // Acts only when the tree holds more than one group: model column 0 is made visible in
        // both layout and view, and if its layout rank is not 0 it is moved with the flag set so
        // columnMoved stores the new ranks. With one group nothing changes, so the column can stay
        // hidden.
        PlainModel model = (PlainModel) getModel();
        if (model.getDataTree().getGroups().length > 1) {
            TableColumnExt colExt = getColumnExt(model.getColumnName(0));
            if (!colExt.isVisible()) {
                Main.columnsLayout.setVisible(model.getColumnName(0), true);
                colExt.setVisible(true);
            }
            if (Main.columnsLayout.getRank(model.getColumnName(0)) != 0) {
                isCancelMovingBack = true;
                table.moveColumn(Main.columnsLayout.getRank(model.getColumnName(0)), colExt.getModelIndex());
                isCancelMovingBack = false;
            }
        }
    }
}
