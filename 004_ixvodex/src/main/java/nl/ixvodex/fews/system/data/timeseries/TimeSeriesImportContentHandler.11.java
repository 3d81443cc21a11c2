/*
 * Turns imported time series content into stored series state. It parses external date/time text
 * to milliseconds, resolving the repeated hour when daylight saving ends. It matches an external
 * location to configured time series sets by horizontal distance, vertical distance, sigma layer
 * or standard name. It counts warnings, stops logging them past a limit, and reads or writes an
 * import state per data feed. Methods share mutable fields: the current Container for the series
 * being filled, currentExternalTime, currentSample and a cached date format. validateConfig reads
 * timeSeriesSets and the snap distances, so those must be set before it runs.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Predicate;
import nl.ixvodex.fews.common.tables.ImportStatusData;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueEnumeration;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.tables.ImportStatusTable;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.DeprecatedContentHandlerWithModifiers;
import nl.ixvodex.util.timeseries.StandardName;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesImportContentHandler implements DeprecatedContentHandlerWithModifiers {
    private static final Logger log = LogManager.getLogger();

    private final DataStore dataStore;
    private final TimeSeriesView timeSeriesView;
    private TimeSeriesSets timeSeriesSets = null;
    private Locations locations = null;
    private Predicate<String> commentFilter = null;
    /**
     * Reused by parseTime for every daylight saving check, so no Date is allocated per parsed
     * value.
     */
    private final Date dateBuffer = new Date(Long.MIN_VALUE);
    /**
     * NaN disables horizontal snapping; validateHorizontalLocationCoordinates and validateConfig
     * treat any non-NaN value as enabled.
     */
    private double maximumHorizontalSnapDistanceMeters = Double.NaN;
    private double maximumVerticalSnapDistanceMeters = Double.NaN;
    private boolean useStandardName = false;

    /**
     * Used only by formatCurrentTime in this code; parsing takes its zone as an argument instead.
     */
    private TimeZone defaultTimeZone = TimeZoneUtils.GMT;
    /**
     * Passed back into each FastDateFormat.getInstance call as its last argument and replaced by
     * the result, so both parseTime overloads and formatCurrentTime share one cached formatter.
     */
    private FastDateFormat dateFormat = null;
    /**
     * Keeps increasing after maxWarningCount is reached, because isMaxWarningsCrossed uses the
     * exact value maxWarningCount to print the "too many" notice once.
     */
    private int warningCount = 0;
    private int timeSeriesWritten = 0;
    private int unmappableTimeSeriesCount = 0;
    private int unmappableLocationsCount = 0;
    private boolean logWarningsForUnmappableTimeSeries = false;
    private boolean logWarningsForUnmappableLocations = false;
    private boolean logWarningsForUnmappableParameters = false;
    private boolean logWarningsForUnmappableQualifiers = false;
    private boolean logInfoForSuccessfullyImportedTimeSeries = false;
    private int maxWarningCount = 5;
    /**
     * Long.MIN_VALUE means nothing has been recorded; this code only reads and writes it through
     * the accessors.
     */
    private long maxTimeNonMissingWritten = Long.MIN_VALUE;
    private long maxImportedForecastTime = Long.MIN_VALUE;
    private String dataFeedId = null;
    /**
     * Long.MIN_VALUE here means no usable time, which is also what parseTime returns on failure;
     * isFlushRequired then skips its row estimate.
     */
    private long currentExternalTime = Long.MAX_VALUE;
    private String currentExternalSampleId = null;
    /**
     * While a sample is current (not NONE), isFlushRequired returns false so a sample's data is
     * not split across flushes.
     */
    private Sample currentSample = Sample.NONE;
    private Set<String> rejectedExternalSampleIds = null;
    private Container current = null;
    private LineNumberReader lineNumberReader = null;
    private String virtualFileName = null;
    private final TaskRunDescriptor taskRunDescriptor;


    /**
     * Decides whether the current array should be written out before more data arrives. Checks run
     * in order: an open sample, a missing or empty array, then the memory limit of 10485760 bytes
     * (10 × 1024 × 1024). After that comes a row estimate against 10000 rows. The memory check
     * comes before the time check, so a large array is still flushed when no valid external time
     * is known.
     */
    private boolean isFlushRequired() {

        if (!currentSample.isNone())
            return false;

        // Requires current to be set; a null container would throw here.
        TimeSeriesArray array = current.array;
        if (array == null)
            return false;

        int size =array.size();
        if (size == 0)
            return false;

        // flush when the unsaved data exceeds 10 MB
        if ((getUnflushedMemorySize()+
              array.getUnsavedTextMemorySize()) >
                10485760L)
            return true;

        long time = currentExternalTime;
        if (time == Long.MIN_VALUE)
            return false;

        // flush when the block would grow to 10000 rows or more
        TimeStep timeStep = array.getTimeStep();
        // An irregular step has no fixed spacing to estimate a gap, so only the existing row count
        // is compared.
        if (!timeStep.isRegular())
            return size >= 10000;

        // A new time before the start would extend the array backwards. The gap is counted in
        // maximum-length steps, which gives the lowest step count for variable steps, and is added
        // to the current size. Example: hourly step, size 100, new time 9950 hours before the
        // start, so 9950 + 100 = 10050 ≥ 10000 and the array is flushed.
        if (time < array.getStartTime() &&
                (((array.getStartTime() - time) / timeStep.getMaximumStepMillis()) + size) >=
                        10000L )
            return true;

        // A new time after the end is measured from the array start, not the end, and added to
        // size. Example: hourly step, size 10, new time 9995 hours after the start, so 9995 + 10 ≥
        // 10000 and the array is flushed.
        if (time > array.getEndTime() &&
                (((time - array.getStartTime()) / timeStep.getMaximumStepMillis()) + size) >=
                        10000L )
            return true;

        // A time within the existing span adds no gap, so only the current size counts.
        return size >= 10000;
    }

    /**
     * Formats currentExternalTime to minute precision in defaultTimeZone, with US locale so month
     * and day text do not depend on the machine's locale.
     */
    private String formatCurrentTime() {
        dateFormat = FastDateFormat.getInstance("yyyy/MM/dd HH:mm", defaultTimeZone, Locale.US, dateFormat);
        return dateFormat.format(currentExternalTime);
    }

    /**
     * Adds the reader's current line and the external sample id when they are known, then logs
     * through the shared counter; nothing is built once the limit is crossed.
     */
    private void logWarn(String message) {
        if (isMaxWarningsCrossed()) return;
        if (lineNumberReader!=null)
            message += String.format(" at line %d", lineNumberReader.getLineNumber());
        if (currentExternalSampleId != null)
            message += String.format(" for sample %s", currentExternalSampleId);
        logAndCountWarning(message);
    }

    /**
     * offsetLineNumber is subtracted from the reader's line so the message can point back to the
     * line where the sample started, not the line being read now.
     */
    private void logSampleAlreadyCreated(final String sampleId, int offsetLineNumber) {
        if (isMaxWarningsCrossed()) return;

        String message = String.format("Import.Warn: Sample with id %s already created. "
                + "Please check if the samples are grouped together and a single sample only contains "
                + "data for 1 unique combination of date/time and location", sampleId);

        if (lineNumberReader != null) {
            message += String.format(" See line %d", lineNumberReader.getLineNumber() - offsetLineNumber);
        }
        logAndCountWarning(message);
    }

    /**
     * Example with maxWarningCount 5: warnings at counts 0 to 4 are logged. The sixth call sees 5
     * == 5, logs the "too many" notice, moves to 6 and returns true. Later calls return true
     * silently while still counting.
     */
    private boolean isMaxWarningsCrossed() {
        if (warningCount >= maxWarningCount) {
            if (warningCount == maxWarningCount)
                log.warn("Too many warnings for %s", virtualFileName);
            ++warningCount;
            return true;
        }
        return false;
    }

    private void logAndCountWarning(String message) {
        // The file name is added only to the first warning, so each import names its file once
        // without repeating it.
        if (warningCount == 0 && virtualFileName!=null)
            message += "\n" + virtualFileName;
        log.warn(message);
        ++warningCount;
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

    /**
     * Returns Long.MIN_VALUE, after a warning, for blank or unparsable text; a null zone or
     * pattern throws instead. In zones with daylight saving, a local time that occurs twice when
     * clocks go back is resolved against currentExternalTime.
     */
    private long parseTime(
            TimeZone timeZone,
            String dateTimePattern,
            String dateTimeText) {

        if (timeZone==null)
            throw new IllegalArgumentException("timeZone == null");

        if (dateTimePattern==null)
            throw new IllegalArgumentException("pattern == null");

        if (TextUtils.trimToNull(dateTimeText)==null) {
            logWarn(String.format("Date time %s missing", dateTimePattern));
            return Long.MIN_VALUE;
        }

        // Locale.US keeps month and day names parsed the same on every machine.
        dateFormat = FastDateFormat.getInstance(dateTimePattern, timeZone,Locale.US, dateFormat);
        long time;
        try {
            time = dateFormat.parseToMillis(dateTimeText);
        } catch (Exception e) {
            logWarn(String.format("Date time %s violates with pattern %s", dateTimeText, dateTimePattern));
            return Long.MIN_VALUE;
        }

        // Zones without daylight saving have no repeated local hour, so the parsed value is
        // unique.
        if (!timeZone.useDaylightTime())
            return time; // nothing else to do for non daylight timezones

        dateBuffer.setTime(time);
        if (timeZone.inDaylightTime(dateBuffer)) {
            // time is in daylight savings
             return time; // nothing else to do, return this time
         }

        // The time is not in daylight savings, but it is possible that an hour ago we had daylight savings
        long timeMinus1Hour = time - 3600000;
        dateBuffer.setTime(timeMinus1Hour);
        if (!timeZone.inDaylightTime(dateBuffer)) {
            // if an hour ago we didn't have daylight savings just keep the current time
            return time;
        }

        // The time is not in daylight savings, but it was an hour ago, this is the case when moving out of
        // daylight savings. This corresponds to two times: time && timeMinus1Hour
        if (currentExternalTime != timeMinus1Hour) {
            // go for the daylight savings value
            return timeMinus1Hour;
        }
        else {
            // Example: on the night clocks go back one hour, local 02:30 occurs twice. The first
            // row returns the earlier daylight instant (timeMinus1Hour). If currentExternalTime
            // already holds that instant, the next row with the same text gets the later
            // standard-time instant, so rows in order receive distinct times.
            return time;
        }
    }

    /**
     * Same contract as the single-pattern overload (Long.MIN_VALUE plus a warning for blank or bad
     * text, exceptions for null patterns or zone). However, the date and time parts are parsed
     * separately and no repeated-hour resolution is applied.
     */
    private long parseTime(
            TimeZone timeZone,
            String datePattern,
            String dateText,
            String timePattern,
            String timeText) {

        if (datePattern==null)
            throw new IllegalArgumentException("datePattern == null");

        if (timePattern==null)
            throw new IllegalArgumentException("timePattern == null");

        if (timeZone==null)
            throw new IllegalArgumentException("timeZone == null");

        if (TextUtils.trimToNull(dateText)==null) {
            logWarn(String.format("Date with pattern %s missing", datePattern));
            return Long.MIN_VALUE;
        }

        if (TextUtils.trimToNull(timeText)==null) {
            logWarn(String.format("Time with pattern %s missing", timePattern));
            return Long.MIN_VALUE;
        }

        // This getInstance variant takes separate date and time patterns and still reuses the
        // cached dateFormat.
        dateFormat = FastDateFormat.getInstance(datePattern, timePattern, timeZone, Locale.US, dateFormat);
        try {
            long time = dateFormat.parseToMillis(dateText, timeText);
            return time;
        } catch (Exception e) {
            logWarn(String.format("Date time %s %s violates with pattern %s %s", dateText, timeText, datePattern, timePattern));
            return Long.MIN_VALUE;
        }
    }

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
     * The asserts require a single-point geometry with x,y. Each set is kept, narrowed to its one
     * location within maxDistance meters of the external point; sets with no such location are
     * dropped.
     */
    private TimeSeriesSet[] filterForHorizontalSnapDistance(TimeSeriesSet[] sets, Geometry geometry, double maxDistance) {
        assert geometry != null;
        assert geometry.size() == 1;
        // The point is built in the geometry's own datum so metersTo can compare it with
        // configured location points.
        GeoPoint externalLocation = geometry.getGeoDatum().createXYZ(geometry.getX(0), geometry.getY(0), geometry.getZ(0));
        assert externalLocation.isXYAvailable();
        List<TimeSeriesSet> rv = null;
        for (TimeSeriesSet set : sets) {
            // Locations are taken for the view's geometry and relation period, the same period
            // used by validateHorizontalLocationCoordinates.
            Locations fewsLocations = set.getLocations(timeSeriesView.getGeometryAndRelationPeriod());
            Location snappedLocation = getLocationUsingXYCoordinates(fewsLocations, externalLocation, maxDistance);
            if (snappedLocation != null) {
                TimeSeriesSet filteredSet = set.createForLocations(snappedLocation);
                if (rv == null) rv = new ArrayList<>(1);
                rv.add(filteredSet);
            }
        }
        return TimeSeriesSet.clasz.newArrayFrom(rv);
    }

    /**
     * Works like the horizontal filter but compares only z values. A null geometry returns an
     * empty array, so no set matches.
     */
    private TimeSeriesSet[] filterForVerticalSnapDistance(TimeSeriesSet[] sets, Geometry geometry, double maxDistance) {

        // Locations with vertical snap distance have to have a z coordinate. Filter them here out.
        if (geometry == null)
            return TimeSeriesSet.clasz.emptyArray();

        assert geometry.size() == 1;
        GeoPoint externalLocation = geometry.getGeoDatum().createXYZ(geometry.getX(0), geometry.getY(0), geometry.getZ(0));
        assert externalLocation.isZAvailable();
        List<TimeSeriesSet> rv = null;
        for (TimeSeriesSet set : sets) {
            Locations fewsLocations = set.getLocations(timeSeriesView.getGeometryAndRelationPeriod());
            Location snappedLocation = getLocationUsingZCoordinate(fewsLocations, externalLocation, maxDistance);
            if (snappedLocation != null) {
                TimeSeriesSet filteredSet = set.createForLocations(snappedLocation);
                if (rv == null) rv = new ArrayList<>(1);
                rv.add(filteredSet);
            }
        }
        return TimeSeriesSet.clasz.newArrayFrom(rv);
    }

    /**
     * Keeps each set narrowed to the location whose configured sigma layer matches
     * layerSigmaCoordinate; sets without a match are dropped.
     */
    private TimeSeriesSet[] filterForLayerSigmaCoordinate(TimeSeriesSet[] sets, double layerSigmaCoordinate) {

        List<TimeSeriesSet> rv = null;
        for (TimeSeriesSet set : sets) {
            Locations fewsLocations = set.getLocations(timeSeriesView.getGeometryAndRelationPeriod());
            Location snappedLocation = getLocationUsingSigmaCoordinate(fewsLocations, layerSigmaCoordinate);
            if (snappedLocation != null) {
                TimeSeriesSet filteredSet = set.createForLocations(snappedLocation);
                if (rv == null) rv = new ArrayList<>(1);
                rv.add(filteredSet);
            }
        }
        return TimeSeriesSet.clasz.newArrayFrom(rv);
    }

    /**
     * Keeps sets whose parameter standard name is the same instance as standardName (compared with
     * ==). A set without a configured standard name is excluded and logs a config error on each
     * call.
     */
    private static TimeSeriesSet[] filterForStandardName(TimeSeriesSet[] sets, StandardName standardName) {
        assert standardName != null;
        return TimeSeriesSet.clasz.newArrayFromWhere(sets, (set) -> {
            StandardName setStandardName = set.getParameter().getStandardName();
            if (setStandardName != null) return setStandardName == standardName;
            log.error("Config.Error: no standard name configured for timeSeriesSet.getParameter() in parameters.xml");
            return false;
        });
    }

    /**
     * Configuring both snap distances only logs an error and does not throw. The three checks are
     * joined with &&, so after the first failing check the later ones do not run and their errors
     * are not logged before the IllegalStateException.
     */
    public void validateConfig() {
        if (!Double.isNaN(maximumHorizontalSnapDistanceMeters) && !Double.isNaN(maximumVerticalSnapDistanceMeters)) {
            log.error("Config.Error: cannot configure both maximumSnapDistance and maximumVerticalSnapDistance in timeSeriesImport config.");
        }
        boolean result = validateStandardName() && validateHorizontalLocationCoordinates() && validateVerticalLocationCoordinates();
        if (!result) {
            throw new IllegalStateException("Invalid time series set configuration, see errors above");
        }
    }

    /**
     * Logs one error per set whose parameter lacks a standard name, and keeps looping so every
     * such set is reported.
     */
    private boolean validateStandardName() {
        if (!useStandardName) return true;
        boolean result = true;

        int timeSeriesSetCount = timeSeriesSets.size();
        for (int i = 0; i < timeSeriesSetCount; i++) {

            TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            StandardName standardName = timeSeriesSet.getParameter().getStandardName();
            if (standardName == null) {
                log.error("Config.Error: no standard name configured for timeSeriesSet.getParameter() in parameters.xml");
                result = false;
            }

        }
        return result;
    }

    /**
     * Skipped when horizontal snapping is off. Otherwise every location of every set must have x,y
     * at the start of the relation period, and all missing ones are logged before returning.
     */
    private boolean validateHorizontalLocationCoordinates() {
        if (Double.isNaN(maximumHorizontalSnapDistanceMeters)) return true;
        boolean result = true;
        int timeSeriesSetCount = timeSeriesSets.size();
        for (int i = 0; i < timeSeriesSetCount; i++) {
            TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            Locations fewsLocations = timeSeriesSet.getLocations(timeSeriesView.getGeometryAndRelationPeriod());
            int fewsLocationsCount = fewsLocations.size();
            for (int j = 0; j < fewsLocationsCount; j++) {
                Location fewsLocation = (Location) fewsLocations.get(j);
                // Coordinates are checked only at the period start time, the same instant
                // getLocationUsingXYCoordinates measures from.
                if (!fewsLocation.getGeoPoint(timeSeriesView.getGeometryAndRelationPeriod().getStartTime()).isXYAvailable()) {
                    log.error("Config.Error: No x,y coordinates configured for %s", fewsLocation);
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Same as the horizontal check, but requires a z coordinate on every location when vertical
     * snapping is enabled.
     */
    private boolean validateVerticalLocationCoordinates() {
        if (Double.isNaN(maximumVerticalSnapDistanceMeters)) return true;
        boolean result = true;
        int timeSeriesSetCount = timeSeriesSets.size();
        for (int i = 0; i < timeSeriesSetCount; i++) {
            TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            Locations fewsLocations = timeSeriesSet.getLocations(timeSeriesView.getGeometryAndRelationPeriod());
            int fewsLocationsCount = fewsLocations.size();
            for (int j = 0; j < fewsLocationsCount; j++) {
                Location fewsLocation = (Location) fewsLocations.get(j);
                if (!fewsLocation.getGeoPoint(timeSeriesView.getGeometryAndRelationPeriod().getStartTime()).isZAvailable()) {
                    log.error("Config.Error: No z coordinate configured for %s", fewsLocation);
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * The first location in list order within maxDistance meters wins. Any later match only logs
     * an error and does not replace it. Example: maxDistance 50 with locations at 30 m and 40 m
     * keeps the 30 m one if it is listed first, and reports the pair. Returns null when nothing is
     * in range.
     */
    private Location getLocationUsingXYCoordinates(Locations fewsLocations, GeoPoint geoPoint, double maxDistance) {
        Location rv = null;
        int fewsLocationsCount = fewsLocations.size();
        for (int i = 0; i < fewsLocationsCount; i++) {
            Location fewsLocation = (Location) fewsLocations.get(i);
            double distanceBetweenLocations = fewsLocation.getGeoPoint(timeSeriesView.getGeometryAndRelationPeriod().getStartTime()).metersTo(geoPoint);
            if (distanceBetweenLocations > maxDistance) continue;
            if (rv != null) {
                log.error("Config.Error: maximum horizontal snap distance is too large. Multiple locations found %s;%s", rv, fewsLocation);
            } else {
                rv = fewsLocation;
            }
        }
        return rv;
    }

    /**
     * Distance is the absolute z difference only, with x,y ignored. Example: configured z 10,
     * external z 12.5, maxDistance 3 gives 2.5 ≤ 3, a match. The first match wins and later ones
     * only log an error.
     */
    private Location getLocationUsingZCoordinate(Locations fewsLocations, GeoPoint geoPoint, double maxDistance) {
        Location rv = null;
        int fewsLocationsCount = fewsLocations.size();
        for (int i = 0; i < fewsLocationsCount; i++) {
            Location fewsLocation = (Location) fewsLocations.get(i);
            double distanceBetweenLocations = Math.abs(
                    fewsLocation.getGeoPoint(timeSeriesView.getGeometryAndRelationPeriod().getStartTime()).getZ() -
                            geoPoint.getZ()
                    );
            if (distanceBetweenLocations > maxDistance) continue;
            if (rv != null) {
                log.error("Config.Error: maximum vertical snap distance is too large. Multiple locations found %s;%s", rv, fewsLocation);
            } else {
                rv = fewsLocation;
            }
        }
        return rv;
    }

    private static Location getLocationUsingSigmaCoordinate(Locations fewsLocations, double layerSigmaCoordinate) {
        Location location = null;
        int fewsLocationsCount = fewsLocations.size();
        for (int i = 0; i < fewsLocationsCount; i++) {
            Location fewsLocation = (Location) fewsLocations.get(i);

            // Logs a config error when the imported data has a sigma layer but the location has
            // none, or the reverse; matching continues either way.
            if (!Double.isNaN(layerSigmaCoordinate) && Double.isNaN(fewsLocation.getLayerSigmaCoordinate()))
                log.error("Config.Error: Sigma coordinate is missing for %s" , fewsLocation);
            if (Double.isNaN(layerSigmaCoordinate) && !Double.isNaN(fewsLocation.getLayerSigmaCoordinate()))
                log.error("Config.Error: Sigma coordinate not allowed when imported grid does not has sigma layers %s" , fewsLocation);

            // Sigma values match within a tolerance of 1.0E-6. As with the snap lookups, only the
            // first match is returned.
            if (MathUtils.equals(fewsLocation.getLayerSigmaCoordinate(), layerSigmaCoordinate, 1.0E-6)) {
                if (location != null) {
                    log.error("Config.Error: Multiple locations with the same layer sigma coordinate found %s;%s" , location, fewsLocation) ;
                } else {
                    location = fewsLocation;
                }
            }
        }
        return location;
    }

    public void setCommentFilter(Predicate<String> commentFilter) {
        this.commentFilter = commentFilter;
    }

    public String[] getRejectedExternalSampleIds() {
        return Clasz.strings.newArrayFrom(rejectedExternalSampleIds);
    }

    public void setMaxWarningCount(int maxWarningCount) {
        this.maxWarningCount = maxWarningCount;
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
     * Requires a dataFeedId and throws without one. State is stored per master controller id and
     * feed; a failing table write is logged and not rethrown.
     */
    @Override
    public void setImportState(String state) {
        if (dataFeedId == null) {
            throw new IllegalStateException("An import can only store state if a dataFeedId was configured.");
        }

        ImportStatusTable importStatusTable = new ImportStatusTable(dataStore.getDataSource());
        try {
            importStatusTable.setImportState(taskRunDescriptor.getMasterControllerId(), dataFeedId, state);
        } catch (Exception e) {
            log.error("Failed to set import status %s", e);
        }
    }

    /**
     * Returns null when no dataFeedId is configured, when the lookup throws (logged as a warning),
     * or when no stored row exists.
     */
    @Override
    public String getImportState() {
        if (dataFeedId == null) {
            return null;
        }

        ImportStatusTable importStatusTable = new ImportStatusTable(dataStore.getDataSource());
        ImportStatusData importStatusData = null;
        try {
            importStatusData = importStatusTable.get(taskRunDescriptor.getMasterControllerId(), dataFeedId);
        } catch (Exception e) {
            log.warn("Failed to get import status %s", e);
        }

        return importStatusData == null ? null : importStatusData.getImportState();
    }

    /**
     * Per-series working state for the series being filled, held in the handler's current field.
     * It pairs the external header with the matched FEWS header(s), the unit conversions and
     * scaling, the array being built, time tolerance counters and memory bookkeeping.
     */
    private static class Container {
        final static Clasz<Container> clasz = Clasz.get(Container.class);
        TimeSeriesHeader externalHeader;
        TimeSeriesHeader externalHeaderIdentity;
        int externalHeaderVersion;
        FewsTimeSeriesHeader fewsHeader;
        FewsTimeSeriesHeaders fewsHeaders;
        /**
         * Defaults to NONE, not null, so readers can use it without a null check.
         */
        TimeSeriesValueEnumeration timeSeriesValueEnumeration = TimeSeriesValueEnumeration.NONE;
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
        TimeSeriesArray<FewsTimeSeriesHeader> array;
        TimeSeriesArray<FewsTimeSeriesHeader> currentAnnotationArray;
        ModifierDescriptor modifierDescriptor;
        TimeSeriesModifier modifier;
        TimeStep temporaryTimeStep;
        boolean allowIncrementalFlush;
        boolean closeOnHeaderChange;
        boolean closed;
        /**
         * Long.MIN_VALUE means no time has been set for this container yet.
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

        /**
         * Falls back to fewsHeader while no array exists; with both null this would throw.
         */
        @Override
        public String toString() {
            if (array == null)
                return fewsHeader.toString();
            else
             return array.toString();
        }
    }
}
