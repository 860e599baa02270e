/*
 * Turns touch events on a view into swipe callbacks by feeding them to a GestureDetector, whose
 * listener sorts flings by direction. A fling counts only when the distance along its dominant
 * axis exceeds 100 pixels and the speed on that axis exceeds 100 pixels per second.
 */
package ru.privalix.app.helpers.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class OnSwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    public final void onSwipeRight() {}
    public final void onSwipeLeft() {}
    public final void onSwipeUp() {}
    public final void onSwipeDown() {}

    public OnSwipeTouchListener(Context c) {
        this.gestureDetector = new GestureDetector(c, new OnSwipeTouchListener.GestureListener());
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(@NonNull View v, @NonNull MotionEvent event) {
        // Because onDown returns true, the down event is reported as consumed, so the view keeps
        // receiving the gesture and flings can be detected.
        return this.gestureDetector.onTouchEvent(event);
    }

    public final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(@Nullable MotionEvent e1, @NonNull MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            // e1 can be null when the start of the gesture was not seen; no swipe is reported
            // then.
            if (e1 != null) {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // The horizontal branch wins only when it is strictly larger, and equal distances
                // on both axes trigger nothing. Example: dx 150, dy 40 and vx 300 call
                // onSwipeRight.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if ((Math.abs(diffX) > 100) && (Math.abs(velocityX) > 100)) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                        result = true;
                    }
                } else if((Math.abs(diffY) > Math.abs(diffX)) && (Math.abs(diffY) > 100) && (Math.abs(velocityY) > 100)){
                    if (diffY > 0) {
                        onSwipeDown();
                    } else {
                        onSwipeUp();
                    }
                }
            }
            return result;
        }
    }

}
