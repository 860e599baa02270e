/*
 * Defers one of two actions, chosen by kind, that each need a target and an argument: kind 0 sets
 * a window background drawable through a BackgroundRequest, and any other kind records a click URL
 * through a TaggingJsInterface.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.internal.ads.zzaqr;
import com.google.android.gms.internal.ads.zzbzt;

public final class ArgRunnable implements Runnable {
  public final int kind;
  public final Object target;
  public final Object argument;

  public ArgRunnable(int kind, Object target, Object argument) {
    this.kind = kind;
    this.target = target;
    this.argument = argument;
  }

  @Override // java.lang.Runnable
  public final void run() {
    switch (this.kind) {
      case 0:
        BackgroundRequest request = (BackgroundRequest) this.target;
        Drawable drawable = (Drawable) this.argument;
        request.host.activity.getWindow().setBackgroundDrawable(drawable);
        return;
      default:
        TaggingJsInterface jsInterface = (TaggingJsInterface) this.target;
        String str = (String) this.argument;
        Uri uri = Uri.parse(str);
        // If zza throws zzaqr, uri keeps the plainly parsed value, the failure is logged and
        // reported to the error tracker, and the click is still passed to clickHandler below.
        try {
          uri = jsInterface.signalAppender.zza(uri, jsInterface.context, jsInterface.view, null);
        } catch (zzaqr e) {
          zzbzt.zzf("Failed to append the click signal to URL: ", e);
          AdServices.instance.errorTracker.zzu(e, "TaggingLibraryJsInterface.recordClick");
        }
        jsInterface.clickHandler.zzc(uri.toString(), null);
        return;
    }
  }
}
