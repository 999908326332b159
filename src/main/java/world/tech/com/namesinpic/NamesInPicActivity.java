/*
 * Builds the main screen: a custom action bar with More and Delete buttons, a three-page pager run
 * by TabsAdapter, and a page listener that keeps the selected action-bar tab and the Delete button
 * in step with the page on show. onCreate must set up the action bar before it creates the
 * adapter, and it reapplies the listener once the pager has laid out its pages. The More popup
 * opens the name request screen, sharing, rating and the two language choices. Language changes
 * and deletes leave as local broadcasts, not direct calls. doRequest is the shared path for Volley
 * string requests, and Back is handed wholly to the adapter.
 */
package world.tech.com.namesinpic;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import world.tech.com.namesinpic.Interfaces.VolleyAction;
import world.tech.com.namesinpic.Utils.Utils;
import world.tech.com.namesinpic.adapters.TabsAdapter;
import world.tech.com.namesinpic.controller.ServerConnectionControler;
import world.tech.com.namesinpic.views.FavouritsFragment;

/**
 * The main screen: action-bar tabs over a pager of Categories, Recent and Favourites. TabsAdapter
 * keeps the page flags below and swaps the Categories page for a letter's pictures.
 */
public class NamesInPicActivity extends FragmentActivity {

    public static int currentItem;
    /**
     * Static, so these values are shared by every instance in the process and outlive the activity
     * that set them.
     */
    public static boolean isFavPage, isCatPage, isRecentPage;

