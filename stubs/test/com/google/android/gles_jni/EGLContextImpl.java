/*
 * Stand-in for android-all's EGLContextImpl, part of the device stand-in (stubs/test/device, named
 * in README.md): the real one makes a native GL context, which Robolectric lacks.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {

    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        return null;
    }
}
