package cz.seltevex.sluzby.smartfilip.model.priceList;

import cz.seltevex.sluzby.core.model.Image;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Položka ceníku.
 * Objekt obsahující položku ceníku.
 * Data z rest api se do něj deserializují.
 */
public class PriceListItem extends PriceListBase {

    //<editor-fold desc="Atributy">
    private Float quantity;
    private String unit;
    private Float price;
    private String currency;
    private String currencyPosition;
    private ArrayList<Image> images;

    private boolean isLastInGroup;

    //</editor-fold>

    //<editor-fold desc="Gettery vrací správně formátovaná data">

    /**
     * @return množství
     */
    public Float getQuantity() {
        return quantity;
    }

    /**
     * @return měrná jednotka
     */
    public String getUnit() {
        return unit != null ? unit : "";
    }

    /**
     * Vrátí cenu včetně formátování.
     *
     * @return cena jako sting nebo prázdný sting
     */
    public String getPrice() {
        String priceStr;

        // Both price and currency are needed to show a price. If either is missing, the result is
        // an empty string.
        if (price != null && currency != null) {
            DecimalFormat df = new DecimalFormat("#.##");
            // The pattern prints at most two decimals and drops trailing zeros. For example, 12.5
            // gives "12.5", 3.0 gives "3" and 1.239 gives "1.24". The decimal separator follows
            // the default locale.
            String amount = df.format(price);

            // Any value other than "before", or none, puts the currency after the amount.
            if ("before".equals(currencyPosition)) {
                priceStr = String.format(Locale.getDefault(), "%s %s", currency, amount);
            }
            else {
                priceStr = String.format(Locale.getDefault(), "%s %s", amount, currency);
            }
        }
        else {
            priceStr = "";
        }

        return priceStr;
    }

    /**
     * @return obrázky
     */
    public ArrayList<Image> getImages() {
        return images;
    }

    /**
     * @return Má položka více informací, než je zobrazeno?
     */
    public boolean hasMoreInfo() {
        // More info exists only when there is at least one image.
        return images != null && images.size() > 0;
    }

    /**
     * @return má položka být poslední ve skupině?
     */
    public boolean isLastInGroup() {
        return isLastInGroup;
    }

    /**
     * Nastaví, jestli má být položka poslední ve skupině.
     *
     * @param lastInGroup má být položka poslední ve skupině?
     */
    public void setLastInGroup(boolean lastInGroup) { this.isLastInGroup = lastInGroup; }

    //</editor-fold>
}
