/*
 * Reads the stored configuration of one MC from its database tables and writes it into an
 * McConfigBuilder as Castor complex types. Every MC id written goes through mcIdMapper. run clears
 * the builder, then reads fss groups and workflow mappings, tasks, manual failover, synch flags,
 * failover priorities, event actions and event action mappings, in that order. All of these
 * readers add their results to the same builder, and each except readManualFailover and
 * readSynchEnabled sorts its rows before adding them. The static downloadMcConfig starts from the
 * config held in McConfigFiles, calls run and only then builds the result.
 */
package nl.ixvodex.fews.common.mc.config;

import java.util.Arrays;
import java.util.Comparator;

import nl.ixvodex.fews.castor.CardinalTimeStepComplexType;
import nl.ixvodex.fews.castor.EnhanceComplexType;
import nl.ixvodex.fews.castor.EventActionComplexType;
import nl.ixvodex.fews.castor.EventActionMappingComplexType;
import nl.ixvodex.fews.castor.FssGroupComplexType;
import nl.ixvodex.fews.castor.OneOffComplexType;
import nl.ixvodex.fews.castor.RepeatIntervalComplexType;
import nl.ixvodex.fews.castor.VoidComplexType;
import nl.ixvodex.fews.castor.WorkflowMappingComplexType;
import nl.ixvodex.fews.castor.types.FailoverType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.mc.ActionConfigType;
import nl.ixvodex.fews.common.mc.ActionConfiguration;
import nl.ixvodex.fews.common.mc.ActionMapping;
import nl.ixvodex.fews.common.mc.FailoverPriority;
import nl.ixvodex.fews.common.mc.FssGroup;
import nl.ixvodex.fews.common.mc.FssGroups;
import nl.ixvodex.fews.common.mc.LiveMcAvailability;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.mc.Task;
import nl.ixvodex.fews.common.mc.WorkflowToFssGroupsMapping;
import nl.ixvodex.fews.common.tables.ActionConfigurationsTable;
import nl.ixvodex.fews.common.tables.EventActionMappingsTable;
import nl.ixvodex.fews.common.tables.FssGroupsTable;
import nl.ixvodex.fews.common.tables.LiveMcAvailabilitiesTable;
import nl.ixvodex.fews.common.tables.McConfigFilesTable;
import nl.ixvodex.fews.common.tables.McFailoverPrioritiesTable;
import nl.ixvodex.fews.common.tables.McSynchStatus;
import nl.ixvodex.fews.common.tables.McSynchStatusTable;
import nl.ixvodex.fews.common.tables.TasksTable;
import nl.ixvodex.fews.common.tables.WorkflowTargetFsssTable;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

/**
 * Fills an McConfigBuilder from the database tables of one MC. Every MC id it writes goes through
 * mcIdMapper first.
 */
public final class McConfigDownloader {
    private final ExtendedDataSource dataSource;
    private final FssGroupsTable fssGroupsTable;
    private final McConfigBuilder mcConfigBuilder;
    private final String mcId;
    private final McDescriptor mc;
    private final boolean generateExampleConfig;
    /**
     * Applied to every MC id written into the builder, the own id as well as remote ids; the
     * three-argument constructor passes the identity mapping.
     */
    private final Function<String, String, Error> mcIdMapper;

    /**
     * Works on a builder made from the given config, with example generation off and MC ids
     * written unchanged.
     */
    public McConfigDownloader(ExtendedDataSource dataSource, McDescriptor mc, McConfig mcConfig) throws Exception {
        this(dataSource, mc, mcConfig.newBuilder(), false, id -> id);
    }

    /**
     * Only stores its arguments and creates the fss groups table wrapper; no rows are read until
     * run is called.
     */
    public McConfigDownloader(ExtendedDataSource dataSource, McDescriptor mc, McConfigBuilder mcConfigBuilder, boolean generateExampleConfig, Function<String, String, Error> mcIdMapper) {
        this.mcConfigBuilder = mcConfigBuilder;
        this.dataSource = dataSource;
        this.fssGroupsTable = new FssGroupsTable(dataSource);
        this.mcId = mc.getId();
        this.mc = mc;
        this.generateExampleConfig = generateExampleConfig;
        this.mcIdMapper = mcIdMapper;
    }

    /**
     * Same as the three-argument form with keepVersionNumbers set to true.
     */
    public static McConfig downloadMcConfig(ExtendedDataSource dataSource, McDescriptor mc) throws Exception {
        return downloadMcConfig(dataSource, mc, true);
    }

