package cz.seltevex.sluzby.smartfilip.model.priceList;

import java.io.Serializable;

/**
 * Bázový objekt ceníku.
 * Společný předek skupiny a položky ceníku.
 */
public class PriceListBase implements Serializable {

    //<editor-fold desc="Atributy">

    protected String title;
    /**
     * Protected so that the group and item subclasses can set them. There is no default, so unset
     * values stay null.
     */
    protected String description;

    //</editor-fold>

    //<editor-fold desc="Gettery">

    /**
     * @return nadpis
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return popis
     */
    public String getDescription() {
        return description;
    }

    //</editor-fold>
}
