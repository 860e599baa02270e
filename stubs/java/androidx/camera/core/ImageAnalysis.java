// Stand-in for androidx.camera.core.ImageAnalysis (CameraX camera-core, not served here).
package androidx.camera.core;

/**
 * No analyzer can be set here, so no frame is ever analysed.
 */
public final class ImageAnalysis extends UseCase {
    ImageAnalysis() {
    }

    public static final class Builder {
        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
