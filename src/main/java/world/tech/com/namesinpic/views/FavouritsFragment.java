/*
 * Shows the saved favourite images from SQLite in a two-column grid, and handles their deletion.
 * initView opens a SqliteController, loads getAllFav into the static ImagesList, and binds a
 * FavGridRecAdapter that is given this fragment as its RemoveLister. Tapping a cell starts
 * NamesDetailsActivity with the whole list and the tapped position. A local "TAG_DELETE"
 * broadcast, received only between onResume and onPause, calls adapter.delete(). removeItem
 * deletes each given image id in the database, reloads the list and rebuilds the adapter with the
 * same click listener. The connection opened in initView is closed in onDestroy.
 */
package world.tech.com.namesinpic.views;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;

import world.tech.com.namesinpic.Interfaces.ItemClickListener;
import world.tech.com.namesinpic.Interfaces.RemoveLister;
import world.tech.com.namesinpic.NameRequest_Activity;
import world.tech.com.namesinpic.NamesDetailsActivity;
import world.tech.com.namesinpic.NamesInPicActivity;
import world.tech.com.namesinpic.R;
import world.tech.com.namesinpic.Sqlite.SqliteController;
import world.tech.com.namesinpic.adapters.FavGridRecAdapter;
import world.tech.com.namesinpic.model.Images;

public class FavouritsFragment extends FragmentPaent implements RemoveLister {

    View v;

    RecyclerView listView;
    /**
     * This is static, so it is shared by all instances and outlives the fragment. It is replaced
     * on the first load and after each removal.
     */
    public static ArrayList<Images> ImagesList = new ArrayList<>();
    FavGridRecAdapter adapter;
    boolean isInflated = false;

    public static boolean deleteIsClicked;
    TextView no_resultsTv;

    ActionMode actionMode;
    GestureDetectorCompat gestureDetector;
    LinearLayoutManager mLayoutManager;
    SqliteController sqlControll;
    NamesInPicActivity activity;
    DeleteReceiver dr;
    /**
     * Kept so removeItem can put the same listener on the rebuilt adapter. It stays null if
     * initView found no favourites.
     */
    ItemClickListener openDetails;

