/*
 * Watches one or more forecasting shell regions that share one database login and, while a region
 * is sleeping (launcher alive and no awake, restart-container or shutdown file), mirrors its state
 * in the central status tables and carries out commands read from them. A wake-up thread polls
 * every region: it connects lazily, reads a pending command, executes it (scaling or releasing
 * slots, writing marker files, waking the region) and otherwise keeps the sleeping status, slot
 * count and heartbeat current. A liveness thread releases the slots of sleeping regions when the
 * master controller's heartbeat goes stale. Instances come from createFssWakeupMonitors, run after
 * start, and end with dispose, which writes shutdown statuses and closes the connection.
 */
package nl.ixvodex.fews.system.shellserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.common.logging.LogFileSnapshotUploader;
import nl.ixvodex.fews.common.mc.FssDescriptor;
import nl.ixvodex.fews.common.mc.FssResources;
import nl.ixvodex.fews.common.mc.FssStatus;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.sql.DataSourceCastorUtils;
import nl.ixvodex.fews.common.sql.FewsRemoteDatabaseServerTime;
import nl.ixvodex.fews.common.sql.FewsSqlPreprocessor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.FewsTableModificationTimes;
import nl.ixvodex.fews.common.sql.MaintenanceModeDetected;
import nl.ixvodex.fews.common.tables.FssResourcesTable;
import nl.ixvodex.fews.common.tables.FssStatusTable;
import nl.ixvodex.fews.common.tables.MasterControllersTable;
import nl.ixvodex.fews.common.tables.TaskRunsTable;
import nl.ixvodex.fews.common.tables.TasksTable;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MemoryManager;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Each instance owns its two threads and one lazily created data source; start must be called once
 * after construction, and dispose stops both threads before touching the database.
 */
final
class FssWakeUpMonitor implements Disposable {

   public static final Clasz<FssWakeUpMonitor> clasz = Clasz.get(FssWakeUpMonitor.class);

   /**
    * Cached database view of one region, read and changed by the wake-up thread; descriptor and
    * logFileSnapshotUploader are only set while connected is true.
    */
   private static final class Fss {
      public static final Clasz<Fss> clasz = Clasz.get(Fss.class);

      private final FssEnv env;
      private final File regionHome;

      /**
       * Set last in ensureFssDescriptorAndLogFileSnapShotUploader, so a failure there leaves the
       * region unconnected and the next cycle retries it; disconnect clears it together with
       * descriptor and uploader.
       */
      private boolean connected = false;
      private FssDescriptor descriptor = null;
      private LogFileSnapshotUploader logFileSnapshotUploader = null;
      private FssStatus status = null;
      /**
       * Long.MIN_VALUE means unknown; for suspendedOnErrorTime it means not suspended, which
       * computeSleepingOrErrorStatus, validateCommand and isSuspendedOnErrorExpired all test.
       */
      private long heartBeat = Long.MIN_VALUE;
      private long statusTransitionTime = Long.MIN_VALUE;
      private long suspendedOnErrorTime = Long.MIN_VALUE;

      private Fss(FssEnv env, File homeDir) {
         this.env = env;
         regionHome = FssFileUtils.getRegionHome(homeDir, env.getFssIndex());
      }

      /**
       * Callback for the FssUtils status helpers: a transition counts as a heartbeat, and entering
       * SUSPENDED_AFTER_ERROR also starts the suspension clock that isSuspendedOnErrorExpired
       * later ends.
       */
      private void updateStatus(FssStatus status, long statusTransitionTime) {
         this.status = status;
         this.statusTransitionTime = statusTransitionTime;
         heartBeat = statusTransitionTime;
         if (status == FssStatus.SUSPENDED_AFTER_ERROR)
            suspendedOnErrorTime = statusTransitionTime;
      }

      private boolean isConnected() {
         return connected;
      }
   }

   private static final Logger log = LogManager.getLogger();

   /**
    * Never empty, and every entry has the same URL, user and password (checked in the
    * constructor), so one data source serves all of them.
    */
   private final Fss[] fss;
   /**
    * The data source, the tables and mc are null while no region is connected; ensureConnected and
    * ensureMcDescriptor create them and disconnect drops them together.
    */
   private ExtendedDataSource dataSource = null;
   private MasterControllersTable masterControllersTable = null;
   private FssStatusTable fssStatusTable = null;
   private FssResourcesTable fssResourcesTable = null;
   private TasksTable tasksTable = null;
   private TaskRunsTable taskRunsTable = null;
   private McDescriptor mc = null;

