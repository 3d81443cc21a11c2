/*
 * Describes one stored or derived time series by pairing per-series state with a Shared record.
 * The per-series state covers location, original location, ensemble member, thresholds, validation
 * limits, creation time, label extension and the cached resolved-group lookup. The Shared record
 * holds the time series set, rating curve and chainage parameters, run descriptors, periods, unit
 * and datum flags. Most getters delegate to the Shared set or to the location. Every createCopy
 * and createFor method keeps the per-series fields and obtains its Shared through
 * Shared.getInstance. That method hands back the previously built record when all of its fields
 * match, so headers derived one after another can share one Shared. Equality, hashing and the
 * comparator each look at a different subset of these fields.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Objects;

import nl.ixvodex.fews.system.data.config.region.CoveragePostProcessing;
import nl.ixvodex.fews.system.data.config.region.ExtremeValuesValidationLimits;
import nl.ixvodex.fews.system.data.config.region.LevelThreshold;
import nl.ixvodex.fews.system.data.config.region.LevelThresholdValue;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RatingCurveParameters;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroup;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesPostProcessingType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueEnumeration;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.CellMethod;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.StandardName;
import nl.ixvodex.util.timeseries.StandardNameModifier;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.VerticalPositiveDirection;

/**
 * Instances are meant to be treated as values: copies are produced by the createCopy and createFor
 * methods rather than by mutating fields. The exceptions are the threshold set, validation limits,
 * creation time and resolved-group state, which setters change in place.
 */
public class FewsTimeSeriesHeader implements TimeSeriesHeader {
    /**
     * Type handle used by getMemorySize to read the shallow size of a header.
     */
    public static final Clasz<FewsTimeSeriesHeader> clasz = Clasz.get(FewsTimeSeriesHeader.class);

    public static final int version = 2;

    /**
     * Orders headers by location id, then parameter id, then qualifier set, then ensemble member,
     * stopping at the first non-zero result. Two headers that differ only in module instance, run,
     * periods or time series type compare as 0 here even though equals may report them unequal.
     * The ensemble member is read from the field directly, so both arguments must be non-null
     * headers.
     */
    public static int comparator(FewsTimeSeriesHeader o1, FewsTimeSeriesHeader o2) {
        int c = o1.getLocationId().compareTo(o2.getLocationId());
        if (c != 0) return c;
        c = o1.getParameterId().compareTo(o2.getParameterId());
        if (c != 0) return c;
        c = o1.getQualifierSet().compareTo(o2.getQualifierSet());
        if (c != 0) return c;
        return o1.ensembleMember.compareTo(o2.ensembleMember);
    }

    /**
     * -1 marks the resolved groups as unknown. setResolvedTimeSeriesGroup rejects a version equal
     * to the current one. Copies that change location, ensemble member or time series set start
     * again at -1 with null groups, because the cached lookup no longer applies to them.
     */
    private int resolvedTimeSeriesGroupsVersion = -1;
    /**
     * Result of the last group resolution for this header; getResolvedTimeSeriesGroup picks the
     * main group for the current time series set out of it.
     */
    private TimeSeriesGroup resolvedTimeSeriesGroups = null;
    private final Location location;
    private final Location originalLocation; // Immutable
    private final EnsembleMember ensembleMember; // Immutable
    /**
     * Null means the header has no level thresholds. getHighLevelThresholdCount then reports 0,
     * and getHighLevelThreshold must not be called.
     */
    private ThresholdValueSet thresholdValueSet = null;
    /**
     * Null disables validation limits, so the getValidation methods return the matching infinity.
     */
    private ExtremeValuesValidationLimits extremeValuesValidationLimits = null;
    /**
     * Starts as Long.MIN_VALUE in every constructor except the copy constructor. It is set only
     * through setCreationTime and takes no part in equality or hashing.
     */
    private long creationTime;
    /**
     * 0 means not yet computed. hashCode never stores 0 as a real result, so the sentinel stays
     * unambiguous. The field is transient, so a deserialized header recomputes the hash on first
     * use.
     */
    private transient int cachedHashCode = 0;
    /**
     * Only the private constructor that takes a label assigns this field, and
     * createCopyNewCustomLabel is the only method shown that calls it. The value takes part in
     * equals but not in hashCode.
     */
    private String customLabelExtension = null;

    /**
     * Copy constructor
     */
    protected FewsTimeSeriesHeader(FewsTimeSeriesHeader h) {
        // Rejects a null source before any of its fields are read.
        Arguments.require.notNull(h);
        // The Shared record is taken by reference; it is never mutated, so both headers can hold
        // it.
        this.s = h.s;
        this.location = h.location;
        this.originalLocation = h.originalLocation;
        this.ensembleMember = h.ensembleMember;
        this.resolvedTimeSeriesGroupsVersion = h.resolvedTimeSeriesGroupsVersion;
        this.resolvedTimeSeriesGroups = h.resolvedTimeSeriesGroups;
        this.extremeValuesValidationLimits = h.extremeValuesValidationLimits;
        this.creationTime = h.creationTime;
        this.thresholdValueSet = h.thresholdValueSet;
    }

    /**
     * Used by createCopyNewCustomLabel so the label can change while every other per-series field
     * and the Shared record stay as they are.
     */
    private FewsTimeSeriesHeader(
        int resolvedTimeSeriesGroupsVersion,
        TimeSeriesGroup resolvedTimeSeriesGroups,
        Location location,
        Location originalLocation,
        EnsembleMember ensembleMember,
        ThresholdValueSet thresholdValueSet,
        String customLabelExtension,
        Shared s) {
        this.resolvedTimeSeriesGroupsVersion = resolvedTimeSeriesGroupsVersion;
        this.resolvedTimeSeriesGroups = resolvedTimeSeriesGroups;
        this.location = location;
        this.originalLocation = originalLocation;
        this.ensembleMember = ensembleMember;
        this.thresholdValueSet = thresholdValueSet;
        // A derived header does not inherit the creation time of its source; it stays unset until
        // setCreationTime is called.
        this.creationTime = Long.MIN_VALUE;
        this.customLabelExtension = customLabelExtension;
        this.s = s;
    }

    /**
     * Shared by most copy methods. The label extension keeps its default null, and creation time
     * is reset exactly as in the labelled variant.
     */
    private FewsTimeSeriesHeader(
        int resolvedTimeSeriesGroupsVersion,
        TimeSeriesGroup resolvedTimeSeriesGroups,
        Location location,
        Location originalLocation,
        EnsembleMember ensembleMember,
        ThresholdValueSet thresholdValueSet,
        Shared s) {
        this.resolvedTimeSeriesGroupsVersion = resolvedTimeSeriesGroupsVersion;
        this.resolvedTimeSeriesGroups = resolvedTimeSeriesGroups;
        this.location = location;
        this.originalLocation = originalLocation;
        this.ensembleMember = ensembleMember;
        this.thresholdValueSet = thresholdValueSet;
        this.creationTime = Long.MIN_VALUE;
        this.s = s;
    }

    /**
     * Principal constructor
     */
    public FewsTimeSeriesHeader(
        TimeSeriesSet timeSeriesSet,
        RatingCurveParameters ratingCurveParameters,
        Parameter chainageParameter,
        Location location,
        Location originalLocation,
        ModuleInstanceDescriptor moduleInstanceDescriptor,
        long externalForecastTime,
        SystemActivityDescriptor singleSystemActivityDescriptor,
        ModuleRunDescriptor moduleRunDescriptor,
        ModuleRunDescriptor simulatedHistoricalModuleRunDescriptor,
        EnsembleMember ensembleMember,
        Period viewPeriod,
        Period storedViewPeriod,
        Period irregularTimeStepStoredViewPeriod,
        Period lastAvailableCyclePeriod,
        boolean displayUnitUsed,
        boolean localDatum,
        long systemTime) {
        // Enforces the construction rules. All listed arguments must be non-null; location and the
        // simulated-historical run are not checked. A module run descriptor other than NONE is
        // allowed only for simulated time series types. Display units may be requested only when a
        // conversion is available for the set and rating curve. An external forecast time other
        // than Long.MIN_VALUE needs a type that has one. Sets read as complete forecasts cannot
        // carry a simulated-historical run.
        Arguments.require.notNull(timeSeriesSet)
            .notNull(ratingCurveParameters)
            .notNull(chainageParameter)
            .notNull(originalLocation)
            .notNull(moduleInstanceDescriptor)
            .notNull(singleSystemActivityDescriptor)
            .notNull(moduleRunDescriptor)
            .notNull(ensembleMember)
            .notNull(viewPeriod)
            .notNull(storedViewPeriod)
            .notNull(irregularTimeStepStoredViewPeriod)
            .notNull(lastAvailableCyclePeriod)
            .isTrue(timeSeriesSet.getTimeSeriesType().isSimulated() || moduleRunDescriptor == ModuleRunDescriptor.NONE)
            .not(displayUnitUsed && !TimeSeriesViewUtils.isDisplayUnitConversionAvailable(timeSeriesSet, ratingCurveParameters))
            .isTrue(timeSeriesSet.getTimeSeriesType().hasExternalForecastTime() || externalForecastTime == Long.MIN_VALUE)
            .not(timeSeriesSet.getReadWriteMode() == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST && simulatedHistoricalModuleRunDescriptor != ModuleRunDescriptor.NONE);
        // Per-series fields are assigned directly. Threshold set, validation limits and resolved
        // groups keep their defaults until set later.
        this.location = location;
        this.originalLocation = originalLocation;
        this.ensembleMember = ensembleMember;
        this.creationTime = Long.MIN_VALUE;
        // Reference time passed to location geometry lookups in getGeometry.
        this.systemTime = systemTime;

        // New headers start with expiry time Long.MIN_VALUE, synch level -1 and the archive flag
        // off. Only createCopyNewPeriodExpiryTimeSynchLevelAndTimeSeriesSet and
        // createCopyForDownloadFromArchive change these later.
        this.s = Shared.getInstance(
            timeSeriesSet,
            ratingCurveParameters,
            chainageParameter,
            moduleInstanceDescriptor,
            moduleRunDescriptor,
            simulatedHistoricalModuleRunDescriptor,
            singleSystemActivityDescriptor,
            storedViewPeriod,
            irregularTimeStepStoredViewPeriod,
            lastAvailableCyclePeriod,
            viewPeriod,
            externalForecastTime,
            Long.MIN_VALUE,
            -1,
            displayUnitUsed,
            localDatum,
            false /*archive*/);
    }

