package cz.seltevex.sluzby.smartfilip.model.openingTime;

import java.io.Serializable;
import java.util.List;

/**
 * Otevírací doba.
 * <p>
 * Object obsahující otevírací doby z rest api.
 */
public class OpeningTime implements Serializable {

    //<editor-fold desc="Atributy">

    private List<OpeningTimeDay> days;

    //</editor-fold>

    //<editor-fold desc="Gettery">

    /**
     * @return data otevírací doby
     */
    public List<OpeningTimeDay> getDays() {
        // May be null when the API response has no days field.
        return days;
    }

    //</editor-fold>
}
