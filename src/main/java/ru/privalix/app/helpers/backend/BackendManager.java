/*
 * Runs a repeating poll on a Handler, which uses the main looper by default. Every timeout
 * seconds, if the user is logged in, it sends all registered BackendRequest actions in one
 * StartApiClient.backend call and gives each action its own part of the response. Each poll's
 * onFinish calls execute again, so the loop continues after both success and failure; while logged
 * out it only reschedules. initialize registers the default actions and starts the loop, and
 * setTimeout changes the interval and restarts it.
 */
package ru.privalix.app.helpers.backend;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

import ru.privalix.app.api.ApiClient;
import ru.privalix.app.api.StartApiClient;
import ru.privalix.app.helpers.AuthHelper;
import ru.privalix.app.helpers.SettingsHelper;
import ru.privalix.app.helpers.utils.Utils;

public final class BackendManager {
    private static final int DEFAULT_TIMEOUT = 5;
    private static ApiClient.ApiRequest request;
    private static Runnable runnable;
    public static final BackendManager INSTANCE = new BackendManager();
    /**
     * Shared list of polled actions. addAction does not check for duplicates, so a request added
     * twice has its handler called twice per poll.
     */
    static ArrayList<BackendRequest> actions = new ArrayList<>();
    private static int timeout = DEFAULT_TIMEOUT;
    private static Handler handler = new Handler(Looper.getMainLooper());

    public static final void addAction(BackendRequest request) {
        actions.add(request);
    }

    public static final void deleteAction(BackendRequest request) {
        actions.remove(request);
    }

    final void execute() {
        // Cancels the pending poll first, so repeated execute calls leave only one scheduled
        // runnable.
        if (BackendManager.runnable != null) {
            BackendManager.handler.removeCallbacks(BackendManager.runnable);
        }

        // Polls the backend while the user is logged in, otherwise just reschedules itself.
        Runnable next = () -> {
            if (AuthHelper.INSTANCE.isLogged()) {
                StartApiClient.backend(actions, new StartApiClient.BackendResponse() {
                    @Override
                    public void onFailure(String[] errors) {
                        Log.e("Heartbeat show", TextUtils.join(", ", errors));
                    }

                    @Override
                    public void onSuccess(Map<String, ? extends Object> data) {
                        if (AuthHelper.INSTANCE.isLogged()) {
                            for (BackendRequest action : actions) {
                                Map<String, Object> item = Utils.INSTANCE.getMapItem(data, action.getName());
                                if (item != null) {
                                    // Handler exceptions are swallowed so that one failing action
                                    // does not stop the others in the same response.
                                    try {
                                        action.handler(item);
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        BackendManager.INSTANCE.execute();
                    }
                });
            } else {
                INSTANCE.execute();
            }
        };
        BackendManager.runnable = next;
        // The delay is in milliseconds; for example, the default of 5 gives 5000 ms.
        BackendManager.handler.postDelayed(next, timeout * 1000);
    }

    public static final void initialize() {
        addAction(new IndicatorsBackendRequest());
        // The account request is polled only when the "users" module is active, while indicators
        // are always polled.
        if (SettingsHelper.getActiveModules().contains("users")) {
            addAction(new AccountBackendRequest());
        }
        INSTANCE.execute();
    }

    public final void setHandler(Handler handler) {
        BackendManager.handler = handler;
    }

    public static void setTimeout(int timeout) {
        BackendManager.timeout = timeout;
        ApiClient.ApiRequest current = BackendManager.request;
        if (current != null) {
            current.cancel();
        }
        INSTANCE.execute();
    }

    private BackendManager() {}

    public final Handler getHandler() {
        return handler;
    }

    /**
     * Only changes the value; the new interval applies from the next execute call.
     */
    public static void resetTimeout() {
        timeout = DEFAULT_TIMEOUT;
    }
}
