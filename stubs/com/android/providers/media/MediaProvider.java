// Stand-in for the platform media provider (authority "media", behind android.provider.MediaStore),
// which Robolectric lacks: the audio and video tables over SQLite, with the columns the app queries,
// inserts, updates and deletes, on the "external" and "internal" volumes. As the platform does, an
// insert without _data gets a file under the volume's relative_path that openOutputStream writes,
// a new _display_name renames the row's file (Android 10+), and a delete removes the rows' files.
// Registered by the start command and the tests: Robolectric.setupContentProvider(MediaProvider.class, "media").
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaProvider extends ContentProvider {

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // With a null name the database lives only in memory and is lost with the provider, unlike
        // the platform, whose media database persists on disk.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : new String[]{"audio", "video"}) {
                    db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume_name TEXT,"
                            + " _data TEXT, _display_name TEXT, title TEXT, artist TEXT, album TEXT, _size INTEGER,"
                            + " duration INTEGER, mime_type TEXT, date_added INTEGER, relative_path TEXT, owner_package_name TEXT)");
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** Table, volume and row id (null for the whole table) of a Uri such as content://media/external/audio/media/5. */
    private static String[] parse(Uri uri) {
        List<String> s = uri.getPathSegments();
        // Only audio and video Uris on the external and internal volumes are accepted. Images,
        // files or any other volume throw IllegalArgumentException in this stub, while the
        // platform provider serves them.
        if (s.size() < 3 || s.size() > 4 || !"media".equals(s.get(2)) || !(s.get(1).equals("audio") || s.get(1).equals("video"))
                || !(s.get(0).equals("external") || s.get(0).equals("internal"))) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return new String[]{s.get(1), s.get(0), s.size() == 4 ? s.get(3) : null};
    }

    /** The caller's selection, kept to the Uri's volume and row. */
    private static String where(String[] target, String selection) {
        return "volume_name = ?" + (target[2] != null ? " AND _id = ?" : "")
                + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
    }

    private static String[] whereArgs(String[] target, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        args.add(target[1]);
        if (target[2] != null) args.add(target[2]);
        if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        return args.toArray(new String[0]);
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] target = parse(uri);
        // No permission check is made in this stub, so denying storage in a test does not stop a
        // query, unlike the platform provider, which checks the caller's access.
        Cursor cursor = helper.getReadableDatabase().query(target[0], projection, where(target, selection),
                whereArgs(target, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String[] target = parse(uri);
        if (target[2] == null) return "vnd.android.cursor.dir/" + target[0];
        try (Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] target = parse(uri);
        ContentValues row = new ContentValues(values);
        row.put("volume_name", target[1]);
        String name = row.getAsString("_display_name");
        if (row.getAsString("_data") == null && name != null) {
            String relativePath = row.getAsString("relative_path");
            if (relativePath == null) {
                relativePath = (target[0].equals("audio") ? Environment.DIRECTORY_MUSIC : Environment.DIRECTORY_MOVIES) + "/";
                row.put("relative_path", relativePath);
            }
            row.put("_data", new File(new File(Environment.getExternalStorageDirectory(), relativePath), name).getPath());
        } else if (name == null && row.getAsString("_data") != null) {
            row.put("_display_name", new File(row.getAsString("_data")).getName());
        }
        name = row.getAsString("_display_name");
        if (row.getAsString("title") == null && name != null) {
            row.put("title", name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
        }
        if (row.get("date_added") == null) row.put("date_added", System.currentTimeMillis() / 1000);
        if (row.get("_size") == null && row.getAsString("_data") != null) row.put("_size", new File(row.getAsString("_data")).length());
        long id = helper.getWritableDatabase().insert(target[0], null, row);
        if (id == -1) return null;
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] target = parse(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        String name = values.getAsString("_display_name");
        int count = 0;
        try (Cursor cursor = db.query(target[0], new String[]{"_id", "_data"}, where(target, selection),
                whereArgs(target, selectionArgs), null, null, null)) {
            while (cursor.moveToNext()) {
                ContentValues row = new ContentValues(values);
                // From Android 10 a new display name moves the file under that name, unless another
                // file in that folder has it.
                if (name != null && cursor.getString(1) != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    File file = new File(cursor.getString(1));
                    File renamed = new File(file.getParentFile(), name);
                    if (renamed.exists() && !renamed.equals(file)) continue;
                    if (file.exists() && !file.renameTo(renamed)) continue;
                    row.put("_data", renamed.getPath());
                }
                count += db.update(target[0], row, "_id = ?", new String[]{cursor.getString(0)});
            }
        }
        if (count > 0) notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] target = parse(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        try (Cursor cursor = db.query(target[0], new String[]{"_data"}, where(target, selection),
                whereArgs(target, selectionArgs), null, null, null)) {
            while (cursor.moveToNext()) {
                if (cursor.getString(0) != null) new File(cursor.getString(0)).delete();
            }
        }
        int count = db.delete(target[0], where(target, selection), whereArgs(target, selectionArgs));
        if (count > 0) notifyChange(uri);
        return count;
    }

    /** Opens the row's file; a file written through it has its size stored when it is closed. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = null;
        if (parse(uri)[2] != null) {
            try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
                if (cursor.moveToFirst()) path = cursor.getString(0);
            }
        }
        if (path == null) throw new FileNotFoundException("No file for " + uri);
        File file = new File(path);
        if (!mode.contains("w")) return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        file.getParentFile().mkdirs();
        try {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode), new Handler(Looper.getMainLooper()), e -> {
                ContentValues size = new ContentValues();
                size.put("_size", file.length());
                update(uri, size, null, null);
            });
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }
}
