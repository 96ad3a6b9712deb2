/*
 * Generates a random railroad map from a Settings value and returns it as a Landscape.
 * generateLandscape builds a fractal height field with midpointFM2D, shifts it with
 * normalizeGround and turns heights into tile types with fillWithGround. It retries with the next
 * seed offset until mountains cover at most a quarter of the map. It then cuts rivers down the
 * height field, scatters map features, places villages and then industries on free land, and lets
 * the Landscape derive landmark features and weights. The Random left from the last terrain
 * attempt drives rivers, features and placements, so those steps must keep their order to give the
 * same terrain and positions for a seed.
 */
package de.elvevio.railroad;

import de.elvevio.libgdx.tools.MapFeatureManager;
import de.elvevio.libgdx.tools.MapTileManager;
import de.elvevio.railroad.model.Industry;
import de.elvevio.railroad.model.Landscape;
import de.elvevio.railroad.model.Production;
import de.elvevio.railroad.model.Rail;
import de.elvevio.railroad.model.Village;
import de.elvevio.tools.WeightedCollection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class LandscapeGenerator {

    /**
     * Same array object as MapTileManager.TILE_TYPES_DISALLOWING_TRACKS; both villages and
     * industries are kept off these tile types.
     */
    public static final MapTileManager.TileType[] NON_CITY_TILETYPES = MapTileManager.TILE_TYPES_DISALLOWING_TRACKS;

    private static final Random rndForSeed = new Random();

    /**
     * Candidate village productions, in the "a->b" form passed to Production.fromString.
     */
    private static final String[] POSSIBLE_PRODUCTIONS = new String[] {
            "grain->beer",
            "sheep->meat",
            "cows->meat",
            "grapes->wine",
            "coal->steel",
            "iron->tools",
            "iron->machines",
            "wood->toy",
            "milk->cheese",
            "oil->chemics",
            "wood->furniture",
            "cotton->clothes",
            "sugarcane->sugar",
            "iron->cars",
            "grain->pasta"
    };

    /**
     * Parallel to INDUSTRY_PRODUCTIONS: one random index picks both the industry look and its
     * production, so the two arrays must keep the same length and order.
     */
    private static final String[] POSSIBLE_INDUSTRIES = new String[] {
            "oil", "mine", "farm"
    };

    private static final String[] INDUSTRY_PRODUCTIONS = new String[] {
            "NOTHING->oil",
            "NOTHING->coal",
            "NOTHING->grain"
    };


    private String lang = "en";
    private final Settings settings;

    /**
     * A language starting with de, at or ch, in any case, selects "de" for CityGenerator; anything
     * else keeps "en". language must not be null because toLowerCase is called on it.
     */
    public LandscapeGenerator(Settings settings, String language) {
        this.settings = settings;
        if (language.toLowerCase().startsWith("de") || language.toLowerCase().startsWith("at") || language.toLowerCase().startsWith("ch"))
            lang = "de";
    }


    /**
     * Smallest size, four villages (CITIES_MIN), no industries, a fresh seed, and climate 7, where
     * the climate-7 weights for desert tiles are zero.
     */
    public static Settings getDefSettings() {
        Settings s = new Settings();
        s.newSeed();
        s.size = 1;
        s.cities = 4;
        s.cargo = "wood,gravel,grain,mail";
        s.name = "";
        s.ratio = 1.0f;
        s.driveOnRight = false;
        s.climate = 7;
        s.industries = 0;
        return s;
    }

    public static Settings getCampaignSettings() {
        Settings s = new Settings();
        s.newSeed();
        s.size = 2;
        s.cities = 6;
        // Three cargos are drawn with replacement from this list via rndForSeed, so duplicates can
        // occur, and "apple" is listed twice. They are joined into a comma-separated string like
        // the default cargo.
        String[] cargoList = StringUtils.split("wood,gravel,grain,sheep,coal,oil,silver,mail,iron,apple,potato,strawberry,loam,cargo,apple,tomato",",");
        List<String> cargoRand = new ArrayList<>();
        for (int i=0;i<3;i++) {
            cargoRand.add(cargoList[rndForSeed.nextInt(cargoList.length)]);
        }
        s.cargo = StringUtils.join(cargoRand, ',');
        s.name = "";
        s.ratio = 1.0f;
        s.driveOnRight = false;
        s.climate = 7;
        s.industries = 3;
        return s;
    }

    /**
     * Runs generateLandscape on the calling thread and hands the finished map to the listener
     * before returning.
     */
    public void generate(OnGeneratedLandscapeListener onGeneratedLandscapeListener) {
        // UNTHREADED code
        Landscape landscape = generateLandscape();
        onGeneratedLandscapeListener.landscapeGenerated(landscape);
    }

    public Landscape generateLandscape() {
        Landscape landscape = new Landscape(
                UUID.randomUUID().toString(),
                settings.name,
                "",
                settings.cargo,
                settings.driveOnRight,
                settings.getWidth(),
                settings.getHeight(),
                settings.getWidth()/2,
                settings.getHeight()/2,
                "",
                "",
                false,
                0,
                1f,
                1f
                );

        // background mountains
        int nStep=0;
        Random rnd;
        float maxAltitude;
        float[][] f;
        // Each attempt seeds a new Random with seed+nStep, so a rejected attempt is followed by a
        // different height field that can still be reproduced.
        do {
            rnd = new Random(settings.getSeed() + nStep);

            // Needed on every retry because fillWithGround leaves tiles at height zero or below
            // untouched; without it, land from the previous attempt would remain.
            fillWithOcean(landscape);

            // midpointFM2D writes indexes 0..2^(size+2), so f is at least 2^(size+2)+1 in both
            // dimensions; the landscape keeps its own width and height.
            int side = (int)Math.pow(2, settings.size+2)+1;
            // Example: size 1 and ratio 1 give width 12, height 11 and side 9, so f is 12 by 11
            // and the fractal fills indexes 0..8 only; the other cells keep 0.
            f = new float[Math.max(settings.getWidth(), side)][Math.max(settings.getHeight(), side)];
            // r0 0.6 is the first jitter scale, 0.7 sets how fast it shrinks per level, and true
            // enables the extra perturbation passes.
            midpointFM2D(f,settings.size+2,0.6f,0.7f,true,rnd);

            // The returned maximum is measured before the shift and scales every altitude band in
            // fillWithGround and mountainRatio.
            maxAltitude = normalizeGround(f);
            fillWithGround(landscape, f, rnd, maxAltitude);

            // The loop ends once at most 25 percent of map tiles lie above 0.9 times maxAltitude;
            // otherwise the next attempt uses seed+1, seed+2 and so on.
            nStep++;
        } while (mountainRatio(f,maxAltitude)>0.25);

        // This makes 2, 4 or 6 rivers for sizes 1 to 3. addRiver never starts on WATER, so a new
        // river cannot begin on an earlier one's path.
        for (int i=0;i<settings.size*2;i++) {
            addRiver(landscape, f, rnd);
        }

        // Runs after the rivers so that randomFeatureType sees river tiles as WATER and skips
        // them.
        addFeatures(landscape, f, rnd);

        CityGenerator cg = new CityGenerator(lang);
        for (int i=0;i<settings.cities;i++) {
            // position
            boolean nearCity;
            int x, y;
            // Redraws until the tile is not in NON_CITY_TILETYPES and neither it nor any neighbour
            // given by Rail.distX/distY holds a landmark, which keeps villages apart. The map
            // needs enough such tiles for settings.cities, or this loop keeps drawing.
            do {
                x=rnd.nextInt(settings.getWidth());
                y=rnd.nextInt(settings.getHeight());
                nearCity = false;
                if (landscape.findLandmarkAt(x,y)!=null) nearCity = true;
                for (Rail.Direction d: Rail.Direction.values()) {
                    int xn = Rail.distX(x,d);
                    int yn = Rail.distY(x,y,d);
                    if (landscape.findLandmarkAt(xn,yn)!=null) nearCity = true;
                }
            } while (Arrays.asList(NON_CITY_TILETYPES).contains(landscape.getTileType(x,y)) || nearCity);

            // name
            String cityName;
            // Compares against landmarks already added, so every village gets a distinct name.
            do {
                cityName = cg.generateCityName();
            } while (landscape.findLandmark(cityName)!=null);

            // population
            Village city = new Village(cityName,x,y);
            // nextInt(20) is 0..19, so populations run from 10000 to 29000 in steps of 1000.
            city.setBasePopulation(rnd.nextInt(20)*1000+10000);
            city.setCargo(Collections.emptyList());

            // productions
            if (rnd.nextInt(100)<40) {
                // Reached for 40 of the 100 outcomes of nextInt(100), that is 0..39; one
                // production is then picked uniformly.
                city.getProductions().add(Production.fromString(POSSIBLE_PRODUCTIONS[rnd.nextInt(POSSIBLE_PRODUCTIONS.length)]));
            }

            landscape.addLandmark(city);
        }

        // industries
        for (int i=0;i<settings.industries;i++) {
            // position
            boolean occupied;
            int x, y;
            // Unlike villages, industries need only a free tile of an allowed type, so they may
            // sit next to a village or another industry.
            do {
                x=rnd.nextInt(settings.getWidth());
                y=rnd.nextInt(settings.getHeight());
                occupied = false;
                if ( Arrays.asList(NON_CITY_TILETYPES).contains(landscape.getTileType(x,y)) ) occupied = true;
                if (landscape.findLandmarkAt(x,y)!=null) occupied = true;
            } while ( occupied );

            // name; the kind also selects the production
            int kindIndex = rnd.nextInt(POSSIBLE_INDUSTRIES.length);
            String kindIndustry = POSSIBLE_INDUSTRIES[kindIndex];
            // Example: i=2 with kind "mine" gives "MINE C"; with INDUSTRIES_MAX of 10, the letters
            // run A to J.
            String nameIndustry = kindIndustry.toUpperCase()+" "+(char)('A'+i);
            Industry industry = new Industry(nameIndustry,x,y);
            String industryProduction = INDUSTRY_PRODUCTIONS[kindIndex];
            industry.getProductions().add(Production.fromString(industryProduction));
            industry.setLook(kindIndustry);
            industry.setSize(0);

            landscape.addLandmark(industry);
        }

        landscape.setLandmarkFeatures();
        landscape.calcLandmarkWeights();

        return landscape;
    }

    /**
     * Scans only the map-sized part of f for its minimum and maximum, subtracts half the minimum
     * from those cells, and returns the maximum from before the shift. Example: a minimum of -1.2
     * and a maximum of 2.0 add 0.6 to each cell and return 2.0.
     */
    private float normalizeGround(float[][] f) {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (int y=0;y<settings.getHeight();y++)
            for (int x=0;x<settings.getWidth();x++) {
                float n = f[x][y];
                if (n<min) min=n;
                if (n>max) max=n;
            }
        for (int y=0;y<settings.getHeight();y++)
            for (int x=0;x<settings.getWidth();x++) {
                f[x][y]-=min/2f;
            }
        return max;
    }

    /**
     * Tries size*10*size random tiles (10, 40 or 90 for sizes 1 to 3). A tile that
     * randomFeatureType rejects is skipped, so a map can end up with fewer features.
     */
    private void addFeatures(Landscape landscape, float[][] f, Random rnd) {
        int nFeatures = settings.size *10* settings.size;
        for (int i=0;i<nFeatures;i++) {
            int x = rnd.nextInt(settings.getWidth());
            int y = rnd.nextInt(settings.getHeight());
            MapFeatureManager.FeatureType type = randomFeatureType(landscape,x,y,rnd);
            if (type != null) {
                landscape.setFeatureType(x,y,type);
            }
        }
    }

    /**
     * Returns null for a tile with a landmark, an existing feature, WATER or OCEAN; otherwise it
     * weights feature types by tile type and climate. Example: climate 7 on GRASS1 gives FARM 2,
     * FOREST_LIGHT 7, FOREST_MIXED 5, FOREST_DENSE 4, GRASS 2, ROCKS 2, FOREST_COLD 8 and
     * FOREST_TROPIC 7.
     */
    private MapFeatureManager.FeatureType randomFeatureType(Landscape landscape, int x, int y, Random rnd) {
        MapTileManager.TileType t = landscape.getTileType(x,y);
        if (landscape.findLandmarkAt(x,y)!=null
                || landscape.getFeatureType(x,y)!=null
                || t.equals(MapTileManager.TileType.WATER)
                || t.equals(MapTileManager.TileType.OCEAN)) return null;

        WeightedCollection<MapFeatureManager.FeatureType> wc = new WeightedCollection<MapFeatureManager.FeatureType>(rnd);

        if (t.equals(MapTileManager.TileType.GRASS1) || t.equals(MapTileManager.TileType.GRASS2)
                || t.equals(MapTileManager.TileType.HILLS1) || t.equals(MapTileManager.TileType.HILLS2))
            wc.add(2,MapFeatureManager.FeatureType.FARM);
        if (t.equals(MapTileManager.TileType.GRASS1) || t.equals(MapTileManager.TileType.GRASS2) || t.equals(MapTileManager.TileType.GRASS_DARK)
            || t.equals(MapTileManager.TileType.HILLS1) || t.equals(MapTileManager.TileType.HILLS2)) {
            wc.add(7,MapFeatureManager.FeatureType.FOREST_LIGHT);
            wc.add(5,MapFeatureManager.FeatureType.FOREST_MIXED);
            wc.add(4,MapFeatureManager.FeatureType.FOREST_DENSE);
            wc.add(2,MapFeatureManager.FeatureType.GRASS);
        }
        if (t.equals(MapTileManager.TileType.DESERT) || t.equals(MapTileManager.TileType.DESERT_HILL))
            wc.add(8,MapFeatureManager.FeatureType.CACTUS);
        // These three entries are added for every land tile, so a type matching no branch above,
        // such as MOUNTAIN, can still get a feature.
        wc.add(2,MapFeatureManager.FeatureType.ROCKS);
        // Climate moves weight between cold and tropical forest; their weights always sum to 15.
        wc.add(15- settings.climate,MapFeatureManager.FeatureType.FOREST_COLD);
        wc.add(settings.climate,MapFeatureManager.FeatureType.FOREST_TROPIC);

        return wc.next();
    }


    /**
     * Follows steepest descent from a random tile that is neither WATER nor OCEAN. Each step marks
     * the current tile WATER and moves to the neighbour with the lowest strictly smaller height.
     * The walk stops at a local minimum, or when that neighbour is at height zero or below, which
     * stays unmarked. The map needs at least one such start tile, or the start search keeps
     * drawing.
     */
    private void addRiver(Landscape landscape, float[][] f, Random rnd) {
        int startX, startY;
        do {
            startX = rnd.nextInt(settings.getWidth());
            startY = rnd.nextInt(settings.getHeight());
        } while (landscape.getTileType(startX,startY).equals(MapTileManager.TileType.WATER)
                || landscape.getTileType(startX,startY).equals(MapTileManager.TileType.OCEAN));
        int x=startX, y=startY;
        while(true) {
            landscape.setTileType(x,y, MapTileManager.TileType.WATER);
            float lowest = f[x][y];
            int lx = x, ly = y;
            for (Rail.Direction dir: Rail.Direction.values()) {
                int xn = Rail.distX(x,dir);
                int yn = Rail.distY(x,y,dir);
                // f may be larger than the map, but only neighbours inside the map are considered.
                if (xn<0 || yn < 0 || xn >= settings.getWidth() || yn >= settings.getHeight()) continue;
                float n = f[xn][yn];
                if (n<lowest) {
                    lowest = n;
                    lx = xn;
                    ly = yn;
                }
            }
            // Because a move needs a strictly lower neighbour, flat ground ends the river, and
            // heights fall on every step, so the walk cannot revisit a tile.
            if (x==lx && y==ly) break;
            if (f[lx][ly]<=0) break;
            x=lx;
            y=ly;
        }
    }

    /**
     * Uses the same 0.9 threshold as fillWithGround's mountain band. Example: 30 such tiles on a
     * 12 by 11 map give 30/132, about 0.23, which passes the 0.25 limit.
     */
    private float mountainRatio(float[][] f, float maxAltitude) {
        int mountainTiles = 0, allTiles = 0;
        for (int y=0;y<settings.getHeight();y++)
            for (int x=0;x<settings.getWidth();x++) {
                allTiles++; if (f[x][y]>0.9f*maxAltitude) mountainTiles++;
            }
        return mountainTiles*1f/allTiles;
    }

    /**
     * Each tile's band is set by its height: above 0.9, 0.6 or 0.1 times maxAltitude, or above
     * zero. Tiles at zero or below get no type here and stay OCEAN.
     */
    private void fillWithGround(Landscape landscape, float[][] f, Random rnd, float maxAltitude) {

        for (int y=0;y<settings.getHeight();y++)
            for (int x=0;x<settings.getWidth();x++) {
                WeightedCollection<MapTileManager.TileType> wc = new WeightedCollection<MapTileManager.TileType>(rnd);

                float h = f[x][y];
                if (h>0.9f*maxAltitude) {
                    // mountain
                    wc.add((15-settings.climate)/4, MapTileManager.TileType.GLACIER);
                    wc.add(2, MapTileManager.TileType.MOUNTAINS);
                    wc.add(3, MapTileManager.TileType.MOUNTAIN);
                } else if (h>0.6f*maxAltitude) {
                    // hills
                    wc.add((settings.climate-7)/2, MapTileManager.TileType.DESERT_HILL);
                    wc.add(15-settings.climate, MapTileManager.TileType.GRASS_DARK);
                    wc.add(2, MapTileManager.TileType.HILLS1);
                    wc.add(2, MapTileManager.TileType.HILLS2);
                } else if (h>0.1f*maxAltitude) {
                    // Plains
                    wc.add(15-settings.climate, MapTileManager.TileType.GREYLAND);
                    wc.add(8, MapTileManager.TileType.GRASS1);
                    wc.add(8, MapTileManager.TileType.GRASS2);
                    // With climate 7, COLDDESERT and SNOW get weight 1 each and DESERT gets 0.
                    wc.add(8-settings.climate, MapTileManager.TileType.COLDDESERT);
                    wc.add(8-settings.climate, MapTileManager.TileType.SNOW);
                    wc.add(settings.climate-7, MapTileManager.TileType.DESERT);
                    wc.add(3, MapTileManager.TileType.SWAMP);
                } else if (h>0) {
                    // ocean depths = flats / coasts
                    wc.add(settings.climate/3, MapTileManager.TileType.BEACH);
                    wc.add(settings.climate/2, MapTileManager.TileType.DUNES);
                    wc.add(15-settings.climate/3, MapTileManager.TileType.GREYLAND);
                }
                if (!wc.isEmpty())
                    landscape.setTileType(x,y,wc.next());
            }
    }

    /**
     * Fills a window the size of the map, centred on x,y, from one weighted set whose grass
     * weights are drawn as 4 to 6 per call; it ignores any height field.
     */
    @Deprecated
    private void fillWithGround(Landscape landscape, int x, int y, Random rnd) {
        WeightedCollection<MapTileManager.TileType> wc = new WeightedCollection<MapTileManager.TileType>(rnd);

        // setup probability:
        wc.add(rnd.nextInt(3)+4, MapTileManager.TileType.GRASS1);
        wc.add(rnd.nextInt(3)+4, MapTileManager.TileType.GRASS2);
        wc.add(15- settings.climate /2, MapTileManager.TileType.GRASS_DARK);
        wc.add(15- settings.climate /3, MapTileManager.TileType.GLACIER);
        wc.add(15- settings.climate /2, MapTileManager.TileType.COLDDESERT);
        wc.add(15- settings.climate /3, MapTileManager.TileType.GREYLAND);
        wc.add(settings.climate /2, MapTileManager.TileType.DESERT);
        wc.add(settings.climate /3, MapTileManager.TileType.SWAMP);
        wc.add(settings.climate /2, MapTileManager.TileType.DESERT_HILL);

        // fill area around x,y with random ground
        for (int i=y- settings.getHeight()/2; i< settings.getHeight()/2+y; i++)
            for (int j=x- settings.getWidth()/2; j< settings.getWidth()/2+x; j++) {
                landscape.setTileType(j,i,wc.next());
            }
    }


    /**
     * generateLandscape calls this before every terrain attempt.
     */
    public void fillWithOcean(Landscape landscape) {
        for (int i=0;i<settings.getHeight();i++)
            for (int j=0;j<settings.getWidth();j++) {
                landscape.setTileType(j,i,MapTileManager.TileType.OCEAN);
            }
    }

    /**
     * Fills f[0..l][0..l], where l = 2^sideLen, by midpoint displacement. It starts from four
     * Gaussian corners; then, per level, it sets cell centres (diamond step) and edge midpoints
     * (square steps), with extra noise passes when rg is set. The jitter scale shrinks by
     * 0.5^(h/2) twice per level; with r0 0.6 and h 0.7 the factor is about 0.785, so the first
     * level uses about 0.47 and then about 0.37.
     */
    private void midpointFM2D(float[][] f, int sideLen, float r0, float h, boolean rg, Random rnd)
    {
        int i, l, x, y, sl, sl_2, last;
        float delta;
        l = (int)Math.pow(2, sideLen);

        f[0][0] = (float)rnd.nextGaussian();
        f[0][l] = (float)rnd.nextGaussian();
        f[l][0] = (float)rnd.nextGaussian();
        f[l][l] = (float)rnd.nextGaussian();

        // sl is the current cell side and sl_2 its half. Both halve after each level, so with
        // sideLen 3, sl goes 8, 4, 2.
        sl_2 = l / 2;
        sl = l;

        for(i=1;i<=sideLen;i++) {
            double hHalf = h*0.5;
            delta = (float)(r0*Math.pow(0.5, hHalf));
            // last is the highest midpoint index of this level; for example, l 8 and sl 4 give 6,
            // so centres lie at 2 and 6.
            last = l - sl_2;

            /* Form diamonds */
            for(x=sl_2;x<=last;x+=sl) {
                for(y=sl_2;y<=last;y+=sl) {
                    // The centres must be set before the square steps, which read them as
                    // f[x][sl_2], f[x][last] and interior neighbours.
                    f[x][y]=jitterAverage4(
                            delta,
                            f[x+sl_2][y+sl_2],
                            f[x+sl_2][y-sl_2],
                            f[x-sl_2][y+sl_2],
                            f[x-sl_2][y-sl_2], rnd);
                }
            }

            if (rg) {
                /* Perturb grid corners */
                for(x=0;x<l;x+=sl) {
                    for(y=0;y<l;y+=sl) {
                        f[x][y]+=delta*rnd.nextGaussian();
                    }
                }
            }

            // r0 now holds the scale shrunk once more; the square steps use it, and it is the base
            // of the next level's delta.
            r0 = (float)(delta*Math.pow(0.5, hHalf));

            /* Form squares on the borders */
            for(x=sl_2;x<=last;x+=sl)
            {
                // A border midpoint has only three neighbours inside the grid: two along the edge
                // and one towards the centre.
                f[x][0]=
                        jitterAverage3(
                                r0,
                                f[x+sl_2][0],
                                f[x-sl_2][0],
                                f[x][sl_2],
                                rnd);
                f[x][l]=
                        jitterAverage3(
                                r0,
                                f[x+sl_2][l],
                                f[x-sl_2][l],
                                f[x][last],
                                rnd);
                f[0][x]=
                        jitterAverage3(
                                r0,
                                f[0][x+sl_2],
                                f[0][x-sl_2],
                                f[sl_2][x],
                                rnd);
                f[l][x]=
                        jitterAverage3(
                                r0,
                                f[l][x+sl_2],
                                f[l][x-sl_2],
                                f[last][x],
                                rnd);
            }

            /* odd square diamond */
            for(x=sl_2;x<=last;x+=sl)
                for(y=sl;y<=last;y+=sl)
                {
                    // This pass covers interior midpoints with x at odd multiples of sl_2 and y at
                    // multiples of sl; the next pass covers the transposed set, and together with
                    // the border pass they set every edge midpoint of this level.
                    f[x][y]=
                            jitterAverage4(
                                    r0,
                                    f[x][y+sl_2],
                                    f[x][y-sl_2],
                                    f[x+sl_2][y],
                                    f[x-sl_2][y],
                                    rnd);
                }

            /* even square diamond */
            for(x=sl;x<=last;x+=sl)
                for(y=sl_2;y<=last;y+=sl)
                {
                    f[x][y]=
                            jitterAverage4(
                                    r0,
                                    f[x][y+sl_2],
                                    f[x][y-sl_2],
                                    f[x+sl_2][y],
                                    f[x-sl_2][y],
                                    rnd);
                }

            if (rg) {
                /* Perturb midpoint squares */
                for(x=0;x<l;x+=sl) {
                    for(y=0;y<l;y+=sl) {
                        f[x][y]+=(r0*rnd.nextGaussian());
                    }
                }

                /* Perturb midpoint diamonds */
                for(x=sl_2;x<=last;x+=sl) {
                    for(y=sl_2;y<=last;y+=sl) {
                        f[x][y]+=(r0*rnd.nextGaussian());
                    }
                }
            }

            // After the last level sl_2 reaches 0, by which time every index from 0 to l has been
            // assigned.
            sl>>=1;
            sl_2>>=1;
        }
    }

    /**
     * Returns the mean of the inputs plus r0 times one standard normal sample from rnd.
     */
    private float jitterAverage3(float r0, float a, float b, float c, Random rnd) {
        return (float)((a+b+c)/3f+r0*rnd.nextGaussian());
    }

    private float jitterAverage4(float r0, float a, float b, float c, float d, Random rnd) {
        return (float)((a+b+c+d)/4f+r0*rnd.nextGaussian());
    }

    /**
     * The generator reads the public fields directly; width and height follow from size and ratio,
     * and the seed changes only through newSeed.
     */
    public static class Settings {
        public static final int SIZE_MIN = 1;
        public static final int SIZE_MAX = 3;
        public static final int CITIES_MIN = 4;
        public static final int INDUSTRIES_MAX = 10;
        public static final int INDUSTRIES_MIN = 0;
        public static final float RATIO_MAX = 2.f;
        public static final float RATIO_MIN = 0.5f;

        public static final int CLIMATE_MAX = 15;

        public int getWidth() {
            // Example: size 2 with ratio 0.5 gives (8+16)/0.5 = 48 columns; ratio 2 gives 12.
            return Math.round(((size*4)+(int)Math.pow(2,size+2))/ratio);
        }
        public int getHeight() {
            // Height ignores ratio: sizes 1, 2 and 3 give 11, 22 and 41 rows.
            return size*3+(int)Math.pow(2,size+2);
        }
        public int getCitiesMax() {
            return size*3+CITIES_MIN;
        }
        public String cargo;
        public int cities;
        public int size;
        public int industries;
        public String name;
        public float ratio;
        public int climate;
        public boolean driveOnRight;
        private long seed;

        public long getSeed() {
            return seed;
        }
        public void newSeed() {
            // Draws from the shared, unseeded rndForSeed; generateLandscape starts its first
            // terrain attempt from this value.
            seed = rndForSeed.nextLong();
        }
    }

}
