// Stand-in for the photo editor library's launcher (the editor is not part of this project).
package ly.img.android.ui.activities;

import android.app.Activity;
import android.content.Intent;

import ly.img.android.sdk.models.state.manager.SettingsList;

public class PhotoEditorBuilder {
    private final Activity activity;
    private SettingsList settingsList;

    public PhotoEditorBuilder(Activity activity) {
        this.activity = activity;
    }

    public PhotoEditorBuilder setSettingsList(SettingsList settingsList) {
        this.settingsList = settingsList;
        return this;
    }

    public void startActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(this.activity, EditorActivity.class);
        intent.putExtra(EditorActivity.SETTINGS_LIST, settingsList);
        activity.startActivityForResult(intent, requestCode);
    }
}