    /**
     * Immutable group of settings that many headers can point to. Each createCopy method builds
     * the full argument list again with one or more values replaced, then goes through
     * getInstance. When every value equals the last record built, that record is handed back
     * instead of a new one.
     */
    private static final class Shared {
        /**
         * Type handle for counting the shallow size of a Shared in getMemorySize.
         */
        private static final Clasz<Shared> clasz = Clasz.get(Shared.class);
        /**
         * One-entry cache of the most recently built record. It is static, so all headers compete
         * for it, and any construction with different values replaces it.
         */
        private static Shared lastInstance = null;

        private final TimeSeriesSet timeSeriesSet;
        // when adding fields shared, please take care of the equals, hashcode and creation of Shared as well !!!
        private final RatingCurveParameters ratingCurveParameters;

        private final Parameter chainageParameter;
        private final ModuleInstanceDescriptor moduleInstanceDescriptor; // do not use strong reference to task specific objects!
        private final ModuleRunDescriptor moduleRunDescriptor;
        private final ModuleRunDescriptor simulatedHistoricalModuleRunDescriptor;
        private final SystemActivityDescriptor singleSystemActivityDescriptor;
        private final Period storedViewPeriod;
        private final Period irregularTimeStepStoredViewPeriod;
        private final Period lastAvailableCyclePeriod;
        private final Period viewPeriod;


        /**
         * Long.MIN_VALUE when the time series type has no external forecast time, as the
         * constructor assertion below requires.
         */
        private final long externalForecastTime;
        private final boolean fromArchive;
        /**
         * Long.MIN_VALUE unless set by createCopyNewPeriodExpiryTimeSynchLevelAndTimeSeriesSet.
         */
        private final long expiryTime;
        /**
         * -1 unless set by createCopyNewPeriodExpiryTimeSynchLevelAndTimeSeriesSet.
         */
        private final int synchLevel;
        private final boolean displayUnitUsed;
        private final boolean localDatum; // datum parameters converted to local level

        private Shared(TimeSeriesSet timeSeriesSet,
            RatingCurveParameters ratingCurveParameters,
            Parameter chainageParameter,
            ModuleInstanceDescriptor moduleInstanceDescriptor,
            ModuleRunDescriptor moduleRunDescriptor,
            ModuleRunDescriptor simulatedHistoricalModuleRunDescriptor,
            SystemActivityDescriptor singleSystemActivityDescriptor,
            Period storedViewPeriod,
            Period irregularTimeStepStoredViewPeriod,
            Period lastAvailableCyclePeriod,
            Period viewPeriod,
            long externalForecastTime,
            long expiryTime,
            int synchLevel,
            boolean displayUnitUsed,
            boolean localDatum,
            boolean fromArchive) {
            // Repeat the header constructor rules for records built directly through the copy
            // methods. They are checked only when the JVM runs with assertions enabled.
            assert !displayUnitUsed || TimeSeriesViewUtils.isDisplayUnitConversionAvailable(timeSeriesSet, ratingCurveParameters);
            assert externalForecastTime == Long.MIN_VALUE || timeSeriesSet.getTimeSeriesType().hasExternalForecastTime();
            assert moduleInstanceDescriptor != null;

            this.timeSeriesSet = timeSeriesSet;
            this.ratingCurveParameters = ratingCurveParameters;
            this.chainageParameter = chainageParameter;
            this.moduleInstanceDescriptor = moduleInstanceDescriptor;
            this.moduleRunDescriptor = moduleRunDescriptor;
            this.simulatedHistoricalModuleRunDescriptor = simulatedHistoricalModuleRunDescriptor;
            this.singleSystemActivityDescriptor = singleSystemActivityDescriptor;
            this.storedViewPeriod = storedViewPeriod;
            this.irregularTimeStepStoredViewPeriod = irregularTimeStepStoredViewPeriod;
            this.lastAvailableCyclePeriod = lastAvailableCyclePeriod;
            this.viewPeriod = viewPeriod;
            this.externalForecastTime = externalForecastTime;
            this.expiryTime = expiryTime;
            this.synchLevel = synchLevel;
            this.displayUnitUsed = displayUnitUsed;
            this.localDatum = localDatum;
            this.fromArchive = fromArchive;
        }

        /**
         * Delegates to the typed overload after the identity, null and exact-class checks, so
         * subclasses never compare equal to a plain Shared.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null) return false;
            if (getClass() != o.getClass()) return false;
            return equals((Shared)o);
        }

        /**
         * Compares the primitive fields first because they are cheap, then every reference field
         * with equals. All reference fields are dereferenced on this side, so they must be
         * non-null.
         */
        public boolean equals(Shared s) {
            if (this == s) return true;
            if (s == null) return false;
            if (this.externalForecastTime != s.externalForecastTime)
                return false;
            if (this.expiryTime != s.expiryTime)
                return false;
            if (this.synchLevel != s.synchLevel)
                return false;
            if (this.displayUnitUsed != s.displayUnitUsed)
                return false;
            if (this.localDatum != s.localDatum)
                return false;
            if (this.fromArchive != s.fromArchive)
                return false;
            if (!this.timeSeriesSet.equals(s.timeSeriesSet))
                return false;
            if (!this.ratingCurveParameters.equals(s.ratingCurveParameters))
                return false;
            if (!this.chainageParameter.equals(s.chainageParameter))
                return false;
            if (!this.moduleInstanceDescriptor.equals(s.moduleInstanceDescriptor))
                return false;
            if (!this.moduleRunDescriptor.equals(s.moduleRunDescriptor))
                return false;
            if (!this.simulatedHistoricalModuleRunDescriptor.equals(s.simulatedHistoricalModuleRunDescriptor))
                return false;
            if (!this.singleSystemActivityDescriptor.equals(s.singleSystemActivityDescriptor))
                return false;
            if (!this.storedViewPeriod.equals(s.storedViewPeriod))
                return false;
            if (!this.irregularTimeStepStoredViewPeriod.equals(s.irregularTimeStepStoredViewPeriod))
                return false;
            if (!this.lastAvailableCyclePeriod.equals(s.lastAvailableCyclePeriod))
                return false;
            return this.viewPeriod.equals(s.viewPeriod);

        }

        /**
         * Used only by getInstance to test the cached record against a list of candidate values.
         * Unlike the typed equals, the chainage parameter and the three descriptors are compared
         * by identity. A record therefore counts as a match only when those are the very same
         * objects, while the set, rating curve parameters and periods may be equal copies.
         */
        public boolean equals(
            TimeSeriesSet timeSeriesSet,
            RatingCurveParameters ratingCurveParameters,
            Parameter chainageParameter,
            ModuleInstanceDescriptor moduleInstanceDescriptor,
            ModuleRunDescriptor moduleRunDescriptor,
            ModuleRunDescriptor simulatedHistoricalModuleRunDescriptor,
            SystemActivityDescriptor singleSystemActivityDescriptor,
            Period storedViewPeriod,
            Period irregularTimeStepStoredViewPeriod,
            Period lastAvailableCyclePeriod,
            Period viewPeriod,
            long externalForecastTime,
            long expiryTime,
            int synchLevel,
            boolean displayUnitUsed,
            boolean localDatum,
            boolean fromArchive) {
            if (externalForecastTime != this.externalForecastTime)
                return false;
            if (expiryTime != this.expiryTime)
                return false;
            if (synchLevel != this.synchLevel)
                return false;
            if (displayUnitUsed != this.displayUnitUsed)
                return false;
            if (localDatum != this.localDatum)
                return false;
            if (fromArchive != this.fromArchive)
                return false;
            if (!timeSeriesSet.equals(this.timeSeriesSet))
                return false;
            if (!ratingCurveParameters.equals(this.ratingCurveParameters))
                return false;
            if (chainageParameter != this.chainageParameter)
                return false;
            if (moduleInstanceDescriptor != this.moduleInstanceDescriptor)
                return false;
            if (moduleRunDescriptor != this.moduleRunDescriptor)
                return false;
            if (simulatedHistoricalModuleRunDescriptor != this.simulatedHistoricalModuleRunDescriptor)
                return false;
            if (singleSystemActivityDescriptor != this.singleSystemActivityDescriptor)
                return false;
            if (!storedViewPeriod.equals(this.storedViewPeriod))
                return false;
            if (!irregularTimeStepStoredViewPeriod.equals(this.irregularTimeStepStoredViewPeriod))
                return false;
            if (!lastAvailableCyclePeriod.equals(this.lastAvailableCyclePeriod))
                return false;
            return viewPeriod.equals(this.viewPeriod);
        }

