// Stand-in for androidx.camera.core.Camera (CameraX camera-core, not served here): the handle
// ProcessCameraProvider.bindToLifecycle returns.
package androidx.camera.core;

/**
 * Empty, unlike the CameraX interface, which offers getCameraInfo and getCameraControl.
 */
public interface Camera {
}