   private final FssSlots slots;
   private final File homeDir;
   private final Thread thread;
   private final Thread livenessThread;

   /**
    * These volatile fields are read outside the wake-up thread: pendingRestartFss through
    * isPendingRestartFss, heartBeat through isAlive, mcHeartBeat by the liveness thread.
    */
   private volatile boolean pendingRestartFss = false;
   private volatile long heartBeat = System.currentTimeMillis();
   private volatile long mcHeartBeat = System.currentTimeMillis();
   private volatile boolean disposed = false;
   private volatile Throwable fatalException = null;

   /**
    * The label must be non-null because toString uses it, and the thread names below call
    * toString.
    */
   private FssWakeUpMonitor(File regionsHome, FssSlots slots, FssEnv[] fssEnv) {
      Arguments.require.notNull(regionsHome)
         .notNull(slots)
         .notNullAndNotEmpty(fssEnv)
         .allEquals(fssEnv, FssEnv::getUrlUserPassword)
         .notNull(fssEnv[0].getUrlUserPassword().getLabel());
      this.slots = slots;
      // fss is assigned before the threads are created because their names are built from
      // toString, which reads this array.
      this.fss = Fss.clasz.newArrayFromMapped(fssEnv, env -> new Fss(env, regionsHome));
      this.homeDir = regionsHome;
      thread = new Thread(this::run, "_WakeUp " + this);
      thread.setPriority(Thread.NORM_PRIORITY - 1);
      livenessThread = new Thread(this::releaseSlotsWhenMcDeadRunnable, "_ReleaseSlots " + this);
      livenessThread.setPriority(Thread.NORM_PRIORITY - 1);
   }

   public void start() {
      thread.start();
      livenessThread.start();
   }

   /**
    * After the first-launch steps, polls forever; millis sums only the planned sleeps, so the
    * interval is 100 ms for the first 601 cycles, then 1 s until the sum passes 600 s, then 5 s.
    */
   private void run() {
      try {
         logNewLauncherStarted();
         releaseSlotsWhenLaunchedForTheFirstTime();
         var sleepMillis = 100L;
         var millis = 0L;
         var cycle = 0L;
         while (true) {
            if (sleepMillis == 100L && millis > 60000L)
               sleepMillis = 1000L;

            if (disposed)
               break;

            //  we should make sure that we react fast enough after a submit
            //  but should also not put to much strain on the DB
            //  So do exponential backoff
            if (sleepMillis == 1000L && millis > 600000L)
               sleepMillis = 5000L;

            try {
               wakeUp();
               heartBeat = System.currentTimeMillis();
               // The database is queried only when the last known master controller heartbeat is
               // over a minute old, so a stale controller is re-queried every cycle while the
               // liveness thread reads the value.
               if (masterControllersTable != null && mcHeartBeat < System.currentTimeMillis() - 60000L)
                  mcHeartBeat = masterControllersTable.getMcStatus(mc).getLastHeartbeatTime();

               // Runs on cycle 0 and then every 60th cycle: about every 6 s of sleep at 100 ms,
               // every 5 minutes at 5 s.
               if (cycle % 60 == 0)
                  updateResourcesTable();
            }
            catch (Interruption | ThreadDeath e) {
               throw e;
            }
            catch (MaintenanceModeDetected e) {
               if (disposed)
                  break;

               tryMarkMaintenanceModeDetected();
            }
            catch (OutOfMemoryError e) {
               log.error(e.getMessage());
               SystemUtils.exit(-1);
            }
            catch (Throwable e) {
               if (disposed)
                  break;

               fatalException = e;
               log.error(e.getMessage(), e);

               ObjectArrayUtils.forEachWhere(fss, Fss::isConnected, this::uncheckedUpdateStatusToSuspendedAfterError);

               sleepOnError();
            }

            cycle++;
            millis += sleepMillis;
            ThreadUtils.sleep(sleepMillis);
         }
      }
      catch (ThreadDeath e) {
         throw e;
      }
      catch (Interruption e) {
         //  OK
      }
      catch (Throwable e) {
         if (disposed)
            return;
         log.error(e.getMessage(), e);

         SystemUtils.exit(-1);
      }
   }

