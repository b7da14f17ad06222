// Stands in for DBFlow 4 (com.raizlabs.android.dbflow), which the registry does not serve.
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.converter.TypeConverter;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of an app's databases and type converters. The app's own subclass (what DBFlow's
 * annotation processor would generate) fills it; FlowManager.init loads that subclass.
 */
public abstract class DatabaseHolder {

    protected final Map<Class<?>, TypeConverter> typeConverters = new HashMap<>();
    private final Map<Class<?>, DatabaseDefinition> databaseForTable = new HashMap<>();
    private final Map<Class<?>, DatabaseDefinition> databaseForClass = new HashMap<>();
    private final Map<String, DatabaseDefinition> databaseForName = new HashMap<>();

    public TypeConverter getTypeConverterForClass(Class<?> clazz) {
        return typeConverters.get(clazz);
    }

    /**
     * Registers the database (by its class and its name) as the one holding the given model's
     * table.
     */
    public void putDatabaseForTable(Class<?> table, DatabaseDefinition databaseDefinition) {
        databaseForTable.put(table, databaseDefinition);
        databaseForClass.put(databaseDefinition.getAssociatedDatabaseClassFile(), databaseDefinition);
        databaseForName.put(databaseDefinition.getDatabaseName(), databaseDefinition);
    }

    public DatabaseDefinition getDatabaseForTable(Class<?> table) {
        return databaseForTable.get(table);
    }

    public DatabaseDefinition getDatabase(Class<?> databaseClass) {
        return databaseForClass.get(databaseClass);
    }

    public DatabaseDefinition getDatabase(String databaseName) {
        return databaseForName.get(databaseName);
    }
}
