// Stands in for DBFlow 4 (com.raizlabs.android.dbflow), which the registry does not serve.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/**
 * A query or delete on one table with no conditions yet.
 */
public class From<T> {

    final Class<T> table;
    final boolean delete;

    From(Class<T> table, boolean delete) {
        this.table = table;
        this.delete = delete;
    }

    public Where<T> where(SQLOperator... conditions) {
        Where<T> where = new Where<>(this);
        for (SQLOperator condition : conditions) {
            where.and(condition);
        }
        return where;
    }

    public Where<T> limit(int count) {
        return where().limit(count);
    }

    public List<T> queryList() {
        return where().queryList();
    }

    public T querySingle() {
        return where().querySingle();
    }

    public long count() {
        return where().count();
    }

    /**
     * Runs the statement; for a delete this removes every row of the table.
     */
    public void execute() {
        where().execute();
    }
}
