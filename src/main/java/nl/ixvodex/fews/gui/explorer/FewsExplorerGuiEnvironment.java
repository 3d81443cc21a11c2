/*
 * Declares what the explorer's GUI offers to callers: actions on the explorer options, opening
 * forecasts, setting the system time from the selection, and access to its map bean, filters and
 * their time series infos, locations, parameters, task runs and options.
 */
package nl.ixvodex.fews.gui.explorer;

import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;

public interface FewsExplorerGuiEnvironment{
    void setExplorerOptionsNew();
    void explorerOptionsActivate();
    void openMostRecentCurrentForecast();
    void openMostRecentForecast();
    void openLastForecastForSelection();
    void setSystemTimeToLastAvailableForSelection();
    BufferedMapBeanx getExplorerMapBean();
    ExplorerFilters getExplorerFilters();
    TimeSeriesInfos getExplorerFiltersTimeSeriesInfos();
    ExplorerLocations getExplorerLocations();
    ExplorerParameters getExploreParameters();
    ExplorerTaskRuns getExplorerTaskRuns();
    ExplorerOptions getExplorerOptions();
}
