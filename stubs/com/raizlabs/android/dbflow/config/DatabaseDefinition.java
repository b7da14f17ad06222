// Stands in for DBFlow 4 (com.raizlabs.android.dbflow), which the registry does not serve.
package com.raizlabs.android.dbflow.config;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One SQLite database (file "NAME.db") and the adapters of its tables. The app's own subclass
 * names the database and registers the adapters; the file is opened on first use.
 */
public abstract class DatabaseDefinition {

    private final Map<Class<?>, ModelAdapter> modelAdapters = new HashMap<>();
    private final Map<String, Class<?>> modelTableNames = new HashMap<>();
    private final List<ModelAdapter> adapters = new ArrayList<>();
    private SQLiteOpenHelper openHelper;
    private DatabaseWrapper database;

    /**
     * @return the class the app uses to name this database (e.g. in FlowManager.getDatabase)
     */
    public abstract Class<?> getAssociatedDatabaseClassFile();

    public abstract String getDatabaseName();

    public abstract int getDatabaseVersion();

    protected <T> void addModelAdapter(ModelAdapter<T> modelAdapter, DatabaseHolder holder) {
        holder.putDatabaseForTable(modelAdapter.getModelClass(), this);
        modelTableNames.put(modelAdapter.getTableName(), modelAdapter.getModelClass());
        modelAdapters.put(modelAdapter.getModelClass(), modelAdapter);
        adapters.add(modelAdapter);
    }

    @SuppressWarnings("unchecked")
    public <T> ModelAdapter<T> getModelAdapterForTable(Class<T> table) {
        return modelAdapters.get(table);
    }

    /**
     * @param tableName the table name with or without backticks
     * @return its model class, or null
     */
    public Class<?> getModelClassForName(String tableName) {
        return modelTableNames.get(QueryBuilder.quoteIfNeeded(tableName));
    }

    public synchronized DatabaseWrapper getWritableDatabase() {
        if (database == null) {
            openHelper = new SQLiteOpenHelper(FlowManager.getContext(), getDatabaseName() + ".db", null,
                    getDatabaseVersion()) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    createTables(db);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // No migrations exist: tables missing in the old file are created, existing
                    // rows stay.
                    createTables(db);
                }
            };
            database = new DatabaseWrapper(openHelper.getWritableDatabase());
        }
        return database;
    }

    private void createTables(SQLiteDatabase db) {
        for (ModelAdapter adapter : adapters) {
            db.execSQL(adapter.getCreationQuery());
        }
    }

    /**
     * Runs the transaction now, on this thread; it is committed when execute returns normally
     * and rolled back when it throws.
     */
    public void executeTransaction(ITransaction transaction) {
        DatabaseWrapper database = getWritableDatabase();
        database.beginTransaction();
        try {
            transaction.execute(database);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