        /**
         * Replaces the four periods and the external forecast time and keeps every other value.
         * Callers decide whether the stored period equals the view period, as
         * createHistoryDescriptor does.
         */
        public Shared createForPeriod(
            Period viewPeriod,
            Period storedViewPeriod,
            Period irregularTimeStepStoredViewPeriod,
            Period lastAvailableCyclePeriod,
            long externalForecastTime) {
            return Shared.getInstance(
                timeSeriesSet,
                ratingCurveParameters,
                chainageParameter,
                moduleInstanceDescriptor,
                moduleRunDescriptor,
                simulatedHistoricalModuleRunDescriptor,
                singleSystemActivityDescriptor,
                storedViewPeriod,
                irregularTimeStepStoredViewPeriod,
                lastAvailableCyclePeriod,
                viewPeriod,
                externalForecastTime,
                expiryTime,
                synchLevel,
                displayUnitUsed,
                localDatum,
                fromArchive);
        }

        /**
         * Changes only the archive flag. The header-level wrapper returns early when the flag is
         * unchanged.
         */
        public Shared createCopyDownloadFromArchive(boolean fromArchive) {
            return Shared.getInstance(
                timeSeriesSet,
                ratingCurveParameters,
                chainageParameter,
                moduleInstanceDescriptor,
                moduleRunDescriptor,
                simulatedHistoricalModuleRunDescriptor,
                singleSystemActivityDescriptor,
                storedViewPeriod,
                irregularTimeStepStoredViewPeriod,
                lastAvailableCyclePeriod,
                viewPeriod,
                externalForecastTime,
                expiryTime,
                synchLevel,
                displayUnitUsed,
                localDatum,
                fromArchive);
        }

        /**
         * Changes only the display-unit flag. The header-level wrapper checks that a conversion
         * exists before asking for true.
         */
        public Shared createCopyNewDisplayUnitsUsed(boolean displayUnitUsed) {
            return Shared.getInstance(
                timeSeriesSet,
                ratingCurveParameters,
                chainageParameter,
                moduleInstanceDescriptor,
                moduleRunDescriptor,
                simulatedHistoricalModuleRunDescriptor,
                singleSystemActivityDescriptor,
                storedViewPeriod,
                irregularTimeStepStoredViewPeriod,
                lastAvailableCyclePeriod,
                viewPeriod,
                externalForecastTime,
                expiryTime,
                synchLevel,
                displayUnitUsed,
                localDatum,
                fromArchive);
        }

        /**
         * Changes only the local-datum flag.
         */
        public Shared createCopyNewLocalDatum(boolean localDatum) {
            return Shared.getInstance(
                timeSeriesSet,
                ratingCurveParameters,
                chainageParameter,
                moduleInstanceDescriptor,
                moduleRunDescriptor,
                simulatedHistoricalModuleRunDescriptor,
                singleSystemActivityDescriptor,
                storedViewPeriod,
                irregularTimeStepStoredViewPeriod,
                lastAvailableCyclePeriod,
                viewPeriod,
                externalForecastTime,
                expiryTime,
                synchLevel,
                displayUnitUsed,
                localDatum,
                fromArchive);
        }

        /**
         * Swaps the time series set and recomputes the display-unit flag against it. The flag
         * stays on only if it was on and the new set still offers a conversion with the same
         * rating curve parameters. Example: a header in display units switched to a set with no
         * conversion comes back with storage units rather than breaking the assertion in the
         * constructor.
         */
        public Shared createCopyNewTimeSeriesSet(TimeSeriesSet timeSeriesSet) {
            boolean displayUnitUsed = this.displayUnitUsed && TimeSeriesViewUtils.isDisplayUnitConversionAvailable(timeSeriesSet, ratingCurveParameters);
            return Shared.getInstance(
                timeSeriesSet,
                ratingCurveParameters,
                chainageParameter,
                moduleInstanceDescriptor,
                moduleRunDescriptor,
                simulatedHistoricalModuleRunDescriptor,
                singleSystemActivityDescriptor,
                storedViewPeriod,
                irregularTimeStepStoredViewPeriod,
                lastAvailableCyclePeriod,
                viewPeriod,
                externalForecastTime,
                expiryTime,
                synchLevel,
                displayUnitUsed,
                localDatum,
                fromArchive);
        }

        /**
         * Changes only the system activity descriptor.
         */
        public Shared createCopyNewSingleSystemActivityDescriptor(SystemActivityDescriptor singleSystemActivityDescriptor) {
            return Shared.getInstance(
                timeSeriesSet,
                ratingCurveParameters,
                chainageParameter,
                moduleInstanceDescriptor,
                moduleRunDescriptor,
                simulatedHistoricalModuleRunDescriptor,
                singleSystemActivityDescriptor,
                storedViewPeriod,
                irregularTimeStepStoredViewPeriod,
                lastAvailableCyclePeriod,
                viewPeriod,
                externalForecastTime,
                expiryTime,
                synchLevel,
                displayUnitUsed,
                localDatum,
                fromArchive);
        }

        /**
         * Changes only the external forecast time; the constructor assertion still requires a
         * matching time series type.
         */
        public Shared createCopyNewExternalForecastTime(long externalForecastTime) {
            return Shared.getInstance(
                timeSeriesSet,
                ratingCurveParameters,
                chainageParameter,
                moduleInstanceDescriptor,
                moduleRunDescriptor,
                simulatedHistoricalModuleRunDescriptor,
                singleSystemActivityDescriptor,
                storedViewPeriod,
                irregularTimeStepStoredViewPeriod,
                lastAvailableCyclePeriod,
                viewPeriod,
                externalForecastTime,
                expiryTime,
                synchLevel,
                displayUnitUsed,
                localDatum,
                fromArchive);
        }

        /**
         * Changes only the module run descriptor.
         */
        public Shared createCopyNewModuleRunDescriptor(ModuleRunDescriptor moduleRunDescriptor) {
            return Shared.getInstance(
                timeSeriesSet,
                ratingCurveParameters,
                chainageParameter,
                moduleInstanceDescriptor,
                moduleRunDescriptor,
                simulatedHistoricalModuleRunDescriptor,
                singleSystemActivityDescriptor,
                storedViewPeriod,
                irregularTimeStepStoredViewPeriod,
                lastAvailableCyclePeriod,
                viewPeriod,
                externalForecastTime,
                expiryTime,
                synchLevel,
                displayUnitUsed,
                localDatum,
                fromArchive);
        }

        /**
         * Sets view period, expiry time, synch level and set together. The view period is also
         * passed as the stored view period, so the two always match in the result, while the
         * irregular and last-cycle periods are kept.
         */
        public Shared createCopyNewPeriodExpiryTimeSynchLevelAndTimeSeriesSet(
            Period viewPeriod,
            long expiryTime,
            int synchLevel,
            TimeSeriesSet timeSeriesSet) {
            return Shared.getInstance(
                timeSeriesSet,
                ratingCurveParameters,
                chainageParameter,
                moduleInstanceDescriptor,
                moduleRunDescriptor,
                simulatedHistoricalModuleRunDescriptor,
                singleSystemActivityDescriptor,
                viewPeriod,
                irregularTimeStepStoredViewPeriod,
                lastAvailableCyclePeriod,
                viewPeriod,
                externalForecastTime,
                expiryTime,
                synchLevel,
                displayUnitUsed,
                localDatum,
                fromArchive);
        }

        /**
         * Folds each field with the usual multiply-by-31 scheme, with each long split into its two
         * 32-bit halves by xor. The archive flag is left out, which still keeps the hash
         * consistent with equals, since equal records also agree on the fields that are hashed.
         */
        @Override
        public int hashCode() {
            int result = timeSeriesSet.hashCode();
            result = 31 * result + ratingCurveParameters.hashCode();
            result = 31 * result + chainageParameter.hashCode();
            result = 31 * result + moduleInstanceDescriptor.hashCode();
            result = 31 * result + moduleRunDescriptor.hashCode();
            result = 31 * result + simulatedHistoricalModuleRunDescriptor.hashCode();
            result = 31 * result + singleSystemActivityDescriptor.hashCode();
            result = 31 * result + storedViewPeriod.hashCode();
            result = 31 * result + irregularTimeStepStoredViewPeriod.hashCode();
            result = 31 * result + lastAvailableCyclePeriod.hashCode();
            result = 31 * result + viewPeriod.hashCode();
            result = 31 * result + (int)(externalForecastTime ^ (externalForecastTime >>> 32));
            result = 31 * result + (int)(expiryTime ^ (expiryTime >>> 32));
            result = 31 * result + synchLevel;
            result = 31 * result + (displayUnitUsed ? 1 : 0);
            result = 31 * result + (localDatum ? 1 : 0);
            return result;
        }

