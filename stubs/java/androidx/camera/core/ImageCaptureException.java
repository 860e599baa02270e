// Stand-in for androidx.camera.core.ImageCaptureException (CameraX camera-core, not served here).
package androidx.camera.core;

public class ImageCaptureException extends Exception {
    /**
     * Kept but never readable here; CameraX returns it from getImageCaptureError.
     */
    private final int imageCaptureError;

    public ImageCaptureException(int imageCaptureError, String message, Throwable cause) {
        super(message, cause);
        this.imageCaptureError = imageCaptureError;
    }
}
