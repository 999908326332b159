/*
 * Drives the details screen under Robolectric against a local TestServer, opening it with a list
 * of pictures and a start position, just as the activity receives them. Each test presses a
 * control and checks what results: the banner's text and colour, started services and activities,
 * notifications, saved files, the wallpaper or the favourites table. Screens supplies the picture
 * builder, banner reading, menu choosing, waiting and request cancelling, and FakeGallery stands
 * in for MediaStore wherever a pick or an insert is needed. The server starts before each test,
 * and Screens cancels pending requests after each one.
 */
package world.tech.com.namesinpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static world.tech.com.namesinpic.Screens.banner;
import static world.tech.com.namesinpic.Screens.choose;
import static world.tech.com.namesinpic.Screens.picture;
import static world.tech.com.namesinpic.Screens.waitFor;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import world.tech.com.namesinpic.Sqlite.SqliteController;
import world.tech.com.namesinpic.model.Images;
import world.tech.com.namesinpic.views.PhotosFragment;

/**
 * The Robolectric runner gives each test its own application, so the started activities, services
 * and notifications recorded by one test are not seen by another.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsScreenTest {

    @Before
    public void server() {
        TestServer.start();
    }

    /** Adam, Amelia and Ben, as the server lists them. */
    private static ArrayList<Images> pictures() {
        ArrayList<Images> list = new ArrayList<>();
        // The third value is the category id: Adam and Amelia share category 29, Ben is in 30.
        list.add(picture("4", "Adam", "29"));
        list.add(picture("5", "Amelia", "29"));
        list.add(picture("6", "Ben", "30"));
        return list;
    }

    /** One picture the server doesn't have. */
    private static ArrayList<Images> missing() {
        ArrayList<Images> list = new ArrayList<>();
        // Id 99 is not on the server, so any load of this picture fails.
        list.add(picture("99", "Nobody", "29"));
        return list;
    }

    private static NamesDetailsActivity open(ArrayList<Images> list, int pos) {
        Intent intent = new Intent();
        intent.putExtra("ImagesList", list);
        // The position travels as a String extra, for example "1", not as an int.
        intent.putExtra("pos", "" + pos);
        // setup takes the activity through create, start, resume and visible, so its views are
        // laid out before the test touches them.
        return Robolectric.buildActivity(NamesDetailsActivity.class, intent).setup().get();
    }

    private static int bannerColor(Activity screen) {
        // The banner colour is read from a plain ColorDrawable background; any other kind of
        // background makes this cast throw.
        return ((ColorDrawable) screen.findViewById(R.id.response_layout).getBackground()).getColor();
    }

    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // Only a single ACTION_DOWN at (0, 0) is sent, with no UP, so the arrows are expected to
        // act on the down event alone.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    private static ShadowNotificationManager notifications(Context context) {
        // The Robolectric shadow records every notification posted, so tests can count and read
        // them.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void cancelRequests() {
        // Runs after every test, even one that failed.
        Screens.cancelRequests();
    }

    @Test
    public void arrowsPageThroughThePicturesAndHideAtTheEnds() {
        // Starting at position 1 (Amelia) puts a picture on each side, so both arrows show.
        NamesDetailsActivity details = open(pictures(), 1);
        ViewPager pager = (ViewPager) details.findViewById(R.id.pager_details);
        View left = details.findViewById(R.id.imgBtn_lefttArrow);
        View right = details.findViewById(R.id.imgBtn_rightArrow);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, left.getVisibility());

        // Moves from 1 to 2, the last page, where the right arrow hides.
        touch(right);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, right.getVisibility());
        // Two left presses go 2 to 1 to 0; on the first page the left arrow hides and the right
        // one shows again.
        touch(left);
        touch(left);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());

        // Gets the fragment the adapter holds for position 0, so its view is the one on screen.
        PhotosFragment page = (PhotosFragment) pager.getAdapter().instantiateItem(pager, 0);
        ImageView photo = (ImageView) page.getView();
        // Waits until the view holds a bitmap more than 8 pixels wide.
        waitFor(10, () -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() > 8);
        // Adam's picture, 480 x 320, scaled to the page
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // 480 / 320 is 1.5, so a shown width of 720 must come with a height of 480; rounding keeps
        // the check in whole pixels.
        assertEquals(Math.round(shown.getWidth() / 1.5f), shown.getHeight());
    }

    @Test
    public void saveWritesThePictureAndPostsANotification() throws Exception {
        NamesDetailsActivity details = open(pictures(), 0);
        // The click gives the banner at once, while the file itself is written by a service.
        details.findViewById(R.id.txt_save_pic).performClick();
        assertEquals("Picture saved", banner(details.getWindow().getDecorView()));
        assertEquals(details.getResources().getColor(R.color.green), bannerColor(details));

        // Robolectric records the service start without running it, so the test builds the service
        // from the same intent and starts it as start id 1.
        Intent start = shadowOf(details).getNextStartedService();
        assertEquals(UploadImageService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(UploadImageService.class, start).create().startCommand(0, 1);
        // The notification is posted off the main thread, so the test polls for it.
        waitFor(10, () -> notifications(details).size() == 1);

        // The picture is saved as "<name>.jpg" in the "Names In Pic" folder of external storage. A
        // width of 480 shows it was saved at full size.
        File saved = new File(Environment.getExternalStorageDirectory(), "Names In Pic/Adam.jpg");
        assertEquals(480, BitmapFactory.decodeFile(saved.getPath()).getWidth());
        Notification shown = notifications(details).getAllNotifications().get(0);
        assertEquals("Saved Adam", shown.extras.getString(Notification.EXTRA_TITLE));
        // Tapping the notification opens the saved file's Uri.
        assertEquals(Uri.fromFile(saved), shadowOf(shown.contentIntent).getSavedIntent().getData());
    }

    @Test
    public void saveIntoAFolderThatCantBeWrittenSaysSo() throws Exception {
        // The parent is created, but the folder path is taken by a one-byte file, so the folder
        // itself cannot be made.
        File folder = new File(Environment.getExternalStorageDirectory(), "Names In Pic");
        folder.getParentFile().mkdirs();
        // a file where the folder should be
        Files.write(folder.toPath(), new byte[1]);
        // Same steps as the successful save; only the outcome in the notification text differs.
        NamesDetailsActivity details = open(pictures(), 0);
        details.findViewById(R.id.txt_save_pic).performClick();

        Intent start = shadowOf(details).getNextStartedService();
        Robolectric.buildService(UploadImageService.class, start).create().startCommand(0, 1);
        waitFor(10, () -> notifications(details).size() == 1);
        assertEquals("The picture could not be saved", notifications(details).getAllNotifications().get(0)
                .extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void pictureThatCantBeLoadedIsNeitherSavedNorSetAsWallpaper() {
        // Opens with the one picture the server lacks.
        NamesDetailsActivity details = open(missing(), 0);
        View screen = details.getWindow().getDecorView();

        details.findViewById(R.id.txt_save_pic).performClick();
        assertEquals("The picture could not be saved", banner(screen));
        assertEquals(details.getResources().getColor(R.color.red), bannerColor(details));
        // With no picture loaded, no save service is started at all.
        assertNull(shadowOf(details).getNextStartedService());

        // Setting the wallpaper fails the same way and gives its own message.
        details.findViewById(R.id.txt_wallpaper).performClick();
        assertEquals("The wallpaper could not be set", banner(screen));
    }

    @Test
    public void wallpaperBecomesThePicture() {
        // Position 2 is Ben, so the wallpaper comes from a picture other than the first.
        NamesDetailsActivity details = open(pictures(), 2);
        details.findViewById(R.id.txt_wallpaper).performClick();

        assertEquals("Wallpaper set", banner(details.getWindow().getDecorView()));
        // The shadow keeps the bitmap set for the system wallpaper; a width of 480 shows the full
        // picture was used.
        assertEquals(480, shadowOf(WallpaperManager.getInstance(details))
                .getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
    }

    @Test
    public void lockScreenIsNotSupported() {
        // Any picture will do, because the lock-screen choice is refused whatever is shown.
        NamesDetailsActivity details = open(pictures(), 0);
        details.findViewById(R.id.txt_lockscreen).performClick();

        assertEquals("This device does not support it", banner(details.getWindow().getDecorView()));
        assertEquals(details.getResources().getColor(R.color.red), bannerColor(details));
    }

    /** Picks the file in the gallery, as the user does after tapping "Send your picture". */
    private static void sendPicture(NamesDetailsActivity details) throws Exception {
        // The gallery must be installed before the pick, so the result's Uri can be resolved.
        FakeGallery gallery = FakeGallery.install();
        // Chloe's server picture is copied into the cache, so the gallery can hand back a real
        // file path.
        File file = File.createTempFile("mine", ".png", details.getCacheDir());
        Files.copy(Paths.get("stubs/server/data/pictures/31/Chloe.png"), file.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);

        details.findViewById(R.id.txt_sendPic).performClick();
        // The tap must start a gallery pick for a result.
        Intent pick = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick's answer is delivered by hand, with the Uri the gallery gave for the file.
        shadowOf(details).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(gallery.add(file)));
        assertEquals("Uploading your picture…", banner(details.getWindow().getDecorView()));
        // Waits up to 60 for the banner to leave its uploading text, whatever the result.
        waitFor(60, () -> !"Uploading your picture…".equals(banner(details.getWindow().getDecorView())));
    }

    @Test
    public void sentPictureIsStoredByTheServerUnderItsCategory() throws Exception {
        ArrayList<Images> list = new ArrayList<>();
        // Chloe in category 40 is the only picture on the screen.
        list.add(picture("7", "Chloe", "40"));
        NamesDetailsActivity details = open(list, 0);

        sendPicture(details);
        TestServer.changed();
        assertEquals("Sent successfully", banner(details.getWindow().getDecorView()));
        assertEquals("Upload finished", notifications(details).getAllNotifications().get(0)
                .extras.getString(Notification.EXTRA_TEXT));
        // Asks the server directly for category 40's listing and expects exactly one result, named
        // Chloe.
        try (InputStream listing = new URL("http://localhost:18642/get_images?api_key=names-in-pic-key&category_id=40").openStream()) {
            String answer = new String(listing.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(answer, answer.contains("\"name\":\"Chloe\"") && answer.contains("\"count_results\":1"));
        }
    }

    @Test
    public void refusedPictureShowsSendingFailed() throws Exception {
        // The server now refuses uploads.
        TestServer.refusing();
        NamesDetailsActivity details = open(pictures(), 0);

        sendPicture(details);
        assertEquals("Sending failed", banner(details.getWindow().getDecorView()));
        assertEquals(details.getResources().getColor(R.color.red), bannerColor(details));
    }

    @Test
    public void pictureThatCantBeSentShowsSendingFailed() throws Exception {
        ArrayList<Images> list = pictures();
        // A picture with no category id cannot be sent.
        list.get(0).category_id = null;
        NamesDetailsActivity details = open(list, 0);
        sendPicture(details);
        assertEquals("Sending failed", banner(details.getWindow().getDecorView()));

        // With the server stopped, an upload gets no answer.
        TestServer.stopped();
        details = open(pictures(), 0);
        sendPicture(details);
        assertEquals("Sending failed", banner(details.getWindow().getDecorView()));

        details.findViewById(R.id.txt_sendPic).performClick();
        Intent pick = shadowOf(details).getNextStartedActivityForResult().intent;
        // a gallery that gives no file path
        shadowOf(details).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(FakeGallery.install().add(null)));
        assertEquals("Sending failed", banner(details.getWindow().getDecorView()));
        assertEquals(details.getResources().getColor(R.color.red), bannerColor(details));
    }

    @Test
    public void favouriteIsSavedOnce() {
        // Position 1 is Amelia.
        NamesDetailsActivity details = open(pictures(), 1);
        View screen = details.getWindow().getDecorView();

        details.findViewById(R.id.txt_fav).performClick();
        waitFor(5, () -> "Added to favourites".equals(banner(screen)));
        details.findViewById(R.id.txt_fav).performClick();
        waitFor(5, () -> "Already in favourites".equals(banner(screen)));
        assertEquals(details.getResources().getColor(R.color.red), bannerColor(details));

        // Only one row exists after two presses, so the second add was refused.
        ArrayList<Images> saved = new SqliteController(details).open().getAllFav();
        assertEquals(1, saved.size());
        assertEquals("Amelia", saved.get(0).name);
    }

    @Test
    public void emailSendsThePictureAsAStream() throws Exception {
        FakeGallery.install();
        NamesDetailsActivity details = open(pictures(), 0);
        // A made-up mail app is registered with a filter for SEND of image/jpeg, so the email
        // intent has somewhere to resolve.
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        shadowOf(details.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter sends = new IntentFilter(Intent.ACTION_SEND);
        sends.addCategory(Intent.CATEGORY_DEFAULT);
        sends.addDataType("image/jpeg");
        shadowOf(details.getPackageManager()).addIntentFilterForActivity(mail, sends);

        details.findViewById(R.id.txt_email).performClick();
        waitFor(10, () -> shadowOf(details).peekNextStartedActivity() != null);
        Intent email = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The stream is a media Uri, which the picture got when it was inserted through
        // FakeGallery.
        assertTrue(email.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://media/"));
    }

    @Test
    public void emailWithoutAPictureSaysSo() {
        // With no picture to load, email has nothing to attach.
        NamesDetailsActivity details = open(missing(), 0);
        details.findViewById(R.id.txt_email).performClick();

        waitFor(10, () -> "There is no picture to send".equals(banner(details.getWindow().getDecorView())));
    }

    @Test
    public void messengerGetsThePictureAndItsStorePageOpensWhenMissing() {
        FakeGallery.install();
        NamesDetailsActivity details = open(pictures(), 0);

        // The messaging app is not installed yet, so one tap starts two activities, popped newest
        // first.
        details.findViewById(R.id.btn_share_fb).performClick();
        // the newest first: the picture handed to Messenger, after its store page
        Intent share = shadowOf(details).getNextStartedActivity();
        assertEquals("com.facebook.orca", share.getPackage());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("market://details?id=com.facebook.orca",
                shadowOf(details).getNextStartedActivity().getDataString());

        // Installing the package makes the next tap start only the share.
        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.facebook.orca";
        shadowOf(details.getPackageManager()).installPackage(messenger);
        details.findViewById(R.id.btn_share_fb).performClick();
        assertEquals(Intent.ACTION_SEND, shadowOf(details).getNextStartedActivity().getAction());
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void menuAndBackLeadToTheOtherScreens() {
        NamesDetailsActivity details = open(pictures(), 0);
        View more = details.getActionBar().getCustomView().findViewById(R.id.btn_more);
        // Delete belongs to the main screen's favourites page and must not show here.
        assertNotEquals(View.VISIBLE, details.getActionBar().getCustomView().findViewById(R.id.btn_delete).getVisibility());

        // choose opens the popup from More and clicks the given item.
        choose(more, R.id.nameReq);
        assertEquals(NameRequest_Activity.class.getName(),
                shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        choose(more, R.id.share);
        waitFor(5, () -> shadowOf(details).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_SEND, shadowOf(details).getNextStartedActivity().getAction());
        choose(more, R.id.rate);
        waitFor(5, () -> shadowOf(details).peekNextStartedActivity() != null);
        assertEquals("market://details?id=world.tech.com.namesinpic",
                shadowOf(details).getNextStartedActivity().getDataString());

        // Back opens the main screen, asking for tab 1.
        details.onBackPressed();
        Intent main = shadowOf(details).getNextStartedActivity();
        assertEquals(1, main.getIntExtra("currentPosition", 0));
        // The main screen built from that intent selects both tab 1 and page 1.
        NamesInPicActivity mainScreen = Robolectric.buildActivity(NamesInPicActivity.class, main).setup().get();
        assertEquals(1, mainScreen.getActionBar().getSelectedNavigationIndex());
        assertEquals(1, mainScreen.mViewPager.getCurrentItem());
    }
}
