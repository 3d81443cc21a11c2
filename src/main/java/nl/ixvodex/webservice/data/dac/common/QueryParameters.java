/*
 * Holds the parameters of one request as plain mutable fields, with no checks of its own. The
 * service calls the setters while reading the request, and the content code later calls the
 * getters. Checks across fields happen elsewhere: validateTimeSeriesQueryParameters rejects a
 * member id without an ensemble id, and a start after its end. Lists are stored as handed in, so
 * the caller and this object share them. toString(FastDateFormat) turns the set fields into one
 * space-separated line of name=value entries, skipping each field that still holds its unset
 * value.
 */
package nl.ixvodex.webservice.data.dac.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import nl.ixvodex.util.FastDateFormat;

/**
 * The parameters of one PI service request (time series, locations, parameters, ...), set by the
 * REST service from the request and read when the content is selected. Everything stays unset
 * (null, false, -1 for counts and indices, 1 for thinning) until its setter runs; toString prints
 * only what is set.
 */
public class QueryParameters {

	/**
	 * Each time range is a pair of nullable bounds, and null leaves that side open.
	 * validateTimeSeriesQueryParameters compares a pair only when both sides are set. A start of
	 * 10:00 with no end passes, while a start of 12:00 with an end of 10:00 is rejected.
	 */
	private Date startTime = null;
	private Date endTime = null;
	private Date startForecastTime = null;
	private Date endForecastTime = null;
	private Date startCreationTime = null;
	private Date endCreationTime = null;
	private String version = null;
	private String filterId = null;
	/**
	 * The ensemble id and member id are set separately. A member id with a null ensemble id is the
	 * combination validateTimeSeriesQueryParameters refuses, while an ensemble id without a member
	 * id passes that check.
	 */
	private String ensembleId = null;
	private String ensembleMemberId = null;
	private String timeStepId = null;
	private String timeSeriesType = null;
	/**
	 * Kept as the id string given in the request, not as a resolved id map.
	 */
	private String exportIdMap = null;
	private String exportUnitConversionId = null;
	/**
	 * The id lists stay null until set. toString treats null and empty alike and prints neither,
	 * but the getters return whatever was stored, so readers must handle both null and empty.
	 */
	private List<String> locationIds = null;
	private List<String> parameterIds = null;
	private List<String> qualifierIds = null;
	private List<String> moduleInstanceIds = null;
	private List<String> taskRunIds = null;
	/**
	 * Every flag starts false and toString prints it only when true. A flag set back to false
	 * leaves no trace in the printed line.
	 */
	private boolean onlyHeaders = false;
	private boolean useDisplayUnits = false;
	private boolean showThresholds = false;
	private boolean showStatistics = false;
	private boolean showProducts = false;
	private boolean showEnsembleMemberIds = false;
	private boolean onlyManualEdits = false;
	private boolean onlyForecasts = false;
	private boolean omitMissing = false;
	private boolean omitEmptyTimeSeries = false;
	private boolean importFromExternalDataSource = false;
	private boolean convertDatum = false;
	private boolean showVerticalProfile = false;
	private boolean showParameterAttributes = false;
	private boolean showLocationAttributes = false;
	/**
	 * The nine omit flags cover each pairing of original, corrected and completed values with
	 * unreliable, reliable and doubtful quality, one flag per pairing.
	 */
	private boolean omitOriginalUnreliable = false;
	private boolean omitOriginalReliable = false;
	private boolean omitOriginalDoubtful = false;
	private boolean omitCorrectedUnreliable = false;
	private boolean omitCorrectedReliable = false;
	private boolean omitCorrectedDoubtful = false;
	private boolean omitCompletedUnreliable = false;
	private boolean omitCompletedReliable = false;
	private boolean omitCompletedDoubtful = false;
	private boolean matchAsQualifierSet = false;
	/**
	 * Thinning starts at 1, and toString prints it only when another value is set. For example,
	 * setThinning(5) adds thinning=5, while setting 1 again prints nothing.
	 */
	private long thinning = 1;
	/**
	 * A zero time step counts as unset: toString omits it, so an explicit setTimeStepMillis(0)
	 * looks the same as no call.
	 */
	private long timeStepMillis = 0;
	/**
	 * The value -1 marks both the set index and the search count as unset. toString prints them
	 * only for other values, so a different negative value, such as -2, is printed as given.
	 */
	private int timeSeriesSetIndex = -1;
	private int forecastSearchCount = -1;
	/** Forecast times the request names; the service adds to this list. */
	private final List<Date> externalForecastTimes = new ArrayList<>();