   /**
    * A failing update is logged through logOnError instead of thrown, so it cannot escape the
    * error handler in run.
    */
   private void uncheckedUpdateStatusToSuspendedAfterError(Fss fss) {
      ExceptionUtils.logOnError(() ->
         FssUtils.forceUpdateStatus(fssStatusTable, fss.descriptor,
            FssStatus.SUSPENDED_AFTER_ERROR, fss::updateStatus));
   }

   /**
    * Only when the system property firstLaunch is "true": releases the slots of each region that
    * is currently sleeping.
    */
   private void logNewLauncherStarted() throws Exception {
      if (!"true".equals(SystemUtils.getProperty("firstLaunch")))
         return;

      ObjectArrayUtils.forEachWhere(fss,
         fss -> isSleeping(fss.regionHome),
         fss -> slots.releaseSlots(fss.regionHome));
   }

   /**
    * Only on first launch: for each sleeping region awakened by another process, appends a line
    * with this launcher's PID to the region log file.
    */
   private void releaseSlotsWhenLaunchedForTheFirstTime() throws Exception {
      if (!"true".equals(SystemUtils.getProperty("firstLaunch")))
         return;

      ObjectArrayUtils.forEachWhere(fss,
         fss -> isSleeping(fss.regionHome) && fss.env.isAwakenedByOther(),
         fss -> FileUtils.appendText(FssUtils.addLogFileIfAbsent(fss.regionHome), FssUtils.formatMessage("New fss launcher started with PID %s", FssUtils.getLauncherProcessHandle())));
   }

   /**
    * Returns at once once a data source exists; otherwise blocks until the connection test passes
    * and maintenance mode has ended, with no limit on attempts.
    */
   private void ensureConnected() throws Exception {
      if (dataSource != null)
         return;

      var dataSource = DataSourceCastorUtils.createDataSource("FSS Wake-up monitor", 1, false, false,
         new FewsTableModificationTimes(), new FewsRemoteDatabaseServerTime(), new FewsSqlPreprocessor(), null, "environment variables", fss[0].env.getUrlUserPassword(), false);
      dataSource.setLogQueryMinimalExecutionMillis(20000L);

      masterControllersTable = new MasterControllersTable(dataSource);
      fssStatusTable = new FssStatusTable(dataSource);
      fssResourcesTable = new FssResourcesTable(dataSource);
      tasksTable = new TasksTable(dataSource);
      taskRunsTable = new TaskRunsTable(dataSource);

      // Stored before the test loop because waitWhileMaintenanceMode reads the field, not the
      // local variable.
      this.dataSource = dataSource;

      var start = System.currentTimeMillis();

      var retriesWhenFailing = 0;
      while (true) {
         try {
            dataSource.testConnection();
            waitWhileMaintenanceMode();
            log.info("%s connected in %s", dataSource, TimeSpan.formatTimeSpan(System.currentTimeMillis() - start, new ArrayList<>()));
            return;
         }
         catch (Exception e) {
            //  retry, the first time immediately
            if (retriesWhenFailing++ == 0)
               log.error(e.getMessage());
            else
               ThreadUtils.sleep(10000L);
         }
      }
   }

   /**
    * Ten rounds of 10 s, about 100 s in total, refreshing the heartbeat each round so isAlive,
    * with its 60 s window, stays true, and serving requested log uploads meanwhile.
    */
   private void sleepOnError() {
      //  update heart beat
      for (var i = 0; i < 10; i++) {
         heartBeat = System.currentTimeMillis();
         ThreadUtils.sleep(10000L);
         try {
            ObjectArrayUtils.forEachWhere(fss, Fss::isConnected, fss -> fss.logFileSnapshotUploader.uploadWhenRequested());
         }
         catch (Exception e) {
            log.debug(e.getMessage(), e);
         }
      }
   }

   /**
    * Body of the liveness thread: checks once a minute and releases slots when the controller
    * heartbeat is over 5 minutes old; mcHeartBeat starts at construction time, so with no database
    * it first fires on the check at about 6 minutes.
    */
   private void releaseSlotsWhenMcDeadRunnable() {
      while (true) {
         try {
            ThreadUtils.sleep(60000L);
            if (System.currentTimeMillis() - mcHeartBeat > 5 * 60000L)
               ObjectArrayUtils.forEachWhere(fss,
                  fss -> isSleeping(fss.regionHome),
                  fss -> slots.releaseSlots(fss.regionHome));
         }
         catch (ThreadDeath e) {
            throw e;
         }
         catch (Interruption e) {
            // Interruption ends the thread; other errors are logged and the loop goes on.
            break;
         }
         catch (Throwable e) {
            log.error(e.getMessage(), e);
         }
      }
   }

