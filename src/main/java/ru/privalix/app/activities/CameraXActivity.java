/*
 * Shows a CameraX preview and saves one photo to the path given in the launching intent's
 * "filename" extra. It finishes with RESULT_OK once the file is saved, and with RESULT_CANCELED on
 * cancel or denied permission. onCreate checks login, finds the views, sets their labels and
 * requests permissions. A grant calls startCamera, which gets the camera provider asynchronously
 * and passes it to bindPreview; bindPreview binds the use cases and installs the capture and
 * camera-switch handlers. The cancel handler exists only between onResume and onPause, and
 * language-change events relabel the buttons while the activity is registered between onStart and
 * onStop.
 */
package ru.privalix.app.activities;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.privalix.app.R;
import ru.privalix.app.events.ChangeLanguagePagesEvent;
import ru.privalix.app.helpers.AnalyticsHelper;
import ru.privalix.app.helpers.ApplicationHelper;
import ru.privalix.app.helpers.AuthHelper;
import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.helpers.MessagesHelper;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.helpers.utils.GrantHelper;
import ru.privalix.app.helpers.utils.Utils;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;


public final class CameraXActivity extends AppCompatActivity {
    private Button cancelView;
    private Button captureButton;
    /**
     * Single-thread executor that runs takePicture's save callbacks off the main thread, which is
     * why onImageSaved posts back to the main looper before touching the activity.
     */
    private final Executor executor;
    /**
     * Destination path read from the "filename" extra; while it is null the capture button does
     * nothing.
     */
    private String fileName;
    private PreviewView mPreviewView;
    /**
     * CameraX lens constant for CameraSelector; it starts at 0 (LENS_FACING_FRONT) because int
     * fields default to zero, and the change button switches it to 1 (LENS_FACING_BACK) and back.
     */
    private int lensFacing;
    private Button changeView;

    public CameraXActivity() {
        ExecutorService executorService;
        executorService = Executors.newSingleThreadExecutor();
        this.executor = executorService;
    }

    /**
     * Attaches (true) or clears (false) the cancel listener; onResume and onPause call it, so the
     * handler only exists while the activity is in the foreground.
     */
    private final void addOrDeleteEvents(boolean boo) {
        if (boo) {
            View view = this.cancelView;
            if (view != null) {
                view.setOnClickListener(clicked -> addOrDeleteEvents$lambda$3(this, clicked));
            }
        } else {
            View view = this.cancelView;
            if (view != null) {
                view.setOnClickListener(null);
            }
        }
    }

    /**
     * Result code 0 is RESULT_CANCELED, telling the caller no photo was taken.
     */
    private static final void addOrDeleteEvents$lambda$3(CameraXActivity cameraXActivity, View view) {
        cameraXActivity.setResult(0);
        cameraXActivity.finish();
    }

