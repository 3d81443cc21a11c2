/*
 * Exports configured time series sets, grids or scalars, to one NetCDF file. The constructor
 * resolves every configured set through GeneralAdapterUtils, including location constraints. It
 * records which parameters have a z-layer parameter and rejects sets whose value type or period
 * cannot be exported. run reuses an existing output when the adapter's recycle call allows it and
 * no set depends on ensembles. Otherwise it reads the series, optionally checks for missing values
 * and updates the adapter's run period. It then builds the export content and writes it with a
 * NetcdfTimeSeriesSerializer set up with format, datum and run metadata.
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
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesExportContent;
import nl.ixvodex.netcdf.NetcdfTimeSeriesSerializer;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoDatumConsumer;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class ExportNetcdfActivity extends ExportActivity implements TimeSeriesSetsProvider {

    private final TimeSeriesSets timeSeriesSets;
    private final boolean exportZLayers;
    /**
     * Maps each exported parameter to the parameter describing its z layers. It is filled while
     * parsing the sets and passed on to createTimeSeriesContent in run.
     */
    private final Map<Parameter, Parameter> zLayerParametersMap;
    /**
     * True when any set selects more than the main ensemble. run then always rewrites the file
     * instead of recycling it.
     */
    private final boolean ensembleDependent;
    private final boolean omitMissingValues;
    private final boolean omitEmptyTimeSeries;
    private final boolean omitEmptyFiles;
    private final String exportFileName;
    private final boolean ignoreRunPeriod;
    private final boolean checkMissing;
    private final GeoDatum geoDatum;
    /**
     * The only mutable field. It keeps the run period computed by the last full run of this
     * instance and is handed to the adapter again when a later run recycles the file.
     */
    private Period runPeriod = null;
    private final String netcdfFormat;

    public ExportNetcdfActivity(final ExportNetcdfActivityComplexType complexType, final GeneralAdapter generalAdapter)
            throws Exception
    {
        super(complexType.getDescription(), generalAdapter);
        exportFileName = complexType.getExportFile();
        final TimeSeriesSetsWithConstraintsAndZLayerComplexType[] timeSeriesSetsType = complexType.getTimeSeriesSets();
        exportZLayers = complexType.getExportZLayers();
        omitMissingValues = complexType.getOmitMissingValues();
        omitEmptyTimeSeries = complexType.getOmitEmptyTimeSeries();
        omitEmptyFiles = complexType.getOmitEmptyFiles();
        ignoreRunPeriod = complexType.getIgnoreRunPeriod();
        // Missing-value checking is enabled only when the element is present and true.
        checkMissing = complexType.hasCheckMissing() && complexType.getCheckMissing();
        // With no format configured, "netcdf3" is passed to the serializer as its write format.
        netcdfFormat = complexType.getNetcdfFormat() == null ? "netcdf3" : complexType.getNetcdfFormat().toString();
        // If no datum is configured, or GeoDatum.get finds none, the field stays null and run
        // passes no datum to the serializer.
        geoDatum = complexType.getGeoDatum() == null ? null : GeoDatum.get(complexType.getGeoDatum());

        final TaskRunDescriptor descriptor = generalAdapter.getTaskRunDescriptor();
        final TaskProperties properties = descriptor.getTaskDescriptor().getTaskProperties();
        final RegionConfig regionConfig = generalAdapter.getRegionConfig();
        final AttributeDefs attributeDefs = regionConfig.getAttributeDefs();
        final RegionLocations locations = regionConfig.getLocations();
        final boolean allowLocationSelection = complexType.getAllowLocationSelection();
        final boolean ignoreNonExistingLocationSets = complexType.getIgnoreNonExistingLocationSets();
        final ArrayBuilder<TimeSeriesSets> tssListBuilder = TimeSeriesSets.clasz.newArrayBuilder();

        // The map must exist before parseTimeSeriesSets runs, because that method fills it.
        zLayerParametersMap = new HashMap<Parameter, Parameter>();
        parseTimeSeriesSets(
                generalAdapter,
                properties,
                regionConfig,
                attributeDefs,
                locations,
                timeSeriesSetsType,
                allowLocationSelection,
                ignoreNonExistingLocationSets,
                tssListBuilder);

        // The sets resolved from all configuration entries are merged into one collection, which
        // is read and validated as a whole.
        timeSeriesSets = new TimeSeriesSets(tssListBuilder.build());

        //check on ensembles, onlymain or not
        boolean ensembleDependent = false;
        for (int i = 0, n = timeSeriesSets.size(); i < n; i++) {
            final TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);

            // A single set that is not ONLY_MAIN is enough to mark the whole activity as ensemble
            // dependent.
            if (timeSeriesSet.getEnsembleSelection() != EnsembleSelection.ONLY_MAIN)
                ensembleDependent = true;

            final TimeSeriesValueType valueType = timeSeriesSet.getValueType();
            // The check runs for each set at construction time, so an unsupported value type stops
            // configuration loading rather than the export.
            if (valueType != TimeSeriesValueType.GRID && valueType != TimeSeriesValueType.SCALAR)
                throw new GeneralAdapterException("Only grids and scalar timeseries can be exported to pi netcdf");

            boolean timeSeriesSetPeriodDefined = timeSeriesSet.isPeriodDefined();
            boolean hasStateLoop = generalAdapter.isStateLoopDefined();
            // A set without a relative period is only allowed when the adapter defines a state
            // loop, which can then supply the period.
            if (!timeSeriesSetPeriodDefined && !hasStateLoop)
                throw new GeneralAdapterException("GA.Export.TimeSeries.Failed: Export of time series failed. \nCan not export time series without relative view/forecast period.");
        }
        this.ensembleDependent = ensembleDependent;
    }

    /* private helper methods */
    private void parseTimeSeriesSets(GeneralAdapter generalAdapter, 
            TaskProperties properties,
            RegionConfig regionConfig, 
            AttributeDefs attributeDefs, RegionLocations locations, 
            TimeSeriesSetsWithConstraintsAndZLayerComplexType[] timeSeriesSetsType,
            boolean allowLocationSelection, 
            boolean ignoreNonExistingLocationSets, ArrayBuilder<TimeSeriesSets> tssListBuilder)
            throws Exception {
        for (final TimeSeriesSetsWithConstraintsAndZLayerComplexType type : timeSeriesSetsType) {
            // Each configuration entry is resolved with its own location constraints. Entries that
            // resolve to null are skipped and add nothing to the export or to the z-layer map.
            final TimeSeriesSets tss = GeneralAdapterUtils.getTimeSeriesSets(generalAdapter, properties, 
                    ConstraintUtils.createAllValidConstraintFromCastor(attributeDefs, 
                    locations.getRelations(), type.getLocationConstraints(), generalAdapter.getConfigFile().getBareName(), RegionConfigType.LOCATION_SETS, ConfigFile.NONE),
                    locations, allowLocationSelection, ignoreNonExistingLocationSets, type.getTimeSeriesSet());
            if (tss == null)
                continue;
            tssListBuilder.add(tss);
            // Now check for ZLayerParameter and populate Map
            final String zParameterId = type.getZParameter();
            if (zParameterId != null) {
                // A configured z parameter id must exist in the region's parameters. Otherwise
                // construction fails with a message naming the id.
                final Parameter zParameter = ObjectUtils.requireNonNull(regionConfig.getParameters().get(zParameterId), generalAdapter.getConfigFile().message("%s not defined", zParameterId));
                // putIfAbsent keeps the first mapping. If a parameter appears in two entries with
                // z parameters A and then B, A is used.
                tss.forEach(t -> zLayerParametersMap.putIfAbsent(t.getParameter(), zParameter));
            }
        }
    }

