/*
 * Lists the current user's saved drafts from the local database in a two-column grid, reusing the
 * mine-list layout. onResume reloads the drafts for the "user_id" stored in the "login"
 * preferences, then refreshes the adapter and the empty text. Each item shows a preview and a
 * numbered name. A tap goes through openDraft, which either starts the editor through
 * StartEditPoster or sends the user to PayVipActivity.
 */
package cn.velnovio.mine.history;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.velnovio.R;
import cn.velnovio.db.entity.PosterData;
import cn.velnovio.db.manager.PosterDataDaoOpe;
import cn.velnovio.newmodeledit.StartEditPoster;
import cn.velnovio.web.PayVipActivity;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user's drafts; a tap opens one in the editor under the same drafts-mode rule as
 * the mine tab: mode "1" for VIP users only, mode "2" for everyone.
 */
public class HistoryActivity extends AppCompatActivity {
    private SharedPreferences mSharedPre;
    /**
     * Replaced by the query result on each resume. It starts empty so the adapter counts zero
     * before the first query.
     */
    private List<PosterData> mPosterData = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;
    private TextView mTvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_list);
        mSharedPre = getSharedPreferences("login", MODE_PRIVATE);
        ((TextView) findViewById(R.id.list_title)).setText("我的草稿");
        findViewById(R.id.list_back).setOnClickListener(v -> finish());
        mTvEmpty = (TextView) findViewById(R.id.list_empty);
        mTvEmpty.setText("还没有草稿");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_mine_poster, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final PosterData posterData = mPosterData.get(position);
                ImageView imageView = (ImageView) holder.itemView.findViewById(R.id.item_poster_image);
                // A local preview of the edit wins over the template's own preview.
                String preview = TextUtils.isEmpty(posterData.getEditPreviewFilePath())
                        ? posterData.getPreview_url() : posterData.getEditPreviewFilePath();
                Glide.with(imageView.getContext()).load(preview).into(imageView);
                ((TextView) holder.itemView.findViewById(R.id.item_poster_name)).setText("草稿 " + (position + 1));
                holder.itemView.setOnClickListener(v -> openDraft(posterData));
            }

            @Override
            public int getItemCount() {
                return mPosterData.size();
            }
        };
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every return, so a draft saved in the editor shows up.
        mPosterData = PosterDataDaoOpe.queryAllForUser(mSharedPre.getString("user_id", "0"));
        mAdapter.notifyDataSetChanged();
        mTvEmpty.setVisibility(mPosterData.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openDraft(PosterData posterData) {
        // Missing preferences default to mode "1" with no VIP, which lands in the pay branch. For
        // example, mode "1" with vip_status "0" shows the toast and opens PayVipActivity. Mode "2"
        // opens the editor whatever vip_status holds, and any other mode value also goes to the
        // pay branch.
        String draftsMode = mSharedPre.getString("drafts_mode", "1");
        boolean vip = "1".equals(mSharedPre.getString("vip_status", ""));
        if (("1".equals(draftsMode) && vip) || "2".equals(draftsMode)) {
            new StartEditPoster(posterData, this).loadPoster();
        } else {
            Toast.makeText(this, "开通VIP后可继续编辑草稿", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, PayVipActivity.class));
        }
    }
}
