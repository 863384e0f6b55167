// Stand-in for the unserved PictureSelector library: a picked file. There is no crop or compress
// step, so the compressed and cropped paths are the picked file's own path; the type is an image.
package com.luck.picture.lib.entity;

import com.luck.picture.lib.config.PictureMimeType;

public class LocalMedia {
    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getCompressPath() {
        return path;
    }

    public String getCutPath() {
        return path;
    }

    public int getPictureType() {
        return PictureMimeType.ofImage();
    }
}
