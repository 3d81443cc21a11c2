/*
 * Handles the startup and runtime bookkeeping of a forecasting shell instance on a host.
 * addFssDescriptorIfAbsent reuses the shell id stored in the mc id and fss id files of the
 * instance's region home when the shell, status and resource rows still match the current host,
 * slot and environment settings. Otherwise it registers a new id and retires the old one. A pid
 * file written by writePid lets killOldInstance stop a previous instance, using a map of threads
 * instead of processes while debugging. The status helpers update, poll and heartbeat the shell's
 * status row, pass applied changes to a callback, and throw when another process has changed the
 * row unexpectedly.
 */
package nl.ixvodex.fews.system.shellserver;

import com.sun.management.OperatingSystemMXBean;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.sql.SQLException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.fews.common.mc.FssDescriptor;
import nl.ixvodex.fews.common.mc.FssGroup;
import nl.ixvodex.fews.common.mc.FssGroups;
import nl.ixvodex.fews.common.mc.FssHostResources;
import nl.ixvodex.fews.common.mc.FssResources;
import nl.ixvodex.fews.common.mc.FssStatus;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.mc.TaskRun;
import nl.ixvodex.fews.common.tables.ComponentLogSnapshotsTable;
import nl.ixvodex.fews.common.tables.ForecastingShellsTable;
import nl.ixvodex.fews.common.tables.FssGroupsTable;
import nl.ixvodex.fews.common.tables.FssResourcesTable;
import nl.ixvodex.fews.common.tables.FssStatusTable;
import nl.ixvodex.fews.common.tables.SystemActivitiesTable;
import nl.ixvodex.fews.common.tables.TaskRunsTable;
import nl.ixvodex.fews.common.tables.TasksTable;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.MemoryManager;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.logging.FastLayout;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.impl.Log4jLogEvent;
import org.apache.logging.log4j.core.impl.MutableLogEvent;

final class FssUtils {
   private static final Logger log = LogManager.getLogger();

   private FssUtils() {
   }

