/*
 * Static helpers for transformation steps. They read optional limits and the output variable id
 * from a segment's configuration, and narrow maps of variable id to TimeSeriesArrays down to one
 * location. They align times and periods across all series in such a map, and resolve the
 * locations a segment refers to through the region configuration. They also flag output values
 * whose reference series falls inside a segment's limit range, and build percentile statistic
 * functions for float values and for coverages, the latter processed in cell blocks of bounded
 * memory.
 */
package nl.ixvodex.fews.system.plugin.transformation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.SegmentComplexType;
import nl.ixvodex.fews.castor.SegmentComplexTypeChoice2Item;
import nl.ixvodex.fews.castor.SegmentComplexTypeChoiceItem;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.ArraySegmentIterator;
import nl.ixvodex.util.ArraySegmentIteratorFactory;
import nl.ixvodex.util.ArraySegmentIteratorUtils;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.StatisticFunction;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.commons.math.stat.StatUtils;
import org.apache.log4j.Logger;

public class TransformationUtils {
    private static final Logger log = Logger.getLogger(TransformationUtils.class);
    /**
     * Compared with the segment's output variable id in getOutputVariableId, where an id equal to
     * it is treated as not set.
     */
    public static String emptyString = "";
    public static String MISSING = "missing";
    public static float MISSINGVALUE = -9999;
    public static String MISSING_VALUE_TEXT = "-9999";

    /**
     * Returns null when the segment has no lower limit, so callers can tell an absent limit from a
     * limit of zero.
     */
    public static Float getLowerLimts(SegmentComplexType segmentComplexType) {
        Float lowerLimits = null;
        if (segmentComplexType.hasLimitLower()) {
            lowerLimits = (segmentComplexType.getLimitLower());
        }
        return lowerLimits;
    }

    /**
     * Returns null when the segment has no upper limit; otherwise the configured value, boxed.
     */
    public static Float getUpperLimits(SegmentComplexType segmentComplexType) {
        Float upperLimits = null;
        if (segmentComplexType.hasLimitUpper()) {
            upperLimits = (segmentComplexType.getLimitUpper());
        }
        return upperLimits;
    }

    /**
     * Resolution order: the segment's own id when non-null and non-empty, else defaultVariable,
     * else the empty string. Example: segment id "" with default "Q" gives "Q"; an absent id with
     * a null default gives "".
     */
    public static String getOutputVariableId(SegmentComplexType segmentComplexType, String defaultVariable) {
        String outputVariableId = "";
        if ((segmentComplexType.getOutputVariableId() != null) && (!segmentComplexType.getOutputVariableId().equals(emptyString))) {
            outputVariableId = segmentComplexType.getOutputVariableId();
        } else if (defaultVariable != null) {
            outputVariableId = defaultVariable;
        }
        return outputVariableId;
    }

    /**
     * Only the first variable id in parametersOut is used, and seriesOut must hold an entry for
     * it. The result holds at most one entry: a new TimeSeriesArrays wrapping the first array
     * whose FewsTimeSeriesHeader location equals location, or nothing if none matches.
     */
    public static HashMap getSeriesOutPerLocation(ArrayList parametersOut, Map seriesOut, Location location) {
        HashMap newSeriesOut = new HashMap();
        String variableId = (String) parametersOut.get(0);
        TimeSeriesArrays seriesArrays = (TimeSeriesArrays) seriesOut.get(variableId);
        int inumSeriesFloat = seriesArrays.size();
        for (int iSeriesFloat = 0; iSeriesFloat < inumSeriesFloat; iSeriesFloat++) {
            TimeSeriesArray seriesArray = seriesArrays.get(iSeriesFloat);
            Location locationId = ((FewsTimeSeriesHeader) seriesArray.getHeader()).getLocation();
            if (locationId.equals(location)) {
                TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(seriesArray);
                newSeriesOut.put(variableId, timeSeriesArrays);
                break;
            }
        }
        return newSeriesOut;
    }

