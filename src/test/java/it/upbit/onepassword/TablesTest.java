/*
 * Exercises the two table views over the same PasswordNode tree: PlainTable, a flat list of
 * entries, and TreeTable, groups with their entries below. Both run one shared add, change and
 * remove script through ITable, then move rows up and down across group edges and past hidden
 * entries. Filtered cases check that view rows are mapped back to model rows for selection,
 * rendering, editing, moving and double-click copy. The last tests check the column order saved in
 * Main.columnsLayout and that a double-click on the URL cell runs it.
 */
package it.upbit.onepassword;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.table.TableRowSorter;

import org.jdesktop.swingx.JXTable;
import org.junit.Before;
import org.junit.Test;

public class TablesTest {

    /**
     * Rebuilt before each test: root with Web (Posta, Sito) and Lavoro (VPN).
     */
    private PasswordNode root;
    private PasswordNode web;
    private PasswordNode work;
    /**
     * Posta's entry; VPN uses it as alias, and some tests give it an expiration or URL.
     */
    private Password mail;

    /** Web: Posta, Sito; Lavoro: VPN (alias di Posta) */
    @Before
    public void setUp() throws Exception {
        Fixture.init();
        root = new PasswordNode();
        web = group("Web");
        mail = entry(web, "Posta", "p1", null);
        entry(web, "Sito", "p2", null);
        work = group("Lavoro");
        entry(work, "VPN", "", mail);
    }

    /**
     * Groups are appended in call order, so Web is child 0 and Lavoro child 1, and each starts
     * EXPANDED.
     */
    private PasswordNode group(String name) {
        PasswordNode group = new PasswordNode(new Group(name));
        group.setState(PasswordNode.EXPANDED);
        root.add(group);
        return group;
    }

    /**
     * The user is "utente" plus the application, e.g. "utenteVPN"; a non-null alias makes the
     * entry refer to another password, so VPN has an empty password of its own.
     */
    private Password entry(PasswordNode group, String application, String password, Password alias) {
        Password pwd = new Password(group.toString(), application, "utente" + application, password, null, null, "", "", new java.util.HashMap<Date, String>(), alias);
        group.add(new PasswordNode(pwd));
        return pwd;
    }

    /**
     * Same script for both views, so PlainTable and TreeTable must change the tree identically.
     */
    private void addChangeRemove(ITable tbl) {
        // Un gruppo nuovo nasce con la password
        tbl.addPassword(new Password("Nuovo", "Banca", "anna", "p3", new Date(), null, "", ""));
        // "Nuovo" matches no group, so adding creates a third group at index 2 holding the new
        // entry.
        assertEquals(3, root.getChildCount());
        PasswordNode added = (PasswordNode) root.getChildAt(2).getChildAt(0);
        assertEquals("Banca", added.getPassword().getApplication());

        // Spostata in un altro gruppo: il gruppo rimasto vuoto sparisce
        tbl.changePassword(added, new Password("Lavoro", "Banca", "anna", "p3", new Date(), null, "", ""));
        // Moving Nuovo's only entry to Lavoro leaves Nuovo empty, so it is removed: 2 groups,
        // Lavoro now VPN and Banca.
        assertEquals(2, root.getChildCount());
        assertEquals(2, work.getChildCount());
        assertSame(work, added.getParent());

        // Chi usa come alias la password rimossa ne conserva la password
        PasswordNode mailNode = (PasswordNode) web.getChildAt(0);
        // Posta's node reports isAlias because VPN refers to it.
        assertTrue(mailNode.isAlias());
        tbl.removePassword(mailNode);
        Password vpn = ((PasswordNode) work.getChildAt(0)).getPassword();
        assertFalse(vpn.hasAlias());
        // VPN drops the alias and keeps the removed entry's password "p1" as its own.
        assertEquals("p1", vpn.getPassword());
        assertEquals(1, web.getChildCount());
    }

    @Test
    public void plainTableAddChangeRemove() {
        addChangeRemove(new PlainTable(new PlainModel(root)));
    }

    @Test
    public void treeTableAddChangeRemove() {
        addChangeRemove(new TreeTable(new TreeModel(root)));
    }

    @Test
    public void plainTableMovesAcrossGroupEdge() {
        PlainTable tbl = new PlainTable(new PlainModel(root));
        // Flat rows are Posta, Sito, VPN; row 2 is VPN, the first entry of Lavoro, so moving it up
        // moves the whole group.
        tbl.setRowSelectionInterval(2, 2);
        // Prima password del gruppo: sale l'intero gruppo
        tbl.moveUp();
        assertSame(work, root.getChildAt(0));
        assertEquals("VPN", tbl.getSelectedNode().getPassword().getApplication());
        // Rows are now VPN, Posta, Sito; row 1 is Posta, which moves below Sito inside Web while
        // the selection follows it.
        tbl.setRowSelectionInterval(1, 1);
        tbl.moveDown();
        assertEquals("Sito", ((PasswordNode) web.getChildAt(0)).getPassword().getApplication());
        assertEquals("Posta", tbl.getSelectedNode().getPassword().getApplication());
    }

