/*
 * Gives tests a player's view of the running game. The constructor starts the test GameServer,
 * clears the process-wide ServerSettings, can mark the first-run notices as seen, and then creates
 * the Device that carries all input and time. Accessors reach LRMGame through Gdx.app and the
 * screen's private fields by reflection. find searches the popup stages before the game UI and
 * returns the topmost visible match. tap scrolls any ScrollPane ancestors, turns the actor's
 * centre into screen coordinates, sends a device tap and runs 300 ms. route searches outward over
 * hex neighbours for a buildable path.
 */
package device;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.RuntimeEnvironment;

import de.elvevio.android.storage.LocalMapStorage;
import de.elvevio.libgdx.tools.MapTileManager;
import de.elvevio.railroad.LRMGame;
import de.elvevio.railroad.TheGame;
import de.elvevio.railroad.model.HexagonCoord;
import de.elvevio.railroad.model.Rail;
import de.elvevio.railroad.ui.BaseGameScreen;
import de.elvevio.railroad.ui.GameScreen;
import de.elvevio.railroad.ui.RailroadMapTile;
import de.elvevio.railroad.ui.MenuScreen;
import de.elvevio.tools.ServerSettings;
import server.GameServer;

/**
 * A player's eyes and finger for the tests: finds what the screens show and taps it through the
 * device, as MotionEvents.
 */
public class Ui {

    public final Device device;

    /** A first run of the game. */
    public Ui() {
        this(false);
    }

