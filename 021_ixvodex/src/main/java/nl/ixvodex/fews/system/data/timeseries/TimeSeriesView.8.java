/*
 * Builds summary infos for stored time series and converts their values between stored and
 * displayed form. createInfo either returns a small info without reading data or reads the series
 * through privateRead, then picks an info subclass by series type and by where the data lies
 * around systemTime. While doing so it reads the privateRead* instance fields.
 * applyReadConversions and applyWriteConversions scale and shift values, and
 * applyTimeSeriesSetPostProcessing can replace pairs of arrays with mass-balance fluxes. The
 * public methods turn time series sets into headers and pass them to the overloads that take
 * headers.
 */
package nl.ixvodex.fews.system.data.timeseries;
import java.io.IOException;
import java.util.Collection;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Dimension;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesPostProcessingType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.plugin.balance.MassBalance;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.coverage.PolygonsGeometry;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

/**
 * Holds the read-time settings and per-read statistics that createInfo combines into
 * TimeSeriesInfo objects.
 */
public class TimeSeriesView {
    /**
     * When true, createInfo never takes the flags-only shortcut, so a series without view or
     * forecast period is still read.
     */
    private boolean overlayIconsForMissingViewPeriodVisible = true;
    /**
     * When true, createInfo skips every shortcut and subtype and always ends in a
     * FullTimeSeriesInfo.
     */
    private boolean fullTimeSeriesInfos = false;
    /**
     * Passed unchanged to the threshold lookup in getWarningLevel; null is the starting value.
     */
    private ThresholdGroupList selectedThresholdGroups = null;
    /**
     * The privateRead* fields are instance state that createInfo reads right after calling
     * privateRead and copies into FullTimeSeriesInfo, so each value is taken as describing the
     * most recent read.
     */
    private float privateReadBlobCount = 0.0F;
    /**
     * Used as the value resolution only for scalar arrays; coverages take theirs from the array
     * itself.
     */
    private float privateReadFinestValueResolution = Float.POSITIVE_INFINITY;
    private int privateReadValueMaxBits = 0;
    private int privateReadDiskSpace = 0;
    /**
     * createInfo reports this level as is, or negated when the inconsistent level below is not -1.
     */
    private int privateReadSyncLevel = -1;
    /**
     * -1 means no inconsistency; any other value makes createInfo report the sync level negated,
     * so 3 becomes -3.
     */
    private int privateReadInconsistentSyncLevel = -1;
    /**
     * Passed unrounded into FullTimeSeriesInfo, while the span below is rounded first.
     */
    private long privateReadEarliestExpiryTime = Long.MAX_VALUE;
    private long privateReadExpiryTimeSpanMillis = 0L;
    /**
     * Queried only when a series looks completely missing, to learn whether a blob for its group
     * exists anywhere.
     */
    private final TimeSeriesBlobs blobs;
    /**
     * The module instance this view was created for; isActive treats runs that apply to it as
     * active.
     */
    private final ModuleInstanceDescriptor creatorModuleInstanceDescriptor;

    /**
     * Copied into downloadRequired directly after privateRead, so it must describe that same read.
     */
    private boolean downloadRequiredBlobDetectedDuringLastPrivateRead = false;
    /**
     * Fixed split between history and forecast: values at or before it are history, values after
     * it are forecast.
     */
    private final long systemTime;

