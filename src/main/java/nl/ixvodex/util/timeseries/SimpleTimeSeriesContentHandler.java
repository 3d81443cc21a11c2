/*
 * Collects the values that a file parser pushes in into TimeSeriesArray objects, a new one each
 * time a header is set for a column, all kept in one TimeSeriesArrays. The parser picks a column
 * or header, sets time, flag and value, and stores them either directly with putValue or by
 * staging fields with setValue, setValues, setCoverageValues and setComment and then calling
 * applyCurrentFields. A header and a time must be set before a value is stored. The current
 * column, header and array are kept in step with the parallel columnHeaders and columnArrays
 * slots. Configured missing values and ranges become NaN on the way in, and times the time step
 * does not accept are dropped.
 */
package nl.ixvodex.util.timeseries;

import java.io.IOException;
import java.util.TimeZone;

import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.scalars.ScalarMap;

/**
 * Simple strategy for flat time series file handler :
 * <ul>
 * <li><strong>create one TimeSeiresArray per columnHeader ! so no overlapping data</strong></li>
 * </ul>
 *
 */
public class SimpleTimeSeriesContentHandler implements TimeSeriesContentHandler {
    /**
     * setHeader maps SCALAR and SCALAR_MAP to those array types and any other value to COVERAGE.
     */
    private TimeSeriesArray.Type timeSeriesType;
    /**
     * Only times this step accepts through isValidTime are stored; see isTimeWanted.
     */
    private final TimeStep timeStep;
    private TimeZone defaultTimeZone;
    private Period wantedPeriod;

    /**
     * Receives every array setHeader creates, including one that replaces an earlier array in the
     * same column; getTimeSeriesArrays hands back this object.
     */
    private TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(TimeSeriesHeader.class, 10);
    /**
     * Parallel to columnArrays: slot i holds the header and array of column i, and is null while
     * that column has none; both grow in setColumn(int).
     */
    private TimeSeriesHeader[] columnHeaders = new TimeSeriesHeader[10];
    private TimeSeriesArray[] columnArrays = new TimeSeriesArray[10];

    /**
     * Long.MIN_VALUE means no time is set yet; setTime refuses that value so the sentinel stays
     * distinct, and the put methods check for it.
     */
    private long currentTime = Long.MIN_VALUE;
    /**
     * Stored with every value; applyCurrentFields keeps it, so it holds until changed.
     */
    private byte currentFlag = 0;
    /**
     * Applies to each scalar value put from now on until it is changed; see putValue(float).
     */
    private OutOfDetectionRangeFlag currentOutOfDetectionRangeFlag = OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE;


    /**
     * currentHeader and currentArray always mirror the slots at currentColumn, and they are null
     * together for a column without a header.
     */
    private int currentColumn = 0;
    private TimeSeriesHeader currentHeader = null;
    private TimeSeriesArray currentArray = null;
    private String lastfile = null;
    /**
     * Null means every header is wanted; see isCurrentTimeSeriesHeaderForAllTimesRejected.
     */
    private TimeSeriesHeader[] wantedHeaders = null;
    private Geometry requiredGeometry = null;
    private String sampleId;
    private GeoDatum defaultGeoDatum = GeoDatum.WGS_1984;


    public SimpleTimeSeriesContentHandler() {
        // Defaults: scalar arrays, a non-equidistant time step, flag 0, GMT and any time.
        this(TimeSeriesArray.Type.SCALAR, NoneEquidistantTimeStep.INSTANCE, (byte) 0, DateUtils.GMT, Period.ANY_TIME);
    }

    public SimpleTimeSeriesContentHandler(final TimeSeriesArray.Type timeSeriesType,
                                          final TimeStep timeStep,
                                          final byte defaultFlag) {
        // Takes the given type, time step and flag, with the zone id GMT-00:00 and any time.
        this(timeSeriesType, timeStep, defaultFlag, TimeZone.getTimeZone("GMT-00:00"), Period.ANY_TIME);
    }

