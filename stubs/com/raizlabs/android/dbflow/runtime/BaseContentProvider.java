// Stands in for DBFlow 4 (com.raizlabs.android.dbflow), which the registry does not serve.
package com.raizlabs.android.dbflow.runtime;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;

/**
 * Base of the app's generated content provider: initializes FlowManager (providers start before
 * Application.onCreate) and runs bulk inserts row by row in one transaction.
 */
public abstract class BaseContentProvider extends ContentProvider {

    protected BaseContentProvider() {
    }

    @Override
    public boolean onCreate() {
        FlowManager.init(getContext());
        return true;
    }

    @Override
    public int bulkInsert(final Uri uri, final ContentValues[] values) {
        final int[] count = {0};
        FlowManager.getDatabase(getDatabaseName()).executeTransaction(new ITransaction() {
            @Override
            public void execute(DatabaseWrapper databaseWrapper) {
                for (ContentValues contentValues : values) {
                    count[0] += bulkInsert(uri, contentValues);
                }
            }
        });
        getContext().getContentResolver().notifyChange(uri, null);
        return count[0];
    }

    /**
     * Inserts one row of a bulk insert.
     *
     * @return 1 when the row was inserted, else 0
     */
    protected abstract int bulkInsert(Uri uri, ContentValues contentValues);

    /**
     * @return the name of the database whose tables this provider serves
     */
    protected abstract String getDatabaseName();
}
