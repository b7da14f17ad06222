/*
 * Constants naming the database and its schema version, plus the content URI scheme and the
 * provider authority.
 */
package cz.seltevex.sluzby.core.database;

public class AppDatabase {
    public static final String NAME = "sluzby2";
    public static final int VERSION = 5;
    public static final String BASE_CONTENT_URI = "content://";
    public static final String AUTHORITY = "cz.seltevex.sluzby.provider";
}
