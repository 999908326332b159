/*
 * Tests the name-request screen, which sends a typed name to the local server and reports the
 * outcome in a coloured banner. Each test starts the server and builds the activity fresh. send
 * types a name, clicks the button and reads the banner at once. That covers only checks made
 * before any request, so server outcomes are awaited on the main looper instead. Success and
 * refusal clear the field, while a failed network call keeps the typed name.
 */
package world.tech.com.namesinpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static world.tech.com.namesinpic.Screens.banner;
import static world.tech.com.namesinpic.Screens.choose;
import static world.tech.com.namesinpic.Screens.waitFor;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class NameRequestTest {

    private NameRequest_Activity screen;
    private EditText name;

    @Before
    public void open() {
        TestServer.start();
        screen = Robolectric.buildActivity(NameRequest_Activity.class).setup().get();
        name = (EditText) screen.findViewById(R.id.edt_nameRequest);
    }

    private String send(String typed) {
        name.setText(typed);
        screen.findViewById(R.id.btn_nameRequest).performClick();
        // The banner is read straight after the click, so it is non-null only for rejections made
        // before any request, such as an empty name or no connection.
        return banner(screen.getWindow().getDecorView());
    }

    private int bannerColor() {
        return ((ColorDrawable) screen.findViewById(R.id.response_layout).getBackground()).getColor();
    }

    @Test
    public void typedNameIsRecordedByTheServer() throws Exception {
        send(" Omar ");
        waitFor(10, () -> banner(screen.getWindow().getDecorView()) != null);

        assertEquals("Sent successfully", banner(screen.getWindow().getDecorView()));
        assertEquals(screen.getResources().getColor(R.color.green), bannerColor());
        assertEquals("", name.getText().toString());
        // The server appends one tab-separated line per request to names.tsv in this test's fresh
        // uploads folder. The line holds Omar without the surrounding spaces that were typed.
        assertEquals("0\tOmar\n", new String(Files.readAllBytes(TestServer.uploads.resolve("names.tsv")),
                StandardCharsets.UTF_8));
    }

    @Test
    public void refusedNameShowsSendingFailed() {
        TestServer.refusing();
        send("Omar");
        waitFor(10, () -> banner(screen.getWindow().getDecorView()) != null);

        assertEquals("Sending failed", banner(screen.getWindow().getDecorView()));
        assertEquals(screen.getResources().getColor(R.color.red), bannerColor());
        assertEquals("", name.getText().toString());
    }

    @Test
    public void unansweredNameShowsSendingFailedAndIsKept() {
        // With no server listening the request fails on the network. Unlike a refusal, the name
        // stays in the field.
        TestServer.stopped();
        send("Omar");
        waitFor(10, () -> banner(screen.getWindow().getDecorView()) != null);

        assertEquals("Sending failed", banner(screen.getWindow().getDecorView()));
        assertEquals(screen.getResources().getColor(R.color.red), bannerColor());
        assertEquals("Omar", name.getText().toString());
    }

    @Test
    public void emptyNameOrNoConnectionSendsNothing() {
        // A blank name is rejected before any request is made, so the progress bar stays GONE.
        assertEquals("Please type a name first", send("   "));
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar2).getVisibility());

        // A null active network makes the screen report no connection and keep the name, since
        // nothing was sent.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        assertEquals("No internet connection", send("Omar"));
        assertEquals("Omar", name.getText().toString());
    }

    @Test
    public void menuOffersOnlyShareAndRate() {
        View more = screen.getActionBar().getCustomView().findViewById(R.id.btn_more);
        // Choosing share first opens the popup, so its menu can be inspected afterwards. On this
        // screen the request and language items are hidden.
        choose(more, R.id.share);
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        assertFalse(menu.findItem(R.id.nameReq).isVisible());
        assertFalse(menu.findItem(R.id.lang_ar).isVisible());
        assertFalse(menu.findItem(R.id.lang_en).isVisible());
        assertTrue(menu.findItem(R.id.rate).isVisible());
        assertEquals(Intent.ACTION_SEND, shadowOf(screen).getNextStartedActivity().getAction());

        // The first popup is closed before the menu is opened again for rate.
        ShadowPopupMenu.getLatestPopupMenu().dismiss();
        choose(more, R.id.rate);
        assertEquals("market://details?id=world.tech.com.namesinpic",
                shadowOf(screen).getNextStartedActivity().getDataString());
    }
}
