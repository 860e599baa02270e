/*
 * Kind 0 passes the target, as a ConfirmActivity, to AuthHelper.INSTANCE.start; any other kind
 * calls onMessageEvent on it as a ProfileFragment.
 */
package ru.privalix.app.activities;

import ru.privalix.app.helpers.AuthHelper;

// Runs one of two posted actions, chosen by kind.
public final class IndexedRunnable implements Runnable {
   public final int kind;
   /**
    * Typed Object so it can hold either an activity or a fragment; its class must match kind or
    * run() throws ClassCastException.
    */
   public final Object target;

   public IndexedRunnable(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void run() {
      int id = this.kind;
      Object object = this.target;
      switch (id) {
         case 0:
            AuthHelper.INSTANCE.start((ConfirmActivity) object);
            return;
         default:
            ((ProfileFragment) object).onMessageEvent();
            return;
      }
   }
}
