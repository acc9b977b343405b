// Stand-in for com.jaiky.imagespickers.ImageConfig (ImageSelector library; the called version is not served): what
// ImageSelector.open picks (one picture or several), where the picked files go and which request code answers.
package com.jaiky.imagespickers;

public class ImageConfig {
    private static final int MAX_SIZE = 9;

    private final boolean mMutiSelect;
    private final String mFilePath;
    private final int mRequestCode;

    private ImageConfig(Builder builder) {
        mMutiSelect = builder.mMutiSelect;
        mFilePath = builder.mFilePath;
        mRequestCode = builder.mRequestCode;
    }

    /** How many pictures one pick may return. */
    public int getMaxSize() {
        return mMutiSelect ? MAX_SIZE : 1;
    }

    public boolean isMutiSelect() {
        return mMutiSelect;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public static class Builder {
        private boolean mMutiSelect = true;
        private String mFilePath = "/temp/pictures";
        private int mRequestCode = ImageSelector.IMAGE_REQUEST_CODE;

        /** The library's gallery drew its thumbnails with the loader; the system picker draws its own. */
        public Builder(ImageLoader imageLoader) {
        }

        // The library's own gallery had a title bar and a camera tile; the system picker shown here draws its
        // own title and offers the camera where the device has one, so these three have nothing to set.
        public Builder titleTextColor(int color) {
            return this;
        }

        public Builder titleSubmitTextColor(int color) {
            return this;
        }

        public Builder showCamera() {
            return this;
        }

        public Builder singleSelect() {
            mMutiSelect = false;
            return this;
        }

        /** Folder, under the app's cache folder, that receives the picked pictures. */
        public Builder filePath(String path) {
            mFilePath = path;
            return this;
        }

        public Builder requestCode(int requestCode) {
            mRequestCode = requestCode;
            return this;
        }

        public ImageConfig build() {
            return new ImageConfig(this);
        }
    }
}
