/*
 * Selects historic ensemble members, which are years, whose climate index value in the current
 * month lies closest to the current climate index, and builds the output ensemble headers for
 * them. The framework supplies time zero, the variable ids, the configuration, the output header
 * template and the input series through setters and annotated fields, and these must all be set
 * before createHeaders runs. createHeaders collects each location's member years and their range.
 * Then, for every configured climate index, it ranks those years by closeness, keeps up to N per
 * location and names each kept member "parameterId_year". calculate then copies each input series
 * to the output.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.generationensemble;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import nl.ixvodex.fews.castor.SelectHistoricMembersTransformationComplexType;
import nl.ixvodex.fews.castor.SelectHistoricMembersVariableComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.EnsembleCombiningOutputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.EnsembleTimeSeriesHeaderFactory;
import nl.ixvodex.libx.jep.CommandUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.TwoArgFloatMathFunctions;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.types.GMonthDay;
import org.nfunk.jep.ParseException;

/**
 * Works as both a header factory and a calculation. createHeaders decides which members exist, and
 * calculate only copies data into the members created that way.
 */
public class GenerationEnsembleSelectWithSeriesFunction
        implements Calculation,
        EnsembleCombiningOutputFunction,
        TimeZeroConsumer,
        FunctionComplexTypeConsumer<SelectHistoricMembersTransformationComplexType> {

    private static final Logger log = LogManager.getLogger();
    /**
     * Used only to format times in debug messages, in GMT.
     */
    private final FastDateFormat dateFormat = FastDateFormat.getInstance("dd-MM-yyyy HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);

    private final static String INPUT_VARIABLE_ID = "inputvariable";
    /**
     * Both suffixes are checked case-sensitively by setInputVariableIds.
     */
    private final static String INDEXSERIES_VARIABLE_ID = "compoundInputVariable";

    @Input
    TimeSeriesArrays inputvariable = null;

    @Input
    TimeSeriesArrays[] compoundInputVariable = null;

    /**
     * Maps each composed variable id to its position, which is also the index of its arrays in
     * compoundInputVariable.
     */
    private LinkedHashMap<String, Integer> composedVariableIds = null;

    @Input
    TimeSeriesArray input = null;

    @Output
    TimeSeriesArray output = null;

    /**
     * Reused scratch calendar in createHeaders; it is reset to time zero and then to the time at
     * which each index value was found.
     */
    private Calendar calendar = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);

    /**
     * Holds time zero so that getMemberId can compare the forecast's month and day with the start
     * of the water year.
     */
    private Calendar currentForecastCalendar = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);

    private SelectHistoricMembersVariableComplexType[] climateIndexConfig = null;

    /**
     * Defaults to the moment of construction until setTimeZero is called.
     */
    private long timeZero = System.currentTimeMillis();

    private FewsTimeSeriesHeaders[] outputTimeSeriesHeaders = null;

    /**
     * Optional; when null, member years are used without a water-year shift.
     */
    private GMonthDay startWaterYear = null;

    @Override
    public void setTimeZero(long timeZero) {
        this.timeZero = timeZero;
    }

    @Override
    public void setInputVariableIds(String[] strings) {
        // Only validates the ids; nothing is stored.
        if (strings == null)
            throw new IllegalArgumentException("inputVariableIds == null");
        // Exactly one id must end with "inputvariable" and one with "compoundInputVariable", in
        // either order.
        if (strings.length != 2)
            throw new IllegalArgumentException("inputVariableIds.length != 2");

        int countSingle = 0;
        int countCompound = 0;

        for (int i = 0; i < strings.length; i++) {
            if (strings[i].endsWith(INPUT_VARIABLE_ID))
                countSingle++;
            if (strings[i].endsWith(INDEXSERIES_VARIABLE_ID))
                countCompound++;
        }

        if ((countSingle != 1) || (countCompound != 1))
            throw new IllegalArgumentException("Incorrect input variable id's !" + strings[0] + strings[1]);
    }

    @Override
    public void setComposedVariableIds(String[] variableIds) {
        if (variableIds == null)
            throw new IllegalArgumentException("composedVariableIds == null");

        if (variableIds.length < 1)
            throw new IllegalArgumentException("composedVariableIds.length < 1");

        // Insertion order is kept; if an id occurs twice, the map holds its later position.
        composedVariableIds = new LinkedHashMap<>(variableIds.length);
        for (int i = 0; i < variableIds.length; i++) {
            composedVariableIds.put(variableIds[i], i);
        }
    }

    @Override
    public String[] getInputVariableIds() {
        return new String[]{INPUT_VARIABLE_ID};
    }

    @Override
    public void setFunctionComplexType(SelectHistoricMembersTransformationComplexType functionComplexType) throws Exception {
        if (functionComplexType == null)
            throw new IllegalArgumentException("functionComplexType == null");
        // Each entry of the select-variable array describes one climate index, together with a
        // fixed count or a count series.
        this.climateIndexConfig = functionComplexType.getSelectVariable();
        this.startWaterYear = functionComplexType.getStartWaterYear();
    }

    @Override
    public void setOutputTimeSeriesHeaders(Object[] outputTimeSeriesHeaders) {
        if (outputTimeSeriesHeaders == null)
            throw new IllegalArgumentException("outputTimeSeriesHeaders  == null");

        if (!(outputTimeSeriesHeaders instanceof FewsTimeSeriesHeaders[]))
            throw new IllegalArgumentException("outputTimeSeriesHeaders NOT instanceof FewsTimeSeriesHeaders[]");

        this.outputTimeSeriesHeaders = (FewsTimeSeriesHeaders[]) outputTimeSeriesHeaders;

        // Only a single output header template is supported, and it is used for every selected
        // member.
        if (this.outputTimeSeriesHeaders.length != 1)
            throw new IllegalArgumentException("this.outputTimeSeriesHeaders.length != 1");
    }

    @Override
    public String[] getInputEnsembleMemberIds(FewsTimeSeriesHeader ensembleHeader) {
        // Output members are named "index_year", so the input member is the part after the last
        // underscore; for example "NINO_1990" gives "1990" and "1990" stays "1990".
        String[] memId = TextUtils.split(ensembleHeader.getEnsembleMemberId(), '_');

        // no underscore in member id, it's an ordinary ensemble
        if (memId.length == 1)
            return memId;

        // return the last part of composed member id
        return new String[]{memId[memId.length - 1]};
    }

    @Override
    public FewsTimeSeriesHeaders[] createHeaders() throws Exception {

        // Year and month are taken from time zero in GMT, and the month is made 1-based for
        // DateUtils.
        long currentTime = timeZero;
        calendar.setTimeInMillis(currentTime);
        currentForecastCalendar.setTimeInMillis(currentTime);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;

        if(log.isDebugEnabled()) 
        	log.debug("current year,month: " + year + "," + month);

        HashMap<Location, UniqueList<Integer>> inputMemberIds = new HashMap();
        HashMap<Location, UniqueList<String>> outputMemberIds = new HashMap();

        // Get min/max entries from inputVariable
        int[] minmax = getEnsembleMembers(inputvariable, inputMemberIds);

        // Set to 1 only when at least one header was created; zero makes the method fail.
        int parCount = 0;

        // Loop over climate indeces
        for (int i = 0, n = climateIndexConfig.length; i < n; i++) {

            // Each index variable must be one of the composed variable ids, because
            // getClimateIndexSeries looks up its position by that id.
            String indexVariableId = climateIndexConfig[i].getIndexVariable().getInputVariableComplexTypeSequence().getVariableId();

            String nOfMembersVariableId = null;
            // Optional: varying N-Variable
            if (null != climateIndexConfig[i].getSelectHistoricMembersVariableComplexTypeChoice().getNumberOfMembersVariable()) {
                // When a count series is configured, it replaces the fixed numberOfMembers value.
                nOfMembersVariableId = climateIndexConfig[i].getSelectHistoricMembersVariableComplexTypeChoice().getNumberOfMembersVariable().getInputVariableComplexTypeSequence().getVariableId();
            }

            // Get master series (input series) of climate index
            TimeSeriesArray indexSeries = getClimateIndexSeries(indexVariableId, compoundInputVariable);

            if(log.isDebugEnabled()) 
            	log.debug("Selecting with climate index " + indexSeries.getHeader().getParameterId());

            // An index with no values is skipped, and the remaining indices are still processed.
            if (indexSeries.isEmpty() || (indexSeries.isCompletelyMissing())) {
                if(log.isDebugEnabled()) 
                	log.debug(indexSeries.getHeader().getParameterId() + " contains no values, no members can be selected using this index");
                continue;
            }

            // Check the number of members to be selected
            int nofMembers;
            if (null == nOfMembersVariableId) {
                // N is fixed value
                nofMembers = climateIndexConfig[i].getSelectHistoricMembersVariableComplexTypeChoice().getNumberOfMembers();
                if(log.isDebugEnabled()) 
                	log.debug(indexSeries.getHeader().getParameterId() + ":  numberOfMembers=" + nofMembers);
            } else {

                // Get number of members on specified time
                TimeSeriesArray nofMembersSeries = getClimateIndexSeries(nOfMembersVariableId, compoundInputVariable);
                // Takes the count at, or else before, the time nearest to time zero.
                TimeValue nofMembers_asTimeValue = getNumberOfMembersForTime(indexSeries.getHeader().getParameterId(), nofMembersSeries, timeZero);

                if (null == nofMembers_asTimeValue) {
                    if(log.isDebugEnabled()) 
                    	log.debug(indexSeries.getHeader().getParameterId() + ": cannot obtain  numberOfMembers for time  " + dateFormat.format(timeZero) + "  from series " + nofMembersSeries.getHeader().toString());
                    continue;
                } else {
                    // The float is truncated, so 2.7 gives 2 members.
                    nofMembers = (int) nofMembers_asTimeValue.value;
                    if(log.isDebugEnabled()) 
                    	log.debug(indexSeries.getHeader().getParameterId() + ":  numberOfMembers=" + nofMembers + ", get for time " + dateFormat.format(nofMembers_asTimeValue.time));
                }
            }

            // A count of zero or less selects nothing for this index.
            if (nofMembers < 1 ) {
                continue;
            }

            float climateIndex = Float.NaN;

            // Get climate index
            if (indexSeries.containsNonMissingValue()) {
                // Looks up the first day of the current month; if no value is there, it falls back
                // to the closest or an earlier non-missing value.
                TimeValue climateIndex_m = getClimateIndex(year, month, indexSeries);

                currentTime = climateIndex_m.time;
                calendar.setTimeInMillis(currentTime);
                // The month is replaced by the month where the value was found, so past years are
                // compared in that month. It is not reset for the next index, while year stays at
                // time zero's year.
                month = calendar.get(Calendar.MONTH) + 1;
                climateIndex = climateIndex_m.value;
            }

            if(log.isDebugEnabled()) 
            	log.debug(indexSeries.getHeader().getParameterId() + "  is available from " + dateFormat.format(indexSeries.getPeriod().getStartTime()) +
                    " to " + dateFormat.format(indexSeries.getPeriod().getEndTime()) + "  climate index used: " + climateIndex + "    from " + dateFormat.format(currentTime));

            // A NaN index, for example when every earlier value is missing, contributes no members
            // for this index.
            if (Float.isNaN(climateIndex) == true) {
                Integer[] selMemIds = null;
                if(log.isDebugEnabled()) 
                	log.debug("current climate index is NaN, no members will be selected");
            } else {

                // Gives the member years ordered from closest to farthest in index value, already
                // shifted by the water year when one is configured.
                Integer[] selMemIds = selectMemberIds(climateIndex, minmax[0], minmax[1], month, indexSeries);

                // Can be empty when no input member had data, which leaves min above max, or when
                // every past-year value is missing.
                if (selMemIds.length < 1) {
                    if(log.isDebugEnabled()) 
                    	log.debug("No members cannot be selected. Min/max inputVariable member : " + minmax[0] + " " + minmax[1]);

                    continue;
                }

                // Adds the members to outputMemberIds, which is shared by all indices, so each
                // location collects members from every index.
                generateMemberIdsForLocations(inputMemberIds, selMemIds, nofMembers, indexSeries.getHeader().getParameterId(), outputMemberIds);

            }
        }

        // Create headers
        FewsTimeSeriesHeaders outputHeaders = EnsembleTimeSeriesHeaderFactory.createOutputTimeSeriesHeaders(outputTimeSeriesHeaders[0], outputMemberIds, true);
        // The template header is expanded into one header per location and selected member id.
        if (outputHeaders.size() > 0)
            parCount = 1;

        if (log.isDebugEnabled()) {
            debugSelectedMembers(outputMemberIds);
        }

        // Fails when no index selected any member for any location.
        if (parCount == 0) {
            throw new IOException("No ensemble members has been selected for any location !");
        }

        return new FewsTimeSeriesHeaders[]{outputHeaders};
    }


    @Override
    public void calculate() {
        // Copies all values of the current input series into its output series.
        output.putAll(input);
    }

    private static int[] getEnsembleMembers(TimeSeriesArrays inputvariable, HashMap<Location, UniqueList<Integer>> inputMemberIds) throws IOException {

        // Obtain min and max ensemble ids
        int[] minmax = new int[]{9999, -9999};
        // Series that are empty or fully missing are ignored, so they neither add member years nor
        // change min and max.
        FewsTimeSeriesHeader header;
        // Starts at min 9999 and max -9999; if no series qualifies, min stays above max, and
        // selectMemberIds then returns no members.
        int i = 0, n = inputvariable.size();
        while (i < n) {
            TimeSeriesArray timeSeries = inputvariable.get(i);
            if (!timeSeries.isEmpty() && !timeSeries.isCompletelyMissing()) {
                header = (FewsTimeSeriesHeader) timeSeries.getHeader();

                UniqueList<Integer> memIds = inputMemberIds.get(header.getLocation());
                if (memIds == null) {
                    memIds = Clasz.boxedIntegers.newUniqueList();
                    inputMemberIds.put(header.getLocation(), memIds);
                }

                // Member ids must be plain years; "1990" gives 1990, while "abc" or "1800" gives
                // -1.
                int ensembleId = parseYear(header.getEnsembleMemberId());

                // A member id that is not a valid year stops header creation.
                if (-1 == ensembleId)
                    throw new IOException("Years between 1800 and 2500 should be used as ensemble members. Detected (par,loc,ens.member): " + header.getParameterId() + "," + header.getLocationId() + "," + header.getEnsembleMemberId());

                memIds.add(ensembleId);

                // The range runs from the earliest to the latest member year over all locations,
                // and selectMemberIds tests every year in that range.
                if (ensembleId < minmax[0]) {
                    minmax[0] = ensembleId;
                }
                if (ensembleId > minmax[1]) {
                    minmax[1] = ensembleId;
                }
            }

            i++;
        }

        return minmax;
    }

    private static int parseYear(String ensembleMemberId) {
        try {
            int year = TextUtils.parseInt(ensembleMemberId.trim());
            // Both bounds are exclusive, so only 1801 to 2499 are accepted.
            return (year > 1800 && year < 2500) ? year : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private TimeSeriesArray getClimateIndexSeries(String indeciesVariable, TimeSeriesArrays[] compoundInputVariable) throws IOException {

        // The composed id's position selects which arrays of compoundInputVariable hold this
        // index.
        Integer varID = composedVariableIds.get(indeciesVariable);
        TimeSeriesArrays timeSeriesArrays = compoundInputVariable[varID];
        TimeSeriesArray timeSeries = timeSeriesArrays.get(0);

        TimeSeriesHeader header = timeSeries.getHeader();
        // The index or count series must belong to the main, non-ensemble run.
        if (!header.getEnsembleId().equals(Ensemble.ONLY_MAIN.getEnsembleId()))
            throw new IOException(header.toString() + ": should be not an ensemble !");

        // The variable must resolve to exactly one series, which is the one returned.
        if (timeSeriesArrays.size() != 1)
            throw new IOException(header.getParameterId() + ": should be single series !");

        return timeSeries;
    }

    private TimeValue getClimateIndex(int year, int month, TimeSeriesArray indexSeries) {

        // Builds the time of the first day of the given year and month.
        long time = DateUtils.getTime(year, month, 1);
        int idx = indexSeries.indexOfTime(time);

        // An exact match is used only when its value is not NaN.
        if ((idx != -1) && (!Float.isNaN(indexSeries.getValue(idx))))
            return new TimeValue(indexSeries.getTime(idx), indexSeries.getValue(idx));

        // Try closest index
        idx = indexSeries.closestIndexOfTime(time);
        // With no index near the time, a NaN value is returned at the requested time.
        if (idx == -1)
            return new TimeValue(time, Float.NaN);

        // The closest value can lie after the requested time; it is taken as is when not NaN.
        if (!Float.isNaN(indexSeries.getValue(idx)))
            return new TimeValue(indexSeries.getTime(idx), indexSeries.getValue(idx));

        // Look back in time, for non-missing climate index
        for (int i = idx - 1; i >= 0; i--) {
            // Scans earlier indices until a non-NaN value is found, returning that value together
            // with its own time.
            if (!Float.isNaN(indexSeries.getValue(i)))
                return new TimeValue(indexSeries.getTime(i), indexSeries.getValue(i));
        }

        // There is no prior time with valid values
        return new TimeValue(time, Float.NaN);
    }

    private Integer[] selectMemberIds(float climateIndex, int minMemberId, int maxMemberId, int month, TimeSeriesArray indexSeries) throws ParseException {

        // Happens when getEnsembleMembers found no valid member.
        if (maxMemberId < minMemberId)
            return new Integer[0];

        // Select list of years/members
        long[] times = new long[maxMemberId - minMemberId + 1];

        int l = 0;
        for (int i = minMemberId; i < maxMemberId + 1; i++) {
            // One time per candidate year, all on the same month's first day; for example min
            // 1990, max 1992 and month 3 give 1 March of 1990, 1991 and 1992.
            times[l] = DateUtils.getTime(i, month, 1);
            l++;
        }

        // Create sub-series at given month / for each ensemble member (year)
        TimeSeriesArray subSeries = TimeSeriesUtils.createSubArray(indexSeries, TimeSeriesUtils.createTimesIterator2(indexSeries, times));

        // Select members
        subSeries = (TimeSeriesArray) CommandUtils.run(TwoArgFloatMathFunctions.ABSOLUTE_DIFFERENCE, subSeries, Float.valueOf(climateIndex), null);

        // At this point each value is the index value of that year combined with the current index
        // through ABSOLUTE_DIFFERENCE.
        TimeValue[] timeValues = toTimeValueArray(subSeries);

        // A local calendar for reading member years; currentForecastCalendar is the shared field
        // that still holds time zero.
        final FastGregorianCalendar calendar = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);

        // NaN results are removed before the ascending sort, so compareTo never sees NaN. For
        // example, index 0.8 with 1990 = 0.5 and 1991 = 1.0 gives differences 0.3 and 0.2, and so
        // the order 1991, 1990.
        List<Integer> memberIds =
                Arrays.stream(timeValues)
                        .filter(tv -> !Float.isNaN(tv.value))
                        .sorted((t2, t1) -> t2.compareTo(t1))
                        .map((tv) -> getMemberId(tv, this.startWaterYear, calendar, currentForecastCalendar))
                        .collect(Collectors.toList());

        return memberIds.toArray(new Integer[memberIds.size()]);
    }

    private TimeValue[] toTimeValueArray(TimeSeriesArray diffSeries) {

        // Copies each time and value so the pairs can be sorted by value while keeping their
        // times.
        TimeValue[] timeValues = new TimeValue[diffSeries.size()];
        for (int i = 0, l = diffSeries.size(); i < l; i++) {
            timeValues[i] = new TimeValue(diffSeries.getTime(i), diffSeries.getValue(i));
        }
        return timeValues;
    }

    private static Integer getMemberId(TimeValue timeValue, GMonthDay startWaterYear, Calendar memberTimeCalendar, Calendar currentForecastCalendar) {
        // The member year is read from the time of its sub-series entry.
        memberTimeCalendar.setTimeInMillis(timeValue.time);

        Integer year = memberTimeCalendar.get(Calendar.YEAR);

        // A forecast day is compared with the start of the water year by converting both
        // month-days with toDate().
        if (startWaterYear != null) {
            GMonthDay currentForecastMonDay =
                    new GMonthDay(currentForecastCalendar.get(Calendar.MONTH) + 1, currentForecastCalendar.get(Calendar.DAY_OF_MONTH));

            // For a water year starting before July, a forecast on or before that day takes the
            // previous year; with start --03-01 and time zero on 15 February, 1990 becomes 1989.
            if (startWaterYear.getMonth() < 7) {
                if (currentForecastMonDay.toDate().before(startWaterYear.toDate()) || currentForecastMonDay.toDate().equals(startWaterYear.toDate()))
                    year = year - 1;
            }

            // For a water year starting in July or later, a forecast on or after that day takes
            // the next year; with start --10-01 and time zero on 15 November, 1990 becomes 1991.
            if (startWaterYear.getMonth() >= 7) {
                if (currentForecastMonDay.toDate().after(startWaterYear.toDate()) || currentForecastMonDay.toDate().equals(startWaterYear.toDate()))
                    year = year + 1;
            }

        }
        return year;
    }

    private void generateMemberIdsForLocations(HashMap<Location, UniqueList<Integer>> inputMemberIds, Integer[] selMemIds, int noMembers, String indexPar, HashMap<Location, UniqueList<String>> outputMemberIds) {

        // Every location that had valid input members is handled separately, and each has its own
        // count.
        for (Map.Entry<Location, UniqueList<Integer>> memberIds : inputMemberIds.entrySet()) {

            Location location = memberIds.getKey();
            // Stays null until the first match, so locations without any matching year get no
            // entry.
            UniqueList<String> ids = outputMemberIds.get(location);

            Integer[] inId = Clasz.boxedIntegers.newArrayFrom(memberIds.getValue());
            // With null selection ids, the location's own member years are used in their stored
            // order.
            Integer[] selectId = (selMemIds == null ? inId : selMemIds);

            int count = 0;
            int i = 0, k = selectId.length;
            while (i < k) {
                int z = 0, l = inId.length;
                while (z < l) {
                    int id = selectId[i];
                    // Keeps a selected year only if this location has it as an input member;
                    // selection order is kept, so the closest years come first.
                    if (id == inId[z]) {
                        // create list, if first time is used
                        if (ids == null) {
                            ids = Clasz.strings.newUniqueList();
                            outputMemberIds.put(location, ids);
                        }

                        // Adds the id "indexPar_year", for example "NINO_1990", through the unique
                        // list's intern.
                        ids.intern(indexPar + "_" + String.valueOf(id));

                        count++;
                        break;
                    }
                    z++;
                }

                // Stops once noMembers years have matched; with selected years 1991, 1990, 1985, a
                // location holding 1985 and 1990, and N = 1, only "NINO_1990" is added.
                if (count == noMembers) {
                    // Done, all members has been selected
                    break;
                }

                i++;
            }
        }
    }

    private TimeValue getNumberOfMembersForTime(String indexPar, TimeSeriesArray counts, long controlTime) {

        // An empty count series gives null, and the caller then skips this index.
        if (counts.isEmpty()) {
            if(log.isDebugEnabled()) 
            	log.debug(indexPar + ": " + counts.getHeader() + " is empty");
            return null;
        }

        // A count series that has only missing values also gives null.
        if (!counts.containsNonMissingValue()) {
            if(log.isDebugEnabled()) 
            	log.debug(indexPar + ": " + counts.getHeader() + " is missing");
            return null;
        }

        // Get closest index
        int idx = counts.closestIndexOfTime(controlTime);

        // Unlike getClimateIndex, the search starts directly at the closest time, which may lie
        // after controlTime.
        if ((idx != -1) && (!Float.isNaN(counts.getValue(idx))))
            return new TimeValue(counts.getTime(idx), counts.getValue(idx));

        // Look back in time, for non-missing value
        for (int i = idx - 1; i >= 0; i--) {
            // Scans backwards for the most recent earlier non-NaN count.
            if (!Float.isNaN(counts.getValue(i)))
                return new TimeValue(counts.getTime(i), counts.getValue(i));
        }

        // All members from the past are Nan, no value can be obtained
        return null;
    }

    /**
     * Pairs a time with a value; its ordering uses only the value, so equal values compare as
     * equal whatever their times.
     */
    private class TimeValue implements Comparable<TimeValue> {
        private long time;
        private float value;

        public TimeValue(long time, float value) {
            this.time = time;
            this.value = value;
        }

        @Override
        public int compareTo(TimeValue o) {
            // Ascending order, smallest value first; NaN values are removed before sorting.
            return (value < o.value ? -1 : (value == o.value ? 0 : 1));
        }
    }

    private static void debugSelectedMembers(HashMap<Location, UniqueList<String>> outputMemberIds) {

        // Writes one debug line per location, listing its selected member ids.
        outputMemberIds.forEach((location, memIds) -> {
            log.debug("Location " + location.getId() + " selected members: " + TextUtils.join(Clasz.strings.newArrayFrom(memIds)));
        });
    }

}
