/*
 * DBFlow model adapter that maps Locality objects to the Locality SQLite table, built the same way
 * as the Category adapter. Each column has a typed Property, and the adapter holds the insert,
 * update, delete and create SQL and the code that binds fields to parameters or ContentValues.
 * Column order is fixed by ALL_COLUMN_PROPERTIES, and the SQL placeholders and bind indices must
 * follow it exactly. _id is last on insert and acts as the primary key for update, delete and
 * exists. Rows loaded from a cursor set fields directly, bypassing the setters, so the normalised
 * search columns are used exactly as stored.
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

public final class Locality_Table extends ModelAdapter<Locality> {

  /**
   * Typed column handles; BaseSuggestData.select compares Locality rows by _id or value through
   * them.
   */
  public static final Property<String> title = new Property<String>(Locality.class, "title");
  public static final Property<String> value = new Property<String>(Locality.class, "value");
  public static final Property<String> nameForSearch = new Property<String>(Locality.class, "nameForSearch");
  public static final Property<String> suggestDataType = new Property<String>(Locality.class, "suggestDataType");
  public static final Property<String> type = new Property<String>(Locality.class, "type");
  public static final Property<String> alternativesForSearch = new Property<String>(Locality.class, "alternativesForSearch");
  public static final Property<String> alternativesDb = new Property<String>(Locality.class, "alternativesDb");
  public static final Property<Long> _id = new Property<Long>(Locality.class, "_id");

  /**
   * Same order as the INSERT column list and the bind indices 1 to 8.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{title,value,nameForSearch,suggestDataType,type,alternativesForSearch,alternativesDb,_id};

  public Locality_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Locality> getModelClass() {
    return Locality.class;
  }

  @Override
  public final String getTableName() {
    return "`Locality`";
  }

  @Override
  public final Locality newInstance() {
    return new Locality();
  }

  @Override
  public final Property getProperty(String name) {
    // Matching uses the back-quoted form from quoteIfNeeded; any other name throws
    // IllegalArgumentException.
    String quoted = QueryBuilder.quoteIfNeeded(name);
    switch (quoted) {
      case "`title`":
        return title;
      case "`value`":
        return value;
      case "`nameForSearch`":
        return nameForSearch;
      case "`suggestDataType`":
        return suggestDataType;
      case "`type`":
        return type;
      case "`alternativesForSearch`":
        return alternativesForSearch;
      case "`alternativesDb`":
        return alternativesDb;
      case "`_id`":
        return _id;
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, Locality model) {
    values.put("`title`", model.title);
    values.put("`value`", model.value);
    values.put("`nameForSearch`", model.nameForSearch);
    values.put("`suggestDataType`", model.suggestDataType);
    values.put("`type`", model.type);
    values.put("`alternativesForSearch`", model.alternativesForSearch);
    values.put("`alternativesDb`", model.alternativesDb);
    values.put("`_id`", model.id);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement sqLiteStatement, Locality model, int start) {
    sqLiteStatement.bindStringOrNull(1 + start, model.title);
    sqLiteStatement.bindStringOrNull(2 + start, model.value);
    sqLiteStatement.bindStringOrNull(3 + start, model.nameForSearch);
    sqLiteStatement.bindStringOrNull(4 + start, model.suggestDataType);
    sqLiteStatement.bindStringOrNull(5 + start, model.type);
    sqLiteStatement.bindStringOrNull(6 + start, model.alternativesForSearch);
    sqLiteStatement.bindStringOrNull(7 + start, model.alternativesDb);
    sqLiteStatement.bindNumberOrNull(8 + start, model.id);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement sqLiteStatement, Locality model) {
    sqLiteStatement.bindStringOrNull(1, model.title);
    sqLiteStatement.bindStringOrNull(2, model.value);
    sqLiteStatement.bindStringOrNull(3, model.nameForSearch);
    sqLiteStatement.bindStringOrNull(4, model.suggestDataType);
    sqLiteStatement.bindStringOrNull(5, model.type);
    sqLiteStatement.bindStringOrNull(6, model.alternativesForSearch);
    sqLiteStatement.bindStringOrNull(7, model.alternativesDb);
    sqLiteStatement.bindNumberOrNull(8, model.id);
    sqLiteStatement.bindNumberOrNull(9, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement sqLiteStatement, Locality model) {
    sqLiteStatement.bindNumberOrNull(1, model.id);
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `Locality`(`title`,`value`,`nameForSearch`,`suggestDataType`,`type`,`alternativesForSearch`,`alternativesDb`,`_id`) VALUES (?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `Locality` SET `title`=?,`value`=?,`nameForSearch`=?,`suggestDataType`=?,`type`=?,`alternativesForSearch`=?,`alternativesDb`=?,`_id`=? WHERE `_id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `Locality` WHERE `_id`=?";
  }

  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `Locality`(`title` TEXT, `value` TEXT, `nameForSearch` TEXT, `suggestDataType` TEXT, `type` TEXT, `alternativesForSearch` TEXT, `alternativesDb` TEXT, `_id` INTEGER, PRIMARY KEY(`_id`))";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, Locality model) {
    model.title = cursor.getStringOrDefault("title");
    model.value = cursor.getStringOrDefault("value");
    model.nameForSearch = cursor.getStringOrDefault("nameForSearch");
    model.suggestDataType = cursor.getStringOrDefault("suggestDataType");
    model.type = cursor.getStringOrDefault("type");
    model.alternativesForSearch = cursor.getStringOrDefault("alternativesForSearch");
    model.alternativesDb = cursor.getStringOrDefault("alternativesDb");
    model.id = cursor.getLongOrDefault("_id", null);
  }

  @Override
  public final boolean exists(Locality model, DatabaseWrapper wrapper) {
    return SQLite.selectCountOf().from(Locality.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Locality model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(_id.eq(model.id));
    return clause;
  }
}
