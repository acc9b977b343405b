/*
 * Lets the user change the contrast, brightness or saturation of the editor's main bitmap with one
 * seek bar, while a radio group picks which of the three the bar controls. Releasing the bar runs
 * ProcessingImage off the UI thread. It feeds the released value, plus the other two stored
 * values, into PhotoEnhance and pushes the result back through ImageEditInterface. saveAdjustImage
 * later hands the last result to saveMainBitmap through SaveImageTask and returns to the main
 * panel. setInterFace must be called before use, and makeAdjustBitmap must run before a drag once
 * a radio button is checked.
 */
package com.xinlan.imageeditlibrary.editimage.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import com.xinlan.imageeditlibrary.editimage.adjust.PhotoEnhance;
import com.xinlan.imageeditlibrary.editimage.model.StickerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 调节图像
 */
public class AdjustFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, RadioGroup.OnCheckedChangeListener {

    public static final String STICKER_FOLDER = "stickers";
    /**
     * Tag
     */
    public static final String TAG = AdjustFragment.class.getName();
    /**
     * Index
     */
    public static final int INDEX = 1;
    /**
     * 未选中文字颜色
     */
    public static final String NOMOR_TEXTCOLOR = "#ffffff";
    /**
     * 选中文字颜色
     */
    public static final String SELECTED_TEXTCOLOR = "#cccccc";

    /**
     * Host callbacks; every path that reads or writes the main bitmap, saves or leaves goes
     * through this, so it must be set through setInterFace before the view is used.
     */
    public ImageEditInterface mImageInter;

    private RadioGroup mRbAdjust;


    private View mainView;
    private SeekBar adjustBar;
    /**
     * Latest adjusted bitmap; it stays null until makeAdjustBitmap or a first adjustment runs, and
     * saveAdjustImage treats null as nothing to save.
     */
    private Bitmap currentBitmap;

    /**
     * Holds the working bitmap and the enhancement settings between runs; the checked-type
     * branches of doInBackground use it as is, so it must already exist when they run.
     */
    private PhotoEnhance photoEnhance;

    /**
     * Last released bar value for each enhancement, where -1 means never set; used to restore the
     * bar when the type changes and to reapply the other two settings on each run.
     */
    private int contrastPro = -1;
    private int luminancePro = -1;
    private int saturabilityPro = -1;
    private ImageView iv;
    private List<StickerBean> stickerBeanList = new ArrayList<StickerBean>();
    /**
     * Enhancement the bar controls, -1 until a radio button is checked.
     */
    private int type = -1;
    /**
     * Last bar value seen, read when a drag ends.
     */
    private int pregress = 0;

    public void setInterFace(ImageEditInterface inter) {
        this.mImageInter = inter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_edit_image_adjust_type, null);

