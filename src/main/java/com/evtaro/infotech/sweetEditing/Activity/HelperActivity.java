package com.evtaro.infotech.sweetEditing.Activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.evtaro.infotech.sweetEditing.R;

/**
 * Base of the screens that read the pictures: it asks for storage access and calls
 * permissionGranted once it is there. A refusal calls hideViews and shows a message on the view
 * given to setView, whose action asks again.
 */
public class HelperActivity extends AppCompatActivity {
    private static final int REQUEST_STORAGE = 1000;
    private final String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private View view;

    protected void setView(View view) {
        this.view = view;
    }

    protected void checkPermission() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, REQUEST_STORAGE);
                return;
            }
        }
        permissionGranted();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_STORAGE) {
            return;
        }
        // No results means the request was cancelled, which grants nothing.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (!granted) {
            hideViews();
            Snackbar.make(view, R.string.permission_info, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.permission_ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkPermission();
                        }
                    })
                    .show();
            return;
        }
        permissionGranted();
    }

    protected void permissionGranted() {
    }

    protected void hideViews() {
    }
}
