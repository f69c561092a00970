/*
 * Tracks two pointer ids: the first finger down and the next one added. On each move while both
 * are present, it reports through the listener how far the line from the first to the second
 * finger has turned. Lifting either finger makes the remaining one first and waits for a new
 * second finger, which restarts the angle at zero. ACTION_UP and ACTION_CANCEL clear both ids.
 */
package com.bramerel.collage.musically.grid.collage;

import android.view.MotionEvent;

/**
 * Follows the line between the first two fingers and reports how far it has turned since the
 * second finger went down.
 */
public class RotationDetector {

    public interface Listener {
        void onRotate(RotationDetector detector);
    }

    private static final int INVALID_POINTER_ID = -1;
    private final Listener listener;
    private int firstId = INVALID_POINTER_ID, secondId = INVALID_POINTER_ID;
    private float startAngle;
    private float angle;

    public RotationDetector(Listener listener) {
        this.listener = listener;
    }

    /**
     * Degrees from -180 to 180 between the fingers' line at the start and now; positive when the
     * fingers turn counter-clockwise on screen.
     */
    public float getAngle() {
        return angle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                firstId = event.getPointerId(event.getActionIndex());
                secondId = INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Further fingers are ignored while two are already tracked.
                if (secondId == INVALID_POINTER_ID && firstId != INVALID_POINTER_ID) {
                    secondId = event.getPointerId(event.getActionIndex());
                    startAngle = lineAngle(event);
                    angle = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (firstId != INVALID_POINTER_ID && secondId != INVALID_POINTER_ID
                        && event.findPointerIndex(firstId) >= 0 && event.findPointerIndex(secondId) >= 0) {
                    // The start angle minus the current one is positive for a counter-clockwise
                    // turn, because screen y points down. The wrap handles crossing ±180: start
                    // 170, now -170 gives 340, which becomes -20.
                    float turned = (startAngle - lineAngle(event)) % 360.0f;
                    if (turned < -180.0f) turned += 360.0f;
                    if (turned > 180.0f) turned -= 360.0f;
                    angle = turned;
                    if (listener != null) listener.onRotate(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                int id = event.getPointerId(event.getActionIndex());
                if (id == firstId || id == secondId) {
                    // If the first finger lifts, the second becomes first. If the second lifts,
                    // the first stays.
                    firstId = id == firstId ? secondId : firstId;
                    secondId = INVALID_POINTER_ID;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                firstId = INVALID_POINTER_ID;
                secondId = INVALID_POINTER_ID;
                break;
        }
        // Every event is reported as consumed.
        return true;
    }

    private float lineAngle(MotionEvent event) {
        int first = event.findPointerIndex(firstId);
        int second = event.findPointerIndex(secondId);
        return (float) Math.toDegrees(Math.atan2(event.getY(second) - event.getY(first),
                event.getX(second) - event.getX(first)));
    }
}
