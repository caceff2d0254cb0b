package com.evtaro.infotech.sweetEditing;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test pictures in external storage, and the device parts the app reads them through.
 */
public class Pictures {
    /** Mounts external storage and registers the MediaStore stand-in, as on a phone. */
    public static void registerMediaStore() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    public static void grantStorage() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Writes a 40x30 JPEG into the album's folder, with the given file time in seconds. */
    public static File write(String album, String name, long seconds) throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), album);
        folder.mkdirs();
        File file = new File(folder, name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        file.setLastModified(seconds * 1000);
        return file;
    }
}
