/*
 * Maps AppColors objects to and from the `AppColors` SQLite table for DBFlow, with an
 * auto-incrementing `_id` key that the library writes back into `model.id` after an insert. Most
 * model fields are stored under a column name with "Color" appended, for example `accent` as
 * `accentColor`. The Boolean `isHomeBackgroundTransparent` is kept as an INTEGER through the
 * BooleanConverter that the database holder supplies. There are two insert forms:
 * getInsertStatementQuery leaves out `_id` so SQLite assigns it, and getCompiledStatementQuery
 * includes it. bindToInsertStatement serves both through its `start` offset. Every binder has to
 * keep the column order of the query string it fills.
 */
package cz.seltevex.sluzby.core.model.orneodao;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.BooleanConverter;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * The adapter must be built with a DatabaseHolder that has a Boolean converter registered. The
 * constructor casts that converter to BooleanConverter, and the transparency column cannot be
 * converted without it.
 */
public final class AppColors_Table extends ModelAdapter<AppColors> {
  /**
   * Typed {@link Property} for {@link AppColors#id}
   */
  public static final Property<Long> _id = new Property<Long>(AppColors.class, "_id");

  /**
   * Typed {@link Property} for {@link AppColors#accent}
   */
  public static final Property<String> accentColor = new Property<String>(AppColors.class, "accentColor");

  /**
   * Typed {@link Property} for {@link AppColors#barBackground}
   */
  public static final Property<String> barBackgroundColor = new Property<String>(AppColors.class, "barBackgroundColor");

  /**
   * Typed {@link Property} for {@link AppColors#barIcon}
   */
  public static final Property<String> barIconColor = new Property<String>(AppColors.class, "barIconColor");

  /**
   * Typed {@link Property} for {@link AppColors#barFont}
   */
  public static final Property<String> barFontColor = new Property<String>(AppColors.class, "barFontColor");

  /**
   * Typed {@link Property} for {@link AppColors#homeFont}
   */
  public static final Property<String> homeFontColor = new Property<String>(AppColors.class, "homeFontColor");

  /**
   * Typed {@link Property} for {@link AppColors#homeBackground}
   */
  public static final Property<String> homeBackgroundColor = new Property<String>(AppColors.class, "homeBackgroundColor");

  /**
   * Typed {@link Property} for {@link AppColors#homeTitle}
   */
  public static final Property<String> homeTitleColor = new Property<String>(AppColors.class, "homeTitleColor");

  /**
   * Typed {@link Property} for {@link AppColors#homeDescription}
   */
  public static final Property<String> homeDescriptionColor = new Property<String>(AppColors.class, "homeDescriptionColor");

  /**
   * Typed {@link Property} for {@link AppColors#homeDescription2}
   */
  public static final Property<String> homeDescription2Color = new Property<String>(AppColors.class, "homeDescription2Color");

  /**
   * Typed {@link Property} for {@link AppColors#isHomeBackgroundTransparent}
   */
  public static final TypeConvertedProperty<Integer, Boolean> isHomeBackgroundTransparentColor = new TypeConvertedProperty<Integer, Boolean>(AppColors.class, "isHomeBackgroundTransparentColor", true,
  new TypeConvertedProperty.TypeConverterGetter() {
    // The property is static and cannot reach an instance field directly, so it looks up the
    // registered AppColors_Table adapter through FlowManager and borrows that adapter's converter.
    @Override
    public TypeConverter getTypeConverter(Class<?> modelClass) {
      AppColors_Table adapter = (AppColors_Table)
          FlowManager.getInstanceAdapter(modelClass);
      return adapter.booleanConverter;
    }
  });

