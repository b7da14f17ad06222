/*
 * Maps HomeImage objects to and from the SQLite table HomeImage for DBFlow. It supplies column
 * properties, SQL for create, insert, update and delete, and binders that fill those statements
 * from the object's fields. Rows are keyed by the auto-increment _id column, kept in the object's
 * id field. One name does not match: the description field is written to and read from the title2
 * column, and no column is named description. The index order in each binder must follow the
 * column order in its SQL string.
 */
package cz.seltevex.sluzby.core.model.orneodao;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class HomeImage_Table extends ModelAdapter<HomeImage> {
  public static final Property<Long> _id = new Property<Long>(HomeImage.class, "_id");

  public static final Property<Long> configId = new Property<Long>(HomeImage.class, "configId");

  public static final Property<String> url = new Property<String>(HomeImage.class, "url");

  public static final Property<String> title = new Property<String>(HomeImage.class, "title");

  /**
   * Column property for the model's description field, so queries filtering on the description
   * must use title2.
   */
  public static final Property<String> title2 = new Property<String>(HomeImage.class, "title2");

  public static final Property<String> description2 = new Property<String>(HomeImage.class, "description2");

  public static final Property<String> logoUrl = new Property<String>(HomeImage.class, "logoUrl");

  public static final Property<String> targetUrl = new Property<String>(HomeImage.class, "targetUrl");

  public static final Property<String> targetAction = new Property<String>(HomeImage.class, "targetAction");

  /**
   * Same order as the columns in getCreationQuery; getAllColumnProperties returns this shared
   * array itself.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{_id,configId,url,title,title2,description2,logoUrl,targetUrl,targetAction};

  public HomeImage_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<HomeImage> getModelClass() {
    return HomeImage.class;
  }

  @Override
  public final String getTableName() {
    return "`HomeImage`";
  }

  @Override
  public final HomeImage newInstance() {
    return new HomeImage();
  }

  @Override
  public final Property getProperty(String name) {
    // Names are compared in backticked form, so "url" and "`url`" both resolve. There is no
    // "description" case, so that name throws like any unknown column.
    final String quotedName = QueryBuilder.quoteIfNeeded(name);
    switch (quotedName) {
      case "`_id`":
        return _id;
      case "`configId`":
        return configId;
      case "`url`":
        return url;
      case "`title`":
        return title;
      case "`title2`":
        return title2;
      case "`description2`":
        return description2;
      case "`logoUrl`":
        return logoUrl;
      case "`targetUrl`":
        return targetUrl;
      case "`targetAction`":
        return targetAction;
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final void updateAutoIncrement(HomeImage model, Number id) {
    // Keeps the id SQLite assigned on insert, so update, delete and exists can find the row by
    // _id.
    model.id = id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(HomeImage model) {
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "_id";
  }

  @Override
  public final ModelSaver<HomeImage> createSingleModelSaver() {
    // Pairs with getInsertStatementQuery, which leaves _id out, and with updateAutoIncrement,
    // which stores the assigned id.
    return new AutoIncrementModelSaver<HomeImage>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues contentValues, HomeImage model) {
    // No _id here, so AUTOINCREMENT picks it; null fields are stored as SQL NULL.
    contentValues.put("`configId`", model.configId);
    contentValues.put("`url`", model.url);
    contentValues.put("`title`", model.title);
    // The description field is saved under the title2 key, matching the title2 column in
    // getCreationQuery.
    contentValues.put("`title2`", model.description);
    contentValues.put("`description2`", model.description2);
    contentValues.put("`logoUrl`", model.logoUrl);
    contentValues.put("`targetUrl`", model.targetUrl);
    contentValues.put("`targetAction`", model.targetAction);
  }

  @Override
  public final void bindToContentValues(ContentValues contentValues, HomeImage model) {
    contentValues.put("`_id`", model.id);
    bindToInsertValues(contentValues, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, HomeImage model, int start) {
    // Eight fields offset by start. Start 0 fills getInsertStatementQuery at 1 to 8: configId at
    // 1, description at 4 for title2, targetAction at 8. Start 1 fills places 2 to 9 of
    // getCompiledStatementQuery after _id.
    statement.bindNumberOrNull(1 + start, model.configId);
    statement.bindStringOrNull(2 + start, model.url);
    statement.bindStringOrNull(3 + start, model.title);
    statement.bindStringOrNull(4 + start, model.description);
    statement.bindStringOrNull(5 + start, model.description2);
    statement.bindStringOrNull(6 + start, model.logoUrl);
    statement.bindStringOrNull(7 + start, model.targetUrl);
    statement.bindStringOrNull(8 + start, model.targetAction);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, HomeImage model) {
    // Place 1 is _id in getCompiledStatementQuery, so the insert fields shift by one.
    statement.bindNumberOrNull(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, HomeImage model) {
    // Ten places in getUpdateStatementQuery order: 1 to 9 are the SET list, beginning with _id,
    // and 10 is the WHERE key. So id is bound at both 1 and 10.
    statement.bindNumberOrNull(1, model.id);
    statement.bindNumberOrNull(2, model.configId);
    statement.bindStringOrNull(3, model.url);
    statement.bindStringOrNull(4, model.title);
    // Place 5 is title2 in the update query, so description fills it.
    statement.bindStringOrNull(5, model.description);
    statement.bindStringOrNull(6, model.description2);
    statement.bindStringOrNull(7, model.logoUrl);
    statement.bindStringOrNull(8, model.targetUrl);
    statement.bindStringOrNull(9, model.targetAction);
    statement.bindNumberOrNull(10, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, HomeImage model) {
    // Fills the only placeholder, the _id key in getDeleteStatementQuery.
    statement.bindNumberOrNull(1, model.id);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `HomeImage`(`configId`,`url`,`title`,`title2`,`description2`,`logoUrl`,`targetUrl`,`targetAction`) VALUES (?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `HomeImage`(`_id`,`configId`,`url`,`title`,`title2`,`description2`,`logoUrl`,`targetUrl`,`targetAction`) VALUES (?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `HomeImage` SET `_id`=?,`configId`=?,`url`=?,`title`=?,`title2`=?,`description2`=?,`logoUrl`=?,`targetUrl`=?,`targetAction`=? WHERE `_id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `HomeImage` WHERE `_id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes the call a no-op for an existing table; AUTOINCREMENT keeps SQLite from
    // reusing a deleted row's _id.
    return "CREATE TABLE IF NOT EXISTS `HomeImage`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `configId` INTEGER, `url` TEXT, `title` TEXT, `title2` TEXT, `description2` TEXT, `logoUrl` TEXT, `targetUrl` TEXT, `targetAction` TEXT)";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, HomeImage model) {
    // The null default turns a NULL _id or configId into null rather than 0.
    model.id = cursor.getLongOrDefault("_id",null);
    model.configId = cursor.getLongOrDefault("configId",null);
    model.url = cursor.getStringOrDefault("url");
    model.title = cursor.getStringOrDefault("title");
    // The title2 column is read back into description, mirroring the write side.
    model.description = cursor.getStringOrDefault("title2");
    model.description2 = cursor.getStringOrDefault("description2");
    model.logoUrl = cursor.getStringOrDefault("logoUrl");
    model.targetUrl = cursor.getStringOrDefault("targetUrl");
    model.targetAction = cursor.getStringOrDefault("targetAction");
  }

  @Override
  public final boolean exists(HomeImage model, DatabaseWrapper wrapper) {
    // An id of 0 or below gives false without a query. A null or positive id counts rows matching
    // the _id clause.
    return ((((model.id != null && model.id > 0) || model.id == null)) && SQLite.selectCountOf()
    .from(HomeImage.class).where(getPrimaryConditionClause(model)).hasData(wrapper));
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(HomeImage model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(_id.eq(model.id));
    return clause;
  }
}
