/*
 * List of fonts with a name, a download state and a progress circle in each row, with every row
 * built in code. setFontData copies the list, and setCurrentFontUrl marks the font in use by its
 * file name. A tap on a font that is not yet on the device records its URL as downloading and
 * shows its circle. The listener then gets the row's position and that circle; fonts already on
 * the device also reach the listener.
 */
package cn.velnovio.view.textselect;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.velnovio.dataitem.NewFontData;
import cn.velnovio.grouplib.view.CircleDisplay;

/**
 * 字体列表：每行显示字体名、下载状态和下载进度圈，当前使用的字体高亮。
 */
public class FontRecyclerView extends RecyclerView {

    /**
     * Marks the built-in font in the data, and also stands for the current font when the URL given
     * is null or empty.
     */
    private static final String FONT_SYSTEM = "font_system";

    /**
     * Implemented by the screen that owns the list, which does the download and pushes progress
     * into the circle it is given.
     */
    public interface OnItemClickListener {
        /**
         * @param position  点击的位置
         * @param progressView 该行的下载进度圈（未下载时已显示出来）
         */
        void onItemClick(int position, CircleDisplay progressView);
    }

    /**
     * Copy of the caller's list, read by position both when binding and when handling clicks.
     */
    private final List<NewFontData.DataBean> mFontList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    /**
     * Compared by file name, so a full URL and a bare name match.
     */
    private String mCurrentFontName = FONT_SYSTEM;
    /**
     * URLs whose download was started by a tap. Binding shows "下载中" and the circle for these while
     * the font is not on the device.
     */
    private final Set<String> mDownloading = new HashSet<>();

    public FontRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public FontRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FontRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new FontAdapter());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setFontData(List<NewFontData.DataBean> list) {
        mFontList.clear();
        if (list != null) {
            mFontList.addAll(list);
        }
        getAdapter().notifyDataSetChanged();
    }

    /**
     * 当前字体：完整地址或去掉扩展名的文件名都可以，比较时统一取文件名
     */
    public void setCurrentFontUrl(String url) {
        // Every row is rebound, because the highlight can move from any row to any other.
        mCurrentFontName = fileName(url);
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * ".../abc.ttf" -> "abc"，与下载缓存的文件名一致
     */
    private static String fileName(String url) {
        // Null or empty means the built-in font.
        if (url == null || url.isEmpty()) {
            return FONT_SYSTEM;
        }
        // For example, ".../fonts/abc.ttf" splits on "/" to "abc.ttf" and then on "." to "abc";
        // with no dot, the whole last segment is kept.
        String[] split = url.split("/");
        return split[split.length - 1].split("\\.")[0];
    }

    private static int dp(Context context, float dp) {
        // The result is cut to whole pixels; for example, 16 dp at density 2.75 is 44 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    private class FontAdapter extends RecyclerView.Adapter<FontHolder> {

        @Override
        public FontHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(context, 16), 0, dp(context, 16), 0);
            // Rows are a fixed 48 dp high, with 16 dp padding at each side.
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 48)));

            TextView name = new TextView(context);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // Width 0 with weight 1 lets the name fill the room left by the state text and the
            // circle.
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            TextView state = new TextView(context);
            state.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            row.addView(state, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            CircleDisplay progress = new CircleDisplay(context);
            // Hidden until a download starts.
            progress.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(context, 28), dp(context, 28));
            lp.leftMargin = dp(context, 8);
            row.addView(progress, lp);
            return new FontHolder(row, name, state, progress);
        }

        @Override
        public void onBindViewHolder(final FontHolder holder, int position) {
            NewFontData.DataBean font = mFontList.get(position);
            // The sentinel URL gets a fixed label instead of the name from the data.
            boolean isSystem = FONT_SYSTEM.equals(font.getText_fonturl());
            holder.mName.setText(isSystem ? "默认字体" : font.getName());
            // fileName maps the sentinel to itself, so the built-in row is current while
            // mCurrentFontName is the sentinel as well.
            boolean current = fileName(font.getText_fonturl()).equals(mCurrentFontName);
            holder.mName.setTextColor(current ? Color.parseColor("#ff5a5f") : Color.parseColor("#333333"));
            // Label order: in use first, then downloaded, then download; an active download
            // overrides all three just below.
            if (current) {
                holder.mState.setText("使用中");
            } else if (font.isHasFont()) {
                holder.mState.setText("已下载");
            } else {
                holder.mState.setText("下载");
            }
            // Gray marks fonts already on the device, and the accent color marks those still to
            // download.
            holder.mState.setTextColor(font.isHasFont() ? Color.GRAY : Color.parseColor("#ff5a5f"));
            // Only fonts not yet on the device can count as downloading, so once the data reports
            // the font as present, the next bind hides the circle.
            boolean downloading = !font.isHasFont() && mDownloading.contains(font.getText_fonturl());
            if (downloading) {
                holder.mState.setText("下载中");
            }
            // Set on every bind, because holders are reused and may come from a row that was
            // downloading.
            holder.mProgress.setVisibility(downloading ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, because the position bound earlier can be
                    // stale after the list changes.
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (!mFontList.get(pos).isHasFont()) {
                        // Set.add returns false when the URL is already there, so a second tap
                        // during a download is ignored without calling the listener.
                        if (!mDownloading.add(mFontList.get(pos).getText_fonturl())) {
                            return; // 正在下载，不重复下载
                        }
                        // 未下载：显示进度圈，由监听方下载并更新进度
                        holder.mState.setText("下载中");
                        holder.mProgress.setVisibility(View.VISIBLE);
                        // Reset to 0 so that a reused circle does not show earlier progress.
                        holder.mProgress.setPercent(0f);
                    }
                    if (mOnItemClickListener != null) {
                        // Also reached for fonts already on the device, with the circle left as it
                        // was.
                        mOnItemClickListener.onItemClick(pos, holder.mProgress);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mFontList.size();
        }
    }

    private static class FontHolder extends RecyclerView.ViewHolder {
        final TextView mName;
        final TextView mState;
        final CircleDisplay mProgress;

        FontHolder(View itemView, TextView name, TextView state, CircleDisplay progress) {
            super(itemView);
            mName = name;
            mState = state;
            mProgress = progress;
        }
    }
}
