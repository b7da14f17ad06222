// Stands in for DBFlow 4 (com.raizlabs.android.dbflow), which the registry does not serve.
package com.raizlabs.android.dbflow.sql.language;

/**
 * Entry point of the query language.
 */
public class SQLite {

    /**
     * SELECT * (whole rows); the answer is read by queryList/querySingle or counted by count().
     */
    public static Select select() {
        return new Select();
    }

    /**
     * SELECT COUNT(*); the answer is read by hasData or count().
     */
    public static Select selectCountOf() {
        // This is the same plain Select as select() in this stub, while DBFlow selects COUNT(*).
        return new Select();
    }

    public static Delete delete() {
        return new Delete();
    }
}
