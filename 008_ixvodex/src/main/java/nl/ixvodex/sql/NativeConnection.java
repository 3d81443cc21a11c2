/*
 * Holds one pooled database connection together with its lock, usage timestamps and a cache of
 * free prepared statements keyed by StatementKey. Callers take the connection with tryLock or
 * tryLockLivingConnection and give it back with unlock. Locking stamps stopRunningTime with the
 * current time, and unlocking resets it to DateUtils.YEAR3000. isIdle and toString read that value
 * to tell a held connection from a free one. Many fields are volatile and package-visible so that
 * other pool code can read and set them from other threads.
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
import java.util.concurrent.atomic.AtomicBoolean;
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
     * Shared placeholder with index -1 whose connection is ClosedConnection.INSTANCE; toString
     * prints it as "CLOSED".
     */
    static final NativeConnection CLOSED;

    static {
        CLOSED = new NativeConnection(-1);
        CLOSED.connection = ClosedConnection.INSTANCE;
    }

    final int index;
    private final TransferableLock lock = new TransferableLock();
    volatile Connection connection = ClosedConnection.INSTANCE;
    /**
     * Long.MIN_VALUE marks a connection that was never tested, and toString skips the
     * not-responding report while it holds that value.
     */
    final AtomicLong testedTime = new AtomicLong(Long.MIN_VALUE);
    final Calendar calendar = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);
    long queryTimeoutMillis = 0L;

    volatile BlockingQueue<NativeConnection> freeConnections = null;

    /**
     * Starts non-null, so a new instance reports isDead() as true until this field is cleared.
     */
    volatile Exception deadlyException = new Exception("initial connect");
    volatile Thread thread = null;
    volatile String allocatedToThreadForReason = null;
    volatile DefaultExtendedStatement runningStatement = null;
    volatile String lastSql = null;
    /**
     * YEAR3000 marks the connection as not held; tryLock replaces it with the time the lock was
     * taken.
     */
    volatile long startRunningTime = DateUtils.YEAR3000;
    volatile long stopRunningTime = DateUtils.YEAR3000;
    volatile boolean errorIdleConnectionLogged = false;

    // Cache for the dateFormat
    private FastDateFormat dateFormat = null;

    volatile boolean commitOccurredLocallyOnOtherConnection = false;

    /**
     * Set instead of clearing the pool when clearOrMarkDirtyPreparedStatementPool finds the lock
     * held.
     */
    AtomicBoolean freePreparedStatementsDirty = new AtomicBoolean();
    final Map<StatementKey,
        DefaultExtendedStatement.NativeStatement> freePreparedStatements = new LinkedHashMap<StatementKey,
        DefaultExtendedStatement.NativeStatement>() {
        // Insertion-ordered map capped at 50 entries. On the 51st insertion the eldest entry's
        // statement is closed and that entry is removed.
        private static final int MAX_ENTRIES = 50;

        @Override
        protected boolean removeEldestEntry(final Map.Entry<StatementKey, DefaultExtendedStatement.NativeStatement> eldest) {
            if (size() <= MAX_ENTRIES) {
                return false;
            }
            eldest.getValue().close();
            return true;
        }
    };


    NativeConnection(final int index) {
        this.index = index;
    }

    /**
     * The previously returned format is passed to FastDateFormat.getInstance together with the new
     * pattern, and the result becomes the new cached value. The time zone is always GMT and the
     * locale always US.
     */
    public FastDateFormat getDateFormat(final String pattern) {
        dateFormat = FastDateFormat.getInstance(pattern, TimeZoneUtils.GMT, Locale.US, dateFormat);
        return dateFormat;
    }

    /**
     * True only while the connection is held with no statement running for more than 60 seconds;
     * for example, one locked at time t with nothing running becomes idle at t + 60001. After
     * unlock, stopRunningTime is YEAR3000, so now minus it is negative and a free connection is
     * never idle.
     */
    public boolean isIdle(final long now) {
        if (runningStatement != null) return false;
        return now - stopRunningTime > 60_000;
    }

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(final Connection connection) {
        this.connection = connection;
    }

    /**
     * Never blocks: if the lock is held elsewhere, only the dirty flag is set.
     */
    void clearOrMarkDirtyPreparedStatementPool() {
        if (!lock.tryLock()) {
            freePreparedStatementsDirty.set(true);
        } else {
            try {
                clearPreparedStatementPool();
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Close failures are swallowed so that one failing statement does not stop the others from
     * being closed before the map is emptied.
     */
    void clearPreparedStatementPool() {
        for (final DefaultExtendedStatement.NativeStatement nativeStatement : freePreparedStatements.values()) {
            try {
                nativeStatement.close();
            } catch (final Exception ignored) {
            }
        }
        freePreparedStatements.clear();
    }

    /**
     * Try to lock this connection
     *
     * @param waitMillis time to wait for connection to be free
     */
    public boolean tryLock(final long waitMillis) {
        // A lock gained at once or within waitMillis stamps stopRunningTime with the current time
        // and re-arms the idle-connection log flag. A waitMillis of 0 means no waiting, and an
        // interrupt while waiting is rethrown as Interruption.
        if (lock.tryLock()) {
            stopRunningTime = System.currentTimeMillis();
            errorIdleConnectionLogged = false;
            return true;
        }
        if (waitMillis == 0L) return false;
        try {
            if (!lock.tryLock(waitMillis, TimeUnit.MILLISECONDS)) return false;
        } catch (final InterruptedException e) {
            throw new Interruption();
        }
        stopRunningTime = System.currentTimeMillis();
        errorIdleConnectionLogged = false;
        return true;
    }

    /**
     * Refuses dead connections. It also refuses when the last test is more than one second old,
     * and in that case sets testedTime to DateUtils.YEAR2000. Deadness is checked again after
     * locking because deadlyException is volatile and may be set meanwhile; if it was, the lock is
     * released again.
     */
    boolean tryLockLivingConnection() {
        if (isDead()) return false;

        if (testedTime.get() < System.currentTimeMillis() - 1000L) { // no connection test for 1 second
            testedTime.set(DateUtils.YEAR2000);
            return false;
        }

        if (!lock.tryLock()) return false;

        if (isDead()) {
            unlock();
            return false;
        }

        return true;

    }

    /**
     * Unlocks this connection from the current thread, also when another thread locked it.
     */
    public void unlock() {
        // Resetting to YEAR3000 marks the connection as free for isIdle and toString. Ownership is
        // moved to the calling thread first so that the following unlock is accepted.
        stopRunningTime = DateUtils.YEAR3000;
        lock.transferOwnerThread(Thread.currentThread());
        lock.unlock();
    }

    public boolean isDead() {
        return deadlyException != null;
    }

    public boolean isCommitOccurredLocallyOnOtherConnection() {
        return commitOccurredLocallyOnOtherConnection;
    }

    @Override
    public String toString() {
        return this == CLOSED ? "CLOSED" : toString(false);
    }

    /**
     * Reads each volatile field once into locals so that every branch works from one consistent
     * snapshot. A connection that is held and is either running a statement or has sat for at
     * least a second reports the SQL and runtime, or else its unused time. Otherwise, outside
     * shutdown, a connection untested for two minutes or more reports the server as not
     * responding. Failing that, an allocation reason is reported, or else "free".
     */
    public String toString(final boolean inShutdown) {
        final String extraInfo;
        final Thread owner = lock.getOwner();
        final DefaultExtendedStatement runningStatement = this.runningStatement;
        final String allocatedToThreadForReason = this.allocatedToThreadForReason;
        final Thread thread = this.thread;
        final long stopRunningTime = this.stopRunningTime;
        final long now = System.currentTimeMillis();
        final long notTestedMillis = now - testedTime.get();

        // Connection in use by a thread?
        if (owner != null && thread != null && stopRunningTime != DateUtils.YEAR3000 && (runningStatement != null || now - stopRunningTime >= 1000L)) {
            // Left empty when the recorded thread is the lock owner itself.
            final String parentInfo = (thread == owner ? "" : " parent thread " + thread);
            if (runningStatement != null) {
                extraInfo = " running for " + TimeSpan.formatTimeSpan(now - startRunningTime, new ArrayList<>()) + " " + runningStatement.getSqlWithParameters()
                    + " by thread " + owner + " " + parentInfo;
            } else {
                extraInfo = "used by thread " + owner + " " + parentInfo + " but not running any query for " + TimeSpan.formatTimeSpan(now - stopRunningTime, new ArrayList<>());
            }

        } else if (!inShutdown && testedTime.get() != Long.MIN_VALUE && notTestedMillis >= 2 * 60 * 1000L) {
            return "free but server not responding for " + TimeSpan.formatTimeSpan(notTestedMillis, new ArrayList<>());
        } else if (allocatedToThreadForReason != null && thread != null) {
            extraInfo = "free but allocated to " + thread + " for reason " + allocatedToThreadForReason;
        } else {
            extraInfo = "free";
        }
        return extraInfo;
    }
}
