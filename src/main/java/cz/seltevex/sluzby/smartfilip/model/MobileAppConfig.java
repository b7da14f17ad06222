/*
 * Keeps the app configuration in three places: a cached process-wide object, a private
 * SharedPreferences file named by prefName, and DBFlow tables for home images and colors.
 * getConfig builds the cache once, and clear drops it so the next call reloads. Setters write
 * preferences at once through apply. setupProperties and saveConfig copy values held on the object
 * into preferences and the database. Color getters turn stored hex strings into Android color
 * ints.
 */
package cz.seltevex.sluzby.smartfilip.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import cz.seltevex.sluzby.core.SluzbyApplication;
import cz.seltevex.sluzby.core.model.orneodao.AppColors;
import cz.seltevex.sluzby.core.model.orneodao.HomeImage;
import cz.seltevex.sluzby.core.model.orneodao.HomeImage_Table;
import cz.seltevex.sluzby.core.model.orneodao.SmartMenuItem;

import java.util.List;

public class MobileAppConfig {

    /**
     * Style values compared against the stored style preference; isBevelStyle checks only the
     * bevel one.
     */
    public static final String APPSTYLE_BEVEL = "bevel";
    public static final String APPSTYLE_FULL = "full";
    public static final String APPSTYLE_CENTER = "center";
    public static final String APPSTYLE_CIRCLE = "circle";
    public static final String MENUTYPE_BOTTOM = "bottom";
    public static final String MENUTYPE_LEFT = "left";
    public static final String TYPE_WEB = "web";
    public static final String TYPE_ESHOP = "eshop";
    private static final String prefName = "MobileAppConfig";
    /**
     * Cached config returned by getConfig; null until first use and again after clear.
     */
    private static MobileAppConfig instance = null;
    List<SmartMenuItem> menu;
    public List<HomeImage> homeImages;
    public AppColors colors;
    /**
     * E-shop product categories; the sync stores them for the categories dialog.
     */
    public Category categories;

    /**
     * Info text held on the object; saveConfig copies it into preferences.
     */
    private Info info;

    private String appType = "";

    private String menuType = "";
    private String style = "";
    private String logoUrl = "";
    private String firmName = "";
    /**
     * Boxed so that setupProperties can tell an absent open flag (null) from false.
     */
    private Boolean uppercaseMenu = null;
    private Boolean isOpen = null;

    public static MobileAppConfig getConfig() {
        if (instance == null) {
            instance = new MobileAppConfig();
            // Uses the stored firm id, so with no saved config (-1) the query matches only images
            // whose configId is -1.
            instance.homeImages = SQLite.select().from(HomeImage.class).where(HomeImage_Table.configId.eq(instance.getFirmId())).queryList();
            // Takes whichever single row the query returns first; no ordering is applied.
            instance.colors = SQLite.select().from(AppColors.class).limit(1).querySingle();
        }
        return instance;
    }

    /**
     * Clears every stored preference, firm id included, so configExists becomes false; the cached
     * instance and database rows are left as they are.
     */
    public static void deleteAll() {
        getSharedPreferences().edit().clear().apply();
    }

    /**
     * Drops the cached object from the static field even though this is an instance method; the
     * next getConfig rebuilds it from preferences and the database.
     */
    public void clear() {
        instance = null;
    }

    public static boolean configExists() {
        return getSharedPreferences().getInt("firm_id", -1) != -1;
    }

    public List<SmartMenuItem> getMenu() {
        return menu;
    }

    public void setMenu(List<SmartMenuItem> menu) {
        this.menu = menu;
    }

    public int getBarBackgroundColor() {
        return getColor(colors.barBackground);
    }

    /**
     * Darkens by scaling the HSV value to 80%: white FFFFFF has value 1.0, which becomes 0.8,
     * giving about CCCCCC.
     */
    public int getDarkerBarBackgroundColor() {
        float[] hsv = new float[3];
        int color = getBarBackgroundColor();
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(hsv);
    }

    public int getBarTitleColor() {
        return getColor(colors.barFont);
    }

    public int getAccentColor() {
        return getColor(colors.accent);
    }

    public int getHomeBackgroundColor() {
        return getColor(colors.homeBackground);
    }

    public int getHomeTitleColor() {
        return getColor(colors.homeTitle);
    }

    public int getHomeDescriptionColor() {
        return getColor(colors.homeDescription);
    }

    public AppColors getColors() {
        return colors;
    }

    public boolean isBevelStyle() {
        return getStyle() != null && getStyle().equals(APPSTYLE_BEVEL);
    }

