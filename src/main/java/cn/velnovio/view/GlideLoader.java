/*
 * Image loader for the picker that uses Glide to show a local image path, cropped to fill the
 * view, with a placeholder until the image loads.
 */
package cn.velnovio.view;

import android.content.Context;
import android.widget.ImageView;

import cn.velnovio.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jaiky.imagespickers.ImageLoader;

/**
 * 图片选择器的加载器：用 Glide 把本地路径的图片居中裁剪显示
 */
public class GlideLoader implements ImageLoader {

    @Override
    public void displayImage(Context context, String path, ImageView imageView) {
        // Glide.with(context) ties each request to the lifecycle of that context.
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.placeholder_templet)
                .centerCrop();
        Glide.with(context).load(path).apply(options).into(imageView);
    }
}
