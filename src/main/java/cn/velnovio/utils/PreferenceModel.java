/*
 * Defines the key and file names this app uses for Android SharedPreferences, and wraps access to
 * several of those files. getMainSP and getLoginSP open the "main" and "login" files through the
 * application instance, while the account methods open the "account" file through the Context they
 * are given. In that file, PHONE_NUMBER holds the current account and ALL_ACCOUNT holds every
 * recorded phone number in one string joined by "&&&". setAllAccount appends to that string and
 * isLoginOutWithAccount searches it, so both must keep the same delimiter.
 */
package cn.velnovio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.velnovio.base.InitializeApplication;

public class PreferenceModel {
    /**
     * Constants below are either preference file names (Phone_Main, LOGIN, ACCOUNT) passed to
     * getSharedPreferences, or keys read and written inside a file, so changing a value makes data
     * saved under the old name unreachable.
     */
    public static final String PackName = "packname";
    //内容搜藏需要
    public static final String Phone_Main = "main";
    //存储全局的uid手机号
    public static final String Name_Content = "Name_Content";
    /**
     * Used as the file name by getLoginSP, not as a key.
     */
    public static final String LOGIN = "login";
    //保存着当前登陆的用户
    public static final String ACCOUNT = "account";
    //保存着登录过的所有用户
    public static final String ALL_ACCOUNT = "all_account";
    /**
     * Key inside the "account" file under which setCurrentLoginAccount stores the current account.
     */
    public static final String PHONE_NUMBER = "phone_number";
    //服务器返回的data json
    public static final String CONTENT = "content";
    public static final String ISUSER = "use";
    public static final String ISNULL = "0";
    
    
    //记录本次显示的内容字数是否显示小于2000字的
    public static final String Record_Content_Is_Show = "Record_Content_Is_Show";
    
    
    //记录 关闭气泡应用宝提示收费外链 的提示状态
    public static final String Record_Open_Else_Exception = "Record_Open_Else_Exception";

    //记录 头像 的url本地的
    public static final String User_Avatar_Url = "User_Avatar_Url";
    
    //记录 进入转换 第一次显示分割线 排版等 线上的规则，用于连接
    public static final String Record_Collection_Decorate = "Record_Collection_Decorate";
    public static final String Record_Collection_TransForm = "Record_Collection_TransForm";
    
    
    //记录 当日使用的转换次数和当日的文件名
    public static final String Record_Now_Day_Use = "Record_Now_Day_Use";
    
    //记录 对vip会员价格提示
    public static final String Record_Vip_Price_Tip = "Record_Vip_Price_Tip";

    //是否为新用户 免费试用3日
    public static final String New_User_Free = "New_User_Free";
    //记录有没有展示过对app广告展示
    public static final String IS_AD_Status = "IS_AD_Status";
    public static final String User_Phone = "User_Phone";

    //本地转换规则存储 规定一个容量，引用计数，用完删除
    
    //记录 排版规则文件的json，本地的url
    public static final String Record_TypeSetting = "Record_TypeSetting";
    
    //记录本地保存的随机数字
    public static final String NOW_TIME = "NOW_TIME";

    //记录分割规则文件的json，本地的url
    public static final String Record_Rule_Divider_Url = "Record_Rule_Divider_Url";
    
    //记录 排版规则size
    public static final String Record_Decorate_Rule_Now_Size = "Record_Decorate_Rule_Now_Size";
    
    //记录 分割规则size
    public static final String Record_Dividing_Rule_Now_Size = "Record_Dividing_Rule_Now_Size";
    
    
    //记录解析下载本地之后的规则容量大小
    
    //记录 修饰规则size
    public static final String Record_TransForm_Rule_Now_Size = "Record_TransForm_Rule_Now_Size";

    //记录 短语替换规则文件的json，本地的url
    public static final String Record_Rule_Phrase_Url = "Record_Rule_Phrase_Url";
    //记录 短语替换规则size
    public static final String Record_Phrase_Rule_Now_Size = "Record_Phrase_Rule_Now_Size";

