/*
 * Holds one row of the HomeImage table as plain public fields; deleteAll removes every row of that
 * table with one delete statement.
 */
package cz.seltevex.sluzby.core.model.orneodao;

import com.raizlabs.android.dbflow.sql.language.SQLite;

public class HomeImage {

    public Long id;

    public Long configId;

    public String url;

    public String title;

    // stored in the title2 column
    public String description;

    public String description2;

    public String logoUrl;

    public String targetUrl;

    public String targetAction;

    public static void deleteAll() {
        SQLite.delete().from(HomeImage.class).execute();
    }

}