   /**
    * Each loop sleeps twice with a heartbeat in between, so 200 ms per loop at first; after about
    * 600 loops (roughly two minutes) each sleep becomes 60 s.
    */
   private void waitWhileMaintenanceMode() throws Exception {
      if (!FewsSqlUtils.isMaintenanceMode(dataSource))
         return;

      log.info("FSS at %s is waiting for maintenance mode to end", fss[0].regionHome);

      var sleepMillis = 100L;
      for (var loopsBecomingSlower = 0L; FewsSqlUtils.isMaintenanceMode(dataSource); loopsBecomingSlower++) {
         ThreadUtils.sleep(sleepMillis);
         if (sleepMillis == 100L && loopsBecomingSlower > 600L)
            sleepMillis = 60000L;

         heartBeat = System.currentTimeMillis();
         ThreadUtils.sleep(sleepMillis);
      }
   }

   /**
    * Errors other than Interruption, ThreadDeath and out-of-memory are only logged, so a failed
    * marking does not end the wake-up thread.
    */
   private void tryMarkMaintenanceModeDetected() {
      try {
         ObjectArrayUtils.forEachWhere(fss, Fss::isConnected,
            fss -> FssUtils.forceUpdateStatus(fssStatusTable, fss.descriptor,
               FssStatus.MAINTENANCE_MODE_DETECTED, fss::updateStatus));
      }
      catch (Interruption | ThreadDeath | OutOfMemoryError e) {
         throw e;
      }
      catch (Throwable e) {
         log.error(e.getMessage(), e);
      }
   }

   /**
    * The maintenance check needs a connection, so it is skipped until the first sleeping region
    * connects.
    */
   private void wakeUp() throws Exception {
      if (dataSource != null)
         FewsSqlUtils.ensureNoMaintenanceMode(dataSource);

      for (var fss : fss) {
         // A region that is no longer sleeping is dropped; disconnecting the last one also closes
         // the data source.
         if (!isSleeping(fss.regionHome)) {
            disconnect(fss);
            continue;
         }

         slots.touch(fss.env.getFssIndex());

         ensureFssDescriptorAndLogFileSnapShotUploader(fss);
         fss.logFileSnapshotUploader.uploadWhenRequested();

         // A command still held in the cache is executed again without rereading; otherwise
         // readCommand compares the cached transition time, heartbeat and status with the table
         // and refreshes the cache through the callback.
         if (!fss.status.isCommand())
            FssUtils.readCommand(fssStatusTable, fss.descriptor,
               fss.statusTransitionTime, fss.heartBeat,
               fss.status, fss::updateStatus);

         if (fss.status.isCommand()) {
            validateCommand(fss);
            executeCommand(fss);
         }
         else {
            updateStatus(fss, computeSleepingOrErrorStatus(fss));
            FssUtils.doHeartbeatWhenNeeded(fssStatusTable, fss.descriptor,
               fss.status, fss.heartBeat, heartBeat -> fss.heartBeat = heartBeat);
            // Clearing the time and deleting the error file are both needed: a later reconnect
            // restores the suspension from the error file's modification time.
            if (isSuspendedOnErrorExpired(fss.suspendedOnErrorTime)) {
               fss.suspendedOnErrorTime = Long.MIN_VALUE;
               FileUtils.deleteIfExists(FssFileUtils.getErrorFile(fss.regionHome));
            }
         }
      }
   }

