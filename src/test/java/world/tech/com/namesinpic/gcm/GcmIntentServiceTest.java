package world.tech.com.namesinpic.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static world.tech.com.namesinpic.Screens.waitFor;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import world.tech.com.namesinpic.SplashscreenActivity;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * Delivers a push broadcast to the receivers the manifest registers, as Android does (the
     * Robolectric host registers none here), and runs the service the receiver starts.
     */
    private void push(Bundle extras) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName()).putExtras(extras);
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(push, 0)) {
            try {
                ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, push);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(),
                app.getPackageManager().resolveService(started, 0).serviceInfo.name);
        GcmIntentService service = Robolectric.buildService(GcmIntentService.class, started)
                .create().startCommand(0, 1).get();
        waitFor(10, () -> shadowOf(service).isStoppedBySelf());
    }

    private static Bundle message(String title, String url) {
        Bundle extras = new Bundle();
        extras.putString("title", title);
        extras.putString("msg", "Ten new names");
        extras.putString("url", url);
        return extras;
    }

    @Test
    public void messagePostsANotificationThatOpensTheApp() {
        push(message("New names", null));

        Notification shown = notifications.getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals("New names", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ten new names", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(SplashscreenActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void messageWithAUrlOpensTheUrl() {
        push(message("New names", "http://localhost/names"));

        Notification shown = notifications.getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals("http://localhost/names", shadowOf(shown.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void noTitleSendErrorOrDeletedEventPostsNothing() {
        push(message(null, null));
        Bundle error = message("New names", null);
        error.putString("message_type", "send_error");
        push(error);
        Bundle deleted = message("New names", null);
        deleted.putString("message_type", "deleted_messages");
        push(deleted);

        assertTrue(notifications.getAllNotifications().isEmpty());
    }
}