    /**
     * Returns the cheapest info that still carries what is needed, reading data only after both
     * no-read shortcuts fail. Statistics are computed on the read array, history and forecast are
     * split at systemTime, and the final type depends on fullTimeSeriesInfos and on whether the
     * series is external or simulated. allDownloadRequiredBlobs and fullyCached are only passed on
     * to privateRead.
     */
    private TimeSeriesInfo createInfo(FewsTimeSeriesHeader timeSeriesHeader, TimeSeriesQueries timeSeriesQueries, Collection<TimeSeriesBlob> allDownloadRequiredBlobs, boolean fullyCached) throws DataStoreException {
        ModuleInstanceRunDescriptor moduleInstanceRunDescriptor = timeSeriesHeader.getModuleInstanceRunDescriptor();
        TimeSeriesGroup timeSeriesGroup = timeSeriesHeader.getTimeSeriesGroup();
        boolean active = isActive(timeSeriesGroup, moduleInstanceRunDescriptor);

        TimeSeriesSet timeSeriesSet = timeSeriesHeader.getTimeSeriesSet();
        Location location = timeSeriesHeader.getLocation();
        EnsembleMember ensembleMember = timeSeriesHeader.getEnsembleMember();

        // Flags-only shortcut: with no view period, no forecast period and no complete-forecast
        // read there is no period to show, so no data is read and the info carries fixed flags.
        if (!fullTimeSeriesInfos && !overlayIconsForMissingViewPeriodVisible && timeSeriesSet.getRelativeViewPeriod() == RelativePeriod.NEVER &&
            timeSeriesSet.getReadWriteMode() != TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST && timeSeriesSet.getRelativeForecastPeriod() == RelativePeriod.NEVER) {
            return new FlagsTimeSeriesInfo(timeSeriesSet, location, ensembleMember,
                true, false, false, false, false, false, false, false);
        }

        // Index -1 marks a group with no stored series; an active main member then gets a bare
        // info without any read.
        if (!fullTimeSeriesInfos && timeSeriesGroup.getIndex() == -1 && active && timeSeriesHeader.getEnsembleMember() == EnsembleMember.MAIN) {
            return new TimeSeriesInfo(timeSeriesSet, location);
        }

        // All later statistics come from this array, and the flag below is only meaningful
        // immediately after this call.
        TimeSeriesArray array = privateRead(timeSeriesHeader, timeSeriesQueries, allDownloadRequiredBlobs, fullyCached);

        boolean downloadRequired = downloadRequiredBlobDetectedDuringLastPrivateRead;

        // -1 means no reliable or doubtful value; the first value then becomes NaN and its time
        // Long.MIN_VALUE, the same sentinels used for every statistic below.
        int firstValueIndex = TimeSeriesUtils.indexOfFirstReliableOrDoubtful(array, 0, array.size());
        float firstValue = firstValueIndex == -1 ? Float.NaN : array.getMaxFloatValue(firstValueIndex);
        long firstValueTime = firstValueIndex == -1 ? Long.MIN_VALUE : array.getTime(firstValueIndex);

        // Parsed as (no overlap with the view period || index -1) ? true : ..., so either of those
        // forces completelyMissing; otherwise the series counts as missing only when it has
        // neither a reliable or doubtful value nor any non-missing value.
        boolean completelyMissing = !timeSeriesHeader.getViewPeriod().isAnyTimeCommon(array.getPeriod()) || timeSeriesGroup.getIndex() == -1 ? true : firstValueIndex == -1 && !array.containsNonMissingValue();
        // A series that has data is available by definition; a missing one is looked up in the
        // blobs, except for index -1, which is never available.
        boolean someWhereAvailable = completelyMissing ? timeSeriesGroup.getIndex() != -1 && blobs.isAnyBlobAvailable(timeSeriesGroup) : true;

        // Active series with no data anywhere get a bare info, even when fullTimeSeriesInfos is
        // set.
        if (!someWhereAvailable && active) {
            return new TimeSeriesInfo(timeSeriesSet, location);
        }
        // Missing here but stored elsewhere and not waiting on a download, so the info only has to
        // say it is completely missing.
        if (!fullTimeSeriesInfos && completelyMissing && active && someWhereAvailable && !downloadRequired) {
            return new CompletelyMissingTimeSeriesInfo(timeSeriesSet, location);
        }

        int lastValueIndex = TimeSeriesUtils.indexOfLastReliableOfDoubtful(array, 0, array.size());
        float lastValue = lastValueIndex == -1 ? Float.NaN : array.getMaxFloatValue(lastValueIndex);
        long lastValueTime = lastValueIndex == -1 ? Long.MIN_VALUE : array.getTime(lastValueIndex);

        // Both indices are taken against systemTime: with times 10, 20, 30 and systemTime 20,
        // history ends at index 1 and the forecast starts at index 2; either is -1 when that side
        // is empty.
        int lastHistoryIndex = array.lastIndexBeforeOrAtTime(systemTime);
        int firstForecastIndex = array.firstIndexAfterTime(systemTime);

        float minHistoryValue;
        long minHistoryValueTime;
        // Rating curves get no min or max, so their warning levels are looked up with NaN and come
        // out 0.
        if (lastHistoryIndex != -1 && !array.isRatingCurve()) {
            int i = TimeSeriesUtils.indexOfMinReliableOrDoubtful(array, 0, lastHistoryIndex + 1);
            minHistoryValue = i == -1 ? Float.NaN : array.getMinFloatValue(i);
            minHistoryValueTime = (i == -1 ? Long.MIN_VALUE : array.getTime(i));
        } else {
            minHistoryValue = Float.NaN;
            minHistoryValueTime = Long.MIN_VALUE;
        }

        float maxHistoryValue;
        long maxHistoryValueTime;
        if (lastHistoryIndex != -1 && !array.isRatingCurve()) {
            int i = TimeSeriesUtils.indexOfMaxReliableOrDoubtful(array, 0, lastHistoryIndex + 1);
            maxHistoryValue = i == -1 ? Float.NaN : array.getMaxFloatValue(i);
            maxHistoryValueTime = (i == -1 ? Long.MIN_VALUE : array.getTime(i));
        } else {
            maxHistoryValue = Float.NaN;
            maxHistoryValueTime = Long.MIN_VALUE;
        }
        // Warning levels use the min and max from before the display unit conversion further down.
        int maxHistoryWarningLevel;
        if (lastHistoryIndex != -1) {
            maxHistoryWarningLevel = getWarningLevel(timeSeriesHeader, minHistoryValue, maxHistoryValue);
        } else {
            maxHistoryWarningLevel = 0;
        }

        float minForecastValue;
        long minForecastValueTime;
        if (firstForecastIndex != -1 && !array.isRatingCurve()) {
            // The third argument is the number of forecast elements: with 10 values and the
            // forecast starting at index 6 it is 4.
            int i = TimeSeriesUtils.indexOfMinReliableOrDoubtful(array, firstForecastIndex, array.size() - firstForecastIndex);
            minForecastValue = i == -1 ? Float.NaN : array.getMinFloatValue(i);
            minForecastValueTime = (i == -1 ? Long.MIN_VALUE : array.getTime(i));
        } else {
            minForecastValue = Float.NaN;
            minForecastValueTime = Long.MIN_VALUE;
        }

        float maxForecastValue;
        long maxForecastValueTime;
        if (firstForecastIndex != -1 && !array.isRatingCurve()) {
            int i = TimeSeriesUtils.indexOfMaxReliableOrDoubtful(array, firstForecastIndex, array.size() - firstForecastIndex);
            maxForecastValue = i == -1 ? Float.NaN : array.getMaxFloatValue(i);
            maxForecastValueTime = (i == -1 ? Long.MIN_VALUE : array.getTime(i));
        } else {
            maxForecastValue = Float.NaN;
            maxForecastValueTime = Long.MIN_VALUE;
        }
        int maxForecastWarningLevel;
        if (firstForecastIndex != -1) {
            maxForecastWarningLevel = getWarningLevel(timeSeriesHeader, minForecastValue, maxForecastValue);
        } else {
            maxForecastWarningLevel = 0;
        }

        // These flags summarize the whole read array, history and forecast alike.
        boolean someValueMissing = array.countMissings() > 0;
        boolean someValueCorrected = array.countCorrectedValues() > 0;

        // for regular time steps only completed values that are not missing count
        boolean someValueCompleted = array.getTimeStep().isRegular() ? array.countNonMissingCompletedValues() > 0 : array.countCompletedValues() > 0;
        boolean someNoneMissingValueUnreliable = array.countNoneMissingUnreliableValues() > 0;
        boolean someValueDoubtful = array.countDoubtfulValues() > 0;
        long externalForecastTime = array.getForecastTime();

        // Converts only the summary values handed to the info; the array and the warning levels
        // stay as read.
        if (timeSeriesHeader.isDisplayUnitUsed()) {
            UnitConversion dc = timeSeriesSet.getParameter().getGroup().getDisplayUnitConversion();
            firstValue = dc.convert(firstValue);
            lastValue = dc.convert(lastValue);
            maxHistoryValue = dc.convert(maxHistoryValue);
            minHistoryValue = dc.convert(minHistoryValue);
            maxForecastValue = dc.convert(maxForecastValue);
            minForecastValue = dc.convert(minForecastValue);
        }

        // External and simulated series lying wholly on one side of systemTime get a history-only
        // or forecast-only info; series that straddle it fall through to ShortTimeSeriesInfo.
        if (!fullTimeSeriesInfos && timeSeriesSet.getTimeSeriesType().isExternal()) {
            // An empty array counts as historic, so it never reaches the start-time test.
            if (array.isEmpty() || array.getEndTime() <= systemTime) {
                return new ExternalHistoricTimeSeriesInfo(timeSeriesSet, location, ensembleMember,
                    someWhereAvailable, completelyMissing,
                    someValueMissing, someValueCorrected, someValueCompleted, someNoneMissingValueUnreliable, someValueDoubtful, downloadRequired,
                    firstValue, firstValueTime, lastValue, lastValueTime,
                    maxHistoryWarningLevel, minHistoryValue, minHistoryValueTime, maxHistoryValue, maxHistoryValueTime);
            } else if (array.getStartTime() > systemTime) {
                // Only forecast infos carry the array's forecast time among the external types.
                return new ExternalForecastTimeSeriesInfo(timeSeriesSet, location, ensembleMember,
                    someWhereAvailable, completelyMissing,
                    someValueMissing, someValueCorrected, someValueCompleted, someNoneMissingValueUnreliable, someValueDoubtful, downloadRequired,
                    firstValue, firstValueTime, lastValue, lastValueTime,
                    maxForecastWarningLevel, minForecastValue, minForecastValueTime, maxForecastValue, maxForecastValueTime,
                    externalForecastTime);
            }
        }

        // Same history/forecast choice as for external series, with the run descriptor and active
        // flag added.
        if (!fullTimeSeriesInfos && timeSeriesSet.getTimeSeriesType().isSimulated()) {
            if (array.isEmpty() || array.getEndTime() <= systemTime) {
                return new SimulatedHistoricTimeSeriesInfo(timeSeriesSet, location, ensembleMember,
                    someWhereAvailable, completelyMissing,
                    someValueMissing, someValueCorrected, someValueCompleted, someNoneMissingValueUnreliable, someValueDoubtful, downloadRequired,
                    firstValue, firstValueTime, lastValue, lastValueTime,
                    maxHistoryWarningLevel, minHistoryValue, minHistoryValueTime, maxHistoryValue, maxHistoryValueTime,
                    moduleInstanceRunDescriptor, active);
            } else if (array.getStartTime() > systemTime) {
                return new SimulatedForecastTimeSeriesInfo(timeSeriesSet, location, ensembleMember,
                    someWhereAvailable, completelyMissing,
                    someValueMissing, someValueCorrected, someValueCompleted, someNoneMissingValueUnreliable, someValueDoubtful, downloadRequired,
                    firstValue, firstValueTime, lastValue, lastValueTime,
                    maxForecastWarningLevel, minForecastValue, minForecastValueTime, maxForecastValue, maxForecastValueTime,
                    moduleInstanceRunDescriptor, active);
            }
        }

        // Any other series type, or a straddling one, gets both the history and the forecast
        // statistics.
        if (!fullTimeSeriesInfos) {
            return new ShortTimeSeriesInfo(timeSeriesSet, location, ensembleMember,
                someWhereAvailable, completelyMissing,
                someValueMissing, someValueCorrected, someValueCompleted, someNoneMissingValueUnreliable, someValueDoubtful, downloadRequired,
                firstValue, firstValueTime, lastValue, lastValueTime,
                maxHistoryWarningLevel, minHistoryValue, minHistoryValueTime, maxHistoryValue, maxHistoryValueTime,
                maxForecastWarningLevel, minForecastValue, minForecastValueTime, maxForecastValue, maxForecastValueTime,
                externalForecastTime, moduleInstanceRunDescriptor, active);
        }

        // Empty arrays report Long.MIN_VALUE for both ends instead of asking the array for times.
        long startTime = array.isEmpty() ? Long.MIN_VALUE : array.getStartTime();
        long endTime = array.isEmpty() ? Long.MIN_VALUE : array.getEndTime();

        // Sign carries consistency: a positive level is consistent, a negated one marks an
        // inconsistent sync.
        int syncLevel = privateReadInconsistentSyncLevel != -1 ? -privateReadSyncLevel : privateReadSyncLevel;
        // Scalars use the statistic gathered during the read, coverages ask the array, and any
        // other kind reports NaN resolution and 0 bits.
        float valueResolution = array.isScalar() ? privateReadFinestValueResolution : array.isCoverage() ? array.getFinestCoverageValueResolution() : Float.NaN;
        int valueMaxBits = array.isScalar() ? privateReadValueMaxBits : array.isCoverage() ? array.getCoverageValueMaxBits() : 0;

        // expiry time span is rounded to 10 minutes
        return new FullTimeSeriesInfo(timeSeriesSet, location, ensembleMember,
            someWhereAvailable, completelyMissing,
            someValueMissing, someValueCorrected, someValueCompleted, someNoneMissingValueUnreliable, someValueDoubtful, downloadRequired,
            firstValue, firstValueTime, lastValue, lastValueTime,
            maxHistoryWarningLevel, minHistoryValue, minHistoryValueTime, maxHistoryValue, maxHistoryValueTime,
            maxForecastWarningLevel, minForecastValue, minForecastValueTime, maxForecastValue, maxForecastValueTime,
            externalForecastTime, moduleInstanceRunDescriptor, active,
            array.size(), array.getValueCount(), privateReadBlobCount, valueResolution, valueMaxBits, privateReadDiskSpace, syncLevel, privateReadEarliestExpiryTime,
            DateUtils.roundTime(privateReadExpiryTimeSpanMillis, 0L, 600000L),
            startTime, endTime,
            timeSeriesGroup, timeSeriesHeader.getTaskRunDescriptor(), timeSeriesHeader.getSampleId());
    }