    //记录 模板文本规则文件的json，本地的url
    public static final String Record_Rule_Decotate_Url = "Record_Rule_Decotate_Url";

    //本地保存的模板文本规则
    public static final String Record_Pattern_Text_Rules = "Record_Pattern_Text_Rules";
    
    //记录 符号替换规则文件的json，本地的url
    public static final String Record_Rule_Symbol_url_Url = "Record_Rule_Symbol_url_Url";

    public static final String Record_Rule_TypeFace_Url = "Record_Rule_TypeFace_Url";


    //记录复制的内容，用于转换后的跳转转换
    public static final String Record_Share_Data = "Record_Share_Data";

    //记录 公众号原创的分享页，文章id，和打开判断
    public static final String Record_Gzh_Open_data = "Record_Gzh_Open_data";
    public static final String Record_Gzh_FINISH = "Record_Gzh_FINISH";
    
    //自定义滤镜 规则Url记录保存
    public static final String Record_Rule_ChineseFont_Url = "Record_Rule_ChineseFont_Url";

    //emoji表情规则记录 规则Url记录保存
    public static final String Record_Rule_Emoji_Url = "Record_Rule_Emoji_Url";

    //一键收藏用计数规则记录，
    public static final String Record_Guide_TypeSetting = "Record_Guide_TypeSetting";

    //记录点击保存时，文本转滤镜，文本转效果，文本转翻译前后字符的比对
    public static final String Record_Look_Last_Time = "Record_Look_Last_Time";
    //记录观看视频账号ID
    public static final String Record_ID_Show_AD_POP = "Record_ID_Show_AD_POP";
    //记录点击保存时，文本转滤镜，文本转效果，文本转翻译前后字符的比对new,使用模板也记录,换成Boolean
    public static final String Record_Get_Vip_Success = "Record_Get_Vip_Success";
    //记录点击了关闭窗口，记录当前模板字数到返回复制给本地。
    public static final String Record_Open_Vip_Web = "Record_Open_Vip_Web";

    //达到条件显示app的应用记录,记录播放广告的最后次数
    public static final String Record_APP_Status = "Record_APP_Status";
    public static final String Record_App_LastShow_Time = "Record_App_LastShow_Time";

    //修改用户信息
    public static final String User_NickName = "User_NickName";

    //mac收费会员到期时间返回保存 1-3天 2-7天 3-1个月 5-1年 10-终生
    public static final String User_Vip_DeadLine = "User_Vip_DeadLine";
    //记录服务器返回的 规则文件更新消息的 时间记录
    public static final String Record_Rule_Update_Message = "Record_Rule_Update_Message";

    //可复制链接的次数
    public static final String Record_Can_Copy_Sum = "Record_Can_Copy_Sum";
    public static final String Record_Set_Copy_Sum = "Record_Set_Copy_Sum";

    //设置 用户更换手机号码保持同步
    public static final String User_ID = "User_ID";
    public static final String User_Token = "User_Token";
    public static final String User_Vip_Type = "User_Vip_Type";
    

    //点赞与分享的提示计数
    public static final String Record_Tip_Share_ShowSum = "Record_Tip_Share_ShowSum";
    public static final String Record_Mac_Tip_Share_State = "Record_Mac_Tip_Share_State";
    public static final String Record_Tip_Evaluate_ShowSum = "Record_Tip_Evaluate_ShowSum";
    public static final String Record_Mac_Tip_Evaluate_State = "Record_Mac_Tip_Evaluate_State";
    public static final String Record_Mac_Tip_Evaluate_UseSum = "Record_Mac_Tip_Evaluate_UseSum";

    //使用模式加上使用数
    public static final String Record_Need_AD_Sum = "Record_Need_AD_Sum";
    public static final String Record_Looked_AD_Sum = "Record_Looked_AD_Sum";
    public static final String Record_LookAd_Copy_Text = "Record_LookAd_Copy_Text";

