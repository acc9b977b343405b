// Stand-in for com.taobao.library.BaseBannerAdapter (VerticalBannerView library; the called version is not served):
// the items a VerticalBannerView shows; subclasses make an item view and fill it with one item.
package com.taobao.library;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBannerAdapter<T> {
    private final List<T> mDatas;

    public BaseBannerAdapter(List<T> datas) {
        mDatas = datas == null ? new ArrayList<T>() : datas;
    }

    public int getCount() {
        return mDatas.size();
    }

    public T getItem(int position) {
        return mDatas.get(position);
    }

    /** Makes one (empty) item view; the banner makes two and fills them in turn with setItem. */
    public abstract View getView(VerticalBannerView parent);

    public abstract void setItem(View view, T data);
}