    /**
     * The starting config is loaded from McConfigFiles by both the string id and the database int
     * id of the MC. run then clears the builder and fills it again from the other tables.
     */
    public static McConfig downloadMcConfig(ExtendedDataSource dataSource, McDescriptor mc, boolean keepVersionNumbers) throws Exception {
        McConfigFilesTable configTable = new McConfigFilesTable(dataSource);
        McConfig emptyConfig = configTable.getMcConfig(mc.getId(), mc.getDatabaseIntId(), keepVersionNumbers);
        McConfigDownloader downloader = new McConfigDownloader(dataSource, mc, emptyConfig);
        downloader.run();
        return downloader.getDownloadedConfig();
    }

    /**
     * Only holds the downloaded content after run has completed; before that it builds whatever
     * the builder was created with.
     */
    private McConfig getDownloadedConfig() throws Exception {
        return mcConfigBuilder.build();
    }

    private void readTasks() throws Exception {
        TasksTable tasksTable = new TasksTable(dataSource);
        // Passed as the row limit of the scheduled task query.
        long maxTaskRows = 1000L;
        Task[] tasks = tasksTable.getCurrentlyScheduledTasks(mcId, maxTaskRows, true, false, false, true, true);

        // highest priority first, then by task id
        Comparator<Task> compare1 = (t1, t2) -> Integer.compare(t1.getTaskPriority(), t2.getTaskPriority());
        Comparator<Task> compare2 = (t1, t2) -> t1.getTaskId().compareTo(t2.getTaskId());
        // The priority comparison is negated, so higher priority values come first, and ties fall
        // back to ascending task id. Example: priorities 5 and 3 give Integer.compare = 1, negated
        // to -1, so the priority 5 task is added first. Negating cannot overflow because
        // Integer.compare returns only -1, 0 or 1.
        Arrays.sort(tasks, (t1, t2) -> {
            int result = compare1.compare(t1, t2);
            if (result != 0) return -result;
            return compare2.compare(t1, t2);
        });

        // Only tasks with a null what-if id are written; tasks that belong to a what-if scenario
        // are skipped.
        for (Task t : tasks) {
            if (t.getWhatIfId() == null) mcConfigBuilder.addTask(t, mcIdMapper);
        }
    }

    private void readManualFailover() throws Exception {
        LiveMcAvailabilitiesTable liveMcAvailabilitiesTable = new LiveMcAvailabilitiesTable(dataSource);
        LiveMcAvailability mcAvailability = liveMcAvailabilitiesTable.getMcAvailability(mcId);
        // A missing availability row counts as no manual failover.
        boolean manualFailover = mcAvailability == null ? false : mcAvailability.isManualFailover();
        // A true flag is always written. A false flag is written only when generating an example
        // config; otherwise the element stays unset.
        if (manualFailover || generateExampleConfig) {
            mcConfigBuilder.setManualFailover(manualFailover  ? FailoverType.VALUE_1 : FailoverType.VALUE_0);
        }
    }

    private void readSynchEnabled() throws Exception {
        McSynchStatusTable mcSynchStatusTable = new McSynchStatusTable(dataSource);
        McSynchStatus[] mcSynchStatuses = mcSynchStatusTable.getAll();
        // One remote MC entry per synch status row, looked up by the mapped remote id, receives
        // that row's enabled flag.
        for (McSynchStatus mcSynchStatus : mcSynchStatuses) mcConfigBuilder.getRemoteMCComplexType(mcIdMapper.apply(mcSynchStatus.getRemoteMcId())).setSynchEnabled(mcSynchStatus.isEnabled());
    }

    private void readFailoverPriorities() throws Exception {
        McFailoverPrioritiesTable mcFailoverPrioritiesTable = new McFailoverPrioritiesTable(dataSource);
        FailoverPriority[] failoverPriorities = mcFailoverPrioritiesTable.getVisible();
        // Sorted by FailoverPriority's natural order, so entries are written in that order.
        Arrays.sort(failoverPriorities);
        for (FailoverPriority priority : failoverPriorities) {
            String failoverMcId = priority.getMcId();
            // The raw id is compared with the unmapped own id. The own MC's priority goes to the
            // synch element, and every other MC's priority goes to the remote MC entry under its
            // mapped id.
            if (failoverMcId.equals(mcId)) {
                mcConfigBuilder.getSynchComplexType().setFailoverPriority(priority.getPriority());
            } else {
                mcConfigBuilder.getRemoteMCComplexType(mcIdMapper.apply(failoverMcId)).setFailoverPriority(priority.getPriority());
            }
        }
    }

