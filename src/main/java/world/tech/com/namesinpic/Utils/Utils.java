package world.tech.com.namesinpic.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

/**
 * Static helpers shared by the screens.
 */
public class Utils {

    /**
     * Sets one of the fonts FontManager loaded at start, in the given Typeface style, on a view
     * that must be a TextView or one of its subclasses.
     */
    public static void applyFont(Context context, View view, String fontAsset, int style) {
        ((TextView) view).setTypeface(FontManager.getInstance().getFont(fontAsset), style);
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
