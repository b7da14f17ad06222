// Stands in for DBFlow 4 (com.raizlabs.android.dbflow), which the registry does not serve.
package com.raizlabs.android.dbflow.sql.language;

/**
 * The start of a DELETE on one table.
 */
public class Delete {

    public Delete() {
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>(table, true);
    }
}