    /**
     * A run is active when the series is external, has no run descriptor, belongs to the creator
     * module instance for the group's ensemble, or is the current run; the checks stop at the
     * first match.
     */
    private boolean isActive(TimeSeriesGroup timeSeriesGroup, ModuleInstanceRunDescriptor rd) {
        if (timeSeriesGroup.getTimeSeriesType().isExternal()) return true;
        if (rd == ModuleInstanceRunDescriptor.NONE) return true;
        if (rd.appliesTo(creatorModuleInstanceDescriptor, timeSeriesGroup.getEnsembleId())) return true;
        if (rd.isCurrent()) return true;
        return false;
    }

    /**
     * Returns 0 without a threshold set or when both bounds are NaN, which covers empty ranges and
     * rating curves; otherwise the highest level whose threshold the range from minValue to
     * maxValue crosses, limited to the selected groups.
     */
    private int getWarningLevel(FewsTimeSeriesHeader timeSeriesHeader, float minValue, float maxValue) {
        ThresholdValueSet thresholdValueSet = timeSeriesHeader.getThresholdValueSet();
        if (thresholdValueSet == null) return 0;
        if (Float.isNaN(minValue) && Float.isNaN(maxValue)) return 0;
        return thresholdValueSet.getMaxWarningLevelForCrossedThresholds(minValue, maxValue, selectedThresholdGroups);
    }

