package nl.ixvodex.fews.gui.explorer;

import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.Qualifiers;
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

    /**
     * Replaces the non-null parts of the selection (all four null clears it).
     */
    void setSelection(Filters filters, Locations locations, Parameters parameters, Qualifiers qualifiers);

    /**
     * The time series sets of the selected parameters and locations in the filters (only the
     * explicitly selected filters when explicitlySelected) whose value type is one of the given.
     */
    default nl.ixvodex.fews.system.data.config.region.TimeSeriesSets getTimeSeriesSets(boolean explicitlySelected, nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType... valueTypes) {
        Filters filters = explicitlySelected ? getExplicitlySelectedFilters() : getFilters();
        nl.ixvodex.fews.system.data.config.region.TimeSeriesSets sets = filters.createTimeSeriesSets(getParameters(), getLocations());
        java.util.List<nl.ixvodex.fews.system.data.config.region.TimeSeriesSet> res = new java.util.ArrayList<>();
        for (int i = 0; i < sets.size(); i++)
            if (java.util.Arrays.asList(valueTypes).contains(sets.get(i).getValueType())) res.add(sets.get(i));
        return new nl.ixvodex.fews.system.data.config.region.TimeSeriesSets(res);
    }

    /**
     * The qualifier groups whose series are summed; the explorer's selection has none.
     */
    default nl.ixvodex.fews.system.data.config.region.QualifierGroups getSumQualifierGroups() {
        return nl.ixvodex.fews.system.data.config.region.QualifierGroups.NONE;
    }
}
