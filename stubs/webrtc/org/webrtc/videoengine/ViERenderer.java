// Stand-in for the WebRTC video engine's renderer, whose native video libraries are not in this
// source: a plain surface that the call screen can place; nothing is drawn into it. Not part of the app.
package org.webrtc.videoengine;

import android.content.Context;
import android.view.SurfaceView;

public class ViERenderer {

    public static SurfaceView CreateRenderer(Context context, boolean useOpenGLES2) {
        // The stub ignores useOpenGLES2; real WebRTC can return an OpenGL ES 2 view.
        return new SurfaceView(context);
    }
}
