/*
 * The device stand-in (named in README.md): Robolectric runs the activity but not its GL surface,
 * so this plays the phone's part. It starts StartActivity, hands libGDX a GL that draws nothing,
 * drives the surface's life (created, changed, a frame at a time) and puts touches in as
 * MotionEvents on the graphics view; its media player plays what it is given. The game's servers are the server stand-in, started first.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import de.elvevio.android.railroadmanager.StartActivity;
import server.GameServer;

public class Device {

    public static final int FRAME_MS = 25;

    private final ActivityController<StartActivity> controller;
    private final AndroidGraphics graphics;
    private final GL10 gl10;

    public Device() {
        try {
            GameServer.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // The phone's media player plays what it is given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        controller = Robolectric.buildActivity(StartActivity.class).setup();
        graphics = (AndroidGraphics) Gdx.graphics;
        graphics.setGL20(proxy(GL20.class));
        gl10 = proxy(GL10.class);
        graphics.onSurfaceCreated(gl10, null);
        graphics.onSurfaceChanged(gl10, graphics.getWidth(), graphics.getHeight());
        frame();
    }

    public StartActivity activity() {
        return controller.get();
    }

    public ActivityController<StartActivity> controller() {
        return controller;
    }

    /** One frame: what the main thread has to do, then libGDX's runnables, input and render. */
    public void frame() {
        shadowOf(Looper.getMainLooper()).idle();
        graphics.onDrawFrame(gl10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Frames for the given time, at the pace of a phone. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            frame();
            SystemClock.sleep(FRAME_MS);
        }
    }

    /** Frames until the condition holds or the time is up; tells whether it held. */
    public boolean runUntil(java.util.function.BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            frame();
            SystemClock.sleep(FRAME_MS);
        }
        return true;
    }

    /** A finger's tap at the screen's pixel x, y (from the top left). */
    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frame();
        touch(MotionEvent.ACTION_UP, x, y);
        frame();
    }

    /** A finger moved from one point to another in steps, as a swipe or a drag. */
    public void swipe(float x0, float y0, float x1, float y1, int steps) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        frame();
        for (int i = 1; i <= steps; i++) {
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps);
            SystemClock.sleep(5);
            frame();
        }
        touch(MotionEvent.ACTION_UP, x1, y1);
        frame();
    }

    /** Two fingers moved from one distance apart to another around a point, as a pinch. */
    public void pinch(float x, float y, float from, float to, int steps) {
        // The second finger lands a frame after the first, as on a phone.
        touch(MotionEvent.ACTION_DOWN, x, y, from, 1);
        frame();
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, from, 2);
        frame();
        for (int i = 1; i <= steps; i++) {
            touch(MotionEvent.ACTION_MOVE, x, y, from + (to - from) * i / steps, 2);
            SystemClock.sleep(5);
            frame();
        }
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, to, 2);
        touch(MotionEvent.ACTION_UP, x, y, to, 1);
        frame();
    }

    /** The phone's back key. */
    public void back() {
        View view = graphics.getView();
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        frame();
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frame();
    }

    /** Fingers side by side, the given distance apart, centred on x, y. */
    private void touch(int action, float x, float y, float distance, int fingers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x + (i == 0 ? -distance : distance) / 2;
            coords[i].y = y;
            coords[i].pressure = 1;
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        graphics.getView().dispatchTouchEvent(event);
        event.recycle();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        View view = graphics.getView();
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static final AtomicInteger ids = new AtomicInteger(1);

    /**
     * A GL that draws nothing: it hands out ids, reports shaders compiled and programs linked, finds
     * every uniform and answers queries with plain values.
     */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type) {
        return (T) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class<?>[]{type}, (p, method, args) -> {
            String name = method.getName();
            Class<?> returnType = method.getReturnType();
            if (args != null && args.length > 0 && args[args.length - 1] instanceof IntBuffer) {
                IntBuffer buffer = (IntBuffer) args[args.length - 1];
                int pname = args.length > 1 && args[args.length - 2] instanceof Integer ? (Integer) args[args.length - 2] : 0;
                if (name.startsWith("glGen")) {
                    for (int i = buffer.position(); i < buffer.limit(); i++) buffer.put(i, ids.getAndIncrement());
                } else if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
                    buffer.put(buffer.position(), pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
                } else if (name.equals("glGetIntegerv")) {
                    buffer.put(buffer.position(), 4096);
                }
            }
            if (returnType == String.class) {
                return name.equals("glGetString") ? "OpenGL ES 2.0 stand-in" : "";
            }
            if (returnType == int.class) {
                if (name.equals("glGetUniformLocation")) return 1;
                if (name.equals("glCheckFramebufferStatus")) return GL20.GL_FRAMEBUFFER_COMPLETE;
                if (name.startsWith("glCreate") || name.startsWith("glGen")) return ids.getAndIncrement();
                return 0;
            }
            if (returnType == boolean.class) return false;
            if (returnType == float.class) return 0f;
            if (returnType == long.class) return 0L;
            return null;
        });
    }
}
