/*
 * Holds a read-only, indexed collection of scheduled workflows built from Castor XML elements. It
 * keeps an array for positional access and an EntrySet for membership checks. createFromCastor
 * converts each element in input order through ScheduledWorkflow.createFromCastor and adds it to
 * the set. The private constructor then builds the array from the filled set, so get and size
 * reflect the set's contents. NONE is a shared empty instance for scripts and runners that have no
 * workflows.
 */
package nl.ixvodex.fews.gui.plugin.watercoach.system;

import nl.ixvodex.fews.castor.ScheduledWorkflowComplexType;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.EntrySet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.UnmodifiableList;

import org.exolab.castor.xml.ValidationException;

public final class ScheduledWorkflows implements UnmodifiableList<ScheduledWorkflow> {

    public static final Clasz<ScheduledWorkflow> clasz = Clasz.get(ScheduledWorkflow.class);
    public static final ScheduledWorkflows NONE = new ScheduledWorkflows();

    private final ScheduledWorkflow[] array;
    private final EntrySet<ScheduledWorkflow> set;

    private ScheduledWorkflows() {
        this.array = clasz.emptyArray();
        this.set = new EntrySet<>(0);
    }

    private ScheduledWorkflows(EntrySet<ScheduledWorkflow> scheduledWorkflows) {
        Arguments.require.notNull(scheduledWorkflows);
        set = scheduledWorkflows;
        // The array is built only after the set is complete, so both views hold the same entries.
        array = clasz.newArrayFrom(scheduledWorkflows);
    }

    static ScheduledWorkflows createFromCastor(ScheduledWorkflowComplexType[] scheduledWorkflows, RegionConfig regionConfig) throws ValidationException {
        Arguments.require.notNull(scheduledWorkflows);
        Arguments.require.notNull(regionConfig);

        // Initial capacity is the input length; an empty input array yields an empty collection,
        // not NONE.
        EntrySet<ScheduledWorkflow> set = new EntrySet<>(scheduledWorkflows.length);
        for (ScheduledWorkflowComplexType scheduledWorkflow : scheduledWorkflows) {
            ScheduledWorkflow workflow = ScheduledWorkflow.createFromCastor(scheduledWorkflow, regionConfig);
            set.add(workflow);
        }

        return new ScheduledWorkflows(set);
    }

    @Override
    public ScheduledWorkflow get(int index) {
        return array[index];
    }

    @Override
    public int size() {
        return array.length;
    }

    @Override
    public boolean contains(ScheduledWorkflow workflow) {
        // Membership goes through the set instead of scanning the array.
        return set.contains(workflow);
    }

}
