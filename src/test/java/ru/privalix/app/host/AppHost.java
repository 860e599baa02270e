package ru.privalix.app.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginClient;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.internal.CreatorImpl;
import backend.Shop;
import backend.Social;
import ru.privalix.app.helpers.SettingsHelper;

/**
 * The host's part of running the app under Robolectric, as Android would on a phone: starts the
 * backend replacement, launches the launcher activity, follows each activity the app starts and
 * finishes (handing results back), and plays steps a person would do. Robolectric creates the
 * Application from the manifest before this runs.
 */
public final class AppHost {
    /**
     * The started activities, top first; kept in step with requests, both pushed and popped
     * together.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * For each activity on the stack, the intent that started it for a result, or an empty intent
     * (no component) when no result goes back.
     */
    private final Deque<Intent> requests = new ArrayDeque<>();
    private String[] googleAccount;
    private final File projectDir;
    private Backend backend;
    /**
     * How many shown toasts screen() has printed, so each toast is printed once.
     */
    private int toastsSeen;

    public AppHost(File projectDir) {
        this.projectDir = projectDir;
        // The Facebook account is static; cleared so one test's account does not carry into the
        // next.
        FacebookGraph.account = null;
    }

    public File projectDir() {
        return projectDir;
    }

    public Backend backend() {
        return backend;
    }

    public void startBackend() throws IOException {
        backend = Backend.startFrom(projectDir);
    }

    public void stopBackend() {
        if (backend != null) {
            backend.stop();
            backend = null;
        }
    }

