/*
 * Builds one synthetic touch event from a flat list of x, y values and hands it straight to a
 * view's dispatchTouchEvent, returning whether the view handled it. Pointers get ids 0, 1, ... in
 * pair order, and an odd last value is dropped because n = xy.length / 2, so 5 values give 2
 * pointers.
 */
package com.bramerel.collage.musically.grid;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;

/** Touches for the tests: one pointer per x, y pair, with ids 0, 1, ... */
public final class TouchEvents {
    private TouchEvents() {
    }

    public static boolean touch(View view, int action, float... xy) {
        int n = xy.length / 2;
        PointerProperties[] props = new PointerProperties[n];
        PointerCoords[] coords = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new PointerProperties();
            props[i].id = i;
            coords[i] = new PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; meta, button, device, edge, source and flags are
        // 0, and the x and y precisions are 1.
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
