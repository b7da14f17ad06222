package cz.seltevex.sluzby.core.database;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.converter.BooleanConverter;

/**
 * The app's DBFlow database holder (what DBFlow's annotation processor would generate); the
 * DBFlow stand-in's FlowManager.init loads it by this class name.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {

    public GeneratedDatabaseHolder() {
        // Registered before the database, because AppColors_Table takes its converter from here.
        typeConverters.put(Boolean.class, new BooleanConverter());
        // The definition registers itself with this holder from its constructor, so the instance
        // does not need to be kept.
        new AppDatabase_Database(this);
    }
}
