/*
 * Fetches the app's in-app products once, from a static initializer that runs on first use of the
 * class, and answers filtered requests from that cache. Requests made before the fetch succeeds
 * are queued as OfflinePaymentCallback entries and served right after onSuccess sets initialized.
 * If no application context exists at class load, no fetch starts. On failure a snackbar shows the
 * errors and initialized stays false, so requests keep queueing.
 */
package ru.privalix.app.helpers;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import ru.privalix.app.R;
import ru.privalix.app.api.MobileApiClient;
import ru.privalix.app.models.InApp;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class OfflinePaymentManager {
  public static final OfflinePaymentManager INSTANCE = new OfflinePaymentManager();
  /**
   * Product cache filled by the fetch's onSuccess and read by loadDetails.
   */
  private static final ArrayList<InApp> inapps = new ArrayList<>();
  /**
   * Requests waiting for the first successful fetch; emptied after they are served.
   */
  private static final ArrayList<OfflinePaymentManager.OfflinePaymentCallback> loadCallbacks = new ArrayList<>();
  /**
   * Set only in onSuccess; decides whether load answers at once or queues.
   */
  private static boolean initialized;

  private OfflinePaymentManager() {}

  public final void purchase(String sku) {
    Intrinsics.checkNotNullParameter(sku, "sku");
  }

  /**
   * Calls back synchronously when products are loaded; otherwise the callback fires later, from
   * onSuccess.
   */
  public static void load(String model, List<String> pattern, LoadResponse callback) {
    Intrinsics.checkNotNullParameter(model, "model");
    Intrinsics.checkNotNullParameter(pattern, "pattern");
    Intrinsics.checkNotNullParameter(callback, "callback");
    if (initialized) {
      loadDetails(model, pattern, callback);
    } else {
      loadCallbacks.add(new OfflinePaymentCallback(model, pattern, callback));
    }
  }

  /**
   * Keeps products whose model equals model. For "subscription" a non-empty pattern must contain
   * the group period id, for "service" the service gid; other models ignore pattern. Example:
   * "service" with ["a"] keeps a product with gid "a" and drops gid "b". The callback may receive
   * an empty list.
   */
  private static void loadDetails(String model, List<String> pattern, LoadResponse callback) {
    ArrayList list = new ArrayList();
    Iterator iterator = inapps.iterator();
    while (iterator.hasNext()) {
      InApp inapp = (InApp) iterator.next();
      if (Intrinsics.areEqual(inapp.getModel(), model)) {
        if (!Intrinsics.areEqual(model, "subscription")
            || ((Collection) pattern).isEmpty()
            || CollectionsKt.contains((Iterable) pattern, inapp.getGroupPeriodId())) {
          if (!Intrinsics.areEqual(model, "service")
              || ((Collection) pattern).isEmpty()
              || CollectionsKt.contains((Iterable) pattern, inapp.getServiceGid())) {
            list.add(inapp);
          }
        }
      }
    }
    callback.onLoad((List<InApp>) list);
  }

    static {
        // Runs once per class load, so products are fetched at most once per process.
        Context ctx = ApplicationHelper.Companion.getInstance();
        if (ctx != null && ctx.getApplicationContext() != null) {
            MobileApiClient.inApp(new MobileApiClient.InAppResponse() {
                @Override
                public void onFailure(String[] errors) {
                    Intrinsics.checkNotNullParameter(errors, "errors");
                    ApplicationHelper instance = ApplicationHelper.Companion.getInstance();
                    NotificationHelper.Companion.snackbar(instance != null ? instance.getActivity() : null, R.id.content, errors);
                }

                @Override
                public void onSuccess(ArrayList<InApp> inapps) {
                    Intrinsics.checkNotNullParameter(inapps, "inapps");
                    Iterator iterator = inapps.iterator();

                    while (iterator.hasNext()) {
                        InApp inapp = (InApp) iterator.next();
                        OfflinePaymentManager.inapps.add(inapp);
                    }

                    // Set before draining so that any load arriving now is answered directly
                    // instead of queued.
                    OfflinePaymentManager.initialized = true;
                    iterator = OfflinePaymentManager.loadCallbacks.iterator();

                    // Serve the requests that arrived before the products were loaded
                    while (iterator.hasNext()) {
                        OfflinePaymentManager.OfflinePaymentCallback callback = (OfflinePaymentManager.OfflinePaymentCallback) iterator.next();
                        OfflinePaymentManager.loadDetails(callback.getModel(), callback.getPattern(), callback.getCallback());
                    }

                    // Cleared after serving, so each queued callback fires once.
                    OfflinePaymentManager.loadCallbacks.clear();
                }
            });
        }

    }

  /**
   * Receives the filtered product list, which can be empty.
   */
  public interface LoadResponse {
    void onLoad(List<InApp> inapps);
  }

    /**
     * Holds the arguments of one load request deferred until products arrive.
     */
    public static final class OfflinePaymentCallback {
        private String model;
        private List<String> pattern;
        private LoadResponse callback;

        public OfflinePaymentCallback(String model, List<String> pattern, LoadResponse callback) {
            Intrinsics.checkNotNullParameter(model, "model");
            Intrinsics.checkNotNullParameter(pattern, "pattern");
            Intrinsics.checkNotNullParameter(callback, "callback");
            this.model = model;
            this.pattern = pattern;
            this.callback = callback;
        }

        public final LoadResponse getCallback() {
            return this.callback;
        }

        public final String getModel() {
            return this.model;
        }

        public final List<String> getPattern() {
            return this.pattern;
        }

        public final void setCallback(LoadResponse callback) {
            Intrinsics.checkNotNullParameter(callback, "<set-?>");
            this.callback = callback;
        }

        public final void setModel(String model) {
            Intrinsics.checkNotNullParameter(model, "<set-?>");
            this.model = model;
        }

        public final void setPattern(List<String> pattern) {
            Intrinsics.checkNotNullParameter(pattern, "<set-?>");
            this.pattern = pattern;
        }
    }

}
