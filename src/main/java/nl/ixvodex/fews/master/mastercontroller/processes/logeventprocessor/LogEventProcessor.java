/*
 * Finds log entries whose event codes appear in this master controller's EventActionMappings,
 * hands them to EventTaskActioner once per active action configuration, and then marks the entries
 * it handled as processed. Each run queries from a start time ten minutes before the previous
 * parse time. After the first run, it skips all work when none of the four relevant tables changed
 * after that start time. Mappings, failover priorities and action configurations are cached and
 * reloaded only when their table's modification time changes. init reads the stored parse time
 * that run depends on, and run writes it back at a throttled rate. All fields except closed are
 * plain, unsynchronized state.
 */
package nl.ixvodex.fews.master.mastercontroller.processes.logeventprocessor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.common.logging.LogEntriesTable;
import nl.ixvodex.fews.common.logging.LogEntry;
import nl.ixvodex.fews.common.mc.ActionConfigType;
import nl.ixvodex.fews.common.mc.ActionConfiguration;
import nl.ixvodex.fews.common.mc.ActionMapping;
import nl.ixvodex.fews.common.mc.FailoverPriority;
import nl.ixvodex.fews.common.mc.FailoverStatus;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.tables.ActionConfigurationsTable;
import nl.ixvodex.fews.common.tables.EventActionMappingsTable;
import nl.ixvodex.fews.common.tables.LogEventProcessorTimesTable;
import nl.ixvodex.fews.common.tables.McFailoverPrioritiesTable;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.master.mastercontroller.FailoverStatusProvider;
import nl.ixvodex.fews.master.mastercontroller.McProcess;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Semi-autonomous background task, that runs in a dedicated thread.
 * It performs the log parse as per the EventActionMappings table.
 * <p>
 * Recovery is realized by using the LogEventProcessorTimesTable and RowIdSets.
 * The stored last log parse time is used to resume the log parse after a restart
 * without a complete scan of the log.
 */
public class LogEventProcessor implements McProcess
{

    private static final Logger log = LogManager.getLogger();
    private final String name;
    private final FailoverStatusProvider failoverStatusProvider;
    private final Thread thread;
    private final String mcId;
    private final ExtendedDataSource dataSource;
    private final String creatorTaskRunId;
    private final EventActionMappingsTable eventActionMappingsTable;
    private final ActionConfigurationsTable actionConfigurationsTable;
    private final LogEventProcessorTimesTable logEventProcessorTimesTable;
    private final McFailoverPrioritiesTable failoverPrioritiesTable;
    private final EventTaskActioner eventTaskActioner;
    private final LogEntriesTable logEntriesTable;
    /**
     * Maps an action configuration id to the ActionConfigurations modification time at lookup and
     * the result. A null result is cached too, so a missing configuration is not queried again
     * until that table changes.
     */
    private final HashMap<String, Box<Long, ActionConfiguration>> actionConfigurationCache = new HashMap<>();
    /**
     * Starts at Long.MIN_VALUE with no array, so the first call reloads unless the data source
     * reports exactly that time.
     */
    private Box<Long, ActionMapping[]> eventActionMappingsCache = new Box<>(Long.MIN_VALUE, null);
    private Box<Long, FailoverPriority[]> failoverPrioritiesCache = new Box<>(Long.MIN_VALUE, null);
    /**
     * Server time in millis at the start of the last completed run. init loads it from the stored
     * value.
     */
    private long lastLogParseTime = 0L;
    /**
     * Starts expired so that the first missing action configuration is logged straight away.
     */
    private Timeout lastLogMissingActionConfigTimeout = Timeout.EXPIRED;
    /**
     * Lower bound for the log entry query, set at the start of each run to lastLogParseTime minus
     * ten minutes.
     */
    private long logEventProcessorTime = Long.MIN_VALUE;
    /**
     * Server time most recently written to LogEventProcessorTimesTable, used to throttle those
     * writes.
     */
    private long lastLogParseUpdateTime = 0L;
    /**
     * Longest run duration since the last info report. It is reset only when that report is
     * logged.
     */
    private long maxDurationMillis = 0L;
    /**
     * Count of completed runs. While it is zero, run never skips and always persists the parse
     * time.
     */
    private long countRuns = 0;
    /**
     * Volatile so that a close on another thread is seen by isClosed.
     */
    private volatile boolean closed;

