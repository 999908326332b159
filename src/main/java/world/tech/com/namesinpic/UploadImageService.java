/*
 * Downloads an image from the URL in the start intent and saves it as a JPEG in a folder on
 * external storage. It then reports the result with a notification whose tap opens the saved file.
 * onHandleIntent drives the whole path: it checks connectivity, fetches the bitmap through
 * ImageDownloader, and writes it with saveImageToSD. It then posts the notification and shows a
 * toast on success. The notification text starts as success and is overwritten when offline or
 * when saving fails. The class also holds helpers for a multipart upload, downsampled file
 * decoding, resolving a media Uri to a path, and a media scanner client.
 */
package world.tech.com.namesinpic;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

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

import world.tech.com.namesinpic.Utils.Utils;
import world.tech.com.namesinpic.tasks.ImageDownloader;

/**
 * IntentService runs onHandleIntent on a worker thread, one intent at a time, so the blocking
 * download and file write stay off the main thread.
 */
public class UploadImageService extends IntentService {

    /**
     * The system needs this no-argument constructor to start the service; it names the worker
     * thread.
     */
    public UploadImageService() {
        super("UploadImageService");
    }




    /**
     * Connects to the media scanner as soon as it is built. Once connected it asks for mFile to be
     * scanned. When the scan completes it stores a view intent for the resulting Uri and
     * disconnects. getIntent returns null until onScanCompleted has run.
     */
    public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

        private MediaScannerConnection mMs;
        private File mFile;
        private Intent intent;


