/*
 * Supports a time series import: it logs capped, context-tagged warnings, parses external date and
 * time text into epoch milliseconds, and narrows configured time series sets to a single location
 * by horizontal, vertical, sigma-layer or standard-name matching. validateConfig checks that the
 * configured sets carry the coordinates and standard names those matches need, so timeSeriesSets
 * and the snap distances must be set before it is called. Every warning passes through
 * isMaxWarningsCrossed before logAndCountWarning, so one counter decides what is still logged.
 * Save points write a state text into the import status table, keyed by master controller and data
 * feed, and getLastSavePointInfoText reads it back.
 */
package nl.ixvodex.fews.system.data.timeseries;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Predicate;

import javax.annotation.Nullable;
import nl.ixvodex.fews.common.tables.ImportStatusData;
import nl.ixvodex.fews.common.tables.ImportStatusTable;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueEnumeration;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.timeseries.DeprecatedContentHandlerWithModifiers;
import nl.ixvodex.util.timeseries.StandardName;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesImportContentHandler implements DeprecatedContentHandlerWithModifiers {
    /*-------------------------------------------------------------------------------------------static fields */

    private static final Logger log = LogManager.getLogger();

    /*----------------------------------------------------------------------------------------instance fields */

    private final DataStore dataStore;

    /**
     * Supplies the geometry and relation period used to resolve each set's locations, and the
     * start time of that period at which location coordinates are read.
     */
    private final TimeSeriesView timeSeriesView;
    /**
     * Iterated without a null check by the validate methods, so it must be assigned before
     * validateConfig runs.
     */
    private @Nullable TimeSeriesSets timeSeriesSets = null;
    private @Nullable Locations locations = null;
    private @Nullable Predicate<String> commentFilter = null;
    /**
     * Reused for every inDaylightTime check in parseTime instead of a new Date per value; its
     * content between calls has no meaning.
     */
    private final Date dateBuffer = new Date(Long.MIN_VALUE);
    /**
     * NaN means horizontal snapping is off; validateConfig logs an error when this and the
     * vertical distance are both set.
     */
    private double maximumHorizontalSnapDistanceMeters = Double.NaN;
    private double maximumVerticalSnapDistanceMeters = Double.NaN;
    /**
     * When true, validateStandardName requires every configured set's parameter to have a standard
     * name.
     */
    private boolean useStandardName = false;
    /**
     * Handed back as the last argument of FastDateFormat.getInstance on each parse, together with
     * the pattern and time zone of that call.
     */
    private @Nullable FastDateFormat dateFormat = null;

    /**
     * Counters
     */
    private int warningCount = 0;
    /**
     * Read through the public getters; the code shown never increments these three counters.
     */
    private int timeSeriesWritten = 0;
    private int unmappableTimeSeriesCount = 0;
    private int unmappableLocationsCount = 0;

    /**
     * Flags set through the public setters; the code shown only stores them.
     */
    private boolean logWarningsForUnmappableTimeSeries = false;
    private boolean logWarningsForUnmappableLocations = false;
    private boolean logWarningsForUnmappableParameters = false;
    private boolean logWarningsForUnmappableQualifiers = false;
    private boolean logInfoForSuccessfullyImportedTimeSeries = false;
    /**
     * Warnings numbered 0 to maxWarningCount - 1 are logged; later ones are suppressed after a
     * single notice.
     */
    private int maxWarningCount = 5;

    /**
     * Long.MIN_VALUE stands for no time recorded yet; both values are plain get/set state for the
     * caller.
     */
    private long maxTimeNonMissingWritten = Long.MIN_VALUE;
    private long maxImportedForecastTime = Long.MIN_VALUE;

    /**
     * Needed by createSavePoint; while null, getLastSavePointInfoText returns null without
     * touching the database.
     */
    @Nullable private String dataFeedId = null;
    /**
     * Compared against the earlier candidate for an ambiguous daylight saving time; starting at
     * Long.MAX_VALUE, it only matches once a caller has set a real time.
     */
    private long currentExternalTime = Long.MAX_VALUE;
    /**
     * When set, logWarn appends it as the sample the warning concerns.
     */
    private @Nullable String currentExternalSampleId = null;
    private @Nullable Set<String> rejectedExternalSampleIds = null;
    private @Nullable LineReader lineReader = null;
    /**
     * Added to the first logged warning and to the too-many-warnings notice.
     */
    private @Nullable String virtualFileName = null;
    /**
     * Provides the master controller id and task run id written with each save point.
     */
    private final TaskRunDescriptor taskRunDescriptor;

    /*-----------------------------------------------------------------------------------begin body methods */

    private void logWarn(String message) {
        // The cap is checked before the message is built, so a suppressed warning costs only a
        // counter increment.
        if (isMaxWarningsCrossed()) return;

        // The line number is the reader's current line, the line being handled when the warning is
        // raised.
        if (lineReader != null) message += String.format(" at line %d", lineReader.getLineNumber());
        if (currentExternalSampleId != null) message += String.format(" for sample %s", currentExternalSampleId);

        logAndCountWarning(message);
    }

    private void logSampleAlreadyCreated(String sampleId, int sampleRowCount) {
        if (isMaxWarningsCrossed()) return;

        String message = String.format(
            "Import.Warn: Sample with id %s already created. " +
                "Please check if the samples are grouped together and a single sample only contains data for 1 unique combination of " +
                "date/time and location", sampleId);
        if (lineReader != null) message += String.format(" See line %d", lineReader.getLineNumber() - sampleRowCount);

        logAndCountWarning(message);
    }

    /**
     * Once the count reaches the cap it keeps counting, so the notice is logged exactly once: with
     * a cap of 5, warnings 0 to 4 are logged, the sixth call sees 5, logs the notice and moves to
     * 6, and later calls see 6 or more and stay silent.
     */
    private boolean isMaxWarningsCrossed() {
        if (warningCount >= maxWarningCount) {
            if (warningCount == maxWarningCount) log.warn("Too many warnings for %s", virtualFileName);
            ++warningCount;
            return true;
        } else {
            return false;
        }
    }

    private void logAndCountWarning(String message) {
        // The file name is added only to the very first warning so later warnings are not repeated
        // with it.
        if (warningCount == 0 && virtualFileName != null) message += "\n" + virtualFileName;
        log.warn(message);
        ++warningCount;
    }

    public final void setLineReader(LineReader lineReader) {
        this.lineReader = lineReader;
    }

    protected final @Nullable String getVirtualFileName() {
        return virtualFileName;
    }

    public final void setVirtualFileName(String virtualFileName) {
        this.virtualFileName = virtualFileName;
    }

    /**
     * Returns epoch milliseconds, or Long.MIN_VALUE after a warning when the text is blank or does
     * not fit the pattern, so callers must treat Long.MIN_VALUE as a rejected time. For zones with
     * daylight saving it also resolves the hour that occurs twice when clocks go back: if the
     * parsed instant is standard time but one hour earlier was daylight time, the same wall-clock
     * text also names that earlier instant.
     */
    private long parseTime(TimeZone aTimeZone, String aDatePattern, String aDateText) {
        Arguments.require.notNull(aTimeZone).notNull(aDatePattern);
        if (TextUtils.trimToNull(aDateText) == null) {
            logWarn(String.format("Date time %s missing", aDatePattern));
            return Long.MIN_VALUE;
        }
        // The format is fetched for this call's pattern and zone, with the previous formatter
        // passed in as the last argument.
        dateFormat = FastDateFormat.getInstance(aDatePattern, aTimeZone, Locale.US, dateFormat);
        long parseTimeMillis;
        try {
            parseTimeMillis = dateFormat.parseToMillis(aDateText);
        } catch (Exception e) {
            logWarn(String.format("Date time %s violates with pattern %s", aDateText, aDatePattern));
            return Long.MIN_VALUE;
        }
        // A zone that never uses daylight saving has no repeated hour, so the parsed value needs
        // no adjustment.
        if (!aTimeZone.useDaylightTime()) return parseTimeMillis;
        dateBuffer.setTime(parseTimeMillis);
        // An instant already in daylight time is the first of the two possible readings and is
        // kept.
        if (aTimeZone.inDaylightTime(dateBuffer)) return parseTimeMillis;
        // 3600000 ms is one hour. Example: if a zone switching back from 03:00 daylight time to
        // 02:00 standard time parses "02:30" as 02:30 standard time, then 02:30 daylight time, one
        // hour earlier, is still in daylight time. The earlier instant is returned unless it
        // equals currentExternalTime, so a second "02:30" falls on the later instant.
        dateBuffer.setTime(parseTimeMillis - 3600000L);
        // If one hour earlier is standard time too, the text is not in the repeated hour and is
        // returned unchanged.
        if (!aTimeZone.inDaylightTime(dateBuffer)) return parseTimeMillis;
        // ambiguous local time around the daylight saving switch: take the hour earlier unless that is the current time
        if (currentExternalTime != parseTimeMillis - 3600000L) return parseTimeMillis - 3600000L;

        return parseTimeMillis;
    }

    /**
     * Variant for separate date and time fields: both must be non-blank and fit their patterns or
     * Long.MIN_VALUE is returned after a warning; no daylight saving correction is made here.
     */
    private long parseTime(TimeZone aTimeZone, String aDatePattern, String aDateText, String aTimePattern, String aTimeText) {
        Arguments.require.notNull(aDatePattern).notNull(aTimePattern).notNull(aTimeZone);
        if (TextUtils.trimToNull(aDateText) == null) {
            logWarn(String.format("Date with pattern %s missing", aDatePattern));
            return Long.MIN_VALUE;
        }
        if (TextUtils.trimToNull(aTimeText) == null) {
            logWarn(String.format("Time with pattern %s missing", aTimePattern));
            return Long.MIN_VALUE;
        }
        dateFormat = FastDateFormat.getInstance(aDatePattern, aTimePattern, aTimeZone, Locale.US, dateFormat);
        try {
            return dateFormat.parseToMillis(aDateText, aTimeText);
        } catch (Exception e) {
            logWarn(String.format("Date time %s %s violates with pattern %s %s", aDateText, aTimeText, aDatePattern, aTimePattern));
            return Long.MIN_VALUE;
        }
    }

    public final int getUnmappableTimeSeriesCount() {
        return unmappableTimeSeriesCount;
    }

    public final int getUnmappableLocationsCount() {
        return unmappableLocationsCount;
    }

    public final int getTimeSeriesWritten() {
        return timeSeriesWritten;
    }

    public final boolean isLogWarningsForUnmappableTimeSeries() {
        return logWarningsForUnmappableTimeSeries;
    }

    public final void setLogWarningsForUnmappableTimeSeries(boolean logWarningsForUnmappableTimeSeries) {
        this.logWarningsForUnmappableTimeSeries = logWarningsForUnmappableTimeSeries;
    }

    public final void setLogInfoForSuccessfullyImportedTimeSeries(boolean logInfoForSuccessfullyImportedTimeSeries) {
        this.logInfoForSuccessfullyImportedTimeSeries = logInfoForSuccessfullyImportedTimeSeries;
    }

    public final void setLogWarningsForUnmappableLocations(boolean logWarningsForUnmappableLocations) {
        this.logWarningsForUnmappableLocations = logWarningsForUnmappableLocations;
    }

    public final void setLogWarningsForUnmappableParameters(boolean logWarningsForUnmappableParameters) {
        this.logWarningsForUnmappableParameters = logWarningsForUnmappableParameters;
    }

    public final void setLogWarningsForUnmappableQualifiers(boolean logWarningsForUnmappableQualifiers) {
        this.logWarningsForUnmappableQualifiers = logWarningsForUnmappableQualifiers;
    }

    /**
     * Keeps, for each set, only the single location within the distance of the import point, using
     * getLocationUsingXYCoordinates; sets with no such location are dropped, so the result may be
     * shorter than the input but keeps its order.
     */
    private TimeSeriesSet[] filterForHorizontalSnapDistance(TimeSeriesSet[] timeSeriesSets, Geometry horizontalImportPoint,
                                                            final double maximumSnapDistanceMeters) {
        assert horizontalImportPoint.size() == 1;
        // Only the first coordinate is used; it becomes a GeoPoint in the geometry's own datum so
        // metersTo can compare it with location points.
        GeoPoint importPoint = horizontalImportPoint.getGeoDatum().createXYZ(horizontalImportPoint.getX(0),
            horizontalImportPoint.getY(0), horizontalImportPoint.getZ(0));
        assert importPoint.isXYAvailable();

        ArrayBuilder<TimeSeriesSet> filteredTimeSeriesSets = TimeSeriesSet.clasz.newArrayBuilder();
        for (TimeSeriesSet timeSeriesSet1 : timeSeriesSets) {
            Location closestLocation = getLocationUsingXYCoordinates(
                timeSeriesSet1.getLocations(timeSeriesView.getGeometryAndRelationPeriod()), importPoint, maximumSnapDistanceMeters);
            if (!closestLocation.isNone()) {
                TimeSeriesSet timeSeriesSetForLocation = timeSeriesSet1.createForLocations(closestLocation);
                filteredTimeSeriesSets.add(timeSeriesSetForLocation);
            }
        }
        return filteredTimeSeriesSets.build();
    }

    /**
     * Like the horizontal filter but compares heights only, through getLocationUsingZCoordinate.
     */
    private TimeSeriesSet[] filterForVerticalSnapDistance(TimeSeriesSet[] timeSeriesSets2,
                                                          @Nullable Geometry verticalImportPoint,
                                                          final double maximumSnapDistanceMeters) {
        // A null vertical point yields no sets at all rather than passing the input through.
        if (verticalImportPoint == null) return TimeSeriesSet.clasz.emptyArray();
        assert verticalImportPoint.size() == 1;
        GeoPoint importPoint = verticalImportPoint.getGeoDatum().createXYZ(verticalImportPoint.getX(0),
            verticalImportPoint.getY(0), verticalImportPoint.getZ(0));
        assert importPoint.isZAvailable();

        ArrayBuilder<TimeSeriesSet> filteredTimeSeriesSets = TimeSeriesSet.clasz.newArrayBuilder();
        for (TimeSeriesSet timeSeriesSet : timeSeriesSets2) {
            Location closestLocation = getLocationUsingZCoordinate(
                timeSeriesSet.getLocations(timeSeriesView.getGeometryAndRelationPeriod()), importPoint, maximumSnapDistanceMeters);
            if (!closestLocation.isNone()) {
                TimeSeriesSet titmeSeriesSetForLocation = timeSeriesSet.createForLocations(closestLocation);
                filteredTimeSeriesSets.add(titmeSeriesSetForLocation);
            }
        }
        return filteredTimeSeriesSets.build();
    }

    /**
     * Narrows each set to the location whose layer sigma coordinate matches, dropping sets without
     * a match.
     */
    private TimeSeriesSet[] filterForLayerSigmaCoordinate(TimeSeriesSet[] timeSeriesSets, final double sigmaCoordinate) {
        ArrayBuilder<TimeSeriesSet> filteredTimeSeriesSets = TimeSeriesSet.clasz.newArrayBuilder();
        for (TimeSeriesSet timeSeriesSet : timeSeriesSets) {
            Location closestLocation = getLocationUsingSigmaCoordinate(
                timeSeriesSet.getLocations(timeSeriesView.getGeometryAndRelationPeriod()), sigmaCoordinate);
            if (!closestLocation.isNone()) {
                TimeSeriesSet timeSeriesSetForLocation = timeSeriesSet.createForLocations(closestLocation);
                filteredTimeSeriesSets.add(timeSeriesSetForLocation);
            }
        }
        return filteredTimeSeriesSets.build();
    }

    /**
     * Keeps the sets whose parameter standard name is the same instance as the given one; sets
     * whose parameter has none are logged as a configuration error and dropped.
     */
    private static TimeSeriesSet[] filterForStandardName(TimeSeriesSet[] timeSeriesSets, final StandardName standardName) {
        assert standardName != null;
        return TimeSeriesSet.clasz.newArrayFromWhere(timeSeriesSets, timeSeriesSet -> {
            StandardName parameterStandardName = timeSeriesSet.getParameter().getStandardName();
            if (parameterStandardName != null) {
                return parameterStandardName == standardName;
            } else {
                log.error("Config.Error: no standard name configured for timeSeriesSet.getParameter() in parameters.xml");
                return false;
            }
        });
    }

    /**
     * Having both snap distances only logs an error. The three checks are joined by &&, so a
     * failed standard-name check skips the coordinate checks and their errors; any failure ends in
     * ExceptionUtils.illegalStateWhen pointing back to the logged errors.
     */
    public final void validateConfig() {
        if (!Double.isNaN(maximumHorizontalSnapDistanceMeters) && !Double.isNaN(maximumVerticalSnapDistanceMeters))
            log.error("Config.Error: cannot configure both maximumSnapDistance and maximumVerticalSnapDistance in timeSeriesImport config.");

        boolean result = validateStandardName()
            && validateHorizontalLocationCoordinates()
            && validateVerticalLocationCoordinates();

        ExceptionUtils.illegalStateWhen(!result, "Invalid time series set configuration, see errors above");
    }

    /**
     * Checks every set instead of stopping at the first failure, so every parameter without a
     * standard name gets its own error.
     */
    private boolean validateStandardName() {
        if (!useStandardName) return true;

        boolean result = true;
        for (int i = 0; i < timeSeriesSets.size(); i++) {
            TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            if (timeSeriesSet.getParameter().getStandardName().isNone()) {
                log.error("Config.Error: no standard name configured for timeSeriesSet.getParameter() in parameters.xml");
                result = false;
            }
        }
        return result;
    }

    /**
     * With a horizontal snap distance, every location of every set needs x,y at the period start
     * time, the same instant getLocationUsingXYCoordinates reads.
     */
    private boolean validateHorizontalLocationCoordinates() {
        if (Double.isNaN(maximumHorizontalSnapDistanceMeters)) return true;

        boolean result = true;
        for (int i = 0, size = timeSeriesSets.size(); i < size; i++) {
            TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            Locations filteredLocations = timeSeriesSet.getLocations(timeSeriesView.getGeometryAndRelationPeriod());
            for (int j = 0, size1 = filteredLocations.size(); j < size1; j++) {
                Location location = filteredLocations.get(j);
                if (!location.getGeoPoint(timeSeriesView.getGeometryAndRelationPeriod().getStartTime()).isXYAvailable()) {
                    log.error("Config.Error: No x,y coordinates configured for %s", location);
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * With a vertical snap distance, every location needs a z at the period start time, the value
     * getLocationUsingZCoordinate compares.
     */
    private boolean validateVerticalLocationCoordinates() {
        if (Double.isNaN(maximumVerticalSnapDistanceMeters)) return true;

        boolean result = true;
        for (int i = 0, size = timeSeriesSets.size(); i < size; i++) {
            TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            Locations filteredLocations = timeSeriesSet.getLocations(timeSeriesView.getGeometryAndRelationPeriod());
            for (int j = 0, size1 = filteredLocations.size(); j < size1; j++) {
                Location location = filteredLocations.get(j);
                if (!location.getGeoPoint(timeSeriesView.getGeometryAndRelationPeriod().getStartTime()).isZAvailable()) {
                    log.error("Config.Error: No z coordinate configured for %s", location);
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Returns the first location in list order whose distance is at most the maximum, not the
     * nearest; any further location in range is logged as a configuration error and ignored.
     * Returns Location.NONE when none is in range, and a distance exactly equal to the maximum
     * still counts.
     */
    private Location getLocationUsingXYCoordinates(
        Locations locations, GeoPoint importPoint, double maximumSnapDistanceMeters) {
        Location closestLocation = Location.NONE;
        for (int i = 0, size = locations.size(); i < size; i++) {
            Location candidate = locations.get(i);
            GeoPoint geoPoint = candidate.getGeoPoint(timeSeriesView.getGeometryAndRelationPeriod().getStartTime());
            if (geoPoint.metersTo(importPoint) > maximumSnapDistanceMeters) continue;
            if (!closestLocation.isNone())
                log.error("Config.Error: maximum horizontal snap distance is too large. " +
                    "Multiple locations found %s;%s", closestLocation, candidate);
            else closestLocation = candidate;
        }
        return closestLocation;
    }

    /**
     * Uses only the absolute height difference: an import z of -2.0 and a location z of -2.4 give
     * 0.4, which matches with a maximum of 0.5. The first match in list order wins and later
     * matches are logged as errors.
     */
    private Location getLocationUsingZCoordinate(
        Locations locations,
        GeoPoint importPoint,
        double maximumSnapDistanceMeters) {
        Location closestLocation = Location.NONE;
        for (int i = 0, size = locations.size(); i < size; i++) {
            Location candidate = locations.get(i);
            GeoPoint geoPoint = candidate.getGeoPoint(timeSeriesView.getGeometryAndRelationPeriod().getStartTime());
            double distance = Math.abs(geoPoint.getZ() - importPoint.getZ());
            if (distance > maximumSnapDistanceMeters) continue;
            if (!closestLocation.isNone())
                log.error("Config.Error: maximum vertical snap distance is too large. " +
                    "Multiple locations found %s;%s", closestLocation, candidate);
            else closestLocation = candidate;
        }
        return closestLocation;
    }

    /**
     * Logs an error when the import has a sigma coordinate and a location lacks one, or the
     * reverse, then matches with MathUtils.equals at a tolerance of 1E-6. The first match is
     * returned and later ones are logged as duplicates; Location.NONE means no match.
     */
    private static Location getLocationUsingSigmaCoordinate(Locations locations, final double sigmaCoordinate) {
        Location closesLocation = Location.NONE;
        for (int i = 0, size = locations.size(); i < size; i++) {
            Location location = locations.get(i);
            if (!Double.isNaN(sigmaCoordinate) && Double.isNaN(location.getLayerSigmaCoordinate()))
                log.error("Config.Error: Sigma coordinate is missing for %s", location);
            if (Double.isNaN(sigmaCoordinate) && !Double.isNaN(location.getLayerSigmaCoordinate()))
                log.error("Config.Error: Sigma coordinate not allowed when imported grid does not has sigma layers %s", location);
            if (!MathUtils.equals(location.getLayerSigmaCoordinate(), sigmaCoordinate, 1E-6d)) continue;
            if (!closesLocation.isNone())
                log.error("Config.Error: Multiple locations with the same layer sigma coordinate found %s;%s", closesLocation, location);
            else closesLocation = location;
        }
        return closesLocation;
    }

    /*---------------------------------------------------------------------------------------Accessing methods */

    public final void setCommentFilter(Predicate<String> aCommentFilter) {
        commentFilter = aCommentFilter;
    }

    public final String[] getRejectedExternalSampleIds() {
        // Returns a new String array built from the set of rejected sample ids.
        return Clasz.strings.newArrayFrom(rejectedExternalSampleIds);
    }

    public final void setMaxWarningCount(int maxWarningCount) {
        this.maxWarningCount = maxWarningCount;
    }

    public final void setMaxTimeNonMissingWritten(long aMaxTimeNonMissingWritten) {
        maxTimeNonMissingWritten = aMaxTimeNonMissingWritten;
    }

    public final long getMaxTimeNonMissingWritten() {
        return maxTimeNonMissingWritten;
    }

    public final long getMaxImportedForecastTime() {
        return maxImportedForecastTime;
    }

    public final void setMaxImportedForecastTime(long aMaxImportedForecastTime) {
        maxImportedForecastTime = aMaxImportedForecastTime;
    }

    /**
     * @param importState information about activity of import
     */

    public final void createSavePoint(String importState) {
        // The flush comes before the dataFeedId check, so pending data is flushed even when the
        // state then cannot be stored.
        flush();

        ExceptionUtils.illegalStateWhen(dataFeedId == null, "An import can only store state if a dataFeedId was configured.");

        // A table object is built on the data store's data source for each call.
        ImportStatusTable importStatusTable = new ImportStatusTable(dataStore.getDataSource());
        try {
            // The row is keyed by master controller id and dataFeedId and holds the task run id
            // and the given state text; a failure is logged, not rethrown, so the import continues
            // without that save point.
            importStatusTable.setImportState(taskRunDescriptor.getMasterControllerId(), dataFeedId, taskRunDescriptor.getTaskRunId().toString(), importState);
        } catch (Exception e) {
            log.error("Failed to set import status %s", e);
        }
    }

    /**
     * Reads back the state text that createSavePoint stored under the same master controller id
     * and data feed id; returns null without a feed id, when the lookup throws (logged as a
     * warning) or when the table returns no status.
     */
    public final @Nullable String getLastSavePointInfoText() {
        if (dataFeedId == null) return null;
        ImportStatusTable importStatusTable = new ImportStatusTable(dataStore.getDataSource());
        ImportStatusData importStatus = null;
        try {
            importStatus = importStatusTable.get(taskRunDescriptor.getMasterControllerId(), dataFeedId);
        } catch (Exception e) {
            log.warn("Failed to get import status %s", e);
        }
        return (importStatus == null) ? null : importStatus.getImportState();
    }

    /*---------------------------------------------------------------------------------------Instances classes */

    private static final class Container {
        /**
         * Per-series state holder; clasz is its Clasz handle, like TimeSeriesSet.clasz, which the
         * filters above use to build arrays.
         */
        static final Clasz<Container> clasz = Clasz.get(Container.class);

        /**
         * Starts as TimeSeriesHeader.NONE rather than null, and fewsHeaders as
         * FewsTimeSeriesHeaders.NONE.
         */
        TimeSeriesHeader externalHeader = TimeSeriesHeader.NONE;
        @Nullable TimeSeriesHeader externalHeaderIdentity;
        int externalHeaderVersion;
        @Nullable FewsTimeSeriesHeader fewsHeader;
        FewsTimeSeriesHeaders fewsHeaders = FewsTimeSeriesHeaders.NONE;

        TimeSeriesValueEnumeration timeSeriesValueEnumeration = TimeSeriesValueEnumeration.NONE;

        /**
         * A null conversion means none has been chosen; the domain conversions start as an empty
         * array, not null.
         */
        @Nullable UnitConversion unitConversion = null;
        UnitConversion[] domainUnitConversions = UnitConversion.clasz.emptyArray();
        @Nullable UnitConversion ratingCurveStageUnitConversion;
        @Nullable UnitConversion ratingCurveDischargeUnitConversion;

        @Nullable String externalUnit = null;
        String[] externalDomainUnits = Clasz.strings.emptyArray();
        @Nullable String externalRatingCurveStageUnit;
        @Nullable String externalRatingCurveDischargeUnit;

        long timeTolerance;
        long timeDelay;
        float increment;
        float multiplier;
        @Nullable float[] domainIncrements;
        @Nullable float[] domainMultipliers;
        float ratingCurveStageIncrement;
        float ratingCurveStageMultiplier;
        float ratingCurveDischargeIncrement;
        float ratingCurveDischargeMultiplier;

        @Nullable TimeSeriesArray.Type arrayType;
        @Nullable TimeSeriesType timeSeriesType;
        @Nullable TimeSeriesArray<FewsTimeSeriesHeader> array;
        @Nullable TimeSeriesArray<FewsTimeSeriesHeader> currentAnnotationArray;
        @Nullable ModifierDescriptor modifierDescriptor;

        @Nullable TimeSeriesModifier modifier = null;

        @Nullable TimeStep temporaryTimeStep = null;

        boolean allowIncrementalFlush;
        boolean closeOnHeaderChange;
        boolean closed;

        /**
         * Starts at Long.MIN_VALUE, the same value parseTime returns for a rejected time.
         */
        long time = Long.MIN_VALUE;

        /**
         * Counters for accepted times and for times rejected by tolerance or by the wanted period.
         */
        boolean timeAccepted;
        int timeAcceptedCount;
        int timeToleranceExceededCount;
        int timeOutsideWantedPeriodCount;

        boolean cached;

        long memorySize;

        @Nullable ArrayList<MemorySizeProvider> memorySizeProviders;

        float finestValueResolution;

        /*---------------------------------------------------------------------------------------Public methods */

        @Override
        public final String toString() {
            // Describes the array when one exists and otherwise the FEWS header, so fewsHeader is
            // expected to be set while array is still null.
            return (array == null ? fewsHeader.toString() : array.toString());
        }
    }
}
