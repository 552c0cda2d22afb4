// Stand-in for the cocos2d-x engine's GL view: no renderer. Queued events run in order on the
// main looper, which plays the engine's GL thread here.
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

public class Cocos2dxGLSurfaceView extends SurfaceView {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public void queueEvent(Runnable runnable) {
        mHandler.post(runnable);
    }
}
