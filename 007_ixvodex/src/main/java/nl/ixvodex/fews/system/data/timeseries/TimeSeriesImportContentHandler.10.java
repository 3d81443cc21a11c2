package nl.ixvodex.fews.system.data.timeseries;

import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Predicate;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueEnumeration;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.timeseries.DeprecatedContentHandlerWithModifiers;
import nl.ixvodex.util.timeseries.StandardName;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Content handler to parse a time series text file and write the data to the database.
 */
public class TimeSeriesImportContentHandler implements DeprecatedContentHandlerWithModifiers {
	
    private static final Logger log = LogManager.getLogger();

    // non transient,immutable state
    private final TimeSeriesView timeSeriesView;

    // content handler state
    private TimeSeriesSets timeSeriesSets = null;
    private Locations locations = null;
    private Predicate<String> commentFilter = null;
    /**
     * This is a scratch Date that is only used for the daylight checks in parseTime, so it is
     * never shared outside this handler.
     */
    private final Date dateBuffer = new Date(Long.MIN_VALUE);
    /**
     * NaN means no snap distance is configured. The validation methods and validateConfig test for
     * NaN rather than for zero.
     */
    private double maximumHorizontalSnapDistanceMeters = Double.NaN;
    private double maximumVerticalSnapDistanceMeters = Double.NaN;
    private boolean useStandardName = false;
    private FastDateFormat dateFormat = null;
    private int warningCount = 0;
    private int timeSeriesWritten = 0;
    private int unmappableTimeSeriesCount = 0;
    private int unmappableLocationsCount = 0;
    private boolean logWarningsForUnmappableTimeSeries = false;
    private boolean logWarningsForUnmappableLocations = false;
    private boolean logWarningsForUnmappableParameters = false;
    private boolean logWarningsForUnmappableQualifiers = false;
    private boolean logInfoForSuccessfullyImportedTimeSeries = false;
    /**
     * This is the limit for the number of warnings. The default is five.
     */
    private int maxWarningCount = 5;
    /**
     * Long.MIN_VALUE means that nothing non-missing has been written yet.
     */
    private long maxTimeNonMissingWritten = Long.MIN_VALUE;
    /**
     * Long.MIN_VALUE means that no forecast time has been imported yet.
     */
    private long maxImportedForecastTime = Long.MIN_VALUE;
    /**
     * Long.MAX_VALUE is used so that, before any external time is set, it cannot equal a computed
     * time in the daylight check.
     */
    private long currentExternalTime = Long.MAX_VALUE;
    private Set<String> rejectedExternalSampleIds = null;
    private LineWriter logFileWriter = null;
    private LineNumberReader lineNumberReader = null;
    private String virtualFileName = null;

    /**
     * <p>Writes a warning to the log file writer when one is set, otherwise to the log.
     * The first warning also gets a line with the virtual file name.
     */
    private void logWarningToDesignatedTarget(String msg) {
        // only add the file name line to the first warning
        if (warningCount == 0 && virtualFileName != null) {
            msg = msg + "\n" + virtualFileName;
        }

        // if we have a logFileWriter then should only write to that. If the writing to file does not work
        // the contenthandler only writes a line to the log if the log level is debug.
        if (logFileWriter != null) {
            try {
                logFileWriter.writeLine(msg);
            } catch (IOException e) {
                // unable to write message to log file so write a line to the log
                if (log.isDebugEnabled()) {
                    log.debug("Unable to log #" + msg + "# to " + logFileWriter.getVirtualFileName());
                }
            }
        } else {
            log.warn(msg);
        }
        // The count is raised even when writing to the log file failed, so it counts warnings
        // issued, not warnings stored.
        warningCount++;
    }

    public void setLineNumberReader(LineNumberReader lineNumberReader) {
        this.lineNumberReader = lineNumberReader;
    }
    
    public String getVirtualFileName() {
        return virtualFileName;
    }
    