   /**
    * Either returns the descriptor recorded in this instance's region home, after extending its
    * rows' expiry, or inserts new shell, status and resource rows and records the new ids in the
    * region home files. When a previous id is replaced, its running task runs are terminated, its
    * pending task runs are unassigned and its status is set to FSS_ID_REPLACED. initialStatus is
    * only checked for null in its callers' code, not here.
    */
   static FssDescriptor addFssDescriptorIfAbsent(ExtendedDataSource mainDataSource,
                                                 File regionHome,
                                                 FssSlots fssSlots,
                                                 FssEnv fssEnv,
                                                 McDescriptor mcDescriptor,
                                                 FssStatus initialStatus) throws Exception {
      Arguments.require
            .notNull(mainDataSource)
            .notNull(regionHome)
            .notNull(fssSlots)
            .notNull(fssEnv)
            .notNull(mcDescriptor);
      // These host figures are only used when a new shell row has to be inserted.
      int availableProcessors = Runtime.getRuntime().availableProcessors();
      FssGroupsTable fssGroupsTable = new FssGroupsTable(mainDataSource);
      FssGroups fssGroups = fssGroupsTable.getFssGroups(mcDescriptor);
      ForecastingShellsTable shellTable = new ForecastingShellsTable(mainDataSource);
      FssResourcesTable resourceTable = new FssResourcesTable(mainDataSource);
      int indexAtHost = fssEnv.getFssIndex();
      // Each fss index has its own region home directory beneath regionHome, and the id files of
      // this instance live there.
      File regionRegion = FssFileUtils.getRegionHome(regionHome, indexAtHost);
      File mcIdFile = FssFileUtils.getMcIdFile(regionRegion);
      File fssIdFile = FssFileUtils.getFssIdFile(regionRegion);

      // Divides by 1024 twice; unlike the disk figure below, this value is not clamped before the
      // int cast.
      int hostMemory = (int) (SystemUtils.getOSMemory() / 1024 / 1024);
      // Clamped so the int cast cannot wrap; the clamp only applies above Integer.MAX_VALUE after
      // dividing by 1024 twice.
      int diskUsableSpace = (int) Math.min(Integer.MAX_VALUE, regionHome.getUsableSpace() / 1024 / 1024);
      int hostSlotCount = fssSlots.getCount();

      FssStatusTable statusTable = new FssStatusTable(mainDataSource);
      // The AtomicLongs act as mutable holders that the table reads fill through method-reference
      // consumers. They stay 0 when no row is read.
      AtomicLong fssModificationTime = new AtomicLong();
      AtomicLong statusModificationTime = new AtomicLong();

      // Null when either id file is missing or the database no longer has the recorded shell.
      FssDescriptor existingFssDescriptor = getExistingFssDescriptor(fssGroups, shellTable, mcIdFile, fssIdFile, fssModificationTime::set);
      FssStatus existingFssStatus = existingFssDescriptor == null ?
              null :
              statusTable.getStatusSkipHeartbeatCheck(existingFssDescriptor, null, statusModificationTime::set);
      // Long.MIN_VALUE marks "no resource row", which the validation below treats as a deleted
      // row.
      long expiryTime = existingFssDescriptor == null ? Long.MIN_VALUE : resourceTable.getExpiryTime(existingFssDescriptor);

      // True only when every recorded property still matches and no row is expiring within an
      // hour. In that case the existing id is reused.
      if (validateFssRowStatusRowAndResourceRow(existingFssDescriptor,
              fssSlots,
              fssEnv,
              mcIdFile,
              mcDescriptor,
              fssModificationTime.get(),
              statusModificationTime.get(),
              expiryTime,
              existingFssStatus
      )) {
         // Pushes the expiry of all rows tied to the reused id to at least ten days from database
         // server time, so they outlive the next restart window.
         ensureMinimalTenDaysExpiryTime(mainDataSource, existingFssDescriptor);

         // Logs the suspension to the region log file only when this start turns a shell that was
         // running into a sleeping or suspended one on behalf of another fss index.
         if (initialStatus.isSleepingOrSuspendedAfterError() &&
                 existingFssStatus != null &&
                 !existingFssStatus.isSleepingOrSuspendedAfterError() &&
                 fssEnv.isAwakenedByOther()
         ) {
            FileUtils.appendText(addLogFileIfAbsent(FssFileUtils.getRegionHome(regionHome, fssEnv.getFssIndex())),
                    FssUtils.formatMessage(getSuspendMessage(regionHome, existingFssDescriptor)));
         }
         return existingFssDescriptor;
      }
      // Reached when there is no usable existing id. The group row is created on demand before the
      // shell row that references it.
      FssGroup fssGroup = fssGroupsTable.addIfAbsent(mcDescriptor, fssEnv.getFssGroup());

      FssDescriptor newFssDescriptor = shellTable.add(fssGroup,
              SystemUtils.HOST_NAME,
              hostSlotCount,
              availableProcessors,
              hostMemory,
              diskUsableSpace,
              indexAtHost,
              fssEnv.getAwakenedBy()
      );
      statusTable.addInitialStatus(newFssDescriptor, initialStatus);

      // Sleeping shells start with resource priority 1, all others with 4.
      double priority = initialStatus.isSleeping() ? 1 : 4;
      resourceTable.insertInitialRow(
              new FssResources(newFssDescriptor,
                      fssSlots.getClaimedCount(fssEnv),
                      fssSlots.getAvailableSlots(fssEnv),
                      MemoryManager.getUsedMemoryAfterLastGC(),
                      priority,
                      FssUtils.getHostResources(regionHome))
      );

      // The ids are written only after all three rows exist, so getExistingFssDescriptor on the
      // next start finds rows for the ids it reads.
      FileUtils.writeText(mcIdFile, mcDescriptor.getId());
      FileUtils.writeText(fssIdFile, Long.toString(newFssDescriptor.getId()));

      // An old id already marked FSS_ID_REPLACED belongs to another running instance, so its task
      // runs and status are left untouched.
      if (existingFssStatus == FssStatus.FSS_ID_REPLACED) {
         // Someone has copied the regionHome manually to another fss index when another fss process is running
         // there and handling the message files in the regionHome.
         // This action is not allowed and can cause all kind of problems (fatal errors)
         log.error("Someone or some process has copied the fss.txt to another region home, this is not allowed");
      } else if (existingFssDescriptor != null) {
         TasksTable tasksTable = new TasksTable(mainDataSource);
         TaskRunsTable taskRunsTable = new TaskRunsTable(mainDataSource);
         // Each task run still marked running under the old id is closed with termination code
         // 'R'.
         ObjectArrayUtils.forEach(taskRunsTable.getRunningTaskRuns(existingFssDescriptor),
                 taskRun -> taskRunsTable.markTaskRunTerminated(taskRun, tasksTable.getTask(taskRun.getTaskId()), 'R')
         );
         taskRunsTable.unassignPendingTaskRunFromNoLongerPendingForecastingShell(existingFssDescriptor);
         if (existingFssStatus != null) {
            // Marking the old id replaced makes any process still using it fail in
            // tryUpdateStatus, which throws on FSS_ID_REPLACED.
            statusTable.setStatus(existingFssDescriptor, FssStatus.FSS_ID_REPLACED);
         }
      }
      log.info("New fss id %d generated with initial status \"%s\"", newFssDescriptor.getId(), initialStatus);
      // Shells started on behalf of another index also record the new id and the suspend notice in
      // their region log file.
      if (fssEnv.isAwakenedByOther()) {
         FileUtils.appendText(
                 addLogFileIfAbsent(FssFileUtils.getRegionHome(regionHome, fssEnv.getFssIndex())),
                 FssUtils.formatMessage("New fss id %d generated with initial status \"%s\"", newFssDescriptor.getId(), initialStatus) +
                         FssUtils.getSuspendMessage(regionHome, newFssDescriptor));
      }
      return newFssDescriptor;
   }

