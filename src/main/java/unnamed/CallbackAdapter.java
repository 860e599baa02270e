/*
 * Adapts four callback interfaces onto one target object. onResult and attach switch on kind. With
 * kind 0 they forward a cropped image Uri to CropImageActivity or queue a session update, and with
 * other kinds they route a media gallery result to ProfileFragment or store a close completer on a
 * ProcessingReader. onDisplayChanged and accept ignore kind and always cast the target to
 * FrameReleaseTimer and SplashCallback, so each instance must only receive the calls its target
 * supports.
 */
package unnamed;

import android.net.Uri;
import android.view.Display;

import com.canhub.cropper.CropImageActivity;

import ru.privalix.app.activities.ProfileFragment;
import ru.privalix.app.activities.SplashActivity;

public final class CallbackAdapter implements FutureBridge.Resolver, FrameReleaseTimer.DisplayWatcher.Listener, ValueConsumer, ResultCallback {
   public final int kind;
   public final Object target;

   public CallbackAdapter(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public void onResult(Object result) {
      switch(this.kind) {
      case 0:
         CropImageActivity activity = (CropImageActivity)this.target;
         Uri uri = (Uri)result;
         int ignored = CropImageActivity.p;
         NullChecks.checkParameter(activity, "this$0");
         activity.f(uri);
         break;
      default:
         ProfileFragment.onMediaGalleryResult((ProfileFragment)this.target, (LaunchResult)result);
      }

   }

   public void onDisplayChanged(Display display) {
      FrameReleaseTimer timer = (FrameReleaseTimer)this.target;
      timer.getClass();
      if (display != null) {
         // Dividing 1e9 by the rate in hertz gives nanoseconds per frame: at 60 Hz this is
         // 16,666,666 ns, and the offset below is 80% of that, 13,333,332 ns.
         timer.refreshIntervalNs = (long)(1E09 / (double)display.getRefreshRate());
         timer.vsyncOffsetNs = timer.refreshIntervalNs * 80L / 100L;
      } else {
         MediaLog.warn("VideoFrameReleaseHelper", "Unable to query display refresh rate");
         // Without a display, both fields get the same large negative constant instead of a
         // computed interval.
         timer.refreshIntervalNs = -9223372036854775807L;
         timer.vsyncOffsetNs = -9223372036854775807L;
      }

   }

   @Override
   public String attach(FutureBridge.Completer completer) {
      switch(this.kind) {
      case 0:
         SessionController controller = (SessionController)this.target;
         controller.getClass();
         controller.executor.execute(new SessionTask(0, controller, completer));
         return "updateSessionConfigAsync";
      default:
         ProcessingReader reader = (ProcessingReader)this.target;
         synchronized(reader.lock) {
            reader.closeCompleter = completer;
            return "ProcessingImageReader-close";
         }
      }
   }

   @Override
   public void accept(Object value) {
      SplashActivity.invokeLanguageCallback((SplashCallback)this.target, value);
   }
}
