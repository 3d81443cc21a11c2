/*
 * Log4j appender that turns events into LogEntry objects and stores them in a LogEntriesTable.
 * Entries with synch level 5 go straight to the table. All other entries are buffered in one
 * TemporaryLogWriter per task run key, and a background thread started by the constructor moves
 * buffers into the table. The public save, flush and delete methods move or drop single buffers
 * under the table lock. dispose marks the appender terminated, does a last flush, disposes the
 * writers and stops the thread. After that, append ignores events and most public methods throw
 * IllegalStateException.
 */
package nl.ixvodex.fews.common.logging;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.function.BiFunction;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.impl.MutableLogEvent;

public class LogEntriesTableLogAppender extends AbstractAppender {
  private static final Logger log = LogManager.getLogger();
  /**
   * Numbers the instances so that each appender registers under its own name.
   */
  private static final AtomicLong IDENTITY = new AtomicLong();

  private final BiFunction<LogEvent, LogEntry.Builder, LogEntry, Error> log4jToLogEntryConverter;

  /**
   * Shared by append, the flush thread and the public save and delete methods; the concurrent map
   * lets them touch it without one common lock.
   */
  private final Map<LogEntry.Key, TemporaryLogWriter> temporaryWriters = new ConcurrentHashMap<>();
  private volatile String defaultDecoratedTaskRunId = null;
  private volatile String manualDecoratedTaskRunId = null;
  private volatile String onlyLogMessageForDecoratedTaskRunId = null;
  private final LogEntriesTable logTable;
  /**
   * append drops events whose intLevel is above this; setLevel never lets it filter out INFO or
   * more severe events.
   */
  private Level level = Level.INFO;
  private volatile boolean flushDisabled = false;
  private final AtomicBoolean terminated = new AtomicBoolean(false);
  private volatile boolean errorLogged = false;
  private Thread flushThread = new Thread(this::flushRunnable, "_log entries table flush");

  public LogEntriesTableLogAppender(LogEntriesTable logTable, String defaultDecoratedTaskRunId, BiFunction<LogEvent, LogEntry.Builder, LogEntry, Error> log4jToLogEntryConverter) {
    super("LogEntriesTableLogAppender@" + IDENTITY.getAndIncrement(), null, null);
    this.logTable = logTable;
    this.defaultDecoratedTaskRunId = defaultDecoratedTaskRunId;
    this.manualDecoratedTaskRunId = defaultDecoratedTaskRunId;
    this.log4jToLogEntryConverter = log4jToLogEntryConverter;

    flushThread.setPriority(Thread.NORM_PRIORITY - 1);
    flushThread.start();
  }

  /**
   * Checks the table's keys and indices once, then loops until terminated. It skips writers
   * flagged by isIfdRun and flushes a writer once it holds entries, has a usable task run id, and
   * either its first entry is at least 4000 ms old or it holds 100 or more entries. A writer with
   * 3 entries whose first entry is 5000 ms old is flushed; one with 50 entries that is 1000 ms old
   * waits. The 100 ms sleep happens only when nothing was flushed, so a busy loop drains backlogs
   * quickly. An Interruption ends the thread silently.
   */
  private void flushRunnable() {
    assert logTable != null;
    try {
      try {
        logTable.checkKeysAndIndices();
      } catch (SQLException e) {
        log.error(e.getMessage(), e);
      }

      while (!terminated.get()) {
        if (flushDisabled) {
          ThreadUtils.sleep(100);
          continue;
        }
        long now = System.currentTimeMillis();
        boolean flushed = false;
        for (TemporaryLogWriter writer : temporaryWriters.values()) {
          if (!writer.isIfdRun()) {
            if (writer.count() != 0 &&
              (writer.getDecoratedTaskRunId() != null || defaultDecoratedTaskRunId != null) && // don't save before a valid id is set (null is not a ok)
              (now - writer.getFirstEntryCreationTime() >= 4000 || writer.count() >= 100)) {
              flushed = true;
              try {
                // Failures are reported through the other appenders, so this thread keeps running.
                logTable.addAll(() -> writer.getReaderAndStartNewOne(defaultDecoratedTaskRunId));
              } catch (Exception e) {
                logFailureInOtherAppenders(ExceptionUtils.getMessage(e), e);
              }
            }
          }
        }
        if (!flushed && !terminated.get())
          ThreadUtils.sleep(100);
      }
    } catch (Interruption ignore) {
    }
  }