    private void readFssGroups(FssGroups fssGroups) {
        // Copied into an array so the groups can be sorted before they are written.
        FssGroup[] groups = Clasz.get(FssGroup.class).newArrayFrom(fssGroups);
        Arrays.sort(groups);
        for (FssGroup group : groups) {
            FssGroupComplexType fssGroupComplexType = new FssGroupComplexType();
            mcConfigBuilder.addFssGroup(fssGroupComplexType);
            fssGroupComplexType.setId(group.getId());
            fssGroupComplexType.setName(group.getName());
            fssGroupComplexType.setAllowUnmapped(group.isAllowUnmapped());
            if(group.getPriority() != 0) {   // 0 is default value and can be omitted
                fssGroupComplexType.setPriority(group.getPriority());
            }
            if (group.getDescription() != null) {
            	fssGroupComplexType.setDescription(group.getDescription());            	
            }
            // Every group is tagged with the mapped id of the MC being downloaded, not with an id
            // taken from the group.
            fssGroupComplexType.setMcId(mcIdMapper.apply(mcId));
            // MAX_VALUE marks an unset limit, so that attribute is left out. The same rule holds
            // for the two time spans below, with Long.MAX_VALUE.
            if (group.getMinAwakeCount() != Integer.MAX_VALUE) fssGroupComplexType.setMinAwakeCount(group.getMinAwakeCount());
            if (group.getMaxAwakeCount() != Integer.MAX_VALUE) fssGroupComplexType.setMaxAwakeCount(group.getMaxAwakeCount());
            if (group.getReleaseSlotsMillis() != Long.MAX_VALUE) {
                fssGroupComplexType.setReleaseSlotsMillis(CastorUtils.getTimeSpanCastorObject(group.getReleaseSlotsMillis()));
            }
            if (group.getGotoSleepMillis() != Long.MAX_VALUE) {
                fssGroupComplexType.setGotoSleepMillis(CastorUtils.getTimeSpanCastorObject(group.getGotoSleepMillis()));
            }
        }
    }

    private void readWorkflowMapping(FssGroups fssGroups) throws Exception {
        WorkflowTargetFsssTable workflowTargetFsssTable = new WorkflowTargetFsssTable(dataSource);
        // The mappings are collected into an array so they can be sorted.
        ArrayBuilder<WorkflowToFssGroupsMapping> builder = WorkflowToFssGroupsMapping.clasz.newArrayBuilder();
        for (WorkflowToFssGroupsMapping mapping : workflowTargetFsssTable.getWorkflowToFssGroupsMappings(fssGroups)) builder.add(mapping);
        WorkflowToFssGroupsMapping[] mappings = builder.build();
        Arrays.sort(mappings);
        for (WorkflowToFssGroupsMapping mapping : mappings) {
            // Each fss group of a mapping yields its own WorkflowMappingComplexType. Example: a
            // workflow mapped to three groups gives three entries sharing the workflow id. Empty
            // mappings produce nothing.
            if (mapping.isEmpty()) continue;
            String workflowId = mapping.getWorkflowId();
            for (int i = 0; i < mapping.size(); i += 1) {
                WorkflowMappingComplexType wm = new WorkflowMappingComplexType();
                wm.setFssGroupId(mapping.get(i).getId());
                wm.setWorkflowId(workflowId);
                wm.setMcId(mcIdMapper.apply(mcId));
                // allowFailover is only written when it is false; when it is true the attribute
                // stays absent.
                if (!mapping.isAllowFailover()) wm.setAllowFailover(false);
                mcConfigBuilder.addWorkflowMapping(wm);
            }
        }
    }

