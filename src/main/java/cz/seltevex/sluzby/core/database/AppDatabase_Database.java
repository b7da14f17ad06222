/*
 * Registers each table's model adapter with the holder passed in, so one construction makes all
 * nine tables known to DBFlow under this database. The database name and version are read from
 * AppDatabase rather than stored here.
 */
package cz.seltevex.sluzby.core.database;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;

import cz.seltevex.sluzby.core.model.dao.Category_Table;
import cz.seltevex.sluzby.core.model.dao.Locality_Table;
import cz.seltevex.sluzby.core.model.dao.RegionHistory_Table;
import cz.seltevex.sluzby.core.model.dao.SearchHistory_Table;
import cz.seltevex.sluzby.core.model.dao.ServiceHistory_Table;
import cz.seltevex.sluzby.core.model.orneodao.AppColors_Table;
import cz.seltevex.sluzby.core.model.orneodao.CategoryItem_Table;
import cz.seltevex.sluzby.core.model.orneodao.HomeImage_Table;
import cz.seltevex.sluzby.core.model.orneodao.SmartMenuItem_Table;

/**
 * The DBFlow definition of {@link AppDatabase} (what DBFlow's annotation processor would generate):
 * database {@link AppDatabase#NAME} version {@link AppDatabase#VERSION} with its nine tables.
 */
public final class AppDatabase_Database extends DatabaseDefinition {

    /**
     * Each adapter is created with this definition and handed to addModelAdapter together with the
     * holder. AppColors_Table alone also receives the holder, so the holder's type converters must
     * be registered before this constructor runs.
     */
    public AppDatabase_Database(DatabaseHolder holder) {
        addModelAdapter(new Category_Table(this), holder);
        addModelAdapter(new Locality_Table(this), holder);
        addModelAdapter(new RegionHistory_Table(this), holder);
        addModelAdapter(new SearchHistory_Table(this), holder);
        addModelAdapter(new ServiceHistory_Table(this), holder);
        addModelAdapter(new AppColors_Table(holder, this), holder);
        addModelAdapter(new CategoryItem_Table(this), holder);
        addModelAdapter(new HomeImage_Table(this), holder);
        addModelAdapter(new SmartMenuItem_Table(this), holder);
    }

    @Override
    public final Class<?> getAssociatedDatabaseClassFile() {
        return AppDatabase.class;
    }

    @Override
    public final String getDatabaseName() {
        return AppDatabase.NAME;
    }

    @Override
    public final int getDatabaseVersion() {
        // Raising AppDatabase.VERSION raises the value reported here, which DBFlow compares with
        // the stored database to decide whether to upgrade.
        return AppDatabase.VERSION;
    }
}