    /**
     * Every id in parametersIn must be a key of seriesIn. A variable with exactly one array is
     * passed on for every location. One whose array count equals maxLocationsIn is matched on
     * header location. Any other count leaves the variable out. Example: with maxLocationsIn 3, a
     * variable with 1 array is always kept, one with 3 is kept when a header matches, and one with
     * 2 is dropped.
     */
    public static HashMap getSeriesInPerLocation(ArrayList parametersIn, Map seriesIn, int maxLocationsIn, Location location) {
        HashMap newSeriesIn = new HashMap();
        int nPara = parametersIn.size();
        for (int iPara = 0; iPara < nPara; iPara++) {
            String variableId = (String) parametersIn.get(iPara);
            TimeSeriesArrays seriesArrays = (TimeSeriesArrays) seriesIn.get(variableId);
            if (seriesArrays.size() == 1) {
                TimeSeriesArray seriesArray = seriesArrays.get(0);
                TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(seriesArray);
                newSeriesIn.put(variableId, timeSeriesArrays);
            } else if (seriesArrays.size() == maxLocationsIn) {
                int inumSeriesFloat = seriesArrays.size();
                for (int iSeriesFloat = 0; iSeriesFloat < inumSeriesFloat; iSeriesFloat++) {
                    TimeSeriesArray seriesArray = seriesArrays.get(iSeriesFloat);
                    Location locationId = ((FewsTimeSeriesHeader) seriesArray.getHeader()).getLocation();
                    if (locationId.equals(location)) {
                        TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(seriesArray);
                        newSeriesIn.put(variableId, timeSeriesArrays);
                        break;
                    }
                }
            }
        }
        return newSeriesIn;
    }

    /**
     * The result is the largest entry size; entries of any other type are ignored, and an empty
     * list gives 0. Example: a String, a Locations of 4 and a Locations of 2 give 4.
     */
    public static int getMaxLocations(ArrayList locationsList) {
        int maxLocationsIn = 0;
        int iLength = locationsList.size();
        for (int i = 0; i < iLength; i++) {
        // A Locations entry raises the result to its size. A String entry counts as a single
        // location.
        if (locationsList.get(i) instanceof Locations) {
            Locations locations=(Locations)locationsList.get(i);
            if (maxLocationsIn < locations.size())  {
                maxLocationsIn =locations.size();
           }
          }
            else if (locationsList.get(i) instanceof String)
                maxLocationsIn = Math.max(maxLocationsIn, 1);
        }

        return maxLocationsIn;
    }

    /**
     * @param limitTimeSeriesArray TimeSeriesArray of the reference series (based on the component-id)
     *                             or the calculated series (based on the component-equation)
     * @param segment              The segment with its limits and flag
     * @param outputSeriesArray    Corrected series (TimeSeriesArray)
     */

    public static void setFlagsSegment(TimeSeriesArray limitTimeSeriesArray, TransformationSegment segment, TimeSeriesArray outputSeriesArray) {
        // A flag of zero or below means the segment sets no flag, so the output is left untouched.
        int flag = segment.getFlag();

        if (flag <= 0) {
            return;
        }

        if (outputSeriesArray.size() == 0) {
            return;
        }

        // Index i is used in both series below, so their times must match exactly; otherwise an
        // IllegalArgumentException is thrown.
        if (!TimeSeriesUtils.timesEquals(limitTimeSeriesArray, outputSeriesArray)) {
            throw new IllegalArgumentException("!TimeSeriesUtils.timesEquals(limitTimeSeriesArray, outputSeriesArray)");
        }
        // The flag is narrowed to a byte; a flag that is neither doubtful nor unreliable changes
        // nothing.
        boolean doubtful = TimeSeriesArray.isDoubtful((byte) flag);
        boolean unreliable = TimeSeriesArray.isUnreliable((byte) flag);
        if ((!doubtful) && (!unreliable)) {
            return;
        }
        // check the values of the reference series between the lower and upper limit of the segment
        int n = limitTimeSeriesArray.size();
        for (int i = 0; i < n; i++) {
            float minValue = limitTimeSeriesArray.getMinFloatValue(i);
            float maxValue = limitTimeSeriesArray.getMaxFloatValue(i);
            // The lower limit is exclusive and the upper one inclusive, and both the minimum and
            // the maximum at i must lie inside. Example: with limits 0 and 10, a value of 0 is
            // outside, 10 is inside, and a min of 5 with a max of 12 is outside.
            boolean inSegment = segment.getLowerLimit() < minValue && maxValue <= segment.getUpperLimit();
            if (inSegment) {
                // the value(s) of the original series of the component have to be flagged
                if (unreliable) {
                    // Unreliable is set unless already present; doubtful only downgrades a
                    // reliable value, so it never overwrites an unreliable one.
                    if (!outputSeriesArray.isValueUnreliable(i)) outputSeriesArray.setValueUnreliable(i);
                } else {
                    if (outputSeriesArray.isValueReliable(i)) outputSeriesArray.setValueDoubtful(i);
                }
            }
        }
    }