   /**
    * Between two sleeping statuses only the slot count changes, through a heartbeat-checked
    * update; Long.MIN_VALUE means the heartbeat no longer matched, so the cache stays unchanged
    * and the next cycle tries again.
    */
   private void updateStatus(Fss fss, FssStatus status) throws Exception {
      if (fss.status == status)
         return;

      if (fss.status.isSleeping() && status.isSleeping()) {
         var heartBeat = fssStatusTable.tryUpdateSleepingSlotCount(fss.descriptor, fss.heartBeat, fss.status, status);
         if (heartBeat == Long.MIN_VALUE)
            return; //  status heartbeat race
         fss.status = status;
         fss.heartBeat = heartBeat;
         return;
      }

      // Any other transition goes through tryUpdateStatus and is logged in the region log file; if
      // it throws, the finally block reloads status, transition time and heartbeat from the table
      // so the cache matches the database before the exception propagates.
      var success = false;
      try {
         var previousStatus = fss.status;
         var previousStatusTransitionTime = fss.statusTransitionTime;
         FssUtils.tryUpdateStatus(fssStatusTable, fss.descriptor,
            fss.statusTransitionTime, fss.heartBeat, fss.status, status,
            fss::updateStatus);
         FileUtils.appendText(FssUtils.addLogFileIfAbsent(fss.regionHome),
            FssUtils.formatMessage("update status for fss %s from \"%s\" to \"%s\" after %s", fss.descriptor, previousStatus, fss.status,
               TimeSpan.formatTimeSpanWithBrokenSeconds(fss.statusTransitionTime - previousStatusTransitionTime, new ArrayList<>())));
         success = true;
      }
      finally {
         if (!success) {
            fss.status = fssStatusTable.getStatusSkipHeartbeatCheck(fss.descriptor);
            fss.statusTransitionTime = fssStatusTable.getLastFssStatusTransitionTime(fss.descriptor);
            fss.heartBeat = fssStatusTable.getLocalModificationTime(fss.descriptor);
         }
      }
   }

   /**
    * Updates to the status table must happen before this call, since it clears the descriptor and
    * may close the shared data source.
    */
   private void disconnect(Fss fss) {
      if (!fss.connected)
         return;

      fss.connected = false;
      fss.descriptor = null;
      ExceptionUtils.dispose(fss.logFileSnapshotUploader);
      fss.logFileSnapshotUploader = null;

      // The connection and tables are dropped only after the last region disconnects; the next
      // sleeping region rebuilds them through ensureConnected and ensureMcDescriptor.
      if (ObjectArrayUtils.isTrueForAny(this.fss, Fss::isConnected))
         return;

      log.info("%s disconnected from %s", dataSource, mc.getId());
      dataSource.close();
      dataSource = null;
      mc = null;
      masterControllersTable = null;
      fssStatusTable = null;
      fssResourcesTable = null;
      tasksTable = null;
      taskRunsTable = null;
   }

   /**
    * Expires 10 minutes after the error or earlier once any listed table changed after it: error
    * at 1,000,000 ms, now 1,500,000 ms is only 500 s, but a ConfigRevisionSets change at 1,200,000
    * ms expires it.
    */
   private boolean isSuspendedOnErrorExpired(long suspendedOnErrorTime) throws Exception {
      if (suspendedOnErrorTime == Long.MIN_VALUE)
         return false;

      if (suspendedOnErrorTime < System.currentTimeMillis() - 10 * 60000L)
         return true;

      //  expired when one of these tables changed after the error
      return suspendedOnErrorTime < LongArrayUtils.max(Clasz.longs.newArrayFromMapped(
         List.of("ConfigRevisionSets", "IndexFilesSnapshots", "DatabaseSchemaInfo", "LocalMcId", "FSSGroups"),
         dataSource::getTableModificationTime));
   }

   /**
    * While suspended the status stays SUSPENDED_AFTER_ERROR; otherwise the sleeping status is
    * built from the region's available slot count.
    */
   private FssStatus computeSleepingOrErrorStatus(Fss fss) throws Exception {
      return fss.suspendedOnErrorTime == Long.MIN_VALUE ?
         FssStatus.getSleeping(slots.getAvailableSlots(fss.env)) :
         FssStatus.SUSPENDED_AFTER_ERROR;
   }

   /**
    * Sleeping means the launcher is alive and none of the awake, restart-container or shutdown
    * files exists.
    */
   private static boolean isSleeping(File regionHome) {
      if (!FssFileUtils.isLauncherAlive(regionHome))
         return false;
      if (FssFileUtils.getAwakeFile(regionHome).exists())
         return false;
      if (FssFileUtils.getRestartContainerFile(regionHome).exists())
         return false;
      return !FssFileUtils.getShutdownFile(regionHome).exists();
   }

