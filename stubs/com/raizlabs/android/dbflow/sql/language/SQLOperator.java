// Stands in for DBFlow 4 (com.raizlabs.android.dbflow), which the registry does not serve.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/**
 * One condition of a WHERE clause.
 */
public interface SQLOperator {

    /**
     * Appends this condition to the query; each value goes in as a "?" with its text added to args.
     */
    void appendConditionToQuery(StringBuilder query, List<String> args);
}