	/**
	 * Leaves every field at its unset default; the object is filled only through the setters.
	 */
	public QueryParameters() {
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public void setStartForecastTime(Date startForecastTime) {
		this.startForecastTime = startForecastTime;
	}

	public void setEndForecastTime(Date endForecastTime) {
		this.endForecastTime = endForecastTime;
	}

	public void setStartCreationTime(Date startCreationTime) {
		this.startCreationTime = startCreationTime;
	}

	public void setEndCreationTime(Date endCreationTime) {
		this.endCreationTime = endCreationTime;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setFilterId(String filterId) {
		this.filterId = filterId;
	}

	public void setEnsembleId(String ensembleId) {
		this.ensembleId = ensembleId;
	}

	public void setEnsembleMemberId(String ensembleMemberId) {
		this.ensembleMemberId = ensembleMemberId;
	}

	public void setTimeStepId(String timeStepId) {
		this.timeStepId = timeStepId;
	}

	public void setTimeSeriesType(String timeSeriesType) {
		this.timeSeriesType = timeSeriesType;
	}

	public void setExportIdMap(String exportIdMap) {
		this.exportIdMap = exportIdMap;
	}

	public void setExportUnitConversionId(String exportUnitConversionId) {
		this.exportUnitConversionId = exportUnitConversionId;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later changes to that list show up in this
	 * object and in toString.
	 */
	public void setLocationIds(List<String> locationIds) {
		this.locationIds = locationIds;
	}

	public void setParameterIds(List<String> parameterIds) {
		this.parameterIds = parameterIds;
	}

	/**
	 * Arrays.asList wraps the array rather than copying it. Writes to the array after this call
	 * change the stored ids, and the stored list is fixed-size, so adding to it throws
	 * UnsupportedOperationException. A null array stores null.
	 */
	public void setParameterIds(String[] parameterIds) {
		this.parameterIds = parameterIds == null ? null : Arrays.asList(parameterIds);
	}

	public void setQualifierIds(List<String> qualifierIds) {
		this.qualifierIds = qualifierIds;
	}

	public void setQualifierIds(String[] qualifierIds) {
		this.qualifierIds = qualifierIds == null ? null : Arrays.asList(qualifierIds);
	}

	public void setModuleInstanceIds(List<String> moduleInstanceIds) {
		this.moduleInstanceIds = moduleInstanceIds;
	}

	public void setModuleInstanceIds(String[] moduleInstanceIds) {
		this.moduleInstanceIds = moduleInstanceIds == null ? null : Arrays.asList(moduleInstanceIds);
	}

	public void setTaskRunIds(List<String> taskRunIds) {
		this.taskRunIds = taskRunIds;
	}

	public void setOnlyHeaders(boolean onlyHeaders) {
		this.onlyHeaders = onlyHeaders;
	}

	public void setUseDisplayUnits(boolean useDisplayUnits) {
		this.useDisplayUnits = useDisplayUnits;
	}

	public void setShowThresholds(boolean showThresholds) {
		this.showThresholds = showThresholds;
	}

	public void setShowStatistics(boolean showStatistics) {
		this.showStatistics = showStatistics;
	}

	public void setShowProducts(boolean showProducts) {
		this.showProducts = showProducts;
	}

	public void setShowEnsembleMemberIds(boolean showEnsembleMemberIds) {
		this.showEnsembleMemberIds = showEnsembleMemberIds;
	}

	public void setOnlyManualEdits(boolean onlyManualEdits) {
		this.onlyManualEdits = onlyManualEdits;
	}

	public void setOnlyForecasts(boolean onlyForecasts) {
		this.onlyForecasts = onlyForecasts;
	}

	public void setOmitMissing(boolean omitMissing) {
		this.omitMissing = omitMissing;
	}

	public void setOmitEmptyTimeSeries(boolean omitEmptyTimeSeries) {
		this.omitEmptyTimeSeries = omitEmptyTimeSeries;
	}

	public void setImportFromExternalDataSource(boolean importFromExternalDataSource) {
		this.importFromExternalDataSource = importFromExternalDataSource;
	}

	public void setConvertDatum(boolean convertDatum) {
		this.convertDatum = convertDatum;
	}

	public void setShowVerticalProfile(boolean showVerticalProfile) {
		this.showVerticalProfile = showVerticalProfile;
	}

	public boolean isShowVerticalProfile() {
		return showVerticalProfile;
	}

	public void setShowParameterAttributes(boolean showParameterAttributes) {
		this.showParameterAttributes = showParameterAttributes;
	}

	public void setShowLocationAttributes(boolean showLocationAttributes) {
		this.showLocationAttributes = showLocationAttributes;
	}

	public void setOmitOriginalUnreliable(boolean omitOriginalUnreliable) {
		this.omitOriginalUnreliable = omitOriginalUnreliable;
	}

	public void setOmitOriginalReliable(boolean omitOriginalReliable) {
		this.omitOriginalReliable = omitOriginalReliable;
	}

	public void setOmitOriginalDoubtful(boolean omitOriginalDoubtful) {
		this.omitOriginalDoubtful = omitOriginalDoubtful;
	}

	public void setOmitCorrectedUnreliable(boolean omitCorrectedUnreliable) {
		this.omitCorrectedUnreliable = omitCorrectedUnreliable;
	}

	public void setOmitCorrectedReliable(boolean omitCorrectedReliable) {
		this.omitCorrectedReliable = omitCorrectedReliable;
	}

	public void setOmitCorrectedDoubtful(boolean omitCorrectedDoubtful) {
		this.omitCorrectedDoubtful = omitCorrectedDoubtful;
	}

	public void setOmitCompletedUnreliable(boolean omitCompletedUnreliable) {
		this.omitCompletedUnreliable = omitCompletedUnreliable;
	}

	public void setOmitCompletedReliable(boolean omitCompletedReliable) {
		this.omitCompletedReliable = omitCompletedReliable;
	}

	public void setOmitCompletedDoubtful(boolean omitCompletedDoubtful) {
		this.omitCompletedDoubtful = omitCompletedDoubtful;
	}

	public void setMatchAsQualifierSet(boolean matchAsQualifierSet) {
		this.matchAsQualifierSet = matchAsQualifierSet;
	}

	public void setThinning(long thinning) {
		this.thinning = thinning;
	}

	public void setTimeStepMillis(long timeStepMillis) {
		this.timeStepMillis = timeStepMillis;
	}

	public void setTimeSeriesSetIndex(int timeSeriesSetIndex) {
		this.timeSeriesSetIndex = timeSeriesSetIndex;
	}

	public void setForecastSearchCount(int forecastSearchCount) {
		this.forecastSearchCount = forecastSearchCount;
	}

	public Date getEndCreationTime() {
		return endCreationTime;
	}

	public Date getEndForecastTime() {
		return endForecastTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public String getEnsembleId() {
		return ensembleId;
	}

	public String getEnsembleMemberId() {
		return ensembleMemberId;
	}

	public String getExportIdMap() {
		return exportIdMap;
	}

	public String getFilterId() {
		return filterId;
	}

	public List<String> getLocationIds() {
		return locationIds;
	}

	public Date getStartCreationTime() {
		return startCreationTime;
	}

	public Date getStartForecastTime() {
		return startForecastTime;
	}

	public Date getStartTime() {
		return startTime;
	}

	public List<String> getParameterIds() {
		return parameterIds;
	}

	public List<String> getQualifierIds() {
		return qualifierIds;
	}

	public boolean isOnlyHeaders() {
		return onlyHeaders;
	}

	public boolean isImportFromExternalDataSource() {
		return importFromExternalDataSource;
	}

	public List<String> getModuleInstanceIds() {
		return moduleInstanceIds;
	}

	public String getTimeStepId() {
		return timeStepId;
	}

	public String getExportUnitConversionId() {
		return exportUnitConversionId;
	}

	public String getVersion() {
		return version;
	}

	public boolean isShowThresholds() {
		return showThresholds;
	}

	public boolean isConvertDatum() {
		return convertDatum;
	}

	public boolean isOmitMissing() {
		return omitMissing;
	}

	public boolean isOmitEmptyTimeSeries() {
		return omitEmptyTimeSeries;
	}

	/**
	 * Returns the live list itself. There is no setter, so adding through this getter is the only
	 * way entries get in, and they stay unless a caller removes them.
	 */
	public List<Date> getExternalForecastTimes() {
		return externalForecastTimes;
	}

	/**
	 * The parameters that are set, e.g. "filterId=Observed startTime=2026-01-01T00:00:00Z
	 * locationIds=[A, B] onlyHeaders=true", times in the service's date format.
	 */
	public String toString(FastDateFormat dateFormat) {
		// dateFormat is used only for the Date fields and forecast times, but it must be non-null
		// whenever any of them is set. With nothing set, the result is an empty string.
		StringBuilder builder = new StringBuilder();
		// Dates are formatted from their epoch milliseconds, so the zone and pattern come from
		// dateFormat alone.
		if (startTime != null) append(builder, "startTime", dateFormat.format(startTime.getTime()));
		if (endTime != null) append(builder, "endTime", dateFormat.format(endTime.getTime()));
		if (startForecastTime != null) append(builder, "startForecastTime", dateFormat.format(startForecastTime.getTime()));
		if (endForecastTime != null) append(builder, "endForecastTime", dateFormat.format(endForecastTime.getTime()));
		if (startCreationTime != null) append(builder, "startCreationTime", dateFormat.format(startCreationTime.getTime()));
		if (endCreationTime != null) append(builder, "endCreationTime", dateFormat.format(endCreationTime.getTime()));
		if (version != null) append(builder, "version", version);
		if (filterId != null) append(builder, "filterId", filterId);
		if (ensembleId != null) append(builder, "ensembleId", ensembleId);
		if (ensembleMemberId != null) append(builder, "ensembleMemberId", ensembleMemberId);
		if (timeStepId != null) append(builder, "timeStepId", timeStepId);
		if (timeSeriesType != null) append(builder, "timeSeriesType", timeSeriesType);
		if (exportIdMap != null) append(builder, "exportIdMap", exportIdMap);
		if (exportUnitConversionId != null) append(builder, "exportUnitConversionId", exportUnitConversionId);
		// List fields print through List.toString, for example locationIds=[A, B]. An empty list
		// is skipped like a null one.
		if (locationIds != null && !locationIds.isEmpty()) append(builder, "locationIds", locationIds);
		if (parameterIds != null && !parameterIds.isEmpty()) append(builder, "parameterIds", parameterIds);
		if (qualifierIds != null && !qualifierIds.isEmpty()) append(builder, "qualifierIds", qualifierIds);
		if (moduleInstanceIds != null && !moduleInstanceIds.isEmpty()) append(builder, "moduleInstanceIds", moduleInstanceIds);
		if (taskRunIds != null && !taskRunIds.isEmpty()) append(builder, "taskRunIds", taskRunIds);
		// Flags are passed to append as Boolean true, which prints as the word true.
		if (onlyHeaders) append(builder, "onlyHeaders", true);
		if (useDisplayUnits) append(builder, "useDisplayUnits", true);
		if (showThresholds) append(builder, "showThresholds", true);
		if (showStatistics) append(builder, "showStatistics", true);
		if (showProducts) append(builder, "showProducts", true);
		if (showEnsembleMemberIds) append(builder, "showEnsembleMemberIds", true);
		if (onlyManualEdits) append(builder, "onlyManualEdits", true);
		if (onlyForecasts) append(builder, "onlyForecasts", true);
		if (omitMissing) append(builder, "omitMissing", true);
		if (omitEmptyTimeSeries) append(builder, "omitEmptyTimeSeries", true);
		if (importFromExternalDataSource) append(builder, "importFromExternalDataSource", true);
		if (convertDatum) append(builder, "convertDatum", true);
		if (showVerticalProfile) append(builder, "showVerticalProfile", true);
		if (showParameterAttributes) append(builder, "showParameterAttributes", true);
		if (showLocationAttributes) append(builder, "showLocationAttributes", true);
		if (omitOriginalUnreliable) append(builder, "omitOriginalUnreliable", true);
		if (omitOriginalReliable) append(builder, "omitOriginalReliable", true);
		if (omitOriginalDoubtful) append(builder, "omitOriginalDoubtful", true);
		if (omitCorrectedUnreliable) append(builder, "omitCorrectedUnreliable", true);
		if (omitCorrectedReliable) append(builder, "omitCorrectedReliable", true);
		if (omitCorrectedDoubtful) append(builder, "omitCorrectedDoubtful", true);
		if (omitCompletedUnreliable) append(builder, "omitCompletedUnreliable", true);
		if (omitCompletedReliable) append(builder, "omitCompletedReliable", true);
		if (omitCompletedDoubtful) append(builder, "omitCompletedDoubtful", true);
		if (matchAsQualifierSet) append(builder, "matchAsQualifierSet", true);
		if (thinning != 1) append(builder, "thinning", thinning);
		if (timeStepMillis != 0) append(builder, "timeStepMillis", timeStepMillis);
		if (timeSeriesSetIndex != -1) append(builder, "timeSeriesSetIndex", timeSeriesSetIndex);
		if (forecastSearchCount != -1) append(builder, "forecastSearchCount", forecastSearchCount);
		// Each forecast time gets its own externalForecastTime entry, in list order, so two times
		// print the name twice rather than as one list.
		for (Date time : externalForecastTimes) append(builder, "externalForecastTime", dateFormat.format(time.getTime()));
		return builder.toString();
	}

	/**
	 * Joins name and value with '=' through StringBuilder.append(Object), which goes through
	 * String.valueOf, so numbers and booleans print in their usual decimal and word form.
	 */
	private static void append(StringBuilder builder, String name, Object value) {
		// A space goes before every entry except the first, so the result has no leading or
		// trailing space. A startTime entry followed by filterId gives "startTime=...
		// filterId=Observed".
		if (builder.length() > 0) builder.append(' ');
		builder.append(name).append('=').append(value);
	}
}
