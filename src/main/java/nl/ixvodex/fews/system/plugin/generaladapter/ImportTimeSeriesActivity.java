/*
 * Imports a time series file according to configured time series sets. The constructor builds the
 * sets and fixes one value type for the whole activity. Scalar or sample files are streamed by run
 * through a PI parser into a content handler made by the adapter. For profile or polygon files,
 * run reads the series and maps each header to a FEWS header. It then adapts values, time step and
 * profile geometry, removes the external time shift and writes the result through the adapter's
 * active time series view. The value type also decides the reported file type.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType;
import nl.ixvodex.fews.pi.PiPolygonsReader;
import nl.ixvodex.fews.pi.PiProfilesReader;
import nl.ixvodex.fews.pi.PiTimeSeriesParser;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSetsProvider;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.plugin.dataImport.TimeSeriesImportContentHandler;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TwoArgFloatMathFunctions;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.ProfileGeometry;
import nl.ixvodex.util.io.Parser;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

public class ImportTimeSeriesActivity extends ImportActivity implements TimeSeriesSetsProvider {
    private static final Logger log = Logger.getLogger(ImportTimeSeriesActivity.class);
    private final TimeSeriesSets timeSeriesSets;
    private final TimeSeriesValueType timeSeriesValueType;
    private final String importFileName;
    /**
     * One parser kept for the activity and reused by each run.
     */
    private final PiTimeSeriesParser piTimeSeriesParser = new PiTimeSeriesParser();

    public ImportTimeSeriesActivity(final ImportTimeSeriesActivityComplexType activityConfig, final GeneralAdapter generalAdapter) throws Exception {
        super(activityConfig.getDescription(), generalAdapter);
		this.importFileName = activityConfig.getImportFile();
        final GeneralAdapter ga = getGeneralAdapter();
		
		// Sets are built from the configuration with the adapter's region config and the
		// workflow's time step time zone.
		timeSeriesSets = TimeSeriesSets.createForImportFromCastor(
                activityConfig.getTimeSeriesSets().getTimeSeriesSet(),
                ga.getRegionConfig(),
                ga.getConfigFile(),
                ga.getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());
        TimeSeriesValueType valueType = null;
        // The first set fixes the value type and may not be a grid. A later set is rejected if it
        // differs in type from the first, unless both are scalar or sample, so SCALAR
        // followed by SAMPLE passes.
        for (int i = 0, n = timeSeriesSets.size(); i < n; i++) {
            final TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            if (valueType == null) {
                valueType = timeSeriesSet.getValueType();
                if (valueType == TimeSeriesValueType.GRID) {
                    throw new GeneralAdapterException("Grids should be imported with an import map stack activity");
                }
            } else if (valueType != timeSeriesSet.getValueType() &&
                    !(valueType.isScalarOrSample() && timeSeriesSet.isScalarOrSample())) {
                throw new GeneralAdapterException("All time series values types within a single import activity should be the same:"
                        + valueType + " and " + timeSeriesSet.getValueType());
            }
        }
        // Holds the first set's type, so SCALAR may stand for a mix of scalar and sample sets; run
        // and getImportFileType treat both alike.
        this.timeSeriesValueType = valueType;
    }

    public void run() throws Exception {
        final File importFile = getImportFile();
        if (!importFile.exists()) {
            throw new GeneralAdapterException("GA.Import.TimeSeries: Import file does not exist: " + importFile);
        }
        final GeneralAdapter ga = getGeneralAdapter();
        // Scalar and sample share the streaming path, and the adapter's content handler receives
        // what the parser reads for the configured sets.
        if (timeSeriesValueType.isScalarOrSample()) {
            final TimeSeriesContentHandler contentHandler =  ga.createTimeSeriesContentHandler(timeSeriesSets);
            FileUtils.parse(importFile, (Parser) piTimeSeriesParser, contentHandler);
        } else {
            final TimeSeriesArrays in;
            if (timeSeriesValueType == TimeSeriesValueType.LONGITUDINAL_PROFILE) {
                final PiProfilesReader piProfilesReader = new PiProfilesReader(importFile);
                piProfilesReader.setDefaultTimeZone(ga.getTimeZone());
                in = piProfilesReader.read();
            } 
            else { // POLYGON
                assert timeSeriesValueType == TimeSeriesValueType.POLYGON;
                final PiPolygonsReader piPolygonsReader = new PiPolygonsReader(importFile);
                piPolygonsReader.setDefaultTimeZone(ga.getTimeZone());
                in = piPolygonsReader.read();
            }

            // Maps a header read from the file, by parameter and location id, to FEWS headers of
            // the configured sets.
            TimeSeriesImportContentHandler headerFactory = ga.createFewsHeaderFactory(timeSeriesSets);
            TimeSeriesArrays out = new TimeSeriesArrays(FewsTimeSeriesHeader.class, in.size());
            for (int j = 0, n = in.size(); j < n; j++) {
                TimeSeriesArray tsa = in.get(j);
                final TimeSeriesHeader header = tsa.getHeader();
                final FewsTimeSeriesHeaders fewsHeaders = headerFactory.createFewsHeaders(header);
                // A series whose ids match no configured set is skipped with a warning rather than
                // failing the import.
                if (fewsHeaders.isEmpty()) {
                    log.warn("Can not map parameter and location id:" + header.getParameterId() + ':' + header.getLocationId());
                    continue;
                }
                FewsTimeSeriesHeader fewsHeader = fewsHeaders.get(0);
                // With several matches only the first FEWS header is used; the others are dropped
                // after the warning.
                if (fewsHeaders.size() > 1) {
                    log.warn("GA.Import.ProfileAndPolygon: Mapping to multiple time series not supported:" + fewsHeader);
                }
                
                // When the parameter group has a datum and the adapter converts datum, the
                // location's z is subtracted from every value, e.g. 12.5 at a location with z 2.0
                // becomes 10.5.
                if (fewsHeader.getParameter().getGroup().hasDatum() && getGeneralAdapter().isConvertDatum()) {
                    final float height = (float) fewsHeader.getLocation().getGeoPoint().getZ();
                    TimeSeriesUtils.put(tsa, TwoArgFloatMathFunctions.SUBTRACT, tsa, height);
                }
                // The datum shift runs before this step, so the shifted values are carried into
                // the target time step.
                tsa = ensureTimeStep(tsa, fewsHeader.getTimeStep());
                if (fewsHeader.getTimeSeriesSet().getValueType() == TimeSeriesValueType.LONGITUDINAL_PROFILE) {
                    final ProfileGeometry profileGeometry = fewsHeader.getLocation().getProfileGeometry();
                    ensureProfileGeometry(tsa, profileGeometry, fewsHeader.getParameter().getGroup().getValueResolution());
                }
                // The clone carries the FEWS header, which matches the FewsTimeSeriesHeader type
                // the output collection was created with.
                out.add(tsa.clone(fewsHeader));
            }
            // A negative delay removes the adapter's external time shift from all output series
            // before writing.
            out.applyDelay(-ga.getExternalTimeShift());
            ga.createActiveTimeSeriesView().write(out);
        }
    }

    /**
     * Returns the same array when the steps already match. Otherwise only the values at times
     * valid for the target step are copied, with their flags, into a new array; the other values
     * are dropped, not interpolated.
     */
    private static TimeSeriesArray ensureTimeStep(final TimeSeriesArray timeSeriesArray, final TimeStep timeStep) {
        if (timeSeriesArray.getTimeStep().equals(timeStep)) return timeSeriesArray;
        final TimeSeriesArray res = new TimeSeriesArray(timeSeriesArray.getType(), timeSeriesArray.getHeader(), timeStep, timeSeriesArray.size());
        for (int i = 0, n = timeSeriesArray.size(); i < n; i++) {
            final long time = timeSeriesArray.getTime(i);
            if (timeStep.isValidTime(time)) {
                final byte flag = timeSeriesArray.getFlag(i);
                //noinspection unchecked
                res.put(time, timeSeriesArray, i, flag);
            }
        }
        return res;
    }

    /**
     * Replaces each coverage whose geometry differs from the location's profile geometry by one
     * built on that geometry, using the index map from getLabelEqualsIndexMap. The group's value
     * resolution is set on the source coverage first. Null coverages and coverages already on that
     * geometry stay as they are.
     */
    private static void ensureProfileGeometry(final TimeSeriesArray tsa, final ProfileGeometry geometry, final float valueResolution) {
        for (int i = 0, n = tsa.size(); i < n; i++) {
            Coverage gridCoverage = tsa.getCoverage(i);
            if (gridCoverage != null && !gridCoverage.getGeometry().equals(geometry)) {
                //noinspection unchecked
                final IndexMap indexMap = gridCoverage.getGeometry().getLabelEqualsIndexMap(geometry);
                gridCoverage.setDefaultValueResolution(valueResolution);
                final Coverage convertedCoverage = gridCoverage.create(geometry, indexMap);
                tsa.setValue(i, convertedCoverage);
            }
        }
    }

    public File getImportFile() {
        return getGeneralAdapter().resolveImportFile(importFileName);
    }

    public FileType getImportFileType() {
        // Scalar and sample both report the time series file type. Any other value type throws
        // IllegalStateException.
        switch (timeSeriesValueType) {
            case LONGITUDINAL_PROFILE:
                return FileType.LONGITUDINAL_PROFILE;
            case POLYGON:
                return FileType.POLYGON;
            case SAMPLE:
                 return FileType.TIME_SERIES;
            case SCALAR:
                return FileType.TIME_SERIES;
            default: throw new IllegalStateException();
        }
    }

    public boolean isRunEnsembleMemberLoopRequired() {
        // The adapter decides from the configured file name whether this activity runs once per
        // ensemble member.
        return getGeneralAdapter().importFileContainsEnsembleMemberIndexTag(importFileName);
    }

    public TimeSeriesSets getTimeSeriesSets() {
		// Exposes the configured sets through TimeSeriesSetsProvider.
		return timeSeriesSets;
	}
	
	public String toString() {
        final List<Object> res = new ArrayList<Object>(3);
		res.add("ImportTimeSeriesActivity:");
		res.add(getImportFile());
		res.add(super.toString());
		return TextUtils.join(res.toArray(), ' ');
	}
}
