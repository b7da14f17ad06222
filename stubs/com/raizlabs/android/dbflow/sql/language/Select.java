// Stands in for DBFlow 4 (com.raizlabs.android.dbflow), which the registry does not serve.
package com.raizlabs.android.dbflow.sql.language;

/**
 * The start of a query on one table.
 */
public class Select {

    /**
     * Takes no columns, unlike DBFlow's Select, so every query selects all of them.
     */
    Select() {
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>(table, false);
    }
}
