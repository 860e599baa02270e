/*
 * Kind 0 treats the activity as a SplashActivity and hands its onMessageEvent a new StartedEvent;
 * any other kind treats it as a ChatboxDialogActivity and scrolls it to the bottom.
 */
package ru.privalix.app.activities;

import androidx.appcompat.app.AppCompatActivity;

import ru.privalix.app.events.StartedEvent;

// Runs one of two posted activity actions, chosen by kind.
public final class ActivityRunnable implements Runnable {
   public final int kind;
   public final AppCompatActivity activity;

   public ActivityRunnable(
           AppCompatActivity activity,
           int kind
   ) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final void run() {
      int id = this.kind;
      AppCompatActivity object = this.activity;
      switch (id) {
         case 0:
            ((SplashActivity) object).onMessageEvent(new StartedEvent());
            return;
         // Every nonzero kind lands here, so the activity must then be a ChatboxDialogActivity or
         // the cast throws ClassCastException.
         default:
            ((ChatboxDialogActivity) object).scrollToBottom();
            return;
      }
   }
}
