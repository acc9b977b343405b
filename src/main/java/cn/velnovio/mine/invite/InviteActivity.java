package cn.velnovio.mine.invite;

import cn.velnovio.web.MyWebActivity;

/**
 * The invite page of the backend, shown like the web screens.
 */
public class InviteActivity extends MyWebActivity {
    @Override
    protected String getPageUrl() {
        // Fixed page address. Nothing is appended per user here.
        return "https://api.service.example/page/invite";
    }

    @Override
    protected String getPageTitle() {
        return "邀请好友";
    }
}