        /**
         * Returns the cached record when it matches every argument, otherwise builds a new one and
         * makes it the cached record. Example: two headers for the same set created back to back
         * with identical settings get the same Shared. A third with a different view period gets a
         * new one and evicts the first from the cache.
         */
        private static Shared getInstance(TimeSeriesSet timeSeriesSet,
            RatingCurveParameters ratingCurveParameters,
            Parameter chainageParameter,
            ModuleInstanceDescriptor moduleInstanceDescriptor,
            ModuleRunDescriptor moduleRunDescriptor,
            ModuleRunDescriptor simulatedHistoricalModuleRunDescriptor,
            SystemActivityDescriptor singleSystemActivityDescriptor,
            Period storedViewPeriod,
            Period irregularTimeStepStoredViewPeriod,
            Period lastAvailableCyclePeriod, Period viewPeriod,
            long externalForecastTime,
            long expiryTime,
            int synchLevel,
            boolean displayUnitUsed,
            boolean localDatum,
            boolean fromArchive) {
            // The static field is read once so the match test and the returned value refer to the
            // same object even if another call replaces the cache meanwhile.
            final Shared l = lastInstance;
            // The identity test on the time series set rejects most mismatches before the full
            // field comparison runs.
            if (l != null && l.timeSeriesSet == timeSeriesSet && l.equals(
                timeSeriesSet,
                ratingCurveParameters,
                chainageParameter,
                moduleInstanceDescriptor,
                moduleRunDescriptor,
                simulatedHistoricalModuleRunDescriptor,
                singleSystemActivityDescriptor,
                storedViewPeriod,
                irregularTimeStepStoredViewPeriod,
                lastAvailableCyclePeriod, viewPeriod, externalForecastTime, expiryTime, synchLevel, displayUnitUsed, localDatum, fromArchive)) return l;
            final Shared s = new Shared(
                timeSeriesSet,
                ratingCurveParameters,
                chainageParameter,
                moduleInstanceDescriptor,
                moduleRunDescriptor,
                simulatedHistoricalModuleRunDescriptor,
                singleSystemActivityDescriptor,
                storedViewPeriod,
                irregularTimeStepStoredViewPeriod,
                lastAvailableCyclePeriod,
                viewPeriod,
                externalForecastTime,
                expiryTime,
                synchLevel,
                displayUnitUsed,
                localDatum,
                fromArchive);
            // The newly built record becomes the cached one regardless of how long the previous
            // one was in use.
            lastInstance = s;
            return s;
        }
    }

    /**
     * Possibly the same object as in many other headers; it is never changed after construction,
     * and any change goes through a new record.
     */
    private final Shared s;
    /**
     * Not final and only assigned by the principal constructor; the private constructors leave it
     * at the default 0.
     */
    private long systemTime;

    public final TimeSeriesSet getTimeSeriesSet() {
        return s.timeSeriesSet;
    }

    public final Location getLocation() {
        return location;
    }

    /**
     * Uses equals on the location, whereas locationAndParameterEquals below compares both location
     * and parameter by identity.
     */
    public final boolean locationEquals(Location location) {
        return this.location.equals(location);
    }

    public final boolean locationAndParameterEquals(Location location, Parameter parameter) {
        return this.location == location && getParameter() == parameter;
    }

    public final Location getOriginalLocation() {
        return originalLocation;
    }

    public final Parameter getParameter() {
        return s.timeSeriesSet.getParameter();
    }

    public TimeSeriesType getTimeSeriesType() {
        return s.timeSeriesSet.getTimeSeriesType();
    }

    public final boolean parameterEquals(Parameter parameter) {
        return s.timeSeriesSet.parameterEquals(parameter);
    }

    public final Parameters getDomainParameters() {
        return s.timeSeriesSet.getDomainParameters();
    }

    public final Parameter getChainageParameter() {
        return s.chainageParameter;
    }

    public final Parameter getRatingCurveStageParameter() {
        return s.ratingCurveParameters.getRatingCurveStageParameter();
    }

    public boolean hasDatumParameter() {
        return TimeSeriesViewUtils.hasDatumParameter(s.timeSeriesSet, s.ratingCurveParameters);
    }

    public final Parameter getRatingCurveDischargeParameter() {
        return s.ratingCurveParameters.getRatingCurveDischargeParameter();
    }

    public QualifierSet getQualifierSet() {
        return s.timeSeriesSet.getQualifierSet();
    }

    /**
     * Returns the id of the set's qualifier set.
     */
    public CharSequence getQualifierSetId() {
        return s.timeSeriesSet.getQualifierSet().getId();
    }

    public final long getExternalForecastTime() {
        return s.externalForecastTime;
    }

    /**
     * Long.MIN_VALUE unless the type is simulated and a module run is attached. In that case it
     * returns the time0 of the run's task run.
     */
    public final long getSimulatedForecastTime() {
        if (!s.timeSeriesSet.getTimeSeriesType().isSimulated())
            return Long.MIN_VALUE;
        if (s.moduleRunDescriptor == ModuleRunDescriptor.NONE)
            return Long.MIN_VALUE;
        return s.moduleRunDescriptor.getTaskRunDescriptor().getTime0();
    }

    @Override
    public final String getLocationId() {
        return location.getId();
    }

    @Override
    public final boolean locationIdEquals(String id) {
        return TextUtils.equals(getLocationId(), id);
    }

    @Override
    public final String getLocationName() {
        return location.getName();
    }

    @Override
    public final String getLocationDescription() {
        return location.getDescription();
    }

    /**
     * Chooses the geometry in a fixed order. Vertical profiles, whether configured by
     * post-processing or built on the fly, have none. On-the-fly longitudinal profiles use the
     * point geometry of all the set's locations at systemTime. Otherwise the location's default
     * geometry for the set's value type is used. If that is null, the parent location's geometry
     * is tried, and null is returned when there is no parent.
     */
    @Override
    public final Geometry getGeometry() {
        if (getTimeSeriesSet().getCoveragePostProcessing().getType() == TimeSeriesPostProcessingType.VERTICAL_PROFILE)
            return null;
        if (getTimeSeriesSet().isOnThyFlyVerticalProfile())
            return null;

        if (getTimeSeriesSet().isOnTheFlyLongitudinalProfile())
            return getTimeSeriesSet().getLocations(Period.ANY_TIME).getPointsGeometry(systemTime);

        Location location = this.location;
        Geometry geometry = location.getDefaultGeometry(s.timeSeriesSet.getValueType(), systemTime);
        if (geometry != null)
            return geometry;

        Location parentLocation = location.getParentLocation();
        if (parentLocation == Location.NONE)
            return null;

        return parentLocation.getDefaultGeometry(s.timeSeriesSet.getValueType(), systemTime);
    }

    /**
     * Reads the Z coordinate of the location's geo point, so the location must have one.
     */
    @Override
    public double getHeight() {
        //noinspection ConstantConditions
        return location.getGeoPoint().getZ();
    }

    @Override
    public double getLayerSigmaCoordinate() {
        return location.getLayerSigmaCoordinate();
    }

    /**
     * Resolves the parameter through the time series set, so the id changes with
     * createCopyNewParameter or createForParameter copies.
     */
    @Override
    public final String getParameterId() {
        return getParameter().getId();
    }

    @Override
    public String getParameterName() {
        return s.timeSeriesSet.getParameter().getName();
    }

    @Override
    public String getParameterDescription() {
        return s.timeSeriesSet.getParameter().getDescription();
    }

    @Override
    public final boolean parameterIdEquals(String id) {
        return TextUtils.equals(getParameterId(), id);
    }

    @Override
    public int getDomainParameterCount() {
        return s.timeSeriesSet.getDomainParameters().size();
    }

    /**
     * Index is passed straight to the domain parameter list, so it must be below
     * getDomainParameterCount.
     */
    @Override
    public String getDomainParameterId(int index) {
        return s.timeSeriesSet.getDomainParameters().get(index).getId();
    }

    @Override
    public String getDomainParameterName(int index) {
        return s.timeSeriesSet.getDomainParameters().get(index).getName();
    }

    @Override
    public int getQualifierCount() {
        return s.timeSeriesSet.getQualifierSet().size();
    }

    /**
     * Index must be below getQualifierCount.
     */
    @Override
    public String getQualifierId(int index) {
        return s.timeSeriesSet.getQualifierSet().get(index).getId();
    }

    @Override
    public final ParameterType getParameterType() {
        return s.timeSeriesSet.getParameter().getGroup().getParameterType();
    }

    @Override
    public StandardName getStandardName() {
        return s.timeSeriesSet.getParameter().getStandardName();
    }

    @Override
    public StandardName getDomainStandardName(int index) {
        return s.timeSeriesSet.getDomainParameters().get(index).getStandardName();
    }

    @Override
    public StandardNameModifier getStandardNameModifier() {
        return s.timeSeriesSet.getParameter().getStandardNameModifier();
    }

    @Override
    public StandardNameModifier getDomainStandardModifier(int index) {
        return s.timeSeriesSet.getDomainParameters().get(index).getStandardNameModifier();
    }

