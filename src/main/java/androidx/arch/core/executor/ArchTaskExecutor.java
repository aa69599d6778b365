/*
 * Singleton TaskExecutor that forwards disk-I/O work, main-thread posts and the main-thread check
 * to a delegate, which starts as the DefaultTaskExecutor created with the instance. getInstance
 * builds the single instance lazily under a class lock. The static executors d and e look the
 * instance up again on every run, so each command goes through whatever delegate b holds at that
 * moment.
 */
package androidx.arch.core.executor;

import java.util.concurrent.Executor;

public class ArchTaskExecutor extends TaskExecutor {

    /**
     * Volatile so the double-checked lookup below never sees a half-built instance.
     */
    private static volatile ArchTaskExecutor a;

    private final TaskExecutor c = new DefaultTaskExecutor();
    /**
     * All calls go to this delegate, which starts as the instance held in c.
     */
    private TaskExecutor b = this.c;

    private ArchTaskExecutor() {

    }

    /**
     * Double-checked locking: the unsynchronized read skips the lock once the instance exists.
     */
    public static ArchTaskExecutor getInstance() {
        if (a != null) {
            return a;
        }
        // The second null check inside the lock stops two threads that both saw null from each
        // building an instance.
        synchronized (ArchTaskExecutor.class) {
            if (a == null) {
                a = new ArchTaskExecutor();
            }
        }
        return a;
    }


    /**
     * Calls getInstance() on every run, so the executor always routes through the current delegate.
     */
    private static final Executor d = command -> {
        getInstance().postToMainThread(command);
    };

    /**
     * Same per-run lookup as d, but each command goes down the disk-I/O path instead of to the
     * main thread.
     */
    private static final Executor e = command -> {
        getInstance().executeOnDiskIO(command);
    };


    @Override
    public void executeOnDiskIO(Runnable runnable) {
        b.executeOnDiskIO(runnable);
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        b.postToMainThread(runnable);
    }

    @Override
    public boolean isMainThread() {
        return b.isMainThread();
    }
}