        public SingleMediaScanner(Context context, File f) {
            mFile = f;
            mMs = new MediaScannerConnection(context, this);
            mMs.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            mMs.scanFile(mFile.getAbsolutePath(), null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {

            this.intent = new Intent(Intent.ACTION_VIEW);
            this.intent.setData(uri);
            mMs.disconnect();
        }

        public Intent getIntent() {
            return intent;
        }
    }

    Context context;
    String name;
    NamesApplication mApplication;
    String responseString;
    /**
     * Static and never changed, so each notification this service posts uses id 1 and replaces the
     * previous one.
     */
    static int id = 1;
    private final String UploadImageURL = "upload_image";
    public String baseURL;
    String user_id;
    String api_key;
    String category_id;
    File image;
    String fileSrc;
    Uri imgUri;
    Bitmap bmp;


    NotificationCompat.Builder mBuilder;

    NotificationManager mNotifyManager;

    /**
     * Lets a caller pass a custom worker-thread name to IntentService.
     */
    public UploadImageService(String name) {
        super(name);
    }

    /**
     * Expects extras "url", the image address, and "name", which is used in the notification title
     * and as the saved file's base name. An intent without extras throws NullPointerException.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        mApplication = (NamesApplication) getApplication();
        Bundle bundle = intent.getExtras();
        baseURL = bundle.getString("url");
        name = bundle.getString("name");



        // The default text reports success; the branches below overwrite it on failure.
        mBuilder = new NotificationCompat.Builder(this);

        mBuilder.setContentTitle(getResources().getString(R.string.save_img) + " " + name)
                .setContentText(getString(R.string.addedSucessfully))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true);
        mNotifyManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // setDataAndType below replaces this collection Uri, with null when nothing was saved.
        Intent resultIntent = new Intent(
                Intent.ACTION_VIEW, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // The download and save only run when connected. Otherwise nothing is shown or opened.
        if (Utils.isConnected(mApplication.getApplicationContext())) {






            bmp = ImageDownloader.getBitmapFromURL(baseURL);
            imgUri = saveImageToSD(name, bmp);
            // A null Uri means the file could not be created or opened.
            if (imgUri == null) {
                mBuilder.setContentText(getString(R.string.failedsaving));
            }

        } else {
            // Offline path: no download happens and both bitmap and Uri are cleared, so the
            // notification has no picture and no file to open.
            mBuilder.setContentText(mApplication.getResources().getString(R.string.UploadingError))
                    // Removes the progress bar
                    .setProgress(0, 0, false).setAutoCancel(true);
            bmp = null;
            imgUri = null;
        }

        // Data and type are set together because setData and setType each clear the other.
        resultIntent.setDataAndType(imgUri, "image/*");

        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, resultIntent, 0);
        mBuilder.setContentIntent(pendingIntent);
        NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle();
        bigPicStyle.bigPicture(bmp);
        mBuilder.setStyle(bigPicStyle);

        // Posted in the saved, failed and offline cases alike.
        mNotifyManager.notify(id, mBuilder.build());


        // The toast appears only after a save returned a Uri.
        if (imgUri != null) {
            Toast.makeText(getBaseContext(), getApplicationContext().getResources().getString(R.string.addedSucessfully),
                    Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Replaced with a new client on every uploadUserPhoto call.
     */
    DefaultHttpClient mHttpClient;
    /**
     * Holds the stream of the current saveImageToSD write.
     */
    private FileOutputStream fos;

    /**
     * Posts a multipart form with name, user_id, api_key, category_id and the image file to
     * getUploadImageURL(). Returns the response body the handler read, or "" if no response was
     * handled, also when building the request threw.
     */
    public String uploadUserPhoto(File image) {

        // set up the Image's parameters
        HttpParams params = new BasicHttpParams();
        params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        mHttpClient = new DefaultHttpClient(params);
        HttpPost httppost = null;
        PhotoUploadResponseHandler handler = null;

        try {
            httppost = new HttpPost(getUploadImageURL());
            MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            multipartEntity.addPart("name", new StringBody(name, "text/plain", Charset.forName("UTF-8")));
            multipartEntity.addPart("user_id", new StringBody(user_id));
            multipartEntity.addPart("api_key", new StringBody(api_key));
            multipartEntity.addPart("category_id", new StringBody(category_id));
            multipartEntity.addPart("image", new FileBody(image));
            httppost.setEntity(multipartEntity); // attach the file to the http post request

            handler = new PhotoUploadResponseHandler();

            // execute blocks until handler has read the body; the return value is dropped because
            // handler keeps the body itself.
            mHttpClient.execute(httppost, handler);

        } catch (Exception e) {
            Log.e(NamesDetailsActivity.class.getName(),
                    e.getLocalizedMessage(), e);

        }

        // handler is still null when an exception is thrown before it is created, such as from the
        // StringBody or FileBody constructors.
        return handler == null ? "" : handler.getResponseString();

    }

    /**
     * Concatenates with no separator, so a baseURL ending in /api/ gives a URL ending in
     * /api/upload_image.
     */
    public String getUploadImageURL() {
        String url = baseURL + UploadImageURL;
        Log.d("URL", url);
        return url;
    }

    /**
     * Keeps the body so uploadUserPhoto can read it after execute returns; it starts as an empty
     * string.
     */
    private class PhotoUploadResponseHandler implements ResponseHandler<Object> {
        String responseString = "";

        @Override
        public Object handleResponse(HttpResponse response)
                throws ClientProtocolException, IOException {
            HttpEntity r_entity = response.getEntity();

            // EntityUtils.toString reads the whole entity, which frees the connection for reuse.
            responseString = EntityUtils.toString(r_entity);
            Log.d("UPLOAD", responseString);
            return responseString;
        }

        // this can be used to extract the response from the server
        public String getResponseString() {
            return responseString;
        }

    }

    /**
     * Compresses the bitmap to JPEG at quality 100 in memory and writes "<fileName>.jpg" into
     * "Names In Pic" on external storage. An existing file of that name is overwritten. Returns
     * the file Uri, or null if creating or opening the file threw.
     */
    private Uri saveImageToSD(String fileName, Bitmap bmp) {
        Uri photoPath = null;
        Log.d("in to", "saveImageToSD");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The whole JPEG is built in memory before any file is touched; quality 100 is the highest
        // JPEG setting.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        Log.d("in to", "after compress");

        String MEDIA_PATH = Environment.getExternalStorageDirectory()
                + "/Names In Pic/";
        Log.d("in to", "after MEDIA_PATH");

        File folder = new File(MEDIA_PATH);
        Log.d("in to", "after folder");

        // mkdir creates only the last directory level; if it fails, opening the stream below
        // throws and the method returns null.
        if (!folder.exists()) {
            folder.mkdir();
        }

        File file = new File(folder, fileName + ".jpg");
        Log.d("in to", "after file");

        // createNewFile returns false without error when the file exists, and the stream below
        // then truncates it. If it throws, photoPath stays null, so the method returns null even
        // when the later write succeeds.
        try {
            file.createNewFile();
            photoPath = Uri.fromFile(file);
            Log.d("in to", "after file.createNewFile()");
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        try {
            fos = new FileOutputStream(file);
            Log.d("in to", "after fos");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }


        // Write and close errors are only printed and do not change the returned Uri.
        try {
            fos.write(bytes.toByteArray());
            Log.d("in to", "after fos.write");
            fos.close();
            Log.d("in to", "after fos.close");
        } catch (IOException fc) {
            fc.printStackTrace();
        }


        return photoPath;
    }

    /**
     * Decodes f in two passes: bounds only, then pixels at a power-of-two sample size. Returns
     * null if the file is missing.
     */
    private Bitmap decodeFile(File f) {
        Bitmap b = null;
        int IMAGE_MAX_SIZE = 70;

        int scale = 1;
        try {

            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Makes decodeStream fill outWidth and outHeight without allocating pixels.
            o.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(new FileInputStream(f), null, o);

            int width_tmp = o.outWidth;
            int height_tmp = o.outHeight;

            // Halves while both halved sides stay at least 70. For 600x400: 300x200 gives scale 2,
            // 150x100 gives 4, then 50 < 70 stops. Unreadable bounds of -1 stop at scale 1.
            while (true) {
                if (width_tmp / 2 < IMAGE_MAX_SIZE
                        || height_tmp / 2 < IMAGE_MAX_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // The second decode keeps every scale-th pixel in each dimension; a fresh stream is
            // opened because the first pass consumed its own.
            o2.inSampleSize = scale;

            // get input stream again
            b = BitmapFactory.decodeStream(new FileInputStream(f), null, o2);


        } catch (FileNotFoundException e) {
        }

        return b;
    }

    /**
     * Expects a last path segment with a colon; the part after it, like 42 in image:42, is looked
     * up as the media _ID. The method returns that row's DATA column, or null when nothing
     * matches. A segment without a colon throws ArrayIndexOutOfBoundsException.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private String getImgPath(Uri uri) {
        String path = null;
        // The media id follows the colon in the last path segment
        String id = uri.getLastPathSegment().split(":")[1];
        String column = MediaStore.Images.Media.DATA;

        String[] projection = new String[]{column};
        // try-with-resources closes the cursor even when reading it throws.
        try (Cursor cursor = getContentResolver().query(getUri(), projection, MediaStore.Images.Media._ID + "=?", new String[]{id}, null)) {
            if (cursor.moveToFirst()) {

                int columnIndex = cursor.getColumnIndex(column);
                path = cursor.getString(columnIndex);
            }
        }


        return path;
    }
    /**
     * Picks the external image collection only when external storage is mounted, otherwise the
     * internal one.
     */
    private Uri getUri() {
        String state = Environment.getExternalStorageState();
        if(!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED))
            return MediaStore.Images.Media.INTERNAL_CONTENT_URI;

        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

}