    public ServerConnectionControler controller;
    /**
     * Public, so the page listener, onBackPressed and other classes can reach it; it stays null
     * until onCreate has run.
     */
    public TabsAdapter adapter;
    /**
     * Public; tests read the current item from it.
     */
    public ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_names_in_pic);
        controller = new ServerConnectionControler(this);
        // TabsAdapter and the fragments look up btn_delete in the custom view, so it comes first.
        setupActiobar();

        mViewPager = (ViewPager) findViewById(R.id.pager);
        // The titles start in Categories, Recent, Favourites order, as English positions 0, 1, 2.
        ArrayList<String> tabs = new ArrayList<>(Arrays.asList(getString(R.string.tab_categories),
                getString(R.string.tab_recent), getString(R.string.tab_favourites)));
        // TabsAdapter puts Favourites first for an Arabic display language; the titles follow.
        if (Locale.getDefault().getDisplayLanguage().equalsIgnoreCase(getString(R.string.arabic_lang))) {
            // After the reverse the titles are Favourites, Recent, Categories, so position 0 is
            // Favourites.
            Collections.reverse(tabs);
        }
        adapter = new TabsAdapter(this, mViewPager, tabs);
        mViewPager.setAdapter(adapter);
        adapter.createHistory();
        // Final, so the posted Runnable below can call the same listener by hand.
        final ViewPager.SimpleOnPageChangeListener pageRule = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ActionBar actionBar = getActionBar();
                // A tab that is selected already would be reselected, which steps its history back.
                if (actionBar.getSelectedNavigationIndex() != position) {
                    actionBar.setSelectedNavigationItem(position);
                }
                // Only the Favourites page deletes, and only while it lists favourites.
                View delete = actionBar.getCustomView().findViewById(R.id.btn_delete);
                // The page is recognised by its tab tag, not its index, so the check holds in both
                // the normal and the reversed tab order.
                boolean favourites = adapter.mTabs.get(position).getTabTag().equals("favList");
                // Off the Favourites page the button is INVISIBLE and keeps its space. On
                // Favourites with an empty list it is GONE, and with any entries it is VISIBLE.
                delete.setVisibility(!favourites ? View.INVISIBLE
                        : FavouritsFragment.ImagesList.isEmpty() ? View.GONE : View.VISIBLE);
            }
        };
        // Added after setAdapter, so it also hears a page move made by setCurrentItem when the
        // requested tab is not the one already showing.
        mViewPager.addOnPageChangeListener(pageRule);
        // The details screen sends its Back here with the tab to show.
        mViewPager.setCurrentItem(getIntent().getIntExtra("currentPosition", 0));
        // The pager builds its pages, which each set Delete, on its first layout; this runs after.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                // Runs the rule even when no page change fires, for example when the extra is
                // missing and page 0 stays current.
                pageRule.onPageSelected(mViewPager.getCurrentItem());
            }
        });
    }

    /**
     * Inflates the bar with no parent, wires More and Delete, and hides the platform icon, logo
     * and title so only the custom view shows. getActionBar must not return null here, so the
     * activity's theme has to provide an action bar.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setupActiobar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        View view = getLayoutInflater().inflate(R.layout.action_bar, null);
        TextView txt_action_bar_title = (TextView) view.findViewById(R.id.txt_action_bar_title);
        // If FontManager has no typeface for this asset, getFont gives null and the title falls
        // back to the default typeface in NORMAL style.
        Utils.applyFont(this, txt_action_bar_title, "ZahraArabic-Regular.otf", Typeface.NORMAL);

        view.findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterPopup(v);
            }
        });
        // FavouritsFragment deletes the ticked favourites on this broadcast.
        view.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent carries no extras and goes only to receivers registered in this
                // process. If none is listening, the tap does nothing.
                LocalBroadcastManager.getInstance(NamesInPicActivity.this)
                        .sendBroadcast(new Intent("TAG_DELETE"));
            }
        });

        // A transparent colour replaces the icon and logo, so they show nothing while the home
        // button stays enabled.
        actionBar.setIcon(android.R.color.transparent);
        actionBar.setLogo(android.R.color.transparent);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(view);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showFilterPopup(View v) {
        // The popup is anchored to the More button that was tapped.
        PopupMenu popup = new PopupMenu(this, v);
        popup.getMenuInflater().inflate(R.menu.menu_names_in_pic_, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The app's own package name builds the store links used by share and rate.
                String appPackageName = getPackageName();
                switch (item.getItemId()) {
                    case R.id.nameReq:
                        startActivity(new Intent(NamesInPicActivity.this, NameRequest_Activity.class));
                        return true;
                    case R.id.share:
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        // Sends the store link to the app's page as plain text; no chooser is
                        // built, so the system picks how to resolve the send.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appPackageName);
                        startActivity(sendIntent);
                        return true;
                    case R.id.rate:
                        try {
                            // The market scheme needs a store app. Without one, startActivity
                            // throws ActivityNotFoundException and the web page opens instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        return true;
                    case R.id.lang_ar:
                        // Only the code "ar" or "en" is passed on; nothing here changes the app's
                        // Locale.
                        changeLanguage("ar");
                        return true;
                    case R.id.lang_en:
                        changeLanguage("en");
                        return true;
                    default:
                        // Returning false leaves the click unhandled for any other handler.
                        return false;
                }
            }
        });
        popup.show();
    }

    /**
     * Saves the letters' language and tells CategoriesListFragment to reload them.
     */
    private void changeLanguage(String language) {
        // apply updates the in-memory preferences at once and writes to disk later, so a receiver
        // reading the value on this broadcast already sees the new language.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("current_language", language).apply();
        Intent intent = new Intent("TAG_CHANGE_LANG");
        intent.putExtra("language", language);
        // Receivers get the same code in the "language" extra, so they need not read the
        // preferences.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Sends a request on the application's Volley queue. A non-empty answer, for which
     * action.hasAwarning gives null, goes to action.doIt on the main thread.
     */
    public void doRequest(int method, String url, final VolleyAction action) {
        // Volley calls these listeners on the main thread, so doIt may touch views.
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A non-null result from hasAwarning drops the response without calling doIt.
                if (action.hasAwarning(response) == null) {
                    action.doIt(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged, so the action is never told about them.
                Log.d("TAG", error.toString());
            }
        });
        ((NamesApplication) getApplication()).getRequestQueue().add(request);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back never finishes this activity on its own; the
        // adapter decides what happens.
        adapter.back();
    }
}