   /**
    * Blocks without a time limit: polls once a minute until LocalMcId is no longer "unknown", then
    * until that controller's row exists; each poll reads before sleeping, so one more minute
    * passes after the value appears.
    */
   private void ensureMcDescriptor() throws Exception {
      if (mc != null)
         return;

      var mcId = FewsSqlUtils.getMcId(dataSource);

      if (mcId.equals("unknown")) {
         log.info("Wait for LocalMcId to be set in central database %s", dataSource);
         while (mcId.equals("unknown")) {
            mcId = FewsSqlUtils.getMcId(dataSource);
            ThreadUtils.sleep(60000L);
         }
      }

      mc = masterControllersTable.get(mcId);

      if (mc == null) {
         log.info("Wait for mc %s is registering itself in the central database %s", mcId, dataSource);
         while (mc == null) {
            mc = masterControllersTable.get(mcId);
            ThreadUtils.sleep(60000L);
         }
      }

      log.info("%s connected to %s", dataSource, mc.getId());
   }

   /**
    * Connects the region in a fixed order: database, controller, descriptor, cleanup of old task
    * runs, status reload and reset, then the uploader; connected is set only at the end.
    */
   private void ensureFssDescriptorAndLogFileSnapShotUploader(Fss fss) throws Exception {
      ensureConnected();
      ensureMcDescriptor();

      if (fss.connected)
         return;

      assert mc != null;

      {
         var errorTime = FssFileUtils.getErrorFile(fss.regionHome).lastModified();
         // File.lastModified returns 0 for a missing file, which maps to not suspended.
         fss.suspendedOnErrorTime = errorTime == 0L ? Long.MIN_VALUE : errorTime;
      }

      var status = computeSleepingOrErrorStatus(fss);
      fss.descriptor = FssUtils.addFssDescriptorIfAbsent(dataSource, homeDir, slots, fss.env, mc, status);

      log.info("Start monitoring fss %s for wake up", fss.descriptor);

      //  check for running task runs and mark them terminated
      try {
         // Task runs still marked running for this region are terminated; failures are logged so
         // they do not block connecting.
         ObjectArrayUtils.forEach(taskRunsTable.getRunningTaskRuns(fss.descriptor), taskRun ->
            taskRunsTable.markTaskRunTerminated(taskRun, tasksTable.getTask(taskRun.getTaskId()), 'R', "fss sleeping"));
      }
      catch (Exception e) {
         log.error(e);
      }

      fss.status = fssStatusTable.getStatusSkipHeartbeatCheck(fss.descriptor);

      try {
         taskRunsTable.unassignPendingTaskRunFromNoLongerPendingForecastingShell(fss.descriptor, fss.status);
      }
      catch (Exception e) {
         log.error(e);
      }

      if (fss.status == FssStatus.STATUS_DELETED)
         throw new Exception(String.format("Other process head deleted the fss status for %s", fss.descriptor));

      fss.statusTransitionTime = fssStatusTable.getStatusTransitionTime(fss.descriptor);
      fss.heartBeat = fssStatusTable.getLocalModificationTime(fss.descriptor);

      //  reset a command that is not allowed or a status that is not sleeping
      if (fss.status.isCommand() && !status.sendCommandAllowed(fss.status) || !fss.status.isSleepingOrSuspendedAfterError())
         try {
            updateStatus(fss, status);
         }
         catch (Exception e) {
            updateStatus(fss, FssStatus.SUSPENDED_AFTER_ERROR);
            fss.suspendedOnErrorTime = System.currentTimeMillis();
            log.error(e.getMessage(), e);
         }

      // Without an error file, a suspension recorded in the table starts at its transition time.
      if (fss.suspendedOnErrorTime == Long.MIN_VALUE && fss.status.isSuspendedAfterError())
         fss.suspendedOnErrorTime = fss.statusTransitionTime;

      fss.logFileSnapshotUploader = new LogFileSnapshotUploader(dataSource, fss.regionHome, fss.descriptor);
      fss.connected = true;
   }

   /**
    * Memory and CPU are split evenly among connected regions: with 3 connected and 900 used after
    * the last GC, each reports 300 and a CPU share of 1/3.
    */
   private void updateResourcesTable() throws Exception {
      if (dataSource == null)
         return;

      var notNullInstances = ObjectArrayUtils.count(fss, f -> f.connected);
      if (notNullInstances == 0)
         return;

      var hostResources = FssUtils.getHostResources(homeDir);
      var instanceUsedMemory = (int) (MemoryManager.getUsedMemoryAfterLastGC() / notNullInstances);
      var instanceCpuShare = 1./notNullInstances;

      ObjectArrayUtils.forEachWhere(fss,
         Fss::isConnected,
         fss -> fssResourcesTable.updateResources(new FssResources(fss.descriptor,
            slots.getClaimedCount(fss.env), slots.getAvailableSlots(fss.env),
            instanceUsedMemory, instanceCpuShare, hostResources)));
   }

