/*
 * Wraps one pooled JDBC connection with a lock, a cache of reusable prepared statements and
 * volatile status fields that other threads read for monitoring. A caller acquires it with
 * tryLock, or with tryLockLivingConnection, which skips dead, busy or not recently tested
 * connections without waiting, and releases it with unlock. A successful tryLock sets
 * stopRunningTime to the current time and unlock pushes it to YEAR3000. isIdle and toString use
 * that to tell how long a held connection has gone without a query. CLOSED is a shared instance
 * with index -1.
 */
package nl.ixvodex.sql;

import nl.ixvodex.util.sql.StatementKey;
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
import nl.ixvodex.util.sql.ClosedConnection;

public class NativeConnection {
    static final NativeConnection CLOSED = new NativeConnection(-1);
    final int index;
    private final TransferableLock lock = new TransferableLock();
    volatile Connection connection = ClosedConnection.INSTANCE;
    final AtomicLong testedTime = new AtomicLong(Long.MIN_VALUE); // Long.MIN_VALUE means never tested

    final Calendar calendar = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);

    long queryTimeoutMillis = 0;
    volatile BlockingQueue<NativeConnection> freeConnections = null;
    /**
     * Starts true, so tryLockLivingConnection skips a new instance until it is marked alive.
     */
    volatile boolean dead = true;
    volatile Thread thread = null; // Represents the Thread that currently has or has previously allocated this connection
    volatile DefaultExtendedStatement runningStatement = null; // Assigned when statement is started, unassigned when statement completes
    volatile long transactionStartTime = DateUtils.YEAR3000;
    volatile String lastSql = null;
    volatile long startRunningTime = DateUtils.YEAR3000;
    volatile long stopRunningTime = DateUtils.YEAR3000;
    volatile boolean errorIdleConnectionLogged = false;
    private FastDateFormat dateFormat = null;
    volatile boolean commitOccurredLocallyOnOtherConnection = false;
    /**
     * Insertion-ordered and capped at MAX_ENTRIES: adding a 51st statement closes and drops the
     * one inserted earliest, and putting an existing key again keeps its old position.
     */
    final Map<StatementKey, DefaultExtendedStatement.NativeStatement> freePreparedStatements = new LinkedHashMap<StatementKey, DefaultExtendedStatement.NativeStatement>() {
        private static final int MAX_ENTRIES = 50;

        @Override protected boolean removeEldestEntry(Map.Entry<StatementKey, DefaultExtendedStatement.NativeStatement> eldest) {
            if (size() <= MAX_ENTRIES)
                return false;
            eldest.getValue().close();
            return true;
        }
    };

    static {
        CLOSED.connection = ClosedConnection.INSTANCE;
    }

    NativeConnection(int index) { this.index = index; }

    /**
     * The previous format is passed back to getInstance and the result is kept in dateFormat for
     * the next call.
     */
    public FastDateFormat getDateFormat(String format) { return (dateFormat = FastDateFormat.getInstance(format, TimeZoneUtils.GMT, Locale.US, dateFormat)); }
    /**
     * Because unlock sets stopRunningTime to YEAR3000, now minus it is negative for a released
     * connection, so only a held connection with no statement for over 60000 ms counts as idle.
     */
    public boolean isIdle(long now) { return runningStatement == null && now - stopRunningTime > 60000; }
    public Connection getConnection() { return connection; }
    public void setConnection(Connection connection) { this.connection = connection; }

    /**
     * Close failures are swallowed so one bad statement does not leave the rest open; the map is
     * cleared after the loop rather than while iterating it.
     */
    public void clearPreparedStatementPool() {
        for (DefaultExtendedStatement.NativeStatement statement : freePreparedStatements.values()) {
            try {
                statement.close();
            } catch (Exception ignored) {}
        }
        freePreparedStatements.clear();
    }

    /**
     * A timeout of 0 means one attempt without waiting; an interrupt during the wait is rethrown
     * as Interruption.
     */
    public boolean tryLock(long timeoutMillis) {
        if (lock.tryLock()) {
            stopRunningTime = System.currentTimeMillis();
            errorIdleConnectionLogged = false;
            return true;
        }
        if (timeoutMillis == 0)
            return false;
        try {
            if (!lock.tryLock(timeoutMillis, TimeUnit.MILLISECONDS))
                return false;
        } catch (InterruptedException e) { throw new Interruption(); }
        // Stamps the start of the unused period and re-arms the idle warning.
        stopRunningTime = System.currentTimeMillis();
        errorIdleConnectionLogged = false;
        return true;
    }

    /**
     * Never waits: returns false for a dead connection, for one whose last test is more than 1000
     * ms old (then overwriting testedTime with YEAR2000), or for one already locked.
     */
    boolean tryLockLivingConnection() {
        if (dead)
            return false;

        // Skip if test not extremely recent
        if (testedTime.get() < System.currentTimeMillis() - 1000) {
            testedTime.set(DateUtils.YEAR2000);
            return false;
        }

        // Skip connection if not available, don't wait
        if (!lock.tryLock())
            return false;
        // dead is read again after locking because another thread may have set it between the
        // first check and tryLock.
        if (!dead)
            return true;

        // Skip connection that has become dead in between
        unlock();
        return false;
    }

    /**
     * Ownership is handed to the calling thread first, so the lock can be released from a thread
     * other than the one that took it; YEAR3000 marks the connection as not held for isIdle and
     * toString.
     */
    public void unlock() {
        stopRunningTime = DateUtils.YEAR3000;
        lock.transferOwnerThread(Thread.currentThread());
        lock.unlock();
    }

    public boolean isCommitOccurredLocallyOnOtherConnection() {return commitOccurredLocallyOnOtherConnection;}

    @Override public String toString() { return this == CLOSED ? "CLOSED" : toString(false); }

    public String toString(boolean finished) {
        Thread lockThread = lock.getOwner();
        // Reading the volatile field once keeps the null check and the later use on the same
        // statement.
        DefaultExtendedStatement runningStatement = this.runningStatement;
        long now = System.currentTimeMillis();
        long unusedTime = now - testedTime.get();
        // A held connection counts as busy when a statement runs or it has been held for at least
        // 1000 ms; e.g. locked 1500 ms ago with no statement, it reports "used by thread" with
        // that span.
        if (lockThread != null && (runningStatement != null || now - stopRunningTime >= 1000)) {
            // The allocating thread is shown only when it differs from the lock owner.
            String parent = thread == null || thread == lockThread ? "" : " parent thread " + thread;
            if (runningStatement != null)
                return " running for " + TimeSpan.formatTimeSpan(now - startRunningTime, new ArrayList<>()) + " " +
                        runningStatement.getSqlWithParameters() + " by thread " + lockThread + ' ' + parent;
            else
                return "used by thread " + lockThread + ' ' + parent + " but not running any query for " + TimeSpan.formatTimeSpan(now - stopRunningTime, new ArrayList<>());
        }
        // The Long.MIN_VALUE check matters because now minus Long.MIN_VALUE overflows; a
        // connection last tested 120000 ms or more ago is reported as not responding unless
        // finished is true.
        if (!finished && testedTime.get() != Long.MIN_VALUE && unusedTime >= 120000)
            return "free but server not responding for " + TimeSpan.formatTimeSpan(unusedTime, new ArrayList<>());
        else if (thread != null)
            return "free but allocated to " + thread;
        else
            return "free";
    }
}