        mRbAdjust = (RadioGroup) mainView.findViewById(R.id.radio_adjust_group);
        adjustBar = (SeekBar) mainView.findViewById(R.id.adjust_bar);
        // The bar covers 0 to 255 and starts at the midpoint 128, which is also the value shown
        // for a type that was never adjusted.
        adjustBar.setMax(255);
        adjustBar.setProgress(128);
        mRbAdjust.setOnCheckedChangeListener(this);
        adjustBar.setOnSeekBarChangeListener(this);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Only records the value; this also fires when onCheckedChanged calls setProgress, so no
        // image work may happen here.
        pregress = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Processing runs only when a drag ends, once per release, with the last recorded value.
        new ProcessingImage()
                .execute(pregress);
    }

    public void makeAdjustBitmap() {
        // Starts from a mutable RGB_565 copy of the main bitmap and replaces the previous
        // PhotoEnhance with one built over it.
        currentBitmap = Bitmap.createBitmap(mImageInter.getMainBitmap().copy(Bitmap.Config.RGB_565, true));
        photoEnhance = new PhotoEnhance(currentBitmap);
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // type is Enhance_Contrast for contrast, Enhance_Brightness for luminance and
        // Enhance_Saturation for saturation; doInBackground branches on these values.
        if (checkedId == R.id.rb_contrast) {
            type = PhotoEnhance.Enhance_Contrast;
            // Moves the bar to where this type was left, or to 128 if it never was; setProgress
            // reports to onProgressChanged, so pregress follows without starting a run.
            if (contrastPro != -1) {
                adjustBar.setProgress(contrastPro);
            } else {
                adjustBar.setProgress(128);
            }
        } else if (checkedId == R.id.rb_luminance) {
            type = PhotoEnhance.Enhance_Brightness;
            if (luminancePro != -1) {
                adjustBar.setProgress(luminancePro);
            } else {
                adjustBar.setProgress(128);
            }
        } else if (checkedId == R.id.rb_saturability) {
            type = PhotoEnhance.Enhance_Saturation;
            if (saturabilityPro != -1) {
                adjustBar.setProgress(saturabilityPro);
            } else {
                adjustBar.setProgress(128);
            }
        }
    }

    private final class ProcessingImage extends AsyncTask<Integer, Void, Bitmap> {

        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A null result leaves the main bitmap and currentBitmap as they were.
            if (result == null) {
                return;
            }
            mImageInter.setMainBitmap(result);
            // Keeping the result here makes it the bitmap saveAdjustImage saves.
            currentBitmap = result;
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            // Each branch sets the chosen enhancement to val, reapplies the other two stored
            // values, then stores val for that type. For example, with contrastPro at 200,
            // releasing brightness at 90 sets brightness 90, saturation to saturabilityPro and
            // contrast 200, and luminancePro becomes 90.
            int val = params[0];
            if (type == PhotoEnhance.Enhance_Saturation) {
                photoEnhance.setSaturation(val);
                photoEnhance.setBrightness(luminancePro);
                photoEnhance.setContrast(contrastPro);
                saturabilityPro = val;
            } else if (type == PhotoEnhance.Enhance_Brightness) {
                photoEnhance.setBrightness(val);
                photoEnhance.setSaturation(saturabilityPro);
                photoEnhance.setContrast(contrastPro);
                luminancePro = val;
            } else if (type == PhotoEnhance.Enhance_Contrast) {
                photoEnhance.setContrast(val);
                photoEnhance.setSaturation(saturabilityPro);
                photoEnhance.setBrightness(luminancePro);
                contrastPro = val;
            } else {
                // No type chosen yet (type is -1): builds a fresh copy and PhotoEnhance from the
                // main bitmap and treats the value as contrast, so later runs take the contrast
                // branch.
                currentBitmap = Bitmap.createBitmap(mImageInter.getMainBitmap().copy(Bitmap.Config.RGB_565, true));
                photoEnhance = new PhotoEnhance(currentBitmap);
                type = PhotoEnhance.Enhance_Contrast;
                photoEnhance.setContrast(val);
                contrastPro = val;
            }
            // handleImage gets the type just set; its result reaches onPostExecute on the UI
            // thread.
            return photoEnhance.handleImage(type);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

        @Override
        protected void onCancelled(Bitmap result) {
            super.onCancelled(result);
        }
    }

    /**
     * 保存调节图像button处理
     */
    public void saveAdjustImage() {
        // Nothing was adjusted, so leave without saving.
        if (currentBitmap == null) {
            mImageInter.backToMain();
            return;
        }

        new SaveImageTask()
                .execute(currentBitmap);
    }

    private final class SaveImageTask extends AsyncTask<Bitmap, Void, Bitmap> {
        private Dialog dialog;

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            // No background work; the task only brackets the save with the loading dialog.
            return params[0];
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Dismissing on cancel as well keeps the dialog from staying on screen.
            dialog.dismiss();
        }

        @Override
        protected void onCancelled(Bitmap result) {
            super.onCancelled(result);
            dialog.dismiss();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the null check, so it closes in both cases.
            dialog.dismiss();
            if (result == null) {
                return;
            }

            // Save first, then leave the panel.
            mImageInter.saveMainBitmap(result);
            mImageInter.backToMain();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created here on the UI thread; the later callbacks dismiss this same
            // instance.
            dialog = EditImageActivity.getLoadingDialog(getActivity(), R.string.saving_image, false);
            dialog.show();
        }
    }
}