  /**
   * The order here follows getCompiledStatementQuery and the CREATE TABLE definition, with `_id`
   * first.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{_id,accentColor,barBackgroundColor,barIconColor,barFontColor,homeFontColor,homeBackgroundColor,homeTitleColor,homeDescriptionColor,homeDescription2Color,isHomeBackgroundTransparentColor};

  private final BooleanConverter booleanConverter;

  public AppColors_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    // The converter comes from the holder's registry rather than being created here, so the whole
    // database shares one Boolean mapping.
    booleanConverter = (BooleanConverter) holder.getTypeConverterForClass(Boolean.class);
  }

  @Override
  public final Class<AppColors> getModelClass() {
    return AppColors.class;
  }

  @Override
  public final String getTableName() {
    return "`AppColors`";
  }

  @Override
  public final AppColors newInstance() {
    return new AppColors();
  }

  @Override
  public final Property getProperty(String columnName) {
    // Accepts a column name with or without backticks. Model field names such as "accent" are not
    // column names and land in the throwing default.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`_id`": {
        return _id;
      }
      case "`accentColor`": {
        return accentColor;
      }
      case "`barBackgroundColor`": {
        return barBackgroundColor;
      }
      case "`barIconColor`": {
        return barIconColor;
      }
      case "`barFontColor`": {
        return barFontColor;
      }
      case "`homeFontColor`": {
        return homeFontColor;
      }
      case "`homeBackgroundColor`": {
        return homeBackgroundColor;
      }
      case "`homeTitleColor`": {
        return homeTitleColor;
      }
      case "`homeDescriptionColor`": {
        return homeDescriptionColor;
      }
      case "`homeDescription2Color`": {
        return homeDescription2Color;
      }
      case "`isHomeBackgroundTransparentColor`": {
        return isHomeBackgroundTransparentColor;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(AppColors model, Number id) {
    // The library calls this with the row id produced by an insert, and longValue stores it as the
    // model's key. For example, an insert that gets row id 7 leaves `model.id` equal to 7L.
    model.id = id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(AppColors model) {
    // Returns the key the library checks to see whether the model already carries an
    // auto-increment id. It may be null.
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    // This name is unquoted, unlike the backticked names used in ContentValues and the query
    // strings.
    return "_id";
  }

  @Override
  public final ModelSaver<AppColors> createSingleModelSaver() {
    // Replaces the default saver with the auto-increment one, so inserts go through the path that
    // writes the new key back via updateAutoIncrement.
    return new AutoIncrementModelSaver<AppColors>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, AppColors model) {
    // `_id` is left out, so an insert built from these values lets SQLite pick the key.
    values.put("`accentColor`", model.accent);
    values.put("`barBackgroundColor`", model.barBackground);
    values.put("`barIconColor`", model.barIcon);
    values.put("`barFontColor`", model.barFont);
    values.put("`homeFontColor`", model.homeFont);
    values.put("`homeBackgroundColor`", model.homeBackground);
    values.put("`homeTitleColor`", model.homeTitle);
    values.put("`homeDescriptionColor`", model.homeDescription);
    values.put("`homeDescription2Color`", model.homeDescription2);
    Boolean ishomebackgroundtransparentcolor = model.isHomeBackgroundTransparent;
    // A null flag is stored as NULL. Otherwise the converter turns the Boolean into the Integer
    // kept in the INTEGER column.
    values.put("`isHomeBackgroundTransparentColor`", ishomebackgroundtransparentcolor != null ? booleanConverter.getDBValue(ishomebackgroundtransparentcolor) : null);
  }

  @Override
  public final void bindToContentValues(ContentValues values, AppColors model) {
    // Puts `_id` first and then reuses the insert values, so these ContentValues cover all eleven
    // columns.
    values.put("`_id`", model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, AppColors model,
      int start) {
    // Binds the ten non-key columns at start+1 to start+10. With start 0 they fill the ten
    // placeholders of getInsertStatementQuery. With start 1, as bindToStatement uses, they fill
    // placeholders 2 to 11 of getCompiledStatementQuery.
    statement.bindStringOrNull(start + 1, model.accent);
    statement.bindStringOrNull(start + 2, model.barBackground);
    statement.bindStringOrNull(start + 3, model.barIcon);
    statement.bindStringOrNull(start + 4, model.barFont);
    statement.bindStringOrNull(start + 5, model.homeFont);
    statement.bindStringOrNull(start + 6, model.homeBackground);
    statement.bindStringOrNull(start + 7, model.homeTitle);
    statement.bindStringOrNull(start + 8, model.homeDescription);
    statement.bindStringOrNull(start + 9, model.homeDescription2);
    Boolean ishomebackgroundtransparentcolor = model.isHomeBackgroundTransparent;
    // Same null handling as bindToInsertValues: NULL when the flag is null, otherwise the
    // converter's Integer.
    statement.bindNumberOrNull(start + 10, ishomebackgroundtransparentcolor != null ? booleanConverter.getDBValue(ishomebackgroundtransparentcolor) : null);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, AppColors model) {
    // Takes placeholder 1 for `_id`, which is why the insert binder is called with offset 1.
    statement.bindNumberOrNull(1, model.id);
    bindToInsertStatement(statement,model,1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, AppColors model) {
    // The SET list starts with `_id`, so the key is bound at 1, and the ten value columns follow
    // at 2 to 11.
    statement.bindNumberOrNull(1, model.id);
    statement.bindStringOrNull(2, model.accent);
    statement.bindStringOrNull(3, model.barBackground);
    statement.bindStringOrNull(4, model.barIcon);
    statement.bindStringOrNull(5, model.barFont);
    statement.bindStringOrNull(6, model.homeFont);
    statement.bindStringOrNull(7, model.homeBackground);
    statement.bindStringOrNull(8, model.homeTitle);
    statement.bindStringOrNull(9, model.homeDescription);
    statement.bindStringOrNull(10, model.homeDescription2);
    Boolean ishomebackgroundtransparentcolor = model.isHomeBackgroundTransparent;
    statement.bindNumberOrNull(11, ishomebackgroundtransparentcolor != null ? booleanConverter.getDBValue(ishomebackgroundtransparentcolor) : null);
    // Placeholder 12 is the WHERE `_id`=? filter, giving eleven SET values plus one key match.
    statement.bindNumberOrNull(12, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, AppColors model) {
    statement.bindNumberOrNull(1, model.id);
  }

  @Override
  public final String getInsertStatementQuery() {
    // Ten columns and ten placeholders, with no `_id`.
    return "INSERT INTO `AppColors`(`accentColor`,`barBackgroundColor`,`barIconColor`,`barFontColor`,`homeFontColor`,`homeBackgroundColor`,`homeTitleColor`,`homeDescriptionColor`,`homeDescription2Color`,`isHomeBackgroundTransparentColor`) VALUES (?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Eleven columns, with `_id` first, for inserts that supply their own key.
    return "INSERT INTO `AppColors`(`_id`,`accentColor`,`barBackgroundColor`,`barIconColor`,`barFontColor`,`homeFontColor`,`homeBackgroundColor`,`homeTitleColor`,`homeDescriptionColor`,`homeDescription2Color`,`isHomeBackgroundTransparentColor`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `AppColors` SET `_id`=?,`accentColor`=?,`barBackgroundColor`=?,`barIconColor`=?,`barFontColor`=?,`homeFontColor`=?,`homeBackgroundColor`=?,`homeTitleColor`=?,`homeDescriptionColor`=?,`homeDescription2Color`=?,`isHomeBackgroundTransparentColor`=? WHERE `_id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `AppColors` WHERE `_id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // AUTOINCREMENT on the INTEGER primary key has SQLite hand out ids that are not reused after
    // deletes. The flag is stored as INTEGER because of the Boolean conversion.
    return "CREATE TABLE IF NOT EXISTS `AppColors`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `accentColor` TEXT, `barBackgroundColor` TEXT, `barIconColor` TEXT, `barFontColor` TEXT, `homeFontColor` TEXT, `homeBackgroundColor` TEXT, `homeTitleColor` TEXT, `homeDescriptionColor` TEXT, `homeDescription2Color` TEXT, `isHomeBackgroundTransparentColor` INTEGER)";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, AppColors model) {
    // `id` stays null when `_id` is missing from the cursor or is NULL.
    model.id = cursor.getLongOrDefault("_id", null);
    model.accent = cursor.getStringOrDefault("accentColor");
    model.barBackground = cursor.getStringOrDefault("barBackgroundColor");
    model.barIcon = cursor.getStringOrDefault("barIconColor");
    model.barFont = cursor.getStringOrDefault("barFontColor");
    model.homeFont = cursor.getStringOrDefault("homeFontColor");
    model.homeBackground = cursor.getStringOrDefault("homeBackgroundColor");
    model.homeTitle = cursor.getStringOrDefault("homeTitleColor");
    model.homeDescription = cursor.getStringOrDefault("homeDescriptionColor");
    model.homeDescription2 = cursor.getStringOrDefault("homeDescription2Color");
    // getColumnIndex gives -1 when the cursor's projection lacks the column. The isNull check
    // stops getInt from turning a stored NULL into 0, which the converter would read as a real
    // value.
    int index_isHomeBackgroundTransparentColor = cursor.getColumnIndex("isHomeBackgroundTransparentColor");
    if (index_isHomeBackgroundTransparentColor != -1 && !cursor.isNull(index_isHomeBackgroundTransparentColor)) {
      model.isHomeBackgroundTransparent = booleanConverter.getModelValue(cursor.getInt(index_isHomeBackgroundTransparentColor));
    } else {
      // For a missing or NULL column the converter still receives null, so its null mapping
      // decides the field's value rather than a literal set here.
      model.isHomeBackgroundTransparent = booleanConverter.getModelValue(null);
    }
  }

  @Override
  public final boolean exists(AppColors model, DatabaseWrapper wrapper) {
    // Returns false without querying when `id` is non-null and not positive, for example 0 or -3.
    // A null or positive `id` goes on to a count of rows with that `_id`.
    return ((model.id != null && model.id > 0) || model.id == null) && SQLite.selectCountOf()
    .from(AppColors.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(AppColors model) {
    OperatorGroup clause = OperatorGroup.clause();
    // The key is the single `_id` column, so one equality makes up the whole clause.
    clause.and(_id.eq(model.id));
    return clause;
  }
}
