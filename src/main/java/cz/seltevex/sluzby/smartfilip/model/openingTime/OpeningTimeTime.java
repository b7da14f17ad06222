package cz.seltevex.sluzby.smartfilip.model.openingTime;

import java.io.Serializable;

/**
 * Časový interval otevírací doby.
 * Data z rest api se do něj deserializují.
 */
public class OpeningTimeTime implements Serializable {

    //<editor-fold desc="Atributy">

    private String from;
    /**
     * Like from, this is kept as the raw string from the API. Nothing here parses it or checks
     * that it comes after from.
     */
    private String to;
    private String text;

    //</editor-fold>

    //<editor-fold desc="Gettery">

    /**
     * @return začátek intervalu
     */
    public String getFrom() {
        return from;
    }

    /**
     * @return konec intervalu
     */
    public String getTo() {
        return to;
    }

    /**
     * @return doplňující text k intervalu
     */
    public String getText() {
        return text;
    }

    //</editor-fold>
}
