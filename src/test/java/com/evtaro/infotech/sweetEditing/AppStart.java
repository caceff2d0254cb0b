/*
 * Drives the app screen by screen from JVM properties and prints each screen's title and rows
 * instead of asserting. It copies picture folders into external storage, then launches the album
 * list before access is granted, so the storage request is answered explicitly. It then follows
 * taps: an album by name, a grid picture by index, the editor's Save button, and the result
 * screen. Each later step runs only when its property is set, and each activity is built from the
 * intent the previous screen started.
 */
package com.evtaro.infotech.sweetEditing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evtaro.infotech.sweetEditing.Activity.AlbumSelectActivity;
import com.evtaro.infotech.sweetEditing.Activity.ImageResultActivity;
import com.evtaro.infotech.sweetEditing.Activity.ImageSelectActivity;
import com.evtaro.infotech.sweetEditing.Model.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import ly.img.android.ui.activities.EditorActivity;

/**
 * Starts the app in Robolectric as a phone would, and prints what each screen shows. It is not a
 * test (surefire's run leaves it out): see the README for its command. The album folders of
 * -Dpictures are copied into external storage; storage access is granted when asked; -Dalbum
 * opens that album, and -Dpicture=N edits the grid's picture N and presses Save.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void run() throws Exception {
        // A missing -Dpictures, or a path that is not a folder, stops the run with a
        // NullPointerException. Only directories become albums, and their plain files are copied
        // with their file times, so each date_added matches the source.
        for (File album : new File(System.getProperty("pictures")).listFiles(File::isDirectory)) {
            File copy = new File(android.os.Environment.getExternalStorageDirectory(), album.getName());
            copy.mkdirs();
            for (File picture : album.listFiles(File::isFile)) {
                Files.copy(picture.toPath(), new File(copy, picture.getName()).toPath(),
                        StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
        Pictures.registerMediaStore();

        AlbumSelectActivity launcher = Robolectric.setupActivity(AlbumSelectActivity.class);
        System.out.println("Asked for storage access: granted");
        Pictures.grantStorage();
        Pictures.answerStorageRequest(launcher, PackageManager.PERMISSION_GRANTED);
        ListView albums = (ListView) Pictures.content(launcher);
        screen(launcher.getTitle(), albums.getAdapter());
        String album = System.getProperty("album");
        if (album == null) {
            return;
        }

        // Each row whose name equals -Dalbum is clicked; the names are distinct, so at most one
        // row matches.
        for (int i = 0; i < albums.getAdapter().getCount(); i++) {
            if (album.equals(albums.getAdapter().getItem(i))) {
                albums.performItemClick(null, i, i);
            }
        }
        ImageSelectActivity select = Robolectric.buildActivity(ImageSelectActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        GridView grid = select.findViewById(R.id.grid_view_image_select);
        // The grid has no adapter right after setup, so the main looper runs until one is set, for
        // up to five seconds.
        Pictures.waitFor(() -> grid.getAdapter() != null);
        screen(select.getSupportActionBar().getTitle() + ": " + album, grid.getAdapter());
        String picture = System.getProperty("picture");
        if (picture == null) {
            return;
        }

        int position = Integer.parseInt(picture);
        // -Dpicture is the grid index to tap, and the tap starts the editor for a result; that
        // intent is used to build the editor activity.
        grid.performItemClick(null, position, 0);
        ShadowActivity.IntentForResult edit = shadowOf(select).getNextStartedActivityForResult();
        Activity editor = Robolectric.buildActivity(EditorActivity.class, edit.intent).setup().get();
        String source = ((Image) grid.getAdapter().getItem(position)).path;
        System.out.println("== Editor ==\n" + source + "\n[Save] pressed");
        ((ViewGroup) Pictures.content(editor)).getChildAt(1).performClick();
        // The editor's result code and intent go back to the grid the way the system delivers a
        // result, and the grid then starts the result screen that is read next.
        shadowOf(select).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        Intent shown = shadowOf(select).getNextStartedActivity();
        ImageResultActivity result = Robolectric.buildActivity(ImageResultActivity.class, shown).setup().get();
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) result.findViewById(R.id.image_view_result)).getDrawable())
                .getBitmap();
        // The line reports the output path, its decoded size, and whether the source picture still
        // exists after the save.
        System.out.println("== " + result.getTitle() + " ==\n" + shown.getStringExtra("imagepath")
                + " (" + bitmap.getWidth() + " x " + bitmap.getHeight() + "); source kept: " + new File(source).exists());
    }

    private static void screen(CharSequence title, ListAdapter rows) {
        System.out.println("== " + title + " ==");
        for (int i = 0; i < rows.getCount(); i++) {
            Object row = rows.getItem(i);
            System.out.println(row instanceof Image ? ((Image) row).name : row);
        }
    }
}
