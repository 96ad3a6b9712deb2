/*
 * Stand-in for android-all's EGLContext, part of the device stand-in (stubs/test/device, named in
 * README.md). The real class binds to the native EGL library, which Robolectric lacks; this one
 * hands out an EGL that reports one matching config and succeeds at everything else, so libGDX's
 * AndroidGraphics can be set up. It comes ahead of android-all on the test class path.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {

    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[]{EGL10.class}, (proxy, method, args) -> {
                if (method.getName().equals("eglChooseConfig") && args[4] instanceof int[]) {
                    ((int[]) args[4])[0] = 1;
                }
                return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
