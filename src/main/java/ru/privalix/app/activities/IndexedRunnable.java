package ru.privalix.app.activities;

// Runs one of two posted actions, chosen by kind.
public final class IndexedRunnable implements Runnable {
   /**
    * 0 selects the ConfirmActivity action; any other value selects the ProfileFragment action.
    */
   public final int kind;
   /**
    * Cast to the class the chosen kind expects; a mismatched pair throws ClassCastException in
    * run.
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
            ConfirmActivity$attemptConfirm$1$onSuccess$1.startAuth((ConfirmActivity) object);
            return;
         default:
            ProfileFragment$onAvatarSelect$1$onSuccess$1.updateAvatarView((ProfileFragment) object);
            return;
      }
   }
}
