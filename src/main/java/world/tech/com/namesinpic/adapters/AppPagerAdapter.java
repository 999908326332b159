/*
 * Supplies ViewPager pages whose count and titles come from a list of strings, with one new
 * FragmentPaent per page. update swaps the lists and notifies the pager. Because getItemPosition
 * reports every page as unchanged, pages already created are kept rather than rebuilt.
 */
package world.tech.com.namesinpic.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

import world.tech.com.namesinpic.views.FragmentPaent;

public class AppPagerAdapter extends FragmentPagerAdapter {

    /**
     * Fragment manager
     */
    private FragmentManager mFragmentManager;

    /**
     * Titles of the fragments
     */
    ArrayList<String> items, rss;

    public AppPagerAdapter(FragmentManager fm,
                           ArrayList<String> items, ArrayList<String> rss) {
        super(fm);
        this.items = items;
        this.rss = rss;
    }

    @Override
    public Fragment getItem(int i) {

        // The position is not used, so every page gets the same kind of fragment;
        // FragmentPagerAdapter calls this only when it has no fragment stored for that position.
        return new FragmentPaent();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public void update(ArrayList<String> items, ArrayList<String> rss) {
        this.items = items;
        this.rss = rss;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {

        return POSITION_UNCHANGED;
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {

        ((ViewPager) collection).removeView((View) view);
    }

    /*
     * Create the page title string.
     *
     * @return title for the specified page position.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo wraps the index, e.g. position 5 with 3 titles reads title 2; the title is
        // then upper-cased.
        return this.items.get(position % items.size()).toUpperCase();
    }
}