    /**
     * Converts stored values in place for reading. For ordinary series the final factor is
     * setMultiplier × displayMultiplier / divider, and the shift is setIncrementer +
     * displayIncrement + z × factor; with factors 2 and 3, divider 4 and z 10 that gives 1.5 and a
     * shift raised by 15.
     */
    private static void applyReadConversions(TimeSeriesArray array) {
        FewsTimeSeriesHeader h = (FewsTimeSeriesHeader) array.getHeader();
        TimeSeriesSet tss = h.getTimeSeriesSet();
        // Nothing to do without a transformation, a display unit or a datum conversion.
        if (!tss.isTransformationDefined() && !h.isDisplayUnitUsed() && !h.isDatumConversionRequired()) return;

        // Rating curves only take display unit conversions, applied separately to stage and
        // discharge; delay, transformation and datum are not applied to them.
        if (array.isRatingCurve()) {
            if (!h.isDisplayUnitUsed()) return;

            UnitConversion sdc = h.getRatingCurveStageParameter().getGroup().getDisplayUnitConversion();
            if (sdc != null) array.applyStageUnitConversion(sdc.getMultiplier(), sdc.getIncrement());

            UnitConversion ddc = h.getRatingCurveDischargeParameter().getGroup().getDisplayUnitConversion();
            if (ddc != null) array.applyDischargeUnitConversion(ddc.getMultiplier(), ddc.getIncrement());
            return;
        }

        // A delay of 0 leaves the times alone.
        if (tss.getDelayMillis() != 0) array.applyDelay(tss.getDelayMillis());

        float multiplier = tss.getMultiplier();
        float incrementer = tss.getIncrementer();

        // The divider is applied after the display multiplier, so it divides the combined factor.
        if (h.isDisplayUnitUsed()) multiplier *= tss.getParameter().getGroup().getDisplayUnitConversion().getMultiplier();
        if (tss.getDivider() != 1) multiplier /= tss.getDivider();

        if (h.isDisplayUnitUsed()) incrementer += tss.getParameter().getGroup().getDisplayUnitConversion().getIncrement();

        // The datum height is scaled by the full factor because it is added to the stored value
        // before scaling.
        if (h.isDatumConversionRequired()) incrementer += h.getLocation().getGeoPoint().getZ() * multiplier;

        // With display units the resolution used from here on is the display resolution.
        if (h.isDisplayUnitUsed())
        array.setDefaultValueResolution(tss.getParameter().getGroup().getDisplayValueResolution());

        // One call applies the combined factor and shift, so the steps above only build those two
        // numbers.
        array.applyUnitConversion(multiplier, incrementer);
    }

