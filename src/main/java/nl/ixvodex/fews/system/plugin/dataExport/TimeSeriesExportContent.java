/*
 * Adapts a set of FEWS time series arrays into a TimeSeriesContent for exporters. The constructor
 * maps each series' ids through an optional id map, drops series that have no mapping, and can
 * drop times at which no kept series has a value. Readers then move a two-part cursor, choosing a
 * series with setTimeSeriesIndex or setCurrentHeader and a time with setContentTimeIndex or
 * setCurrentTime. The shared current fields hold the chosen array, its unit conversion, its datum
 * choice and the value index at the current time. Value, coverage, flag and metadata getters read
 * through that cursor and apply unit, datum and flag conversions on the way out.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.IOException;
import java.util.Arrays;
import java.util.TimeZone;

import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.ExternalIds;
import nl.ixvodex.fews.system.data.config.idmap.InternalId;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TwoArgFloatMathFunctions;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.Product;
import nl.ixvodex.util.timeseries.State;
import nl.ixvodex.util.timeseries.Statistics;
import nl.ixvodex.util.timeseries.ValueSource;
import nl.ixvodex.util.timeseries.OutOfDetectionRangeFlag;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.log4j.Logger;

public class TimeSeriesExportContent implements TimeSeriesContent{
	private static final Logger log = Logger.getLogger(TimeSeriesExportContent.class);
    private final TimeZone timeZone;
    private final boolean omitMissingValues;
    /**
     * Number of series kept after id mapping; arrays, headers and unitConversions share this
     * index, and their slots from headerCount on stay null.
     */
    private final int headerCount;
    private final TimeSeriesArray[] arrays;
    private final TimeSeriesHeader[] headers;
    private final UnitConversion[] unitConversions;
    private final boolean convertDatum;
    private final IdMap idMap;
    private final FlagConversions flagConversions;
	private final float defaultMissingValue;
	private final int convertedMissingFlag;
    /**
     * Union of the times of all series; when missing-only times are omitted it is compacted in
     * place, so only the first timeCount entries are valid.
     */
    private final long[] times;
    private final int timeCount;
    /**
     * When true, every array has exactly these times, so a time index can serve directly as a
     * value index.
     */
    private final boolean timesEqualsForAll;
    private final boolean timesOmitted;
    /**
     * Returned for absent, unreliable or NaN values; stays NaN until setMissingValue is called.
     */
    private float missingValue = Float.NaN;
    private boolean unreliablesAsMissings = false;
    private long currentTime = Long.MIN_VALUE;
    /**
     * Index into currentArray for currentTime, or -1 when the current series has no value slot at
     * that time.
     */
    private int currentValueIndex = -1;
    private TimeSeriesHeader currentHeader = null;
    private TimeSeriesArray currentArray = null;
    private UnitConversion currentUnitConversion = null;
    private boolean currentConvertDatum = false;
    private double currentLocationHeight = 0;
    private Object metaDataObject; 
	
    /**
     * Without a meta data object.
     */
    public TimeSeriesExportContent(TimeSeriesArrays arrays, TimeZone timeZone, FlagConversions flagConversions,
                                   UnitConversions unitConversions, IdMap idMap, float defaultMissingValue,
                                   boolean convertDatum, boolean omitMissingValues) {
        this(arrays, timeZone, flagConversions, unitConversions, idMap, defaultMissingValue, convertDatum, null, omitMissingValues);
    }

    public TimeSeriesExportContent(
        TimeSeriesArrays arrays,
        TimeZone timeZone,
        FlagConversions flagConversions,
        UnitConversions unitConversions,
        IdMap idMap,
        float defaultMissingValue,
        boolean convertDatum,
        Object metaDataObject, boolean omitMissingValues) {
        if (arrays == null) throw new IllegalArgumentException("arrays == null");
        this.timeZone = timeZone;
        timesEqualsForAll = arrays.timesEqualsForAll();
        times = arrays.toAllTimesArray();

        this.arrays = new TimeSeriesArray[arrays.size()];
        headers = new DefaultTimeSeriesHeader[arrays.size()];
        this.unitConversions = new UnitConversion[arrays.size()];
        this.flagConversions = flagConversions;
        this.idMap = idMap;
        this.defaultMissingValue = defaultMissingValue;
        // The flag reported for times without a value: 9, passed through the same flag conversion
        // as real flags when one is configured.
        this.convertedMissingFlag = flagConversions==null?9:flagConversions.convert(9);
        this.convertDatum = convertDatum;
        int j = 0;
        // i walks the input series while j counts the kept ones, so a series without id mapping
        // leaves no gap in the compacted arrays.
        for (int i = 0, n = arrays.size(); i < n; i++) {
            TimeSeriesArray array = arrays.get(i);
            FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) array.getHeader();
            UnitConversion unitConversion = null;
            if (unitConversions != null) {
                String unit = fewsHeader.getUnit();
                unitConversion = unitConversions.getUnitConverter(unit);
            }
            TimeSeriesHeader header = createHeader(fewsHeader, array, unitConversion);
            // createHeader has already logged a warning; the series is left out of every later
            // index.
            if(header==null)
            	continue;
            	
            this.arrays[j] = array;
            this.unitConversions[j] = unitConversion;
            this.headers[j] = header;
            j++;
        }
        headerCount = j;

        // the arrays must be filled before the times without any value can be skipped
        if (omitMissingValues) {
            j = 0;
            // Compacts times in place; j never exceeds i, so times[i] is always read before any
            // write could overwrite it.
            for (int i = 0; i < times.length; i++) {
                if (isAnyValueAvailabeForTime(i)) {
                    if (i != j) times[j] = times[i];
                    j++;
                }
            }
            timeCount = j;
        } else {
            timeCount = times.length;
        }
        // Once times are compacted, a time index no longer matches an array index even when all
        // arrays share their times, which setCurrentTime must allow for.
        timesOmitted = times.length != timeCount;

        this.metaDataObject = metaDataObject;
        this.omitMissingValues = omitMissingValues;
    }
    
    /**
     * True when at least one kept series holds a non-missing value at times[index]. With shared
     * times the index is used directly; otherwise each array is searched for the time and a series
     * lacking that time counts as missing.
     */
    private boolean isAnyValueAvailabeForTime(int index) {
        if (timesEqualsForAll) {
            for (int i = 0; i < headerCount; i++) {
                TimeSeriesArray array = arrays[i];
                if (!array.isMissingValue(index)) return true;
            }
            return false;
        } else {
            long time = times[index];
            for (int i = 0; i < headerCount; i++) {
                TimeSeriesArray array = arrays[i];
                int timeIndex = array.indexOfTime(time);
                if (timeIndex != -1 && !array.isMissingValue(timeIndex)) return true;
            }
            return false;
        }
    }


    public int getHeaderCount() {
        return headerCount;
    }

    public TimeSeriesHeader getHeader(int index) {
        // Only the upper bound is checked here; a negative index fails in the array access.
        if (index >= headerCount) throw new IllegalArgumentException("index >= headerCount");
        return headers[index];
    }

    /**
     * The export header made for this FEWS header (matched by reference), or null when the series
     * was skipped (no id mapping).
     */
    public TimeSeriesHeader getTimeSeriesHeader(FewsTimeSeriesHeader fewsTimeSeriesHeader) {
        for (int i = 0; i < headerCount; i++) {
            if (arrays[i].getHeader() == fewsTimeSeriesHeader) return headers[i];
        }
        return null;
    }

    public void setMissingValue(float missingValue) {
        this.missingValue = missingValue;
    }

    public Period getPeriod(TimeSeriesHeader timeSeriesHeader) {
        if (timeSeriesHeader == null) throw new IllegalArgumentException("timeSeriesHeader == null");
        // Fast path for the header under the cursor; any other header is found by reference, so an
        // equal but distinct header object is rejected.
        if (timeSeriesHeader == currentHeader) return currentArray.getPeriod();

        int index = ObjectArrayUtils.indexOfReference(headers, timeSeriesHeader);
        if (index == -1)
            throw new IllegalArgumentException("timeSeriesHeader is not returned by getHeader(int)");
        return arrays[index].getPeriod();
    }

    public int getTimeCount() {
        return timeCount;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public long getTime(int index) {
        return times[index];
    }

	public float getDefaultMissingValue()
	{
		return defaultMissingValue;
	}

    /**
     * Moves the series cursor and looks up the current time in the new array, so a time chosen
     * earlier carries over. Datum conversion is on only when enabled for the export and the
     * parameter's group has a datum; the location height is kept for getValue and readValues.
     */
    public void setCurrentHeader(int index) {
        currentHeader = headers[index];
        currentUnitConversion = unitConversions[index];
        currentArray = arrays[index];
        currentValueIndex = currentArray.indexOfTime(currentTime);
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) currentArray.getHeader();
        currentLocationHeight = header.getLocation().getGeoPoint().getHeight();
        if (convertDatum && header.getParameter().getGroup().hasDatum())
            currentConvertDatum = true;
        else
            currentConvertDatum = false;
    }

    public void setCurrentTime(int index) {
        currentTime = times[index];
        // Reuses the time index as value index only when all arrays share the full, uncompacted
        // time list; otherwise the time is searched in the current array and may give -1.
        currentValueIndex = timesEqualsForAll&&!timesOmitted?index:
                                                             currentArray.indexOfTime(currentTime);
    }

    public boolean isTimeAvailable() {
        // With omitMissingValues a time whose value is missing or, with unreliablesAsMissings,
        // unreliable is reported as unavailable, so writers skip it.
        if (omitMissingValues && isValueMissing()) {
            return false;
        }
        return currentValueIndex != -1;
    }

    public boolean isValueMissing() {
        return currentValueIndex == -1 || currentArray.isMissingValue(currentValueIndex)
                || unreliablesAsMissings && currentArray.isValueUnreliable(currentValueIndex);
    }

    /**
     * With true, values flagged unreliable are exported as missing values.
     */
    public void setUnreliablesAsMissings(boolean unreliablesAsMissings) {
        this.unreliablesAsMissings = unreliablesAsMissings;
    }

    /**
     * Steps: no value slot, an unreliable value (when enabled) or NaN all yield missingValue;
     * otherwise the unit conversion is applied and the location height is added when either the
     * series' datum setting or the conversion asks for it. Example without a unit conversion:
     * value 1.5, datum on, height 2.0 gives 3.5.
     */
    public float getValue() {
        if (currentValueIndex == -1) return missingValue;
        if (unreliablesAsMissings && currentArray.isValueUnreliable(currentValueIndex)) return missingValue;
        float res = currentArray.getValue(currentValueIndex);
        if(Float.isNaN(res)) return missingValue;
        boolean convert = false;
        if (currentUnitConversion != null) {
            res = currentUnitConversion.convert(res);
            convert = currentUnitConversion.convertDatum();
        }
        if (currentConvertDatum || convert) res += (float) currentLocationHeight;
        return res;
    }

 	/**
 	 * Fills valueBuffer with the grid of the current coverage, or with missingValue when there is
 	 * no value slot or no coverage. The conversion is applied as multiply then add, with the
 	 * location height folded into the added increment when a datum applies.
 	 */
 	public void readValues(float[] valueBuffer) {
 		if (currentValueIndex == -1) {
 			Arrays.fill(valueBuffer, missingValue);
 			return;
 		}
 		Coverage coverage = currentArray.getCoverage(currentValueIndex);
 		if (coverage == null) {
 			Arrays.fill(valueBuffer, missingValue);
 			return;
 		}
 		try {
 			coverage.read(valueBuffer);
 		} catch (IOException e) {
 			// Wrapped so the signature stays free of checked exceptions; readCoverageValues
 			// reaches this through readValues.
 			throw new RuntimeException(e.getMessage(), e);
 		}
 		if (currentUnitConversion != null) {
 			TwoArgFloatMathFunctions.MULTIPLY.run(valueBuffer, 0, valueBuffer.length,
                     valueBuffer, 0, valueBuffer.length, currentUnitConversion.getMultiplier());
 			float increment = currentUnitConversion.getIncrement();
 			if (currentUnitConversion.convertDatum() || currentConvertDatum)
                 increment += (float) currentLocationHeight;
 			TwoArgFloatMathFunctions.ADD.run(valueBuffer, 0, valueBuffer.length,
                     valueBuffer, 0, valueBuffer.length, increment);
 		} else if (currentConvertDatum) {
 			TwoArgFloatMathFunctions.ADD.run(valueBuffer, 0, valueBuffer.length,
                     valueBuffer, 0, valueBuffer.length, (float) currentLocationHeight);
 		}
 		// NaN cells pass through the arithmetic unchanged, so replacing them only after conversion
 		// catches every missing cell; with a NaN missingValue nothing needs replacing.
 		if (!Float.isNaN(missingValue)) {
 			FloatArrayUtils.replaceNaN(valueBuffer, missingValue);
 		}
 	}

    public Geometry getGeometry() {
        return currentHeader.getGeometry();
    }

    public byte getFlag() {
		// No value slot gives the converted missing flag rather than reading the array.
		if (currentValueIndex == -1) return (byte) convertedMissingFlag;
        byte res = currentArray.getFlag(currentValueIndex);
		if (flagConversions == null) return res;
		return (byte) flagConversions.convert(res);
    }

    /**
     * From the first to the last content time, NEVER when there are none.
     */
    public Period getContentPeriod() {
        // Uses timeCount, not times.length, so times omitted by compaction are outside the period.
        if (timeCount == 0) return Period.NEVER;
        return new Period(times[0], times[timeCount - 1]);
    }

    public String getStringFlag() {
        return String.valueOf(getFlag());
    }

    public String getFlagName() {
        // Matches getFlag for a missing slot; otherwise the name comes from the flag conversion,
        // or the numeric flag when there is none.
        if (currentValueIndex == -1) return String.valueOf(convertedMissingFlag);
        byte res = currentArray.getFlag(currentValueIndex);
        if (flagConversions == null) return String.valueOf(res);
        return flagConversions.convertToName(res);
    }

    public OutOfDetectionRangeFlag getOutOfDetectionRangeFlag() {
		// Only the stored bytes 0, 1 and 2 are accepted; any other byte raises
		// IllegalStateException.
		if (currentValueIndex == -1) return OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE;

        byte flag = currentArray.getOutOfDetectionRangeFlag(currentValueIndex);
		if (flag == 0 ) return OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE;
		if (flag == 1) return OutOfDetectionRangeFlag.BELOW_DETECTION_RANGE;
		if (flag == 2) return OutOfDetectionRangeFlag.ABOVE_DETECTION_RANGE;
        throw new IllegalStateException("invalid out of detection range flag:"+flag);
    }
    /**
     * Builds the export header as a copy of the FEWS header with external parameter and location
     * ids and, when a unit conversion exists, its output unit. Returns null when no external id is
     * found, which makes the constructor skip the series.
     */
    private TimeSeriesHeader createHeader(FewsTimeSeriesHeader header,
                                          TimeSeriesArray array,
                                          UnitConversion unitConversion) {
        DefaultTimeSeriesHeader res = new DefaultTimeSeriesHeader(header);

    	ExternalId externalId = convertParLocEnsIds(header);
    	if(externalId==null){
		    log.warn("No Id mapping found for "+getParLocEnsIds(header));
    		return null;
    	}

        res.setParameterId(externalId.getParameterId());
        // With an id map, the external qualifiers replace the internal ones.
        String[] qualifierIds = new String[externalId.getQualifierCount()];
        for (int i = 0; i < qualifierIds.length; i++) qualifierIds[i] = externalId.getQualifierId(i);
        // Without an id map the copied internal qualifiers are kept.
        if (idMap != null) res.setQualifierIds(qualifierIds);
        res.setLocationId(externalId.getLocationId());

        if (unitConversion != null) res.setUnit(unitConversion.getOutputUnitType());

        return res;
    }

	private ExternalId convertParLocEnsIds(FewsTimeSeriesHeader header) {
		// Without an id map the internal parameter and location ids are exported as they are.
		if (idMap == null) {
			ExternalId externalId = new ExternalId();
			externalId.setParameterId(header.getParameterId());
			externalId.setLocationId(header.getLocationId());
			return externalId;
		}
		// Parameter, qualifiers, location and ensemble member of the header are mapped; the first
		// mapping is used when several are configured, null when there is none.
		InternalId internalId = new InternalId();
		internalId.copyFrom(header);
		ExternalIds externalIds = new ExternalIds();
		idMap.toExternal(internalId, externalIds);
		return externalIds.isEmpty() ? null : externalIds.get(0);
	}

	/**
	 * Parameter, location and ensemble member separated by spaces, used only in the warning for a
	 * series without mapping.
	 */
	private String getParLocEnsIds(FewsTimeSeriesHeader header) {
		StringBuffer buffer = new StringBuffer(header.getParameterId() + " ");
		buffer.append(header.getLocationId() + " ");
		buffer.append(header.getEnsembleMember());
		return buffer.toString();
	}

	public Object getMetaDataObject() {
		return metaDataObject;
	}

    // TimeSeriesContent in its current form: a time series index over the headers and a content
    // time index over the times above

    public TimeZone getDefaultTimeZone() {
        return timeZone;
    }

    /**
     * Formats the default missing value with the same rules as ordinary values.
     */
    public String getDefaultMissingValue(char decimalSeparator) {
        return format(defaultMissingValue, decimalSeparator);
    }

    /**
     * The series are exported without ensemble member check; the flag is not used.
     */
    public void setRequireEnsembleMemberIndices(boolean requireEnsembleMemberIndices) {
    }

    public int getTimeSeriesCount() {
        return headerCount;
    }

    public void setTimeSeriesIndex(int index) {
        // Unlike setCurrentHeader this checks the range against the kept series, so a null slot
        // past headerCount can't be selected.
        if (index < 0 || index >= headerCount) throw new IndexOutOfBoundsException("index " + index + ", count " + headerCount);
        setCurrentHeader(index);
    }

    public TimeSeriesHeader getTimeSeriesHeader() {
        return currentHeader;
    }

    public boolean isTimeSeriesEmpty() {
        // With omitMissingValues a series holding only missing values counts as empty as well.
        return currentArray.isEmpty() || omitMissingValues && currentArray.isCompletelyMissing();
    }

    public Period getTimeSeriesPeriod() {
        return currentArray.getPeriod();
    }

    public Product getProduct() {
        return Product.NONE;
    }

    public boolean hasStatistics() {
        return false;
    }

    public Statistics getStatistics() {
        return null;
    }

    public int getContentTimeCount() {
        return timeCount;
    }

    /**
     * Before a series is chosen only the time is set; setTimeSeriesIndex then finds its index.
     */
    public void setContentTimeIndex(int index) {
        // Checked against timeCount, so compacted-away tail entries of times can't be reached.
        if (index < 0 || index >= timeCount) throw new IndexOutOfBoundsException("index " + index + ", count " + timeCount);
        // With no series chosen yet there is no array to search, so only the time is stored and
        // the index stays -1 until a series is set.
        if (currentArray == null) {
            currentTime = times[index];
            currentValueIndex = -1;
            return;
        }
        setCurrentTime(index);
    }

    public long getTime() {
        return currentTime;
    }

    /**
     * The values of arrays stand for their time itself.
     */
    public long getRangeStartTime() {
        return currentTime;
    }

    public long getRangeEndTime() {
        return currentTime;
    }

    /**
     * getValue gives NaN for a missing value only while missingValue is NaN; then the default
     * missing value text is written, otherwise the set missing value is formatted like any number.
     */
    public String getValue(char decimalSeparator) {
        float value = getValue();
        if (Float.isNaN(value)) return getDefaultMissingValue(decimalSeparator);
        return format(value, decimalSeparator);
    }

    /**
     * Arrays keep no value range, so the minimum and maximum are the value.
     */
    public float getMinValue() {
        return getValue();
    }

    public String getMinValue(char decimalSeparator) {
        return getValue(decimalSeparator);
    }

    public float getMaxValue() {
        return getValue();
    }

    public String getMaxValue(char decimalSeparator) {
        return getValue(decimalSeparator);
    }

    public String getDetectionSymbol() {
        // A missing value slot counts as inside the range, so it gets an empty symbol.
        OutOfDetectionRangeFlag flag = getOutOfDetectionRangeFlag();
        if (flag == OutOfDetectionRangeFlag.BELOW_DETECTION_RANGE) return "<";
        if (flag == OutOfDetectionRangeFlag.ABOVE_DETECTION_RANGE) return ">";
        return "";
    }

    public int getDomainAxisValueCount(int domainAxisIndex) {
        // Series from plain arrays have no domain axes, so any axis index is rejected.
        throw new IllegalStateException("No domain axis " + domainAxisIndex + " in " + currentHeader);
    }

    public void readDomainAxisValues(int domainAxisIndex, float[] buffer) {
        throw new IllegalStateException("No domain axis " + domainAxisIndex + " in " + currentHeader);
    }

    @Override
    public nl.ixvodex.util.ratingcurve.RatingCurve getRatingCurve() {
        // Null when there is no value slot or the array does not hold rating curves.
        if (currentValueIndex == -1 || !currentArray.isRatingCurve()) return null;
        return currentArray.getRatingCurve(currentValueIndex);
    }

    public void readCoverageValues(float[] buffer) throws IOException {
        readValues(buffer);
    }

    public float getValueResolution() {
        // Prefers the resolution of the coverage at the current time and falls back to the array's
        // default when there is no slot, the array holds no coverages or the coverage is absent.
        if (currentValueIndex != -1 && currentArray.isCoverage() && currentArray.getCoverage(currentValueIndex) != null)
            return currentArray.getCoverage(currentValueIndex).getValueResolution();
        return currentArray.getDefaultValueResolution();
    }

    /**
     * The flag before any flag conversion.
     */
    public Flag getEnumFlag() {
        // A missing value slot maps to the original missing flag.
        return Flag.get(currentValueIndex == -1 ? Flag.Bytes.ORIGINAL_MISSING : currentArray.getFlag(currentValueIndex));
    }

    public String getFlagSource() {
        return null;
    }

    public int getFlagSourceColumnsCount() {
        return 0;
    }

    public String getFlagSourceColumnId(int index) {
        throw new IndexOutOfBoundsException("No flag source columns");
    }

    public String getColumnFlagSource(int index) {
        throw new IndexOutOfBoundsException("No flag source columns");
    }

    public State getState() {
        return State.NORMAL;
    }

    public ValueSource getValueSource() {
        // Source 0 is reported when there is no value slot.
        return ValueSource.get(currentValueIndex == -1 ? 0 : currentArray.getValueSource(currentValueIndex));
    }

    public String getUser() {
        return null;
    }

    public String getComment() {
        // Null when there is no value slot at the current time.
        return currentValueIndex == -1 ? null : currentArray.getComment(currentValueIndex);
    }

    public Properties getProperties() {
        return Properties.NONE;
    }

    /**
     * Plain notation with the fewest digits that read back as value, e.g. 0.001 and 1500.0; NaN as
     * "NaN".
     */
    private static String format(float value, char decimalSeparator) {
        if (Float.isNaN(value) || Float.isInfinite(value)) return Float.toString(value);
        // Float.toString gives the shortest digits but may use exponent notation, which
        // toPlainString removes: 1.0E-4 becomes 0.00010.
        String text = new java.math.BigDecimal(Float.toString(value)).toPlainString();
        // Large values lose their point, e.g. 1.0E10 becomes 10000000000, so ".0" is appended to
        // mark them as decimals.
        if (text.indexOf('.') == -1) text += ".0";
        // Only the decimal point is replaced; the plain notation has no grouping characters to
        // change.
        return text.replace('.', decimalSeparator);
    }
}
