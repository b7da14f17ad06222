package cz.seltevex.sluzby.smartfilip.model.contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Objekt skupiny kontaktu.
 */
public class ContactGroup extends ContactBase {

    //<editor-fold desc="Atributy">

    private List<ContactItem> items;

    //</editor-fold>

    //<editor-fold desc="Poskytování přístupu">

    /**
     * @return seznam kontaktů nebo prázdný seznam
     */
    public List<ContactItem> getItems() {
        // A missing list returns a new empty list each time, so adding to it does not change the
        // group.
        return items != null ? items : new ArrayList<>();
    }

    /**
     * @return titulek skupiny kontaktů
     */
    public String getTitle() {
        return title;
    }

    //</editor-fold>

    //<editor-fold desc="Ostatní metody">

    /**
     * Odstranění seznamu všech kontaktů.
     */
    public void removeAllItems() {
        // This operates on the field itself and throws NullPointerException when items was never
        // set, unlike getItems.
        items.clear();
    }

    //</editor-fold>
}
