package ru.privalix.app.helpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import unnamed.RuntimeChecks;

/**
 * Lazy singleton queue of messages; get drains it, so each message is returned once.
 */
public final class MessagesHelper {
  public static final MessagesHelper.Companion Companion = new MessagesHelper.Companion();
  private static MessagesHelper instance;
  private final ArrayList<String> messages = new ArrayList<String>();

  public final void add(String message) {
    RuntimeChecks.checkParameterNotNull(message, "message");
    this.messages.add(message);
  }

  /**
   * Copies then clears, so a second call right after returns an empty array.
   */
  public final String[] get() {
    Object array = this.messages.toArray(new String[0]);
    this.clear();
    return (String[]) array;
  }

  /**
   * Appends rather than replaces existing messages.
   */
  public final void set(String[] messages) {
    RuntimeChecks.checkParameterNotNull(messages, "messages");
    Collections.addAll(this.messages, Arrays.copyOf(messages, messages.length));
  }

  public final void clear() {
    this.messages.clear();
  }

  public static final class Companion {
    /**
     * Not synchronized; two threads racing the first call could create separate instances.
     */
    public final MessagesHelper getInstance() {
      if (MessagesHelper.instance == null) {
        MessagesHelper.instance = new MessagesHelper();
      }
      return MessagesHelper.instance;
    }

    private Companion() {}
  }
}
