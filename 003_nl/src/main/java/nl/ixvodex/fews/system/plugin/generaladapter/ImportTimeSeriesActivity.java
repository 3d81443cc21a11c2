/*
 * Imports time series from one configured file into the general adapter's active time series view.
 * The constructor reads the configuration and can drop set references that point at missing
 * location sets. It then builds the time series sets and fixes one value type for the whole
 * activity, rejecting grids. run() follows one of two paths. Scalar and sample files are streamed
 * through the PI time series parser into a content handler. Profile and polygon files are read
 * whole, mapped to FEWS headers, corrected for datum, time step and profile geometry, shifted in
 * time and written to the view.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType;
import nl.ixvodex.fews.castor.ImportTimeSeriesActivitySequence;
import nl.ixvodex.fews.castor.ImportTimeSeriesActivitySequenceChoiceSequence;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.pi.PiPolygonsReader;
import nl.ixvodex.fews.pi.PiProfilesReader;
import nl.ixvodex.fews.pi.PiTimeSeriesParser;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSetsProvider;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesImportContentHandler;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TwoArgFloatMathFunctions;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.LabelEqualsIndexMapFactory;
import nl.ixvodex.util.coverage.ProfileGeometry;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ImportTimeSeriesActivity extends ImportActivity implements TimeSeriesSetsProvider {
    private static final Logger log = LogManager.getLogger();
    private final TimeSeriesSets timeSeriesSets;
    private final TimeSeriesValueType timeSeriesValueType;
    private final String importFileName;
    /**
     * The configured flag only; getExportPlaceholder also requires at least one time series set.
     */
    private final boolean exportPlaceholder;
    private final PiTimeSeriesParser piTimeSeriesParser = new PiTimeSeriesParser();
    /**
     * Built once from the castor properties. In run() these are added to the builder after the
     * properties of the property providing series.
     */
    private Properties properties = null;
    /**
     * Optional and null when not configured. The constructor requires it to resolve to exactly one
     * location at the task run's time0. In run() the first properties read from it seed the
     * properties passed to the content handler.
     */
    private TimeSeriesSet propertyTimesSeriesSet = null;

    public ImportTimeSeriesActivity(ImportTimeSeriesActivityComplexType importTimeSeriesActivityComplexType, GeneralAdapter generalAdapter) throws Exception {
        super(importTimeSeriesActivityComplexType.getImportTimeSeriesActivitySequence().getDescription(), generalAdapter);
        ImportTimeSeriesActivitySequence importTimeSeries = importTimeSeriesActivityComplexType.getImportTimeSeriesActivitySequence();
        // The import file choice must be configured; without it construction fails with the config
        // file's message.
        ImportTimeSeriesActivitySequenceChoiceSequence importFileConfig = ObjectUtils.requireNonNull(importTimeSeries.getImportTimeSeriesActivitySequenceChoice().getImportTimeSeriesActivitySequenceChoiceSequence(), generalAdapter.getConfigFile().message("specify an import file for import time series activity"));
        exportPlaceholder = importFileConfig.getExportPlaceholderFile();
        importFileName = importFileConfig.getImportFile();
        TimeSeriesSetComplexType[] timeSeriesSetsRef = importTimeSeries.getTimeSeriesSets().getTimeSeriesSet();
        LocationSets locationSets = generalAdapter.getRegionConfig().getLocationSets();
        // With ignoreNonExistingLocationSets on, references to unknown location sets are filtered
        // out before the sets are built. For example, three references with one unknown set leave
        // two sets, and construction does not fail on the unknown one.
        if (importTimeSeries.getIgnoreNonExistingLocationSets()) {
            timeSeriesSetsRef = Clasz.get(TimeSeriesSetComplexType.class).newArrayFromWhere(timeSeriesSetsRef, i -> !DataStoreCastorUtils.referencesNonExistingLocationSet(i, locationSets));
        }
        // Times in the configuration are interpreted in the workflow descriptor's time zone.
        timeSeriesSets = TimeSeriesSets.createForImportFromCastor(timeSeriesSetsRef, generalAdapter.getRegionConfig(), generalAdapter.getConfigFile(), generalAdapter.getTaskRunDescriptor().getRunTime().getWorkflowDescriptor().getTimeZone());

        TimeSeriesSetComplexType piSetRef = importTimeSeries.getPropertyProvidingTimeSeriesSet();
        if (piSetRef != null) {
            propertyTimesSeriesSet = TimeSeriesSet.createFromCastor(piSetRef, generalAdapter.getTaskRunDescriptor(), generalAdapter.getConfigFile());
            // Locations are resolved at the task run's time0, so a set whose locations vary over
            // time is judged at that moment.
            Locations locations = propertyTimesSeriesSet.getOriginalLocations(generalAdapter.getTaskRunDescriptor().getTime0());
            if (locations.isEmpty())
                throw generalAdapter.getConfigFile().error("no location specified for property providing time series set");
            if (locations.size() != 1)
                throw generalAdapter.getConfigFile().error("specify just one location for property providing time series set");
        }
        properties = CastorUtils.createPropertiesFromCastor(importTimeSeries.getProperties());

        // The first set fixes the value type and must not be GRID. A later set with a different
        // type is rejected only when it is on the other side of the scalar-or-sample divide, so
        // SCALAR and SAMPLE sets may be mixed. With no sets the field stays null.
        TimeSeriesValueType timeSeriesValueType = null;
        for (int i = 0, timeSeriesSetsSize = timeSeriesSets.size(); i < timeSeriesSetsSize; i++) {
            TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            if (timeSeriesValueType == null) {
                timeSeriesValueType = timeSeriesSet.getValueType();
                if (timeSeriesValueType == TimeSeriesValueType.GRID)
                    throw new GeneralAdapterException("Grids should be imported with an import map stack activity");
            } else if (timeSeriesValueType != timeSeriesSet.getValueType() &&
                    timeSeriesValueType.isScalarOrSample() != timeSeriesSet.isScalarOrSample())
                throw new GeneralAdapterException("All time series values types within a single import activity should be the same:" + timeSeriesValueType + " and " + timeSeriesSet.getValueType());
        }
        this.timeSeriesValueType = timeSeriesValueType;
    }

    public void run() throws Exception {
        // An empty set list, for example after all references were filtered out, makes run a
        // no-op. The check must come before any use of timeSeriesValueType, which is null in that
        // case.
        if (timeSeriesSets.isEmpty())
            return;

        File importFile = getImportFile();
        // A missing import file is an error rather than a silent skip.
        if (!importFile.exists())
            throw new GeneralAdapterException("GA.Import.TimeSeries: Import file does not exist: " + importFile);
        GeneralAdapter generalAdapter = getGeneralAdapter();

        if (timeSeriesValueType.isScalarOrSample()) {
            TimeSeriesView timeSeriesView = generalAdapter.createActiveTimeSeriesView();
            Properties.Builder builder = new Properties.Builder();
            // The first properties of the property providing series are added before the
            // configured properties.
            if (propertyTimesSeriesSet != null)
                builder.addAll(TimeSeriesUtils.getFirstProperties(timeSeriesView.readOne(propertyTimesSeriesSet)));
            builder.addAll(properties);
            TimeSeriesContentHandler contentHandler = generalAdapter.createTimeSeriesContentHandler(timeSeriesSets, this, Double.NaN, Double.NaN, false, builder.build());
            // The file is streamed through the PI parser, and the content handler maps each parsed
            // series onto the configured sets.
            FileUtils.parse(importFile, piTimeSeriesParser, contentHandler);
        } else {
            assert timeSeriesValueType == TimeSeriesValueType.LONGITUDINAL_PROFILE || timeSeriesValueType == TimeSeriesValueType.POLYGON;
            TimeSeriesArrays fewsProfileSeries;
            // Both readers get the adapter's time zone as the default for times in the file.
            if (timeSeriesValueType == TimeSeriesValueType.LONGITUDINAL_PROFILE) {
                PiProfilesReader reader = new PiProfilesReader(importFile);
                reader.setDefaultTimeZone(generalAdapter.getTimeZone());
                fewsProfileSeries = reader.read();
            } else {
                PiPolygonsReader reader = new PiPolygonsReader(importFile);
                reader.setDefaultTimeZone(generalAdapter.getTimeZone());
                fewsProfileSeries = reader.read();
            }

            // Maps each header read from the file onto FEWS headers of the configured sets; an
            // empty result means no set matches the parameter and location.
            TimeSeriesImportContentHandler fewsHeaderFactory = generalAdapter.createFewsHeaderFactory(timeSeriesSets);
            // Sized to the number of series read; series that cannot be mapped are skipped, so
            // fewer may be added.
            TimeSeriesArrays importTimeSeries = new TimeSeriesArrays(FewsTimeSeriesHeader.class, fewsProfileSeries.size());
            for (int i = 0, size = fewsProfileSeries.size(); i < size; i++) {
                TimeSeriesArray timeSeries = fewsProfileSeries.get(i);
                TimeSeriesHeader header = timeSeries.getHeader();
                FewsTimeSeriesHeaders fewsTimeSeriesHeaders = fewsHeaderFactory.createFewsHeaders(header);
                // Unmappable series are only logged at debug level and dropped from the import.
                if (fewsTimeSeriesHeaders.isEmpty())
                    log.debug("Can not map parameter and location id:" + header.getParameterId() + ":" + header.getLocationId());
                else {
                    // Only the first mapped header is used. Extra matches produce a warning and
                    // are ignored.
                    FewsTimeSeriesHeader fewsTimeSeriesHeader = fewsTimeSeriesHeaders.get(0);
                    if (fewsTimeSeriesHeaders.size() > 1)
                        log.warn("GA.Import.ProfileAndPolygon: Mapping to multiple time series not supported:" + fewsTimeSeriesHeader);
                    // For parameters whose group has a datum, and when the adapter converts
                    // datums, the location's z is subtracted from every value in place. For
                    // example, 5.2 at a location with z 1.2 becomes 4.0.
                    if (fewsTimeSeriesHeader.getParameter().getGroup().hasDatum() && getGeneralAdapter().isConvertDatum()) {
                        float datum = (float) fewsTimeSeriesHeader.getLocation().getGeoPoint(Long.MAX_VALUE).getZ();
                        TimeSeriesUtils.put(timeSeries, TwoArgFloatMathFunctions.SUBTRACT, timeSeries, datum);
                    }
                    // Must run before the geometry step so that only entries on the target time
                    // step are remapped and stored.
                    timeSeries = ensureTimeStep(timeSeries, fewsTimeSeriesHeader.getTimeStep());
                    // Only profile sets have a profile geometry. It is taken at time0, and the
                    // parameter's value resolution is used as the coverage tolerance.
                    if (fewsTimeSeriesHeader.getTimeSeriesSet().getValueType() == TimeSeriesValueType.LONGITUDINAL_PROFILE)  {
                        TaskRunDescriptor taskRunDescriptor = generalAdapter.getTaskRunDescriptor();
                        ProfileGeometry profileGeometry = fewsTimeSeriesHeader.getLocation().getProfileGeometry(taskRunDescriptor.getTime0());
                        assert profileGeometry != null;
                        ensureProfileGeometry(timeSeries, profileGeometry, fewsTimeSeriesHeader.getParameter().getValueResolution());
                    }
                    // The clone carries the mapped FEWS header, so the written series belongs to
                    // the configured set and not to the file's header.
                    importTimeSeries.add(timeSeries.clone(fewsTimeSeriesHeader));
                }
            }
            // The whole batch gets the negated external time shift as its delay before it is
            // written in one call.
            importTimeSeries.applyDelay(-generalAdapter.getExternalTimeShift());
            TimeSeriesView activeTimeSeriesView = generalAdapter.createActiveTimeSeriesView();
            activeTimeSeriesView.write(importTimeSeries);
        }
    }

    /**
     * Returns the same array when the time steps are equal. Otherwise it builds a copy on the
     * target step that keeps only the times valid for that step, with their flags. For example,
     * with an hourly target step, entries at 10:00, 10:30 and 11:00 keep 10:00 and 11:00.
     */
    private static TimeSeriesArray ensureTimeStep(TimeSeriesArray array, TimeStep timeStep) {
        if (array.getTimeStep().equals(timeStep))
            return array;
        else {
            // Capacity is the source size, the upper bound on how many entries can survive.
            TimeSeriesArray checkedArray = new TimeSeriesArray(array.getType(), array.getHeader(), timeStep, array.size());
            for (int i = 0, size = array.size(); i < size; i++) {
                long time = array.getTime(i);
                if (timeStep.isValidTime(time))
                    checkedArray.put(time, array, i, array.getFlag(i));
            }
            return checkedArray;

        }
    }

    /**
     * Changes the array in place. Null coverages and those already on the target geometry are
     * skipped. The others are remapped by matching labels into a coverage at the given value
     * resolution.
     */
    private static void ensureProfileGeometry(TimeSeriesArray array, ProfileGeometry profileGeometry, float tolerance) {
        for (int i = 0, size = array.size(); i < size; i++) {
            Coverage coverage = array.getCoverage(i);
            if (coverage == null || coverage.getGeometry().equals(profileGeometry))
                continue;
            // Pairs points of the old and target geometries whose labels are equal.
            IndexMap indexMap = LabelEqualsIndexMapFactory.create(coverage.getGeometry(), profileGeometry);
            Coverage newCoverage = new Coverage(profileGeometry, tolerance);
            newCoverage.put(coverage, indexMap);
            array.setValue(i, newCoverage);
        }
    }

    /**
     * Resolved through the adapter on every call, so toString and run each resolve the name again.
     */
    public File getImportFile() {
        return getGeneralAdapter().resolveImportFile(importFileName);
    }

    /**
     * SCALAR and SAMPLE share the PI time series file type. Any other value type, such as GRID,
     * throws IllegalStateException.
     */
    public FileType getImportFileType() {
        switch (timeSeriesValueType) {
            case SCALAR:
            case SAMPLE:
                return FileType.TIME_SERIES;
            case LONGITUDINAL_PROFILE:
                return FileType.LONGITUDINAL_PROFILE;
            case POLYGON:
                return FileType.POLYGON;
            default:
                throw new IllegalStateException();
        }
    }

    public boolean getExportPlaceholder() {
        return exportPlaceholder && !timeSeriesSets.isEmpty();
    }

    @Override
    public boolean isRunEnsembleMemberLoopRequired() {
        // The ensemble member loop is required when the import file name contains the ensemble
        // member index tag.
        return getGeneralAdapter().importFileContainsEnsembleMemberIndexTag(importFileName);
    }

    public TimeSeriesSets getTimeSeriesSets() {
        return timeSeriesSets;
    }

    /**
     * Joins the label, the resolved import file and the superclass text with single spaces.
     */
    public String toString() {
        List<Object> words = new ArrayList<>(3);
        words.add("ImportTimeSeriesActivity:");
        words.add(getImportFile());
        words.add(super.toString());
        return TextUtils.join(words, ' ');
    }
}
