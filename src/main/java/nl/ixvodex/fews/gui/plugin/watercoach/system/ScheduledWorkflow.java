/*
 * Holds one workflow from the region configuration that a script launches repeatedly at a fixed
 * interval, together with the state selection to run it with. createFromCastor resolves the
 * workflow id against the region's workflow descriptors, turns the optional scheduling start into
 * an initial last-launch time, checks the interval and builds the state selection. The Entry hash
 * comes from the workflow id. nextRun is the only step that changes state: callers pass the
 * current time, and it both decides whether a run is due and records the launch. NONE stands in
 * for an absent workflow.
 */
package nl.ixvodex.fews.gui.plugin.watercoach.system;

import java.util.TimeZone;

import nl.ixvodex.fews.castor.ScheduledWorkflowComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.WaterCoachUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.WarmStateSelection;
import nl.ixvodex.fews.util.FewsCalendar;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.None;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;

public final class ScheduledWorkflow extends Entry<ScheduledWorkflow> implements Identifiable, None {

    /**
     * Class token that ScheduledWorkflows uses to size its EntrySet and create its arrays.
     */
    public static final Clasz<ScheduledWorkflow> clasz = Clasz.get(ScheduledWorkflow.class);

    public static final ScheduledWorkflow NONE = new ScheduledWorkflow();

    private final WorkflowDescriptor workflowDescriptor;
    private final StateSelection stateSelection;
    private final long schedulingIntervalMillis;

    /**
     * Long.MIN_VALUE means "never launched", which makes the first nextRun call return true.
     */
    private long lastLaunchTime = Long.MIN_VALUE;
    /**
     * Lazily cached result of toString, filled on first use.
     */
    private String toString = null;


    private ScheduledWorkflow() {
        // The sentinel hashes to 0 and carries NONE descriptor and state selection.
        super(0);
        this.workflowDescriptor = WorkflowDescriptor.NONE;
        this.stateSelection = StateSelection.NONE;
        this.schedulingIntervalMillis = Long.MIN_VALUE;
    }


    private ScheduledWorkflow(final WorkflowDescriptor workflowDescriptor,
                              final StateSelection stateSelection,
                              final long lastLaunchTime,
                              final long schedulingIntervalMillis) {
        // The Entry hash is derived from the workflow id, which keys the workflow inside an
        // EntrySet.
        super(hash(workflowDescriptor.getId()));
        this.workflowDescriptor = workflowDescriptor;
        this.stateSelection = stateSelection;
        this.lastLaunchTime = lastLaunchTime;
        this.schedulingIntervalMillis = schedulingIntervalMillis;
    }


