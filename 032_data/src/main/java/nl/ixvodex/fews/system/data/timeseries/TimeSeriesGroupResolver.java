/*
 * Resolves which time series groups apply to a time series set, a location and an ensemble flag.
 * The result is either one TimeSeriesGroup or a list made by TimeSeriesGroup.createList from a
 * base group plus modifier groups, simulated-set groups, or per-qualifier-set, per-child-location
 * or per-profile-location results. Every lookup shares one mutable TimeSeriesGroupFilter, so each
 * step must set all the fields it needs before calling timeSeriesGroups.get. The public-facing
 * resolve overload keeps a one-entry memo of its last arguments and result, which is invalidated
 * when the singular version of TimeSeriesGroups changes. The header overload instead stores its
 * result on the header, tagged with that version.
 */
package nl.ixvodex.fews.system.data.timeseries;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup.TimeSeriesGroupFilter;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;

/**
 * Determines which time series groups apply to a time series set.
 * Stores the results of the last resolution, avoiding re-calculation.
 */
public final class TimeSeriesGroupResolver {
    private final TimeSeriesGroups timeSeriesGroups;
    /**
     * One query object reused by every lookup here and exposed through getFilter; each lookup
     * overwrites its fields, so values left from an earlier call must never be relied on.
     */
    private final TimeSeriesGroupFilter filter = new TimeSeriesGroupFilter();
    /**
     * One-entry memo of the last resolution; null is a valid cached result, meaning no group
     * matched.
     */
    private @Nullable TimeSeriesGroup lastTimeSeriesGroup = null;
    private TimeSeriesSet lastGroupTimeSeriesSet = TimeSeriesSet.NONE;
    private Location lastLocation = Location.NONE;
    private boolean lastEnsemble = false;
    /**
     * Starts at -1, so the first memo check misses unless getSingularVersion returns -1.
     */
    private int lastTimeSeriesGroupsVersion = -1;

    public TimeSeriesGroupResolver(TimeSeriesGroups timeSeriesGroups) {
        this.timeSeriesGroups = timeSeriesGroups;
    }

    /**
     * Returns the given group unchanged when neither modifier lookup finds a match; otherwise
     * returns a list of the group followed by the main and ensemble-specific modifier groups,
     * either of which may be null.
     */
    private @Nullable TimeSeriesGroup addModifierTimeSeriesGroups(
        TimeSeriesGroup timeSeriesGroup,
        TimeSeriesSet timeSeriesSet,
        Location location
    ) {
        filter.apply(timeSeriesSet.forAnyLocation(), location, false, true);
        TimeSeriesGroup mainModifierTimeSeriesGroup = getMainModifierGroup(timeSeriesGroups, filter);
        TimeSeriesGroup ensembleMemberSpecificModifierTimeSeriesGroup =
            getEnsembleMemberSpecificModifierGroup(timeSeriesGroup.isEnsemble(), timeSeriesGroups, filter);

        if (mainModifierTimeSeriesGroup == null && ensembleMemberSpecificModifierTimeSeriesGroup == null)
            return timeSeriesGroup;
        else return TimeSeriesGroup.createList(
            timeSeriesGroup,
            mainModifierTimeSeriesGroup,
            ensembleMemberSpecificModifierTimeSeriesGroup
        );
    }

    private static @Nullable TimeSeriesGroup getMainModifierGroup(
        TimeSeriesGroups timeSeriesGroups, TimeSeriesGroupFilter filter
    ) {
        // Mutates the shared filter: it stays in modifier mode with ensemble off after the call,
        // so the ensemble-specific lookup that follows only has to switch ensemble back on.
        filter.setModifier(true);
        filter.setEnsemble(false);
        return timeSeriesGroups.get(filter);
    }

    private static @Nullable TimeSeriesGroup getEnsembleMemberSpecificModifierGroup(
        boolean ensemble, TimeSeriesGroups timeSeriesGroups, TimeSeriesGroupFilter filter
    ) {
        // Leaves the filter untouched for non-ensemble series, so no ensemble-specific modifier
        // lookup is made.
        if (!ensemble) return null;
        filter.setEnsemble(true);
        return timeSeriesGroups.get(filter);
    }

    /**
     * Returns true if a non modifier TimeSeriesGroup exists that matches the given modifier group.
     * If no such group can be found, false is returned.
     */
    boolean containsNonModifierGroup(final TimeSeriesGroup timeSeriesGroup) {
        assert timeSeriesGroup.isModifier();
        // Copies the modifier group's criteria into the filter, then clears only the modifier
        // flag, so get looks for the plain group with the same criteria.
        filter.apply(timeSeriesGroup);
        filter.setModifier(false);
        return timeSeriesGroups.get(filter) != null;
    }

