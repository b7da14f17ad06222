/*
 * Holds the e-shop page state (active category and page, cart, filters, sort, user and search
 * pattern) in one process-wide instance. getInstance creates that instance lazily on its first
 * call. initSingleton overwrites the same object's fields from a freshly received copy instead of
 * replacing the object.
 */
package cz.seltevex.sluzby.smartfilip.model;

import java.io.Serializable;

public class EshopData implements Serializable {
    private static EshopData instance = null;
    public String activeCategoryUid;
    public String activePageUid;
    public Cart cart;
    public Filter filters;
    public boolean isEshop;
    public String searchUrlPattern;
    public Sort sort;
    public User user;

    public static EshopData getInstance() {
        if (instance == null) {
            instance = new EshopData();
        }
        return instance;
    }

    /**
     * Copies every field into the shared instance, so references held elsewhere see the new
     * values.
     */
    public static void initSingleton(EshopData eshoppData) {
        // Ensures the instance exists before its fields are assigned; the cart, filters, sort and
        // user objects are then shared references, not copies.
        getInstance();
        instance.activeCategoryUid = eshoppData.activeCategoryUid;
        instance.activePageUid = eshoppData.activePageUid;
        instance.cart = eshoppData.cart;
        instance.filters = eshoppData.filters;
        instance.isEshop = eshoppData.isEshop;
        instance.searchUrlPattern = eshoppData.searchUrlPattern;
        instance.sort = eshoppData.sort;
        instance.user = eshoppData.user;
    }
}
