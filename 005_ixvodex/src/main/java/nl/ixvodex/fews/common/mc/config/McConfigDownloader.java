/*
 * Rebuilds an MC configuration from database tables into the Castor types of a shared
 * McConfigBuilder. run reads, in order: FSS groups and workflow mappings (only when the descriptor
 * has groups), what-if scenarios, scheduled tasks, manual failover, synch flags, failover
 * priorities, event actions and event action mappings. The static downloadMcConfig seeds the
 * builder from the stored config file, runs the download and builds the result;
 * downloadMcConfigAsText serializes that result as XML. MC ids written out pass through
 * mcIdMapper. Most record arrays are sorted before they are added, so output order follows their
 * natural ordering rather than query order.
 */
package nl.ixvodex.fews.common.mc.config;

import java.util.Arrays;

import nl.ixvodex.fews.castor.CardinalTimeStepComplexType;
import nl.ixvodex.fews.castor.EnhanceComplexType;
import nl.ixvodex.fews.castor.EventActionComplexType;
import nl.ixvodex.fews.castor.EventActionMappingComplexType;
import nl.ixvodex.fews.castor.FssGroupComplexType;
import nl.ixvodex.fews.castor.OneOffComplexType;
import nl.ixvodex.fews.castor.RepeatIntervalComplexType;
import nl.ixvodex.fews.castor.VoidComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioComplexType;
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
import nl.ixvodex.fews.common.mc.WhatIfScenario;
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
import nl.ixvodex.fews.common.tables.WhatIfScenariosTable;
import nl.ixvodex.fews.common.tables.WorkflowTargetFsssTable;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

public class McConfigDownloader {
    private final ExtendedDataSource dataSource;
    private final FssGroupsTable fssGroupsTable;
    private final McConfigBuilder mcConfigBuilder;
    private final String mcId;
    private final McDescriptor mc;
    /**
     * When true, the manual failover element is written even when failover is off, so the output
     * shows the setting explicitly.
     */
    private final boolean generateExampleConfig;
    /**
     * Translates MC ids before they are written to the config; the three-argument constructor uses
     * the identity function.
     */
    private final Function<String, String, Error> mcIdMapper;

    /**
     * Seeds a fresh builder from an existing config, with example generation off and ids left
     * unmapped.
     */
    public McConfigDownloader(ExtendedDataSource dataSource, McDescriptor mc, McConfig mcConfig) throws Exception {
        this(dataSource, mc, mcConfig.newBuilder(), false, s -> s);
    }

    public McConfigDownloader(
        ExtendedDataSource dataSource,
        McDescriptor mc,
        McConfigBuilder mcConfigBuilder, boolean generateExampleConfig, Function<String, String, Error> mcIdMapper) throws Exception {
        this.mcConfigBuilder = mcConfigBuilder;
        this.dataSource = dataSource;
        // Created eagerly so that run only has to query it, and it shares the same data source as
        // every other table read here.
        this.fssGroupsTable = new FssGroupsTable(dataSource);
        this.mcId = mc.getId();
        this.mc = mc;
        this.generateExampleConfig = generateExampleConfig;
        this.mcIdMapper = mcIdMapper;
    }

    public static McConfig downloadMcConfig(ExtendedDataSource dataSource, McDescriptor mc) throws Exception {
        // The stored config file for this MC is the starting point, and run then refreshes its
        // database-backed sections.
        McConfig mcConfig = new McConfigFilesTable(dataSource).getMcConfig(mc.getId(), mc.getDatabaseIntId());
        McConfigDownloader downloader = new McConfigDownloader(dataSource, mc, mcConfig);
        downloader.run();
        return downloader.getDownloadedConfig();
    }

    public static String downloadMcConfigAsText(ExtendedDataSource dataSource, McDescriptor mc, boolean indentXml) throws Exception {
        return downloadMcConfig(dataSource, mc).getXml(indentXml);
    }

