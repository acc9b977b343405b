/*
 * Image view that implements Checkable. setChecked stores the flag, copies it to the selected
 * state and refreshes the drawable state, so a selector src switches its image. A src without
 * states is tinted while checked instead. toggle flips the state through setChecked.
 */
package cn.velnovio.view.checkimage;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * 可选中的ImageView：选中时处于 checked / selected 状态，src 用 selector 区分选中与普通两种图。
 */
public class CheckImageView extends ImageView implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private static final int CHECKED_COLOR = Color.parseColor("#ff5a5f");

    private boolean mChecked;

    public CheckImageView(Context context) {
        super(context);
    }

    public CheckImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setChecked(boolean checked) {
        // Returning early when nothing changes skips a needless state refresh and tint.
        if (mChecked == checked) {
            return;
        }
        mChecked = checked;
        // selected 同步，selector 用 state_checked 或 state_selected 都能切换图片
        setSelected(checked);
        refreshDrawableState();
        // 图片本身没有选中态（不是 selector）时，用着色区分选中与普通
        if (getDrawable() != null && !getDrawable().isStateful()) {
            // Reached only for a src without states; a src set after this call stays untinted
            // until the next change.
            if (checked) {
                setColorFilter(CHECKED_COLOR);
            } else {
                clearColorFilter();
            }
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so that state_checked can be merged into the returned array.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }
}
