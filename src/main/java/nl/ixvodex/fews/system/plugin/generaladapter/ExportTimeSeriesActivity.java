/*
 * Exports the configured time series sets to a single PI file for the general adapter. The
 * constructor merges the sets from every timeSeriesSets element and resolves the forecast
 * selection period. It then checks value types and periods across the sets and prepares the
 * serializer with its event destination. run() takes one of two paths. Scalar and sample sets go
 * straight from the adapter's time series content to the serializer. Other types are read as
 * arrays, remapped to external ids through the export id map, optionally shifted by the location
 * datum, and written by the profiles or polygons writer.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.ExportTimeSeriesActivityComplexType;
import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetsWithConstraintsComplexType;
import nl.ixvodex.fews.pi.PiPolygonsWriter;
import nl.ixvodex.fews.pi.PiProfilesWriter;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.fews.pi.PiTimeSeriesSerializer;
import nl.ixvodex.fews.pi.PiVersion;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.ExternalIds;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.InternalId;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSetsProvider;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TwoArgFloatMathFunctions;
import nl.ixvodex.util.io.Serializer;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.log4j.Logger;

public class ExportTimeSeriesActivity extends ExportActivity
    implements TimeSeriesSetsProvider {

    private static final Logger log = Logger.getLogger(ExportTimeSeriesActivity.class);

    /**
     * Unresolved file name from the configuration; getExportFile resolves it through the adapter
     * on every call, and isRunEnsembleMemberLoopRequired inspects this raw name for the ensemble
     * member index tag.
     */
    private String exportFileName;
    private final TimeSeriesSets timeSeriesSets;
    /**
     * Value type of the first configured set; the constructor rejects GRID for it, and run()
     * branches on it to choose the serializer or one of the profile and polygon writers.
     */
    private final TimeSeriesValueType timeSeriesValueType;
    private final boolean omitMissingValues;
    private final boolean omitEmptyTimeSeries;
    private final boolean ignoreRunPeriod;
    private final boolean includeThresholds;
    private final Period forecastSelectionPeriod;
    private final PiTimeSeriesSerializer piTimeSeriesSerializer;
    private PiVersion piVersion;
    private final boolean checkMissing;

    public ExportTimeSeriesActivity(ExportTimeSeriesActivityComplexType activityConfig,
        GeneralAdapter generalAdapter) throws Exception {
        super(activityConfig.getDescription(), generalAdapter);
        this.exportFileName = activityConfig.getExportFile();
        // Optional flags count as false when the configuration leaves them out; ignoreRunPeriod
        // below is read without such a presence check.
        this.omitMissingValues = activityConfig.hasOmitMissingValues() && activityConfig.getOmitMissingValues();
        this.omitEmptyTimeSeries = activityConfig.hasOmitEmptyTimeSeries() && activityConfig.getOmitEmptyTimeSeries();
        this.ignoreRunPeriod = activityConfig.getIgnoreRunPeriod();
        this.includeThresholds = activityConfig.hasIncludeThresholds() && activityConfig.getIncludeThresholds();
        // The schema allows several timeSeriesSets elements; their sets are exported together.
        List<TimeSeriesSetComplexType> timeSeriesSetsCastorList = new ArrayList<>();
        for (TimeSeriesSetsWithConstraintsComplexType sets : activityConfig.getTimeSeriesSets())
            timeSeriesSetsCastorList.addAll(java.util.Arrays.asList(sets.getTimeSeriesSet()));
        TimeSeriesSetComplexType[] timeSeriesSetsCastor = timeSeriesSetsCastorList.toArray(new TimeSeriesSetComplexType[0]);
        this.timeSeriesSets = TimeSeriesSet.createFromCastor(timeSeriesSetsCastor, generalAdapter.getRegionConfig(), generalAdapter.getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());

        RelativePeriodComplexType forecastSelectionPeriod = activityConfig.getForecastSelectionPeriod();
        // Resolved once, here, against the task run's time0 and kept as an absolute period; it
        // stays null when the configuration has no forecast selection period, and is passed to the
        // adapter that way.
        this.forecastSelectionPeriod = forecastSelectionPeriod == null? null :
            CastorUtils.createRelativePeriodFromCastor(forecastSelectionPeriod).
                getPeriod(generalAdapter.getTaskRunDescriptor().getTime0());

        //cross-check export time series sets
        TimeSeriesValueType timeSeriesValueType = null;
        // The first set fixes the value type for the whole activity, and grids are rejected. A
        // later set fails when its type differs from the first, unless both are scalar or sample,
        // so scalar and sample sets may be mixed.
        int n = timeSeriesSets.size();
        for (int i = 0; i < n; i++) {
            TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            if (timeSeriesValueType == null) {
                timeSeriesValueType = timeSeriesSet.getValueType();
                if (timeSeriesValueType == TimeSeriesValueType.GRID)
                    throw new GeneralAdapterException("Grids should be exported with an export map stack activity");
            } else if (timeSeriesValueType != timeSeriesSet.getValueType() && !(timeSeriesValueType.isScalarOrSample()
                && timeSeriesSet.isScalarOrSample()))
                throw new GeneralAdapterException("All time series values types within a single export activity should be the same");
            // Each set needs a defined period unless the adapter defines a state-loop time step;
            // without either, construction fails.
            if (!timeSeriesSet.isPeriodDefined() && !generalAdapter.isStateLoopTimeStepDefined())
                throw new GeneralAdapterException("GA.Export.TimeSeries.Failed: Export of time series failed. \nCan not export time series without relative view/forecast period.");
        }
        this.timeSeriesValueType = timeSeriesValueType;
        this.piVersion = generalAdapter.getPiVersion();
        this.piTimeSeriesSerializer = new PiTimeSeriesSerializer(piVersion);
        // exportBinFile chooses whether events are written to a separate binary file or embedded
        // in the XML.
        PiTimeSeriesSerializer.EventDestination eventDestination = activityConfig.getExportBinFile() ?
            PiTimeSeriesSerializer.EventDestination.SEPARATE_BINARY_FILE :
            PiTimeSeriesSerializer.EventDestination.XML_EMBEDDED;
        piTimeSeriesSerializer.setEventDestination(eventDestination);
        this.checkMissing = activityConfig.hasCheckMissing() && activityConfig.getCheckMissing();
    }

    public void run() throws Exception {
        File exportFile = getExportFile();
        // The parent directory is created before writing so that the serializer or writers below
        // can create the file.
        getGeneralAdapter().ensureDirExists(exportFile.getParentFile());

        GeneralAdapter ga = getGeneralAdapter();

        // Scalar and sample sets, including mixes of the two, are handed whole to the adapter and
        // serialized in one call; no id mapping or datum shift happens on this path.
        if (timeSeriesValueType.isScalarOrSample()) {
            TimeSeriesContent content = ga.createTimeSeriesContent(timeSeriesSets, omitMissingValues,
                omitEmptyTimeSeries, forecastSelectionPeriod, ignoreRunPeriod, includeThresholds, checkMissing);
            FileUtils.write(exportFile, content, (Serializer) piTimeSeriesSerializer);
            return;
        }

        //transform FEWS profiles to PI profiles
        TimeSeriesArrays in = ga.readTimeSeries(timeSeriesSets, omitMissingValues, omitEmptyTimeSeries, forecastSelectionPeriod, ignoreRunPeriod, includeThresholds);
        // Initial capacity only: each input series can yield zero output series or several, one
        // per external id.
        TimeSeriesArrays out = new TimeSeriesArrays(PiTimeSeriesHeader.class, in.size());

        IdMap idMap = ga.getExportIdMap();
        // Allocated once and refilled for every series in the loop below.
        InternalId internalId = new InternalId();
        ExternalIds externalIds = new ExternalIds();
        int n = in.size();
        for (int i = 0; i < n; i++) {
            TimeSeriesArray tsa = in.get(i);
            FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) tsa.getHeader();

            // map internal id to external ids
            internalId.copyFrom(fewsTimeSeriesHeader);
            idMap.toExternal(internalId, externalIds);
            // A series with no external id is left out of the export and is only logged at debug
            // level.
            if (externalIds.isEmpty()) {
                if (log.isDebugEnabled()) log.debug("Can not map internal id to external id " + internalId);
            } else {
                if (externalIds.isEmpty()) {
                    if (log.isDebugEnabled()) log.debug("Can not map internal id to external id " + internalId);   
                } else {
                    for (int j = 0, m = externalIds.size(); j < m; j++) {
                        ExternalId externalId = externalIds.get(j);

                        PiTimeSeriesHeader header = new PiTimeSeriesHeader(fewsTimeSeriesHeader);
                        header.setParameterId(externalId.getParameterId());
                        header.setQualifierIds(externalId.getQualifierIds());
                        header.setLocationId(externalId.getLocationId());
                        // Ensemble id and member index from the FEWS header are replaced only when
                        // the mapping supplies them; -1 marks a member index the mapping leaves
                        // unset.
                        if (externalId.getEnsembleId() != null)
                            header.setEnsembleId(externalId.getEnsembleId());
                        if (externalId.getEnsembleMemberIndex() != -1)
                            header.setEnsembleMemberIndex(externalId.getEnsembleMemberIndex());

                        // The clone carries the PI header; the datum shift below is applied to
                        // this clone.
                        TimeSeriesArray copyOfTsa = tsa.clone(header);

                        if (fewsTimeSeriesHeader.getParameter().getGroup().hasDatum() && getGeneralAdapter().isConvertDatum()) {
                            // export vertical profiles in meters above sea level
                            float height = (float) fewsTimeSeriesHeader.getLocation().getGeoPoint().getZ();
                            // Adds the location's z height to every value, e.g. a value of 1.5 at
                            // a location with z 2.0 is written as 3.5; ImportProfilesActivity
                            // subtracts the same height on import.
                            TimeSeriesUtils.put(copyOfTsa, TwoArgFloatMathFunctions.ADD, copyOfTsa, height);
                        }
                        // A series rejected by TimeSeriesArrays.add is rethrown as a
                        // GeneralAdapterException with the original exception as its cause.
                        try {
                            out.add(copyOfTsa);
                        } catch (IllegalArgumentException e) {
                            throw new GeneralAdapterException("Could not add time series to array: " + ExceptionUtils.getMessage(e), e);
                        }
                    }
                    
                }
            }
        }

        if (timeSeriesValueType == TimeSeriesValueType.LONGITUDINAL_PROFILE) {
            // The writer is closed in finally so the file is released even when writing fails.
            PiProfilesWriter piProfilesWriter = new PiProfilesWriter(exportFile, piVersion);
            try {
                piProfilesWriter.write(out);
            } finally {
                piProfilesWriter.close();
            }
        } else {
            // Any value type other than longitudinal profile reaches the polygon writer; the
            // assertion expects it to be polygon here.
            assert timeSeriesValueType == TimeSeriesValueType.POLYGON;
            PiPolygonsWriter piPolygonsWriter = new PiPolygonsWriter(exportFile);
            try {
                piPolygonsWriter.write(out);
            } finally {
                piPolygonsWriter.close();
            }
        }
    }

    public File getExportFile() {
        return getGeneralAdapter().resolveExportFile(exportFileName);
    }

    public FileType getExportFileType() {
        return FileType.TIME_SERIES;
    }

    /**
     * True when the unresolved export file name contains the adapter's ensemble member index tag.
     */
    public boolean isRunEnsembleMemberLoopRequired() {
        return getGeneralAdapter().exportFileContainsEnsembleMemberIndexTag(exportFileName);
    }

    public TimeSeriesSets getTimeSeriesSets() {
        return timeSeriesSets;
    }

    /**
     * Joins the label, the resolved export file and the activity description with single spaces.
     */
    public String toString() {
        List<Object> res = new ArrayList<Object>(4);
        res.add("ExportTimeSeriesActivity:");
        res.add(getExportFile());
        res.add(super.toString());
        return TextUtils.join(res.toArray(), ' ');
    }
}
