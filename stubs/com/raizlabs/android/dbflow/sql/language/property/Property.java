// Stands in for DBFlow 4 (com.raizlabs.android.dbflow), which the registry does not serve.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Operator;

/**
 * A typed column of a model's table, used to build conditions.
 */
public class Property<T> implements IProperty {

    private final String columnName;

    /**
     * The table argument is ignored here; DBFlow's Property keeps it.
     */
    public Property(Class<?> table, String columnName) {
        this.columnName = QueryBuilder.quoteIfNeeded(columnName);
    }

    /**
     * column = value; a null value matches no row.
     */
    public Operator<T> eq(T value) {
        return Operator.eq(columnName, value);
    }

    public Operator<T> isNull() {
        return Operator.isNull(columnName);
    }

    public Operator<T> isNotNull() {
        return Operator.isNotNull(columnName);
    }
}
