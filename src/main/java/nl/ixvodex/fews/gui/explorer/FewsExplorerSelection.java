package nl.ixvodex.fews.gui.explorer;

import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.util.RelativePeriod;

/**
 * Read-only view of the current explorer selection; nothing here changes it.
 */
public interface FewsExplorerSelection {
    int[] getSelectedEnsembleMembers();
    Filters getFilters();
    /**
     * Kept separate from getFilters, so callers can tell explicitly selected filters apart from
     * the full filter set.
     */
    Filters getExplicitlySelectedFilters();
    Parameters getParameters();
    Locations getLocations();
    TaskRunDescriptors getTaskRunDescriptors();
    long getSystemTime();
    RelativePeriod getRelativeViewPeriod();
    SystemActivityDescriptor getSystemActivityDescriptor();
}