    public void setVirtualFileName(String virtualFileName) {
        this.virtualFileName = virtualFileName;
    }

    // time related methods

    private long parseTime(TimeZone timeZone, String template, String data) {
        if (timeZone == null) {
            throw new IllegalArgumentException("timeZone == null");
        }
        if (template == null) {
            throw new IllegalArgumentException("pattern == null");
        }
        if (TextUtils.trimToNull(data) == null) {
            logWarn("Date time " + template + " missing");
            // Long.MIN_VALUE is the marker for an unusable time. The problem has already been
            // logged as a warning, so callers must test for this value rather than catch an
            // exception.
            return Long.MIN_VALUE;
        }
        // The previous format is passed in again each time the pattern or zone is applied. The
        // field always holds the format that was used last.
        dateFormat = FastDateFormat.getInstance(template, timeZone, Locale.US, dateFormat);
        long parsePosTime;
        try {
            parsePosTime = dateFormat.parseToMillis(data);

        } catch (Exception te) {
            logWarn("Date time " + data + " violates with pattern " + template);
            return Long.MIN_VALUE;
        }
        // Zones without daylight time have no repeated hour, so the parsed value needs no
        // adjustment.
        if (!timeZone.useDaylightTime()) {
            return parsePosTime;
        }

        // The time zone uses daylight time. When the parsed time is not in daylight time,
        // check whether the time one hour earlier is, which means the clock time is ambiguous.
        dateBuffer.setTime(parsePosTime);
        if (timeZone.inDaylightTime(dateBuffer)) {
            return parsePosTime;
        }

        // 3600000 ms is one hour. In the repeated hour after the clocks go back, a clock time such
        // as 02:30 occurs twice. The parsed instant lies outside daylight time, and the instant
        // one hour earlier lies inside it.
        long backTime = parsePosTime - 3600000L; // Assume fall backward.
        dateBuffer.setTime(backTime);
        // Only when the hour before is in daylight time is the clock time ambiguous. Otherwise the
        // parsed time is kept unchanged.
        if (!timeZone.inDaylightTime(dateBuffer)) {
            return parsePosTime;
        }

        // use the earlier time unless it equals the current external time
        if (currentExternalTime != backTime) {
            return backTime;
        }
        return parsePosTime;
    }

    private long parseTime(TimeZone timeZone, String datePattern, String dateData, String timePattern, String timeData) {
        if (datePattern == null) {
            throw new IllegalArgumentException("datePattern == null");
        }
        if (timePattern == null) {
            throw new IllegalArgumentException("timePattern == null");
        }
        if (timeZone == null) {
            throw new IllegalArgumentException("timeZone == null");
        }
        if (TextUtils.trimToNull(dateData) == null) {
            logWarn("Date with pattern " + datePattern + " missing");
            return Long.MIN_VALUE;
        }

        if (TextUtils.trimToNull(timeData) == null) {
            logWarn("Time with pattern " + timePattern + " missing");
            return Long.MIN_VALUE;
        }
        dateFormat = FastDateFormat.getInstance(datePattern, timePattern, timeZone, Locale.US, dateFormat);
        try {
            return dateFormat.parseToMillis(dateData, timeData);
        } catch (Exception te) {
            logWarn("Date time " + dateData + " " + timeData + " violates with pattern " +
                datePattern + " " + timePattern);
            return Long.MIN_VALUE;
        }
    }

    // getters and setters

    public int getUnmappableTimeSeriesCount() {
        return unmappableTimeSeriesCount;
    }

    public int getUnmappableLocationsCount() {
        return unmappableLocationsCount;
    }

    public int getTimeSeriesWritten() {
        return timeSeriesWritten;
    }

    public boolean isLogWarningsForUnmappableTimeSeries() {
        return logWarningsForUnmappableTimeSeries;
    }

    public void setLogWarningsForUnmappableTimeSeries(boolean logWarningsForUnmappableTimeSeries) {
        this.logWarningsForUnmappableTimeSeries = logWarningsForUnmappableTimeSeries;
    }

