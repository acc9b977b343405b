/*
 * Loads one image file, lets the user crop it with a CropImageView overlay or tune it through an
 * AdjustFragment, and writes the result to the output path given to start. mMainBitmap holds the
 * confirmed image: applyCrop and saveMainBitmap replace it, while setMainBitmap only shows a
 * preview. mMode records which editing mode is open; entering a mode swaps the menu bar for the
 * apply bar, and backToMain returns to MODE_NONE, shows mMainBitmap again and removes the adjust
 * fragment if one is attached. Saving compresses mMainBitmap to the output file and returns
 * RESULT_OK with SAVE_FILE_PATH; back at the top level and a failed load return RESULT_CANCELED.
 */
package com.xinlan.imageeditlibrary.editimage;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.fragment.AdjustFragment;
import com.xinlan.imageeditlibrary.editimage.fragment.CropInterface;
import com.xinlan.imageeditlibrary.editimage.fragment.ImageEditInterface;
import com.xinlan.imageeditlibrary.editimage.view.CropImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片编辑：裁剪（CropImageView）和调节（AdjustFragment：亮度、对比度、饱和度）。
 * 保存时把图片写到 extra_output 指定的文件，结果里带回 save_file_path。
 */
public class EditImageActivity extends AppCompatActivity implements ImageEditInterface, CropInterface, View.OnClickListener {

    /**
     * Intent extra keys: FILE_PATH and EXTRA_OUTPUT come in through start, and SAVE_FILE_PATH goes
     * back in the result intent.
     */
    public static final String FILE_PATH = "file_path";
    public static final String EXTRA_OUTPUT = "extra_output";
    public static final String SAVE_FILE_PATH = "save_file_path";

    /**
     * Values of mMode; the apply button and the back key both decide what to do from it.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_CROP = 1;
    private static final int MODE_ADJUST = 2;
    /**
     * 载入图片的最长边，超过则按2的幂缩小
     */
    private static final int MAX_SIDE = 2048;

    private String mFilePath;
    private String mSaveFilePath;
    private Bitmap mMainBitmap;
    /**
     * Starts at MODE_NONE and only enterCrop and enterAdjust move it away; backToMain resets it.
     */
    private int mMode = MODE_NONE;

    private ImageView mMainImage;
    private CropImageView mCropPanel;
    private View mFragmentContainer;
    private View mMenuBar;
    private View mApplyBar;
    private View mSaveView;
    private TextView mTitleView;
    private AdjustFragment mAdjustFragment;

