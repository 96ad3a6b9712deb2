/*
 * Renders a schematic minimap of the rail network into a Pixmap. build clears the pixmap and finds
 * the bounding box of the station hex coordinates, padded to at least five hexes on each axis. It
 * then maps each station into the inner 90% of the pixmap, draws gold lines between directly
 * connected stations, and finally draws station dots coloured by their recommended or forbidden
 * status. The station pixel positions stay in a map that callers can read after build.
 */
package de.elvevio.railroad.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector2;

import de.elvevio.railroad.model.HexagonCoord;
import de.elvevio.railroad.model.RailNetwork;
import de.elvevio.railroad.model.Station;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class MiniMapBuilder {
    private RailNetwork railNetwork;
    private final Collection<Station> recommendedStations;
    private final Collection<Station> forbiddenStations;
    private final int lineWidth;

    /**
     * build only adds or overwrites entries in this map; it does not remove any.
     */
    private Map<Station,Vector2> stationVector2Map = new HashMap<>();

    public MiniMapBuilder(RailNetwork railNetwork, Collection<Station> recommendedStations, Collection<Station> forbiddenStations, int lineWidth) {
        this.railNetwork = railNetwork;
        this.recommendedStations = recommendedStations;
        this.forbiddenStations = forbiddenStations;
        this.lineWidth = lineWidth;
    }

    public void build(Pixmap pixmap){
        // clear pixmap
        pixmap.setColor(Color.CLEAR);
        pixmap.fill();

        // With fewer than two stations the pixmap is left fully transparent.
        if(railNetwork.getStations().size() < 2)
            return;

        // enclosing rectangle
        int minX=999,minY=999,maxX=-999,maxY=-999;
        for(Station station : railNetwork.getStations()){
            if(station.getX() < minX)
                minX = station.getX();
            if(station.getX() > maxX)
                maxX = station.getX();
            if(station.getY() < minY)
                minY = station.getY();
            if(station.getY() > maxY)
                maxY = station.getY();
        }
        // ensure at least 5 hexes in each axis
        for (; maxY -minY < 4; minY--, maxY++) {}
        for (; maxX -minX < 4; minX--, maxX++) {}

        Gdx.app.log("mmb","x="+minX+"-"+maxX+", y="+minY+"-"+maxY);
        // pixel positions of stations
        for(Station station : railNetwork.getStations()){
            stationVector2Map.put(station,hexToPix(station.getCoord(), minX, maxX, minY, maxY, pixmap.getWidth(), pixmap.getHeight()));
        }

        // draw lines first
        for(Station station : railNetwork.getStations()){
            pixmap.setColor(BaseGameUI.RM_GOLD);
            Vector2 coordFrom = stationVector2Map.get(station);
            // Each connected pair is found from both ends, so its line is drawn twice over the
            // same pixels.
            for(Station toStation : railNetwork.getStations()){
                if(toStation != station && railNetwork.stationsDirectConnected(toStation,station)){
                    Vector2 coordTo = stationVector2Map.get(toStation);
                    drawLine(Math.round(coordFrom.x), Math.round(coordFrom.y), Math.round(coordTo.x), Math.round(coordTo.y), lineWidth, pixmap);
                }
            }
        }
        // then draw stations
        for(Station station : railNetwork.getStations()){
            pixmap.setColor(BaseGameUI.RM_GOLD);
            Vector2 coord = stationVector2Map.get(station);
            // A station that is both recommended and forbidden is shown green.
            if(recommendedStations.contains(station))
                pixmap.setColor(BaseGameUI.RM_GREEN);
            else if(forbiddenStations.contains(station))
                pixmap.setColor(BaseGameUI.RM_RED);
            // The dot radius is twice the line width, so dots cover the line ends.
            pixmap.fillCircle(Math.round(coord.x),Math.round(coord.y),lineWidth * 2);
        }
    }

    /**
     * Each axis keeps a 5% margin and scales the coordinate across the remaining 90%. Y is flipped
     * because pixmap rows grow downward. With a width of 200, minX 0, maxX 4 and x=2, the result
     * is 10+180*0.5 = 100.
     */
    private Vector2 hexToPix(HexagonCoord coord, int minX, int maxX, int minY, int maxY, int mapWidth, int mapHeight) {
        return new Vector2(
                mapWidth * 0.05f + mapWidth * 0.9f * ((coord.getX()*1f - minX) / ((maxX - minX))),
                mapHeight - (mapHeight * 0.05f + mapHeight * 0.9f *((coord.getY()*1f - minY) / ((maxY - minY))))
        );
    }

    public Map<Station,Vector2> getStationVector2Map(){
        return stationVector2Map;
    }

    /**
     * Draws a thick line by stepping one pixel at a time along the longer axis and stamping a
     * circle of radius width/2 at each step. Endpoints are swapped so that the loop always counts
     * upward. For (0,0) to (4,2) the slope is 0.5, and the stamped y values are 0,0,1,1,2 because
     * the cast truncates.
     */
    public void drawLine(int x0, int y0, int x1, int y1, int width, Pixmap pixmap) {
        if (width <= 0)
            return;
        double slope;
        int dx = Math.abs(x1 - x0);
        int dy = Math.abs(y1 - y0);
        // When both endpoints are the same, a single circle is drawn, which avoids dividing by
        // zero in the slope.
        if (dx == 0 && dy == 0) {
            pixmap.fillCircle(x0,y0,width / 2);
            return;
        } else if (dx > dy) {
            if (x0 > x1) {
                int x=x0;
                x0=x1;
                x1=x;
                int y=y0;
                y0=y1;
                y1=y;
            }
            slope = (y0-y1);
            slope /= (x0-x1);
            for (int i = x0; i <= x1; i++) {
                pixmap.fillCircle(i, (int)(y0 + slope * (i - x0)),width / 2);
            }
        } else {
            if (y0 > y1) {
                int x=x0;
                x0=x1;
                x1=x;
                int y=y0;
                y0=y1;
                y1=y;
            }
            slope = (x0-x1);
            slope /= (y0-y1);
            for (int i = y0; i <= y1; i++) {
                pixmap.fillCircle((int) (x0 + slope * (i - y0)), i, width / 2);
            }
        }
    }

}
