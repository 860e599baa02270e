// Stand-in for androidx.camera.core.UseCase (CameraX camera-core, not served here): base of Preview,
// ImageAnalysis and ImageCapture.
package androidx.camera.core;

public abstract class UseCase {
}
