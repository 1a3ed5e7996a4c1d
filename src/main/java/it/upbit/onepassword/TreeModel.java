/*
 * Presents a tree of PasswordNode objects as a tree-table model whose column names and types are
 * read from Main.columnsLayout when the model is built. Each child lookup goes through
 * getChildren, which copies the node's children() enumeration. Child counts, child access and
 * child indices therefore all refer to the children that enumeration yields. Insert and remove are
 * overridden so their events carry indices from that same view. Leaf rows are masked in the column
 * at index 2, and getGroup finds a root child by its group name.
 */
package it.upbit.onepassword;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.tree.TreeModelSupport;
import org.jdesktop.swingx.treetable.DefaultTreeTableModel;
import org.jdesktop.swingx.treetable.MutableTreeTableNode;

public class TreeModel extends DefaultTreeTableModel
{
    
    /** Column names */
    protected Vector<String> columnNames = new Vector<String>();
    
    /**
     * Holds the class of each column by position, in step with columnNames. The constructor fills
     * it in the same loop as the names.
     */
    protected Class[] columnTypes;

    /**
     * Listeners
     */ 
    protected ArrayList<TreeModelListener> listeners = new ArrayList<TreeModelListener>();
    
    public TreeModel()
    {
        // The root stays null until one is set. getGroup casts the root, so it needs a root to be
        // in place first.
        this(null);
    }
    
    public TreeModel(PasswordNode root)
    {
        super(root);
        // The array is sized from the layout's name count. The loop then assumes getColumnTypes
        // returns at least that many entries.
        columnTypes = new Class[Main.columnsLayout.getColumnNames(TreeModel.class).length];        
        for (int i=0; i<Main.columnsLayout.getColumnNames(TreeModel.class).length; i++)
        {
            columnNames.add(Main.columnsLayout.getColumnNames(TreeModel.class)[i]);
            columnTypes[i] = Main.columnsLayout.getColumnTypes(TreeModel.class)[i];            
        }
        // Passes the same names to the superclass so that its column identifiers agree with
        // getColumnCount and getColumnName here.
        setColumnIdentifiers(columnNames);
    }
    
    protected Password getPassword(Object node)
    {
        PasswordNode passwordNode = (PasswordNode)node;
        return passwordNode.getPassword();
    }
    
    protected Object[] getChildren(Object node)
    {
        PasswordNode passwordNode = (PasswordNode)node;
        // Builds a fresh array on every call. getChildCount, getChild and getIndexOfChild each
        // enumerate again, so getChild(node, i) is the i-th element of children().
        return Collections.list(passwordNode.children()).toArray();
    }
    
    /**
     * The column is ignored and only leaves qualify. TreeTable's own isCellEditable returns false
     * regardless.
     */
    @Override
    public boolean isCellEditable(Object node, int col)
    {
        PasswordNode passwordNode = (PasswordNode)node;
        return passwordNode.isLeaf();                   // Solo i campi non gruppi
    }
    
    @Override
    public int getChildCount(Object node)
    {
        Object[] children = getChildren(node);
        return (children == null) ? 0 : children.length;
    }
    
    @Override
    public Object getChild(Object node, int i)
    {
        return getChildren(node)[i];
    }

    @Override
    public int getIndexOfChild(Object node, Object child)
    {
        // Returns -1 when child is not among the enumerated children. The match is made with
        // equals.
        return Arrays.asList(getChildren(node)).indexOf(child);     // Indice tra i soli figli mostrati
    }

    /**
     * Come in DefaultTreeTableModel, ma l'evento porta l'indice tra i soli figli mostrati
     */
    @Override
    public void insertNodeInto(MutableTreeTableNode newChild, MutableTreeTableNode parent, int index)
    {
        parent.insert(newChild, index);
        // The node goes in at index in the parent's full child list. The event index is then
        // recomputed from the enumerated children, so the two values can differ if children()
        // leaves some children out.
        modelSupport.fireChildAdded(new TreePath(getPathToRoot(parent)), getIndexOfChild(parent, newChild), newChild);
    }

    /**
     * Come in DefaultTreeTableModel, ma l'evento porta l'indice tra i soli figli mostrati
     */
    @Override
    public void removeNodeFromParent(MutableTreeTableNode node)
    {
        MutableTreeTableNode parent = (MutableTreeTableNode)node.getParent();
        // The index has to be taken before removal. Afterwards the node is no longer among the
        // parent's children and the lookup would give -1.
        int index = getIndexOfChild(parent, node);
        node.removeFromParent();
        modelSupport.fireChildRemoved(new TreePath(getPathToRoot(parent)), index, node);
    }

    @Override
    public int getColumnCount()
    {
        return columnNames.size();
    }
    
    public String getColumnName(int column)
    {
        // A negative column returns null instead of throwing. An index past the end still throws
        // from Vector.get.
        if(column >= 0)
            return columnNames.get(column);
        return null;
    }

    @Override
    public Class getColumnClass(int column)
    {
        return columnTypes[column];
    }

    @Override
    public void setValueAt(Object value, Object node, int column)
    {
        ((PasswordNode)node).setValueAt(value, column);
        // Notifies on the node's parent path, using the node's index among the enumerated
        // children.
        modelSupport.fireChildChanged(((PasswordNode)node).getPath().getParentPath(), getIndexOfChild(((PasswordNode)node).getParent(), node), node);
    }

    @Override
    public Object getValueAt(Object node, int column)
    {
        // For a leaf, the column at index 2 always returns a fixed mask. Groups and all other
        // columns read through to the node.
        if(((PasswordNode)node).isLeaf() && column==2)
            return "**********";
        else
            return ((PasswordNode)node).getValueAt(column);
    }
    
    public TreeModelSupport getModelSupport()
    {
        return modelSupport;
    }
    
    /**
     * Scans the root's groups in order and compares names exactly, case included. It returns the
     * first match, or null when no group has that name.
     */
    public PasswordNode getGroup( String groupName )
    {
        PasswordNode g = null;
        Object[] groups = ((PasswordNode)root).getGroups();
        for( int i=0; i<groups.length; i++ )
        {
            if( ((PasswordNode)groups[i]).getGroup().getName().compareTo(groupName) == 0 )
            {
                g = (PasswordNode)groups[i];
                break;
            }
        }
        return g;
    }

}
