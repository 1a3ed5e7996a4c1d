/*
 * Shows a modal dialog with the saved passwords as a tree of groups and entries, where the user
 * picks another entry to serve as the alias of the one being edited, or clears the alias. The
 * constructor loads the tree, makes a double click act like the assign button, and preselects the
 * current alias by matching keys. The caller shows the dialog, which blocks because it is modal,
 * then reads isCancel and getSelectedPassword. Both buttons set cancel to false: assign stores the
 * chosen entry, remove stores null. Closing the window any other way leaves cancel true.
 */
package it.upbit.onepassword;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTree;

public class PasswordAlias extends JDialog {
    /**
     * Starts true and only the two button handlers set it to false, so closing the window reads as
     * a cancel.
     */
    private boolean cancel = true;
    /**
     * Null after "Rimuovi Alias" or on cancel; otherwise the chosen node's Password object itself.
     */
    private Password selectedPassword;

    /**
     * The entry being edited; its key is used both to preselect its current alias and to stop it
     * from choosing itself.
     */
    Password password;

    public PasswordAlias(JDialog parent, PasswordNode root, Password password) {
        super(parent);
        this.password = password;

        initComponents();

        // The root node is hidden (see initComponents), so groups appear as the top level.
        passwordTree.setModel(new TreeModel(root));
        passwordTree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Passes a null event, which the assign handler never reads.
                if (e.getClickCount() == 2)
                    btnCreaActionPerformed(null);
            }
        });

        // Se oggetto in modifica ha un alias lo cerco per evidenziarlo
        if (password.hasAlias()) {
            // Walks two levels, groups under the root and then their entries, and matches on
            // getKey (group>application>user) rather than on object identity. So an alias held as
            // a different object with the same group, application and user is still found.
            for (int g = 0; g < root.getChildCountAll(); g++) {
                PasswordNode group = (PasswordNode) root.getChildAt(g);

                for (int i = 0; i < group.getChildCountAll(); i++) {
                    PasswordNode item = (PasswordNode) group.getChildAt(i);

                    if (item.getPassword().getKey().equals(password.getAlias().getKey())) {
                        passwordTree.addSelectionPath(item.getPath());
                        // This break leaves only the inner loop; the selection count check below
                        // ends the outer loop.
                        break;
                    }
                }

                if (passwordTree.getSelectionCount() > 0)
                    break;
            }
        }
    }

    public boolean isCancel() {
        return cancel;
    }

    public Password getSelectedPassword() {
        return selectedPassword;
    }

    //--------------------------------------------------------------------------
    //   INTERFACCIA UTENTE
    //--------------------------------------------------------------------------

    private void initComponents() {//GEN-BEGIN:initComponents
        jScrollPane1 = new JScrollPane();
        passwordTree = new JXTree();
        jPanel1 = new JPanel();
        btnCrea = new JButton();
        btnElimina = new JButton();

        setTitle("Alias");
        setAlwaysOnTop(true);
        // Being modal, the caller's setVisible(true) returns only after a handler calls
        // setVisible(false).
        setModal(true);
        setResizable(false);
        passwordTree.setRootVisible(false);
        jScrollPane1.setViewportView(passwordTree);
        getContentPane().add(jScrollPane1, BorderLayout.CENTER);

        btnCrea.setText("Assegna Alias");
        btnCrea.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnCreaActionPerformed(evt);
            }
        });
        jPanel1.add(btnCrea);
        btnElimina.setText("Rimuovi Alias");
        btnElimina.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnEliminaActionPerformed(evt);
            }
        });
        jPanel1.add(btnElimina);
        getContentPane().add(jPanel1, BorderLayout.PAGE_END);

        java.awt.Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers a fixed 309x361 window; on a 1920x1080 screen x = (1920-309)/2 = 805 and y =
        // (1080-361)/2 = 359.
        setBounds((screenSize.width - 309) / 2, (screenSize.height - 361) / 2, 309, 361);
    }//GEN-END:initComponents

    private void btnCreaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCreaActionPerformed
        TreePath path = passwordTree.getSelectionPath();
        // Nessun elemento selezionato
        if (path == null)
            return;
        PasswordNode node = (PasswordNode) path.getLastPathComponent();

        // Only leaves carry a selectable entry; choosing a group node does nothing and keeps the
        // dialog open.
        if ((node != null) && node.isLeaf()) {
            // Self and entries that already have an alias are refused, so an alias chosen here
            // never points at another alias.
            if (node.getPassword().getKey().equals(this.password.getKey()))
                JOptionPane.showMessageDialog(this, "Selezionare una password diversa da quella in modifica!", "Attenzione", JOptionPane.WARNING_MESSAGE);
            else if (node.getPassword().hasAlias())
                JOptionPane.showMessageDialog(this, "Non è possibile usare come Alias un account che a sua volta ha già un Alias!", "Attenzione", JOptionPane.WARNING_MESSAGE);
            else {
                this.cancel = false;
                this.selectedPassword = node.getPassword();
                // Hidden rather than disposed, so the caller can still read cancel and
                // selectedPassword.
                this.setVisible(false);
            }
        }
    }//GEN-LAST:event_btnCreaActionPerformed

    private void btnEliminaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnEliminaActionPerformed
        // Not a cancel: a null selection with cancel false tells the caller to remove the alias.
        this.cancel = false;
        this.selectedPassword = null;
        this.setVisible(false);
    }//GEN-LAST:event_btnEliminaActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnCrea;
    private JButton btnElimina;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JXTree passwordTree;
    // End of variables declaration//GEN-END:variables
}
