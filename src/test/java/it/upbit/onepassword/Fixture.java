package it.upbit.onepassword;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.SwingUtilities;

/**
 * Prepara l'ambiente come Main.main (configurazione in user.home, sotto target/) e legge i
 * componenti privati delle finestre.
 */
class Fixture {

    static File home;

    static void init() throws Exception {
        home = new File(System.getProperty("user.home"));
        home.mkdirs();
        // Ogni test parte dai valori predefiniti
        new File(Main.fileConfig).delete();
        Method load = Main.class.getDeclaredMethod("loadConfiguration");
        load.setAccessible(true);
        load.invoke(null);
        // Come Main.main: l'archivio sta nella cartella configurata
        System.setProperty("application.PathPasswords", folder("archive"));
        Main.pathPassword = System.getProperty("application.PathPasswords");
        Main.columnsLayout = new ColumnsLayout(System.getProperty("application.ColumnsLayout"));
    }

    /** Cartella vuota sotto la home dei test, con il separatore finale come in configurazione. */
    static String folder(String name) {
        File dir = new File(home, name + System.nanoTime());
        dir.mkdirs();
        return dir.getPath() + "/";
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /** Attende che una finestra modale del tipo indicato sia visibile. */
    static <T extends Window> T showing(Class<T> type) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing())
                    return type.cast(w);
            Thread.sleep(50);
        }
        throw new AssertionError(type.getSimpleName() + " non visibile");
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }
}
