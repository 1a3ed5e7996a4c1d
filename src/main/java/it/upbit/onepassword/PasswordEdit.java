/*
 * Modal dialog that fills its fields from a Password, or leaves them empty for a new one. It lets
 * the user edit, view, reveal, generate or alias the password, and on OK builds a new Password
 * from the fields into the public password field with cancel set to false. The constructor must
 * run initComponents before it fills any field. The password field's document listener keeps the
 * strength bar in step with every text change, including those made by setAlias and by generation.
 * The history map is a private copy that OK may extend and trim before passing it to the result,
 * and the original Password is only read.
 */
package it.upbit.onepassword;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdesktop.swingx.JXDatePicker;

/**
 * Finestra di inserimento, modifica e visualizzazione dei dati di accesso.
 * Dopo setVisible il chiamante legge cancel e password; la password in modifica non viene toccata.
 */
public class PasswordEdit extends JDialog {

    /**
     * Resta true se l'utente non conferma con OK.
     */
    public boolean cancel = true;

    /**
     * Dati di accesso risultanti, impostati alla conferma.
     */
    public Password password;

    // Password in modifica (null per un nuovo inserimento)
    private Password original;
    // Albero delle password (gruppi e alias)
    private PasswordNode root;
    // Modificabile oppure in sola lettura
    private boolean editable;
    // Copia dello storico: Password.clone() condivide la mappa con l'originale
    private Map<Date, String> history;
    // Alias della password
    private Password alias;
    // Data di ultima modifica
    private Date update;
    // Carattere che nasconde la password
    private char echoChar;

    /**
     * Costruttore
     * @param parent JFrame padre della finestra
     * @param password Password da modificare, null per una nuova
     * @param root Albero delle password
     */
    public PasswordEdit(JFrame parent, Password password, PasswordNode root) {
        // Delegates with editable set to true, so the dialog opens in insert or modify mode.
        this(parent, password, root, true);
    }

    /**
     * Costruttore
     * @param parent JFrame padre della finestra
     * @param password Password da modificare o visualizzare, null per una nuova
     * @param root Albero delle password
     * @param editable false per la sola visualizzazione
     */
    public PasswordEdit(JFrame parent, Password password, PasswordNode root, boolean editable) {
        super(parent);
        // Kept so OK can decide whether the password changed; null means a new entry, which also
        // selects the new-entry title below.
        this.original = password;
        this.root = root;
        this.editable = editable;

        // Components must exist before the lines below fill them, and the field listener attached
        // there means every later setText on the password field already refreshes the strength
        // bar.
        initComponents();

        // Gruppi esistenti: un nome nuovo crea un nuovo gruppo
        Object[] groups = root.getGroups();
        // Each group of the tree becomes a choice by its text; since the combo is editable, a
        // typed name that matches none of them still reaches the result on OK.
        for (int i = 0; i < groups.length; i++)
            cmbGroup.addItem(groups[i].toString());

        if (password == null) {
            lblTitle.setText("Nuova password");
            // A new entry starts with an empty history and no update date, so the update field
            // below shows an empty string.
            this.history = new HashMap<Date, String>();
        } else {
            lblTitle.setText(editable ? "Modifica password" : "Visualizza password");
            // The editable combo shows this text even if no listed group matches it.
            cmbGroup.setSelectedItem(password.getGroup());
            txtApplication.setText(password.getApplication());
            txtUser.setText(password.getUser());
            // Fires the document listener, so the strength bar already reflects the stored
            // password; setAlias may later overwrite this text with the alias's password.
            pwdPassword.setText(password.getPassword());
            this.update = password.getUpdate();
            dtExpiration.setDate(password.getExpiration());
            txtURL.setText(password.getURL());
            txtNote.setText(password.getNote());
            this.history = new HashMap<Date, String>(password.getHistory());
        }
        // For example, an update on the third of April 2021 shows as 03/04/2021.
        txtUpdate.setText(this.update == null ? "" : new SimpleDateFormat("dd/MM/yyyy").format(this.update));

        // Lo storico si consulta solo se abilitato
        btnHistory.setVisible(Main.pwdHistoryEnabled);

        // Sola lettura: nessun campo modificabile e nessun OK
        cmbGroup.setEnabled(editable);
        txtApplication.setEditable(editable);
        txtUser.setEditable(editable);
        dtExpiration.setEditable(editable);
        txtURL.setEditable(editable);
        txtNote.setEditable(editable);
        btnAlias.setEnabled(editable);
        // Without OK the dialog can only close through Cancel or the window, and both leave cancel
        // true.
        btnOK.setVisible(editable);
        if (!editable)
            btnCancel.setText("Chiudi");

        // Runs after the editable flag is stored, because setAlias combines it with the alias to
        // lock the password field and the generate button; with an alias the field shows the
        // alias's password instead of the stored one.
        setAlias(password == null ? null : password.getAlias());
        // Needed for a new entry, whose empty password field never fired the document listener, so
        // the bar would otherwise keep its initial value.
        showStrength();
    }

