/*
 * Shows, in a vertical RecyclerView, the entries that AlphabeticalLetter builds for a language,
 * and rebuilds them when a local "TAG_CHANGE_LANG" broadcast arrives. onCreateView inflates the
 * layout once and keeps it. onActivityCreated stores the host activity and calls initView only
 * after a fresh inflation. initView sets up the list and calls setAdapter with the language saved
 * under "current_language". A tap on an entry asks the host activity's adapter to replace the page
 * at fragmentPosition with an ImagesListFragment. setupActiobar installs a custom action bar whose
 * more button opens a popup with share, name-request and rate actions.
 */
package world.tech.com.namesinpic.views;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import world.tech.com.namesinpic.Interfaces.ItemClickListener;
import world.tech.com.namesinpic.NameRequest_Activity;
import world.tech.com.namesinpic.NamesInPicActivity;
import world.tech.com.namesinpic.R;
import world.tech.com.namesinpic.Utils.Utils;
import world.tech.com.namesinpic.adapters.AlphabeticAdapter;
import world.tech.com.namesinpic.model.AlphabeticalLetter;
import world.tech.com.namesinpic.model.CategoryListResult;

/**
 * The host activity must be a NamesInPicActivity, because onActivityCreated casts to it and
 * setAdapter uses its adapter field to swap pages.
 */
public class CategoriesListFragment extends FragmentPaent {

    View v;
    RecyclerView listView;
    TextView no_resultsTv;
    RelativeLayout response_layout;
    LinearLayoutManager mLayoutManager;
    /**
     * True only when onCreateView inflated a new view on this call. It is false on reuse, so
     * initView does not run twice on the same views.
     */
    boolean isInflated = false;
    SharedPreferences shared;

    String api_key, search_key;
    TextView txt_msg;
    /**
     * fragmentPosition is the page index replaced in the activity's adapter when an entry is
     * tapped: 0 by default, or 2 when the device language is Arabic.
     */
    int page, fragmentPosition = 0;
    /**
     * setAdapter replaces this list on each call. The click listener reads it at tap time, so a
     * position always indexes the latest list.
     */
    List<AlphabeticalLetter> CategoryList = new ArrayList<>();
    /**
     * Holds a density bucket in dpi, not a width in pixels. For example, it is 320 on an xhdpi
     * screen.
     */
    int screen_width;

    CategoryListResult result;
    AlphabeticAdapter adapter;
    /**
     * The receiver from the current resume. onPause must unregister this same instance.
     */
    changeLanguageReceiver changeReciver;
    AlphabeticalLetter alphabeticalLetter;

    NamesInPicActivity activity;

