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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's microphone, which this machine lacks (registered in robolectric.properties): Robolectric's
 * MediaRecorder records nothing, so at stop this one writes a plain clip made on the spot to the
 * output file (ADTS frame headers with empty frames, one per 1/40 s recorded; a video clip puts
 * them in an MP4 file's media box), as a phone's recorder would leave its clip there. devices()
 * gives the phone its back camera's recording profile, which the app asks for before it records,
 * a front camera for Camera2, and a media player that knows how long a clip lasts (clip).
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
            // Camera ids outlive a relaunch, and adding id "1" a second time is skipped.
            if (cameras.getCameraIdList().length == 0) { // a relaunch finds it there
                shadowOf(cameras).addCamera("1", front);
            }
        } catch (CameraAccessException e) {
            throw new IllegalStateException(e);
        }
        // Installed statically, so every data source any MediaPlayer opens is timed by clip().
        ShadowMediaPlayer.setMediaInfoProvider(Microphone::clip);
    }

    @Implementation
    @Override
    protected void start() {
        super.start();
        // Wall-clock start; stop() turns the elapsed time into the clip's length.
        started = System.currentTimeMillis();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        // Without an output path there is no file to fill, so only the base stop runs.
        if (getOutputPath() == null) {
            return;
        }
        // One frame per 25 ms of wall-clock time, so 40 frames a second: a 2000 ms recording gives
        // 80 frames. The minimum of one keeps a stop right after start from writing an empty clip.
        byte[] clip = adts(Math.max(1, (System.currentTimeMillis() - started) / 25));
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(getOutputPath()))) {
            if (getOutputFormat() == MediaRecorder.OutputFormat.MPEG_4) {
                // ftyp box of 16 bytes: its size, type, brand "isom" and a zero minor version. The
                // mdat size counts its own 8-byte header plus the clip.
                out.writeInt(16);
                out.writeBytes("ftypisom");
                out.writeInt(0);
                out.writeInt(8 + clip.length);
                out.writeBytes("mdat");
            }
            out.write(clip);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A clip of empty AAC frames in ADTS headers (44.1 kHz, 1024 samples a frame). */
    public static byte[] adts(long frames) {
        byte[] header = {(byte) 0xFF, (byte) 0xF1, 0x50, 0x40, 0x00, (byte) 0xFF, (byte) 0xFC};
        byte[] clip = new byte[(int) frames * header.length];
        for (int i = 0; i < frames; i++) {
            System.arraycopy(header, 0, clip, i * header.length, header.length);
        }
        return clip;
    }

    /**
     * The phone's media player: a clip at a URL or path lasts as long as its ADTS frames (1024 samples
     * each at the frame's sample rate); one it cannot read gets no media info, which Robolectric refuses.
     */
    static ShadowMediaPlayer.MediaInfo clip(DataSource source) {
        String where = ReflectionHelpers.getField(source, "dataSource");
        byte[] data;
        // URLs starting with "http" are fetched; anything else is read as a file path.
        try (InputStream in = where.startsWith("http") ? new URL(where).openStream() : new FileInputStream(where)) {
            data = in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
        int[] rates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
        long millis = 0;
        // Reads frames while a full 7-byte header fits and the 12-bit sync word is present; the
        // first byte pair without it ends the clip.
        for (int i = 0; i + 7 <= data.length && (data[i] & 0xFF) == 0xFF && (data[i + 1] & 0xF0) == 0xF0; ) {
            int rate = (data[i + 2] >> 2) & 0xF;
            // Sample-rate indexes 13 to 15 have no rate in the ADTS table, so parsing stops there.
            if (rate >= rates.length) {
                break;
            }
            // Integer milliseconds per frame: 1024 * 1000 / 44100 = 23, so the sum runs slightly
            // short of the exact length.
            millis += 1024 * 1000L / rates[rate];
            // Advances by the 13-bit frame length. A length under 7 is raised to the header size
            // so the loop always moves forward.
            i += Math.max(7, ((data[i + 3] & 3) << 11) | ((data[i + 4] & 0xFF) << 3) | ((data[i + 5] & 0xFF) >> 5));
        }
        return new ShadowMediaPlayer.MediaInfo((int) millis, 0);
    }
}
