/*
 * Applies a font loaded from the app's assets to text views, creating the Typeface only once and
 * sharing it through a static field.
 */
package de.elvevio.android.railroadmanager;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.TextView;

public class GUITools {
	public static String fontPath = "fonts/typoderm.ttf";
    public static Typeface typeface;
    public static void setTypeface(TextView tv, AssetManager mgr) {
        // Once typeface is set, later changes to fontPath are ignored.
        if (typeface==null) {
            typeface = Typeface.createFromAsset(mgr, fontPath);
        }
        tv.setTypeface(typeface);
    }

}
