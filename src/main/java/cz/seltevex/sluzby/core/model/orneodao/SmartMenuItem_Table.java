/*
 * Maps SmartMenuItem objects to rows of the `MenuItems` SQLite table for DBFlow. The static
 * properties name the eight columns, and the SQL strings and bind methods use them in one fixed
 * order: _id, parentId, type, action, url, title, icon, badge. The insert path leaves _id out so
 * SQLite assigns it, and the saver then writes the new key back through updateAutoIncrement.
 * Update, delete and exists all find a row by _id through getPrimaryConditionClause, and
 * loadFromCursor reads a row back by column name.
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

public final class SmartMenuItem_Table extends ModelAdapter<SmartMenuItem> {

    /**
     * Primary Key
     */
    public static final Property<Long> _id = new Property<Long>(SmartMenuItem.class, "_id");

    public static final Property<Long> parentId = new Property<Long>(SmartMenuItem.class, "parentId");

    public static final Property<String> type = new Property<String>(SmartMenuItem.class, "type");

    public static final Property<String> action = new Property<String>(SmartMenuItem.class, "action");

    public static final Property<String> url = new Property<String>(SmartMenuItem.class, "url");

    public static final Property<String> title = new Property<String>(SmartMenuItem.class, "title");

    public static final Property<String> icon = new Property<String>(SmartMenuItem.class, "icon");

    public static final Property<Integer> badge = new Property<Integer>(SmartMenuItem.class, "badge");

    /**
     * Same order as the columns in getCreationQuery, so callers that walk this array see the
     * table's column layout.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{_id, parentId, type, action, url, title, icon, badge};

    public SmartMenuItem_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<SmartMenuItem> getModelClass() {
        return SmartMenuItem.class;
    }

    @Override
    public final String getTableName() {
        return "`MenuItems`";
    }

    @Override
    public final SmartMenuItem newInstance() {
        return new SmartMenuItem();
    }

    @Override
    @SuppressWarnings({"unchecked", "cast"})
    public final Property getProperty(String columnName) {
        // Unquoted names are wrapped in backticks so that both "badge" and "`badge`" reach the
        // "`badge`" case; a name with no matching case throws below.
        columnName = QueryBuilder.quoteIfNeeded(columnName);
        switch (columnName) {
            case "`_id`": {
                return _id;
            }
            case "`parentId`": {
                return parentId;
            }
            case "`type`": {
                return type;
            }
            case "`action`": {
                return action;
            }
            case "`url`": {
                return url;
            }
            case "`title`": {
                return title;
            }
            case "`icon`": {
                return icon;
            }
            case "`badge`": {
                return badge;
            }
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    @Override
    public final void updateAutoIncrement(SmartMenuItem model, Number id) {
        // The saver supplies the new row id as a generic Number, so it is narrowed to the Long
        // field here.
        model.id = id.longValue();
    }

    @Override
    public final Number getAutoIncrementingId(SmartMenuItem model) {
        return model.id;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final String getAutoIncrementingColumnName() {
        return "_id";
    }

    @Override
    public final ModelSaver<SmartMenuItem> createSingleModelSaver() {
        // DBFlow's auto-increment saver uses the statements below and hands the id SQLite
        // generates back to updateAutoIncrement, so the model holds its key after an insert.
        return new AutoIncrementModelSaver<SmartMenuItem>();
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final void bindToInsertValues(ContentValues values, SmartMenuItem model) {
        // _id is left out here, unlike in bindToContentValues, so an insert built from these
        // values lets SQLite pick the key.
        values.put("`parentId`", model.getParentId());
        values.put("`type`", model.getType());
        values.put("`action`", model.getAction());
        values.put("`url`", model.getUrl());
        values.put("`title`", model.getTitle());
        values.put("`icon`", model.icon);
        values.put("`badge`", model.badge);
    }

    @Override
    public final void bindToContentValues(ContentValues values, SmartMenuItem model) {
        // Puts _id first and then reuses the insert binding, so this set names all eight columns.
        values.put("`_id`", model.id);
        bindToInsertValues(values, model);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, SmartMenuItem model, int start) {
        // The start offset shifts every position: getInsertStatementQuery binds with start 0 to
        // fill parameters 1 to 7, while bindToStatement passes 1 so the same values fill 2 to 8
        // after _id.
        statement.bindNumberOrNull(1 + start, model.getParentId());
        statement.bindStringOrNull(2 + start, model.getType());
        statement.bindStringOrNull(3 + start, model.getAction());
        statement.bindStringOrNull(4 + start, model.getUrl());
        statement.bindStringOrNull(5 + start, model.getTitle());
        statement.bindStringOrNull(6 + start, model.icon);
        statement.bindNumberOrNull(7 + start, model.badge);
    }

    @Override
    public final void bindToStatement(DatabaseStatement statement, SmartMenuItem model) {
        // Parameter 1 is the `_id` slot that getCompiledStatementQuery lists first, which is why
        // the remaining columns are bound from offset 1.
        statement.bindNumberOrNull(1, model.id);
        bindToInsertStatement(statement, model, 1);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, SmartMenuItem model) {
        // The update has nine parameters: 1 to 8 are the SET values in column order, and 9 is the
        // WHERE `_id`=?. The id is therefore bound twice, at positions 1 and 9.
        statement.bindNumberOrNull(1, model.id);
        statement.bindNumberOrNull(2, model.getParentId());
        statement.bindStringOrNull(3, model.getType());
        statement.bindStringOrNull(4, model.getAction());
        statement.bindStringOrNull(5, model.getUrl());
        statement.bindStringOrNull(6, model.getTitle());
        statement.bindStringOrNull(7, model.icon);
        statement.bindNumberOrNull(8, model.badge);
        statement.bindNumberOrNull(9, model.id);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, SmartMenuItem model) {
        statement.bindNumberOrNull(1, model.id);
    }

    @Override
    public final String getInsertStatementQuery() {
        // Seven placeholders, filled by bindToInsertStatement with start 0, and no `_id` column.
        return "INSERT INTO `MenuItems`(`parentId`,`type`,`action`,`url`,`title`,`icon`,`badge`) VALUES (?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `MenuItems`(`_id`,`parentId`,`type`,`action`,`url`,`title`,`icon`,`badge`) VALUES (?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `MenuItems` SET `_id`=?,`parentId`=?,`type`=?,`action`=?,`url`=?,`title`=?,`icon`=?,`badge`=? WHERE `_id`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `MenuItems` WHERE `_id`=?";
    }

    @Override
    public final String getCreationQuery() {
        // AUTOINCREMENT on the INTEGER PRIMARY KEY makes SQLite assign each new key above every
        // key the table has used before.
        return "CREATE TABLE IF NOT EXISTS `MenuItems`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `parentId` INTEGER, `type` TEXT, `action` TEXT, `url` TEXT, `title` TEXT, `icon` TEXT, `badge` INTEGER)";
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, SmartMenuItem model) {
        // The null defaults keep missing or NULL values as null in the boxed id, parentId and
        // badge fields rather than turning them into zero.
        model.id = cursor.getLongOrDefault("_id", null);
        model.setParentId(cursor.getLongOrDefault("parentId", null));
        model.setType(cursor.getStringOrDefault("type"));
        model.setAction(cursor.getStringOrDefault("action"));
        model.setUrl(cursor.getStringOrDefault("url"));
        model.setTitle(cursor.getStringOrDefault("title"));
        model.icon = cursor.getStringOrDefault("icon");
        model.badge = cursor.getIntOrDefault("badge", null);
    }

    @Override
    public final boolean exists(SmartMenuItem model, DatabaseWrapper wrapper) {
        // An id of zero or below returns false without a query. A positive id counts rows matching
        // the primary clause, so an id of 5 is true only if a row with `_id` 5 exists. A null id
        // also goes on to the count query.
        return ((model.id != null && model.id > 0)
        || (model.id == null)) && SQLite.selectCountOf()
        .from(SmartMenuItem.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(SmartMenuItem model) {
        OperatorGroup clause = OperatorGroup.clause();
        // The key is the single `_id` column, and update, delete and exists all use this clause.
        clause.and(_id.eq(model.id));
        return clause;
    }

}
