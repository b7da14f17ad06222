package cz.seltevex.sluzby.smartfilip.model.contact;

import java.io.Serializable;
import java.util.List;

/**
 * Objekt výsledku informace kontaktu.
 */
public class ContactResult implements Serializable {

    //<editor-fold desc="Atributy">

    private List<Contact> contacts;

    //</editor-fold>

    //<editor-fold desc="Poskytování přístupu">

    /**
     * @return seznam kontaktů
     */
    public List<Contact> getContacts() {
        // Null when the response has no contacts field.
        return contacts;
    }

    //</editor-fold>
}
