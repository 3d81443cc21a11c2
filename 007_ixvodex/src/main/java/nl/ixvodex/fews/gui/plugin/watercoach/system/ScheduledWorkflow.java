/*
 * Pairs a workflow descriptor from the region configuration with a state selection and a minimum
 * scheduling interval. createFromCastor builds it, first checking that the workflow id exists and
 * that the interval is at least one second. nextRun then acts as a throttle: callers pass the
 * latest run time, and it says whether the interval has passed since the last accepted launch,
 * recording that time when it answers yes. Apart from the launch time and a cached string, every
 * field is fixed at construction, and NONE stands for no scheduled workflow.
 */
package nl.ixvodex.fews.gui.plugin.watercoach.system;

import nl.ixvodex.fews.castor.ScheduledWorkflowComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.fews.system.data.runs.Entry;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.WarmStateSelection;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public final class ScheduledWorkflow extends Entry implements Identifiable
{
    private static final Logger log = LogManager.getLogger();

    public static final Clasz<ScheduledWorkflow> clasz = Clasz.get(ScheduledWorkflow.class);
    /**
     * Sentinel built on the NONE descriptor and state selection, with an interval of
     * Long.MIN_VALUE; toString reports it as "NONE".
     */
    public static final ScheduledWorkflow NONE = new ScheduledWorkflow();

    private final WorkflowDescriptor workflowDescriptor;
    private final StateSelection     stateSelection;
    private final long               schedulingIntervalMillis;

    /**
     * Long.MIN_VALUE marks "never launched", so the first nextRun call always returns true.
     */
    private long   lastLaunchTime = Long.MIN_VALUE;
    private String toString       = null;

    private ScheduledWorkflow()
    {
        super(0);
        workflowDescriptor = WorkflowDescriptor.NONE;
        stateSelection = StateSelection.NONE;
        schedulingIntervalMillis = Long.MIN_VALUE;
    }

    private ScheduledWorkflow(final WorkflowDescriptor workflowDescriptor, final StateSelection stateSelection, final long schedulingIntervalMillis)
    {
        // Entry receives the hash of the workflow id here, while NONE passes a fixed 0.
        super(hash(workflowDescriptor.getId()));
        this.workflowDescriptor = workflowDescriptor;
        this.stateSelection = stateSelection;
        this.schedulingIntervalMillis = schedulingIntervalMillis;
    }

    static ScheduledWorkflow createFromCastor(final ScheduledWorkflowComplexType castor,
                                              final RegionConfig regionConfig) throws ValidationException
    {
        Arguments.require.notNull(castor)
                         .notNull(regionConfig);
        // An id missing from the region's descriptors yields null, which is turned into a
        // ValidationException rather than stored.
        final WorkflowDescriptor workflowDescriptor = regionConfig.getWorkflowDescriptors()
                                                                  .get(castor.getWorkflowId());
        if (workflowDescriptor == null)
        {
            throw new ValidationException(castor.getWorkflowId() + " does not exist");
        }

        final long schedulingIntervalMillis = CastorUtils.createTimeSpanFromCastor(castor.getSchedulingInterval());
        // Spans below 1000 ms, including zero or negative ones, are rejected.
        if (schedulingIntervalMillis < 1000)
        {
            throw new ValidationException("Workflow '" + castor.getWorkflowId() + "' : schedulingInterval should be at least 1 second");
        }

        final StateSelection stateSelection = createStateSelectionFromCastor(regionConfig,
                                                                             castor.getStateSearchPeriodStart(),
                                                                             castor.getColdStateId());
        return new ScheduledWorkflow(workflowDescriptor, stateSelection, schedulingIntervalMillis);
    }

    public WorkflowDescriptor getWorkflowDescriptor()
    {
        return workflowDescriptor;
    }

    public StateSelection getStateSelection()
    {
        return stateSelection;
    }

    boolean nextRun(final long lastRunTimeMillis)
    {
        // The comparison is strict. With an interval of 60000 and a last launch at 0, a run time
        // of 60000 returns false, and 60001 returns true and becomes the new last launch. A
        // rejected call leaves lastLaunchTime unchanged, so the interval counts from the last
        // accepted launch.
        if (lastLaunchTime == Long.MIN_VALUE || (lastRunTimeMillis - lastLaunchTime) > schedulingIntervalMillis)
        {
            lastLaunchTime = lastRunTimeMillis;
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public String getId()
    {
        return workflowDescriptor.getId();
    }

    @Override
    public String toString()
    {
        if (this == NONE)
        {
            return "NONE";
        }
        // The id is computed on first use and reused by later calls.
        if (toString == null)
        {
            toString = workflowDescriptor.getId();
        }
        return toString;
    }

    static StateSelection createStateSelectionFromCastor(final RegionConfig regionConfig,
                                                         final TimeSpanComplexType searchPeriodStart,
                                                         final String coldStateId) throws ValidationException
    {
        // Without a search period start, no state selection is used, whatever the cold state id.
        if (searchPeriodStart == null)
        {
            return StateSelection.NONE;
        }
        final long searchPeriodStartMillis = CastorUtils.createTimeSpanFromCastor(searchPeriodStart);
        final StateSelection stateSelection;
        // An id equal to the region's default cold state group is passed as null, and the search
        // period start is passed negated.
        if (coldStateId != null)
        {
            final String defaultStateId = regionConfig.getColdStateGroups().getDefaultGroup().getId();
            stateSelection = new ColdStateSelection(TextUtils.equals(coldStateId, defaultStateId) ? null : coldStateId,
                                                    -searchPeriodStartMillis, true);
        }
        else
        {
            // Without a cold state id, a warm selection searches from the search period start up
            // to offset 0.
            stateSelection = new WarmStateSelection(new RelativePeriod(searchPeriodStartMillis, 0L));
        }
        return stateSelection;
    }
}