    public void setLogInfoForSuccessfullyImportedTimeSeries(boolean logInfoForSuccessfullyImportedTimeSeries) {
        this.logInfoForSuccessfullyImportedTimeSeries = logInfoForSuccessfullyImportedTimeSeries;
    }

    public void setLogWarningsForUnmappableLocations(boolean logWarningsForUnmappableLocations) {
        this.logWarningsForUnmappableLocations = logWarningsForUnmappableLocations;
    }

    public void setLogWarningsForUnmappableParameters(boolean logWarningsForUnmappableParameters) {
        this.logWarningsForUnmappableParameters = logWarningsForUnmappableParameters;
    }

    public void setLogWarningsForUnmappableQualifiers(boolean logWarningsForUnmappableQualifiers) {
        this.logWarningsForUnmappableQualifiers = logWarningsForUnmappableQualifiers;
    }

    /**
     * <p>filter the given set of timeSeriesSets using the geometry at the startTime of the
     * geometry and relation period.</p>
     * <p>select only those timeSeriesSets that have a location within the
     * given threshold distance from the given geometry</p>
     */
    private TimeSeriesSet[] filterForHorizontalSnapDistance(TimeSeriesSet[] timeSeriesSetArray, Geometry geometry, double threshold) {
        assert geometry != null;
        assert geometry.size() == 1;
        final GeoPoint geoPoint = geometry.getGeoDatum().createXYZ(geometry.getX(0), geometry.getY(0), geometry.getZ(0));
        assert geoPoint.isXYAvailable();

        List<TimeSeriesSet> selected = null;
        for (final TimeSeriesSet timeSeriesSet : timeSeriesSetArray) {
            // Locations are taken for the geometry and relation period. A matching set is narrowed
            // to the single snapped location, so every selected set refers to exactly one
            // location.
            final Locations locations = timeSeriesSet.getLocations(timeSeriesView.getGeometryAndRelationPeriod());
            final Location location = getLocationUsingXYCoordinates(locations, geoPoint, threshold);
            if (location != null) {
                final TimeSeriesSet filtered = timeSeriesSet.createForLocations(location);
                if (selected == null) {
                    selected = new ArrayList(1);
                }
                selected.add(filtered);
            }
        }
        return TimeSeriesSet.clasz.newArrayFrom(selected);
    }

    /**
     * <p>filter the given set of timeSeriesSets using the geometry at the startTime of the
     * geometry and relation period.</p>
     * <p>select only those timeSeriesSets that have a location within the
     * given threshold vertical distance from the given geometry</p>
     */
    private TimeSeriesSet[] filterForVerticalSnapDistance(TimeSeriesSet[] timeSeriesSetArray, Geometry geometry, double threshold) {
        assert geometry != null;
        assert geometry.size() == 1;
        final GeoPoint geoPoint = geometry.getGeoDatum().createXYZ(geometry.getX(0), geometry.getY(0), geometry.getZ(0));
        assert geoPoint.isZAvailable();

        List<TimeSeriesSet> selected = null;
        for (final TimeSeriesSet timeSeriesSet : timeSeriesSetArray) {
            final Locations locations = timeSeriesSet.getLocations(timeSeriesView.getGeometryAndRelationPeriod());
            final Location location = getLocationUsingZCoordinate(locations, geoPoint, threshold);
            if (location != null) {
                final TimeSeriesSet filtered = timeSeriesSet.createForLocations(location);
                if (selected == null) {
                    selected = new ArrayList(1);
                }
                selected.add(filtered);
            }
        }
        return TimeSeriesSet.clasz.newArrayFrom(selected);
    }

