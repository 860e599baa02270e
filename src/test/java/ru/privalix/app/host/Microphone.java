package ru.privalix.app.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The host's microphone, which this machine lacks (registered in robolectric.properties): Robolectric's
 * MediaRecorder records nothing, so at stop this one writes a plain clip made on the spot to the
 * output file (ADTS frame headers with empty frames, one per 1/40 s recorded; a video clip puts
 * them in an MP4 file's media box), as a phone's recorder would leave its clip there. devices()
 * gives the phone its back camera's recording profile, which the app asks for before it records,
 * and a front camera for Camera2.
 */
@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {
    private long started;

    static void devices() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW, ShadowCamcorderProfile.createProfile(
                30, CamcorderProfile.QUALITY_LOW, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                56000, 15, 176, 144, MediaRecorder.AudioEncoder.AAC, 12200, 8000, 1));
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        try {
            if (cameras.getCameraIdList().length == 0) { // a relaunch finds it there
                shadowOf(cameras).addCamera("1", front);
            }
        } catch (CameraAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    @Override
    protected void start() {
        super.start();
        started = System.currentTimeMillis();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        if (getOutputPath() == null) {
            return;
        }
        long frames = Math.max(1, (System.currentTimeMillis() - started) / 25);
        byte[] header = {(byte) 0xFF, (byte) 0xF1, 0x50, 0x40, 0x00, (byte) 0xFF, (byte) 0xFC};
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(getOutputPath()))) {
            if (getOutputFormat() == MediaRecorder.OutputFormat.MPEG_4) {
                out.writeInt(16);
                out.writeBytes("ftypisom");
                out.writeInt(0);
                out.writeInt((int) (8 + frames * header.length));
                out.writeBytes("mdat");
            }
            for (long i = 0; i < frames; i++) {
                out.write(header);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
