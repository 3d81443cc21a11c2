/*
 * Reads the configured time series sets through the general adapter and writes them to a single
 * NetCDF file. The constructor resolves each configured group of sets against its location
 * constraints and records an optional z-layer parameter for the parameters in that group. It also
 * checks that every set is a grid or scalar series with a period, unless the adapter defines a
 * state loop. run() either recycles an existing export file or reads the series, optionally checks
 * for missing values, updates the run period, builds export content and passes it to a NetCDF
 * serializer configured with format properties and metadata.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.castor.ExportNetcdfActivityComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetsWithConstraintsAndZLayerComplexType;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.ExportMetadata;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.ConstraintUtils;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSetsProvider;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesExportContent;
import nl.ixvodex.netcdf.NetcdfTimeSeriesSerializer;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class ExportNetcdfActivity extends ExportActivity implements TimeSeriesSetsProvider {
    private final TimeSeriesSets timeSeriesSets;
    private final boolean exportZLayers;
    /**
     * Maps each exported parameter to the z-layer parameter declared on its group. putIfAbsent
     * means the first group that lists a parameter decides its z-layer parameter.
     */
    private final Map<Parameter, Parameter> zLayerParametersMap;
    private final boolean ensembleDependent;
    private final boolean omitMissingValues;
    private final boolean omitEmptyTimeSeries;
    private final boolean omitEmptyFiles;
    private final String exportFileName;
    private final boolean ignoreRunPeriod;
    private final boolean checkMissing;
    /**
     * Stays null until run reads time series. A recycled run on an instance that has not yet read
     * data passes this null to updateRunPeriod.
     */
    private Period runPeriod = null;
    private final String netcdfFormat;

    public ExportNetcdfActivity(ExportNetcdfActivityComplexType activity, GeneralAdapter generalAdapter) throws Exception {
        super(activity.getDescription(), generalAdapter);
        this.exportFileName = activity.getExportFile();
        this.exportZLayers = activity.getExportZLayers();
        this.omitMissingValues = activity.getOmitMissingValues();
        this.omitEmptyTimeSeries = activity.getOmitEmptyTimeSeries();
        this.omitEmptyFiles = activity.getOmitEmptyFiles();
        this.ignoreRunPeriod = activity.getIgnoreRunPeriod();
        // Enabled only when the element is present and also set to true.
        this.checkMissing = activity.hasCheckMissing() && activity.getCheckMissing();
        // Falls back to "netcdf3" when no format is configured. Otherwise the enum's string form
        // is later passed to the serializer as netCDFWriteFormat.
        this.netcdfFormat = activity.getNetcdfFormat() == null ? "netcdf3" : activity.getNetcdfFormat().toString();

        final TaskProperties taskProperties = generalAdapter.getTaskRunDescriptor().getTaskDescriptor().getTaskProperties();
        final RegionConfig regionConfig = generalAdapter.getRegionConfig();
        final AttributeDefs attributeDefs = regionConfig.getAttributeDefs();
        final RegionLocations regionLocations = regionConfig.getLocations();
        final boolean allowLocationSelection = activity.getAllowLocationSelection();
        final boolean ignoreNotExistingLocationSets = activity.getIgnoreNonExistingLocationSets();

        ArrayBuilder<TimeSeriesSets> timeSeriesSetsArrayBuilder = TimeSeriesSets.clasz.newArrayBuilder();
        // Must exist before parseTimeSeriesSets is called, because that method fills it.
        zLayerParametersMap = new HashMap<Parameter, Parameter>();
        parseTimeSeriesSets(generalAdapter, taskProperties, regionConfig, attributeDefs, regionLocations, activity.getTimeSeriesSets(), allowLocationSelection, ignoreNotExistingLocationSets, timeSeriesSetsArrayBuilder);
        this.timeSeriesSets = new TimeSeriesSets(timeSeriesSetsArrayBuilder.build());

        // A single set whose ensemble selection is anything other than ONLY_MAIN makes the whole
        // activity ensemble dependent, which turns off recycling in run. The same loop throws on
        // the first set that is not a grid or scalar series, or that has no period while the
        // adapter has no state loop.
        boolean isEnsembleDependent = false;
        for (int i = 0, n = timeSeriesSets.size(); i < n; i++) {
            TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            if (timeSeriesSet.getEnsembleSelection() != EnsembleSelection.ONLY_MAIN)
                isEnsembleDependent = true;
            if (!(timeSeriesSet.getValueType() == TimeSeriesValueType.GRID || timeSeriesSet.getValueType() == TimeSeriesValueType.SCALAR))
                throw new GeneralAdapterException("Only grids and scalar timeseries can be exported to pi netcdf");
            if (!timeSeriesSet.isPeriodDefined() && !generalAdapter.isStateLoopDefined()) {
                throw new GeneralAdapterException("GA.Export.TimeSeries.Failed: Export of time series failed. \nCan not export time series without relative view/forecast period.");
            }

        }
        ensembleDependent = isEnsembleDependent;
    }

    private void parseTimeSeriesSets(GeneralAdapter generalAdapter, TaskProperties taskProperties, RegionConfig regionConfig, AttributeDefs attributeDefs, RegionLocations regionLocations, TimeSeriesSetsWithConstraintsAndZLayerComplexType[] twzList, boolean allowLocationSelection, boolean ignoreNotExistingLocationSets, ArrayBuilder<TimeSeriesSets> timeSeriesSetsArrayBuilder) throws Exception {
        for (TimeSeriesSetsWithConstraintsAndZLayerComplexType twz : twzList) {
            // Turns the group's location constraints into a constraint and resolves the group's
            // sets with it. A null result adds nothing and also skips that group's z parameter.
            TimeSeriesSets timeSeriesSets = GeneralAdapterUtils.getTimeSeriesSets(generalAdapter, taskProperties, ConstraintUtils.createAllValidConstraintFromCastor(attributeDefs, regionLocations.getRelations(), twz.getLocationConstraints(), generalAdapter.getConfigFile().getBareName(), RegionConfigType.LOCATION_SETS, ConfigFile.NONE), regionLocations, allowLocationSelection, ignoreNotExistingLocationSets, twz.getTimeSeriesSet());
            if (timeSeriesSets != null) {
                timeSeriesSetsArrayBuilder.add(timeSeriesSets);
                final String zParameterId = twz.getZParameter();
                if (zParameterId != null) {
                    // Throws with a config-file message naming the id when the z parameter is not
                    // among the region's parameters.
                    Parameter zLayerParameter = ObjectUtils.requireNonNull(regionConfig.getParameters().get(zParameterId), generalAdapter.getConfigFile().message("%s not defined", zParameterId));
                    timeSeriesSets.forEach(set -> zLayerParametersMap.putIfAbsent(set.getParameter(), zLayerParameter));
                }
            }
        }
    }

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
        // Creates the parent directory before either branch, so both recycling and serializing
        // find it in place.
        generalAdapter.ensureDirExists(exportFile.getParentFile());

        // Recycle
        if (!ensembleDependent && generalAdapter.recycle(exportFile)) {
            // A recycled file skips reading entirely. The last computed run period, possibly null,
            // is applied again unless the run period is ignored.
            if (!ignoreRunPeriod) generalAdapter.updateRunPeriod(runPeriod);
            return;
        }

        // The omit flags are applied while reading, so a series that loses all its values can make
        // the result empty.
        TimeSeriesArrays timeSeriesArrays = generalAdapter.readTimeSeries(timeSeriesSets, omitMissingValues, omitEmptyTimeSeries, null, false);

        // With omitEmptyFiles set and nothing read, the method returns before writing a file and
        // without updating the run period.
        if (omitEmptyFiles && timeSeriesArrays.isEmpty()) {
            return;
        }

        if (checkMissing) GeneralAdapter.checkForMissingValues(timeSeriesArrays);

         // Update run period
        if (!ignoreRunPeriod) {
            // The period derived from the data read is stored in the field, so a later recycled
            // run reports the same period.
            runPeriod = generalAdapter.getRunPeriod(timeSeriesArrays, omitMissingValues);
            generalAdapter.updateRunPeriod(runPeriod);
        }

        // The z-layer map is passed here, so the export content links each parameter to its
        // z-layer parameter.
        TimeSeriesExportContent exportContent = generalAdapter.createTimeSeriesContent(timeSeriesArrays, omitMissingValues, zLayerParametersMap);

        // One export type string is derived from the sets and the exportZLayers flag. It is used
        // both to build the serializer and in the export metadata.
        String exportType = GeneralAdapterUtils.determineExportType(timeSeriesSets, exportZLayers);
        NetcdfTimeSeriesSerializer netcdfTimeSeriesSerializer = new NetcdfTimeSeriesSerializer(exportType);
        Properties.Builder builder = new Properties.Builder();
        builder.addString("netCDFWriteFormat", netcdfFormat);
        netcdfTimeSeriesSerializer.setProperties(builder.build());

        // The cold state time of the active branch for this task run, module instance and ensemble
        // becomes part of the file's metadata.
        long activeBranchColdStateTime = generalAdapter.getDataStore().getStates().getActiveBranchColdStateTime(generalAdapter.getTaskRunDescriptor(), generalAdapter.getModuleInstanceDescriptor(), generalAdapter.getEnsemble());
        netcdfTimeSeriesSerializer.setMetadata(new ExportMetadata(exportType, generalAdapter.getTimeZone(), generalAdapter.getTaskRunDescriptor(), generalAdapter.getModuleInstanceDescriptor(), activeBranchColdStateTime));

        netcdfTimeSeriesSerializer.serialize(exportContent, exportFile);
    }

    @Override
    public TimeSeriesSets getTimeSeriesSets() {
        return timeSeriesSets;
    }

    @Override
    public String toString() {
        // Joins the label, the resolved export file and the superclass string with single spaces.
        List<Object> s = new ArrayList<Object>(4);
        s.add("ExportNetcdfActivity:");
        s.add(getExportFile());
        s.add(super.toString());
        return TextUtils.join(s, ' ');
    }
}