    //--------------------------------------------------------------------------
    //   INTERFACCIA UTENTE
    //--------------------------------------------------------------------------

    private void initComponents() {//GEN-BEGIN:initComponents
        panTitle = new JPanel();
        lblTitle = new JLabel();
        panData = new JPanel();
        panLabels = new JPanel();
        panFields = new JPanel();
        lblGroup = new JLabel();
        cmbGroup = new JComboBox<String>();
        lblApplication = new JLabel();
        txtApplication = new JTextField();
        lblUser = new JLabel();
        txtUser = new JTextField();
        lblPassword = new JLabel();
        panPassword = new JPanel();
        pwdPassword = new JPasswordField();
        panPwdButtons = new JPanel();
        btnShow = new JButton();
        btnHistory = new JButton();
        btnAlias = new JButton();
        lblStrength = new JLabel();
        prgStrength = new JProgressBar();
        lblGenerate = new JLabel();
        panGenerate = new JPanel();
        btnGenerate = new JButton();
        lblUpdate = new JLabel();
        txtUpdate = new JTextField();
        lblExpiration = new JLabel();
        dtExpiration = new JXDatePicker();
        lblURL = new JLabel();
        txtURL = new JTextField();
        lblNote = new JLabel();
        txtNote = new JTextField();
        panButtons = new JPanel();
        btnOK = new JButton();
        btnCancel = new JButton();

        // Closing the window only hides it and leaves cancel at its initial true, so the caller
        // treats this as a cancellation.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        setTitle("OnePassword");
        // Modale: setVisible(true) ritorna alla chiusura della finestra
        setModal(true);
        setResizable(false);
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

        panTitle.setBackground(new Color(255, 255, 255));
        lblTitle.setFont(new Font("Tahoma", Font.PLAIN, 18));
        panTitle.add(lblTitle);

        getContentPane().add(panTitle);

        panData.setBackground(new Color(255, 255, 255));
        panData.setLayout(new BorderLayout(5, 0));
        panLabels.setOpaque(false);
        // Labels and fields sit in two one-column grids with the same vertical gap, so they pair
        // row by row only while each label is added in the same order as its field.
        panLabels.setLayout(new GridLayout(0, 1, 0, 2));
        panFields.setOpaque(false);
        panFields.setLayout(new GridLayout(0, 1, 0, 2));

        lblGroup.setHorizontalAlignment(SwingConstants.RIGHT);
        lblGroup.setText("Gruppo");
        panLabels.add(lblGroup);
        cmbGroup.setEditable(true);
        panFields.add(cmbGroup);

        lblApplication.setHorizontalAlignment(SwingConstants.RIGHT);
        lblApplication.setText("Applicazione");
        panLabels.add(lblApplication);
        panFields.add(txtApplication);

        lblUser.setHorizontalAlignment(SwingConstants.RIGHT);
        lblUser.setText("Utente");
        panLabels.add(lblUser);
        panFields.add(txtUser);

        lblPassword.setHorizontalAlignment(SwingConstants.RIGHT);
        lblPassword.setText("Password");
        panLabels.add(lblPassword);
        panPassword.setOpaque(false);
        panPassword.setLayout(new BorderLayout());
        // All three callbacks recompute the strength, so typing, deleting, setText from generation
        // or from an alias, and attribute changes all refresh the bar.
        pwdPassword.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent evt) {
                showStrength();
            }