    @Override
    public VerticalPositiveDirection getDomainVerticalPositiveDirection(int index) {
        return s.timeSeriesSet.getDomainParameters().get(index).getVerticalPositiveDirection();
    }

    @Override
    public CellMethod getCellMethod() {
        return s.timeSeriesSet.getParameter().getCellMethod();
    }

    /**
     * Reports the display unit when the header is in display units and the stored unit otherwise.
     * The domain, chainage and rating-curve unit getters below apply the same rule to their own
     * parameter groups.
     */
    @Override
    public final String getUnit() {
        ParameterGroup parameterGroup = s.timeSeriesSet.getParameter().getGroup();
        return s.displayUnitUsed ? parameterGroup.getDisplayUnit() : parameterGroup.getUnit();
    }

    @Override
    public String getDomainUnit(int index) {
        ParameterGroup parameterGroup = s.timeSeriesSet.getDomainParameters().get(index).getGroup();
        return s.displayUnitUsed ? parameterGroup.getDisplayUnit() : parameterGroup.getUnit();
    }

    @Override
    public String getChainageUnit() {
        ParameterGroup parameterGroup = s.chainageParameter.getGroup();
        return s.displayUnitUsed ? parameterGroup.getDisplayUnit() : parameterGroup.getUnit();
    }

    @Override
    public String getRatingCurveStageUnit() {
        ParameterGroup parameterGroup = s.ratingCurveParameters.getRatingCurveStageParameter().getGroup();
        return s.displayUnitUsed ? parameterGroup.getDisplayUnit() : parameterGroup.getUnit();
    }

    @Override
    public String getRatingCurveDischargeUnit() {
        ParameterGroup parameterGroup = s.ratingCurveParameters.getRatingCurveDischargeParameter().getGroup();
        return s.displayUnitUsed ? parameterGroup.getDisplayUnit() : parameterGroup.getUnit();
    }

    @Override
    public final TimeStep getTimeStep() {
        return s.timeSeriesSet.getTimeStep();
    }

    @Override
    public RelativePeriod getAggregationPeriod() {
        return s.timeSeriesSet.getAggregationPeriod();
    }

    /**
     * Aggregation length in milliseconds as given by the time series set; threshold values are
     * looked up with this length.
     */
    public long getAggregationMillis() {
        return s.timeSeriesSet.getAggregationMillis();
    }

    @Override
    public final String getEnsembleId() {
        return ensembleMember.getEnsembleId();
    }

    @Override
    public final String getEnsembleMemberId() {
        return ensembleMember.getId();
    }

    @Override
    public final int getEnsembleMemberIndex() {
        // Integer id of the ensemble member.
        return ensembleMember.getIntId();
    }

    @Override
    public Properties getAttributes() {
        // This header carries no extra attributes.
        return Properties.NONE;
    }

    /**
     * Checks the time series type in order. External historical and event series have no forecast
     * time and return Long.MIN_VALUE. Types with an external forecast time return that value.
     * Otherwise the run's task run time0 is used, or Long.MIN_VALUE when no run is attached.
     */
    @Override
    public final long getForecastTime() {
        TimeSeriesType timeSeriesType = s.timeSeriesSet.getTimeSeriesType();
        if (timeSeriesType.isExternalHistoricalOrEvent())
            return Long.MIN_VALUE;
        if (timeSeriesType.hasExternalForecastTime())
            return s.externalForecastTime;
        if (s.moduleRunDescriptor == ModuleRunDescriptor.NONE)
            return Long.MIN_VALUE;
        return s.moduleRunDescriptor.getTaskRunDescriptor().getTime0();
    }

    /**
     * Same rule as getForecastTime for historical and event series and for a missing run, but it
     * returns the dispatch time of the task run. External forecast times are not consulted.
     */
    @Override
    public final long getForecastCreationTime() {
        if (s.timeSeriesSet.getTimeSeriesType().isExternalHistoricalOrEvent())
            return Long.MIN_VALUE;
        if (s.moduleRunDescriptor == ModuleRunDescriptor.NONE)
            return Long.MIN_VALUE;
        return s.moduleRunDescriptor.getTaskRunDescriptor().getDispatchTime();
    }

    @Override
    public final long getCreationTime() {
        return creationTime;
    }

    /**
     * Long.MIN_VALUE when no run is attached, else the approved time of the task run; the type is
     * not checked.
     */
    @Override
    public final long getApprovedTime() {
        if (s.moduleRunDescriptor == ModuleRunDescriptor.NONE)
            return Long.MIN_VALUE;
        return s.moduleRunDescriptor.getTaskRunDescriptor().getApprovedTime();
    }

    /**
     * Without limits, or when the limits yield NaN for this parameter, location and time, the
     * lower hard bound is negative infinity, so no value fails it. Qualifier index 0 is always
     * passed.
     */
    @Override
    public float getValidationHardMin(long time) {
        if (extremeValuesValidationLimits == null)
            return Float.NEGATIVE_INFINITY;

        Parameter parameter = getParameter();
        // todo we need to set correct qualifier, now only single valued time series are working for synchronize observation

        final float v = extremeValuesValidationLimits.getHardMin(0, parameter, location, time);
        return Float.isNaN(v) ? Float.NEGATIVE_INFINITY : v;
    }

    /**
     * Upper hard bound; missing limits or a NaN result give positive infinity.
     */
    @Override
    public float getValidationHardMax(long time) {
        if (extremeValuesValidationLimits == null)
            return Float.POSITIVE_INFINITY;
        Parameter parameter = getParameter();
        // todo we need to set correct qualifier, now only single valued time series are working for synchronize observation
        final float v = extremeValuesValidationLimits.getHardMax(0, parameter, location, time);
        return Float.isNaN(v) ? Float.POSITIVE_INFINITY : v;
    }

    /**
     * Lower soft bound, with the same negative-infinity fallback as the hard bound.
     */
    @Override
    public float getValidationSoftMin(long time) {
        if (extremeValuesValidationLimits == null)
            return Float.NEGATIVE_INFINITY;
        Parameter parameter = getParameter();
        // todo we need to set correct qualifier, now only single valued time series are working for synchronize observation
        final float v = extremeValuesValidationLimits.getSoftMin(0, parameter, location, time);
        return Float.isNaN(v) ? Float.NEGATIVE_INFINITY : v;
    }

    /**
     * Upper soft bound, with the same positive-infinity fallback as the hard bound.
     */
    @Override
    public float getValidationSoftMax(long time) {
        if (extremeValuesValidationLimits == null)
            return Float.POSITIVE_INFINITY;
        Parameter parameter = getParameter();
        // todo we need to set correct qualifier, now only single valued time series are working for synchronize observation
        final float v = extremeValuesValidationLimits.getSoftMax(0, parameter, location, time);
        return Float.isNaN(v) ? Float.POSITIVE_INFINITY : v;
    }

    /**
     * 0 when no threshold value set is attached, which keeps callers from indexing into a null
     * set.
     */
    @Override
    public int getHighLevelThresholdCount() {
        return thresholdValueSet == null ? 0 : thresholdValueSet.getLevelThresholdValuesCount();
    }

    /**
     * Builds a new adapter on every call. The threshold value, its level threshold and its groups
     * are read once when the adapter is created, so the threshold value set must be non-null and
     * the index valid at that moment. Later changes to the header's threshold set do not affect an
     * existing adapter, but the value conversion reads the header's Shared on each call.
     */
    @Override
    public Threshold getHighLevelThreshold(final int index) {
        return new Threshold() {
            final LevelThresholdValue levelThresholdValue = thresholdValueSet.getLevelThresholdValue(index);
            final LevelThreshold threshold = levelThresholdValue.getLevelThreshold();
            final ThresholdGroup[] thresholdGroups = getThresholdGroups(thresholdValueSet.getLevelThresholdValue(index).getLevelThreshold());

            @Override
            public String getId() {
                return threshold.getId();
            }

            @Override
            public String getName() {
                return threshold.getName();
            }

            @Override
            public float getValue() {
                // The threshold value depends on the series' aggregation length. When the header
                // is in display units it is converted with the parameter group's display-unit
                // conversion, so it can be compared with values reported in getUnit.
                long aggregationMillis = s.timeSeriesSet.getAggregationMillis();
                float value = levelThresholdValue.getValue(aggregationMillis);
                return s.displayUnitUsed ? s.timeSeriesSet.getParameter().getGroup().getDisplayUnitConversion().convert(value) : value;
            }

            @Override
            public String getLabel() {
                return levelThresholdValue.getLabel();
            }

            @Override
            public int getGroupCount() {
                return thresholdGroups.length;
            }

            @Override
            public String getGroupId(int index) {
                return thresholdGroups[index].getId();
            }

            @Override
            public String getGroupName(int index) {
                return thresholdGroups[index].getName();
            }
        };
    }

    /**
     * Keeps only the applicable groups of the current threshold value set that contain the given
     * threshold. The fully qualified type distinguishes the configuration threshold from the
     * Threshold adapter type returned above.
     */
    private ThresholdGroup[] getThresholdGroups(final nl.ixvodex.fews.system.data.config.region.Threshold threshold) {
        return ThresholdGroup.clasz.newArrayFromWhere(thresholdValueSet.getApplicableThresholdGroups(), group -> group.contains(threshold));
    }

