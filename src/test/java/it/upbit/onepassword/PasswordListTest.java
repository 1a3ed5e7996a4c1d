package it.upbit.onepassword;

import static org.junit.Assert.*;

import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * La finestra principale con l'area di notifica: sotto Xvfb la offre trayer, avviato da .ci/run.
 */
public class PasswordListTest {

    private PasswordList list;

    /** Archivio Web: Sito, Posta; Lavoro: Posta. Il programma parte nel tray */
    @Before
    public void setUp() throws Exception {
        Fixture.init();
        PasswordNode root = new PasswordNode();
        for (String name : new String[] {"Web", "Lavoro"}) {
            PasswordNode group = new PasswordNode(new Group(name));
            root.add(group);
            if (name.equals("Web"))
                group.add(new PasswordNode(new Password(name, "Sito", "anna", "p2", null, null, "", "")));
            group.add(new PasswordNode(new Password(name, "Posta", "bob" + name, "p1", null, null, "", "")));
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

    /** Doppio click sull'icona del tray: il programma chiede la password */
    private PasswordRequest request() throws Exception {
        TrayIcon icon = SystemTray.getSystemTray().getTrayIcons()[0];
        SwingUtilities.invokeLater(() -> {
            for (ActionListener listener : icon.getActionListeners())
                listener.actionPerformed(new ActionEvent(icon, ActionEvent.ACTION_PERFORMED, ""));
        });
        return Fixture.showing(PasswordRequest.class);
    }

    /** Doppio click sull'icona del tray e password principale */
    private void login() throws Exception {
        PasswordRequest request = request();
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

    /** Dopo il logout, una password errata e la chiusura del dialogo dalla finestra lasciano il programma nel tray */
    @Test
    public void wrongPasswordThenCloseStaysInTray() throws Exception {
        loginQuiet();
        JButton logout = Fixture.get(list, "btnLogout");
        Fixture.onEdt(logout::doClick);
        PasswordRequest request = request();
        JPasswordField field = Fixture.get(request, "pwdField");
        SwingUtilities.invokeLater(() -> {
            field.setText("sbagliata");
            field.postActionEvent();
        });
        // Chiude il messaggio "Password errata", poi il dialogo
        Window error = null;
        for (int i = 0; i < 200 && error == null; i++, Thread.sleep(50))
            for (Window w : JOptionPane.getRootFrame().getOwnedWindows())
                if (w.isShowing())
                    error = w;
        Window shown = error;
        Fixture.onEdt(() -> shown.setVisible(false));
        Fixture.onEdt(() -> request.dispatchEvent(new WindowEvent(request, WindowEvent.WINDOW_CLOSING)));
        Fixture.onEdt(() -> { });
        assertFalse(list.isVisible());
        assertEquals("", Fixture.get(list, "password"));
    }

    /** Login senza suggerimento del giorno */
    private void loginQuiet() throws Exception {
        System.setProperty("application.TipOfTheDay.ShowingOnStartup", "0");
        login();
        Fixture.onEdt(() -> { });
    }

    /** Copia nella Clipboard della lista: cella Gruppo, cella spostata in alto, data vuota */
    @Test
    public void copyCellsOfList() throws Exception {
        loginQuiet();
        PlainTable tbl = (PlainTable) ((JScrollPane) Fixture.get(list, "tablePane")).getViewport().getView();
        JButton copy = Fixture.get(list, "btnCopy");
        JButton up = Fixture.get(list, "btnUp");
        Fixture.onEdt(() -> {
            tbl.changeSelection(0, tbl.convertColumnIndexToView(0), false, false);
            copy.doClick();
        });
        assertEquals("Web", clipboard());
        Fixture.onEdt(() -> {
            tbl.changeSelection(1, tbl.convertColumnIndexToView(2), false, false);
            up.doClick();
            copy.doClick();
        });
        assertEquals("bobWeb", clipboard());
        Fixture.onEdt(() -> {
            tbl.getColumnExt(tbl.getModel().getColumnName(5)).setVisible(true);
            tbl.changeSelection(0, tbl.convertColumnIndexToView(5), false, false);
            copy.doClick();
        });
        assertEquals("", clipboard());
    }

    private static Object clipboard() throws Exception {
        return Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }

    /** Albero filtrato: l'ultima password del gruppo non scende anche se una precedente è nascosta */
    @Test
    public void filteredTreeKeepsLastEntryDown() throws Exception {
        loginQuiet();
        JRadioButtonMenuItem tree = Fixture.get(list, "mnuViewFormatTree");
        JTextField filter = Fixture.get(list, "txtFilter");
        JButton down = Fixture.get(list, "btnDown");
        JScrollPane pane = Fixture.get(list, "tablePane");
        Fixture.onEdt(() -> {
            tree.doClick();
            filter.setText("Posta");
            TreeTable tbl = (TreeTable) pane.getViewport().getView();
            int row = tbl.getRowForPath(((PasswordNode) tbl.getDataTree().getChildAt(0).getChildAt(1)).getPath());
            tbl.setRowSelectionInterval(row, row);
        });
        assertFalse(down.isEnabled());
    }
}
