/*
 * Gives each thread its own TempBuffers of the configured size, created on that thread's first get
 * and reused after that, so two threads calling get receive different buffers.
 */
package nl.ixvodex.util.coverage;

public class ThreadLocalTempBuffers {
    private final ThreadLocal<TempBuffers> threadLocal = new ThreadLocal<TempBuffers>();
    private final int size;

    public ThreadLocalTempBuffers(int size) {
        this.size = size;
    }

    public TempBuffers get() {
        TempBuffers res = threadLocal.get();
        if (res != null) {
            return res;
        }
        res = new TempBuffers(size);
        threadLocal.set(res);
        return res;
    }


}