    public static FavouritsFragment getInstance() {
        return new FavouritsFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Keeps and reuses the inflated view. It is detached from its old parent first, if it still
        // has one, because a View can have only one parent.
        if (v == null) {
            isInflated = true;
            v = inflater.inflate(R.layout.fargment_tabcontainer, container, false);
        } else {
            if (v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
            isInflated = false;
        }
        // Inflate the layout for this fragment

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = (NamesInPicActivity) getActivity();

        // Runs only after a fresh inflation, so the database is not reopened and the decoration is
        // not added twice on a reused view.
        if (isInflated)

            initView();
    }

    private void initView() {
        // Requires the action bar's custom view to contain btn_delete; it is hidden below when
        // there are no favourites.
        ImageButton deleteImg = (ImageButton) getActivity().getActionBar().getCustomView()
                .findViewById(R.id.btn_delete);
        // The connection stays open in sqlControll for later use by removeItem, until onDestroy.
        // That means initView must have run before any removal.
        sqlControll = new SqliteController(getActivity());
        sqlControll.open();
        // Replaces the static list with a new one from the database.
        ImagesList = sqlControll.getAllFav();
        Log.d("Rania ", "FavList Size " + ImagesList.size());

        no_resultsTv = (TextView) v.findViewById(R.id.noResultsTv);
        listView = (RecyclerView) v.findViewById(R.id.listOrGrid_Recycleview);

        listView.addItemDecoration(new MarginDecoration(getActivity()));

        listView.setHasFixedSize(true);

        // Uses two columns; for example, five favourites fill three rows, and the last row has one
        // cell.
        listView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // The adapter must be set before the check below, because the click-listener branch casts
        // listView's adapter.
        setListAdapter();

        listView.setItemAnimator(new DefaultItemAnimator());

        if (ImagesList.size() > 0) {
            v.findViewById(R.id.swipeRefreshLayout).setEnabled(false);

            ((FavGridRecAdapter) listView.getAdapter()).setOnItemClickListener(openDetails = new ItemClickListener() {
                @Override
                public void onItemClickListener(int pos, View v) {
                    Intent intent = new Intent(getActivity(), NamesDetailsActivity.class);
                    Bundle b = new Bundle();
                    // Sends the whole list and the position as text; for example, position 2 is
                    // sent as "2".
                    b.putSerializable("ImagesList", ImagesList);
                    b.putString("pos", pos + "");
                    intent.putExtras(b);
                    getActivity().startActivity(intent);
                }
            });
        } else {
            listView.setVisibility(View.GONE);
            no_resultsTv.setVisibility(View.VISIBLE);
            deleteImg.setVisibility(View.GONE);
        }

        // Asks the activity to rebuild its options menu now that the favourites are loaded.
        activity.invalidateOptionsMenu();
    }

    /**
     * Each call builds a new adapter over the current ImagesList and drops the old one with its
     * click listener. That is why removeItem sets openDetails again.
     */
    void setListAdapter() {
        adapter = new FavGridRecAdapter(getActivity(), R.layout.fav_gridview_item,
                ImagesList, this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is created on each resume; onPause unregisters this same instance.
        dr = new DeleteReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dr,
                new IntentFilter("TAG_DELETE"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dr);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // sqlControll is null when initView never ran, for example when the fragment is destroyed
        // before its activity is created.
        if (sqlControll != null) {
            sqlControll.close();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showFilterPopup(View v) {
        // Anchors the popup to the given view and fills it from menu_names_in_pic_.
        PopupMenu popup = new PopupMenu(getActivity(), v);

        final MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_names_in_pic_, popup.getMenu());

        popup.setOnMenuItemClickListener(
                new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // The package name builds both store links to the running app's listing.
                        String appPackageName = getActivity().getPackageName();


                        switch (item.getItemId()) {
                            case R.id.share:

                                // Shares the store listing as plain text through ACTION_SEND.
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
                            // Tries the market: scheme first; if no app handles it, the caught
                            // ActivityNotFoundException opens the same listing on the web.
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

                            // Unknown items fall through to return false, meaning not handled.
                            default:
                        }
                        return false;
                    }
                });

        popup.show();
    }

    @Override
    public void removeItem(ArrayList<Images> removedItems) {
        Log.d("deletedlist", "images size before " + ImagesList.size());

        if (removedItems.size() > 0) {
            for (int i = 0; i < removedItems.size(); i++) {
                // Each entry deletes by its img_id, one database call per item.
                sqlControll.favoriteDelete(removedItems.get(i).img_id);

                Log.d("removedPos", String.valueOf(removedItems));
            }

            // Reloads from the database instead of editing the list in memory, so the screen
            // matches stored state. A new adapter, which opens details too, is then built over the
            // new list.
            ImagesList = sqlControll.getAllFav();
            Log.d("deletedlist", "images size after " + ImagesList.size());
            setListAdapter();
            adapter.setOnItemClickListener(openDetails);
            adapter.notifyDataSetChanged();
            // Only an emptied list changes visibility: the grid and the delete button are hidden
            // and the no-results text is shown.
            if (ImagesList.size() == 0) {
                listView.setVisibility(View.GONE);
                no_resultsTv.setVisibility(View.VISIBLE);
                getActivity().getActionBar().getCustomView().findViewById(R.id.btn_delete)
                        .setVisibility(View.GONE);
            }
        }
    }

    /**
     * Passes the delete action to the adapter, so setListAdapter must already have created it.
     */
    private class DeleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("rania", "delete receiver");
            adapter.delete();
        }
    }

    /**
     * Resolves item_margin to pixels once, then gives every cell the same inset on all four sides.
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
