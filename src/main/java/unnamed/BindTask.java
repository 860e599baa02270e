/*
 * Runs a service task against a BoundServiceClient and binds on demand. The task runs at once when
 * the client has a bound service and no bind is pending. It waits in the client's pendingTasks
 * while a bind is underway. With neither, it is queued, a new ClientServiceConnection is made and
 * bindService is called, and if that call fails, every queued task fails with
 * ServiceBindException.
 */
package unnamed;

import android.os.IInterface;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;

public final class BindTask extends ServiceTask {
    public final BoundServiceClient next;
    public final ServiceTask service;

    public BindTask(BoundServiceClient client, TaskCompletionSource taskCompletionSource, ServiceTask task) {
        super(taskCompletionSource);
        this.next = client;
        this.service = task;
    }

    @Override
    public final void execute() {
        BoundServiceClient client = this.next;
        IInterface iInterface = client.boundService;
        ArrayList arrayList = client.pendingTasks;
        ServiceTask task = this.service;
        ServiceLogger logger = client.logger;
        // bindingInProgress is checked first, so even with a bound service, a pending bind makes
        // the task wait in the queue.
        if (iInterface != null || client.bindingInProgress) {
            if (client.bindingInProgress) {
                logger.info("Waiting to bind to the service.");
                arrayList.add(task);
                return;
            }
            task.run();
            return;
        }
        logger.info("Initiate binding to the service.");
        // Queued before binding so that it is among the tasks failed below if bindService returns
        // false.
        arrayList.add(task);
        ClientServiceConnection connection = new ClientServiceConnection(client);
        client.connection = connection;
        client.bindingInProgress = true;
        // Flag 1 is Context.BIND_AUTO_CREATE.
        boolean bind = client.context.bindService(client.bindIntent, connection, 1);
        if (bind) {
            return;
        }
        logger.info("Failed to bind to the service.");
        // Cleared so that the next execute tries to bind again instead of queuing behind a bind
        // that never started.
        client.bindingInProgress = false;
        for (ServiceTask pending : (ArrayList<ServiceTask>) arrayList) {
            pending.fail(new ServiceBindException());
        }
        arrayList.clear();
    }
}