    /**
     * Synchronize series-in and series-out
     */
    public static void synchronizeTimesArrays(Map map) {
        // Walks index i upward, gathering the i-th array of every TimeSeriesArrays value. The pass
        // ends when no value has an i-th array, or as soon as a gathered group contains an
        // equidistant time step; in that case the whole method returns, not just that index.
        int i = 0;
        while (true) {
            TimeSeriesArrays arrays = getArrays(map.values(), i);
            if (arrays.size() == 0) {
                return;
            }
            if (arrays.containsEquidistantTimeStep()) return;
            if (!arrays.timesEqualsForAll()) {
                // Each array in the group is given the combined times returned by toAllTimesArray,
                // so afterwards all arrays at this index share the same time array.
                long[] allTimes = arrays.toAllTimesArray();
                int n = arrays.size();
                for (int j = 0; j < n; j++) {
                    arrays.get(j).ensureTimes(allTimes);
                }
            }
            i++;
        }
    }

    /**
     * Map values that are not TimeSeriesArrays are skipped; every array of the others is cleared
     * in place.
     */
    public static void clearTimesArrays(Map map) {
        for (Object o : map.values()) {
            if (!(o instanceof TimeSeriesArrays)) continue;
            TimeSeriesArrays arrays = (TimeSeriesArrays) o;
            int n = arrays.size();
            for (int i = 0; i < n; i++) clearTimesArrays(arrays.get(i));
        }
    }


    public static void clearTimesArrays(TimeSeriesArray array) {
        // An empty array has no range to clear; otherwise every index from 0 up to size is set
        // missing with the flag byte shown, keeping the array's length.
        if (array.isEmpty()) return;
        array.setMissingValues(0, array.size(), (byte) 9);
    }

    /**
     * Every map value must be a TimeSeriesArrays, or the cast fails. The result spans from the
     * earliest start to the latest end. Example: periods 10–20 and 15–30 give 10–30. An empty map
     * leaves both sentinels unchanged and yields Period.NEVER.
     */
    public static Period getPeriod(Map map) {
        long startTime = Long.MAX_VALUE;
        long endTime = Long.MIN_VALUE;
        for (Object o : map.values()) {
            TimeSeriesArrays arrays = (TimeSeriesArrays) o;
            Period period = arrays.getPeriod();
            if (period.getStartTime() < startTime) {
                startTime = period.getStartTime();
            }
            if (period.getEndTime() > endTime) {
                endTime = period.getEndTime();
            }
        }
        if (startTime == Long.MAX_VALUE && endTime == Long.MIN_VALUE) {
            return Period.NEVER;
        }
        // Reached when the collected bounds hit the long extremes, which are then reported as
        // Period.ANY_TIME rather than as a plain Period.
        if (startTime == Long.MIN_VALUE && endTime == Long.MAX_VALUE) {
            return Period.ANY_TIME;
        }
        return new Period(startTime, endTime);
    }

