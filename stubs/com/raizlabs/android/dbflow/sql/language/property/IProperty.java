// Stands in for DBFlow 4 (com.raizlabs.android.dbflow), which the registry does not serve.
package com.raizlabs.android.dbflow.sql.language.property;

/**
 * A column of a table, as listed in a generated adapter's ALL_COLUMN_PROPERTIES.
 */
public interface IProperty {
}