    /**
     * @param context     发起页面，结果回到它的 onActivityResult
     * @param editImagePath 要编辑的图片
     * @param outputPath  编辑结果写到这里
     */
    public static void start(Activity context, String editImagePath, String outputPath, int requestCode) {
        // An empty path shows a toast and starts nothing, so the caller gets no onActivityResult
        // for this request; an empty outputPath is not checked here but makes onCreate finish with
        // RESULT_CANCELED.
        if (TextUtils.isEmpty(editImagePath)) {
            Toast.makeText(context, "图片不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(context, EditImageActivity.class);
        intent.putExtra(FILE_PATH, editImagePath);
        intent.putExtra(EXTRA_OUTPUT, outputPath);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * The dialog is returned unshown; messageId must be a string resource, since it is resolved
     * through getString.
     */
    public static Dialog getLoadingDialog(Context context, int messageId, boolean canCancel) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(canCancel);
        dialog.setMessage(context.getString(messageId));
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit);
        mFilePath = getIntent().getStringExtra(FILE_PATH);
        mSaveFilePath = getIntent().getStringExtra(EXTRA_OUTPUT);

        mMainImage = (ImageView) findViewById(R.id.edit_image_main);
        mCropPanel = (CropImageView) findViewById(R.id.edit_image_crop_panel);
        mFragmentContainer = findViewById(R.id.edit_image_fragment_container);
        mMenuBar = findViewById(R.id.edit_image_menu);
        mApplyBar = findViewById(R.id.edit_image_apply_bar);
        mSaveView = findViewById(R.id.edit_image_save);
        mTitleView = (TextView) findViewById(R.id.edit_image_title);
        findViewById(R.id.edit_image_back).setOnClickListener(this);
        mSaveView.setOnClickListener(this);
        findViewById(R.id.edit_image_crop).setOnClickListener(this);
        findViewById(R.id.edit_image_adjust).setOnClickListener(this);
        findViewById(R.id.edit_image_mode_cancel).setOnClickListener(this);
        findViewById(R.id.edit_image_mode_apply).setOnClickListener(this);

        // A missing or undecodable file and a missing output path both end the screen before any
        // view state is set up.
        mMainBitmap = loadBitmap(mFilePath);
        if (mMainBitmap == null || TextUtils.isEmpty(mSaveFilePath)) {
            Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        mMainImage.setImageBitmap(mMainBitmap);
        // Puts the bars into their main-screen state; mAdjustFragment is still null here, so no
        // fragment transaction runs.
        backToMain();
    }

    private static Bitmap loadBitmap(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size; outWidth and outHeight stay negative if the file is
        // not an image, the loop below then stops at sample 1 and the second decode returns null.
        options.inJustDecodeBounds = true;
        decode(path, options);
        int sample = 1;
        // Doubles the sample until the longer side fits MAX_SIDE; e.g. 5000x3000 gives 5000, then
        // 2500, then 1250, so sample 4 and a bitmap of about 1250x750.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return decode(path, options);
    }

    /**
     * Returns null when the file cannot be opened; the stream is closed in every case, and a
     * failing close is ignored.
     */
    private static Bitmap decode(String path, BitmapFactory.Options options) {
        InputStream is = null;
        try {
            is = new BufferedInputStream(new FileInputStream(path));
            return BitmapFactory.decodeStream(is, null, options);
        } catch (IOException e) {
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.edit_image_back) {
            onBackPressed();
        } else if (id == R.id.edit_image_save) {
            saveAndFinish();
        } else if (id == R.id.edit_image_crop) {
            enterCrop();
        } else if (id == R.id.edit_image_adjust) {
            enterAdjust();
        } else if (id == R.id.edit_image_mode_cancel) {
            backToMain();
        } else if (id == R.id.edit_image_mode_apply) {
            // Apply means something different per mode: crop is cut here, while in adjust mode the
            // fragment is asked to commit its result through the interface callbacks.
            if (mMode == MODE_CROP) {
                applyCrop();
            } else if (mMode == MODE_ADJUST && mAdjustFragment != null) {
                mAdjustFragment.saveAdjustImage();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Inside a mode, back leaves the mode without applying anything, so the edit is dropped
        // rather than the screen closed.
        if (mMode != MODE_NONE) {
            backToMain();
            return;
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    private void showModeBars(String title) {
        mTitleView.setText(title);
        mMenuBar.setVisibility(View.GONE);
        mApplyBar.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the save button's space in the title bar while it
        // cannot be pressed.
        mSaveView.setVisibility(View.INVISIBLE);
    }

    private void enterCrop() {
        mMode = MODE_CROP;
        showModeBars("裁剪");
        mCropPanel.setVisibility(View.VISIBLE);
        // 图片显示区域要在布局完成后才能算出
        mMainImage.post(new Runnable() {
            @Override
            public void run() {
                // The bitmap's own pixel rectangle mapped by the view's image matrix gives where
                // it is drawn on screen; setImageRect also resets the crop frame to that whole
                // area.
                RectF imageRect = new RectF(0, 0, mMainBitmap.getWidth(), mMainBitmap.getHeight());
                getImageViewMatrix().mapRect(imageRect);
                mCropPanel.setImageRect(imageRect);
            }
        });
    }

    private void enterAdjust() {
        mMode = MODE_ADJUST;
        showModeBars("调节");
        mAdjustFragment = new AdjustFragment();
        // The interface is set before makeAdjustBitmap so the fragment can reach this activity's
        // bitmap and callbacks from the start.
        mAdjustFragment.setInterFace(this);
        mAdjustFragment.makeAdjustBitmap();
        mFragmentContainer.setVisibility(View.VISIBLE);
        // commitNow attaches the fragment at once, so backToMain can remove it right after without
        // racing a pending transaction.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.edit_image_fragment_container, mAdjustFragment, AdjustFragment.TAG)
                .commitNow();
    }

    /**
     * 把裁剪框从屏幕坐标换回图片坐标，截出新的主图
     */
    private void applyCrop() {
        RectF crop = getCrop();
        Matrix inverse = new Matrix();
        // The crop frame is in view coordinates built from the same image matrix in enterCrop, so
        // the inverse matrix brings it back to bitmap pixels; an empty frame or a matrix that
        // cannot be inverted just leaves crop mode.
        if (crop.isEmpty() || !getImageViewMatrix().invert(inverse)) {
            backToMain();
            return;
        }
        inverse.mapRect(crop);
        // Rounding and clamping keep the cut inside the bitmap; e.g. a mapped left of -0.4 rounds
        // to 0 and a right of 1250.6 on a 1250-wide bitmap is held at 1250.
        int left = Math.max(0, Math.round(crop.left));
        int top = Math.max(0, Math.round(crop.top));
        int right = Math.min(mMainBitmap.getWidth(), Math.round(crop.right));
        int bottom = Math.min(mMainBitmap.getHeight(), Math.round(crop.bottom));
        // A cut with zero width or height is skipped, so the main image stays as it was.
        if (right - left > 0 && bottom - top > 0) {
            saveMainBitmap(Bitmap.createBitmap(mMainBitmap, left, top, right - left, bottom - top));
        }
        backToMain();
    }

    private void saveAndFinish() {
        File out = new File(mSaveFilePath);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        // The format follows the output name case-insensitively, so "a.PNG" is written as PNG and
        // every other name as JPEG; the quality of 95 only matters for JPEG.
        Bitmap.CompressFormat format = mSaveFilePath.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream os = null;
        try {
            os = new FileOutputStream(out);
            // compress returning false is turned into an IOException so both failures share the
            // toast below.
            if (!mMainBitmap.compress(format, 95, os)) {
                throw new IOException("compress failed");
            }
        } catch (IOException e) {
            // On failure the screen stays open with no result set, so the user can try saving
            // again.
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
            return;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }
        Intent intent = new Intent();
        intent.putExtra(SAVE_FILE_PATH, mSaveFilePath);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public Bitmap getMainBitmap() {
        return mMainBitmap;
    }

    /**
     * 回到主界面：收起裁剪框和调节面板，显示已确认的主图
     */
    @Override
    public void backToMain() {
        mMode = MODE_NONE;
        mTitleView.setText("编辑图片");
        // Showing mMainBitmap discards any adjust preview that setMainBitmap put on screen.
        mMainImage.setImageBitmap(mMainBitmap);
        mCropPanel.setVisibility(View.GONE);
        mFragmentContainer.setVisibility(View.GONE);
        mMenuBar.setVisibility(View.VISIBLE);
        mApplyBar.setVisibility(View.GONE);
        mSaveView.setVisibility(View.VISIBLE);
        // The fragment is left alone while finishing, and commitNowAllowingStateLoss lets removal
        // happen even after the state has been saved.
        if (mAdjustFragment != null && !isFinishing()) {
            getSupportFragmentManager().beginTransaction().remove(mAdjustFragment).commitNowAllowingStateLoss();
            mAdjustFragment = null;
        }
    }

    /**
     * 调节中的预览：只在调节模式下显示，确认前不改变主图
     */
    @Override
    public void setMainBitmap(Bitmap bitmap) {
        // Previews arriving outside adjust mode, or null ones, are ignored so they cannot cover
        // the confirmed image.
        if (mMode == MODE_ADJUST && bitmap != null) {
            mMainImage.setImageBitmap(bitmap);
        }
    }

    /**
     * 确认修改：替换主图
     */
    @Override
    public void saveMainBitmap(Bitmap result) {
        // The new bitmap becomes what later crops, adjustments and saving start from; null leaves
        // the current one in place.
        if (result != null) {
            mMainBitmap = result;
            mMainImage.setImageBitmap(result);
        }
    }

    @Override
    public Matrix getImageViewMatrix() {
        // A copy, so callers can invert or change it without touching the matrix the ImageView
        // draws with.
        return new Matrix(mMainImage.getImageMatrix());
    }

    @Override
    public RectF getCrop() {
        return mCropPanel.getCropRect();
    }

    @Override
    public CropImageView getCropPanel() {
        return mCropPanel;
    }
}
