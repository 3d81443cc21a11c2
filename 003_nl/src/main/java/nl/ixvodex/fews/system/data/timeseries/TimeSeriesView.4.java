/*
 * Reads and edits modifier data for time series kept in a blob store. applyModifier fetches a
 * stored modifier's bytes and applies it to an array up to a cut-off time. The
 * getModifierDescriptors and getTimeSeriesModifiers methods collect the modifiers that match
 * headers or time series sets. addModifier converts a modifier to system units and stores one blob
 * per matching group. privateRead builds or recycles an array for a header and fills it from
 * external tables or from blobs. Every incrementReferenceCounter call is paired with
 * decrementReferenceCounter in a finally block, so references are released even when reading
 * fails.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.fews.openapi.TimeSeriesSets;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.ModifierTypes;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.QualifierGroups;
import nl.ixvodex.fews.system.data.config.region.RatingCurveParameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesModifierType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesPostProcessingType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MultiHashMap;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesThinningUtils;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeValueTimeSeriesModifier;

import org.apache.log4j.Logger;

/**
 * View state such as the visibility flags, thinning resolution, geometry period and the
 * neededBlobs buffer lives in instance fields that every call reads or overwrites.
 */
public class TimeSeriesView implements nl.ixvodex.fews.openapi.TimeSeriesView {

    private static final Logger log = Logger.getLogger(TimeSeriesView.class);
    /**
     * getModifierDescriptors(FewsTimeSeriesHeaders) asserts that this flag is true.
     */
    private boolean modifiersVisible = true;
    /**
     * When false, privateRead reads only external values and flags, and skips the external
     * comments table.
     */
    private boolean externalCommentsVisible = true;
    /**
     * When true, privateRead bypasses the external values table even if every other condition for
     * using it holds.
     */
    private boolean commitTransaction = false;
    /**
     * Thinning runs only while this stays QualifierGroups.NONE.
     */
    private QualifierGroups sumQualifierGroups = QualifierGroups.NONE;

    private final TimeSeriesBlobs blobs;
    private final ExternalTables externalTables;
    private final TimeSeriesViewArrayBuilder arrayBuilder;
    private final TimeSeriesHeaderFactory headerFactory;
    private final RegionConfig regionConfig;
    /**
     * Integer.MAX_VALUE effectively leaves the number of time steps unlimited when privateRead
     * decides whether to pre-size a recycled array's period.
     */
    private int maxNrOfTimeSteps = Integer.MAX_VALUE;
    private final TaskRunDescriptor runningTaskRunDescriptor;
    private final long systemTime;
    /**
     * Starts as null, but getStartTime is called on it in getTimeSeriesModifiers, addModifier and
     * privateRead, so it must be assigned before any of those run.
     */
    private Period geometryAndRelationPeriod = null;
    /**
     * A single reusable filter that privateRead overwrites for each child location, so its
     * contents are only valid right after apply.
     */
    private final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter = new TimeSeriesGroup.TimeSeriesGroupFilter();
    /**
     * Captured once when the view is constructed and passed to every getBytes call; the value
     * reflects the constructing thread, not the calling one.
     */
    private final boolean eventDispatchThread = ThreadUtils.isEventDispatchThread();
    /**
     * The default of 1 ms disables thinning; only values above 1 make privateRead thin scalar
     * arrays.
     */
    private long thinningTimeResolutionMillis = 1L;
    /**
     * A reusable buffer whose first neededBlobsSize entries are valid; addNeededModifiers reads
     * only that prefix.
     */
    private TimeSeriesBlob[] neededBlobs = new TimeSeriesBlob[16];
    private int neededBlobsSize = 0;