    private @Nullable TimeSeriesGroup resolveTimeSeriesGroupsForLocation(
        TimeSeriesSet timeSeriesSet, Location location, CharSequence qualifierSetId, boolean ensemble
    ) {
        filter.apply(timeSeriesSet.forAnyLocation(), location, ensemble, false);
        filter.setQualifierSetIdSequence(qualifierSetId);
        // The base group must be fetched before the modifier lookups, because those lookups
        // overwrite the filter's modifier and ensemble flags.
        TimeSeriesGroup timeSeriesGroup = timeSeriesGroups.get(filter);
        TimeSeriesGroup mainModifierTimeSeriesGroup = getMainModifierGroup(timeSeriesGroups, filter);
        TimeSeriesGroup ensembleMemberSpecificModifierTimeSeriesGroup =
            getEnsembleMemberSpecificModifierGroup(ensemble, timeSeriesGroups, filter);

        TimeSeriesSet historicalSimulationTimeSeriesSet = timeSeriesSet.getHistoricalSimulatedTimeSeriesSet();
        TimeSeriesSet forecastSimulationTimeSeriesSet = timeSeriesSet.getForecastSimulatedTimeSeriesSet();
        // Without simulated sets the result is the plain group, which may be null, or a list that
        // adds the modifier groups.
        if (historicalSimulationTimeSeriesSet == null && forecastSimulationTimeSeriesSet == null) {
            if (mainModifierTimeSeriesGroup == null && ensembleMemberSpecificModifierTimeSeriesGroup == null)
                return timeSeriesGroup;
            else return TimeSeriesGroup.createList(
                timeSeriesGroup, mainModifierTimeSeriesGroup, ensembleMemberSpecificModifierTimeSeriesGroup
            );
        } else {
            TimeSeriesGroup historicalTimeSeriesGroup = null;
            TimeSeriesGroup historicalMainModifierGroup = null;
            TimeSeriesGroup historicalEnsembleModifierGroup = null;
            if (historicalSimulationTimeSeriesSet != null) {
                // Simulated-set lookups apply the filter with ensemble off, but the
                // ensemble-specific modifier lookups still depend on the caller's ensemble flag.
                filter.apply(historicalSimulationTimeSeriesSet.forAnyLocation(), location, false, false);
                historicalTimeSeriesGroup = timeSeriesGroups.get(filter);
                historicalMainModifierGroup = getMainModifierGroup(timeSeriesGroups, filter);
                historicalEnsembleModifierGroup = getEnsembleMemberSpecificModifierGroup(ensemble, timeSeriesGroups, filter);
            }

            TimeSeriesGroup forecastMainModifierGroup = null;
            TimeSeriesGroup forecastEnsembleModifierGroup = null;
            // For the forecast simulated set only its modifier groups are collected, not its base
            // group.
            if (forecastSimulationTimeSeriesSet != null) {
                filter.apply(forecastSimulationTimeSeriesSet.forAnyLocation(), location, false, false);
                forecastMainModifierGroup = getMainModifierGroup(timeSeriesGroups, filter);
                forecastEnsembleModifierGroup = getEnsembleMemberSpecificModifierGroup(ensemble, timeSeriesGroups, filter);
            }

            // All eight slots are passed to createList, whether or not the lookup in that slot
            // found anything.
            return TimeSeriesGroup.createList(
                timeSeriesGroup,
                mainModifierTimeSeriesGroup,
                ensembleMemberSpecificModifierTimeSeriesGroup,
                historicalTimeSeriesGroup,
                historicalMainModifierGroup,
                historicalEnsembleModifierGroup,
                forecastMainModifierGroup,
                forecastEnsembleModifierGroup
            );
        }
    }

    /**
     * Resolves the groups for every qualifier set that contains all qualifiers of the time series set.
     */
    private @Nullable TimeSeriesGroup getQualifierAggregationTimeSeriesGroups(
        TimeSeriesSet timeSeriesSet, Location location, boolean ensemble
    ) {
        assert !timeSeriesSet.getReadTransformation().getQualifierAggregationType().isNone();
        CharSequence[] qualifierSetIds = timeSeriesGroups.getQualifierSetsThatContainAll(
            timeSeriesSet.getQualifierSet().getPersistentId()
        );
        // No qualifier set contains every qualifier of this set, so nothing is resolved.
        if (qualifierSetIds.length == 0) return null;

        filter.apply(timeSeriesSet.forAnyLocation(), location, ensemble, false);
        TimeSeriesGroup[] groups = TimeSeriesGroup.clasz.emptyArray();
        int n = 0;
        // Each qualifier set is resolved independently and the results are concatenated; for
        // example, lists of 3 and 1 groups give n = 4 and a four-element list.
        for (CharSequence qualifierSetId : qualifierSetIds) {
            // This local shadows the timeSeriesGroups field; inside the loop the name refers to
            // the resolved result.
            TimeSeriesGroup timeSeriesGroups = resolveTimeSeriesGroupsForLocation(
                timeSeriesSet, location, qualifierSetId, ensemble
            );
            if (timeSeriesGroups != null) {
                groups = addGroups(timeSeriesGroups, groups, n);
                n += timeSeriesGroups.size();
            }
        }
        // When no qualifier set yielded groups, n is 0 and createList receives an empty range.
        return TimeSeriesGroup.createList(groups, 0, n);
    }

