/*
 * Builds a TimeSeriesInfo summary for one time series. The info class is chosen from a bit mask of
 * requested statistics, the external tables, stored blobs and the series' own values.
 * tryCreateInfoWithoutArray answers from headers and the external values table when no array is
 * needed. Otherwise createInfoFromArray loads read conversions and fills shared fields with first,
 * last, min and max values and warning levels, then tries completely-missing, external, simulated,
 * short and full infos in that order. Interval statistics yield one value per interval, or are
 * folded into weekday or month slots. The computed fields are overwritten by each build, so one
 * instance builds one series at a time.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.Arrays;
import java.util.Calendar;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ReadTransformation;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesPostProcessingType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.Samples;
import nl.ixvodex.fews.system.data.runs.SamplesQuery;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.fews.system.data.tables.external.TimeSeriesValuesAndFlagsTable;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.FloatRange;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.AllPeriodStatistics;
import nl.ixvodex.util.timeseries.IntervalStatistics;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.PeriodStatistics;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Holds settings applied through the package setters plus scratch fields that each
 * createInfoFromArray call overwrites; the constructor inputs stay fixed for the builder's
 * lifetime.
 */
final class TimeSeriesInfoBuilder {
	/**
	 * Sources used for answers: blobs for stored data and group registration, externalTables for
	 * the external values table, systemTime as the split between history and forecast, and samples
	 * for single-sample lookups.
	 */
	private final TimeSeriesBlobs blobs;
	private final ExternalTables externalTables;
	private final long systemTime;
	private final Samples samples;

	/**
	 * Supplies storage figures for the array just built, such as time step count, used blobs, disk
	 * space, sync level, expiry and resolution; only the full info copies them.
	 */
	private final TimeSeriesViewArrayBuilder arrayBuilder;

	private float[] floatBuffer = FloatArrayUtils.EMPTY_ARRAY; // Local buffer for calculating mean, stdev, sum, percentile etc.

	// Bit mask of the statistics to calculate (e.g. the percentiles of the array)
	private long calculatedStatistics = TimeSeriesInfoStatistics.DEFAULT;
	/**
	 * Interval-statistics settings from setIntervalStatistics. A non-zero mask makes
	 * createInfoFromArray return an IntervalStatisticsTimeSeriesInfo and makes
	 * tryCreateInfoWithoutArray return null.
	 */
	private long intervalStatistics = 0;
	private Period[] intervalsForStatistics = Period.EMPTY_ARRAY;
	private TimeStep timeStepForIntervalStatistics = null;
	private boolean intervalStatisticsCalendarUnits = false;
	private float thresholdValueForIntervalStatistics = Float.NaN;
	/**
	 * When set, external-table flags are read from the table itself instead of being synthesized
	 * from presence checks; see getExternalFlags.
	 */
	private boolean externalTableValidationTimeSeriesInfosReadEnabled = false;

	/**
	 * Threshold groups passed to TimeSeriesViewUtils.getWarningLevel on both the array path and
	 * the external-table path.
	 */
	private ThresholdGroupList selectedThresholdGroups = null;
	/**
	 * Created on the first sample lookup and reused afterwards; location and time are reset before
	 * each query.
	 */
	private SamplesQuery samplesQuery = null;

	/**
	 * When false, tryCreateInfoWithoutArray may return a NoPeriodTimeSeriesInfo for sets without a
	 * view or forecast period.
	 */
	private boolean overlayIconsForMissingViewPeriodVisible = true;

	/**
	 * Conversions loaded by initConversions from the current header; applyReadConversions and
	 * convertUnit read them, so they must be set before any value field below is computed.
	 */
	private ReadTransformation readTransformation = ReadTransformation.NONE;
	private UnitConversion unitConversion = null;
	private boolean localDatum = true;
	private float z = Float.NaN;

	/**
	 * Results of the calculate methods for the current array; NaN and Long.MIN_VALUE mark values
	 * not found or not requested, and the try-create methods copy these fields into the info they
	 * return.
	 */
	private float minHistoryValue = Float.NaN;
	private float maxHistoryValue = Float.NaN;
	private long minHistoryValueTime = Long.MIN_VALUE;
	private long maxHistoryValueTime = Long.MIN_VALUE;
	private float minForecastValue = Float.NaN;
	private float maxForecastValue = Float.NaN;
	private long minForecastValueTime = Long.MIN_VALUE;
	private long maxForecastValueTime = Long.MIN_VALUE;
	private ThresholdWarningLevel maxHistoryWarningLevel = ThresholdWarningLevel.NONE;
	private ThresholdWarningLevel maxForecastWarningLevel = ThresholdWarningLevel.NONE;
	private float firstValue = Float.NaN;
	private long firstValueTime = Long.MIN_VALUE;
	private float lastValue = Float.NaN;
	private long lastValueTime = Long.MIN_VALUE;
	private float sum = Float.NaN;
	private float mean = Float.NaN;
	private float percentile5 = Float.NaN;
	private float percentile95 = Float.NaN;
	private float median = Float.NaN;
	private float standardDeviation = Float.NaN;

	TimeSeriesInfoBuilder(TimeSeriesBlobs blobs, ExternalTables externalTables,
						  long systemTime, Samples samples, TimeSeriesViewArrayBuilder arrayBuilder) {
		this.blobs = blobs;
		this.externalTables = externalTables;
		this.systemTime = systemTime;
		this.samples = samples;
		this.arrayBuilder = arrayBuilder;
	}

	public boolean isOverlayIconsForMissingViewPeriodVisible() {
		return overlayIconsForMissingViewPeriodVisible;
	}

	public void setOverlayIconsForMissingViewPeriodVisible(boolean overlayIconsForMissingViewPeriodVisible) {
		this.overlayIconsForMissingViewPeriodVisible = overlayIconsForMissingViewPeriodVisible;
	}

	/**
	 * Replaces the statistics mask; bits beyond DEFAULT force full infos and bits beyond FAST rule
	 * out fast infos.
	 */
	void setCalculatedStatistics(long calculatedStatistics) {
		this.calculatedStatistics = calculatedStatistics;
	}

	/**
	 * The intervals array is kept by reference and read on every later build. calendarUnits
	 * chooses between one result per interval and results folded into slots; timeStep decides
	 * whether the slots are weekdays or months.
	 */
	void setIntervalStatistics(long intervalStatistics, Period[] intervalsForStatistics,
							   TimeStep timeStep, float thresholdValue, boolean calendarUnits) {
		this.intervalStatistics = intervalStatistics;
		this.intervalsForStatistics = intervalsForStatistics;
		this.timeStepForIntervalStatistics = timeStep;
		this.thresholdValueForIntervalStatistics = thresholdValue;
		this.intervalStatisticsCalendarUnits = calendarUnits;
	}

	void setExternalTableValidationTimeSeriesInfosReadEnabled(boolean value) {
		this.externalTableValidationTimeSeriesInfosReadEnabled = value;
	}

	void setSelectedThresholdGroups(ThresholdGroupList selectedThresholdGroups) {
		this.selectedThresholdGroups = selectedThresholdGroups;
	}

	/**
	 * Tries to answer without loading the series array and returns null whenever an array is
	 * needed. Requests beyond the default statistics, or any interval statistics, stop at once;
	 * the external table is consulted next. An active main-member series reaches a plain
	 * TimeSeriesInfo only when its group, historical group and modifier group all have index -1.
	 */
	TimeSeriesInfo tryCreateInfoWithoutArray(FewsTimeSeriesHeader header, TimeSeriesGroup timeSeriesGroup, TimeSeriesGroup historicalTimeSeriesGroup, boolean active)
		throws DataStoreException {
		// check if fast info's are enabled
		boolean fullTimeSeriesInfos = (calculatedStatistics & ~TimeSeriesInfoStatistics.DEFAULT) != 0 || intervalStatistics != 0;
		if (fullTimeSeriesInfos)
			return null;

		// try get time series info from the external tables
		TimeSeriesInfo res = getExternalTableTimeSeriesInfo(header);
		if (res != null)
			return res;

		// check if time series set does not have a read/write mode that writes to the db or can complete, or has a view or forecast period or if the 'no data visible' should not be visible
		TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
		// All four conditions must hold; a READ_COMPLETE_FORECAST mode or a view or forecast
		// period sends the call on to the active and group checks.
		if (!overlayIconsForMissingViewPeriodVisible &&
				timeSeriesSet.getRelativeViewPeriod() == RelativePeriod.NEVER &&
				timeSeriesSet.getReadWriteMode() != TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST &&
				timeSeriesSet.getRelativeForecastPeriod() == RelativePeriod.NEVER)
			return new NoPeriodTimeSeriesInfo(header);

		if (!active)
			return null;

		// Any group whose index is not -1 returns null so that the caller builds the array.
		if (timeSeriesGroup.getIndex() != -1)
			return null;
		if (historicalTimeSeriesGroup != null && historicalTimeSeriesGroup.getIndex() != -1)
			return null;
		TimeSeriesGroup modifierTimeSeriesGroup = header.getModifierTimeSeriesGroup();
		if (modifierTimeSeriesGroup != null && modifierTimeSeriesGroup.getIndex() != -1)
			return null;
		if (header.getEnsembleMember() != EnsembleMember.MAIN)
			return null;

		return new TimeSeriesInfo(header);
	}