   /**
    * Returns the highest-indexed log file in regionHome, or creates log.1.txt when there is none.
    * The index is the text between the first pair of dots, for example log.3.txt wins over
    * log.1.txt.
    */
   static File addLogFileIfAbsent(File regionHome) throws Exception {
      // The assert is only checked with assertions enabled; listFiles returns null when regionHome
      // is not a readable directory.
      File[] logFiles = regionHome.listFiles((file, name) -> name.startsWith("log") && name.endsWith(".txt"));
      assert logFiles != null;
      File maxIndexedLogFile = null;
      long maxIndex = -1;
      for (File logFile : logFiles) {
         // A name without a numeric index parses as -1, which equals the starting maxIndex. Such a
         // file is still picked when no indexed file exists, so this method only creates log.1.txt
         // when no log*.txt file is present at all.
         long index = TextUtils.tryParseLong(TextUtils.getTextBetween(logFile.getName(), ".", "."), -1);
         // Skipping only strictly smaller indexes means that on equal indexes the file listed last
         // wins.
         if (index < maxIndex) continue;
         maxIndex = index;
         maxIndexedLogFile = logFile;
      }
      if (maxIndexedLogFile != null) {
         return maxIndexedLogFile;
      }
      maxIndexedLogFile = new File(regionHome, "log.1.txt");
      FileUtils.createFileIfAbsent(maxIndexedLogFile);
      return maxIndexedLogFile;
   }

   /**
    * Builds the message that a shell is suspended until the index that woke it wakes it again. The
    * waking index's mc id and fss id are added when its id files can be read.
    */
   static String getSuspendMessage(File regionHome, FssDescriptor fssDescriptor) {
      String mcId = fssDescriptor.getGroup().getMc().getId();
      try {
         File waykeByShellHome = FssFileUtils.getRegionHome(regionHome, fssDescriptor.getAwakenedByIndexAtHost());
         String waykeByMcId = FileUtils.readText(FssFileUtils.getMcIdFile(waykeByShellHome));
         String waykeByFssId = FileUtils.readText(FssFileUtils.getFssIdFile(waykeByShellHome));
         return String.format("Suspend fss index %d (%s %d) till it is waked up by fss index %d (%s %s)", fssDescriptor.getIndexAtHost(), mcId, fssDescriptor.getId(), fssDescriptor.getAwakenedByIndexAtHost(), waykeByMcId, waykeByFssId);
      } catch (Exception e) {
         return String.format("Suspend fss index %d (%s %d) till it is waked up by fss index %d", fssDescriptor.getIndexAtHost(), mcId, fssDescriptor.getId(), fssDescriptor.getAwakenedByIndexAtHost());
      }
   }

   /**
    * Formats the message with String.format, wraps it in an INFO log event with an empty logger
    * name and serialises it with FastLayout. Text appended directly to a region log file is thus
    * rendered by the same layout class used for logging.
    */
   static String formatMessage(String message, Object... args) {
      FastLayout serializer = new FastLayout(true);
      StringBuilder buffer = new StringBuilder(String.format(message, args));
      MutableLogEvent logEvent = new MutableLogEvent(buffer, Clasz.objects.emptyArray());
      LogEvent logEvent1 = new Log4jLogEvent("", null, "", Level.INFO, logEvent, null, null);
      return serializer.toSerializable(logEvent1);
   }