    /**
     * Undoes the display unit and datum conversion for writing: value = (display − increment) /
     * multiplier − z. With multiplier 2, increment 1 and z 3, a displayed 17 becomes 17 × 0.5 −
     * 0.5 − 3 = 5. The delay, the set's own factors and the divider are not undone here. Without
     * either conversion the same array is returned; otherwise a converted clone is.
     */
    private static TimeSeriesArray applyWriteConversions(TimeSeriesArray array) {
        FewsTimeSeriesHeader h = (FewsTimeSeriesHeader) array.getHeader();
        if (!h.isDisplayUnitUsed() && !h.isDatumConversionRequired()) return array;

        float multiplier = 1;
        float increment = 0;

        if (h.isDisplayUnitUsed()) {
            UnitConversion dc = h.getTimeSeriesSet().getParameter().getGroup().getDisplayUnitConversion();
            // Dividing the increment by the multiplier as well makes the two steps the exact
            // inverse of multiply then add.
            multiplier *= 1 / dc.getMultiplier();
            increment -= dc.getIncrement() / dc.getMultiplier();
        }

        // The datum height is subtracted after unscaling, matching how reading added it before
        // scaling.
        if (h.isDatumConversionRequired()) increment -= h.getLocation().getGeoPoint().getZ();

        // The clone keeps the caller's array in display units.
        TimeSeriesArray res = array.clone();
        res.setDefaultValueResolution(h.getTimeSeriesSet().getParameter().getGroup().getValueResolution());

        res.applyUnitConversion(multiplier, increment);

        return res;
    }

