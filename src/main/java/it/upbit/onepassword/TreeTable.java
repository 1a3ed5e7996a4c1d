/*
 * Shows password entries grouped under group nodes in a tree-table, configured from system
 * properties and from Main.columnsLayout. The constructor applies the saved column order,
 * visibility and widths, then restores the saved expansion. It also wires listeners that turn
 * double-clicks, header right-clicks, column moves, column resizes and expand/collapse into
 * actions or saved layout and node state. The add, change, remove and move methods change the
 * PasswordNode tree, either directly or through TreeModel. They then fire events through the
 * model's support object and select the affected row. Every tree model event is answered with a
 * full table data refresh.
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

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
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.decorator.HighlighterFactory;
import org.jdesktop.swingx.table.TableColumnExt;
import org.jdesktop.swingx.treetable.TreeTableModel;

/**
 * Versione utilizzante albero invece di un elenco piatto.
 *
 */
public class TreeTable extends JXTreeTable implements ITable
{
    
    /**
     * Notified only by a double-click on model column 0 of a leaf. Each event carries an empty
     * command string.
     */
    private ArrayList<ActionListener> viewPasswordListeners = new ArrayList<ActionListener>();
    
    /**
     * Filled once by fillPopupHeader, with one checkbox for each layout column that is not frozen.
     */
    private JPopupMenu popupHeader = new JPopupMenu();
    
    /**
     * Set while manageColumnMove moves a frozen column back. The columnMoved event caused by that
     * move is then treated as a save instead of being checked again.
     */
    private boolean isCancelMovingBack = false;
    
    /**
     * Identifier of the column being dragged in the header. It is set by margin changes and
     * cleared on mouse release once all widths are stored. Null means no resize is pending.
     */
    private String columnResized = null;
    
    /**
     * True during expandAllToAutofit and collapseAllToAutofit, so those bulk changes are not
     * recorded as the nodes' saved expansion state.
     */
    private boolean autofitting = false;
    
    /**
     * setTreeTableModel does not update this field. The constructor, the resize handler,
     * manageColumnMove and expandAsSaved keep using the model passed in here.
     */
    private final TreeTableModel model;
    