    /**
     * Applies one enabled, visible modifier blob to the array in place, and records the blob in
     * the archive metadata when a forecast task run is active.
     */
    private void applyModifier(TimeSeriesArray timeSeriesArray, TimeSeriesBlob modifierBlob, TimeSeriesGroup modifierTimeSeriesGroup) throws DataStoreException {
        ModifierDescriptor modifierDescriptor = modifierBlob.getModifierDescriptor();
        assert modifierDescriptor != null;
        assert modifierDescriptor != ModifierDescriptor.NONE;
        assert modifierDescriptor.isEnabled();
        assert modifierDescriptor.isVisible();
        assert regionConfig.getModifierTypes().getModifierType(modifierDescriptor.getModType()) != null || regionConfig.getModifierTypes().isUndefined();

        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
        // The position of this group inside the blob's plural group selects which slice of bytes
        // to load.
        int index = modifierBlob.getIndex(modifierTimeSeriesGroup);
        long start = System.nanoTime();
        byte[] bytes = blobs.getBytes(modifierBlob, index, eventDispatchThread);
        TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, start);
        // A blob without stored bytes, or bytes that do not yield a modifier, leaves the array
        // untouched.
        if (bytes == null) {
            return;
        }
        TimeSeriesModifier modifier = modifierBlob.toTimeSeriesModifier(modifierTimeSeriesGroup, header.getTimeStep(), timeSeriesArray.getRequiredGeometry(), bytes);
        if (modifier == null) {
            return;
        }
        // limit to the valid time when it lies before the system time and there is no external forecast time
        long endTime = Math.min(header.getStoredViewPeriod().getEndTime(),
                modifierBlob.getModifierDescriptor().getValidTime() < systemTime && header.getExternalForecastTime() == Long.MIN_VALUE ?
                        modifierBlob.getModifierDescriptor().getValidTime() : header.getStoredViewPeriod().getEndTime());
        // the valid time is ignored for modifier types which have no valid date
        boolean ignoreValidTime = (modifierBlob.getModifierDescriptor().getValidTime() != Long.MAX_VALUE &&
                ! regionConfig.getModifierTypes().hasValidDate(modifierBlob.getModifierDescriptor().getModType()));
        endTime = ignoreValidTime ? header.getStoredViewPeriod().getEndTime() : endTime;
        if (log.isDebugEnabled()) log.debug("Modifier of type " + modifierBlob.getModifierDescriptor().getModType()
                + " with name " + modifierBlob.getModifierDescriptor().getName() + " created at:"
                + new Date(modifierBlob.getModifierDescriptor().getCreationTime()) + " enable:" + modifierBlob.getModifierDescriptor().isEnabled()
                + " visible:" + modifierBlob.getModifierDescriptor().isVisible() + " will be applied");
        // Irregular time steps use their own stored view period when one is set (anything other
        // than Period.NEVER); otherwise the normal view period is used.
        Period viewPeriod = header.getIrregularTimeStepStoredViewPeriod() != Period.NEVER ?
                header.getIrregularTimeStepStoredViewPeriod() : header.getViewPeriod();
        modifier.applyTo(timeSeriesArray, viewPeriod, endTime);