   /**
    * Returns the shell whose ids are stored in the two files, or null when either file is missing
    * or no matching row exists. The consumer receives the time read along with the row.
    */
   private static FssDescriptor getExistingFssDescriptor(FssGroups fssGroups, ForecastingShellsTable shellTable, File mcIdFile, File fssIdFile, LongConsumer<Exception> fssModificationTime) throws Exception {
      if (!fssIdFile.exists()) return null;
      if (!mcIdFile.exists()) return null;

      String existingMcId = FileUtils.readText(mcIdFile);
      // Unparseable content becomes id -1, which the read below is expected not to find, so a new
      // id gets generated.
      long existingFssId = TextUtils.tryParseLong(FileUtils.readText(fssIdFile), -1);
      FssDescriptor existingFssDescriptor = shellTable.read(existingMcId, existingFssId, fssGroups, fssModificationTime);
      if (existingFssDescriptor != null) {
         return existingFssDescriptor;
      }
      log.info("Replace old fss id %s because it no longer exists the database", existingFssId);
      return null;
   }

   /**
    * Decides whether the recorded shell may be reused. Each mismatch or near-expiry condition logs
    * the reason and returns false; the checks run in order, so only the first reason found is
    * logged.
    */
   private static boolean validateFssRowStatusRowAndResourceRow(FssDescriptor existingFssDescriptor, FssSlots fssSlots, FssEnv fssEnv, File mcIdFile, McDescriptor mcDescriptor, long fssModificationTime, long statusModificationTime, long expiryTime, FssStatus existingStatus) {
      if (existingFssDescriptor == null) return false;
      if (existingStatus == FssStatus.FSS_ID_REPLACED) return false;

      String currentMcId;
      try {
         // When the descriptor carries no group, the mc id stored in the file is compared instead.
         // An unreadable file yields "unknown", which forces a mismatch.
         currentMcId = existingFssDescriptor.getGroup() == null ? FileUtils.readText(mcIdFile) : existingFssDescriptor.getGroup().getMc().getId();
      } catch (IOException e) {
         currentMcId = "unknown";
      }
      if (isChanged(existingFssDescriptor.getId(), "mc id ", currentMcId, mcDescriptor.getId())) return false;
      if (isChanged(existingFssDescriptor.getId(), "host slot count", existingFssDescriptor.getHostSlotCount(), fssSlots.getCount())) return false;
      if (isChanged(existingFssDescriptor.getId(), "host name", existingFssDescriptor.getHostName(), SystemUtils.HOST_NAME)) return false;
      if (isChanged(existingFssDescriptor.getId(), "index at host", existingFssDescriptor.getIndexAtHost(), fssEnv.getFssIndex())) return false;
      if (isChanged(existingFssDescriptor.getId(), "group", existingFssDescriptor.getGroup().getId(), fssEnv.getFssGroup())) return false;
      // Compares the last two decimal digits of the row id with the database int id. For example,
      // row id 1234507 gives 7.
      if (isChanged(existingFssDescriptor.getId(), "database int id", (int) (existingFssDescriptor.getRowId() % 100L), mcDescriptor.getDatabaseIntId())) return false;
      if (isChanged(existingFssDescriptor.getId(), "awakened by ", fssEnv.getAwakenedBy(), existingFssDescriptor.getAwakenedByIndexAtHost())) return false;
      // All three time checks use the same threshold: the value must be at least one hour
      // (3,600,000 ms) after the current local time to pass.
      if (fssModificationTime < System.currentTimeMillis() + 3600000L) {
         log.info("Replace old fss id %d because it is not used for along time (expiring soon)", existingFssDescriptor.getId());
         return false;
      }
      if (existingStatus == null) {
         log.info("Replace old fss id %d because the status row is deleted from the database", existingFssDescriptor.getId());
         return false;
      }
      if (statusModificationTime < System.currentTimeMillis() + 3600000L) {
         log.info("Replace old fss id %d because status row is expiring soon", existingFssDescriptor.getId());
         return false;
      }
      // Long.MIN_VALUE is the value the caller sets when there is no descriptor or no resource
      // row.
      if (expiryTime == Long.MIN_VALUE) {
         log.info("Replace old fss id %d because fss resources row is deleted from the database", existingFssDescriptor.getId());
         return false;
      }
      if (expiryTime < System.currentTimeMillis() + 3600000L) {
         log.info("Replace old fss id %d  because fss resources row is expiring soon", existingFssDescriptor.getId());
         return false;
      }
      return true;
   }

