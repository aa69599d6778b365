package androidx.a.a.a;

/**
 * Subclasses supply two Runnable-taking operations and one boolean query.
 */
public abstract class d {

    public abstract void a(Runnable runnable) ;

    public abstract void b(Runnable runnable) ;

    public abstract boolean b();
}
