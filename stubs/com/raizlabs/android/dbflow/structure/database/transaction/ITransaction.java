// Stands in for DBFlow 4 (com.raizlabs.android.dbflow), which the registry does not serve.
package com.raizlabs.android.dbflow.structure.database.transaction;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Work run inside one database transaction by DatabaseDefinition.executeTransaction.
 */
public interface ITransaction {

    void execute(DatabaseWrapper databaseWrapper);
}
