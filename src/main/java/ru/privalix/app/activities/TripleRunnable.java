package ru.privalix.app.activities;

import ru.privalix.app.models.InfoPage;

// Runs one of two posted actions with two arguments, chosen by kind.
public final class TripleRunnable implements Runnable {
   /**
    * 0 selects the payment result handler; any other value shows an info page.
    */
   public final int kind;
   public final Object second;
   public final Object third;

   public TripleRunnable(int kind, Object second, Object third) {
      this.kind = kind;
      this.second = second;
      this.third = third;
   }

   @Override
   public final void run() {
      int id = this.kind;
      Object second = this.second;
      Object third = this.third;
      switch(id) {
         case 0:
            // With kind 0, second must be a Boolean and third the ServiceActivity; kind 1 expects
            // an InfoActivity then an InfoPage.
            ServiceActivity$paymentService$1$onSuccess$1.handleResult((Boolean)second, (ServiceActivity)third);
            return;
         default:
            InfoActivity$fetch$1.showPage((InfoActivity)second, (InfoPage)third);
            return;
      }
   }
}