    public SimpleTimeSeriesContentHandler(final TimeSeriesArray.Type timeSeriesType,
                                          final TimeStep timeStep,
                                          final byte defaultFlag,
                                          final TimeZone defaultTimeZone) {
        this(timeSeriesType, timeStep, defaultFlag, defaultTimeZone, Period.ANY_TIME);
    }

    public SimpleTimeSeriesContentHandler(final TimeSeriesArray.Type timeSeriesType,
                                          final TimeStep timeStep,
                                          final byte defaultFlag,
                                          final TimeZone defaultTimeZone,
                                          final Period wantedPeriod) {
        this.timeSeriesType = timeSeriesType;
        this.timeStep = timeStep;
        this.currentFlag = defaultFlag;
        this.defaultTimeZone = defaultTimeZone;
        this.wantedPeriod = wantedPeriod;
    }

    /**
     * The type of the arrays made for headers set from now on.
     */
    public void setTimeSeriesType(TimeSeriesArray.Type timeSeriesType) {
        if (timeSeriesType == null)
            throw new IllegalArgumentException("timeSeriesType == null");
        this.timeSeriesType = timeSeriesType;
    }

    public long getTime() {
        return currentTime;
    }

    public void setTime(long time) {
        if (time == Long.MIN_VALUE)
            throw new IllegalArgumentException("time == Long.MIN_VALUE");

        this.currentTime = time;
    }

    public int getFlag() {
        return currentFlag;
    }

    public void setWantedPeriod(Period period) {
        wantedPeriod = period;
    }

    public String getStringFlag() {
        // Both string-flag methods always throw, so only numeric flags are held.
        throw new UnsupportedOperationException("String flag implemented !");
    }

    public void setFlag(int flag) {
        // Only the low 8 bits are kept: 300 becomes 44, and 200 comes back from getFlag as -56.
        this.currentFlag = (byte) flag;
    }

    public void setFlag(String stringFlag) {
        throw new UnsupportedOperationException("String flag implemented !");
    }

    public void setSampleId(String sampleId) {
        this.sampleId = sampleId;
    }

    public String getSampleId() {
        return sampleId;
    }

    public void setOutOfDetectionRangeFlag(OutOfDetectionRangeFlag flag) {
        if (flag == null)
            throw new IllegalArgumentException("flag == null");
        this.currentOutOfDetectionRangeFlag = flag;
    }

    public TimeZone getDefaultTimeZone() {
        return defaultTimeZone;
    }

    public void setDefaultTimeZone(TimeZone defaultTimeZone) {
        if (defaultTimeZone == null)
            throw new IllegalArgumentException("defaultTimeZone == null");
        this.defaultTimeZone = defaultTimeZone;
    }
    // --------------------------------------------------------------------
    // Missings handling
    // --------------------------------------------------------------------

    private String[] missingValueTexts = new String[0];
    /**
     * Exact missing numbers. minMissingValues and maxMissingValues are parallel, with index i
     * giving one inclusive range, and missingValueTexts holds markers that do not parse as
     * numbers.
     */
    private float[] missingValues = FloatArrayUtils.EMPTY_ARRAY;
    private float[] minMissingValues = FloatArrayUtils.EMPTY_ARRAY;
    private float[] maxMissingValues = FloatArrayUtils.EMPTY_ARRAY;

    public void addMissingValue(final float missingValue) {
        // NaN is skipped: it equals nothing, so it could never match in isMissingValue, and a NaN
        // that is read is already missing.
        if (Float.isNaN(missingValue))
            return;
        if (FloatArrayUtils.contains(missingValues, missingValue))
            return;
        // Grows by one for each new value; duplicates were rejected above, so each number appears
        // once.
        missingValues = FloatArrayUtils.resize(missingValues, missingValues.length + 1);
        missingValues[missingValues.length - 1] = missingValue;
    }

