package cn.velnovio.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and reports the outcome to the one listener of the request in
 * progress. The activity forwards its onRequestPermissionsResult here.
 */
public class PermissionsUtils {

    private static final int REQUEST_CODE = 100;
    /**
     * One shared instance, so the listener stored by chekPermissions is still there when the
     * activity forwards its result.
     */
    private static PermissionsUtils sInstance;
    private IPermissionsResult mPermissionsResult;

    public interface IPermissionsResult {
        void passPermissons();

        void forbitPermissons();
    }

    public static PermissionsUtils getInstance() {
        if (sInstance == null) {
            sInstance = new PermissionsUtils();
        }
        return sInstance;
    }

    /**
     * Calls passPermissons at once when every permission is held; otherwise asks the user for
     * the missing ones and answers when the result is forwarded.
     */
    public void chekPermissions(Activity context, String[] permissions, IPermissionsResult permissionsResult) {
        // Stored before any check; a second call replaces it, and the earlier listener then gets
        // no answer.
        mPermissionsResult = permissionsResult;
        List<String> missing = new ArrayList<>();
        // Below Android 6 permissions are granted at install, so nothing counts as missing and
        // passPermissons runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                // Storage permissions the system no longer grants are skipped, so they never hold
                // back passPermissons.
                if (isGrantable(permission) && context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            permissionsResult.passPermissons();
        } else {
            context.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes belong to other callers; a null listener means this request was
        // already answered.
        if (requestCode != REQUEST_CODE || mPermissionsResult == null) {
            return;
        }
        IPermissionsResult result = mPermissionsResult;
        // Cleared before answering, so forwarding the same result twice answers only once.
        mPermissionsResult = null;
        // An empty result, as when the request is interrupted, counts as refused.
        boolean granted = grantResults.length > 0;
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (granted) {
            result.passPermissons();
        } else {
            result.forbitPermissons();
        }
    }

    /**
     * Storage permissions the running system no longer grants (scoped storage: writing from
     * Android 11, reading from 13) are not needed for the app's own folders and MediaStore, so
     * they are not asked for.
     */
    private static boolean isGrantable(String permission) {
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.R;
        }
        if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU;
        }
        return true;
    }
}
