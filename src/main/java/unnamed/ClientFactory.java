/*
 * Overrides buildClient; the body casts options to ClientOptions, so callers must pass that type,
 * and it reads RemoteClient.clientVersion.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

public final class ClientFactory extends com.google.android.gms.common.api.a.a_2 {
   @Override
   public final com.google.android.gms.common.api.a.f buildClient(Context context, Looper looper, ClientConfig config, Object options,
         com.google.android.gms.common.api.d.a callbacks, com.google.android.gms.common.api.d.b failureListener) {
      ClientOptions clientOptions = (ClientOptions)options;
      int version = RemoteClient.clientVersion;
      throw null;
   }
}
