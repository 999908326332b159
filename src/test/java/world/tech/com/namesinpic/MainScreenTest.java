/*
 * Exercises the main screen end to end under Robolectric. Each test starts a local HTTP server
 * through TestServer, opens the main activity via the splash screen with Screens.launch, and then
 * drives tabs, the pager, popup menus and list rows as a user would. Server answers are delivered
 * on the main looper, so checks that depend on them go through waitFor, which idles the looper
 * until a condition holds. Favourites are written straight into the SQLite store before launch.
 * The default locale and the saved "current_language" preference choose the tab order and the
 * letters' alphabet. After each test the locale is restored and pending requests are cancelled.
 */
package world.tech.com.namesinpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static world.tech.com.namesinpic.Screens.banner;
import static world.tech.com.namesinpic.Screens.choose;
import static world.tech.com.namesinpic.Screens.list;
import static world.tech.com.namesinpic.Screens.page;
import static world.tech.com.namesinpic.Screens.picture;
import static world.tech.com.namesinpic.Screens.tapRow;
import static world.tech.com.namesinpic.Screens.waitFor;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import world.tech.com.namesinpic.Sqlite.SqliteController;
import world.tech.com.namesinpic.Utils.FontManager;
import world.tech.com.namesinpic.model.Images;
import world.tech.com.namesinpic.views.CategoriesListFragment;
import world.tech.com.namesinpic.views.FavouritsFragment;
import world.tech.com.namesinpic.views.ImagesListFragment;
import world.tech.com.namesinpic.views.RecentlyFragment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Captured when the test instance is built, before a test changes it, so that cleanUp can
     * restore the JVM-wide default that the Arabic tests replace.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void server() {
        // TestServer.start returns at once if a server with the app's key is already running.
        // Otherwise it stops any other server and starts a new one with a fresh uploads folder.
        TestServer.start();
    }

    @After
    public void cleanUp() {
        // Locale.setDefault is process-wide, so without this an Arabic test would reorder the tabs
        // of every later test.
        Locale.setDefault(locale);
        Screens.cancelRequests();
    }

    /**
     * Each tab carries a custom TextView rather than a plain title, so the label is read from that
     * view.
     */
    private static String tabText(ActionBar bar, int position) {
        return ((TextView) bar.getTabAt(position).getCustomView()).getText().toString();
    }

    private static void english() {
        // commit writes synchronously, so the value is in place when the activity reads it.
        // Callers must run this before Screens.launch.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("current_language", "en").commit();
    }

    private static void saveFavourites(Images... images) {
        // Each call opens and closes its own connection. The rows it writes are read by an
        // activity launched afterwards on the same application.
        SqliteController sql = new SqliteController(RuntimeEnvironment.getApplication()).open();
        for (Images image : images) {
            sql.insertColumn(image);
        }
        sql.close();
    }

    /** Fills the page's grid from the server, whose answer arrives on the main looper. */
    private static RecyclerView loadedGrid(final Fragment page) {
        // Either outcome ends the wait. An adapter means the page got an answer, and a visible
        // response_layout is how a refused request ends. This lets one helper serve both the
        // success and the error tests.
        waitFor(10, () -> list(page).getAdapter() != null
                || page.getView().findViewById(R.id.response_layout).getVisibility() == View.VISIBLE);
        return list(page);
    }

    @Test
    public void launcherOpensTabsKeptInStepWithThePager() {
        // The launch goes through the splash activity and asserts that the splash starts this
        // activity.
        NamesInPicActivity main = Screens.launch();
        ActionBar bar = main.getActionBar();

        // Outside Arabic, Categories is at position 0 and Favourites at 2.
        // arabicDisplayLanguagePutsFavouritesFirst checks the mirrored order.
        assertEquals(3, bar.getTabCount());
        assertEquals("Categories", tabText(bar, 0));
        assertEquals("Recent", tabText(bar, 1));
        assertEquals("Favourites", tabText(bar, 2));
        assertTrue(page(main, 0) instanceof CategoriesListFragment);
        assertTrue(NamesInPicActivity.isCatPage);
        TextView title = (TextView) bar.getCustomView().findViewById(R.id.txt_action_bar_title);
        // Asserting that the font loads first keeps the assertSame below from passing with null on
        // both sides.
        assertNotNull(FontManager.getInstance().getFont("ZahraArabic-Regular.otf"));
        assertSame(FontManager.getInstance().getFont("ZahraArabic-Regular.otf"), title.getTypeface());

        // Selecting a tab must move the pager and set the matching static page flag. The reverse
        // direction is checked next: moving the pager must change the selected tab.
        bar.selectTab(bar.getTabAt(2));
        assertEquals(2, main.mViewPager.getCurrentItem());
        assertTrue(NamesInPicActivity.isFavPage);
        main.mViewPager.setCurrentItem(1);
        assertEquals(1, bar.getSelectedNavigationIndex());
        assertTrue(NamesInPicActivity.isRecentPage);
    }

    @Test
    public void arabicDisplayLanguagePutsFavouritesFirst() {
        // This is set before launch because the tab order follows the default locale when the
        // activity is created.
        Locale.setDefault(new Locale("ar"));
        NamesInPicActivity main = Screens.launch();

        // The order is mirrored: position 0 holds the favourites page and position 2 holds
        // categories.
        assertEquals("Favourites", tabText(main.getActionBar(), 0));
        assertTrue(page(main, 0) instanceof FavouritsFragment);
        assertEquals("Categories", tabText(main.getActionBar(), 2));
    }

    @Test
    public void arabicFavouritesShowDeleteOnlyWhileTheyListFavourites() {
        Locale.setDefault(new Locale("ar"));
        NamesInPicActivity main = Screens.launch();
        // Paging away and back makes favourites the current page again through the pager, with the
        // favourites table still empty at this point.
        main.mViewPager.setCurrentItem(1);
        main.mViewPager.setCurrentItem(0);
        assertNotEquals(View.VISIBLE, main.getActionBar().getCustomView().findViewById(R.id.btn_delete).getVisibility());

        // With one favourite saved, a fresh launch shows the delete button. Its visibility
        // therefore follows whether any favourite exists.
        saveFavourites(picture("4", "Adam", "29"));
        main = Screens.launch();
        assertEquals(View.VISIBLE, main.getActionBar().getCustomView().findViewById(R.id.btn_delete).getVisibility());
    }

    @Test
    public void lettersAreArabicUnlessEnglishIsSaved() {
        // No language is saved, so the letters are Arabic: 28 rows, against 26 once English is
        // chosen.
        NamesInPicActivity main = Screens.launch();
        RecyclerView letters = list(page(main, 0));

        assertEquals(28, letters.getAdapter().getItemCount());
        // getChildAt works here because setup has already laid the list out. Each row holds a
        // letter symbol and its name.
        TextView first = (TextView) letters.getChildAt(0).findViewById(R.id.txt_letter);
        assertEquals("ا", first.getText().toString());
        assertEquals("ألف", ((TextView) letters.getChildAt(0).findViewById(R.id.alphabeticTv)).getText().toString());
        // A ColorDrawable colour of 0 is fully transparent, so a non-zero value shows that the row
        // was given a background colour.
        assertTrue(((ColorDrawable) letters.getChildAt(0).getBackground()).getColor() != 0);
    }

    @Test
    public void languageItemSavesTheLanguageAndReloadsTheLetters() {
        NamesInPicActivity main = Screens.launch();
        View more = main.getActionBar().getCustomView().findViewById(R.id.btn_more);

        // choose opens the popup on btn_more and fires the item's listener directly. The letters
        // reload asynchronously, so the new count is awaited rather than asserted.
        choose(more, R.id.lang_en);
        waitFor(5, () -> list(page(main, 0)).getAdapter().getItemCount() == 26);
        // The language item writes the same preference key that english() writes.
        assertEquals("en", PreferenceManager.getDefaultSharedPreferences(main).getString("current_language", ""));

        choose(more, R.id.lang_ar);
        waitFor(5, () -> list(page(main, 0)).getAdapter().getItemCount() == 28);
    }

    @Test
    public void letterOpensItsPicturesAndTheTabOrBackReturnsToTheLetters() {
        // With English saved, row 0 is the letter whose pictures the server lists under category
        // 29, as the next test's cat_id check shows.
        english();
        NamesInPicActivity main = Screens.launch();

        // Tapping a letter replaces the fragment at pager position 0 instead of opening another
        // page. page(main, 0) therefore returns the pictures fragment.
        tapRow(list(page(main, 0)), 0);
        Fragment pictures = page(main, 0);
        assertTrue(pictures instanceof ImagesListFragment);
        RecyclerView grid = loadedGrid(pictures);
        // The server lists two pictures for this letter. Once they are shown, the progress bar is
        // INVISIBLE rather than GONE.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, pictures.getView().findViewById(R.id.progressBar).getVisibility());

        // Reselecting the already selected first tab returns from pictures to the letters.
        main.getActionBar().selectTab(main.getActionBar().getTabAt(0));
        assertTrue(page(main, 0) instanceof CategoriesListFragment);

        tapRow(list(page(main, 0)), 1);
        assertTrue(page(main, 0) instanceof ImagesListFragment);
        // The first back press pops from pictures to the letters without leaving. The second, with
        // nothing left to pop, finishes the activity.
        main.onBackPressed();
        assertTrue(page(main, 0) instanceof CategoriesListFragment);
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backStepsTheLettersHistoryOneLevel() {
        english();
        NamesInPicActivity main = Screens.launch();
        // After the tap, position 0 holds pictures for cat_id 29. Replacing it with cat_id 30 adds
        // a second level, so back must restore the 29 fragment rather than the letters.
        tapRow(list(page(main, 0)), 0);
        Bundle next = new Bundle();
        next.putString("cat_id", "30");
        main.adapter.replace(0, ImagesListFragment.class, next);

        main.onBackPressed();
        assertTrue(page(main, 0) instanceof ImagesListFragment);
        assertEquals("29", page(main, 0).getArguments().getString("cat_id"));
    }

    @Test
    public void leavingALetterBeforeItsPicturesArriveIsHarmless() {
        english();
        NamesInPicActivity main = Screens.launch();
        // This is a one-element array so that the lambda can set it. It becomes true once the
        // request for category 29 has finished, whatever its outcome.
        boolean[] answered = {false};
        ((NamesApplication) main.getApplication()).getRequestQueue().addRequestFinishedListener(
                request -> answered[0] |= request.getUrl().contains("category_id=29"));

        tapRow(list(page(main, 0)), 0);
        // Jumping to favourites without animation leaves the pictures page while its request is
        // still in flight. The test passes if that answer is then delivered without an exception.
        main.mViewPager.setCurrentItem(2, false);
        waitFor(10, () -> answered[0]);
    }

    @Test
    public void letterWithoutPicturesShowsNoResults() {
        english();
        NamesInPicActivity main = Screens.launch();

        // Row 3 is a letter for which the server lists no pictures.
        tapRow(list(page(main, 0)), 3);
        Fragment pictures = page(main, 0);
        // The returned grid is not needed; only the wait for the answer matters here.
        loadedGrid(pictures);
        assertEquals(View.VISIBLE, pictures.getView().findViewById(R.id.noResultsTv).getVisibility());
        assertEquals(View.GONE, list(pictures).getVisibility());
    }

    @Test
    public void refusedLetterShowsTheServersErrorOnRed() {
        // refusing restarts the server with another key. Every call then gets status 105 with the
        // error "wrong api_key", which the page shows as it is.
        TestServer.refusing();
        english();
        NamesInPicActivity main = Screens.launch();

        tapRow(list(page(main, 0)), 0);
        Fragment pictures = page(main, 0);
        loadedGrid(pictures);
        View screen = pictures.getView();
        assertEquals("wrong api_key", banner(screen));
        // Refusals are shown on red, whereas a successful send in NameRequestTest is shown on
        // green.
        assertEquals(main.getResources().getColor(R.color.red),
                ((ColorDrawable) screen.findViewById(R.id.response_layout).getBackground()).getColor());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void recentListsTheNewestPicturesAndOpensOne() {
        NamesInPicActivity main = Screens.launch();
        // Recent is at position 1 in the non-Arabic order.
        main.getActionBar().selectTab(main.getActionBar().getTabAt(1));
        Fragment recent = page(main, 1);
        assertTrue(recent instanceof RecentlyFragment);

        RecyclerView grid = loadedGrid(recent);
        // Seven is the number of pictures in the server's recent list.
        assertEquals(7, grid.getAdapter().getItemCount());
        tapRow(grid, 0);

        // Tapping a picture starts the details activity with the whole list and the tapped index
        // as a string extra, and finishes the main activity.
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(NamesDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("0", details.getStringExtra("pos"));
        ArrayList<Images> shown = (ArrayList<Images>) details.getSerializableExtra("ImagesList");
        assertEquals("Chloe", shown.get(0).name);
        assertTrue(main.isFinishing());
    }

    @Test
    public void refusedRecentShowsTheServersErrorOnRed() {
        TestServer.refusing();
        NamesInPicActivity main = Screens.launch();

        // The tab is never selected here. The page at position 1 still exists and makes its
        // request, because the pager creates the page next to the current one.
        loadedGrid(page(main, 1));
        assertEquals("wrong api_key", banner(page(main, 1).getView()));
    }

    @Test
    public void favouritesWithNoneShowNoResultsAndNoDeleteButton() {
        NamesInPicActivity main = Screens.launch();
        main.getActionBar().selectTab(main.getActionBar().getTabAt(2));

        // Favourites come from the local database, so the no-results text is checked without
        // waiting for the network.
        View screen = page(main, 2).getView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noResultsTv).getVisibility());
        assertEquals(View.GONE, main.getActionBar().getCustomView().findViewById(R.id.btn_delete).getVisibility());
    }

    @Test
    public void favouriteOpensTheDetailsScreen() {
        // The grid keeps insertion order, so row 1 is Amelia and the intent carries "1".
        saveFavourites(picture("4", "Adam", "29"), picture("5", "Amelia", "29"));
        NamesInPicActivity main = Screens.launch();
        main.getActionBar().selectTab(main.getActionBar().getTabAt(2));

        RecyclerView grid = list(page(main, 2));
        assertEquals(2, grid.getAdapter().getItemCount());
        tapRow(grid, 1);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(NamesDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1", details.getStringExtra("pos"));
    }

    @Test
    public void deleteRemovesTheTickedFavourites() {
        saveFavourites(picture("4", "Adam", "29"), picture("5", "Amelia", "29"));
        NamesInPicActivity main = Screens.launch();
        main.getActionBar().selectTab(main.getActionBar().getTabAt(2));
        View delete = main.getActionBar().getCustomView().findViewById(R.id.btn_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());

        RecyclerView grid = list(page(main, 2));
        // This tap starts a details activity. Clearing the recorded starts ensures that the
        // assertNotNull after the first deletion sees only the later tap.
        tapRow(grid, 0);
        shadowOf(main).clearNextStartedActivities();
        // Ticking marks the picture for removal. Delete removes the ticked rows from SQLite, and
        // the list refreshes asynchronously.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkBox).performClick();
        delete.performClick();
        waitFor(5, () -> list(page(main, 2)).getAdapter().getItemCount() == 1);
        SqliteController sql = new SqliteController(main).open();
        // Adam, id 4, was ticked, so the only row left has id 5.
        assertEquals("5", sql.getAllFav().get(0).img_id);

        tapRow(list(page(main, 2)), 0);
        assertNotNull(shadowOf(main).getNextStartedActivity());
        list(page(main, 2)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkBox).performClick();
        delete.performClick();
        // The second round ticks the last favourite. Once the table is empty, the page shows no
        // results and the delete button becomes GONE.
        waitFor(5, () -> sql.getAllFav().isEmpty());
        assertEquals(View.VISIBLE, page(main, 2).getView().findViewById(R.id.noResultsTv).getVisibility());
        assertEquals(View.GONE, delete.getVisibility());
    }

    @Test
    public void deleteLeavesFavouritesTickedBeforeTheTabWasLeft() {
        saveFavourites(picture("4", "Adam", "29"), picture("5", "Amelia", "29"));
        NamesInPicActivity main = Screens.launch();
        ActionBar bar = main.getActionBar();
        bar.selectTab(bar.getTabAt(2));
        RecyclerView grid = list(page(main, 2));
        tapRow(grid, 0);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkBox).performClick();

        // Leaving the favourites tab and coming back is expected to drop the tick made before.
        bar.selectTab(bar.getTabAt(0));
        bar.selectTab(bar.getTabAt(2));
        bar.getCustomView().findViewById(R.id.btn_delete).performClick();
        // the broadcast reaches the receivers on the main looper
        waitFor(5, () -> true);
        // Both rows remain, so the delete removed nothing that had been ticked before the tab was
        // left.
        assertEquals(2, new SqliteController(main).open().getAllFav().size());
    }

    @Test
    public void reusedCellsShowOnlyTheirOwnPicturesTick() {
        // Thirty favourites make the grid taller than the 400-pixel viewport, so scrolling has to
        // reuse cells.
        for (int i = 0; i < 30; i++) {
            saveFavourites(picture("" + (100 + i), "Name" + i, "29"));
        }
        NamesInPicActivity main = Screens.launch();
        main.getActionBar().selectTab(main.getActionBar().getTabAt(2));
        RecyclerView grid = list(page(main, 2));
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 400);
        // Only position 0 is ticked. As scrolling rebinds reused cells to other pictures, each
        // visible checkbox must match the isRemoved flag of the picture in its tag, not the state
        // left by the cell's previous picture.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkBox).performClick();

        for (int step = 0; step < 20; step++) {
            // Twenty steps of 150 pixels scroll up to 3000 pixels, enough to cross the rows many
            // times over.
            grid.scrollBy(0, 150);
            for (int i = 0; i < grid.getChildCount(); i++) {
                CheckBox tick = (CheckBox) grid.getChildAt(i).findViewById(R.id.checkBox);
                assertEquals(((Images) tick.getTag()).isRemoved, tick.isChecked());
            }
        }
    }

    @Test
    public void mainMenuOpensNameRequestSharesAndRates() {
        NamesInPicActivity main = Screens.launch();
        View more = main.getActionBar().getCustomView().findViewById(R.id.btn_more);

        // Each of the three items starts exactly one activity. The final assertNull shows that
        // nothing else was started.
        choose(more, R.id.nameReq);
        assertEquals(NameRequest_Activity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        choose(more, R.id.share);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share sends the store listing as an https URL, while rate opens the market scheme URI
        // for the same package.
        assertEquals("https://play.google.com/store/apps/details?id=world.tech.com.namesinpic",
                share.getStringExtra(Intent.EXTRA_TEXT));
        choose(more, R.id.rate);
        assertEquals("market://details?id=world.tech.com.namesinpic",
                shadowOf(main).getNextStartedActivity().getDataString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
