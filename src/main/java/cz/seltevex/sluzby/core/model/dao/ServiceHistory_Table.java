/*
 * Maps ServiceHistory objects to and from the `ServiceHistory` SQLite table for DBFlow, and holds
 * one typed Property per column for building queries. The SQL strings and the binding methods have
 * to agree on column order: each bind method fills the `?` placeholders of one query string by
 * position, so adding or reordering a column means changing the Property list, every binder, every
 * query string and loadFromCursor together. Rows are keyed only by `_id`, which update, delete,
 * exists and getPrimaryConditionClause all match on. The model field `id` is stored as column
 * `_id` and `timestamp` as `Timestamp`.
 */
package cz.seltevex.sluzby.core.model.dao;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * The adapter has no auto-increment hooks, so whatever `id` the model carries is written as `_id`,
 * and the insert query always includes that column.
 */
public final class ServiceHistory_Table extends ModelAdapter<ServiceHistory> {
  /**
   * Typed {@link Property} for {@link ServiceHistory#title}
   */
  public static final Property<String> title = new Property<String>(ServiceHistory.class, "title");

  /**
   * Typed {@link Property} for {@link ServiceHistory#value}
   */
  public static final Property<String> value = new Property<String>(ServiceHistory.class, "value");

  /**
   * Typed {@link Property} for {@link ServiceHistory#nameForSearch}
   */
  public static final Property<String> nameForSearch = new Property<String>(ServiceHistory.class, "nameForSearch");

  /**
   * Typed {@link Property} for {@link ServiceHistory#suggestDataType}
   */
  public static final Property<String> suggestDataType = new Property<String>(ServiceHistory.class, "suggestDataType");

  /**
   * Typed {@link Property} for {@link ServiceHistory#type}
   */
  public static final Property<String> type = new Property<String>(ServiceHistory.class, "type");

  /**
   * Typed {@link Property} for {@link ServiceHistory#alternativesForSearch}
   */
  public static final Property<String> alternativesForSearch = new Property<String>(ServiceHistory.class, "alternativesForSearch");

  /**
   * Typed {@link Property} for {@link ServiceHistory#alternativesDb}
   */
  public static final Property<String> alternativesDb = new Property<String>(ServiceHistory.class, "alternativesDb");

  /**
   * Typed {@link Property} for {@link ServiceHistory#id}
   */
  public static final Property<Long> _id = new Property<Long>(ServiceHistory.class, "_id");

  /**
   * Typed {@link Property} for {@link ServiceHistory#timestamp}
   */
  public static final Property<Long> Timestamp = new Property<Long>(ServiceHistory.class, "Timestamp");

