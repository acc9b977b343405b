package cn.velnovio.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import androidx.fragment.app.FragmentManager;

import cn.velnovio.MineFragment;
import cn.velnovio.ModelFragment;
import cn.velnovio.ToolFragment;
import cn.velnovio.ZoreFragment;

/**
 * The four pages of the main screen, one per tab: 0 home, 1 class, 2 tools, 3 mine. Each page is
 * made once, so getItem(i) always answers the same fragment.
 */
public class MainAdapter extends FragmentPagerAdapter {
    /**
     * Made when the adapter is built; getCount follows this array's length.
     */
    private final Fragment[] mFragments = new Fragment[]{
            new ModelFragment(), new ZoreFragment(), new ToolFragment(), new MineFragment()};

    public MainAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0..3 throws ArrayIndexOutOfBoundsException.
        return mFragments[position];
    }

    @Override
    public int getCount() {
        return mFragments.length;
    }
}