    /**
     * Only meaningful after run, because building earlier returns the builder's state before the
     * database sections were read.
     */
    private McConfig getDownloadedConfig() throws Exception {
        return mcConfigBuilder.build();
    }

    /**
     * Copies only the scenario group, the user-defined id and the name into a new complex type, so
     * any other fields of the stored scenario config are not carried over. The id comes from the
     * scenario record rather than from its stored config.
     */
    private void readWhatIfScenarios() throws Exception {
        WhatIfScenario[] whatIfScenarios = new WhatIfScenariosTable(dataSource).getWhatIfScenarios();
        Arrays.sort(whatIfScenarios);
        for (WhatIfScenario whatIfScenario : whatIfScenarios) {
            WhatIfScenarioComplexType src = whatIfScenario.getWhatIfConfig();
            WhatIfScenarioComplexType whatIfConfig = new WhatIfScenarioComplexType();
            whatIfConfig.setWhatIfScenarioGroup(src.getWhatIfScenarioGroup());
            whatIfConfig.setId(whatIfScenario.getUserDefinedId());
            whatIfConfig.setName(whatIfScenario.getName());
            mcConfigBuilder.addWhatIfScenario(whatIfConfig);
        }

    }

    private void readTasks() throws Exception {
        Task[] tasks = new TasksTable(dataSource).getCurrentlyScheduledTasks(mcId, 1000, true, false, false, true, true);
        Arrays.sort(tasks);
        for (Task task : tasks) {
            // The mapper is handed to the builder so it can translate any MC ids inside the task.
            mcConfigBuilder.addTask(task, mcIdMapper);
        }
    }

    private void readManualFailover() throws Exception {
        LiveMcAvailability availability = new LiveMcAvailabilitiesTable(dataSource).getMcAvailability(mcId);
        // A missing availability row counts as no manual failover.
        boolean manualFailover = availability == null ? false : availability.isManualFailover();
        // Nothing is written when failover is off and no example is requested. For example, off
        // with example generation gives VALUE_0, and on always gives VALUE_1.
        if (manualFailover || generateExampleConfig) {
            mcConfigBuilder.setManualFailover(manualFailover ? FailoverType.VALUE_1 : FailoverType.VALUE_0);
        }
    }

    private void readSynchEnabled() throws Exception {
        // All synch statuses are read without filtering by this MC, and each remote MC entry is
        // looked up or created under its mapped id.
        McSynchStatus[] statuses = new McSynchStatusTable(dataSource).getAll();
        for (McSynchStatus status : statuses) {
            mcConfigBuilder.getRemoteMCComplexType(mcIdMapper.apply(status.getRemoteMcId())).setSynchEnabled(status.isEnabled());
        }
    }

    private void readFailoverPriorities() throws Exception {
        FailoverPriority[] failoverPriorities = new McFailoverPrioritiesTable(dataSource).getVisible();
        Arrays.sort(failoverPriorities);
        for (FailoverPriority failoverPriority : failoverPriorities) {
            // Shadows the field, which is why the comparison below needs this.mcId; the comparison
            // uses the unmapped id.
            String mcId = failoverPriority.getMcId();
            // This MC's own priority goes into the synch element, and every other MC's priority
            // goes into that MC's remote entry.
            if (mcId.equals(this.mcId)) {
                mcConfigBuilder.getSynchComplexType().setFailoverPriority(failoverPriority.getPriority());
            } else {
                mcConfigBuilder.getRemoteMCComplexType(mcIdMapper.apply(mcId)).setFailoverPriority(failoverPriority.getPriority());
            }
        }
    }

