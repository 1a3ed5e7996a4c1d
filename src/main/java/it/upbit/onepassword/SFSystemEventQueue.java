package it.upbit.onepassword;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.Timer;

/**
 * EventQueue di sistema customizzato per il Single Frame application model
 */
public class SFSystemEventQueue extends EventQueue implements ActionListener {

    /**
     * unica istanza della classe
     */
    protected static SFSystemEventQueue instance = null;
    
    /**
     * indica se l'utente è attivo (ha premuto dei tasti o il mouse)
     */
    protected boolean isActive;
    
    /**
     * tempo in cui l'utente è stato attivo
     */
    protected long lastActiveTime;
    
    /**
     * tempo di inattività in msec per generare un evento di timeout
     */
    protected static int interval = 0;
    
    /**
     * timer interno
     */
    protected Timer timer;

    /**
     * Ottiene l'istanza di {@link SFSystemEventQueue}
     * @return istanza di {@link SFSystemEventQueue}
     */
    public static SFSystemEventQueue getInstance() {
        return instance;
    }

    /**
     * Inizializza un nuovo {@link SFSystemEventQueue} e fa partire il timer
     */
    public SFSystemEventQueue() {
        if (interval != 0) {
            isActive = false;
            lastActiveTime = System.currentTimeMillis();
            timer = new Timer(interval, this);
            timer.start();
        }
    }

    /**
     * imposta lo stato di attività
     *
     * @param flag se <code>true</code> imposta l'utente come attivo
     */
    public void setActive(boolean flag) {
        isActive = flag;
        if (isActive) {
            lastActiveTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void dispatchEvent(AWTEvent event) {
        super.dispatchEvent(event);

        switch (event.getID()) {
            case MouseEvent.MOUSE_RELEASED:
            case KeyEvent.KEY_RELEASED:
                setActive(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (isActive) {
            long currentTime = System.currentTimeMillis();
            int elapsedTime = (int) (currentTime - lastActiveTime);

            // Il prossimo tick cade a un intervallo dall'ultima attività (subito se è già
            // trascorso), i successivi a un intervallo intero l'uno dall'altro
            int delay = Math.max(0, interval - elapsedTime);
            timer.setInitialDelay(delay);
            timer.restart();
            isActive = false;
        } else {
            fireTimeoutAction();
        }
    }

    /**
     * aggiunge un timeout listener alla lista
     *
     * @param l ActionListener da aggiungere
     */
    protected void addTimeoutListener(ActionListener l) {
        timeoutListeners.add(l);
    }

    /**
     * genera un evento di timeout a tutti i {@link ActionListener} in lista
     */
    protected void fireTimeoutAction() {
        for (int i = timeoutListeners.size() - 1; i >= 0; i--) {
            ((ActionListener) timeoutListeners.get(i)).actionPerformed(new ActionEvent(this, 0, "Timeout"));
        }
    }
    /**
     * lista dei timeout
     */
    protected ArrayList timeoutListeners = new ArrayList();

    static {
        interval = Main.logoutTimeout * (1000 * 60); // (millisecondi) il timeout è in minuti
        instance = new SFSystemEventQueue();
    }
}
