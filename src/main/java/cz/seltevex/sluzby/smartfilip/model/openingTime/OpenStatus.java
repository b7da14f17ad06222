package cz.seltevex.sluzby.smartfilip.model.openingTime;

import java.io.Serializable;

/**
 * Zdali je otevřeno.
 * <p>
 * Object obsahující status otevřenosti z rest api.
 */
public class OpenStatus implements Serializable {

    //<editor-fold desc="Atributy">
    private Boolean value;
    //</editor-fold>

    //<editor-fold desc="Getter">

    /**
     * @return je otevřeno
     */
    public Boolean isOpen() {
        // This is a Boolean object and may be null when the API omits the value. Auto-unboxing a
        // null result throws NullPointerException.
        return value;
    }

    //</editor-fold>
}
