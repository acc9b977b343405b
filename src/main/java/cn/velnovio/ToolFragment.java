package cn.velnovio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.yalantis.ucrop.UCrop;

import java.io.File;

/**
 * The tools tab. The nine-cut entry picks an image, then starts the grid crop from the main
 * screen, whose onActivityResult splits the crop and shows the pieces.
 */
public class ToolFragment extends Fragment {
    /**
     * This code is only for the gallery pick. The crop result goes to the activity, not to this
     * fragment.
     */
    private static final int REQUEST_PICK_IMAGE = 301;
    private Activity mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity, since UCrop is started from it; any other host throws
        // ClassCastException here.
        mContext = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tool, container, false);
        view.findViewById(R.id.tool_nine_cut).setOnClickListener(v -> pickImage());
        return view;
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // With no app for ACTION_PICK this throws ActivityNotFoundException, and a toast says no
        // gallery is available.
        try {
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } catch (Exception e) {
            Toast.makeText(mContext, "没有可用的相册", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or one without a uri does nothing. The timestamp gives each crop its
        // own file in the cache dir.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK
                && data != null && data.getData() != null) {
            // The crop is written to a file: MainActivity decodes it by the output uri's path.
            File out = new File(mContext.getCacheDir(), "nine_cut_" + System.currentTimeMillis() + ".jpg");
            // Started from the activity, so UCrop's result reaches MainActivity.onActivityResult.
            // It opens on the square 3x3 grid; the user may pick another grid there.
            UCrop.of(data.getData(), Uri.fromFile(out)).withAspectRatio(1, 1).start(mContext);
        }
    }
}
