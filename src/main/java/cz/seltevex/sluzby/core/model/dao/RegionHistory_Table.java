/*
 * Maps RegionHistory objects to and from the `RegionHistory` SQLite table as a DBFlow model
 * adapter. The Property constants let callers build typed queries. The SQL strings define the
 * insert, update, delete and create statements. The bind methods fill each statement's
 * placeholders in that statement's column order, and loadFromCursor reads a row back into a model
 * by column name. Rows are keyed by `_id`, which exists, update, delete and
 * getPrimaryConditionClause all match against the model's id field.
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

public final class RegionHistory_Table extends ModelAdapter<RegionHistory> {

    /**
     * Each constant names one column for query building; the names must match those in
     * getCreationQuery exactly, including case.
     */
    public static final Property<String> title = new Property<>(RegionHistory.class, "title");

    public static final Property<String> value = new Property<>(RegionHistory.class, "value");

    public static final Property<String> nameForSearch = new Property<>(RegionHistory.class, "nameForSearch");

    public static final Property<String> suggestDataType = new Property<>(RegionHistory.class, "suggestDataType");

    public static final Property<String> type = new Property<>(RegionHistory.class, "type");

    public static final Property<String> alternativesForSearch = new Property<>(RegionHistory.class, "alternativesForSearch");

    public static final Property<String> alternativesDb = new Property<>(RegionHistory.class, "alternativesDb");

    /**
     * The column is `_id` but the model field it maps to is `id`, so queries use this constant
     * rather than the field name.
     */
    public static final Property<Long> _id = new Property<>(RegionHistory.class, "_id");

    /**
     * Unlike the other columns this one is capitalised, and it maps to the lower-case model field
     * `timestamp`.
     */
    public static final Property<Long> Timestamp = new Property<>(RegionHistory.class, "Timestamp");

    /**
     * The order matches the column list of the insert statement, `_id` and `Timestamp` coming
     * last.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{title, value, nameForSearch, suggestDataType, type, alternativesForSearch, alternativesDb, _id, Timestamp};

    public RegionHistory_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<RegionHistory> getModelClass() {
        return RegionHistory.class;
    }

    @Override
    public final String getTableName() {
        return "`RegionHistory`";
    }

    @Override
    public final RegionHistory newInstance() {
        return new RegionHistory();
    }

    @Override
    public final Property getProperty(String name) {
        // Quoting first lets both a bare name such as "title" and an already quoted "`title`"
        // reach the same case below.
        String column = QueryBuilder.quoteIfNeeded(name);

        switch (column) {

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


            case "`Timestamp`":
                return Timestamp;


            default:
                // An unknown column throws rather than returning null, so a name meant for another
                // table fails at once.
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final void bindToInsertValues(ContentValues values, RegionHistory model) {
        // Keys carry the same backtick quoting as the SQL strings.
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
    public final void bindToInsertStatement(DatabaseStatement statement, RegionHistory model, int start) {
        // The start offset lets the caller place these nine values after arguments it has already
        // bound; statement indices are 1-based, so with start 0 title goes to 1 and Timestamp to
        // 9.
        statement.bindStringOrNull(start + 1, model.title);

        statement.bindStringOrNull(start + 2, model.value);

        statement.bindStringOrNull(start + 3, model.nameForSearch);

        statement.bindStringOrNull(start + 4, model.suggestDataType);

        statement.bindStringOrNull(start + 5, model.type);

        statement.bindStringOrNull(start + 6, model.alternativesForSearch);

        statement.bindStringOrNull(start + 7, model.alternativesDb);

        // A null id binds SQL NULL; because `_id` is an INTEGER primary key, SQLite then assigns
        // the row id itself.
        statement.bindNumberOrNull(start + 8, model.id);

        statement.bindLong(start + 9, model.timestamp);

    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, RegionHistory model) {
        // Indices 1 to 9 follow the SET list of getUpdateStatementQuery in order.
        statement.bindStringOrNull(1, model.title);

        statement.bindStringOrNull(2, model.value);

        statement.bindStringOrNull(3, model.nameForSearch);

        statement.bindStringOrNull(4, model.suggestDataType);

        statement.bindStringOrNull(5, model.type);

        statement.bindStringOrNull(6, model.alternativesForSearch);

        statement.bindStringOrNull(7, model.alternativesDb);

        statement.bindNumberOrNull(8, model.id);

        statement.bindLong(9, model.timestamp);

        // The tenth placeholder is the WHERE `_id`, so the update targets the row with the model's
        // current id, and the SET rewrites `_id` to that same value.
        statement.bindNumberOrNull(10, model.id);

    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, RegionHistory model) {
        // Only the key is bound, matching the single placeholder of getDeleteStatementQuery.
        statement.bindNumberOrNull(1, model.id);

    }

    @Override
    public final String getCompiledStatementQuery() {
        // Placeholder order here is the order bindToInsertStatement relies on; adding or moving a
        // column means changing both.
        return "INSERT INTO `RegionHistory`(`title`,`value`,`nameForSearch`,`suggestDataType`,`type`,`alternativesForSearch`,`alternativesDb`,`_id`,`Timestamp`) VALUES (?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `RegionHistory` SET `title`=?,`value`=?,`nameForSearch`=?,`suggestDataType`=?,`type`=?,`alternativesForSearch`=?,`alternativesDb`=?,`_id`=?,`Timestamp`=? WHERE `_id`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `RegionHistory` WHERE `_id`=?";
    }

    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS makes running this against an existing database a no-op, so it does not
        // change an older table's columns.
        return "CREATE TABLE IF NOT EXISTS `RegionHistory`(`title` TEXT, `value` TEXT, `nameForSearch` TEXT, `suggestDataType` TEXT, `type` TEXT, `alternativesForSearch` TEXT, `alternativesDb` TEXT, `_id` INTEGER, `Timestamp` INTEGER, PRIMARY KEY(`_id`))";
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, RegionHistory model) {
        // Values are read by column name, so the order of columns in the cursor does not matter.
        model.title = cursor.getStringOrDefault("title");
        model.value = cursor.getStringOrDefault("value");
        model.nameForSearch = cursor.getStringOrDefault("nameForSearch");
        model.suggestDataType = cursor.getStringOrDefault("suggestDataType");
        model.type = cursor.getStringOrDefault("type");
        model.alternativesForSearch = cursor.getStringOrDefault("alternativesForSearch");
        model.alternativesDb = cursor.getStringOrDefault("alternativesDb");
        // The explicit null default keeps id null, rather than a number, when `_id` is NULL or
        // absent.
        model.id = cursor.getLongOrDefault("_id", null);
        model.timestamp = cursor.getLongOrDefault("Timestamp");
    }

    @Override
    public final boolean exists(RegionHistory model, DatabaseWrapper wrapper) {
        // Counts the rows matching this model's `_id`, so it is true only when a row with that key
        // is already stored.
        return SQLite.selectCountOf()
                .from(RegionHistory.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(RegionHistory model) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(_id.eq(model.id));
        return clause;
    }
}
