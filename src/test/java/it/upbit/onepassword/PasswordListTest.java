package it.upbit.onepassword;

import static org.junit.Assert.*;

import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * La finestra principale con l'area di notifica: sotto Xvfb la offre trayer, avviato da .ci/run.
 */
public class PasswordListTest {

    private PasswordList list;

    /** Archivio con due gruppi: il programma parte nel tray */
    @Before
    public void setUp() throws Exception {
        Fixture.init();
        PasswordNode root = new PasswordNode();
        for (String name : new String[] {"Web", "Lavoro"}) {
            PasswordNode group = new PasswordNode(new Group(name));
            root.add(group);
            group.add(new PasswordNode(new Password(name, "Posta", "bob", "p1", null, null, "", "")));
        }
        Main.saveData(root, "segreta", true);
        Fixture.onEdt(() -> list = new PasswordList());
    }

    @After
    public void tearDown() throws Exception {
        Fixture.onEdt(() -> {
            for (TrayIcon icon : SystemTray.getSystemTray().getTrayIcons())
                SystemTray.getSystemTray().remove(icon);
            list.dispose();
        });
    }

    /** Doppio click sull'icona del tray e password principale */
    private void login() throws Exception {
        TrayIcon icon = SystemTray.getSystemTray().getTrayIcons()[0];
        SwingUtilities.invokeLater(() -> {
            for (ActionListener listener : icon.getActionListeners())
                listener.actionPerformed(new ActionEvent(icon, ActionEvent.ACTION_PERFORMED, ""));
        });
        PasswordRequest request = Fixture.showing(PasswordRequest.class);
        JPasswordField field = Fixture.get(request, "pwdField");
        JButton ok = Fixture.get(request, "btnOK");
        Fixture.onEdt(() -> {
            field.setText("segreta");
            ok.doClick();
        });
    }

    /** Il logout con il suggerimento del giorno aperto riporta sempre la finestra nel tray */
    @Test
    public void logoutWithTipOpenHidesWindow() throws Exception {
        JButton logout = Fixture.get(list, "btnLogout");
        login();
        Fixture.showing(JDialog.class);
        Fixture.onEdt(logout::doClick);
        assertFalse(list.isVisible());

        // Il nuovo login mostra di nuovo il suggerimento, che blocca la finestra
        login();
        Fixture.showing(JDialog.class);
        Fixture.onEdt(logout::doClick);
        assertFalse(list.isVisible());
        assertEquals("", Fixture.get(list, "password"));
    }

    /** Copia nella Clipboard di una cella Gruppo della lista */
    @Test
    public void copyGroupCellOfList() throws Exception {
        System.setProperty("application.TipOfTheDay.ShowingOnStartup", "0");
        login();
        Fixture.onEdt(() -> { });
        PlainTable tbl = (PlainTable) ((JScrollPane) Fixture.get(list, "tablePane")).getViewport().getView();
        JButton copy = Fixture.get(list, "btnCopy");
        Fixture.onEdt(() -> {
            tbl.changeSelection(0, tbl.convertColumnIndexToView(0), false, false);
            copy.doClick();
        });
        assertEquals("Web", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
    }
}