   /**
    * Uses ObjectUtils.equals, so boxed numbers and strings are compared by value. Logs the old and
    * new values when they differ.
    */
   private static boolean isChanged(long fssId, String name, Object oldValue, Object newValue) {
      if (ObjectUtils.equals(oldValue, newValue)) return false;
      log.info("Replace old fss id %d because %s is changed from %s to %s", fssId, name, oldValue, newValue);
      return true;
   }

   /**
    * Sets a floor of database server time plus ten days (864,000,000 ms) on the expiry of the
    * shell, status and resource rows, and on the log snapshot and activity rows keyed by the
    * shell's log task run id.
    */
   static void ensureMinimalTenDaysExpiryTime(ExtendedDataSource mainDataSource, FssDescriptor fssDescriptor) throws SQLException {
      ForecastingShellsTable shellTable = new ForecastingShellsTable(mainDataSource);
      FssStatusTable statusTable = new FssStatusTable(mainDataSource);
      SystemActivitiesTable activityTable = new SystemActivitiesTable(mainDataSource);
      ComponentLogSnapshotsTable logSnapshotsTable = new ComponentLogSnapshotsTable(mainDataSource);
      FssResourcesTable resourceTable = new FssResourcesTable(mainDataSource);

      long minimalExpiryTime = mainDataSource.getCurrentServerTime() + 10 * 86_400_000L;
      shellTable.ensureMinimalExpiryTime(fssDescriptor, minimalExpiryTime);
      statusTable.ensureMinimalExpiryTime(fssDescriptor, minimalExpiryTime);
      resourceTable.ensureMinimalExpiryTime(fssDescriptor, minimalExpiryTime);
      logSnapshotsTable.ensureMinimalExpiryTime(fssDescriptor.getLogTaskRunId(), minimalExpiryTime);
      activityTable.ensureMinimalExpiryTime(fssDescriptor.getLogTaskRunId(), minimalExpiryTime);
   }

   /**
    * Source of the fake pids written while debugging, so each in-process instance gets a distinct
    * value.
    */
   private static final AtomicLong OLD_FORECASTING_SHELLS_PID = new AtomicLong();
   /**
    * Maps a fake pid and its start time to the thread that wrote it, so killOldInstance can stop
    * that thread instead of a process while debugging.
    */
   private static final Map<Box<Long, Long>, Thread> OLD_FORECASTING_SHELLS = new ConcurrentHashMap<>();

   static void writePid(File pidFile) throws Exception {
      // Debugging mode applies during unit tests or outside release mode, matching the choice in
      // killOldInstance, so the pid file format and the lookup agree.
      writePid(pidFile, SystemUtils.isUnitTestRunning() || !SystemUtils.isReleaseMode(FssUtils.class));
   }

   static void writePid(File pidFile, boolean debugging) throws Exception {
      // Millisecond precision in GMT keeps the written start time equal to the epoch millis that
      // killOldInstance compares against.
      FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss.SSS", TimeZoneUtils.GMT, Locale.US, null);

      if (debugging) {
         // Registers the current thread under a counter value and the current time, then writes
         // the same pair to the pid file.
         long pid = OLD_FORECASTING_SHELLS_PID.incrementAndGet();
         long time = System.currentTimeMillis();
         Box key = new Box(pid, time);
         //noinspection unchecked
         CollectionUtils.extend(OLD_FORECASTING_SHELLS, key, Thread.currentThread());
         FileUtils.writeText(pidFile,
                 (pid) +
                         "\n" + dateFormat.format(time));
         return;
      }

      ProcessHandle processHandle = ProcessHandle.current();
      Optional<Instant> instant = processHandle.info().startInstant();
      // The assert is only checked with assertions enabled. Without a start instant, instant.get()
      // throws NoSuchElementException.
      assert instant.isPresent();
      // The first line holds the handle's string form, which killOldInstance reads back with
      // Long.parseLong. The second line holds the process start time.
      FileUtils.writeText(pidFile,
              processHandle +
                      "\n" + dateFormat.format(instant.get().toEpochMilli()));
   }

   /**
    * Returns true only when a real process matching the pid file was terminated.
    */
   static boolean killOldInstance(File oldPidFile) throws Exception {
      return FssUtils.killOldInstance(oldPidFile, SystemUtils.isUnitTestRunning() || !SystemUtils.isReleaseMode(FssUtils.class));
   }