        // Only a running forecast task records the modifiers it applied.
        boolean archive = runningTaskRunDescriptor != TaskRunDescriptor.NONE && runningTaskRunDescriptor.isForecast();
        if (archive) runningTaskRunDescriptor.getArchiveMetaData().addTimeSeriesBlob(modifierBlob);
    }

    /**
     * Gathers the distinct descriptors of enabled modifiers that apply to any header's modifier
     * group or specific ensemble member modifier group.
     */
    public ModifierDescriptor[] getModifierDescriptors(FewsTimeSeriesHeaders headers) throws DataStoreException {
        assert modifiersVisible;
        TimeSeriesQueries timeSeriesQueries = TimeSeriesViewUtils.getModifierQueries(headers);
        // Headers that produce no modifier queries return the shared empty array without touching
        // the blob store.
        if (timeSeriesQueries == TimeSeriesQueries.NONE) {
            return ModifierDescriptor.EMPTY_ARRAY;
        }
        long start = System.nanoTime();
        TimeSeriesBlob[] referencedBlobs = blobs.incrementReferenceCounter(timeSeriesQueries);
        try {
            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, start);
            if (referencedBlobs.length == 0) {
                return ModifierDescriptor.EMPTY_ARRAY;
            }
            Set<ModifierDescriptor> res = new HashSet<>();
            // Disabled modifiers are dropped here, so only enabled ones contribute location ids.
            TimeSeriesBlob[] enabledModifiers = TimeSeriesBlob.remainEnabledModifiers(referencedBlobs);
            if (enabledModifiers.length == 0) {
                return ModifierDescriptor.EMPTY_ARRAY;
            }
            IntSet referencedLocalIntIds = TimeSeriesBlob.getLocalIntIdSet(enabledModifiers);
            // Group ids come from every referenced blob, while location ids come only from the
            // enabled subset.
            IntSet referencedTimeSeriesGroups = TimeSeriesBlob.getTimeSeriesGroups(referencedBlobs);
            for (int i = 0, n = headers.size(); i < n; i ++) {
                FewsTimeSeriesHeader header = headers.get_2(i);
                TimeSeriesGroup modifierTimeSeriesGroup = header.getModifierTimeSeriesGroup();
                if (modifierTimeSeriesGroup != null) {
                    // findNeededBlobs overwrites the shared neededBlobs buffer, so
                    // addNeededModifiers must run right after it, before the next group is
                    // searched.
                    findNeededBlobs(referencedLocalIntIds, referencedTimeSeriesGroups, modifierTimeSeriesGroup,
                            header.getStoredViewPeriod(), Period.NEVER, SystemActivityDescriptor.NONE,
                            ModuleRunDescriptor.NONE, header.getExternalForecastTime(), null);
                    addNeededModifiers(res);
                }
                TimeSeriesGroup specificEnsembleMemberModifierTimeSeriesGroup = header.getSpecificEnsembleMemberModifierTimeSeriesGroup();
                if (specificEnsembleMemberModifierTimeSeriesGroup != null) {
                    findNeededBlobs(referencedLocalIntIds, referencedTimeSeriesGroups, specificEnsembleMemberModifierTimeSeriesGroup,
                            header.getStoredViewPeriod(), Period.NEVER, SystemActivityDescriptor.NONE,
                            ModuleRunDescriptor.NONE, header.getExternalForecastTime(), null);
                    addNeededModifiers(res);
                }
            }
            // Collecting into a set removes a descriptor that is found for several headers or
            // groups, so each one appears once.
            return res.toArray(new ModifierDescriptor[res.size()]);
        }
        finally {
            blobs.decrementReferenceCounter(referencedBlobs);
        }
    }

    /**
     * Copies the descriptors of the current neededBlobs prefix into res; duplicates collapse in
     * the set.
     */
    private void addNeededModifiers(Set<ModifierDescriptor> res) {
        for (int i = 0, n = neededBlobsSize; i < n; i ++) {
            ModifierDescriptor modifierDescriptor = neededBlobs[i].getModifierDescriptor();
            assert modifierDescriptor != ModifierDescriptor.NONE;
            assert regionConfig.getModifierTypes().getModifierType(modifierDescriptor.getModType()) != null || regionConfig.getModifierTypes().isUndefined();
            res.add(modifierDescriptor);
        }
    }

    /**
     * The local array named blobs shadows the field, which is why the store is reached through
     * this.blobs here.
     */
    public ModifierDescriptor[] getModifierDescriptors(nl.ixvodex.fews.system.data.config.region.TimeSeriesSets timeSeriesSets) throws DataStoreException {
        Arguments.require.notNull(timeSeriesSets);
        TimeSeriesQueries queries = TimeSeriesViewUtils.getModifierQueries(timeSeriesSets, this.blobs, geometryAndRelationPeriod, runningTaskRunDescriptor);
        Set<ModifierDescriptor> res = new HashSet<>();
        TimeSeriesBlob[] blobs = this.blobs.incrementReferenceCounter(queries);
        try {
            for (TimeSeriesBlob blob : blobs) {
                ModifierDescriptor modifierDescriptor = blob.getModifierDescriptor();
                assert modifierDescriptor != ModifierDescriptor.NONE;
                res.add(modifierDescriptor);
            }
        }
        finally {
            this.blobs.decrementReferenceCounter(blobs);
        }
        return res.toArray(new ModifierDescriptor[res.size()]);
    }

    /**
     * Builds a map from descriptor to (ensemble member, modifier) pairs for modifiers on the sets'
     * locations and parameters, with values converted from system units for display.
     */
    public MultiHashMap<ModifierDescriptor, Box<EnsembleMember, TimeSeriesModifier>> getTimeSeriesModifiers(nl.ixvodex.fews.system.data.config.region.TimeSeriesSets timeSeriesSets) throws DataStoreException {
        MultiHashMap<ModifierDescriptor, Box<EnsembleMember, TimeSeriesModifier>> res = new MultiHashMap<>(10);

        TimeSeriesQueries queries = TimeSeriesViewUtils.getModifierQueries(timeSeriesSets, this.blobs, geometryAndRelationPeriod, runningTaskRunDescriptor);
        Locations locations = timeSeriesSets.getLocations(geometryAndRelationPeriod);
        Parameters parameters = timeSeriesSets.getParameters();
        RatingCurveParameters ratingCurveParameters = regionConfig.getParameters().getRatingCurveParameters();
        ModifierTypes modifierTypes = regionConfig.getModifierTypes();
        TimeSeriesBlob[] blobs = this.blobs.incrementReferenceCounter(queries);
        try {
            for (TimeSeriesBlob blob : blobs) {
                // When the region config defines modifier types, blobs whose type is not
                // configured are skipped. If the types are undefined, every blob is kept.
                if (!modifierTypes.isUndefined()) {
                    String modifierTypeId = blob.getModifierDescriptor().getModType();
                    assert modifierTypeId != null;
                    if (modifierTypes.getModifierType(modifierTypeId) == null) {
                        if (log.isDebugEnabled()) log.debug("Modifier type " + modifierTypeId + " not found in region config");
                        continue; // skip modifier blob
                    }
                }
                TimeSeriesGroup pluralGroup = blob.getTimeSeriesGroup();
                // Scans the blob's singular groups in order and keeps only the first one that is
                // queried, loads, converts and lies on an included location.
                for (int j = 0, m = pluralGroup.size(); j < m; j ++) {
                    TimeSeriesGroup group = pluralGroup.get(j);
                    if (queries.containsSingular(group)) {
                        byte[] bytes = this.blobs.getBytes(blob, j, eventDispatchThread);
                        if (bytes != null) {
                            // The time step of the first set is used for every blob, so the sets
                            // are assumed to share one time step.
                            TimeSeriesModifier modifier = blob.toTimeSeriesModifier(group, timeSeriesSets.get_2(0).getTimeStep(), null, bytes);
                            if (modifier != null) {
                                Location location = regionConfig.getLocations().get(group.getLocationId());
                                if (location != null && locations.contains(location)) {
                                    Parameter parameter;
                                    // A group without a parameter id is accepted with
                                    // Parameter.NONE. A group whose parameter is unknown or not in
                                    // the sets moves on to the next group.
                                    if (group.getParameterId() == null) {
                                        parameter = Parameter.NONE;
                                    } else {
                                        parameter = regionConfig.getParameters().get(group.getParameterId());
                                        if (parameter == null || !parameters.contains(parameter)) {
                                            continue;
                                        }
                                    }
                                    modifier = TimeSeriesViewUtils.convertFromSystemUnits(modifier, parameter, location, ratingCurveParameters,
                                            headerFactory.isDisplayUnitsUsed(), headerFactory.isLocalDatum(), geometryAndRelationPeriod.getStartTime());
                                    res.add(blob.getModifierDescriptor(), new Box<>(group.getEnsembleMember(), modifier));
                                    // Stops after the first accepted group, so each blob adds at
                                    // most one entry to the map.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        finally {
            this.blobs.decrementReferenceCounter(blobs);
        }
        return res;
    }

    /**
     * Validates the modifier, converts it to system units, and stores one blob for each matching
     * modifier group, all sharing one creation time.
     */
    public void addModifier(ModifierDescriptor modifierDescriptor, nl.ixvodex.fews.system.data.config.region.TimeSeriesSets timeSeriesSets, TimeSeriesModifier timeSeriesModifier) throws DataStoreException {
        Arguments.require.notNull(timeSeriesSets).not(timeSeriesSets.isEmpty())
                .notNullAndNotSame(ModifierDescriptor.NONE, modifierDescriptor)
                .not(modifierDescriptor.isTemplate())
                .notNull(timeSeriesModifier);
        // The class comparison is exact, so subclasses of TimeValueTimeSeriesModifier skip the
        // time step checks.
        if (timeSeriesModifier.getClass() == TimeValueTimeSeriesModifier.class) {
            TimeValueTimeSeriesModifier timeValueTimeSeriesModifier = (TimeValueTimeSeriesModifier) timeSeriesModifier;
            TimeStep timeStep = timeSeriesSets.getTimeStep();
            if (timeStep == null)
                throw new IllegalArgumentException("All time series sets should share the same time step for time/value modifier");
            if (!timeValueTimeSeriesModifier.getTimeStep().equals(timeSeriesSets.getTimeStep()))
                throw new IllegalArgumentException("!timeValueTimeSeriesModifier.getTimeStep().equals(timeSeriesSets.getTimeStep())");
        }
        // Rejects a modifier whose period extends outside what the blob store can timestamp.
        if (!blobs.getSupportedTimeStampPeriod().contains(timeSeriesModifier.getPeriod())) {
            throw new IllegalArgumentException("Period of modifier " + timeSeriesModifier.getPeriod() +
                    " should be within " + blobs.getSupportedTimeStampPeriod());
        }
        // Rounding to whole seconds gives all blobs from this call an identical creation time.
        long creationTime = DateUtils.roundTimeToWholeSeconds(VirtualTime.currentTimeMillis());
        TimeSeriesSet timeSeriesSet = timeSeriesSets.get_2(0);
        // Unit conversion uses the first location of the first set, and that one converted
        // modifier is stored for every group.
        Location location = (Location) timeSeriesSet.getLocations(geometryAndRelationPeriod).get(0);
        Parameter parameter = timeSeriesSet.getParameter();
        RatingCurveParameters ratingCurveParameters = regionConfig.getParameters().getRatingCurveParameters();
        timeSeriesModifier = TimeSeriesViewUtils.convertToSystemUnits(timeSeriesModifier, parameter, location, ratingCurveParameters, headerFactory.isDisplayUnitsUsed(), headerFactory.isLocalDatum(), geometryAndRelationPeriod.getStartTime());
        boolean perEnsembleMember = perEnsembleMember(modifierDescriptor);
        // When the modifier type is per ensemble member, the groups may be split by member;
        // otherwise the call is made with perEnsembleMember false.
        TimeSeriesGroup[] timeSeriesGroups = TimeSeriesViewUtils.getModifierTimeSeriesGroups(timeSeriesSets, blobs.getTimeSeriesGroups(), geometryAndRelationPeriod, perEnsembleMember);
        for (TimeSeriesGroup timeSeriesGroup : timeSeriesGroups) {
            TimeSeriesBlob blob = blobs.addModifier(modifierDescriptor, timeSeriesGroup, creationTime, timeSeriesModifier);
            // The blob returned by addModifier carries a reference that is released immediately,
            // because this method keeps nothing.
            blobs.decrementReferenceCounter(new TimeSeriesBlob[]{blob});
        }
    }

    /**
     * True only when the configured type is a TimeSeriesModifierType flagged per ensemble member;
     * unknown types yield false.
     */
    private boolean perEnsembleMember(ModifierDescriptor modifierDescriptor) {
        String modifierTypeId = modifierDescriptor.getModType();
        ModifierType modifierType = regionConfig.getModifierTypes().getModifierType(modifierTypeId);
        return modifierType instanceof TimeSeriesModifierType &&
                ((TimeSeriesModifierType) modifierType).isPerEnsembleMember();
    }

    /**
     * Returns the array for one header, reusing recyclable when its type matches. The array is
     * left empty for never-stored series, filled from the external tables for eligible historical
     * series, or filled from blobs, either directly or per child location for vertical profiles.
     */
    private TimeSeriesArray privateRead(FewsTimeSeriesHeader header, WorkflowDescriptor singleWorkflowDescriptor, IntSet referencedLocalIntIds, IntSet referencedTimeSeriesGroups, TimeSeriesQueries timeSeriesQueries, boolean fullyCached, TimeSeriesArray recyclable, TimeSeriesArray timeSeriesArray, SystemActivityDescriptor importSystemActivityDescriptor) throws DataStoreException {
        assert header != null;
        TimeSeriesArray res;
        // A recycled array is cleared and fully reinitialised from the header, so no values or
        // settings from its previous use survive.
        if (recyclable != null && recyclable.getType() == header.getTimeSeriesSet().getArrayType()) {
            res = recyclable;
            res.clear();
            res.initHeader(header);
            res.initTimeStep(header.getTimeStep());
            res.setDefaultValueResolution(header.getParameter().getValueResolution());
            res.setDefaultDomainValueResolutions(ParameterUtils.toValueResolutions(header.getTimeSeriesSet().getDomainParameters()));
            // The period is pre-sized only when it is fixed and within maxNrOfTimeSteps; otherwise
            // the array is left to grow as values are added.
            if (TimeSeriesViewUtils.isPeriodFixed(header, getMaximumViewPeriod()) && !TimeSeriesViewUtils.isExceedingMaxNrOfTimeSteps(header, maxNrOfTimeSteps)) {
                res.ensurePeriod(header.getStoredViewPeriod());
            }
            // A set with a non-empty post-processing multi-point does not receive the header
            // geometry as its required geometry.
            if (header.getTimeSeriesSet().getPostProcessingGeoMultiPoint() == null ||
                    header.getTimeSeriesSet().getPostProcessingGeoMultiPoint().isEmpty()) {
                res.setRequiredGeometry(header.getGeometry());
            }
        } else {
            res = TimeSeriesViewUtils.createEmptyTimeSeriesArray(header, header.getStoredViewPeriod(), getMaximumViewPeriod(), maxNrOfTimeSteps, geometryAndRelationPeriod.getStartTime());
        }
        res.setForecastTime(header.getExternalForecastTime());
        // Never-stored series only get a grid cell check and are returned without values.
        if (header.isNeverStored()) {
            arrayBuilder.checkGridCellAvailable(header);
            return res;
        } else {
            TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
            // The external table is used only with a non-mirror store that has a values table, for
            // external historical scalar or sample sets, outside the specific-task-run view mode,
            // and when no commit transaction is flagged.
            if (externalTables != ExternalTables.NONE && !externalTables.isMirror() && externalTables.getTimeSeriesValuesAndFlagsTable() != null
                    && timeSeriesSet.isExternalHistoricalScalarOrSample()
                    && headerFactory.getViewMode() != TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN && ! commitTransaction) {
                // An index of -1 means the group is not yet registered, so it is added to the
                // store's groups before the external read.
                if (header.getTimeSeriesGroup().getIndex() == -1) {
                    header.internalizeTimeSeriesGroup(blobs.getTimeSeriesGroups().addIfAbsent(header.getTimeSeriesGroup()));
                }
                externalTables.getTimeSeriesValuesAndFlagsTable().read(res);
                if (externalCommentsVisible && externalTables.getTimeSeriesCommentsTable() != null) {
                    externalTables.getTimeSeriesCommentsTable().read(res);
                }
                return res;

            }
            // Vertical profiles read the main-member group of each child location. A child without
            // a stored group is skipped.
            if (header.getTimeSeriesSet().getPostProcessingType() == TimeSeriesPostProcessingType.VERTICAL_PROFILE) {
                Locations childLocations = header.getLocation().getChildLocations();
                for (int i = 0, n = childLocations.size(); i < n; i ++) {
                    Location location = (Location) childLocations.get(i);
                    timeSeriesGroupFilter.apply(timeSeriesSet, location, EnsembleMember.MAIN, false);
                    TimeSeriesGroup group = blobs.getTimeSeriesGroups().get(timeSeriesGroupFilter);
                    if (group != null) {
                        TimeSeriesGroup historicalTimeSeriesGroup;
                        if (header.getSimulatedHistoricalTimeSeriesGroup() == null) {
                            historicalTimeSeriesGroup = null;
                        } else {
                            // Reuses the simulated historical group's settings but swaps in the
                            // child location id to find that child's historical group.
                            timeSeriesGroupFilter.apply(header.getSimulatedHistoricalTimeSeriesGroup());
                            timeSeriesGroupFilter.setLocationIdSequence(location.getId());
                            historicalTimeSeriesGroup = blobs.getTimeSeriesGroups().get(timeSeriesGroupFilter);
                        }
                        putBlobs(header, singleWorkflowDescriptor, referencedLocalIntIds, referencedTimeSeriesGroups, timeSeriesQueries, fullyCached, group, historicalTimeSeriesGroup, res, timeSeriesArray, importSystemActivityDescriptor);
                    }
                }
            } else {
                putBlobs(header, singleWorkflowDescriptor, referencedLocalIntIds, referencedTimeSeriesGroups, timeSeriesQueries, fullyCached, header.getTimeSeriesGroup(), header.getSimulatedHistoricalTimeSeriesGroup(), res, timeSeriesArray, importSystemActivityDescriptor);
            }
        }
        // Thinning applies only to scalar arrays without sum qualifier groups, and may return a
        // different array than res.
        if (thinningTimeResolutionMillis > 1 && sumQualifierGroups == QualifierGroups.NONE && res.isScalar()) {
            return TimeSeriesThinningUtils.applyThinning(res, thinningTimeResolutionMillis);
        }
        return res;
    }

}
