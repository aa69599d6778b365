/*
 * Backs TaskExecutor with a fixed thread pool for disk work and a main-looper Handler that is
 * built on the first post. Thread names come from a counter, so the pool's threads are named with
 * suffixes 0 to 3, and a replacement thread after one dies gets the next number.
 */
package androidx.arch.core.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The default task executor behind ArchTaskExecutor: executeOnDiskIO runs work on a pool of four
 * disk-I/O threads, postToMainThread posts it to the main thread, and isMainThread tells whether the
 * caller is on the main thread.
 */
public class DefaultTaskExecutor extends TaskExecutor {

    /**
     * Counter for thread names: the first thread is arch_disk_io_0 and the second arch_disk_io_1.
     */
    private final AtomicInteger threadCount = new AtomicInteger();

    private final ExecutorService diskIo = Executors.newFixedThreadPool(4, runnable ->
            new Thread(runnable, "arch_disk_io_" + threadCount.getAndIncrement()));

    private volatile Handler mainHandler;

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        diskIo.execute(runnable);
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        // The volatile read skips the lock once the Handler exists, and the second check under the
        // lock keeps concurrent first posts from building two Handlers.
        if (mainHandler == null) {
            synchronized (this) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        mainHandler.post(runnable);
    }

    @Override
    public boolean isMainThread() {
        // Compares thread identity with the main looper's thread, so it needs no Handler and works
        // before any post.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