  public void setOnlyLogMessageForDecoratedTaskRunId(String decoratedTaskRunId) {
    onlyLogMessageForDecoratedTaskRunId = decoratedTaskRunId;
  }

  public void setDefaultDecoratedTaskRunId(String id) {
    defaultDecoratedTaskRunId = id;
  }

  public void setManualDecoratedTaskRunId(String manualDecoratedTaskRunId) {
    this.manualDecoratedTaskRunId = manualDecoratedTaskRunId;
  }

  /**
   * Skips every LogEntriesTableLogAppender, so a failed table write is not routed back into a
   * table appender. The message is wrapped in a bare MutableLogEvent stamped with the current
   * time; a null message becomes "no message". Exceptions thrown by an appender are printed to
   * stderr.
   */
  @SuppressWarnings("all")
  private static void logFailureInOtherAppenders(String message, Throwable e) {
    org.apache.logging.log4j.Logger thisLogger = LogManager.getLogger();
    for (Appender appender : LogUtils.getAppenders().values()) {
      if (appender instanceof LogEntriesTableLogAppender)
        continue;
      try {
        MutableLogEvent tempEvent = new MutableLogEvent(new StringBuilder(TextUtils.defaultIfNull(message, "no message")), null);
        tempEvent.setTimeMillis(System.currentTimeMillis());
        appender.append(tempEvent);
        if (e != null)
          e.printStackTrace();
      } catch (Exception ignore) {
        ignore.printStackTrace();
        System.err.println(ignore.getMessage());
      }
    }
  }

  /**
   * Removes the buffer for this id and writes its entries to the table under the table lock.
   * Errors go only to this class's logger.
   */
  public void saveTemporary(String decoratedTaskRunId) {
    if (terminated.get())
      throw new IllegalStateException("terminated");
    TemporaryLogWriter writer = temporaryWriters.remove(new LogEntry.Key(decoratedTaskRunId, -1));
    if (writer == null)
      return;
    try (AutoLock ignored = logTable.lock()) {
      logTable.addAll(() -> writer.getReaderAndStartNewOne(decoratedTaskRunId));
      writer.dispose();
    } catch (Exception e) {
      log.error(e.getMessage(), e);
    }
  }

  /**
   * Drops the buffered entries for this id without writing them.
   */
  public void deleteTemporary(String decoratedTaskRunId) {
    if (terminated.get())
      throw new IllegalStateException("terminated");
    TemporaryLogWriter writer = temporaryWriters.remove(new LogEntry.Key(decoratedTaskRunId, -1));
    if (writer == null)
      return;
    writer.dispose();
  }

  /**
   * Like saveTemporary, but a null id is rejected, an empty buffer is disposed without taking the
   * table lock, and failures are reported through the other appenders.
   */
  public void flushAndDelete(String decoratedTaskRunId) {
    if (terminated.get())
      throw new IllegalStateException("terminated");
    Arguments.require.notNull(decoratedTaskRunId);

    TemporaryLogWriter writer = temporaryWriters.remove(new LogEntry.Key(decoratedTaskRunId, -1));
    if (writer == null)
      return;

    if (writer.count() == 0) {
      writer.dispose();
      return;
    }

    try (AutoLock ignored = logTable.lock()) {
      logTable.addAll(() -> writer.getReaderAndStartNewOne(decoratedTaskRunId));
      writer.dispose();
    } catch (Exception e) {
      logFailureInOtherAppenders(e.getMessage(), e);
    }
  }

  /**
   * The writer stays in the map; only its stream is closed.
   */
  public void closeAndKeepFile(String decoratedTaskRunId) {
    if (terminated.get())
      throw new IllegalStateException("terminated");
    Arguments.require.notNull(decoratedTaskRunId);

    TemporaryLogWriter writer = temporaryWriters.get(new LogEntry.Key(decoratedTaskRunId, -1));
    if (writer == null)
      return;

    try {
      writer.closeStream();
    } catch (IOException e) {
      logFailureInOtherAppenders(e.getMessage(), e);
    }
  }

  public void setLevel(Level lv) {
    // level always has to be at least info
    if (lv.intLevel() < Level.INFO.intLevel())
      level = Level.INFO;
    else
      level = lv;
  }

  public Level getLevel() {
    return level;
  }

