/*
 * Keeps a key-to-text table of page strings in the SharedPreferences file "l" and mirrors writes
 * into a database through LanguagePagesDatabaseHelper. Writers update preferences first, then the
 * database, and the two set methods post ChangeLanguagePagesEvent on the main looper so
 * subscribers can reload text. Lookup by key prefers a stored value, then an app string resource
 * with the same name, then the key itself. loadFromDatabase refills preferences from the database,
 * and clear empties both stores.
 */
package ru.privalix.app.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;

import ru.privalix.app.events.ChangeLanguagePagesEvent;
import ru.privalix.app.helpers.database.LanguagePagesDatabaseHelper;
import ru.privalix.app.helpers.utils.Convert;


public final class LanguagePages {
  public static final LanguagePages INSTANCE = new LanguagePages();
  private static final String SHARED_KEY = "l";

  private LanguagePages() {}

  /**
   * Empties the preferences file and the database table, and posts no change event.
   */
  public static final void clear() {
    var prefs = ApplicationHelper.Companion.getApplicationSharedPreferences("l", 0);

    var editor = prefs != null ? prefs.edit() : null;
    if (editor != null) {
      editor.clear();
    }

    if (editor != null) {
      editor.apply();
    }

    LanguagePagesDatabaseHelper.clear();
  }

  /**
   * Builds a new map from the preferences, so editing it does not change storage; a null stored
   * value becomes "" before Convert.stringValue, and a missing preferences file yields an empty
   * map.
   */
  public static final Map<String, String> get() {
    Map<String, String> map = new HashMap<String, String>();
    var prefs = ApplicationHelper.Companion.getApplicationSharedPreferences("l", 0);

    var all = prefs != null ? prefs.getAll() : null;
    if (all != null) {
      for (Map.Entry<String, ?> entry : all.entrySet()) {
        String key = entry.getKey();
        Intrinsics.checkNotNullExpressionValue(key, "<get-key>(...)");
        Object value = entry.getValue();
        if (value == null) {
          value = "";
        }
        map.put(key, Convert.stringValue(value));
      }
    }
    return map;
  }

  /**
   * The clear and every put share one editor, so after apply the file holds exactly the database
   * keys. No change event is posted.
   */
  public static final void loadFromDatabase() {
    var prefs = ApplicationHelper.Companion.getApplicationSharedPreferences("l", 0);

    var editor = prefs != null ? prefs.edit() : null;
    if (editor != null) {
      editor.clear();
    }
    for (Map.Entry<String, String> entry : LanguagePagesDatabaseHelper.get().entrySet()) {
      String key = entry.getKey();
      String value = Convert.stringValue(entry.getValue());
      if (editor != null) {
        editor.putString(key, value);
      }
    }

    if (editor != null) {
      editor.apply();
    }
  }

  /**
   * Order is preferences, then the database save on the calling thread, then the event through the
   * main looper so subscribers run on the UI thread.
   */
  public static final void set(String key, String value) {
    Intrinsics.checkNotNullParameter(key, "key");
    Intrinsics.checkNotNullParameter(value, "value");
    var prefs = ApplicationHelper.Companion.getApplicationSharedPreferences("l", 0);

    var editor = prefs != null ? prefs.edit() : null;
    if (editor != null) {
      editor.putString(key, value);
    }

    if (editor != null) {
      editor.apply();
    }

    LanguagePagesDatabaseHelper.save(key, value);

    new Handler(Looper.getMainLooper()).post(() -> postChangeEvent());
  }

  /**
   * Replaces the whole table: keys not in languages vanish from preferences. The database only
   * receives saves for the given keys.
   */
  public static final void set(Map<String, ?> languages) {
    Intrinsics.checkNotNullParameter(languages, "languages");
    var prefs = ApplicationHelper.Companion.getApplicationSharedPreferences("l", 0);

    var editor = prefs != null ? prefs.edit() : null;
    if (editor != null) {
      editor.clear();
    }
    for (Map.Entry<String, ?> entry : languages.entrySet()) {
      String key = entry.getKey();
      Object value = entry.getValue();
      if (editor != null) {
        editor.putString(key, Convert.stringValue(value));
      }
    }

    if (editor != null) {
      editor.apply();
    }

    // The event is posted before the delayed database save, so listeners read the new values from
    // preferences, which already hold them.
    new Handler(Looper.getMainLooper()).post(() -> postChangeEvent());

    // Write the pages to the database on a background thread after a short delay
    var executor = Executors.newSingleThreadScheduledExecutor();
    executor.schedule(() -> saveAll(languages), 100L, TimeUnit.MILLISECONDS);
    // A ScheduledThreadPoolExecutor still runs already scheduled delayed tasks after shutdown by
    // default, so saveAll runs once and the thread then ends.
    executor.shutdown();
  }

  /**
   * Resolves in this order: stored value, string resource named key, then key. If no resource
   * matches, getIdentifier returns 0 and getString(0) throws Resources.NotFoundException, so the
   * catch uses the key; an unstored key "foo" with no resource returns "foo".
   */
  public static final String get(String key) {
    Intrinsics.checkNotNullParameter(key, "key");

    String label;
    try {
      Context instance = ApplicationHelper.Companion.getInstance();
      // Without an application instance, context or resources, the method returns "" at once and
      // never reads preferences.
      if (instance == null) {
        return "";
      } else {
        Context context = instance.getApplicationContext();
        if (context == null) {
          return "";
        } else {
          Resources res = context.getResources();
          if (res == null) {
            return "";
          } else {
            Context packageInstance = ApplicationHelper.Companion.getInstance();
            int identifier =
                res.getIdentifier(
                    key,
                    "string",
                    packageInstance != null
                        ? packageInstance.getPackageName()
                        : null);
            Context stringInstance = ApplicationHelper.Companion.getInstance();
            Context stringContext =
                stringInstance != null ? stringInstance.getApplicationContext() : null;
            label =
                stringContext != null
                        ? stringContext.getString(identifier)
                        : null;
            if (label == null) {
              label = "";
            }
          }
        }
      }
    } catch (Exception e) {
      label = key;
    }

    var prefs = ApplicationHelper.Companion.getApplicationSharedPreferences("l", 0);

    // The resource text or key is only the default here, so a stored value for key always wins.
    String variable = prefs != null ? prefs.getString(key, label) : null;
    return variable == null ? "" : variable;
  }

  /**
   * Reads preferences only, with no resource fallback.
   */
  public static final String get(String key, String defaultValue) {
    Intrinsics.checkNotNullParameter(key, "key");
    Intrinsics.checkNotNullParameter(defaultValue, "defaultValue");
    var prefs = ApplicationHelper.Companion.getApplicationSharedPreferences("l", 0);

    var value = prefs != null ? prefs.getString(key, defaultValue) : null;
    return value != null ? value : "";
  }

  /**
   * Runs on the executor thread, saving each entry separately.
   */
  private static final void saveAll(final Map<String, ?> languages) {
    Intrinsics.checkNotNullParameter(languages, "$languages");
    for (Map.Entry<String, ?> entry : languages.entrySet()) {
      LanguagePagesDatabaseHelper.save(entry.getKey(), Convert.stringValue(entry.getValue()));
    }
  }

  private static final void postChangeEvent() {
    EventBus.getDefault().post(new ChangeLanguagePagesEvent());
  }
}
