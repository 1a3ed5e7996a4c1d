package it.upbit.onepassword;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Questa classe serve per rappresentare i dati di accesso.
 */


public class Password implements Cloneable {

    //--------------------------------------------------------------------------
    // Attributi privati
    //--------------------------------------------------------------------------

    // Gruppo
    private String group;
    // Applicazione
    private String application;
    // User Name
    private String user;
    // Password
    private String password;
    // Data ultima modifica
    private Date update;
    // Data di scadenza della password
    private Date expiration;
    // URL del sito
    private String url;
    // Note
    private String note;
    /**
     * Past passwords keyed by date. Every constructor stores the given map itself, so the caller
     * that passes it in shares it with this object.
     */
    private Map<Date, String> history;
    // Alias password (riferimento ad altra password della quale si mutua la password
    // che viene sempre recuperata dall'alias in modo che se quella
    // originale cambia viene cambiata anche questa)
    private Password alias;


    //--------------------------------------------------------------------------
    //   C O S T R U T T O R I
    //--------------------------------------------------------------------------

    /**
     * Costruttore del tipo.
     * Crea una password non valorizzata
     */
    public Password() {
        // An empty entry: blank strings, no update or expiration date, a new empty history and no
        // alias.
        this("", "", "", "", null, null, "", "", new HashMap<Date, String>());
    }

    /**
     * Costruttore del tipo.
     * @param group             Gruppo in cui inserire la password
     * @param application       Applicazione alla quale associare la password
     * @param user              User Name alla quale associare la password
     * @param password          Password associata
     * @param update            Data ultima modifica
     * @param expiration        Data scadenza password
     * @param url               URL del sito di riferimento
     * @param note              Note varie
     */
    public Password(String group, String application, String user, String password, Date update, Date expiration, String url, String note) {
        // Starts with a new empty history and no alias.
        this(group, application, user, password, update, expiration, url, note, new HashMap<Date, String>());
    }

    /**
     * Costruttore del tipo.
     * @param group             Gruppo in cui inserire la password
     * @param application       Applicazione alla quale associare la password
     * @param user              User Name alla quale associare la password
     * @param password          Password associata
     * @param update            Data ultima modifica
     * @param expiration        Data scadenza password
     * @param url               URL del sito di riferimento
     * @param note              Note varie
     * @param history           Storia delle passwords passate
     */
    public Password(String group, String application, String user, String password, Date update, Date expiration, String url, String note, Map<Date, String> history) {
        // Starts with no alias, so getPassword returns the stored value.
        this(group, application, user, password, update, expiration, url, note, history, null);
    }

    /**
     * Costruttore del tipo.
     * @param group             Gruppo in cui inserire la password
     * @param application       Applicazione alla quale associare la password
     * @param user              User Name alla quale associare la password
     * @param password          Password associata
     * @param update            Data ultima modifica
     * @param expiration        Data scadenza password
     * @param url               URL del sito di riferimento
     * @param note              Note varie
     * @param history           Storia delle passwords passate
     * @param alias             Riferimento ad altra password
     */
    public Password(String group, String application, String user, String password, Date update, Date expiration, String url, String note, Map<Date, String> history, Password alias) {
        // All references are stored as given, with no null checks and no copies. Null group,
        // application or user fields show up as the text "null" in getKey and toString.
        this.group = group;
        this.application = application;
        this.user = user;
        this.password = password;
        this.update = update;
        this.expiration = expiration;
        this.url = url;
        this.note = note;
        this.history = history;
        this.alias = alias;
    }


    //--------------------------------------------------------------------------
    //   METODI PUBBLICI
    //--------------------------------------------------------------------------

    /**
     * Stampa il contenuto della password.
     * @return Descrizione dati di accesso.
     */
    @Override
    public String toString() {
        // Display text in the form "application>user", for example "Mail>bob".
        return this.getApplication() + ">" + this.getUser();
    }

    /**
     * Ritorna una copia dell'oggetto Password.
     * @return Copia dell'attuale Password.
     */
    @Override
    public Password clone() {
        // A shallow copy. The stored password field is copied as is, not resolved through the
        // alias. The clone shares the same history map, Date objects and alias object with this
        // one, so changing the clone's history also changes this one.
        return new Password(
                this.group,
                this.application,
                this.user,
                this.password,
                this.update,
                this.expiration,
                this.url,
                this.note,
                this.history,
                this.getAlias());
    }

    /**
     * @param pwd Password con la quale aggiornare l'attuale.
     */
    public void update(Password pwd) {
        // Takes over every field of pwd, including its history map and alias reference, which end
        // up shared between the two objects.
        this.group = pwd.getGroup();
        this.application = pwd.getApplication();
        this.user = pwd.getUser();
        // This goes through getPassword, so if pwd has an alias, the value stored here is the
        // alias target's password, not pwd's own stored field.
        this.password = pwd.getPassword();
        this.update = pwd.getUpdate();
        this.expiration = pwd.getExpiration();
        this.url = pwd.getURL();
        this.note = pwd.getNote();
        this.history = pwd.getHistory();
        this.alias = pwd.getAlias();
    }