   static boolean killOldInstance(File oldPidFile, boolean debugging) throws Exception {
      // An empty or malformed pid file means there is no previous instance to stop. A file with
      // two lines but unparseable content throws instead.
      if (oldPidFile.length() == 0L) {
         return false;
      }

      String[] lines = FileUtils.readAllLines(oldPidFile);
      if (lines.length != 2) {
         return false;
      }

      long oldInstancePid = Long.parseLong(lines[0]);
      long oldInstanceStartTime = FastDateFormat
              .getInstance("yyyy-MM-dd HH:mm:ss.SSS", TimeZoneUtils.GMT, Locale.US, null)
              .parseToMillis(lines[1]);

      // In debugging mode the registered thread is removed and stopped, and the result is always
      // false.
      if (debugging) {
         Thread oldThread = OLD_FORECASTING_SHELLS.remove(new Box(oldInstancePid, oldInstanceStartTime));
         ThreadUtils.stop(oldThread);
         return false;
      }

      Optional<ProcessHandle> processHandleOptional = ProcessHandle.of(oldInstancePid);
      if (processHandleOptional.isEmpty()) {
         return false;
      }
      ProcessHandle processHandle = processHandleOptional.get();
      if (!processHandle.isAlive()) {
         return false;
      }

      Optional<Instant> instantOptional = processHandle.info().startInstant();
      if (instantOptional.isEmpty()) {
         return false;
      }
      // A different start time means the pid now belongs to an unrelated process, so it is not
      // touched.
      if (instantOptional.get().toEpochMilli() != oldInstanceStartTime) {
         return false;
      }

      // Asks for normal termination first and waits up to 5 seconds before escalating.
      processHandle.destroy();
      ThreadUtils.waitFor(processHandle, 5000L);
      if (!processHandle.isAlive()) {
         return true;
      }

      log.info("Destroy forcibly old instance %s %s ", oldInstancePid, new Date(oldInstanceStartTime));
      // A forced kill is given up to 300,000 ms (five minutes) to take effect before this method
      // gives up by throwing.
      processHandle.destroyForcibly();
      ThreadUtils.waitFor(processHandle, 300_000L);
      if (processHandle.isAlive()) {
         throw new Exception("Failed to kill old instance");
      }
      return true;
   }

   /**
    * Finds the process that launched this one, or returns null when it cannot be identified or its
    * start time no longer matches.
    */
   static ProcessHandle getLauncherProcessHandle() {
      String launcherPid = SystemUtils.getenv("LAUNCHER_PID");
      // A pid recorded earlier is only trusted when the process with that pid still has the
      // recorded start time, which rules out a reused pid.
      if (launcherPid != null) {
         Optional<ProcessHandle> processHandleOptional = ProcessHandle.of(Long.parseLong(launcherPid));
         if (!processHandleOptional.isPresent()) {
            return null;
         }
         ProcessHandle processHandle = processHandleOptional.get();
         String launcherStartTimeInMillis = SystemUtils.getenv("LAUNCHER_START_TIME");
         Optional<Instant> instantOptional = processHandle.info().startInstant();
         if (!instantOptional.isPresent()) {
            return null;
         }
         if (instantOptional.get().toEpochMilli() != Long.parseLong(launcherStartTimeInMillis)) {
            return null;
         }
         return processHandle;
      }
      // Without a recorded pid the parent process is taken as the launcher, and its pid and start
      // time are stored in the environment for later calls.
      Optional<ProcessHandle> processHandleOptional = ProcessHandle.current().parent();
      if (!processHandleOptional.isPresent()) {
         return null;
      }
      ProcessHandle processHandle = processHandleOptional.get();
      Optional<Instant> startTimeOptional = processHandle.info().startInstant();
      if (!startTimeOptional.isPresent()) {
         return null;
      }

      SystemUtils.setenv("LAUNCHER_PID", Long.toString(processHandle.pid()));
      SystemUtils.setenv("LAUNCHER_START_TIME", Long.toString(startTimeOptional.get().toEpochMilli()));
      return processHandle;
   }

   /**
    * Collects host-wide usage for the resource row: physical memory in use, CPU load times
    * processor count (load 0.25 on 8 processors gives 2.0), and used space on regionHome's
    * partition.
    */
   static FssHostResources getHostResources(File regionHome) {
      OperatingSystemMXBean operatingSystemMXBean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
      long usedMemory = operatingSystemMXBean.getTotalPhysicalMemorySize() - operatingSystemMXBean.getFreePhysicalMemorySize();
      // getSystemCpuLoad returns a negative value when the load is not available, which makes
      // usedCpu negative as well.
      double usedCpu = operatingSystemMXBean.getSystemCpuLoad() * operatingSystemMXBean.getAvailableProcessors();
      long usedDiskSpace = regionHome.getTotalSpace() - regionHome.getFreeSpace();
      return new FssHostResources(usedMemory, usedDiskSpace, usedCpu);
   }