	/**
	 * Vertical profiles are accepted whatever the mask; otherwise only masks with no bits outside
	 * FAST qualify. Example: calculatedStatistics equal to FAST masks to 0 and returns true.
	 */
	public boolean isFastInfoPossible(FewsTimeSeriesHeader header) {
		if (header.getTimeSeriesSet().getPostProcessingType() == TimeSeriesPostProcessingType.VERTICAL_PROFILE)
			return true;
		return (calculatedStatistics & ~TimeSeriesInfoStatistics.FAST) == 0;
	}

	/**
	 * Computes flag bits without an array. 0x20000 is set when download status is requested and
	 * one of the first neededBlobsSize blobs needs a download. 0x10000 is set when availability is
	 * requested and blobs are needed or any blob of the group exists. 2 is set whenever
	 * neededBlobsSize is positive. Example: no requested bits and three needed blobs give 2.
	 */
	public int getFastFlags(TimeSeriesGroup timeSeriesGroup, TimeSeriesBlob[] neededBlobs, int neededBlobsSize){
		int res = 0;
		long calculatedStatistics = this.calculatedStatistics;
		if ((calculatedStatistics & TimeSeriesInfoStatistics.DOWNLOAD_REQUIRED) != 0 && TimeSeriesBlob.isDownloadRequired(neededBlobs, 0, neededBlobsSize))
			res |= 0x20000;
		if ((calculatedStatistics & TimeSeriesInfoStatistics.SOMEWHERE_AVAILABLE) != 0 && (neededBlobsSize > 0 || blobs.isAnyBlobAvailable(timeSeriesGroup)))
			res |= 0x10000;
		if (neededBlobsSize > 0)
			res |= 2;
		return res;
	}

	/**
	 * Builds the info from a loaded array. firstValueIndex is found once and shared by all
	 * calculate methods; -1 marks an array with no reliable or doubtful value and turns first,
	 * last, min and max into NaN.
	 */
	TimeSeriesInfo createInfoFromArray(TimeSeriesGroup timeSeriesGroup, TimeSeriesArray array, boolean downloadRequired, FewsTimeSeriesHeader header, boolean active)
			throws DataStoreException {
		int firstValueIndex = TimeSeriesUtils.indexOfFirstReliableOrDoubtful(array, 0, array.size());

		// Interval statistics take priority over every other info type; the full info is wrapped
		// together with the per-interval values. The cast holds because getFullTimeSeriesInfo
		// constructs a FullTimeSeriesInfo.
		if (intervalStatistics != 0){
			// only create the full info
			initConversions(header);
			calculateFirstValue(array, firstValueIndex);
			calculateLastValue(array, firstValueIndex);
			calculateMinMaxHistoric(header, array, firstValueIndex, systemTime);
			calculateMinMaxForecast(header, array, firstValueIndex, systemTime);
			int flags = getFlags(header, timeSeriesGroup, array, firstValueIndex, downloadRequired);
			FullTimeSeriesInfo fullTimeSeriesInfo = (FullTimeSeriesInfo) getFullTimeSeriesInfo(timeSeriesGroup, array, header, active, flags);
			IntervalStatistics intervalStatistics = getIntervalStatistics(array);
			return new IntervalStatisticsTimeSeriesInfo(fullTimeSeriesInfo, intervalStatistics);
		}

		// A completely missing series is answered before conversions are loaded, since
		// tryCreateCompleteMissingInfo reads none of the value fields.
		TimeSeriesInfo res = tryCreateCompleteMissingInfo(timeSeriesGroup, array, header, firstValueIndex, downloadRequired, active);
		if (res != null)
			return res;

		// first init type conversions once so it is used by the methods below
		initConversions(header);

		calculateFirstValue(array, firstValueIndex);
		calculateLastValue(array, firstValueIndex);
		calculateMinMaxHistoric(header, array, firstValueIndex, systemTime);
		calculateMinMaxForecast(header, array, firstValueIndex, systemTime);

		// The same flags value is handed to every info type tried below.
		int flags = getFlags(header, timeSeriesGroup, array, firstValueIndex, downloadRequired);

		// The external, simulated and short creators each return null when the mask has bits
		// beyond DEFAULT, and the short creator returns an info otherwise. The full info at the
		// end is therefore reached only for extended statistic requests.
		res = tryCreateExternalInfos(array, header, flags);
		if (res != null)
			return res;

		res = tryCreateSimulatedInfo(array, header, active, flags);
		if (res != null)
			return res;

		res = tryCreateShortTimeSeriesInfo(array, header, active, flags);
		if (res != null)
			return res;

		return getFullTimeSeriesInfo(timeSeriesGroup, array, header, active, flags);
	}

	/**
	 * Loads the conversions used for every reported value: the set's read transformation, the
	 * header's local-datum choice and the location's z from its geo point at Long.MAX_VALUE.
	 * unitConversion is reset to null first so the previous header's display unit is not reused.
	 * It is then set only when the display unit is used and the value type is not a rating curve.
	 */
	private void initConversions(FewsTimeSeriesHeader header) {
		TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
		readTransformation = timeSeriesSet.getReadTransformation();
		localDatum = header.isLocalDatum();
		z = (float) header.getLocation().getGeoPoint(Long.MAX_VALUE).getZ();
		unitConversion = null;
		if (!header.isDisplayUnitUsed())
			return;
		if (timeSeriesSet.getValueType() == TimeSeriesValueType.RATING_CURVE)
			return;
		unitConversion = timeSeriesSet.getParameter().getGroup().getDisplayUnitConversion();
	}

	/**
	 * Starts from the array's containing flags, which the asserts require to be free of the three
	 * bits added here. It adds 0x20000 for a required download, 0x10000 when data is somewhere
	 * available and 0x40000 when bit 2 is absent. Example: containing flags 4, available, no
	 * download give 4 | 0x10000 | 0x40000 = 0x50004.
	 */
	private int getFlags(FewsTimeSeriesHeader header, TimeSeriesGroup timeSeriesGroup, TimeSeriesArray array, int firstValueIndex, boolean downloadRequired)
			throws DataStoreException {
		boolean completelyMissing = isCompletelyMissing(header, timeSeriesGroup, array, firstValueIndex);
		// isCompletelyMissing runs first because isSomeWhereAvailable returns true at once unless
		// the series is completely missing.
		boolean someWhereAvailable = isSomeWhereAvailable(header, timeSeriesGroup, header.getTimeSeriesSet(), externalTables, completelyMissing);
		int res = array.getContainingFlags();
		assert (res & 0x10000) == 0;
		assert (res & 0x20000) == 0;
		assert (res & 0x40000) == 0;
		if (downloadRequired)
			res |= 0x20000;
		if (someWhereAvailable)
			res |= 0x10000;
		if ((res & 2) == 0)
			res |= 0x40000;
		return res;
	}

	/**
	 * History covers indices 0 up to and including the last index at or before systemTime, hence
	 * the length lastHistoryIndex + 1. With no first value, or no index at or before systemTime,
	 * pos -1 makes getMinMaxIndex return -1. Example: lastHistoryIndex 1 searches the first two
	 * entries.
	 */
	private void calculateMinMaxHistoric(FewsTimeSeriesHeader header, TimeSeriesArray array, int firstValueIndex, long systemTime) {
		int lastHistoryIndex = firstValueIndex == -1 ? -1 : array.lastIndexBeforeOrAtTime(systemTime);
		long minMaxIndices = getMinMaxIndex(array, lastHistoryIndex == -1 ? -1 : 0, lastHistoryIndex + 1);
		// The packed long holds the min index in its high 32 bits and the max index in its low 32
		// bits; the -1 sentinel unpacks to -1 for both halves.
		int minIndex = (int) (minMaxIndices >>> 32);
		int maxIndex = (int) (minMaxIndices >>> 0);
		// The min is read with getMinFloatValue and the max with getMaxFloatValue at their
		// indices; both pass through the read conversions so they match the reported units.
		minHistoryValue = minIndex == -1 ? Float.NaN : applyReadConversions(array.getMinFloatValue(minIndex));
		maxHistoryValue = maxIndex == -1 ? Float.NaN : applyReadConversions(array.getMaxFloatValue(maxIndex));
		minHistoryValueTime = minIndex == -1 ? Long.MIN_VALUE : array.getTime(minIndex);
		maxHistoryValueTime = maxIndex == -1 ? Long.MIN_VALUE : array.getTime(maxIndex);
		// The warning level is derived from the converted extremes; getMaxWarningLevel returns
		// NONE when the minimum is NaN.
		maxHistoryWarningLevel = getMaxWarningLevel(header, minHistoryValue, maxHistoryValue);
	}