    /**
     * Ritorna la chiave dell'oggetto formata dalla composizione di gruppo, applicazione, user name.
     * @return Chiave dell'attuale oggetto, così come composta.
     */
    public String getKey() {
        // The identity used to compare entries, in the form "group>application>user". For example,
        // group "Web", application "Mail" and user "bob" give "Web>Mail>bob". PasswordAlias uses
        // it both to find the current alias and to refuse the entry being edited.
        return this.getGroup() + ">" + this.getApplication() + ">" + this.getUser();
    }

    /**
     * @return Il gruppo al quale appartiene la password.
     */
    public String getGroup() {
        return group;
    }

    /**
     * Modifica il gruppo al quale appartiene la password.
     * @param group Nuovo gruppo della password.
     */
    public void setGroup(String group) {
        this.group = group;
    }

    /**
     * @return L'applicazione alla quale fa riferimento la password.
     */
    public String getApplication() {
        return application;
    }

    /**
     * Modifica l'applicazione alla quale fa riferimento la password.
     * @param application Nuovo nome dell'applicazione associata a questa password.
     */
    public void setApplication(String application) {
        this.application = application;
    }

    /**
     * @return Lo user name associato a questa password.
     */
    public String getUser() {
        return user;
    }

    /**
     * Modifica lo user name associato a questa password.
     * @param user Nuovo user name associato a questa password.
     */
    public void setUser(String user) {
        this.user = user;
    }

    /**
     * @return La password associata all'attuale oggetto.
     */
    public String getPassword() {
        // With an alias set, the stored field is ignored and the value comes from the last entry
        // in the alias chain. A change to that entry therefore shows up here.
        if (!this.hasAlias())
            return password;
        else
            return getDeepAlias().getPassword();
    }

    /**
     * Modifica la password associata all'attuale oggetto.
     * @param password Nuova password.
     */
    public void setPassword(String password) {
        // Only sets the local field. While an alias is set, getPassword keeps returning the alias
        // target's value.
        this.password = password;
    }

    /**
     * @return URL associata a questa password.
     */
    public String getURL() {
        return url;
    }

    /**
     * Modifica URL associato a questa password.
     * @param url Nuovo URL della password.
     */
    public void setURL(String url) {
        this.url = url;
    }

    /**
     * @return Note della password.
     */
    public String getNote() {
        return note;
    }

    /**
     * Modifica le note della password.
     * @param note Nuove note della password.
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * @return Data di ultima modifica dell'oggetto.
     */
    public Date getUpdate() {
        return update;
    }

    /**
     * Modifica la data di ultima modifica della password.
     * @param update Nuova data di ultima modifica della password.
     */
    public void setUpdate(Date update) {
        this.update = update;
    }

    /**
     * @return La data di scadenza delle credenziali dell'oggetto.
     */
    public Date getExpiration() {
        return expiration;
    }

    /**
     * Modifica la data di scadenza delle credenziali dell'oggetto.
     * @param expiration Nuova data di scadenza della password.
     */
    public void setExpiration(Date expiration) {
        this.expiration = expiration;
    }

    /**
     * @return Lo "storico" delle password per l'oggetto attuale.
     */
    public Map<Date, String> getHistory() {
        return history;
    }

    /**
     * @param history Nuovo storico.
     */
    public void setHistory(Map<Date, String> history) {
        this.history = history;
    }

    /**
     * @return La password alias dell'oggetto attuale.
     */
    public Password getAlias() {
        return alias;
    }

    /**
     * Setta la password di riferimento.
     * @param alias La password da impostare come riferimento.
     */
    public void setAlias(Password alias) {
        this.alias = alias;
    }

    /**
     * Verifica se l'oggetto attuale ha una password di riferimento.
     * @return 'true' se l'oggetto attuale ha una password di riferimento, 'false' in caso contrario.
     */
    public boolean hasAlias() {
        return (this.alias != null);
    }

    /**
     * Restituisce la password di riferiemnto effettiva dell'oggetto attuale.
     * A differenza della funzione {@link #getAlias() getAlias} questa funzione
     * scende nell'albero delle password di riferimento fino a trovare la fine
     * della catena.
     * @return La password di riferimento finale cui fa riferimento l'attuale oggetto.
     */
    public Password getDeepAlias() {
        // Returns null when there is no alias, and the direct alias when the chain is one step
        // long. The chain must not loop, or the walk never ends. PasswordAlias refuses self and
        // targets that already have an alias, which keeps chains it builds to one step.
        Password pwd = this.getAlias();

        // Stops at the first entry whose alias is null. That entry is the one getPassword reads.
        while ((pwd != null) && (pwd.getAlias() != null))
            pwd = pwd.getAlias();

        return pwd;
    }
}