    /**
     * Returns false at the first permission whose check is not PERMISSION_GRANTED (0), so true
     * needs both camera and write-storage granted.
     */
    private final boolean allPermissionsGranted() {
        String[] permissions = {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
        for (int i = 0; i < 2; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the use cases for the current lensFacing and binds them to this activity's lifecycle,
     * so CameraX opens and closes the camera with it. Capture rotation is read from the display at
     * bind time: on API 30+ from getDisplay, where a null display gives rotation 0, and below that
     * from the WindowManager's default display.
     */
    private final void bindPreview(ProcessCameraProvider cameraProvider) {
        Preview.Builder previewBuilder = new Preview.Builder();
        Preview preview = previewBuilder.build();
        CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(this.lensFacing).build();
        ImageAnalysis imageAnalysis = new ImageAnalysis.Builder().build();
        ImageCapture.Builder captureBuilder = new ImageCapture.Builder();
        if (Build.VERSION.SDK_INT >= 30) {
            Display display = getDisplay();
            int rotation = display != null ? display.getRotation() : 0;
            captureBuilder.setTargetRotation(rotation);
        } else {
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            captureBuilder.setTargetRotation(rotation);
        }
        ImageCapture imageCapture = captureBuilder.build();
        PreviewView previewView = this.mPreviewView;
        // If the preview view was not found, the surface provider is null and the preview has no
        // surface to draw into.
        preview.setSurfaceProvider(previewView != null ? previewView.getSurfaceProvider() : null);
        cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis, imageCapture);
        View view = this.captureButton;
        if (view != null) {
            // Each tap starts a capture into fileName. The activity stays open until saving
            // succeeds; a capture error is only printed, so the user can tap again.
            view.setOnClickListener(view1 -> {
                String string = CameraXActivity.this.fileName;
                if (string == null) {
                    return;
                }
                File file = new File(string);
                ImageCapture.OutputFileOptions outputOptions = new ImageCapture.OutputFileOptions.Builder(file).build();
                imageCapture.takePicture(outputOptions, CameraXActivity.this.executor, new ImageCapture.OnImageSavedCallback() {
                    @Override
                    public void onError(ImageCaptureException error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
                        // The callback runs on the single-thread executor, so the result and
                        // finish are posted to the main looper; -1 is RESULT_OK.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(() -> {
                            CameraXActivity.this.setResult(-1);
                            CameraXActivity.this.finish();
                        });
                    }
                });
            });
        }
        View view2 = this.changeView;
        if (view2 != null) {
            // Any value other than 0 becomes 0, and 0 becomes 1, so taps alternate front (0), back
            // (1), front (0). Everything is unbound before bindPreview runs again, so the new
            // selector's camera replaces the old one. The rebind also replaces both click
            // listeners, so the capture handler then uses the new ImageCapture. If the rebind
            // throws, the exception is ignored and no camera stays bound.
            view2.setOnClickListener(view12 -> {
                CameraXActivity activity = CameraXActivity.this;
                int newLensFacing = 0;
                if (activity.lensFacing == 0) {
                    newLensFacing = 1;
                }
                activity.lensFacing = newLensFacing;
                try {
                    cameraProvider.unbindAll();
                    CameraXActivity.this.bindPreview(cameraProvider);
                } catch (Exception unused) {
                }
            });
        }
    }

    /**
     * Buttons extend TextView, hence the TextView locals. onMessageEvent reruns this method so the
     * labels follow a language change without recreating the activity.
     */
    private final void setTexts() {
        TextView textView = this.captureButton;
        if (textView != null) {
            textView.setText(LanguagePages.get("save"));
        }
        TextView textView2 = this.cancelView;
        if (textView2 != null) {
            textView2.setText(LanguagePages.get("cancel"));
        }
        TextView textView3 = this.changeView;
        if (textView3 != null) {
            textView3.setText(LanguagePages.get("change"));
        }
    }

    /**
     * Must run after setContentView; an id missing from the layout leaves its field null, and each
     * later use checks for that.
     */
    private final void setupUI() {
        this.mPreviewView = (PreviewView) findViewById(R.id.previewView);
        this.captureButton = (Button) findViewById(R.id.save);
        this.cancelView = (Button) findViewById(R.id.cancel);
        this.changeView = (Button) findViewById(R.id.change);
    }

    /**
     * getInstance completes asynchronously. The listener runs on the main executor, so binding
     * happens on the main thread, where bindToLifecycle must be called.
     */
    private final void startCamera() {
        ListenableFuture<ProcessCameraProvider> providerFuture = ProcessCameraProvider.getInstance(this);
        providerFuture.addListener(() -> startCamera$lambda$0(providerFuture, this), ContextCompat.getMainExecutor(this));
    }