    public void addMissingValueRange(final float minMissingValue, final float maxMissingValue) {
        // A range whose min equals its max is allowed and covers that single number.
        if (minMissingValue > maxMissingValue)
            throw new IllegalArgumentException("minMissingValue > maxMissingValue");
        // A pair already present is not added again; both bounds must match at the same index.
        for (int i = 0; i < minMissingValues.length; i++) {
            if (minMissingValues[i] == minMissingValue)
                if (maxMissingValues[i] == maxMissingValue)
                    return; // already added
        }
        // Both arrays grow together, so index i keeps pairing a min with its max.
        minMissingValues = FloatArrayUtils.resize(minMissingValues, minMissingValues.length + 1);
        minMissingValues[minMissingValues.length - 1] = minMissingValue;
        maxMissingValues = FloatArrayUtils.resize(maxMissingValues, maxMissingValues.length + 1);
        maxMissingValues[maxMissingValues.length - 1] = maxMissingValue;
    }

    /**
     * A text that parses as a number is a missing number; any other text, e.g. "", is matched as
     * text by setValue(char, String).
     */
    public void addMissingValue(final String missingValue) {
        try {
            // Parsed after trimming, so " -999 " adds -999.0. The text "NaN" parses to NaN and the
            // float overload then drops it.
            addMissingValue(Float.parseFloat(missingValue.trim()));
        } catch (NumberFormatException e) {
            // Texts are stored untrimmed and are later matched by exact equality in setValue(char,
            // String).
            if (ObjectArrayUtils.indexOf(missingValueTexts, missingValue) == -1) {
                missingValueTexts = ObjectArrayUtils.ensureCapacity(missingValueTexts, missingValueTexts.length + 1);
                missingValueTexts[missingValueTexts.length - 1] = missingValue;
            }
        }
    }

    /**
     * Removes all markers; values already stored keep their NaNs.
     */
    public void clearMissings() {
        missingValueTexts = new String[0];
        missingValues = FloatArrayUtils.EMPTY_ARRAY;
        minMissingValues = FloatArrayUtils.EMPTY_ARRAY;
        maxMissingValues = FloatArrayUtils.EMPTY_ARRAY;
    }


    // --------------------------------------------------------------------
    // Column and header handling
    // --------------------------------------------------------------------

    public int getColumn() {
        return currentColumn;
    }

    public void setColumn(int index) {
        if (index < 0)
            throw new IllegalArgumentException("index < 0");

        // An unchanged index returns early and leaves the current header and array as they are.
        if (currentColumn == index)
            return;

        currentColumn = index;

        // A column past the end has no header yet: the current header and array become null, and
        // both slot arrays are asked for capacity index + 1 so that setHeader can fill the slot.
        if (index >= columnHeaders.length) {
            currentHeader = null;
            currentArray = null;
            columnHeaders = ObjectArrayUtils.ensureCapacity(columnHeaders, index + 1);
            columnArrays = ObjectArrayUtils.ensureCapacity(columnArrays, index + 1);
        } else {
            // An existing slot may still be null, which leaves the column without a header until
            // setHeader or setColumn(header) is called.
            currentHeader = columnHeaders[index];
            currentArray = columnArrays[index];
        }
    }

    public void setColumn(TimeSeriesHeader header) {
        if (header == null)
            throw new IllegalArgumentException("header == null");

        // With no header in the current column, the header goes there without searching other
        // columns.
        if (currentHeader == null)
            setHeader(header);
        else if (!currentHeader.equals(header)) {
            // Current header is not equal to the specified header.
            // search for the correct column
            int headerColumn = getHeaderColumn(header);
            // A negative result is a free slot, negated: -2 means column 2.
            if (headerColumn < 0) {
                // this is a new header
                setColumn(-headerColumn);
                setHeader(header);
            } else {
                // A known header reuses its column and array, so its values keep going into the
                // same series.
                setColumn(headerColumn);
            }
        }
    }

