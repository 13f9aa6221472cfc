/*
 * Exposes the app's cache tables through a content provider, and the last path segment of each URI
 * names the table. Every operation first checks that segment against PepperContract.TABLES, then
 * runs on the writable database of PepperApplication.database, fetched on each call rather than
 * opened in onCreate. Writes notify observers of the URI they were given, and query registers its
 * cursor on that same URI, so a cursor read from a table URI hears of later writes to it.
 */
package provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.pelnono.apps.android.app.PepperApplication;

import android.database.sqlite.SQLiteDatabase;

/** Serves the cache tables of contract.PepperContract, one table a path: content://AUTHORITY/table. */
public class PepperProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    private static SupportSQLiteDatabase database() {
        return PepperApplication.database.getOpenHelper().getWritableDatabase();
    }

    private static String table(Uri uri) {
        String table = uri.getLastPathSegment();
        // Only the last segment counts: a URI ending in an unknown name fails with
        // IllegalArgumentException before any database work.
        if (!contract.PepperContract.TABLES.containsKey(table)) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = database().query(SupportSQLiteQueryBuilder.builder(table(uri)).columns(projection)
                .selection(selection, selectionArgs).orderBy(sortOrder).create());
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every known table answers with the same directory type, suffixed by its name.
        return "vnd.android.cursor.dir/vnd.promodescuentos." + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // CONFLICT_REPLACE makes an insert that clashes on a unique constraint replace the old row
        // instead of failing.
        long id = database().insert(table(uri), SQLiteDatabase.CONFLICT_REPLACE, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = database().delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = database().update(table(uri), SQLiteDatabase.CONFLICT_REPLACE, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
