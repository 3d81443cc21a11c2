/*
 * Exports the grid and scalar time series of the configured time series sets to a single NetCDF
 * file. The constructor resolves and checks the sets once, and run then reads the series,
 * optionally checks them for missing values and widens the adapter's run period, builds the
 * content and hands it to a NetCDF serializer together with model, workflow and user metadata.
 * When the adapter can recycle an existing export file and no ensemble selection is involved,
 * nothing is rewritten and only the run period is brought up to date. The run period found is kept
 * in a field so a later recycled run can reuse it.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.ExportNetcdfActivityComplexType;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.ExportMetadata;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSetsProvider;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.netcdf.NetcdfTimeSeriesSerializer;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesContent;

public class ExportNetcdfActivity
    extends ExportActivity
    implements TimeSeriesSetsProvider
{
    /**
     * Resolved and checked once in the constructor; every call to run reads from these same sets,
     * and getTimeSeriesSets hands them to callers.
     */
    private final TimeSeriesSets timeSeriesSets;
    private final boolean exportZLayers;
    /**
     * True when any set selects more than the main ensemble member; such exports are always
     * rewritten in run and never recycled.
     */
    private final boolean ensembleDependent;
    private final String exportFileName;
    private final boolean omitMissingValues;
    private final boolean omitEmptyTimeSeries;
    private final boolean ignoreRunPeriod;
    private final boolean checkMissing;
    private final String netcdfFormat;
    /**
     * Mutable and kept between calls to run, so that a run whose file is recycled can report the
     * period found earlier instead of reading the series again.
     */
    private Period runPeriod = null;

    public ExportNetcdfActivity(final ExportNetcdfActivityComplexType c, final GeneralAdapter generalAdapter) throws Exception {
        super(c.getDescription(), generalAdapter);

        this.exportFileName = c.getExportFile();
        this.exportZLayers = c.getExportZLayers();
        this.omitMissingValues = c.getOmitMissingValues();
        this.omitEmptyTimeSeries = c.getOmitEmptyTimeSeries();
        this.ignoreRunPeriod = c.getIgnoreRunPeriod();
        // Only true when the element is present and set to true; an absent element means no
        // missing-value check.
        this.checkMissing = c.hasCheckMissing() && c.getCheckMissing();
        // Passed to the serializer as its netCDFWriteFormat property; an unset format falls back
        // to netcdf3.
        this.netcdfFormat = c.getNetcdfFormat() == null ? "netcdf3" : c.getNetcdfFormat().toString();

        final TaskProperties taskProperties = generalAdapter.getTaskRunDescriptor().getTaskDescriptor().getTaskProperties();
        final RegionConfig regionConfig = generalAdapter.getRegionConfig();

        timeSeriesSets = GeneralAdapterUtils.determineTimeSeriesSetsForExport(generalAdapter, taskProperties, regionConfig.getAttributeDefs(), regionConfig.getLocations(), c.getTimeSeriesSets(), c.getAllowLocationSelection(), c.getIgnoreNonExistingLocationSets());

        boolean ensembleSelection = false;
        // Each set must be a grid or scalar series and must have its own relative period unless
        // the adapter runs a state loop; the first set that fails aborts construction.
        for (int i = 0, size = timeSeriesSets.size(); i < size; i++) {
            final TimeSeriesSet tsSet = timeSeriesSets.get(i);
            if (tsSet.getEnsembleSelection() != EnsembleSelection.ONLY_MAIN) ensembleSelection = true;
            if (tsSet.getValueType() != TimeSeriesValueType.GRID && tsSet.getValueType() != TimeSeriesValueType.SCALAR) {
                throw new GeneralAdapterException("Only grids and scalar timeseries can be exported to pi netcdf");
            }
            if (!tsSet.isPeriodDefined() && !generalAdapter.isStateLoopDefined()) {
                throw new GeneralAdapterException("GA.Export.TimeSeries.Failed: Export of time series failed. \n" +
                    "Can not export time series without relative view/forecast period.");
            }
        }
        this.ensembleDependent = ensembleSelection;
    }

    /**
     * Never asks for the adapter's per-member loop; sets with an ensemble selection instead make
     * run skip recycling.
     */
    public boolean isRunEnsembleMemberLoopRequired() {
        return false;
    }

    @Override
    public File getExportFile() {
        return getGeneralAdapter().resolveExportFile(exportFileName);
    }

    public FileType getExportFileType() {
        return FileType.NETCDF;
    }

    public void run() throws Exception {
        final File exportFile = getExportFile();
        final GeneralAdapter generalAdapter = getGeneralAdapter();
        generalAdapter.ensureDirExists(exportFile.getParentFile());

        // The file is written when the sets depend on the ensemble or when recycle returns false;
        // otherwise only the run-period branch below runs.
        if (ensembleDependent || !generalAdapter.recycle(exportFile)) {
            final TimeSeriesArrays timeSeriesArrays = generalAdapter.readTimeSeries(timeSeriesSets, omitMissingValues, omitEmptyTimeSeries, null, false);

            if (checkMissing) {
                GeneralAdapter.checkForMissingValues(timeSeriesArrays);
            }

            // With ignoreRunPeriod set, this export has no effect on the adapter's run period.
            if (!ignoreRunPeriod) {
                runPeriod = generalAdapter.getRunPeriod(timeSeriesArrays, omitMissingValues);
                generalAdapter.updateRunPeriod(runPeriod);
            }

            TimeSeriesContent dataToExport = generalAdapter.createTimeSeriesContent(timeSeriesArrays, omitMissingValues);
            // The model type drives both the serializer and the metadata, and depends on the sets
            // and on whether z layers are exported.
            final String modelType = GeneralAdapterUtils.determineExportType(timeSeriesSets, exportZLayers);

            // netcdf timeseries serializer
            NetcdfTimeSeriesSerializer serializer = new NetcdfTimeSeriesSerializer(modelType);
            
            // Only the write format is passed as a property; properties must be set before
            // serialize is called.
            Properties.Builder netCdfProperties = new Properties.Builder();
            netCdfProperties.addString("netCDFWriteFormat", netcdfFormat);
            serializer.setProperties(netCdfProperties.build());

            final ModuleInstanceDescriptor moduleInstanceDescriptor = generalAdapter.getModuleInstanceDescriptor();
            final WorkflowDescriptor workflowDescriptor = generalAdapter.getTaskRunDescriptor().getRunTime().getWorkflowDescriptor();
            final TaskProperties taskProperties = generalAdapter.getTaskRunDescriptor().getTaskDescriptor().getTaskProperties();

            // set meta data write operation
            serializer.setMetadata(new ExportMetadata(
                modelType,
                generalAdapter.getTimeZone(),
                generalAdapter.getTaskRunDescriptor().getTime0(),
                moduleInstanceDescriptor.getId(),
                moduleInstanceDescriptor.getName(),
                moduleInstanceDescriptor.getDescription(),
                workflowDescriptor.getId(),
                workflowDescriptor.getName(),
                workflowDescriptor.getDescription(),
                taskProperties.getUserId()
            ));

            // Data and metadata go to the export file resolved at the start of run.
            serializer.serialize(dataToExport, exportFile);
        } else if (!ignoreRunPeriod) {
            // recycled export file: keep the previously determined run period, or take it from the series when none was determined yet
            if (runPeriod == null) runPeriod = generalAdapter.getRunPeriod(generalAdapter.readTimeSeries(timeSeriesSets, omitMissingValues, omitEmptyTimeSeries, null, false), omitMissingValues);
            generalAdapter.updateRunPeriod(runPeriod);
        }
    }

    public TimeSeriesSets getTimeSeriesSets() {
        return timeSeriesSets;
    }

    @Override
    public String toString() {
        List<Object> buf = new ArrayList<Object>(4);
        buf.add("ExportNetcdfActivity:");
        buf.add(getExportFile());
        buf.add(super.toString());
        return TextUtils.join(buf, ' ');
    }
}
