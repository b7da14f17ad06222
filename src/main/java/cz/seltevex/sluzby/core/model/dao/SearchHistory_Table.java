/*
 * Maps SearchHistory objects to and from the `SearchHistory` SQLite table as a DBFlow model
 * adapter. Column names are snake_case while the model fields are camelCase, so all access goes
 * through the constants and binders here. The `type` enum is stored as its constant name in a TEXT
 * column and converted back when a row is loaded. Rows are keyed by `_id`, which exists, update,
 * delete and getPrimaryConditionClause all match against.
 */
package cz.seltevex.sluzby.core.model.dao;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.WrapperProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class SearchHistory_Table extends ModelAdapter<SearchHistory> {

    public static final Property<Long> _id = new Property<>(SearchHistory.class, "_id");

    /**
     * Column names differ from the field names (`category_title` holds categoryTitle), so queries
     * must use these constants.
     */
    public static final Property<String> category_title = new Property<>(SearchHistory.class, "category_title");

    public static final Property<String> category_value = new Property<>(SearchHistory.class, "category_value");

    public static final Property<String> locality_title = new Property<>(SearchHistory.class, "locality_title");

    public static final Property<String> locality_value = new Property<>(SearchHistory.class, "locality_value");

    public static final Property<Long> timestamp = new Property<>(SearchHistory.class, "timestamp");

    /**
     * A wrapper property because the column holds a String while the model field is a
     * SuggestDataType enum.
     */
    public static final WrapperProperty<String, BaseSuggestData.SuggestDataType> type = new WrapperProperty<>(SearchHistory.class, "type");

    /**
     * The order matches the column list of the insert statement, starting with `_id`.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{_id, category_title, category_value, locality_title, locality_value, timestamp, type};

    public SearchHistory_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<SearchHistory> getModelClass() {
        return SearchHistory.class;
    }

    @Override
    public final String getTableName() {
        return "`SearchHistory`";
    }

    @Override
    public final SearchHistory newInstance() {
        return new SearchHistory();
    }

    @Override
    public final Property getProperty(String name) {
        // Quoting first lets both "type" and "`type`" reach the same case.
        String column = QueryBuilder.quoteIfNeeded(name);

        switch (column) {

            case "`_id`":
                return _id;


            case "`category_title`":
                return category_title;


            case "`category_value`":
                return category_value;


            case "`locality_title`":
                return locality_title;


            case "`locality_value`":
                return locality_value;


            case "`timestamp`":
                return timestamp;


            case "`type`":
                return type;


            default:
                // An unknown column throws rather than returning null.
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final void bindToInsertValues(ContentValues values, SearchHistory model) {
        values.put("`_id`", model.id);

        values.put("`category_title`", model.categoryTitle);

        values.put("`category_value`", model.categoryValue);

        values.put("`locality_title`", model.localityTitle);

        values.put("`locality_value`", model.localityValue);

        // timestamp is a primitive long, so it is never NULL in the table.
        values.put("`timestamp`", model.timestamp);

        // The enum is stored by name(). Renaming a constant leaves older rows with a name that
        // loadFromCursor cannot resolve, and those rows then load with a null type.
        values.put("`type`", model.type != null ? model.type.name() : null);

    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, SearchHistory model, int start) {
        // start shifts every index past arguments the caller has already bound; with start 0 `_id`
        // goes to 1 and `type` to 7.
        statement.bindNumberOrNull(start + 1, model.id);

        statement.bindStringOrNull(start + 2, model.categoryTitle);

        statement.bindStringOrNull(start + 3, model.categoryValue);

        statement.bindStringOrNull(start + 4, model.localityTitle);

        statement.bindStringOrNull(start + 5, model.localityValue);

        statement.bindLong(start + 6, model.timestamp);

        statement.bindStringOrNull(start + 7, model.type != null ? model.type.name() : null);

    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, SearchHistory model) {
        // Indices 1 to 7 follow the SET list of getUpdateStatementQuery.
        statement.bindNumberOrNull(1, model.id);

        statement.bindStringOrNull(2, model.categoryTitle);

        statement.bindStringOrNull(3, model.categoryValue);

        statement.bindStringOrNull(4, model.localityTitle);

        statement.bindStringOrNull(5, model.localityValue);

        statement.bindLong(6, model.timestamp);

        statement.bindStringOrNull(7, model.type != null ? model.type.name() : null);

        // The eighth placeholder is the WHERE `_id`, so the row updated is the one with the
        // model's current id.
        statement.bindNumberOrNull(8, model.id);

    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, SearchHistory model) {
        // A null id binds NULL, which matches no row under `_id`=?, so nothing is deleted.
        statement.bindNumberOrNull(1, model.id);

    }

    @Override
    public final String getCompiledStatementQuery() {
        // Placeholder order here is what bindToInsertStatement follows; both must change together.
        return "INSERT INTO `SearchHistory`(`_id`,`category_title`,`category_value`,`locality_title`,`locality_value`,`timestamp`,`type`) VALUES (?,?,?,?,?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `SearchHistory` SET `_id`=?,`category_title`=?,`category_value`=?,`locality_title`=?,`locality_value`=?,`timestamp`=?,`type`=? WHERE `_id`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `SearchHistory` WHERE `_id`=?";
    }

    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS makes repeated creation a no-op; `type` is TEXT because it stores enum
        // names.
        return "CREATE TABLE IF NOT EXISTS `SearchHistory`(`_id` INTEGER, `category_title` TEXT, `category_value` TEXT, `locality_title` TEXT, `locality_value` TEXT, `timestamp` INTEGER, `type` TEXT, PRIMARY KEY(`_id`))";
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, SearchHistory model) {
        // The explicit null default keeps id null when `_id` is NULL or absent.
        model.id = cursor.getLongOrDefault("_id", null);
        model.categoryTitle = cursor.getStringOrDefault("category_title");
        model.categoryValue = cursor.getStringOrDefault("category_value");
        model.localityTitle = cursor.getStringOrDefault("locality_title");
        model.localityValue = cursor.getStringOrDefault("locality_value");
        model.timestamp = cursor.getLongOrDefault("timestamp");

        // getColumnIndex gives -1 when the cursor has no such column, for example in a projection
        // without `type`.
        int index_type = cursor.getColumnIndex("type");
        if (index_type != -1 && !cursor.isNull(index_type)) {
            try {
                // valueOf throws IllegalArgumentException for a name not in the enum; that is
                // caught so one stale row does not stop loading.
                model.type = BaseSuggestData.SuggestDataType.valueOf(cursor.getString(index_type));
            } catch (java.lang.IllegalArgumentException e) {
                model.type = null;
            }
        } else {
            model.type = null;
        }
    }

    @Override
    public final boolean exists(SearchHistory model, DatabaseWrapper wrapper) {
        // True only when a row with this model's `_id` is already stored.
        return SQLite.selectCountOf()
                .from(SearchHistory.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(SearchHistory model) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(_id.eq(model.id));
        return clause;
    }
}
