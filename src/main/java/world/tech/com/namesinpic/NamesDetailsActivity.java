/*
 * Shows a swipeable pager of the images passed in by intent, with arrow buttons and a row of
 * actions that apply to the page in view. Most actions first fetch the current page's bitmap by
 * its URL and then save it through a service, set it as wallpaper, store it in a local favorites
 * table, send it by email, or share it through the Facebook share and message dialogs or to
 * Messenger. Results appear in a colored banner (response_layout) that page changes, arrow presses
 * and stray touches hide again. Sending a picture goes through a gallery pick resolved to a file
 * path; an AsyncTask then posts it as multipart form data with the current page's name and
 * category and shows progress in a notification. The click handlers, the upload task and
 * onActivityResult share mediaList, fileSrc, the pager's current item and the notification
 * builder, and onActivityResult must create that builder before the task runs.
 */
package world.tech.com.namesinpic;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.widget.LoginButton;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import world.tech.com.namesinpic.Sqlite.SqliteController;
import world.tech.com.namesinpic.Utils.Devices;
import world.tech.com.namesinpic.Utils.Utils;
import world.tech.com.namesinpic.adapters.ImgsViewPagerAdapter;
import world.tech.com.namesinpic.controller.ServerConnectionControler;
import world.tech.com.namesinpic.model.Images;
import world.tech.com.namesinpic.tasks.ImageDownloader;

