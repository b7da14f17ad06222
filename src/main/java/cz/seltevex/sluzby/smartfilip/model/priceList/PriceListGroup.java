package cz.seltevex.sluzby.smartfilip.model.priceList;

import java.util.ArrayList;

/**
 * Skupina ceníku.
 * Objekt obsahující skupinu ceníku.
 * Data z rest api se do něj deserializují.
 */
public class PriceListGroup extends PriceListBase {

    // <editor-fold desc="Atributy">
    /**
     * Položky ceníku.
     */
    private ArrayList<PriceListItem> items;

    // </editor-fold>

    //<editor-fold desc="Gettery">

    /**
     * @return položky ceníku
     */
    public ArrayList<PriceListItem> getItems() {
        // May be null when the group has no items field.
        return items;
    }

    //</editor-fold>
}