    /**
     * <p>filter the given set of timeSeriesSets using the sigma layer coordinate.</p>
     * <p>select only those timeSeriesSets that have a location with the
     * given sigma layer coordinate</p>
     */
    private TimeSeriesSet[] filterForLayerSigmaCoordinate(TimeSeriesSet[] timeSeriesSetArray, double layerSigmaCoordinate) {
        List<TimeSeriesSet> selected = null;
        for (final TimeSeriesSet timeSeriesSet : timeSeriesSetArray) {
            final Locations locations = timeSeriesSet.getLocations(timeSeriesView.getGeometryAndRelationPeriod());
            final Location location = getLocationUsingSigmaCoordinate(locations, layerSigmaCoordinate);
            if (location != null) {
                final TimeSeriesSet filtered = timeSeriesSet.createForLocations(location);
                if (selected == null) {
                    selected = new ArrayList(1);
                }
                selected.add(filtered);
            }
        }
        return TimeSeriesSet.clasz.newArrayFrom(selected);
    }

    /**
     * <p>filter the given set of timeSeriesSets using the given standard name</p>
     * <p>select only those timeSeriesSets with the given standard name</p>
     */
    private static TimeSeriesSet[] filterForStandardName(TimeSeriesSet[] timeSeriesSetArray, final StandardName standardName) {
        assert standardName != null;
        return TimeSeriesSet.clasz.newArrayFromWhere(timeSeriesSetArray, timeSeriesSet -> {
            final StandardName seriesStandardName = timeSeriesSet.getParameter().getStandardName();
            if (seriesStandardName != null) {
                // Standard names are compared by identity, so both sides must be the same
                // StandardName instance.
                return seriesStandardName == standardName;

            } else {
                // no standard name
                log.error("Config.Error: no standard name configured for timeSeriesSet.getParameter() in parameters.xml");
                return false;
            }
        });
    }

    /**
     * <p>check config to see if problems can be found with the locations</p>
     * <ul>
     * <li>maximumHorizontalSnapDistance when specified then all locations should have an xy coordinate</li>
     * <li>maximumVerticalSnapDistance when specified then all locations should have a z coordinate</li>
     * </ul>
     * <p>Do not check locations' absolute locationLayerSigmaDepthCoordinate.
     */
    public void validateConfig() {
        // Configuring both snap distances is only logged. It does not make validateConfig throw.
        if (!Double.isNaN(maximumHorizontalSnapDistanceMeters) && !Double.isNaN(maximumVerticalSnapDistanceMeters)) {
            log.error("Config.Error: " +
                "cannot configure both maximumSnapDistance and maximumVerticalSnapDistance " +
                "in timeSeriesImport config.");
        }
        // The && chain stops at the first failing check, so errors from the checks after it are
        // not logged in the same run. The exception is thrown after whichever errors were logged.
        if (!(validateStandardName() && validateHorizontalLocationCoordinates() && validateVerticalLocationCoordinates())) {
            throw new IllegalStateException("Invalid time series set configuration, see errors above");
        }
    }

    private boolean validateStandardName() {

        if (!useStandardName) {
            // no standard name configured
            // => no problems
            return true;
        }

        boolean valid = true;

        // Every set is checked before returning, so all sets without a standard name are reported
        // at once.
        for (int k = 0; k < timeSeriesSets.size(); k++) {
            if (timeSeriesSets.get(k).getParameter().getStandardName() == null) {
                log.error("Config.Error: no standard name configured for timeSeriesSet.getParameter() in parameters.xml");
                valid = false;
            }
        }

        return valid;
    }

    private boolean validateHorizontalLocationCoordinates() {

        if (Double.isNaN(maximumHorizontalSnapDistanceMeters)) {
            // no maximum horizontal snap distance configured
            // => no problems
            return true;
        }

        boolean valid = true;

        for (int j = 0, jn = timeSeriesSets.size(); j < jn; j++) {
            final Locations locations = timeSeriesSets.get(j).getLocations(timeSeriesView.getGeometryAndRelationPeriod());
            // Coordinates are read at the start time of the geometry and relation period, the same
            // moment used when snapping.
            for (int i = 0, in = locations.size(); i < in; i++) {
                final Location location = locations.get(i);
                final GeoPoint geoPoint = location.getGeoPoint(timeSeriesView.getGeometryAndRelationPeriod().getStartTime());
                if (!geoPoint.isXYAvailable()) {
                    log.error("Config.Error: No x,y coordinates configured for " + location);
                    valid = false;
                }
            }
        }

        return valid;
    }