    /**
     * Takes no arguments. All setup happens later in the lifecycle methods.
     */
    public static CategoriesListFragment getInstance() {
        return new CategoriesListFragment();
    }


    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is registered on every resume, and onPause unregisters it. Senders of
        // "TAG_CHANGE_LANG" must include a "language" extra, which onReceive reads.
        changeReciver = new changeLanguageReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(changeReciver,
                new IntentFilter("TAG_CHANGE_LANG"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the receiver created in onResume. Registration is paired per resume/pause
        // cycle, so language changes are seen only while the fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(changeReciver);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Kept in a field because initView reads the saved language from it.
        shared = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The inflated view is kept across onCreateView calls. On reuse it must first be detached
        // from its old parent, if it still has one, because a View can have only one parent and
        // adding it again would throw IllegalStateException.
        if (v == null) {
            isInflated = true;
            v = inflater.inflate(R.layout.fargment_tabcontainer, container, false);
        } else
        {
            if (v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
            isInflated = false;
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assigned before initView because setAdapter builds the adapter from this activity and
        // calls its adapter on each tap.
        activity = (NamesInPicActivity) getActivity();
        // On a reused view the list already has its adapter and decoration. Running initView again
        // would add a second MarginDecoration, doubling every inset.
        if (isInflated)
            initView();
    }

    private void initView() {

        // Requires the activity's action bar to already have a custom view that contains
        // btn_delete, such as the one setupActiobar installs.
        ImageButton deleteImg = (ImageButton) getActivity().getActionBar().getCustomView()
                .findViewById(R.id.btn_delete);
        deleteImg.setVisibility(View.INVISIBLE);


        api_key = getActivity().getResources().getString(R.string.api_key);

        search_key = "";

        // get screen density
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Densities outside the six listed buckets, such as a 420 dpi screen, match no case and
        // leave screen_width unchanged, which is 0 on a new instance.
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                screen_width = DisplayMetrics.DENSITY_LOW;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                screen_width = DisplayMetrics.DENSITY_MEDIUM;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                screen_width = DisplayMetrics.DENSITY_HIGH;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                screen_width = DisplayMetrics.DENSITY_XHIGH;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                screen_width = DisplayMetrics.DENSITY_XXHIGH;
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                screen_width = DisplayMetrics.DENSITY_XXXHIGH;
                break;
        }
        Log.d("screen_width = ", screen_width + "");

        txt_msg = (TextView) v.findViewById(R.id.txt_msg);
        response_layout = (RelativeLayout) v.findViewById(R.id.response_layout);
        listView = (RecyclerView) v.findViewById(R.id.listOrGrid_Recycleview);

        // Every item gets item_margin on all four sides, so two neighbouring items end up two
        // margins apart.
        listView.addItemDecoration(new MarginDecoration(getActivity()));

        // Tells RecyclerView that changes in adapter content do not change the list's own size,
        // which lets it skip a relayout of the list itself.
        listView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setLayoutManager(mLayoutManager);

        no_resultsTv = (TextView) v.findViewById(R.id.noResultsTv);


        // The comparison ignores case because Locale reports the code in lower case, as "ar".
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("Ar"))
            fragmentPosition = 2;

        // Defaults to an empty string when no language was saved. The value is passed unchanged to
        // AlphabeticalLetter.
        String savedLang =
                shared.getString("current_language", "");
        setAdapter(activity, savedLang);
    }

    /**
     * Rebuilds the data and a new adapter on each call, from both initView and the language
     * receiver. listView and v must already be set. On a new instance, onResume follows
     * onActivityCreated, so they exist before any broadcast is registered for.
     */
    public void setAdapter(Context ctx, String lang) {
        alphabeticalLetter = new AlphabeticalLetter(ctx, lang);
        CategoryList = alphabeticalLetter.getLettersList();
        adapter = new AlphabeticAdapter(activity, CategoryList);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // With entries, pull-to-refresh is turned off and taps open images. With none, the list is
        // hidden and the no-results text is shown.
        if (CategoryList.size() > 0) {
            v.findViewById(R.id.swipeRefreshLayout).setEnabled(false);

            ((AlphabeticAdapter) listView.getAdapter())
                    .setOnItemClickListener(new ItemClickListener() {
                        @Override
                        public void onItemClickListener(final int pos, final View v) {
                            Bundle b = new Bundle();
                            // The entry id is sent as text; for example, id 7 becomes "7". The
                            // whole entry is also sent as a Serializable.
                            b.putString("cat_id",
                                    String.valueOf(CategoryList.get(pos).id));
                            b.putSerializable("catItem", CategoryList.get(pos));
                            Fragment f = new ImagesListFragment();
                            f.setArguments(b);
                            // The page adapter builds the ImagesListFragment from the class and
                            // bundle b. On an Arabic device this replaces page 2; otherwise it
                            // replaces page 0.
                            activity.adapter
                                    .replace(fragmentPosition, ImagesListFragment.class, b);
                        }
                    });

        } else {
            listView.setVisibility(View.GONE);
            no_resultsTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Anchors the popup to the given view and fills it from menu_names_in_pic_.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showFilterPopup(View v) {
        PopupMenu popup = new PopupMenu(getActivity(), v);

        final MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_names_in_pic_, popup.getMenu());

        popup.setOnMenuItemClickListener(
                new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // The package name builds both store links, so they always point to the
                        // running app's own listing.
                        String appPackageName = getActivity().getPackageName();

                        switch (item.getItemId()) {
                            // Shares the store listing as plain text through ACTION_SEND.
                            case R.id.share:

                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play" +
                                        ".google" +
                                        ".com/store" +
                                        "/apps/details" +
                                        "?id=" +
                                        appPackageName);
                                startActivity(sharingIntent);

                                return true;


                            case R.id.nameReq:
                                Intent intent = new Intent(getActivity(),
                                        NameRequest_Activity.class);
                                startActivity(intent);
                                return true;
                            // Tries the market: scheme first. If no installed app handles it,
                            // ActivityNotFoundException is caught and the same listing opens as a
                            // web page instead.
                            case R.id.rate:
                                try {
                                    startActivity(

                                            new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("market://details?id="
                                                            + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play" +
                                                    ".google" +
                                                    ".com/store" +
                                                    "/apps/details" +
                                                    "?id=" +
                                                    appPackageName)));
                                }

                                return true;

                            // Unknown items fall through to return false, which reports the click
                            // as not handled.
                            default:
                        }
                        return false;
                    }
                });

        popup.show();
    }

    /**
     * Replaces the action bar's title with the custom action_bar layout. The more button opens the
     * popup, and the delete button is hidden on this screen.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setupActiobar() {


        android.app.ActionBar actionBar = getActivity().getActionBar();

        actionBar.setDisplayShowCustomEnabled(true);

        LayoutInflater inflator = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; setCustomView below attaches it to the action bar.
        View v = inflator.inflate(R.layout.action_bar, null);

        ImageButton btn_more = (ImageButton) v.findViewById(R.id.btn_more);
        ImageButton btn_delete = (ImageButton) v.findViewById(R.id.btn_delete);
        TextView txt_action_bar_title = (TextView) v.findViewById(R.id.txt_action_bar_title);


        // Sets a bundled typeface on the custom title through Utils.applyFont.
        Utils.applyFont(getActivity(), txt_action_bar_title, "ZahraArabic-Regular.otf", Typeface.NORMAL);


        // A transparent colour resource is used as icon and logo, so no image shows beside the
        // custom view.
        actionBar.setIcon(android.R.color.transparent);
        actionBar.setLogo(android.R.color.transparent);


        btn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The v here is the tapped button, so the popup opens anchored to it.
                showFilterPopup(v);
            }
        });

        btn_delete.setVisibility(View.INVISIBLE);

        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        actionBar.setCustomView(v);
    }

    /**
     * LocalBroadcastManager delivers on the main thread, so the list can be rebuilt directly in
     * onReceive.
     */
    private class changeLanguageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("rania", "delete receiver");
            String language = intent.getExtras().getString("language");
            setAdapter(activity, language);
        }
    }

    /**
     * Resolves item_margin to pixels once, then gives every item the same inset on all four sides.
     */
    public class MarginDecoration extends RecyclerView.ItemDecoration {
        private int margin;

        public MarginDecoration(Context context) {
            margin = context.getResources().getDimensionPixelSize(R.dimen.item_margin);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                RecyclerView.State state) {
            outRect.set(margin, margin, margin, margin);
        }


    }
}
