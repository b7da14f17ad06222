/*
 * Maps CategoryItem objects to and from the SQLite table CategoryItem for DBFlow. It supplies the
 * column properties, the SQL for create, insert, update and delete, and binders that fill those
 * statements' placeholders from the object's fields. The index order in each binder must follow
 * the column order in its SQL string. Rows are keyed by the auto-increment _id column, held in the
 * object's id field, and loadFromCursor copies a row back into an object.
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

public final class CategoryItem_Table extends ModelAdapter<CategoryItem> {
  /**
   * _id is the primary key column, but its value lives in the model's id field.
   */
  public static final Property<Long> _id = new Property<Long>(CategoryItem.class, "_id");

  public static final Property<String> type = new Property<String>(CategoryItem.class, "type");

  public static final Property<String> uid = new Property<String>(CategoryItem.class, "uid");

  public static final Property<String> url = new Property<String>(CategoryItem.class, "url");

  public static final Property<String> title = new Property<String>(CategoryItem.class, "title");

  public static final Property<Long> parentId = new Property<Long>(CategoryItem.class, "parentId");

  /**
   * Same order as the columns in getCreationQuery; getAllColumnProperties hands out this one
   * shared array, not a copy.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{_id,type,uid,url,title,parentId};

  public CategoryItem_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<CategoryItem> getModelClass() {
    return CategoryItem.class;
  }

  @Override
  public final String getTableName() {
    return "`CategoryItem`";
  }

  @Override
  public final CategoryItem newInstance() {
    return new CategoryItem();
  }

  @Override
  public final Property getProperty(String name) {
    // The cases are written in backticked form, so the name is quoted first and both "title" and
    // "`title`" resolve to title; any other name, such as another table's column, throws.
    final String quotedName = QueryBuilder.quoteIfNeeded(name);
    switch (quotedName) {
      case "`_id`":
        return _id;
      case "`type`":
        return type;
      case "`uid`":
        return uid;
      case "`url`":
        return url;
      case "`title`":
        return title;
      case "`parentId`":
        return parentId;
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final void updateAutoIncrement(CategoryItem model, Number id) {
    model.id = id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(CategoryItem model) {
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "_id";
  }

  @Override
  public final ModelSaver<CategoryItem> createSingleModelSaver() {
    // Works with getInsertStatementQuery, which leaves _id out so SQLite picks it, and with
    // updateAutoIncrement, which keeps the picked value.
    return new AutoIncrementModelSaver<CategoryItem>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues contentValues, CategoryItem model) {
    // _id is left out so AUTOINCREMENT chooses it; a null field goes in as SQL NULL.
    contentValues.put("`type`", model.type);
    contentValues.put("`uid`", model.uid);
    contentValues.put("`url`", model.url);
    contentValues.put("`title`", model.title);
    contentValues.put("`parentId`", model.parentId);
  }

  @Override
  public final void bindToContentValues(ContentValues contentValues, CategoryItem model) {
    contentValues.put("`_id`", model.id);
    bindToInsertValues(contentValues, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, CategoryItem model, int start) {
    // Indices are offset by start. With start 0 they fill getInsertStatementQuery: type at 1
    // through parentId at 5. With start 1 they fill places 2 to 6 of getCompiledStatementQuery.
    statement.bindStringOrNull(1 + start, model.type);
    statement.bindStringOrNull(2 + start, model.uid);
    statement.bindStringOrNull(3 + start, model.url);
    statement.bindStringOrNull(4 + start, model.title);
    statement.bindNumberOrNull(5 + start, model.parentId);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, CategoryItem model) {
    // Place 1 is _id in getCompiledStatementQuery, so the other five fields follow with start 1.
    statement.bindNumberOrNull(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, CategoryItem model) {
    // Seven places in getUpdateStatementQuery order: 1 to 6 are the SET list, starting with _id
    // itself, and 7 is the WHERE key. That is why id is bound twice, and the row keeps its key.
    statement.bindNumberOrNull(1, model.id);
    statement.bindStringOrNull(2, model.type);
    statement.bindStringOrNull(3, model.uid);
    statement.bindStringOrNull(4, model.url);
    statement.bindStringOrNull(5, model.title);
    statement.bindNumberOrNull(6, model.parentId);
    statement.bindNumberOrNull(7, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, CategoryItem model) {
    statement.bindNumberOrNull(1, model.id);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `CategoryItem`(`type`,`uid`,`url`,`title`,`parentId`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `CategoryItem`(`_id`,`type`,`uid`,`url`,`title`,`parentId`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `CategoryItem` SET `_id`=?,`type`=?,`uid`=?,`url`=?,`title`=?,`parentId`=? WHERE `_id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `CategoryItem` WHERE `_id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes the call harmless for an existing table; AUTOINCREMENT keeps SQLite from
    // reusing the _id of a deleted row.
    return "CREATE TABLE IF NOT EXISTS `CategoryItem`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `type` TEXT, `uid` TEXT, `url` TEXT, `title` TEXT, `parentId` INTEGER)";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, CategoryItem model) {
    // The null default turns a NULL _id or parentId into null rather than 0.
    model.id = cursor.getLongOrDefault("_id",null);
    model.type = cursor.getStringOrDefault("type");
    model.uid = cursor.getStringOrDefault("uid");
    model.url = cursor.getStringOrDefault("url");
    model.title = cursor.getStringOrDefault("title");
    model.parentId = cursor.getLongOrDefault("parentId",null);
  }

  @Override
  public final boolean exists(CategoryItem model, DatabaseWrapper wrapper) {
    // An id of 0 or below gives false with no query. A null or positive id runs a count query on
    // the _id clause and is true only if a row matches.
    return ((((model.id != null && model.id > 0) || model.id == null)) && SQLite.selectCountOf()
    .from(CategoryItem.class).where(getPrimaryConditionClause(model)).hasData(wrapper));
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(CategoryItem model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(_id.eq(model.id));
    return clause;
  }
}
