// Stand-in for com.google.common.util.concurrent.ListenableFuture (Guava listenablefuture 1.0), the future
// type the CameraX API returns; the artifact is not on the main class path here.
package com.google.common.util.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface ListenableFuture<V> extends Future<V> {
    void addListener(Runnable listener, Executor executor);
}