    /**
     * Returns null, empty or non mass-balance input unchanged. For AREA_MASS_BALANCE the input is
     * read as consecutive (u, v) pairs, and each pair becomes one scalar flux over the set's
     * polygon that keeps the header of u. Only the first array's set decides the post-processing
     * type.
     */
    private static TimeSeriesArrays applyTimeSeriesSetPostProcessing(TimeSeriesArrays tsa) throws DataStoreException {
        if (tsa != null && !tsa.isEmpty()) {
            TimeSeriesSet timeSeriesSet = ((FewsTimeSeriesHeader) tsa.get(0).getHeader()).getTimeSeriesSet();
            if (timeSeriesSet.getPostProcessingType() == TimeSeriesPostProcessingType.AREA_MASS_BALANCE) {
                // Pairs need an even count of at least 2; 6 arrays give the pairs (0,1), (2,3) and
                // (4,5) and 3 fluxes.
                if (tsa.size() < 2 || tsa.size() % 2 != 0) {
                    throw new DataStoreException("Number of input time series for mass balance calculation should be even and nonzero.");
                }
                GeoMultiPoint polygonMultiPoint = timeSeriesSet.getPostProcessingGeoMultiPoint();
                // Fewer than 4 points counts as an empty polygon and fails the whole call.
                if (polygonMultiPoint == null || polygonMultiPoint.size() < 4) {
                    throw new DataStoreException("Polygon for mass balance calculation is empty.");
                }
                final GeoMultiPoint[] geoMultiPointArray = { polygonMultiPoint };
                final PolygonsGeometry polygons = new PolygonsGeometry(geoMultiPointArray);
                // Sized for one output per pair.
                final TimeSeriesArrays output = new TimeSeriesArrays(tsa.getHeaderClass(), tsa.size() / 2);
                // Stepping by 2 up to size − 1 visits each pair once because the count is known to
                // be even.
                for (int i = 0; i < tsa.size() - 1; i += 2) {
                    final TimeSeriesArray u = tsa.get(i);
                    final TimeSeriesArray v = tsa.get(i + 1);
                    final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) u.getHeader();
                    final Dimension d = header.getParameter().getGroup().getDimension();
                    // A missing, unknown or velocity dimension asks the calculation to multiply by
                    // height; other dimensions do not.
                    final boolean multiplyByHeight = d == null || d == Dimension.UNKNOWN || d.equals(Dimension.VELOCITY);
                    final boolean uStaggered = false;
                    final boolean yInverted = false;
                    final TimeSeriesArray flux = new TimeSeriesArray(TimeSeriesArray.Type.SCALAR, header);
                    final MassBalance massBalance = new MassBalance();
                    try {
                        // An IOException becomes a DataStoreException, so no partial output is
                        // returned.
                        massBalance.computeHorizontalFlux(u, v, flux, polygons, multiplyByHeight, uStaggered, yInverted);
                    } catch (IOException ex) {
                        throw new DataStoreException("IOException in mass balance calculation.", ex);
                    }
                    output.add(flux);
                }
                return output;
            }
        }
        return tsa;
    }

    /**
     * Builds the headers for all sets and reads their infos through the header overload.
     */
    public TimeSeriesInfos readInfos(TimeSeriesSets tss) throws DataStoreException {
        return readInfos(createTimeSeriesHeaders(tss));
    }

    /**
     * Builds the headers for the sets and creates arrays for them without reading values.
     */
    public TimeSeriesArrays createEmptyTimeSeriesArrays(TimeSeriesSets tss) throws DataStoreException {
        return createEmptyTimeSeriesArrays(createTimeSeriesHeaders(tss));
    }

    public TimeSeriesArrays createEmptyTimeSeriesArrays(TimeSeriesSet tss) throws DataStoreException {
        return createEmptyTimeSeriesArrays(createTimeSeriesHeaders(tss));
    }

    /**
     * Single-set variant that yields one array from one header.
     */
    public TimeSeriesArray createEmptyTimeSeriesArray(TimeSeriesSet tss) throws DataStoreException {
        return createEmptyTimeSeriesArray(createTimeSeriesHeader(tss));
    }
}