    /** Launches the manifest's launcher activity (MAIN / LAUNCHER). */
    public Activity launch() {
        CreatorImpl.install(); // the phone's Play services maps module
        Microphone.devices();
        // as on a phone, each screen gets its own context on the display (CameraX asks it for the
        // display's rotation)
        System.setProperty("robolectric.createActivityContexts", "true");
        // Used only when the package manager finds no launch intent for the package.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(
                RuntimeEnvironment.getApplication().getPackageName());
        // No request: the launcher hands no result back.
        start(launcher != null ? launcher : main, null);
        idle();
        return current();
    }

    /** Closes every screen, as when the user leaves the app, and opens it again from the launcher. */
    public Activity relaunch() {
        return relaunch(null);
    }

    /**
     * The same, with extras on the launcher's intent: the system opens the launcher with a push's
     * data when the user taps a push shown while the app was not running.
     */
    public Activity relaunch(Map<String, String> extras) {
        // Both stacks are popped together, top first, each screen paused, stopped and destroyed in
        // turn.
        while (!stack.isEmpty()) {
            stack.pop().pause().stop().destroy();
            requests.pop();
        }
        if (extras == null) {
            return launch();
        }
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(
                RuntimeEnvironment.getApplication().getPackageName());
        // The extras go on the launch intent itself, as the system delivers a tapped push's data.
        for (Map.Entry<String, String> e : extras.entrySet()) {
            launcher.putExtra(e.getKey(), e.getValue());
        }
        start(launcher, null);
        idle();
        return current();
    }

    /**
     * A push as Firebase delivers it: the data payload handed to the app's messaging service (the
     * service the manifest declares for com.google.firebase.MESSAGING_EVENT).
     */
    @SuppressWarnings("unchecked")
    public void push(Map<String, String> data) {
        // The package keeps the lookup to the app's own service.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo service = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        for (Map.Entry<String, String> e : data.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        try {
            // Created, given one start command, then destroyed: the service lives only for this
            // push.
            Robolectric.buildService((Class<? extends Service>) Class.forName(service.serviceInfo.name), intent)
                    .create().startCommand(0, 1).destroy();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no service " + service.serviceInfo.name, e);
        }
        idle();
    }

    /** Taps the newest notification shown (or the one with that id): its intent starts, it closes. */
    public void tapNotification(Integer id) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        android.service.notification.StatusBarNotification[] shown = shadowOf(nm).getActiveNotifications();
        android.service.notification.StatusBarNotification tapped = null;
        for (android.service.notification.StatusBarNotification n : shown) {
            // With no id, keeps the latest post time (a tie goes to the later in the list); with
            // an id, the last one with that id.
            if (id == null ? tapped == null || n.getPostTime() >= tapped.getPostTime() : n.getId() == id) {
                tapped = n;
            }
        }
        if (tapped == null) {
            throw new IllegalStateException("no notification is shown");
        }
        try {
            tapped.getNotification().contentIntent.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
        // Only auto-cancel notifications close when tapped; others stay shown.
        if ((tapped.getNotification().flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0) {
            nm.cancel(tapped.getTag(), tapped.getId());
        }
        idle();
    }

    /**
     * A request to the backend made as another user (its e-mail): logs in as that user and posts
     * the form to the API path. A value "@e-mail" stands for that user's id. Gives the reply.
     */
    public String backendAs(String email, String path, Map<String, String> form) throws IOException {
        // The API address comes from the app's own strings, so the request reaches the same
        // backend the app calls.
        String[] site = Backend.siteSetting(new File(projectDir, "src/main/res/values/strings.xml"));
        String api = "http://" + site[0] + site[1];
        Map<String, String> login = new LinkedHashMap<>();
        login.put("email", email);
        // The store's password for that user, so any test user can be logged in as.
        login.put("password", backend.store.userByEmail(email).password);
        Map<?, ?> reply = new com.google.gson.Gson().fromJson(post(api + "/get_token", login), Map.class);
        Map<String, String> params = new LinkedHashMap<>();
        // Every request carries the token get_token returned under data.token.
        params.put("token", String.valueOf(((Map<?, ?>) reply.get("data")).get("token")));
        for (Map.Entry<String, String> e : form.entrySet()) {
            String v = e.getValue();
            params.put(e.getKey(), v.startsWith("@") ? String.valueOf(backend.store.userByEmail(v.substring(1)).id) : v);
        }
        String answer = post(api + path, params);
        // Lets the app's pending work run after the backend changed.
        idle();
        return answer;
    }

    private static String post(String url, Map<String, String> form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            // Pairs joined by '&', keys and values URL-encoded as UTF-8: {a=1, b=x y} gives
            // "a=1&b=x+y".
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // A status other than 200 comes back as text such as "HTTP 404" rather than an exception,
        // so a script prints it.
        if (c.getResponseCode() != 200) {
            c.disconnect();
            return "HTTP " + c.getResponseCode();
        }
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    /** A step's form "k=v&k=v" as a map (values as written, '&' and '=' not escaped). */
    static Map<String, String> form(String text) {
        Map<String, String> out = new LinkedHashMap<>();
        // Example: "a=1&b=x=y" gives a=1 and b="x=y"; a pair with no '=' or an empty key is
        // dropped; keys are trimmed, values not.
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(pair.substring(0, eq).trim(), pair.substring(eq + 1));
            }
        }
        return out;
    }

    /** Logs in through the login screen the splash opens. */
    public void logIn(String email, String password) {
        tap("login");
        type("email", email);
        type("password", password);
        tap("email_sign_in_button");
    }

    /** Launches the app, logs in and opens it again with the welcome wizard taken as done. */
    public void enter(String email) {
        launch();
        logIn(email, "secret1");
        // Set before the relaunch so the new start skips the welcome wizard.
        SettingsHelper.INSTANCE.setWelcomeDone(true);
        relaunch();
    }

    public Activity current() {
        // null when no activity is open.
        return stack.isEmpty() ? null : stack.peek().get();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, Intent request) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            intent = new Intent(intent);
            component = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
            if (component == null) {
                return; // an outside app (browser, settings): nothing here handles it
            }
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity " + component.getClassName(), e);
        }
        if (!stack.isEmpty()) {
            // The screen below pauses and stops before the new one is created.
            stack.peek().pause().stop();
        }
        // A start that clears the task destroys every screen below it, with their requests.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                stack.pop().destroy();
                requests.pop();
            }
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).create();
        // a phone lays the new screen out in its first frame, long before a reply from the network
        frame(c.get());
        // Brought fully to the front: started, resumed, made visible and marked top-resumed.
        c.start().postCreate(null).resume().visible().topActivityResumed(true);
        // A location set earlier reaches each new screen too, since each has its own context.
        if (phoneLocation != null) {
            locate(c.get(), phoneLocation);
        }
        stack.push(c);
        // An empty intent (no component) means no result goes back when this screen finishes.
        requests.push(request == null ? new Intent() : request);
    }

    private static void frame(Activity a) {
        View decor = a.getWindow().getDecorView();
        android.util.DisplayMetrics display = a.getResources().getDisplayMetrics();
        // The display's exact size, so views have real sizes before any reply arrives.
        decor.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, display.widthPixels, display.heightPixels);
    }

    /** Runs the main looper and waits for network replies until the app is quiet; follows activities. */
    public void idle() {
        // Returns once 1.5 s pass with nothing moving, or after 15 s at most even if still busy.
        long quietSince = System.currentTimeMillis();
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            // Checked before idling, since idling empties the queue.
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            busy |= follow();
            // Handing over a surface counts as busy: its listener may start more work.
            busy |= !stack.isEmpty() && display(current(), current().getWindow().getDecorView());
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 1500) {
                return;
            }
            // Real time passes so replies from other threads can arrive.
            sleep(30);
        }
    }

    /**
     * The phone's display: a TextureView that shows gets its surface when it is first drawn, and its
     * listener hears of it. Here nothing draws in hardware, so the host hands the surface over.
     */
    private static boolean display(Activity a, View v) {
        if (v instanceof TextureView) {
            TextureView texture = (TextureView) v;
            // Hidden views and ones that already have a surface are skipped, so each gets one
            // surface once.
            if (!v.isShown() || texture.getSurfaceTexture() != null) {
                return false;
            }
            if (v.getWidth() == 0) {
                frame(a); // shown since the last frame: laid out before it is drawn
            }
            SurfaceTexture surface = new SurfaceTexture(false);
            texture.setSurfaceTexture(surface);
            if (texture.getSurfaceTextureListener() != null) {
                // The size passed is the laid-out size, after frame() when one was needed.
                texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, v.getWidth(), v.getHeight());
            }
            return true;
        }
        boolean given = false;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                given |= display(a, ((ViewGroup) v).getChildAt(i));
            }
        }
        return given;
    }

    /** Lets the app's clock run for seconds (delayed work such as the heartbeat), then idles. */
    public void waitSeconds(int seconds) {
        // Steps of 100 ms of the app's clock: 2 seconds is 20 steps, each also sleeping 20 ms of
        // real time and following new screens.
        for (int i = 0; i < seconds * 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            sleep(20);
            follow();
        }
        idle();
    }

    /** Starts what the current activity started and unwinds what finished; true when anything moved. */
    private boolean follow() {
        boolean moved = false;
        // At most 20 moves per call, so a chain of starts cannot hold the host forever.
        for (int guard = 0; guard < 20 && !stack.isEmpty(); guard++) {
            Activity top = current();
            ShadowActivity shadow = shadowOf(top);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                // a start for a result is listed twice: as a start and with its request code
                ShadowActivity.IntentForResult forResult = shadow.peekNextStartedActivityForResult();
                // Only the same intent (filterEquals: action, data, type, class, categories; not
                // extras) counts as the start for a result.
                boolean wantsResult = forResult != null && forResult.intent.filterEquals(started);
                if (wantsResult) {
                    // Consumed, so a later pass does not match it again.
                    shadow.getNextStartedActivityForResult();
                }
                if (started.getComponent() != null && started.getComponent().getClassName().equals(SignInHubActivity.class.getName())) {
                    googleSignIn(top, started);
                    moved = true;
                    // Neither sign-in screen goes on the stack; the host answers the current
                    // screen at once.
                    continue;
                }
                if (started.getComponent() != null && started.getComponent().getClassName().equals(FacebookActivity.class.getName())) {
                    facebookLogin(top, started);
                    moved = true;
                    continue;
                }
                // Passing the intent as the request marks that a result must go back when it
                // finishes.
                start(started, wantsResult ? started : null);
                moved = true;
                continue;
            }
            if (top.isFinishing()) {
                ActivityController<? extends Activity> done = stack.pop();
                Intent request = requests.pop();
                // Result code and data are read before the screen is destroyed.
                int code = shadow.getResultCode();
                Intent data = shadow.getResultIntent();
                done.pause().stop().destroy();
                if (!stack.isEmpty()) {
                    Activity back = current();
                    // Only a start for a result gets one back; a plain start has an empty request.
                    if (request.getComponent() != null) {
                        shadowOf(back).receiveResult(request, code, data);
                    }
                    // The screen below returns to the front: restarted, started, resumed.
                    stack.peek().restart().start().resume();
                }
                moved = true;
                continue;
            }
            break;
        }
        return moved;
    }

    /**
     * Google's sign-in screen: on a phone the sign-in library's hub screen hands over to Play
     * services, which this machine lacks. The host answers as that screen does: with the phone's
     * Google account when one is set (the id Google gives it is made from its e-mail), else cancelled.
     */
    private void googleSignIn(Activity top, Intent request) {
        Intent data = null;
        int code = Activity.RESULT_CANCELED;
        if (googleAccount != null) {
            // The e-mail's hashCode as unsigned decimal, so the same e-mail always gets the same
            // id.
            String id = Integer.toUnsignedString(googleAccount[0].hashCode());
            // "Given Family" gives given name Given and family name Family; a one-word name leaves
            // the family name null.
            String[] names = googleAccount[1].split(" ", 2);
            GoogleSignInAccount account = GoogleSignInAccount.zaa(id, "token-" + id, googleAccount[0], googleAccount[1], names[0],
                    names.length > 1 ? names[1] : null, null, System.currentTimeMillis() / 1000 + 3600, id, new HashSet<>());
            data = new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
            code = Activity.RESULT_OK;
        }
        // Cancelled when no Google account was put on the phone.
        shadowOf(top).receiveResult(request, code, data);
    }

    /**
     * Facebook's login screen (the SDK's FacebookActivity, which would sign in on Facebook's site):
     * the host answers with the SDK's own success result, an access token for the Facebook account
     * the `facebook` step put on the phone with the permissions asked for, else cancelled.
     */
    private void facebookLogin(Activity top, Intent request) {
        Intent data = null;
        int code = Activity.RESULT_CANCELED;
        String[] account = FacebookGraph.account;
        if (account != null) {
            // The login request the SDK packed into the screen's intent; its permissions are
            // granted as asked.
            LoginClient.Request login = request.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
            long now = System.currentTimeMillis();
            // Valid for an hour from now; the token text is built from the account's user id.
            AccessToken token = new AccessToken("token-" + account[0], FacebookSdk.getApplicationId(), account[0],
                    login.getPermissions(), null, null, AccessTokenSource.WEB_VIEW, new java.util.Date(now + 3600_000L),
                    new java.util.Date(now), null);
            data = new Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(login, token));
            code = Activity.RESULT_OK;
        }
        shadowOf(top).receiveResult(request, code, data);
    }

    // ---- the steps a person does ---------------------------------------------------------------

    /** Puts a Facebook account on the phone (its user id, e-mail and "First Last"), which Facebook's login answers with. */
    public void facebook(String id, String email, String name) {
        String[] names = name.split(" ", 2);
        // Kept as id, e-mail, first, last; a one-word name leaves the last name empty.
        FacebookGraph.account = new String[] {id, email, names[0], names.length > 1 ? names[1] : ""};
    }

    /** Adds a Google account to the phone ("EMAIL Given Family"), which Google's sign-in screen offers. */
    public void google(String email, String name) {
        googleAccount = new String[] {email, name};
    }

    /** The dialog on top that still shows (a progress dialog shown and hidden over it is not). */
    private static Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Newest first; a dialog already dismissed is passed over.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    private View root() {
        Dialog dialog = topDialog();
        // A showing dialog's window, so lookups and taps reach its views rather than the screen
        // behind.
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return current().getWindow().getDecorView();
    }

    public View find(String idName) {
        int id = current().getResources().getIdentifier(idName, "id", current().getPackageName());
        // Falls back to the platform's ids when the app has none by that name.
        if (id == 0) {
            id = current().getResources().getIdentifier(idName, "id", "android");
        }
        // Visible views are searched first, then any view with the id in the root, then in the
        // activity itself.
        View v = id == 0 ? null : shown(root(), id);
        if (v == null && id != 0) {
            v = root().findViewById(id);
        }
        if (v == null && id != 0) {
            v = current().getWindow().getDecorView().findViewById(id);
        }
        if (v == null) {
            throw new IllegalStateException("no view '" + idName + "' on " + current().getClass().getSimpleName());
        }
        if (!v.getGlobalVisibleRect(new android.graphics.Rect())) {
            // pages of a pager repeat ids: the one on screen
            View shown = shownWithId(current().getWindow().getDecorView(), id);
            v = shown == null ? v : shown;
        }
        return v;
    }

    /** The first view of the tree, depth first, that matches (skipping hidden ones and their children when shownOnly). */
    private static View first(View v, boolean shownOnly, java.util.function.Predicate<View> match) {
        if (shownOnly && v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = first(((ViewGroup) v).getChildAt(i), shownOnly, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View shownWithId(View v, int id) {
        // Hidden branches are searched too, keeping only a view with an area on screen.
        return first(v, false, x -> x.getId() == id && x.getGlobalVisibleRect(new android.graphics.Rect()));
    }

    /** The first view with that id that is not hidden (a wizard keeps its other steps' views, hidden). */
    private static View shown(View v, int id) {
        return first(v, true, x -> x.getId() == id);
    }

    public void tap(String idName) {
        View v = find(idName);
        // performClick is false when no listener handled the click.
        if (!v.performClick()) {
            if (v instanceof Checkable && !(v instanceof android.widget.CompoundButton)) { // a CompoundButton toggled itself
                ((Checkable) v).toggle();
            } else if (firstEditText(v) != null) {
                firstEditText(v).performClick(); // a TextInputLayout whose EditText takes the click
            }
        }
        idle();
    }

    /** Taps row `row` (from 0) of a list, or the view `inner` within that row. */
    public void tapRow(String listId, int row, String inner) {
        rowView(listId, row, inner).performClick();
        idle();
    }

    public View rowView(String listId, int row, String inner) {
        View found = find(listId);
        if (!(found instanceof RecyclerView) && found instanceof ViewGroup) {
            // a frame holding a fragment whose list has the frame's id
            for (int i = 0; i < ((ViewGroup) found).getChildCount(); i++) {
                View list = ((ViewGroup) found).getChildAt(i);
                if (list instanceof RecyclerView && list.getId() == found.getId()) {
                    return row(list, row, inner);
                }
            }
        }
        if (!(found instanceof RecyclerView)) {
            // a plain layout (a strip of thumbnails, a column of sections): its child ROW
            View child = ((ViewGroup) found).getChildAt(row);
            if (child == null) {
                throw new IllegalStateException("no row " + row + " in " + listId);
            }
            return inner == null ? child
                    : child.findViewById(current().getResources().getIdentifier(inner, "id", current().getPackageName()));
        }
        return row(found, row, inner);
    }

    private View row(View found, int row, String inner) {
        RecyclerView list = (RecyclerView) found;
        // Laid out 1080 wide and up to 4000 high so rows are bound; rows beyond that height may
        // have no holder and fail below.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
        if (holder == null) {
            throw new IllegalStateException("no row " + row + " in " + list.getResources().getResourceEntryName(list.getId()));
        }
        View target = holder.itemView;
        if (inner != null) {
            int id = current().getResources().getIdentifier(inner, "id", current().getPackageName());
            target = holder.itemView.findViewById(id);
        }
        return target;
    }

    /** Presses a view with a finger for seconds of the app's clock, then lifts it (a long press). */
    public void hold(View target, int seconds) {
        long down = android.os.SystemClock.uptimeMillis();
        // Down and up share the down time, so the press lasts the seconds waited on the app's
        // clock.
        target.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        waitSeconds(seconds);
        target.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    public void type(String idName, String text) {
        View v = find(idName);
        if (!(v instanceof TextView)) {
            v = firstEditText(v); // a TextInputLayout holds its EditText
        }
        ((TextView) v).setText(text);
        idle();
    }

    private static View firstEditText(View v) {
        return first(v, false, x -> x instanceof android.widget.EditText);
    }

    /**
     * Answers the app's last runtime-permission request as a person does in the system dialog:
     * "allow" grants every permission asked for, "deny" refuses them.
     */
    public void permissions(String answer) {
        Activity a = current();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        if (request == null) {
            throw new IllegalStateException("no permission request on " + a.getClass().getSimpleName());
        }
        boolean allow = "allow".equals(answer);
        if (allow) {
            // Granted on the application too, so the app's later permission checks see them.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // the system's answer ends the request, so the app may ask again (Activity.dispatchRequestPermissionsResult)
        org.robolectric.util.ReflectionHelpers.setField(Activity.class, a, "mHasCurrentPermissionsRequest", false);
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    /** Turns the phone's network connection off or on ("off" / "on"). */
    public void network(String state) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // "off" clears the active network; any other word sets a connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo("off".equals(state) ? null
                : org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        idle();
    }

    /** Clicks the clickable view number `index` (from 0, in layout order) inside a plain layout. */
    public void pick(String layoutId, int index) {
        List<View> clickable = new ArrayList<>();
        clickables(find(layoutId), clickable);
        // An index past the last clickable fails with the layout named.
        if (index >= clickable.size()) {
            throw new IllegalStateException("no item " + index + " in " + layoutId);
        }
        clickable.get(index).performClick();
        idle();
    }

    private static void clickables(View v, List<View> out) {
        // A clickable view is taken whole; clickables inside it are not counted.
        if (v.isClickable() && v.getVisibility() == View.VISIBLE) {
            out.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                clickables(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Selects tab `index` (from 0) of the tab bar with that id. */
    public void tab(String idName, int index) {
        com.google.android.material.tabs.TabLayout tabs = (com.google.android.material.tabs.TabLayout) find(idName);
        tabs.selectTab(tabs.getTabAt(index));
        idle();
    }

    /**
     * The phone's location: "off" turns its location providers off; "LAT LON" turns them on with
     * that position as the last known fix.
     */
    public void location(String where) {
        // Kept so start() applies it to screens opened later.
        phoneLocation = where;
        // the application's location service and the screen's own (each screen has its context)
        locate(RuntimeEnvironment.getApplication(), where);
        locate(current(), where);
        idle();
    }

    /** The phone's location set last (null: never set); each screen opened later finds it too. */
    private String phoneLocation;

    private static void locate(Context c, String where) {
        boolean on = !"off".equals(where);
        // GPS and network providers get the same state and fix.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(lm).setProviderEnabled(provider, on);
            if (on) {
                // Example: "55.75 37.61" gives latitude 55.75, longitude 37.61.
                String[] latLon = where.trim().split("\\s+");
                Location fix = new Location(provider);
                fix.setLatitude(Double.parseDouble(latLon[0]));
                fix.setLongitude(Double.parseDouble(latLon[1]));
                // Stamped now, so the fix reads as fresh.
                fix.setTime(System.currentTimeMillis());
                shadowOf(lm).simulateLocation(fix);
            }
        }
    }

    /** Taps marker `index` (from 0) on the map the app shows last. */
    public void marker(int index) {
        if (!CreatorImpl.tapMarker(index)) {
            throw new IllegalStateException("no marker " + index + " on the map");
        }
        idle();
    }

    /** Clicks the control (radio button, check box, button) whose text begins with text. */
    public void choose(String text) {
        View v = control(root(), text);
        if (v == null) {
            throw new IllegalStateException("no control '" + text + "' on " + current().getClass().getSimpleName());
        }
        v.performClick();
        idle();
    }

    private static View control(View v, String text) {
        // Check boxes and radio buttons count always, buttons only when clickable; hidden ones are
        // skipped.
        return first(v, true, x -> (x instanceof android.widget.CompoundButton || (x instanceof android.widget.Button && x.isClickable()))
                && begins(x, text));
    }

    /** Picks the entry of a drop-down (spinner) whose text begins with text. */
    public void select(String idName, String text) {
        android.widget.Spinner spinner = (android.widget.Spinner) find(idName);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Case-insensitive prefix of the entry's text; the first match wins.
            if (String.valueOf(spinner.getItemAtPosition(i)).toLowerCase().startsWith(text.toLowerCase())) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new IllegalStateException("no entry '" + text + "' in " + idName);
    }

    /** Pulls a refresh layout down (pull to refresh) and lets its animation run. */
    public void refresh(String idName) {
        ((com.scwang.smart.refresh.layout.api.RefreshLayout) find(idName)).autoRefresh();
        waitSeconds(3);
    }

    /** Drags a refresh layout up at the end of its list (load the next page). */
    public void more(String idName) {
        ((com.scwang.smart.refresh.layout.api.RefreshLayout) find(idName)).autoLoadMore();
        waitSeconds(2);
    }

    /**
     * Follows the link with that id in the page the web view on the screen shows, as a tap on it
     * would: the page's address resolves it and the web view's client decides where it goes
     * (Robolectric's WebView renders no page).
     */
    public void link(String idName) {
        WebView web = firstWebView(current().getWindow().getDecorView());
        if (web == null) {
            throw new IllegalStateException("no web view on " + current().getClass().getSimpleName());
        }
        String base = shadowOf(web).getLastLoadedUrl();
        // The pattern needs id before href within the tag.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<a [^>]*id=\"" + idName + "\"[^>]*href=\"([^\"]*)\"")
                .matcher(page(base));
        if (!m.find()) {
            throw new IllegalStateException("no link '" + idName + "' in " + base);
        }
        android.net.Uri target = android.net.Uri.parse(java.net.URI.create(base).resolve(m.group(1)).toString());
        android.webkit.WebResourceRequest request = new android.webkit.WebResourceRequest() {
            @Override public android.net.Uri getUrl() { return target; }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
        // Loaded in the web view only when the app's client does not take the link itself.
        if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request)) {
            web.loadUrl(target.toString());
        }
        idle();
    }

    private static WebView firstWebView(View v) {
        return (WebView) first(v, false, x -> x instanceof WebView);
    }

    /**
     * The payment system's report for the payment the web view on the screen shows: the
     * operator's own call of Shop.markPaid (the app and the backend never mark anything paid).
     */
    public int markPaid() {
        WebView web = firstWebView(current().getWindow().getDecorView());
        // The first id query parameter of the loaded address: "...?id=42" gives 42.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[?&]id=([0-9]+)")
                .matcher(web == null ? "" : String.valueOf(shadowOf(web).getLastLoadedUrl()));
        if (!m.find()) {
            throw new IllegalStateException("no payment page on " + current().getClass().getSimpleName());
        }
        Shop.markPaid(backend.store, Integer.parseInt(m.group(1)));
        return Integer.parseInt(m.group(1));
    }

    /** The HTML the site serves at url (what a web view would show). */
    private static String page(String url) {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A failed fetch yields an error text, so link() reports the link as missing.
            return "(page not loaded: " + e.getMessage() + ")";
        }
    }

    public void menu(String idName) {
        int id = current().getResources().getIdentifier(idName, "id", current().getPackageName());
        // Clicks the item on the current screen's options menu.
        shadowOf(current()).clickMenuItem(id);
        idle();
    }

    public void back() {
        Dialog dialog = topDialog();
        // An open dialog takes the back press first, as on a phone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else if (current() instanceof AppCompatActivity) {
            ((AppCompatActivity) current()).getOnBackPressedDispatcher().onBackPressed();
        } else {
            // Screens without AppCompat take the activity's own back handling.
            current().onBackPressed();
        }
        idle();
    }

    /** Answers the dialog on top: positive / negative / neutral, or the text of a button in it. */
    public void dialog(String answer) {
        Dialog dialog = topDialog();
        if (dialog == null || !dialog.isShowing()) {
            // With no dialog, the popup menus' lists are searched, newest first.
            List<View> popups = popups();
            for (int i = popups.size() - 1; i >= 0; i--) {
                if (pickListItem(popups.get(i), answer)) {
                    idle();
                    return;
                }
            }
            throw new IllegalStateException("no dialog is showing");
        }
        int which = "positive".equals(answer) ? AlertDialog.BUTTON_POSITIVE
                : "negative".equals(answer) ? AlertDialog.BUTTON_NEGATIVE
                : "neutral".equals(answer) ? AlertDialog.BUTTON_NEUTRAL : 0;
        View button = null;
        if (which != 0 && dialog instanceof AlertDialog) {
            button = ((AlertDialog) dialog).getButton(which);
        } else if (which != 0 && dialog instanceof android.app.AlertDialog) {
            button = ((android.app.AlertDialog) dialog).getButton(which);
        }
        // A dialog with a list is answered by its row before any button text is tried.
        if (button == null && pickListItem(dialog.getWindow().getDecorView(), answer)) {
            idle();
            return;
        }
        if (button == null) {
            button = withText(dialog.getWindow().getDecorView(), answer);
        }
        if (button == null) {
            throw new IllegalStateException("no button '" + answer + "' in the dialog");
        }
        button.performClick();
        idle();
    }

    /** Clicks the row of a dialog's list whose text begins with text; true when there was one. */
    private static boolean pickListItem(View v, String text) {
        if (v instanceof android.widget.ListView) {
            android.widget.ListView list = (android.widget.ListView) v;
            for (int i = 0; i < list.getCount(); i++) {
                // Rows are built from the adapter, so rows scrolled out of view are found too.
                View row = list.getAdapter().getView(i, null, list);
                View label = withText(row, text);
                if (label != null) {
                    list.performItemClick(row, i, list.getItemIdAtPosition(i));
                    return true;
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (pickListItem(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static View withText(View v, String text) {
        return first(v, false, x -> x instanceof TextView && begins(x, text));
    }

    /** Whether the text view's text begins with text, case aside. */
    private static boolean begins(View v, String text) {
        // Leading and trailing spaces of the view's text are ignored; the text given is not
        // trimmed.
        return ((TextView) v).getText().toString().trim().toLowerCase().startsWith(text.toLowerCase());
    }

    // ---- what the screen shows ------------------------------------------------------------------

    /** The screen as text: activity, title, and every visible text with its view's id name. */
    public String screen() {
        Activity a = current();
        StringBuilder out = new StringBuilder();
        out.append("== ").append(a.getClass().getSimpleName()).append("  title: ").append(title(a)).append('\n');
        View decor = a.getWindow().getDecorView();
        // Laid out at 1080 by 1920 before dumping, so views added since have sizes.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        dump(decor, out, "  ");
        android.view.Menu menu = shadowOf(a).getOptionsMenu();
        if (menu != null) {
            try {
                a.onPrepareOptionsMenu(menu); // the menu as the app shows it now
            } catch (RuntimeException e) {
                // A menu that fails to prepare is left out rather than failing the whole dump.
                menu = null;
            }
        }
        if (menu != null) {
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible()) {
                    items.append(items.length() == 0 ? "" : " | ").append(menu.getItem(i).getTitle());
                }
            }
            if (items.length() > 0) {
                out.append("  menu: ").append(items).append('\n');
            }
        }
        Dialog dialog = topDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("-- dialog\n");
            dump(dialog.getWindow().getDecorView(), out, "  ");
        }
        for (View popup : popups()) {
            out.append("-- menu\n");
            listRows(popup, out);
        }
        List<android.widget.Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // Only toasts shown since the last call are printed.
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            out.append("-- toast: ").append((String) ReflectionHelpers.getField(shadowOf(toasts.get(toastsSeen)), "text")).append('\n');
        }
        NotificationManager nm = (NotificationManager) a.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        for (android.service.notification.StatusBarNotification n : shadowOf(nm).getActiveNotifications()) {
            android.os.Bundle extras = n.getNotification().extras;
            out.append("-- notification ").append(n.getId()).append(": ").append(extras.getCharSequence("android.title"))
                    .append(": ").append(extras.getCharSequence("android.text")).append('\n');
        }
        return out.toString();
    }

    /** The popup windows shown over the activity (a PopupMenu's list), oldest first. */
    private List<View> popups() {
        List<View> out = new ArrayList<>();
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            // Popups of the current screen only, matched by their decor class and the screen's
            // window token.
            if (root != null && root.getClass().getName().contains("PopupDecorView") && root.isAttachedToWindow()
                    && root.getApplicationWindowToken() == current().getWindow().getDecorView().getWindowToken()) {
                out.add(root);
            }
        }
        return out;
    }

    /** The rows of the lists in a view, each as its texts. */
    private void listRows(View v, StringBuilder out) {
        if (v instanceof android.widget.ListView) {
            android.widget.ListView list = (android.widget.ListView) v;
            for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
                StringBuilder row = new StringBuilder();
                collect(list.getAdapter().getView(i, null, list), row);
                out.append("  row ").append(i).append(":").append(row).append('\n');
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                listRows(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static String title(Activity a) {
        if (a instanceof AppCompatActivity && ((AppCompatActivity) a).getSupportActionBar() != null
                && ((AppCompatActivity) a).getSupportActionBar().getTitle() != null) {
            return ((AppCompatActivity) a).getSupportActionBar().getTitle().toString();
        }
        return String.valueOf(a.getTitle());
    }

    private void dump(View v, StringBuilder out, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof RecyclerView && v.getParent() instanceof androidx.viewpager2.widget.ViewPager2) {
            // a pager's pages: the one on screen
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View page = ((ViewGroup) v).getChildAt(i);
                if (page.getGlobalVisibleRect(new android.graphics.Rect())) {
                    dump(page, out, indent);
                }
            }
            return;
        }
        if (v instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) v;
            // The adapter's count covers every row; only the bound children are printed below.
            out.append(indent).append("[list ").append(name(v)).append(", ")
                    .append(list.getAdapter() == null ? 0 : list.getAdapter().getItemCount()).append(" rows]\n");
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder row = new StringBuilder();
                collect(list.getChildAt(i), row);
                out.append(indent).append("  row ").append(i).append(":").append(row).append('\n');
            }
            return;
        }
        if (v instanceof WebView) {
            out.append(indent).append("web ").append(name(v)).append(": ").append(webPage((WebView) v)).append('\n');
            return;
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            String kind = v instanceof android.widget.EditText ? "input" : v instanceof android.widget.Button ? "button" : "text";
            // A text view is listed when it has text, a hint or an id.
            if ((text != null && text.length() > 0) || hint != null || v.getId() != View.NO_ID) {
                out.append(indent).append(kind).append(' ').append(name(v)).append(": ").append(text);
                if (hint != null && (text == null || text.length() == 0)) {
                    out.append(" (hint: ").append(hint).append(')');
                }
                out.append('\n');
            }
        } else if (v instanceof com.google.android.material.navigation.NavigationBarView) {
            com.google.android.material.navigation.NavigationBarView bar = (com.google.android.material.navigation.NavigationBarView) v;
            for (int i = 0; i < bar.getMenu().size(); i++) {
                com.google.android.material.badge.BadgeDrawable badge = bar.getBadge(bar.getMenu().getItem(i).getItemId());
                if (badge != null && badge.isVisible()) {
                    out.append(indent).append("badge ").append(bar.getMenu().getItem(i).getTitle()).append(": ")
                            .append(badge.hasNumber() ? String.valueOf(badge.getNumber()) : "dot").append('\n');
                }
            }
        } else if (v.getId() != View.NO_ID && v.isClickable() && !(v instanceof ViewGroup)) {
            // A clickable leaf with an id, such as an image button, is printed by name.
            out.append(indent).append("control ").append(name(v)).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), out, indent);
            }
        }
    }

    /**
     * What a web view shows, as text: the page it was given, or the page at the address it loads
     * (fetched as the web view would fetch it), with the markup taken out.
     */
    private static String webPage(WebView web) {
        ShadowWebView shadow = shadowOf(web);
        String url = shadow.getLastLoadedUrl();
        String html = null;
        if (shadow.getLastLoadDataWithBaseURL() != null) {
            html = shadow.getLastLoadDataWithBaseURL().data;
        } else if (shadow.getLastLoadData() != null) {
            html = shadow.getLastLoadData().data;
        }
        // A loaded address wins over given data: its page is fetched here, with 3 s limits.
        if (url != null) {
            try {
                java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
                c.setConnectTimeout(3000);
                c.setReadTimeout(3000);
                // An error status prints its error page; no body prints empty.
                try (java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                    html = in == null ? "" : new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
                }
            } catch (IOException e) {
                html = "(not loaded: " + e.getMessage() + ")";
            }
        }
        if (html == null) {
            return "(empty)";
        }
        // Style, script and title contents are dropped, tags become spaces, whitespace runs shrink
        // to one: "<p>a</p>  <b>b</b>" gives "a b".
        String text = html.replaceAll("(?s)<(style|script|title)[^>]*>.*?</\\1>", " ")
                .replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
        return (url != null ? url + " | " : "") + text;
    }

    private void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(' ').append(name(v)).append("=").append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private String name(View v) {
        if (v.getId() == View.NO_ID) {
            // Views without an id print as "-".
            return "-";
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return String.valueOf(v.getId());
        }
    }

    /** Saves a PNG of the current screen (needs Robolectric's native graphics). */
    public void screenshot(File file) throws IOException {
        View decor = current().getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Made absolute first, so a bare file name still has a parent directory.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Plays a script: one step a line (see README), printing the screen after each. */
    public void play(File script, java.io.PrintStream out) throws IOException {
        for (String line : Files.readAllLines(script.toPath())) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            // At most three parts: the step, its first argument, and the rest as one.
            String[] w = line.split("\\s+", 3);
            switch (w[0]) {
                case "tap":
                    if (w.length > 2) {
                        String[] rest = w[2].split("\\s+");
                        // tap LIST ROW [INNER] taps a row, as in "tap users_list_rv 0 card".
                        tapRow(w[1], Integer.parseInt(rest[0]), rest.length > 1 ? rest[1] : null);
                    } else {
                        tap(w[1]);
                    }
                    break;
                case "type":
                    // a text in quotes keeps its spaces
                    type(w[1], w.length > 2 ? w[2].replaceAll("^\"(.*)\"$", "$1") : "");
                    break;
                case "google":
                    google(w[1], w.length > 2 ? w[2] : "");
                    // Putting an account on the phone changes no screen, so none is printed.
                    continue;
                case "facebook": {
                    // facebook ID EMAIL "FIRST LAST"
                    String[] fb = w[2].split("\\s+", 2);
                    facebook(w[1], fb[0], fb.length > 1 ? fb[1].replaceAll("^\"(.*)\"$", "$1") : "");
                    continue;
                }
                case "menu":
                    menu(w[1]);
                    break;
                case "link":
                    link(w[1]);
                    break;
                case "pick":
                    pick(w[1], Integer.parseInt(w[2]));
                    break;
                case "tab":
                    tab(w[1], Integer.parseInt(w[2]));
                    break;
                case "back":
                    back();
                    break;
                case "location":
                    // The whole rest of the line, so "location 55.75 37.61" keeps both numbers.
                    location(line.substring("location".length()).trim());
                    break;
                case "marker":
                    marker(Integer.parseInt(w[1]));
                    break;
                case "choose":
                    choose(line.substring("choose".length()).trim());
                    break;
                case "select":
                    select(w[1], w[2]);
                    break;
                case "refresh":
                    refresh(w[1]);
                    break;
                case "more":
                    more(w[1]);
                    break;
                case "relaunch":
                    // "relaunch k=v&k=v" passes the pairs as the launcher's extras; a bare
                    // relaunch passes none.
                    relaunch(w.length > 1 ? form(line.substring("relaunch".length()).trim()) : null);
                    break;
                case "hold": {
                    // hold SECONDS ID, or hold SECONDS LIST ROW [ID]
                    String[] h = line.split("\\s+");
                    // Example: "hold 2 record" holds a view; "hold 2 list 0 item" holds a view in
                    // row 0 of a list.
                    hold(h.length > 3 ? rowView(h[2], Integer.parseInt(h[3]), h.length > 4 ? h[4] : null) : find(h[2]),
                            Integer.parseInt(h[1]));
                    break;
                }
                case "push":
                    push(form(line.substring("push".length()).trim()));
                    break;
                case "notification":
                    tapNotification(w.length > 1 ? Integer.valueOf(w[1]) : null);
                    break;
                case "dialog":
                    dialog(line.substring("dialog".length()).trim());
                    break;
                case "permissions":
                    // With no answer given, the permissions are allowed.
                    permissions(w.length > 1 ? w[1] : "allow");
                    break;
                case "network":
                    network(w[1]);
                    break;
                case "wait":
                    // One second when no count is given.
                    waitSeconds(w.length > 1 ? Integer.parseInt(w[1]) : 1);
                    break;
                case "screenshot":
                    screenshot(new File(w[1]));
                    out.println("saved " + w[1]);
                    continue;
                case "backend":
                    if ("stop".equals(w[1])) {
                        stopBackend();
                    } else if ("reply".equals(w[1])) {
                        // backend reply EMAIL TEXT: the support team answers that user's tickets
                        String[] reply = w[2].split("\\s+", 2);
                        Social.supportReply(backend.store, backend.store.userByEmail(reply[0]).id, reply[1]);
                    } else if ("as".equals(w[1])) {
                        // backend as EMAIL PATH [k=v&k=v]
                        String[] as = w[2].split("\\s+", 3);
                        String reply = backendAs(as[0], as[1], form(as.length > 2 ? as[2] : ""));
                        // Replies longer than 300 characters are cut.
                        out.println("< " + (reply.length() > 300 ? reply.substring(0, 300) + "..." : reply));
                    } else {
                        // Any other word starts the backend.
                        startBackend();
                    }
                    // Backend steps print no screen.
                    continue;
                default:
                    throw new IllegalArgumentException("unknown step: " + line);
            }
            out.print(screen());
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the caller's thread still sees it.
            Thread.currentThread().interrupt();
        }
    }

    /** Every fragment on the current activity (for tests that look at one). */
    public List<Fragment> fragments() {
        List<Fragment> out = new ArrayList<>();
        if (current() instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) current()).getSupportFragmentManager().getFragments()) {
                out.add(f);
                // A dialog fragment's children are not listed; other fragments add their direct
                // children, one level deep.
                if (f instanceof DialogFragment) {
                    continue;
                }
                out.addAll(f.getChildFragmentManager().getFragments());
            }
        }
        return out;
    }
}
