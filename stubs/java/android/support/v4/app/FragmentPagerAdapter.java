// Stand-in for android.support.v4.app.FragmentPagerAdapter (support library 28, not served): hands on to AndroidX's FragmentPagerAdapter.
package android.support.v4.app;

import androidx.fragment.app.FragmentManager;

public abstract class FragmentPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    public FragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
