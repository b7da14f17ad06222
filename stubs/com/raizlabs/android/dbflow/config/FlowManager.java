// Stands in for DBFlow 4 (com.raizlabs.android.dbflow), which the registry does not serve.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Static access to the app's databases and table adapters.
 */
public class FlowManager {

    /**
     * The app's DatabaseHolder subclass (the holder DBFlow's annotation processor would generate),
     * loaded by name like DBFlow loads its generated holder.
     */
    static final String DATABASE_HOLDER_CLASS = "cz.seltevex.sluzby.core.database.GeneratedDatabaseHolder";

    private static Context context;
    private static DatabaseHolder databaseHolder;

    /**
     * Loads the app's database holder. Calling it again with the same application does nothing
     * (the content provider calls it before Application.onCreate does); a new application instance
     * gets a fresh holder.
     */
    public static synchronized void init(Context context) {
        Context applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (databaseHolder != null && FlowManager.context == applicationContext) {
            return;
        }
        DatabaseHolder holder;
        try {
            holder = (DatabaseHolder) Class.forName(DATABASE_HOLDER_CLASS).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load the database holder " + DATABASE_HOLDER_CLASS, e);
        }
        FlowManager.context = applicationContext;
        databaseHolder = holder;
    }

    static synchronized Context getContext() {
        if (context == null) {
            throw new IllegalStateException("FlowManager.init(Context) has not been called");
        }
        return context;
    }

    private static synchronized DatabaseHolder getDatabaseHolder() {
        if (databaseHolder == null) {
            throw new IllegalStateException("FlowManager.init(Context) has not been called");
        }
        return databaseHolder;
    }

    /**
     * Unknown classes and names throw IllegalArgumentException in this stub, where DBFlow throws
     * InvalidDBConfiguration.
     */
    public static DatabaseDefinition getDatabase(Class<?> databaseClass) {
        DatabaseDefinition definition = getDatabaseHolder().getDatabase(databaseClass);
        if (definition == null) {
            throw new IllegalArgumentException("No database registered for " + databaseClass.getName());
        }
        return definition;
    }

    public static DatabaseDefinition getDatabase(String databaseName) {
        DatabaseDefinition definition = getDatabaseHolder().getDatabase(databaseName);
        if (definition == null) {
            throw new IllegalArgumentException("No database registered with the name " + databaseName);
        }
        return definition;
    }

    public static String getDatabaseName(Class<?> databaseClass) {
        return getDatabase(databaseClass).getDatabaseName();
    }

    public static DatabaseDefinition getDatabaseForTable(Class<?> table) {
        DatabaseDefinition definition = getDatabaseHolder().getDatabaseForTable(table);
        if (definition == null) {
            throw new IllegalArgumentException("No table registered for " + table.getName());
        }
        return definition;
    }

    public static DatabaseWrapper getWritableDatabaseForTable(Class<?> table) {
        return getDatabaseForTable(table).getWritableDatabase();
    }

    /**
     * @param tableName the table name with or without backticks
     */
    public static Class<?> getTableClassForName(Class<?> databaseClass, String tableName) {
        Class<?> table = getDatabase(databaseClass).getModelClassForName(tableName);
        if (table == null) {
            throw new IllegalArgumentException("No table named " + tableName + " in " + databaseClass.getName());
        }
        return table;
    }

    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        ModelAdapter<T> adapter = getDatabaseForTable(table).getModelAdapterForTable(table);
        if (adapter == null) {
            throw new IllegalArgumentException("No model adapter registered for " + table.getName());
        }
        return adapter;
    }

    /**
     * @return the adapter that creates and loads instances of the model class; here the table's
     * ModelAdapter
     */
    public static <T> ModelAdapter<T> getInstanceAdapter(Class<T> modelClass) {
        // Only table adapters are looked up here, while DBFlow also returns adapters of model
        // views and query models.
        return getModelAdapter(modelClass);
    }
}
