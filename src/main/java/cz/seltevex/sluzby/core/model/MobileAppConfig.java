/*
 * Gson model of app configuration: promo text, URL and API action for the home and searching
 * screens, plus commission login info text.
 */
package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

/**
 * Mobile App Config.
 */
public class MobileAppConfig {

    @Expose
    public String homePromoText;

    @Expose
    public String homePromoUrl;

    @Expose
    public String homePromoApiAction;

    @Expose
    public String searchingPromoText;

    @Expose
    public String searchingPromoUrl;

    @Expose
    public String searchingPromoApiAction;

    @Expose
    public String commissionLoginInfoText;

}
