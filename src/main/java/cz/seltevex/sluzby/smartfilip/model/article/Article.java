package cz.seltevex.sluzby.smartfilip.model.article;

import cz.seltevex.sluzby.core.model.Image;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Objekt článku.
 * <p>
 * Object obsahující data článku. Data z rest api se do něj deserializují.
 */
public class Article implements Serializable {

    //<editor-fold desc="Konstanty">

    private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    //</editor-fold>

    //<editor-fold desc="Atributy">

    private String title;
    private String body;
    private Image image;
    private List<Image> galleryImages;
    private String date;

    //</editor-fold>

    //<editor-fold desc="Gettery získávají správně formátovaná data">

    /**
     * @return titulek článku
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return tělo článku
     */
    public String getBody() {
        return body;
    }

    /**
     * @return obrázek článku
     */
    public Image getImage() {
        return image;
    }

    /**
     * @return obrázky pro galerii článku
     */
    public List<Image> getGalleryImages() {
        return galleryImages;
    }

    /**
     * @return datum psaní článku
     */
    public Date getDate() {
        // A missing or unparseable date falls back to the current time instead of failing, so the
        // caller always gets a non-null Date. The shared static SimpleDateFormat keeps state
        // between parses, so it must not be used from several threads at once.
        Date d;
        try {
            // The pattern is yyyy-MM-dd, so "2020-03-15" parses to midnight of that day in the
            // device time zone. Any text after the date part is ignored.
            d = format.parse(date);
        } catch (Exception ex) {
            ex.printStackTrace();
            d = new Date();
        }

        return d;
    }

    //</editor-fold>

}