    /**
     * Every map value must be a TimeSeriesArrays. For each regular array the period is shrunk onto
     * that array's time step: the start is rounded up and the end rounded down to valid times.
     * Example: for an hourly step, 10:30–14:30 becomes 11:00–14:00.
     */
    public static void ensurePeriod(Map map, Period period) {
        for (Object o : map.values()) {
            TimeSeriesArrays arrays = (TimeSeriesArrays) o;
            int n = arrays.size();
            for (int i = 0; i < n; i++) {
                TimeSeriesArray array = arrays.get(i);
                TimeStep timeStep = array.getTimeStep();
                if (!timeStep.isRegular()) continue; // DO NOT ADJUST PERIOD FOR NON-REGULAR TIME-SERIES ARRAYS
                long startTime = period.getStartTime();
                if (!timeStep.isValidTime(startTime)) startTime = timeStep.nextTime(startTime);
                long endTime = period.getEndTime();
                if (!timeStep.isValidTime(endTime)) endTime = timeStep.previousTime(endTime);
                // A window shorter than one step inverts after rounding. Example: 10:10–10:50 on
                // an hourly step becomes 11:00–10:00, so that array is left as it is.
                if (endTime < startTime) continue; // DO NOT ADJUST PERIOD SUCH THAT START-TIME BECOMES AFTER END-TIME
                array.ensurePeriod(new Period(startTime, endTime));
            }
        }
    }

    public static long[] getAllTimes(Collection collection) {
        // An empty collection returns the shared empty array without building a TimeSeriesArrays.
        if (collection.size() == 0) return LongArrayUtils.EMPTY_ARRAY;
        TimeSeriesArrays res = toTimeSeriesArrays(collection);
        return res.toAllTimesArray();
    }

    /**
     * Flattens every TimeSeriesArrays element into one list, keeping collection order then index
     * order; elements of other types are ignored.
     */
    public static TimeSeriesArrays toTimeSeriesArrays(Collection collection) {
        TimeSeriesArrays res = new TimeSeriesArrays(TimeSeriesHeader.class, 10);
        for (Object obj : collection) {
            if (obj instanceof TimeSeriesArrays) {
                TimeSeriesArrays arrays = (TimeSeriesArrays) obj;
                for (int i = 0; i < arrays.size(); i++) {
                    res.add(arrays.get(i));
                }
            }
        }
        return res;
    }


    /**
     * Collects the array at the given index from each TimeSeriesArrays that is long enough, so the
     * result may hold fewer arrays than the collection has values; an empty result tells
     * synchronizeTimesArrays to stop.
     */
    public static TimeSeriesArrays getArrays(Collection collection, int locationIndex) {
        TimeSeriesArrays res = new TimeSeriesArrays(TimeSeriesHeader.class, 10);
        for (Object obj : collection) {
            if (obj instanceof TimeSeriesArrays) {
                TimeSeriesArrays arrays = (TimeSeriesArrays) obj;
                if (locationIndex < arrays.size()) {
                    res.add(arrays.get(locationIndex));
                }
            }
        }
        return res;
    }

    /**
     * Direct locations and child locations are merged into one set, so a location named both ways
     * appears once. When nothing resolves, the result is null rather than an empty list.
     */
    @SuppressWarnings({"unchecked"})
    public static Locations getLocations(SegmentComplexType segmentComplexType, RegionConfig regionConfig) {
        Set res = new HashSet();
        retrieveLocations(segmentComplexType, regionConfig, res);
        retrieveParentLocations(segmentComplexType, regionConfig, res);
        return res.isEmpty() ? null : LocationUtils.asList(res);
    }

