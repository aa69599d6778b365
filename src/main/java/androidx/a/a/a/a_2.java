package androidx.a.a.a;

import java.util.concurrent.Executor;

public class a_2 extends d {

    /**
     * Volatile so the double-checked lookup below never sees a half-built instance.
     */
    private static volatile a_2 a;

    private final d c = new b_2();
    /**
     * All calls go to this delegate, which starts as the instance held in c.
     */
    private d b = this.c;

    private a_2() {

    }

    /**
     * Double-checked locking: the unsynchronized read skips the lock once the instance exists.
     */
    public static a_2 a() {
        if (a != null) {
            return a;
        }
        synchronized (a_2.class) {
            if (a == null) {
                a = new a_2();
            }
        }
        return a;
    }


    /**
     * Calls a() on every run, so the executor always routes through the current delegate.
     */
    private static final Executor d = command -> {
        a().b(command);
    };

    private static final Executor e = command -> {
        a().a(command);
    };


    @Override
    public void a(Runnable runnable) {
        b.a(runnable);
    }

    @Override
    public void b(Runnable runnable) {
        b.b(runnable);
    }

    @Override
    public boolean b() {
        return b.b();
    }
}