    private boolean validateVerticalLocationCoordinates() {

        if (Double.isNaN(maximumVerticalSnapDistanceMeters)) {
            // no maximum vertical snap distance configured
            // => no problems
            return true;
        }

        boolean valid = true;

        for (int j = 0, jn = timeSeriesSets.size(); j < jn; j++) {
            final Locations locations = timeSeriesSets.get(j).getLocations(timeSeriesView.getGeometryAndRelationPeriod());
            for (int i = 0, in = locations.size(); i < in; i++) {
                final Location location = locations.get(i);
                final GeoPoint geoPoint = location.getGeoPoint(timeSeriesView.getGeometryAndRelationPeriod().getStartTime());
                if (!geoPoint.isZAvailable()) {
                    log.error("Config.Error: No z coordinate configured for " + location);
                    valid = false;
                }
            }
        }

        return valid;
    }

    /**
     * <p>select only one location using the distance in meters to the given geoPoint.</p>
     * <br/>
     *
     * @return a single location that is within the given threshold distance from the given geoPoint
     */
    private Location getLocationUsingXYCoordinates(Locations locations, GeoPoint geoPoint, double threshold) {
        Location found = null;
        for (int i = 0, in = locations.size(); i < in; i++) {
            final Location location = locations.get(i);
            final GeoPoint geoPointLocation = location.getGeoPoint(timeSeriesView.getGeometryAndRelationPeriod().getStartTime());
            // A location exactly at the threshold distance counts as within range. Only distance >
            // threshold is skipped.
            final double distance = geoPointLocation.metersTo(geoPoint);
            if (distance > threshold) { // check if location is within range
                continue;
            } else if (found != null) {
                log.error("Config.Error: " +
                    "maximum horizontal snap distance is too large. Multiple locations found " +
                    found + ";" + location);
            } else {
                found = location;
            }
        }
        return found;
    }

    /**
     * <p>select only one location using the distance between the z coordinates.</p>
     * <br/>
     *
     * @return a single location that is within the given threshold distance from the given geoPoint
     */
    private Location getLocationUsingZCoordinate(Locations locations, GeoPoint geoPoint, double threshold) {
        Location found = null;
        for (int i = 0, in = locations.size(); i < in; i++) {
            final Location location = locations.get(i);
            final GeoPoint geoPointLocation = location.getGeoPoint(timeSeriesView.getGeometryAndRelationPeriod().getStartTime());
            // Only the z difference counts here. x and y are ignored, so locations at different
            // places but the same depth all match.
            final double distance = Math.abs(geoPointLocation.getZ() - geoPoint.getZ());
            if (distance > threshold) { // check if location is within range
                continue;
            } else if (found != null) {
                log.error("Config.Error: " +
                    "maximum vertical snap distance is too large. Multiple locations found " +
                    found + ";" + location);
            } else {
                found = location;
            }
        }
        return found;
    }

    /**
     * <p>select only one location using the expected sigma level layer coordinate.</p>
     * <br/>
     *
     * @return a single location that has the given layerSigmaCoordinate
     */
    private static Location getLocationUsingSigmaCoordinate(Locations locations, double layerSigmaCoordinate) {
        Location found = null;
        for (int i = 0, in = locations.size(); i < in; i++) {
            final Location location = locations.get(i);
            // A missing or unexpected sigma coordinate is logged, but the location is still
            // compared below and can still be selected.
            if (!Double.isNaN(layerSigmaCoordinate) && Double.isNaN(location.getLayerSigmaCoordinate())) {
                log.error("Config.Error: Sigma coordinate is missing for " + location);
            }

            if (Double.isNaN(layerSigmaCoordinate) && !Double.isNaN(location.getLayerSigmaCoordinate())) {
                log.error("Config.Error: Sigma coordinate not allowed when imported grid does not has sigma layers " + location);
            }

            // Sigma coordinates within 0.000001 of each other are treated as equal, so small
            // rounding differences in the file still match.
            final boolean match = MathUtils.equals(location.getLayerSigmaCoordinate(), layerSigmaCoordinate, 0.000001);
            if (!match) { // check if sigma location is within range
                continue;
            } else if (found != null) {
                log.error("Config.Error: Multiple locations with the same layer sigma coordinate found " + found + ";" + location);
            } else {
                found = location;
            }
        }
        return found;
    }

