// Stand-in for the device's MediaStore images provider (authority "media"), whose Robolectric
// twin holds no rows. While external storage is not mounted a query gives no cursor. Else each
// query first indexes the picture files under external storage into SQLite: a file keeps its
// _id, its folder's name is its bucket_display_name and its file time its date_added. Rows of
// files deleted later stay, as in a real index. The query runs with the caller's projection,
// selection, arguments and order.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class MediaProvider extends ContentProvider {
    private static final String TABLE = "images";
    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE " + TABLE + " (" + MediaStore.Images.Media._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + MediaStore.Images.Media.DISPLAY_NAME + " TEXT, "
                + MediaStore.Images.Media.DATA + " TEXT UNIQUE, " + MediaStore.Images.Media.BUCKET_DISPLAY_NAME
                + " TEXT, " + MediaStore.Images.Media.DATE_ADDED + " INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        index(Environment.getExternalStorageDirectory());
        return database.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    private void index(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                index(file);
            } else if (file.getName().matches("(?i).+\\.(jpe?g|png|gif|bmp|webp)")) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
                values.put(MediaStore.Images.Media.DATA, file.getPath());
                values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder.getName());
                values.put(MediaStore.Images.Media.DATE_ADDED, file.lastModified() / 1000);
                database.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