   /**
    * Attempts a conditional status change and calls commandResult with the new status and
    * transition time when it succeeds. On failure it re-reads the row to tell an acceptable
    * concurrent command apart from tampering, which it throws for.
    */
   static void tryUpdateStatus(
           FssStatusTable fssStatusTable,
           FssDescriptor fssDescriptor,
           long previousTransitionTime,
           long modificationTime,
           FssStatus expectedStatus,
           FssStatus newStatus,
           BiConsumer<FssStatus, Long, Exception> commandResult) throws Exception {
      // The old and new status must differ and must not both be sleeping. modificationTime must
      // not be Long.MIN_VALUE or Long.MAX_VALUE.
      Arguments.require.notNull(fssStatusTable).notNull(fssDescriptor).notEqualsMinMax(modificationTime).notSame(expectedStatus, newStatus).not(expectedStatus.isSleeping() && newStatus.isSleeping());
      long statusTransitionTime = fssStatusTable.tryUpdateStatus(fssDescriptor, modificationTime, expectedStatus, newStatus);
      // Long.MIN_VALUE signals that the table did not apply the update.
      if (statusTransitionTime != Long.MIN_VALUE) {
         log.info("update status for fss %s from \"%s\" to \"%s\" after %s", fssDescriptor, expectedStatus, newStatus, TimeSpan.formatTimeSpanWithBrokenSeconds(statusTransitionTime - previousTransitionTime, new ArrayList<>()));
         commandResult.accept(newStatus, statusTransitionTime);
         return;
      }

      // Keep this code same with readCommand(...)
      FssStatus currentStatus = fssStatusTable.getStatusSkipHeartbeatCheck(fssDescriptor, null);
      // The failure cases below are tested in order, so the more specific explanations are chosen
      // before the generic one.
      if (currentStatus == null) {
         throw new Exception(String.format("Some process has deleted the fss status of %s", fssDescriptor));
      } else if (expectedStatus.isReadySleepingOrSuspendedAfterError() && currentStatus.isCommand()) {
         // Mc or an other process has altered the status our tryUpdateStatus is outdated not really a problem
      } else if (currentStatus == FssStatus.FSS_ID_REPLACED) {
         throw new Exception("Someone or some process has copied the fss.txt to another region home, this is not allowed");
      } else if (currentStatus == expectedStatus) {
         throw new Exception(String.format("Other process has updated the fss %s heartbeat, this should never happen", fssDescriptor));
      } else if (modificationTime == fssStatusTable.getLocalModificationTime(fssDescriptor)) {
         throw new Exception(String.format("Other process has updated the fss %s status from %s to %s, this should never happen. Probably outside FEWS because the localModification time is unchanged", fssDescriptor, expectedStatus, currentStatus));
      } else {
         throw new Exception(String.format("Other process has updated the fss %s status from %s to %s, this should never happen", fssDescriptor, expectedStatus, currentStatus));
      }
   }

   /**
    * Polls for a command written into this shell's status while it waits in a ready, sleeping or
    * suspended state, and passes the command to commandResult. An unchanged status returns
    * quietly, while a changed status that is not a command throws.
    */
   static void readCommand(FssStatusTable fssStatusTable, FssDescriptor fssDescriptor,
                           long previousTransitionTime,
                           long modificationTime,
                           FssStatus expectedStatus,
                           BiConsumer<FssStatus, Long, Exception> commandResult) throws Exception {
      Arguments.require.notNull(fssStatusTable).notNull(fssDescriptor).notEqualsMinMax(modificationTime).isTrue(FssStatus::isReadySleepingOrSuspendedAfterError, expectedStatus);

      FssStatus currentStatus = fssStatusTable.getStatusSkipHeartbeatCheck(fssDescriptor, null);
      if (currentStatus == expectedStatus) {
         return;
      } else if (currentStatus == null) {
         throw new Exception(String.format("Some process has deleted the fss status of %s", fssDescriptor));
      }

      // Keep this code same with tryUpdateStatus(...)
      long statusTransitionTime = fssStatusTable.getStatusTransitionTime(fssDescriptor);
      // Unlike tryUpdateStatus, the callback is invoked before the transition is logged.
      if (currentStatus.isCommand()) {
         commandResult.accept(currentStatus, statusTransitionTime);
         log.info("mc updated status for fss %s from \"%s\" to \"%s\" after %s",
                 fssDescriptor,
                 expectedStatus,
                 currentStatus,
                 TimeSpan.formatTimeSpanWithBrokenSeconds(statusTransitionTime - previousTransitionTime, new ArrayList<>())
         );
      } else if (modificationTime != fssStatusTable.getLocalModificationTime(fssDescriptor)) {
         throw new Exception(String.format("Other process has updated the fss %s status from %s to %s, this should never happen", fssDescriptor, expectedStatus, currentStatus));
      } else {
         throw new Exception(String.format("Other process has updated the fss %s status from %s to %s, this should never happen. Probably outside FEWS because the localModification time is unchanged", fssDescriptor, expectedStatus, currentStatus));
      }
   }

