/*
 * Immutable, indexed collection of a script's scheduled workflows, built from the configured
 * workflow elements. It keeps an EntrySet for contains lookups and an array copied from that set
 * for positional access, so index order follows the set's order. NONE is the empty instance.
 */
package nl.ixvodex.fews.gui.plugin.watercoach.system;

import java.util.TimeZone;

import nl.ixvodex.fews.castor.ScheduledWorkflowComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.EntrySet;
import nl.ixvodex.util.None;
import nl.ixvodex.util.UnmodifiableList;

public final class ScheduledWorkflows implements UnmodifiableList<ScheduledWorkflow>, None {

    /**
     * Class token of the element type, used to create the empty array and the array copied from
     * the set.
     */
    public static final Clasz<ScheduledWorkflow> clasz = Clasz.get(ScheduledWorkflow.class);

    public static final ScheduledWorkflows NONE = new ScheduledWorkflows();

    private final ScheduledWorkflow[] array;
    private final EntrySet<ScheduledWorkflow> set;


    private ScheduledWorkflows() {
        array = clasz.emptyArray();
        set = new EntrySet<ScheduledWorkflow>(ScheduledWorkflow.clasz, 0);
    }


    private ScheduledWorkflows(final EntrySet<ScheduledWorkflow> set) {
        Arguments.require.notNull(set);

        this.set = set;
        // The set is private and never changed after this point, so the array and the set stay in
        // step.
        array = clasz.newArrayFrom(set);
    }


    static ScheduledWorkflows createFromCastor(final ScheduledWorkflowComplexType[] workflowCastors,
                                                      final TimeZone wcTimeZone,
                                                      final RegionConfig regionConfig) throws Exception {
        Arguments.require.notNull(workflowCastors).notNull(regionConfig);
        // The set is sized to the element count. The first element that fails in
        // ScheduledWorkflow.createFromCastor throws, so no collection is returned.
        EntrySet<ScheduledWorkflow> set = new EntrySet<ScheduledWorkflow>(ScheduledWorkflow.clasz, workflowCastors.length);
        for (ScheduledWorkflowComplexType workflowCastor : workflowCastors) {
            set.add(ScheduledWorkflow.createFromCastor(
                    workflowCastor, wcTimeZone, regionConfig, ConfigFile.NONE
            ));
        }
        return new ScheduledWorkflows(set);
    }


    public ScheduledWorkflow get(final int index) {
        // An index outside 0 to size() - 1 throws ArrayIndexOutOfBoundsException.
        return array[index];
    }


    public int size() {
        return array.length;
    }


    public boolean contains(final ScheduledWorkflow input) {
        return set.contains(input);
    }


    public boolean isNone() {
        return this == NONE;
    }
}