    /**
     * Adds locations named by id and every member of named location sets. An id missing from the
     * region configuration is logged, and the loop moves on to the next choice item.
     */
    private static void retrieveLocations(SegmentComplexType segmentComplexType, RegionConfig regionConfig, Set list) {
        int n = segmentComplexType.getSegmentComplexTypeChoiceCount();
        for (int i = 0; i < n; i++) {
            SegmentComplexTypeChoiceItem choice = segmentComplexType.getSegmentComplexTypeChoice(i).getSegmentComplexTypeChoiceItem();
            if (choice.getLocationId() != null) {
                Location location = regionConfig.getLocations().get(choice.getLocationId());
                if (location == null)
                {    log.error("Location id not found " + choice.getLocationId() + " in transformation segment");
                    continue;
                }
                list.add(location);
            }

            if (choice.getLocationSetId() != null) {
                LocationSet locationSet = regionConfig.getLocationSets().get(choice.getLocationSetId());
                if (locationSet == null)
                {    log.error("Location set id not found " + choice.getLocationSetId() + " in transformation segment");
                    continue;
                }
                int m = locationSet.size();
                for (int j = 0; j < m; j++) {
                    Location location = locationSet.get(j);
                    list.add(location);
                }
            }
        }
    }

    /**
     * Parent locations themselves are not added; only their direct children are, through
     * retrieveChildLocations. An unknown id is logged, and the loop moves on to the next choice
     * item.
     */
    private static void retrieveParentLocations(SegmentComplexType segmentComplexType, RegionConfig regionConfig, Set list) {
        int n = segmentComplexType.getSegmentComplexTypeChoice2Count();
        for (int i = 0; i < n; i++) {
            SegmentComplexTypeChoice2Item choice = segmentComplexType.getSegmentComplexTypeChoice2(i).getSegmentComplexTypeChoice2Item();
            if (choice.getParentLocationId() != null) {
                Location parentLocation = regionConfig.getLocations().get(choice.getParentLocationId());
                if (parentLocation == null)
                {    log.error("Location id not found " + choice.getParentLocationId() + " in transformation segment");
                    continue;
                }
                retrieveChildLocations(parentLocation, list);
            }
            if (choice.getParentLocationSetId() != null) {
                LocationSet parentLocationSet = regionConfig.getLocationSets().get(choice.getParentLocationSetId());
                if (parentLocationSet == null)
                {    log.error("Location set id not found " + choice.getParentLocationSetId() + " in transformation segment");
                    continue;
                }
                int m = parentLocationSet.size();
                for (int j = 0; j < m; j++) {
                    Location parentLocation = parentLocationSet.get(j);
                    retrieveChildLocations(parentLocation, list);
                }
            }
        }
    }

    /**
     * Adds one level of children only; a location without child locations adds nothing.
     */
    private static void retrieveChildLocations(Location location, Set list) {
        Locations childLocations = location.getChildLocations();
        if (childLocations == null) {
            return;
        }
        int n = childLocations.size();
        for (int i = 0; i < n; i++) {
            Location childLocation = childLocations.get(i);
            list.add(childLocation);
        }
    }

