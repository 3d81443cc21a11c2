/*
 * Runs the synchronization from one remote MC into the host MC as a master-controller process. The
 * constructor optionally logs each channel and creates a Synchronizer over the remote data source.
 * If creation throws, it logs the error and closes, leaving the synchronizer null. start and
 * isAlive delegate to the synchronizer and its thread, and run is empty. call waits for that
 * thread to end and then closes. close disposes the synchronizer and closes the remote data source
 * once.
 */
package nl.ixvodex.fews.master.mastercontroller.mcsynchronization;

import nl.ixvodex.fews.common.sql.ChannelFilter;
import nl.ixvodex.fews.common.sql.SynchProfile;
import nl.ixvodex.fews.common.sql.Synchronizer;
import nl.ixvodex.fews.common.sql.UpsertExecutor;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.master.mastercontroller.McProcess;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.ThreadUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class McSynchronizer implements McProcess {
    private static final Logger log = LogManager.getLogger();

    private final String name;
    private final SynchProfile mcSynchProfile;
    private final Synchronizer synchronizer;
    private ExtendedDataSource remoteDataSource;
    /**
     * Volatile so that a close from the waiting call thread is visible to isClosed on other
     * threads.
     */
    private volatile boolean closed = false;

    public McSynchronizer(ExtendedDataSource remoteDataSource, String mcIdHost, String mcIdRemote, SynchProfile mcSynchProfile,
            UpsertExecutor upsertExecutor, RowIdSet deletedRows) throws Exception {
        // Remote id first, then host: remote "B" synchronizing into host "A" gives "McSynch_B-A".
        name = "McSynch_" + mcIdRemote + "-" + mcIdHost;
        this.remoteDataSource = remoteDataSource;
        this.mcSynchProfile = mcSynchProfile;
        // The debug guard avoids building the channel listing when debug logging is off.
        if (log.isDebugEnabled()) {
            StringBuilder sb = new StringBuilder("Channels for " + mcSynchProfile.getId() + ": ");
            mcSynchProfile.forEach(c -> sb.append("\n" + c + " for " + mcIdHost + " from " + mcIdRemote));
            log.debug(sb);
        }
        Synchronizer synchronizer = null;
        try {
            synchronizer = new Synchronizer(remoteDataSource, mcSynchProfile, upsertExecutor, deletedRows);
        } catch (Exception e) {
            log.error("Error creating synchronizer for remoteMcId %s: %s", mcIdRemote, e);
            close();
        }
        this.synchronizer = synchronizer;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getMaxRetryCount() {
        // Integer.MAX_VALUE places no practical limit on retries.
        return Integer.MAX_VALUE;
    }

    @Override
    public void run() throws Exception {
    }

    /**
     * Blocks, polling every 10 s, until the synchronizer thread ends. The finally closes this
     * process even if the wait ends with an exception.
     */
    @Override
    public Throwable call() {
        Thread thread = synchronizer.getThread();
        try {
            while(thread.isAlive()) {
                ThreadUtils.sleep(10*1000L);
            }
        } finally {
            close();
        }
        return null;
    }

    @Override
    public void start() {
        synchronizer.start();
    }


    @Override
    public boolean isAlive() {
        return synchronizer.getThread().isAlive();
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    /**
     * closed is set only after dispose and the data source close have both returned. If either
     * throws, a later close tries again.
     */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        if (synchronizer != null) {
            synchronizer.dispose();
        }
        if (remoteDataSource != null) {
            remoteDataSource.close();
        }
        closed = true;
    }

    @Override
    public boolean isRestartPossible() {
        return true;
    }

    @Override
    public Logger getLogger() {
        return log;
    }

    /**
     * A synchronizer that failed to be created never asks for the rolling barrel to be suspended.
     */
    public boolean isRollingBarrelSuspendRequired() {
        Synchronizer synchronizer = this.synchronizer;
        if (synchronizer == null) {
            return false;
        }
        return synchronizer.isRollingBarrelSuspendRequired();
    }
}
