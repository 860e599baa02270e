package ru.privalix.app.sdk;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.yuyakaido.android.cardstackview.CardStackLayoutManager;
import com.yuyakaido.android.cardstackview.CardStackListener;
import com.yuyakaido.android.cardstackview.CardStackView;
import com.yuyakaido.android.cardstackview.Direction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
// The stand-ins alone, without the app's own Application (which needs the backend).
@org.robolectric.annotation.Config(application = android.app.Application.class)
/** Checks the SDK stand-ins in stubs/java behave as they say: no ad, no camera, a token, FCM delivery. */
public class SdkStandInsTest {
    @Test
    public void remoteMessageAndToken() {
        RemoteMessage m = new RemoteMessage.Builder("x@fcm").addData("title", "T").addData("receiver_id", "5").build();
        Map<String, String> d = m.getData();
        assertEquals("T", d.get("title"));
        assertEquals(2, d.size());
        Task<String> t = FirebaseMessaging.getInstance().getToken();
        assertTrue(t.isSuccessful());
        assertNotNull(t.getResult());
    }

    static class Svc extends FirebaseMessagingService {
        static RemoteMessage got;
        @Override public void onMessageReceived(RemoteMessage remoteMessage) { got = remoteMessage; }
    }

    @Test
    public void serviceGetsMessageFromIntent() {
        Intent i = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        i.putExtra("message", "hello");
        i.putExtra("google.message_id", "1");
        Robolectric.buildService(Svc.class, i).create().startCommand(0, 1);
        assertEquals("hello", Svc.got.getData().get("message"));
        assertNull(Svc.got.getData().get("google.message_id"));
    }

    @Test
    public void interstitialNoFill() {
        final LoadAdError[] err = new LoadAdError[1];
        InterstitialAd.load(RuntimeEnvironment.getApplication(), "id", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override public void onAdFailedToLoad(LoadAdError e) { err[0] = e; }
        });
        ShadowLooper.idleMainLooper();
        assertEquals(AdRequest.ERROR_CODE_NO_FILL, err[0].getCode());
    }

    @Test
    public void cameraCaptureFailsWithoutCamera() throws Exception {
        com.google.common.util.concurrent.ListenableFuture<androidx.camera.lifecycle.ProcessCameraProvider> future =
                androidx.camera.lifecycle.ProcessCameraProvider.getInstance(RuntimeEnvironment.getApplication());
        final boolean[] ran = new boolean[1];
        future.addListener(() -> ran[0] = true, Runnable::run);
        assertTrue(ran[0]);
        androidx.camera.core.ImageCapture capture = new androidx.camera.core.ImageCapture.Builder().setTargetRotation(0).build();
        future.get().bindToLifecycle(null, new androidx.camera.core.CameraSelector.Builder().requireLensFacing(1).build(),
                new androidx.camera.core.Preview.Builder().build(), capture);
        final androidx.camera.core.ImageCaptureException[] error = new androidx.camera.core.ImageCaptureException[1];
        capture.takePicture(new androidx.camera.core.ImageCapture.OutputFileOptions.Builder(new java.io.File("x.jpg")).build(), Runnable::run,
                new androidx.camera.core.ImageCapture.OnImageSavedCallback() {
                    public void onImageSaved(androidx.camera.core.ImageCapture.OutputFileResults r) { fail("no camera here"); }
                    public void onError(androidx.camera.core.ImageCaptureException e) { error[0] = e; }
                });
        assertNotNull(error[0]);
    }

    @Test
    public void cardStackSwipes() {
        final List<String> events = new ArrayList<>();
        CardStackView view = new CardStackView(RuntimeEnvironment.getApplication());
        CardStackLayoutManager lm = new CardStackLayoutManager(RuntimeEnvironment.getApplication(), new CardStackListener() {
            public void onCardDragging(Direction d, float r) {}
            public void onCardSwiped(Direction d) { events.add("swiped " + d); }
            public void onCardRewound() {}
            public void onCardCanceled() {}
            public void onCardAppeared(View v, int p) {}
            public void onCardDisappeared(View v, int p) { events.add("gone " + p); }
        });
        view.setLayoutManager(lm);
        view.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p, int t) { return new RecyclerView.ViewHolder(new FrameLayout(p.getContext())) {}; }
            public void onBindViewHolder(RecyclerView.ViewHolder h, int pos) {}
            public int getItemCount() { return 3; }
        });
        view.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 500, 800);
        assertEquals(3, view.getChildCount());
        view.smoothScrollToPosition(lm.getTopPosition() + 1);
        assertEquals(1, lm.getTopPosition());
        assertTrue(events.toString(), events.contains("swiped Right"));
        assertTrue(events.toString(), events.contains("gone 0"));
    }
}
