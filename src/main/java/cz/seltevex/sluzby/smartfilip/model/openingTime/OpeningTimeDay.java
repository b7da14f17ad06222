package cz.seltevex.sluzby.smartfilip.model.openingTime;

import java.io.Serializable;
import java.util.List;

/**
 * Objekt otevírací doby.
 * Data o otevírací době ve vybraný den.
 */
public class OpeningTimeDay implements Serializable {

    //<editor-fold desc="Atributy">

    private List<OpeningTimeTime> times;
    private String text;
    private int number;

    //</editor-fold>

    //<editor-fold desc="Gettery">

    /**
     * Vrátí zkratku dne v týdnu (např. Po, Út, St).
     *
     * @return zkratka dne v týdnu
     */
    public String getDay() {
        String d;
        // The number is expected to be 1 to 7, with Monday as 1. Any other value gives an empty
        // string.
        switch (number) {
            case 1:
                d = "Po";
                break;
            case 2:
                d = "Út";
                break;
            case 3:
                d = "St";
                break;
            case 4:
                d = "Čt";
                break;
            case 5:
                d = "Pá";
                break;
            case 6:
                d = "So";
                break;
            case 7:
                d = "Ne";
                break;
            default:
                d = "";
                break;
        }

        return d;
    }

    /**
     * @return časy otevírací doby
     */
    public List<OpeningTimeTime> getTimes() {
        return times;
    }

    /**
     * @return Výpis otevírací doby.
     */
    public String getText() {
        // Never returns null.
        return text != null ? text : "";
    }

    //</editor-fold>
}
