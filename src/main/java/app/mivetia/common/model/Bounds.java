/*
 * An immutable set of four ints that CropIntentFactory copies into the crop intent's extras;
 * instances come only from BoundsBuilder.build.
 */
package app.mivetia.common.model;

/**
 * Crop settings: left/top are the aspect ratio (aspectX/aspectY) and right/bottom the output
 * size in pixels (outputX/outputY).
 */
public class Bounds {
    private int left;
    private int top;
    private int right;
    private int bottom;

    private Bounds(BoundsBuilder builder) {
        this.left = builder.left;
        this.top = builder.top;
        this.right = builder.right;
        this.bottom = builder.bottom;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }

    /**
     * Any side whose setter is never called stays 0 and reaches the crop intent as 0.
     */
    public static class BoundsBuilder {
        private int left;
        private int top;
        private int right;
        private int bottom;

        public BoundsBuilder setLeft(int left) {
            this.left = left;
            return this;
        }

        public BoundsBuilder setTop(int top) {
            this.top = top;
            return this;
        }

        public BoundsBuilder setRight(int right) {
            this.right = right;
            return this;
        }

        public BoundsBuilder setBottom(int bottom) {
            this.bottom = bottom;
            return this;
        }

        /**
         * Copies the builder's current values, so changing the builder afterwards does not alter a
         * Bounds already built, and the builder can be reused.
         */
        public Bounds build() {
            return new Bounds(this);
        }
    }
}
