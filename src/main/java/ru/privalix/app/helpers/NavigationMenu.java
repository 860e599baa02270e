/*
 * Holds the latest indicator counts by name in shared static state and sums them into two totals:
 * one for the messages tab and one for the profile tab. setIndicators ignores a map equal to the
 * stored one; otherwise it stores it, recomputes the totals and posts UpdateIndicatorEvent.
 * showIndicator and hideIndicator then set the two badges on the bottom navigation from those
 * totals.
 */
package ru.privalix.app.helpers;

import android.app.Activity;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import java.util.HashMap;
import java.util.Map;

import ru.privalix.app.R;
import ru.privalix.app.events.UpdateIndicatorEvent;

import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;

public final class NavigationMenu {
  public static final NavigationMenu INSTANCE = new NavigationMenu();
  /**
   * Derived totals; only recalcCount writes these and profileCount.
   */
  private static int profileCount;
  private static int chatboxCount;
  /**
   * The last map accepted by setIndicators. Values must be decimal integer strings, since
   * recalcCount parses each one.
   */
  private static HashMap<String, String> indicators = new HashMap<>();

  private NavigationMenu() {}

  public static int getProfileCount() {
    return NavigationMenu.profileCount;
  }

  public static int getChatboxCount() {
    return NavigationMenu.chatboxCount;
  }

  /**
   * Sizes differ, a key is missing, or a value differs means changed. With equal sizes and every
   * new key present, the key sets are equal. Example: stored {"winks":"1"} vs new {"winks":"2"}
   * returns true.
   */
  private static boolean isChanged(HashMap<String, String> indicators) {
    if (NavigationMenu.indicators.size() != indicators.size()) {
      return true;

    } else {
      var indicatorsEl = indicators.entrySet();

      for (var indicatorEl : indicatorsEl) {
        String key = indicatorEl.getKey();
        String value = indicatorEl.getValue();
        if (!NavigationMenu.indicators.containsKey(key)) {
          return true;
        }

        String current = NavigationMenu.indicators.get(key);
        if (current == null || !Intrinsics.areEqual(current, value)) {
          return true;
        }
      }

      return false;
    }
  }

  /**
   * An already empty map returns without posting an event; otherwise the totals drop to 0 and the
   * event is posted.
   */
  public static void clearIndicators() {
    if (NavigationMenu.indicators.size() == 0) {
      return;
    }
    NavigationMenu.indicators.clear();

    recalcCount();
  }

  /**
   * getOrCreateBadge creates a badge if none exists, so both badges exist after this call even if
   * only hidden.
   */
  public static void hideIndicator(Activity activity) {
    Intrinsics.checkNotNullParameter(activity, "activity");
    NavigationBarView navigationView = (BottomNavigationView) activity.findViewById(R.id.bottomNavigationView);
    BadgeDrawable badge;
    if (navigationView != null) {

      badge = navigationView.getOrCreateBadge(R.id.nav_profile);
    } else {

      badge = null;
    }

    if (badge != null) {
      badge.setVisible(false);
    }
    if (navigationView != null) {

      badge = navigationView.getOrCreateBadge(R.id.nav_messages);
    } else {

      badge = null;
    }

    if (badge != null) {
      badge.setVisible(false);
    }
  }

  /**
   * Example: {"kisses":"2","chatbox":"3","friends":"1"} gives chatboxCount 5 and profileCount 1. A
   * non-numeric value makes Integer.parseInt throw NumberFormatException, leaving the totals half
   * summed and no event posted.
   */
  private static void recalcCount() {
    profileCount = 0;
    chatboxCount = 0;
    var entries = indicators.entrySet();

    for (var entry : entries) {
      String key = entry.getKey();
      String value = entry.getValue();
      switch (key) {
        case "virtual_gifts":
        case "kisses":
        case "winks":
        case "my_guests":
        case "chatbox":
          chatboxCount += Integer.parseInt(value);
          break;
        default:
          profileCount += Integer.parseInt(value);
          break;
      }
    }
    EventBus.getDefault().post(new UpdateIndicatorEvent());
  }

  public static void setIndicators(HashMap<String, String> indicators) {
    Intrinsics.checkNotNullParameter(indicators, "indicators");
    if (!isChanged(indicators)) {
      return;
    }
    // The caller's map object itself is stored, not a copy.
    NavigationMenu.indicators = indicators;
    recalcCount();
  }

  /**
   * Each badge shows only when the user is logged in and its total is above zero.
   */
  public static void showIndicator(Activity activity) {
    Intrinsics.checkNotNullParameter(activity, "activity");
    NavigationBarView navigationView = (BottomNavigationView) activity.findViewById(R.id.bottomNavigationView);
    BadgeDrawable badge;
    if (navigationView != null) {

      badge = navigationView.getOrCreateBadge(R.id.nav_profile);
    } else {

      badge = null;
    }
    if (badge != null) {
      boolean visible =
              AuthHelper.INSTANCE.isLogged()
                      && NavigationMenu.profileCount > 0;
      badge.setVisible(visible);
    }

    if (badge != null) {
      int number = Math.max(0, NavigationMenu.profileCount);
      badge.setNumber(number);
    }

    if (badge != null) {
      // With at most 3 characters, Material badges show numbers above 99 as "99+".
      badge.setMaxCharacterCount(3);
    }
    if (navigationView != null) {

      badge = navigationView.getOrCreateBadge(R.id.nav_messages);
    } else {

      badge = null;
    }
    if (badge != null) {
      boolean visible =
              AuthHelper.INSTANCE.isLogged() && NavigationMenu.chatboxCount > 0;
      badge.setVisible(visible);
    }
    if (badge != null) {
      int number = Math.max(0, NavigationMenu.chatboxCount);
      badge.setNumber(number);
    }
    if (badge != null) {
      badge.setMaxCharacterCount(3);
    }
  }
}
