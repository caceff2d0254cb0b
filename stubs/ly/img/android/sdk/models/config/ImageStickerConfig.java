// Stand-in for the photo editor library's sticker entry (the editor is not part of this project).
package ly.img.android.sdk.models.config;

import java.io.Serializable;

public class ImageStickerConfig implements Serializable {
    private final int nameRes;
    private final int thumbnailRes;
    private final int stickerRes;

    public ImageStickerConfig(int nameRes, int thumbnailRes, int stickerRes) {
        this.nameRes = nameRes;
        this.thumbnailRes = thumbnailRes;
        this.stickerRes = stickerRes;
    }

    public int getStickerRes() {
        return stickerRes;
    }
}