    /**
     * Scans the slots in order and stops at the first one equal to header, returning that index,
     * which is zero or more. Otherwise it returns the first empty slot with index 1 or higher as a
     * negative number; empty slot 0 cannot be returned this way, because -0 would read as found
     * column 0. With no such slot it returns minus the length, one past the end. Example: length
     * 10 with slots 0 and 1 filled gives -2, while all ten filled gives -10, so setColumn(10)
     * grows the arrays.
     */
    private int getHeaderColumn(TimeSeriesHeader header) {
        // return column number if header is found OR return a negative value
        // where the header can be added
        int headerColumn = -1;
        int unusedColumn = 0;
        for (int i = 0; i < columnHeaders.length; i++) {
            if (columnHeaders[i] == null) {
                if (unusedColumn > -1)
                    unusedColumn = -i;
            }
            if (header.equals(columnHeaders[i])) {
                headerColumn = i;
                break;
            }
        }
        if (headerColumn > -1)
            return headerColumn;

        // unusedColumn still at 0 means there is no empty slot at index 1 or higher.
        if (unusedColumn > -1)
            return -columnHeaders.length;

        return unusedColumn;
    }

    public TimeSeriesHeader[] getWantedHeaders() {
        return wantedHeaders;
    }

    public Period getWantedPeriod() {
        return wantedPeriod;
    }

    public void setWantedHeaders(TimeSeriesHeader[] wantedHeaders) {
        this.wantedHeaders = wantedHeaders;
    }

    public TimeSeriesHeader getHeader() {
        return currentHeader;
    }

    public TimeSeriesHeader getColumnHeader(int idx) {
        // Returns null for a slot that exists but has no header yet.
        if (idx < 0 || idx > columnHeaders.length - 1)
            throw new IllegalArgumentException("Invalid index");
        return columnHeaders[idx];
    }

    /**
     * Always creates a new array, even for a header this column already had. The old array stays
     * in timeSeriesArrays, but the column then points to the new one.
     */
    public void setHeader(TimeSeriesHeader header) {
        currentHeader = header;
        // The array's time step comes from the header, not from this handler's timeStep, which
        // only filters times in isTimeWanted.
        if (timeSeriesType == TimeSeriesArray.Type.SCALAR)
            currentArray = new TimeSeriesArray(header, header.getTimeStep(), 10);
        else if (timeSeriesType == TimeSeriesArray.Type.SCALAR_MAP)
            currentArray = new TimeSeriesArray(TimeSeriesArray.Type.SCALAR_MAP, header, header.getTimeStep(), 10);
        else
            currentArray = new TimeSeriesArray(TimeSeriesArray.Type.COVERAGE, header, header.getTimeStep(), 10);
        // Registering the array and filling the column slot rely on setColumn(int) having made
        // currentColumn fit both slot arrays.
        this.timeSeriesArrays.add(currentArray);

        // prepare the column
        columnHeaders[currentColumn] = currentHeader;
        columnArrays[currentColumn] = currentArray;
    }

    /**
     * Only checked for null; a guessed period does not change what is stored.
     */
    public void setGuessedPeriod(Period period) {
        if (period == null)
            throw new IllegalArgumentException("period == null");
        // just ignore
    }


    // --------------------------------------------------------------------
    // put value or adds comment
    // --------------------------------------------------------------------


    public boolean isHeaderWanted() {
        // currentArray is set and cleared together with currentHeader, so this returns true once a
        // header is set.
        if (currentHeader == null)
            throw new IllegalStateException("No header specified for current column " + currentColumn);
        return currentArray != null;
    }

    /**
     * Checks only the time step. The wanted period is tested in
     * isCurrentTimeSeriesHeaderForCurrentTimeRejected, so direct putValue calls do not apply it.
     */
    public boolean isTimeWanted() {
        if (currentArray == null)
            return false;
        return timeStep.isValidTime(currentTime);
    }