    private void readEventActionConfigurations() throws Exception {
        ActionConfigurationsTable actionConfigurationsTable = new ActionConfigurationsTable(dataSource);
        ActionConfiguration[] actionConfigurations = actionConfigurationsTable.getActive(true);
        // With no active action configurations, nothing is added to the builder.
        if(actionConfigurations.length == 0) return;

        Arrays.sort(actionConfigurations);
        for (ActionConfiguration actionConfiguration : actionConfigurations) {
            EventActionComplexType eventAction = new EventActionComplexType();
            mcConfigBuilder.addEventAction(eventAction);
            eventAction.setId(actionConfiguration.getActionId());
            // The literal "none" is treated as no description and omitted. Because the literal is
            // the receiver, a null description does not throw.
            if (!"none".equals(actionConfiguration.getDescription()))
                eventAction.setDescription(actionConfiguration.getDescription());
            eventAction.setMcId(mcIdMapper.apply(actionConfiguration.getMcId()));
            eventAction.setTagName(actionConfiguration.getTaskTag());
            // ONE_OFF actions get a oneoff element. Every other type gets an enhance element
            // filled by the switch below.
            if (actionConfiguration.getActionType() == ActionConfigType.ONE_OFF) {
                OneOffComplexType oneOff = new OneOffComplexType();
                eventAction.setOneoff(oneOff);

                SimpleEquidistantTimeStep cardinalTimeStep = actionConfiguration.getCardinalTimeStep();
                if(cardinalTimeStep != null) {
                    long cardinalTimeStepMillis = cardinalTimeStep.getStepMillis();

                    CardinalTimeStepComplexType cardinalTimeStepComplexType = new CardinalTimeStepComplexType();
                    oneOff.setCardinalTimeStep(cardinalTimeStepComplexType);
                    cardinalTimeStepComplexType.setIntervalTimeSpan(CastorUtils.getTimeSpanCastorObject(cardinalTimeStepMillis));
                    // Long.MIN_VALUE marks a missing reference time. Any other value is written as
                    // a date-time in GMT.
                    if(actionConfiguration.getReferenceTime() != Long.MIN_VALUE)
                        cardinalTimeStepComplexType.setReferenceTime(
                            CastorUtils.createDateTime(actionConfiguration.getReferenceTime(), TimeZoneUtils.GMT));
                }
            } else {
                EnhanceComplexType enhance = new EnhanceComplexType();
                eventAction.setEnhance(enhance);
                // Only resume, suspend and repeat interval are handled. Any other type throws
                // UnsupportedOperationException, which ends run with the builder only partly
                // filled.
                switch (actionConfiguration.getActionType()) {
                case ENHANCE_RESUME:
                    enhance.setResume(new VoidComplexType());
                    break;
                case ENHANCE_SUSPEND:
                    enhance.setSuspend(new VoidComplexType());
                    break;
                case ENHANCE_REPEAT_INTERVAL:
                    RepeatIntervalComplexType repeatIntervalComplexType = new RepeatIntervalComplexType();
                    repeatIntervalComplexType.setTimeSpan(CastorUtils.getTimeSpanCastorObject(actionConfiguration.getRepeatIntervalMillis()));
                    enhance.setRepeatInterval(repeatIntervalComplexType);
                    break;
                default:
                    throw new UnsupportedOperationException(String.format("Unsupported actionType %s", actionConfiguration.getActionType()));
                }
            }
        }
    }

    private void readEventActionMappings() throws Exception {
        EventActionMappingsTable eventActionMappingsTable = new EventActionMappingsTable(dataSource);
        // Queried with the raw own MC id; only the id written into each entry is mapped.
        ActionMapping[] eventActionMappings = eventActionMappingsTable.getActionMappings(mcId);
        Arrays.sort(eventActionMappings);
        for (ActionMapping eventActionMapping : eventActionMappings) {
            EventActionMappingComplexType eventActionMappingComplexType = new EventActionMappingComplexType();
            mcConfigBuilder.addEventActionMapping(eventActionMappingComplexType);
            eventActionMappingComplexType.setActionId(eventActionMapping.getActionConfigId());
            eventActionMappingComplexType.setMcId(mcIdMapper.apply(eventActionMapping.getMcId()));
            eventActionMappingComplexType.setEventCode(eventActionMapping.getEventCode());
        }
    }

    public void run() throws Exception {
        // Clears the builder first, so the tables read below decide what the downloaded parts
        // contain.
        mcConfigBuilder.clearBeforeDownload();

        FssGroups fssGroups = fssGroupsTable.getFssGroups(mc);

        // groups and workflow mappings are only read when fss groups are available
        if (fssGroups != null) {
            readFssGroups(fssGroups);
            // Receives the same FssGroups instance that was just written, for the mapping lookup.
            readWorkflowMapping(fssGroups);
        }
        readTasks();
        readManualFailover();
        readSynchEnabled();
        readFailoverPriorities();
        readEventActionConfigurations();
        readEventActionMappings();
    }
}