    /**
     * Costruttore
     * 
     * @param model il modello da usare
     */
    public TreeTable(TreeTableModel model)
    {
        super(model);
        this.model = model;
        
        // Set a few jxtable properties (they all have sensible defaults):
        setAutoResizeMode(Integer.parseInt(System.getProperty("application.ColumnsAdjust")));

        // The application.ColumnsAdjust and application.SelectionMode properties must hold integer
        // strings. If either is missing or not numeric, parseInt throws and construction fails.
        setSelectionMode(Integer.parseInt(System.getProperty("application.SelectionMode")) );
        // Single selection turns row selection on. Single interval turns both row and column
        // selection off. Any other mode keeps the JXTreeTable defaults.
        switch(Integer.parseInt(System.getProperty("application.SelectionMode")))
        {
            case ListSelectionModel.SINGLE_SELECTION:
                setRowSelectionAllowed(true);
                setColumnSelectionAllowed(false);
                break;
            case ListSelectionModel.SINGLE_INTERVAL_SELECTION:
                setRowSelectionAllowed(false);
                setColumnSelectionAllowed(false);
                break;
        }
        
        setShowGrid(false);                                     // Niente griglia
        setSortable(false);                                     // Non ordinabile
        addHighlighter(HighlighterFactory.createSimpleStriping());              // Con bande colorate

        setAutoStartEditOnKeyStroke(false);                     // Non parte la digitazione libera
                             
        // Because columns are not rebuilt from the model, the order, visibility and widths set
        // below are kept.
        setAutoCreateColumnsFromModel(false);       // Non usare il modello per creare le colonne
        // Set gli ultimi parametri di configurazione
        
        setColumnSequence( Main.columnsLayout.getColumnSequence(model.getClass()) );
        
        // Forzo la visibilità
        
        for(int i=0; i<model.getColumnCount(); i++)
        {
            // Columns are looked up by their model name, so the layout's names must match the
            // model's column identifiers.
            TableColumnExt colExt = getColumnExt(model.getColumnName(i));
            colExt.setVisible(Main.columnsLayout.isVisible(model.getColumnName(i)));
            colExt.setPreferredWidth(Main.columnsLayout.getWidth(model.getColumnName(i)));
        }
            
        
        // Runs before the expansion listener is added below, so restoring the saved layout does
        // not write states back onto the nodes.
        expandAsSaved();
        
        fillPopupHeader();
        
        addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(final MouseEvent e) 
                {
                    // Double-click
                    if(e.getClickCount() == 2)
                    {
                        manageDoubleClick(e);
                    }
                }
            });
        
        // Every kind of tree change becomes one full table data refresh through the table adapter
        // model.
        getTreeTableModel().addTreeModelListener(new TreeModelListener()
            {

                public void treeNodesChanged(TreeModelEvent e)
                {
                    fireTableDataChanged();
                }

                public void treeNodesInserted(TreeModelEvent e)
                {
                    fireTableDataChanged();
                }

                public void treeNodesRemoved(TreeModelEvent e)
                {
                    fireTableDataChanged();
                }

                public void treeStructureChanged(TreeModelEvent e)
                {
                    fireTableDataChanged();
                }
                
            }
        );
        
        // Records each expand or collapse on the group node itself, which is the state
        // expandAsSaved reads back. Changes are skipped while autofitting is set.
        addTreeExpansionListener(new TreeExpansionListener()
            {

                public void treeExpanded(TreeExpansionEvent event)
                {
                    if(!autofitting)
                    {
                        PasswordNode node = (PasswordNode)event.getPath().getLastPathComponent();
                        node.setState(PasswordNode.EXPANDED);
                    }
                }

                public void treeCollapsed(TreeExpansionEvent event)
                {
                    if(!autofitting)
                    {
                        PasswordNode node = (PasswordNode)event.getPath().getLastPathComponent();
                        node.setState(PasswordNode.COLLAPSED);
                    }
                }
            }
        );
        
        //To display header popup menu
        getTableHeader().addMouseListener(new MouseAdapter() 
            {
                // The modifiers must equal BUTTON3_MASK exactly, so a right-click with a modifier
                // key held does not open the header menu.
                public void  mouseClicked(final MouseEvent e)
                {
                    // Right-click
                    if(e.getModifiers() == MouseEvent.BUTTON3_MASK)
                        manageHeaderMenu(e);
                }
            }
        );
        
        // Only column moves and margin changes are acted on. Additions, removals and selection
        // changes are ignored.
        getColumnModel().addColumnModelListener(new TableColumnModelListener()
            {

                public void columnAdded(TableColumnModelEvent e)
                {
                
                }

                public void columnRemoved(TableColumnModelEvent e)
                {
                
                }

                public void columnMoved(TableColumnModelEvent e)
                {
                    manageColumnMove(e);
                }

                public void columnMarginChanged(ChangeEvent e)
                {
                    manageMarginChanged(e);
                }

                public void columnSelectionChanged(ListSelectionEvent e)
                {
                
                }
            }
        );
        
        getTableHeader().addMouseListener(new MouseAdapter()
            {

                // Fires once at the end of a header drag. If a resize was recorded, it stores
                // every model column's current width and saves the layout a single time.
                public void mouseReleased(MouseEvent e)
                {
                    if(columnResized != null)
                    {
                        for(int i=0; i<model.getColumnCount(); i++)
                        {
                            String columnName = model.getColumnName(i);
                            Main.columnsLayout.setWidth(columnName, getColumnExt(columnName).getWidth());
                        }
                        Main.columnsLayout.save();

                        columnResized = null;
                    }
                }

            }
        );
        
    }
    
    public void addViewPasswordListener( ActionListener listener )
    {
        viewPasswordListeners.add(listener);
    }
    
    /**
     * Permette di aggiungere un menu di contesto (popup) alla tabella.
     * 
     * @param contextMenu il menu da aggiungere come popup
     */
    public void setPopupMenu(JMenu contextMenu)
    {
        // Every call adds a new mouse listener. A right button click on the table shows the given
        // menu's popup through showPopupMenu.
        final JPopupMenu popupMenu = contextMenu.getPopupMenu();
        addMouseListener(new MouseAdapter() 
            {
                public void mouseClicked(MouseEvent e) 
                {
                    if(e.getButton() == MouseEvent.BUTTON3)
                    {
                        showPopupMenu(popupMenu, e);
                    }
                }
            });
    }
    
    private void showPopupMenu( JPopupMenu popupMenu, MouseEvent evt )
    {
        final int rowIndex = rowAtPoint(evt.getPoint());
        final int colIndex = columnAtPoint(evt.getPoint());
        
        // Clicks outside any cell do nothing.
        if((rowIndex >= 0) && (colIndex >= 0))
        {
            // Seleziono nodo se un solo nodo è selezionato: per la multi selezione faccio una cosa più cretina..

            if(getSelectedRowCount() < 2)     // Si lavora su righe...
                changeSelection(rowIndex, colIndex, false, false);
            // The sort is needed because binarySearch requires sorted input. For example, with
            // selected rows {5,2,7} the array becomes {2,5,7}: a click on row 7 shows the menu,
            // while a click on row 3 finds nothing and shows none.
            int[] selectedRows = getSelectedRows();
            Arrays.sort(selectedRows);
            if (Arrays.binarySearch(selectedRows, rowIndex) >= 0)
            {
                     //Attach the popup-menu to the table 
                 popupMenu.show(this, evt.getX(), evt.getY());  
            }
        }
    }
    
    /**
     * Assumes the table's model is an AbstractTableModel, which is how the JXTreeTable adapter is
     * used here.
     */
    private void fireTableDataChanged()
    {
        ((AbstractTableModel)getModel()).fireTableDataChanged();
    }

            
    private void manageHeaderMenu(MouseEvent e) 
    {
        int x = e.getX();
        int y = e.getY();
        popupHeader.show(e.getComponent(), x, y);
    }
    
    /**
     * Frozen columns, checked against TreeModel's layout, get no menu entry, so they cannot be
     * hidden from the header menu.
     */
    private void fillPopupHeader()
    {
        final JXTreeTable table = this;
        
        for(int i=0; i<Main.columnsLayout.size(); i++)
        {
            final String columnName = Main.columnsLayout.get(i);
            
            if(!Main.columnsLayout.isFreezed(columnName, TreeModel.class))
            {
                final JCheckBoxMenuItem detailPopupMenuItem = new JCheckBoxMenuItem();
                detailPopupMenuItem.setText(columnName);
                detailPopupMenuItem.setName(columnName);
                detailPopupMenuItem.setSelected(Main.columnsLayout.isVisible(columnName));
                detailPopupMenuItem.addMouseListener(new MouseAdapter() 
                    {
                        // On mousePressed the checkbox has not toggled yet, so the negation gives
                        // the new state. Pressing a checked item hides the column and saves
                        // visible=false in the layout.
                        public void mousePressed(final MouseEvent evt) 
                        {
                            TableColumnExt colExt = table.getColumnExt(columnName);
                            colExt.setVisible(!detailPopupMenuItem.isSelected());
                            Main.columnsLayout.setVisible(columnName, !detailPopupMenuItem.isSelected());
                        }
                    });
                popupHeader.add(detailPopupMenuItem);
            }
        }
    }
    
    private void manageDoubleClick(MouseEvent e)
    {
        Point p = e.getPoint();
        int rowIndex = rowAtPoint(p);
        if(rowIndex < 0)
            return;
        int colIndex = columnAtPoint(p);
        // Converts the view index to the model index so each action follows the column's content
        // after columns are reordered. Model column 0 notifies the view-password listeners, 1
        // copies the user, 2 copies the password and 5 opens the URL. Group rows do nothing.
        int realColumnIndex = convertColumnIndexToModel(colIndex);

        // Prendo il nodo
        TreePath path = getPathForRow(rowIndex);
        PasswordNode node = (PasswordNode)path.getLastPathComponent();
        if( node != null )
        {
            if(node.isLeaf())
            {
                if(realColumnIndex == 0)
                {
                    for( ActionListener listener : viewPasswordListeners )
                        listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
                }
                else
                if(realColumnIndex == 1)
                {
                    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                    clipboard.setContents(new StringSelection(node.getPassword().getUser()), new ClipboardOwner()
                        {
                            public void lostOwnership(Clipboard clipboard, Transferable contents)
                            {

                            }
                        }
                    );
                }
                else
                if(realColumnIndex == 2)
                {
                    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                    // Copies the real password from the Password object, not the masked text shown
                    // in the cell.
                    clipboard.setContents(new StringSelection(node.getPassword().getPassword()), new ClipboardOwner()
                        {
                            public void lostOwnership(Clipboard clipboard, Transferable contents)
                            {

                            }
                        }
                    );
                }
                else
                if(realColumnIndex == 5)
                {
                    // An empty URL does nothing. Any exception from opening the URL is shown in an
                    // error dialog with its message.
                    String url = node.getPassword().getURL();
                    if(url.compareTo("") != 0)
                    {
                        try
                        {
                            // The prefix and suffix checks ignore case. http and https go to
                            // BrowserControl, a path ending in .lnk runs through cmd /c, and
                            // anything else is passed to Runtime.exec as a command.
                            if(url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://"))
                                BrowserControl.displayURL(url);
                            else
                            if(url.toLowerCase().endsWith(".lnk"))
                                Runtime.getRuntime().exec("cmd /c "+url);
                            else
                                Runtime.getRuntime().exec(url);
                        }
                        catch (Exception ex)
                        {
                            JOptionPane.showMessageDialog(null, ex.getMessage(), "OnePassword", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            }
        }
    }
    
    private void manageColumnMove(TableColumnModelEvent e)
    {
        boolean save = false;
        
        if(!isCancelMovingBack)
        {
            // The event indices are view positions, so they are mapped to model indices. Equal
            // indices mean the column has not actually changed place, and nothing is saved.
            int columnFromIndex = getColumnExt(e.getFromIndex()).getModelIndex();
            int columnToIndex = getColumnExt(e.getToIndex()).getModelIndex();
            if( columnFromIndex != columnToIndex )
            {
                boolean fromFreezed = Main.columnsLayout.isFreezed(model.getColumnName(columnFromIndex), PlainModel.class);
                boolean toFreezed = Main.columnsLayout.isFreezed(model.getColumnName(columnToIndex), PlainModel.class);
                // Frozen status is looked up in PlainModel's layout. If either column is frozen,
                // the move is undone. The guard makes the nested columnMoved event save the
                // restored order.
                if( !fromFreezed && !toFreezed )
                    save = true;
                else
                {
                    // Colonna bloccata spostata, ripristino la configurazione corretta
                    isCancelMovingBack = true;
                    moveColumn(e.getToIndex(), e.getFromIndex());
                    isCancelMovingBack = false;
                }
            }
        }
        else
            save = true;
        
        if( save )
        {
            // Gruppo resta primo; le colonne visibili si scambiano i propri ranghi nell'ordine
            // della vista, quelle nascoste tengono il loro
            int[] ranks = new int[getColumnCount() + 1];
            ranks[0] = Main.columnsLayout.getRank(Main.columnsLayout.get(0));
            for(int c=0; c<getColumnCount(); c++)
                ranks[c+1] = Main.columnsLayout.getRank((String)getColumnExt(c).getIdentifier());
            Arrays.sort(ranks);
            Main.columnsLayout.setRank(Main.columnsLayout.get(0), ranks[0]);
            for(int c=0; c<getColumnCount(); c++)
            {
                TableColumnExt colExt = getColumnExt(c);
                Main.columnsLayout.setRank((String)colExt.getIdentifier(), ranks[c+1]);
            }
            Main.columnsLayout.save();
        }
            
    }
    
    /**
     * Only acts during an active header resize drag. Margin changes from other sources leave
     * columnResized as it was.
     */
    private void manageMarginChanged(ChangeEvent e)
    {
        if(getTableHeader().getResizingColumn() != null)
             columnResized = (String)getTableHeader().getResizingColumn().getIdentifier();
    }
    
    @Override
    public boolean isCellEditable(int rowIndex, int colIndex)
    {
        return false;       // Non editabile nemmeno le celle foglie (dò solo feedback grafici)
    }

    
    /**
     * Colours only model column 2, according to the expiry date read from column 4 of the table
     * model at this row. A null date leaves the colours the superclass set, including the
     * striping.
     */
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
    {
        Component component = super.prepareRenderer(renderer, row, column);
        int realColumnIndex = convertColumnIndexToModel(column);
        
        if(realColumnIndex == 2)
        {
            Date expiration = (Date)getModel().getValueAt(row, 4);
            if(expiration != null)
            {
                // The limit of 15*24*60*60*1000 = 1,296,000,000 ms still fits in an int. A date
                // already passed turns red, and one less than 15 days away turns yellow.
                if(expiration.getTime() <= new Date().getTime())
                {
                    component.setBackground(Color.red);
                    component.setForeground(Color.black);
                }
                else
                if(expiration.getTime() < new Date().getTime()+(15*24*60*60*1000))        // Tra 15 gg è già in allarme
                {
                    component.setBackground(Color.yellow);
                    component.setForeground(Color.black);
                }
            }
        }
        
        return component;
    }

    
    /**
     * Returns null outside any row and for group rows.
     */
    public String getToolTipText(MouseEvent e)
    {
        String tip = null;
        Point p = e.getPoint();
        int rowIndex = rowAtPoint(p);
        if(rowIndex == -1)
            return null;
        int colIndex = columnAtPoint(p);
        int realColumnIndex = convertColumnIndexToModel(colIndex);

        // Prendo il nodo
        TreePath path = getPathForRow(rowIndex);
        PasswordNode node = (PasswordNode)path.getLastPathComponent();
        if (node.isLeaf())
        {
            // For the password column, the tooltip shows the unmasked password plus the alias key
            // when the entry has an alias.
            if (realColumnIndex == 2)      // Password
            {
                tip = node.getPassword().getPassword() + (node.getPassword().hasAlias() ? " (Alias di "+node.getPassword().getAlias().getKey()+")" : "");
            }
            else
            {
                // Calcolo effettivo
                int cellWidth = 0;
                TableColumn column = getColumnModel().getColumn(colIndex);
                TableCellRenderer tableCellRenderer = getCellRenderer(rowIndex, colIndex);

                // Renders the cell to measure it. Text components are measured by their string
                // width and other components by their preferred width.
                Component comp = tableCellRenderer.getTableCellRendererComponent(this, getValueAt(rowIndex, colIndex), false, false, rowIndex, colIndex);

                if(comp instanceof JTextComponent)
                {
                    JTextComponent jtextComp = (JTextComponent)comp;
                    String text = jtextComp.getText();
                    Font font = jtextComp.getFont();
                    FontMetrics fontMetrics = jtextComp.getFontMetrics(font);
                    cellWidth = SwingUtilities.computeStringWidth(fontMetrics,text);
                }
                else
                    cellWidth = comp.getPreferredSize().width;

                // A tooltip appears only when the content plus a 5 px margin is wider than the
                // column. For example, 120 px of text in a 110 px column gives 125 > 110, so the
                // full value is shown.
                if((cellWidth + 5) > column.getWidth())
                {
                    tip = getTreeTableModel().getValueAt(node, realColumnIndex).toString();
                }
            }
        }

        return tip;
    }

    
    /**
     * Once the superclass sets up the new model, view column 2 gets the password renderer and
     * editor, and the columns are auto-resized.
     */
    public void setTreeTableModel(TreeTableModel model)
    {
        super.setTreeTableModel(model);
        getColumnModel().getColumn(2).setCellRenderer(new PasswordCellRenderer());
        getColumnModel().getColumn(2).setCellEditor(new PasswordCellEditor());
        AutofitTableColumns.autoResizeTable(this, true);
    }
    
    public void setDataTree( PasswordNode root )
    {
        ((TreeModel)getTreeTableModel()).setRoot(root);
    }
    
    public PasswordNode getDataTree()
    {
        return (PasswordNode)getTreeTableModel().getRoot();
    }
    
    /**
     * Returns null when getPathForRow gives no path for the selected row.
     */
    public PasswordNode getSelectedNode()
    {
        PasswordNode node = null;
        TreePath selectedPath = getPathForRow(getSelectedRow());
        if (selectedPath != null)
            node = (PasswordNode)selectedPath.getLastPathComponent();
        return node;
    }
    
    /**
     * Nodes come back in the order of getSelectedRows, one for each selected row.
     */
    public PasswordNode[] getSelectedNodes()
    {
        ArrayList<PasswordNode> selection = new ArrayList<PasswordNode>();

        for(int row : getSelectedRows())
        {
            selection.add((PasswordNode)getPathForRow(row).getLastPathComponent());
        }

        PasswordNode[] array = new PasswordNode[selection.size()];
        return selection.toArray(array);
    }
    
    /**
     * Finds the group named by the password, creating and appending it under the root if it does
     * not exist. The new node is added as the group's last child. Each addition is notified at its
     * index getChildCount()-1 before the new row is selected.
     */
    public void addPassword( Password pwd )
    {
        PasswordNode root = (PasswordNode)((TreeModel)getTreeTableModel()).getRoot();
        PasswordNode group = ((TreeModel)getTreeTableModel()).getGroup(pwd.getGroup());
        if( group == null )
        {
            // Se non esiste il gruppo lo creo
            group = new PasswordNode(new Group(pwd.getGroup()));
            root.add(group);
            ((TreeModel)getTreeTableModel()).getModelSupport().fireChildAdded(root.getPath(), root.getChildCount()-1, group);
        }
        
        PasswordNode node = new PasswordNode(pwd);
        group.add(node);
        ((TreeModel)getTreeTableModel()).getModelSupport().fireChildAdded(group.getPath(), group.getChildCount()-1, node);
        
        int row = getRowForPath( node.getPath() );
        getSelectionModel().setSelectionInterval(row, row);     // Selezione
    }
    
    /**
     * Sets the new password on the node before any move. The node keeps its place if the group
     * name is unchanged, and otherwise goes to the end of the target group.
     */
    public void changePassword( PasswordNode node, Password pwd )
    {
        PasswordNode oldGroup = (PasswordNode)node.getParent();
        PasswordNode newGroup = ((TreeModel)getTreeTableModel()).getGroup(pwd.getGroup());
        
        if( newGroup == null )
        {
            // Unlike addPassword, a missing group is created here through insertNodeInto, so the
            // event index is computed among the enumerated children.
            PasswordNode root = (PasswordNode)((TreeModel)getTreeTableModel()).getRoot();
            // Se non esiste il gruppo lo creo
            newGroup = new PasswordNode(new Group(pwd.getGroup()));
            ((TreeModel)getTreeTableModel()).insertNodeInto(newGroup, root, root.getChildCount());
        }
        
        node.setPassword(pwd);
        // When the groups differ, the old group is removed once getChildCountAll reports no
        // children at all. A group with only hidden entries left is kept.
        if( oldGroup.equals(newGroup) )
        {
            // Stesso gruppo
            ((TreeModel)getTreeTableModel()).getModelSupport().fireChildChanged(node.getPath(), node.getParent().getIndex(node), node);
        }
        else
        {
            // Gruppo differente
            ((TreeModel)getTreeTableModel()).removeNodeFromParent(node);
            ((TreeModel)getTreeTableModel()).insertNodeInto(node, newGroup, newGroup.getChildCount());
            
            // Se dopo la rimozione il gruppo vecchio è vuoto (anche delle password nascoste dal filtro) lo cancello
            if( oldGroup.getChildCountAll() == 0 )
                ((TreeModel)getTreeTableModel()).removeNodeFromParent(oldGroup);
            
        }
        
        int row = getRowForPath( node.getPath() );
        getSelectionModel().setSelectionInterval(row, row);     // Selezione
    }
    
    public void removePassword( PasswordNode node )
    {
        PasswordNode group = (PasswordNode)node.getParent();
        // The index is taken before removal, while the node is still among its group's children.
        int index = getTreeTableModel().getIndexOfChild(group, node);     // Indice tra i figli mostrati
        node.removeFromParent();
        ((TreeModel)getTreeTableModel()).getModelSupport().fireChildRemoved(group.getPath(), index, node);
        
        // Se dopo la rimozione il gruppo è vuoto (anche delle password nascoste dal filtro) lo cancello
        if( group.getChildCountAll() == 0 )
        {
            ((TreeModel)getTreeTableModel()).removeNodeFromParent(group);
        }
    }
    
    /**
     * Requires a selected node with a sibling above it. At index 0, getChildAt(-1) fails.
     */
    public void moveUp()
    {
        PasswordNode node = getSelectedNode();
        PasswordNode parent = (PasswordNode)node.getParent();
        int index = parent.getIndex(node);
        int siblingIndex = index-1;
        PasswordNode sibling = (PasswordNode)parent.getChildAt(siblingIndex);
        // After the swap, node sits above the sibling, so the change is notified for node and then
        // sibling, in their new display order.
        node.moveUp();
        fireShownChildChanged(parent, node, sibling);
        
        // Group rows also fire structure changes on both groups so that their children's rows are
        // rebuilt.
        if(node.isGroup())
        {
            ((TreeModel)getTreeTableModel()).getModelSupport().fireTreeStructureChanged(node.getPath());
            ((TreeModel)getTreeTableModel()).getModelSupport().fireTreeStructureChanged(sibling.getPath());
        }
        
        int row = getRowForPath( node.getPath() );
        getSelectionModel().setSelectionInterval(row, row);     // Selezione
    }
    
    /**
     * Mirrors moveUp and requires a sibling below the selected node. After the swap, the sibling
     * comes first in display order, so it is notified first.
     */
    public void moveDown()
    {
        PasswordNode node = getSelectedNode();
        PasswordNode parent = (PasswordNode)node.getParent();
        int index = parent.getIndex(node);
        int siblingIndex = index+1;
        PasswordNode sibling = (PasswordNode)parent.getChildAt(siblingIndex);
        node.moveDown();
        fireShownChildChanged(parent, sibling, node);
        
        if(node.isGroup())
        {
            ((TreeModel)getTreeTableModel()).getModelSupport().fireTreeStructureChanged(node.getPath());
            ((TreeModel)getTreeTableModel()).getModelSupport().fireTreeStructureChanged(sibling.getPath());
        }
        
        int row = getRowForPath( node.getPath() );
        getSelectionModel().setSelectionInterval(row, row);     // Selezione
    }
    
    /**
     * Notifica il cambiamento dei nodi indicati, nell'ordine in cui sono mostrati, con il loro
     * indice tra i figli mostrati: con il filtro attivo i nodi nascosti non sono nell'albero
     */
    private void fireShownChildChanged(PasswordNode parent, PasswordNode... nodes)
    {
        // Hidden nodes are skipped because they have no index among the enumerated children.
        for (PasswordNode node : nodes)
            if (!node.isHidden())
                ((TreeModel)getTreeTableModel()).getModelSupport().fireChildChanged(parent.getPath(), getTreeTableModel().getIndexOfChild(parent, node), node);
    }
    
    /**
     * The flag stops the expansion listener from overwriting each group's saved state while
     * everything is expanded for autofitting.
     */
    public void expandAllToAutofit()
    {
        autofitting = true;
        expandAll();
        autofitting = false;
    }
    
    public void collapseAllToAutofit()
    {
        autofitting = true;
        collapseAll();
        autofitting = false;
    }
    
    public final void expandAsSaved()
    {
        // Collapses everything first so that only the root's direct children marked EXPANDED end
        // up open.
        collapseAll();
        PasswordNode root = (PasswordNode)model.getRoot();
        for(int g=0; g<root.getChildCount(); g++)
        {
            PasswordNode group = (PasswordNode)root.getChildAt(g);
            if(group.getState() == PasswordNode.EXPANDED)
                expandPath(group.getPath());
        }
    }

}
