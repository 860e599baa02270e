package ru.privalix.app.activities;

import androidx.appcompat.app.e;

// Runs one of two posted activity actions, chosen by kind.
public final class ActivityRunnable implements Runnable {
   /**
    * 0 starts SplashActivity initialisation; any other value scrolls the chat to its last message.
    */
   public final int kind;
   public final e activity;

   public ActivityRunnable(
           e activity,
           int kind
   ) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final void run() {
      int id = this.kind;
      // Must be the activity class that matches kind, or the cast below throws.
      e object = this.activity;
      switch (id) {
         case 0:
            SplashActivity$addOrDeleteEvents$4$1.initApp((SplashActivity) object);
            return;
         default:
            ChatboxDialogActivity.scrollToLastMessage$lambda$0((ChatboxDialogActivity) object);
            return;
      }
   }
}