    /**
     * 存储主要记录
     */
    public static SharedPreferences getMainSP() {
        // Opens the private file named "main"; Android caches SharedPreferences per name, so
        // repeated calls share one instance and see each other's edits at once.
        return InitializeApplication.getInstance().getSharedPreferences(Phone_Main, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getLoginSP() {
        // Same pattern as getMainSP, but for the separate "login" file, so keys written here are
        // not visible through getMainSP.
        return InitializeApplication.getInstance().getSharedPreferences(LOGIN, Context.MODE_PRIVATE);
    }

    /**
     * 设置当前登录用户
     *
     * @param context 上下文,用于获取SP
     */
    public static void setCurrentLoginAccount(Context context, String account) {
        // Only records the current account; it does not add the number to ALL_ACCOUNT, so callers
        // that want it remembered must also call setAllAccount.
        SharedPreferences preferences = context.getSharedPreferences(ACCOUNT, Context.MODE_PRIVATE);
        // apply() updates the in-memory copy immediately and writes to disk in the background, so
        // a following getCurrentLoginAccount already returns the new value.
        preferences.edit().putString(PHONE_NUMBER, account).apply();
    }

    /**
     * 获取当前登录用户
     *
     * @param context 上下文,用于获取SP
     */
    public static String getCurrentLoginAccount(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(ACCOUNT, Context.MODE_PRIVATE);

        // Returns "" when no account has been set.
        return preferences.getString(PHONE_NUMBER, "");
    }

    /**
     * 是否登录过指定手机用户
     *
     * @param context 上下文,用于获取SP
     */
    public static boolean isLoginOutWithAccount(Context context, String phoneNumber) {
        SharedPreferences preferences = context.getSharedPreferences(ACCOUNT, Context.MODE_PRIVATE);

        // Before any number is recorded, this is "", which splits to a single empty element that a
        // non-empty phone number never matches, so the result is false.
        String allAccount = preferences.getString(ALL_ACCOUNT, "");

        // The stored string begins with the delimiter, because setAllAccount prefixes every number
        // with it. For example, after storing 138 and then 139 the value is "&&&138&&&139", which
        // splits into "", "138" and "139". The split argument is a regex, but "&&&" contains no
        // special characters, so it matches literally.
        String[] allAccountArray = allAccount.split("&&&");

        boolean araryContainString = false;

        for (int i = 0; i < allAccountArray.length; i++) {
            // phoneNumber must be non-null, since equals is called on it. Matching is exact, so
            // numbers with spaces or a country prefix count as different accounts.
            if (phoneNumber.equals(allAccountArray[i])) {
                araryContainString = true;
                break;
            }
        }

        return araryContainString;
    }

    /**
     * 存储登录后的所有手机号码 用于判断登录过哪些手机号
     *
     * @param context 上下文,用于获取SP
     */

    public static void setAllAccount(Context context, String phoneNumber) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(ACCOUNT, Context.MODE_PRIVATE);

        // Reads the same ALL_ACCOUNT string that isLoginOutWithAccount searches, before deciding
        // whether to append.
        String allAccount = sharedPreferences.getString(ALL_ACCOUNT, "");

        String[] allAccountArray = allAccount.split("&&&");

        boolean araryContainString = false;

        // Duplicates the membership scan in isLoginOutWithAccount, so both must be changed
        // together if the storage format changes.
        for (int i = 0; i < allAccountArray.length; i++) {
            if (phoneNumber.equals(allAccountArray[i])) {
                araryContainString = true;
                break;
            }
        }
        // Skipping numbers already present keeps each number in the list only once; calling this
        // twice with the same number writes nothing the second time.
        if (!araryContainString) {
            // Appends delimiter then number. For example, "" becomes "&&&138", then
            // "&&&138&&&139". The whole string is rewritten each time, so its length grows with
            // every new number.
            allAccount += "&&&" + phoneNumber;
            sharedPreferences.edit().putString(ALL_ACCOUNT, allAccount).apply();
        }
    }

}
