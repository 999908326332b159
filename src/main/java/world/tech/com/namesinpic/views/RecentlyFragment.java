/*
 * Shows one category's images in a two-column grid loaded from the server through the host
 * activity's controller. The root view is cached, and onActivityCreated calls initView only after
 * a fresh inflation. initView sends one request for page 1, and backList renders the reply as a
 * grid, an error banner or a no-results message. Late replies are dropped with isAdded rather than
 * by checking a nulled view. initView also hides the delete button in the action bar's current
 * custom view, so one holding btn_delete must already be installed, as setupActiobar does.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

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

/**
 * Same grid as ImagesListFragment, with these differences: items slide in, the delete button is
 * always hidden, and opening an image also finishes the host activity.
 */
public class RecentlyFragment extends FragmentPaent {
    String api_key, search_key;
    /**
     * Stays 0 when NamesApplication.USER_ID does not parse as an integer.
     */
    int userid;
    RecyclerView listView;
    RelativeLayout response_layout;
    TextView txt_msg;
    /**
     * Density bucket in dpi sent with the request, not a pixel width.
     */
    int screen_width;
    LinearLayoutManager mLayoutManager;
    int page;
    /**
     * Set in onActivityCreated; setupActiobar reads activity.mViewPager, so it must not run before
     * then.
     */
    NamesInPicActivity activity;
    TextView no_resultsTv;
    ArrayList<Images> ImagesList = new ArrayList<>();
    /**
     * Cached root view, returned again by later onCreateView calls.
     */
    View v;
    boolean isInflated = false;
    /**
     * This fragment's category, from the arguments that initView reads.
     */
    int CatID = 0;
    /**
     * Read from the arguments in initView, but this class does not pass it to the detail screen.
     */
    String CatStrID = " ";

    /**
     * Unlike ImagesListFragment, cat_id is not parsed here; a non-integer string fails only later,
     * in initView.
     */
    public static RecentlyFragment getInstance(String cat_id) {
        RecentlyFragment frag = new RecentlyFragment();
        Bundle args = new Bundle();
        args.putString("cat_id", cat_id);
        frag.setArguments(args);
        return frag;
    }

    /**
     * With no arguments, initView keeps CatID at 0.
     */
    public static RecentlyFragment getInstance() {
        return new RecentlyFragment();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setupActiobar() {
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

        // The pager's current page is only logged; activity must already be set.
        int currentItem = activity.mViewPager.getCurrentItem();
        Log.d("", " + currentItem" + currentItem);


        btn_delete.setVisibility(View.INVISIBLE);


        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(view);

    }

    /**
     * The view is cached in v and detached from its old parent, if it still has one, on reuse.
     * initView runs only after the first inflation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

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
        activity = (NamesInPicActivity) getActivity();
        if (isInflated) {
            initView();
        }

    }

    private void initView() {
        // The host's action bar must already hold a custom view containing btn_delete; otherwise
        // the lookup below has nothing to hide.
        ActionBar actionBar = getActivity().getActionBar();
        View view = actionBar.getCustomView();
        ImageButton btn_delete = (ImageButton) view.findViewById(R.id.btn_delete);
        btn_delete.setVisibility(View.INVISIBLE);

        api_key = getActivity().getResources().getString(R.string.api_key);
        try {
            // On failure userid keeps 0 on the first run.
            userid = Integer.parseInt(NamesApplication.USER_ID);
        } catch (NumberFormatException nfe) {
            Log.d("Could not parse ", nfe.getMessage());

        }

        Log.d("userid", userid + "");

        if (getArguments() != null) {
            CatStrID = getArguments().getString("cat_id");
            // Throws NumberFormatException for a non-integer cat_id, since getInstance does not
            // check it.
            CatID = Integer.parseInt(CatStrID);
        }
        Log.d("CatID = ", CatID + "");
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // As in ImagesListFragment, any density not listed here (such as 420) sends 480.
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

        txt_msg = (TextView) v.findViewById(R.id.txt_msg);
        response_layout = (RelativeLayout) v.findViewById(R.id.response_layout);
        listView = (RecyclerView) v.findViewById(R.id.listOrGrid_Recycleview);
        // Decorations add up per call, so this must run once per view, which the isInflated gate
        // keeps.
        listView.addItemDecoration(new MarginDecoration(getActivity()));
        listView.setHasFixedSize(true);
        // Items enter the grid with a slide-up animation.
        listView.setItemAnimator(new SlideInUpAnimator());
        listView.setLayoutManager(new GridLayoutManager(getActivity(), 2));


        // No progress indicator is shown while waiting; the reply arrives later through backList.
        activity.controller.getImagesList(api_key, CatID, userid, screen_width, 1, new ServerConnectionControler.ImagesInterface() {
            @Override
            public void backList(ImagesListResult imgRes) {
                // A reply that comes after the screen closed has no activity to show it in.
                if (!isAdded()) {
                    return;
                }
                Log.d("Rstatus", imgRes.status + "");
                Log.d("R imgRes.results.size()", imgRes.results.size() + "");

                ImagesList = imgRes.results;
                Log.d("R ImagesList.size()", ImagesList.size() + "");
                // Only 105 and 200 are handled; other statuses leave the grid empty with no
                // message.
                if (imgRes.status == 105) {
                    //Error
                    String msg = imgRes.error;
                    response_layout.setVisibility(View.VISIBLE);
                    // getResources needs an attached fragment, which the isAdded check above keeps
                    // true here.
                    response_layout.setBackgroundColor(getResources().getColor(R.color.red));
                    txt_msg.setText(msg);
                    Utils.applyFont(getActivity(), txt_msg, "ZahraArabic-Regular.otf", Typeface.NORMAL);

                } else if (imgRes.status == 200) {
                    // Set even for an empty list, so the grid is replaced either way.
                    listView.setAdapter(new RecentlyGridRecAdapter(getActivity(), R.layout.recently_gridview_item, ImagesList));


                    if (ImagesList.size() > 0) {

                        // Swipe-to-refresh is disabled only when there are items.
                        v.findViewById(R.id.swipeRefreshLayout).setEnabled(false);

                        ((RecentlyGridRecAdapter) listView.getAdapter()).setOnItemClickListener(new ItemClickListener() {
                            @Override
                            public void onItemClickListener(int pos, View v) {
                                Intent intent = new Intent(getActivity(), NamesDetailsActivity.class);
                                Bundle b = new Bundle();
                                // Sends the whole list and the tapped position as a string; no
                                // cat_id is sent from here.
                                b.putSerializable("ImagesList", ImagesList);
                                b.putString("pos", "" + pos);
                                intent.putExtras(b);
                                getActivity().startActivity(intent);
                                // Finishing the host removes it from the back stack, so Back from
                                // the details screen does not return to this grid.
                                getActivity().finish();
                            }
                        });


                    } else {
                        // An empty result hides the grid and shows the no-results text.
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

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showFilterPopup(View v) {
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
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appPackageName);
                        startActivity(sendIntent);
                        return true;
                    case R.id.rate:
                        try {
                            // Tries the market: scheme first and falls back to the store's web
                            // page if no activity handles it.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });

        popup.show();

    }

    /**
     * Pads every cell by item_margin on all four sides, so neighbours sit two margins apart.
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
}
