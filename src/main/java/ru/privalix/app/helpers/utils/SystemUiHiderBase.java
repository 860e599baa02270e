/*
 * Hides and shows the status bar of the activity held by the SystemUiHider base class and records
 * whether it is visible. Bit 1 of getMFlags() makes setup skip the full-screen layout flags. Bit 2
 * decides whether hide and show touch the status bar at all; without it they only notify the
 * listener and update the stored state. On Android R and later the window's WindowInsetsController
 * is used, and older versions toggle FLAG_FULLSCREEN.
 */
package ru.privalix.app.helpers.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

public final class SystemUiHiderBase extends SystemUiHider {

    /**
     * Starts true and changes only in hide and show, so it reflects the last call rather than what
     * the system displays.
     */
    private boolean isVisible = true;

    public SystemUiHiderBase(Activity activity, View anchorView, int flags) {
        super(activity, anchorView, flags);
    }

    @Override
    public void setup() {
        // With bit 1 set, the window layout is left as is; otherwise both flags are passed as
        // value and mask, so other window flags stay untouched.
        if ((getMFlags() & 1) != 0) {
            return;
        }
        getMActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        );
    }

    @Override
    public boolean isVisible() {
        return isVisible;
    }

    @Override
    public void hide() {
        if ((getMFlags() & 2) != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                final WindowInsetsController windowInsetsController =
                        getMActivity().getWindow().getInsetsController();
                if (windowInsetsController != null) {
                    windowInsetsController.hide(
                            WindowInsets.Type.statusBars()
                    );
                }
            } else {

                getMActivity().getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                );
            }
        }
        // The listener runs before isVisible is updated, so a listener calling isVisible() still
        // sees the old value.
        if (mOnVisibilityChangeListener != null) {
            mOnVisibilityChangeListener.onVisibilityChange(false);
        }
        isVisible = false;
    }

    @Override
    public void show() {
        if ((getMFlags() & 2) != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                final WindowInsetsController windowInsetsController =
                        getMActivity().getWindow().getInsetsController();
                if (windowInsetsController != null) {
                    windowInsetsController.show(
                            WindowInsets.Type.statusBars()
                    );
                }
            } else {
                // A value of 0 with FLAG_FULLSCREEN as the mask clears only that flag.
                getMActivity().getWindow().setFlags(
                        0,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                );
            }
        }
        if (mOnVisibilityChangeListener != null) {
            mOnVisibilityChangeListener.onVisibilityChange(true);
        }
        isVisible = true;
    }

}