    private void readFssGroups(FssGroups fssGroups) {
        // Copies the group collection into an array so it can be sorted.
        FssGroup[] fssGroupList = Clasz.get(FssGroup.class).newArrayFrom(fssGroups);
        Arrays.sort(fssGroupList);
        for (FssGroup fssGroup : fssGroupList) {
            FssGroupComplexType fssGroupComplexType = new FssGroupComplexType();
            mcConfigBuilder.addFssGroup(fssGroupComplexType);
            fssGroupComplexType.setId(fssGroup.getId());
            fssGroupComplexType.setName(fssGroup.getName());
            fssGroupComplexType.setAllowUnmapped(fssGroup.isAllowUnmapped());
            if (fssGroup.getDescription() != null)
                fssGroupComplexType.setDescription(fssGroup.getDescription());

            // Each group is tagged with this downloader's MC, not with an MC taken from the group
            // record.
            fssGroupComplexType.setMcId(mcIdMapper.apply(mcId));
            // MAX_VALUE marks an unset limit, and the element is omitted in that case. For
            // example, a max awake count of Integer.MAX_VALUE writes no maxAwakeCount.
            if (fssGroup.getMinAwakeCount() != Integer.MAX_VALUE)
                fssGroupComplexType.setMinAwakeCount(fssGroup.getMinAwakeCount());
            if (fssGroup.getMaxAwakeCount() != Integer.MAX_VALUE)
                fssGroupComplexType.setMaxAwakeCount(fssGroup.getMaxAwakeCount());
            // Long.MAX_VALUE likewise marks an unset duration. Set durations are converted from
            // milliseconds to a Castor time span.
            if (fssGroup.getReleaseSlotsMillis() != Long.MAX_VALUE)
                fssGroupComplexType.setReleaseSlotsMillis(CastorUtils.getTimeSpanCastorObject(fssGroup.getReleaseSlotsMillis()));
            if (fssGroup.getGotoSleepMillis() != Long.MAX_VALUE)
                fssGroupComplexType.setGotoSleepMillis(CastorUtils.getTimeSpanCastorObject(fssGroup.getGotoSleepMillis()));
        }
    }

    private void readWorkflowMapping(FssGroups fssGroups) throws Exception {
        WorkflowTargetFsssTable fsssTable = new WorkflowTargetFsssTable(dataSource);
        // Collects the mappings into an array so they can be sorted.
        ArrayBuilder<WorkflowToFssGroupsMapping> builder = Clasz.get(WorkflowToFssGroupsMapping.class).newArrayBuilder();
        for (WorkflowToFssGroupsMapping mapping : fsssTable.getWorkflowToFssGroupsMappings(fssGroups)) builder.add(mapping);
        WorkflowToFssGroupsMapping[] mappingList = builder.build();
        Arrays.sort(mappingList);
        for (WorkflowToFssGroupsMapping mapping : mappingList) {
            // Workflows with no target groups produce no entries.
            if (!mapping.isEmpty()) {
                String workflowId = mapping.getWorkflowId();
                // One entry per target group. For example, a workflow mapped to two groups yields
                // two WorkflowMappingComplexType entries with the same workflow id.
                for (int i = 0; i < mapping.size(); i++) {
                    WorkflowMappingComplexType workflowMapping = new WorkflowMappingComplexType();
                    workflowMapping.setFssGroupId(mapping.get(i).getId());
                    workflowMapping.setWorkflowId(workflowId);
                    workflowMapping.setMcId(mcIdMapper.apply(mcId));
                    mcConfigBuilder.addWorkflowMapping(workflowMapping);
                }
            }
        }
    }

