// Stand-in for the photo editor library's load settings (the editor is not part of this project).
package ly.img.android.sdk.models.state;

import ly.img.android.sdk.models.state.manager.Settings;

public class EditorLoadSettings extends Settings {
    private String imageSourcePath;

    public EditorLoadSettings setImageSourcePath(String imageSourcePath, boolean deleteProtected) {
        this.imageSourcePath = imageSourcePath;
        return this;
    }

    public String getImageSourcePath() {
        return imageSourcePath;
    }
}
