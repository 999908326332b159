package world.tech.com.namesinpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.concurrent.Callable;

import world.tech.com.namesinpic.model.Images;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * Drives the app as a user would: started from its launcher, waiting for the server's answers.
 */
public final class Screens {

    /** The main screen, opened by the launcher activity. */
    public static NamesInPicActivity launch() {
        Activity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(NamesInPicActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(NamesInPicActivity.class, next).setup().get();
    }

    /**
     * Cancels the requests a test left in flight, so that no answer reaches the next test's main
     * looper after the screens it was meant for are gone.
     */
    public static void cancelRequests() {
        ((NamesApplication) RuntimeEnvironment.getApplication()).getRequestQueue().cancelAll(request -> true);
    }

    /** Runs the main looper until the condition holds, for up to the given seconds. */
    public static void waitFor(int seconds, Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        try {
            while (System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("gave up waiting");
    }

    public static Fragment page(NamesInPicActivity main, int position) {
        return (Fragment) main.adapter.instantiateItem(main.mViewPager, position);
    }

    public static RecyclerView list(Fragment page) {
        return (RecyclerView) page.getView().findViewById(R.id.listOrGrid_Recycleview);
    }

    /** Lays the list out so that its first rows have views, and taps the row at the position. */
    public static void tapRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Opens the popup of the view's click and chooses the item. */
    public static void choose(View opener, int itemId) {
        opener.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(itemId);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
    }

    /** A picture as the server stand-in lists it. */
    public static Images picture(String id, String name, String category) {
        Images image = new Images();
        image.img_id = id;
        image.img_url = "http://localhost:18642/pictures/" + id;
        image.img_thum = "http://localhost:18642/thumbs/" + id;
        image.name = name;
        image.category_id = category;
        image.likes = "0";
        image.do_like = "0";
        return image;
    }

    /** The banner's text, or null while it is hidden. */
    public static String banner(View screen) {
        View layout = screen.findViewById(R.id.response_layout);
        if (layout.getVisibility() != View.VISIBLE) {
            return null;
        }
        return ((TextView) screen.findViewById(R.id.txt_msg)).getText().toString();
    }
}
