/*
 * Supplies the data and colours for map overlays. getValue asks the game's network statistics for
 * the selected overlay type at a hex. getValues returns the collection of lines at a hex, but only
 * for LINES. valueToColor turns a value into a colour, either by interpolating between two colours
 * over a fixed range per type or by picking from a palette. The line set with setChosenLine is
 * passed on to the single-line lookup.
 */
package de.elvevio.railroad.ui;

import com.badlogic.gdx.graphics.Color;

import de.elvevio.railroad.TheGame;
import de.elvevio.railroad.model.HexagonCoord;
import de.elvevio.tools.GUITools;

import java.util.Collection;
import java.util.Collections;

class OverlayManager implements OverlayCallback {
    /**
     * This palette has 22 colours and is indexed by value modulo 22, so 1 gives BLUE, 22 gives
     * GREEN again and 23 gives BLUE.
     */
    private static final Color[] LINE_COLORS = new Color[]{Color.GREEN, Color.BLUE, Color.RED, Color.YELLOW,
            Color.CORAL, Color.CYAN, Color.FIREBRICK, Color.MAROON, Color.GOLD, Color.GRAY, Color.LIME, Color.MAGENTA,
            Color.TEAL, Color.NAVY, Color.PINK, Color.PURPLE, Color.SALMON, Color.CHARTREUSE, Color.SCARLET, Color.SKY,
            Color.TAN, Color.VIOLET
    };
    private TheGame theGame;
    private int chosenLine;

    public static Color valueToColor(Type overlay, int value){
        switch (overlay){
            case NONE:
                return Color.WHITE;
            case UTILIZATION:
                // Each interpolated type uses its own fixed range: utilization 0 to 300,
                // travellers 0 to 50, speed 0 to 200 and goods 0 to 20.
                return GUITools.interpolate(Color.WHITE,Color.RED,0,300,value);
            case TRAVELLERS:
                return GUITools.interpolate(Color.WHITE,Color.NAVY,0,50,value);
            case SPEED:
                return GUITools.interpolate(Color.RED,Color.GREEN,0,200,value);
            case LINES:
                // A value of 0 in the lines overlay is drawn transparent.
                if(value == 0)
                    return Color.CLEAR;
                return LINE_COLORS[value % LINE_COLORS.length];
            case GOODS:
                return GUITools.interpolate(Color.WHITE,Color.BROWN,0,20,value);
        }
        return Color.WHITE;
    }

    public enum Type {NONE,UTILIZATION,SPEED,GOODS,TRAVELLERS, LINES}

    public OverlayManager(TheGame theGame){
        this.theGame = theGame;
    }

    @Override
    public int getValue(Type overlay, int vx, int vy) {
        switch(overlay){
            case TRAVELLERS:
                return theGame.getNetworkStatistics().calcPassengers(new HexagonCoord(vx,vy));
            case UTILIZATION:
                return theGame.getNetworkStatistics().calcAverageUtilization(new HexagonCoord(vx,vy));
            case SPEED:
                return theGame.getNetworkStatistics().calcAverageSpeed(new HexagonCoord(vx, vy));
            case GOODS:
                return theGame.getNetworkStatistics().calcGoods(new HexagonCoord(vx, vy));
            case LINES:
                // chosenLine is 0 until setChosenLine is called.
                return theGame.getNetworkStatistics().getLine(new HexagonCoord(vx, vy), chosenLine);
        }
        return 0;
    }

    public Collection<Integer> getValues(Type overlay, int vx, int vy) {
        if(overlay == Type.LINES)
            return theGame.getNetworkStatistics().getLines(new HexagonCoord(vx, vy));
        // For every type except LINES the result is an empty set.
        return Collections.emptySet();
    }

    public void setChosenLine (int line) {
        this.chosenLine = line;
    }
}
