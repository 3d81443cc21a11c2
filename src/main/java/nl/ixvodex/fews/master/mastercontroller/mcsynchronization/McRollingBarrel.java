/*
 * Runs periodic cleanup of one MC database as a master-controller process. The constructor builds
 * a DeletedRowsProcessor first and hands it to a RollingBarrel, and both share the data source,
 * the process name and the isClosed supplier. run reads the server time once, processes deleted
 * rows against a point one hour earlier, then runs the rolling barrel at that server time. start
 * launches the thread made by createThread. close marks the process closed, stops that thread when
 * called from another thread, and closes the data source.
 */
package nl.ixvodex.fews.master.mastercontroller.mcsynchronization;

import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsProcessor;
import nl.ixvodex.fews.common.rollingbarrel.RollingBarrel;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.master.mastercontroller.McProcess;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.function.BooleanSupplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class McRollingBarrel implements McProcess {
    private static final Logger log = LogManager.getLogger();

    private final String name;
    private final ExtendedDataSource dataSource;
    private final RollingBarrel rollingBarrel;
    private final DeletedRowsProcessor deletedRowsProcessor;
    private final Thread thread;
    /**
     * Volatile so that a close on one thread is seen by isClosed on any other thread.
     */
    private volatile boolean closed = false;

    public McRollingBarrel(McDescriptor descriptor, ExtendedDataSource dataSource,
            RowIdSet deletedRowsIntraMc, BooleanSupplier<Error> isClosed)
            throws Exception {

        // The database int id makes the name unique per database: id 3 gives "McRollingBarrel3",
        // which both processors also receive.
        name = "McRollingBarrel" + descriptor.getDatabaseIntId();
        this.dataSource = dataSource;
        deletedRowsProcessor = new DeletedRowsProcessor(dataSource, name, deletedRowsIntraMc, Long.MAX_VALUE, isClosed);
        rollingBarrel = new RollingBarrel(dataSource, name, Long.MAX_VALUE, 1000L,  deletedRowsProcessor, isClosed);
        thread = createThread();
    }

    @Override
    public Logger getLogger() {
        return log;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isRestartPossible() {
        // With no data source there is nothing to check, so a restart is allowed.
        if (dataSource == null) {
            return true;
        }
        return dataSource.isRestartPossible(throwable -> log.warn("No restart possible due to %s", throwable));
    }

    @Override
    public void start() {
        thread.start();
    }

    @Override
    public boolean isAlive() {
        return thread.isAlive();
    }

    @Override
    public long getHeartBeatTime() {
        // 600000 ms is ten minutes.
        return 600000L;
    }

    @Override
    public void run() throws Exception {
        // Read once so that both steps work from the same server time.
        long serverTime = dataSource.getCurrentServerTime();
        try {
            // With server time T, the processor gets T - 3600000, which is one hour earlier.
            deletedRowsProcessor.processUnprocessedDeletedRows(serverTime - 3600000L);
        } catch (Exception e) {
            // The exception is only logged, so a failure here still lets the rolling barrel run
            // below.
            log.error(String.format("Failed to process unprocessed deletedRows %s", e.getMessage()));
        }
        rollingBarrel.run(serverTime);
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        // Makes close idempotent; a repeated call neither stops the thread nor closes the data
        // source again.
        if (closed) {
            return;
        }
        closed = true;
        // A thread that closes its own process skips the stop, which waits with a 10000 ms
        // timeout.
        if (thread != Thread.currentThread()) {
            ThreadUtils.stop(Timeout.start(10000L), thread);
        }
        dataSource.close();
    }
}
