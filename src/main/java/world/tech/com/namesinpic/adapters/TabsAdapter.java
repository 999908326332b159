/*
 * Drives three action-bar tabs and the ViewPager beneath them, keeping a per-tab stack so a tab
 * can show nested fragments. The constructor orders the tabs by display language and adds them
 * through addTab, which keeps mTabs and the action bar tabs index-aligned. After createHistory
 * seeds one stack per tab, replace pushes a fragment into a tab, while back and reselecting the
 * Categories tab pop one; each rebuilds mTabs from the stack tops and calls notifyDataSetChanged,
 * where getItemPosition drops pages whose class is no longer on top so getItem recreates them.
 * onTabSelected syncs the pager and the static page flags of NamesInPicActivity.
 */
package world.tech.com.namesinpic.adapters;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import world.tech.com.namesinpic.NamesInPicActivity;
import world.tech.com.namesinpic.R;
import world.tech.com.namesinpic.model.TabInfo;
import world.tech.com.namesinpic.views.CategoriesListFragment;
import world.tech.com.namesinpic.views.FavouritsFragment;
import world.tech.com.namesinpic.views.RecentlyFragment;

public class TabsAdapter extends FragmentStatePagerAdapter implements
        ActionBar.TabListener {
    TabInfo tabInfo;
    private int totalTabs;
    public final ViewPager mPager;
    /**
     * Stays -1 until onTabSelected first runs; afterwards it is the selected tab's index.
     */
    public int mCurrentPosition = -1;
    private final ActionBar mActionBar;
    private final NamesInPicActivity mActivity;
    public List<TabInfo> mTabs = new LinkedList<TabInfo>();
    /**
     * One stack per tab position, filled by createHistory; each top describes the fragment the tab
     * currently shows, and lower entries are where back returns.
     */
    private Map<Integer, Stack<TabInfo>> history = new HashMap<>();
    private ArrayList<Fragment.SavedState> mSavedState = new ArrayList<Fragment.SavedState>();
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    private Fragment mFragmentAtPos;
    ArrayList<String> items;
    ImageButton deleteImg;
    /**
     * Index of the Categories tab: 0 in the default order, 2 in the reversed order;
     * onTabReselected acts only on this index.
     */
    int categoriesFragmentPosition = 0;
    public TabsAdapter(NamesInPicActivity activity, ViewPager pager, ArrayList<String> tabsInfoArray) {
        super(activity.getSupportFragmentManager());
        mActivity = activity;
        mActionBar = activity.getActionBar();
        items = tabsInfoArray;
        mPager = pager;
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // A custom view must already be set on the action bar, since the delete button is looked
        // up inside it.
        View ActionbarView = mActionBar.getCustomView();
        deleteImg = (ImageButton) ActionbarView.findViewById(R.id.btn_delete);
        String Lang = Locale.getDefault().getDisplayLanguage();
        // Each loop adds at most three tabs, one per index 0 to 2: extra entries in items are
        // ignored, fewer entries give fewer tabs, and the text at each index labels the fragment
        // chosen for it.
        if (Lang.equalsIgnoreCase(activity.getResources().getString(
                R.string.arabic_lang))) {
            categoriesFragmentPosition = 2;
            for (int i = 0; i < items.size(); i++) {
                if (i == 0) {
                    addTab(items.get(0), FavouritsFragment.class, null, "favList");
                }
                if (i == 1) {
                    addTab(items.get(1), RecentlyFragment.class, null, "rec");
                }
                if (i == 2) {
                    addTab(items.get(2), CategoriesListFragment.class, null, "catList");
                }
            }
        } else {
            categoriesFragmentPosition = 0;
            for (int i = 0; i < items.size(); i++) {
                if (i == 0) {
                    addTab(items.get(0), CategoriesListFragment.class, null, "catList");
                }
                if (i == 1) {
                    addTab(items.get(1), RecentlyFragment.class, null, "rec");
                }
                if (i == 2) {
                    addTab(items.get(2), FavouritsFragment.class, null, "favList");
                }
            }
        }
    }

    public void addTab(String tabText, Class clss, Bundle args, String tabTag) {
        // The same TabInfo becomes the tab's tag, read back in onTabSelected, and is appended to
        // mTabs, so action bar tab i and page i describe the same fragment.
        TabInfo tabInfo = new TabInfo(clss, args, tabText, tabTag);
        ActionBar.Tab tab = mActionBar.newTab();
        tab.setTabListener(this);
        tab.setTag(tabInfo);
        TextView customTabView = (TextView) mActivity.getLayoutInflater().inflate(R.layout.tabview, null);
        customTabView.setText(tabText);
        tab.setCustomView(customTabView);
        mTabs.add(tabInfo);
        mActionBar.addTab(tab);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo tabInfo = mTabs.get(position);
        // Builds a fresh instance from the class name and arguments now in mTabs, so after replace
        // or back a position can yield a different fragment class.
        return Fragment.instantiate(mActivity, tabInfo.getFragmentClass().getName(), tabInfo.getArgs());
    }

    @Override
    public int getItemPosition(Object object) {
        // Reuse is decided by class: a page is kept if its class matches the top of any tab's
        // stack, otherwise POSITION_NONE makes the pager destroy it and call getItem again. For
        // example, once replace pushes a detail fragment onto tab 0, the old Categories list
        // fragment matches no top and is recreated. history must hold the selected position.
        int currentPosition = mActionBar.getSelectedTab().getPosition();
        if (history.get(currentPosition).isEmpty()) return POSITION_NONE;
        for (Stack<TabInfo> stackOfTabInfo : history.values()) {
            TabInfo c = stackOfTabInfo.peek();
            if (c.getFragmentClass().getName().equals(object.getClass().getName()))
                return POSITION_UNCHANGED;
        }
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // The tab is matched by tag string rather than by object, since replace and back put new
        // TabInfo copies in mTabs; the pager and NamesInPicActivity.currentItem follow the action
        // bar tab's position.
        tabInfo = (TabInfo) tab.getTag();
        Log.d("tab", "Reselected");
        Log.d("on tab selected", tab.toString());
        for (int i = 0; i < mTabs.size(); i++) {
            if (mTabs.get(i).getTabTag().equals(tabInfo.getTabTag())) {
                Log.d("mTabs.indexOf(tabInfo)", mTabs.indexOf(tabInfo) + "");
                mCurrentPosition = tab.getPosition();
                NamesInPicActivity.currentItem = mCurrentPosition;
                mPager.setCurrentItem(mCurrentPosition);
                Log.d("tabInfo.tabTag ", tabInfo.getTabTag() + "");
                // Exactly one of the three static flags ends up true for a known tag; any other
                // tag leaves them as they were.
                if (tabInfo.getTabTag().equals("favList")) {
                    NamesInPicActivity.isFavPage = true;
                    NamesInPicActivity.isCatPage = false;
                    NamesInPicActivity.isRecentPage = false;
                } else if (tabInfo.getTabTag().equals("rec")) {
                    NamesInPicActivity.isFavPage = false;
                    NamesInPicActivity.isCatPage = false;
                    NamesInPicActivity.isRecentPage = true;
                } else if (tabInfo.getTabTag().equals("catList")) {
                    NamesInPicActivity.isFavPage = false;
                    NamesInPicActivity.isCatPage = true;
                    NamesInPicActivity.isRecentPage = false;
                }
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {

        // Snapshots come first because the loop writes into mFragments and mSavedState while still
        // reading old entries for other positions.
        List<Fragment> oldFragments = new ArrayList<Fragment>(mFragments);
        List<Fragment.SavedState> oldStates = new ArrayList<Fragment.SavedState>(
                mSavedState);
        // move cached fragments and states to their new positions, or drop them
        for (int i = 0; i < getCount(); i++) {
            if (i < mFragments.size()) {
                Fragment f = mFragments.get(i);
                if (f != null) {
                    int newPosition = getItemPosition(f);
                    if (newPosition == POSITION_UNCHANGED || newPosition == i)
                        continue;
                    // A dropped page loses its cached state so the recreated fragment starts
                    // fresh.
                    if (newPosition == POSITION_NONE) {
                        if (i < mSavedState.size())
                            mSavedState.set(i, null);
                        mFragments.set(i, null);
                    } else {
                        while (i >= mFragments.size())
                            mFragments.add(null);
                        if (oldStates.size() > i)
                            mSavedState.set(newPosition, oldStates.get(i));
                        mFragments.set(newPosition, oldFragments.get(i));
                    }
                }
            }
        }
        super.notifyDataSetChanged();
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        // state errors while destroying a page are only logged
        try {
            super.destroyItem(container, position, object);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        Log.d("tab", "unselected");
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Only the Categories tab steps back on reselect, rewinding its stack by one entry as back
        // does; at the root nothing happens.
        if (tab.getPosition() == categoriesFragmentPosition) {
            Log.d("tab", "Reselected");
            if (!historyIsEmpty(categoriesFragmentPosition)) {
                if (isLastItemInHistory(categoriesFragmentPosition)) {
                    return;
                }
                TabInfo currentTabInfo = getPrevious(categoriesFragmentPosition);
                mTabs.clear();
                // totalTabs is 0 until createHistory runs, so before that this loop leaves mTabs
                // empty.
                for (int i = 0; i < totalTabs; i++) {
                    if (i == categoriesFragmentPosition) {
                        // the uppermost thing
                        mTabs.add(new TabInfo(currentTabInfo.getFragmentClass(),
                                currentTabInfo.getArgs(), currentTabInfo.getTabText(),
                                currentTabInfo.getTabTag()));
                    } else {
                        // the uppermost thing here
                        TabInfo otherTabInfo = history.get(i).peek();
                        mTabs.add(new TabInfo(otherTabInfo.getFragmentClass(),
                                otherTabInfo.getArgs(), otherTabInfo.getTabText(),
                                otherTabInfo.getTabTag()));
                    }
                }
            }
            // Runs even when the stack is empty, so the pager re-checks its pages either way.
            notifyDataSetChanged();
        }
    }

    /**
     * Swaps the fragment at position for clazz with args, keeping the tab's text and tag, then
     * pushes a copy so back can return. Example: tab 0 stack [Categories] becomes [Categories,
     * clazz] and page 0 is recreated as clazz.
     */
    public void replace(int position, Class clazz, Bundle args) {
        mActivity.getSupportFragmentManager().beginTransaction()
                .addToBackStack(null).commit();
        updateTabs(
                new TabInfo(clazz, args, mTabs.get(position).getTabText(), mTabs.get(position).getTabTag()),
                position);
        history.get(position).push(
                new TabInfo(mTabs.get(position).getFragmentClass(), mTabs.get(position).getArgs(), mTabs.get(position).getTabText(),mTabs.get(position).getTabTag()));
        notifyDataSetChanged();
    }

    private void updateTabs(TabInfo info_of_new_fragment, int position) {
        mTabs.remove(position);
        mTabs.add(position, info_of_new_fragment);
        // Re-tagging keeps onTabSelected reading the same TabInfo that mTabs now holds.
        mActionBar.getTabAt(position).setTag(info_of_new_fragment);
        mActionBar.getTabAt(position).setTabListener(this);
    }

    public void createHistory() {
        // totalTabs fixes how many positions back and onTabReselected rebuild.
        totalTabs = mTabs.size();
        int position = 0;
        // create histories of all tabs separately
        for (TabInfo tabInfo : mTabs) {
            // Each call pushes another copy onto every stack, so calling it twice leaves two root
            // entries per tab and back pops one instead of finishing the activity.
            if (history.get(position) == null) {
                history.put(position, new Stack<TabInfo>());
            }
            history.get(position).push(
                    new TabInfo(tabInfo.getFragmentClass(), tabInfo.getArgs(),
                            tabInfo.getTabText(), tabInfo.getTabTag()));
            ++position;
        }
    }

    public void back() {
        // With two or more entries the top is popped and mTabs is rebuilt from this tab's new top
        // and the other tabs' current tops; with one entry the activity finishes.
        int position = mActionBar.getSelectedTab().getPosition();
        if (!historyIsEmpty(position)) {
            if (isLastItemInHistory(position)) {
                // At the root the activity closes, and the root stays on the stack.
                mActivity.finish();
                return;
            }
            TabInfo currentTabInfo = getPrevious(position);
            mTabs.clear();
            for (int i = 0; i < totalTabs; i++) {
                if (i == position) {
                    // the uppermost thing in this tab
                    mTabs.add(new TabInfo(currentTabInfo.getFragmentClass(),
                            currentTabInfo.getArgs(),
                            currentTabInfo.getTabText(),
                            currentTabInfo.getTabTag()));
                } else {
                    // the uppermost object on other tabs
                    TabInfo otherTabInfo = history.get(i).peek();
                    mTabs.add(new TabInfo(otherTabInfo.getFragmentClass(),
                            otherTabInfo.getArgs(), otherTabInfo.getTabText(),
                            otherTabInfo.getTabTag()));
                }
            }
        }
        // onTabSelected syncs the pager and page flags. Reselecting the tab would instead step the
        // Categories history back a second time.
        onTabSelected(mActionBar.getTabAt(position), null);
        notifyDataSetChanged();
    }

    private boolean historyIsEmpty(int position) {
        return history == null || history.isEmpty()
                || history.get(position).isEmpty();
    }

    private boolean isLastItemInHistory(int position) {
        // One entry means the tab shows its root fragment.
        return history.get(position).size() == 1;
    }

    private TabInfo getPrevious(int position) {
        // Pops the current top and returns the entry now on top without removing it. Example:
        // [Categories, List, Detail] pops Detail and returns List, leaving [Categories, List]. If
        // the pop emptied the stack, the popped entry is returned.
        TabInfo currentTabInfo = history.get(position).pop();
        if (!history.get(position).isEmpty()) {
            currentTabInfo = history.get(position).peek();
        }
        return currentTabInfo;
    }
}
