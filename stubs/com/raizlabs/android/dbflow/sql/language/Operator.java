// Stands in for DBFlow 4 (com.raizlabs.android.dbflow), which the registry does not serve.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/**
 * A condition on one column: "= value", "IS NULL" or "IS NOT NULL".
 */
public class Operator<T> implements SQLOperator {

    private final String columnName;
    private final String operation;
    private final boolean hasValue;
    private final T value;

    private Operator(String columnName, String operation, boolean hasValue, T value) {
        this.columnName = columnName;
        this.operation = operation;
        this.hasValue = hasValue;
        this.value = value;
    }

    public static <T> Operator<T> eq(String columnName, T value) {
        return new Operator<>(columnName, "=", true, value);
    }

    public static <T> Operator<T> isNull(String columnName) {
        return new Operator<>(columnName, " IS NULL", false, null);
    }

    public static <T> Operator<T> isNotNull(String columnName) {
        return new Operator<>(columnName, " IS NOT NULL", false, null);
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<String> args) {
        query.append(columnName).append(operation);
        if (hasValue) {
            if (value == null) {
                // "=NULL" is never true, as in SQL, so a null key matches no row.
                query.append("NULL");
            } else {
                query.append('?');
                args.add(String.valueOf(value));
            }
        }
    }
}
