/*
 * Reopens a saved draft by starting NewEditActivity with the draft's tid, its saved template data
 * and its free-design data. A draft with no template data only shows a toast.
 */
package cn.velnovio.newmodeledit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import cn.velnovio.db.entity.PosterData;

/**
 * 打开草稿：把草稿中保存的模板数据和自由设计数据交给 NewEditActivity 继续编辑
 */
public class StartEditPoster {

    private final PosterData mPosterData;
    private final Context mContext;

    public StartEditPoster(PosterData posterData, Context context) {
        mPosterData = posterData;
        mContext = context;
    }

    public void loadPoster() {
        // Only the template data is required; free data may be null and is passed on as it is.
        if (mPosterData == null || TextUtils.isEmpty(mPosterData.getPoster())) {
            Toast.makeText(mContext, "草稿数据已损坏，无法打开", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(mContext, NewEditActivity.class);
        intent.putExtra("tid", mPosterData.getMTid());
        intent.putExtra("user_history", mPosterData.getPoster());
        intent.putExtra("user_history_free_data", mPosterData.getFreeData());
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
        // an Activity, such as the application context.
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }
}
