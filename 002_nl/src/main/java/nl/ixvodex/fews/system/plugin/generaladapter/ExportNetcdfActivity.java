/*
 * Writes grid or scalar time series to a NetCDF file. The constructor reads the export flags,
 * resolves the configured time series sets, rejects sets that cannot be exported, and notes
 * whether any set selects more than the main ensemble member. run() either reuses an existing file
 * through the adapter's recycle check or reads the series, optionally checks them for missing
 * values, updates the run period, and serializes them with run metadata. The runPeriod field
 * carries the period computed by a full run over to later recycled runs.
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
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesContent;

public class ExportNetcdfActivity extends ExportActivity implements TimeSeriesSetsProvider {

    private final TimeSeriesSets timeSeriesSets;
    private final boolean exportZLayers;
    private final boolean ensembleDependent;
    private final boolean omitMissingValues;
    private final boolean omitEmptyTimeSeries;
    private final String exportFileName;
    private final boolean ignoreRunPeriod;
    private final boolean checkMissing;

    /**
     * Period taken from the data of the last full export. It stays null until run() computes it,
     * and the recycle path pushes it back to the adapter without recomputing it.
     */
    private Period runPeriod = null;

    public ExportNetcdfActivity(final ExportNetcdfActivityComplexType exportActivityConfig, final GeneralAdapter generalAdapter) throws Exception {
        super(exportActivityConfig.getDescription(),generalAdapter);

        exportFileName = exportActivityConfig.getExportFile();
        exportZLayers = exportActivityConfig.getExportZLayers();
        omitMissingValues = exportActivityConfig.getOmitMissingValues();
        omitEmptyTimeSeries = exportActivityConfig.getOmitEmptyTimeSeries();
        ignoreRunPeriod = exportActivityConfig.getIgnoreRunPeriod();
        // A missing checkMissing element counts as false, so the check only runs when the config
        // both has the element and sets it to true.
        checkMissing = exportActivityConfig.hasCheckMissing() && exportActivityConfig.getCheckMissing();

        final TaskProperties taskProperties = generalAdapter.getTaskRunDescriptor().getTaskDescriptor().getTaskProperties();
        final RegionConfig regionConfig = generalAdapter.getRegionConfig();
        // Resolves the configured sets against the task properties and the region's attribute
        // definitions and locations, passing through the location-selection and
        // ignore-non-existing-location-set options.
        timeSeriesSets = GeneralAdapterUtils.determineTimeSeriesSetsForExport(
                generalAdapter,
                taskProperties,
                regionConfig.getAttributeDefs(),
                regionConfig.getLocations(),
                exportActivityConfig.getTimeSeriesSets(),
                exportActivityConfig.getAllowLocationSelection(),
                exportActivityConfig.getIgnoreNonExistingLocationSets());
        // Any set whose ensemble selection is not ONLY_MAIN makes the whole export ensemble
        // dependent. For example, one ONLY_MAIN set plus one other set gives true. That value
        // turns off recycling in run().
        boolean anyEnsembleSelection = false;
        for (int i=0; i<timeSeriesSets.size(); ++i) {
            final TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            if(timeSeriesSet.getEnsembleSelection() != EnsembleSelection.ONLY_MAIN) {
                anyEnsembleSelection = true;
            }

            // The first set that is neither GRID nor SCALAR aborts construction, so an activity is
            // never built for a mix that includes other value types.
            if(timeSeriesSet.getValueType() != TimeSeriesValueType.GRID && timeSeriesSet.getValueType() != TimeSeriesValueType.SCALAR) {
                throw new GeneralAdapterException(
                    "Only grids and scalar timeseries can be exported to pi netcdf");
            }

            // A set with no period of its own is accepted only when the adapter defines a state
            // loop.
            if(!timeSeriesSet.isPeriodDefined() && !generalAdapter.isStateLoopDefined()) {
                throw new GeneralAdapterException("GA.Export.TimeSeries.Failed: Export of time series failed. \n" +
                    "Can not export time series without relative view/forecast period.");
            }

        }
        this.ensembleDependent = anyEnsembleSelection;
    }

    /**
     * Always false, so the activity runs once per run whether or not ensembleDependent is set.
     */
    public boolean isRunEnsembleMemberLoopRequired() {
        return false;
    }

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

        // Recycling is tried only for exports that are not ensemble dependent. When recycle
        // reports true, nothing is read or written. Unless ignoreRunPeriod is set, the adapter
        // still gets the stored runPeriod, which is null if no full run has happened yet.
        if(!ensembleDependent && generalAdapter.recycle(exportFile)) {
            if(!ignoreRunPeriod) {
                generalAdapter.updateRunPeriod(runPeriod);
            }
            return;
        }

        // Read time series data
        final TimeSeriesArrays timeSeriesArrays = generalAdapter.readTimeSeries(timeSeriesSets, omitMissingValues, omitEmptyTimeSeries, null, false);

        // This runs before the run period is updated, so if the check throws, the adapter's run
        // period is left unchanged.
        if (checkMissing) {
            GeneralAdapter.checkForMissingValues(timeSeriesArrays);
        }

        // Update run-period if requested to do so
        if(!ignoreRunPeriod) {
            // Kept in the field so that a later recycled run can report the same period.
            runPeriod = generalAdapter.getRunPeriod(timeSeriesArrays, omitMissingValues);
            generalAdapter.updateRunPeriod(runPeriod);
        }

        // Create TimeSeriesContent
        final TimeSeriesContent timeSeriesContent = generalAdapter.createTimeSeriesContent(timeSeriesArrays, omitMissingValues);

        // The same export type string configures the serializer and goes into the metadata, so the
        // two match.
        final String exportType = GeneralAdapterUtils.determineExportType(timeSeriesSets, exportZLayers);
        final NetcdfTimeSeriesSerializer serializer = new NetcdfTimeSeriesSerializer(exportType);
        final ModuleInstanceDescriptor moduleInstanceDescriptor = generalAdapter.getModuleInstanceDescriptor();
        final WorkflowDescriptor workflowDescriptor = generalAdapter.getTaskRunDescriptor().getRunTime().getWorkflowDescriptor();
        final TaskProperties taskProperties = generalAdapter.getTaskRunDescriptor().getTaskDescriptor().getTaskProperties();
        final ExportMetadata exportNetcdfMetaData =  new ExportMetadata(
            exportType,
            generalAdapter.getTimeZone(),
            generalAdapter.getTaskRunDescriptor().getTime0(),
            moduleInstanceDescriptor.getId(),
            moduleInstanceDescriptor.getName(),
            moduleInstanceDescriptor.getDescription(),
            workflowDescriptor.getId(),
            workflowDescriptor.getName(),
            workflowDescriptor.getDescription(),
            taskProperties.getUserId()
        );
        // The metadata must be set before serialize() so it is written into the file.
        serializer.setMetadata(exportNetcdfMetaData);
        serializer.serialize(timeSeriesContent, exportFile);
    }

    @Override
    public TimeSeriesSets getTimeSeriesSets() {
        return timeSeriesSets;
    }

    @Override
    public String toString() {
        // Joins the label, the resolved export file and the superclass text with spaces. Calling
        // getExportFile() here resolves the path through the adapter again.
        final List<Object> list = new ArrayList<Object>(4);
        list.add("ExportNetcdfActivity:");
        list.add(getExportFile());
        list.add(super.toString());
        return TextUtils.join(list, ' ');
    }
}
