/*
 * Runs one of three deferred jobs, picked by kind, each with a target and a Serializable argument.
 * Kind 0 waits for a surface to terminate and logs its counts, with the argument holding a stack
 * trace for the error message. Kind 1 adds an app event to the pending store and then either
 * flushes or schedules a flush. Any other kind completes a TaskBridge callback's task, using the
 * argument as its exception.
 */
package unnamed;

import java.io.Serializable;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Serializable argument;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                SurfaceHandle surface = (SurfaceHandle) this.target;
                String str = (String) this.argument;
                surface.getClass();
                try {
                    // Blocks the running thread until the termination future finishes; only then
                    // is the used-surface count decremented.
                    surface.terminationFuture.get();
                    surface.logCounts(SurfaceHandle.usedCount.decrementAndGet(), SurfaceHandle.totalCount.get(), "Surface terminated");
                    return;
                } catch (Exception e) {
                    CameraLog.error("DeferrableSurface", "Unexpected surface termination for " + surface + "\nStack Trace:\n" + str);
                    // The closed flag and use count in the message are read under the surface's
                    // lock, and the exception is thrown from inside that block.
                    synchronized (surface.lock) {
                        throw new IllegalArgumentException(String.format("DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.", surface, Boolean.valueOf(surface.closed), Integer.valueOf(surface.useCount)), e);
                    }
                }
            }
            case 1: {
                TokenAppId tokenAppId = (TokenAppId) this.target;
                AppEvent appEvent = (AppEvent) this.argument;
                String tag = EventQueue.tag;
                // When FailureGuard has disabled EventQueue, the event is dropped; any throwable
                // below is reported to FailureGuard instead of propagating.
                if (!FailureGuard.isDisabled(EventQueue.class)) {
                    try {
                        NullChecks.checkParameter(tokenAppId, "$accessTokenAppId");
                        NullChecks.checkParameter(appEvent, "$appEvent");
                        EventStore eventStore = EventQueue.eventStore;
                        synchronized (eventStore) {
                            PendingEvents pending = eventStore.stateFor(tokenAppId);
                            // An event whose token has no pending state in the store is not added,
                            // but it still triggers the flush check below.
                            if (pending != null) {
                                pending.add(appEvent);
                            }
                        }
                        ScheduledThreadPoolExecutor executor = EventsLogger.backgroundExecutor;
                        // An immediate flush happens only when the flush behavior is not
                        // EXPLICIT_ONLY and the stored event count exceeds the threshold.
                        // Otherwise one flush is scheduled 15 seconds out unless one is already
                        // pending, so a burst of events shares one timer.
                        if (EventsLogger.settings.getFlushBehavior() != FlushBehavior.EXPLICIT_ONLY && EventQueue.eventStore.eventCount() > EventQueue.flushThreshold) {
                            EventQueue.flush(FlushReason.EVENT_THRESHOLD);
                        } else if (EventQueue.scheduledFlush == null) {
                            EventQueue.scheduledFlush = EventQueue.scheduler.schedule(EventQueue.flushTask, 15L, TimeUnit.SECONDS);
                        }
                        return;
                    } catch (Throwable th) {
                        FailureGuard.report(EventQueue.class, th);
                        return;
                    }
                } else {
                    return;
                }
            }
            default: {
                TaskBridge.Callback callback = (TaskBridge.Callback) this.target;
                Exception exc = (Exception) this.argument;
                callback.getClass();
                int flags = TaskDefaults.flags;
                callback.completion.trySetException(exc);
                return;
            }
        }
    }

    public DeferredTask(Object target, Serializable argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }
}
