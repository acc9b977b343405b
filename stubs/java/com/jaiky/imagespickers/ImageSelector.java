// Stand-in for com.jaiky.imagespickers.ImageSelector (ImageSelector library; the called version is not served):
// opens the picker screen; the picked paths come back to onActivityResult under "select_result".
package com.jaiky.imagespickers;

import android.app.Activity;

public class ImageSelector {
    public static final int IMAGE_REQUEST_CODE = 1002;
    // The key of the ArrayList<String> of picked file paths in the result Intent.
    public static final String SELECT_RESULT = "select_result";

    public static void open(Activity activity, ImageConfig config) {
        if (config == null) {
            return;
        }
        ImageSelectorActivity.startActivityForResult(activity, config);
    }
}
