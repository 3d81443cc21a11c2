package nl.ixvodex.sql;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Server time of an embedded database: the database runs in this process, so its clock is the
 * local clock; the time handed out never goes back.
 */
public class EmbeddedDatabaseServerTime implements ServerTime {
    private final AtomicLong lastIssuedTime = new AtomicLong(Long.MIN_VALUE);

    @Override
    public long get() {
        return lastIssuedTime.updateAndGet(last -> Math.max(last, System.currentTimeMillis()));
    }

    @Override
    public void update(ExtendedConnection connection) {
        // same clock, nothing to fetch
    }
}
