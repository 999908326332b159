/*
 * Sets up process-wide services once when the app starts: a Volley request queue kept for later
 * use, the font registry loaded from R.xml.fonts, a default java.net cookie manager, and the
 * shared image loader. USER_ID is a public mutable static that NameRequest_Activity parses as its
 * user id.
 */
package world.tech.com.namesinpic;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.net.CookieHandler;
import java.net.CookieManager;

import world.tech.com.namesinpic.Utils.FontManager;

public class NamesApplication extends Application {
    private RequestQueue requestQueue;
    static final String MSG_KEY = "m";
    /**
     * Public and not final, so other code can replace it; NameRequest_Activity parses whatever it
     * holds as an integer.
     */
    public static String USER_ID="user_id";
    @Override
    public void onCreate() {
        super.onCreate();
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        FontManager.getInstance().initialize(this,R.xml.fonts);
        // Installs a process-wide handler used by java.net URL connections; the Apache client in
        // NameRequest_Activity keeps its own cookie store instead.
        CookieHandler.setDefault(new CookieManager());
        initImageLoader();
    }
    public void initImageLoader(){
        // The isInited check makes repeat calls do nothing, since the singleton loader accepts one
        // configuration.
        if (!ImageLoader.getInstance().isInited()) {
            // Ten worker threads at maximum priority, a weak-reference memory cache, and a disk
            // cache capped at 100 files and 2000000 bytes, named by MD5. Default display options
            // skip the memory cache, cache on disk, scale exactly and show a transparent drawable
            // while loading or on failure.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .threadPoolSize(10)
                    .threadPriority(Thread.MAX_PRIORITY)
                    .memoryCacheSize(15000)
                    .denyCacheImageMultipleSizesInMemory()
                    .discCacheFileCount(100)
                    .memoryCache(new WeakMemoryCache())
                    .discCacheSize(2000000)
                    .discCacheFileNameGenerator(new Md5FileNameGenerator())
                    .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                            .imageScaleType(ImageScaleType.EXACTLY)
                            .cacheInMemory(false)
                            .cacheOnDisc(true)
                            .resetViewBeforeLoading(true)
                            .showImageOnLoading(R.drawable.transparent)
                            .showImageOnFail(R.drawable.transparent)
                            .build())
                    .build();
            ImageLoader.getInstance().init(config);
        }
    }
    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Replaces the queue that getRequestQueue returns from then on.
     */
    public void setRequestQueue(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

}
