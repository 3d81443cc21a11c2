/*
 * Holds one pooled JDBC connection together with its lock, usage timestamps, a per-connection date
 * format and a bounded cache of free prepared statements. Callers take it with tryLock or
 * tryLockLivingConnection and give it back with unlock. The timestamps that tryLock and unlock set
 * drive isIdle and the status text from toString. Most fields are volatile, so other threads, for
 * example one building the status text, see current values while a holder uses the connection.
 */
package nl.ixvodex.sql;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.TransferableLock;

public class NativeConnection {
    /**
     * Shared sentinel with index -1 that stands for no connection; toString prints it as CLOSED.
     */
    static final NativeConnection CLOSED = new NativeConnection(-1);
    static {
        CLOSED.connection = ClosedConnection.INSTANCE;
    }

    final int index;
    private final TransferableLock lock = new TransferableLock();
    volatile Connection connection = ClosedConnection.INSTANCE;
    /**
     * Long.MIN_VALUE means never tested; toString checks for it before treating an old test time
     * as a server that stopped responding.
     */
    final AtomicLong testedTime = new AtomicLong(Long.MIN_VALUE);
    final Calendar calendar = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);
    long queryTimeoutMillis = 0;

    volatile BlockingQueue<NativeConnection> freeConnections = null;
    /**
     * Starts true, so tryLockLivingConnection refuses a new instance until something marks it
     * alive.
     */
    volatile boolean dead = true;
    volatile Thread thread = null;
    volatile String allocatedToThreadForReason = null;
    volatile DefaultExtendedStatement runningStatement = null;
    volatile String lastSql = null;
    /**
     * YEAR3000 while unlocked; tryLock sets stopRunningTime to the lock time, and unlock puts
     * YEAR3000 back.
     */
    volatile long startRunningTime = DateUtils.YEAR3000;
    volatile long stopRunningTime = DateUtils.YEAR3000;
    volatile boolean errorIdleConnectionLogged = false;
    private FastDateFormat dateFormat = null;
    volatile boolean commitOccurredLocallyOnOtherConnection = false;

    /**
     * Access-ordered (third argument true), so the eldest entry is the least recently used one.
     * Adding a 101st entry closes that statement and evicts it, ignoring close failures.
     */
    final Map<StatementKey, DefaultExtendedStatement.NativeStatement> freePreparedStatements = new LinkedHashMap<>(100, 0.75f, true) {
        @Override protected boolean removeEldestEntry(final Map.Entry<StatementKey, DefaultExtendedStatement.NativeStatement> eldest) {
            if (size() <= 100) return false;
            final DefaultExtendedStatement.NativeStatement statement = eldest.getValue();
            try {
                statement.close();
            } catch (final Exception ignored) {
                // nop
            }
            return true;
        }
    };

    NativeConnection(final int index) {
        this.index = index;
    }

    public FastDateFormat getDateFormat(final String format) {
        // The previous instance is handed in, and the returned one is kept for the next call.
        final FastDateFormat instance = FastDateFormat.getInstance(format, TimeZoneUtils.GMT, Locale.US, dateFormat);
        dateFormat = instance;
        return instance;
    }

    public boolean isIdle(final long currentTime) {
        // Idle means locked, no statement running and more than 60000 ms since stopRunningTime.
        // For example, a connection locked at 1000 ms becomes idle once currentTime passes 61000.
        // While unlocked, stopRunningTime is YEAR3000, so the difference is negative and the
        // connection never counts as idle.
        if (runningStatement != null) return false;

        final long idleTime = currentTime - stopRunningTime;
        return idleTime > 60000;
    }

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(final Connection connection) {
        this.connection = connection;
    }

    public void clearPreparedStatementPool() {
        // Closes every cached statement, ignoring failures, then empties the cache.
        for (final DefaultExtendedStatement.NativeStatement statement : freePreparedStatements.values()) {
            try {
                statement.close();
            } catch (final Exception ignored) {
                // nop
            }
        }
        freePreparedStatements.clear();
    }

    public boolean tryLock(final long timeoutMillis) {
        // An uncontended lock is taken at once, and a zero timeout never waits.
        if (lock.tryLock()) {
            stopRunningTime = System.currentTimeMillis();
            errorIdleConnectionLogged = false;
            return true;
        }
        if (timeoutMillis == 0) return false;

        try {
            if (!lock.tryLock(timeoutMillis, TimeUnit.MILLISECONDS)) return false;
        } catch (final InterruptedException e) {
            // Converted to the unchecked Interruption, so callers need not declare
            // InterruptedException.
            throw new Interruption();
        }
        stopRunningTime = System.currentTimeMillis();
        errorIdleConnectionLogged = false;
        return true;
    }

    boolean tryLockLivingConnection() {
        if (dead) return false;

        // A connection last tested more than a second ago is refused, and its testedTime is set to
        // YEAR2000.
        final long minimumTestedTime = System.currentTimeMillis() - 1000;
        if (testedTime.get() < minimumTestedTime) {
            testedTime.set(DateUtils.YEAR2000);
            return false;
        }

        if (!lock.tryLock()) return false;
        // dead is checked again after locking because another thread can mark the connection dead
        // between the first check and the lock.
        if (dead) {
            unlock();
            return false;
        }

        return true;
    }

    public void unlock() {
        stopRunningTime = DateUtils.YEAR3000;
        // Ownership is handed to the calling thread right before unlock, which lets a thread other
        // than the one that locked release it.
        lock.transferOwnerThread(Thread.currentThread());
        lock.unlock();
    }

    public boolean isCommitOccurredLocallyOnOtherConnection() {
        return commitOccurredLocallyOnOtherConnection;
    }

    @Override public String toString() {
        if (this == CLOSED) return "CLOSED";
        return toString(false);
    }

    public String toString(final boolean ignoreNotResponding) {
        final Thread current = lock.getOwner();
        final DefaultExtendedStatement runningStatement = this.runningStatement;
        final long now = System.currentTimeMillis();

        final long need1000Ms = 1000;
        final long need120000Ms = 120000;
        final long httpTimeout = now - this.testedTime.get();
        // not locked, or locked without a running query for less than a second
        if (current == null || runningStatement == null && now - stopRunningTime < need1000Ms) {
            // The never-tested value is checked on its own because now minus Long.MIN_VALUE
            // overflows. Otherwise, a test older than 120000 ms, for example 150000 ms, is
            // reported as the server not responding.
            if (ignoreNotResponding || testedTime.get() == Long.MIN_VALUE || httpTimeout < need120000Ms) {
                if (thread != null) return "free but allocated to " + thread + " for reason " + allocatedToThreadForReason;
                else return "free";
            } else {
                return "free but server not responding for " + TimeSpan.formatTimeSpan(httpTimeout, new ArrayList<>());
            }
        }

        // Here the lock has an owner, so the suffix is empty only when no thread is allocated.
        final String parentThreadString = thread == null && thread != current ? "" : " parent thread " + thread;
        if (runningStatement != null) {
            return " running for " + TimeSpan.formatTimeSpan(now - startRunningTime, new ArrayList<>()) + " " + runningStatement.getSqlWithParameters() + " by thread " + current + " " + parentThreadString;
        }

        return "used by thread " + current + " " + parentThreadString + " but not running any query for " + TimeSpan.formatTimeSpan(now - stopRunningTime, new ArrayList<>());
    }
}
