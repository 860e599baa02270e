/*
 * Stores Language objects as JSON strings in the "languages" preferences file, keyed by language
 * code, and rebuilds them on every get. set writes the preference at once and schedules a database
 * save 100 ms later on its own single-thread executor. getActiveLanguage and setActiveLanguage
 * both work on the list that get decodes.
 */
package ru.privalix.app.helpers;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

import ru.privalix.app.helpers.database.LanguagesDatabaseHelper;
import ru.privalix.app.models.Language;


public final class LanguagesHelper {
  public static final LanguagesHelper INSTANCE = new LanguagesHelper();
  private static final String SETTINGS_KEY = "languages";

  private LanguagesHelper() {}

  public static final void clear() {
    var prefs = ApplicationHelper.Companion.getApplicationSharedPreferences("languages", 0);

    var editor = prefs != null ? prefs.edit() : null;
    if (editor != null) {
      editor.clear();
    }

    if (editor != null) {
      editor.apply();
    }
  }

  /**
   * Each stored value is parsed by Gson into a map and handed to Language.load; a value that is
   * not valid JSON makes fromJson throw.
   */
  public static final List<Language> get() {
    List<Language> list = new ArrayList<Language>();
    var prefs = ApplicationHelper.Companion.getApplicationSharedPreferences("languages", 0);

    var all = prefs != null ? prefs.getAll() : null;
    if (all != null) {
      for (var languageData : all.entrySet()) {
        Object value = languageData.getValue();
        Language language = new Language();
        Object data =
            new Gson()
                .fromJson(String.valueOf(value), new TypeToken<Map<String, ?>>() {}.getType());
        Intrinsics.checkNotNullExpressionValue(data, "fromJson(...)");
        list.add(language.load((Map) data, ""));
      }
    }
    return list;
  }

  /**
   * Returns the first active language, else the first default one, else null. "First" follows the
   * preferences map iteration order, which is unsorted.
   */
  public static final Language getActiveLanguage() {
    List<Language> languages = get();

    for (var lang : languages) {
      if (Intrinsics.areEqual(lang.isActive(), true)) {
        return lang;
      }
    }

    for (var lang : languages) {
      if (Intrinsics.areEqual(lang.isDefault(), true)) {
        return lang;
      }
    }

    return null;
  }

  public static final void loadFromDatabase() {
    var prefs = ApplicationHelper.Companion.getApplicationSharedPreferences("languages", 0);

    var editor = prefs != null ? prefs.edit() : null;
    if (editor != null) {
      editor.clear();
    }
    for (var language : get()) {
      if (editor != null) {
        editor.putString(language.getCode(), new Gson().toJson(language.data()));
      }
    }

    if (editor != null) {
      editor.apply();
    }
  }

  /**
   * The code is the key, so a language with an existing code replaces that entry. Each call starts
   * its own executor for the database save.
   */
  public static final void set(final Language language) {
    Intrinsics.checkNotNullParameter(language, "language");
    var prefs = ApplicationHelper.Companion.getApplicationSharedPreferences("languages", 0);

    var editor = prefs != null ? prefs.edit() : null;
    if (editor != null) {
      editor.putString(language.getCode(), new Gson().toJson(language.data()));
    }

    if (editor != null) {
      editor.apply();
    }

    var executor = Executors.newSingleThreadScheduledExecutor();
    executor.schedule(() -> {
              LanguagesDatabaseHelper.save(language);
            }, 100L, TimeUnit.MILLISECONDS);
    executor.shutdown();
  }

  /**
   * Rewrites every stored language. Example: ids 1, 2 and 3 with id 2 leave only 2 active; an id
   * matching none, or a null id, leaves all inactive, and getActiveLanguage then falls back to a
   * default language.
   */
  public static final void setActiveLanguage(final int id) {
    for (var language : get()) {
      Integer languageId = language.getId();
      boolean active = languageId != null && languageId.intValue() == id;
      language.setActive(active);
      set(language);
    }
  }
}
