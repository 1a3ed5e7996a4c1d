/*
 * Tests the password edit dialog against a small tree with one group, Web, holding two entries.
 * Each test builds a PasswordEdit, reaches its widgets by field name through Fixture.get, fills or
 * clicks them, and then checks form.cancel, form.password or the original entry. History settings
 * live in static fields of Main, so tearDown resets them after every test.
 */
package it.upbit.onepassword;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTree;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PasswordEditTest {

    /**
     * Tree passed to every form: root, then group Web (child 0) with mail (child 0) and bank
     * (child 1).
     */
    private PasswordNode root;
    /**
     * Starts with password "p0" and a fixed past update date; historyKeepsItsDepth changes it in
     * place through update.
     */
    private Password mail;
    /**
     * Has no dates; its password "banca1" is what the alias test expects to see copied into the
     * form.
     */
    private Password bank;

    @Before
    public void setUp() throws Exception {
        Fixture.init();
        root = new PasswordNode();
        PasswordNode web = new PasswordNode(new Group("Web"));
        root.add(web);
        mail = new Password("Web", "Posta", "bob", "p0", new SimpleDateFormat("dd/MM/yyyy").parse("01/01/2020"), null, "", "");
        web.add(new PasswordNode(mail));
        bank = new Password("Web", "Banca", "anna", "banca1", null, null, "", "");
        web.add(new PasswordNode(bank));
    }

    @After
    public void tearDown() {
        // These statics are shared by all tests, so a test that turns history on must not leak it
        // into the next one.
        Main.pwdHistoryEnabled = false;
        Main.pwdHistoryDepth = 0;
    }

    /**
     * Reads a text field by its field name, e.g. text(form, "txtApplication") gives "Posta" for
     * the mail entry.
     */
    private static String text(PasswordEdit form, String field) throws Exception {
        return ((JTextField) Fixture.get(form, field)).getText();
    }

    private static void click(PasswordEdit form, String button) throws Exception {
        ((JButton) Fixture.get(form, button)).doClick();
    }

    @Test
    public void addNewEntry() throws Exception {
        // A null entry opens the form for a new password; the group is typed into the combo's
        // editor, as a name not yet in the tree.
        PasswordEdit form = new PasswordEdit(null, null, root);
        ((JComboBox<?>) Fixture.get(form, "cmbGroup")).getEditor().setItem("Nuovo");
        ((JTextField) Fixture.get(form, "txtApplication")).setText("Forum");
        ((JTextField) Fixture.get(form, "txtUser")).setText("carla");
        ((JPasswordField) Fixture.get(form, "pwdPassword")).setText("f1");
        click(form, "btnOK");

        assertFalse(form.cancel);
        // The key joins group, application and user with ">", so "Nuovo", "Forum", "carla" give
        // "Nuovo>Forum>carla".
        assertEquals("Nuovo>Forum>carla", form.password.getKey());
        assertEquals("f1", form.password.getPassword());
        // The update date is set to now, so only the day is compared to avoid a clock tick between
        // save and check.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), new SimpleDateFormat("dd/MM/yyyy").format(form.password.getUpdate()));
        assertTrue(form.password.getHistory().isEmpty());
    }

    @Test
    public void historyKeepsItsDepth() throws Exception {
        // Depth 2 with three edits (p1, p2, p3) forces the oldest saved password, p0, out of the
        // history.
        Main.pwdHistoryEnabled = true;
        Main.pwdHistoryDepth = 2;
        for (int i = 1; i <= 3; i++) {
            // Snapshot of the history before the edit; at step i it must hold i-1 entries (0, then
            // p0, then p0 and p1).
            Map<Date, String> before = mail.getHistory();
            PasswordEdit form = new PasswordEdit(null, mail, root);
            ((JPasswordField) Fixture.get(form, "pwdPassword")).setText("p" + i);
            click(form, "btnOK");
            // La password in modifica resta intatta fino all'aggiornamento del chiamante
            assertEquals("p" + (i - 1), mail.getPassword());
            assertEquals(i - 1, before.size());
            // The form works on a new history map, so the snapshot does not grow when OK is
            // clicked.
            assertNotSame(before, form.password.getHistory());
            mail.update(form.password);
            // History keys are Dates; the pause keeps two updates from landing on the same
            // millisecond and overwriting one key.
            Thread.sleep(5);
        }
        List<Date> dates = new ArrayList<Date>(mail.getHistory().keySet());
        // Newest first: after three edits only p2 and p1 remain, p0 being the oldest entry past
        // depth 2.
        Collections.sort(dates, Collections.reverseOrder());
        assertEquals(2, dates.size());
        assertEquals("p2", mail.getHistory().get(dates.get(0)));
        assertEquals("p1", mail.getHistory().get(dates.get(1)));

        // Password invariata: date e storico come erano
        Date update = mail.getUpdate();
        // OK with the password left as it is must keep the very same update Date object and not
        // add a history entry.
        PasswordEdit form = new PasswordEdit(null, mail, root);
        click(form, "btnOK");
        assertSame(update, form.password.getUpdate());
        assertEquals(2, form.password.getHistory().size());
    }

    @Test
    public void aliasSetAndRemoved() throws Exception {
        final PasswordEdit form = new PasswordEdit(null, mail, root);
        JPasswordField pwd = Fixture.get(form, "pwdPassword");

        // The click is posted to the EDT so this thread stays free to wait for the PasswordAlias
        // window with Fixture.showing.
        SwingUtilities.invokeLater(() -> ((JButton) getQuietly(form, "btnAlias")).doClick());
        final PasswordAlias aliasForm = Fixture.showing(PasswordAlias.class);
        Fixture.onEdt(() -> {
            JXTree tree = (JXTree) getQuietly(aliasForm, "passwordTree");
            // Child 1 of Web is bank, so the alias points at "Banca" and the form should show
            // "banca1".
            tree.setSelectionPath(((PasswordNode) root.getChildAt(0).getChildAt(1)).getPath());
            ((JButton) getQuietly(aliasForm, "btnCrea")).doClick();
        });
        // An empty task on the EDT runs only after the events queued by the alias dialog, so the
        // asserts see their effect.
        Fixture.onEdt(() -> { });
        assertEquals("banca1", new String(pwd.getPassword()));
        assertFalse(pwd.isEditable());

        SwingUtilities.invokeLater(() -> ((JButton) getQuietly(form, "btnAlias")).doClick());
        final PasswordAlias removeForm = Fixture.showing(PasswordAlias.class);
        // btnElimina removes the alias; the password field must become editable again and the
        // saved entry loses its alias.
        Fixture.onEdt(() -> ((JButton) getQuietly(removeForm, "btnElimina")).doClick());
        Fixture.onEdt(() -> { });
        assertTrue(pwd.isEditable());
        click(form, "btnOK");
        assertFalse(form.password.hasAlias());
    }

    /**
     * Lambdas passed to invokeLater and onEdt cannot throw checked exceptions, so reflection
     * failures are rethrown unchecked.
     */
    private static Object getQuietly(Object owner, String name) {
        try {
            return Fixture.get(owner, name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void generatedPasswordIsSecure() throws Exception {
        PasswordEdit form = new PasswordEdit(null, mail, root);
        click(form, "btnGenerate");
        String generated = new String(((JPasswordField) Fixture.get(form, "pwdPassword")).getPassword());
        // Strength runs from 0 to 100 (see RulesTest), so a generated password must score above
        // 90.
        assertTrue(PasswordVerify.strength(generated) > 90);
    }

    @Test
    public void cancelLeavesEntryUntouched() throws Exception {
        // History is on so that any save that slipped through would also show as a history entry.
        Main.pwdHistoryEnabled = true;
        PasswordEdit form = new PasswordEdit(null, mail, root);
        ((JTextField) Fixture.get(form, "txtApplication")).setText("Altro");
        ((JPasswordField) Fixture.get(form, "pwdPassword")).setText("nuova");
        click(form, "btnCancel");

        assertTrue(form.cancel);
        assertEquals("Web>Posta>bob", mail.getKey());
        assertEquals("p0", mail.getPassword());
        assertTrue(mail.getHistory().isEmpty());
    }

    @Test
    public void readOnlyShowsEntry() throws Exception {
        // The fourth argument false opens the form read only: fields locked, group combo disabled,
        // OK hidden.
        PasswordEdit form = new PasswordEdit(null, mail, root, false);
        assertEquals("Posta", text(form, "txtApplication"));
        assertFalse(((JTextField) Fixture.get(form, "txtApplication")).isEditable());
        assertFalse(((JPasswordField) Fixture.get(form, "pwdPassword")).isEditable());
        assertFalse(((JComboBox<?>) Fixture.get(form, "cmbGroup")).isEnabled());
        assertFalse(((JButton) Fixture.get(form, "btnOK")).isVisible());
    }
}
