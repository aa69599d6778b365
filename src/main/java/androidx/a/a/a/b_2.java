package androidx.a.a.a;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The default task executor behind a_2: a(Runnable) runs work on a pool of four disk-I/O threads,
 * b(Runnable) posts it to the main thread, and b() tells whether the caller is on the main thread.
 */
public class b_2 extends d {

    private final AtomicInteger threadCount = new AtomicInteger();

    private final ExecutorService diskIo = Executors.newFixedThreadPool(4, runnable ->
            new Thread(runnable, "arch_disk_io_" + threadCount.getAndIncrement()));

    private volatile Handler mainHandler;

    @Override
    public void a(Runnable runnable) {
        diskIo.execute(runnable);
    }

    @Override
    public void b(Runnable runnable) {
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
    public boolean b() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
