package nl.ixvodex.util;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Counts transferred bytes and logs the speed once per interval.
 */
public class SpeedMonitor {
    private static final Logger log = LogManager.getLogger();

    private final long intervalMillis;
    private final AtomicLong bytes = new AtomicLong();
    private volatile long intervalStart = System.currentTimeMillis();

    public SpeedMonitor(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public void logBytes(long byteCount) {
        count(byteCount);
        bytes.addAndGet(byteCount);
        long now = System.currentTimeMillis();
        long start = intervalStart;
        if (now - start < intervalMillis) return;
        intervalStart = now;
        long count = bytes.getAndSet(0);
        if (log.isDebugEnabled())
            log.debug(ByteSize.toString(count * 1000L / Math.max(1, now - start)) + "/s");
    }

    // (used by the read statistics of DefaultExtendedDataSource): totals next to the interval logging.
    private final AtomicLong totalBytes = new AtomicLong();
    private final AtomicLong averageBytes = new AtomicLong();
    private volatile long averageStart = System.currentTimeMillis();

    /** Counts into the totals; called by logBytes. */
    private void count(long byteCount) {
        totalBytes.addAndGet(byteCount);
        averageBytes.addAndGet(byteCount);
    }

    /** Bytes logged since the monitor was made. */
    public long getTotalByteCount() {
        return totalBytes.get();
    }

    /** The bytes logged since the last reset, per second of the time since the later of that reset and sinceMillis. */
    public double getAverageBytesPerSecondSince(long sinceMillis) {
        long millis = System.currentTimeMillis() - Math.max(averageStart, sinceMillis);
        return averageBytes.get() * 1000d / Math.max(1, millis);
    }

    /** Starts a new average. */
    public void resetAverageBytesPerSecond() {
        averageBytes.set(0);
        averageStart = System.currentTimeMillis();
    }
}
