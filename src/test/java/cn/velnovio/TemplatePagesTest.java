package cn.velnovio;

import static cn.velnovio.HomeTabTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import cn.velnovio.newmodeledit.DesignerActivity;
import cn.velnovio.newmodeledit.NewPostDetailActivity;
import cn.velnovio.search.SearchActivity;

/** Search, the class tab, the template detail, topic and designer pages. */
@RunWith(RobolectricTestRunner.class)
public class TemplatePagesTest {
    BackendServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = new BackendServer();
        mServer.start();
        System.setProperty("api.base", mServer.baseUrl());
    }

    @After
    public void stopServer() {
        mServer.stop();
        System.clearProperty("api.base");
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /** The row at adapter position i, scrolled into view. */
    static View row(RecyclerView list, int i) throws Exception {
        list.scrollToPosition(i);
        waitFor(() -> list.findViewHolderForAdapterPosition(i) != null);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Taps the picture of the template at adapter position i. */
    static void tap(RecyclerView list, int i) throws Exception {
        row(list, i).findViewById(R.id.model_item_image).performClick();
    }

    static void login() {
        prefs("login").edit().putBoolean("login_status", true).commit();
    }

    @Test
    public void searchPagesLastTileEmptyViewAndFeedback() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_search).performClick();
        SearchActivity search = open(SearchActivity.class, last());
        ((EditText) search.findViewById(R.id.search_edit)).setText("海报");
        search.findViewById(R.id.search_go).performClick();
        assertEquals("海报", prefs("history_key_word").getString("key_word", ""));
        RecyclerView list = search.findViewById(R.id.rv_model);
        waitFor(() -> count(list) == 10);
        pullUp(search.findViewById(R.id.swipeToLoad));
        waitFor(() -> count(list) == 13); // 12 templates and the last-one tile
        tap(list, 12);
        assertEquals(".mine.login.ThirdLoginActivity", started());
        idleFor(1100);
        tap(list, 0);
        assertEquals("101", last().getStringExtra("tid"));

        ((EditText) search.findViewById(R.id.search_edit)).setText("没有这个词");
        search.findViewById(R.id.search_go).performClick();
        waitFor(() -> search.findViewById(R.id.empty_view).isShown());
        search.findViewById(R.id.tv_feedback).performClick();
        assertEquals(".mine.login.ThirdLoginActivity", started());
        login();
        search.findViewById(R.id.tv_feedback).performClick();
        assertEquals(".web.FeedbackActivity", started());
    }

    @Test
    public void classTabGridPagingBadgesAndTaps() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.class_view).performClick();
        RecyclerView grid = main.findViewById(R.id.zore_recycler);
        waitFor(() -> count(grid) == 11 && grid.findViewHolderForAdapterPosition(0) != null);
        View top = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(2, pager(top).getAdapter().getCount());
        waitFor(() -> ticker(top) != null);
        assertEquals("新模板上线：节日海报", ticker(top));
        tapPage(pager(top), 0);
        assertEquals("招聘", last().getStringExtra("title"));
        ((ViewGroup) top.findViewById(R.id.banner_text)).getChildAt(1).performClick();
        assertEquals("新模板上线：节日海报", last().getStringExtra("title"));
        View vip = row(grid, 3), image = vip.findViewById(R.id.model_item_image);
        assertTrue(vip.findViewById(R.id.model_item_vip).isShown()); // 103 is not free
        assertEquals(image.getWidth() * 1334 / 750, image.getHeight(), 1);
        grid.scrollBy(0, 100000);
        waitFor(() -> count(grid) == 13);
        assertTrue(row(grid, 10).findViewById(R.id.model_item_vip).isShown()); // 110 is an ad
        grid.scrollBy(0, 100000);
        waitFor(() -> mServer.requestCount("/api/tem/classTemplates") == 3);
        assertEquals(13, count(grid));
        tap(grid, 1);
        assertEquals("101", last().getStringExtra("tid"));
    }

    @Test
    public void detailOpensEditorOrLoginAndDesigner() throws Exception {
        NewPostDetailActivity detail = open(NewPostDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewPostDetailActivity.class).putExtra("tid", "101"));
        TextView name = detail.findViewById(R.id.detail_name);
        waitFor(() -> name.getText().length() > 0);
        assertEquals("开业大吉", name.getText().toString());
        assertEquals("小海设计", ((TextView) detail.findViewById(R.id.detail_designer_name)).getText().toString());
        detail.findViewById(R.id.detail_use).performClick();
        assertEquals(".mine.login.ThirdLoginActivity", started());
        login();
        detail.findViewById(R.id.detail_use).performClick();
        assertEquals("101", last().getStringExtra("tid"));
        detail.findViewById(R.id.detail_designer).performClick();
        Intent designer = last();
        assertEquals("d1", designer.getStringExtra("designer_id"));
        assertEquals("版权说明", designer.getStringExtra("copyright_title"));
    }

    @Test
    public void topicAndDesignerListsPageAndOpenDetail() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BannerJumpActivity.class);
        BannerJumpActivity topic = open(BannerJumpActivity.class, intent.putExtra("title", "海报"));
        RecyclerView list = topic.findViewById(R.id.jump_content);
        waitFor(() -> count(list) == 10);
        pullUp(topic.findViewById(R.id.jump_refresh));
        waitFor(() -> count(list) == 13);
        tap(list, 2);
        assertEquals("103", last().getStringExtra("tid"));
        BannerJumpActivity none = open(BannerJumpActivity.class, intent.putExtra("title", "没有的专题"));
        waitFor(() -> none.findViewById(R.id.jump_empty).isShown());

        DesignerActivity designer = open(DesignerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DesignerActivity.class).putExtra("designer_id", "d1").putExtra("designer_name", "小海设计")
                .putExtra("copyright_title", "版权说明").putExtra("copyright_content", "仅供个人使用")
                .putExtra("copyright_bt_text", "版权"));
        RecyclerView works = designer.findViewById(R.id.rv_content);
        waitFor(() -> count(works) == 5); // name row, 101 103 105, last-one tile
        pullUp(designer.findViewById(R.id.swipeToLoad));
        waitFor(() -> mServer.requestCount("/api/designer/templates") == 2);
        assertEquals(5, count(works));
        designer.findViewById(R.id.action_right_text).performClick();
        assertEquals("仅供个人使用", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText());
        tap(works, 3);
        assertEquals("105", last().getStringExtra("tid"));
    }
}
