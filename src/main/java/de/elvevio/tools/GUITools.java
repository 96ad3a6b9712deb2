/*
 * Static helpers for the GUI that format prices with the default locale's number format and blend
 * two colours linearly.
 */
package de.elvevio.tools;

import com.badlogic.gdx.graphics.Color;

import java.text.FieldPosition;
import java.text.NumberFormat;

public class GUITools {
    private static java.text.NumberFormat nf = java.text.NumberFormat.getInstance();
    private static StringBuffer stringBuffer = new StringBuffer(100);
    private static FieldPosition pos = new FieldPosition(0);

    public static String formatPrice(long n) {
        // The shared buffer is cleared before each use, and toString copies it, so a returned
        // String stays valid after the next call; 1234567 gives "1,234,567" under an English
        // locale.
        stringBuffer.setLength(0);
        return nf.format(n, stringBuffer, pos).toString();
    }

    public static Color interpolate(Color fromColor, Color toColor, int start, int end, int here) {
        if (here > end) here = end;
        if (here < start) here = start;
        // Worked example: start 0, end 10, here 5, red from 0 to 1 gives 0.5; here 15 is first
        // clamped to 10, giving 1.
        float r = fromColor.r + ((toColor.r - fromColor.r) * (here - start)) / (end - start);
        float g = fromColor.g + ((toColor.g - fromColor.g) * (here - start)) / (end - start);
        float b = fromColor.b + ((toColor.b - fromColor.b) * (here - start)) / (end - start);
        float a = fromColor.a + ((toColor.a - fromColor.a) * (here - start)) / (end - start);
        return new Color(r, g, b, a);
    }
}
