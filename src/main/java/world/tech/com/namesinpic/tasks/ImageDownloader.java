package world.tech.com.namesinpic.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a picture over HTTP. It blocks, so callers run it off the main thread or lift StrictMode.
 */
public class ImageDownloader {

    /**
     * The decoded picture, or null when the URL can't be reached or holds no picture.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(src).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
        } catch (IOException e) {
            Log.d("ImageDownloader", "no picture at " + src, e);
            return null;
        }
    }
}