	/**
	 * The forecast range runs from firstForecastIndex to the end of the array. Example:
	 * firstForecastIndex 2 in a 3-entry array gives a search length of 3 - 2 = 1. A first-value
	 * index of -1 skips the search.
	 */
	private void calculateMinMaxForecast(FewsTimeSeriesHeader header, TimeSeriesArray array, int firstValueIndex, long systemTime) {
		int firstForecastIndex = firstValueIndex == -1 ? -1 : array.firstIndexAfterTime(systemTime);
		long minMaxIndices = getMinMaxIndex(array, firstForecastIndex, array.size() - firstForecastIndex);
		int minIndex = (int) (minMaxIndices >>> 32);
		int maxIndex = (int) (minMaxIndices >>> 0);
		minForecastValue = minIndex == -1 ? Float.NaN : applyReadConversions(array.getMinFloatValue(minIndex));
		maxForecastValue = maxIndex == -1 ? Float.NaN : applyReadConversions(array.getMaxFloatValue(maxIndex));
		minForecastValueTime = minIndex == -1 ? Long.MIN_VALUE : array.getTime(minIndex);
		maxForecastValueTime = maxIndex == -1 ? Long.MIN_VALUE : array.getTime(maxIndex);
		maxForecastWarningLevel = getMaxWarningLevel(header, minForecastValue, maxForecastValue);
	}

	/**
	 * The first value is read with getMaxFloatValue at the first reliable or doubtful index and
	 * converted; index -1 gives NaN and Long.MIN_VALUE.
	 */
	private void calculateFirstValue(TimeSeriesArray array, int firstValueIndex) {
		firstValue = firstValueIndex == -1 ? Float.NaN : applyReadConversions(array.getMaxFloatValue(firstValueIndex));
		firstValueTime = firstValueIndex == -1 ? Long.MIN_VALUE : array.getTime(firstValueIndex);
	}

	/**
	 * The last value is searched only when LAST_VALUE is requested and the array has a first
	 * value; otherwise it stays NaN with time Long.MIN_VALUE.
	 */
	private void calculateLastValue(TimeSeriesArray array, int firstValueIndex) {
		int lastValueIndex = firstValueIndex == -1 || (calculatedStatistics & TimeSeriesInfoStatistics.LAST_VALUE) == 0 ?
				-1 : TimeSeriesUtils.indexOfLastReliableOfDoubtful(array, 0, array.size());
		lastValue = lastValueIndex == -1 ? Float.NaN : applyReadConversions(array.getMaxFloatValue(lastValueIndex));
		lastValueTime = lastValueIndex == -1 ? Long.MIN_VALUE : array.getTime(lastValueIndex);
	}

	/**
	 * Derives the missing count from the flags: 0 when bit 4 is clear, the whole array size when
	 * bit 4 is set but bit 2 is clear, and a full countMissings scan only when both bits are set.
	 */
	private static int getMissingCount(TimeSeriesArray array, int flags) {
		if ((flags & 4) == 0)
			return 0;
		if ((flags & 2) == 0)
			return array.size();
		return array.countMissings();
	}
	
	/**
	 * Looks up a sample only for single-entry arrays of SAMPLE value type, querying by location
	 * and the array's start time. A sample that is not found yields Sample.NONE instead of null.
	 */
	private Sample getSample(FewsTimeSeriesHeader header, TimeSeriesArray array, TimeSeriesSet timeSeriesSet) {
		if (array.size() != 1)
			return Sample.NONE;
		if (timeSeriesSet.getValueType() != TimeSeriesValueType.SAMPLE)
			return Sample.NONE;
		if (samplesQuery == null)
			samplesQuery = new SamplesQuery();
		samplesQuery.setLocation(header.getLocation());
		samplesQuery.setTime(array.getStartTime());
		Sample res = samples.get(samplesQuery);
		if (res == null)
			return Sample.NONE;

		return res;
	}
	