    private @Nullable TimeSeriesGroup getChildrenToVerticalProfileTimeSeriesGroups(
        TimeSeriesSet timeSeriesSet, Location location, boolean ensemble
    ) {
        assert timeSeriesSet.getCoveragePostProcessing().getType().isResolvedByChildLocations() ||
            timeSeriesSet.isOnThyFlyVerticalProfile();

        // without child locations, use the child locations of the parent
        Locations childLocations = location.getChildLocations();
        // A location without children falls back to the children of its parent, that is, to itself
        // and its siblings.
        if (childLocations.isEmpty()) childLocations = location.getParentLocation().getChildLocations();
        // Sized to one group per child; addGroups grows the array when a child resolves to a list
        // of several groups.
        TimeSeriesGroup[] groups = new TimeSeriesGroup[childLocations.size()];
        int n = 0;
        //noinspection ForLoopReplaceableByForEach
        for (int i = 0, childLocationsListSize = childLocations.size(); i < childLocationsListSize; i++) {
            TimeSeriesGroup childGroups = resolveTimeSeriesGroupsForLocation(
                timeSeriesSet, childLocations.get(i), timeSeriesSet.getQualifierSet().getPersistentId(), ensemble
            );
            if (childGroups != null) {
                // addGroups may return a new, larger array, so the reference must be reassigned.
                groups = addGroups(childGroups, groups, n);
                n += childGroups.size();
            }
        }
        return TimeSeriesGroup.createList(groups, 0, n);
    }

    private @Nullable TimeSeriesGroup getLocationSetToLongitudinalProfileTimeSeriesGroups(
        TimeSeriesSet timeSeriesSet, boolean ensemble
    ) {
        assert timeSeriesSet.getValueType().isScalarOrSample();
        assert timeSeriesSet.isOnTheFlyLongitudinalProfile();
        Locations longitudinalProfileLocations = timeSeriesSet.getLocationSet();
        assert longitudinalProfileLocations != null;
        // Same accumulation as for child locations, but it walks every location in the set's
        // location set.
        TimeSeriesGroup[] groups = new TimeSeriesGroup[longitudinalProfileLocations.size()];
        int n = 0;
        //noinspection ForLoopReplaceableByForEach
        for (int i = 0, longitudinalProfileLocationsSize = longitudinalProfileLocations.size();
             i < longitudinalProfileLocationsSize; i++) {
            TimeSeriesGroup childGroups = resolveTimeSeriesGroupsForLocation(
                timeSeriesSet, longitudinalProfileLocations.get(i), timeSeriesSet.getQualifierSet().getPersistentId(),
                ensemble
            );
            if (childGroups != null) {
                groups = addGroups(childGroups, groups, n);
                n += childGroups.size();
            }
        }
        return TimeSeriesGroup.createList(groups, 0, n);
    }

    /**
     * Copies each member of groups into array starting at index from, growing the array first; for
     * example, from = 2 with a 3-member list fills slots 2 to 4.
     */
    private static TimeSeriesGroup[] addGroups(TimeSeriesGroup groups, TimeSeriesGroup[] array, int from) {
        array = TimeSeriesGroup.clasz.ensureCapacity(array, from, from + groups.size());
        for (int i = 0, n = groups.size(); i < n; i++, from++) {
            array[from] = groups.get_(i);
        }
        return array;
    }

    private @Nullable TimeSeriesGroup resolveTimeSeriesGroups(
        TimeSeriesSet timeSeriesSet, Location location, boolean ensemble
    ) {
        // Checks run in a fixed order: qualifier aggregation takes precedence over both profile
        // kinds, and the longitudinal branch is taken only when no location is given.
        if (!timeSeriesSet.getReadTransformation().getQualifierAggregationType().isNone()) {
            return getQualifierAggregationTimeSeriesGroups(timeSeriesSet, location, ensemble);
        } else if (timeSeriesSet.isOnTheFlyLongitudinalProfile() && location.isNone()) {
            return getLocationSetToLongitudinalProfileTimeSeriesGroups(timeSeriesSet, ensemble);
        } else if (timeSeriesSet.getCoveragePostProcessing().getType().isResolvedByChildLocations()
            || timeSeriesSet.isOnThyFlyVerticalProfile()) {
            return getChildrenToVerticalProfileTimeSeriesGroups(timeSeriesSet, location, ensemble);
        } else {
            return resolveTimeSeriesGroupsForLocation(
                timeSeriesSet, location, timeSeriesSet.getQualifierSet().getPersistentId(), ensemble
            );
        }
    }