    public Geometry getRequiredGeometry() {
        return requiredGeometry;
    }

    public void setRequiredGeometry(Geometry requiredGeometry) {
        this.requiredGeometry = requiredGeometry;
    }

    public float getDefaultValueResolution() {
        // NaN when the current column has no array.
        if (currentArray == null)
            return Float.NaN;
        return currentArray.getDefaultValueResolution();
    }

    public GeoDatum getDefaultGeoDatum() {
        return defaultGeoDatum;
    }

    /**
     * The geo datum of coordinates that a parser finds without one of their own.
     */
    public void setDefaultGeoDatum(GeoDatum defaultGeoDatum) {
        if (defaultGeoDatum == null)
            throw new IllegalArgumentException("defaultGeoDatum == null");
        this.defaultGeoDatum = defaultGeoDatum;
    }

    public void putValue(float value) {
        // The checks run in order: a missing header or time throws, a non-scalar array throws, and
        // a time the step does not accept is dropped without error.
        if (currentHeader == null)
            throw new IllegalStateException("No header specified for current column " + currentColumn);
        if (currentTime == Long.MIN_VALUE)
            throw new IllegalStateException("First call setTime(time)");
        if (currentArray == null)
            return;
        if (!currentArray.isScalar())
            throw new IllegalStateException("Can not put float into " + currentArray.getHeader());
        if (!isTimeWanted())
            return;
        // A registered missing value or a value inside a missing range is stored as NaN; for
        // example, -999 is stored as NaN once -999 is registered.
        if (isMissingValue(value))
            value = Float.NaN;
        currentArray.putValue(currentTime, value, currentFlag);
        // The out-of-detection-range mark is set only on a real value, whose index is found again
        // by time after the put: 1 for below, and 2 for any other flag that is not inside.
        if (currentOutOfDetectionRangeFlag != OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE) {
            if (!Float.isNaN(value)) {
                int index = currentArray.indexOfTime(currentTime);
                boolean below = currentOutOfDetectionRangeFlag == OutOfDetectionRangeFlag.BELOW_DETECTION_RANGE;
                byte detectionRangeFlag = below ? (byte) 1 : (byte) 2;
                currentArray.setOutOfDetectionRange(index, detectionRangeFlag);
            }
        }
    }

    /**
     * Silently ignores a null comment or a column without an array; the comment attaches to the
     * value already stored at the current time.
     */
    public void addComment(String comment) {
        if (comment == null)
            return;
        if (currentArray == null)
            return;
        if (currentHeader == null)
            throw new IllegalStateException("No header specified for current column " + currentColumn);
        if (currentTime == Long.MIN_VALUE)
            throw new IllegalStateException("First call setTime(time)");
        int index = currentArray.indexOfTime(currentTime);
        // -1 when nothing was stored at this time, for example a rejected time, so the comment is
        // dropped.
        if (index == -1)
            return;
        currentArray.addComment(index, comment);
    }

    /**
     * Exact matches are checked first, then inclusive ranges: with range [-1000, -900], both -1000
     * and -950.5 count as missing.
     */
    private boolean isMissingValue(float value) {
        for (int i = 0; i < missingValues.length; i++)
            if (value == missingValues[i])
                return true;
        for (int i = 0; i < minMissingValues.length; i++)
            if (minMissingValues[i] <= value && value <= maxMissingValues[i])
                return true;
        return false;
    }

    /**
     * Works on the array it is given: putScalarMap passes a copy, while both coverage putValue
     * methods pass the caller's own array.
     */
    private void replaceMissingsWithNaN(float[] values) {
        for (int i = 0; i < missingValues.length; i++)
            FloatArrayUtils.replace(values, missingValues[i], Float.NaN);
        for (int i = 0; i < minMissingValues.length; i++)
            FloatArrayUtils.replace(values, minMissingValues[i], maxMissingValues[i], Float.NaN);
    }