    private void readEventActionConfigurations() throws Exception {
        ActionConfiguration[] list = new ActionConfigurationsTable(dataSource).getActive(true);
        // With no active configurations, the event action section is left untouched.
        if (list.length == 0) return;

        Arrays.sort(list);
        for (ActionConfiguration actionConfiguration : list) {
            EventActionComplexType eventActionComplexType = new EventActionComplexType();
            mcConfigBuilder.addEventAction(eventActionComplexType);
            eventActionComplexType.setId(actionConfiguration.getActionId());
            // The literal description "none" is treated as no description and not written.
            if (!"none".equals(actionConfiguration.getDescription())) {
                eventActionComplexType.setDescription(actionConfiguration.getDescription());
            }
            eventActionComplexType.setMcId(mcIdMapper.apply(actionConfiguration.getMcId()));
            eventActionComplexType.setTagName(actionConfiguration.getTaskTag());

            // ONE_OFF actions get a oneoff element. Its cardinal time step is optional, and only
            // the step length in milliseconds is carried over as the interval.
            if (actionConfiguration.getActionType() == ActionConfigType.ONE_OFF) {
                OneOffComplexType oneOffType = new OneOffComplexType();
                eventActionComplexType.setOneoff(oneOffType);

                SimpleEquidistantTimeStep cardinalTimeStep = actionConfiguration.getCardinalTimeStep();
                if (cardinalTimeStep != null) {
                    long intervalMillis = cardinalTimeStep.getStepMillis();
                    CardinalTimeStepComplexType cardinalTimeStepComplexType = new CardinalTimeStepComplexType();
                    oneOffType.setCardinalTimeStep(cardinalTimeStepComplexType);
                    cardinalTimeStepComplexType.setIntervalTimeSpan(CastorUtils.getTimeSpanCastorObject(intervalMillis));
                    // Long.MIN_VALUE marks a missing reference time. A set reference time is
                    // written as a date-time in GMT.
                    if (actionConfiguration.getReferenceTime() != Long.MIN_VALUE) {
                        cardinalTimeStepComplexType.setReferenceTime(CastorUtils.createDateTime(actionConfiguration.getReferenceTime(),
                                                                                                      TimeZoneUtils.GMT));
                    }
                }
            } else {
                // Each other action type becomes an enhance element carrying exactly one of
                // suspend, resume or repeatInterval.
                EnhanceComplexType enhanceType = new EnhanceComplexType();
                eventActionComplexType.setEnhance(enhanceType);
                switch (actionConfiguration.getActionType()) {
                    case ENHANCE_SUSPEND:
                        enhanceType.setSuspend(new VoidComplexType());
                        break;
                    case ENHANCE_RESUME:
                        enhanceType.setResume(new VoidComplexType());
                        break;
                    case ENHANCE_REPEAT_INTERVAL:
                        RepeatIntervalComplexType repeatIntervalType = new RepeatIntervalComplexType();
                        repeatIntervalType.setTimeSpan(CastorUtils.getTimeSpanCastorObject(actionConfiguration.getRepeatIntervalMillis()));
                        enhanceType.setRepeatInterval(repeatIntervalType);
                        break;
                    default:
                        // An unexpected type aborts the whole download with this exception, after
                        // earlier sections have already been added to the builder.
                        throw new UnsupportedOperationException(String.format("Unsupported actionType %s", actionConfiguration.getActionType()));
                }
            }
        }
    }

    private void readEventActionMappings() throws Exception {
        // Only mappings fetched for this MC's id are written, each with its own MC id mapped.
        ActionMapping[] actionMappings = new EventActionMappingsTable(dataSource).getActionMappings(mcId);
        Arrays.sort(actionMappings);
        for (ActionMapping actionMapping : actionMappings) {
            EventActionMappingComplexType mappingType = new EventActionMappingComplexType();
            mcConfigBuilder.addEventActionMapping(mappingType);
            mappingType.setActionId(actionMapping.getActionConfigId());
            mappingType.setMcId(mcIdMapper.apply(actionMapping.getMcId()));
            mappingType.setEventCode(actionMapping.getEventCode());
        }

    }

    public void run() throws Exception {
        // Runs before any section is read, so that additions start from the cleared state.
        mcConfigBuilder.clearBeforeDownload();
        FssGroups fssGroups = fssGroupsTable.getFssGroups(mc);
        // Groups must come before workflow mappings, because the mappings are resolved against the
        // same groups object; a null result skips both.
        if (fssGroups != null) {
            readFssGroups(fssGroups);
            readWorkflowMapping(fssGroups);
        }
        readWhatIfScenarios();
        readTasks();
        readManualFailover();
        readSynchEnabled();
        readFailoverPriorities();
        readEventActionConfigurations();
        readEventActionMappings();
    }

}
