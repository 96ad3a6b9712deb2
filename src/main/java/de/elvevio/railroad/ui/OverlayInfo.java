/*
 * Holds an overlay value as display text together with its coordinate and overlay type. One
 * constructor turns a single int into text with Integer.toString; the other joins a collection of
 * ints with Util.joinIntsCsv.
 */
package de.elvevio.railroad.ui;

import de.elvevio.tools.Util;

import java.util.Collection;

class OverlayInfo {
    private final int x;
    private final int y;
    private final OverlayManager.Type overlayType;
    private final String displayValue;

    public OverlayInfo(int x, int y, OverlayManager.Type overlayType, int displayValue) {
        this.x = x;
        this.y = y;
        this.overlayType = overlayType;
        this.displayValue = Integer.toString(displayValue);
    }
    public OverlayInfo(int x, int y, OverlayManager.Type overlayType, Collection<Integer> displayValues) {
        this.x = x;
        this.y = y;
        this.overlayType = overlayType;
        this.displayValue = Util.joinIntsCsv(displayValues);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public OverlayManager.Type getOverlayType() {
        return overlayType;
    }

    public String getDisplayValue() {
        return displayValue;
    }
}
