/*
 * Holds one set of colour strings and a home-background transparency flag as a database row, with
 * a helper that deletes every stored row.
 */
package cz.seltevex.sluzby.core.model.orneodao;

import com.raizlabs.android.dbflow.sql.language.SQLite;

public class AppColors {

    public Long id;

    public String accent;
    public String barBackground;
    public String barIcon;
    public String barFont;
    public String homeFont;
    public String homeBackground;
    public String homeTitle;
    public String homeDescription;
    public String homeDescription2;
    public Boolean isHomeBackgroundTransparent;

    public static void deleteAll() {
        SQLite.delete().from(AppColors.class).execute();
    }

}