  /**
   * Lists the columns in the same order as the INSERT and UPDATE placeholders and the CREATE TABLE
   * definition, which keeps column positions consistent across queries.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{title,value,nameForSearch,suggestDataType,type,alternativesForSearch,alternativesDb,_id,Timestamp};

  public ServiceHistory_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<ServiceHistory> getModelClass() {
    return ServiceHistory.class;
  }

  @Override
  public final String getTableName() {
    return "`ServiceHistory`";
  }

  @Override
  public final ServiceHistory newInstance() {
    return new ServiceHistory();
  }

  @Override
  public final Property getProperty(String columnName) {
    // quoteIfNeeded wraps a bare name in backticks, so both "title" and "`title`" reach the same
    // case. Any name that is not one of the nine columns, including a misspelled or differently
    // cased one, throws.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`title`": {
        return title;
      }
      case "`value`": {
        return value;
      }
      case "`nameForSearch`": {
        return nameForSearch;
      }
      case "`suggestDataType`": {
        return suggestDataType;
      }
      case "`type`": {
        return type;
      }
      case "`alternativesForSearch`": {
        return alternativesForSearch;
      }
      case "`alternativesDb`": {
        return alternativesDb;
      }
      case "`_id`": {
        return _id;
      }
      case "`Timestamp`": {
        return Timestamp;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, ServiceHistory model) {
    // Every column including `_id` goes into the ContentValues, so a null `id` is stored as an
    // explicit NULL in the key column.
    values.put("`title`", model.title);
    values.put("`value`", model.value);
    values.put("`nameForSearch`", model.nameForSearch);
    values.put("`suggestDataType`", model.suggestDataType);
    values.put("`type`", model.type);
    values.put("`alternativesForSearch`", model.alternativesForSearch);
    values.put("`alternativesDb`", model.alternativesDb);
    values.put("`_id`", model.id);
    values.put("`Timestamp`", model.timestamp);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, ServiceHistory model, int start) {
    // `start` shifts all indexes so the caller can place these values after earlier bindings. With
    // start 0, title binds to 1 and timestamp to 9, matching the nine placeholders of
    // getCompiledStatementQuery.
    statement.bindStringOrNull(start + 1, model.title);
    statement.bindStringOrNull(start + 2, model.value);
    statement.bindStringOrNull(start + 3, model.nameForSearch);
    statement.bindStringOrNull(start + 4, model.suggestDataType);
    statement.bindStringOrNull(start + 5, model.type);
    statement.bindStringOrNull(start + 6, model.alternativesForSearch);
    statement.bindStringOrNull(start + 7, model.alternativesDb);
    statement.bindNumberOrNull(start + 8, model.id);
    // Timestamp is bound with bindLong, not the null-aware binders used above.
    statement.bindLong(start + 9, model.timestamp);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, ServiceHistory model) {
    // Indexes 1 to 9 follow the SET list of getUpdateStatementQuery in column order, so `_id` is
    // rewritten with its own value at 8.
    statement.bindStringOrNull(1, model.title);
    statement.bindStringOrNull(2, model.value);
    statement.bindStringOrNull(3, model.nameForSearch);
    statement.bindStringOrNull(4, model.suggestDataType);
    statement.bindStringOrNull(5, model.type);
    statement.bindStringOrNull(6, model.alternativesForSearch);
    statement.bindStringOrNull(7, model.alternativesDb);
    statement.bindNumberOrNull(8, model.id);
    statement.bindLong(9, model.timestamp);
    // The tenth placeholder is the WHERE `_id`=? filter, so `id` is bound a second time to pick
    // out the row being updated.
    statement.bindNumberOrNull(10, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, ServiceHistory model) {
    // The delete query's only placeholder is the primary-key match.
    statement.bindNumberOrNull(1, model.id);
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `ServiceHistory`(`title`,`value`,`nameForSearch`,`suggestDataType`,`type`,`alternativesForSearch`,`alternativesDb`,`_id`,`Timestamp`) VALUES (?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `ServiceHistory` SET `title`=?,`value`=?,`nameForSearch`=?,`suggestDataType`=?,`type`=?,`alternativesForSearch`=?,`alternativesDb`=?,`_id`=?,`Timestamp`=? WHERE `_id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `ServiceHistory` WHERE `_id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // `_id` is a plain INTEGER primary key declared in a separate PRIMARY KEY clause, with no
    // AUTOINCREMENT. The text columns are not marked NOT NULL.
    return "CREATE TABLE IF NOT EXISTS `ServiceHistory`(`title` TEXT, `value` TEXT, `nameForSearch` TEXT, `suggestDataType` TEXT, `type` TEXT, `alternativesForSearch` TEXT, `alternativesDb` TEXT, `_id` INTEGER, `Timestamp` INTEGER, PRIMARY KEY(`_id`))";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, ServiceHistory model) {
    // Columns are read by name, so the cursor's column order does not matter.
    model.title = cursor.getStringOrDefault("title");
    model.value = cursor.getStringOrDefault("value");
    model.nameForSearch = cursor.getStringOrDefault("nameForSearch");
    model.suggestDataType = cursor.getStringOrDefault("suggestDataType");
    model.type = cursor.getStringOrDefault("type");
    model.alternativesForSearch = cursor.getStringOrDefault("alternativesForSearch");
    model.alternativesDb = cursor.getStringOrDefault("alternativesDb");
    // The explicit null default leaves `id` null when `_id` is missing from the cursor or is NULL.
    model.id = cursor.getLongOrDefault("_id", null);
    // Unlike `_id`, no default is passed here, so this uses the library's own fallback for a
    // missing or NULL Timestamp.
    model.timestamp = cursor.getLongOrDefault("Timestamp");
  }

  @Override
  public final boolean exists(ServiceHistory model, DatabaseWrapper wrapper) {
    // Counts rows that match the model's `_id` and returns whether that count query has data. No
    // check is made on `id` first.
    return SQLite.selectCountOf()
    .from(ServiceHistory.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(ServiceHistory model) {
    OperatorGroup clause = OperatorGroup.clause();
    // The key is the single `_id` column, so the clause holds one equality and nothing else.
    clause.and(_id.eq(model.id));
    return clause;
  }
}
