/*
 * Keeps an in-app navigation history as an insertion-ordered map from activity name to the
 * arguments it was opened with, so that back actions can relaunch the previous screen with those
 * arguments. add records each visit and cuts the history back when a name comes up again. The back
 * variants drop the newest entry and ask the application helper to start the one before it. With
 * one entry or none, the activity-taking back sends the user to the home or splash screen, or
 * offers an exit dialog. Every method reads or changes the one static map.
 */
package ru.privalix.app.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import ru.privalix.app.activities.HomeActivity;
import ru.privalix.app.activities.SplashActivity;

public final class HistoryHelper {
    public static final HistoryHelper INSTANCE = new HistoryHelper();
    /**
     * Keys are in visit order. A repeated put would keep a key in its old position, which is why
     * add rebuilds the map.
     */
    private static LinkedHashMap<String, Bundle> history = new LinkedHashMap<>();

    private HistoryHelper() {
    }

    public static void add(String activityName, Bundle arguments) {
        if (activityName != null && activityName.length() > 0) {
            // Revisiting an activity drops it and everything opened after it
            if (history.containsKey(activityName)) {
                // Example: with history A, B, C, adding B copies only A, then puts B with its new
                // arguments, leaving A, B; C is dropped.
                LinkedHashMap<String, Bundle> entries = new LinkedHashMap<>();

                for (Map.Entry<String, Bundle> entry : history.entrySet()) {
                    String key = entry.getKey();
                    Bundle args = entry.getValue();
                    if (Intrinsics.areEqual(key, activityName)) {
                        break;
                    }

                    entries.put(key, args);
                }

                history = entries;
            }

            history.put(activityName, arguments);
        }

    }

    public static String getPreviousActivityName() {
        int size = history.size();
        // Returns an empty string when there are fewer than two entries; otherwise the
        // second-to-last key, e.g. B for A, B, C.
        return size <= 1?"":(String)(new ArrayList<>(history.keySet())).get(size - 2);
    }

    public static void removeLastActivityFromHistory() {
        int size = history.size();
        // The last remaining entry is never removed, so the first screen stays recorded.
        if (size > 1) {
            // Keys are copied to an array because the map gives no positional access.
            String[] names = (String[])history.keySet().toArray(new String[0]);
            history.remove(names[size - 1]);
        }
    }

    private static void onExitDialog(final Activity activity) {
        // Avoids showing a dialog over an activity that is already closing.
        if (!activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            AlertDialog.Builder dialogBuilder = builder.setMessage(LanguagePages.get("text_confirm_exit"));
            dialogBuilder.setPositiveButton(LanguagePages.get("ok"), (DialogInterface.OnClickListener) (new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Confirming finishes the activity and removes its whole task from recents.
                    activity.finishAndRemoveTask();
                }
            }));
            dialogBuilder.setNegativeButton(LanguagePages.get("btn_cancel"), (DialogInterface.OnClickListener) (new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }));
            dialogBuilder.setCancelable(true);
            dialogBuilder.setOnDismissListener((DialogInterface.OnDismissListener) (new DialogInterface.OnDismissListener() {
                public final void onDismiss(DialogInterface obj) {
                    obj.dismiss();
                }
            }));
            builder.show();
        }

    }

    /**
     * Starts the previous screen with the caller's arguments instead of its stored ones; the
     * stored bundle is left as it was. If the helper instance is null, the entry is still popped
     * but nothing is started.
     */
    public static void back(Bundle arguments) {
        int size = history.size();
        if (size > 1) {
            String[] names = (String[])history.keySet().toArray(new String[0]);
            history.remove(names[size - 1]);
            ApplicationHelper instance = ApplicationHelper.Companion.getInstance();
            if (instance != null) {
                instance.startActivity(names[size - 2], arguments);
            }

        }
    }

    public static void back(Activity activity) {
        int size = history.size();
        if (size <= 1) {
            // A non-null id sends the fallback to the home screen; otherwise it goes to the splash
            // screen.
            if (AuthHelper.INSTANCE.getId() != null) {
                Context instance = ApplicationHelper.Companion.getInstance();
                // Compares the class name with the package name plus the expected path, so
                // pressing back on the home screen itself asks to exit instead of relaunching it.
                if (Intrinsics.areEqual(activity.getClass().getCanonicalName(), (instance != null ? instance.getPackageName() : null) + ".activities.HomeActivity")) {
                    onExitDialog(activity);
                } else {
                    Intent intent = new Intent((Context)activity, HomeActivity.class);
                    // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP, which closes activities above an
                    // existing home instance rather than stacking a new one.
                    intent.addFlags(67108864);
                    activity.startActivity(intent);
                    activity.finish();
                }
            } else {
                Context instance = ApplicationHelper.Companion.getInstance();
                if (Intrinsics.areEqual(activity.getClass().getCanonicalName(), (instance != null ? instance.getPackageName() : null) + ".activities.SplashActivity")) {
                    onExitDialog(activity);
                } else {
                    Intent intent = new Intent((Context)activity, SplashActivity.class);
                    intent.addFlags(67108864);
                    activity.startActivity(intent);
                    activity.finish();
                }
            }

        } else {
            // With two or more entries, this pops the newest entry and restarts the previous one
            // with its stored arguments, as the no-argument back does.
            String[] names = (String[])history.keySet().toArray(new String[0]);
            history.remove(names[size - 1]);
            ApplicationHelper instance = ApplicationHelper.Companion.getInstance();
            if (instance != null) {
                instance.startActivity(names[size - 2], (Bundle)history.get(names[size - 2]));
            }

        }
    }

    /**
     * Does nothing with fewer than two entries; there is no home or splash fallback here.
     */
    public static void back() {
        int size = history.size();
        if (size >= 2) {
            String[] names = (String[])history.keySet().toArray(new String[0]);
            history.remove(names[size - 1]);
            ApplicationHelper instance = ApplicationHelper.Companion.getInstance();
            if (instance != null) {
                instance.startActivity(names[size - 2], (Bundle)history.get(names[size - 2]));
            }

        }
    }

    /**
     * After clearing, back(Activity) takes the home/splash fallback path.
     */
    public static void clear() {
        history.clear();
    }
}
