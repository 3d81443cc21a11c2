/*
 * Builds a grid export from its configuration and writes the selected grid time series to a netCDF
 * file. The constructor reads the file name and flags, and creates the time series sets in the
 * workflow's time-step time zone. It rejects any set that is not a grid, or that has no period
 * while the adapter defines no state loop. run resolves the export file and makes its parent
 * directory. Unless a set is ensemble dependent, it first tries to recycle the file, and only
 * otherwise builds the content and serializes it.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.ExportNetcdfGridActivityComplexType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSetsProvider;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.plugin.dataExport.NetcdfTimeSeriesGridSerializer;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesContent;

/**
 * Exports grid time series to a netCDF file. The time series to be exported are defined in the
 * generalAdapterRun configuration xml.
 *
 * @see nl.ixvodex.fews.system.plugin.dataExport.NetcdfTimeSeriesGridSerializer
 */
public class ExportPiNetcdfActivity extends ExportActivity implements TimeSeriesSetsProvider {

    /**
     * Created once in the constructor; run reads it, and getTimeSeriesSets returns it as the
     * provider's sets.
     */
    private final TimeSeriesSets timeSeriesSets;
    /**
     * True when any configured set has an ensemble id other than "main"; it decides whether run
     * may try recycling.
     */
    private final boolean ensembleDependent;

    private final boolean omitMissingValues;
    private final boolean omitEmptyTimeSeries;
    private final String exportFileName;
    private final boolean ignoreRunPeriod;
    
    public ExportPiNetcdfActivity(final ExportNetcdfGridActivityComplexType activityConfig, final GeneralAdapter generalAdapter)
            throws Exception {
        super(activityConfig.getDescription(), generalAdapter);
        this.exportFileName = activityConfig.getExportFile();
        this.omitMissingValues = activityConfig.getOmitMissingValues();
        this.omitEmptyTimeSeries = activityConfig.getOmitEmptyTimeSeries();
        this.ignoreRunPeriod = activityConfig.getIgnoreRunPeriod();
        final TimeZone workflowTimeZone = generalAdapter.getTaskRunDescriptor().getRunTime().getWorkflowDescriptor().getTimeStepTimeZone();
        this.timeSeriesSets = TimeSeriesSet.createFromCastor(activityConfig.getTimeSeriesSets().getTimeSeriesSet(), generalAdapter.getRegionConfig(), workflowTimeZone);

        // Worked case: sets with ensemble ids "main" and "EPS" give true; sets that all use "main"
        // give false.
        boolean ensembleDependent = false;
        for (int i = 0, n = timeSeriesSets.size(); i < n; i++) {
            final TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            if (!TextUtils.equals(timeSeriesSet.getEnsembleId(), "main"))
                ensembleDependent = true;

            // The first non-grid set throws, so a partly valid configuration still fails
            // construction.
            if (timeSeriesSet.getValueType() != TimeSeriesValueType.GRID)
                throw new GeneralAdapterException("Only grids can be exported to pi netcdf");

            // A set with no period is accepted only when the adapter has a state loop defined.
            if (!timeSeriesSet.isPeriodDefined()) {				
				if(!generalAdapter.isStateLoopDefined())
					throw new GeneralAdapterException("GA.Export.TimeSeries.Failed: Export of time series failed. \nCan not export time " +
												  "series without relative view/forecast period.");
			}

        }
        this.ensembleDependent = ensembleDependent;
    }

    @Override
    public boolean isRunEnsembleMemberLoopRequired() {
        // Always false, whatever ensembleDependent holds; the sets carry their own ensemble ids.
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
        final GeneralAdapter ga = getGeneralAdapter();
        // The parent directory is made before recycling or serializing, so either path has a place
        // to write.
        ga.ensureDirExists(exportFile.getParentFile());

        if (!ensembleDependent) {
            // A true result ends the run without building content or writing the file.
            final boolean successful = ga.recycle(exportFile);
            if (successful) return;
        }

        // Passed as null on purpose; only ignoreRunPeriod and each set's own period shape the
        // selection.
        final Period forecastSelectionPeriod = null;
        final TimeSeriesContent content = ga.createTimeSeriesContent(
        		timeSeriesSets,
				omitMissingValues,
				this.omitEmptyTimeSeries,
				forecastSelectionPeriod,
				this.ignoreRunPeriod,
				false,
				false);

		NetcdfTimeSeriesGridSerializer netcdfTimeSeriesGridSerializer = new NetcdfTimeSeriesGridSerializer();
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
        res.add(super.toString());
        return TextUtils.join(res, ' ');
    }
}