    @Test
    public void treeTableMovesGroupsAndEntries() {
        TreeTable tbl = new TreeTable(new TreeModel(root));
        // A group row can be selected and moved like an entry; it passes Web and stays selected.
        int row = tbl.getRowForPath(work.getPath());
        tbl.setRowSelectionInterval(row, row);
        tbl.moveUp();
        assertSame(work, root.getChildAt(0));
        assertSame(work, tbl.getSelectedNode());
        row = tbl.getRowForPath(((PasswordNode) web.getChildAt(0)).getPath());
        tbl.setRowSelectionInterval(row, row);
        tbl.moveDown();
        assertEquals("Sito", ((PasswordNode) web.getChildAt(0)).getPassword().getApplication());
        assertEquals("Posta", tbl.getSelectedNode().getPassword().getApplication());
        // Le righe selezionate danno i loro nodi
        tbl.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        // Two adjacent entry rows give their nodes in row order.
        tbl.setRowSelectionInterval(row, row + 1);
        assertArrayEquals(new Object[] {web.getChildAt(0), web.getChildAt(1)}, tbl.getSelectedNodes());
    }

    /** Albero filtrato (Posta nascosta): Blog sale oltre Sito e poi oltre Posta */
    @Test
    public void filteredTreeMovesPastHiddenEntry() {
        // Blog becomes child 2 after Posta (hidden) and Sito; two moves up take it past Sito and
        // then past the hidden Posta to index 0.
        entry(web, "Blog", "p4", null);
        ((PasswordNode) web.getChildAt(0)).setHidden(true);
        TreeTable tbl = new TreeTable(new TreeModel(root));
        PasswordNode blog = (PasswordNode) web.getChildAt(2);
        int row = tbl.getRowForPath(blog.getPath());
        tbl.setRowSelectionInterval(row, row);
        tbl.moveUp();
        tbl.moveUp();
        assertSame(blog, web.getChildAt(0));
        assertSame(blog, tbl.getSelectedNode());
    }

    /** Albero filtrato (Posta nascosta): Modifica e Rimuovi mostrano le righe giuste e non perdono Posta */
    @Test
    public void filteredTreeChangesAndRemovesShownEntries() {
        entry(web, "Blog", "p4", null);
        PasswordNode blog = (PasswordNode) web.getChildAt(2);
        PasswordNode site = (PasswordNode) web.getChildAt(1);
        ((PasswordNode) web.getChildAt(0)).setHidden(true);
        TreeTable tbl = new TreeTable(new TreeModel(root));
        // Sito moves to Lavoro; shown rows become Web, Blog, Lavoro, VPN, Sito, so Blog is row 1
        // and Sito row 4, with hidden Posta not counted.
        tbl.changePassword(site, new Password("Lavoro", "Sito", "utenteSito", "p2", null, null, "", ""));
        assertSame(blog, tbl.getPathForRow(1).getLastPathComponent());
        assertSame(site, tbl.getPathForRow(4).getLastPathComponent());

        // Blog era l'ultima password mostrata: il gruppo resta con Posta nascosta
        tbl.removePassword(blog);
        assertSame(web, root.getChildAt(0));
        // getChildCountAll also counts hidden children, so Web keeps hidden Posta and is not
        // removed as empty.
        assertEquals(1, web.getChildCountAll());
        // With only a hidden entry left, Web shows no rows below it and Lavoro becomes row 1.
        assertSame(work, tbl.getPathForRow(1).getLastPathComponent());
    }

