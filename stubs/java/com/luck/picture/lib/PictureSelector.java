// Stand-in for the unserved PictureSelector library: opening the gallery hands on to the platform
// picker (ACTION_GET_CONTENT, image/*), and the picked file comes back as a one-item LocalMedia list.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * create picks the fragment or the activity that starts the picker and receives its result.
 */
public final class PictureSelector {
    private final Activity activity;
    private final Fragment fragment;

    private PictureSelector(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity, null);
    }

    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(null, fragment);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this);
    }

    void startPicker(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        // The library reads the selection list its own activity put in the intent; here a null
        // intent or URI gives an empty list.
        Uri uri = data == null ? null : data.getData();
        if (uri != null && uri.getPath() != null) {
            result.add(new LocalMedia(uri.getPath()));
        }
        return result;
    }
}