   /**
    * Skipped without a data source or while it reconnects; for each connected region with a
    * shutdown file and no awake file, writes the status held in that file and starts a log upload.
    */
   private void updateStatusForShutDown() throws Exception {
      if (dataSource == null)
         return;

      if (dataSource.isReconnecting())
         return;

      for (var fss : fss) {
         if (!fss.connected)
            continue;

         if (FssFileUtils.getAwakeFile(fss.regionHome).exists())
            continue;

         var shutdownFile = FssFileUtils.getShutdownFile(fss.regionHome);
         if (!shutdownFile.exists())
            continue;

         FssUtils.forceUpdateStatus(fssStatusTable, fss.descriptor,
            FssFileUtils.getShutdownFileStatus(shutdownFile), fss::updateStatus);
         var logFileSnapshotUploader = fss.logFileSnapshotUploader;
         if (logFileSnapshotUploader != null)
            logFileSnapshotUploader.uploadInBackground();
      }
   }

   /**
    * Called from outside the wake-up thread, so each uploader is read once into a local, which
    * guards against the field being cleared between check and use.
    */
   void uploadLogInBackground() {
      if (dataSource == null)
         return;

      if (dataSource.isReconnecting())
         return;

      for (var fss : fss) {
         LogFileSnapshotUploader logFileSnapshotUploader = fss.logFileSnapshotUploader;
         if (logFileSnapshotUploader != null)
            logFileSnapshotUploader.uploadInBackground();
      }
   }

   /**
    * disposed is set first so errors caused by stopping the threads exit the loops instead of
    * suspending regions; the threads are stopped before the final status is written.
    */
   @Override
   public void dispose() {
      disposed = true;
      //  stop monitoring
      ThreadUtils.stop(thread, livenessThread);
      //  Set final status
      ExceptionUtils.logOnError(this::updateStatusForShutDown);
      //  dispose log file snap shot uploader
      ObjectArrayUtils.forEach(fss, fss -> ExceptionUtils.dispose(fss.logFileSnapshotUploader));
      //  close database connection
      ExceptionUtils.close(dataSource);
   }

   /**
    * A suspended region accepts a narrower set of commands; the exception reaches run's general
    * handler, which suspends the connected regions.
    */
   private static void validateCommand(Fss fss) throws Exception {
      if (fss.suspendedOnErrorTime != Long.MIN_VALUE) {
         if (fss.status.isCommandAllowedWhileSuspendedOnError())
            return;
         throw new Exception("Invalid command while suspended after error " + fss.status);
      }

      if (fss.status.isCommandAllowedWhileSleeping())
         return;

      throw new Exception("Invalid command while sleeping " + fss.status);
   }

