package it.upbit.onepassword;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class Splash extends JDialog {

    private JLabel appImage;
    private JLabel appTitle;
    private JLabel appTitle1;
    private JPanel jPanel1;

    public Splash() {
        initComponents();
    }

    private void initComponents() {
        jPanel1 = new JPanel();
        appImage = new JLabel();
        appTitle = new JLabel();
        appTitle1 = new JLabel();

        // Closing the dialog disposes it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("");
        setAlwaysOnTop(true);
        setFocusCycleRoot(false);
        // The dialog and its window refuse focus, so it never takes keyboard focus from the window
        // starting behind it.
        setFocusable(false);
        setFocusableWindowState(false);
        setResizable(false);
        setUndecorated(true);

        jPanel1.setBackground(new java.awt.Color(255, 255, 255));
        jPanel1.setBorder(BorderFactory.createLineBorder(new java.awt.Color(102, 153, 255), 3));
        jPanel1.setLayout(new BorderLayout());

        appImage.setBackground(new java.awt.Color(255, 255, 255));
        appImage.setHorizontalAlignment(SwingConstants.CENTER);
        // The logo is loaded from the classpath by an absolute resource path.
        appImage.setIcon(new ImageIcon(getClass().getResource("/it/upbit/onepassword/resources/logo.gif")));
        appImage.setMaximumSize(new java.awt.Dimension(380, 380));
        appImage.setMinimumSize(new java.awt.Dimension(380, 380));
        appImage.setPreferredSize(new java.awt.Dimension(380, 380));
        jPanel1.add(appImage, BorderLayout.CENTER);

        appTitle.setBackground(new java.awt.Color(255, 255, 255));
        appTitle.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 24));
        appTitle.setForeground(new java.awt.Color(0, 153, 204));
        appTitle.setHorizontalAlignment(SwingConstants.CENTER);
        appTitle.setText("OnePassword");
        jPanel1.add(appTitle, BorderLayout.NORTH);

        appTitle1.setBackground(new java.awt.Color(255, 255, 255));
        appTitle1.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 14));
        appTitle1.setForeground(new java.awt.Color(0, 153, 204));
        appTitle1.setHorizontalAlignment(SwingConstants.CENTER);
        appTitle1.setText(Main.COPYRIGHT);
        jPanel1.add(appTitle1, BorderLayout.SOUTH);

        getContentPane().add(jPanel1, BorderLayout.CENTER);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres a 390-pixel square: on a 1920 by 1080 screen x = (1920 - 390) / 2 = 765 and y =
        // (1080 - 390) / 2 = 345.
        setBounds((screenSize.width - 390) / 2, (screenSize.height - 390) / 2, 390, 390);
    }
}