            @Override
            public void removeUpdate(DocumentEvent evt) {
                showStrength();
            }

            @Override
            public void changedUpdate(DocumentEvent evt) {
                showStrength();
            }
        });
        panPassword.add(pwdPassword, BorderLayout.CENTER);
        panPwdButtons.setOpaque(false);
        panPwdButtons.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));

        btnShow.setIcon(new ImageIcon(getClass().getResource("/it/upbit/onepassword/resources/eye.gif")));
        btnShow.setToolTipText("Tenere premuto per vedere la password");
        btnShow.setMargin(new java.awt.Insets(1, 1, 1, 1));
        // Not focusable, so pressing it does not take focus away from the password field while the
        // text is revealed.
        btnShow.setFocusable(false);
        // Press and release drive reveal and hide instead of a click action, so the text stays
        // visible only while the mouse button is held.
        btnShow.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                btnShowMousePressed(evt);
            }

            @Override
            public void mouseReleased(MouseEvent evt) {
                btnShowMouseReleased(evt);
            }
        });
        panPwdButtons.add(btnShow);

        btnHistory.setIcon(new ImageIcon(getClass().getResource("/it/upbit/onepassword/resources/history.gif")));
        btnHistory.setToolTipText("Storia password");
        btnHistory.setMargin(new java.awt.Insets(1, 1, 1, 1));
        btnHistory.setFocusable(false);
        btnHistory.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnHistoryActionPerformed(evt);
            }
        });
        panPwdButtons.add(btnHistory);

        btnAlias.setText("Alias...");
        btnAlias.setMargin(new java.awt.Insets(1, 4, 1, 4));
        btnAlias.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnAliasActionPerformed(evt);
            }
        });
        panPwdButtons.add(btnAlias);
        panPassword.add(panPwdButtons, BorderLayout.EAST);
        panFields.add(panPassword);

        lblStrength.setHorizontalAlignment(SwingConstants.RIGHT);
        lblStrength.setText("Sicurezza");
        panLabels.add(lblStrength);
        // The 0 to 100 range matches the percentage that showStrength writes as the bar's text.
        prgStrength.setMinimum(0);
        prgStrength.setMaximum(100);
        prgStrength.setStringPainted(true);
        panFields.add(prgStrength);

        // The label stays empty as a placeholder so the generate button's row keeps labels and
        // fields aligned.
        panLabels.add(lblGenerate);
        panGenerate.setOpaque(false);
        panGenerate.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        btnGenerate.setText("Genera password sicura");
        btnGenerate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnGenerateActionPerformed(evt);
            }
        });
        panGenerate.add(btnGenerate);
        panFields.add(panGenerate);

        lblUpdate.setHorizontalAlignment(SwingConstants.RIGHT);
        lblUpdate.setText("Aggiornamento");
        panLabels.add(lblUpdate);
        // La data di aggiornamento si mostra soltanto
        txtUpdate.setEditable(false);
        panFields.add(txtUpdate);

        lblExpiration.setHorizontalAlignment(SwingConstants.RIGHT);
        lblExpiration.setText("Scadenza");
        panLabels.add(lblExpiration);
        dtExpiration.setFormats(new SimpleDateFormat("dd/MM/yyyy"));
        panFields.add(dtExpiration);

        lblURL.setHorizontalAlignment(SwingConstants.RIGHT);
        lblURL.setText("URL");
        panLabels.add(lblURL);
        panFields.add(txtURL);

        lblNote.setHorizontalAlignment(SwingConstants.RIGHT);
        lblNote.setText("Note");
        panLabels.add(lblNote);
        panFields.add(txtNote);

        panData.add(panLabels, BorderLayout.WEST);
        panData.add(panFields, BorderLayout.CENTER);

        getContentPane().add(panData);

        panButtons.setBackground(new Color(255, 255, 255));
        btnOK.setText("OK");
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

        // Stored once the field exists, so the show button can restore the masking character after
        // setting zero, which displays the text in clear.
        echoChar = pwdPassword.getEchoChar();

        setSize(new Dimension(480, 400));
        setLocationRelativeTo(null);
    }//GEN-END:initComponents

    private void btnCancelActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnCancelActionPerformed
    {//GEN-HEADEREND:event_btnCancelActionPerformed
        // Set explicitly so the caller reads true even if an earlier OK had set it false.
        this.cancel = true;
        this.setVisible(false);
    }//GEN-LAST:event_btnCancelActionPerformed

    /**
     * Compone la password risultante. Se la password cambia si aggiorna la data e, con lo storico
     * abilitato, la vecchia password entra nello storico con la data odierna.
     */
    private void btnOKActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnOKActionPerformed
    {//GEN-HEADEREND:event_btnOKActionPerformed
        // With an alias set, this text is the alias's password, so the comparison below is made
        // against that value.
        String newPassword = new String(pwdPassword.getPassword());
        // By default the original update date is kept, so editing only the other fields leaves it
        // unchanged.
        Date date = this.update;

        if (this.original == null) {
            // Nuova password
            date = new Date();
        } else if (newPassword.compareTo(this.original.getPassword()) != 0) {
            // Password modificata
            date = new Date();
            if (Main.pwdHistoryEnabled) {
                // Keyed by the time of the change, and holding the password being replaced rather
                // than the new one.
                history.put(date, this.original.getPassword());
                // Oltre la profondita' si scartano le piu' vecchie (0 = nessun limite)
                while ((Main.pwdHistoryDepth > 0) && (history.size() > Main.pwdHistoryDepth))
                    history.remove(Collections.min(history.keySet()));
            }
        }

        // The group comes from the combo's editor text, so a name typed but never committed as a
        // selection is still used; the working history and the current alias pass into the result.
        this.password = new Password(cmbGroup.getEditor().getItem().toString(), txtApplication.getText(), txtUser.getText(), newPassword,
                date, dtExpiration.getDate(), txtURL.getText(), txtNote.getText(), history, alias);
        this.cancel = false;
        this.setVisible(false);
    }//GEN-LAST:event_btnOKActionPerformed

    private void btnShowMousePressed(MouseEvent evt)//GEN-FIRST:event_btnShowMousePressed
    {//GEN-HEADEREND:event_btnShowMousePressed
        // Password in chiaro finche' il bottone resta premuto
        pwdPassword.setEchoChar((char) 0);
    }//GEN-LAST:event_btnShowMousePressed

    private void btnShowMouseReleased(MouseEvent evt)//GEN-FIRST:event_btnShowMouseReleased
    {//GEN-HEADEREND:event_btnShowMouseReleased
        pwdPassword.setEchoChar(echoChar);
    }//GEN-LAST:event_btnShowMouseReleased

    private void btnHistoryActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnHistoryActionPerformed
    {//GEN-HEADEREND:event_btnHistoryActionPerformed
        // The history dialog gets the working copy of the history, not the original Password's
        // map.
        PasswordHistory historyForm = new PasswordHistory(this, history);
        historyForm.setVisible(true);
        historyForm.dispose();
    }//GEN-LAST:event_btnHistoryActionPerformed

    private void btnAliasActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnAliasActionPerformed
    {//GEN-HEADEREND:event_btnAliasActionPerformed
        // La chiave della password come digitata permette di escludere la password stessa
        Password p = new Password(cmbGroup.getEditor().getItem().toString(), txtApplication.getText(), txtUser.getText(), "",
                null, null, "", "", history, alias);
        PasswordAlias aliasForm = new PasswordAlias(this, root, p);
        aliasForm.setVisible(true);
        // The alias changes only when the dialog is not cancelled, and the selection is read
        // before dispose releases the dialog.
        if (!aliasForm.isCancel())
            setAlias(aliasForm.getSelectedPassword());
        aliasForm.dispose();
    }//GEN-LAST:event_btnAliasActionPerformed

    private void btnGenerateActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnGenerateActionPerformed
    {//GEN-HEADEREND:event_btnGenerateActionPerformed
        // Si genera finche' la sicurezza non supera il 90%
        String generated;
        do {
            // Twelve characters per attempt; a rating of exactly 90 still triggers another
            // attempt.
            generated = new String(PasswordVerify.generate(12));
        } while (PasswordVerify.strength(generated) <= 90);
        // Setting the text fires the document listener, so the bar updates to the generated value.
        pwdPassword.setText(generated);
    }//GEN-LAST:event_btnGenerateActionPerformed

    //--------------------------------------------------------------------------
    //   METODI PRIVATI
    //--------------------------------------------------------------------------

    /**
     * Imposta l'alias: la password mostrata e' quella dell'alias e non si puo' digitare.
     * Con null l'alias viene rimosso e la password torna modificabile.
     */
    private void setAlias(Password alias) {
        this.alias = alias;
        if (alias != null)
            pwdPassword.setText(alias.getPassword());
        // The field and the generate button are usable only when the dialog is editable and no
        // alias is set; clearing the alias leaves the alias's password in the field, where the
        // user can then overwrite it.
        pwdPassword.setEditable(editable && (alias == null));
        btnGenerate.setEnabled(editable && (alias == null));
    }

    /**
     * Aggiorna l'indicatore di sicurezza: sino al 33% poco sicura, dal 34% al 66% mediamente
     * sicura, dal 67% sicura.
     */
    private void showStrength() {
        // Reads the current field text, which may be the stored password, an alias's password or a
        // generated one.
        int strength = PasswordVerify.strength(new String(pwdPassword.getPassword()));
        prgStrength.setValue(strength);
        // For example, 50 gives the text 50% - mediamente sicura, while 33 is still poco sicura
        // and 67 is the first sicura value.
        prgStrength.setString(strength + "% - " + (strength <= 33 ? "poco sicura" : (strength <= 66 ? "mediamente sicura" : "sicura")));
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnAlias;
    private JButton btnCancel;
    private JButton btnGenerate;
    private JButton btnHistory;
    private JButton btnOK;
    private JButton btnShow;
    private JComboBox<String> cmbGroup;
    private JXDatePicker dtExpiration;
    private JLabel lblApplication;
    private JLabel lblExpiration;
    private JLabel lblGenerate;
    private JLabel lblGroup;
    private JLabel lblNote;
    private JLabel lblPassword;
    private JLabel lblStrength;
    private JLabel lblTitle;
    private JLabel lblURL;
    private JLabel lblUpdate;
    private JLabel lblUser;
    private JPanel panButtons;
    private JPanel panData;
    private JPanel panFields;
    private JPanel panGenerate;
    private JPanel panLabels;
    private JPanel panPassword;
    private JPanel panPwdButtons;
    private JPanel panTitle;
    private JPasswordField pwdPassword;
    private JProgressBar prgStrength;
    private JTextField txtApplication;
    private JTextField txtNote;
    private JTextField txtURL;
    private JTextField txtUpdate;
    private JTextField txtUser;
    // End of variables declaration//GEN-END:variables
}
