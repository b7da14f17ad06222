package cz.seltevex.sluzby.smartfilip.model.contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Objekt kontakt.
 */
public class Contact {

    //<editor-fold desc="Atributy">

    private String firmName;
    private List<ContactGroup> groups;

    //</editor-fold>

    //<editor-fold desc="Poskytování přístupu">

    /**
     * @return název firmy nebo ""
     */
    public String getFirmName() {
        // Never returns null, so callers can display the value directly.
        return firmName != null ? firmName : "";
    }

    /**
     * @return skupiny kontaktů
     */
    public List<ContactGroup> getGroups() {
        // A missing list yields a fresh empty list that is not stored, so adding to it does not
        // change this contact.
        return groups != null ? groups : new ArrayList<>();
    }

    //</editor-fold>
}