    public LogEventProcessor(McDescriptor descriptor, ExtendedDataSource dataSource,
                             FailoverStatusProvider failoverStatusProvider)
    {
        this.closed = false;
        this.name = "LogEventProcessor" + descriptor.getDatabaseIntId();
        this.mcId = descriptor.getId();
        this.failoverStatusProvider = failoverStatusProvider;
        this.dataSource = dataSource;
        this.creatorTaskRunId = descriptor.getLogTaskRunId();
        this.logEventProcessorTimesTable = new LogEventProcessorTimesTable(dataSource);
        this.eventActionMappingsTable = new EventActionMappingsTable(dataSource);
        this.actionConfigurationsTable = new ActionConfigurationsTable(dataSource);
        this.failoverPrioritiesTable = new McFailoverPrioritiesTable(dataSource);
        this.logEntriesTable = new LogEntriesTable(dataSource);
        this.eventTaskActioner = new EventTaskActioner(dataSource, mcId, descriptor.getDatabaseIntId(), failoverStatusProvider);
        // The thread is created here but only started by start().
        this.thread = createThread();
    }

    @Override
    public Logger getLogger()
    {
        return log;
    }

    @Override
    public boolean isRestartPossible()
    {
        // A null data source counts as restartable. Otherwise the data source decides and passes
        // each reason to the warning callback.
        return dataSource == null || dataSource.isRestartPossible(it -> log.warn("No restart possible due to %s", it));
    }

    @Override
    public boolean heartBeat(boolean heartbeat) throws Exception
    {
        // Always reports true. Failures from the table surface as exceptions instead.
        logEventProcessorTimesTable.doHeartBeat(heartbeat);
        return true;
    }

    @Override
    public void start()
    {
        thread.start();
    }

    @Override
    public boolean isAlive()
    {
        return thread.isAlive();
    }

    @Override
    public void init() throws Exception
    {
        // Ensures this processor's row exists before its stored last parse time is read.
        logEventProcessorTimesTable.addIfAbsent();
        lastLogParseTime = logEventProcessorTimesTable.getLastLogParseTime();
        checkOldStyleEventCodes();
    }

    @Override
    public String getName()
    {
        return name;
    }

    /**
     * Reads the current table modification time on every call and reuses the cached entry only if
     * the times match. For example, an entry cached at time 500 is reused while the table reports
     * 500, and is reloaded once it reports 510.
     */
    private ActionConfiguration getActionConfiguration(String actionConfigurationId) throws Exception
    {
        final long actionConfigurationModificationTime = dataSource.getTableModificationTime("ActionConfigurations");
        final Box<Long, ActionConfiguration> cached = actionConfigurationCache.get(actionConfigurationId);
        if(cached == null || cached.getObject0() != actionConfigurationModificationTime)
        {
            final ActionConfiguration actionConfiguration = actionConfigurationsTable.getActive(actionConfigurationId, true);
            actionConfigurationCache.put(actionConfigurationId, new Box<>(actionConfigurationModificationTime, actionConfiguration));
            return actionConfiguration;
        }
        return cached.getObject1();
    }

    /**
     * The whole mapping array is cached as a single Box and replaced in one step when the
     * EventActionMappings modification time differs.
     */
    private ActionMapping[] getEventActionMappings() throws Exception
    {
        final long eventActionMappingsTableModificationTime = dataSource.getTableModificationTime("EventActionMappings");
        if(eventActionMappingsCache.getObject0() == eventActionMappingsTableModificationTime)
        {
            return eventActionMappingsCache.getObject1();
        }
        ActionMapping[] eventActionMappings = eventActionMappingsTable.getActionMappings(mcId);
        eventActionMappingsCache = new Box<>(eventActionMappingsTableModificationTime, eventActionMappings);
        return eventActionMappings;
    }

    private FailoverPriority[] getFailoverPriorities() throws Exception
    {
        final long failoverPrioritiesTableModificationTime = dataSource.getTableModificationTime("McFailoverPriorities");
        if(failoverPrioritiesCache.getObject0() == failoverPrioritiesTableModificationTime)
        {
            return failoverPrioritiesCache.getObject1();
        }
        FailoverPriority[] failoverPriorities = failoverPrioritiesTable.getVisible();
        failoverPrioritiesCache = new Box<>(failoverPrioritiesTableModificationTime, failoverPriorities);
        return failoverPriorities;
    }

    /**
     * Only warns, once for each mapping whose code contains a colon. Such mappings stay in use.
     */
    private void checkOldStyleEventCodes() throws Exception
    {
        final ActionMapping[] eventActionMappings = getEventActionMappings();
        for(ActionMapping actionMapping : eventActionMappings)
        {
            if(actionMapping.getEventCode().indexOf(':') != -1)
            {
                log.warn("Detected obsolete eventCode containing ':' in EventActionMappings");
            }
        }
    }