    /** A player who ran the game before, and saw its welcome and data notice, or a first run. */
    public Ui(boolean returningPlayer) {
        // With the show.log system property set, Robolectric's log goes to standard output, and
        // tapHex and tap also print their coordinates.
        if (Boolean.getBoolean("show.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        try {
            // The checked IOException is rethrown unchecked, so a server that cannot start ends
            // the test at once.
            GameServer.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // A new process of the game: the settings it fetched once per process are fetched again.
        setStatic(ServerSettings.class, "settings", null);
        if (returningPlayer) {
            // The flags are written and flushed before the Device exists, so whatever the device
            // starts already reads them.
            LocalMapStorage storage = new LocalMapStorage(RuntimeEnvironment.getApplication());
            storage.put("WelcomeDialogShown", "2");
            storage.put("DataCollectionDialogShown", "2");
            storage.flush();
        }
        device = new Device();
    }

    public LRMGame lrmGame() {
        // This fails with a ClassCastException if the listener is not an LRMGame.
        return (LRMGame) Gdx.app.getApplicationListener();
    }

    public TheGame game() {
        return field(lrmGame(), "theGame");
    }

    public BaseGameScreen screen() {
        return (BaseGameScreen) lrmGame().getScreen();
    }

    public <T> T ui() {
        return field(screen(), "gameUI");
    }

    /** The main menu of a returning player. */
    public static Ui menu() {
        Ui ui = new Ui(true);
        // Unlike waitFor, this throws when no menu appears; the 500 ms that follow let the menu
        // settle.
        if (!ui.waitFor(() -> ui.screen() instanceof MenuScreen)) throw new AssertionError("no main menu");
        ui.device.run(500);
        return ui;
    }

    public String text(String key) {
        return device.activity().getString(key, key);
    }

    public boolean waitFor(BooleanSupplier condition) {
        // This returns false on timeout instead of throwing, so callers wrap it in assertTrue.
        return device.runUntil(condition, 20000);
    }

    /** The stages of the current screen, the topmost first. */
    public List<Stage> stages() {
        List<Stage> stages = new ArrayList<>();
        // The order runs from the topmost stage to the lowest. Null stages are skipped, but field
        // throws if the screen declares no such field at all.
        for (String name : new String[]{"popupWindow2", "popupWindow1", "gameUI"}) {
            Stage stage = field(screen(), name);
            if (stage != null) stages.add(stage);
        }
        return stages;
    }

    @SuppressWarnings("unchecked")
    public <T extends Actor> T find(Class<T> type, Predicate<T> predicate) {
        // The first stage with a match wins, so an open popup hides matches in the stages below
        // it.
        for (Stage stage : stages()) {
            T found = find(stage.getRoot(), type, predicate);
            if (found != null) return found;
        }
        return null;
    }

    /** The topmost match: the last one drawn. */
    @SuppressWarnings("unchecked")
    private static <T extends Actor> T find(Actor actor, Class<T> type, Predicate<T> predicate) {
        // A hidden actor prunes its whole subtree.
        if (!actor.isVisible()) return null;
        if (actor instanceof Group) {
            Actor[] children = ((Group) actor).getChildren().toArray(Actor.class);
            // Children are scanned from the last drawn to the first, and before the group itself,
            // so a child lying over others or inside its container is returned first.
            for (int i = children.length - 1; i >= 0; i--) {
                T found = find(children[i], type, predicate);
                if (found != null) return found;
            }
        }
        if (type.isInstance(actor) && predicate.test((T) actor)) return (T) actor;
        return null;
    }

    /**
     * A finger's tap on a hex of the map, after panning there: the camera is put so that the hex
     * lies in the middle of the screen.
     */
    public void tapHex(int x, int y) {
        GameScreen gameScreen = (GameScreen) screen();
        TiledMapTileLayer layer = field(gameScreen, "landscapeLayer");
        Vector2 world = ((RailroadMapTile) layer.getCell(x, y).getTile()).getWorldCoordinates();
        OrthographicCamera camera = field(gameScreen, "camMap");
        camera.position.x = world.x;
        camera.position.y = world.y - 400;
        camera.update();
        if (Boolean.getBoolean("show.log")) System.out.println("CAM " + camera.position + " world " + world + " same=" + (camera == field(gameScreen, "camMap")) + " screen " + gameScreen.getWidth() + "x" + gameScreen.getHeight());
        // The tap goes to the middle of the screen, where the camera placed the hex.
        device.tap(gameScreen.getWidth() / 2f, gameScreen.getHeight() / 2f);
        device.run(300);
    }

    /** The hexes a player would build on, from next to one cell to next to another. */
    public List<HexagonCoord> route(HexagonCoord from, HexagonCoord to) {
        return route(from, to, false);
    }

    /** The same, over water too where bridges may be built. */
    public List<HexagonCoord> route(HexagonCoord from, HexagonCoord to, boolean bridges) {
        TheGame game = game();
        Map<HexagonCoord, HexagonCoord> previous = new HashMap<>();
        ArrayDeque<HexagonCoord> queue = new ArrayDeque<>();
        // Each buildable neighbour of the start becomes its own predecessor. That self-link later
        // marks where the path begins.
        for (HexagonCoord start : neighbours(from)) {
            if (buildable(game, start, bridges)) {
                previous.put(start, start);
                queue.add(start);
            }
        }
        while (!queue.isEmpty()) {
            HexagonCoord c = queue.poll();
            // The search stops at the first cell next to the target. Because cells are taken in
            // the order they were found, the path has the fewest steps, and neither end cell is
            // part of it. If a buildable neighbour of from also touches to, the path is that
            // single hex.
            if (neighbours(c).contains(to)) {
                List<HexagonCoord> path = new ArrayList<>();
                // The walk goes back through predecessors, adding each one at the front, until it
                // reaches a cell that is its own predecessor.
                for (HexagonCoord p = c; ; p = previous.get(p)) {
                    path.add(0, p);
                    if (previous.get(p).equals(p)) return path;
                }
            }
            for (HexagonCoord n : neighbours(c)) {
                if (!previous.containsKey(n) && buildable(game, n, bridges)) {
                    previous.put(n, c);
                    queue.add(n);
                }
            }
        }
        // The queue ran empty, so no buildable cells link the two ends.
        throw new AssertionError("no route");
    }

    private static boolean buildable(TheGame game, HexagonCoord c, boolean bridges) {
        // Water counts as buildable only when bridges are allowed. A landmark excludes a cell in
        // every case.
        boolean water = bridges && game.getLandscape().getTileType(c.getX(), c.getY()) == MapTileManager.TileType.WATER;
        return (game.mayBuildAt(c.getX(), c.getY()) || water) && game.getLandscape().findLandmarkAt(c.getX(), c.getY()) == null;
    }

    public static List<HexagonCoord> neighbours(HexagonCoord c) {
        List<HexagonCoord> result = new ArrayList<>();
        for (Rail.Direction d : Rail.Direction.values())
            result.add(new HexagonCoord(Rail.distX(c.getX(), d), Rail.distY(c.getX(), c.getY(), d)));
        return result;
    }

    /** Prints what the stages show, for a look at a failing test. */
    public void dump() {
        for (Stage stage : stages()) dump(stage.getRoot(), "");
    }

    private static void dump(Actor actor, String indent) {
        System.out.println(indent + actor.getClass().getSimpleName() + (actor.isVisible() ? "" : " (hidden)")
                + (actor.getUserObject() != null ? " [" + actor.getUserObject() + "]" : "")
                + (actor instanceof Label ? " '" + ((Label) actor).getText() + "'" : "")
                + " " + actor.getX() + "," + actor.getY() + " " + actor.getWidth() + "x" + actor.getHeight());
        if (actor instanceof Group) for (Actor child : ((Group) actor).getChildren()) dump(child, indent + "  ");
    }

    public TextButton button(String key) {
        String text = text(key);
        // A button's text must match exactly, while a label only needs to contain the string.
        return find(TextButton.class, b -> b.getText().toString().equals(text));
    }

    public Label label(String containing) {
        return find(Label.class, l -> l.getText().toString().contains(containing));
    }

    /** An image button or image that shows the asset image of that path. */
    public Actor image(String path) {
        // The ImageButton's up image is tried before plain images. pathOf gives null for drawables
        // that are not file-backed texture regions, so those never match.
        Actor button = find(ImageButton.class, b -> path.equals(pathOf(b.getStyle().imageUp)));
        return button != null ? button : find(Image.class, i -> path.equals(pathOf(i.getDrawable())));
    }

    private static String pathOf(Drawable drawable) {
        if (!(drawable instanceof TextureRegionDrawable)) return null;
        Object data = ((TextureRegionDrawable) drawable).getRegion().getTexture().getTextureData();
        return data instanceof FileTextureData ? ((FileTextureData) data).getFileHandle().path() : null;
    }

    /** A finger's tap on the middle of the actor, then time for the game to answer. */
    public void tap(Actor actor) {
        // A failed find surfaces here as "nothing to tap" instead of a NullPointerException.
        if (actor == null) throw new AssertionError("nothing to tap");
        for (Actor a = actor; a != null; a = a.getParent()) {
            // For every ScrollPane ancestor, the layout is validated, the actor is scrolled into
            // view and the visual scroll jumps there at once. A frame is then drawn before the tap
            // position is taken.
            if (a.getParent() instanceof ScrollPane) {
                ScrollPane pane = (ScrollPane) a.getParent();
                pane.validate();
                Vector2 q = actor.localToActorCoordinates(a, new Vector2());
                pane.scrollTo(q.x, q.y, actor.getWidth(), actor.getHeight(), true, true);
                pane.updateVisualScroll();
                device.frame();
            }
        }
        // The centre is moved from the actor's coordinates to stage coordinates and then to screen
        // coordinates. The last step flips y for the device.
        Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        if (Boolean.getBoolean("show.log")) System.out.println("hit " + actor.getStage().hit(p.x, p.y, true) + " for " + actor);
        actor.getStage().stageToScreenCoordinates(p);
        if (Boolean.getBoolean("show.log")) System.out.println("tap " + actor + " at " + p);
        device.tap(p.x, p.y);
        device.run(300);
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object target, String name) {
        // The search starts at the runtime class and goes up, so a subclass field hides a
        // superclass field of the same name. If none is found, IllegalArgumentException names the
        // field.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }

    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            // Only fields declared on type itself are looked up, with no superclass search. A null
            // target is what makes it a static write.
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void set(Object target, String name, Object value) {
        // This follows the same hierarchy search as field, writing to the first match and then
        // returning.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(target, value);
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }
}