    public void setCommentFilter(Predicate<String> commentFilter) {
        this.commentFilter = commentFilter;
    }

    public String[] getRejectedExternalSampleIds() {
        // The returned array is built from the set, so changing the array does not change the
        // rejected ids held here.
        return Clasz.strings.newArrayFrom(rejectedExternalSampleIds);
    }

    public void setMaxWarningCount(int maxWarningCount) {
        this.maxWarningCount = maxWarningCount;
    }

    public void setLogFileWriter(LineWriter logFileWriter) {
        this.logFileWriter = logFileWriter;
    }
    
    public void setMaxTimeNonMissingWritten(long maxTimeNonMissingWritten) {
        this.maxTimeNonMissingWritten = maxTimeNonMissingWritten;
    }
    
    public long getMaxTimeNonMissingWritten() {
        return maxTimeNonMissingWritten;
    }

    public long getMaxImportedForecastTime() {
        return maxImportedForecastTime;
    }

    public void setMaxImportedForecastTime(long maxImportedForecastTime) {
        this.maxImportedForecastTime = maxImportedForecastTime;
    }
    
    /**
     * This holds the per-series import state: header mapping, unit conversions, increments and
     * multipliers, the array being filled, and the time acceptance counters.
     */
    private static class Container {
        static final Clasz<Container> clasz = Clasz.get(Container.class);

        TimeSeriesHeader externalHeader;
        FewsTimeSeriesHeader fewsHeader;
        FewsTimeSeriesHeaders fewsHeaders;
        TimeSeriesValueEnumeration timeSeriesValueEnumeration;

        UnitConversion unitConversion;
        UnitConversion[] domainUnitConversions;

        UnitConversion ratingCurveStageUnitConversion;
        UnitConversion ratingCurveDischargeUnitConversion;

        String externalUnit;
        String[] externalDomainUnits;

        String externalRatingCurveStageUnit;
        String externalRatingCurveDischargeUnit;

        long timeTolerance;
        long timeDelay;
        float increment;
        float multiplier;
        float[] domainIncrements;
        float[] domainMultipliers;

        float ratingCurveStageIncrement;
        float ratingCurveStageMultiplier;
        float ratingCurveDischargeIncrement;
        float ratingCurveDischargeMultiplier;

        TimeSeriesArray.Type arrayType;
        TimeSeriesType timeSeriesType;
        TimeSeriesArray array;

        ModifierDescriptor modifierDescriptor;
        TimeSeriesModifier modifier;

        TimeStep temporaryTimeStep;
        boolean allowIncrementalFlush;
        boolean closeOnHeaderChange;
        boolean closed;

        /**
         * Long.MIN_VALUE means no time has been read yet for this series.
         */
        long time = Long.MIN_VALUE;
        boolean timeAccepted;
        int timeAcceptedCount;
        int timeToleranceExceededCount;
        int timeOutsideWantedPeriodCount;

        boolean cached;
        long memorySize;

        ArrayList<MemorySizeProvider> memorySizeProviders;
        float finestValueResolution;

        @Override
        public String toString() {
            // Before an array is created the header identifies the series, so toString falls back
            // to it.
            if (array == null) {
                return fewsHeader.toString();
            }
            return array.toString();
        }
    }
    
}
