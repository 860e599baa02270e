package ru.privalix.app.helpers;

import android.app.Activity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.HashMap;
import java.util.Map;

import ru.privalix.app.R;
import ru.privalix.app.events.UpdateIndicatorEvent;

import unnamed.Badge;
import unnamed.BadgeState;
import unnamed.EventDispatcher;
import unnamed.NavigationBar;
import unnamed.RuntimeChecks;

/**
 * Splits server indicator counts into profile and chat totals for the two bottom-navigation
 * badges.
 */
public final class NavigationMenu {
  public static final NavigationMenu INSTANCE = new NavigationMenu();
  private static int profileCount;
  private static int chatboxCount;
  private static HashMap<String, String> indicators = new HashMap<>();

  private NavigationMenu() {}

  public final int getProfileCount() {
    return NavigationMenu.profileCount;
  }

  public final int getChatboxCount() {
    return NavigationMenu.chatboxCount;
  }

  /**
   * True when sizes differ or any key is missing or has a different value; equal maps skip the
   * recount and event.
   */
  private final boolean isChanged(HashMap<String, String> indicators) {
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
        if (current == null || !RuntimeChecks.areEqual(current, value)) {
          return true;
        }
      }

      return false;
    }
  }

  public static void clearIndicators() {
    if (NavigationMenu.indicators.size() == 0) {
      return;
    }
    NavigationMenu.indicators.clear();

    INSTANCE.recalcCount();
  }

  public final void hideIndicator(Activity activity) {
    RuntimeChecks.checkParameterNotNull(activity, "activity");
    NavigationBar navigationView = (BottomNavigationView) activity.findViewById(R.id.bottomNavigationView);
    Badge badge;
    if (navigationView != null) {

      badge = navigationView.obtainBadge(R.id.nav_profile);
    } else {

      badge = null;
    }

    if (badge != null) {
      badge.setVisible(false);
    }
    if (navigationView != null) {

      badge = navigationView.obtainBadge(R.id.nav_messages);
    } else {

      badge = null;
    }

    if (badge != null) {
      badge.setVisible(false);
    }
  }

  /**
   * Values must parse as integers, or parseInt throws and counts stay partially summed. Listed
   * keys feed the messages badge, all others the profile badge.
   */
  private final void recalcCount() {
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
    // Posted after every recount so screens can call showIndicator again.
    EventDispatcher.getDefault().post(new UpdateIndicatorEvent());
  }

  public final void setIndicators(HashMap<String, String> indicators) {
    RuntimeChecks.checkParameterNotNull(indicators, "indicators");
    if (!this.isChanged(indicators)) {
      return;
    }
    // Stores the caller's map itself, so later changes by the caller alter state without a
    // recount.
    NavigationMenu.indicators = indicators;
    this.recalcCount();
  }

  public final void showIndicator(Activity activity) {
    RuntimeChecks.checkParameterNotNull(activity, "activity");
    NavigationBar navigationView = (BottomNavigationView) activity.findViewById(R.id.bottomNavigationView);
    Badge badge;
    if (navigationView != null) {

      badge = navigationView.obtainBadge(R.id.nav_profile);
    } else {

      badge = null;
    }
    if (badge != null) {
      // Badges show only to a logged-in user with a positive count.
      boolean visible =
              AuthHelper.INSTANCE.isLogged()
                      && NavigationMenu.profileCount > 0;
      badge.setVisible(visible);
    }

    if (badge != null) {
      int number = Math.max(0, NavigationMenu.profileCount);
      BadgeState state = badge.state;
      BadgeState.State current = state.currentState;
      // Writes the badge number only when it changed, then remeasures and redraws the text.
      if (current.number != number) {
        state.overridingState.number = number;
        current.number = number;
        badge.textHelper.textWidthDirty = true;
        badge.refreshBounds();
        badge.refreshContent();
        badge.invalidateSelf();
      }
    }

    if (badge != null) {
      BadgeState state = badge.state;
      BadgeState.State current = state.currentState;
      // Caps displayed digits at three, so large counts render in shortened form.
      if (current.maxCharacterCount != 3) {
        state.overridingState.maxCharacterCount = 3;
        current.maxCharacterCount = 3;
        badge.refreshMaxCharacterCount();
      }
    }
    if (navigationView != null) {

      badge = navigationView.obtainBadge(R.id.nav_messages);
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
      BadgeState state = badge.state;
      BadgeState.State current = state.currentState;
      if (current.number != number) {
        state.overridingState.number = number;
        current.number = number;
        badge.textHelper.textWidthDirty = true;
        badge.refreshBounds();
        badge.refreshContent();
        badge.invalidateSelf();
      }
    }
    if (badge != null) {
      BadgeState state = badge.state;
      BadgeState.State current = state.currentState;
      if (current.maxCharacterCount != 3) {
        state.overridingState.maxCharacterCount = 3;
        current.maxCharacterCount = 3;
        badge.refreshMaxCharacterCount();
      }
    }
  }
}