    /**
     * Returns the same instance, so changes made later through the setters on either reference
     * affect both.
     */
    @Override
    public TimeSeriesHeader clone() {
        return this;
    }

    public final long getExpiryTime() {
        return s.expiryTime;
    }

    public int getSynchLevel() {
        return s.synchLevel;
    }

    public ModuleInstanceDescriptor getModuleInstanceDescriptor() {
        return s.moduleInstanceDescriptor;
    }

    public SystemActivityDescriptor getSingleSystemActivityDescriptor() {
        return s.singleSystemActivityDescriptor;
    }

    /**
     * Dereferences the module run descriptor, so callers get whatever task run NONE reports when
     * no run is attached.
     */
    public final TaskRunDescriptor getTaskRunDescriptor() {
        return s.moduleRunDescriptor.getTaskRunDescriptor();
    }

    public final EnsembleMember getEnsembleMember() {
        return ensembleMember;
    }

    public final Period getStoredViewPeriod() {
        return s.storedViewPeriod;
    }

    public Period getLastAvailableCyclePeriod() {
        return s.lastAvailableCyclePeriod;
    }

    public Period getIrregularTimeStepStoredViewPeriod() {
        return s.irregularTimeStepStoredViewPeriod;
    }


    public boolean isDisplayUnitUsed() {
        return s.displayUnitUsed;
    }

    @Override
    public String getCustomLabelExtension() {
        return customLabelExtension;
    }

    public boolean isDownloadedFromArchive() {
        return s.fromArchive;
    }

    /**
     * Returns true if water level parameters contain datum and they are converted to local level.
     */
    public boolean isLocalDatum() {
        return s.localDatum;
    }

    public final Period getViewPeriod() {
        return s.viewPeriod;
    }


    /**
     * Compares the hashes before the class, because the cached hash makes unequal headers cheap to
     * reject.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (hashCode() != o.hashCode())
            return false;
        if (getClass() != o.getClass())
            return false;
        return equals((FewsTimeSeriesHeader)o);
    }

    /**
     * Compares ensemble member, original location, location, external forecast time, module run,
     * label extension and time series set. Everything hashCode uses appears here, so equal headers
     * always hash alike. Periods, units, module instance and the other Shared values do not affect
     * equality.
     */
    public boolean equals(FewsTimeSeriesHeader o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (getClass() != o.getClass())
            return false;
        if (hashCode() != o.hashCode())
            return false;
        if(!this.ensembleMember.equals(o.ensembleMember))
            return false;
        if (!this.originalLocation.equals(o.originalLocation))
            return false;
        if (!this.location.equals(o.location))
            return false;
        if (this.s.externalForecastTime != o.s.externalForecastTime)
            return false;
        if (!this.s.moduleRunDescriptor.equals(o.s.moduleRunDescriptor))
            return false;
        if (!Objects.equals(this.customLabelExtension, o.customLabelExtension))
            return false;
        return s.timeSeriesSet.equals(o.s.timeSeriesSet);
    }

    /**
     * Matches on the storage key: location, module instance, ensemble member and the set's key
     * comparison, which ignores location and ensemble member. Module run and forecast time are not
     * compared, so different runs of the same series count as equal keys.
     */
    public boolean keyEquals(FewsTimeSeriesHeader o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (getClass() != o.getClass())
            return false;
        if (!this.location.equals(o.location))
            return false;
        if (!this.s.moduleInstanceDescriptor.equals(o.s.moduleInstanceDescriptor))
            return false;
        if (!ensembleMember.equals(o.ensembleMember))
            return false;
        return s.timeSeriesSet.keyEqualsIgnoreLocationAndEnsembleMember(o.s.timeSeriesSet);
    }

    /**
     * Ignores location, module run and external forecast time. The ensemble member is compared by
     * identity here, unlike the other comparisons.
     */
    public boolean timeSeriesEqualsIgnoreLocationAndForecast(FewsTimeSeriesHeader o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (getClass() != o.getClass())
            return false;
        if (!this.s.moduleInstanceDescriptor.equals(o.s.moduleInstanceDescriptor))
            return false;
        if (this.ensembleMember != o.ensembleMember)
            return false;
        return s.timeSeriesSet.timeSeriesEqualsIgnoreLocationAndEnsembleMember(o.s.timeSeriesSet);
    }

    /**
     * Like timeSeriesEqualsIgnoreLocationAndForecast but also requires the same module run and
     * external forecast time. The module instance and run are compared by identity and the
     * location is ignored.
     */
    public boolean timeSeriesEquals(FewsTimeSeriesHeader o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (getClass() != o.getClass())
            return false;
        if (this.s.moduleInstanceDescriptor != o.s.moduleInstanceDescriptor)
            return false;
        if (!this.ensembleMember.equals(o.ensembleMember))
            return false;
        if (this.s.moduleRunDescriptor != o.s.moduleRunDescriptor)
            return false;
        if (this.s.externalForecastTime != o.s.externalForecastTime)
            return false;
        return s.timeSeriesSet.timeSeriesEqualsIgnoreLocationAndEnsembleMember(o.s.timeSeriesSet);
    }

    /**
     * Combines the set, original location, module run and ensemble member, caching the result. A
     * computed 0 is stored as 1 so it is not taken as "not computed" and recomputed on every call.
     */
    @Override
    public int hashCode() {
        int result = cachedHashCode;
        if (result != 0)
            return result;
        result = s.timeSeriesSet.hashCode();
        result = 31 * result + originalLocation.hashCode();
        result = 31 * result + s.moduleRunDescriptor.hashCode();
        result = 31 * result + ensembleMember.hashCode();
        if (result == 0)
            result = 1;
        cachedHashCode = result;
        return result;
    }

    /**
     * Parameter short name and location name separated by a space.
     */
    public final String getCaption() {
        return s.timeSeriesSet.getParameter().getShortName() + " " + location.getName();
    }

    /**
     * Builds up to eight parts separated by spaces. The location id comes first, followed by the
     * original location id in parentheses when the set uses a location relation. Then come the
     * parameter id and the unit in parentheses when there is one. The qualifier set, aggregation
     * period and module instance appear only when set, the time step always, and the ensemble
     * member only when it is not the main member.
     */
    @Override
    public String toString() {
        List<Object> objects = new ArrayList<Object>(7);
        if (s.timeSeriesSet.getLocationRelation() == LocationRelation.NONE)
            objects.add(getLocationId());
        else
            objects.add(getLocationId() + " (" + originalLocation.getId() + ")");
        objects.add(getParameterId());
        if (getUnit() != null)
            objects.add("(" + getUnit() + ")");
        if (getQualifierSet() != QualifierSet.NONE)
            objects.add(getQualifierSet());
        objects.add(getTimeStep());
        if (getAggregationPeriod() != RelativePeriod.NEVER)
            objects.add(getAggregationPeriod());
        if (s.moduleInstanceDescriptor != null)
            objects.add(s.moduleInstanceDescriptor);
        if (ensembleMember != EnsembleMember.MAIN)
            objects.add(ensembleMember);
        return TextUtils.join(objects, ' ', (char)0);
    }

    /**
     * Copy for reading history. The stored view period is set to the given view period and the
     * last available cycle period to NEVER, while resolved groups and per-series fields are
     * carried over.
     */
    public final FewsTimeSeriesHeader createHistoryDescriptor(
        Period viewPeriod,
        Period irregularTimeStepStoredViewPeriod,
        long externalForecastTime) {
        return new FewsTimeSeriesHeader(
            resolvedTimeSeriesGroupsVersion,
            resolvedTimeSeriesGroups,
            location,
            originalLocation,
            ensembleMember,
            thresholdValueSet,
            s.createForPeriod(viewPeriod, viewPeriod, irregularTimeStepStoredViewPeriod, Period.NEVER, externalForecastTime));
    }

    /**
     * Returns null for a header without location. Otherwise it prefers the resolved group and
     * falls back to an unresolved group built from this header.
     */
    public final TimeSeriesGroup getTimeSeriesGroup() {
        if (location == Location.NONE)
            return null;
        TimeSeriesGroup resolvedTimeSeriesGroup = getResolvedTimeSeriesGroup();
        if (resolvedTimeSeriesGroup != null)
            return resolvedTimeSeriesGroup;
        return TimeSeriesGroup.createUnresolvedTimeSeriesGroup(this);
    }

    /**
     * Picks the main group for the current set from the last resolution; the version number is not
     * checked here.
     */
    public final TimeSeriesGroup getResolvedTimeSeriesGroup() {
        return TimeSeriesViewUtils.getMainTimeSeriesGroup(resolvedTimeSeriesGroups, s.timeSeriesSet);
    }

    public final int getResolvedTimeSeriesGroupsVersion() {
        return resolvedTimeSeriesGroupsVersion;
    }

    public final TimeSeriesGroup getResolvedTimeSeriesGroups() {
        return resolvedTimeSeriesGroups;
    }

    /**
     * This method is called to force an update of the resolved time series group.
     */
    void resetResolvedTimeSeriesGroupsVersion() {
        // With the version back at -1, the next setResolvedTimeSeriesGroup call accepts any other
        // version, and the old groups stay visible until then.
        this.resolvedTimeSeriesGroupsVersion = -1;
    }

