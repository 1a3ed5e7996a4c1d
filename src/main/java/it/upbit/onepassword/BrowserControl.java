package it.upbit.onepassword;

import java.awt.Desktop;
import java.net.URI;

/**
 * Apre un indirizzo nel browser predefinito del desktop.
 */
public class BrowserControl {

    /**
     * Apre l'URL nel browser: con java.awt.Desktop dove la piattaforma lo consente, altrimenti con xdg-open
     * @param url Indirizzo http o https
     * @throws Exception se il browser non puo' essere avviato
     */
    public static void displayURL(String url) throws Exception {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            Desktop.getDesktop().browse(new URI(url));
        } else {
            new ProcessBuilder("xdg-open", url).start();
        }
    }
}
