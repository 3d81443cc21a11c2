/*
 * Runs one workflow plugin for a module instance as a workflow activity. run returns early unless
 * every gate passes: the enabling location attribute, an active partition, and the module instance
 * and leaf index being enabled in the task properties. It then sets up the task run time and
 * thread info, and runs one callable per selected ensemble member, one per selected loop location,
 * or the plugin once on the calling thread. Loop callables share a per-thread plugin map and keep
 * only the first failure, which invokeAll rethrows. finally blocks undo the run time and thread
 * state whatever the outcome.
 */
package nl.ixvodex.fews.system.workflow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.ThreadInfo;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.FssPartitionedRun;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceIdDecorationUtils;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.system.dispatcher.local.TaskRun;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.MemoryManager;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.TempDirFactory;
import nl.ixvodex.util.logging.FastLayout;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WorkflowPluginActivity implements Activity {

    public static final Clasz<WorkflowPluginActivity> clasz = Clasz.get(WorkflowPluginActivity.class);

    private static final Logger log = LogManager.getLogger();

    private final Class<? extends WorkflowPlugin> pluginClass;
    private final String id;
    private final ConfigFile configFile;
    private final boolean runIndependent;
    private final boolean downloadDataFromArchive;
    private final String toolTip;
    private final EnsembleSelection ensembleSelection;
    private final ModuleInstanceDescriptor moduleInstanceDescriptor;
    private final ConfigFile moduleConfigFile;
    private final Properties localModuleConfigProperties;
    private final boolean logStartedAsDebug;
    private final boolean logFinishedAsDebug;
    private final Locations loopLocationSet;
    private final byte defaultFlagSource;
    private final FlagSourceColumn flagSourceColumn;
    private final WorkflowPluginActivityEnabling activityEnabling;
    private final IntRange partitions;
    private final int leafIndex;
    /**
     * Holds the first failure of any loop callable in the current invokeAll. It is reset at the
     * start of invokeAll and written only through setFirstLoopException. Callables check it so
     * that those still to start skip their work once one has failed.
     */
    private volatile Throwable firstLoopException = null;

    /**
     * Zero means the hash is not computed yet. A hash that really is zero is therefore recomputed
     * on each call.
     */
    private int cachedHashCode = 0;

    public WorkflowPluginActivity(final Class<? extends WorkflowPlugin> pluginClass,
        final ModuleInstanceDescriptor moduleInstanceDescriptor, final ConfigFile moduleConfigFile,
        final Properties localModuleConfigProperties, final EnsembleSelection ensembleSelection,
        final boolean runIndependent, final boolean downloadDataFromArchive, final boolean logStartedAsDebug,
        final boolean logFinishedAsDebug, final Locations loopLocationSet, final byte defaultFlagSource,
        final FlagSourceColumn flagSourceColumn, final IntRange partitions, final ConfigFile configFile,
        final WorkflowPluginActivityEnabling activityEnabling, final String toolTip, final int leafIndex) {
        Arguments.require.notNull(pluginClass).notNull(localModuleConfigProperties).notNull(ensembleSelection).notNull(moduleConfigFile);

        // ONLY_MAIN and NONE carry no ensemble id, so the decorated id is built with null for
        // those selections.
        final String ensembleId = ensembleSelection == EnsembleSelection.ONLY_MAIN ||
            ensembleSelection == EnsembleSelection.NONE ? null : ensembleSelection.getEnsembleId();

        // The module instance id or prefixed group id, plus the ensemble id, is decorated with the
        // forecasting shell partition and partition count. This value is only used for the length
        // check below.
        final String decoratedModuleInstanceId = moduleInstanceDescriptor == ModuleInstanceDescriptor.NONE ? "none" :
            ModuleInstanceIdDecorationUtils.decorate(ModuleInstanceIdDecorationUtils.createId(
                    moduleInstanceDescriptor.getIdOrPrefixedGroupId(),
                    ensembleId),
                FssPartitionedRun.getPartition(),
                FssPartitionedRun.getPartitionCount());

        // A configuration whose decorated id is longer than 64, as measured by
        // TextUtils.getUtfLen, is rejected when the activity is built, not when it runs.
        if (TextUtils.getUtfLen(decoratedModuleInstanceId) > 64) {
            throw new IllegalArgumentException("TextUtils.getUtfLen(decoratedModuleInstanceId) > 64");
        }

        // The id is the module instance id, or the plugin's simple class name when there is no
        // module instance. A config file whose bare name differs from it, ignoring case, is
        // appended. For example, "Import" with config file "ImportRiver" gives "Import
        // ImportRiver", while "Import" with "import" stays "Import".
        String descriptorId = moduleInstanceDescriptor == ModuleInstanceDescriptor.NONE ? pluginClass.getSimpleName() :
                moduleInstanceDescriptor.getId();

        if (configFile != ConfigFile.NONE && !configFile.getBareName().equalsIgnoreCase(descriptorId)) {
            descriptorId = descriptorId + " " + configFile.getBareName();
        }

        id = descriptorId;

        this.runIndependent = runIndependent;
        this.downloadDataFromArchive = downloadDataFromArchive;
        this.toolTip = toolTip;
        this.ensembleSelection = ensembleSelection;
        this.pluginClass = pluginClass;
        this.moduleInstanceDescriptor = moduleInstanceDescriptor;
        this.moduleConfigFile = moduleConfigFile;
        this.localModuleConfigProperties = localModuleConfigProperties;
        this.logStartedAsDebug = logStartedAsDebug;
        this.logFinishedAsDebug = logFinishedAsDebug;
        this.loopLocationSet = loopLocationSet;
        this.defaultFlagSource = defaultFlagSource;
        this.flagSourceColumn = flagSourceColumn;
        this.partitions = partitions;
        this.leafIndex = leafIndex;
        this.configFile = configFile;
        this.activityEnabling = activityEnabling;
    }

    @Override
    public String toString() {
        if (moduleInstanceDescriptor == ModuleInstanceDescriptor.NONE) {
            return pluginClass.getSimpleName();
        }
        return moduleInstanceDescriptor.toString();
    }

    @Override
    public String getId() {
        return id;
    }

    public String getToolTip() {
        return toolTip;
    }

    public EnsembleSelection getEnsembleSelection() {
        return ensembleSelection;
    }

    public Locations getLoopLocationSet() {
        return loopLocationSet;
    }

    @Override
    public IntRange getPartitions() {
        return partitions;
    }

    @Override
    public boolean run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor) throws WorkflowException {
        if (taskRunDescriptor == TaskRunDescriptor.NONE) {
            throw new IllegalArgumentException("taskRunDescriptor == TaskRunDescriptor.NONE");
        }

        // Each early return below counts as success without running the plugin. The cases are:
        // disabled by the enabling attribute, no active partition, module instance disabled in the
        // task properties, or leaf index disabled in the task properties.
        if (!isEnabled(taskRunDescriptor, activityEnabling)) {
            return true; // activity is disabled.
        }

        if (!taskRunDescriptor.getRunTime().isAnyPartitionActive(partitions)) {
            return true;
        }

        final TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();

        if (!taskProperties.isModuleInstanceEnabled(moduleInstanceDescriptor)) {
            return true;
        }

        if (!taskProperties.isWorkflowLeafIndexEnabled(leafIndex)) {
            return true;
        }

        // A task can ask for debug logging of this module instance. That switches both the log4j
        // root level and the instance's current level to DEBUG.
        if (taskProperties.hasModuleInstanceDebugLogLevel(moduleInstanceDescriptor)) {
            LogUtils.setRootLevel(Level.DEBUG);
            FewsInstance.setCurrentLogLevel(org.apache.log4j.Level.DEBUG);
        }

        final TaskRunTime taskRunTime = taskRunDescriptor.getRunTime();
        // A failure to mark the module instance as executed is wrapped as a WorkflowException. In
        // that case no thread-local info has been set yet.
        taskRunTime.setWorkflowNodeIndex(leafIndex);
        try {
            taskRunTime.markModuleInstanceExecuted(moduleInstanceDescriptor);
        } catch (Exception e) {
            throw new WorkflowException(e.getMessage(), e);
        }
        taskRunTime.setThreadLocalInfo(localModuleConfigProperties, moduleConfigFile, defaultFlagSource, flagSourceColumn);

        // The calling thread's info names this module instance with the main member and no
        // location. Loop callables overwrite it on their own threads.
        updateCurrentThreadInfo(taskRunDescriptor, EnsembleMember.MAIN, Location.NONE);

        if (logStartedAsDebug) {
            if (log.isDebugEnabled()) {
                log.debug("Started Activity " + id);
            }
        } else {
            log.info("Started Activity " + id);
        }

        final Ensemble ensemble;
        // The ensemble is resolved outside the main try block. Its failure therefore needs its own
        // undo: the finished mark, the cleared thread-local info and the running module instance
        // reset.
        try {
            ensemble = ensembleSelection.getEnsemble(dataStore, taskRunTime);
        } catch (Exception e) {
            taskRunTime.markModuleInstanceFinished(moduleInstanceDescriptor);
            taskRunTime.setThreadLocalInfo(null, null, (byte) 0, FlagSourceColumn.NONE);
            FewsInstance.getCurrentThreadInfo().setRunningModuleInstanceDescriptor(ModuleInstanceDescriptor.NONE);
            throw new WorkflowException(e.getMessage(), e);
        }

        try {
            final ElapsedTime elapsedTime = ElapsedTime.start();
            try {
                // The archive download flag is set only when true. The finally block below resets
                // it only in that case.
                if (downloadDataFromArchive) {
                    taskRunTime.setDownloadDataFromArchive(downloadDataFromArchive);
                }

                // A plugin is created the first time a thread runs one of these callables, and
                // that thread reuses it for its later callables. The map is local to this run, so
                // every run creates fresh plugins.
                ConcurrentMap<Thread, WorkflowPlugin> threadPluginsMap = new ConcurrentHashMap<>(TaskRun.RUN_IN_LOOP_PARALLEL_PROCESSOR_COUNT);

                // The ensemble loop takes precedence over a location loop. The asserts state that
                // a looping selection names a real ensemble other than main.
                if (ensembleSelection.isRunInLoop()) {
                    assert ensembleSelection != EnsembleSelection.NONE;
                    assert ensembleSelection != EnsembleSelection.ONLY_MAIN;
                    assert !TextUtils.equals(ensembleSelection.getEnsembleId(), "main");

                    taskRunTime.setRunningInEnsembleLoop(true);
                    if (log.isDebugEnabled()) {
                        log.debug("Running ensemble members in loop for ModuleInstance: " + moduleInstanceDescriptor.getId());
                    }
                    invokeAll(taskRunTime, elapsedTime,
                        createEnsembleLoopCallables(dataStore, taskRunDescriptor, ensemble, threadPluginsMap));
                } else if (loopLocationSet != null) {
                    taskRunTime.setRunningInLocationLoop(true);
                    log.debug("Running locations in loop for LocationSet: %s", loopLocationSet);
                    invokeAll(taskRunTime, elapsedTime,
                        createLoopLocationSetCallables(dataStore, taskRunDescriptor, loopLocationSet, threadPluginsMap, ensemble));
                } else {
                    // Without a loop, a plugin that cannot be instantiated makes the activity
                    // unsuccessful, returning false, rather than failed. getPlugin has already
                    // logged the cause.
                    final WorkflowPlugin plugin = getPlugin(threadPluginsMap);
                    if (plugin == null) {
                        return false;
                    }
                    log.debug("Memory usage %s", ByteSize.toStringLazy(MemoryManager.getUsedMemoryAfterLastGC()));
                    plugin.run(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble);
                }
            } finally {
                // Use this place for all "final" cleanups in run()
                TempDirFactory.emptyRecycleBin();
                // The loop flags, per-thread written time series, transformation process id and
                // thread-local info are all reset, and the module runtime is added. This happens
                // even when the plugin or a loop callable threw.
                taskRunTime.setRunningInEnsembleLoop(false);
                taskRunTime.setRunningInLocationLoop(false);
                taskRunTime.clearWrittenTimeSeriesPerThread();
                taskRunTime.setRunningTransformationProcessId(null);
                taskRunTime.incrementModuleRuntime(pluginClass, elapsedTime);
                taskRunTime.markModuleInstanceFinished(moduleInstanceDescriptor);
                taskRunTime.setThreadLocalInfo(null, null, (byte) 0, FlagSourceColumn.NONE);
                if (downloadDataFromArchive) {
                    taskRunTime.setDownloadDataFromArchive(false);
                }
            }

            // The terminated check comes after cleanup, so a terminated run reports false even
            // when the plugin returned normally.
            if (taskRunDescriptor.getStatus() == TaskRunStatus.TERMINATED) {
                return false;
            }

            if (logFinishedAsDebug) {
                log.debug("Completed Activity '%s' completed in %s", id, elapsedTime);
            } else {
                log.info("Completed Activity '%s' completed in %s", id, elapsedTime);
            }

            return true;
        } catch (Interruption | RestartWorkflow e) {
            throw e;
        } catch (Throwable e) {
            throw new WorkflowException("Plugin '" + id + "' failed, message was: '" + e.getMessage() + '\n' + moduleConfigFile, e);
        } finally {
            // The running module instance on the thread info is cleared on every exit from run.
            FewsInstance.getCurrentThreadInfo().setRunningModuleInstanceDescriptor(ModuleInstanceDescriptor.NONE);
        }
    }

    /**
     * Runs the callables through TaskRun.invokeAll. When loops use more than one processor, the
     * time since the activity started is added as threaded time. Then the first loop failure is
     * rethrown: Exceptions and Errors as they are, any other Throwable wrapped in an Exception.
     */
    private void invokeAll(final TaskRunTime runTime, final ElapsedTime elapsedTime, final List<Callable<Void>> callables) throws Exception {
        firstLoopException = null;
        TaskRun.invokeAll(callables);
        if (TaskRun.RUN_IN_LOOP_PARALLEL_PROCESSOR_COUNT > 1) {
            runTime.incrementThreadedTime(elapsedTime);
        }
        if (firstLoopException == null) {
            return;
        }
        if (firstLoopException instanceof Exception) {
            throw (Exception) firstLoopException;
        }
        if (firstLoopException instanceof Error) {
            throw (Error) firstLoopException;
        }
        throw new Exception(firstLoopException.getMessage(), firstLoopException);
    }

    @Override
    public boolean runIndependent() {
        return runIndependent;
    }

    public Class<? extends WorkflowPlugin> getPluginClass() {
        return pluginClass;
    }

    public ModuleInstanceDescriptor getModuleInstanceDescriptor() {
        return moduleInstanceDescriptor;
    }

    public ConfigFile getModuleConfigFile() {
        return moduleConfigFile;
    }

    /**
     * Without a loop, or with an empty location set and no ensemble loop, the properties are
     * returned unchanged, so get(0) is never reached on an empty set. With a loop, a copy carries
     * the loop variable of the first iteration: LOOP_ENSEMBLE_MEMBER_ID "0" for the ensemble loop,
     * or LOOP_LOCATION_ID of the first location.
     */
    public Properties getFirstLocalModuleConfigProperties() {
        if ((loopLocationSet == null || loopLocationSet.isEmpty()) && !ensembleSelection.isRunInLoop()) {
            return localModuleConfigProperties;
        }
        final Properties.Builder builder = new Properties.Builder();
        // The copy's virtual file name is the original name plus "/" and the module instance id.
        builder.setVirtualFileName(localModuleConfigProperties.getVirtualFileName() + '/' + moduleInstanceDescriptor.getId());
        builder.addAll(localModuleConfigProperties);
        if (ensembleSelection.isRunInLoop()) {
            builder.addString("LOOP_ENSEMBLE_MEMBER_ID", Integer.toString(0));
        } else if (loopLocationSet != null) {
            builder.addString("LOOP_LOCATION_ID", loopLocationSet.get(0).getId());
        }
        return builder.build();
    }

    private List<Callable<Void>> createEnsembleLoopCallables(
        final DataStore dataStore,
        final TaskRunDescriptor taskRunDescriptor,
        final Ensemble ensemble,
        final ConcurrentMap<Thread, WorkflowPlugin> threadPluginsMap) {
        final List<Callable<Void>> callables = new ArrayList<>(ensemble.size());
        final TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
        // Only the member indices in this partition's loop range are visited, and of those only
        // members selected in the task properties get a callable. Each callable receives a
        // one-member ensemble.
        final IntRange range = FssPartitionedRun.getLoopRange(taskRunDescriptor.getRunTime(), partitions, ensemble.size(), true);
        for (int i = range.getMinInt(), end = range.getMaxInt(); i <= end; i++) {
            EnsembleMember member = ensemble.get(i);
            if (taskProperties.isEnsembleMemberSelected(member)) {
                callables.add(createCallable(dataStore, taskRunDescriptor, threadPluginsMap, new Ensemble(member), Location.NONE));
            }
        }
        return callables;
    }

    private List<Callable<Void>> createLoopLocationSetCallables(
        final DataStore dataStore,
        final TaskRunDescriptor taskRunDescriptor,
        final Locations loopLocationSet,
        final ConcurrentMap<Thread, WorkflowPlugin> threadPluginsMap,
        final Ensemble ensemble) {
        final List<Callable<Void>> callables = new ArrayList<>(loopLocationSet.size());
        // The loop range is computed for this partition over the location set size. A null
        // location selection keeps every location in range; otherwise a location is kept only when
        // its id is in the selection.
        final IntRange range = FssPartitionedRun.getLoopRange(taskRunDescriptor.getRunTime(), partitions, this.loopLocationSet.size(), false);
        final String[] locationSelection = taskRunDescriptor.getTaskDescriptor().getTaskProperties().getLocationSelection();

        for (int i = range.getMinInt(), end = range.getMaxInt(); i <= end; i++) {
            final Location location = loopLocationSet.get(i);
            if (locationSelection == null || StringArrayUtils.contains(locationSelection, location.getId())) {
                //noinspection FunctionalExpressionCanBeFolded
                callables.add(createCallable(dataStore, taskRunDescriptor, threadPluginsMap, ensemble, location));
            }
        }
        return callables;
    }

    private Callable<Void> createCallable(
        final DataStore dataStore,
        final TaskRunDescriptor taskRunDescriptor,
        final ConcurrentMap<Thread, WorkflowPlugin> threadPluginsMap,
        final Ensemble ensemble,
        final Location location) {
        // Each callable skips its work when the run is terminated or an earlier callable has
        // failed. Otherwise it sets the thread-local properties with this iteration's loop
        // variable and runs the thread's plugin.
        return () -> {
            final TaskRunTime taskRunTime = taskRunDescriptor.getRunTime();
            try {
                if (taskRunDescriptor.getStatus() == TaskRunStatus.TERMINATED) {
                    return null;
                }
                if (firstLoopException != null) {
                    return null;
                }
                taskRunTime.setThreadLocalInfo(getProperties(location, ensemble), moduleConfigFile, defaultFlagSource, flagSourceColumn);

                final WorkflowPlugin plugin = getPlugin(threadPluginsMap);
                if (plugin == null) {
                    // A failed instantiation is recorded as a loop failure, so invokeAll throws an
                    // InstantiationException after all callables have run.
                    setFirstLoopException(new InstantiationException("Could not instantiate " + pluginClass.getName()));
                    return null;
                }

                log.debug("Memory usage %s", ByteSize.toStringLazy(MemoryManager.getUsedMemoryAfterLastGC()));

                // Location.NONE marks an ensemble-loop callable, and the thread info shows its
                // member. Otherwise the thread info shows the location with the main member.
                if (location == Location.NONE) {
                    updateCurrentThreadInfo(taskRunDescriptor, ensemble.get(0), Location.NONE);
                    if (log.isDebugEnabled()) {
                        log.debug("Start running ensemble member id: " + ensemble.get(0) + " from thread " + Thread.currentThread());
                    }
                } else {
                    updateCurrentThreadInfo(taskRunDescriptor, EnsembleMember.MAIN, location);
                    if (log.isDebugEnabled()) {
                        log.debug("Start running location id: " + location + " from thread " + Thread.currentThread());
                    }
                }

                plugin.run(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble);
            } catch (Interruption | RestartWorkflow e) {
                throw e;
            } catch (Throwable e) {
                // Failures after termination are dropped. With parallel loops each failure is
                // logged here, because only the first one is rethrown.
                if (taskRunDescriptor.getStatus() == TaskRunStatus.TERMINATED) {
                    return null;
                }

                if (TaskRun.RUN_IN_LOOP_PARALLEL_PROCESSOR_COUNT > 1) {
                    // run in loop parallel
                    log.error(e);
                }

                // only the first loop exception is kept and rethrown after all callables have run
                setFirstLoopException(e);
            } finally {
                // With one loop processor, the task run stays registered in the thread info. With
                // more, it is cleared to NONE. The thread-local info and process id are cleared in
                // both cases.
                final TaskRunDescriptor descriptor = TaskRun.RUN_IN_LOOP_PARALLEL_PROCESSOR_COUNT == 1 ?
                    taskRunDescriptor : TaskRunDescriptor.NONE;

                taskRunTime.setThreadLocalInfo(null, null, (byte) 0, FlagSourceColumn.NONE);
                taskRunTime.setRunningTransformationProcessId(null);
                updateCurrentThreadInfo(descriptor, EnsembleMember.MAIN, Location.NONE);
            }
            return null;
        };
    }

    /**
     * synchronized so that two failing callables cannot both see null; the first failure to arrive
     * is kept.
     */
    private synchronized void setFirstLoopException(final Throwable e) {
        if (firstLoopException == null)
            firstLoopException = e;
    }

    /**
     * Copies the module's local properties under the virtual file name plus "/" and the module
     * instance id. It then adds the member id as LOOP_ENSEMBLE_MEMBER_ID when the location is
     * NONE, or the location id as LOOP_LOCATION_ID otherwise.
     */
    private Properties getProperties(final Location location, final Ensemble ensemble) {
        final Properties.Builder builder = new Properties.Builder();
        builder.setVirtualFileName(localModuleConfigProperties.getVirtualFileName() + '/' + moduleInstanceDescriptor.getId());
        builder.addAll(localModuleConfigProperties);
        if (location == Location.NONE) {
            builder.addString("LOOP_ENSEMBLE_MEMBER_ID", ensemble.get(0).getId());
        } else {
            builder.addString("LOOP_LOCATION_ID", location.getId());
        }
        return builder.build();
    }

    private void updateCurrentThreadInfo(
        final TaskRunDescriptor taskRunDescriptor,
        final EnsembleMember ensembleMember,
        final Location location) {
        final ThreadInfo threadInfo = FewsInstance.getCurrentThreadInfo();
        threadInfo.setRunningTaskRunDescriptor(taskRunDescriptor);
        threadInfo.setRunningModuleInstanceDescriptor(moduleInstanceDescriptor);

        final ArrayBuilder<String> builder = Clasz.strings.newArrayBuilder();
        if (taskRunDescriptor != TaskRunDescriptor.NONE && taskRunDescriptor.getRunTime().isLogTaskRunIdForEveryLogMessage()) {
            builder.add("@" + taskRunDescriptor.getId());
        }
        if (ensembleMember != EnsembleMember.MAIN) {
            builder.add(ensembleMember.toString());
        }
        if (location != Location.NONE) {
            builder.add(location.toString());
        }
        final String threadInfoValue = TextUtils.trimToNull(TextUtils.join(builder.build(), ' ', '\0'));
        FastLayout.setThreadInfo(threadInfoValue);
    }

    /**
     * Without an enabling configuration the activity is always enabled. Otherwise the configured
     * boolean attribute of the enabling location decides.
     */
    private static boolean isEnabled(
        final TaskRunDescriptor taskRunDescriptor,
        final WorkflowPluginActivityEnabling enabling) {
        if (enabling == WorkflowPluginActivityEnabling.NONE) {
            return true;
        }

        // without a task run descriptor the attributes are looked up at Long.MIN_VALUE;
        // an unavailable attribute leaves the activity enabled
        final Attributes attributes = enabling.getLocation().getAttributes(taskRunDescriptor == TaskRunDescriptor.NONE
            ? Long.MIN_VALUE :
            taskRunDescriptor.getTime0());

        if (!attributes.isAvailable(enabling.getAttributeDef())) {
            return true;
        }

        return attributes.getBoolean(taskRunDescriptor, enabling.getAttributeDef());
    }

    /**
     * Returns this thread's plugin, creating one with the no-argument constructor on first use.
     * Only the current thread reads and writes its own key, so the separate get and put cannot
     * race. Any exception is logged and gives null.
     */
    private WorkflowPlugin getPlugin(
        final ConcurrentMap<Thread, WorkflowPlugin> threadPluginsMap) {
        try {
            final Thread thread = Thread.currentThread();
            WorkflowPlugin plugin = threadPluginsMap.get(thread);
            if (plugin != null) {
                return plugin;
            }
            plugin = pluginClass.newInstance();
            threadPluginsMap.put(thread, plugin);
            return plugin;
        } catch (Exception e) {
            log.error("Could not instantiate %s because default constructor is not accessible or not defined (while instantiating module instance %s)%n%s",
                pluginClass.getName(),
                moduleInstanceDescriptor.getId(),
                e);
            return null;
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // Comparing hash codes first is a cheap filter before the exact class check and the field
        // comparison.
        if (o.hashCode() != hashCode()) {
            return false;
        }
        if (o.getClass() != WorkflowPluginActivity.class) {
            return false;
        }
        return equals((WorkflowPluginActivity) o);
    }

    /**
     * Two activities are equal when their module instances are fastEquals and their module config
     * files have the same bare name. The plugin class, ensemble selection and leaf index are not
     * compared.
     */
    public boolean equals(final WorkflowPluginActivity other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }

        if (!moduleInstanceDescriptor.fastEquals(other.moduleInstanceDescriptor)) {
            return false;
        }

        if (moduleConfigFile == null) {
            return other.moduleConfigFile == null;
        }

        return moduleConfigFile.getBareName().equals(other.moduleConfigFile.getBareName());
    }

    public int getLeafIndex() {
        return leafIndex;
    }

    @Override
    public int hashCode() {
        // The hash is computed from the module instance and module config file on the first call,
        // then reused from cachedHashCode.
        final int hashCode = cachedHashCode;
        if (hashCode != 0) {
            return hashCode;
        }

        int result = moduleInstanceDescriptor.hashCode();
        result = 31 * result + (moduleConfigFile == null ? 0 : moduleConfigFile.hashCode());
        cachedHashCode = result;
        return result;
    }

}