    public void putValue(float[] values, float valueResolution) throws IOException {
        if (values == null)
            throw new IllegalArgumentException("values == null");
        // Returns without storing when there is no array or the step does not accept the time,
        // since isTimeWanted is false in both cases.
        if (!isTimeWanted())
            return;
        Geometry geometry = getRequiredGeometry();
        if (geometry == null)
            throw new IllegalStateException("getRequiredGeometry() == null");
        // There must be one value per cell of the required geometry.
        if (geometry.getCellCount() != values.length)
            throw new IllegalArgumentException("getRequiredGeometry().getCellCount() != values.length");
        Coverage coverage = currentArray.createValue();
        // The resolution is never finer than the array's default: with a default of 0.01 and 0.001
        // passed, 0.01 is used.
        if (currentArray.getDefaultValueResolution() > valueResolution)
            valueResolution = currentArray.getDefaultValueResolution();
        replaceMissingsWithNaN(values);
        coverage.putValues(values, valueResolution);
        currentArray.putValue(currentTime, coverage, currentFlag);

    }

    /**
     * applyCurrentFields calls this with the staged coverage values and geometry after its
     * wanted-time checks.
     */
    public void putValue(float[] coverageValues, float valueResolution, Geometry geometry) throws IOException {
        Geometry requiredGeometry = currentArray.getRequiredGeometry();
        // Applies only when both geometries are known and differ and the required one is a grid:
        // the passed geometry must then be a grid with equal rows and cols. createValue still
        // receives the passed geometry, not the required one.
        if (geometry != null && requiredGeometry != null && !geometry.equals(requiredGeometry) && requiredGeometry.getType().isGrid()) {
            if (!geometry.getType().isGrid())
                throw new UnsupportedOperationException("Auto conversion of none grids not implemented");
            if (requiredGeometry.getRows() != geometry.getRows() || requiredGeometry.getCols() != geometry.getCols())
                throw new IllegalArgumentException("Number of cols and rows of passed grid not match the required geometry");
        }
        Coverage coverage = currentArray.createValue(geometry);
        if (currentArray.getDefaultValueResolution() > valueResolution)
            valueResolution = currentArray.getDefaultValueResolution();
        replaceMissingsWithNaN(coverageValues);
        coverage.putValues(coverageValues, valueResolution);
        currentArray.putValue(currentTime, coverage, currentFlag);
    }

    /**
     * Stores a scalar map of the values on the domain axes at the current time; missing values are
     * stored as NaN in a copy, the caller's array is left as it is.
     */
    private void putScalarMap(float[] values, float[][] domainAxesValues) {
        if (currentHeader == null)
            throw new IllegalStateException("No header specified for current column " + currentColumn);
        if (currentTime == Long.MIN_VALUE)
            throw new IllegalStateException("First call setTime(time)");
        if (currentArray == null)
            return;
        if (currentArray.getType() != TimeSeriesArray.Type.SCALAR_MAP)
            throw new IllegalStateException("Can not put scalar map into " + currentArray.getHeader());
        // Domain axes stay from an earlier setDomainAxesValues; without them, storing fails.
        if (domainAxesValues == null)
            throw new IllegalStateException("First call setDomainAxesValues");
        if (!isTimeWanted())
            return;
        float[] copy = values.clone();
        replaceMissingsWithNaN(copy);
        currentArray.putScalarMap(currentTime, new ScalarMap(copy, domainAxesValues), currentFlag);
    }

