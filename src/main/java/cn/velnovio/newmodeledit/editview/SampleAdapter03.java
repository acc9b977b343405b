/*
 * Feeds a vertical banner with notice rows. getView inflates an empty row, setItem binds one
 * notice's title and a tap handler to it, and the tap passes that notice to the listener.
 */
package cn.velnovio.newmodeledit.editview;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.velnovio.R;
import cn.velnovio.dataitem.AppConfigData;

import com.taobao.library.BaseBannerAdapter;
import com.taobao.library.VerticalBannerView;

import java.util.List;

/**
 * 首页通知栏的竖向轮播：每条显示通知标题，点击回调该条通知
 */
public class SampleAdapter03 extends BaseBannerAdapter<AppConfigData.DataBean.StatusBarBean> {

    /**
     * Read when a row is tapped, not at bind time, so a listener set after binding still receives
     * taps.
     */
    private OnItemClickListener mListener;

    public SampleAdapter03(List<AppConfigData.DataBean.StatusBarBean> datas) {
        super(datas);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public View getView(VerticalBannerView parent) {
        // Inflated with a null parent, so the layout params of the XML root are not applied, and
        // the banner view sizes the row.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notice_ticker, null);
    }

    @Override
    public void setItem(View view, final AppConfigData.DataBean.StatusBarBean data) {
        TextView title = view.findViewById(R.id.tv_notice_title);
        title.setText(data.getTitle());
        // A new tap handler is set on each bind, which replaces the old one when the banner reuses
        // a view for another notice.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(data);
                }
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(AppConfigData.DataBean.StatusBarBean info);
    }
}