    /**
     * Returns the greatest modification time among LogEntries, ActionConfigurations,
     * EventActionMappings and McFailoverPriorities. run compares it against the query start time.
     */
    private long getLastRelevantTableModificationTime() throws Exception
    {
        long lastModificationTime = dataSource.getTableModificationTime("LogEntries");
        long modificationTime = dataSource.getTableModificationTime("ActionConfigurations");
        if(modificationTime > lastModificationTime)
        {
            lastModificationTime = modificationTime;
        }
        modificationTime = dataSource.getTableModificationTime("EventActionMappings");
        if(modificationTime > lastModificationTime)
        {
            lastModificationTime = modificationTime;
        }
        modificationTime = dataSource.getTableModificationTime("McFailoverPriorities");
        if(modificationTime > lastModificationTime)
        {
            lastModificationTime = modificationTime;
        }
        return lastModificationTime;
    }

    /**
     * Handles one event code key and its log entry row ids. Every entry row id returned by the
     * actioner is added to globalRowIdsDone, which the caller marks afterwards.
     */
    private void processEventLogs(RowIdSet globalRowIdsDone, boolean logMissingActionConfig, ActionMapping[] eventActionMappings,
                                  String eventCode, RowIdSet logEntriesGlobalRowIds) throws Exception
    {
        if(logEntriesGlobalRowIds.isEmpty())
        {
            return;
        }
        // here is the place where the actual processing for the eventcode is done
        ActionMapping[] actionMappingsForEventCode = ActionMapping.clasz.newArrayFromWhere(eventActionMappings,
                it -> it.getEventCode().equals(eventCode));
        boolean hasOneOffActionConfiguration = false;
        // A set, so configurations that are equal, such as the same cached instance returned for
        // one id, are processed only once.
        Set<ActionConfiguration> actionConfigurations = new HashSet<>();
        for(ActionMapping actionMapping : actionMappingsForEventCode)
        {
            ActionConfiguration actionConfiguration = getActionConfiguration(actionMapping.getActionConfigId());
            // Missing configurations are logged only when the timeout had expired at the start of
            // this run. Every miss in that run is logged, and each one restarts the five-day
            // (432,000,000 ms) timeout.
            if(actionConfiguration == null)
            {
                if(logMissingActionConfig)
                {
                    // log error message once in 5 days to reduce spamming MC log file with LogEventProcessor errors
                    log.error("Config.Error: No active action configuration present for event action " + actionMapping.getActionConfigId() + " and event code " + eventCode);
                    lastLogMissingActionConfigTimeout = Timeout.start(5 * 24 * 3600L * 1000L);
                }
                continue;
            }
            // Any one-off configuration changes which entries are fetched, because the flag is
            // passed to the log entry query.
            if(actionConfiguration.getActionType() == ActionConfigType.ONE_OFF)
            {
                hasOneOffActionConfiguration = true;
            }
            actionConfigurations.add(actionConfiguration);
        }
        LogEntry[] logEntriesForEventCode = logEntriesTable.getLogEventProcessorEmailAlertLogEntries(logEntriesGlobalRowIds, hasOneOffActionConfiguration);
        StringBuilder stringBuilder = new StringBuilder(100);
        // A one-element array, so that the lambda below can increment it.
        int[] countLogEntries = new int[] { 0 };
        actionConfigurations.forEach(actionConfiguration ->  {
            try
            {
                // Each configuration receives the full entry array. A null result means no entries
                // are counted or marked for it.
                LogEntry[] processedLogEntries = eventTaskActioner.processEvent(actionConfiguration, eventCode, logEntriesForEventCode, creatorTaskRunId);
                if(processedLogEntries == null)
                {
                    return;
                }
                for(LogEntry logEntry : processedLogEntries)
                {
                    // add succeeds only for a new row id, so an entry returned by several
                    // configurations or event codes is counted and logged once.
                    if(globalRowIdsDone.add(logEntry.getGlobalRowId()))
                    {
                        countLogEntries[0]++;
                        if(log.isDebugEnabled())
                        {
                            appendLogEntry(stringBuilder, logEntry);
                        }
                    }
                }
            }
            catch(Exception ex)
            {
                log.error("Error processing EventAction '%s' logEntries for processing: %s", eventCode, ex);
            }
        });
        if(log.isDebugEnabled())
        {
            log.debug("The following " + countLogEntries[0] + " log entries were processed successfully for event code: " + eventCode + " \n " + stringBuilder);
        }
    }

    private static void appendLogEntry(StringBuilder stringBuilder, LogEntry logEntry)
    {
        stringBuilder.append("-taskrunid:").append(logEntry.getDecoratedTaskRunId());
        stringBuilder.append(", logentryid:").append(logEntry.getId()).append("%\n");
    }

