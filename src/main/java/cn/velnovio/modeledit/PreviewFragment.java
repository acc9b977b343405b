/*
 * Shows a full-screen, read-only preview of one image file on a black background, letterboxed to
 * fit. The image view is built in code rather than inflated, the file named by the "path" argument
 * is decoded once when the view is created, and a tap hides the fragment.
 */
package cn.velnovio.modeledit;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 海报预览：全屏显示参数 "path" 指向的成品图，点击关闭
 */
public class PreviewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(inflater.getContext());
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setClickable(true);
        // If there are no arguments or no "path", the view stays an empty black screen.
        String path = getArguments() == null ? null : getArguments().getString("path");
        if (path != null) {
            // decodeFile returns null when the file is missing or is not an image, so such a path
            // also leaves the screen empty.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide keeps the fragment attached with its view and bitmap, so showing it again
                // takes a show transaction, not a new fragment.
                getFragmentManager().beginTransaction().hide(PreviewFragment.this).commit();
            }
        });
        return imageView;
    }
}