    /**
     * Resolves the time series header's time series groups for its time series set, location and ensemble member.
     * Skips resolution if TimeSeriesGroups version has not changed since last resolution
     * or if the header's resolved version is Integer.MAX_VALUE.
     */
    void resolveTimeSeriesGroups(final FewsTimeSeriesHeader header) {
        int singularVersion = timeSeriesGroups.getSingularVersion();
        final int resolvedTimeSeriesGroupsVersion = header.getResolvedTimeSeriesGroupsVersion();
        // Integer.MAX_VALUE marks a header whose groups must never be re-resolved.
        if (resolvedTimeSeriesGroupsVersion == Integer.MAX_VALUE) {
            return;
        }

        if(resolvedTimeSeriesGroupsVersion != singularVersion) {
            // Passing Location.NONE for longitudinal profiles routes the dispatcher into the
            // location-set branch.
            Location resolveForLocation = header.getTimeSeriesSet().isOnTheFlyLongitudinalProfile()
                ? Location.NONE : header.getLocation();
            // Calls the boolean overload directly, so it bypasses and leaves untouched the
            // one-entry memo; any member other than MAIN counts as ensemble.
            final TimeSeriesGroup resolvedTimeSeriesGroups = resolveTimeSeriesGroups(
                header.getTimeSeriesSet(), resolveForLocation, header.getEnsembleMember() != EnsembleMember.MAIN
            );

            header.setResolvedTimeSeriesGroup(singularVersion, resolvedTimeSeriesGroups);
        }
    }

    /**
     * Registers an unresolved header group in the collection, then re-resolves the header so its
     * group becomes resolved.
     */
    public void createMissingTimeSeriesGroup(final FewsTimeSeriesHeader header) {
        final TimeSeriesGroup timeSeriesGroup = header.getTimeSeriesGroup();
        assert timeSeriesGroup != null;
        if (!timeSeriesGroup.isResolved()) {
            timeSeriesGroups.addIfAbsent(timeSeriesGroup);
            // The version is reset so that the resolveTimeSeriesGroups call below does not skip
            // the header.
            header.resetResolvedTimeSeriesGroupsVersion();
            resolveTimeSeriesGroups(header);
            assert header.getTimeSeriesGroup().isResolved();
        }
    }

    /**
     * Primes the one-entry memo with an already known singular group plus its modifiers, so a
     * following lookup with the same set, location and ensemble flag returns it without a full
     * resolution.
     */
    void setHintResolveTimeSeriesGroups(
        TimeSeriesGroup timeSeriesGroup, TimeSeriesSet timeSeriesSet, Location location
    ) {
        assert timeSeriesGroup.isSingular();
        lastTimeSeriesGroupsVersion = timeSeriesGroups.getSingularVersion();
        lastTimeSeriesGroup = addModifierTimeSeriesGroups(timeSeriesGroup, timeSeriesSet, location);
        lastGroupTimeSeriesSet = timeSeriesSet;
        lastLocation = location;
        lastEnsemble = timeSeriesGroup.isEnsemble();
    }

    @Nullable TimeSeriesGroup resolveTimeSeriesGroups(
        TimeSeriesSet timeSeriesSet, Location location, EnsembleMember ensemble
    ) {
        boolean isEnsemble = ensemble != EnsembleMember.MAIN;
        int singularVersion = timeSeriesGroups.getSingularVersion();
        // Set and location are compared by identity, so an equal but distinct instance misses the
        // memo.
        if (
            timeSeriesSet == lastGroupTimeSeriesSet && lastLocation == location &&
            lastEnsemble == isEnsemble && lastTimeSeriesGroupsVersion == singularVersion
        ) return lastTimeSeriesGroup;

        TimeSeriesGroup result = resolveTimeSeriesGroups(timeSeriesSet, location, isEnsemble);
        // The result is stored even when it is null, so a repeated lookup that finds nothing is
        // also answered from the memo.
        lastTimeSeriesGroup = result;
        lastGroupTimeSeriesSet = timeSeriesSet;
        lastLocation = location;
        lastEnsemble = isEnsemble;
        lastTimeSeriesGroupsVersion = singularVersion;
        return result;
    }

    /**
     * The singular version under which the memo was last filled.
     */
    int getLastTimeSeriesGroupsVersion() {
        return lastTimeSeriesGroupsVersion;
    }

    public TimeSeriesGroups getTimeSeriesGroups() {
        return timeSeriesGroups;
    }

    public TimeSeriesGroupFilter getFilter() {
        return filter;
    }
}