    public void putValue(Coverage value) {
        if (currentHeader == null)
            throw new IllegalStateException("No header specified for current column " + currentColumn);
        if (currentArray == null)
            return;
        // A scalar array ignores a coverage without error.
        if (currentArray.isScalar())
            return;
        if (currentTime == Long.MIN_VALUE)
            throw new IllegalStateException("First call setTime(time)");
        if (!isTimeWanted())
            return;
        // A null coverage is stored as null at the current time.
        if (value == null) {
            currentArray.putValue(currentTime, (Coverage) null, currentFlag);
            return;
        }

        Geometry requiredGeometry = currentArray.getRequiredGeometry();
        Geometry actualGeometry = value.getGeometry();
        // A different grid with the same rows and cols is rewrapped onto the required geometry; a
        // non-grid required geometry takes the value unchanged.
        if (requiredGeometry != null && !actualGeometry.equals(requiredGeometry) && requiredGeometry.getType().isGrid()) {
            if (!actualGeometry.getType().isGrid())
                throw new UnsupportedOperationException("Auto conversion of none grids not implemented");
            if (requiredGeometry.getRows() != actualGeometry.getRows() || requiredGeometry.getCols() != actualGeometry.getCols())
                throw new IllegalArgumentException("Number of cols and rows of passed grid not match the required geometry");
            value = new Coverage(requiredGeometry, value);
        }

        currentArray.putValue(currentTime, value, currentFlag);
    }

    // --------------------------------------------------------------------
    // Current fields, stored by applyCurrentFields
    // --------------------------------------------------------------------

    private float currentValue = Float.NaN;
    /**
     * Staged by the setters below and consumed by applyCurrentFields: coverage values win over
     * scalar-map values, and scalar-map values win over the single value.
     */
    private float[] currentCoverageValues = null;
    private float[] currentValues = null;
    private float[][] currentDomainAxesValues = null;
    private Geometry currentGeometry = null;
    private float currentValueResolution = Float.NaN;
    private String currentComment = null;
    /**
     * Maps an alias index to a header; createTimeSeriesHeaderAlias fills it and
     * setTimeSeriesHeader(int) reads it, and any gaps are null.
     */
    private TimeSeriesHeader[] headerAliases = new TimeSeriesHeader[0];

    public void setNewTimeSeriesHeader(TimeSeriesHeader header) {
        // Both header setters find or create the column for the header through setColumn(header).
        setColumn(header);
    }

    public void setTimeSeriesHeader(TimeSeriesHeader header) {
        setColumn(header);
    }

    public void createTimeSeriesHeaderAlias(int index, TimeSeriesHeader header) {
        if (header == null)
            throw new IllegalArgumentException("header == null");
        // Grows to fit the index; indexes that were skipped stay null, and
        // setTimeSeriesHeader(int) rejects them.
        if (index >= headerAliases.length)
            headerAliases = ObjectArrayUtils.ensureCapacity(headerAliases, index + 1);
        headerAliases[index] = header;
    }

    public void setTimeSeriesHeader(int index) {
        if (index < 0 || index >= headerAliases.length || headerAliases[index] == null)
            throw new IllegalArgumentException("No header alias " + index);
        setColumn(headerAliases[index]);
    }

    /**
     * With wanted headers set, a header that is not one of them is rejected.
     */
    public boolean isCurrentTimeSeriesHeaderForAllTimesRejected() {
        if (currentHeader == null)
            throw new IllegalStateException("No header specified for current column " + currentColumn);
        return wantedHeaders != null && ObjectArrayUtils.indexOf(wantedHeaders, currentHeader) == -1;
    }

    /**
     * Rejected when the time is outside the wanted period or not a time of the time step.
     */
    public boolean isCurrentTimeSeriesHeaderForCurrentTimeRejected() {
        if (isCurrentTimeSeriesHeaderForAllTimesRejected())
            return true;
        // Also rejected when the column has no array, since isTimeWanted is then false.
        return !wantedPeriod.contains(currentTime) || !isTimeWanted();
    }

    public void setValue(float value) {
        // Clears staged coverage and scalar-map values, so the single value is what
        // applyCurrentFields stores.
        currentValue = value;
        currentCoverageValues = null;
        currentValues = null;
    }

