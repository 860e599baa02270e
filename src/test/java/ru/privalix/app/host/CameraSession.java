package ru.privalix.app.host;

import android.hardware.camera2.impl.CameraCaptureSessionImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;

/**
 * A capture session of the phone's front camera (registered in robolectric.properties): Robolectric's
 * session has no abortCaptures, which the app calls when a recording stops. Its captures are never in
 * flight, so there is nothing to abort.
 */
@Implements(CameraCaptureSessionImpl.class)
public class CameraSession extends ShadowCameraCaptureSessionImpl {
    /**
     * Empty on purpose. The app's call when a recording stops must return without doing anything.
     */
    @Implementation
    protected void abortCaptures() {
    }
}