    /** Con il filtro le righe della vista non sono quelle del modello */
    @Test
    public void filteredListActsOnShownEntry() throws Exception {
        // Expired one second ago, so Posta's password cell (model column 3) renders red in
        // unfiltered row 0.
        mail.setExpiration(new Date(System.currentTimeMillis() - 1000));
        PlainTable tbl = new PlainTable(new PlainModel(root));
        int pwdCol = tbl.convertColumnIndexToView(3);
        assertEquals(Color.red, tbl.prepareRenderer(tbl.getCellRenderer(0, pwdCol), 0, pwdCol).getBackground());
        TableRowSorter<?> sorter = new TableRowSorter<>(tbl.getModel());
        tbl.setRowSorter(sorter);
        sorter.setRowFilter(RowFilter.regexFilter("(?i)vpn"));
        // The filter leaves only VPN, so view row 0 is model row 2.
        assertEquals(1, tbl.getRowCount());

        tbl.setRowSelectionInterval(0, 0);
        assertEquals("VPN", tbl.getSelectedNode().getPassword().getApplication());
        assertEquals("VPN", tbl.getSelectedNodes()[0].getPassword().getApplication());
        // La scadenza colorata e' quella della riga mostrata (VPN non scade)
        assertNotEquals(Color.red, tbl.prepareRenderer(tbl.getCellRenderer(0, pwdCol), 0, pwdCol).getBackground());
        // Il doppio click su Utente copia l'utente della riga mostrata
        doubleClick(tbl, 0, tbl.convertColumnIndexToView(2));
        // Double-click on the Utente column copies the user of the shown row, VPN, not of model
        // row 0.
        assertEquals("utenteVPN", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
    }

    /** Con il filtro Modifica e Sposta in alto agiscono sulla riga del modello */
    @Test
    public void filteredListEditsAndMovesShownEntry() {
        // Banca is appended to Web, so the filter shows Posta (model row 0) and Banca (model row
        // 2) as view rows 0 and 1.
        entry(web, "Banca", "p3", null);
        PlainTable tbl = new PlainTable(new PlainModel(root));
        TableRowSorter<?> sorter = new TableRowSorter<>(tbl.getModel());
        tbl.setRowSorter(sorter);
        sorter.setRowFilter(RowFilter.regexFilter("(?i)posta|banca"));
        tbl.setRowSelectionInterval(1, 1);

        List<Integer> updated = new ArrayList<>();
        tbl.getModel().addTableModelListener(e -> updated.add(e.getFirstRow()));
        tbl.changePassword(tbl.getSelectedNode(), new Password("Web", "Banca", "anna", "p3", null, null, "", "nota"));
        // The change event names model row 2, not view row 1.
        assertEquals(Arrays.asList(2), updated);

        // Banca sale sopra Sito, che resta nascosto
        tbl.moveUp();
        // Banca moves above the hidden Sito; the view still has two rows and Banca stays selected
        // at view row 1.
        assertEquals(2, tbl.getRowCount());
        assertEquals("Banca", tbl.getValueAt(1, tbl.convertColumnIndexToView(1)));
        assertEquals("Banca", tbl.getSelectedNode().getPassword().getApplication());
    }

    /** Lo spostamento di una colonna con altre nascoste salva l'ordine della vista, ranghi 0..7 */
    @Test
    public void columnMoveWithHiddenColumnSavesOrder() {
        PlainTable plain = new PlainTable(new PlainModel(root));
        show(plain, "Scadenza", true);
        show(plain, "Note", false);
        // Model column 6 (URL) is moved to the place of column 2 (Utente) while Note is hidden;
        // the saved sequence still lists all eight columns, hidden ones included.
        plain.moveColumn(plain.convertColumnIndexToView(6), plain.convertColumnIndexToView(2));
        assertArrayEquals(new String[] {"Gruppo", "Applicazione", "URL", "Utente", "Password", "Note", "Aggiornamento", "Scadenza"},
                Main.columnsLayout.getColumnSequence(PlainModel.class, true));

        // Vista ad albero: Applicazione, URL, Utente, Password, Scadenza
        TreeTable tree = new TreeTable(new TreeModel(root));
        show(tree, "Utente", false);
        // The tree view saves into the same PlainModel sequence, with Utente hidden during the
        // move.
        tree.moveColumn(tree.convertColumnIndexToView(4), tree.convertColumnIndexToView(5));
        assertArrayEquals(new String[] {"Gruppo", "Applicazione", "Scadenza", "Utente", "URL", "Note", "Aggiornamento", "Password"},
                Main.columnsLayout.getColumnSequence(PlainModel.class, true));
    }

    /** Come il menu dell'intestazione */
    private void show(JXTable tbl, String column, boolean visible) {
        // Sets both the table column and the saved layout, as the header menu does.
        tbl.getColumnExt(column).setVisible(visible);
        Main.columnsLayout.setVisible(column, visible);
    }

    @Test
    public void doubleClickOnUrlRunsProgram() throws Exception {
        File done = new File(Fixture.folder("url"), "eseguito");
        // The URL is a shell command that creates a marker file; a double-click on the URL column
        // must run it.
        mail.setURL("touch " + done.getPath());
        PlainTable tbl = new PlainTable(new PlainModel(root));
        doubleClick(tbl, 0, tbl.convertColumnIndexToView(6));
        // Polls up to 100 times at 50 ms, about five seconds, because the command runs outside the
        // test thread.
        for (int i = 0; i < 100 && !done.exists(); i++)
            Thread.sleep(50);
        assertTrue(done.exists());
    }

    private void doubleClick(PlainTable tbl, int row, int column) {
        Rectangle cell = tbl.getCellRect(row, column, true);
        Point p = new Point(cell.x + cell.width / 2, cell.y + cell.height / 2);
        // A single MOUSE_CLICKED with click count 2 at the cell centre is dispatched straight to
        // the table as a double-click with button 1.
        tbl.dispatchEvent(new MouseEvent(tbl, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, p.x, p.y, 2, false, MouseEvent.BUTTON1));
    }
}
