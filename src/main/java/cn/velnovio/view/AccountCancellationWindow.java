/*
 * Bottom popup that confirms cancelling the account and dims the host activity while it is open.
 * Each show passes a listener: confirming closes the window and then calls affirmClick, while
 * cancelling hands the closing to the listener's dismiss, or closes the window itself when no
 * listener is set.
 */
package cn.velnovio.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import cn.velnovio.R;

/**
 * 设置页“注销账号”确认弹窗：确认时回调 affirmClick，取消或点外部时回调 dismiss
 */
public class AccountCancellationWindow extends PopupWindow {

    /**
     * Kept so the popup can reach the activity's window, whose alpha does the dimming.
     */
    private final Activity mActivity;
    private OnPopCallBackListener mListener;

    public AccountCancellationWindow(Activity activity) {
        // The fourth argument makes the window focusable, so the back key closes it.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_account_cancellation, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mActivity = activity;
        setOutsideTouchable(true);
        // A background must be set for outside touches to close the window; a transparent one
        // keeps the layout's own look.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View content = getContentView();
        content.findViewById(R.id.tv_cancellation_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, closing is the listener's job, and the window stays open
                // until it calls dismiss().
                if (mListener != null) {
                    mListener.dismiss();
                } else {
                    dismiss();
                }
            }
        });
        content.findViewById(R.id.tv_cancellation_affirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closed first, so the window is gone before the caller finishes its activity.
                dismiss();
                if (mListener != null) {
                    mListener.affirmClick();
                }
            }
        });
    }

    /**
     * Shows the window at the bottom of the anchor's window and dims the screen behind it.
     */
    public void show(View anchor, OnPopCallBackListener listener) {
        mListener = listener;
        setBackgroundAlpha(0.5f);
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Outside touches and the back key also close the popup through dismiss(), so restoring full
     * alpha here undoes the dim from show on every path.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        setBackgroundAlpha(1f);
    }

    private void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = alpha;
        mActivity.getWindow().setAttributes(lp);
    }

    public interface OnPopCallBackListener {
        void affirmClick();

        void dismiss();
    }
}