    static ScheduledWorkflow createFromCastor(final ScheduledWorkflowComplexType workflowCastor,
                                                     final TimeZone wcTimeZone,
                                                     final RegionConfig regionConfig,
                                                     final ConfigFile configFile) throws Exception {
        // wcTimeZone and configFile are not checked here, but configFile is dereferenced just
        // below, so it must not be null either; ScheduledWorkflows passes ConfigFile.NONE.
        Arguments.require.notNull(workflowCastor).notNull(regionConfig);

        WorkflowDescriptors workflowDescriptors = regionConfig.getWorkflowDescriptors();
        String workflowId = workflowCastor.getWorkflowId();
        // An id that is unknown to the region throws, with the message built through configFile.
        WorkflowDescriptor workflowDescriptor = ObjectUtils.requireNonNull(
                workflowDescriptors.get(workflowId),
                configFile.message("%s does not exist", workflowId)
        );

        long lastLaunchTime = Long.MIN_VALUE;
        // Without a scheduling start, the workflow counts as never launched and runs on the first
        // nextRun call.
        if (workflowCastor.getSchedulingStart() == null) {
            lastLaunchTime = Long.MIN_VALUE;
        } else {
            // The start is read in the WaterCoach time zone and moved back by the time delay of a
            // calendar in the default zone. Since nextRun fires when now minus this value reaches
            // the interval, a start of 10:00 with a 1 hour interval and no delay first fires at
            // 11:00 (or exactly at 10:00, where the difference is 0), and never before 10:00,
            // where the difference is negative.
            lastLaunchTime = WaterCoachUtils.combineDateAndTime(
                    workflowCastor.getSchedulingStart().getDate(),
                    workflowCastor.getSchedulingStart().getTime(),
                    wcTimeZone
            ).getTimeInMillis() - new FewsCalendar(TimeZone.getDefault()).getTimeDelayMillis();
        }

        long schedulingIntervalMillis = CastorUtils.createTimeSpanFromCastor(
                workflowCastor.getSchedulingInterval(),
                configFile
        );

        // Intervals below 1000 ms are rejected; for example 500 ms throws a configuration error
        // naming the workflow.
        if (schedulingIntervalMillis < 1000) {
            throw configFile.error(
                    "Workflow '%s' : schedulingInterval should be at least 1 second",
                    workflowId
            );
        }

        // The state search period start and the optional cold state id decide which kind of state
        // selection the workflow gets.
        StateSelection stateSelection = createStateSelectionFromCastor(
                regionConfig,
                workflowCastor.getStateSearchPeriodStart(),
                workflowCastor.getColdStateId(),
                configFile
        );

        return new ScheduledWorkflow(workflowDescriptor, stateSelection, lastLaunchTime, schedulingIntervalMillis);
    }


    public WorkflowDescriptor getWorkflowDescriptor() {
        return workflowDescriptor;
    }


    public StateSelection getStateSelection() {
        return stateSelection;
    }


    boolean nextRun(final long now) {
        long deltaTime = now - lastLaunchTime;
        // The Long.MIN_VALUE case is tested by value because now - Long.MIN_VALUE overflows. A
        // difference of 0 counts as due, so a call with exactly the recorded time fires again.
        if ((lastLaunchTime == Long.MIN_VALUE || deltaTime == 0 || deltaTime >= schedulingIntervalMillis)) {
            // Records the call time rather than the planned time, so late calls shift the
            // schedule: with a 60 s interval and calls at 0 s and 65 s, the next run is due at 125
            // s.
            lastLaunchTime = now;
            return true;
        }

        return false;
    }


    public String getId() {
        return workflowDescriptor.getId();
    }


    public String toString() {
        // The sentinel's descriptor is NONE, so it gets fixed text instead of an id.
        if (this == NONE) return "NONE";

        if (toString == null) {
            toString = workflowDescriptor.getId();
        }

        return toString;
    }


    /**
     * Returns StateSelection.NONE when no search period is configured; otherwise it returns a cold
     * selection if a cold state id is given and a warm one if not.
     */
    static StateSelection createStateSelectionFromCastor(final RegionConfig regionConfig,
                                                         final TimeSpanComplexType processingStartCastor,
                                                         final String coldStateId,
                                                         final ConfigFile configFile) throws Exception {


        if (processingStartCastor == null) return StateSelection.NONE;

        long processingStart = CastorUtils.createTimeSpanFromCastor(
                processingStartCastor,
                configFile
        );

        if (coldStateId != null) {
            String defaultGroupId = regionConfig.getColdModuleInstanceStateGroups().getDefaultGroup().getId();
            // The region's default cold state group maps to a null location id, and any other id
            // is passed on unchanged.
            String stateLocationId = TextUtils.equals(coldStateId, defaultGroupId) ? null : coldStateId;
            // The cold selection receives the negated span, while the warm branch below uses the
            // span unchanged as the period start, with 0 as the end.
            return new ColdStateSelection(stateLocationId, -processingStart, true);
        } else {
            return new WarmStateSelection(new RelativePeriod(processingStart, 0));
        }
    }


    public boolean isNone() {
        return this == NONE;
    }

}
