package androidx.core.util;

/**
 * Stand-in for androidx.core's object pools (androidx.core.util.Pools; androidx.core is not on Maven
 * Central): Pool is a pool (acquire() takes an instance or null, release(x) gives one back),
 * SynchronizedPool a thread-safe pool of fixed size.
 */
public final class Pools {
  private Pools() {}

  public interface Pool<T> {
    T acquire();

    boolean release(T instance);
  }

  public static class SynchronizedPool<T> implements Pool<T> {
    private final Object[] pool;
    private int size;

    public SynchronizedPool(int maxSize) {
      if (maxSize <= 0) {
        throw new IllegalArgumentException("The max pool size must be > 0");
      }
      pool = new Object[maxSize];
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized T acquire() {
      if (size == 0) {
        return null;
      }
      T instance = (T) pool[--size];
      pool[size] = null;
      return instance;
    }

    @Override
    public synchronized boolean release(T instance) {
      for (int i = 0; i < size; i++) {
        if (pool[i] == instance) {
          throw new IllegalStateException("Already in the pool!");
        }
      }
      if (size < pool.length) {
        pool[size++] = instance;
        return true;
      }
      return false;
    }
  }
}
