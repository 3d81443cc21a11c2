/*
 * Exports grid time series to a NetCDF file. The constructor gathers the sets from every
 * configured `timeSeriesSets` element into one list. It then checks that each set is a grid and
 * has a relative period, or that the adapter defines a state loop time step. `run()` builds the
 * time series content with the configured omit and run-period flags and writes it through
 * `NetcdfTimeSeriesGridSerializer`. The sets are also offered to other code through
 * `getTimeSeriesSets()`.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.ExportNetcdfActivityComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetsWithConstraintsAndZLayerComplexType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSetsProvider;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.plugin.dataExport.NetcdfTimeSeriesGridSerializer;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesContent;

public class ExportPiNetcdfActivity extends ExportActivity implements TimeSeriesSetsProvider {

    private final TimeSeriesSets timeSeriesSets;
    private final boolean omitMissingValues;
    private final boolean omitEmptyTimeSeries;
    private final String exportFileName;
    private final boolean ignoreRunPeriod;

    public ExportPiNetcdfActivity(final ExportNetcdfActivityComplexType activityConfig,
                                  final GeneralAdapter generalAdapter) throws Exception {
        super(activityConfig.getDescription(), generalAdapter);
        this.exportFileName = activityConfig.getExportFile();
        this.omitMissingValues = activityConfig.getOmitMissingValues();
        this.omitEmptyTimeSeries = activityConfig.getOmitEmptyTimeSeries();
        this.ignoreRunPeriod = activityConfig.getIgnoreRunPeriod();
        // The schema allows several timeSeriesSets elements; their sets are exported together.
        List<TimeSeriesSetComplexType> timeSeriesSetsCastor = new ArrayList<>();
        // The sets are appended in configuration order, element by element.
        for (TimeSeriesSetsWithConstraintsAndZLayerComplexType sets : activityConfig.getTimeSeriesSets())
            timeSeriesSetsCastor.addAll(java.util.Arrays.asList(sets.getTimeSeriesSet()));
        // All gathered sets share the workflow's time step time zone.
        this.timeSeriesSets = TimeSeriesSet.createFromCastor(timeSeriesSetsCastor.toArray(new TimeSeriesSetComplexType[0]), generalAdapter.getRegionConfig(), generalAdapter.getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());
        int n = timeSeriesSets.size();
        for (int i = 0; i < n; i++) {
            final TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            // The first non-grid set aborts construction.
            if (timeSeriesSet.getValueType() != TimeSeriesValueType.GRID)
                throw new GeneralAdapterException("Only grids can be exported to pi netcdf");
            // Without its own relative period, a set is accepted only when a state loop time step
            // is defined.
            if (!timeSeriesSet.isPeriodDefined() && !generalAdapter.isStateLoopTimeStepDefined())
                throw new GeneralAdapterException("GA.Export.TimeSeries.Failed: Export of time series failed. \nCan not export time series without relative view/forecast period.");
        }
    }

    @Override
    public boolean isRunEnsembleMemberLoopRequired() {
        // This activity never asks for a per-ensemble-member loop, whatever the export file name
        // contains.
        return false;
    }

    @Override
    public File getExportFile() {
        return getGeneralAdapter().resolveExportFile(exportFileName);
    }

    @Override
    public FileType getExportFileType() {
        return FileType.NETCDF;
    }

    @Override
    public void run() throws Exception {
        final File exportFile = getExportFile();
        // The parent directory is created first so a nested export path can be written.
        getGeneralAdapter().ensureDirExists(exportFile.getParentFile());
        // No forecast selection period is applied to this export.
        final Period forecastSelectionPeriod = null;
        // Missing values and empty series are dropped only when the configuration asks for it.
        final TimeSeriesContent content = getGeneralAdapter().createTimeSeriesContent(timeSeriesSets, omitMissingValues, omitEmptyTimeSeries, forecastSelectionPeriod, ignoreRunPeriod);
        final NetcdfTimeSeriesGridSerializer netcdfTimeSeriesGridSerializer = new NetcdfTimeSeriesGridSerializer();
        netcdfTimeSeriesGridSerializer.serialize(content, exportFile);
    }

    @Override
    public TimeSeriesSets getTimeSeriesSets() {
        return timeSeriesSets;
    }

    @Override
    public String toString() {
        final List<Object> res = new ArrayList<Object>(4);
        res.add("ExportPiNetCdfActivity:");
        res.add(getExportFile());
        // The parent's string form is appended after the resolved export file.
        res.add(super.toString());
        return TextUtils.join(res.toArray(), ' ');
    }

}