    /**
     * Note that the TimeSeriesGroup should be resolved correctly.
     */
    public final void setResolvedTimeSeriesGroup(int version, TimeSeriesGroup resolvedTimeSeriesGroups) {
        // The version must differ from the current one, and the groups must report themselves
        // resolved; otherwise Arguments rejects the call and nothing is changed.
        Arguments.require.notEquals(resolvedTimeSeriesGroupsVersion, version).isTrue(TimeSeriesGroup::isResolved, resolvedTimeSeriesGroups);
        this.resolvedTimeSeriesGroupsVersion = version;
        this.resolvedTimeSeriesGroups = resolvedTimeSeriesGroups;
    }

    public final ModuleRunDescriptor getModuleRunDescriptor() {
        return s.moduleRunDescriptor;
    }

    public ModuleRunDescriptor getSimulatedHistoricalModuleRunDescriptor() {
        return s.simulatedHistoricalModuleRunDescriptor;
    }

    /**
     * True when the view period is NEVER, or when a simulated series has no module run to store it
     * under.
     */
    public final boolean isNeverStored() {
        if (s.viewPeriod == Period.NEVER)
            return true;
        return s.timeSeriesSet.getTimeSeriesType().isSimulated()
            && s.moduleRunDescriptor == ModuleRunDescriptor.NONE;
    }

    /**
     * Returns this when the period is unchanged. Otherwise the stored and irregular stored periods
     * are the view period passed through shiftToPast with the delay of the set's read
     * transformation. Last cycle period and external forecast time are kept.
     */
    public final FewsTimeSeriesHeader createCopyNewViewPeriod(Period period) {
        Arguments.require.notNull(period);
        if (s.viewPeriod.equals(period))
            return this;

        Period period1 = period.shiftToPast(s.timeSeriesSet.getReadTransformation().getDelayMillis());
        return new FewsTimeSeriesHeader(resolvedTimeSeriesGroupsVersion, resolvedTimeSeriesGroups, location, originalLocation, ensembleMember, thresholdValueSet, s.createForPeriod(period, period1, period1, s.lastAvailableCyclePeriod, s.externalForecastTime));
    }

    /**
     * Takes all three periods from the caller with no unchanged-period shortcut, so a new header
     * is always returned.
     */
    public final FewsTimeSeriesHeader createCopyNewViewPeriod(
        Period viewPeriod,
        Period storedViewPeriod,
        Period irregularTimeStepStoredViewPeriod) {
        Arguments.require.notNull(viewPeriod);
        return new FewsTimeSeriesHeader(resolvedTimeSeriesGroupsVersion, resolvedTimeSeriesGroups, location, originalLocation, ensembleMember, thresholdValueSet, s.createForPeriod(viewPeriod, storedViewPeriod, irregularTimeStepStoredViewPeriod, s.lastAvailableCyclePeriod, s.externalForecastTime));
    }

    /**
     * Returns this when the flag already matches, avoiding a new header and a Shared lookup.
     */
    public final FewsTimeSeriesHeader createCopyForDownloadFromArchive(boolean fromArchive) {
        if (s.fromArchive == fromArchive)
            return this;
        return new FewsTimeSeriesHeader(
            resolvedTimeSeriesGroupsVersion,
            resolvedTimeSeriesGroups,
            location,
            originalLocation,
            ensembleMember,
            thresholdValueSet,
            s.createCopyDownloadFromArchive(fromArchive));
    }

    /**
     * Returns this when the label is unchanged; the Shared record itself is reused as is.
     */
    public final FewsTimeSeriesHeader createCopyNewCustomLabel(String customLabelExtension) {
        if (TextUtils.equals(customLabelExtension, this.customLabelExtension))
            return this;
        return new FewsTimeSeriesHeader(
            resolvedTimeSeriesGroupsVersion,
            resolvedTimeSeriesGroups,
            location,
            originalLocation,
            ensembleMember,
            thresholdValueSet,
            customLabelExtension,
            s);
    }

    /**
     * Returns this when the flag already matches. Switching display units on is refused when no
     * conversion exists for the set and rating curve parameters.
     */
    public final FewsTimeSeriesHeader createCopyNewDisplayUnitsUsed(boolean displayUnitsUsed) {
        if (s.displayUnitUsed == displayUnitsUsed)
            return this;
        Arguments.require.not(displayUnitsUsed && !TimeSeriesViewUtils.isDisplayUnitConversionAvailable(s.timeSeriesSet, s.ratingCurveParameters));
        return new FewsTimeSeriesHeader(resolvedTimeSeriesGroupsVersion, resolvedTimeSeriesGroups, location, originalLocation, ensembleMember, thresholdValueSet, s.createCopyNewDisplayUnitsUsed(displayUnitsUsed));
    }

    /**
     * Returns this when the flag already matches. Switching local datum off is refused when the
     * set has no datum parameter.
     */
    public final FewsTimeSeriesHeader createCopyNewLocalDatum(boolean localDatum) {
        if (s.localDatum == localDatum)
            return this;
        Arguments.require.not(!localDatum && !TimeSeriesViewUtils.hasDatumParameter(s.timeSeriesSet, s.ratingCurveParameters));
        return new FewsTimeSeriesHeader(resolvedTimeSeriesGroupsVersion, resolvedTimeSeriesGroups, location, originalLocation, ensembleMember, thresholdValueSet, s.createCopyNewLocalDatum(localDatum));
    }

    /**
     * Rebuilds the set with the new time step; the display-unit flag is rechecked against it by
     * createCopyNewTimeSeriesSet.
     */
    public final FewsTimeSeriesHeader createCopyNewTimeStep(TimeStep timeStep) {
        Arguments.require.notNull(timeStep);
        if (s.timeSeriesSet.getTimeStep().equals(timeStep))
            return this;
        return new FewsTimeSeriesHeader(resolvedTimeSeriesGroupsVersion, resolvedTimeSeriesGroups, location, originalLocation, ensembleMember, thresholdValueSet, s.createCopyNewTimeSeriesSet(s.timeSeriesSet.newTimeStep(timeStep)));
    }

    /**
     * Both the ensemble member field and the set's ensemble selection are replaced, so the set
     * matches the new member. Resolved groups are dropped because the set changed.
     */
    public final FewsTimeSeriesHeader createCopyNewEnsembleMember(EnsembleMember ensembleMember) {
        Arguments.require.notNull(ensembleMember);
        Shared s = this.s.createCopyNewTimeSeriesSet(
            this.s.timeSeriesSet.toBuilder().setEnsembleSelection(EnsembleSelection.createFor(
                ensembleMember.getEnsembleId(),
                ensembleMember.getId())).build());
        return new FewsTimeSeriesHeader(
            -1,
            null,
            location,
            originalLocation,
            ensembleMember,
            thresholdValueSet,
            s);
    }

    /**
     * Keeps the Shared record and original location but drops resolved groups, since they were
     * resolved for the old location. No equality shortcut is taken.
     */
    public final FewsTimeSeriesHeader createCopyNewLocation(Location location) {
        return new FewsTimeSeriesHeader(
            -1,
            null,
            location,
            originalLocation,
            ensembleMember,
            thresholdValueSet,
            s);
    }

    /**
     * Compared by identity, so an equal but distinct descriptor still yields a new header.
     */
    public final FewsTimeSeriesHeader createCopyNewSingleSystemActivityDescriptor(SystemActivityDescriptor singleSystemActivityDescriptor) {
        if (singleSystemActivityDescriptor == this.s.singleSystemActivityDescriptor)
            return this;
        return new FewsTimeSeriesHeader(
            resolvedTimeSeriesGroupsVersion,
            resolvedTimeSeriesGroups,
            location,
            originalLocation,
            ensembleMember,
            thresholdValueSet,
            s.createCopyNewSingleSystemActivityDescriptor(singleSystemActivityDescriptor));
    }

    /**
     * Always builds a new header, even for an unchanged value.
     */
    public final FewsTimeSeriesHeader createCopyNewExternalForecastTime(long externalForecastTime) {
        return new FewsTimeSeriesHeader(
            resolvedTimeSeriesGroupsVersion,
            resolvedTimeSeriesGroups,
            location,
            originalLocation,
            ensembleMember,
            thresholdValueSet,
            s.createCopyNewExternalForecastTime(externalForecastTime));
    }

    /**
     * Always builds a new header, even for an unchanged value.
     */
    public final FewsTimeSeriesHeader createCopyNewModuleRunDescriptor(ModuleRunDescriptor moduleRunDescriptor) {
        return new FewsTimeSeriesHeader(
            resolvedTimeSeriesGroupsVersion,
            resolvedTimeSeriesGroups,
            location,
            originalLocation,
            ensembleMember,
            thresholdValueSet,
            s.createCopyNewModuleRunDescriptor(moduleRunDescriptor));
    }

