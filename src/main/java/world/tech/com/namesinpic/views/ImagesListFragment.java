/*
 * Shows one category's images in a two-column grid loaded from the server through the host
 * activity's controller. The root view is inflated once and cached. onActivityCreated runs
 * initView only on that first inflation, so one request for page 1 is sent per fragment instance.
 * The reply arrives in backList, which fills the grid, shows an error banner or shows a no-results
 * message. onDestroyView nulls progressBar, and backList uses that to drop late replies.
 * setupActiobar installs a custom action bar whose more button opens the popup built by
 * showFilterPopup.
 */
package world.tech.com.namesinpic.views;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import world.tech.com.namesinpic.Interfaces.ItemClickListener;
import world.tech.com.namesinpic.NameRequest_Activity;
import world.tech.com.namesinpic.NamesApplication;
import world.tech.com.namesinpic.NamesDetailsActivity;
import world.tech.com.namesinpic.NamesInPicActivity;
import world.tech.com.namesinpic.R;
import world.tech.com.namesinpic.Utils.Utils;
import world.tech.com.namesinpic.adapters.RecentlyGridRecAdapter;
import world.tech.com.namesinpic.controller.ServerConnectionControler;
import world.tech.com.namesinpic.model.Images;
import world.tech.com.namesinpic.model.ImagesListResult;

public class ImagesListFragment extends FragmentPaent {

    String api_key, search_key;
    /**
     * Stays 0 when NamesApplication.USER_ID does not parse as an integer, and 0 is then sent with
     * the request.
     */
    int userid;
    RecyclerView listView;
    RelativeLayout response_layout;
    TextView txt_msg;
    /**
     * Holds the display's density bucket in dpi, not a pixel width; initView's switch fills it.
     */
    int screen_width;
    LinearLayoutManager mLayoutManager;
    ProgressBar progressBar;
    int page;
    /**
     * The host, cast in onActivityCreated; initView uses its controller, so the host must be a
     * NamesInPicActivity.
     */
    NamesInPicActivity activity;
    View v;
    /**
     * True only on the onCreateView pass that inflated a new view; it is the gate for initView.
     */
    boolean isInflated = false;
    TextView no_resultsTv;
    /**
     * Replaced by the server's list on each reply; the tap handler reads this field when tapped,
     * so it sends the latest list.
     */
    ArrayList<Images> ImagesList = new ArrayList<>();
    /**
     * This fragment's category, from getInstance(String) or the arguments that initView reads.
     */
    String CatStrID = " ";
    /**
     * Category number sent with the request; 0 unless getInstance(String) or the arguments set it.
     */
    int CatID = 0;


