/*
 * Stores everything in one SQLite database opened through SQLiteOpenHelper, with two tables:
 * queued items kept in insertion order, and name-to-value pairs where a later put under the same
 * name replaces the earlier one. Items are written as their type's enum name and read back through
 * SyncBufferType.valueOf, so every stored name must match a constant. Each method opens the
 * database when it is called.
 */
package app.auth;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * SQLite storage of the sync buffer: pending items (type only; the manager registers none with extra data)
 * and named values such as last execution times.
 */
public class SyncBufferDao extends SQLiteOpenHelper {

    private static final String ITEMS = "sync_buffer_item";
    private static final String VALUES = "sync_buffer_value";

    public SyncBufferDao(Context context) {
        // Schema version 1 with no cursor factory. onCreate runs only when the database file does
        // not exist yet.
        super(context, "kiwi_sync_buffer.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids are never reused, so ordering by id gives insertion order even after
        // deletes.
        db.execSQL("CREATE TABLE " + ITEMS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT NOT NULL)");
        // name is the primary key, which lets putValue's CONFLICT_REPLACE overwrite an existing
        // entry.
        db.execSQL("CREATE TABLE " + VALUES + " (name TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * @return the new item's id, or -1 when it was not stored.
     */
    public int insert(SyncBufferItem item) {
        final ContentValues values = new ContentValues();
        values.put("type", item.getSyncBufferType().name());
        return (int) getWritableDatabase().insert(ITEMS, null, values);
    }

    public int delete(Integer id) {
        // Returns the number of rows removed: 1 for a stored id, otherwise 0. A null id becomes
        // the text "null" and matches no row.
        return getWritableDatabase().delete(ITEMS, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * The oldest items first, at most limit of them.
     */
    public Set<SyncBufferItem> findItems(int limit) {
        // The limit is passed as text into SQL LIMIT, so a limit of 0 gives an empty set.
        return findItems(null, null, String.valueOf(limit));
    }

    public SyncBufferItem findByType(SyncBufferType type) {
        // LIMIT 1 combined with ordering by id picks the oldest item of this type. The isEmpty
        // check turns no match into null.
        final Set<SyncBufferItem> items = findItems("type = ?", new String[]{type.name()}, "1");
        return items.isEmpty() ? null : items.iterator().next();
    }

    private Set<SyncBufferItem> findItems(String selection, String[] selectionArgs, String limit) {
        // LinkedHashSet keeps the cursor's id order for callers that iterate the result.
        final Set<SyncBufferItem> items = new LinkedHashSet<SyncBufferItem>();
        // Only id and type are selected, so items built here have null extra data.
        final Cursor cursor = getReadableDatabase().query(ITEMS, new String[]{"id", "type"}, selection, selectionArgs, null, null, "id", limit);
        try {
            while (cursor.moveToNext()) {
                // A stored name that is no longer an enum constant makes valueOf throw
                // IllegalArgumentException. The finally block still closes the cursor.
                items.add(new SyncBufferItem()
                        .withId(cursor.getInt(0))
                        .withSyncBufferType(SyncBufferType.valueOf(cursor.getString(1))));
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    public String getValue(String name) {
        final Cursor cursor = getReadableDatabase().query(VALUES, new String[]{"value"}, "name = ?", new String[]{name}, null, null, null);
        try {
            // Returns null both when no row has this name and when the stored value is null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public void putValue(String name, String value) {
        final ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        // Putting under an existing name replaces that row, so the latest value wins.
        getWritableDatabase().insertWithOnConflict(VALUES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
