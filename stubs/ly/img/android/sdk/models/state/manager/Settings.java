// Stand-in for the photo editor library's settings models (the editor is not part of this project).
package ly.img.android.sdk.models.state.manager;

import java.io.Serializable;

public abstract class Settings implements Serializable {
    SettingsList settingsList;

    public <T extends Settings> T getSettingsModel(Class<T> type) {
        return settingsList.getSettingsModel(type);
    }
}