   /**
    * Sets the status unconditionally, without the expected-status check of tryUpdateStatus. A null
    * table makes this a no-op.
    */
   static void forceUpdateStatus(FssStatusTable fssStatusTable,
                                 FssDescriptor fssDescriptor,
                                 FssStatus newStatus,
                                 BiConsumer<FssStatus, Long, Exception> commandResult) throws Exception {
      if (fssStatusTable == null) return;

      // The previous status and transition time are read only to log the duration of the old
      // status.
      FssStatus previousStatus = fssStatusTable.getStatusSkipHeartbeatCheck(fssDescriptor, null);
      long previousTime = fssStatusTable.getStatusTransitionTime(fssDescriptor);
      long statusChanged = fssStatusTable.setStatus(fssDescriptor, newStatus);
      // Long.MIN_VALUE from setStatus means nothing changed, so no callback is made and nothing is
      // logged.
      if (statusChanged == Long.MIN_VALUE) return;

      commandResult.accept(newStatus, statusChanged);
      log.info("update status for fss %s from \"%s\" to \"%s\" after %s", fssDescriptor, previousStatus, newStatus, TimeSpan.formatTimeSpanWithBrokenSeconds(statusChanged - previousTime, new ArrayList<>()));
   }

   /**
    * Reads a status code left in the pending.command system property and clears the property, so
    * only the first call sees it. Returns null when the property is absent or its value is not a
    * valid status code.
    */
   static FssStatus getAndClearPendingStatusFromPreviousInstance() {
      String pendingStatus = SystemUtils.getProperty("pending.command");
      if (pendingStatus == null) return null;
      System.clearProperty("pending.command");
      try {
         return FssStatus.get(Integer.parseInt(pendingStatus));
      } catch (Exception e) {
         log.error("Invalid pending.command %s", pendingStatus);
         return null;
      }
   }

   /**
    * Returns the new heartbeat time when the table writes a heartbeat. When no heartbeat is
    * written, it decides from the current status whether that is acceptable.
    */
   static long doHeartbeatWhenNeeded(FssStatusTable statusTable, FssDescriptor fssDescriptor, FssStatus expectedStatus, long heartbeatTime) throws Exception {
      // heartbeatTime must not be 0, Long.MIN_VALUE or Long.MAX_VALUE.
      Arguments.require.notEqualsMinMax(heartbeatTime).notEquals(0L, heartbeatTime);
      long heartbeatChanged = statusTable.doHeartbeatWhenNeeded(fssDescriptor, heartbeatTime);
      if (heartbeatChanged != Long.MIN_VALUE) return heartbeatChanged;

      FssStatus status = statusTable.getStatus(fssDescriptor);
      // A pending command explains the skipped heartbeat. The given time is returned so the caller
      // carries on and handles the command.
      if (status.isCommand()) {
         return heartbeatTime;

      } else if (expectedStatus != status) {
         throw new Exception(String.format("Other process has updated the status for fss %s, this is never allowed", fssDescriptor));
      } else {
         // The status is as expected, so the heartbeat itself was changed by another process. Its
         // local modification time is included in the message for comparison.
         long localModificationTime = statusTable.getLocalModificationTime(fssDescriptor);
         throw new Exception(String.format("Other process has updated the heartbeat for fss %s from %s to %s, this is never allowed. Forecasting will be suspended for 15 minutes. No action required when this problem is not reoccurring.", fssDescriptor, DateUtils.toString(heartbeatTime), DateUtils.toString(localModificationTime)));
      }
   }
}
