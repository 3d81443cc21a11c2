/*
 * Builds a deleted-rows processor and a rolling barrel for one master controller database, using
 * the same data source, name and error poster, and hands the processor to the barrel. The
 * constructor creates a thread, and start() starts it. run() reads the server time once and uses
 * it for both steps. close() stops that thread and then closes the data source.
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

/**
 * Runs the rolling barrel and the processing of deleted rows for a master controller database in its own thread.
 */
public class McRollingBarrel implements McProcess {
  private static final Logger log = LogManager.getLogger();
  private final String name;
  private final ExtendedDataSource dataSource;
  private final RollingBarrel rollingBarrel;
  private final DeletedRowsProcessor deletedRowsProcessor;
  private final Thread thread;
  private volatile boolean closed = false;

  public McRollingBarrel(
      final McDescriptor descriptor,
      final ExtendedDataSource dataSource,
      final RowIdSet dcRowIdSet,
      final BooleanSupplier<Error> errorPoster) throws Exception {
    // A database int id of 7 gives the name "McRollingBarrel7", which both helpers receive as
    // their name.
    this.name = "McRollingBarrel" + descriptor.getDatabaseIntId();

    this.dataSource = dataSource;

    this.deletedRowsProcessor = new DeletedRowsProcessor(dataSource, name, dcRowIdSet, Long.MAX_VALUE, errorPoster);
    this.rollingBarrel = new RollingBarrel(dataSource, name, Long.MAX_VALUE, 1000L, deletedRowsProcessor, errorPoster);

    thread = createThread();
  }

  public Logger getLogger() {
    return log;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public boolean isRestartPossible() {
    // A missing data source counts as restartable; otherwise the data source decides and logs the
    // cause when it refuses.
    if (dataSource == null) {
      return true;
    } else {
      return dataSource.isRestartPossible((e) -> getLogger().warn("No restart possible due to %s", (Throwable) e));
    }
  }

  @Override
  public void start() {
    thread.start();
  }

  @Override
  public boolean isAlive() {
    return thread.isAlive();
  }

  public long getHeartBeatTime() {
    // 600000 ms is ten minutes.
    return 600000L;
  }

  public void run() throws Exception {

    final long activeTimeStamp = dataSource.getCurrentServerTime();
    try {
      // 3600000 ms is one hour, so with server time T the processor handles rows up to T minus one
      // hour.
      deletedRowsProcessor.processUnprocessedDeletedRows(activeTimeStamp - 3600000L);
    } catch (Exception e) {
      // The failure is only logged, so the rolling barrel below still runs.
      getLogger().error(String.format("Failed to process unprocessed deletedRows %s", e.getMessage()));
    }
    rollingBarrel.run(activeTimeStamp);
  }

  public boolean isClosed() {
    return closed;
  }

  @Override
  public void close() {
    if (closed) {
      return;
    }
    // The flag is set before stopping anything, so a repeated or nested call returns at once.
    closed = true;
    // the thread can only be stopped from another thread
    if (thread != Thread.currentThread()) {
      ThreadUtils.stop(Timeout.start(10 * 1000L), thread);
    }

    dataSource.close();
  }

}
