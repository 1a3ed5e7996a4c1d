/*
 * Declares what a password table view offers: setting and reading its PasswordNode tree, reading
 * the selection, adding, changing, removing and reordering entries, and reaching its Swing model
 * and extended columns.
 */
package it.upbit.onepassword;

import javax.swing.table.TableModel;

import org.jdesktop.swingx.table.TableColumnExt;

public interface ITable {

	public void setDataTree(PasswordNode dataTree);
	public PasswordNode getDataTree();
	
	public PasswordNode getSelectedNode();
	public PasswordNode[] getSelectedNodes();
	
	public int getSelectedColumn();

	public void addPassword(Password password);
	public void changePassword(PasswordNode passwordNode, Password password);
	public void removePassword(PasswordNode passwordNode);

	public void moveUp();
	public void moveDown();

	public TableModel getModel();
	public TableColumnExt getColumnExt(Object columnIdentifier);
	
	
}
