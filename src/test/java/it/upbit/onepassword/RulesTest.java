/*
 * Checks four independent rules: the PasswordVerify strength score, the ColumnsLayout string read
 * from and saved to the application.ColumnsLayout system property, the idle timeout of
 * SFSystemEventQueue, and the master password dialog PasswordChange. The timeout tests measure
 * wall-clock gaps between timeout events fired by the queue's timer and allow wide margins.
 */
package it.upbit.onepassword;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JPasswordField;

import org.junit.Before;
import org.junit.Test;

public class RulesTest {

    @Before
    public void setUp() throws Exception {
        Fixture.init();
    }

    @Test
    public void strengthScores() {
        // Esempio dei commenti: 16 + 4 + 8 + 2 - 2 - 2
        assertEquals(26, PasswordVerify.strength("ab12"));
        // An empty password scores 0, the bottom of the range.
        assertEquals(0, PasswordVerify.strength(""));
        // A 20-character mix of cases, digits and symbols reaches the top score of 100.
        assertEquals(100, PasswordVerify.strength("Xy7#Qw9!Ze3$Rt5%Ui8&"));
    }

    @Test
    public void columnsLayoutReadAndWritten() {
        // Entries are "name|width" separated by commas; rank is the entry's position and a missing
        // width reads as 20, as for Utente.
        ColumnsLayout layout = new ColumnsLayout("Applicazione|120,Utente");
        assertEquals(0, layout.getRank("Applicazione"));
        assertEquals(120, layout.getWidth("Applicazione"));
        assertEquals(1, layout.getRank("Utente"));
        assertEquals(20, layout.getWidth("Utente"));
        // A column not named in the string is reported as hidden.
        assertFalse(layout.isVisible("Note"));
        assertEquals("Applicazione", layout.getColumnSequence(PlainModel.class)[0]);

        layout.save();
        // Saving writes every width out, so "Utente" comes back as "Utente|20".
        assertEquals("Applicazione|120,Utente|20", System.getProperty("application.ColumnsLayout"));
    }

    /** Coda con l'intervallo indicato: esegue l'attività sull'EDT e attende i primi due timeout */
    private static List<Long> twoTimeouts(int interval, Consumer<SFSystemEventQueue> activity) throws Exception {
        // The interval is a static field, set before the queue is built so the new queue uses it.
        SFSystemEventQueue.interval = interval;
        SFSystemEventQueue queue = new SFSystemEventQueue();
        // Timeouts are added by the listener while the test thread reads the list afterwards, so a
        // thread-safe list is used.
        List<Long> timeouts = new CopyOnWriteArrayList<>();
        CountDownLatch twice = new CountDownLatch(2);
        queue.addTimeoutListener(e -> { timeouts.add(System.currentTimeMillis()); twice.countDown(); });
        // The activity runs on the EDT, so its pauses hold up event dispatch as a busy program
        // would.
        Fixture.onEdt(() -> activity.accept(queue));
        // Fails instead of hanging if two timeouts do not arrive within 10 seconds.
        assertTrue(twice.await(10, TimeUnit.SECONDS));
        // Stops this queue's timer so it keeps firing into no later test.
        queue.timer.stop();
        return timeouts;
    }

    private static void pause(long millis) {
        try { Thread.sleep(millis); } catch (InterruptedException e) { }
    }

    /**
     * Il timeout cade un intervallo dopo l'ultima attività, e il successivo un intervallo dopo;
     * se il programma resta fermo più dell'intervallo dopo l'attività il timeout arriva subito
     */
    @Test
    public void idleTimeoutCountsFromLastActivity() throws Exception {
        // A one-element array lets the lambda record the activity time for the test thread.
        long[] active = new long[1];
        List<Long> timeouts = twoTimeouts(2000, queue -> {
            // Waiting 800 ms before the activity shows that the 2000 ms count starts at the
            // activity, not at queue creation.
            pause(800);
            active[0] = System.currentTimeMillis();
            queue.setActive(true);
        });
        long first = timeouts.get(0) - active[0], second = timeouts.get(1) - timeouts.get(0);
        // With a 2000 ms interval, both the first and the next timeout must fall between 1900 and
        // 3000 ms.
        assertTrue("primo timeout dopo " + first + " ms", first >= 1900 && first < 3000);
        assertTrue("secondo timeout dopo " + second + " ms", second >= 1900 && second < 3000);

        timeouts = twoTimeouts(1000, queue -> {
            queue.setActive(true);
            // Staying busy 1600 ms with a 1000 ms interval delays the first timeout; the next must
            // still come one interval later, between 900 and 2000 ms.
            pause(1600);
        });
        second = timeouts.get(1) - timeouts.get(0);
        assertTrue("dopo la pausa, secondo timeout dopo " + second + " ms", second >= 900 && second < 2000);
    }

    @Test
    public void firstUseEnablesOk() throws Exception {
        PasswordChange form = new PasswordChange(null);
        // With no archive saved by this test, OK starts enabled for a first master password.
        assertTrue(((JButton) Fixture.get(form, "btnOK")).isEnabled());
        form.dispose();
    }

    @Test
    public void configureArchiveChangesMasterPassword() throws Exception {
        PasswordNode root = new PasswordNode();
        root.add(new PasswordNode(new Group("Web")));
        // Archive saved under "vecchia", so the old-password field can be checked against it.
        Main.saveData(root, "vecchia");
        PasswordChange form = new PasswordChange(null);
        JPasswordField old = Fixture.get(form, "pwdOld");
        old.setText("vecchia");
        // Invio nella vecchia password: verificata, sblocca il resto
        for (KeyListener listener : old.getKeyListeners())
            listener.keyPressed(new KeyEvent(old, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
        ((JPasswordField) Fixture.get(form, "pwdNew")).setText("nuova");
        ((JPasswordField) Fixture.get(form, "pwdNew2")).setText("nuova");
        ((JButton) Fixture.get(form, "btnOK")).doClick();

        // After OK the new password is returned, accepted by checkPassword and able to decrypt the
        // archive with group Web intact.
        assertEquals("nuova", form.getPassword());
        assertTrue(Main.checkPassword("nuova"));
        assertEquals("Web", Main.loadData("nuova").getChildAt(0).toString());
        form.dispose();
    }
}
