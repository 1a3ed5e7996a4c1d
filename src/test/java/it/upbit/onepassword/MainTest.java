/*
 * Exercises Main's persistence end to end: an encrypted archive saved and reloaded with groups,
 * alias links and characters that need escaping, conversion of an older tab-separated archive,
 * plain XML export, the single-instance lock and configuration saving. Every test runs after
 * Fixture.init, which restores the default configuration and points the archive at a fresh folder,
 * so archive files never carry over between tests.
 */
package it.upbit.onepassword;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.NamedNodeMap;

public class MainTest {

    private final SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");

    @Before
    public void setUp() throws Exception {
        Fixture.init();
    }

    @Test
    public void archiveRoundTrip() throws Exception {
        Map<Date, String> history = new HashMap<Date, String>();
        history.put(df.parse("01/02/2020"), "vecchia<&>");
        PasswordNode root = new PasswordNode();
        PasswordNode web = new PasswordNode(new Group("Web & Co"));
        root.add(web);
        // Quotes, angle brackets, ampersands and a CRLF line break in the fields check that saving
        // escapes them and loading restores them unchanged.
        Password mail = new Password("Web & Co", "Posta 'personale'", "bob", "a<b>&'c", df.parse("03/04/2021"), df.parse("05/06/2030"), "https://posta.example", "nota\r\nsu due righe", history);
        web.add(new PasswordNode(mail));
        PasswordNode work = new PasswordNode(new Group("Lavoro"));
        work.setState(PasswordNode.EXPANDED);
        root.add(work);
        // Stored with an empty password and an alias to mail, so after loading its password must
        // come from the alias.
        work.add(new PasswordNode(new Password("Lavoro", "VPN", "bob", "", null, null, "", "", new HashMap<Date, String>(), mail)));

        // checkPassword runs only after saveData has written the archive, and is tried with both
        // the saving password and a wrong one.
        Main.saveData(root, "segreta");
        assertTrue(Main.checkPassword("segreta"));
        assertFalse(Main.checkPassword("sbagliata"));

        PasswordNode back = Main.loadData("segreta");
        assertEquals(2, back.getChildCount());
        PasswordNode backWork = (PasswordNode) back.getChildAt(1);
        assertEquals("Lavoro", backWork.toString());
        // The expanded state of a group is part of what is saved and reloaded.
        assertEquals(PasswordNode.EXPANDED, backWork.getState());
        Password backMail = ((PasswordNode) back.getChildAt(0).getChildAt(0)).getPassword();
        // The key joins group, application and user with >.
        assertEquals("Web & Co>Posta 'personale'>bob", backMail.getKey());
        assertEquals("a<b>&'c", backMail.getPassword());
        assertEquals(df.parse("03/04/2021"), backMail.getUpdate());
        assertEquals(df.parse("05/06/2030"), backMail.getExpiration());
        assertEquals("https://posta.example", backMail.getURL());
        assertEquals("nota\r\nsu due righe", backMail.getNote());
        assertEquals(history, backMail.getHistory());
        // L'alias e' ricollegato all'oggetto caricato
        Password vpn = ((PasswordNode) backWork.getChildAt(0)).getPassword();
        // assertSame rather than assertEquals: the alias must be the very object loaded for mail,
        // not an equal copy.
        assertSame(backMail, vpn.getAlias());
        assertEquals("a<b>&'c", vpn.getPassword());
    }

    @Test
    public void oldTabSeparatedArchiveIsConverted() throws Exception {
        // Older format: the password on the first line, then one entry per line with application,
        // user, password and note separated by tabs.
        try (FileWriter fw = new FileWriter(Main.pathPassword + Main.filePassword)) {
            fw.write(new Encrypter("pw").encrypt("pw\nPosta\tbob\tp1\tnota 1\nBanca\tanna\tp2\tnota 2"));
        }
        // checkPassword accepts the old archive and rewrites it, as the next assertions read back.
        assertTrue(Main.checkPassword("pw"));

        String data = new Encrypter("pw").decrypt(new String(Files.readAllBytes(new File(Main.pathPassword + Main.filePassword).toPath())));
        // The rewritten plaintext keeps the password line and then starts the XML with the current
        // version.
        assertTrue(data.startsWith("pw\n<DATA version='" + Main.VERSION + "'>"));
        PasswordNode group = (PasswordNode) Main.loadData("pw").getChildAt(0);
        assertEquals(2, group.getChildCount());
        Password banca = ((PasswordNode) group.getChildAt(1)).getPassword();
        // Converted entries get an empty group, so the key begins with >; the second entry line of
        // the old file becomes the second child.
        assertEquals(">Banca>anna", banca.getKey());
        assertEquals("p2", banca.getPassword());
        assertEquals("nota 2", banca.getNote());
    }

    @Test
    public void exportWritesClearXml() throws Exception {
        PasswordNode root = new PasswordNode();
        PasswordNode web = new PasswordNode(new Group("Web"));
        root.add(web);
        web.add(new PasswordNode(new Password("Web", "Posta", "bob", "InChiaro1", null, null, "", "carta è già scaduta €")));
        String path = Fixture.folder("export") + "passwords";

        Main.saveDataClear(root, path);

        // Letto dal file con la codifica che la sua intestazione dichiara
        NamedNodeMap item = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path + ".xml")).getElementsByTagName("ITEM").item(0).getAttributes();
        assertEquals("InChiaro1", item.getNamedItem("password").getNodeValue());
        assertEquals("carta è già scaduta €", item.getNamedItem("note").getNodeValue());
    }

    @Test
    public void secondInstanceIsRefused() throws Exception {
        // The lock file lives in the test home, and deleting it first makes the first call act as
        // the first instance.
        File lock = new File(Fixture.home, "OnePassword.lock");
        lock.delete();
        assertTrue(Main.checkMultipleInstance());
        int port;
        // The first line of the lock file holds the port the first instance listens on.
        try (BufferedReader in = new BufferedReader(new FileReader(lock))) {
            port = Integer.parseInt(in.readLine());
        }
        // Attende che la prima istanza sia in ascolto
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("localhost", port)) {
                break;
            } catch (Exception e) {
                Thread.sleep(50);
            }
        }
        // With the port now answering, a second call must report another running instance.
        assertFalse(Main.checkMultipleInstance());
    }

    @Test
    public void configurationIsSaved() throws Exception {
        // Flips the current value so the assertion can pass only if saveConfiguration actually
        // wrote it.
        String value = System.getProperty("application.ViewButtons").equals("1") ? "0" : "1";
        Main.saveConfiguration("application.ViewButtons", value);

        Properties config = new Properties();
        // Reads the file directly rather than the System properties, so the check is on what was
        // written to disk.
        try (FileInputStream in = new FileInputStream(Main.fileConfig)) {
            config.load(in);
        }
        assertEquals(value, config.getProperty("application.ViewButtons"));
    }
}
