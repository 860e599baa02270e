// Stand-in for androidx.camera.core.CameraSelector (CameraX camera-core, not served here).
package androidx.camera.core;

public final class CameraSelector {
    private final Integer lensFacing;

    CameraSelector(Integer lensFacing) {
        // The lens facing is only stored; nothing here uses it to pick a camera, as CameraX does.
        this.lensFacing = lensFacing;
    }

    public static final class Builder {
        private Integer lensFacing;

        public Builder requireLensFacing(int lensFacing) {
            this.lensFacing = lensFacing;
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector(lensFacing);
        }
    }
}
