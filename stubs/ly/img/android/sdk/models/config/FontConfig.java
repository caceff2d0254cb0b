// Stand-in for the photo editor library's font entry (the editor is not part of this project).
package ly.img.android.sdk.models.config;

import java.io.Serializable;

public class FontConfig implements Serializable {
    private final String name;
    private final String fontPath;

    public FontConfig(String name, String fontPath) {
        this.name = name;
        this.fontPath = fontPath;
    }

    public String getFontPath() {
        return fontPath;
    }
}
