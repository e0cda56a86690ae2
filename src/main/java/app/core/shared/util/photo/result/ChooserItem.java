package app.core.shared.util.photo.result;

import bravario.com.bravario.utils.takephoto.mode.TImage;

/**
 * A picked image.
 */
public class ChooserItem {
    private TImage image;

    public ChooserItem(TImage image) {
        this.image = image;
    }

    /**
     * The compressed file when there is one, else the original.
     */
    public String getPath() {
        return image.isCompressed() ? image.getCompressPath() : image.getOriginalPath();
    }
}
