// Stand-in for com.yalantis.ucrop.UCrop (uCrop library). A stand-in because the called version is not served (the
// served 2.2.0 has no column/row counts and needs the unserved support library): builds the Intent for UCropActivity,
// a grid crop, and reads its result: the output uri and the chosen grid's column and row counts (each one less than
// the count, as the callers add 1).
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    private static final String EXTRA_PREFIX = "com.yalantis.ucrop";
    public static final String EXTRA_INPUT_URI = EXTRA_PREFIX + ".InputUri";
    public static final String EXTRA_OUTPUT_URI = EXTRA_PREFIX + ".OutputUri";
    public static final String EXTRA_ERROR = EXTRA_PREFIX + ".Error";
    public static final String EXTRA_ASPECT_RATIO_X = EXTRA_PREFIX + ".AspectRatioX";
    public static final String EXTRA_ASPECT_RATIO_Y = EXTRA_PREFIX + ".AspectRatioY";
    public static final String EXTRA_OUTPUT_CROP_COLUMN_COUNT = EXTRA_PREFIX + ".columnCount";
    public static final String EXTRA_OUTPUT_CROP_ROW_COUNT = EXTRA_PREFIX + ".rowCount";

    private final Intent mCropIntent = new Intent();
    private final Bundle mCropOptionsBundle = new Bundle();

    private UCrop(Uri source, Uri destination) {
        mCropOptionsBundle.putParcelable(EXTRA_INPUT_URI, source);
        mCropOptionsBundle.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    /** The starting grid's proportion (columns : rows), e.g. 1:1 for 3x3; the user may pick another grid. */
    public UCrop withAspectRatio(float x, float y) {
        mCropOptionsBundle.putFloat(EXTRA_ASPECT_RATIO_X, x);
        mCropOptionsBundle.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    /** Opens UCropActivity; its result comes to the activity's onActivityResult under REQUEST_CROP. */
    public void start(Activity activity) {
        activity.startActivityForResult(getIntent(activity), REQUEST_CROP);
    }

    private Intent getIntent(Context context) {
        mCropIntent.setClass(context, UCropActivity.class);
        mCropIntent.putExtras(mCropOptionsBundle);
        return mCropIntent;
    }

    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static int getOutputCropColumnCount(Intent intent) {
        return intent.getIntExtra(EXTRA_OUTPUT_CROP_COLUMN_COUNT, 0);
    }

    public static int getOutputCropRowCount(Intent intent) {
        return intent.getIntExtra(EXTRA_OUTPUT_CROP_ROW_COUNT, 0);
    }
}
