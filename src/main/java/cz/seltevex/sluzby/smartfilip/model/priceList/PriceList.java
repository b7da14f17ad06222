package cz.seltevex.sluzby.smartfilip.model.priceList;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Ceník.
 * Objekt obsahující data ceníku.
 * Data z rest api se do něj deserializují.
 */
public class PriceList implements Serializable{

    //<editor-fold desc="Atributy">

    /**
     * Nadpis ceníku.
     */
    private String title;

    /**
     * Skupiny ceníku.
     */
    private ArrayList<PriceListGroup> groups;

    //</editor-fold>

    //<editor-fold desc="Gettery vrací vedlejší classy">

    /**
     * @return nadpis ceníku
     */
    public String getTitle() {
        // May be null when the API omits the title.
        return title;
    }

    /**
     * @return skupiny ceníku
     */
    public ArrayList<PriceListGroup> getGroups() {
        // May be null, and no empty list is substituted here.
        return groups;
    }

    //</editor-fold>
}
