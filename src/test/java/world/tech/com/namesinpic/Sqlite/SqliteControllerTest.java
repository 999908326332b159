/*
 * Checks the favourites store directly: saving pictures, reading them back in insertion order with
 * every field, looking up and deleting by picture id, and refusing an incomplete picture. Each
 * test instance opens the controller on the application, and the tests rely on the store being
 * empty at the start.
 */
package world.tech.com.namesinpic.Sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import world.tech.com.namesinpic.Screens;
import world.tech.com.namesinpic.model.Images;

@RunWith(RobolectricTestRunner.class)
public class SqliteControllerTest {

    private final SqliteController favourites = new SqliteController(RuntimeEnvironment.getApplication()).open();

    /**
     * This sets non-default likes, do_like and favourite flag, so the round trip proves those
     * columns are stored and read back.
     */
    private static Images picture(String id, String name) {
        Images image = Screens.picture(id, name, "29");
        image.likes = "3";
        image.do_like = "1";
        image._isFav = 1;
        return image;
    }

    @Test
    public void favouritesComeBackAsTheyWereSaved() {
        favourites.insertColumn(picture("4", "Adam"));
        favourites.insertColumn(picture("5", "Amelia"));

        ArrayList<Images> all = favourites.getAllFav();
        assertEquals(2, all.size());
        Images adam = all.get(0);
        assertEquals("4", adam.img_id);
        assertEquals("http://localhost:18642/pictures/4", adam.img_url);
        assertEquals("http://localhost:18642/thumbs/4", adam.img_thum);
        assertEquals("Adam", adam.name);
        assertEquals("29", adam.category_id);
        assertEquals("3", adam.likes);
        assertEquals(1, adam._isFav);
        assertEquals("1", adam.do_like);
        assertEquals("Amelia", all.get(1).name);
    }

    @Test
    public void existenceAndDeletionGoByPictureId() {
        favourites.insertColumn(picture("4", "Adam"));

        assertTrue(favourites.CheckIsIDExist("4"));
        assertFalse(favourites.CheckIsIDExist("5"));
        // Deleting an absent id returns false, and deleting a present one returns true.
        assertFalse(favourites.favoriteDelete("5"));
        assertTrue(favourites.favoriteDelete("4"));
        assertTrue(favourites.getAllFav().isEmpty());
    }

    @Test
    public void pictureWithAMissingFieldIsNotSaved() {
        // A null name makes the insert return -1, and nothing is stored.
        assertEquals(-1, favourites.insertColumn(picture("4", null)));
        assertTrue(favourites.getAllFav().isEmpty());
    }
}
