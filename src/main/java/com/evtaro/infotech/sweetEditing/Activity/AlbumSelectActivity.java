/*
 * Lists the distinct bucket names of the external MediaStore images, sorted by name, and starts
 * ImageSelectActivity with the tapped name in the extra "album". onCreate builds the list and
 * gives it to setView, where a storage refusal shows its message. It then wires the tap and calls
 * checkPermission, which leads to permissionGranted once access is held; hideViews hides the list
 * on a refusal.
 */
package com.evtaro.infotech.sweetEditing.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * The app's start: the names of the albums (MediaStore buckets) that hold pictures, one line
 * each. A tap opens the album's grid.
 */
public class AlbumSelectActivity extends HelperActivity {
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);
        setView(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AlbumSelectActivity.this, ImageSelectActivity.class);
                // The row item is the bucket name string that the adapter was built from.
                intent.putExtra("album", (String) parent.getItemAtPosition(position));
                startActivity(intent);
            }
        });
        checkPermission();
    }

    @Override
    protected void permissionGranted() {
        // The LinkedHashSet drops repeated names but keeps the cursor's order: rows Family,
        // Holiday, Holiday give the list Family then Holiday.
        LinkedHashSet<String> albums = new LinkedHashSet<>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.BUCKET_DISPLAY_NAME}, null, null,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        // With no cursor the list is still set, and it is empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                albums.add(cursor.getString(0));
            }
            cursor.close();
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                new ArrayList<>(albums)));
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void hideViews() {
        listView.setVisibility(View.INVISIBLE);
    }
}
