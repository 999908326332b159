package world.tech.com.namesinpic.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Static helpers that apply one of two Arabic font files from assets to a view. The view must
 * really be a TextView or a Button, otherwise the cast throws ClassCastException.
 */
public class TypefaceUtill {

    /**
     * this method for set typeface  to
     * textviw
     *
     * @param view type view text view
     * @param c context
     */

    public static void setTypefaceArabicRegularTextView(View view, Context c) {
        // Every call loads a new Typeface from the asset file, so the file name must match the
        // asset exactly.
        Typeface outerTextBold = Typeface.createFromAsset(c.getAssets(), "ZahraArabic-Regular.otf");
        TextView outerText = (TextView) view;
        outerText.setTypeface(outerTextBold);
    }
/**
     * this method for set typeface  to
     * textviw
     *
     * @param view type view text view
     * @param c context
     */
    public static void setTypefaceArabicBoldTextView(View view, Context c) {
        Typeface outerTextBold = Typeface.createFromAsset(c.getAssets(), "ZahraArabic-Bold.otf");
        TextView outerText = (TextView) view;
        outerText.setTypeface(outerTextBold);
    }
   /**
	 * this method for set typeface  to
	 * button
	 * 
	 * @param view
	 *            type view Button
	 * @param c context
	 */
	public static void setTypefaceArabicBoldButton(View view, Context c) {
		Typeface outerTextBold = Typeface.createFromAsset(c.getAssets(),
				"ZahraArabic-Bold.otf");
		// Button is a TextView subclass, so the TextView helpers also accept a Button. This cast
		// rejects any TextView that is not a Button.
		Button outerText = (Button) view;
		outerText.setTypeface(outerTextBold);
	}
	 /**
		 * this method for set typeface  to
		 * button
		 * 
		 * @param view
		 *            type view Button
		 * @param c context
		 */
		public static void setTypefaceArabicRegularBtn(View view, Context c) {
			Typeface outerTextBold = Typeface.createFromAsset(c.getAssets(),
					"ZahraArabic-Regular.otf");
			Button outerText = (Button) view;
			outerText.setTypeface(outerTextBold);
		}
}