    /**
     * Stored colors lack the hash sign. "FF0000" parses to opaque red and "80FF0000" to
     * half-transparent red. Null or unparseable text falls back to transparent (0).
     */
    private int getColor(String colorString) {
        if (colorString != null) {
            try {
                return Color.parseColor("#" + colorString);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return Color.TRANSPARENT;
    }

    public static int getAppId() {
        return SluzbyApplication.getFirmId();
    }

    /**
     * A build firm id (R.integer.firm_id) of -1 means not a mini app.
     */
    public static boolean isMiniApp() {
        return SluzbyApplication.isMiniApp();
    }

    /**
     * Any non-empty config URL from the application marks a control app.
     */
    public static boolean isControlApp() {
        return !SluzbyApplication.getConfigUrl().isEmpty();
    }

    /**
     * Mirrors info into preferences, then saves colors through DBFlow and returns the stored firm
     * id; home images and the menu are not written here.
     */
    public Long saveConfig() {
        if (getInfo() != null) {
            setInfoTitle(getInfo().title);
            setInfoBody(getInfo().body);
            setInfoShow(getInfo().shouldShow);
        } else {
            setInfoTitle(null);
            setInfoBody(null);
            setInfoShow(false);
        }

        FlowManager.getModelAdapter(AppColors.class).save(colors);
        // Returns the preference value, which is -1 when no firm id has been set.
        return getFirmId();
    }

    public long getFirmId() {
        return getSharedPreferences().getInt("firm_id", -1);
    }

    public void setFirmId(int firmId) {
        getSharedPreferences().edit()
                .putInt("firm_id", firmId).apply();
        // getAppId (the messages' firm) reads the core store
        cz.seltevex.sluzby.core.PrefManager.setFirmId(firmId);
    }

    private static SharedPreferences getSharedPreferences() {
        return SluzbyApplication.getContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * Copies the object's own fields into preferences. Call it after those fields are filled,
     * because their empty-string defaults overwrite stored values.
     */
    public void setupProperties() {
        setMenuType(menuType);
        setStyle(style);
        setLogoUrl(logoUrl);
        setFirmName(firmName);


        // A null open flag leaves the previously stored value untouched.
        if (isOpen != null) {
            setOpen(isOpen);
        }
        setUppercaseMenu(uppercaseMenu);

        // Opening hours are shown exactly when the config supplied an open flag, whether true or
        // false.
        setShowOpeningHours(isOpen != null);
    }

    public String getStyle() {
        return getSharedPreferences().getString("style", "");
    }

    public void setStyle(String style) {
        getSharedPreferences().edit().putString("style", style).apply();
    }

    public String getMenuType() {
        return getSharedPreferences().getString("menuType", "");
    }

    public void setMenuType(String menuType) {
        getSharedPreferences().edit().putString("menuType", menuType).apply();
    }

    public String getLogoUrl() {
        return getSharedPreferences().getString("logoUrl", "");
    }

    public void setLogoUrl(String logoUrl) {
        getSharedPreferences().edit().putString("logoUrl", logoUrl).apply();
    }

    public String getFirmName() {
        return getSharedPreferences().getString("firmName", "");
    }

    public void setFirmName(String firmName) {
        getSharedPreferences().edit().putString("firmName", firmName).apply();
    }

    public String getInfoTitle() {
        return getSharedPreferences().getString("infoTitle", "");
    }

    public void setInfoTitle(String infoTitle) {
        getSharedPreferences().edit().putString("infoTitle", infoTitle).apply();
    }

    public String getInfoBody() {
        return getSharedPreferences().getString("infoBody", "");
    }

    public void setInfoBody(String infoBody) {
        getSharedPreferences().edit().putString("infoBody", infoBody).apply();
    }

    public boolean isInfoShow() {
        return getSharedPreferences().getBoolean("infoShow", false);
    }

    public void setInfoShow(boolean infoShow) {
        getSharedPreferences().edit().putBoolean("infoShow", infoShow).apply();
    }

    public Boolean getUppercaseMenu() {
        return getSharedPreferences().getBoolean("uppercaseMenu", false);
    }

    public void setUppercaseMenu(Boolean uppercaseMenu) {
        getSharedPreferences().edit().putBoolean("uppercaseMenu", uppercaseMenu).apply();
    }

    public Boolean getShowOpeningHours() {
        return getSharedPreferences().getBoolean("ShowOpeningHours", false);
    }

    public void setShowOpeningHours(Boolean showOpeningHours) {
        getSharedPreferences().edit().putBoolean("ShowOpeningHours", showOpeningHours).apply();
    }

    public Boolean getOpen() {
        return getSharedPreferences().getBoolean("open", false);
    }

    public void setOpen(Boolean isOpen) {
        getSharedPreferences().edit().putBoolean("open", isOpen).apply();
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    /**
     * Plain holder for the info title, body and show flag; it is a non-static inner class, so each
     * instance is tied to a MobileAppConfig.
     */
    class Info {
        public String title;
        public String body;
        public boolean shouldShow;
    }
}