    /**
     * The returned function's toString gives its name, which shows whether exceedence is used.
     */
    public static StatisticFunction createPercentileStatisticFunction(final float percentile, final boolean isExceedence) {
        return new StatisticFunction() {
            @Override
            public String toString() {
                if (isExceedence)
                    return "percentileExceedence";
                else
                    return "percentileNonExceedence";
            }

            // Gathers every value visited by the iterator; any NaN makes the whole result NaN. For
            // exceedence the percentile is mirrored, so a percentile of 10 asks StatUtils for the
            // 90th. The percentile passed to StatUtils must lie in (0, 100], or it throws
            // IllegalArgumentException.
            @Override
            public float calc(float[] values, ArraySegmentIterator segmentIterator) {
                // Sized to the whole input because the segments may cover any part of it; trimmed
                // to the gathered count before use.
                double[] inputValues = new double[values.length];
                int count = 0;
                int pos;
                while (segmentIterator.next()) {
                    pos = segmentIterator.getSegmentPos();
                    final int length = segmentIterator.getSegmentLength();
                    for (int i = pos, n = pos + length; i < n; i++) {
                        float v = values[i];
                        if (Float.isNaN(v)) return Float.NaN;
                        inputValues[count] = v;
                        count++;
                    }
                }
                inputValues = DoubleArrayUtils.resize(inputValues, count);
                if (isExceedence) return (float) StatUtils.percentile(inputValues, 100.0f - percentile);
                return (float) StatUtils.percentile(inputValues, percentile);
            }


            // Computes the float percentile per grid cell across the coverages selected by the
            // iterator. Cells are split into blocks so that each block's copied values stay near
            // 50 million bytes. Returns null if the cell count is zero, any selected coverage is
            // null, or a read fails.
            @Override
            public Coverage calc(final Coverage[] coverages, final ArraySegmentIterator segmentIterator) {
                // A factory is kept so that a fresh iterator over the same segments can be made
                // for every block, since iterating with next() uses an iterator up.
                final ArraySegmentIteratorFactory segmentIteratorFactory = ArraySegmentIteratorUtils.createFactory(segmentIterator);
                int floatSize = Float.SIZE / 8;
                final int singleCellSeriesSize = coverages.length * floatSize;
                int numberOfCellsPerCoverage = 0;
                // The cell count is taken from the first non-null coverage's geometry; if all are
                // null or the geometry is empty, no computation takes place.
                for (int k = 0; k < coverages.length; k++) {
                    if (coverages[k] != null) {
                        numberOfCellsPerCoverage = coverages[k].getGeometry().size();
                        break;
                    }
                }


                if (numberOfCellsPerCoverage == 0) {
                    return null;
                }
                final int maxMemorySize = 50 * 1000 * 1000;
                // Each cell's series across all coverages costs coverages.length times 4 bytes.
                // Example: with 1000 coverages that is 4000 bytes per cell, giving 12,500 cells
                // per block; 30,000 cells then need ceil(2.4) = 3 blocks.
                final int numberOfCellsPerBlock = Math.max(1, maxMemorySize / singleCellSeriesSize);
                final int numberOfBlocks = Math.max(1, (int) Math.ceil((double) numberOfCellsPerCoverage / numberOfCellsPerBlock));

                final int[] positions = new int[numberOfBlocks];
                final int[] lengths = new int[numberOfBlocks];
                for (int block = 0; block < numberOfBlocks; block++) {
                    positions[block] = block * numberOfCellsPerBlock;
                    lengths[block] = numberOfCellsPerBlock;
                }
                // The last block takes only the remaining cells. In the example the positions are
                // 0, 12,500 and 25,000, and the lengths are 12,500, 12,500 and 5,000.
                lengths[numberOfBlocks - 1] = numberOfCellsPerCoverage - positions[numberOfBlocks - 1];

                final ArraySegmentIterator blockIterator = ArraySegmentIteratorUtils.createSegmentIterator(positions, lengths);

                Coverage resultCoverage = null;
                float[] result = new float[numberOfCellsPerCoverage];
                float[] readBuffer = new float[numberOfCellsPerCoverage];

                int blockStartPos;
                while (blockIterator.next()) {
                    blockStartPos = blockIterator.getSegmentPos();
                    final int numberOfCellsInCurrentBlock = blockIterator.getSegmentLength();
                    float[][] allValuesInBlock = new float[coverages.length][];

                    int coverageCount = 0;
                    ArraySegmentIterator newSegmentIterator = segmentIteratorFactory.create();
                    int pos;
                    while (newSegmentIterator.next()) {
                        pos = newSegmentIterator.getSegmentPos();
                        for (int i = pos, n = pos + newSegmentIterator.getSegmentLength(); i < n; i++) {
                            Coverage v = coverages[i];
                            // In this variant a single null coverage in the selection makes the
                            // whole result null.
                            if (v == null) {
                                return null;
                            }
                            if (resultCoverage == null) {
                                // The result is a clone of the first selected coverage, so it
                                // carries that coverage's geometry; its values are replaced by
                                // putValues at the end.
                                resultCoverage = v.clone();
                                // the final result coverage will contain many values --> no instant compression should be allowed
                                resultCoverage.setInstantCompressionEnabled(false);
                            }

                            try {
                                // Every coverage is read in full for each block into the shared
                                // buffer, and only the current block's slice is copied out.
                                v.read(readBuffer);
                                allValuesInBlock[coverageCount] = new float[numberOfCellsInCurrentBlock];
                                System.arraycopy(readBuffer, blockStartPos, allValuesInBlock[coverageCount], 0, numberOfCellsInCurrentBlock);
                                coverageCount++;
                            } catch (IOException e) {
                                log.error("Coverage could not be read in percentile computation", e);
                                return null;
                            }
                        }
                    }

                    if (resultCoverage == null) {
                        return null;
                    }

                    // For each cell, the values of all read coverages are gathered and passed to
                    // the float calc above as one segment, so a NaN in any coverage gives NaN for
                    // that cell.
                    float[] computationBuffer = new float[coverageCount];
                    for (int cellIndex = 0; cellIndex < numberOfCellsInCurrentBlock; cellIndex++) {
                        for (int coverageIndex = 0; coverageIndex < coverageCount; coverageIndex++) {
                            computationBuffer[coverageIndex] = allValuesInBlock[coverageIndex][cellIndex];
                        }
                        ArraySegmentIterator singleSegmentIterator = ArraySegmentIteratorUtils.createSingleSegmentIterator(0, coverageCount);

                        result[blockStartPos + cellIndex] = calc(computationBuffer, singleSegmentIterator);
                    }
                }

                // The full result array is written once, after all blocks are filled, before
                // compression is switched back on.
                resultCoverage.putValues(result);
                // restore the instant compression settings
                resultCoverage.setInstantCompressionEnabled(true);
                return resultCoverage;
            }
        };
    }