    /**
     * Runs only after the future is done, so get() returns without blocking. A failed provider
     * lookup is ignored, and the screen stays without a preview.
     */
    private static final void startCamera$lambda$0(ListenableFuture<ProcessCameraProvider> cameraProviderFuture, CameraXActivity cameraXActivity) {
        try {
            Object obj = cameraProviderFuture.get();
            cameraXActivity.bindPreview((ProcessCameraProvider) obj);
        } catch (ExecutionException | InterruptedException unused) {
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.camerax);
        // A user who is not logged in is sent to login and all camera setup is skipped; onStart
        // and onResume repeat this check.
        if (!AuthHelper.INSTANCE.isLogged()) {
            NavigationHelper.login(this);
            return;
        }
        setupUI();
        setTexts();
        Bundle extras = getIntent().getExtras();
        String str = null;
        if (extras != null) {
            str = extras.getString("filename");
        }
        this.fileName = str;
        CharSequence charSequence = str;
        // finish() only schedules closing, so execution still continues into the permission
        // request below.
        if ((charSequence == null || charSequence.length() == 0) == true) {
            setResult(0);
            finish();
        }
        ArrayList arrayList = new ArrayList();
        // Runtime permissions exist from API 23. Write-storage is requested only below API 30, so
        // API 30+ asks for CAMERA alone, and below API 23 the array passed on is empty.
        if (Build.VERSION.SDK_INT >= 23) {
            if (Build.VERSION.SDK_INT < 30) {
                arrayList.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }
            arrayList.add("android.permission.CAMERA");
        }
        // Callback for GrantHelper taking (granted, message); the generic invoke unboxes its
        // arguments and forwards them to the typed overload.
        final class CameraXActivity$onCreate$1 extends Lambda implements Function2 {
            CameraXActivity$onCreate$1() {
                super(2);
            }

            @Override
            public Object invoke(Object grantedArg, Object messageArg) {
                invoke(((Boolean) grantedArg).booleanValue(), (String) messageArg);
                return Unit.INSTANCE;
            }

            /**
             * A grant starts the camera. A denial queues the message with MessagesHelper, when an
             * instance exists, and finishes cancelled, unless the activity is already destroyed.
             */
            public final void invoke(boolean granted, String message) {
                if (granted) {
                    CameraXActivity.this.startCamera();
                } else if (!CameraXActivity.this.isDestroyed()) {
                    MessagesHelper instance = MessagesHelper.Companion.getInstance();
                    if (instance != null) {
                        instance.add(message);
                    }
                    CameraXActivity.this.setResult(0);
                    CameraXActivity.this.finish();
                }
            }
        }
        GrantHelper.INSTANCE.permissions(this, (String[]) arrayList.toArray(new String[0]), new CameraXActivity$onCreate$1());
    }

    @Override
    public void onPause() {
        super.onPause();
        ApplicationHelper companion = ApplicationHelper.Companion.getInstance();
        if (companion != null) {
            // Clears the current-activity reference that onResume set, so it points to this screen
            // only while it is resumed.
            companion.setActivity(null);
        }
        try {
            addOrDeleteEvents(false);
        } catch (Exception unused) {
        }
        Utils.hideKeyboard(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!AuthHelper.INSTANCE.isLogged()) {
            NavigationHelper.login(this);
            return;
        }
        ApplicationHelper companion = ApplicationHelper.Companion.getInstance();
        if (companion != null) {
            companion.setActivity(this);
        }
        try {
            addOrDeleteEvents(true);
        } catch (Exception unused) {
        }
        Utils.hideKeyboard(this);
        AnalyticsHelper.trackActivity(CameraXActivity.class.getCanonicalName());
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!AuthHelper.INSTANCE.isLogged()) {
            NavigationHelper.login(this);
            return;
        }
        try {
            // EventBus throws if this subscriber is already registered; that case is ignored.
            EventBus.getDefault().register(this);
        } catch (Exception unused) {
        }
        FirebaseAppIndex.getInstance(this).update(AnalyticsHelper.getFirebaseIndexable(this));
        FirebaseUserActions.getInstance(this).start(AnalyticsHelper.getFirebaseAction(this));
    }

    @Override
    public void onStop() {
        // Ends the Firebase user action that onStart started, before calling super.onStop.
        FirebaseUserActions.getInstance(this).end(AnalyticsHelper.getFirebaseAction(this));
        super.onStop();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception unused) {
        }
    }

    /**
     * Delivered on the main thread, so setTexts can update the views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onMessageEvent(ChangeLanguagePagesEvent changeLanguagePagesEvent) {
        setTexts();
    }
}