    private void processEventLogs() throws Exception
    {
        ActionMapping[] eventActionMappings = getEventActionMappings();
        // With no mappings, nothing is queried or marked and the failover flag is left unchanged.
        if(eventActionMappings.length == 0)
        {
            return;
        }
        FailoverPriority[] failoverPriorities = getFailoverPriorities();
        // Failover tasks are enabled when this controller is in manual failover or the provider
        // reports it as next in priority. The flag is set before any event is handled.
        eventTaskActioner.setProcessFailoverTasks(failoverStatusProvider.getMcFailoverStatus(mcId) == FailoverStatus.MANUAL_FAILOVER
                || failoverStatusProvider.isNextFailoverPriority(failoverPriorities, mcId));
        // read the log entries matching each event code, process them and mark the processed ones
        RowIdSet processedGlobalRowIds = new RowIdSet();

        // Evaluated once, so a single run either logs all missing configurations or none.
        final boolean logMissingActionConfig = lastLogMissingActionConfigTimeout.isExpired();
        Set<String> eventCodesForPresentActionMappings = new HashSet<>();
        for(ActionMapping actionMapping : eventActionMappings)
        {
            String eventCode = actionMapping.getEventCode();
            // Several mappings can share an event code, so each distinct code is queried only
            // once.
            if(eventCodesForPresentActionMappings.contains(eventCode))
            {
                continue;
            }
            eventCodesForPresentActionMappings.add(eventCode);

            // Returns matching row ids newer than logEventProcessorTime, grouped by event code
            // key.
            Map<String, RowIdSet> logEntriesGlobalRowIds = logEntriesTable.getMatchingLogEntriesGlobalRowIdsByEventCode(eventCode, logEventProcessorTime);
            for(Map.Entry<String, RowIdSet> logEntries : logEntriesGlobalRowIds.entrySet())
            {
                processEventLogs(processedGlobalRowIds, logMissingActionConfig, eventActionMappings, logEntries.getKey(), logEntries.getValue());
            }
        }
        // Marking happens once, after all codes are handled. If an exception escapes earlier,
        // nothing from this run is marked.
        logEntriesTable.markProcessed(processedGlobalRowIds);

    }

    @Override
    public void run() throws Exception
    {
        long startTime = System.nanoTime();

        // Server time is taken before processing, so the next window starts ten minutes before
        // this moment.
        long sqlTimeMillis = dataSource.getCurrentServerTime();
        try
        {
            // 600,000 ms, which is ten minutes. For example, a last parse at 1,000,000 gives a
            // query start of 400,000.
            logEventProcessorTime = lastLogParseTime - 600000L;
            // Continuing that example, if the newest relevant table change is at 350,000, the run
            // returns here. lastLogParseTime and countRuns stay unchanged, but the finally block
            // still records the duration.
            if(countRuns > 0 && getLastRelevantTableModificationTime() < logEventProcessorTime)
            {
                // No relevant table modifications since last log parse
                return;
            }
            processEventLogs();

            // Persists on the first run, and later only when the last written time trails the
            // previous parse time by more than five minutes. For example, written at 0 with
            // lastLogParseTime 300,001 gives 0 < 1, so it writes.
            if(countRuns == 0 || lastLogParseUpdateTime < lastLogParseTime - 5 * 60 * 1000L) // 5 minutes
            {
                logEventProcessorTimesTable.updateLastLogParseTime(sqlTimeMillis);
                lastLogParseUpdateTime = sqlTimeMillis;
            }
            // Reached only when processing succeeds. After an exception, the next run repeats the
            // same query window.
            lastLogParseTime = sqlTimeMillis;
            ++countRuns;
        }
        finally
        {
            // Elapsed nanoseconds converted to milliseconds.
            final long durationMillis = (System.nanoTime() - startTime) / 1000000L;
            if(durationMillis > maxDurationMillis)
            {
                maxDurationMillis = durationMillis;
            }
            // Any run over a minute warns every time.
            if(durationMillis > 60000L) // 1 min
            {
                log.warn("Slow LogEventProcessor " + DateUtils.formatTimeSpanMillis(durationMillis));
            }
            else if(countRuns % 1000L == 0 && maxDurationMillis > 1000L) // one log info after 1000 runs
            {
                log.info("LogEventProcessor longest duration in last 1000 runs : " + DateUtils.formatTimeSpanMillis(maxDurationMillis));
                maxDurationMillis = 0L;
            }
        }
    }

    @Override
    public boolean isClosed()
    {
        return closed;
    }

    @Override
    public void close()
    {
        // A second close returns at once.
        if(closed)
        {
            return;
        }
        closed = true;
        // A call from the processor's own thread does not try to stop itself. Otherwise it allows
        // up to ten seconds for the thread to stop.
        if(thread != Thread.currentThread())
        {
            ThreadUtils.stop(Timeout.start(10000L), thread);
        }
        // The data source is closed only after the attempt to stop the thread.
        dataSource.close();
    }
}
