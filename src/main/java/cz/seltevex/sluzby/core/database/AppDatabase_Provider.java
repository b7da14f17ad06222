/*
 * Exposes five tables of the AppDatabase through content URIs under one authority, mapping each
 * table-name path to an integer code with a UriMatcher. Each operation matches the URI, runs the
 * matching SQLiteDatabase call on the writable database that FlowManager returns for AppDatabase,
 * and then notifies the ContentResolver so observers of that URI can refresh. Inserts and updates
 * take their conflict algorithm from the table's ModelAdapter. The matcher is filled in onCreate,
 * so URIs resolve only after it has run. An unknown URI makes every method throw except query,
 * which returns null.
 */
package cz.seltevex.sluzby.core.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.raizlabs.android.dbflow.annotation.ConflictAction;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class AppDatabase_Provider extends BaseContentProvider {
  /**
   * Per-instance matcher, empty until onCreate registers the paths. It starts from NO_MATCH, so
   * any URI not registered yields -1 and falls to the default branch of each switch.
   */
  private final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  /**
   * The five codes 0 to 4 are distinct and drive every switch below. Adding a table needs a new
   * code, an addURI call and a case in getType, query, insert, bulkInsert, delete and update.
   */
  private static final int Category_CONTENT_URI = 0;

  private static final int Locality_CONTENT_URI = 1;

  private static final int RegionHistory_CONTENT_URI = 2;

  private static final int SearchHistory_CONTENT_URI = 3;

  private static final int ServiceHistory_CONTENT_URI = 4;

  @Override
  public final boolean onCreate() {
    // Each path is a single exact segment with no wildcard. A URI with a row id appended, such as
    // the Category path followed by /5, therefore matches nothing: query returns null for it and
    // the other methods throw.
    MATCHER.addURI("cz.seltevex.sluzby.provider", "Category", Category_CONTENT_URI);
    MATCHER.addURI("cz.seltevex.sluzby.provider", "Locality", Locality_CONTENT_URI);
    MATCHER.addURI("cz.seltevex.sluzby.provider", "RegionHistory", RegionHistory_CONTENT_URI);
    MATCHER.addURI("cz.seltevex.sluzby.provider", "SearchHistory", SearchHistory_CONTENT_URI);
    MATCHER.addURI("cz.seltevex.sluzby.provider", "ServiceHistory", ServiceHistory_CONTENT_URI);
    // The paths are registered before delegating to the superclass, and the superclass result is
    // what the system receives.
    return super.onCreate();
  }

  @Override
  public final String getType(Uri uri) {
    // Every registered URI gets a cursor.dir type, so each one stands for a whole table rather
    // than a single row.
    switch (MATCHER.match(uri)) {
      case Category_CONTENT_URI: {
        return "vnd.android.cursor.dir/Category";
      }
      case Locality_CONTENT_URI: {
        return "vnd.android.cursor.dir/Locality";
      }
      case RegionHistory_CONTENT_URI: {
        return "vnd.android.cursor.dir/RegionHistory";
      }
      case SearchHistory_CONTENT_URI: {
        return "vnd.android.cursor.dir/SearchHistory";
      }
      case ServiceHistory_CONTENT_URI: {
        return "vnd.android.cursor.dir/ServiceHistory";
      }
      default: {
        throw new IllegalArgumentException("Unknown URI" + uri);
      }
    }
  }

  @Override
  public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    // Stays null when the URI matches nothing, because the default branch is empty. The caller
    // then receives null instead of an exception.
    Cursor cursor = null;
    switch (MATCHER.match(uri)) {
      case Category_CONTENT_URI: {
        // The read runs on the writable database. groupBy and having are passed as null, so
        // callers can project, filter and sort but cannot group.
        cursor = FlowManager.getDatabase(AppDatabase.class).getWritableDatabase().query("Category", projection, selection, selectionArgs, null, null, sortOrder);
        break;
      }
      case Locality_CONTENT_URI: {
        cursor = FlowManager.getDatabase(AppDatabase.class).getWritableDatabase().query("Locality", projection, selection, selectionArgs, null, null, sortOrder);
        break;
      }
      case RegionHistory_CONTENT_URI: {
        cursor = FlowManager.getDatabase(AppDatabase.class).getWritableDatabase().query("RegionHistory", projection, selection, selectionArgs, null, null, sortOrder);
        break;
      }
      case SearchHistory_CONTENT_URI: {
        cursor = FlowManager.getDatabase(AppDatabase.class).getWritableDatabase().query("SearchHistory", projection, selection, selectionArgs, null, null, sortOrder);
        break;
      }
      case ServiceHistory_CONTENT_URI: {
        cursor = FlowManager.getDatabase(AppDatabase.class).getWritableDatabase().query("ServiceHistory", projection, selection, selectionArgs, null, null, sortOrder);
        break;
      }
      default: {
      }
    }
    // Tying the cursor to the request URI lets the notifyChange calls in insert, update and delete
    // on that same URI reach observers of this cursor. The null check covers unmatched URIs.
    if (cursor != null) {
      cursor.setNotificationUri(getContext().getContentResolver(), uri);
    }
    return cursor;
  }

  @Override
  public final Uri insert(Uri uri, ContentValues values) {
    long id;
    switch (MATCHER.match(uri)) {
      case Category_CONTENT_URI: {
        // The adapter is looked up by table name only to read the table's insert conflict action.
        // That action is converted into the SQLiteDatabase algorithm constant for
        // insertWithOnConflict.
        ModelAdapter adapter = FlowManager.getModelAdapter(FlowManager.getTableClassForName(AppDatabase.class, "Category"));
        // insertWithOnConflict returns the new row id, or -1 when nothing was inserted. That value
        // is appended to the URI as is: row id 12 gives the Category URI followed by /12, and a
        // failed insert gives it followed by /-1.
        id = FlowManager.getDatabase(AppDatabase.class).getWritableDatabase().insertWithOnConflict("Category", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapter.getInsertOnConflictAction()));
        // Unlike delete and update, the notification here is sent whether or not a row was
        // inserted.
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
      }
      case Locality_CONTENT_URI: {
        ModelAdapter adapter = FlowManager.getModelAdapter(FlowManager.getTableClassForName(AppDatabase.class, "Locality"));
        id = FlowManager.getDatabase(AppDatabase.class).getWritableDatabase().insertWithOnConflict("Locality", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapter.getInsertOnConflictAction()));
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
      }
      case RegionHistory_CONTENT_URI: {
        ModelAdapter adapter = FlowManager.getModelAdapter(FlowManager.getTableClassForName(AppDatabase.class, "RegionHistory"));
        id = FlowManager.getDatabase(AppDatabase.class).getWritableDatabase().insertWithOnConflict("RegionHistory", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapter.getInsertOnConflictAction()));
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
      }
      case SearchHistory_CONTENT_URI: {
        ModelAdapter adapter = FlowManager.getModelAdapter(FlowManager.getTableClassForName(AppDatabase.class, "SearchHistory"));
        id = FlowManager.getDatabase(AppDatabase.class).getWritableDatabase().insertWithOnConflict("SearchHistory", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapter.getInsertOnConflictAction()));
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
      }
      case ServiceHistory_CONTENT_URI: {
        ModelAdapter adapter = FlowManager.getModelAdapter(FlowManager.getTableClassForName(AppDatabase.class, "ServiceHistory"));
        id = FlowManager.getDatabase(AppDatabase.class).getWritableDatabase().insertWithOnConflict("ServiceHistory", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapter.getInsertOnConflictAction()));
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
      }
      default: {
        throw new IllegalArgumentException("Unknown URI" + uri);
      }
    }
  }

  @Override
  protected final int bulkInsert(Uri uri, ContentValues values) {
    long id;
    switch (MATCHER.match(uri)) {
      case Category_CONTENT_URI: {
        ModelAdapter adapter = FlowManager.getModelAdapter(FlowManager.getTableClassForName(AppDatabase.class, "Category"));
        id = FlowManager.getDatabase(AppDatabase.class).getWritableDatabase().insertWithOnConflict("Category", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapter.getInsertOnConflictAction()));
        // Observers are notified once per call, before the count is returned, even when the count
        // is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return id > 0 ? 1 : 0;
      }
      case Locality_CONTENT_URI: {
        ModelAdapter adapter = FlowManager.getModelAdapter(FlowManager.getTableClassForName(AppDatabase.class, "Locality"));
        id = FlowManager.getDatabase(AppDatabase.class).getWritableDatabase().insertWithOnConflict("Locality", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapter.getInsertOnConflictAction()));
        getContext().getContentResolver().notifyChange(uri, null);
        return id > 0 ? 1 : 0;
      }
      case RegionHistory_CONTENT_URI: {
        ModelAdapter adapter = FlowManager.getModelAdapter(FlowManager.getTableClassForName(AppDatabase.class, "RegionHistory"));
        id = FlowManager.getDatabase(AppDatabase.class).getWritableDatabase().insertWithOnConflict("RegionHistory", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapter.getInsertOnConflictAction()));
        getContext().getContentResolver().notifyChange(uri, null);
        return id > 0 ? 1 : 0;
      }
      case SearchHistory_CONTENT_URI: {
        ModelAdapter adapter = FlowManager.getModelAdapter(FlowManager.getTableClassForName(AppDatabase.class, "SearchHistory"));
        id = FlowManager.getDatabase(AppDatabase.class).getWritableDatabase().insertWithOnConflict("SearchHistory", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapter.getInsertOnConflictAction()));
        getContext().getContentResolver().notifyChange(uri, null);
        return id > 0 ? 1 : 0;
      }
      case ServiceHistory_CONTENT_URI: {
        ModelAdapter adapter = FlowManager.getModelAdapter(FlowManager.getTableClassForName(AppDatabase.class, "ServiceHistory"));
        id = FlowManager.getDatabase(AppDatabase.class).getWritableDatabase().insertWithOnConflict("ServiceHistory", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapter.getInsertOnConflictAction()));
        getContext().getContentResolver().notifyChange(uri, null);
        return id > 0 ? 1 : 0;
      }
      default: {
        throw new IllegalArgumentException("Unknown URI" + uri);
      }
    }
  }

  @Override
  public final int delete(Uri uri, String selection, String[] selectionArgs) {
    // Held as a long and cast back to int on return. SQLiteDatabase.delete itself returns an int,
    // so the cast cannot lose rows.
    long rowsDeleted;
    switch (MATCHER.match(uri)) {
      case Category_CONTENT_URI: {
        // A null selection makes SQLiteDatabase.delete remove every row in the table and return
        // the number removed. selectionArgs fill the ? placeholders of the selection in order.
        rowsDeleted = FlowManager.getDatabase(AppDatabase.class).getWritableDatabase().delete("Category", selection, selectionArgs);
        // Notifying only when at least one row went away means a delete that matches nothing does
        // not trigger requeries in observers of this URI.
        if (rowsDeleted > 0) getContext().getContentResolver().notifyChange(uri, null);
        return (int) rowsDeleted;
      }
      case Locality_CONTENT_URI: {
        rowsDeleted = FlowManager.getDatabase(AppDatabase.class).getWritableDatabase().delete("Locality", selection, selectionArgs);
        if (rowsDeleted > 0) getContext().getContentResolver().notifyChange(uri, null);
        return (int) rowsDeleted;
      }
      case RegionHistory_CONTENT_URI: {
        rowsDeleted = FlowManager.getDatabase(AppDatabase.class).getWritableDatabase().delete("RegionHistory", selection, selectionArgs);
        if (rowsDeleted > 0) getContext().getContentResolver().notifyChange(uri, null);
        return (int) rowsDeleted;
      }
      case SearchHistory_CONTENT_URI: {
        rowsDeleted = FlowManager.getDatabase(AppDatabase.class).getWritableDatabase().delete("SearchHistory", selection, selectionArgs);
        if (rowsDeleted > 0) getContext().getContentResolver().notifyChange(uri, null);
        return (int) rowsDeleted;
      }
      case ServiceHistory_CONTENT_URI: {
        rowsDeleted = FlowManager.getDatabase(AppDatabase.class).getWritableDatabase().delete("ServiceHistory", selection, selectionArgs);
        if (rowsDeleted > 0) getContext().getContentResolver().notifyChange(uri, null);
        return (int) rowsDeleted;
      }
      default: {
        throw new IllegalArgumentException("Unknown URI" + uri);
      }
    }
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    // Held as a long and cast back to int on return, like the count in delete.
    long rowsUpdated;
    switch (MATCHER.match(uri)) {
      case Category_CONTENT_URI: {
        // This reads the update conflict action, which the adapter keeps separately from the
        // insert one, so the same table can resolve conflicts differently for inserts and updates.
        ModelAdapter adapter = FlowManager.getModelAdapter(FlowManager.getTableClassForName(AppDatabase.class, "Category"));
        // A null selection applies the values to every row. The result is the number of rows
        // changed, and 0 means no row matched.
        rowsUpdated = FlowManager.getDatabase(AppDatabase.class).getWritableDatabase().updateWithOnConflict("Category", values, selection, selectionArgs, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapter.getUpdateOnConflictAction()));
        // As in delete, an update that touches no rows sends no change notification.
        if (rowsUpdated > 0) getContext().getContentResolver().notifyChange(uri, null);
        return (int) rowsUpdated;
      }
      case Locality_CONTENT_URI: {
        ModelAdapter adapter = FlowManager.getModelAdapter(FlowManager.getTableClassForName(AppDatabase.class, "Locality"));
        rowsUpdated = FlowManager.getDatabase(AppDatabase.class).getWritableDatabase().updateWithOnConflict("Locality", values, selection, selectionArgs, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapter.getUpdateOnConflictAction()));
        if (rowsUpdated > 0) getContext().getContentResolver().notifyChange(uri, null);
        return (int) rowsUpdated;
      }
      case RegionHistory_CONTENT_URI: {
        ModelAdapter adapter = FlowManager.getModelAdapter(FlowManager.getTableClassForName(AppDatabase.class, "RegionHistory"));
        rowsUpdated = FlowManager.getDatabase(AppDatabase.class).getWritableDatabase().updateWithOnConflict("RegionHistory", values, selection, selectionArgs, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapter.getUpdateOnConflictAction()));
        if (rowsUpdated > 0) getContext().getContentResolver().notifyChange(uri, null);
        return (int) rowsUpdated;
      }
      case SearchHistory_CONTENT_URI: {
        ModelAdapter adapter = FlowManager.getModelAdapter(FlowManager.getTableClassForName(AppDatabase.class, "SearchHistory"));
        rowsUpdated = FlowManager.getDatabase(AppDatabase.class).getWritableDatabase().updateWithOnConflict("SearchHistory", values, selection, selectionArgs, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapter.getUpdateOnConflictAction()));
        if (rowsUpdated > 0) getContext().getContentResolver().notifyChange(uri, null);
        return (int) rowsUpdated;
      }
      case ServiceHistory_CONTENT_URI: {
        ModelAdapter adapter = FlowManager.getModelAdapter(FlowManager.getTableClassForName(AppDatabase.class, "ServiceHistory"));
        rowsUpdated = FlowManager.getDatabase(AppDatabase.class).getWritableDatabase().updateWithOnConflict("ServiceHistory", values, selection, selectionArgs, ConflictAction.getSQLiteDatabaseAlgorithmInt(adapter.getUpdateOnConflictAction()));
        if (rowsUpdated > 0) getContext().getContentResolver().notifyChange(uri, null);
        return (int) rowsUpdated;
      }
      default: {
        throw new IllegalArgumentException("Unknown URI" + uri);
      }
    }
  }

  @Override
  public final String getDatabaseName() {
    // The name comes from FlowManager's configuration for AppDatabase. That is the same database
    // class every query, insert, update and delete here opens.
    return FlowManager.getDatabaseName(AppDatabase.class);
  }
}
