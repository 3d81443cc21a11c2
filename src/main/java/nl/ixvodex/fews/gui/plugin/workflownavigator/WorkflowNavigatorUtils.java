/*
 * Adapts a time series set to an ensemble member. It returns the given set unchanged when there is
 * no id, when the id is the main member's, or when the set already has an ensemble id of its own.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;

public class WorkflowNavigatorUtils {
    public static TimeSeriesSet createTimeSeriesSetForEnsembleId(String ensembleId, TimeSeriesSet timeSeriesSet) {
        // The comparison with the main member's id ignores case.
        if (ensembleId == null || ensembleId.equalsIgnoreCase(EnsembleMember.MAIN.getEnsembleId()))
            return timeSeriesSet;

        String setEnsembleId = timeSeriesSet.getEnsembleId();
        if (setEnsembleId != null)
            return timeSeriesSet;
        // Reached only for a non-main id on a set that has no ensemble id.
        return timeSeriesSet.createForEnsembleId(ensembleId);
    }
}
