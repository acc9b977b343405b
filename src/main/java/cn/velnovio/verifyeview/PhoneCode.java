/*
 * A four-slot verification-code entry that routes every character typed into a single EditText
 * into the codes list and clears the field each time. Four TextViews display the stored entries,
 * and four underline views are recolored so the next empty slot shows blue. A delete key press
 * removes the last entry. When four entries are held, the listener receives them joined.
 * setVerifyFaild turns all underlines red, then after one second clears the entries and display on
 * the UI thread.
 */
package cn.velnovio.verifyeview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velnovio.R;

import java.util.ArrayList;
import java.util.List;

public class PhoneCode extends RelativeLayout {

    private TextView tv_code1, tv_code2, tv_code3, tv_code4;
    private EditText et_code;
    private View v1, v2, v3, v4;

    /**
     * Holds at most four entries in input order, one per slot. An entry is the whole field text at
     * that moment, so text arriving in one change fills a single slot.
     */
    private List<String> codes = new ArrayList<>();
    private Context context;

    private InputMethodManager imm;

    private VerifyCodeInputListener verifyCodeInputListener;

    public void setVerifyCodeInputListener(VerifyCodeInputListener verifyCodeInputListener) {
        this.verifyCodeInputListener = verifyCodeInputListener;
    }

    public PhoneCode(Context context) {
        super(context);
        this.context = context;

        loadView();
    }

    public PhoneCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        loadView();
    }

    /**
     * The layout is inflated into this view before the lookups in initView, and initView must run
     * before initEvent because the listeners are attached to et_code.
     */
    private void loadView() {
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        View root = LayoutInflater.from(context).inflate(R.layout.phone_code, this);

        initView(root);

        initEvent();
    }

    private void initView(View root) {
        tv_code1 = root.findViewById(R.id.tv_code1);
        tv_code2 = root.findViewById(R.id.tv_code2);
        tv_code3 = root.findViewById(R.id.tv_code3);
        tv_code4 = root.findViewById(R.id.tv_code4);
        et_code = root.findViewById(R.id.et_code);

        v1 = root.findViewById(R.id.v1);
        v2 = root.findViewById(R.id.v2);
        v3 = root.findViewById(R.id.v3);
        v4 = root.findViewById(R.id.v4);

        // Focusing the field with no entries highlights the first underline, so the first slot is
        // marked before anything is typed.
        et_code.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus){
                setViewColor();
            }
        });
    }

    private void initEvent() {

        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field calls afterTextChanged again with empty text, which this
                // length check ignores. Keeping the field empty makes every keystroke arrive as a
                // fresh entry.
                if (s != null && s.length() > 0){
                    et_code.setText("");
                    // With four entries stored, new input is still cleared from the field but is
                    // dropped rather than stored.
                    if (codes.size() < 4){
                        codes.add(s.toString());

                        showCode();
                    }
                }
            }
        });

        et_code.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The field is always empty, so delete acts on the stored list instead. Only
                // ACTION_DOWN counts, so one press removes one entry. Returning true consumes the
                // key; with no entries it falls through.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && codes.size() > 0){
                    codes.remove(codes.size() - 1);
                    showCode();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Slot n shows entry n-1 when it exists and is blanked otherwise, so removals also clear
     * trailing slots.
     */
    private void showCode(){
        String code1 = codes.size() >= 1 ? codes.get(0) : "" ;
        String code2 = codes.size() >= 2 ? codes.get(1) : "" ;
        String code3 = codes.size() >= 3 ? codes.get(2) : "" ;
        String code4 = codes.size() >= 4 ? codes.get(3) : "" ;

        tv_code1.setText(code1);
        tv_code2.setText(code2);
        tv_code3.setText(code3);
        tv_code4.setText(code4);

        setColor();
    }

    public void setViewColor(){
        if (codes !=null && codes.size() == 0){
            v1.setBackgroundColor(Color.parseColor("#3F8EED"));
        }
    }

    /**
     * The activity is used only for runOnUiThread. The one-second wait runs on a new thread so the
     * UI is not blocked, and the reset is posted back because views must be changed on the UI
     * thread. Any entries typed during that second are cleared too.
     */
    public void setVerifyFaild(Activity activity) {
        v1.setBackgroundColor(Color.parseColor("#FE5956"));
        v2.setBackgroundColor(Color.parseColor("#FE5956"));
        v3.setBackgroundColor(Color.parseColor("#FE5956"));
        v4.setBackgroundColor(Color.parseColor("#FE5956"));

        new Thread(() -> {
            try {
                Thread.sleep(1000);
                activity.runOnUiThread(() -> {
                    int color = Color.parseColor("#333333");
                    codes.clear();
                    tv_code1.setText("");
                    tv_code2.setText("");
                    tv_code3.setText("");
                    tv_code4.setText("");
                    v1.setBackgroundColor(color);
                    v2.setBackgroundColor(color);
                    v3.setBackgroundColor(color);
                    v4.setBackgroundColor(color);
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * All underlines are reset to gray, then the one at index codes.size() turns blue. For
     * example, two entries turn v3 blue. At four entries none is blue, and the listener gets the
     * concatenation, e.g. "1","2","3","4" becomes "1234". The listener must be set before the
     * fourth entry.
     */
    private void setColor() {
        int color = Color.parseColor("#333333");
        int cBlue = Color.parseColor("#3F8EED");
        v1.setBackgroundColor(color);
        v2.setBackgroundColor(color);
        v3.setBackgroundColor(color);
        v4.setBackgroundColor(color);
        if (codes.size() == 0){
            v1.setBackgroundColor(cBlue);
        }
        if (codes.size() == 1){
            v2.setBackgroundColor(cBlue);
        }
        if (codes.size() == 2){
            v3.setBackgroundColor(cBlue);
        }
        if (codes.size() == 3){
            v4.setBackgroundColor(cBlue);
        }
        if (codes.size() == 4){
            String verifyCode = codes.get(0) + codes.get(1) + codes.get(2) + codes.get(3);
            verifyCodeInputListener.onPutSuccess(verifyCode);
        }
    }

    public void showSoftInput(){
        if (imm != null && et_code != null){
            // Showing the keyboard is posted with a 200 ms delay rather than requested at once.
            et_code.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imm.showSoftInput(et_code, 0);
                }
            }, 200);
        }
    }

    /**
     * 获取当前输入框验证码
     */
    public String getPhoneCode(){
        // Joins whatever entries are held, so it may return fewer than four characters, or an
        // empty string when none are held.
        StringBuilder sb = new StringBuilder();
        for (String code:codes) {
            sb.append(code);
        }
        return sb.toString();
    }

    public interface VerifyCodeInputListener{

        /**
         * 验证码输入完成时回调
         * @param verifyCode 输入的验证码
         */
        void onPutSuccess(String verifyCode);
    }
}
