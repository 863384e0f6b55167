// Stand-in for the unserved PictureSelector library: media type codes. 1 is image, 2 is video.
package com.luck.picture.lib.config;

public final class PictureMimeType {

    public static int ofImage() {
        return 1;
    }

    public static int pictureToVideo(int pictureType) {
        return pictureType;
    }
}
