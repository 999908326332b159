package world.tech.com.namesinpic.Utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads once, at start, every font asset that an xml resource lists as {@code <font asset="..."/>}
 * and hands the typefaces out by asset name.
 */
public class FontManager {

    private static FontManager instance;
    private final Map<String, Typeface> fonts = new HashMap<>();

    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    public void initialize(Context context, int xmlResId) {
        XmlResourceParser parser = context.getResources().getXml(xmlResId);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("font")) {
                    String asset = parser.getAttributeValue(null, "asset");
                    fonts.put(asset, Typeface.createFromAsset(context.getAssets(), asset));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e("FontManager", "fonts not loaded", e);
        } finally {
            parser.close();
        }
    }

    /**
     * Null for an asset the xml does not list.
     */
    public Typeface getFont(String fontAsset) {
        return fonts.get(fontAsset);
    }
}
