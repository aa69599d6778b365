/*
 * ArchTaskExecutor and DefaultTaskExecutor both implement this contract, which lets
 * ArchTaskExecutor forward every call to any delegate.
 */
package androidx.arch.core.executor;

/**
 * Subclasses supply two Runnable-taking operations and one boolean query.
 */
public abstract class TaskExecutor {

    public abstract void executeOnDiskIO(Runnable runnable) ;

    public abstract void postToMainThread(Runnable runnable) ;

    public abstract boolean isMainThread();
}
