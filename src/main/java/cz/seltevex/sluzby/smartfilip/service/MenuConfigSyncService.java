package cz.seltevex.sluzby.smartfilip.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import cz.seltevex.sluzby.core.model.orneodao.AppColors;
import cz.seltevex.sluzby.core.model.orneodao.CategoryItem;
import cz.seltevex.sluzby.core.model.orneodao.HomeImage;
import cz.seltevex.sluzby.core.model.orneodao.SmartMenuItem;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.smartfilip.R;
import cz.seltevex.sluzby.smartfilip.activity.BaseMenuActivity;
import cz.seltevex.sluzby.smartfilip.model.MobileAppConfig;
import cz.seltevex.sluzby.smartfilip.ws.SmartFilipRestClient;

import java.util.ArrayList;

/**
 * Menu config sync service.
 * Stáhne config se strukturou menu a uloží ho.
 */
public class MenuConfigSyncService extends IntentService {

    //<editor-fold desc="Static konstanty">

    /**
     * Klíč URL configu.
     */
    public static final String CONFIG_URL = "configUrl";

    /**
     * Klíč identifikačního čísla firmy.
     */
    public static final String FIRM_ID = "firmId";

    /**
     * Broadcast synchronizace configu menu.
     */
    public static final String MENUCONFIG_BROADCAST = "cz.seltevex.sluzby.smartfilip.MENUCONFIG_BROADCAST";

    //</editor-fold>

    //<editor-fold desc="Konstruktor">

    /**
     * Vytvoření instance služby.
     */
    public MenuConfigSyncService() {
        super("MenuConfigSyncService");
    }

    //</editor-fold>

    //<editor-fold desc="Metody třídy IntentService">

    /**
     * Samotné spuštění služby.
     * <p>
     * Zavolá rest service, aby získal konfigurak.
     * Uloží konfig do sqlite.
     * Přidá k nastavení své položky (O mně).
     * Odešle brodkast do ostatníh komponent.
     *
     * @param intent předaný intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        SmartFilipRestClient restService = new SmartFilipRestClient();
        RestResponse<MobileAppConfig> configResponse;
        // The value is stored in seconds and sent to the server, presumably so it can tell whether
        // the config changed since the last sync. It is 0 before the first successful sync.
        long timeStamp = PreferenceManager.getDefaultSharedPreferences(this).getLong("launchTime", 0);

        // An explicit config URL takes precedence over fetching by firm id.
        if (intent.getStringExtra(MenuConfigSyncService.CONFIG_URL) != null) {
            configResponse = restService.getAppConfigFromUrl(intent.getStringExtra(MenuConfigSyncService.CONFIG_URL));
        } else {
            // A missing firm id falls back to 0.
            configResponse = restService.getAppConfig(intent.getIntExtra(MenuConfigSyncService.FIRM_ID, 0), timeStamp);
        }

        // On failure the old tables are left untouched. The broadcast below still fires, so
        // listeners cannot tell success from failure by the broadcast alone.
        if (configResponse.getException() != null) {
            Log.d("Exception: ", configResponse.getException().toString());
        } else {
            // The old tables are cleared before saving, so a full replacement leaves no stale
            // rows.
            MobileAppConfig.deleteAll();// smaže z tabulky mobileAppConfig
            SQLite.delete().from(AppColors.class).execute(); // pomoci SQL smaže z tabulky AppColors vsechny zaznamy
            SmartMenuItem.deleteAll();// smaže z tabulky SmartMenuItem

            MobileAppConfig config = configResponse.getResult();

            // setupProperties runs before setFirmId and saveConfig, so what gets saved reflects
            // the prepared properties together with the firm id.
            config.setupProperties();
            config.setFirmId(intent.getIntExtra(MenuConfigSyncService.FIRM_ID, 0));
            config.saveConfig();

            SQLite.delete().from(HomeImage.class).execute();
            // Each home image is linked to the config through the firm id; a config may have none.
            if (config.homeImages != null) {
                for (HomeImage homeImage : config.homeImages) {
                    homeImage.configId = config.getFirmId();
                    FlowManager.getModelAdapter(HomeImage.class).save(homeImage);
                }
            }

            CategoryItem.deleteAll();
            if (config.categories != null && config.categories.items != null) {
                saveCategory(config.categories.items, null);
            }

            SmartMenuItem.deleteAll();
            SmartMenuItem aboutItem = generateAboutItem();
            // The About item is appended locally because the CMS may not send it. It is added
            // after the server menu so it appears last.
            config.getMenu().add(aboutItem);

            // The parent is saved first so its generated id exists before the children reference
            // it through setParentId. Only one level of nesting is stored.
            for (SmartMenuItem item : config.getMenu()) {
                FlowManager.getModelAdapter(SmartMenuItem.class).save(item);
                if (item.getItems() != null) {
                    for (SmartMenuItem subItem : item.getItems()) {
                        subItem.setParentId(item.id);
                        FlowManager.getModelAdapter(SmartMenuItem.class).save(subItem);
                    }
                }
            }

            SQLite.select().from(SmartMenuItem.class).queryList();

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = preferences.edit();
            // The timestamp is stored in seconds, not milliseconds, and is updated only after a
            // successful sync.
            editor.putLong("launchTime", System.currentTimeMillis() / 1000);
            editor.apply();

            config.clear(); // the next getConfig reloads the new home images and colors
            BaseMenuActivity.messages = null; // reset all cached messages
        }

        // The broadcast is sent in both the success and failure cases, so the UI can stop waiting
        // either way.
        Intent localIntent = new Intent(MENUCONFIG_BROADCAST);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(localIntent);
    }

    //</editor-fold>

    //<editor-fold desc="Ostatní metody">

    /**
     * Přidá položku (O mně), kterou nemusíme dostávat z CMS.
     *
     * @return nová položka menu
     */
    private SmartMenuItem generateAboutItem() {
        return SmartMenuItem.build(getString(R.string.about), "about_generated", "info");
    }

    /**
     * Uloží do tabulky CategoryItem kategorie.
     *
     * @param categoryItems seznam produktových kategorií
     * @param parent        rodič položek kategorie
     */
    private void saveCategory(ArrayList<CategoryItem> categoryItems, CategoryItem parent) {
        for (CategoryItem item : categoryItems) {

            // Top-level categories get -1 as their parent id.
            item.parentId = parent == null ? -1L : parent.getId();
            FlowManager.getModelAdapter(CategoryItem.class).save(item);

            // The method recurses depth-first, and each parent is saved before its children.
            if ((item.children != null) && (item.children.size() > 0)) {
                saveCategory(item.children, item);
            }
        }
    }

    //</editor-fold>
}
