/*
 * Decides when to compact the data store's time-series cache files and, for an embedded database,
 * the database itself, then runs it with progress dialogs. A background thread started by
 * onStartUp checks every 10 seconds, and onSynchFinished checks right after a synch. Both go
 * through runIfRequiredAndPossible, where the running flag admits one run at a time. The decision
 * combines environment state with lastRunTime, lastTimeCanceledByUser and the runSoon request.
 * onShutDown stops the thread and waits for any run in progress.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.EventQueue;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicBoolean;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.util.LogEntriesTableLogAppender;
import nl.ixvodex.fews.util.tables.LastDatabaseCompactTable;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ProgressListener;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.swing.ProgressMonitorPlus;

import org.apache.log4j.Logger;

public class ExplorerDataStoreCompacter
{
    private static final Logger log = Logger.getLogger(ExplorerDataStoreCompacter.class);

    /**
     * Source of the data source, data store, connection status and rolling barrel state; the
     * constructor rejects null.
     */
    private FewsExplorerEnvironment environment;
    /**
     * Long.MIN_VALUE means no run yet in this process. It is stamped at the start of each run and
     * feeds the one-day throttle and the rolling barrel comparison.
     */
    private long lastRunTime = Long.MIN_VALUE;
    /**
     * Long.MIN_VALUE means never canceled. It is set when the user cancels a dialog and blocks
     * unrequested runs for 24 hours.
     */
    private long lastTimeCanceledByUser = Long.MIN_VALUE;

    /**
     * Volatile because it is set from callers' threads and read by the background thread; it is
     * cleared after every attempt that got the running flag.
     */
    private volatile boolean runSoon = false;
    /**
     * True while onSynchFinished is checking, so the background thread skips its own check
     * meanwhile.
     */
    private volatile boolean inSynchFinishedEvent = false;

    /**
     * Guards the whole run so that the background thread and a synch event never compact at the
     * same time.
     */
    private AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Ends when interrupted, either during the 10-second sleep or from an InterruptedException
     * thrown by runIfRequiredAndPossible.
     */
    private Thread thread = new Thread("compact database")
    {
        public void run()
        {
            try
            {
                while (true)
                {
                    Thread.sleep(10000L);

                    //Never check an embedded data store while connected, and not during a synch finished event
                    if ((environment.getMcConnectionStatus() == FewsExplorerEnvironment.MCConnectionStatus.LOGGED_OUT ||
                         !environment.getDataSource().isEmbedded()) && !inSynchFinishedEvent)
                    {
                        // A RuntimeException, such as a wrapped SQLException from the size checks,
                        // is logged so one failed check does not end the loop.
                        try
                        {
                            runIfRequiredAndPossible();
                        }
                        catch (RuntimeException e)
                        {
                            log.error(e.getMessage(), e);
                        }
                    }
                }
            }
            catch (InterruptedException e)
            {
                // End of this background thread
            }
        }
    };

    /**
     * Does not start the background thread; onStartUp does that.
     */
    public ExplorerDataStoreCompacter(FewsExplorerEnvironment environment)
    {
        if (environment == null)
            throw new IllegalArgumentException("environment == null");
        this.environment = environment;
    }

    /**
     * Returns silently whenever compaction is not needed, another run holds the flag, the user
     * declines or the user cancels the wait. Otherwise it compacts the cache files and then, when
     * pending, the database.
     */
    public void runIfRequiredAndPossible() throws InterruptedException
    {
        if (!isRunRequiredAndPossible())
            return;

        //Check whether we are allowed to start
        boolean successful = running.compareAndSet(false, true);
        // Another thread already holds the run, so this call gives up instead of waiting.
        if (!successful)
            return;

        // The check is repeated after taking the flag because state may have changed since the
        // first check, for example a run that just finished updated lastRunTime.
        try
        {
            //Check again whether we are allowed to start
            if (!isRunRequiredAndPossible())
                return;

            if (!environment.isHeadless())
            {
                //When possible ask to compact
                ExtendedDataSource dataSource = environment.getDataSource();
                try
                {
                    // 104857600 bytes is 100 MiB. With more free space than that, an embedded
                    // store asks the user first. A nearly full store, for example 50 MiB free out
                    // of 2000 MiB, is compacted without asking.
                    long freeSpace = dataSource.getMaxSize() - dataSource.getSize();
                    if (freeSpace > 104857600L)
                    {
                        if (dataSource.isEmbedded())
                        {
                            boolean confirmed = askConfirmationByUser();
                            if (!confirmed)
                                return;
                        }
                    }
                }
                catch (SQLException e)
                {
                    // If the sizes cannot be read, the run goes on without asking the user.
                    log.error(e.getMessage(), e);
                }

                // Waiting for other connections is needed only when a database compaction will
                // follow.
                if (isCompactDatabasePending())
                {
                    //Give other processes access to the database some time to finish
                    successful = giveOtherProcessesTimeToFinishDatabaseAccess();
                    if (!successful)
                        return;
                }
            }

            //Run now
            lastRunTime = System.currentTimeMillis();
            // lastRunTime is stamped before compacting, so the one-day and rolling barrel checks
            // measure from the start of this run.
            compactCacheFiles();
            if (isCompactDatabasePending())
                compactDatabase();
        }
        finally
        {
            // Cleared in every case after the flag was taken, including when the user declined or
            // canceled, so a runSoon request is consumed by a single attempt.
            runSoon = false;
            running.set(false);
        }
    }

    /**
     * Checks in order. A running local task or rolling barrel always blocks. A runSoon request
     * skips the remaining checks. A cancel within the last day blocks. The non-embedded rules come
     * next. A rolling barrel run must exist and must not be older than the last run. Finally the
     * size and growth rules apply.
     */
    private boolean isRunRequiredAndPossible()
    {
        if (environment.isLocalTaskRunning())
            return false;
        if (environment.isRollingBarrelRunning())
            return false;

        //A requested run skips the remaining checks
        if (runSoon)
            return true;
        if (isCanceledByUserLastDay())
            return false;

        // For a non-embedded store, nothing happens during the first day after startup with an
        // empty cache dir, nothing happens more than once a day, and cache-file growth alone is
        // enough to compact.
        if (!environment.getDataSource().isEmbedded())
        {
            if (environment.getDataStore().wasDatabaseCacheDirEmptyOnStartup() &&
                System.currentTimeMillis() - Application.getCreationTime() < 86400000L)
                return false;
            //No compacting should take place if a compact already took place within a day
            if (lastRunTime != Long.MIN_VALUE && System.currentTimeMillis() - lastRunTime < 86400000L)
                return false;

            //Compact of cache files is required
            if (environment.getDataStore().getRuns().isCompactCacheFilesRequired())
            {
                log.info("Time series cache file size has increased with 25% since last compact (with a minimum of 2MB)");
                return true;
            }
        }

        //If there has not been a rolling barrel run yet, do not compact
        if (environment.getLastRollingBarrelRunTime() == Long.MIN_VALUE)
            return false;

        //If there has not been a rolling barrel after the last compact, it is useless to compact
        if (environment.getLastRollingBarrelRunTime() < lastRunTime)
            return false;

        //Check whether we require compact
        try
        {
            // SQLException from any size or table lookup below is rethrown unchecked; the
            // background thread logs it.
            DataStore dataStore = environment.getDataStore();
            ExtendedDataSource dataSource = dataStore.getDataSource();
            long databaseSize = dataSource.getSize();

            // Less than 100 MiB free forces a run even when the database was created within the
            // last day.
            long freeSpace = dataSource.getMaxSize() - databaseSize;
            // Less than 100 megabytes left is almost at the maximum size
            if (freeSpace < 104857600L)
            {
                log.info("Data store size has reached almost its maximum size");
                return true;
            }

            if (isDatabaseCreatedLastDay())
                return false;

            //Check if database does not reuse the disk space of deleted rows.
            if (dataSource.isReusingDiskSpaceDeletedRows())
            {
                // A database that reuses the space of deleted rows never needs a database compact,
                // so only cache-file growth counts.
                if (dataStore.getRuns().isCompactCacheFilesRequired())
                {
                    log.info("Time series cache file size has increased with 25% since last compact (with a minimum of 2MB)");
                    return true;
                }
                else
                    return false;
            }
            else
            {
                //Check when the database was compacted.
                assert dataSource.isEmbedded();
                // Start and end time and size of the last database compact, written by
                // compactDatabase.
                LastDatabaseCompactTable databaseCompactTable = new LastDatabaseCompactTable(dataSource);

                //never compact within last day
                if (System.currentTimeMillis() - databaseCompactTable.getEndTime() < 86400000L)
                    return false;

                long lastSizeAfterCompact = databaseCompactTable.getEndSize();
                long deltaSize = databaseSize - lastSizeAfterCompact;
                // The growth must exceed 100 MiB and a quarter of the current size. For example,
                // 400 MiB after the last compact and 600 MiB now gives a delta of 200 MiB, more
                // than 100 and 150 MiB, so compact. At 480 MiB the delta of 80 MiB is too small.
                boolean compact = deltaSize > 104857600L && deltaSize > databaseSize / 4;
                if (!compact)
                    return false;

                log.info("Local data store size has increased with 25% from " + ByteSize.toString(lastSizeAfterCompact) +
                         " to " + ByteSize.toString(databaseSize) + " since last compact");
                return true;
            }
        }
        catch (SQLException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * True only within 24 hours of a cancel in either dialog.
     */
    public boolean isCanceledByUserLastDay()
    {
        if (lastTimeCanceledByUser == Long.MIN_VALUE)
            return false;
        return System.currentTimeMillis() - lastTimeCanceledByUser < 86400000L;
    }

    /**
     * Compares against the data store's creation time, so a fresh store is not compacted for its
     * first 24 hours unless nearly full.
     */
    public boolean isDatabaseCreatedLastDay()
    {
        return System.currentTimeMillis() - environment.getDataStore().getCreateTime() < 86400000L;
    }

    /**
     * Asks whether to compact now, waiting 101 times 100 ms, about 10 seconds, while the bar
     * fills. OK or the time running out gives true; Cancel records the cancel time and gives
     * false. An interrupt restores the interrupt flag and gives false. It must not run on the
     * event dispatch thread because it sleeps.
     */
    private boolean askConfirmationByUser()
    {
        assert !EventQueue.isDispatchThread();
        ProgressMonitorPlus progressMonitor = new ProgressMonitorPlus(WindowUtils.findTopWindow(),
                                                                      "Local Cache Compacting");
        progressMonitor.setModal(true);
        progressMonitor.setCancelable(false);
        progressMonitor.setOkButtonVisible(false);
        progressMonitor.setNote("Do you want to compact the local cache now?. " +
                                "This can take up to 10 minutes");
        progressMonitor.setMinimum(0);
        progressMonitor.setMaximum(100);
        progressMonitor.setOkButtonVisible(true);
        progressMonitor.setCancelable(true);
        progressMonitor.setFocusable(false);
        progressMonitor.show();
        try
        {
            for (int i = 0; i <= 100; i++)
            {
                try
                {
                    Thread.sleep(100L);
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                    return false;
                }
                if (progressMonitor.isOkPressed())
                    return true;
                if (progressMonitor.isCanceled())
                {
                    lastTimeCanceledByUser = System.currentTimeMillis();
                    progressMonitor.close();
                    return false;
                }
                progressMonitor.setProgress(i);
            }
            return true;
        }
        finally
        {
            progressMonitor.close();
        }
    }

    /**
     * First waits, with no time limit, until only the expected number of connections is open. It
     * then allows a grace period of 101 times 50 ms, about 5 seconds. Cancel at either stage
     * records the cancel time and returns false; an interrupt propagates.
     */
    private boolean giveOtherProcessesTimeToFinishDatabaseAccess() throws InterruptedException
    {
        assert !EventQueue.isDispatchThread();
        ProgressMonitorPlus progressMonitor = new ProgressMonitorPlus(WindowUtils.findTopWindow(), "Local Cache Compacting");
        progressMonitor.setModal(true);
        progressMonitor.setNote("Finish access to data store");
        progressMonitor.setMinimum(0);
        progressMonitor.setMaximum(100);
        progressMonitor.setOkButtonVisible(false);
        progressMonitor.setCancelable(true);
        progressMonitor.setFocusable(false);
        progressMonitor.show();

        //A started synch manager keeps one connection open
        int connectionCount = environment.getSynchManager() != null &&
                              environment.getSynchManager().isStarted() ? 1 : 0;

        // The expected count is 1 when a synch manager exists and is started, otherwise 0.
        try
        {
            //wait for the other database connections to close
            while (environment.getDataSource().getOpenConnectionCount() != connectionCount)
            {
                Thread.sleep(50);

                if (progressMonitor.isCanceled())
                {
                    lastTimeCanceledByUser = System.currentTimeMillis();
                    return false;
                }
            }

            //finish already started database accesses
            for (int i = 0; i <= 100; i++)
            {
                Thread.sleep(50);
                if (progressMonitor.isCanceled())
                {
                    lastTimeCanceledByUser = System.currentTimeMillis();
                    return false;
                }
            }

            return true;
        }
        finally
        {
            progressMonitor.close();
        }
    }

    /**
     * Shows an indeterminate dialog only for an embedded store with a user interface. Errors are
     * logged and not rethrown, so the database compact still runs afterwards.
     */
    private void compactCacheFiles()
    {
        assert !EventQueue.isDispatchThread();
        //Show a progress dialog only for an embedded data store with a user interface
        ProgressMonitorPlus progressMonitor;
        if (environment.getDataSource().isEmbedded() && !environment.isHeadless())
        {
            progressMonitor = new ProgressMonitorPlus(WindowUtils.findTopWindow(), "Local Cache Compacting");
            progressMonitor.setModal(true);
            progressMonitor.setIndeterminate(true);
            progressMonitor.setNote("Compact cache files");
            progressMonitor.setOkButtonVisible(false);
            progressMonitor.setCancelable(false);
            progressMonitor.setFocusable(false);
            progressMonitor.show();
        }
        else
            progressMonitor = null;

        //Flush and compact all time series cache files
        try
        {
            log.info("DataStore.Start: Compact cache files started");
            Runs runs = environment.getDataStore().getRuns();
            // Flushing first writes buffered time series out before the files are compacted.
            runs.flush();
            runs.compactCacheFiles();
            log.info("DataStore.Finished: Compact cache files finished");
        }
        catch (Exception e)
        {
            log.error("DataStore.Error: error while compacting cache files " + ExceptionUtils.getMessage(e), e);
        }
        finally
        {
            if (progressMonitor != null)
                progressMonitor.close();
        }
    }

    /**
     * Never true for a non-embedded store. For an embedded one, true on a runSoon request or when
     * deleted rows do not free their space.
     */
    private boolean isCompactDatabasePending()
    {
        if (!environment.getDataSource().isEmbedded())
            return false;
        //When compact soon then continue
        if (runSoon)
            return true;

        //Otherwise run compact database when required
        return !environment.getDataStore().getDataSource().isReusingDiskSpaceDeletedRows();
    }


    private void compactDatabase()
    {
        assert !EventQueue.isDispatchThread();
        final DataStore dataStore = environment.getDataStore();

        //compact the data store if the database does not
        //reuse space freed by statements deleting rows,
        //or, in case of running soon.
        if (!dataStore.getDataSource().isReusingDiskSpaceDeletedRows() || runSoon)
        {
            ProgressMonitorPlus progressMonitor = new ProgressMonitorPlus(WindowUtils.findTopWindow(),
                                                                         "Local Data Store Compacting");
            progressMonitor.setModal(true);
            progressMonitor.setNote("Compact local database");
            progressMonitor.setMinimum(0);
            progressMonitor.setMaximum(100);
            progressMonitor.setOkButtonVisible(false);
            progressMonitor.setCancelable(false);
            progressMonitor.setFocusable(false);
            progressMonitor.show();
            try
            {
                // Forwards the compact's percentage to the dialog bar; completion needs no action
                // because the dialog closes in finally.
                ProgressListener progressListener = new ProgressListener()
                {
                    public void onProgressComplete(Object src)
                    {
                    }

                    public void onProgress(Object src, int progressPercentage, String message)
                    {
                        progressMonitor.setProgress(progressPercentage);
                    }
                };

                // Table flushing by the log appender is off for the duration of the compact; the
                // inner finally turns it back on even if the compact throws.
                LogEntriesTableLogAppender.setFlushDisabled(true);
                dataStore.getRuns().getTimeSeriesBlobs().clearCaches();
                long startTime = System.currentTimeMillis();
                // Time and size are taken before and after the compact and stored in
                // LastDatabaseCompactTable, which isRunRequiredAndPossible reads for its one-day
                // and 25% growth rules.
                long startSize = dataStore.getDataSource().getSize();
                try
                {
                    dataStore.getDataSource().compact(progressListener);
                }
                finally
                {
                    LogEntriesTableLogAppender.setFlushDisabled(false);
                }
                long endTime = System.currentTimeMillis();
                long endSize = dataStore.getDataSource().getSize();
                LastDatabaseCompactTable databaseCompactTable = new LastDatabaseCompactTable(dataStore.getDataSource());
                databaseCompactTable.update(startTime, endTime, startSize, endSize);
            }
            catch (Exception e)
            {
                log.error("DataStore.Error: error while compacting local database " + ExceptionUtils.getMessage(e), e);
            }
            finally
            {
                progressMonitor.close();
            }
        }
    }

    //Requests a compact at the next check
    public void runSoon()
    {
        // The next check, by the background thread within about 10 seconds or by a synch event,
        // runs regardless of cancels, age or growth. A running local task or rolling barrel still
        // blocks it.
        log.info("Compact cache will be started soon");
        runSoon = true;
    }

    public boolean isRunning()
    {
        return running.get();
    }

    /**
     * Starts the background checks; Thread.start throws IllegalThreadStateException if called a
     * second time.
     */
    public void onStartUp()
    {
        thread.start();
    }

    /**
     * Runs the check on the caller's thread and may block it for the whole compaction. Expects to
     * be connected and not nested.
     */
    public void onSynchFinished() throws InterruptedException
    {
        assert environment.getMcConnectionStatus() != FewsExplorerEnvironment.MCConnectionStatus.LOGGED_OUT;
        assert !inSynchFinishedEvent;

        inSynchFinishedEvent = true;
        try
        {
            runIfRequiredAndPossible();
        }
        finally
        {
            inSynchFinishedEvent = false;
        }
    }

    /**
     * Interrupts the background thread and joins it; the join is retried if this thread is
     * interrupted while waiting. It then polls once per second until no compaction is running.
     */
    public void onShutDown()
    {
        thread.interrupt();

        //Wait for the background thread to end
        while (thread.isAlive())
        {
            try
            {
                thread.join();
            }
            catch (InterruptedException e)
            {
                log.error("Shutdown signal received from OS while waiting for compact cache to finish");
            }
        }

        assert environment.getMcConnectionStatus() == FewsExplorerEnvironment.MCConnectionStatus.LOGGED_OUT;
        assert !running.get();

        //Wait for compacting to finish
        while (running.get())
        {
            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                log.error("Shutdown signal received from OS while waiting for compact cache to finish");
            }
        }
    }

    /**
     * Polls once per second until no run holds the flag; an interrupt ends the wait with
     * InterruptedException.
     */
    public void waitWhileRunning() throws InterruptedException
    {
        while (running.get())
            Thread.sleep(1000);
    }
}