    /**
     * Same as createPercentileStatisticFunction, except that NaN values and null coverages are
     * skipped instead of ending the computation.
     */
    public static StatisticFunction createPercentileSkipNaNStatisticFunction(final float percentile, final boolean isExceedence) {
        return new StatisticFunction() {
            @Override
            public String toString() {
                if (isExceedence)
                    return "percentileExceedenceSkipNaN";
                else
                    return "percentileNonExceedenceSkipNaN";
            }

            // NaN values are dropped rather than ending the calculation. If every value is NaN, or
            // no value is visited, the gathered array is empty and StatUtils returns NaN.
            // Exceedence mirrors the percentile as 100 minus percentile.
            @Override
            public float calc(float[] values, ArraySegmentIterator segmentIterator) {
                double[] inputValues = new double[values.length];
                int count = 0;
                int pos;
                while (segmentIterator.next()) {
                    pos = segmentIterator.getSegmentPos();
                    final int length = segmentIterator.getSegmentLength();
                    for (int i = pos, n = pos + length; i < n; i++) {
                        float v = values[i];
                        if (!Float.isNaN(v)) {
                            inputValues[count] = v;
                            count++;
                        }
                    }
                }
                inputValues = DoubleArrayUtils.resize(inputValues, count);
                if (isExceedence) return (float) StatUtils.percentile(inputValues, 100.0f - percentile);
                return (float) StatUtils.percentile(inputValues, percentile);
            }


            // Block layout and memory bound are as in the non-skipping variant. A null coverage is
            // skipped, so null is returned only when every selected coverage is null, the cell
            // count is zero, or a read fails.
            @Override
            public Coverage calc(final Coverage[] coverages, final ArraySegmentIterator segmentIterator) {
                final ArraySegmentIteratorFactory segmentIteratorFactory = ArraySegmentIteratorUtils.createFactory(segmentIterator);
                int floatSize = Float.SIZE / 8;
                final int singleCellSeriesSize = coverages.length * floatSize;
                int numberOfCellsPerCoverage = 0;
                for (int k = 0; k < coverages.length; k++) {
                    if (coverages[k] != null) {
                        numberOfCellsPerCoverage = coverages[k].getGeometry().size();
                        break;
                    }
                }


                if (numberOfCellsPerCoverage == 0) {
                    return null;
                }
                final int maxMemorySize = 50 * 1000 * 1000;
                final int numberOfCellsPerBlock = Math.max(1, maxMemorySize / singleCellSeriesSize);
                final int numberOfBlocks = Math.max(1, (int) Math.ceil((double) numberOfCellsPerCoverage / numberOfCellsPerBlock));

                final int[] positions = new int[numberOfBlocks];
                final int[] lengths = new int[numberOfBlocks];
                for (int block = 0; block < numberOfBlocks; block++) {
                    positions[block] = block * numberOfCellsPerBlock;
                    lengths[block] = numberOfCellsPerBlock;
                }
                lengths[numberOfBlocks - 1] = numberOfCellsPerCoverage - positions[numberOfBlocks - 1];

                final ArraySegmentIterator blockIterator = ArraySegmentIteratorUtils.createSegmentIterator(positions, lengths);

                Coverage resultCoverage = null;
                float[] result = new float[numberOfCellsPerCoverage];
                float[] readBuffer = new float[numberOfCellsPerCoverage];

                int blockStartPos;
                while (blockIterator.next()) {
                    blockStartPos = blockIterator.getSegmentPos();
                    final int numberOfCellsInCurrentBlock = blockIterator.getSegmentLength();
                    float[][] allValuesInBlock = new float[coverages.length][];

                    int coverageCount = 0;
                    ArraySegmentIterator newSegmentIterator = segmentIteratorFactory.create();
                    int pos;
                    while (newSegmentIterator.next()) {
                        pos = newSegmentIterator.getSegmentPos();
                        for (int i = pos, n = pos + newSegmentIterator.getSegmentLength(); i < n; i++) {
                            Coverage v = coverages[i];
                            if (v == null) {
                                // Skipping a null coverage lowers coverageCount, so each cell's
                                // percentile is taken over the coverages that exist.
                                continue;
                            }
                            if (resultCoverage == null) {
                                resultCoverage = v.clone();
                                // the final result coverage will contain many values --> no instant compression should be allowed
                                resultCoverage.setInstantCompressionEnabled(false);
                            }

                            try {
                                v.read(readBuffer);
                                allValuesInBlock[coverageCount] = new float[numberOfCellsInCurrentBlock];
                                System.arraycopy(readBuffer, blockStartPos, allValuesInBlock[coverageCount], 0, numberOfCellsInCurrentBlock);
                                coverageCount++;
                            } catch (IOException e) {
                                log.error("Coverage could not be read in percentile computation", e);
                                return null;
                            }
                        }
                    }

                    if (resultCoverage == null) {
                        return null;
                    }

                    // Only the first coverageCount rows of allValuesInBlock were filled, so the
                    // buffer is sized to that count rather than to coverages.length.
                    float[] computationBuffer = new float[coverageCount];
                    for (int cellIndex = 0; cellIndex < numberOfCellsInCurrentBlock; cellIndex++) {
                        for (int coverageIndex = 0; coverageIndex < coverageCount; coverageIndex++) {
                            computationBuffer[coverageIndex] = allValuesInBlock[coverageIndex][cellIndex];
                        }
                        ArraySegmentIterator singleSegmentIterator = ArraySegmentIteratorUtils.createSingleSegmentIterator(0, coverageCount);

                        result[blockStartPos + cellIndex] = calc(computationBuffer, singleSegmentIterator);
                    }
                }
                // Written once after all blocks; compression is then switched back on, as the
                // clone had it turned off while the values were collected.
                resultCoverage.putValues(result);
                // restore the instant compression settings
                resultCoverage.setInstantCompressionEnabled(true);
                return resultCoverage;
            }
        };
    }
}
