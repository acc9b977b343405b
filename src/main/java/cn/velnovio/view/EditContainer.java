/*
 * Wraps a multi-line EditText that the container creates itself. A panel switcher can hide the
 * editor by shrinking the container to zero height while the field keeps focus, and later bring it
 * back. setHeightZero saves the layout height so that a later false call restores it. showKeyboard
 * and hideKeyboard drive the input method for the inner field.
 */
package cn.velnovio.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * 文本编辑框容器：内含一个多行 EditText，负责弹出/收起软键盘，以及在面板切换时把自身高度压为0。
 * 布局里只放这个容器本身（不要子View），EditText 由它自己创建。
 */
public class EditContainer extends FrameLayout {

    private EditText mEditText;
    /**
     * The height to restore. It starts as WRAP_CONTENT and is replaced from the layout params each
     * time the height goes to zero.
     */
    private int mNormalHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Tracks the current state so that repeated calls with the same value do nothing.
     */
    private boolean mHeightZero;

    public EditContainer(Context context) {
        super(context);
        init(context);
    }

    public EditContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mEditText = new EditText(context);
        mEditText.setGravity(Gravity.CENTER | Gravity.CENTER_VERTICAL);
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mEditText.setTextColor(Color.BLACK);
        mEditText.setHint("请输入文字");
        mEditText.setMaxLines(5);
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getmEditText() {
        return mEditText;
    }

    public void setText(CharSequence text) {
        // Null becomes empty text, and the cursor is then put after the last character.
        mEditText.setText(text == null ? "" : text);
        mEditText.setSelection(mEditText.getText().length());
    }

    public Editable getText() {
        return mEditText.getText();
    }

    public void addTextListener(TextWatcher watcher) {
        mEditText.addTextChangedListener(watcher);
    }

    public void removeTextListener(TextWatcher watcher) {
        mEditText.removeTextChangedListener(watcher);
    }

    /**
     * true：高度压为0（仍保留焦点）；false：恢复布局里的高度
     */
    public void setHeightZero(boolean zero) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Before the view has layout params, nothing changes and the flag keeps its value. The
        // equal-state check protects the saved height: with a height of 120, two calls with true
        // save 120 only once, so a false call restores 120 and not 0.
        if (params == null || mHeightZero == zero) {
            return;
        }
        if (zero) {
            mNormalHeight = params.height;
            params.height = 0;
        } else {
            params.height = mNormalHeight;
        }
        mHeightZero = zero;
        // setLayoutParams makes the parent lay the view out again with the new height.
        setLayoutParams(params);
    }

    /**
     * 键盘回到原高度时重新显示输入框，光标放到末尾
     */
    public void setEditTextShow() {
        setHeightZero(false);
        // Also undoes any hiding of the field done elsewhere, then puts the cursor at the end.
        mEditText.setVisibility(VISIBLE);
        mEditText.setSelection(mEditText.getText().length());
    }

    public void showKeyboard() {
        mEditText.setVisibility(VISIBLE);
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        // 在 onCreate 中调用时 View 还没 attach，等到下一帧再弹键盘
        post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hiding uses the field's window token. Focus is cleared afterwards, so the field
            // stops taking key input.
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
        mEditText.clearFocus();
    }
}
