/*
 * Shows the user's collected templates in a two-column grid on the shared mine-list layout.
 * onCreate builds an inline adapter that reads mCollectData. onResume asks the server for the
 * collection each time the screen comes back. The response callback replaces the list, refreshes
 * the adapter and toggles the empty text, and a tap passes the template's tid to
 * NewPostDetailActivity.
 */
package cn.velnovio.mine.collect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velnovio.R;
import cn.velnovio.dataitem.MyCollectData;
import cn.velnovio.grouplib.netutils.OkHttpUtil;
import cn.velnovio.newmodeledit.NewPostDetailActivity;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The user's collected templates; a tap opens the template's detail.
 */
public class MyCollectActivity extends AppCompatActivity {
    /**
     * Starts empty rather than null, so the adapter and the empty check work before the first
     * response. It is replaced as a whole and never edited in place.
     */
    private List<MyCollectData.DataBean> mCollectData = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;
    private TextView mTvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_list);
        ((TextView) findViewById(R.id.list_title)).setText("我的收藏");
        findViewById(R.id.list_back).setOnClickListener(v -> finish());
        mTvEmpty = (TextView) findViewById(R.id.list_empty);
        mTvEmpty.setText("还没有收藏");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // The adapter reads the field mCollectData on each call rather than a captured list, so
        // assigning a new list in the response and then calling notifyDataSetChanged is enough.
        mAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
                // Views are looked up by id on each bind instead of being cached in the holder.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_mine_poster, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final MyCollectData.DataBean dataBean = mCollectData.get(position);
                ImageView imageView = (ImageView) holder.itemView.findViewById(R.id.item_poster_image);
                Glide.with(imageView.getContext()).load(dataBean.getPreview_url()).into(imageView);
                ((TextView) holder.itemView.findViewById(R.id.item_poster_name)).setText(dataBean.getT_name());
                holder.itemView.setOnClickListener(v -> {
                    Intent intent = new Intent(MyCollectActivity.this, NewPostDetailActivity.class);
                    intent.putExtra("tid", dataBean.getTid());
                    startActivity(intent);
                });
            }

            @Override
            public int getItemCount() {
                return mCollectData.size();
            }
        };
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so a template collected or dropped in the detail shows here.
        loadMyCollect();
    }

    private void loadMyCollect() {
        OkHttpUtil.postSubmitForm("https://api.poster-service.example/api/User/temCollection", new HashMap<String, Object>(), new OkHttpUtil.OnGetDataListener() {
            @Override
            public void onResponse(String url, String result, boolean fromCache) {
                try {
                    MyCollectData collectData = new Gson().fromJson(result, MyCollectData.class);
                    // Only status "1" replaces the list. Any other status, an unreadable reply or
                    // a null status throws or is skipped, and the previous list stays on screen. A
                    // null data array becomes an empty list so the grid clears.
                    if (collectData.getStatus().equals("1")) {
                        mCollectData = collectData.getData() == null ? new ArrayList<MyCollectData.DataBean>() : collectData.getData();
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                }
                // Runs after the try on every response, so the empty text matches whatever list is
                // now held, including the old one after a failed parse.
                mTvEmpty.setVisibility(mCollectData.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(String url, String errorMsg) {
                // On a network failure the last list stays, and only the empty text is updated to
                // match it.
                mTvEmpty.setVisibility(mCollectData.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError() {
            }
        });
    }
}
