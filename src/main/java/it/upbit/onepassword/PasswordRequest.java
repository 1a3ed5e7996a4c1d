package it.upbit.onepassword;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Finestra dove si richiede la password di OnePassword
 */
public class PasswordRequest extends JDialog {
    
    /**
     * An empty value means no password was accepted; cancelling, a rejected password and reaching
     * the attempt limit all reset it to "".
     */
    private String password = "";
    /**
     * Failed attempts in this dialog; attempts from the OK button and from Enter both count.
     */
    private int tentativi = 0;
    
    /**
     * Costruttore
     * @param parent JFrame padre della finestra
     */
    public PasswordRequest(JFrame parent) {
        super(parent);
        initComponents();
    }

    /**
     * Inizializza i vari componenti
     */
    private void initComponents() {

        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jPanel2 = new JPanel();
        jLabel2 = new JLabel();
        jPanel3 = new JPanel();
        pwdField = new JPasswordField();
        jPanel4 = new JPanel();
        btnOK = new JButton();
        btnCancel = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("OnePassword login");
        // Modal, so setVisible(true) blocks the caller until one of the setVisible(false) calls
        // below; after that, getPassword() can be read.
        setModal(true);
        setResizable(false);
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

        jPanel1.setBackground(new Color(255, 255, 255));

        jLabel1.setFont(new Font("Tahoma", Font.PLAIN, 18));
        jLabel1.setText("Accedi a OnePassword");
        jPanel1.add(jLabel1);

        getContentPane().add(jPanel1);

        jPanel2.setBackground(new Color(255, 255, 255));

        jLabel2.setText("Immettere la chiave di OnePassword per accedere al profilo salvato su questo PC");
        jPanel2.add(jLabel2);

        getContentPane().add(jPanel2);

        jPanel3.setBackground(new Color(255, 255, 255));

        pwdField.setMinimumSize(new Dimension(100, 20));
        pwdField.setPreferredSize(new Dimension(100, 20));
        pwdField.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent evt) {
                pwdFieldCaretUpdate(evt);
            }
        });
        // Enter in the field calls checkPassword regardless of the OK button's state.
        pwdField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                pwdFieldActionPerformed(evt);
            }
        });
        jPanel3.add(pwdField);

        getContentPane().add(jPanel3);

        jPanel4.setBackground(new Color(255, 255, 255));

        btnOK.setText("OK");
        // Stays disabled until the field holds at least one character; the caret listener keeps it
        // in step.
        btnOK.setEnabled(false);
        btnOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnOKActionPerformed(evt);
            }
        });
        jPanel4.add(btnOK);

        btnCancel.setText("Annulla");
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });
        jPanel4.add(btnCancel);

        getContentPane().add(jPanel4);

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres a fixed 479x161 window on the screen.
        setBounds((screenSize.width-479)/2, (screenSize.height-161)/2, 479, 161);
    }
    
    /**
     * Chiudo la finestra cancellando la password
     */
    private void btnCancelActionPerformed(ActionEvent evt) {
        password = "";
        setVisible(false);
    }
    
    private void btnOKActionPerformed(ActionEvent evt) {
        checkPassword();
    }
    
    private void pwdFieldCaretUpdate(CaretEvent evt) {
        btnOK.setEnabled(pwdField.getPassword().length>0);
    }
    
    private void pwdFieldActionPerformed(ActionEvent evt) {
        checkPassword();
    }
    
    private void checkPassword() {
        try {
            // tento di usare la password
            password = new String(pwdField.getPassword());
            // Any exception from Main.checkPassword is handled like a wrong password and counts as
            // an attempt.
            if(!Main.checkPassword(password)) throw new Exception("Password errata");
            // password buona per usare l'encriptazione-decriptazione, chiudo questa finestra
            setVisible(false);
        } catch(Exception ex) {
            // è avvenuto un errore di qualsiasi tipo: la password rifiutata non vale come risposta
            password = "";
            JOptionPane.showMessageDialog(null, "Password errata", "OnePassword", JOptionPane.ERROR_MESSAGE);
            // Pre-increment: the third failure closes the dialog with an empty password, while the
            // first two only show the error.
            if(++tentativi==3) {
                // numero massimo di tentativi raggiunto, chiudo la finestra
                JOptionPane.showMessageDialog(null, "Raggiunto numero massimo di tentativi.", "OnePassword", JOptionPane.INFORMATION_MESSAGE);
                password = "";
                setVisible(false);
            }
        }
    }
    
    /**
     * Restituisce la password richiesta
     * @return {@link String} contenente la password - in chiaro
     */
    public String getPassword() {
        // Plain text; empty when the user cancelled or ran out of attempts.
        return password;
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnCancel;
    private JButton btnOK;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPasswordField pwdField;
    // End of variables declaration//GEN-END:variables

}
