// Stand-in for com.youth.banner.listener.OnBannerListener (youth Banner library; the called version is not served).
package com.youth.banner.listener;

import android.view.View;

public interface OnBannerListener {
    void OnBannerClick(View view, int position);
}
