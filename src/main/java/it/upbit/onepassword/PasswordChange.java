/*
 * Runs as a modal dialog that sets the master password on first use or changes it later, together
 * with the password file folder and the history and auto-logout options. The constructor picks
 * first-use mode when no file exists at Main.pathPassword + Main.filePassword. In that mode the
 * old-password row is hidden and the fields are enabled at once. Otherwise every field stays
 * locked until enableOk accepts the old password through Main.checkPassword. confirmChange does
 * the work in order: check the old key, re-encrypt the data if a new key was typed, move the file
 * if the folder changed, then write the options to Main's fields and the configuration.
 * getPassword gives the caller the new key, or an empty string if none was set.
 */
package it.upbit.onepassword;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

public class PasswordChange extends JDialog {
    /**
     * Stays empty until a new password is confirmed and is emptied again by Annulla, so an empty
     * value tells the caller there is no new key.
     */
    private String password = "";
    /**
     * Decided once in the constructor from the file's existence and never changed afterwards.
     */
    private boolean firstUse;

    public PasswordChange(JFrame parent) {
        super(parent);

        initComponents();

        // The path and file name are joined by plain concatenation, so pathPassword must end with
        // a separator; the browse handler appends "/" for this reason.
        this.firstUse = !(new File(Main.pathPassword + Main.filePassword).exists());

        if (this.firstUse) {
            lblTitle.setText("Impostazione Credenziali OnePassword");
            lblInfo.setText("Immettere la chiave di OnePassword per proteggere il profilo che verrà salvato su questo PC");
            // With the row hidden pwdOld stays empty, which is why confirmChange skips the old-key
            // check in first-use mode.
            panOldPwd.setVisible(false);
            lblNew.setText("Password");
        }

        // Percorso di salvataggio file passwords
        txtPath.setText(Main.pathPassword);

        // Proprietà Password History
        chkPasswordHistory.setSelected(Main.pwdHistoryEnabled);
        // The spinner follows its checkbox only once the checkbox is enabled, that is after
        // enableOk has unlocked the form.
        chkPasswordHistory.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                spnMaxHistory.setEnabled(chkPasswordHistory.isSelected());
            }
        });

        // The spinner model (0 to 999) is created in initComponents, which runs before this point,
        // so the stored value replaces its default of 999.
        spnMaxHistory.setValue(Main.pwdHistoryDepth);
        spnMaxHistory.setEnabled(Main.pwdHistoryEnabled);

        // Proprietà Logout Automatico
        chkLogout.setSelected(Main.logoutEnabled);
        chkLogout.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                spnTimeout.setEnabled(chkLogout.isSelected());
            }
        });

        spnTimeout.setValue(Main.logoutTimeout);
        spnTimeout.setEnabled(Main.logoutEnabled);

        // Impostazione funzione per l'evento onEnter nelle passwords
        pwdNew.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                confirmChange();
            }
        });
        pwdNew2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                confirmChange();
            }
        });

        // Outside first use this locks every field, overriding the spinner states set just above
        // until enableOk runs.
        pwdNew.setEnabled(this.firstUse);
        pwdNew2.setEnabled(this.firstUse);
        txtPath.setEnabled(this.firstUse);
        btnBrowse.setEnabled(this.firstUse);
        chkPasswordHistory.setEnabled(this.firstUse);
        spnMaxHistory.setEnabled(this.firstUse);
        chkLogout.setEnabled(this.firstUse);
        spnTimeout.setEnabled(this.firstUse);

        // Al primo utilizzo non c'e' una vecchia password da verificare: OK si abilita subito
        if (this.firstUse)
            enableOk();
    }

    //--------------------------------------------------------------------------
    //   INTERFACCIA UTENTE
    //--------------------------------------------------------------------------

    private void initComponents() {//GEN-BEGIN:initComponents
        // Stacks five white panels vertically: title, description, data fields, options and
        // buttons.
        panTitle = new JPanel();
        lblTitle = new JLabel();
        panDescr = new JPanel();
        lblInfo = new JLabel();
        panData = new JPanel();
        panOldPwd = new JPanel();
        jPanel6 = new JPanel();
        lblOld = new JLabel();
        pwdOld = new JPasswordField();
        panNewPwd = new JPanel();
        jPanel5 = new JPanel();
        lblNew = new JLabel();
        pwdNew = new JPasswordField();
        lblNew2 = new JLabel();
        pwdNew2 = new JPasswordField();
        jPanel7 = new JPanel();
        lblPath = new JLabel();
        txtPath = new JTextField();
        btnBrowse = new JButton();
        panOptions = new JPanel();
        panOptList = new JPanel();
        panHistory = new JPanel();
        chkPasswordHistory = new JCheckBox();
        jLabel1 = new JLabel();
        spnMaxHistory = new JSpinner();
        jLabel2 = new JLabel();
        panLogout = new JPanel();
        chkLogout = new JCheckBox();
        jLabel3 = new JLabel();
        spnTimeout = new JSpinner();
        jLabel4 = new JLabel();
        panButtons = new JPanel();
        btnOK = new JButton();
        btnCancel = new JButton();

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("OnePassword login");
        setModal(true);
        setResizable(false);
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

        panTitle.setBackground(new Color(255, 255, 255));
        lblTitle.setFont(new Font("Tahoma", Font.PLAIN, 18));
        lblTitle.setText("Modifica Credenziali OnePassword");
        panTitle.add(lblTitle);

        getContentPane().add(panTitle);

        panDescr.setBackground(new Color(255, 255, 255));
        lblInfo.setText("Immettere la chiave di OnePassword per modificare il profilo salvato su questo PC");
        panDescr.add(lblInfo);

        getContentPane().add(panDescr);

        panData.setBackground(new Color(255, 255, 255));
        panData.setLayout(new BoxLayout(panData, BoxLayout.Y_AXIS));

        panOldPwd.setBackground(new Color(255, 255, 255));
        jPanel6.setBackground(new Color(255, 255, 255));
        jPanel6.setLayout(new GridLayout(0, 2, 5, 0));
        lblOld.setBackground(new Color(255, 255, 255));
        lblOld.setHorizontalAlignment(SwingConstants.RIGHT);
        lblOld.setText("Password");
        lblOld.setOpaque(true);
        jPanel6.add(lblOld);
        // Minimum and preferred sizes keep the password fields from collapsing inside the
        // two-column GridLayout.
        pwdOld.setMinimumSize(new Dimension(100, 20));
        pwdOld.setPreferredSize(new Dimension(100, 20));
        pwdOld.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                pwdOldFocusLost(evt);
            }
        });
        pwdOld.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                pwdOldKeyPressed(evt);
            }
        });
        jPanel6.add(pwdOld);

        panOldPwd.add(jPanel6);

        panData.add(panOldPwd);

        panNewPwd.setBackground(new Color(255, 255, 255));
        jPanel5.setBackground(new Color(255, 255, 255));
        jPanel5.setLayout(new GridLayout(0, 2, 5, 2));
        lblNew.setBackground(new Color(255, 255, 255));
        lblNew.setHorizontalAlignment(SwingConstants.RIGHT);
        lblNew.setText("Nuova Password");
        lblNew.setOpaque(true);
        jPanel5.add(lblNew);

        pwdNew.setMinimumSize(new Dimension(100, 20));
        pwdNew.setPreferredSize(new Dimension(100, 20));
        jPanel5.add(pwdNew);

        lblNew2.setBackground(new Color(255, 255, 255));
        lblNew2.setHorizontalAlignment(SwingConstants.RIGHT);
        lblNew2.setText("Conferma Password");
        jPanel5.add(lblNew2);

        pwdNew2.setMinimumSize(new Dimension(100, 20));
        pwdNew2.setPreferredSize(new Dimension(100, 20));
        jPanel5.add(pwdNew2);

        panNewPwd.add(jPanel5);

        panData.add(panNewPwd);

        jPanel7.setBackground(new Color(255, 255, 255));
        lblPath.setText("Percorso file Passwords");
        jPanel7.add(lblPath);

        // Not editable: the folder can change only through the browse button, which ensures a
        // trailing "/".
        txtPath.setEditable(false);
        txtPath.setPreferredSize(new Dimension(300, 25));
        jPanel7.add(txtPath);

        btnBrowse.setText("Sfoglia...");
        btnBrowse.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnBrowseActionPerformed(evt);
            }
        });
        jPanel7.add(btnBrowse);

        panData.add(jPanel7);

        getContentPane().add(panData);

        panOptions.setBackground(new Color(255, 255, 255));
        panOptList.setBorder(BorderFactory.createTitledBorder(null, "Opzioni", TitledBorder.CENTER, TitledBorder.BELOW_TOP));
        panOptList.setOpaque(false);
        panOptList.setLayout(new BoxLayout(panOptList, BoxLayout.Y_AXIS));

        panHistory.setOpaque(false);
        panHistory.setLayout(new FlowLayout(FlowLayout.LEFT));

        chkPasswordHistory.setText("Storia password");
        chkPasswordHistory.setOpaque(false);
        panHistory.add(chkPasswordHistory);

        jLabel1.setText("Profondità:");
        panHistory.add(jLabel1);

        // Default 999, range 0 to 999, step 1; the label next to it says 0 means no limit. The
        // constructor replaces the default with Main.pwdHistoryDepth.
        spnMaxHistory.setModel(new SpinnerNumberModel(999, 0, 999, 1));
        panHistory.add(spnMaxHistory);

        jLabel2.setText(" (0=nessun limite)");
        panHistory.add(jLabel2);

        panOptList.add(panHistory);

        panLogout.setOpaque(false);
        panLogout.setLayout(new FlowLayout(FlowLayout.LEFT));

        chkLogout.setText("Logout automatico");
        chkLogout.setOpaque(false);
        panLogout.add(chkLogout);

        jLabel3.setText("Timeout (min.)");
        panLogout.add(jLabel3);

        // Same range, in minutes; the label says a new value applies only after a restart.
        spnTimeout.setModel(new SpinnerNumberModel(999, 0, 999, 1));
        panLogout.add(spnTimeout);

        jLabel4.setText(" (modifica attiva dopo riavvio)");
        panLogout.add(jLabel4);

        panOptList.add(panLogout);

        panOptions.add(panOptList);

        getContentPane().add(panOptions);

        panButtons.setBackground(new Color(255, 255, 255));
        btnOK.setText("OK");
        // Disabled at build time; only enableOk turns it on, so OK cannot save before the old key
        // is accepted.
        btnOK.setEnabled(false);
        btnOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnOKActionPerformed(evt);
            }
        });
        panButtons.add(btnOK);

        btnCancel.setText("Annulla");
        btnCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });
        panButtons.add(btnCancel);

        getContentPane().add(panButtons);

        setSize(new Dimension(556, 394));
        // A null argument centers the dialog on the screen.
        setLocationRelativeTo(null);
    }//GEN-END:initComponents

    private void btnCancelActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnCancelActionPerformed
    {//GEN-HEADEREND:event_btnCancelActionPerformed
        // Nothing has been written at this point, so emptying the key is enough to report "no
        // change" to the caller.
        this.password = "";
        this.setVisible(false);
    }//GEN-LAST:event_btnCancelActionPerformed

    private void btnOKActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnOKActionPerformed
    {//GEN-HEADEREND:event_btnOKActionPerformed
        // OK and Enter in the new-password fields share the same routine.
        this.confirmChange();
    }//GEN-LAST:event_btnOKActionPerformed

    private void btnBrowseActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnBrowseActionPerformed
    {//GEN-HEADEREND:event_btnBrowseActionPerformed
        JFileChooser chooser = new JFileChooser();
        // Browsing starts from the folder currently shown.
        chooser.setCurrentDirectory(new java.io.File(txtPath.getText()));
        chooser.setDialogTitle("Seleziona la directory ove salvare il file delle passwords");
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // disable the "All files" option.
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setFileFilter(new FileFilter() {
            @Override
            public boolean accept(File f) {
                return f.isDirectory();
            }

            @Override
            public String getDescription() {
                return "Solo Directory";
            }
        });

        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
            txtPath.setText(chooser.getSelectedFile().getPath().replace("\\", "/") + "/");
    }//GEN-LAST:event_btnBrowseActionPerformed

    private void pwdOldFocusLost(FocusEvent evt)//GEN-FIRST:event_pwdOldFocusLost
    {//GEN-HEADEREND:event_pwdOldFocusLost
        // Typing alone never unlocks the form: the check runs only on focus loss or Enter.
        enableOk();
    }//GEN-LAST:event_pwdOldFocusLost

    private void pwdOldKeyPressed(KeyEvent evt)//GEN-FIRST:event_pwdOldKeyPressed
    {//GEN-HEADEREND:event_pwdOldKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ENTER)
            enableOk();
    }//GEN-LAST:event_pwdOldKeyPressed

    //--------------------------------------------------------------------------
    //   METODI PRIVATI
    //--------------------------------------------------------------------------

    private void enableOk() {
        // Runs on focus loss or Enter in the old password field, and once when built for first use.
        // An empty field never unlocks the form. The spinners follow their checkboxes rather than being forced on.
        if (this.firstUse || ((pwdOld.getPassword().length > 0) && Main.checkPassword(new String(pwdOld.getPassword())))) {
            pwdNew.setEnabled(true);
            pwdNew2.setEnabled(true);
            txtPath.setEnabled(true);
            btnBrowse.setEnabled(true);
            chkPasswordHistory.setEnabled(true);
            spnMaxHistory.setEnabled(chkPasswordHistory.isSelected());
            chkLogout.setEnabled(true);
            spnTimeout.setEnabled(chkLogout.isSelected());
            btnOK.setEnabled(true);
        } else
            btnOK.setEnabled(false);
    }

    /**
     * Any exception stops the routine where it is thrown, shows its message and leaves the dialog
     * open. Steps already done, such as a save under the new key, stay done.
     */
    private void confirmChange() {
        try {
            // The old key is checked again here even though enableOk checked it, so a wrong value
            // stops before any file is written.
            if (!this.firstUse) {
                // Controllo che la password vecchia sia corretta
                if (!Main.checkPassword(new String(pwdOld.getPassword()))) {
                    JOptionPane.showMessageDialog(this, "Vecchia password errata!", "OnePassword", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }

            // An empty new password keeps the current key; the routine skips re-encryption and
            // goes on to the folder and options, leaving this.password empty.
            if (pwdNew.getPassword().length > 0) {
                // Recupero la password vecchia e nuova per verificarle
                String oldPassword = new String(pwdOld.getPassword());
                String newPassword = new String(pwdNew.getPassword());
                String confirmPassword = new String(pwdNew2.getPassword());

                // Controllo se la password nuova e quella di conferma coincidano
                if (newPassword.compareTo(confirmPassword) != 0) {
                    JOptionPane.showMessageDialog(this, "La Password di conferma non coincide con la Password impostata.", "OnePassword", JOptionPane.ERROR_MESSAGE);
                    return;
                } else {
                    // Set before saving, so the folder move below loads the file with the key it
                    // has just been encrypted with.
                    this.password = newPassword;

                    PasswordNode data;

                    // Creo un nuovo albero di passwords vuoto oppure carico quello già salvato
                    if (this.firstUse)
                        data = new PasswordNode();
                    else
                        data = Main.loadData(oldPassword);

                    // Salvo l'albero cifrando il contenuto con la nuova password
                    Main.saveData(data, this.password);
                }
            }

            // Backslashes are normalized before comparing, so the same folder written with either
            // separator does not count as a change.
            String newPath = txtPath.getText().replace("\\", "/");

            // The reference is the application.PathPasswords system property, not
            // Main.pathPassword, which this block reassigns.
            if (newPath.compareTo(System.getProperty("application.PathPasswords")) != 0) {
                // Il percorso dei file è stato modificato: salvo il file nella
                // nuova cartella e cambio il riferimento alla cartella

                String pwd = this.password.isEmpty() ? new String(pwdOld.getPassword()) : this.password;
                PasswordNode data = Main.loadData(pwd);

                // Salvo i nuovi dati...
                Main.pathPassword = newPath;
                Main.saveData(data, pwd, true);

                // Controllo se il file è stato copiato
                File oldFile = new File(System.getProperty("application.PathPasswords") + Main.filePassword);
                File newFile = new File(Main.pathPassword + Main.filePassword);

                // Success is judged only by the new file existing. If it exists, the folder is
                // saved in the configuration even if deleting the old file fails; if not,
                // pathPassword goes back to the property value and the configuration is left
                // untouched.
                if (newFile.exists()) {
                    // Se esiste provo a cancellare il vecchio e modifico il riferimento della cartella
                    try {
                        if (!oldFile.delete())
                            JOptionPane.showMessageDialog(this, "Non è stato possibile rimuovere il file " + oldFile.toString(), "OnePassword", JOptionPane.ERROR_MESSAGE);
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(this, "Non è stato possibile rimuovere il file " + oldFile.toString() + "\nMotivo: " + ex.getMessage(), "OnePassword", JOptionPane.ERROR_MESSAGE);
                    }

                    Main.saveConfiguration("application.PathPasswords", Main.pathPassword);
                } else {
                    // Ripristino vecchia directory
                    JOptionPane.showMessageDialog(this, "Non è stato possibile creare il file " + newFile.toString(), "OnePassword", JOptionPane.ERROR_MESSAGE);
                    Main.pathPassword = System.getProperty("application.PathPasswords");
                }
            }

            // The options are saved on every successful confirmation, whether or not the key or
            // folder changed. The Integer casts rely on the spinners' SpinnerNumberModel built
            // from int values.
            Main.pwdHistoryEnabled = chkPasswordHistory.isSelected();
            Main.pwdHistoryDepth = (Integer) spnMaxHistory.getValue();
            Main.logoutEnabled = chkLogout.isSelected();
            Main.logoutTimeout = (Integer) spnTimeout.getValue();

            // Booleans are stored as the strings "true"/"false" and numbers through
            // String.valueOf.
            Main.saveConfiguration("application.PasswordHistoryEnabled", Main.pwdHistoryEnabled ? "true" : "false");
            Main.saveConfiguration("application.PasswordHistoryDepth", String.valueOf(Main.pwdHistoryDepth));
            Main.saveConfiguration("application.LogoutEnabled", Main.logoutEnabled ? "true" : "false");
            Main.saveConfiguration("application.LogoutTimeout", String.valueOf(Main.logoutTimeout));

            // Hidden rather than disposed, so the caller can still call getPassword.
            setVisible(false);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "OnePassword", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Returns the confirmed new key, or "" after Annulla or when no new key was typed.
     */
    public String getPassword() {
        return this.password;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnBrowse;
    private JButton btnCancel;
    private JButton btnOK;
    private JCheckBox chkLogout;
    private JCheckBox chkPasswordHistory;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JLabel lblInfo;
    private JLabel lblNew;
    private JLabel lblNew2;
    private JLabel lblOld;
    private JLabel lblPath;
    private JLabel lblTitle;
    private JPanel panButtons;
    private JPanel panData;
    private JPanel panDescr;
    private JPanel panHistory;
    private JPanel panLogout;
    private JPanel panNewPwd;
    private JPanel panOldPwd;
    private JPanel panOptList;
    private JPanel panOptions;
    private JPanel panTitle;
    private JPasswordField pwdNew;
    private JPasswordField pwdNew2;
    private JPasswordField pwdOld;
    private JSpinner spnMaxHistory;
    private JSpinner spnTimeout;
    private JTextField txtPath;
    // End of variables declaration//GEN-END:variables
}
