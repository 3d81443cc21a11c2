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
        bytes.addAndGet(byteCount);
        long now = System.currentTimeMillis();
        long start = intervalStart;
        if (now - start < intervalMillis) return;
        intervalStart = now;
        long count = bytes.getAndSet(0);
        if (log.isDebugEnabled())
            log.debug(ByteSize.toString(count * 1000L / Math.max(1, now - start)) + "/s");
    }
}