    public void setValue(char decimalSeparator, String value) {
        // Null, a registered missing text or blank text all stage NaN; a missing text must match
        // exactly, without trimming.
        if (value == null || ObjectArrayUtils.indexOf(missingValueTexts, value) != -1 || value.trim().isEmpty()) {
            setValue(Float.NaN);
            return;
        }
        try {
            // The decimal separator is replaced by '.', so with ',' the text " 3,5 " stages 3.5;
            // any other non-number throws IllegalArgumentException.
            setValue(Float.parseFloat(value.trim().replace(decimalSeparator, '.')));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not a number: " + value, e);
        }
    }

    public void setComment(String comment) {
        currentComment = comment;
    }

    public Geometry getOverrulingGeometry() {
        return null;
    }

    public void setGeometry(Geometry geometry) {
        currentGeometry = geometry;
    }

    public void setValueResolution(float valueResolution) {
        currentValueResolution = valueResolution;
    }

    public void setCoverageValues(float[] values) {
        // Does not clear currentValues, but coverage values take priority in applyCurrentFields
        // anyway.
        currentCoverageValues = values;
    }

    public void setValues(float[] values) {
        currentValues = values;
        // Clears coverage values, which would otherwise win over these values.
        currentCoverageValues = null;
    }

    public void setDomainAxesValues(float[]... domainAxesValues) {
        if (domainAxesValues == null)
            throw new IllegalArgumentException("domainAxesValues == null");
        // clone copies only the outer array; the axis arrays themselves stay shared with the
        // caller.
        currentDomainAxesValues = domainAxesValues.clone();
    }

    /**
     * Narrows each double to float; null clears the staged coverage values.
     */
    public void setCoverageValues(double[] values) {
        if (values == null) {
            currentCoverageValues = null;
            return;
        }
        float[] floats = new float[values.length];
        for (int i = 0; i < values.length; i++) floats[i] = (float) values[i];
        currentCoverageValues = floats;
    }

    /**
     * Stores the current value, or coverage values on the current geometry, with the current flag
     * and comment at the current time, unless that time is rejected. The value and comment are
     * cleared afterwards; flag, geometry and resolution stay.
     */
    public void applyCurrentFields() {
        try {
            // Checks wanted headers, wanted period and time step before anything is stored.
            if (isCurrentTimeSeriesHeaderForCurrentTimeRejected())
                return;
            if (currentCoverageValues != null)
                putValue(currentCoverageValues, currentValueResolution, currentGeometry);
            else if (currentValues != null)
                putScalarMap(currentValues, currentDomainAxesValues);
            else
                putValue(currentValue);
            // The comment is added after the value, so addComment can find that value by time.
            addComment(currentComment);
        } catch (IOException e) {
            // Only the coverage path declares IOException; it is rethrown unchecked.
            throw new IllegalStateException(e.getMessage(), e);
        } finally {
            // Runs also when the time is rejected or storing throws, so staged values do not carry
            // into the next record; domain axes stay as well.
            currentValue = Float.NaN;
            currentCoverageValues = null;
            currentValues = null;
            currentComment = null;
        }
    }

    /**
     * Messages go to standard out with a level prefix; the two-argument error prints only the
     * message.
     */
    public void error(String message) {
        System.out.println("error: " + message);
    }

    public void error(String message, Throwable t) {
        System.out.println("error: " + message);
    }

    public void info(String message) {
        System.out.println("info: " + message);
    }

    public void warn(String message) {
        System.out.println("warn: " + message);
    }

    public void debug(String message) {
        System.out.println("debug: " + message);
    }

    /**
     * Does nothing; the arrays stay readable through getTimeSeriesArrays afterwards.
     */
    public void close() {
    }

    public TimeSeriesArrays getTimeSeriesArrays() {
        return timeSeriesArrays;
    }

    public void setLastFile(String filename) {
        lastfile = filename;
    }

    public String getLastFile() {
        return lastfile;
    }
}