  public LogEntriesTable getLogTable() {
    return logTable;
  }

  /**
   * Unlike the flush thread, this writes every eligible non-empty buffer at once, with no age or
   * size threshold. It holds the table lock for the whole pass.
   */
  public void flush() {
    if (terminated.get())
      throw new IllegalStateException("terminated");
    privateFlush();
  }

  private void privateFlush() {
    try (AutoLock ignored = logTable.lock()) {
      for (TemporaryLogWriter writer : temporaryWriters.values()) {
        if (!writer.isIfdRun() && (writer.getDecoratedTaskRunId() != null || defaultDecoratedTaskRunId != null)) {
          if (writer.count() != 0) {
            try {
              logTable.addAll(() -> writer.getReaderAndStartNewOne(defaultDecoratedTaskRunId));
            } catch (Exception e) {
              logFailureInOtherAppenders(e.getMessage(), e);
            }
          }
        }
      }
    }
  }

  /**
   * The order of checks matters. The error flag is set before conversion and before the task run
   * filter, so an error still counts even when its entry is then dropped.
   */
  @Override
  public void append(LogEvent logEvent) {
    if (terminated.get())
      return;

    if (logEvent.getLevel().intLevel() > level.intLevel())
      return;

    if (logEvent.getLevel().intLevel() <= Level.ERROR.intLevel())
      errorLogged = true;
    LogEntry entry = createLogEntry(logEvent);
    if (entry == null)
      return;

    if (onlyLogMessageForDecoratedTaskRunId != null && !TextUtils.equals(onlyLogMessageForDecoratedTaskRunId, entry.getDecoratedTaskRunId()))
      return;

    // synch level 5: write immediately
    if (entry.getSynchLevel() == 5) {
      if (!flushDisabled && logTable != null) {
        try {
          logTable.addAll(new LogEntry[]{entry});
        } catch (Exception e) {
          logFailureInOtherAppenders(e.getMessage(), e);
        }
      } else // report on other channels that something is wrong
        logFailureInOtherAppenders("Manual message can not be written when flush is disabled", null);
      return;
    }

    try {
      // A writer is created only for the first entry of a key; it takes that entry's task run id
      // and temporary flag.
      temporaryWriters.computeIfAbsent(entry.getTaskRunKey(), key -> new TemporaryLogWriter(entry.getDecoratedTaskRunId(), entry.isTemporary())).write(entry);
    } catch (IOException e) {
      logFailureInOtherAppenders(e.getMessage(), e);
    }
  }

  /**
   * Prefers a LogEntry already attached to the event and otherwise uses the converter. A synch
   * level 5 entry without a task run id is rebuilt from the same builder with
   * manualDecoratedTaskRunId, so this relies on the converter having filled that builder.
   */
  private LogEntry createLogEntry(LogEvent logEvent) {
    LogEntry entry = LogEntry.getLogEntry(logEvent);
    if (entry != null)
      return entry;

    // without a converter only events that already carry a LogEntry are logged
    if (log4jToLogEntryConverter == null)
      return null;

    LogEntry.Builder builder = new LogEntry.Builder();
    entry = log4jToLogEntryConverter.apply(logEvent, builder);
    if (entry == null || entry.getDecoratedTaskRunId() != null || entry.getSynchLevel() != 5)
      return entry;

    builder.setDecoratedTaskRunId(manualDecoratedTaskRunId);
    return builder.build();
  }

  public void setFlushDisabled(boolean flushDisabled) {
    this.flushDisabled = flushDisabled;
  }

  public void disposeLogWriters() {
    temporaryWriters.values().forEach(TemporaryLogWriter::dispose);
    temporaryWriters.clear();
  }

  public void clearErrorLogged() {
    errorLogged = false;
  }

  public boolean isErrorLogged() {
    return errorLogged;
  }

  @Override
  public void stop() {
    dispose();
    super.stop();
  }

  /**
   * getAndSet makes repeated calls a no-op. The flush thread is given 1000 ms to stop while the
   * data source is reconnecting, and 10000 ms otherwise.
   */
  public void dispose() {
    if (terminated.getAndSet(true))
      return;
    ExceptionUtils.logOnError(this::privateFlush);
    disposeLogWriters();
    ThreadUtils.stop(logTable.getDataSource().isReconnecting() ? 1000 : 10000, new Thread[]{flushThread});
  }
}
