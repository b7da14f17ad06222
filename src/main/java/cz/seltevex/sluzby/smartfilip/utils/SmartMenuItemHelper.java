package cz.seltevex.sluzby.smartfilip.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import cz.seltevex.sluzby.core.model.orneodao.SmartMenuItem;
import cz.seltevex.sluzby.smartfilip.R;
import cz.seltevex.sluzby.smartfilip.model.NotificationList;

import java.io.IOException;
import java.io.InputStream;

/**
 * Menu item helpers: the item's icon and a menu item made from a notification message.
 */
public class SmartMenuItemHelper {

    /**
     * Folder in the app's assets that holds the menu icons, one "&lt;icon&gt;.png" per icon name.
     */
    private static final String ICONS_ASSETS_FOLDER = "icons/";

    /**
     * Loads the item's icon (SmartMenuItem.getIconUri) from the assets; an item without icon, or
     * whose icon is not bundled, gets the default icon, so the result is never null.
     */
    public static Drawable getIconDrawable(Context context, SmartMenuItem item) {
        String iconUri = item.getIconUri();
        if (iconUri != null) {
            InputStream inputStream = null;
            try {
                // The name is used as given, with no extension added. For example, iconUri "a.png"
                // opens icons/a.png.
                inputStream = context.getAssets().open(ICONS_ASSETS_FOLDER + iconUri);
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                // decodeStream returns null for data that is not an image, and that also falls
                // back to the default icon.
                if (bitmap != null) {
                    return new BitmapDrawable(context.getResources(), bitmap);
                }
            } catch (IOException e) {
                // not bundled, the default icon is used
            } finally {
                // The stream is closed on every path, including the early return with the decoded
                // icon.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ContextCompat.getDrawable(context, R.drawable.ic_menu_item_default);
    }

    /**
     * Maps a message's link onto a menu item: urlType is the item type, apiAction its action, url
     * its url and the message body its title. urlType must not be null, since getTypeEnum reads it.
     */
    public static SmartMenuItem build(NotificationList.Message message) {
        SmartMenuItem menuItem = SmartMenuItem.build(message.getBody(), message.getUrlType(), null);
        // Action and url are set after build and passed as they are, nulls included.
        menuItem.setAction(message.getApiAction());
        menuItem.setUrl(message.getUrl());
        return menuItem;
    }
}
