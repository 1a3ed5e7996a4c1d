package it.upbit.onepassword;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreePath;

import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;
import org.jdesktop.swingx.treetable.MutableTreeTableNode;
import org.jdesktop.swingx.treetable.TreeTableNode;

/**
 * Tree node with three kinds: a root (no group, no password), a group (group set) and a password
 * entry (password set). isGroup() is also true for the root, because it only tests for a missing
 * password. Entries sit two levels down: root, then group, then entry.
 */
public class PasswordNode extends DefaultMutableTreeTableNode implements TreeTableNode {
    
    public static final int COLLAPSED = 0;
    public static final int EXPANDED = 1;
    
    private Group group;
    private Password password;
    private int state = COLLAPSED;
    private boolean hidden = false;
    
    public PasswordNode() {
        // costruttore vuoto
    }

    /**
     * Costruttore di {@link PasswordNode}
     * 
     * @param group {@link Group} del nodo (per radice e cartelle)
     */
    public PasswordNode(Group group) {
        this.group = group;
    }

    /**
     * Costruttore di {@link PasswordNode}
     * 
     * @param password {@link Password} del nodo (per le voci)
     */
    public PasswordNode(Password password) {
        this.password = password;
        // Only password nodes get a user object; group nodes show their name through toString().
        setUserObject(password);
    }
    
    @Override
    public int getColumnCount() {
        return 5;
    }

    /**
     * Restituisco il numero di figli validi (cioè con hidden=false)
     */
    @Override
    public int getChildCount() {
        // Hidden children stay in the list, so this count can be lower than getChildCountAll().
        int count = 0;
        for(int i=0; i<children.size(); i++) {
            if(!((PasswordNode)children.get(i)).isHidden()) count++;
        }
        return count;
    }
    
    public int getChildCountAll() {
        return children.size();
    }
    
    /**
     * Restituisce solo i figli non nascosti
     */
    @Override
    public Enumeration<? extends MutableTreeTableNode> children() {
    	List<PasswordNode> children = new ArrayList<PasswordNode>();
    	for(int i=0; i<this.children.size(); i++) {
    		PasswordNode node = (PasswordNode)this.children.get(i);
    		if(!node.isHidden()) children.add(node);
    	}
    	return Collections.enumeration(children);
    }

    /**
     * Restituisce il puntatore dei nodi che contengono le cartelle
     * @return {@link Object}[] contenente i nodi con le cartelle
     */
    public Object[] getGroups() {
        ArrayList groups = new ArrayList();
        // The scan covers this node's own children and yields the groups only when called on the
        // root, as PlainModel does.
        for(int g=0; g<getChildCountAll(); g++) {
            PasswordNode group = (PasswordNode)getChildAt(g);
            if(group.isGroup()) groups.add(group);
        }
        return groups.toArray();
    }
    
    /**
     * Implemento i path di questo nodo
     * 
     * @return {@link TreePath} contenente il percorso di questo nodo
     */
    public TreePath getPath() {
      java.util.List<PasswordNode> path = new ArrayList<PasswordNode>();
      PasswordNode node;
      // Walks up until it reaches a node with neither group nor password. A node not attached
      // under such a root reaches a null parent and fails.
      for (node = this; !node.isRoot(); node = (PasswordNode) node.getParent()) {
    	  path.add(0, node);
      }
      // Adds the root itself, so a root node yields a one-element path.
      path.add(0, node);
      return new TreePath(path.toArray());
    }

    @Override
    public Object getValueAt(int column) {
        // Cells not listed in the switches stay null, including every column except 0 for the root
        // and for groups.
        Object value = null;
        if(isRoot()) {
            switch(column) {
            case 0: // applicazione
                value = "Root";
                break;
            }
        } else {
            if(isGroup()) {
                switch(column) {
                case 0: // applicazione
                    value = toString();
                    break;
                }
            } else {
                switch(column) {
                case 0: // applicazione
                    value = password.getApplication();
                    break;
                case 1: // utente
                    value = password.getUser();
                    break;
                case 2: // password
                    value = password.getPassword();
                    break;
                case 3: // data di aggiornamento
                    value = password.getUpdate();
                    break;
                case 4: // data di scadenza
                    value = password.getExpiration();
                    break;
                case 5: // url
                    value = password.getURL();
                    break;
                case 6: // note
                    value = password.getNote();
                    break;
                }
            }
        }
        return value;
    }
    
