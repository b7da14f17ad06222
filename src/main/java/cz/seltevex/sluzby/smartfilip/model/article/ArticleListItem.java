package cz.seltevex.sluzby.smartfilip.model.article;

import cz.seltevex.sluzby.core.model.Image;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Článek.
 * Objekt obsahující data článku a zajištění jejich správného získání.
 */
public class ArticleListItem implements Serializable {

    //<editor-fold desc="Konstanty">

    private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    //</editor-fold>

    //<editor-fold desc="Atributy">

    private int id;
    private String title;
    private String description;
    private Image image;
    private String date;
    private String detailUrl;

    //</editor-fold>

    //<editor-fold desc="Gettery získávají správně formátovaná data">

    /**
     * @return ID článku
     */
    public int getId() {
        return id;
    }

    /**
     * @return Url na web.
     */
    public String getDetailUrl() {
        return detailUrl;
    }

    /**
     * @return titulek článku
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return tělo článku
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return obrázek článku
     */
    public Image getImage() {
        return image;
    }

    /**
     * @return Datum přidání článku
     */
    public Date getDate() {
        // The date parses the same way as in Article. A null or malformed value logs a stack trace
        // and returns the current time. The static formatter is shared by all instances and is not
        // safe to use from several threads at once.
        Date date;
        try {
            // The local variable shadows the field, so this.date is needed to reach the raw
            // string.
            date = format.parse(this.date);
        } catch (Exception ex) {
            ex.printStackTrace();
            date = new Date();
        }

        return date;
    }

    //</editor-fold>
}
