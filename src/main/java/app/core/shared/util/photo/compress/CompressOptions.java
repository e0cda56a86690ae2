package app.core.shared.util.photo.compress;

/**
 * How a picked image is compressed: at most maxSize bytes and maxPixel pixels on its longer side;
 * keepRaw keeps the original file beside the compressed one.
 */
public class CompressOptions {
    private int maxSize;
    private int maxPixel;
    private boolean keepRaw;

    private CompressOptions(Builder builder) {
        this.maxSize = builder.maxSize;
        this.maxPixel = builder.maxPixel;
        this.keepRaw = builder.keepRaw;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getMaxPixel() {
        return maxPixel;
    }

    public boolean isKeepRaw() {
        return keepRaw;
    }

    public static class Builder {
        private int maxSize = 100 * 1024;
        private int maxPixel = 1200;
        private boolean keepRaw = true;

        public Builder setMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder setMaxPixel(int maxPixel) {
            this.maxPixel = maxPixel;
            return this;
        }

        public Builder setKeepRaw(boolean keepRaw) {
            this.keepRaw = keepRaw;
            return this;
        }

        public CompressOptions build() {
            return new CompressOptions(this);
        }
    }
}
