// Stand-in for the photo editor library's editor screen (the editor's tools and renderer are not
// part of this project). It shows the source picture with a Save button; Save writes the picture,
// decoded and encoded again, to a new file <exportDir>/<exportPrefix><time>.jpg, keeps the source
// and returns both paths. Back returns RESULT_CANCELED.
package ly.img.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ly.img.android.sdk.models.state.EditorLoadSettings;
import ly.img.android.sdk.models.state.EditorSaveSettings;
import ly.img.android.sdk.models.state.manager.SettingsList;

public class EditorActivity extends Activity {
    public static final String SETTINGS_LIST = "SETTINGS_LIST";
    private String sourcePath;
    private Bitmap picture;
    private EditorSaveSettings saveSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingsList settingsList = (SettingsList) getIntent().getSerializableExtra(SETTINGS_LIST);
        sourcePath = settingsList.getSettingsModel(EditorLoadSettings.class).getImageSourcePath();
        saveSettings = settingsList.getSettingsModel(EditorSaveSettings.class);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView imageView = new ImageView(this);
        picture = BitmapFactory.decodeFile(sourcePath);
        imageView.setImageBitmap(picture);
        layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button save = new Button(this);
        save.setText("Save");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        layout.addView(save);
        setContentView(layout);
    }

    private void save() {
        File exportDir = new File(saveSettings.getExportDir());
        exportDir.mkdirs();
        // The save policy is never read here: each Save writes a new file and keeps the source,
        // while the library's editor follows the policy that was set.
        File output = new File(exportDir, saveSettings.getExportPrefix() + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(output)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e("EditorActivity", "could not write " + output, e);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent()
                .putExtra("RESULT_IMAGE_PATH", output.getPath())
                .putExtra("SOURCE_IMAGE_PATH", sourcePath));
        finish();
    }
}
