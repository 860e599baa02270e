/*
 * Turns a Uri into publisher custom-rendered click signals. It calls the client's callService with
 * the named ads service, then passes that result, a ClickSignalsCallable built from the Uri and
 * the client's executor to zzfvr.zzl, and returns what that call yields.
 */
package unnamed;

import android.net.Uri;

import com.google.android.gms.internal.ads.zzfuy;
import com.google.android.gms.internal.ads.zzfvr;
import com.google.android.gms.internal.ads.zzfwb;

public final class CustomClickSignalsFetcher implements zzfuy {
    public final AdsSignalsClient client;

    @Override
    public final zzfwb zza(Object o) {
        // The input must be a Uri; any other object throws ClassCastException.
        Uri uri = (Uri) o;
        AdsSignalsClient client = this.client;
        return zzfvr.zzl(client.callService("google.afma.nativeAds.getPublisherCustomRenderedClickSignals"), new ClickSignalsCallable(uri), client.executor);
    }

    public CustomClickSignalsFetcher(AdsSignalsClient client) {
        this.client = client;
    }
}
