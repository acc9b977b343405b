// Stand-in for com.luck.picture.lib.entity.LocalMedia (PictureSelector v2; not served): one picked file.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

}
