/*
 * Drives the login screens against a local BackendServer: the entry screen that requires the
 * agreement box, phone login with SMS codes, the image-code dialog after too many codes, WeChat
 * login through a test hook on UMShareAPI, phone binding, and accounts recorded as cancelled.
 * Outcomes are read from toasts, from the backend's request counters and stored codes, and from
 * the "login" preferences the screens write. Each test starts its own server and points api.base
 * at it. stopServer resets the WeChat hook so a canned result cannot reach the next test.
 * Asynchronous steps are awaited with MainActivityTest.waitFor.
 */
package cn.velnovio.mine.login;

import static cn.velnovio.MainActivityTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;
import cn.velnovio.MainActivity;
import cn.velnovio.R;
import cn.velnovio.utils.PreferenceModel;
import cn.velnovio.verifyeview.PhoneCode;
import cn.velnovio.web.UserAgreementActivity;
import com.umeng.socialize.UMShareAPI;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private BackendServer mServer;
    /**
     * The preferences file the screens write login state to, read back to check what a login
     * stored.
     */
    private SharedPreferences mLogin;

    @Before
    public void startServer() throws Exception {
        mServer = new BackendServer();
        mServer.start();
        System.setProperty("api.base", mServer.baseUrl());
        mLogin = RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    @After
    public void stopServer() {
        mServer.stop();
        System.clearProperty("api.base");
        // Clears any canned WeChat result, so the next test starts from the hook's default, which
        // reports an authorize failure.
        UMShareAPI.setAuthResultForTest(null);
    }

    /**
     * Feeds PhoneCode's single hidden field one character per setText, the way typing reaches it.
     * For example, "123" leaves the boxes holding 1, 2 and 3, as the last test checks.
     */
    private static void type(PhoneCode code, String digits) {
        EditText field = code.findViewById(R.id.et_code);
        for (char c : digits.toCharArray()) {
            field.setText(String.valueOf(c));
        }
    }

    /**
     * String.valueOf turns a missing toast into "null", so equals comparisons never throw.
     */
    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Flattens the text under a view depth first. A TextView gives its own text, a group
     * concatenates its children in order, and any other view gives an empty string. This lets a
     * container built from several text pieces be read as one sentence.
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder said = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            said.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return said.toString();
    }

    /**
     * Types the phone, taps get-code, and waits until the backend holds a code for that number.
     * The request is made before the agreement box is ticked. Returns the issued code, so callers
     * can type it or deliberately type a different one.
     */
    private String requestCode(LoginActivity activity, String phone) throws Exception {
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        activity.findViewById(R.id.tv_get_verify).performClick();
        waitFor(() -> mServer.smsCode(phone) != null);
        ((CheckBox) activity.findViewById(R.id.check_box)).setChecked(true);
        return mServer.smsCode(phone);
    }

    @Test
    public void entryFromMineTabNeedsAgreementAndOpensAgreementAndPhoneLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mine_view).performClick();
        // Runs the work posted by the tab switch before the login control on the mine page is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.mine_login).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ThirdLoginActivity.class.getName(), intent.getComponent().getClassName());

        // Built from the exact intent MainActivity started, so whatever extras it carries reach
        // the entry screen.
        ThirdLoginActivity entry = Robolectric.buildActivity(ThirdLoginActivity.class, intent).setup().get();
        entry.findViewById(R.id.third_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the agreement box unticked, the main login button only toasts.
        assertEquals("请先勾选同意用户协议", toast());
        entry.findViewById(R.id.rl_xieyi).performClick();
        assertEquals(UserAgreementActivity.class.getName(),
                shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        // A phone login screen built on its own: its agreement container must read as one sentence
        // through texts() and must also open the agreement screen.
        LoginActivity phone = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View links = phone.findViewById(R.id.login_user_agreement_container); // says what it opens
        assertEquals("我已阅读并同意《用户协议》", texts(links));
        links.performClick();
        assertEquals(UserAgreementActivity.class.getName(),
                shadowOf(phone).getNextStartedActivity().getComponent().getClassName());
        // The other login choice opens phone login and finishes the entry screen.
        entry.findViewById(R.id.rl_wechat_login).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertTrue(entry.isFinishing());

        // A fresh entry screen, used to check that the back arrow alone finishes it.
        ThirdLoginActivity other = Robolectric.buildActivity(ThirdLoginActivity.class).setup().get();
        other.findViewById(R.id.iv_back).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void phoneLoginEmptyPhoneWrongCodeThenRightCode() throws Exception {
        // Presets checked at the end: with banner_login set, the login is expected to store
        // banner_is_login, and with a keyword id in "lunch" it is expected to make one setKw call.
        mLogin.edit().putBoolean("banner_login", true).apply();
        RuntimeEnvironment.getApplication().getSharedPreferences("lunch", Context.MODE_PRIVATE)
                .edit().putString("key_words_id", "7").apply();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Tapped before any phone is typed, so it only toasts.
        activity.findViewById(R.id.tv_get_verify).performClick();
        assertEquals("请输入手机号码", toast());

        String phone = "13900000009";
        String code = requestCode(activity, phone);
        TextView getCode = activity.findViewById(R.id.tv_get_verify);
        // The countdown label changes asynchronously after the code is sent, so it is awaited
        // before the assertion.
        waitFor(() -> getCode.getText().toString().equals("60秒后重新获取"));
        assertEquals("60秒后重新获取", getCode.getText().toString());

        PhoneCode phoneCode = activity.findViewById(R.id.pc_1);
        // Picks a code certain to differ from the issued one: 1111 if the backend issued 0000,
        // otherwise 0000.
        type(phoneCode, code.equals("0000") ? "1111" : "0000");
        // Waits for exactly one login request and the error toast. After that, the fourth box
        // takes the given colour, and the boxes must empty before the right code is typed.
        waitFor(() -> mServer.requestCount("/api/service/loginwithphone") == 1 && toast().contains("验证码错误"));
        assertEquals(0xFFFE5956, ((ColorDrawable) phoneCode.findViewById(R.id.v4).getBackground()).getColor());
        waitFor(() -> phoneCode.getPhoneCode().isEmpty());
        assertFalse(mLogin.getBoolean("login_status", false));

        // Typing the issued code submits it. Success finishes the screen and stores the login
        // flag, the user id the backend gave the phone, a token, config data and the current login
        // account.
        type(phoneCode, code);
        waitFor(activity::isFinishing);
        String userId = mServer.userIdForPhone(phone);
        assertTrue(mLogin.getBoolean("login_status", false));
        assertEquals(userId, mLogin.getString("user_id", null));
        assertFalse(mLogin.getString("token", "").isEmpty());
        assertTrue(mLogin.getBoolean("banner_is_login", false));
        assertNotNull(mLogin.getString("config_data", null));
        assertEquals(userId, PreferenceModel.getCurrentLoginAccount(activity));
        // One call each after the whole test: the failed attempt triggered neither the push id
        // binding nor the keyword call.
        assertEquals(1, mServer.requestCount("/api/user/bindJgID"));
        assertEquals(1, mServer.requestCount("/api/Keyword/setKw"));
    }

    @Test
    public void imageCodeDialogAfterTooManyCodes() throws Exception {
        String phone = "13900000010";
        mServer.setSmsLimit(1);
        requestCode(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        activity.findViewById(R.id.tv_get_verify).performClick();
        // The dialog and its image both arrive asynchronously, so each is awaited.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView image = dialog.findViewById(R.id.login_image_code);
        waitFor(() -> image.getDrawable() != null);

        EditText picCode = dialog.findViewById(R.id.login_image_code_edit);
        picCode.setText("wrong");
        dialog.findViewById(R.id.my_image_code_ok).performClick();
        // A wrong image code toasts and loads a fresh image, which makes two piccode requests in
        // all, and it empties the input.
        waitFor(() -> toast().equals("图形验证码错误") && mServer.requestCount("/api/service/piccode") == 2);
        assertEquals("", picCode.getText().toString());

        // The backend's current image code for this phone is accepted: the dialog closes and the
        // SMS code is sent.
        picCode.setText(mServer.picCode(phone));
        dialog.findViewById(R.id.my_image_code_ok).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals("验证码已发送", toast());
        assertNotNull(mServer.smsCode(phone));
        int sent = mServer.requestCount("/api/service/sendsmscode");
        activity.findViewById(R.id.tv_get_verify).performClick(); // counting down: no second request
        // One second of real time lets any stray request reach the server before the count is
        // compared.
        Thread.sleep(1000);
        assertEquals(sent, mServer.requestCount("/api/service/sendsmscode"));
    }

    @Test
    public void smsCodeNetworkFailureAllowsAnotherRequest() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText("13900000011");
        // With the server stopped, the code request fails at the network level. The retry below
        // must still be possible after the toast.
        mServer.stop();
        activity.findViewById(R.id.tv_get_verify).performClick();
        waitFor(() -> "网络异常，请稍后重试".equals(toast()));
        // Starts a fresh server and sets api.base again, so the retry reaches a live backend.
        startServer();
        assertNotNull(requestCode(activity, "13900000011"));
    }

    @Test
    public void wechatLoginFailsWithoutClientLogsInOrAsksToBind() throws Exception {
        ThirdLoginActivity entry = Robolectric.buildActivity(ThirdLoginActivity.class).setup().get();
        ((CheckBox) entry.findViewById(R.id.check_box)).setChecked(true);
        // With no canned auth result, the hook fails and its message is toasted as is.
        entry.findViewById(R.id.third_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Authorize fail", toast());

        // An openid the backend resolves to user 10001 logs straight in, and the openid becomes
        // the current login account.
        UMShareAPI.setAuthResultForTest(Collections.singletonMap("openid", "wx_bound_openid"));
        entry.findViewById(R.id.third_login).performClick();
        waitFor(entry::isFinishing);
        assertTrue(mLogin.getBoolean("login_status", false));
        assertEquals("10001", mLogin.getString("user_id", null));
        assertNotNull(mLogin.getString("config_data", null));
        assertEquals("wx_bound_openid", PreferenceModel.getCurrentLoginAccount(entry));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.check_box)).setChecked(true);
        // An openid without a phone: the phone screen finishes and starts binding with type
        // "login" and the openid.
        UMShareAPI.setAuthResultForTest(Collections.singletonMap("openid", "wx_nophone_openid"));
        login.findViewById(R.id.login_we_chat_login).performClick();
        waitFor(login::isFinishing);
        Intent bind = shadowOf(login).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("login", bind.getStringExtra("type"));
        assertEquals("wx_nophone_openid", bind.getStringExtra("openid"));
    }

    /**
     * Runs a bind screen from the given intent. It requests a code, checks that submitting without
     * the code is refused with a toast, then submits the issued code. The screen must finish with
     * the phone's user logged in.
     */
    private void bind(Intent intent, String phone) throws Exception {
        BindPhoneActivity activity = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.bind_phone)).setText(phone);
        activity.findViewById(R.id.bind_get_code).performClick();
        waitFor(() -> mServer.smsCode(phone) != null);
        activity.findViewById(R.id.bind_submit).performClick();
        assertEquals("请输入验证码", toast());
        ((EditText) activity.findViewById(R.id.bind_code)).setText(mServer.smsCode(phone));
        activity.findViewById(R.id.bind_submit).performClick();
        waitFor(activity::isFinishing);
        assertTrue(mLogin.getBoolean("login_status", false));
        assertEquals(mServer.userIdForPhone(phone), mLogin.getString("user_id", null));
    }

    @Test
    public void bindPhoneFromMainPromptAndFromWechat() throws Exception {
        // A logged-in user holding a real backend token. MainActivity is then expected to show a
        // prompt dialog whose button leads to binding.
        mLogin.edit().putBoolean("login_status", true).putString("user_id", "10002")
                .putString("token", mServer.login("10002")).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_open_vip).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), intent.getComponent().getClassName());
        bind(intent, "13900000020");
        // The phone becomes linked to the user already logged in, not to a new account.
        assertEquals("10002", mServer.userIdForPhone("13900000020"));

        // Logged out before the WeChat path, so the login state bind() checks comes from this
        // binding alone.
        mLogin.edit().clear().apply();
        bind(new Intent(RuntimeEnvironment.getApplication(), BindPhoneActivity.class)
                .putExtra("type", "login").putExtra("openid", "wx_new_openid").putExtra("name", "新用户"), "13900000021");
        // For a WeChat binding, the current account recorded is the openid.
        assertEquals("wx_new_openid", PreferenceModel.getCurrentLoginAccount(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void cancelledAccountCannotLogInAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Marks user 10001 and the openid as cancelled accounts before any login. The phone login
        // below is then refused with the cancelled toast.
        PreferenceModel.setAllAccount(context, "10001");
        PreferenceModel.setAllAccount(context, "wx_bound_openid");

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity.findViewById(R.id.pc_1), requestCode(activity, "13800000001"));
        waitFor(() -> "该账号已注销".equals(toast()));
        assertEquals("该账号已注销", toast());

        ThirdLoginActivity entry = Robolectric.buildActivity(ThirdLoginActivity.class).setup().get();
        ((CheckBox) entry.findViewById(R.id.check_box)).setChecked(true);
        // Reset so the check below sees only this attempt's toast, not the one left by the phone
        // login.
        ShadowToast.reset();
        UMShareAPI.setAuthResultForTest(Collections.singletonMap("openid", "wx_bound_openid"));
        entry.findViewById(R.id.third_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("该账号已注销", toast());
        // The cancelled openid is refused before any WeChat login request is sent.
        assertEquals(0, mServer.requestCount("/api/service/loginwithwechat"));
        assertFalse(activity.isFinishing() || entry.isFinishing());
        // Neither refused attempt may leave login state behind.
        assertFalse(mLogin.contains("login_status") || mLogin.contains("token"));
    }

    @Test
    public void allAccountsRule() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(PreferenceModel.isLoginOutWithAccount(context, "10001"));
        PreferenceModel.setAllAccount(context, "10001");
        assertTrue(PreferenceModel.isLoginOutWithAccount(context, "10001"));
        // Matches whole entries: 1000 is not found, although 10001 is stored.
        assertFalse(PreferenceModel.isLoginOutWithAccount(context, "1000"));
        PreferenceModel.setAllAccount(context, "10002");
        PreferenceModel.setAllAccount(context, "wx_a");
        // Adding 10001 again does not duplicate it: the stored string below holds each account
        // once, each preceded by the separator.
        PreferenceModel.setAllAccount(context, "10001");
        for (String account : new String[]{"10001", "10002", "wx_a"}) {
            assertTrue(PreferenceModel.isLoginOutWithAccount(context, account));
        }
        assertEquals("&&&10001&&&10002&&&wx_a", context.getSharedPreferences("account", Context.MODE_PRIVATE)
                .getString("all_account", null));
    }

    @Test
    public void phoneCodeFiresOnceOnFourthDigitAndDeleteRemovesLast() {
        // A bare activity gives PhoneCode a context without any login screen around it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PhoneCode code = new PhoneCode(activity);
        List<String> fired = new ArrayList<>();
        code.setVerifyCodeInputListener(fired::add);
        type(code, "123");
        // A delete key on the hidden field drops the last digit and empties its box.
        code.findViewById(R.id.et_code).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("12", code.getPhoneCode());
        assertEquals("", ((TextView) code.findViewById(R.id.tv_code3)).getText().toString());
        // The listener does not fire for fewer than four digits.
        assertTrue(fired.isEmpty());
        // With 12 kept, typing 3, 4, 5, 6 stops at four digits, giving 1234, and the listener
        // fires once with the full code.
        type(code, "3456");
        assertEquals("1234", code.getPhoneCode());
        assertEquals("4", ((TextView) code.findViewById(R.id.tv_code4)).getText().toString());
        assertEquals("[1234]", fired.toString());
    }
}