public class NamesDetailsActivity extends FragmentActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Request code for the gallery pick started from txt_sendPic and matched again in
     * onActivityResult.
     */
    protected static final int GALLERY_SELECTION = 1;
    ImageView img_details;
    TextView txt_save_pic, txt_wallpaper, txt_lockscreen, txt_sendPic, txt_fav, txt_email, txt_msg;
    ViewPager mPager_details;
    /**
     * Static, so the start index is shared by every instance and outlives this activity; onCreate
     * overwrites it only when the intent carries extras.
     */
    public static int pos;
    String posStr;

    ArrayList<Images> ImagesList = new ArrayList<Images>();
    /**
     * Static; holds the bitmap fetched at the start of each onClick for the case being handled,
     * and it is replaced on every tap.
     */
    private static Bitmap bmp;
    ArrayList<Images> mediaList;
    ImgsViewPagerAdapter adapter;
    RelativeLayout detail_containar;
    DefaultHttpClient mHttpClient;
    ProgressBar loader;
    Uri selectedImageUri;
    /**
     * Path of the last picture picked in the gallery, set by onActivityResult and read by
     * ImageUploader and by the save action; null until a pick has resolved to a path.
     */
    String fileSrc;
    /**
     * Parsed from NamesApplication.USER_ID in initView; stays 0 when that value is not a number,
     * and that 0 is then sent as user_id with uploads.
     */
    int userid;
    SqliteController sqlControll;
    DownloadManager downloadManager;
    Long downloadReference;
    TelephonyManager telephonyManager;
    private FileOutputStream fos;
    String api_key;
    /**
     * Notification id used by every upload notify call, so each progress step replaces the same
     * notification instead of adding a new one.
     */
    int id = 1;
    ShareDialog shareDialog;
    ServerConnectionControler controller;
    /**
     * Scratch copy of the pager index that onTouch steps one page at a time.
     */
    int currentPosition;
    ImageView imgBtn_rightArrow, imgBtn_lefttArrow;
    RelativeLayout response_layout;
    AdView mAdView;
    private CallbackManager callbackManager;
    private LoginButton loginButton;

    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;

    Button shareBtn;
    /**
     * The steps here run in a fixed order. The layout is set before any findViewById call, and the
     * extras are read before initView copies ImagesList into mediaList and pages to pos.
     * mHttpClient is built last, so an upload depends on onCreate having finished.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

 FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        setContentView(R.layout.fragment_detail);

        shareDialog = new ShareDialog(this);


        shareBtn = (Button)findViewById(R.id.btn_share_fb);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs on the UI thread and indexes mediaList with the pager's current item, so it
                // relies on the list being non-empty. The bitmap is written to the media store to
                // get a content Uri, and the share goes ahead only when both the fetch and the
                // insert succeed.
                Bitmap b = ImageDownloader.getBitmapFromURL(mediaList.get(mPager_details.getCurrentItem()).img_url);
                if(b!= null) {
                    Uri imageUri = getImageUri(NamesDetailsActivity.this,b);
                    if(imageUri != null)
                        shareToMessenger(imageUri);
                }
                else
                {
                    Toast.makeText(NamesDetailsActivity.this,"there is no photo to share",Toast.LENGTH_LONG).show();
                }
            }
        });

        // Forces a left-to-right layout for the whole window whatever the device locale. The call
        // needs API 17, which the TargetApi annotation on onCreate declares.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // Expects a serializable list under ImagesList and the start index as a string under pos.
        // Integer.parseInt turns "3" into 3 but throws NumberFormatException when pos is missing
        // (null) or not numeric. Without extras, ImagesList stays the empty list from its field.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            ImagesList = (ArrayList<Images>) b.getSerializable("ImagesList");
            Log.d("ImagesList", ImagesList.size() + "");
            posStr = b.getString("pos");
            pos = Integer.parseInt(posStr);
        }

        // Permits every operation on this thread, so disk or network work done directly in the
        // click handlers is neither flagged nor stopped by StrictMode.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        initView();
        initAdView();

        setupActiobar();
        // One HTTP/1.1 client is kept for the life of the activity and reused by every
        // uploadUserPhoto call.
        HttpParams params = new BasicHttpParams();
        params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        mHttpClient = new DefaultHttpClient(params);
    }

    private void initView() {
        loader = (ProgressBar) findViewById(R.id.loader);
        detail_containar = (RelativeLayout) findViewById(R.id.detail_containar);

        controller = new ServerConnectionControler(NamesDetailsActivity.this);
        api_key = getResources().getString(R.string.api_key);
        // Integer.parseInt also throws NumberFormatException for null, so a missing USER_ID ends
        // up logged here as well, and userid keeps 0.
        try {
            userid = Integer.parseInt(NamesApplication.USER_ID);
        } catch (NumberFormatException ex) {
            Log.d("Could not parse ", ex.getMessage());
        }


        Log.d("userid", "" + userid);

        txt_save_pic = (TextView) findViewById(R.id.txt_save_pic);
        txt_wallpaper = (TextView) findViewById(R.id.txt_wallpaper);
        txt_lockscreen = (TextView) findViewById(R.id.txt_lockscreen);
        txt_sendPic = (TextView) findViewById(R.id.txt_sendPic);
        txt_fav = (TextView) findViewById(R.id.txt_fav);
        txt_email = (TextView) findViewById(R.id.txt_email);
        response_layout = (RelativeLayout) findViewById(R.id.response_layout);

        imgBtn_rightArrow = (ImageView) findViewById(R.id.imgBtn_rightArrow);
        txt_msg = (TextView) findViewById(R.id.txt_msg);
        imgBtn_lefttArrow = (ImageView) findViewById(R.id.imgBtn_lefttArrow);

        txt_save_pic.setOnClickListener(this);
        txt_wallpaper.setOnClickListener(this);
        txt_lockscreen.setOnClickListener(this);
        txt_sendPic.setOnClickListener(this);
        txt_fav.setOnClickListener(this);
        txt_email.setOnClickListener(this);
        imgBtn_rightArrow.setOnTouchListener(this);
        imgBtn_lefttArrow.setOnTouchListener(this);

        Utils.applyFont(this, txt_save_pic, "ZahraArabic-Regular.otf", Typeface.NORMAL);
        Utils.applyFont(this, txt_wallpaper, "ZahraArabic-Regular.otf", Typeface.NORMAL);
        Utils.applyFont(this, txt_lockscreen, "ZahraArabic-Regular.otf", Typeface.NORMAL);
        Utils.applyFont(this, txt_sendPic, "ZahraArabic-Regular.otf", Typeface.NORMAL);
        Utils.applyFont(this, txt_fav, "ZahraArabic-Regular.otf", Typeface.NORMAL);
        Utils.applyFont(this, txt_email, "ZahraArabic-Regular.otf", Typeface.NORMAL);

        mPager_details = (ViewPager) findViewById(R.id.pager_details);
        img_details = (ImageView) findViewById(R.id.img_details);

        // mediaList is a fresh copy of ImagesList. The pager adapter, the click actions and the
        // upload all index it with getCurrentItem().
        mediaList = new ArrayList<>();
        ArrayList<String> imgURL = new ArrayList<>();
        for (Images im : ImagesList) {
            Log.d("img ", im.toString());
            mediaList.add(im);
            imgURL.add(im.img_url);
        }
        // With no images the pager gets no adapter and no page listener, and both arrows keep
        // whatever visibility the layout gives them.
        if (mediaList.size() > 0) {
            adapter = new ImgsViewPagerAdapter(getSupportFragmentManager(), mediaList,mPager_details);
            mPager_details.setAdapter(adapter);

            mPager_details.setCurrentItem(pos);
            Log.d("pos", "" + pos);
            // Arrow visibility follows the page index: 0 hides the left arrow, the last index
            // hides the right, and any index in between shows both. With three images and pos 1
            // both arrows show. The test for 0 comes first, so a single image (pos 0, last index
            // 0) shows only the right arrow.
            if (pos == 0) {
                imgBtn_lefttArrow.setVisibility(View.INVISIBLE);
                imgBtn_rightArrow.setVisibility(View.VISIBLE);
            } else if (pos == mediaList.size() - 1) {
                imgBtn_lefttArrow.setVisibility(View.VISIBLE);
                imgBtn_rightArrow.setVisibility(View.INVISIBLE);
            } else {
                imgBtn_rightArrow.setVisibility(View.VISIBLE);
                imgBtn_lefttArrow.setVisibility(View.VISIBLE);
            }


            mPager_details.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    Log.d("currentPage ", String.valueOf(position));
                    // Any page change clears the banner left by the previous page's action, then
                    // applies the same arrow rules used for the starting page.
                    if (response_layout.getVisibility() == View.VISIBLE) {
                        response_layout.setVisibility(View.INVISIBLE);
                    }
                    if (position == 0) {
                        imgBtn_lefttArrow.setVisibility(View.INVISIBLE);
                        imgBtn_rightArrow.setVisibility(View.VISIBLE);
                    } else if (position == mediaList.size() - 1) {
                        imgBtn_lefttArrow.setVisibility(View.VISIBLE);
                        imgBtn_rightArrow.setVisibility(View.INVISIBLE);
                    } else {
                        imgBtn_rightArrow.setVisibility(View.VISIBLE);
                        imgBtn_lefttArrow.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

    }

    /**
     * Touches that reach the activity, meaning no child view consumed them, dismiss the result
     * banner; returning true marks each such event as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (response_layout.getVisibility() == View.VISIBLE) {
            response_layout.setVisibility(View.INVISIBLE);
        }
        return true;
    }

    /**
     * getActionBar must return non-null here, so the theme has to provide an action bar. The
     * inflated custom layout takes the place of the title and icon, and the parent of the home
     * view is hidden.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setupActiobar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        LayoutInflater layoutinflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customNav = layoutinflater.inflate(R.layout.action_bar, null);

        ImageButton btn_more = (ImageButton) customNav.findViewById(R.id.btn_more);
        Button btn_nameReq = (Button) customNav.findViewById(R.id.Btn_nameReq);
        TextView txt_action_bar_title = (TextView) customNav.findViewById(R.id.txt_action_bar_title);

        Utils.applyFont(this, btn_nameReq, "ZahraArabic-Regular.otf", Typeface.NORMAL);
        Utils.applyFont(this, txt_action_bar_title, "ZahraArabic-Regular.otf", Typeface.NORMAL);

        actionBar.setIcon(android.R.color.transparent);
        actionBar.setLogo(android.R.color.transparent);

        btn_more.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showFilterPopup(v);
            }
        });
        actionBar.setLogo(new ColorDrawable(Color.TRANSPARENT));
        View home = findViewById(android.R.id.home);
        ((View) home.getParent()).setVisibility(View.GONE);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(customNav);

    }

    /**
     * Shared handler for the six action labels. It shows the loader, hides the banner and fetches
     * the current page's bitmap into the static bmp before the switch, so that fetch runs on the
     * UI thread for every case, including the ones that never read bmp.
     */
    @Override
    public void onClick(View v) {
        loader.setVisibility(View.VISIBLE);
        response_layout.setVisibility(View.GONE);
        bmp = ImageDownloader.getBitmapFromURL(mediaList.get(mPager_details.getCurrentItem()).img_url);
        switch (v.getId()) {
            case R.id.txt_save_pic:
                // in case of saving image as per user choice
                if (response_layout.getVisibility() == View.VISIBLE) {
                    response_layout.setVisibility(View.INVISIBLE);
                }

                if (bmp != null) {
                    // The download URL, the page name and the last gallery path go to
                    // UploadImageService; fileSrc is still null if no picture has been picked
                    // through txt_sendPic. The green banner appears as soon as the service is
                    // started, not when it finishes.
                    Intent mServiceIntent = new Intent(this,UploadImageService.class);
                    // Adds data to the intent
                    mServiceIntent.putExtra("url",mediaList.get(mPager_details.getCurrentItem()).img_url);
                    mServiceIntent.putExtra("name",mediaList.get(mPager_details.getCurrentItem()).name);
                    mServiceIntent.putExtra("fileSrc",fileSrc);
                    // Starts the service
                    startService(mServiceIntent);
                    response_layout.setVisibility(View.VISIBLE);
                    response_layout.setBackgroundColor(getResources().getColor(R.color.green));
                    txt_msg.setText(getString(R.string.addedSucessfully));
                } else {
                    response_layout.setVisibility(View.VISIBLE);
                    response_layout.setBackgroundColor(getResources().getColor(R.color.red));
                    txt_msg.setText(getString(R.string.failedsaving));
                }

                loader.setVisibility(View.GONE);
                break;

            case R.id.txt_wallpaper:
                // in case of changing wall paper
                if (response_layout.getVisibility() == View.VISIBLE) {
                    response_layout.setVisibility(View.GONE);
                }
                // setBitmap can throw IOException; the catch then shows the red banner and
                // switches the message text to 20sp.
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                try {
                    if (bmp != null) {
                        wallpaperManager.setBitmap(bmp);
                        response_layout.setVisibility(View.VISIBLE);
                        response_layout.setBackgroundColor(getResources().getColor(R.color.green));
                        txt_msg.setText(getResources().getString(R.string.WallpaperSet));
                    } else {
                        response_layout.setVisibility(View.VISIBLE);
                        response_layout.setBackgroundColor(getResources().getColor(R.color.red));
                        txt_msg.setText(getResources().getString(R.string.WallpaperNotSet));
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                    response_layout.setVisibility(View.VISIBLE);
                    response_layout.setBackgroundColor(getResources().getColor(R.color.red));
                    txt_msg.setText(getResources().getString(R.string.WallpaperNotSet));
                    txt_msg.setTextSize(20);
                }

                loader.setVisibility(View.GONE);
                break;

            case R.id.txt_lockscreen:
                // in case of locking screen
                if (response_layout.getVisibility() == View.VISIBLE) {
                    response_layout.setVisibility(View.GONE);
                }

                // Whatever the device, this case always ends with the red not-supported banner.
                Devices.getDeviceName();

                response_layout.setVisibility(View.VISIBLE);
                response_layout.setBackgroundColor(getResources().getColor(R.color.red));
                txt_msg.setText(getResources().getString(R.string.devicenotsupport));

                loader.setVisibility(View.GONE);

                break;

            case R.id.txt_sendPic:
                // in case of send an image
                if (response_layout.getVisibility() == View.VISIBLE) {
                    response_layout.setVisibility(View.GONE);
                }
                Log.d("currentImage.img_id", mediaList.get(mPager_details.getCurrentItem()).img_id);
                 // The picked image comes back through onActivityResult with request code
                 // GALLERY_SELECTION, where it is resolved to a file path and handed to
                 // ImageUploader.
                 Intent FromGallaryIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                 FromGallaryIntent.setType("image/png");
                 FromGallaryIntent.putExtra("return-data", true);
                 startActivityForResult(FromGallaryIntent, GALLERY_SELECTION);

                 loader.setVisibility(View.GONE);
                break;

            case R.id.txt_fav:
                // in case of send an image to fav
                 if(response_layout.getVisibility() == View.VISIBLE){
                 response_layout.setVisibility(View.INVISIBLE);
                 }
                 // A new controller is made on each tap. The worker thread opens the database,
                 // then posts the insert back to the UI thread because addingImageToFav changes
                 // views; the loader hides only once that posted step has run.
                 sqlControll = new SqliteController(this);
                Thread addToFavthread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("currentImage.img_id", mediaList.get(mPager_details.getCurrentItem()).img_id);
                         // Opens the database
                         sqlControll.open();
                         runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                addingImageToFav(mediaList.get(mPager_details.getCurrentItem()), sqlControll);
                                loader.setVisibility(View.GONE);
                            }
                        });

                    }
                });

                addToFavthread.start();

                break;

            case R.id.txt_email:
                // in case of send an image by email

                if (response_layout.getVisibility() == View.VISIBLE) {
                    response_layout.setVisibility(View.GONE);
                }

                // The fetch and the media store insert run on a worker thread. The bitmap is
                // stored as a new gallery image titled Title, and its content Uri goes out in an
                // image/jpeg ACTION_SEND, which is started only if some activity can take it. Only
                // the no-bitmap case reports back, through a red banner posted to the UI thread.
                Thread sendEmailThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("currentImage.img_id", mediaList.get(mPager_details.getCurrentItem()).img_id);
                        Bitmap b = ImageDownloader.getBitmapFromURL(mediaList.get(mPager_details.getCurrentItem()).img_url);

                        if(b!= null){
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("image/jpeg");

                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            b.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                            String path = MediaStore.Images.Media.insertImage(getContentResolver(), b, "Title", null);
                            if(path != null) {
                                Uri imageUri =  Uri.parse(path);
                                share.putExtra(Intent.EXTRA_STREAM, imageUri);
                                if (share.resolveActivity(getPackageManager()) != null) {
                                    startActivity(share);
                                }
                            }
                        }
                        else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run(){
                                    response_layout.setVisibility(View.VISIBLE);
                                    response_layout.setBackgroundColor(getResources().getColor(R.color.red));
                                    txt_msg.setText(getResources().getString(R.string.noImg));
                                }
                            });
                        }

                    }
                });

                sendEmailThread.start();

                // The loader is hidden right after the thread starts, so it is gone before the
                // email work has finished.
                loader.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Writes the bitmap as a quality-100 JPEG to Names In Pic/<fileName>.jpg under external
     * storage, creating that one folder level with mkdir when it is missing. A failed
     * createNewFile or stream open is only logged. The banner turns green once write and close
     * succeed and red if either throws IOException.
     */
    private void saveImageToSD(String fileName, Bitmap bm) {
        Log.d("in to", "saveImageToSD");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        Log.d("in to", "after compress");
        String MEDIA_PATH = Environment.getExternalStorageDirectory() + "/Names In Pic/";
        Log.d("in to", "after MEDIA_PATH");
        File folder = new File(MEDIA_PATH);
        Log.d("in to", "after folder");
        if (!folder.exists()) {
            folder.mkdir();
        }

        File file = new File(folder, fileName + ".jpg");
        Log.d("in to", "after file");
        try {
            file.createNewFile();
            Log.d("in to", "after file.createNewFile()");
        } catch (IOException e2) {
            e2.printStackTrace();
        }

        try {
            fos = new FileOutputStream(file);
            Log.d("in to", "after fos");

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        try {
            fos.write(bytes.toByteArray());
            Log.d("in to", "after fos.write");
            fos.close();
            Log.d("in to", "after fos.close");
            response_layout.setVisibility(View.VISIBLE);
            response_layout.setBackgroundColor(getResources().getColor(R.color.green));
            txt_msg.setText(getResources().getString(R.string.Imagesaved));

        } catch (IOException e1) {
            e1.printStackTrace();
            response_layout.setVisibility(View.VISIBLE);
            response_layout.setBackgroundColor(getResources().getColor(R.color.red));
            txt_msg.setText(getResources().getString(R.string.Imagenotsaved));

        }
    }

    /**
     * Only a successful GALLERY_SELECTION result that carries data is handled; cancelled picks and
     * other request codes do nothing beyond the super call.
     */
    @SuppressLint("NewApi")
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GALLERY_SELECTION) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String extention = "";
                    selectedImageUri = data.getData();
                    fileSrc = getPath(selectedImageUri);
                    // A gallery that gives no file path for the picture leaves nothing to upload.
                    if (fileSrc == null) {
                        response_layout.setVisibility(View.VISIBLE);
                        response_layout.setBackgroundColor(getResources().getColor(R.color.red));
                        txt_msg.setText(getString(R.string.failedsending));
                        return;
                    }
                    // Takes the text after the last dot, so /sdcard/Pictures/a.photo.png gives
                    // png. When there is no dot, lastIndexOf returns -1 and the whole path is
                    // kept.
                    extention = fileSrc.substring(fileSrc.lastIndexOf(".") + 1);

                    // The manager and builder must exist before ImageUploader runs, since its
                    // onPreExecute and progress updates post through them under the shared id.
                    mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    mBuilder = new NotificationCompat.Builder(this);
                    mBuilder.setContentTitle(getString(R.string.app_name))
                            .setContentText(getString(R.string.uploading))
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setAutoCancel(true)
                    ;

                    response_layout.setVisibility(View.VISIBLE);
                    response_layout.setBackgroundColor(getResources().getColor(R.color.gray));
                    txt_msg.setText(getString(R.string.start_upload));
                    // Only the extension is passed into the task; the file itself is read from
                    // fileSrc when doInBackground runs.
                    new ImageUploader(extention).execute();
                }
            }
        }
    }

    /**
     * Resolves a content Uri to a file path through the DATA column of the first row, or null when
     * the provider has no such column or no path in it.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return column_index < 0 ? null : cursor.getString(column_index);
    }

    /**
     * Must run on the UI thread because it changes the banner. CheckIsIDExist on img_id keeps
     * duplicates out. The first tap on an image sets _isFav to 1 on that same Images object from
     * mediaList, inserts it and shows green; a second tap on it shows the red already-saved
     * banner.
     */
    public void addingImageToFav(Images image, SqliteController controller) {
        boolean isExist = controller.CheckIsIDExist(image.img_id);
        Log.d("isExist >> ", isExist + "");
        if (!isExist) {
            image._isFav = 1;
            /**<inserting image into db>**/
            controller.insertColumn(image);
            response_layout.setVisibility(View.VISIBLE);
            response_layout.setBackgroundColor(getResources().getColor(R.color.green));
            txt_msg.setText(getResources().getString(R.string.sucessfullyAddingInFav));
        } else {
            response_layout.setVisibility(View.VISIBLE);
            response_layout.setBackgroundColor(getResources().getColor(R.color.red));
            txt_msg.setText(getResources().getString(R.string.alreasysavedinfav));
        }
    }

    /**
     * Popup anchored to the action bar's more button. Share and rate start their intents from
     * short-lived threads; rate tries the market: scheme first and falls back to the https store
     * page when no app handles it. Any other item returns false, which leaves it to the menu's
     * default handling.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showFilterPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_details, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                final String appPackageName = getPackageName();
                switch (item.getItemId()) {
                    // in case of want to add new name
                    case R.id.nameReq:
                        /**<starting new activity name request>**/
                        Intent intent = new Intent(NamesDetailsActivity.this, NameRequest_Activity.class);
                        startActivity(intent);
                        return true;

                    case R.id.share:
                        /**<starting new share activity to share the application>**/
                        Thread shareThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");

                                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                                        "https://play.google.com/store/apps/details?id=" + appPackageName);
                                startActivity(sharingIntent);
                            }
                        });
                        shareThread.start();
                        return true;

                    case R.id.rate:
                        Thread rateThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                            }
                        });

                        rateThread.start();
                        return true;
                }

                return false;
            }
        });

        popup.show(); //showing popup menu
    }

    /**
     * Picks a decode downscale factor from the bounds already stored in options.outWidth and
     * outHeight. Both ratios are rounded, not floored. A 1000-high, 2000-wide image with a 500x500
     * request gives round(2.0)=2 and round(4.0)=4, so 2; a 900x400 image gives round(1.8)=2 and
     * round(0.8)=1, so 1. An image within the request keeps 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = Math.round((float) height / reqHeight);
            final int halfWidth = Math.round((float) width / reqWidth);
            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
        }


        return inSampleSize;

    }

    /**
     * Runs uploadUserPhoto off the UI thread and drives the shared notification. Every callback
     * except doInBackground runs on the UI thread and may touch the banner. mBuilder and
     * mNotifyManager must be set before execute.
     */
    class ImageUploader extends AsyncTask<Void,Integer,String>{
        String responseString;
        String imgExtention;

        public ImageUploader(String imgEx){
            imgExtention = imgEx;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mBuilder.setProgress(100,0, false);
            mNotifyManager.notify(id, mBuilder.build());
        }

        @Override
        protected String doInBackground(Void... params) {
            // The upload has already finished before any progress is published. The loop below
            // then publishes 0, 5, …, 100 with a one-second sleep each: 21 steps, about 21 seconds
            // before onPostExecute runs. The Math.min never changes a value, since i never passes
            // 100.
            responseString = uploadUserPhoto(new File(fileSrc), imgExtention);

            // steps the notification progress bar after the upload has returned
            for (int i = 0; i <= 100; i+=5) {
                publishProgress(Math.min(i, 100));
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Log.d("TAG", "sleep failure");
                }
            }
            Log.d("responseString ", responseString);
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result gets the red banner here. An empty body from a failed request is not
            // null and goes to the JSON branch, whose parse error shows the same red banner.
            if (result != null) {
                mBuilder.setContentText(NamesDetailsActivity.this.getString(R.string.uploadfinished));
                mBuilder.setProgress(0, 0, false);
                mNotifyManager.notify(id, mBuilder.build());
                Log.d("result", result);
                try{
                    JSONObject obg = new JSONObject(result);
                    // Status 200 shows green and 105 shows red. 101, 102 and 103 only log the
                    // error field and leave the gray start banner in place, and any other status
                    // changes nothing. A missing status or error field throws JSONException, which
                    // the catch turns into the red banner.
                    if (obg.getInt("status") == 200) {
                        response_layout.setVisibility(View.VISIBLE);
                        response_layout.setBackgroundColor(NamesDetailsActivity.this.getResources().getColor(R.color.green));
                        txt_msg.setText(NamesDetailsActivity.this.getString(R.string.sucessfullysending));

                    } else if (obg.getInt("status") == 105) {
                        response_layout.setVisibility(View.VISIBLE);
                        obg.getString("error");
                        response_layout.setBackgroundColor(NamesDetailsActivity.this.getResources().getColor(R.color.red));
                        txt_msg.setText(NamesDetailsActivity.this.getString(R.string.failedsending));
                    } else if (obg.getInt("status") == 102) {
                        String msg = obg.getString("error");
                        Log.d("error ", msg);

                    } else if (obg.getInt("status") == 101) {
                        String msg = obg.getString("error");
                        Log.d("error ", msg);

                    } else if (obg.getInt("status") == 103) {
                        String msg = obg.getString("error");
                        Log.d("error ", msg);

                    }
                }catch (Exception ex){
                    response_layout.setVisibility(View.VISIBLE);
                    response_layout.setBackgroundColor(NamesDetailsActivity.this.getResources().getColor(R.color.red));
                    txt_msg.setText(NamesDetailsActivity.this.getString(R.string.failedsending));
                }
            } else {
                response_layout.setVisibility(View.VISIBLE);
                response_layout.setBackgroundColor(NamesDetailsActivity.this.getResources().getColor(R.color.red));
                txt_msg.setText(NamesDetailsActivity.this.getString(R.string.failedsending));
            }
        }

        /**
         * Each value redraws the notification under the same id, so the bar advances in place.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            mBuilder.setProgress(100, values[0], false);
            mNotifyManager.notify(id, mBuilder.build());

            super.onProgressUpdate(values);
        }
    }

    /**
     * The two test device ids make those devices receive test ads; every other device gets a
     * normal request.
     */
    private void initAdView() {
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("2CCB8A351AC5387B468224DB32E6B723")
                .addTestDevice("DBF1EE8F02628439DAAE256430ABE518")
                .build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);
    }

    /**
     * Builds a multipart POST to the controller's upload URL with the current page's name (UTF-8),
     * user_id, api_key and category_id, plus the file as image. It blocks until the server
     * answers, so it must stay off the UI thread; any exception is logged, not rethrown.
     */
    public String uploadUserPhoto(File image,String extention) {
        PhotoUploadResponseHandler handler = null;
        try {
            HttpPost httppost = new HttpPost(controller.getUploadImageURL());
            MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

            multipartEntity.addPart("name", new StringBody(mediaList.get(mPager_details.getCurrentItem()).name, "text/plain", Charset.forName("UTF-8")));
            multipartEntity.addPart("user_id", new StringBody(""+userid));
            multipartEntity.addPart("api_key", new StringBody(api_key));
            multipartEntity.addPart("category_id", new StringBody(mediaList.get(mPager_details.getCurrentItem()).category_id));

            // Maps the extension to a MIME subtype: jpg in any letter case becomes jpeg, so
            // photo.JPG goes out as image/jpeg, while png is sent as image/png and other
            // extensions pass through unchanged.
            String s = extention;
            if (extention.equalsIgnoreCase("jpg")) {
                s = "jpeg";
            }
            multipartEntity.addPart("image", new FileBody(image, "image/" + s));
            httppost.setEntity(multipartEntity);
            /** <set response handler to get response from server> **/
            handler = new PhotoUploadResponseHandler();
            /** <exucting the task using DefaultHttpClient > **/
            mHttpClient.execute(httppost, handler);
        }
        catch (Exception ex){
            Log.e(NamesDetailsActivity.class.getName(),ex.getLocalizedMessage(),ex);
        }
        // The handler's text starts as "". If building the request or execute throws, this
        // returns "" rather than null.
        return handler == null ? "" : handler.getResponseString();
    }

    /**
     * Reads the whole response body into responseString; uploadUserPhoto gets it back through
     * getResponseString rather than from the value execute returns.
     */
    private class PhotoUploadResponseHandler implements ResponseHandler<Object> {
        String responseString = "";
        @Override
        public Object handleResponse(HttpResponse response)
                throws ClientProtocolException, IOException {
            HttpEntity r_entity = response.getEntity();
            responseString = EntityUtils.toString(r_entity);
            Log.d("UPLOAD", responseString);
            return responseString;

        }

        public String getResponseString() {
            return responseString;
        }
    }


    /**
     * super finishes this activity; a fresh NamesInPicActivity is then started with
     * currentPosition 1 in its extras.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, NamesInPicActivity.class);
        intent.putExtra("currentPosition", 1);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();

    }

    /**
     * The arrows move on ACTION_DOWN only, one page per press, and every event is consumed by
     * returning true. ViewPager keeps the index within its pages, so pressing left on page 0 stays
     * on page 0.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // performClick runs on every touch event, before the action is checked.
        v.performClick();
        switch (v.getId()) {
            case R.id.imgBtn_rightArrow:
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    if (response_layout.getVisibility() == View.VISIBLE) {
                        response_layout.setVisibility(View.GONE);
                    }
                    currentPosition = mPager_details.getCurrentItem();
                    mPager_details.setCurrentItem(++currentPosition);
                }
                break;
            case R.id.imgBtn_lefttArrow:
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    if (response_layout.getVisibility() == View.VISIBLE) {
                        response_layout.setVisibility(View.GONE);
                    }
                    currentPosition = mPager_details.getCurrentItem();
                    mPager_details.setCurrentItem(--currentPosition);
                }
                break;
        }
        return true;
    }

    /**
     * Fetches the current page's bitmap and shows it as a one-photo post in the share dialog, but
     * only when the dialog reports that it can show link content.
     */
    public void sharesShotToHome(){
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            Bitmap b = ImageDownloader.getBitmapFromURL(mediaList.get(mPager_details.getCurrentItem()).img_url);
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(b)
                    .build();
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();

            shareDialog.show(content);
        }
    }

    /**
     * Enables the root view's drawing cache and returns the cached bitmap of the whole window; the
     * cache is left enabled after this call.
     */
    public Bitmap takeScreenshot() {
        ImageView myView = (ImageView)findViewById(R.id.img_details);
        View rootView = myView.getRootView();
        rootView.setDrawingCacheEnabled(true);
        return rootView.getDrawingCache();
    }

    /**
     * Shows a link post built from the given title, description and url, again only when the
     * dialog can show link content.
     */
    public void shareTextToHome(String contentTitle,String contentDescription,String url){
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(contentTitle)
                    .setContentDescription(contentDescription)
                    .setContentUrl(Uri.parse(url))
                    .build();

            shareDialog.show(linkContent);
        }
    }

    /**
     * Same content as sharesShotToHome, but it is sent through MessageDialog instead of the share
     * dialog.
     */
    public void sharesShotAsMsg(){
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            Bitmap b = ImageDownloader.getBitmapFromURL(mediaList.get(mPager_details.getCurrentItem()).img_url);
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(b)
                    .build();
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();

            MessageDialog.show(this,content);

        }
    }

    /**
     * Package id that hasMessengerInstalled looks up and that both store links point to.
     */
    public static final String PACKAGE_NAME = "com.facebook.orca";
    private static final int REQUEST_CODE_SHARE_TO_MESSENGER = 1;
    /**
     * myShareFunction opens the store page only when the package is missing; the share call below
     * runs either way, with request code REQUEST_CODE_SHARE_TO_MESSENGER.
     */
    private void shareToMessenger(Uri imagePath) {
        myShareFunction();
        ShareToMessengerParams shareToMessengerParams =
                ShareToMessengerParams.newBuilder(imagePath, "image/*").build();

        MessengerUtils.shareToMessenger(
                this,
                REQUEST_CODE_SHARE_TO_MESSENGER,
                shareToMessengerParams);
    }

    /**
     * Inserts the bitmap into the media store as a new image titled Title and returns its content
     * Uri, or null when insertImage gives no path.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);

        if(path != null){
            return Uri.parse(path);
        }
        else
            return null;
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Logs 'app activate' App Event.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Logs 'app deactivate' App Event.
        AppEventsLogger.deactivateApp(this);
    }

    public void myShareFunction() {
        if (!hasMessengerInstalled(this)) {

            openMessengerInPlayStore(this);
        }


    }

    /**
     * getPackageInfo succeeding means the package is installed; NameNotFoundException means it is
     * absent.
     */
    public boolean hasMessengerInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Tries the market: scheme first. When no app can handle it, startActivity throws
     * ActivityNotFoundException and the http store page is opened instead.
     */
    public void openMessengerInPlayStore(Context context) {
        try {
            startViewUri(context,"market://details?id=" + PACKAGE_NAME);
        } catch (ActivityNotFoundException anfe) {
            startViewUri(context,"http://play.google.com/store/apps/details?id=" + PACKAGE_NAME);
        }
    }
    /**
     * Starts an ACTION_VIEW intent for the parsed uri from the given context; the callers shown
     * pass this activity.
     */
    private void startViewUri(Context context,String uri) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }
}
