// Stands in for DBFlow 4 (com.raizlabs.android.dbflow), which the registry does not serve.
package com.raizlabs.android.dbflow.sql;

/**
 * Quoting of table and column names with backticks.
 */
public class QueryBuilder {

    /**
     * Wraps the name in backticks unless it is already quoted; null stays null.
     */
    public static String quoteIfNeeded(String name) {
        // A lone backtick is quoted here, while DBFlow treats it as already quoted.
        if (name != null && !(name.startsWith("`") && name.endsWith("`") && name.length() > 1)) {
            return "`" + name + "`";
        }
        return name;
    }
}
