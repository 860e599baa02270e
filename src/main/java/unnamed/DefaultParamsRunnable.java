/*
 * Sends a Bundle of default event parameters, with app metadata, to the measurement service held
 * by a ServiceConnector. If no service is connected, or the remote call throws RemoteException,
 * the failure goes to the runtime's error log and the send is not retried.
 */
package unnamed;

import android.os.Bundle;
import android.os.RemoteException;

public final class DefaultParamsRunnable implements Runnable {
    public final AppMetadata bandwidthMeter;
    public final ServiceConnector owner;
    public final Bundle parameters;

    public DefaultParamsRunnable(ServiceConnector connector, AppMetadata metadata, Bundle bundle) {
        this.owner = connector;
        this.bandwidthMeter = metadata;
        this.parameters = bundle;
    }

    @Override
    public final void run() {
        MeasurementService service;
        ServiceConnector connector = this.owner;
        AppMetadata metadata = this.bandwidthMeter;
        // The service is read when the task runs, not when it is built, so a connection made in
        // between is used.
        service = connector.service;
        AnalyticsRuntime runtime = connector.runtime;
        if (service == null) {
            AnalyticsLog log = runtime.log;
            // Each failure path checks that the log is initialized before writing to it.
            AnalyticsRuntime.checkInitialized(log);
            log.errors.log("Failed to send default event parameters to service");
            return;
        }
        try {
            Guard.checkNotNull(metadata);
            service.sendDefaultEventParameters(this.parameters, metadata);
        } catch (RemoteException e) {
            AnalyticsLog log2 = runtime.log;
            AnalyticsRuntime.checkInitialized(log2);
            log2.errors.logWithValue("Failed to send default event parameters to service", e);
        }
    }
}