    /**
     * Goes through the principal constructor, so all its rules are checked again. Rating curve and
     * chainage parameters become NONE, and display units are on exactly when the new parameter
     * group has a conversion. Expiry time, synch level, archive flag, threshold set, validation
     * limits, label and resolved groups return to their defaults.
     */
    public final FewsTimeSeriesHeader createCopyNewParameter(Parameter parameter) {
        if (parameter == getParameter())
            return this;
        TimeSeriesSet timeSeriesSet = getTimeSeriesSet().createForParameter(parameter);
        return new FewsTimeSeriesHeader(
            timeSeriesSet,
            RatingCurveParameters.NONE,
            Parameter.NONE,
            location,
            originalLocation,
            getModuleInstanceDescriptor(),
            getExternalForecastTime(),
            getSingleSystemActivityDescriptor(),
            getModuleRunDescriptor(),
            getSimulatedHistoricalModuleRunDescriptor(),
            ensembleMember,
            getViewPeriod(),
            getStoredViewPeriod(),
            getIrregularTimeStepStoredViewPeriod(),
            getLastAvailableCyclePeriod(),
            parameter.getGroup().getDisplayUnitConversion() != null,
            isLocalDatum(),
            systemTime
        );
    }

    /**
     * Returns this only when set, location and original location are the same objects. The
     * original location must be one of the set's original locations. When the set uses a location
     * relation that stays constant over all time, the location related to the original one at
     * Long.MAX_VALUE must be the given location, by identity.
     */
    public final FewsTimeSeriesHeader createCopyNewTimeSeriesSetAndLocation(TimeSeriesSet timeSeriesSet, Location location, Location originalLocation) {
        Arguments.require.notSame(Location.NONE, location);
        if (s.timeSeriesSet == timeSeriesSet && this.location == location && this.originalLocation == originalLocation)
            return this;
        if (!timeSeriesSet.getOriginalLocations().contains(originalLocation))
            throw new IllegalArgumentException("!timeSeriesSet.getOriginalLocations().contains(originalLocation)");
        if (timeSeriesSet.getLocationRelation() != LocationRelation.NONE && originalLocation.isRelationConstant(timeSeriesSet.getLocationRelation(), Period.ANY_TIME)
            && originalLocation.getRelatedLocations(Long.MAX_VALUE).get(timeSeriesSet.getLocationRelation()) != location)
            throw new IllegalArgumentException("timeSeriesSet.getLocationRelation() != LocationRelation.NONE && originalLocation.getRelatedLocations().get(timeSeriesSet.getLocationRelation()) != location");
        return new FewsTimeSeriesHeader(
            -1,
            null,
            location,
            originalLocation,
            ensembleMember,
            thresholdValueSet,
            s.createCopyNewTimeSeriesSet(timeSeriesSet));
    }

    /**
     * Always builds a new header, keeping resolved groups even though the set may change.
     */
    public final FewsTimeSeriesHeader createCopyNewPeriodExpiryTimeSynchLevelAndTimeSeriesSet(
        final Period viewPeriod,
        final long expiryTime,
        final int synchLevel,
        final TimeSeriesSet timeSeriesSet) {
        return new FewsTimeSeriesHeader(resolvedTimeSeriesGroupsVersion, resolvedTimeSeriesGroups, location, originalLocation, ensembleMember, thresholdValueSet, s.createCopyNewPeriodExpiryTimeSynchLevelAndTimeSeriesSet(viewPeriod, expiryTime, synchLevel, timeSeriesSet));
    }

    public ThresholdValueSet getThresholdValueSet() {
        return thresholdValueSet;
    }

    /**
     * Replaced in place on this header only; copies made earlier keep the set they were built
     * with.
     */
    public void setThresholdValueSet(ThresholdValueSet thresholdValueSet) {
        this.thresholdValueSet = thresholdValueSet;
    }

    /**
     * A null value turns validation off and brings back the infinite bounds.
     */
    public void setExtremeValuesValidationLimits(ExtremeValuesValidationLimits extremeValuesValidationLimits) {
        this.extremeValuesValidationLimits = extremeValuesValidationLimits;
    }


    /**
     * When the post-processing type is resolved by child locations but this location has none,
     * both location and original location move to the parent. Resolved groups are dropped because
     * the set changes.
     */
    public FewsTimeSeriesHeader createForPostProcessingType(CoveragePostProcessing coveragePostProcessing) {
        Location location = this.location;
        Location originalLocation = this.originalLocation;
        if (coveragePostProcessing.getType().isResolvedByChildLocations() && location.getChildLocations().isEmpty()) {
            location = location.getParentLocation();
            originalLocation = location;
        }
        TimeSeriesSet s = this.s.timeSeriesSet.createForCoveragePostProcessing(coveragePostProcessing);
        return new FewsTimeSeriesHeader(
            -1,
            null,
            location,
            originalLocation,
            ensembleMember,
            thresholdValueSet,
            this.s.createCopyNewTimeSeriesSet(s));
    }

    /**
     * Restricts the set to a single domain parameter and makes its value type scalar, keeping the
     * resolved groups.
     */
    public FewsTimeSeriesHeader createForDomainParameter(Parameter domainParameter) {
        TimeSeriesSet s = this.s.timeSeriesSet.toBuilder().setDomainParameters(domainParameter).setValueType(TimeSeriesValueType.SCALAR).build();
        return new FewsTimeSeriesHeader(
            resolvedTimeSeriesGroupsVersion,
            resolvedTimeSeriesGroups,
            location,
            originalLocation,
            ensembleMember,
            thresholdValueSet,
            this.s.createCopyNewTimeSeriesSet(s));

    }

    /**
     * Returns this when the parameter is already the set's parameter by identity. Otherwise it
     * makes a scalar set for the new parameter; unlike createCopyNewParameter, the rating curve
     * and other Shared values are kept.
     */
    public FewsTimeSeriesHeader createForParameter(Parameter parameter) {
        if (this.s.timeSeriesSet.getParameter() == parameter)
            return this;
        TimeSeriesSet s = this.s.timeSeriesSet.toBuilder().setParameter(parameter).setValueType(TimeSeriesValueType.SCALAR).build();
        return new FewsTimeSeriesHeader(
            resolvedTimeSeriesGroupsVersion,
            resolvedTimeSeriesGroups,
            location,
            originalLocation,
            ensembleMember,
            thresholdValueSet,
            this.s.createCopyNewTimeSeriesSet(s));

    }

    /**
     * NaN is rejected and an increment of 0 returns this. Otherwise the read transformation gains
     * the increment and the clearing of negative values in one new set.
     */
    public FewsTimeSeriesHeader addIncrementAndClearNegative(float increment) {
        Arguments.require.notNaN(increment);
        if (increment == 0)
            return this;
        TimeSeriesSet s = this.s.timeSeriesSet.createForReadTransformation(
            this.s.timeSeriesSet.getReadTransformation().addIncrement(increment).clearNegativeValues());
        return new FewsTimeSeriesHeader(
            resolvedTimeSeriesGroupsVersion,
            resolvedTimeSeriesGroups,
            location,
            originalLocation,
            ensembleMember,
            thresholdValueSet,
            this.s.createCopyNewTimeSeriesSet(s));
    }

    public boolean isHistorical() {
        return s.timeSeriesSet.getTimeSeriesType().isHistorical();
    }

    public boolean isExternal() {
        return s.timeSeriesSet.getTimeSeriesType().isExternal();
    }

    @Override
    public String getModuleInstanceId() {
        return s.moduleInstanceDescriptor.getId();
    }

    /**
     * Counts shallow sizes only. The identity map makes each Shared and each period count once
     * across all headers measured with the same map. Example: two headers sharing one Shared count
     * as two header sizes plus one Shared and its periods.
     */
    public long getMemorySize(IdentityHashMap<Object, Object> done) {
        long size = clasz.getShallowMemorySize();
        // the shared part and its periods are only counted the first time they are encountered
        if (done.put(s, s) == null) {
            size += Shared.clasz.getShallowMemorySize();

            if (done.put(s.storedViewPeriod, s.storedViewPeriod) == null)
                size += Period.clasz.getShallowMemorySize();
            if (done.put(s.viewPeriod, s.viewPeriod) == null)
                size += Period.clasz.getShallowMemorySize();

            if (done.put(s.irregularTimeStepStoredViewPeriod, s.irregularTimeStepStoredViewPeriod) == null)
                size += Period.clasz.getShallowMemorySize();
        }
        return size;
    }

    /**
     * Creation time is not part of equality or hashing, so it can be changed without affecting map
     * lookups.
     */
    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    /**
     * Returns the parent's id, or null when the location reports no parent object.
     */
    @Override
    public String getParentLocationId() {
        final Location parentLocation = this.location.getParentLocation();
        return parentLocation == null ? null : parentLocation.getId();
    }

    /**
     * Value enumeration of the parameter's group, used by the three enumeration getters below.
     */
    private TimeSeriesValueEnumeration getValueEnumeration() {
        return s.timeSeriesSet.getParameter().getGroup().getTimeSeriesValueEnumeration();
    }

    @Override
    public int getEnumerationSize() {
        return getValueEnumeration().size();
    }

    @Override
    public int getEnumerationValue(int index) {
        // Index must be below getEnumerationSize.
        return getValueEnumeration().get(index).getCode();
    }

    @Override
    public String getEnumerationMeaning(int index) {
        // The label is resolved for this header's location at time Long.MAX_VALUE.
        return getValueEnumeration().get(index).getLabel(location, Long.MAX_VALUE);
    }
}
