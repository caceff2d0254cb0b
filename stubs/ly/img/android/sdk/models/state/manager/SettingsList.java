// Stand-in for the photo editor library's settings (the editor is not part of this project):
// what to load, where to save, and the stickers and fonts offered.
package ly.img.android.sdk.models.state.manager;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import ly.img.android.sdk.models.config.FontConfig;
import ly.img.android.sdk.models.config.ImageStickerConfig;
import ly.img.android.sdk.models.state.EditorLoadSettings;
import ly.img.android.sdk.models.state.EditorSaveSettings;

public class SettingsList implements Serializable {
    private final Settings loadSettings = new EditorLoadSettings();
    private final Settings saveSettings = new EditorSaveSettings();
    private final Config config = new Config();

    public SettingsList() {
        loadSettings.settingsList = this;
        saveSettings.settingsList = this;
    }

    public <T extends Settings> T getSettingsModel(Class<T> type) {
        // Any class other than EditorLoadSettings gets the save settings, so asking for another
        // settings class fails the cast in this stub, while the library keeps a settings model for
        // each class.
        return type.cast(type == EditorLoadSettings.class ? loadSettings : saveSettings);
    }

    public Config getConfig() {
        return config;
    }

    public static class Config implements Serializable {
        private List<ImageStickerConfig> stickers;
        private List<FontConfig> fonts;

        public Config setStickers(ImageStickerConfig... stickers) {
            this.stickers = Arrays.asList(stickers);
            return this;
        }

        public Config setFonts(FontConfig... fonts) {
            this.fonts = Arrays.asList(fonts);
            return this;
        }

        public List<ImageStickerConfig> getStickers() {
            return stickers;
        }

        public List<FontConfig> getFonts() {
            return fonts;
        }
    }
}