	/**
	 * Computes each period statistic only when its bit is in the mask; the others stay
	 * PeriodStatistics.NONE. Flag statistics use createForFlag with codes 0 to 8, and flag-source
	 * statistics use createForFlagSource with codes 4 to 14. The rate-of-change entry combines
	 * sources 8 and 9. The argument order passed to createFor must match its parameter order.
	 */
	private AllPeriodStatistics getAllPeriodStatistics(TimeSeriesArray array) {
		PeriodStatistics missingPeriods =
			(calculatedStatistics & TimeSeriesInfoStatistics.MISSING_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForMissings(array);
		PeriodStatistics originalReliablePeriods =
			(calculatedStatistics & TimeSeriesInfoStatistics.ORIGINAL_RELIABLE_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForFlag(array, (byte) 0);
		PeriodStatistics correctedReliablePeriods =
			(calculatedStatistics & TimeSeriesInfoStatistics.CORRECTED_RELIABLE_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForFlag(array, (byte) 1);
		PeriodStatistics completedReliablePeriods =
			(calculatedStatistics & TimeSeriesInfoStatistics.COMPLETED_RELIABLE_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForFlag(array, (byte) 2);
		PeriodStatistics originalDoubtfulPeriods =
			(calculatedStatistics & TimeSeriesInfoStatistics.ORIGINAL_DOUBTFUL_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForFlag(array, (byte) 3);
		PeriodStatistics correctedDoubtfulPeriods =
			(calculatedStatistics & TimeSeriesInfoStatistics.CORRECTED_DOUBTFUL_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForFlag(array, (byte) 4);
		PeriodStatistics completedDoubtfulPeriods =
			(calculatedStatistics & TimeSeriesInfoStatistics.COMPLETED_DOUBTFUL_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForFlag(array, (byte) 5);
		PeriodStatistics originalUnreliableNonMissingPeriods =
			(calculatedStatistics & TimeSeriesInfoStatistics.ORIGINAL_UNRELIABLE_NON_MISSING_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForFlag(array, (byte) 6);
		PeriodStatistics correctedUnreliableNonMissingPeriods =
			(calculatedStatistics & TimeSeriesInfoStatistics.CORRECTED_UNRELIABLE_NON_MISSING_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForFlag(array, (byte) 7);
		PeriodStatistics completedUnreliableNonMissingPeriods =
			(calculatedStatistics & TimeSeriesInfoStatistics.COMPLETED_UNRELIABLE_NON_MISSING_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForFlag(array, (byte) 8);
		PeriodStatistics softMinPeriods =
			(calculatedStatistics & TimeSeriesInfoStatistics.SOFT_MIN_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForFlagSource(array, (byte) 4);
		PeriodStatistics softMaxPeriods =
			(calculatedStatistics & TimeSeriesInfoStatistics.SOFT_MAX_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForFlagSource(array, (byte) 6);
		PeriodStatistics hardMinPeriods =
			(calculatedStatistics & TimeSeriesInfoStatistics.HARD_MIN_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForFlagSource(array, (byte) 5);
		PeriodStatistics hardMaxPeriods =
			(calculatedStatistics & TimeSeriesInfoStatistics.HARD_MAX_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForFlagSource(array, (byte) 7);
		PeriodStatistics sameReadingPeriods =
			(calculatedStatistics & TimeSeriesInfoStatistics.SAME_READING_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForFlagSource(array, (byte) 10);
		PeriodStatistics rateOfChangePeriods =
			(calculatedStatistics & TimeSeriesInfoStatistics.RATE_OF_CHANGE_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForFlagSource(array, (byte) 8, (byte) 9);
		PeriodStatistics temporaryShiftPeriods =
			(calculatedStatistics & TimeSeriesInfoStatistics.TEMPORARY_SHIFT_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForFlagSource(array, (byte) 11);
		PeriodStatistics seriesComparisonPeriods =
			(calculatedStatistics & TimeSeriesInfoStatistics.SERIES_COMPARISON_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForFlagSource(array, (byte) 12);
		PeriodStatistics flagComparisonPeriods =
			(calculatedStatistics & TimeSeriesInfoStatistics.FLAG_COMPARISON_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForFlagSource(array, (byte) 13);
		PeriodStatistics spatialHomogeneityPeriods =
			(calculatedStatistics & TimeSeriesInfoStatistics.SPATIAL_HOMOGENEITY_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForFlagSource(array, (byte) 14);
		return AllPeriodStatistics.createFor(
			missingPeriods, originalReliablePeriods, correctedReliablePeriods, completedReliablePeriods,
			originalDoubtfulPeriods, correctedDoubtfulPeriods, completedDoubtfulPeriods,
			originalUnreliableNonMissingPeriods, correctedUnreliableNonMissingPeriods, completedUnreliableNonMissingPeriods,
			softMinPeriods, softMaxPeriods, hardMinPeriods, hardMaxPeriods, sameReadingPeriods, rateOfChangePeriods, temporaryShiftPeriods,
			seriesComparisonPeriods, flagComparisonPeriods, spatialHomogeneityPeriods);
	}

	/**
	 * calendarUnits selects one value per interval; otherwise the values are folded into weekday
	 * or month slots.
	 */
	private IntervalStatistics getIntervalStatistics(TimeSeriesArray array) {
		Object[] values;
		if (intervalStatisticsCalendarUnits) {
			values = getValues(array, thresholdValueForIntervalStatistics);
		} else {
			values = getNonCalendarUnitValues(array, thresholdValueForIntervalStatistics);
		}
		return IntervalStatistics.createFor(intervalStatistics, intervalsForStatistics, values);
	}

	/**
	 * Produces one value per entry of intervalsForStatistics, at the same index. Only the first
	 * matching bit in the chain order (available, unreliable, doubtful, minimum, maximum, mean,
	 * above, below) is computed. A mask with none of these bits returns an empty array.
	 */
	private Object[] getValues(TimeSeriesArray array,
							   float thresholdValueForIntervalStatistics) {
		Object[] values = new Object[intervalsForStatistics.length];
		if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.PERCENTAGE_AVAILABLE) != 0) {
			return getPercentageAvailableValues(array, intervalsForStatistics, values);
		} else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.PERCENTAGE_UNRELIABLE) != 0) {
			return getPercentageUnreliableValues(array, intervalsForStatistics, values);
		} else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.PERCENTAGE_DOUBTFUL) != 0) {
			return getPercentageDoubtfulValues(array, intervalsForStatistics, values);
		} else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.MINIMUM) != 0) {
			return getMinValues(array, intervalsForStatistics, values);
		} else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.MAXIMUM) != 0) {
			return getMaxValues(array, intervalsForStatistics, values);
		} else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.MEAN) != 0) {
			return getMeanValues(array, intervalsForStatistics, values);
		} else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.ABOVE_THRESHOLD) != 0) {
			return getPercentageValues(array, intervalsForStatistics, thresholdValueForIntervalStatistics, true, values);
		} else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.BELOW_THRESHOLD) != 0) {
			return getPercentageValues(array, intervalsForStatistics, thresholdValueForIntervalStatistics, false, values);
		}
		return ObjectArrayUtils.EMPTY_ARRAY;
	}

	/**
	 * Folds all intervals into 7 slots for a DAY time step and into 12 slots otherwise. Interval i
	 * contributes to group i modulo the cycle length, and the group's result is stored at the
	 * weekday or month index of its first interval. Example: 21 daily intervals starting on a
	 * Wednesday put group 0, made of intervals 0, 7 and 14, in slot 2.
	 */
	private Object[] getNonCalendarUnitValues(TimeSeriesArray array,
											  float thresholdValueForIntervalStatistics) {
		int calendarCycleLength = timeStepForIntervalStatistics == SimpleEquidistantTimeStep.DAY ? 7 : 12;

		// initialize the result array with empty values
		Object[] values = new Object[calendarCycleLength];
		if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.PERCENTAGE_AVAILABLE) != 0) {
			return getNonCalendarInvertedPercentageValues(TimeSeriesInfoBuilder::getMissingStatistics, array, values, calendarCycleLength, timeStepForIntervalStatistics);
		} else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.PERCENTAGE_UNRELIABLE) != 0) {
			return getNonCalendarUnreliablePercentageValues(TimeSeriesInfoBuilder::getFlagStatistics, array, values, calendarCycleLength, timeStepForIntervalStatistics, intervalsForStatistics);
		} else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.PERCENTAGE_DOUBTFUL) != 0) {
			return getNonCalendarDoubtfulPercentageValues(TimeSeriesInfoBuilder::getFlagStatistics, array, values, calendarCycleLength, timeStepForIntervalStatistics, intervalsForStatistics);
		} else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.MINIMUM) != 0) {
			return getMinValues(array, calendarCycleLength, values, timeStepForIntervalStatistics, intervalsForStatistics);
		} else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.MAXIMUM) != 0) {
			return getMaxValues(array, calendarCycleLength, values, timeStepForIntervalStatistics, intervalsForStatistics);
		} else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.MEAN) != 0) {
			return getMeanValues(array, calendarCycleLength, values, timeStepForIntervalStatistics, intervalsForStatistics);
		} else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.ABOVE_THRESHOLD) != 0) {
			return getNonCalendarPercentageValues(TimeSeriesInfoBuilder::getThresholdStatistics, array, thresholdValueForIntervalStatistics, true, values, calendarCycleLength, timeStepForIntervalStatistics);
		} else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.BELOW_THRESHOLD) != 0) {
			return getNonCalendarPercentageValues(TimeSeriesInfoBuilder::getThresholdStatistics, array, thresholdValueForIntervalStatistics, false, values, calendarCycleLength, timeStepForIntervalStatistics);
		}
		return ObjectArrayUtils.EMPTY_ARRAY;
	}

	/**
	 * The three providers share one signature so that getPercentage and getPercentageAvailable can
	 * take any of them; each ignores the arguments it does not need.
	 */
	public static PeriodStatistics getMissingStatistics(TimeSeriesArray intervalArray, float thresholdValue, boolean above, byte flag) {
		return PeriodStatistics.createForMissings(intervalArray);
	}

	public static PeriodStatistics getFlagStatistics(TimeSeriesArray intervalArray, float thresholdValue, boolean above, byte flag) {
		return PeriodStatistics.createForFlag(intervalArray, flag);
	}

	public static PeriodStatistics getThresholdStatistics(TimeSeriesArray intervalArray, float thresholdValue, boolean above, byte flag) {
		return PeriodStatistics.createForThresholdValue(intervalArray, thresholdValue, above);
	}

		/**
		 * For slot i, takes the largest reliable or doubtful maximum over intervals i, i + cycle,
		 * i + 2 * cycle and so on, and stores it at the calendar index of interval i. A slot stays
		 * null when no interval rose above the start value of negative infinity, or when there are
		 * fewer intervals than slots.
		 */
		private static Object[] getMaxValues(TimeSeriesArray array, int calendarCycleLength, Object[] values, TimeStep timeStep, Period[] statisticsIntervals) {
		for (int i = 0; i < values.length; i++) {
			if(statisticsIntervals.length > i){
				int index = getPeriodStartIndex(timeStep, statisticsIntervals[i]);
				float max = Float.NEGATIVE_INFINITY;
				for (int j = i; j < statisticsIntervals.length; j += calendarCycleLength) {
					TimeSeriesArray intervalArray = array.subArray(statisticsIntervals[j]);
					float arrayMax = intervalArray.getMaxReliableOrDoubtful();
					if (max < arrayMax)
						max = arrayMax;
				}
				values[index] = max == Float.NEGATIVE_INFINITY ? null : max;
			}
		}
		return values;
	}

	/**
	 * Mirrors getMaxValues with Float.MAX_VALUE as the start value; a slot is null when no
	 * interval gave a smaller minimum.
	 */
	private static Object[] getMinValues(TimeSeriesArray array, int calendarCycleLength, Object[] values, TimeStep timeStep, Period[] statisticsIntervals) {
		for (int i = 0; i < values.length; i++) {
			if(statisticsIntervals.length > i){
				int index = getPeriodStartIndex(timeStep, statisticsIntervals[i]);
				float min = Float.MAX_VALUE;
				for (int j = i; j < statisticsIntervals.length; j += calendarCycleLength) {
					TimeSeriesArray intervalArray = array.subArray(statisticsIntervals[j]);
					float arrayMin = intervalArray.getMinReliableOrDoubtful();
					if (min > arrayMin)
						min = arrayMin;
				}
				values[index] = min == Float.MAX_VALUE ? null : min;
			}
		}
		return values;
	}

	/**
	 * Averages the per-interval means of one slot and skips NaN means, so every interval weighs
	 * the same whatever its number of values. Example: means 2, 4 and NaN give (2 + 4) / 2 = 3;
	 * all NaN gives null.
	 */
	private static Object[] getMeanValues(TimeSeriesArray array, int calendarCycleLength, Object[] values, TimeStep timeStep, Period[] statisticsIntervals) {
		for (int i = 0; i < values.length; i++) {
			if(statisticsIntervals.length > i){
				int index = getPeriodStartIndex(timeStep, statisticsIntervals[i]);
				float total = 0;
				int count = 0;
				for (int j = i; j < statisticsIntervals.length; j += calendarCycleLength) {
					TimeSeriesArray intervalArray = array.subArray(statisticsIntervals[j]);
					float arrayMean = intervalArray.getMeanFloatValue(0, intervalArray.size());
					if (!Float.isNaN(arrayMean)) {
						total += arrayMean;
						count++;
					}
				}
				values[index] = count == 0 ? null : total / count;
			}
		}
		return values;
	}

	/**
	 * Stores the available percentage for each slot, using the missing-values provider; that
	 * provider ignores the flag byte and threshold passed here.
	 */
	private Object[] getNonCalendarInvertedPercentageValues(PeriodStatisticProvider provider, TimeSeriesArray array,
															Object[] values, int calendarCycleLength, TimeStep timeStep) {
		for (int i = 0; i < calendarCycleLength; i++) {
			if (intervalsForStatistics.length > i) {
				int index = getPeriodStartIndex(timeStep, intervalsForStatistics[i]);
				values[index] = getPercentageAvailable(provider, array, thresholdValueForIntervalStatistics, false, (byte) 0x80, intervalsForStatistics, calendarCycleLength, i);
			}
		}
		return values;
	}

	/**
	 * Threshold variant: each slot holds the share of times above or below the threshold,
	 * according to aboveThreshold, pooled over all intervals of that slot.
	 */
	private Object[] getNonCalendarPercentageValues(PeriodStatisticProvider provider, TimeSeriesArray array,
													float thresholdValueForIntervalStatistics, boolean aboveThreshold, Object[] values, int calendarCycleLength
			, TimeStep timeStep) {
		for (int i = 0; i < calendarCycleLength; i++) {
			if (intervalsForStatistics.length > i) {
				int index = getPeriodStartIndex(timeStep, intervalsForStatistics[i]);
				values[index] = getPercentage(provider, array, thresholdValueForIntervalStatistics, aboveThreshold, (byte) 0x80, intervalsForStatistics, calendarCycleLength, i);
			}
		}
		return values;
	}

	/**
	 * Adds three flag percentages, codes 6, 7 and 8, per slot; getPercentage clamps each one
	 * separately. The threshold arguments are ignored by the flag provider. Example: 0.5%, 10% and
	 * 0% give 1 + 10 + 0 = 11.
	 */
	private static Object[] getNonCalendarUnreliablePercentageValues(PeriodStatisticProvider provider, TimeSeriesArray array, Object[] values, int calendarCycleLength, TimeStep timeStep, Period[] statisticsIntervals) {
		for (int i = 0; i < calendarCycleLength; i++) {
			if(statisticsIntervals.length > i){
				int index = getPeriodStartIndex(timeStep, statisticsIntervals[i]);
				int percentageOriginal = getPercentage(provider, array, Float.MIN_VALUE, false, (byte) 6, statisticsIntervals, calendarCycleLength, i);
				int percentageCorrected = getPercentage(provider, array, Float.MIN_VALUE, false, (byte) 7, statisticsIntervals, calendarCycleLength, i);
				int percentageCompleted = getPercentage(provider, array, Float.MIN_VALUE, false, (byte) 8, statisticsIntervals, calendarCycleLength, i);
				values[index] = percentageOriginal + percentageCorrected + percentageCompleted;
			}
		}
		return values;
	}

	/**
	 * Same as the unreliable variant, with flag codes 3, 4 and 5.
	 */
	private static Object[] getNonCalendarDoubtfulPercentageValues(PeriodStatisticProvider provider, TimeSeriesArray array, Object[] values, int calendarCycleLength, TimeStep timeStep, Period[] statisticsIntervals) {
		for (int i = 0; i < calendarCycleLength; i++) {
			if(statisticsIntervals.length > i){
				int index = getPeriodStartIndex(timeStep, statisticsIntervals[i]);
				int percentageOriginal = getPercentage(provider, array, Float.MIN_VALUE, false, (byte) 3, statisticsIntervals, calendarCycleLength, i);
				int percentageCorrected = getPercentage(provider, array, Float.MIN_VALUE, false, (byte) 4, statisticsIntervals, calendarCycleLength, i);
				int percentageCompleted = getPercentage(provider, array, Float.MIN_VALUE, false, (byte) 5, statisticsIntervals, calendarCycleLength, i);
				values[index] = percentageOriginal + percentageCorrected + percentageCompleted;
			}
		}
		return values;
	}

	/**
	 * Pools the counts of all intervals of one slot before dividing, so long intervals weigh more
	 * than short ones. Results other than exactly 0 or 100 are clamped to 1..99, so a small share
	 * never shows as 0 and a large one never as 100. Example: 1 of 200 is 0.5% and returns 1; 199
	 * of 200 returns 99; 30 of 80 is 37.5% and is rounded by MathUtils.round.
	 */
	private static int getPercentage(PeriodStatisticProvider provider, TimeSeriesArray array, float thresholdValueForIntervalStatistics, boolean aboveThreshold, byte flag, Period[] intervalsForStatistics, int calendarCycleLength, int nonCalendarIndex) {
		int totalCount = 0;
		int timeCount = 0;
		for (int i = nonCalendarIndex; i < intervalsForStatistics.length; i += calendarCycleLength) { //values with the same remainder belong to the same non calendar unit index
			Period interval = intervalsForStatistics[i];
			TimeSeriesArray intervalArray = array.subArray(interval);
			int nrOfIntervalArrayTimes = intervalArray.size();
			totalCount += nrOfIntervalArrayTimes;

			if (!intervalArray.isEmpty()) {
				PeriodStatistics periodStatistic = provider.getPeriodStatistics(intervalArray, thresholdValueForIntervalStatistics, aboveThreshold, flag);
				timeCount += periodStatistic.getTimeCount();
			}
		}
		if (timeCount == 0 || totalCount == 0) // timeCount = 0 --> 0, totalCount = 0 -->0 to avoid division by zero
			return 0;
		if (timeCount == totalCount) // do not apply the 1% and 99% rule when everything is 100%
			return 100;
		double res = (double) timeCount / totalCount * 100;
		if (res <= 1)
			return 1;
		if (res >= 99)
			return 99;
		return MathUtils.round(res);
	}

	/**
	 * Pools missing counts over the slot's intervals and reports the available share. Example: 5
	 * missing of 40 is 12.5% missing, so 87.5% available, rounded by MathUtils.round; 1 missing of
	 * 400 is 99.75% available and returns 99. A slot with no times returns 0, not 100.
	 */
	private static int getPercentageAvailable(PeriodStatisticProvider provider, TimeSeriesArray array,
											  float thresholdValueForIntervalStatistics, boolean aboveThreshold, byte flag,
											  Period[] intervalsForStatistics, int calendarCycleLength,
											  int nonCalendarIndex) {
		int totalCount = 0;
		int timeCount = 0;
		for (int i = nonCalendarIndex; i < intervalsForStatistics.length; i += calendarCycleLength) { //values with the same remainder belong to the same non calendar unit index
			Period interval = intervalsForStatistics[i];
			TimeSeriesArray intervalArray = array.subArray(interval);
			int nrOfIntervalArrayTimes = intervalArray.size();
			totalCount += nrOfIntervalArrayTimes;

			if (intervalArray.isEmpty())
				timeCount += nrOfIntervalArrayTimes;
			else {
				PeriodStatistics periodStatistic = provider.getPeriodStatistics(intervalArray, thresholdValueForIntervalStatistics, aboveThreshold, flag);
				timeCount += periodStatistic.getTimeCount();
			}
		}
		if (totalCount == 0) // return 0 if there were no times belonging to the interval
			return 0;
		if (timeCount == 0) // nothing missing, so 100% available
			return 100;
		if (timeCount == totalCount) // everything missing, so 0% available
			return 0;
		double res = 100 - (double) timeCount / totalCount * 100;
		if (res <= 1)
			return 1;
		if (res >= 99)
			return 99;
		return MathUtils.round(res);
	}
	
	/**
	 * Maps an interval to its slot using the calendar fields of its midpoint, in the default time
	 * zone and locale of Calendar.getInstance. For a DAY step, Calendar numbers Sunday 1 and
	 * Monday 2, so subtracting 2 gives Monday 0 and Sunday -1, shifted to 6. Other steps return
	 * Calendar.MONTH, 0 for January through 11 for December.
	 */
	private static int getPeriodStartIndex(TimeStep timeStep, Period statisticsInterval) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis((statisticsInterval.getStartTime() + statisticsInterval.getEndTime()) / 2);

		if (timeStep == SimpleEquidistantTimeStep.DAY) {
			int intervalIndex = calendar.get(Calendar.DAY_OF_WEEK) - 2;
			return intervalIndex < 0
					? intervalIndex + 7 //Sunday = -1 --> 6
					: intervalIndex;
		} else {
			return calendar.get(Calendar.MONTH); // its always months for other calendarCycleLengths
		}
	}

	/**
	 * Per-interval maximum of reliable or doubtful values, stored at the interval's own index;
	 * empty intervals leave null.
	 */
	private static Object[] getMaxValues(TimeSeriesArray array, Period[] intervalsForStatistics, Object[] values) {
		for (int i = 0; i < intervalsForStatistics.length; i++) {
			TimeSeriesArray intervalArray = array.subArray(intervalsForStatistics[i]);
			if (!intervalArray.isEmpty()) {
				values[i] = intervalArray.getMaxReliableOrDoubtful();
			}
		}
		return values;
	}

	/**
	 * Per-interval minimum of reliable or doubtful values; empty intervals leave null.
	 */
	private static Object[] getMinValues(TimeSeriesArray array, Period[] intervalsForStatistics, Object[] values) {
		for (int i = 0; i < intervalsForStatistics.length; i++) {
			TimeSeriesArray intervalArray = array.subArray(intervalsForStatistics[i]);
			if (!intervalArray.isEmpty()) {
				values[i] = intervalArray.getMinReliableOrDoubtful();
			}
		}
		return values;
	}

	/**
	 * Per-interval mean over all entries as computed by getMeanFloatValue; empty intervals leave
	 * null.
	 */
	private static Object[] getMeanValues(TimeSeriesArray array, Period[] intervalsForStatistics, Object[] values) {
		for (int i = 0; i < intervalsForStatistics.length; i++) {
			TimeSeriesArray intervalArray = array.subArray(intervalsForStatistics[i]);
			if (!intervalArray.isEmpty()) {
				values[i] = intervalArray.getMeanFloatValue(0, intervalArray.size());
			}
		}
		return values;
	}
	
	/**
	 * Empty intervals report 0; otherwise the percentages for flag codes 6, 7 and 8 are clamped
	 * one by one and added. getPercentage returns null only for a total count of 0.
	 */
	private static Object[] getPercentageUnreliableValues(TimeSeriesArray array, Period[] intervalsForStatistics,
														   Object[] values) {
		for (int i = 0; i < intervalsForStatistics.length; i++) {
			TimeSeriesArray intervalArray = array.subArray(intervalsForStatistics[i]);
			if (intervalArray.isEmpty()) {
				values[i] = 0;
			} else {
				PeriodStatistics originalPS = PeriodStatistics.createForFlag(intervalArray, (byte) 6);
				Integer percentageOriginal = getPercentage(originalPS, intervalArray.size());
				assert (percentageOriginal != null);
				PeriodStatistics correctedPS = PeriodStatistics.createForFlag(intervalArray, (byte) 7);
				Integer percentageCorrected = getPercentage(correctedPS, intervalArray.size());
				assert (percentageCorrected != null);
				PeriodStatistics completedPS = PeriodStatistics.createForFlag(intervalArray, (byte) 8);
				Integer percentageCompleted = getPercentage(completedPS, intervalArray.size());
				assert (percentageCompleted != null);
				values[i] = percentageCompleted + percentageCorrected + percentageOriginal;
			}
		}
		return values;
	}

	/**
	 * Doubtful counterpart, with flag codes 3, 4 and 5.
	 */
	private static Object[] getPercentageDoubtfulValues(TimeSeriesArray array, Period[] intervalsForStatistics,
														  Object[] values) {
		for (int i = 0; i < intervalsForStatistics.length; i++) {
			TimeSeriesArray intervalArray = array.subArray(intervalsForStatistics[i]);
			if (intervalArray.isEmpty()) {
				values[i] = 0;
			} else {
				PeriodStatistics originalPS = PeriodStatistics.createForFlag(intervalArray, (byte) 3);
				Integer percentageOriginal = getPercentage(originalPS, intervalArray.size());
				assert (percentageOriginal != null);
				PeriodStatistics correctedPS = PeriodStatistics.createForFlag(intervalArray, (byte) 4);
				Integer percentageCorrected = getPercentage(correctedPS, intervalArray.size());
				assert (percentageCorrected != null);
				PeriodStatistics completedPS = PeriodStatistics.createForFlag(intervalArray, (byte) 5);
				Integer percentageCompleted = getPercentage(completedPS, intervalArray.size());
				assert (percentageCompleted != null);
				values[i] = percentageCompleted + percentageCorrected + percentageOriginal;
			}
		}
		return values;
	}

	/**
	 * Per-interval share of times above or below the threshold; empty intervals report 0.
	 */
	private static Object[] getPercentageValues(TimeSeriesArray array, Period[] intervalsForStatistics,
											    float thresholdValueForIntervalStatistics, boolean aboveThreshold,
												Object[] values) {
		for (int i = 0; i < intervalsForStatistics.length; i++) {
			TimeSeriesArray intervalArray = array.subArray(intervalsForStatistics[i]);
			if (intervalArray.isEmpty()) {
				values[i] = 0;
			} else {
				PeriodStatistics periodStatistics = PeriodStatistics.createForThresholdValue(intervalArray, thresholdValueForIntervalStatistics, aboveThreshold);
				values[i] = getPercentage(periodStatistics, intervalArray.size());
			}
		}
		return values;
	}

	/**
	 * Empty intervals report 0 available; otherwise the available share is 100 minus the clamped
	 * missing percentage, so 0.5% missing gives 100 - 1 = 99. A null percentage leaves the slot
	 * null.
	 */
	private static Object[] getPercentageAvailableValues(TimeSeriesArray array, Period[] intervalsForStatistics, Object[] values) {
		for (int i = 0; i < intervalsForStatistics.length; i++) {
			TimeSeriesArray intervalArray = array.subArray(intervalsForStatistics[i]);
			if (intervalArray.isEmpty()) {
				values[i] = 0;
			} else {
				PeriodStatistics periodStatistics = PeriodStatistics.createForMissings(intervalArray);
				Integer percentageMissing = getPercentage(periodStatistics, intervalArray.size());
				if (percentageMissing != null) values[i] = 100 - percentageMissing;
			}
		}
		return values;
	}

	/**
	 * Returns null for a total of 0, so callers can tell no data from 0%. Exact 0 and 100 are
	 * kept; any other share is clamped to 1..99 before rounding.
	 */
	private static Integer getPercentage(PeriodStatistics periods, int totalCount) {
		if (totalCount == 0)
			return null;
		int count = periods.getTimeCount();
		if (count == totalCount)
			return 100;
		if (count == 0)
			return 0;
		double res = (double) count / totalCount * 100;
		if (res <= 1)
			return 1;
		if (res >= 99)
			return 99;
		return MathUtils.round(res);
	}

	/**
	 * Computes sum, mean, standard deviation, median and the 5th and 95th percentiles for scalar
	 * arrays only. For other array types, or when GENERAL is not requested, all of them are reset
	 * to NaN so no figure from an earlier array survives.
	 */
	private void calculateGeneralStatistics(TimeSeriesArray array) {
		if (array.getType() != TimeSeriesArray.Type.SCALAR || (calculatedStatistics & TimeSeriesInfoStatistics.GENERAL) == 0) {
			sum = Float.NaN;
			mean = Float.NaN;
			standardDeviation = Float.NaN;
			median = Float.NaN;
			percentile5 = Float.NaN;
			percentile95 = Float.NaN;
			return;
		}

		// Read conversions are applied to the array before its values are copied out, so these
		// statistics use converted values.
		TimeSeriesViewUtils.applyReadConversions(array);

		// The buffer only grows and is kept in the field, so later builds reuse the allocation.
		// Only the first n entries written by this call are valid; the tail may hold values from
		// an earlier array.
		float[] floatBuffer = this.floatBuffer;
		if (floatBuffer.length < array.size()) {
			floatBuffer = new float[array.size()];
			this.floatBuffer = floatBuffer;
		}

		// n counts the values copied after unreliables are skipped, and every statistic below
		// covers only those n entries.
		int n = array.readScalarValuesSkipUnreliables(floatBuffer);
		sum = (calculatedStatistics & TimeSeriesInfoStatistics.SUM) == 0 ? Float.NaN : FloatArrayUtils.sum(floatBuffer, 0, n);
		mean = (calculatedStatistics & TimeSeriesInfoStatistics.MEAN) == 0 ? Float.NaN : FloatArrayUtils.mean(floatBuffer, 0, n);
		standardDeviation = (calculatedStatistics & TimeSeriesInfoStatistics.STANDARD_DEVIATION) == 0 ? Float.NaN : FloatArrayUtils.stdev(floatBuffer, 0, n, mean);
		median = (calculatedStatistics & TimeSeriesInfoStatistics.MEDIAN) == 0 ? Float.NaN : FloatArrayUtils.median(floatBuffer, 0, n);
		// Sorting happens after the median, so the percentiles receive the values in ascending
		// order; it is skipped when neither percentile is requested.
		if ((calculatedStatistics & (TimeSeriesInfoStatistics.PERCENTILE_5 | TimeSeriesInfoStatistics.PERCENTILE_95)) != 0)
			Arrays.sort(floatBuffer, 0, n);
		percentile5 = (calculatedStatistics & TimeSeriesInfoStatistics.PERCENTILE_5) == 0 ? Float.NaN : FloatArrayUtils.percentile(floatBuffer, 0, n, 5);
		percentile95 = (calculatedStatistics & TimeSeriesInfoStatistics.PERCENTILE_95) == 0 ? Float.NaN : FloatArrayUtils.percentile(floatBuffer, 0, n, 95);
	}

	/**
	 * Returns NONE when the warning level is not requested or when the minimum is NaN, as for a
	 * range without values. Otherwise it asks TimeSeriesViewUtils with the selected threshold
	 * groups.
	 */
	private ThresholdWarningLevel getMaxWarningLevel(FewsTimeSeriesHeader header, float minValue, float maxValue) {
		boolean warningLevelCalculated = (calculatedStatistics & TimeSeriesInfoStatistics.MAX_WARNING_LEVEL) != 0;
		if (!warningLevelCalculated)
			return ThresholdWarningLevel.NONE;
		if (Float.isNaN(minValue))
			return ThresholdWarningLevel.NONE;
		return TimeSeriesViewUtils.getWarningLevel(header, minValue, maxValue, selectedThresholdGroups);
	}

	/**
	 * Returns true at once when SOMEWHERE_AVAILABLE is not requested or the series is not
	 * completely missing. A completely missing series is checked against the external values
	 * table, for external historical scalar or sample sets on a non-mirror table. Any other
	 * completely missing series is checked against its group's stored blobs.
	 */
	private boolean isSomeWhereAvailable(FewsTimeSeriesHeader header, TimeSeriesGroup timeSeriesGroup, TimeSeriesSet timeSeriesSet, ExternalTables externalTables, boolean completelyMissing) throws DataStoreException {
		if ((calculatedStatistics & TimeSeriesInfoStatistics.SOMEWHERE_AVAILABLE) == 0)
			return true;
		if (!completelyMissing)
			return true;

		// base external values somewhere available on the external mirror table if it exists
		if (externalTables != ExternalTables.NONE && !externalTables.isMirror() && externalTables.getTimeSeriesValuesAndFlagsTable() != null && timeSeriesSet.isExternalHistoricalScalarOrSample())
			return externalTables.getTimeSeriesValuesAndFlagsTable().isSomewhereAvailable(header);

		// do not check the availability of blobs if the TimeSeriesGroup does not exist
		if (timeSeriesGroup.getIndex() == -1)
			return false;
		return blobs.isAnyBlobAvailable(timeSeriesGroup);
	}

	/**
	 * Returns false when CONTAINS_MISSING is not requested, which keeps the missing shortcuts off.
	 * Otherwise a series counts as completely missing when its group has index -1 or its times
	 * share none with the view period. It also counts as missing when it has neither a reliable or
	 * doubtful value nor any non-missing value.
	 */
	private boolean isCompletelyMissing(FewsTimeSeriesHeader header, TimeSeriesGroup timeSeriesGroup, TimeSeriesArray array, int firstValueIndex) {
		if ((calculatedStatistics & TimeSeriesInfoStatistics.CONTAINS_MISSING) == 0)
			return false;
		if (timeSeriesGroup.getIndex() == -1)
			return true;
		if (!array.isAnyTimeCommon(header.getViewPeriod()))
			return true;
		return firstValueIndex == -1 && !array.containsNonMissingValue();
	}

	/**
	 * Returns the -1 sentinel, which unpacks to -1 for both indices, for a pos of -1, when neither
	 * MIN_VALUE nor MAX_VALUE is requested, and for rating curves. Otherwise it returns the min
	 * and max indices of the reliable or doubtful values in the range, packed into one long.
	 */
	private long getMinMaxIndex(TimeSeriesArray array, int pos, int length) {
		if (pos == -1)
			return -1;

		// max and min value option got turned off
		boolean minMaxCalculated = (calculatedStatistics & (TimeSeriesInfoStatistics.MIN_VALUE | TimeSeriesInfoStatistics.MAX_VALUE)) != 0;
		if (!minMaxCalculated)
			return -1;

		// no min and max for rating curves
		if(array.isRatingCurve())
			return -1;

		return TimeSeriesUtils.indicesOfMinMaxReliableOrDoubtful(array, pos, length);
	}

	/**
	 * Builds an info straight from the external values table without reading the array. It applies
	 * only to a non-mirror table with a values-and-flags table, an external historical scalar or
	 * sample set and the main ensemble member; otherwise it returns null.
	 */
	TimeSeriesInfo getExternalTableTimeSeriesInfo(FewsTimeSeriesHeader header) throws DataStoreException {
		if (externalTables == ExternalTables.NONE)
			return null;

		if (externalTables.isMirror())
			return null;

		// check if external tables exists and can be used
		if (externalTables.getTimeSeriesValuesAndFlagsTable() == null)
			return null;
		if (!header.getTimeSeriesSet().isExternalHistoricalScalarOrSample())
			return null;
		if (header.getEnsembleMember() != EnsembleMember.MAIN)
			return null;

		TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
		// A group with index -1 is passed through addIfAbsent on the blob store's group list, and
		// the result is internalized into the header.
		if (header.getTimeSeriesGroup().getIndex() == -1) {
			header.internalizeTimeSeriesGroup(blobs.getTimeSeriesGroups().addIfAbsent(header.getTimeSeriesGroup()));
		}
		boolean fastTimeSeriesInfos = (calculatedStatistics & ~TimeSeriesInfoStatistics.FAST) == 0;
		boolean defaultTimeSeriesInfos = (calculatedStatistics & ~TimeSeriesInfoStatistics.DEFAULT) == 0;
		Location location = header.getLocation();
		Location originalLocation = header.getOriginalLocation();
		TimeSeriesValuesAndFlagsTable valuesAndFlagsTable = externalTables.getTimeSeriesValuesAndFlagsTable();
		assert valuesAndFlagsTable != null;
		int flags;
		flags = getExternalFlags(header, valuesAndFlagsTable);
		
		// Flags 0 give a plain info, and flags equal to 0x10000 alone give a completely missing
		// info built from the set and both locations.
		if (flags == 0) {
			return new TimeSeriesInfo(header);
		}

		if (flags == 0x10000) {
			return new CompletelyMissingTimeSeriesInfo(timeSeriesSet, location, originalLocation);
		}

		// As in getFlags, bit 0x40000 is added when bit 2 is absent.
		if ((flags & 2) == 0)
			flags |= 0x40000;

		// Without a threshold value set, or with only fast statistics requested, the flags alone
		// are reported and no value ranges are queried.
		if (header.getThresholdValueSet() == null || fastTimeSeriesInfos) {
			return new FlagsTimeSeriesInfo(header, flags);
		}
		
		// Both ranges start at the view-period start; the forecast range ends one second after
		// systemTime, so it contains the history range.
		Period period = header.getViewPeriod();
		Period historyPeriod = Period.create(period.getStartTime(), systemTime);
		Period forecastPeriod = Period.create(period.getStartTime(), systemTime + 1000); //For lastWarningLevel
		
		FloatRange historyValueRange = valuesAndFlagsTable.getValueRange(header.createCopyNewViewPeriod(historyPeriod));
		FloatRange forecastValueRange = valuesAndFlagsTable.getValueRange(header.createCopyNewViewPeriod(forecastPeriod));
		ThresholdWarningLevel maxHistoryWarningLevel = TimeSeriesViewUtils.getWarningLevel(header, historyValueRange.getLowerValue(), historyValueRange.getUpperValue(), selectedThresholdGroups);
		ThresholdWarningLevel maxForecastWarningLevel = TimeSeriesViewUtils.getWarningLevel(header, forecastValueRange.getLowerValue(), forecastValueRange.getUpperValue(), selectedThresholdGroups);

		// With no warning level in either range, only the flags are reported.
		if (maxHistoryWarningLevel == ThresholdWarningLevel.NONE && maxForecastWarningLevel == ThresholdWarningLevel.NONE) {
			return new FlagsTimeSeriesInfo(timeSeriesSet, location, originalLocation, EnsembleMember.MAIN, flags);
		}

		// For default statistics only the two warning levels are filled in; every value and time
		// stays NaN or Long.MIN_VALUE.
		if (defaultTimeSeriesInfos) {
			return new ShortTimeSeriesInfo(header, flags,
										   Float.NaN, Long.MIN_VALUE, Float.NaN, Long.MIN_VALUE, maxHistoryWarningLevel,
										   Float.NaN, Long.MIN_VALUE, Float.NaN, Long.MIN_VALUE, maxForecastWarningLevel,
										   Float.NaN, Long.MIN_VALUE, Float.NaN, Long.MIN_VALUE, Long.MIN_VALUE, false);
		}
		// Irregular sets report the stored count, and other sets report the number of steps in the
		// view period. Disk space is estimated as 200 per stored time. The single sample is set
		// only when exactly one sample falls in the period.
		int storedTimeCount = externalTables.getTimeSeriesValuesAndFlagsTable().getTimeCount(header);
		int timeCount = timeSeriesSet.getTimeStep() == IrregularTimeStep.INSTANCE ?
				storedTimeCount : timeSeriesSet.getTimeStep().getNrOfTimesInPeriod(period);
		int diskSpace = storedTimeCount * 200;
		Sample[] samples = timeSeriesSet.getValueType() == TimeSeriesValueType.SAMPLE && externalTables.getSamplesTable() != null ?
				externalTables.getSamplesTable().getSamples(location, period) : Sample.EMPTY_ARRAY;
		Sample singleSample = samples.length == 1 ? samples[0] : null;

		return new FullTimeSeriesInfo(header, flags,
									  Float.NaN, Long.MIN_VALUE, Float.NaN, Long.MIN_VALUE, maxHistoryWarningLevel,
									  Float.NaN, Long.MIN_VALUE, Float.NaN, Long.MIN_VALUE, maxForecastWarningLevel,
									  Float.NaN, Long.MIN_VALUE, Float.NaN, Long.MIN_VALUE, Long.MIN_VALUE, false,
									  timeCount, storedTimeCount, 0, 0f, Float.NaN, 32,
									  diskSpace, 0, Long.MAX_VALUE, Long.MAX_VALUE,
									  period.getStartTime(), period.getEndTime(),
									  header.getTimeSeriesGroup(),
									  SystemActivityDescriptor.NONE,
									  singleSample,
									  storedTimeCount, -1, Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN,
									  AllPeriodStatistics.NONE);
	}

	/**
	 * With validation reads enabled the table's own containing flags are used. Otherwise flags
	 * come from presence checks: 0x10002 (0x10000 plus bit 2) when a non-missing value exists,
	 * 0x10000 when isSomewhereAvailable reports data, and 0 when neither check succeeds.
	 */
	private int getExternalFlags(FewsTimeSeriesHeader header, TimeSeriesValuesAndFlagsTable valuesAndFlagsTable) throws DataStoreException {
		if (externalTableValidationTimeSeriesInfosReadEnabled) {
			return valuesAndFlagsTable.getContainingFlags(header);
		} else {
			if (valuesAndFlagsTable.containsNonMissing(header)) {
				return 0x10002;
			} else if (valuesAndFlagsTable.isSomewhereAvailable(header)) {
				return 0x10000;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Shortcut for a completely missing series that needs no download, is active and asks only for
	 * default statistics. Without data anywhere it returns a plain info. Sample sets get an
	 * external historic info with flags 0x50000, which is 0x10000 plus the 0x40000 that getFlags
	 * adds when bit 2 is clear. All other sets get a completely missing info.
	 */
	private TimeSeriesInfo tryCreateCompleteMissingInfo(TimeSeriesGroup timeSeriesGroup, TimeSeriesArray array, FewsTimeSeriesHeader header, int firstValueIndex, boolean downloadRequired, boolean active) throws DataStoreException {
		if (downloadRequired)
			return null;

		if (!active)
			return null;

		boolean fullTimeSeriesInfos = (calculatedStatistics & ~TimeSeriesInfoStatistics.DEFAULT) != 0;
		if (fullTimeSeriesInfos)
			return null;
		boolean completelyMissing = isCompletelyMissing(header, timeSeriesGroup, array, firstValueIndex);
		if (!completelyMissing)
			return null;
		boolean someWhereAvailable = isSomeWhereAvailable(header, timeSeriesGroup, header.getTimeSeriesSet(), externalTables, true);
		if (!someWhereAvailable)
			return new TimeSeriesInfo(header);

		if (header.getTimeSeriesSet().getValueType() == TimeSeriesValueType.SAMPLE)
			return new ExternalHistoricTimeSeriesInfo(header, 0x50000);

		return new CompletelyMissingTimeSeriesInfo(header);
	}

	/**
	 * Handles external sets with default statistics by their position relative to systemTime.
	 * Example with systemTime 12:00: an empty array or one from 06:00 to 11:00 gives a historic
	 * info, and one from 13:00 to 18:00 a forecast info. One from 06:00 to 18:00 returns null and
	 * falls through to the later creators.
	 */
	private TimeSeriesInfo tryCreateExternalInfos(TimeSeriesArray array, FewsTimeSeriesHeader header, int flags) {
		boolean fullTimeSeriesInfos = (calculatedStatistics & ~TimeSeriesInfoStatistics.DEFAULT) != 0;
		if (fullTimeSeriesInfos)
			return null;
		if (!header.getTimeSeriesSet().getTimeSeriesType().isExternal())
			return null;

		if (array.isEmpty() || array.getEndTime() <= systemTime) {
			// external historical time series
			return new ExternalHistoricTimeSeriesInfo(header, flags, firstValue, firstValueTime, lastValue, lastValueTime,
					maxHistoryWarningLevel, minHistoryValue, minHistoryValueTime, maxHistoryValue, maxHistoryValueTime);
		}
		if (array.getStartTime() > systemTime) {
			// external forecasting time series
			return new ExternalForecastTimeSeriesInfo(header, flags, firstValue, firstValueTime, lastValue, lastValueTime,
					maxForecastWarningLevel, minForecastValue, minForecastValueTime, maxForecastValue, maxForecastValueTime,
					array.getForecastTime());
		}
		return null;
	}

	/**
	 * Same split as tryCreateExternalInfos, for simulated sets, also passing active; a series
	 * spanning systemTime returns null.
	 */
	private TimeSeriesInfo tryCreateSimulatedInfo(TimeSeriesArray array, FewsTimeSeriesHeader header, boolean active, int flags) {
		boolean fullTimeSeriesInfos = (calculatedStatistics & ~TimeSeriesInfoStatistics.DEFAULT) != 0;
		if (fullTimeSeriesInfos)
			return null;
		if (!header.getTimeSeriesSet().getTimeSeriesType().isSimulated())
			return null;

		if (array.isEmpty() || array.getEndTime() <= systemTime) {
			// simulated historical time series
			return new SimulatedHistoricTimeSeriesInfo(header, flags,
					firstValue, firstValueTime, lastValue, lastValueTime, maxHistoryWarningLevel,
					minHistoryValue, minHistoryValueTime, maxHistoryValue, maxHistoryValueTime, active);
		}
		if (array.getStartTime() > systemTime) {
			// simulated forecasting time series
			return new SimulatedForecastTimeSeriesInfo(header, flags,
					firstValue, firstValueTime, lastValue, lastValueTime, maxForecastWarningLevel,
					minForecastValue, minForecastValueTime, maxForecastValue, maxForecastValueTime, active);
		}
		return null;
	}

	/**
	 * Returns null only when statistics beyond DEFAULT are requested, so with default statistics
	 * it ends the cascade in createInfoFromArray.
	 */
	private ShortTimeSeriesInfo tryCreateShortTimeSeriesInfo(TimeSeriesArray array, FewsTimeSeriesHeader header, boolean active, int flags) {
		boolean fullTimeSeriesInfos = (calculatedStatistics & ~TimeSeriesInfoStatistics.DEFAULT) != 0;
		if (fullTimeSeriesInfos)
			return null;

		return new ShortTimeSeriesInfo(header, flags,
				firstValue, firstValueTime, lastValue, lastValueTime, maxHistoryWarningLevel,
				minHistoryValue, minHistoryValueTime, maxHistoryValue, maxHistoryValueTime,
				maxForecastWarningLevel, minForecastValue, minForecastValueTime, maxForecastValue, maxForecastValueTime,
				array.getForecastTime(), active);
	}

	/**
	 * Gathers every figure for the full info: general and period statistics, a single sample, and
	 * start and end times (Long.MIN_VALUE for an empty array). It also takes storage figures from
	 * arrayBuilder and the missing percentage derived from the flags.
	 */
	private TimeSeriesInfo getFullTimeSeriesInfo(TimeSeriesGroup timeSeriesGroup, TimeSeriesArray array,
												 FewsTimeSeriesHeader header, boolean active, int flags) {
		// full infos only
		calculateGeneralStatistics(array);
		AllPeriodStatistics periodStatistics = getAllPeriodStatistics(array);
		Sample sample = getSample(header, array, header.getTimeSeriesSet());
		long startTime = array.isEmpty() ? Long.MIN_VALUE : array.getStartTime();
		long endTime = array.isEmpty() ? Long.MIN_VALUE : array.getEndTime();
		long expiryTimeSpanMillis = arrayBuilder.getShortestExpiryTimeSpanMillis();
		// The sync level is negated when arrayBuilder reports an inconsistent sync level other
		// than -1, so a negative value carries that state.
		int syncLevel = arrayBuilder.getInconsistentSyncLevel() != -1 ? -arrayBuilder.getSyncLevel() : arrayBuilder.getSyncLevel();
		// Scalar arrays take the bit width from arrayBuilder; other arrays report their own.
		int valueMaxBits = array.isScalar() ? arrayBuilder.getValueMaxBits() : array.getMaxBits();
		float valueResolution = getValueResolution(array, header);
		int missingCount = getMissingCount(array, flags);
		int missingPercentage = getMissingPercentage(missingCount, array.size());
		return new FullTimeSeriesInfo(header, flags, firstValue, firstValueTime, lastValue, lastValueTime,
				maxHistoryWarningLevel, minHistoryValue, minHistoryValueTime, maxHistoryValue, maxHistoryValueTime,
				maxForecastWarningLevel, minForecastValue, minForecastValueTime, maxForecastValue, maxForecastValueTime,
				array.getForecastTime(), active, array.size(), arrayBuilder.getTimeStepCount(),
				arrayBuilder.getUsedBlobs().size(), arrayBuilder.getWeightedBlobCount(), valueResolution, valueMaxBits,
				arrayBuilder.getDiskSpace(), syncLevel, arrayBuilder.getEarliestExpiryTime(), expiryTimeSpanMillis,
				startTime, endTime, timeSeriesGroup, header.getSingleSystemActivityDescriptor(), sample,
				array.getNonMissingFloatCount(), missingPercentage, mean, median, sum, standardDeviation,
				percentile5, percentile95, periodStatistics);
	}

	/**
	 * Scalars use the builder's finest resolution and coverages use the array's. Other types, NaN
	 * and positive infinity fall back to the parameter's resolution. The result is converted to
	 * the display unit when one is loaded.
	 */
	private float getValueResolution(TimeSeriesArray array, FewsTimeSeriesHeader header) {
		float res = array.isScalar() ? arrayBuilder.getFinestValueResolution() : array.isCoverage() ? array.getFinestValueResolution() : Float.NaN;
		if (res == Float.POSITIVE_INFINITY || Float.isNaN(res))
			res = header.getTimeSeriesSet().getParameter().getValueResolution();
		return convertUnit(res);
	}

	/**
	 * Uses the conversions loaded by initConversions; a call before initConversions for the
	 * current header would apply the previous header's settings.
	 */
	private float applyReadConversions(float value) {
		return TimeSeriesViewUtils.applyReadConversions(readTransformation, unitConversion, localDatum, z, value);
	}

	private float convertUnit(float value) {
		UnitConversion unitConversion = this.unitConversion;
		if (unitConversion == null)
			return value;
		return this.unitConversion.convert(value);
	}

	/**
	 * Returns -1 for an empty array, so it can be told apart from 0% missing. Exact 0 and 100 are
	 * kept and other shares are clamped to 1..99. Example: 3 missing of 1000 is 0.3% and returns
	 * 1; 997 of 1000 returns 99.
	 */
	private static int getMissingPercentage(int missingCount, int count) {
		if (count == 0)
			return -1;
		if (missingCount == count)
			return 100;
		if (missingCount == 0)
			return 0;
		double res = (double) missingCount / count * 100;
		if (res <= 1)
			return 1;
		if (res >= 99)
			return 99;
		return MathUtils.round(res);
	}
}