    /**
     * cat_id must be a decimal integer string, since Integer.parseInt throws NumberFormatException
     * otherwise. It is stored in the arguments and also in the new fragment's CatID.
     */
    public static ImagesListFragment getInstance(String cat_id) {
        ImagesListFragment frag = new ImagesListFragment();
        Bundle args = new Bundle();
        args.putString("cat_id", cat_id);
        frag.setArguments(args);
        // A bad cat_id fails here, at creation; initView parses the argument again and writes the
        // same value back.
        frag.CatID = Integer.parseInt(cat_id);
        return frag;
    }
    /**
     * With no arguments, initView uses category 0 and cat_id " ".
     */
    public static ImagesListFragment getInstance() {
        return new ImagesListFragment();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept in v and returned again on later calls. A View may have only
        // one parent, so it is detached from the old one first, if it still has one. isInflated is
        // then false, so initView does not run again and the loaded grid survives.
        if (v == null) {
            isInflated = true;
            v = inflater.inflate(R.layout.fargment_tabcontainer, container, false);

        } else {
            if (v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
            isInflated = false;
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Throws ClassCastException if the host is not a NamesInPicActivity; it must come before
        // initView, which calls activity.controller.
        activity = (NamesInPicActivity) getActivity();
        if (isInflated) {
            initView();
        }
    }

    private void initView() {
        api_key = getActivity().getResources().getString(R.string.api_key);
        try {
            // On failure userid keeps its previous value, which is 0 on the first run.
            userid = Integer.parseInt(NamesApplication.USER_ID);
        } catch (NumberFormatException nfe) {
            Log.d("Could not parse ", nfe.getMessage());
        }

        Log.d("userid", userid + "");

        // Arguments override the default category, and the parse throws if cat_id is not an
        // integer.
        if (getArguments() != null) {
            CatStrID = getArguments().getString("cat_id");
            CatID = Integer.parseInt(CatStrID);
        }
        Log.d("CatID = ", CatID + "");
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Sends the bucket's own dpi value: a 320 dpi screen sends 320, a 480 dpi screen sends
        // 480, and an unlisted density such as 420 falls to the default and also sends 480.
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
            default:
                screen_width = 480;

        }
        Log.d("screen_width = ", screen_width + "");

        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        txt_msg = (TextView) v.findViewById(R.id.txt_msg);
        response_layout = (RelativeLayout) v.findViewById(R.id.response_layout);
        listView = (RecyclerView) v.findViewById(R.id.listOrGrid_Recycleview);
        // Item decorations add up on each call, so this must run once per view; the isInflated
        // gate keeps it that way for the cached view.
        listView.addItemDecoration(new MarginDecoration(getActivity()));
        listView.setHasFixedSize(true);
        // Two columns per row; MarginDecoration pads every side of each cell.
        listView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        // Stays visible until backList hides it, so it keeps spinning if no reply comes.
        progressBar.setVisibility(View.VISIBLE);


        // Always asks for page 1. The result comes back later through backList, so code after this
        // call cannot rely on the list being loaded.
        activity.controller.getImagesList(api_key, CatID, userid, screen_width, 1, new ServerConnectionControler.ImagesInterface() {
            @Override
            public void backList(ImagesListResult imgRes) {
                // A reply that comes after onDestroyView has no view to show it in.
                if (progressBar == null) {
                    return;
                }
                progressBar.setVisibility(View.INVISIBLE);
                Log.d("Rstatus", imgRes.status + "");
                Log.d("R imgRes.results.size()", imgRes.results.size() + "");

                ImagesList = imgRes.results;
                Log.d("R ImagesList.size()", ImagesList.size() + "");
                // Only 105 and 200 are handled; any other status just hides the progress bar and
                // leaves the grid empty.
                if (imgRes.status == 105) {
                    //Error
                    String msg = imgRes.error;
                    // The server's error text is shown on a red banner, in the font file named
                    // below.
                    response_layout.setVisibility(View.VISIBLE);
                    response_layout.setBackgroundColor(getResources().getColor(R.color.red));
                    txt_msg.setText(msg);
                    Utils.applyFont(getActivity(), txt_msg, "ZahraArabic-Regular.otf", Typeface.NORMAL);

                } else if (imgRes.status == 200) {
                    // The adapter is set even for an empty list, so the grid is replaced either
                    // way.
                    listView.setAdapter(new RecentlyGridRecAdapter(getActivity(), R.layout.recently_gridview_item, ImagesList));


                    if (ImagesList.size() > 0) {

                        // Swipe-to-refresh is disabled only when there are items; in the empty
                        // case it is left as it was.
                        v.findViewById(R.id.swipeRefreshLayout).setEnabled(false);

                        ((RecentlyGridRecAdapter) listView.getAdapter()).setOnItemClickListener(new ItemClickListener() {
                            @Override
                            public void onItemClickListener(int pos, View v) {
                                // The detail screen gets the whole list plus the tapped position
                                // as a string, so the receiver has to parse "pos". cat_id is this
                                // fragment's category, " " if it was never set.
                                Intent intent = new Intent(getActivity(), NamesDetailsActivity.class);
                                Bundle b = new Bundle();
                                b.putSerializable("ImagesList", ImagesList);
                                b.putString("cat_id", CatStrID);
                                b.putString("pos", "" + pos);
                                intent.putExtras(b);
                                getActivity().startActivity(intent);
                            }
                        });


                    } else {
                        // An empty result hides the grid and shows the no-results text in its
                        // place.
                        listView.setVisibility(View.GONE);
                        no_resultsTv = (TextView) v.findViewById(R.id.noResultsTv);
                        no_resultsTv.setVisibility(View.VISIBLE);
                    }

                }
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Nulling progressBar is the signal backList checks to ignore replies that arrive after
        // teardown. v itself stays cached for the next onCreateView.
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
            progressBar = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setupActiobar() {
        // getActionBar returns null when the host has no framework action bar, so the host must
        // have one for the calls below.
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayShowCustomEnabled(true); //enable it to display a
        // custom view in the action bar.
        LayoutInflater mInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.action_bar, null);
        ImageButton btn_more = (ImageButton) view.findViewById(R.id.btn_more);
        ImageButton btn_delete = (ImageButton) view.findViewById(R.id.btn_delete);

        TextView txt_action_bar_title = (TextView) view.findViewById(R.id.txt_action_bar_title);
        Utils.applyFont(getActivity(), txt_action_bar_title, "ZahraArabic-Regular.otf", Typeface.NORMAL);


        actionBar.setIcon(android.R.color.transparent);
        actionBar.setLogo(android.R.color.transparent);


        btn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterPopup(v);
            }
        });

        // The delete button is shown only while the host's static isFavPage flag is set.
        if (!NamesInPicActivity.isFavPage) {
            btn_delete.setVisibility(View.INVISIBLE);
        }

        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(view);

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showFilterPopup(View v) {
        // Anchored to the more button that was tapped.
        PopupMenu popup = new PopupMenu(getActivity(), v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_names_in_pic_, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                String appPackageName = getActivity().getPackageName(); // getPackageName() from Context or Activity object
                switch (item.getItemId()) {
                    case R.id.nameReq:
                        Intent intent = new Intent(getActivity(), NameRequest_Activity.class);
                        startActivity(intent);
                        return true;
                    case R.id.share:
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        // Shares the store page for this app's package as plain text.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appPackageName);
                        startActivity(sendIntent);
                        return true;
                    // Tries the store app's market: scheme first; if no activity handles it, the
                    // store's web page is opened instead.
                    case R.id.rate:
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        return true;
                    default:
                        // Unknown items return false, so they are not consumed here.
                        return false;
                }
            }
        });

        popup.show();

    }

    /**
     * Gives every grid cell the same item_margin on all four sides, so neighbouring cells end up
     * two margins apart.
     */
    public class MarginDecoration extends RecyclerView.ItemDecoration {
        private int margin;

        public MarginDecoration(Context context) {
            margin = context.getResources().getDimensionPixelSize(R.dimen.item_margin);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(margin, margin, margin, margin);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
