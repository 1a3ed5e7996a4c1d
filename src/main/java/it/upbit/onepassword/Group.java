package it.upbit.onepassword;

/**
 * Questa classe rappresenta il gruppo nel quale sono raccolte le password.
 */
public class Group {

    // Nome del gruppo
    private String name;

    /**
     * Costruttore del tipo.
     * @param name              Nome del gruppo
     */
    public Group(String name) {
        this.name = name;
    }

    /**
     * @return Il nome del gruppo.
     */
    public String getName() {
        return name;
    }

    /**
     * Modifica il nome del gruppo.
     * @param name Nuovo nome del gruppo.
     */
    public void setName(String name) {
        this.name = name;
    }
}
