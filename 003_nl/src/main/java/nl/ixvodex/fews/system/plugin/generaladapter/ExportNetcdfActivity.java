/*
 * Exports scalar or grid time series to a single NetCDF file. The constructor reads the options
 * and builds the time series sets from each configured group with location constraints, noting the
 * z-layer parameter for each data parameter. It then checks the realization option against the
 * common array type and validates value types and periods. run() recycles an existing export file
 * when the sets are ensemble independent. Otherwise it reads the series, optionally checks for
 * missing values, updates the run period, builds content with the z-layer map and writes it with a
 * NetcdfTimeSeriesSerializer. That serializer is configured with the export type, realization
 * flag, datum, write format and metadata.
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
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoDatumConsumer;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class ExportNetcdfActivity extends ExportActivity implements TimeSeriesSetsProvider
{
    private final TimeSeriesSets timeSeriesSets;
    private final boolean exportZLayers;
    private final boolean writeRealizationDimension;
    /**
     * Maps each data parameter to the parameter that supplies its z layer. The first group that
     * names a z parameter wins, because entries are added with putIfAbsent.
     */
    private final Map<Parameter, Parameter> zLayerParametersMap;
    private final boolean ensembleDependent;
    private final boolean omitMissingValues;
    private final boolean omitEmptyTimeSeries;
    private final boolean omitEmptyFiles;
    private final String exportFileName;
    private final boolean ignoreRunPeriod;
    private final boolean checkMissing;
    private final GeoDatum geoDatum;

    /**
     * Remembered from the last run that read data, so that recycling the file can reapply it.
     */
    private Period runPeriod = null;
    private final String netcdfFormat;

    public ExportNetcdfActivity(ExportNetcdfActivityComplexType castor, GeneralAdapter generalAdapter) throws Exception
    {
        super(castor.getDescription(), generalAdapter);
        this.exportFileName = castor.getExportFile();
        this.exportZLayers = castor.getExportZLayers();
        // Defaults to true when the option is absent, while checkMissing defaults to false.
        this.writeRealizationDimension = !castor.hasWriteRealizationDimension() || castor.getWriteRealizationDimension();
        this.omitMissingValues = castor.getOmitMissingValues();
        this.omitEmptyTimeSeries = castor.getOmitEmptyTimeSeries();
        this.omitEmptyFiles = castor.getOmitEmptyFiles();
        this.ignoreRunPeriod = castor.getIgnoreRunPeriod();
        this.checkMissing = castor.hasCheckMissing() && castor.getCheckMissing();
        // Defaults to "netcdf3" when not configured; it is passed to the serializer as the
        // netCDFWriteFormat property.
        this.netcdfFormat = castor.getNetcdfFormat() == null ? "netcdf3" : castor.getNetcdfFormat().toString();
        this.geoDatum = castor.getGeoDatum() == null ? null : GeoDatum.get(castor.getGeoDatum());

        TaskProperties taskProperties = generalAdapter.getTaskRunDescriptor().getTaskDescriptor().getTaskProperties();
        RegionConfig regionConfig = generalAdapter.getRegionConfig();
        AttributeDefs attributeDefs = regionConfig.getAttributeDefs();
        RegionLocations locations = regionConfig.getLocations();
        boolean allowLocationSelection = castor.getAllowLocationSelection();
        boolean ignoreNonExistingLocationSets = castor.getIgnoreNonExistingLocationSets();

        ArrayBuilder<TimeSeriesSets> timeSeriesSetsBuilder = TimeSeriesSets.clasz.newArrayBuilder();
        zLayerParametersMap = new HashMap<>();
        parseTimeSeriesSets(generalAdapter, taskProperties, regionConfig, attributeDefs, locations, castor.getTimeSeriesSets(),
            allowLocationSelection, ignoreNonExistingLocationSets, timeSeriesSetsBuilder);
        timeSeriesSets = new TimeSeriesSets(timeSeriesSetsBuilder.build());

        TimeSeriesArray.Type commonArrayType = timeSeriesSets.getCommonArrayType();
        // Only an explicitly set option is checked, so the implicit default of true does not
        // reject other array types.
        if (castor.hasWriteRealizationDimension()
                && commonArrayType != TimeSeriesArray.Type.COVERAGE
                && commonArrayType != TimeSeriesArray.Type.SCALAR)
        {
            throw new GeneralAdapterException("Config.Error: option 'writeRealizationDimension' is allowed only for scalar and gridded time series");
        }
        boolean ensembleDependent = false;
        for (int i = 0, n = timeSeriesSets.size(); i < n; i++)
        {
            TimeSeriesSet set = timeSeriesSets.get(i);
            if (set.getEnsembleSelection() != EnsembleSelection.ONLY_MAIN)
                ensembleDependent = true;

            if (set.getValueType() != TimeSeriesValueType.GRID && set.getValueType() != TimeSeriesValueType.SCALAR)
                throw new GeneralAdapterException("Only grids and scalar timeseries can be exported to pi netcdf");
            if (!set.isPeriodDefined() && !generalAdapter.isStateLoopDefined())
                throw new GeneralAdapterException("GA.Export.TimeSeries.Failed: Export of time " +
                        "series failed. \nCan not export time series without relative view/forecast period.");
        }
        this.ensembleDependent = ensembleDependent;
    }

    /**
     * For each configured group, builds a location constraint and resolves its sets through
     * GeneralAdapterUtils. A null result is skipped. A named z parameter must exist in the region
     * config, otherwise requireNonNull fails with a config message.
     */
    private void parseTimeSeriesSets(GeneralAdapter generalAdapter, TaskProperties taskProperties, RegionConfig regionConfig,
            AttributeDefs attributeDefs, RegionLocations locations, TimeSeriesSetsWithConstraintsAndZLayerComplexType[] setsCasters,
            boolean allowLocationSelection, boolean ignoreNonExistingLocationSets, ArrayBuilder<TimeSeriesSets> builder) throws Exception
    {
        for (TimeSeriesSetsWithConstraintsAndZLayerComplexType setsCaster : setsCasters)
        {
            TimeSeriesSets timeSeriesSets = GeneralAdapterUtils.getTimeSeriesSets(generalAdapter, taskProperties,
                ConstraintUtils.createAllValidConstraintFromCastor(attributeDefs, locations.getRelations(), setsCaster.getLocationConstraints(),
                    generalAdapter.getConfigFile().getBareName(), RegionConfigType.LOCATION_SETS, ConfigFile.NONE),
                locations, allowLocationSelection, ignoreNonExistingLocationSets, setsCaster.getTimeSeriesSet());
            if (timeSeriesSets != null)
            {
                builder.add(timeSeriesSets);
                String zParameterId = setsCaster.getZParameter();
                if (zParameterId != null)
                {
                    Parameter zParameter = ObjectUtils.requireNonNull(regionConfig.getParameters().get(zParameterId),
                        generalAdapter.getConfigFile().message("%s not defined", zParameterId));
                    timeSeriesSets.forEach(set -> zLayerParametersMap.putIfAbsent(set.getParameter(), zParameter));
                }
            }
        }
    }

    /**
     * Always false: all members go into one file in a single run.
     */
    public boolean isRunEnsembleMemberLoopRequired()
    {
        return false;
    }

    public File getExportFile()
    {
        return getGeneralAdapter().resolveExportFile(exportFileName);
    }

    public FileType getExportFileType()
    {
        return FileType.NETCDF;
    }

    public void run() throws Exception
    {
        File exportFile = getExportFile();
        GeneralAdapter generalAdapter = getGeneralAdapter();
        generalAdapter.ensureDirExists(exportFile.getParentFile());

        // The existing file is recycled only when no set selects beyond the main member. The
        // stored run period is reapplied unless the run period is ignored.
        if (!ensembleDependent)
        {
            if (generalAdapter.recycle(exportFile))
            {
                if (!ignoreRunPeriod)
                    generalAdapter.updateRunPeriod(runPeriod);
                return;
            }
        }

        TimeSeriesArrays timeSeries = generalAdapter.readTimeSeries(timeSeriesSets, omitMissingValues, omitEmptyTimeSeries, null, false);
        // With omitEmptyFiles, nothing is written when no series were read, and the run period is
        // left untouched.
        if (omitEmptyFiles && timeSeries.isEmpty())
            return;

        // The missing-value check runs before the run period is updated, so a failure stops the
        // export early.
        if (checkMissing)
            GeneralAdapter.checkForMissingValues(timeSeries);

        if (!ignoreRunPeriod)
        {
            runPeriod = generalAdapter.getRunPeriod(timeSeries, omitMissingValues);
            generalAdapter.updateRunPeriod(runPeriod);
        }

        final TimeSeriesExportContent timeSeriesContent = generalAdapter.createTimeSeriesContent(timeSeries, omitMissingValues, zLayerParametersMap);
        // Create serializer depending on option ExportZLayers
        String exportType = GeneralAdapterUtils.determineExportType(timeSeriesSets, exportZLayers);

        // The export type chosen from the sets and the exportZLayers option decides how the
        // serializer lays out the file.
        NetcdfTimeSeriesSerializer timeSeriesSerializer = new NetcdfTimeSeriesSerializer(exportType);
        timeSeriesSerializer.setWriteRealizationDimension(writeRealizationDimension);
        // The datum is applied only if one is configured and the serializer accepts one.
        if (geoDatum != null && timeSeriesSerializer instanceof GeoDatumConsumer)
            ((GeoDatumConsumer) timeSeriesSerializer).setGeoDatum(geoDatum);
        Properties.Builder propertiesBuilder = new Properties.Builder();
        propertiesBuilder.addString("netCDFWriteFormat", netcdfFormat);
        timeSeriesSerializer.setProperties(propertiesBuilder.build());

        // The cold state time of the active branch for this task, module instance and ensemble is
        // included in the file metadata.
        long activeBranchColdStateTime = generalAdapter.getDataStore().getStates()
            .getActiveBranchColdStateTime(generalAdapter.getTaskRunDescriptor(), generalAdapter.getModuleInstanceDescriptor(), generalAdapter.getEnsemble());
        ExportMetadata exportMetadata = new ExportMetadata(exportType, generalAdapter.getTimeZone(), generalAdapter.getTaskRunDescriptor(),
            generalAdapter.getModuleInstanceDescriptor(), activeBranchColdStateTime);
        timeSeriesSerializer.setMetadata(exportMetadata);
        timeSeriesSerializer.serialize(timeSeriesContent, exportFile);
    }

    public TimeSeriesSets getTimeSeriesSets()
    {
        return timeSeriesSets;
    }

    @Override
    public String toString()
    {
        // Joins the label, the resolved export file and the superclass text with spaces.
        List<Object> parts = new ArrayList<>(4);
        parts.add("ExportNetcdfActivity:");
        parts.add(getExportFile());
        parts.add(super.toString());
        return TextUtils.join(parts, ' ');
    }
}
