/*
 * Checks with Robolectric that the album list shows each bucket once, in name order, and that a
 * tap starts the picture grid for that album. Two pictures in Holiday and one in Family give two
 * rows, with Family first. Access is granted before setup, so permissionGranted runs straight from
 * onCreate.
 */
package com.evtaro.infotech.sweetEditing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.evtaro.infotech.sweetEditing.Activity.AlbumSelectActivity;
import com.evtaro.infotech.sweetEditing.Activity.ImageSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlbumSelectActivityTest {
    @Test
    public void listsEachAlbumOnceAndOpensTheTappedOne() throws Exception {
        Pictures.registerMediaStore();
        Pictures.grantStorage();
        Pictures.write("Holiday", "a.jpg", 1000);
        Pictures.write("Holiday", "b.jpg", 2000);
        Pictures.write("Family", "c.png", 3000);

        AlbumSelectActivity activity = Robolectric.setupActivity(AlbumSelectActivity.class);
        ListView list = (ListView) Pictures.content(activity);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Family", list.getAdapter().getItem(0));
        assertEquals("Holiday", list.getAdapter().getItem(1));

        // Position 1 is Holiday, which the started intent must carry as its "album" extra.
        list.performItemClick(null, 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageSelectActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Holiday", started.getStringExtra("album"));
    }
}