    @Override
    public void setValueAt(Object aValue, int column) {
        // The root ignores edits. String columns go through String.valueOf, so a null value is
        // stored as the text "null". The date columns need a Date or null; anything else throws
        // ClassCastException.
        if(!isRoot()) {
            if(isGroup()) {
                switch(column) {
                case 0: // applicazione
                    getGroup().setName(String.valueOf(aValue));
                    break;
                }
            } else {
                switch(column) {
                case 0: // applicazione
                    password.setApplication(String.valueOf(aValue));
                    break;
                case 1: // utente
                    password.setUser(String.valueOf(aValue));
                    break;
                case 2: // password
                    password.setPassword(String.valueOf(aValue));
                    break;
                case 3: // data di aggiornamento
                    password.setUpdate((Date)aValue);
                    break;
                case 4: // data di scadenza
                    password.setExpiration((Date)aValue);
                    break;
                case 5: // url
                    password.setURL(String.valueOf(aValue));
                    break;
                case 6: // note
                    password.setNote(String.valueOf(aValue));
                    break;
                }
            }
        }
    }

    /**
     * Restituisce una stringa di questo nodo
     * @return {@link String} di questo nodo
     */
    @Override
    public String toString() {
        if(getGroup()!=null) {
            return getGroup().getName();
        } else if(password!=null) {
            return password.toString();
        } else return "Root";
    }
    
    /**
     * Dice se questo nodo è root
     */
    public boolean isRoot() {
        return (getGroup()==null && password==null);
    }

    /**
     * Oltre ad usare la funzione isLeaf() esistente, introduco un metodo nuovo per verificare se il nodo è un gruppo
     */
    public boolean isGroup() {
        return (password==null);
    }
    
    /**
     * Verifico se il nodo è una foglia
     */
    @Override
    public boolean isLeaf() {
        return (password!=null);
    }
    
    /**
     * Controllo se sto eliminando una password in riferimento di quella padre, 
     * in questo eliminerò il riferimento dalla password padre
     */
    @Override
    public void removeFromParent() {
        // Before a password is detached, every entry that uses it as alias copies its password
        // text, drops the alias and gets the current update date. Those entries therefore keep a
        // usable password. Hidden entries are scanned too.
        if(isLeaf()) {
            // Assumes root, group, entry nesting: an entry's grandparent is the root, and every
            // child of a group holds a Password.
            PasswordNode root = (PasswordNode)this.getParent().getParent();
            for(int g=0; g<root.getChildCountAll(); g++) {
                PasswordNode group = (PasswordNode)root.getChildAt(g);
                for(int p=0; p<group.getChildCountAll(); p++) {
                    PasswordNode pwd = (PasswordNode)group.getChildAt(p);
                    if(pwd.getPassword().hasAlias() && pwd.getPassword().getAlias().getKey().equals(this.getPassword().getKey())) {
                        // cancello l'alias e risalvo la password
                        pwd.getPassword().setAlias(null);
                        pwd.getPassword().setPassword(this.getPassword().getPassword());
                        // la password che usava l'alias aggiorna la data di aggiornamento
                        pwd.getPassword().setUpdate(new Date());
                    }
                }
            }
        }
        // Must run after the scan, because the scan needs getParent() to still reach the root.
        super.removeFromParent();
    }
    
    public void setPassword(Password password) {
        this.password = password;
    }
    
    public Password getPassword() {
        return password;
    }
    
    public Group getGroup() {
        return group;
    }
    
    public void setGroup(Group group) {
        this.group = group;
    }
    
    public int getState() {
        return state;
    }
    
    public void setState(int state) {
        this.state = state;
    }
    
    /**
     * Muovo in alto questo nodo
     */
    public void moveUp() {
        int index = parent.getIndex(this);
        // inserisco un nodo prima del precedente 
        parent.insert(this, index);
    }
    
    /**
     * Muovo in basso questo nodo
     */
    public void moveDown() {
        int index = parent.getIndex(this);
        // inserisco un nodo dopo il successivo
        parent.insert(this, index+2);
    }
    
    /**
     * Verifico se questo nodo è nascosto
     * @return true se il nodo è nascosto, altrimenti false
     */
    public boolean isHidden() {
        return hidden;
    }
    
    /**
     * Anziché cancellare le password con alias, le nascondo per evitare un rallentamento
     * @param hidden true se il nodo viene nascosto, altrimenti false
     */
    public void setHidden(boolean hidden) {
        // Hidden nodes stay in the children list. Alias scans and getChildCountAll still see them;
        // getChildCount and children() skip them.
        this.hidden = hidden;
    }
    
    /**
     * Controlla se questa password fa da alias
     */
    public boolean isAlias() {
        // Same scan as removeFromParent: returns true if any entry, hidden or not, names this
        // entry's key as its alias. Costs one pass over every entry of every group.
        if(isLeaf()) {
            PasswordNode root = (PasswordNode)this.getParent().getParent();
            for(int g=0; g<root.getChildCountAll(); g++) {
                PasswordNode group = (PasswordNode)root.getChildAt(g);
                for(int p=0; p<group.getChildCountAll(); p++) {
                    PasswordNode pwd = (PasswordNode)group.getChildAt(p);
                    if(pwd.getPassword().hasAlias() && pwd.getPassword().getAlias().getKey().equals(this.getPassword().getKey())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
}
