/*
 * Decodes the file named by the "imagepath" extra at full size into the result layout's ImageView.
 * BitmapFactory gives null for a missing or unreadable file, which leaves the view empty.
 */
package com.evtaro.infotech.sweetEditing.Activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.evtaro.infotech.sweetEditing.R;

/**
 * Shows the edited picture whose path comes in the extra "imagepath".
 */
public class ImageResultActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_result);
        ((ImageView) findViewById(R.id.image_view_result))
                .setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("imagepath")));
    }
}
