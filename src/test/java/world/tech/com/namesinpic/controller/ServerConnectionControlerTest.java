/*
 * Tests the network controller in two ways. One test fetches the first category page from the
 * running server through the main activity's controller. The others pass hand-built JSON straight
 * to the parse methods and collect whatever reaches the callback. page wraps items in the server's
 * page envelope, with count_results equal to the number of items. Pages missing a required field,
 * or text that is not JSON, produce no callback. Status 105 answers do reach the callback,
 * carrying the error. The URL builders are checked against the base URL the server listens on.
 */
package world.tech.com.namesinpic.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static world.tech.com.namesinpic.Screens.waitFor;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import world.tech.com.namesinpic.NamesInPicActivity;
import world.tech.com.namesinpic.Screens;
import world.tech.com.namesinpic.TestServer;
import world.tech.com.namesinpic.model.Category;
import world.tech.com.namesinpic.model.CategoryListResult;
import world.tech.com.namesinpic.model.ImagesListResult;

@RunWith(RobolectricTestRunner.class)
public class ServerConnectionControlerTest {

    /**
     * The parse and URL tests use this controller, built on an activity that is created but not
     * started.
     */
    private final ServerConnectionControler controller =
            new ServerConnectionControler(Robolectric.buildActivity(Activity.class).get());
    /**
     * Callbacks append to these lists, so an empty list shows that no callback ran.
     */
    private final List<ImagesListResult> images = new ArrayList<>();
    private final List<CategoryListResult> categories = new ArrayList<>();

    private static final String PICTURE = "{\"img_id\":\"4\",\"img_url\":\"u\",\"img_thum\":\"t\",\"name\":\"Adam\","
            + "\"likes\":\"3\",\"do_like\":\"0\",\"category_id\":\"29\"}";
    private static final String CATEGORY = "{\"cat_id\":\"29\",\"cat_img_url\":\"u\",\"cat_img_thum\":\"t\","
            + "\"cat_name\":\"Ay\",\"images_count\":2,\"cat_bg\":\"#7F1F1F\",\"cat_symbol\":\"A\"}";

    private static String page(String... items) {
        return "{\"status\":200,\"count_results\":" + items.length + ",\"page_limit\":20,\"total_pages\":1,"
                + "\"results\":[" + String.join(",", items) + "]}";
    }

    @After
    public void cancelRequests() {
        Screens.cancelRequests();
    }

    @Test
    public void getCatListHandsTheServersFirstPageToTheCallback() {
        TestServer.start();
        NamesInPicActivity main = Screens.launch();

        // This requests page 1 at width 480 with an empty search key. The server holds 54
        // categories at 20 per page, so total_pages is 3, since 20 × 3 = 60 ≥ 54.
        main.controller.getCatList("names-in-pic-key", 1, 480, "", categories::add);
        waitFor(10, () -> !categories.isEmpty());
        CategoryListResult result = categories.get(0);
        assertEquals(54, result.count_results);
        assertEquals(3, result.total_pages);
        assertEquals(20, result.results.size());
        Category first = result.results.get(0);
        assertEquals("1", first.cat_id);
        // The first category's symbol matches the first letter row shown on the main screen.
        assertEquals("ا", first.cat_symbol);
        assertEquals(2, first.images_count);
    }

    @Test
    public void imagesPageIsParsedFieldByField() {
        // The second item differs only in img_id, so checking index 1 shows that the items are
        // parsed separately.
        controller.parseImagesList(page(PICTURE, PICTURE.replace("\"4\"", "\"5\"")), images::add);

        ImagesListResult result = images.get(0);
        assertEquals(200, result.status);
        assertEquals(2, result.results.size());
        assertEquals("4", result.results.get(0).img_id);
        assertEquals("u", result.results.get(0).img_url);
        assertEquals("t", result.results.get(0).img_thum);
        assertEquals("Adam", result.results.get(0).name);
        assertEquals("3", result.results.get(0).likes);
        assertEquals("29", result.results.get(0).category_id);
        assertEquals("5", result.results.get(1).img_id);
    }

    @Test
    public void refusedPagesReachTheCallbackWithTheError() {
        controller.parseImagesList("{\"status\":105,\"error\":\"wrong api_key\"}", images::add);
        controller.parseCatList("{\"status\":105,\"error\":\"wrong api_key\"}", categories::add);

        assertEquals(105, images.get(0).status);
        assertEquals("wrong api_key", images.get(0).error);
        // A refusal carries an empty results list rather than null.
        assertTrue(images.get(0).results.isEmpty());
        assertEquals(105, categories.get(0).status);
        assertEquals("wrong api_key", categories.get(0).error);
    }

    @Test
    public void incompleteOrBrokenAnswersReachNoCallback() {
        // Dropping name from one picture, or cat_bg from one category, discards the whole page, as
        // does text that is not JSON.
        controller.parseImagesList(page(PICTURE.replace("\"name\":\"Adam\",", "")), images::add);
        controller.parseImagesList("<html>", images::add);
        controller.parseCatList(page(CATEGORY.replace("\"cat_bg\":\"#7F1F1F\",", "")), categories::add);

        assertTrue(images.isEmpty());
        assertTrue(categories.isEmpty());
    }

    @Test
    public void categoriesPageIsParsedFieldByField() {
        controller.parseCatList(page(CATEGORY), categories::add);

        Category category = categories.get(0).results.get(0);
        assertEquals("29", category.cat_id);
        assertEquals("Ay", category.cat_name);
        assertEquals(2, category.images_count);
        assertEquals("#7F1F1F", category.cat_bg);
        assertEquals("A", category.cat_symbol);
        assertNull(categories.get(0).error);
    }

    @Test
    public void urlsAreBuiltOnTheBaseUrl() {
        // Parameters appear in a fixed order, while getImagesListURL takes the page as its last
        // argument. The space in the search key is percent-encoded as %20.
        assertEquals("http://localhost:18642/get_images?api_key=K&page=2&category_id=29&user_id=7&screen_width=480",
                controller.getImagesListURL("K", 29, 7, 480, 2));
        assertEquals("http://localhost:18642/get_categories?api_key=K&page=1&search_key=Ay%20Bee&screen_width=320",
                controller.getCatListURL("K", 1, 320, "Ay Bee"));
        assertEquals("http://localhost:18642/images_names", controller.getNameReqURL());
        assertEquals("http://localhost:18642/upload_image", controller.getUploadImageURL());
    }
}
