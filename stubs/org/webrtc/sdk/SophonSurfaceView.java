/*
 * Stand-in for the RTC SDK's video surface (org.webrtc.sdk.SophonSurfaceView): a plain SurfaceView
 * where the real engine would draw; the stand-in engine draws nothing.
 */
package org.webrtc.sdk;

import android.content.Context;
import android.view.SurfaceView;

public class SophonSurfaceView extends SurfaceView {

    public SophonSurfaceView(Context context) {
        super(context);
    }
}
