/*
 * Handles incoming GCM intents on the IntentService worker thread and turns them into a status bar
 * notification. onHandleIntent gets the message type from GoogleCloudMessaging. Send-error and
 * deleted events pass only a message text with a null title, while ordinary messages take the
 * title, text, URL and other values from the extras. sendNotification posts only when there is a
 * title, and the notification opens the URL if one is given, otherwise the splash screen. Each
 * intent ends by releasing the wake lock held for it by the receiver.
 */
package world.tech.com.namesinpic.gcm;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GcmReceiver;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.net.URL;

import world.tech.com.namesinpic.R;
import world.tech.com.namesinpic.SplashscreenActivity;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * processes the message. 
 */
public class GcmIntentService extends IntentService {
	
	private static final String TAG = "OnBCReciver";

    /**
     * One fixed id, so each new notification replaces the one before it.
     */
    public static final int NOTIFICATION_ID = 1;

    NotificationManager mNotificationManager;
    URL mUrl;                           
    Bitmap myBitmap = null;
    private boolean activityMsg;
    private GoogleCloudMessaging gcm;
    
    public GcmIntentService() {
        // Names the worker thread that runs onHandleIntent.
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        gcm = GoogleCloudMessaging.getInstance(this);
        
        // An intent whose extras are empty is skipped but still reaches completeWakefulIntent
        // below.
        if (!extras.isEmpty()) { 
            Log.i(TAG, "Received: " + extras.toString());

            String messageType = gcm.getMessageType(intent);

            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                String msg = "Send error: " + extras.toString();
                sendNotification(null,msg,null,false,null,null,false);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                String msg = "Deleted messages on server: " + extras.toString();
                sendNotification(null,msg,null,false,null,null,false);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)){
            	
            	String Title=extras.getString("title");             
                String msg =extras.getString("msg");
                String url=extras.getString("url");
                String card_number=extras.getString("card_number");
                String operator_type =extras.getString("operator");
                String prize =extras.getString("flag");
            	
                // parseBoolean is true only for "true" in any case; a missing extra gives false.
                activityMsg = Boolean.parseBoolean(extras.getString("message_activity"));
                Boolean prize_Flag;
                // The flag is true for any non-empty "flag" extra, whatever its value.
                if (!TextUtils.isEmpty(prize)) {
                    prize_Flag =true;
                }else{
                    prize_Flag =false;
                }

            	sendNotification(Title,msg,url,activityMsg,card_number,operator_type,prize_Flag);
            }
            
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmReceiver.completeWakefulIntent(intent);
    }
    
    @SuppressLint("NewApi")
	private void sendNotification(String Title,String msg ,String url,boolean activityMsg , String card_number ,String operator_type ,Boolean prize_Flag) {
    	// A null or empty title means no notification is posted at all.
    	if(Title!=null && !TextUtils.isEmpty(Title)){
    		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(GcmIntentService.this,SplashscreenActivity.class);

            //if the URL is not empty , the notification will open URL
            if(!TextUtils.isEmpty(url)){
                intent= new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
            }

            // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so a
            // tap opens the newest message's target.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,intent, PendingIntent.FLAG_CANCEL_CURRENT);

            // setAutoCancel removes the notification once the user taps it.
            Notification notif = new NotificationCompat.Builder(this)
            .setSmallIcon(R.drawable.ic_launcher)
            .setAutoCancel(true)
            .setContentTitle(Title)
            .setContentText(msg)
            .setContentIntent(contentIntent).build();

            mNotificationManager.notify(NOTIFICATION_ID, notif);

    	}
    }

}
