package ru.privalix.app.helpers;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;

import ru.privalix.app.events.NotificationEvent;

/**
 * Singleton queue of messages; get drains it, so each message is returned once. The current
 * activity shows the queue when it resumes or gets a NotificationEvent.
 */
public final class MessagesHelper {
  public static final MessagesHelper.Companion Companion = new MessagesHelper.Companion();
  public static MessagesHelper instance = new MessagesHelper();
  private final ArrayList<String> messages = new ArrayList<String>();

  public static MessagesHelper getInstance() {
    return Companion.getInstance();
  }

  public final synchronized void add(String message) {
    Intrinsics.checkNotNullParameter(message, "message");
    this.messages.add(message);
  }

  public final void addMessage(String message) {
    add(message);
  }

  public final void text(String message) {
    add(message);
  }

  /**
   * Queues the message and has the current activity show the queue at once.
   */
  public final void showMessage(String message) {
    add(message);
    // Posted to the main looper so the subscriber runs on the UI thread whatever thread called.
    new Handler(Looper.getMainLooper()).post(() -> EventBus.getDefault().post(new NotificationEvent()));
  }

  public final void error(String message) {
    showMessage(message);
  }

  public final void showError(String message) {
    showMessage(message);
  }

  public static void alert(String message, MessagesHelper helper) {
    helper.showMessage(message);
  }

  /**
   * Copies then clears, so a second call right after returns an empty array.
   */
  public final synchronized String[] get() {
    Object array = this.messages.toArray(new String[0]);
    this.clear();
    return (String[]) array;
  }

  /**
   * Appends rather than replaces existing messages.
   */
  public final synchronized void set(String[] messages) {
    Intrinsics.checkNotNullParameter(messages, "messages");
    Collections.addAll(this.messages, Arrays.copyOf(messages, messages.length));
  }

  public final synchronized void clear() {
    this.messages.clear();
  }

  public static final class Companion {
    public final MessagesHelper getInstance() {
      if (MessagesHelper.instance == null) {
        MessagesHelper.instance = new MessagesHelper();
      }
      return MessagesHelper.instance;
    }

    private Companion() {}
  }
}
