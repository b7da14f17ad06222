// Stands in for DBFlow 4 (com.raizlabs.android.dbflow), which the registry does not serve.
package com.raizlabs.android.dbflow.annotation;

import android.database.sqlite.SQLiteDatabase;

/**
 * What SQLite does when an insert or update breaks a constraint.
 */
public enum ConflictAction {
    NONE,
    ROLLBACK,
    ABORT,
    FAIL,
    IGNORE,
    REPLACE;

    /**
     * The matching SQLiteDatabase.CONFLICT_* constant, for insertWithOnConflict/updateWithOnConflict.
     */
    public static int getSQLiteDatabaseAlgorithmInt(ConflictAction action) {
        switch (action) {
            case ROLLBACK:
                return SQLiteDatabase.CONFLICT_ROLLBACK;
            case ABORT:
                return SQLiteDatabase.CONFLICT_ABORT;
            case FAIL:
                return SQLiteDatabase.CONFLICT_FAIL;
            case IGNORE:
                return SQLiteDatabase.CONFLICT_IGNORE;
            case REPLACE:
                return SQLiteDatabase.CONFLICT_REPLACE;
            default:
                return SQLiteDatabase.CONFLICT_NONE;
        }
    }
}
