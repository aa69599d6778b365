package androidx.core.c;

/**
 * Stand-in for androidx.core's object pools (androidx.core.util.Pools; androidx.core is not on Maven
 * Central), known only by shortened names: a_3 is a pool (a() takes an instance or null, b(x) gives
 * one back), c a thread-safe pool of fixed size.
 */
public final class a_2 {
  private a_2() {}

  public interface a_3<T> {
    T a();

    boolean b(T instance);
  }

  public static class c<T> implements a_3<T> {
    private final Object[] pool;
    private int size;

    public c(int maxSize) {
      if (maxSize <= 0) {
        throw new IllegalArgumentException("The max pool size must be > 0");
      }
      pool = new Object[maxSize];
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized T a() {
      if (size == 0) {
        return null;
      }
      T instance = (T) pool[--size];
      pool[size] = null;
      return instance;
    }

    @Override
    public synchronized boolean b(T instance) {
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
