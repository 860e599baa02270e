/*
 * Endlessly removes tasks from the owner's queue and hands each one to process. On interruption it
 * restores the thread's interrupt flag and keeps looping.
 */
package unnamed;

public final class QueueDrainRunnable implements Runnable {
    public final TaskQueue owner;

    @Override
    public final void run() {
        TaskQueue taskQueue = owner;
        // Calling getClass throws a NullPointerException here if owner is null.
        taskQueue.getClass();
        while (true) {
            try {
                while (true) {
                    taskQueue.process((TaskQueue.Task) taskQueue.queue.remove());
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public QueueDrainRunnable(TaskQueue taskQueue) {
        owner = taskQueue;
    }
}