/* ExportActivity methods*/
    @Override
    public boolean isRunEnsembleMemberLoopRequired() {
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
        final File out = getExportFile();
        final GeneralAdapter generalAdapter = getGeneralAdapter();
        generalAdapter.ensureDirExists(out.getParentFile());
        // A recycled output means no new file is written. Ensemble-dependent exports skip this
        // shortcut because their content differs per member.
        if (!ensembleDependent && generalAdapter.recycle(out)) {
            if (!ignoreRunPeriod) {
                // On recycling, the adapter receives the period kept from this instance's last
                // full run, which is null if none happened yet.
                generalAdapter.updateRunPeriod(runPeriod);
            }
            return;
        }

        final TimeSeriesArrays arrays =
            generalAdapter.readTimeSeries(timeSeriesSets, omitMissingValues, omitEmptyTimeSeries, null, false);
        // With omitEmptyFiles, an empty read produces no file at all, and the run period is left
        // unchanged.
        if (omitEmptyFiles && arrays.isEmpty())
            return;

        if (checkMissing) {
            // The missing-value check runs on the arrays as read, before the run period is derived
            // or content is built.
            GeneralAdapter.checkForMissingValues(arrays);
        }

        if (!ignoreRunPeriod) {
        	// The run period is derived from the read arrays. It is also stored in the field so a
        	// later recycled run can report it.
        	runPeriod = generalAdapter.getRunPeriod(arrays, omitMissingValues);
        	generalAdapter.updateRunPeriod(runPeriod);
        }
        final TimeSeriesExportContent content = generalAdapter.createTimeSeriesContent(
                arrays,
                omitMissingValues,
                zLayerParametersMap);
        // The export type depends on the sets and on the z-layer flag. It configures the
        // serializer and is repeated in the metadata.
        final String exportType = GeneralAdapterUtils.determineExportType(timeSeriesSets, exportZLayers);
        final NetcdfTimeSeriesSerializer serializer = new NetcdfTimeSeriesSerializer(exportType);
        // A datum is only passed on when one is configured and the serializer accepts one.
        if (geoDatum != null && serializer instanceof GeoDatumConsumer)
            ((GeoDatumConsumer) serializer).setGeoDatum(geoDatum);
        // The configured or default NetCDF format reaches the serializer as the
        // "netCDFWriteFormat" property.
        Properties properties = new Properties.Builder().addString("netCDFWriteFormat", netcdfFormat).build();
        serializer.setProperties(properties);
        final long activeBranchColdStateTime =
                generalAdapter.getDataStore().getStates().getActiveBranchColdStateTime(
                    generalAdapter.getTaskRunDescriptor(),
                    generalAdapter.getModuleInstanceDescriptor(),
                    generalAdapter.getEnsemble());
        serializer.setMetadata(new ExportMetadata(
                exportType,
                generalAdapter.getTimeZone(),
                generalAdapter.getTaskRunDescriptor(),
                generalAdapter.getModuleInstanceDescriptor(),
                activeBranchColdStateTime));
        serializer.serialize(content, out);
    }
    
    @Override
    public TimeSeriesSets getTimeSeriesSets() {
        return timeSeriesSets;
    }

/* overrides */
    @Override
    public String toString() {
        final List<String> strings = new ArrayList<String>(4);
        strings.add("ExportNetcdfActivity:");
        strings.add(getExportFile().toString());
        // The parent's description follows the export file, all joined by single spaces.
        strings.add(super.toString());
        return TextUtils.join(strings, ' ');
    }
}
