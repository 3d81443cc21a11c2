package nl.ixvodex.util;

import java.lang.ref.SoftReference;
import java.util.WeakHashMap;

/**
 * Holds a per-thread value behind a soft reference, so the memory can be reclaimed under pressure.
 * Once that happens, get returns null on every thread until set is called again.
 */
public class ThreadLocalCache<T> {
    /**
     * Weak keys let unused caches be collected while clearAll can still reach live ones. The
     * values are unused.
     */
    private static final WeakHashMap<ThreadLocalCache, Object> INSTANCES = new WeakHashMap<ThreadLocalCache, Object>();
    private SoftReference<ThreadLocal<T>> softReference = null;

    public ThreadLocalCache() {
        // all instances are weakly stored in global static map
        synchronized (INSTANCES) {
            INSTANCES.put(this, null);
        }
    }

    // (used by TimeSeriesViewUtils): takes the value of the current thread: returns it (null when none)
    // and leaves none behind
    public T clear() {
        SoftReference<ThreadLocal<T>> reference = softReference;
        ThreadLocal<T> threadLocal = reference == null ? null : reference.get();
        T res = threadLocal == null ? null : threadLocal.get();
        if (res != null) set(null);
        return res;
    }

    public T get() {
        SoftReference<ThreadLocal<T>> reference = softReference;
        if (reference == null) return null;
        ThreadLocal<T> threadLocal = reference.get();
        if (threadLocal == null) return null;
        return threadLocal.get();
    }

    public void set(T value) {
        SoftReference<ThreadLocal<T>> softReference = this.softReference;
        // A new ThreadLocal replaces a reclaimed or cleared one, so other threads' earlier values
        // are not visible through it.
        ThreadLocal<T> threadLocal = softReference == null ? null : softReference.get();
        if (threadLocal == null) {
            threadLocal = new ThreadLocal<T>();
            this.softReference = new SoftReference<ThreadLocal<T>>(threadLocal);
        }
        threadLocal.set(value);
    }

    /**
     * Same as set(value). memorySizeEstimate tells how big the value is; the soft reference lets
     * the garbage collector reclaim it whatever its size.
     */
    public void set(T value, long memorySizeEstimate) {
        set(value);
    }

    /**
     * Drops every live cache's values for all threads.
     */
    /**
     * A cache whose get() creates the value with initial when this thread has none (or it was
     * reclaimed); memorySize tells how big a value is.
     */
    public static <T> ThreadLocalCache<T> withInitial(final java.util.function.Supplier<? extends T> initial, final java.util.function.ToLongFunction<? super T> memorySize) {
        return new ThreadLocalCache<T>() {
            @Override
            public T get() {
                T res = super.get();
                if (res != null) return res;
                res = initial.get();
                set(res, memorySize.applyAsLong(res));
                return res;
            }
        };
    }

    public static void clearAll() {
        synchronized (INSTANCES) {
            for (ThreadLocalCache instance : INSTANCES.keySet())
                instance.softReference = null;
        }
    }
}
