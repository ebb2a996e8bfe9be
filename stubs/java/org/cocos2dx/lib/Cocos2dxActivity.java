// Stand-in for the Cocos2d-x engine's activity (not rebuilt): no GL thread, so a queued event runs at once.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
    private final Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView();

    public static class Cocos2dxGLSurfaceView {
        public void queueEvent(Runnable event) {
            event.run();
        }
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return glSurfaceView;
    }
}
