package it.upbit.onepassword;

import javax.swing.JFrame;

public class AboutBox extends javax.swing.JDialog {

    /** Creates new form AboutBox */
    public AboutBox(JFrame parent) {
    	
        // The owner frame is the window this modal dialog blocks; initComponents then builds and
        // sizes everything, so the caller only has to make the dialog visible.
        super(parent);
        initComponents();
        
    }

    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
    	
        jPanel1 = new javax.swing.JPanel();
        appImage = new javax.swing.JLabel();
        appTitle = new javax.swing.JLabel();
        appVersion = new javax.swing.JLabel();
        jPanel3 = new javax.swing.JPanel();
        jPanel9 = new javax.swing.JPanel();
        jLabel7 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        jPanel8 = new javax.swing.JPanel();
        jLabel5 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        jPanel6 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jPanel7 = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        btnClose = new javax.swing.JButton();

        // DISPOSE_ON_CLOSE makes the title-bar close control release the dialog the same way the
        // Close button's dispose call does.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Informazioni su OnePassword");
        // Because the dialog is modal, setVisible(true) blocks input to the owner and returns to
        // the caller only once the dialog is hidden or disposed.
        setModal(true);
        setResizable(false);
        jPanel1.setBackground(new java.awt.Color(255, 255, 255));
        jPanel1.setMinimumSize(new java.awt.Dimension(391, 500));
        jPanel1.setPreferredSize(new java.awt.Dimension(250, 500));
        appImage.setBackground(new java.awt.Color(255, 255, 255));
        appImage.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // The icon is loaded from the classpath by an absolute resource path, so the image must be
        // packaged under that folder for the dialog to build.
        appImage.setIcon(new javax.swing.ImageIcon(getClass().getResource("/it/upbit/onepassword/resources/about.gif")));
        appImage.setPreferredSize(new java.awt.Dimension(210, 210));
        appImage.setRequestFocusEnabled(false);
        // jPanel1 keeps the default flow layout, which wraps items onto new lines when the panel
        // is narrower than their combined width.
        jPanel1.add(appImage);

        appTitle.setBackground(new java.awt.Color(255, 255, 255));
        appTitle.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 24));
        appTitle.setForeground(new java.awt.Color(0, 153, 204));
        appTitle.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        appTitle.setText("OnePassword");
        jPanel1.add(appTitle);

        appVersion.setBackground(new java.awt.Color(255, 255, 255));
        appVersion.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 18));
        appVersion.setForeground(new java.awt.Color(0, 153, 204));
        appVersion.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        appVersion.setText("Versione 1.1.8");
        appVersion.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
        jPanel1.add(appVersion);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        jPanel3.setBackground(new java.awt.Color(255, 255, 255));
        // A vertical BoxLayout stacks the row panels one above the other; each row keeps the
        // default flow layout, so its label pair sits side by side.
        jPanel3.setLayout(new javax.swing.BoxLayout(jPanel3, javax.swing.BoxLayout.Y_AXIS));

        jPanel9.setBackground(new java.awt.Color(255, 255, 255));
        jLabel7.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 12));
        jLabel7.setText("Autore:");
        jPanel9.add(jLabel7);

        jLabel4.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
        jLabel4.setText("Mario Bianchi");
        jPanel9.add(jLabel4);

        jPanel3.add(jPanel9);

        jPanel8.setBackground(new java.awt.Color(255, 255, 255));
        jLabel5.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 12));
        jLabel5.setText("Email:");
        jPanel8.add(jLabel5);

        jLabel6.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
        // HTML text makes the label render its content styled as a link.
        jLabel6.setText("<html><a href='mailto:support@vendor.example'>support@vendor.example</a></html>");
        jPanel8.add(jLabel6);

        jPanel3.add(jPanel8);

        jPanel6.setBackground(new java.awt.Color(255, 255, 255));
        jLabel1.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 12));
        jLabel1.setText("Web:");
        jPanel6.add(jLabel1);

        jLabel2.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
        jLabel2.setText("www.vendor.example");
        jPanel6.add(jLabel2);

        jPanel3.add(jPanel6);

        jPanel7.setBackground(new java.awt.Color(255, 255, 255));
        jLabel3.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 12));
        jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel3.setText(Main.COPYRIGHT);
        jPanel7.add(jLabel3);

        jPanel3.add(jPanel7);

        jPanel2.setBackground(new java.awt.Color(255, 255, 255));
        btnClose.setText("Close");
        btnClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Forwards the click to btnCloseActionPerformed, which holds the handling.
                btnCloseActionPerformed(evt);
            }
        });

        jPanel2.add(btnClose);

        jPanel3.add(jPanel2);

        getContentPane().add(jPanel3, java.awt.BorderLayout.SOUTH);

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the window by halving the free screen space, e.g. 1920 by 1080 gives x =
        // (1920-232)/2 = 844 and y = (1080-456)/2 = 312. These fixed bounds override the panels'
        // preferred sizes, so the width and height appear twice and must change together.
        setBounds((screenSize.width-232)/2, (screenSize.height-456)/2, 232, 456);
    }//GEN-END:initComponents

    private void btnCloseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCloseActionPerformed

        // dispose releases the dialog and ends the modal wait in the code that showed it.
        dispose();
    
    }//GEN-LAST:event_btnCloseActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel appImage;
    private javax.swing.JLabel appTitle;
    private javax.swing.JLabel appVersion;
    private javax.swing.JButton btnClose;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JPanel jPanel9;
    // End of variables declaration//GEN-END:variables

}
