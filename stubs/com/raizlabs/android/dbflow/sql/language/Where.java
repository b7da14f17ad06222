// Stands in for DBFlow 4 (com.raizlabs.android.dbflow), which the registry does not serve.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

/**
 * A query or delete on one table with AND-joined conditions; runs synchronously on the caller's
 * thread.
 */
public class Where<T> {

    private final From<T> from;
    private final OperatorGroup conditions = OperatorGroup.clause();
    private int limit = -1;

    Where(From<T> from) {
        this.from = from;
    }

    public Where<T> and(SQLOperator condition) {
        conditions.and(condition);
        return this;
    }

    public Where<T> limit(int count) {
        limit = count;
        return this;
    }

    private ModelAdapter<T> adapter() {
        return FlowManager.getModelAdapter(from.table);
    }

    private DatabaseWrapper database() {
        return FlowManager.getWritableDatabaseForTable(from.table);
    }

    private String query(String start, int rowLimit, List<String> args) {
        StringBuilder query = new StringBuilder(start).append(adapter().getTableName());
        if (!conditions.isEmpty()) {
            query.append(" WHERE ");
            conditions.appendConditionToQuery(query, args);
        }
        if (rowLimit >= 0) {
            query.append(" LIMIT ").append(rowLimit);
        }
        return query.toString();
    }

    /**
     * @return every matching row, as a new ArrayList (empty when none match)
     */
    public List<T> queryList() {
        // Unlike DBFlow 4, which throws IllegalArgumentException here when the Where does not
        // start with a Select, this stub runs SELECT * even on a delete.
        return queryRows(limit);
    }

    /**
     * @return the first matching row, or null when none match
     */
    public T querySingle() {
        List<T> rows = queryRows(1);
        // The limit of 1 applies to this read only; DBFlow 4 calls limit(1) on the Where itself.
        return rows.isEmpty() ? null : rows.get(0);
    }

    private List<T> queryRows(int rowLimit) {
        ModelAdapter<T> adapter = adapter();
        List<String> args = new ArrayList<>();
        String query = query("SELECT * FROM ", rowLimit, args);
        ArrayList<T> rows = new ArrayList<>();
        FlowCursor cursor = database().rawQuery(query, args.toArray(new String[args.size()]));
        try {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                rows.add(model);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    /**
     * @return the number of matching rows
     */
    public long count() {
        return count(database());
    }

    /**
     * @return true when at least one row matches, read through the given database
     */
    public boolean hasData(DatabaseWrapper databaseWrapper) {
        return count(databaseWrapper) > 0;
    }

    private long count(DatabaseWrapper databaseWrapper) {
        List<String> args = new ArrayList<>();
        DatabaseStatement statement = databaseWrapper.compileStatement(query("SELECT COUNT(*) FROM ", -1, args));
        try {
            for (int i = 0; i < args.size(); i++) {
                statement.bindStringOrNull(i + 1, args.get(i));
            }
            return statement.simpleQueryForLong();
        } finally {
            statement.close();
        }
    }

    /**
     * Package-private in this stub; in DBFlow 4 execute() is public.
     */
    void execute() {
        List<String> args = new ArrayList<>();
        DatabaseStatement statement = database().compileStatement(
                query(from.delete ? "DELETE FROM " : "SELECT * FROM ", limit, args));
        try {
            for (int i = 0; i < args.size(); i++) {
                statement.bindStringOrNull(i + 1, args.get(i));
            }
            if (from.delete) {
                statement.executeUpdateDelete();
            } else {
                statement.simpleQueryForLong();
            }
        } finally {
            statement.close();
        }
    }
}
