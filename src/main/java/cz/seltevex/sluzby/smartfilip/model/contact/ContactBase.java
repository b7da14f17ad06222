package cz.seltevex.sluzby.smartfilip.model.contact;

/**
 * Bázový objekt kontaktu.
 */
public class ContactBase {

    //<editor-fold desc="Atributy">

    protected String title;
    //</editor-fold>
}