   /**
    * Every branch moves the status away from the pending command so the next cycle does not run it
    * again; wake-ups write the status before disconnecting, then create the awake file so the next
    * cycle sees the region as not sleeping.
    */
   private void executeCommand(Fss fss) throws Exception {
      if (fss.status.isScaleCommand()) {
         slots.tryScale(fss.descriptor.getIndexAtHost(), fss.status.getSlotCount(), true);
         updateResourcesTable();
         updateStatus(fss, computeSleepingOrErrorStatus(fss));
         return;
      }

      if (fss.status == FssStatus.PENDING_RESTART_FSS) {
         //  set a flag for the launcher
         pendingRestartFss = true;
         updateStatus(fss, FssStatus.RESTARTING_FSS);
         return;
      }

      if (fss.status == FssStatus.PENDING_CLEAN_REGION_HOME) {
         FileUtils.createFileIfAbsent(FssFileUtils.getCleanUpFile(fss.regionHome));
         updateStatus(fss, computeSleepingOrErrorStatus(fss));
         return;
      }

      if (fss.status == FssStatus.PENDING_RESTART_CONTAINER) {
         FileUtils.createFileIfAbsent(FssFileUtils.getRestartContainerFile(fss.regionHome));
         updateStatus(fss, FssStatus.RESTARTING_CONTAINER);
         return;
      }

      if (fss.status == FssStatus.PENDING_SHUT_DOWN_HOST) {

         //  All fss should shut down without restart
         FssFileUtils.createShutdownFilesForEveryFssOnHost(homeDir, FssStatus.DOWN_AFTER_PENDING_SHUTDOWN);

         updateStatus(fss, FssStatus.SHUTTING_DOWN_HOST);

         // Ends the wake-up thread quietly through run's Interruption handler; the liveness thread
         // keeps running.
         throw new Interruption(); //  to exit thread
      }

      if (fss.status == FssStatus.PENDING_RELEASE_SLOTS) {
         slots.releaseSlots(fss.regionHome);
         updateResourcesTable();
         updateStatus(fss, computeSleepingOrErrorStatus(fss));
         return;
      }

      if (fss.status == FssStatus.PENDING_WAKE_UP) {
         // A plain wake-up needs claimed slots; without any it is logged and the region returns to
         // sleeping.
         if (slots.getClaimedCount(fss.env) == 0) {
            log.error("First claim slots before sending PENDING_WAKE_UP or use TRY_WAKE_UP*");
            updateStatus(fss, computeSleepingOrErrorStatus(fss));
            return;
         }
         updateStatus(fss, FssStatus.WAKING_UP);
         disconnect(fss);
         FileUtils.createFileIfAbsent(FssFileUtils.getAwakeFile(fss.regionHome));
         return;
      }

      if (fss.status.isTryWakeUpCommand()) {
         // Wakes only if the requested slot count could be scaled to; otherwise the region keeps
         // sleeping.
         if (slots.tryScale(fss.descriptor.getIndexAtHost(), fss.status.getSlotCount(), true)) {
            updateStatus(fss, FssStatus.WAKING_UP);
            disconnect(fss);
            FileUtils.createFileIfAbsent(FssFileUtils.getAwakeFile(fss.regionHome));
         }
         else
            updateStatus(fss, computeSleepingOrErrorStatus(fss));
         return;
      }

      // An unhandled command is logged and replaced by the sleeping or error status so it is not
      // retried each cycle.
      log.error("Command %s not implemented", fss.status);
      updateStatus(fss, computeSleepingOrErrorStatus(fss));
   }

   //  -- construction

   static
   FssWakeUpMonitor[] createFssWakeupMonitors(FssEnv[] allFssEnvs, int instance, boolean startInstance, File regionsHome, FssSlots slots) {
      // Keeps the environments that isMonitored accepts and builds one monitor per distinct URL,
      // user and password, so each monitor uses a single database; the monitors are not started.
      var monitors = clasz.newArrayBuilder();

      var fssEnv = FssEnv.clasz.newArrayFromWhere(allFssEnvs, env -> isMonitored(instance, startInstance, env));

      if (fssEnv.length == 0)
         return clasz.emptyArray();

      FssEnv.clasz.groupBy(fssEnv,
         FssEnv::getUrlUserPassword,
         fssEnv1 -> monitors.add(new FssWakeUpMonitor(regionsHome, slots, fssEnv1)));

      return monitors.build();
   }

   /**
    * Example: for instance 2 with startInstance true, the environment with index 2 is skipped,
    * while index 5 awakened by 2 is monitored; environments awakened by another instance never
    * are.
    */
   private static boolean isMonitored(int instance, boolean startInstance, FssEnv env) {
      if (env.getAwakenedBy() != instance)
         return false;

      if (env.getFssIndex() == instance)
         return !startInstance;

      return true;
   }

   boolean isPendingRestartFss() {
      return pendingRestartFss;
   }

   Throwable getFatalException() {
      return fatalException;
   }

   boolean contains(FssEnv fssEnv) {
      return ObjectArrayUtils.isTrueForAny(fss, fss -> fss.env == fssEnv);
   }

   /**
    * The heartbeat is refreshed after each successful wakeUp, during sleepOnError and while
    * waiting for maintenance mode; older than 60 s means not alive.
    */
   public boolean isAlive() {
      return heartBeat > System.currentTimeMillis() - 60000L;
   }
   @Override
   public String toString() {
      // Indices 3 to 5 give "3..5_" followed by the label; the first and last entries follow the
      // order of the environments passed in.
      return fss[0].env.getFssIndex() + ".." + fss[fss.length - 1].env.getFssIndex() + "_" + fss[0].env.getUrlUserPassword().getLabel();
   }
}
