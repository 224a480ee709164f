/*
 * Holds each collection in an in-memory SQLite table of six columns, far fewer than the device's
 * media provider keeps.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the device's media provider (authority "media") over an in-memory SQLite
 * database: one table a collection, such as content://media/external/images/media.
 * Tests register it with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        return true;
    }

    /** The collection's table, made on first use: content://media/external/audio/media is external_audio_media. */
    private String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 3) {
            throw new IllegalArgumentException("Unknown media collection " + uri);
        }
        String table = TextUtils.join("_", segments.subList(0, 3));
        if (!table.matches("[a-z_]+")) {
            throw new IllegalArgumentException("Unknown media collection " + uri);
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " _data TEXT, _display_name TEXT, title TEXT, title_key TEXT, mime_type TEXT)");
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String table = table(uri);
        if (uri.getPathSegments().size() > 3) {
            selection = "_id=?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
            List<String> args = new ArrayList<>();
            args.add(uri.getLastPathSegment());
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
            selectionArgs = args.toArray(new String[0]);
        }
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    /**
     * Update and delete throw; the device's media provider changes matching rows and returns their
     * count.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete");
    }

    @Override
    public String getType(Uri uri) {
        // Null here; the device's media provider gives MIME types for collections and items.
        return null;
    }
}
