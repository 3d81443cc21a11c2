/*
 * Builds filter definitions from parsed region config and answers queries about them once they are
 * linked into a tree. The static createFilterFromCastor picks one of three shapes: a parent that
 * only names child filters, a constraints-based filter, or a filter built from its own time series
 * sets. A constraints-based or set-based filter can be expanded by a group-by into generated sub
 * filters. Child ids are recorded in the caller's subFilterIdsByFilter map, and the caller links
 * the tree afterwards through initSubFilters and initFirstParentFilter. getFirstParentFilter and
 * isSubFilter throw until initFirstParentFilter has run, and flags, edit permission and parent
 * lookups depend on that link.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.AdditionalFilterTimeSeriesComplexType;
import nl.ixvodex.fews.castor.AdditionalFilterTimeSeriesComplexTypeChoice;
import nl.ixvodex.fews.castor.AdditionalTimeSeriesFunctionEquals;
import nl.ixvodex.fews.castor.ChildComplexType;
import nl.ixvodex.fews.castor.ConstraintsComplexType;
import nl.ixvodex.fews.castor.FilterComplexType;
import nl.ixvodex.fews.castor.FilterComplexTypeChoice;
import nl.ixvodex.fews.castor.FilterComplexTypeChoice2;
import nl.ixvodex.fews.castor.FilterComplexTypeChoice2Sequence;
import nl.ixvodex.fews.castor.FilterComplexTypeChoice2Sequence2;
import nl.ixvodex.fews.castor.FilterComplexTypeChoice2Sequence2Choice;
import nl.ixvodex.fews.castor.FilterComplexTypeChoice2Sequence2ChoiceSequence;
import nl.ixvodex.fews.castor.GroupByComplexType;
import nl.ixvodex.fews.castor.GroupByComplexTypeItem;
import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.IdentityArrayKey;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.Key;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.function.Predicate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Equality and hash code depend on the id string alone, so distinct instances with the same id
 * compare equal. One example is a group-by template and the content-free filter that replaces it.
 * This matters wherever filters are map keys or set members, as in subFilterIdsByFilter and the
 * cycle check.
 */
@Immutable
public final class Filter implements Identifiable, None {

    /**
     * Type descriptor used here to create Filter array builders and to look up the shallow memory
     * size reported by getMemoryUsage.
     */
    public static final Clasz<Filter> clasz = Clasz.get(Filter.class);

    private static final Logger log = LogManager.getLogger();

    /**
     * Process-wide counter that gives every instance, NONE included, a distinct sequential
     * identity. The identity plays no part in equals or hashCode.
     */
    private static final AtomicInteger IDENTITY_FACTORY = new AtomicInteger();
    private final int identity = IDENTITY_FACTORY.getAndIncrement();
    /**
     * Static fields initialise in textual order, and the identity field initialiser of this
     * instance reads IDENTITY_FACTORY, so IDENTITY_FACTORY must stay declared above NONE. NONE
     * takes no value from INDEX_GENERATOR because the private constructor sets the index to -1.
     */
    public static final Filter NONE = new Filter();
    /**
     * The public constructor draws each new filter's index from this counter, so indices run 0, 1,
     * 2 in construction order. The count includes group-by templates, their replacements and
     * generated sub filters.
     */
    public static final AtomicInteger INDEX_GENERATOR = new AtomicInteger();

    /**
     * Bit values combined with OR into the flags field and tested with AND by the is-methods.
     * getFlags sets EDITABLE, LAST_VALUE_VISIBLE and the threshold bit. TEMPORARY can arrive
     * through the constructor's flags argument or be inherited in initFirstParentFilter.
     */
    private static final int EDITABLE = 1;
    private static final int LAST_VALUE_VISIBLE = 2;
    private static final int THRESHOLD_ICONS_BASED_ON_LAST_NON_MISSING_VALUE = 4;
    public static final int TEMPORARY = 8;

    /**
     * Position drawn from INDEX_GENERATOR, or -1 for NONE.
     */
    private final int index;
    /**
     * Null only for NONE. Sub filter ids are built as the parent id, a space and an attribute
     * value.
     */
    private final String id;

    private final String name;
    private final String description;

    /**
     * TimeSeriesSets.NONE for parent-only and constraints-based filters. isTimeSeriesSetBased and
     * isConstraintBased test exactly this.
     */
    private final TimeSeriesSets timeSeriesSets;
    private final TimeSeriesFilters timeSeriesFilters;
    /**
     * Set by the constructor: the sets' common relative period when sets are present, otherwise
     * the supplied value, which may be null.
     */
    private final RelativePeriod relativePeriod;
    /**
     * Holds the relations the filter was configured with. containsRelation compares against these
     * by reference.
     */
    private final LocationRelation[] locationRelations;
    private final FlagSourceColumn visibilityControllingFlagSourceColumn;
    /**
     * Upper bound for the constructor's size check on each time series filter's locations. It is
     * also the list that group-by by location attribute splits into groups.
     */
    private final Locations originalLocations;
    private final Parameters parameters;
    private final Qualifiers qualifiers;
    /**
     * Parsed by getValidationIconsPeriod. The constructor asserts that each of its time series
     * sets carries this same period.
     */
    private final RelativePeriod validationIconsPeriod;
    private final String mapExtentId;
    private final String viewPermission;
    private final String editPermission;

    private final ConfigFile configFile;

    //only internally mutable no state change on external event
    private int flags;
    /**
     * Empty until initSubFilters replaces it. containsLocations, getSubset and the cycle check
     * walk this list.
     */
    private Filters subFilters = Filters.NONE;
    /**
     * Null means initFirstParentFilter has not run yet. NONE marks a root, which is how
     * isSubFilter tells roots from children.
     */
    private Filter firstParentFilter = null;
    /**
     * Filled lazily by the first toString call and reused afterwards.
     */
    private String toString = null;
    /**
     * Set only by the public constructor in this class, so it stays null on NONE.
     */
    private TimeSeriesSets additionalTimeSeriesSets = null;

    /** Shorthand for {@link #INDEX_GENERATOR#get()}. */
    @Deprecated
    public static int getFilterCount() {
        return INDEX_GENERATOR.get();
    }

    /**
     * Used only for NONE. It gives empty lists, NONE sets and filters, NEVER periods, zero flags
     * and null id and name. It does not touch INDEX_GENERATOR.
     */
    private Filter() {
        index = -1;
        id = null;
        name = null;
        description = null;

        timeSeriesSets = TimeSeriesSets.NONE;
        timeSeriesFilters = TimeSeriesFilters.NONE;
        relativePeriod = RelativePeriod.NEVER;
        flags = 0;
        locationRelations = LocationRelation.clasz.emptyArray();
        visibilityControllingFlagSourceColumn = FlagSourceColumn.NONE;
        originalLocations = Location.NONE;
        parameters = Parameter.NONE;
        qualifiers = Qualifier.NONE;
        validationIconsPeriod = RelativePeriod.NEVER;
        mapExtentId = null;
        viewPermission = null;
        editPermission = null;
        configFile = null;
    }

    /**
     * Validates the arguments, takes the next index, stores the fields and finally registers this
     * filter with every location of every time series set. The constructor arguments are not
     * checked for validationIconsPeriod, permissions, mapExtentId, configFile or
     * additionalTimeSeriesSets. relativePeriod is accepted as nullable.
     */
    public Filter(String id,
                  String name,
                  String description,
                  String viewPermission,
                  String editPermission,
                  RelativePeriod validationIconsPeriod,
                  int flags,
                  String mapExtentId,
                  TimeSeriesSets timeSeriesSets,
                  TimeSeriesFilters timeSeriesFilters,
                  RelativePeriod relativePeriod,
                  LocationRelation[] relations,
                  FlagSourceColumn visibilityControllingFlagSourceColumn,
                  Locations originalLocations,
                  Parameters parameters,
                  Qualifiers qualifiers,
                  ConfigFile configFile,
                  TimeSeriesSets additionalTimeSeriesSets) {

        // Besides the null checks, this rejects any time series set whose location set depends on
        // modifiers. It also requires each time series filter's location and parameter lists to be
        // no longer than this filter's lists. Only sizes are compared, not membership, which is
        // why callers narrow the filters with retain before passing them in.
        Arguments.require
                .notNull(id)
                .notNull(name)
                .notNull(description)
                .notNull(timeSeriesSets)
                .notNull(timeSeriesFilters)
                .notNull(visibilityControllingFlagSourceColumn)
                .notNull(originalLocations)
                .notNull(parameters)
                .notNull(qualifiers)
                .notNull(relations)
                .nullable(relativePeriod)
                .isTrueForEach(set -> set.getLocationSet() == null || !set.getLocationSet().isModifierDependentSet(), timeSeriesSets)
                .isTrueForEach(filters -> filters.getLocations() == null || filters.getLocations().size() <= originalLocations.size(), timeSeriesFilters)
                .isTrueForEach(filters -> filters.getParameters() == null || filters.getParameters().size() <= parameters.size(), timeSeriesFilters);

        // The index is taken only after validation passes, so a rejected argument list uses up no
        // index.
        this.index = INDEX_GENERATOR.getAndIncrement();
        this.id = id;
        this.name = name;
        this.description = description;
        this.validationIconsPeriod = validationIconsPeriod;
        this.flags = flags;
        this.mapExtentId = mapExtentId;
        this.timeSeriesSets = timeSeriesSets;
        this.timeSeriesFilters = timeSeriesFilters;
        // The supplied period wins only when there are no sets. A constraints-based filter keeps
        // its parsed relativeViewPeriod. A set-based filter passes NEVER but ends up with
        // getCommonRelativePeriod of its sets.
        this.relativePeriod = timeSeriesSets.isNone() ? relativePeriod : timeSeriesSets.getCommonRelativePeriod();
        this.locationRelations = ObjectUtils.unsafe(relations);
        this.originalLocations = originalLocations;
        this.parameters = parameters;
        this.qualifiers = qualifiers;
        this.viewPermission = viewPermission;
        this.editPermission = editPermission;
        this.visibilityControllingFlagSourceColumn = visibilityControllingFlagSourceColumn;
        this.configFile = configFile;
        this.additionalTimeSeriesSets = additionalTimeSeriesSets;
        // Registration comes last so that every field is assigned before this partly built filter
        // is handed to the location sets. Group-by sub filters that reuse the parent's sets
        // register themselves with those same sets again.
        timeSeriesSets.forEach(object -> {
            TimeSeriesSet timeSeriesSet = (TimeSeriesSet) object;
            // The assertion runs only with assertions enabled. createFilterFromCastor calls
            // createForValidationViewPeriod before construction so that it holds.
            assert timeSeriesSet.getValidationViewPeriod().equals(validationIconsPeriod);
            timeSeriesSet.forAnyLocation().addFilter(this);
        });
    }

    /**
     * Turns every additional time series entry into time series sets that carry a location
     * selection filter. The filter is made of two text attribute functions built from the entry's
     * additional and selected expressions. A failure while parsing an entry's sets is logged and
     * stops that entry only. Sets already added from it are kept, and later entries still run.
     * With no entries the result is an empty TimeSeriesSets, not NONE.
     */
    private static TimeSeriesSets createAdditionalTimeSeries(AttributeDefs attributeDefs,
                                                             LocationSets locationSets,
                                                             RegionParameters parameters,
                                                             RegionQualifiers qualifiers,
                                                             RegionLocations locations,
                                                             TimeSteps timeSteps,
                                                             RegionModuleInstanceDescriptors regionModuleInstanceDescriptors,
                                                             ModuleInstanceSets moduleInstanceSets,
                                                             FlagSourceColumns flagSourceColumns,
                                                             ConfigFile configFile,
                                                             FilterComplexType filterComplexType,
                                                             TimeSeriesSet.Builder timeSeriesSetBuilder){
        ArrayBuilder<TimeSeriesSet> timeSeriesSets = TimeSeriesSet.clasz.newArrayBuilder();
        int count = filterComplexType.getAdditionalTimeSeriesCount();
        for (int i = 0; i < count; i++) {

            AdditionalFilterTimeSeriesComplexType additionalFilterTimeSeriesComplexType = filterComplexType.getAdditionalTimeSeries(i);
            AdditionalTimeSeriesFunctionEquals locationFunctionEquals = additionalFilterTimeSeriesComplexType.getLocationFunctionEquals();
            String additional = locationFunctionEquals.getAdditional();
            TextAttributeFunction additionalFunction = new TextAttributeFunction(attributeDefs, LocationRelations.NONE,
                    TaskRunDescriptor.NONE, additional, configFile, null);

            String selected = locationFunctionEquals.getSelected();
            TextAttributeFunction selectedFunction = new TextAttributeFunction(attributeDefs, LocationRelations.NONE,
                    TaskRunDescriptor.NONE, selected, configFile, null);

            AdditionalFilterTimeSeriesComplexTypeChoice complexTypeChoice = additionalFilterTimeSeriesComplexType.getAdditionalFilterTimeSeriesComplexTypeChoice();
            try {
                int setCount = complexTypeChoice.getTimeSeriesSetCount();
                for (int o = 0; o < setCount; o++) {
                    TimeSeriesSetComplexType timeSeriesSetComplexType = complexTypeChoice.getTimeSeriesSet(o);
                    // Writes the entry name into the parsed config object itself, so the set built
                    // next carries that name as its description.
                    timeSeriesSetComplexType.setDescription(additionalFilterTimeSeriesComplexType.getName());

                    // Uses the same fixed time zone, boolean and integer arguments as the filter's
                    // own time series sets in getTimeSeriesSets.
                    TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(
                            timeSeriesSetComplexType,
                            locationSets,
                            parameters,
                            qualifiers,
                            regionModuleInstanceDescriptors,
                            moduleInstanceSets,
                            locations,
                            timeSteps,
                            TimeZoneUtils.GMT,
                            flagSourceColumns,
                            false,
                            false,
                            false,
                            -1,
                            timeSeriesSetBuilder, configFile);
                    // The set is rebuilt through its builder to attach the two functions. The
                    // plain parsed set is never added.
                    timeSeriesSet = timeSeriesSet.toBuilder().setLocationSelectionFilter(additionalFunction, selectedFunction).build();
                    timeSeriesSets.add(timeSeriesSet);
                }
            } catch (Exception e) {
                log.error("Config.Error:Error in time series sets of additional time series with name %s %s%n%s",  additionalFilterTimeSeriesComplexType.getName(), e, configFile);
            }
        }
        return new TimeSeriesSets(timeSeriesSets);
    }

    /**
     * Stores the children found for this filter. The assertion only rules out direct
     * self-containment. Longer cycles are detected by containsCyclicSubFilterReference.
     */
    public void initSubFilters(Filters subFilters) {
        assert !subFilters.contains(this);
        this.subFilters = subFilters;
    }

    /**
     * Dispatches on the config shape. Child elements give one content-free parent whose child ids
     * go into subFilterIdsByFilter. Constraints go to getConstraintsBasedFilters. Anything else
     * becomes a filter built from its own time series sets, optionally expanded by group-by. The
     * result is a single-element array, the group-by output, or null when a nested step returns
     * null. Additional time series are parsed first, for every shape.
     */
    public static Filter[] createFilterFromCastor(AttributeDefs attributeDefs,
                                                  FilterComplexType filterComplexType,
                                                  LocationSets locationSets,
                                                  RegionParameters parameters,
                                                  RegionQualifiers qualifiers,
                                                  RegionLocations locations,
                                                  TimeSteps timeSteps,
                                                  RegionModuleInstanceDescriptors regionModuleInstanceDescriptors,
                                                  ModuleInstanceSets moduleInstanceSets,
                                                  FlagSourceColumns flagSourceColumns,
                                                  Map<String, TimeSeriesSets> timeSeriesSetsById,
                                                  Map<Filter, String[]> subFilterIdsByFilter,
                                                  UniqueList<Locations> locationsList,
                                                  TimeSeriesSet.Builder timeSeriesSetBuilder,
                                                  ConfigFile configFile,
                                                  Map<Object, Locations> locationsCache) throws Exception {
        Arguments.require
                .notNull(filterComplexType)
                .notNull(locationSets)
                .notNull(parameters)
                .notNull(locations)
                .notNull(qualifiers)
                .notNull(timeSteps)
                .notNull(regionModuleInstanceDescriptors)
                .notNull(moduleInstanceSets)
                .notNull(flagSourceColumns);

        String id = filterComplexType.getId();
        // The name falls back to the id and the description to an empty string, so toString then
        // shows the id alone.
        String name = TextUtils.defaultIfNull(filterComplexType.getName(), id);
        String description = TextUtils.defaultIfNull(filterComplexType.getDescription(), "");

        FilterComplexTypeChoice2 filterComplexTypeChoice2 = filterComplexType.getFilterComplexTypeChoice2();
        assert filterComplexTypeChoice2 != null;

        RelativePeriod validationIconsPeriod;

        TimeSeriesSets additionalTimeSeriesSets = createAdditionalTimeSeries(
                attributeDefs,
                locationSets,
                parameters,
                qualifiers,
                locations,
                timeSteps,
                regionModuleInstanceDescriptors,
                moduleInstanceSets,
                flagSourceColumns,
                configFile,
                filterComplexType,
                timeSeriesSetBuilder);
        validationIconsPeriod = getValidationIconsPeriod(filterComplexType, configFile);

        // Editable is false here. Only the constraints branch without referenced set ids reads the
        // editable flag from config.
        int flags = getFlags(filterComplexType, false);
        // A filter with children carries no sets, lists or time series filters, so both
        // isTimeSeriesSetBased and isConstraintBased return false for it.
        if (filterComplexTypeChoice2.getChildCount() > 0) {
            Filter filter = new Filter(id,
                    name,
                    description,
                    filterComplexType.getViewPermission(),
                    filterComplexType.getEditPermission(),
                    validationIconsPeriod,
                    flags,
                    filterComplexType.getMapExtentId(),
                    TimeSeriesSets.NONE,
                    TimeSeriesFilters.NONE,
                    RelativePeriod.NEVER,
                    LocationRelation.clasz.emptyArray(),
                    FlagSourceColumn.NONE,
                    Location.NONE,
                    Parameter.NONE,
                    Qualifier.NONE,
                    configFile,
                    additionalTimeSeriesSets);

            // For two child elements with foreign keys "a" and "b", the map gains the entry filter
            // -> ["a", "b"], which the caller resolves into sub filters later.
            CollectionUtils.extend(subFilterIdsByFilter, filter, getSubFilterIds(filterComplexTypeChoice2));
            return new Filter[]{filter};
        } else {
            FilterComplexTypeChoice2Sequence2 filterComplexTypeChoice2Sequence2 = filterComplexTypeChoice2.getFilterComplexTypeChoice2Sequence2();
            if (filterComplexTypeChoice2Sequence2 != null) {
                return getConstraintsBasedFilters(attributeDefs,
                        filterComplexType,
                        locationSets,
                        parameters,
                        qualifiers,
                        locations,
                        timeSteps,
                        flagSourceColumns,
                        regionModuleInstanceDescriptors,
                        moduleInstanceSets,
                        timeSeriesSetsById,
                        subFilterIdsByFilter,
                        locationsList,
                        configFile,
                        id,
                        name,
                        description,
                        filterComplexTypeChoice2Sequence2,
                        additionalTimeSeriesSets,
                        locationsCache);
            } else {
                // Here the sets are always converted to the validation icons period, even when it
                // is NEVER. The constraints-and-sets branch skips the conversion for NEVER.
                TimeSeriesSets timeSeriesSets = getTimeSeriesSets(locationSets, locations, parameters, qualifiers, timeSteps, regionModuleInstanceDescriptors,
                        moduleInstanceSets, flagSourceColumns, configFile, id, filterComplexTypeChoice2, timeSeriesSetBuilder).createForValidationViewPeriod(validationIconsPeriod);

                // The location, parameter and qualifier lists are derived from the sets
                // themselves, so the constructor's size checks on time series filters have nothing
                // to check here.
                Filter filter = new Filter(id,
                        name,
                        description,
                        filterComplexType.getViewPermission(),
                        filterComplexType.getEditPermission(),
                        validationIconsPeriod,
                        flags,
                        filterComplexType.getMapExtentId(),
                        timeSeriesSets,
                        TimeSeriesFilters.NONE,
                        RelativePeriod.NEVER,
                        LocationRelation.clasz.emptyArray(),
                        FlagSourceColumn.NONE,
                        timeSeriesSets.getOriginalLocations(),
                        timeSeriesSets.getParameters(),
                        timeSeriesSets.getQualifiers(),
                        configFile,
                        additionalTimeSeriesSets);

                GroupByComplexType groupBy = filterComplexTypeChoice2.getFilterComplexTypeChoice2Sequence().getGroupBy();
                if (groupBy != null) {
                    return getGroupByFilters(attributeDefs,
                            filter,
                            groupBy,
                            subFilterIdsByFilter,
                            validationIconsPeriod,
                            additionalTimeSeriesSets,
                            locationsCache);
                } else {
                    return new Filter[]{filter};
                }
            }
        }
    }

    /**
     * Builds the flag bits from the config booleans. For example, lastValueVisible true, threshold
     * icons false and editable true give 2 | 1 = 3.
     */
    private static int getFlags(FilterComplexType filterComplexType, boolean editable) {
        int flags = 0;
        if (filterComplexType.getLastValueVisible()) flags = flags | LAST_VALUE_VISIBLE;
        if (filterComplexType.getThresholdIconsBasedOnLastNonMissingValue())
            flags = flags | THRESHOLD_ICONS_BASED_ON_LAST_NON_MISSING_VALUE;
        if (editable)
            flags = flags | EDITABLE;

        return flags;
    }

    /**
     * Builds the three constraints and then branches. Referenced timeSeriesSetsId entries give a
     * filter over those sets narrowed by the constraints. Otherwise the region's locations,
     * parameters and qualifiers are narrowed to subsets, and time series filters, relative view
     * period, flag source column, location relations and the editable flag are read from config.
     * Either result may be expanded by group-by. The method returns null when the relative view
     * period cannot be parsed.
     */
    private static Filter[] getConstraintsBasedFilters(AttributeDefs attributeDefs,
                                                       FilterComplexType filterComplexType,
                                                       LocationSets locationSets,
                                                       RegionParameters parameters,
                                                       RegionQualifiers qualifiers,
                                                       RegionLocations locations,
                                                       TimeSteps timeSteps,
                                                       FlagSourceColumns flagSourceColumns,
                                                       RegionModuleInstanceDescriptors regionModuleInstanceDescriptors,
                                                       ModuleInstanceSets moduleInstanceSets,
                                                       Map<String, TimeSeriesSets> timeSeriesSetsById,
                                                       Map<Filter, String[]> subFilterIdsByFilter,
                                                       UniqueList<Locations> locationsList,
                                                       ConfigFile configFile,
                                                       String id,
                                                       String name,
                                                       String description,
                                                       FilterComplexTypeChoice2Sequence2 filterComplexTypeChoice2Sequence2,
                                                       TimeSeriesSets additionalTimeSeries,
                                                       Map<Object, Locations> locationsCache) throws Exception {
        // All three constraints are created with the location relations of the region locations,
        // including the parameter and qualifier ones.
        Constraint<Location> locationConstraint = createConstraint(attributeDefs, locations.getRelations(), configFile, id, filterComplexTypeChoice2Sequence2.getLocationConstraints(),
                RegionConfigType.LOCATIONS);
        Constraint<Parameter> parameterConstraint = createConstraint(attributeDefs, locations.getRelations(), configFile, id, filterComplexTypeChoice2Sequence2.getParameterConstraints(),
                RegionConfigType.PARAMETERS);
        Constraint<Qualifier> qualifierConstraint = createConstraint(attributeDefs, locations.getRelations(), configFile, id, filterComplexTypeChoice2Sequence2.getQualifierConstraints(),
                RegionConfigType.QUALIFIERS);
        GroupByComplexType groupBy = filterComplexTypeChoice2Sequence2.getGroupBy();
        // Any referenced time series set id selects the set-based variant, and the other branch's
        // elements are then not read.
        if (filterComplexTypeChoice2Sequence2.getFilterComplexTypeChoice2Sequence2Choice().getTimeSeriesSetsIdCount() > 0) {
            Filter filter = getConstraintsAndTimeSeriesSetsBasedFilter(filterComplexType,
                    timeSeriesSetsById,
                    locationsList,
                    configFile,
                    id,
                    name,
                    description,
                    filterComplexTypeChoice2Sequence2,
                    locationConstraint,
                    parameterConstraint,
                    qualifierConstraint,
                    additionalTimeSeries);
            if (groupBy != null) {
                return getGroupByFilters(attributeDefs,
                        filter,
                        groupBy,
                        subFilterIdsByFilter,
                        getValidationIconsPeriod(filterComplexType, configFile),
                        additionalTimeSeries,
                        locationsCache);
            } else {
                return new Filter[]{filter};
            }
        } else {
            FilterComplexTypeChoice2Sequence2ChoiceSequence filterSequence = filterComplexTypeChoice2Sequence2.getFilterComplexTypeChoice2Sequence2Choice().getFilterComplexTypeChoice2Sequence2ChoiceSequence();
            RelativePeriod relativeViewPeriod;
            try {
                // On a parse failure the error is logged and null is returned, so
                // createFilterFromCastor also returns null for this filter.
                relativeViewPeriod = CastorUtils.createRelativePeriodFromCastor(filterSequence.getRelativeViewPeriod(), "relativeViewPeriod", configFile);
            } catch (Exception e) {
                log.error("Config.Error: Invalid relative period in filter %s%n%s", filterComplexType.getId(), configFile);
                return null;
            }
            // These subsets become the filter's lists and the limits for the constructor's size
            // checks.
            Locations originalLocations = locations.getSubSet(locationConstraint);
            Parameters parameters1 = parameters.getSubSet(parameterConstraint);
            Qualifiers qualifiers1 = qualifiers.getSubSet(qualifierConstraint);

            TimeSeriesFilters timeSeriesFilters;
            if (filterSequence.getTimeSeriesCount() == 0) {
                timeSeriesFilters = TimeSeriesFilters.NONE;
            } else {
                // retain narrows the parsed time series filters to the subsets computed above.
                // Without it a filter naming more locations or parameters than the subset would
                // fail the constructor's size check.
                timeSeriesFilters = TimeSeriesFilter.createFromCastor(filterSequence.getTimeSeries(),
                        locationSets, parameters, qualifiers, regionModuleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, TimeZoneUtils.GMT, configFile).retain(
                        originalLocations, parameters1, qualifiers1, locationsCache);
            }
            // parseFlagSourceColumn never returns null: a missing or unknown id yields
            // FlagSourceColumn.NONE.
            FlagSourceColumn flagSourceColumn = parseFlagSourceColumn(flagSourceColumns, filterSequence.getVisibilityControllingFlagSourceColumnId(), configFile);
            LocationRelation[] locationRelations = getLocationRelations(filterSequence, locations.getRelations(), configFile);
            int flags = getFlags(filterComplexType, filterSequence.getEditable());

            // getValidationIconsPeriod re-parses the config element on each call, here and again
            // for the group-by call below.
            Filter filter = new Filter(id,
                    name,
                    description,
                    filterComplexType.getViewPermission(),
                    filterComplexType.getEditPermission(),
                    getValidationIconsPeriod(filterComplexType, configFile), flags,
                    filterComplexType.getMapExtentId(),
                    TimeSeriesSets.NONE,
                    timeSeriesFilters,
                    relativeViewPeriod,
                    locationRelations,
                    flagSourceColumn,
                    originalLocations,
                    parameters1,
                    qualifiers1,
                    configFile,
                    additionalTimeSeries);

            if (groupBy != null) {
                return getGroupByFilters(attributeDefs,
                        filter,
                        groupBy,
                        subFilterIdsByFilter,
                        getValidationIconsPeriod(filterComplexType, configFile),
                        additionalTimeSeries, locationsCache);
            } else {
                return new Filter[]{filter};
            }
        }
    }

    /**
     * Returns an empty array when no relation ids are configured. Otherwise it maps each id
     * through the region's relations, and each id that maps to null triggers the logged error
     * callback.
     */
    private static LocationRelation[] getLocationRelations(FilterComplexTypeChoice2Sequence2ChoiceSequence filterSequence,
                                                           LocationRelations relations,
                                                           ConfigFile configFile) {
        if (filterSequence.getLocationRelationIdCount() == 0) return LocationRelation.clasz.emptyArray();
        else {
            return LocationRelation.clasz.newArrayFromMappedOnNull(filterSequence.getLocationRelationId(), relations::get,
                    id -> log.error("Config.Error: Location relation %s does not exist%n%s", id, configFile));
        }
    }

    /**
     * A null id means none was configured and yields NONE without logging. An unknown id is logged
     * and also yields NONE.
     */
    private static FlagSourceColumn parseFlagSourceColumn(FlagSourceColumns flagSourceColumns,
                                                          String flagSourceColumnId,
                                                          ConfigFile configFile) {
        if (flagSourceColumnId == null) return FlagSourceColumn.NONE;
        FlagSourceColumn flagSourceColumn = flagSourceColumns.get(flagSourceColumnId);
        if (flagSourceColumn != null) return flagSourceColumn;
        log.error("Config.Error: Unknown flag source column %s specified in filter%n%s", flagSourceColumnId,
                configFile);
        return FlagSourceColumn.NONE;
    }

    /**
     * The explicit validationIconsViewPeriod takes precedence. Without it, the boolean
     * validationIconsVisible selects ANY_TIME or NEVER. Without the choice element at all, the
     * result is NEVER. A period that fails to parse propagates as an exception.
     */
    private static RelativePeriod getValidationIconsPeriod(FilterComplexType filterComplexType, ConfigFile configFile) throws Exception {
        FilterComplexTypeChoice filterComplexTypeChoice = filterComplexType.getFilterComplexTypeChoice();
        if (filterComplexTypeChoice == null) return RelativePeriod.NEVER;
        RelativePeriodComplexType relativePeriodComplexType = filterComplexTypeChoice.getValidationIconsViewPeriod();
        if (relativePeriodComplexType == null) {
            boolean validationIconsVisible = filterComplexTypeChoice.getValidationIconsVisible();
            return validationIconsVisible ? RelativePeriod.ANY_TIME : RelativePeriod.NEVER;
        }

        return CastorUtils.createRelativePeriodFromCastor(relativePeriodComplexType, "validationIconsViewPeriod", configFile);
    }

    /**
     * Builds a filter over referenced time series set groups narrowed by the three constraints. It
     * is not editable and has no time series filters. The relativePeriod passed here is NEVER, but
     * the constructor replaces it with the common period whenever at least one set survived.
     */
    private static Filter getConstraintsAndTimeSeriesSetsBasedFilter(FilterComplexType filterComplexType,
                                                                     Map<String, TimeSeriesSets> timeSeriesSetsById,
                                                                     UniqueList<Locations> locationsList,
                                                                     ConfigFile configFile,
                                                                     String id,
                                                                     String name,
                                                                     String description,
                                                                     FilterComplexTypeChoice2Sequence2 filterComplexTypeChoice2Sequence2,
                                                                     Constraint<Location> locationConstraint,
                                                                     Constraint<Parameter> parameterConstraint,
                                                                     Constraint<Qualifier> qualifierConstraint,
                                                                     TimeSeriesSets additionalTimeSeriesSets) throws Exception {
        TimeSeriesSets timeSeriesSets = getTimeSeriesSets(timeSeriesSetsById, id,
                filterComplexTypeChoice2Sequence2.getFilterComplexTypeChoice2Sequence2Choice(),
                locationConstraint,
                parameterConstraint,
                qualifierConstraint,
                locationsList);

        // The lists are read before the validation period conversion below, straight from the
        // narrowed sets.
        Locations locations = timeSeriesSets.getOriginalLocations();
        Parameters parameters1 = timeSeriesSets.getParameters();
        Qualifiers qualifiers1 = timeSeriesSets.getQualifiers();

        RelativePeriod validationIconsPeriod = getValidationIconsPeriod(filterComplexType, configFile);
        // Reference comparison against the NEVER constant, so sets are converted only for a
        // configured or ANY_TIME period.
        if (validationIconsPeriod != RelativePeriod.NEVER)
            timeSeriesSets = timeSeriesSets.createForValidationViewPeriod(validationIconsPeriod);

        return new Filter(id,
                name,
                description,
                filterComplexType.getViewPermission(),
                filterComplexType.getEditPermission(),
                validationIconsPeriod,
                getFlags(filterComplexType, false),
                filterComplexType.getMapExtentId(),
                timeSeriesSets,
                TimeSeriesFilters.NONE,
                RelativePeriod.NEVER,
                LocationRelation.clasz.emptyArray(),
                FlagSourceColumn.NONE,
                locations,
                parameters1,
                qualifiers1,
                configFile,
                additionalTimeSeriesSets);
    }

    /**
     * Resolves each group-by item to an attribute definition and a type code, builds the sub
     * filter tree under the given template, then appends a content-free copy of the template with
     * the same id and metadata. The returned array lists all generated sub filters depth first,
     * with that copy last, and the map gains copy -> top-level sub filter ids. The template itself
     * is not returned, but its constructor has already run. An unknown attribute is logged and
     * yields null.
     */
    private static Filter[] getGroupByFilters(AttributeDefs attributeDefs,
                                              Filter parentFilter,
                                              GroupByComplexType groupBy,
                                              Map<Filter, String[]> subFilterIdsByFilter,
                                              RelativePeriod validationIconsPeriod,
                                              TimeSeriesSets additionalTimeSeriesSets,
                                              Map<Object, Locations> locationsCache) {
        int itemCount = groupBy.getGroupByComplexTypeItemCount();
        AttributeDef[] groupByAttributeDefs = new AttributeDef[itemCount];
        // 1 = location attribute, 2 = parameter attribute, 4 = qualifier attribute
        int[] groupByAttributeDefTypes = new int[itemCount];
        // Items are tried as location attribute, then parameter attribute, then qualifier
        // attribute, and the first non-null id decides the type.
        for (int i = 0; i < itemCount; i++) {
            GroupByComplexTypeItem item = groupBy.getGroupByComplexTypeItem(i);
            try {
                if (resolveAttributeDef(attributeDefs, parentFilter, groupByAttributeDefs, i, item.getLocationAttributeId())) {
                    groupByAttributeDefTypes[i] = 1;
                } else if (resolveAttributeDef(attributeDefs, parentFilter, groupByAttributeDefs, i, item.getParameterAttributeId())) {
                    groupByAttributeDefTypes[i] = 2;
                } else {
                    boolean resolved = resolveAttributeDef(attributeDefs, parentFilter, groupByAttributeDefs, i, item.getQualifierAttributeId());
                    groupByAttributeDefTypes[i] = 4;
                    assert resolved;
                }
            } catch (Exception e) {
                log.error(e);
                return null;
            }
        }
        // subFilterIdBuilder collects only the ids of the first level. subFilterBuilder is shared
        // through the whole recursion and collects the generated filters of every depth.
        ArrayBuilder<String> subFilterIdBuilder = Clasz.strings.newArrayBuilder();
        ArrayBuilder<Filter> subFilterBuilder = Filter.clasz.newArrayBuilder();
        createSubFilterTree(parentFilter, validationIconsPeriod, additionalTimeSeriesSets, groupByAttributeDefs, groupByAttributeDefTypes,
                subFilterIdBuilder, subFilterBuilder, subFilterIdsByFilter, locationsCache);

        // Reading the edit permission through the getter also returns the template's own value,
        // because the template has no first parent yet.
        Filter f = new Filter(parentFilter.id,
                parentFilter.name,
                parentFilter.description,
                parentFilter.viewPermission,
                parentFilter.getEditPermission(),
                parentFilter.validationIconsPeriod,
                parentFilter.flags,
                parentFilter.mapExtentId,
                TimeSeriesSets.NONE,
                TimeSeriesFilters.NONE,
                RelativePeriod.NEVER,
                LocationRelation.clasz.emptyArray(),
                parentFilter.visibilityControllingFlagSourceColumn,
                Location.NONE,
                Parameter.NONE,
                Qualifier.NONE,
                parentFilter.configFile, additionalTimeSeriesSets);
        subFilterBuilder.add(f);
        CollectionUtils.extend(subFilterIdsByFilter, f, subFilterIdBuilder.build());
        return subFilterBuilder.build();
    }

    /**
     * Handles the first attribute of the remaining group-by list according to its type code.
     * addSubFilter recurses with the rest, so each level consumes one attribute from the front.
     * The arrays must hold at least one element.
     */
    private static void createSubFilterTree(Filter parentFilter,
                                            RelativePeriod validationIconsPeriod,
                                            TimeSeriesSets additionalTimeSeriesSets,
                                            AttributeDef[] groupByAttributeDefs,
                                            int[] groupByAttributeDefTypes,
                                            ArrayBuilder<String> subFilterIdBuilder,
                                            ArrayBuilder<Filter> subFilterBuilder,
                                            Map<Filter, String[]> subFilterIdsByFilter,
                                            Map<Object, Locations> locationsCache) {
        Arguments.require.min(1, groupByAttributeDefs.length);
        AttributeDef currentAttributeDef = groupByAttributeDefs[0];
        if (groupByAttributeDefTypes[0] == 1) {
            createLocationAttributeValueSubFilters(parentFilter, validationIconsPeriod, additionalTimeSeriesSets, groupByAttributeDefs, groupByAttributeDefTypes,
                    subFilterIdBuilder, subFilterBuilder, subFilterIdsByFilter, currentAttributeDef, locationsCache);
        } else if (groupByAttributeDefTypes[0] == 2) {
            createParameterAttributeValueSubFilters(parentFilter, validationIconsPeriod, additionalTimeSeriesSets, groupByAttributeDefs, groupByAttributeDefTypes,
                    subFilterIdBuilder, subFilterBuilder, subFilterIdsByFilter,
                    currentAttributeDef, locationsCache);
        } else if (groupByAttributeDefTypes[0] == 4) {
            createQualifierAttributeValueSubFilters(parentFilter, validationIconsPeriod, additionalTimeSeriesSets, groupByAttributeDefs, groupByAttributeDefTypes,
                    subFilterIdBuilder, subFilterBuilder, subFilterIdsByFilter,
                    currentAttributeDef, locationsCache);
        } else {
            assert false; //should not happen
        }
    }

    /**
     * Creates one sub filter per distinct qualifier attribute value, in sorted value order. Each
     * keeps the parent's content but only the qualifiers that carry that value. Unlike the
     * location and parameter variants, the time series filters are passed on unchanged.
     */
    private static void createQualifierAttributeValueSubFilters(Filter parentFilter,
                                                                RelativePeriod validationIconsPeriod,
                                                                TimeSeriesSets additionalTimeSeriesSets,
                                                                AttributeDef[] groupByAttributeDefs,
                                                                int[] groupByAttributeDefTypes,
                                                                ArrayBuilder<String> subFilterIdBuilder,
                                                                ArrayBuilder<Filter> subFilterBuilder,
                                                                Map<Filter, String[]> subFilterIdsByFilter,
                                                                AttributeDef currentAttributeDef,
                                                                Map<Object, Locations> locationsCache) {
        Map<String, ArrayBuilder<Qualifier>> subValues = getAttributeValueQualifierMap(parentFilter, currentAttributeDef);
        // When no qualifier has the attribute, nothing is added, and the parent gets no sub filter
        // ids at this level.
        if (subValues.isEmpty()) return;
        subValues.forEach((value, qualifierArrayBuilder) -> {
            Qualifiers qualifiers = QualifierUtils.asList(qualifierArrayBuilder);
            // With parent id "Rivers" and value "North", the id is "Rivers North" and the name is
            // "North". One level deeper it becomes "Rivers North High".
            String subFilterId = String.format("%s %s", parentFilter.id, value);
            Filter subFilter = new Filter(subFilterId,
                    value,
                    parentFilter.description,
                    parentFilter.viewPermission,
                    parentFilter.getEditPermission(),
                    validationIconsPeriod,
                    parentFilter.flags,
                    parentFilter.mapExtentId,
                    parentFilter.timeSeriesSets,
                    parentFilter.timeSeriesFilters,
                    parentFilter.relativePeriod,
                    parentFilter.locationRelations,
                    parentFilter.visibilityControllingFlagSourceColumn,
                    parentFilter.originalLocations,
                    parentFilter.parameters,
                    qualifiers,
                    parentFilter.configFile,
                    additionalTimeSeriesSets);
            addSubFilter(validationIconsPeriod, additionalTimeSeriesSets, groupByAttributeDefs, groupByAttributeDefTypes, subFilterIdBuilder, subFilterBuilder,
                    subFilterIdsByFilter, subFilterId, subFilter, locationsCache);
        });
    }

    /**
     * Adds the filter to the flat result and its id to the caller's id list. When group-by
     * attributes remain, it builds the filter's own children from the arrays minus their first
     * element, using a fresh id list that is then mapped to this filter. For attributes [location,
     * parameter] with values A, B and x, y under parent P, the order is "P A", "P A x", "P A y",
     * "P B" and so on.
     */
    private static void addSubFilter(RelativePeriod validationIconsPeriod,
                                     TimeSeriesSets additionalTimeSeriesSets,
                                     AttributeDef[] groupByAttributeDefs,
                                     int[] groupByAttributeDefTypes,
                                     ArrayBuilder<String> subFilterIdBuilder, ArrayBuilder<Filter> subFilterBuilder,
                                     Map<Filter, String[]> subFilterIdsByFilter,
                                     String subFilterId,
                                     Filter filter,
                                     Map<Object, Locations> locationsCache) {
        subFilterBuilder.add(filter);
        subFilterIdBuilder.add(subFilterId);
        if (groupByAttributeDefs.length > 1) {
            // Copies of the arrays without the first element hand the next attribute to the next
            // level while leaving the caller's arrays intact for its sibling groups.
            AttributeDef[] subGroupByAttributeDefs = Arrays.copyOfRange(groupByAttributeDefs, 1, groupByAttributeDefs.length);
            int[] subGroupByAttributeDefTypes = Arrays.copyOfRange(groupByAttributeDefTypes, 1, groupByAttributeDefTypes.length);
            ArrayBuilder<String> subSubFilterIdBuilder = Clasz.strings.newArrayBuilder();
            createSubFilterTree(filter, validationIconsPeriod, additionalTimeSeriesSets, subGroupByAttributeDefs, subGroupByAttributeDefTypes, subSubFilterIdBuilder,
                    subFilterBuilder, subFilterIdsByFilter, locationsCache);
            CollectionUtils.extend(subFilterIdsByFilter, filter, subSubFilterIdBuilder.build());
        }
    }

    /**
     * Creates one sub filter per distinct parameter attribute value, in sorted value order.
     */
    private static void createParameterAttributeValueSubFilters(Filter parentFilter,
                                                                RelativePeriod validationIconsPeriod,
                                                                TimeSeriesSets additionalTimeSeriesSets,
                                                                AttributeDef[] groupByAttributeDefs,
                                                                int[] groupByAttributeDefTypes,
                                                                ArrayBuilder<String> subFilterIdBuilder,
                                                                ArrayBuilder<Filter> subFilterBuilder,
                                                                Map<Filter, String[]> subFilterIdsByFilter,
                                                                AttributeDef currentAttributeDef,
                                                                Map<Object, Locations> locationsCache) {
        Map<String, ArrayBuilder<Parameter>> subValues = getAttributeValueParameterMap(parentFilter, currentAttributeDef);
        if (subValues.isEmpty()) return;
        subValues.forEach((value, parameterArrayBuilder) -> {
            // The parameter list and the time series filters are narrowed. The parent's time
            // series sets are passed on unchanged.
            Parameters parameters = ParameterUtils.asList(parameterArrayBuilder);
            String subFilterId = String.format("%s %s", parentFilter.id, value);
            // The time series filters are narrowed to the group's parameters, which keeps each of
            // them within the constructor's limit on parameter counts.
            Filter subFilter = new Filter(subFilterId,
                    value,
                    parentFilter.description,
                    parentFilter.viewPermission,
                    parentFilter.getEditPermission(),
                    validationIconsPeriod,
                    parentFilter.flags,
                    parentFilter.mapExtentId,
                    parentFilter.timeSeriesSets,
                    parentFilter.timeSeriesFilters.retain(parentFilter.originalLocations, parameters, parentFilter.qualifiers, locationsCache),
                    parentFilter.relativePeriod,
                    parentFilter.locationRelations,
                    parentFilter.visibilityControllingFlagSourceColumn,
                    parentFilter.originalLocations,
                    parameters,
                    parentFilter.qualifiers,
                    parentFilter.configFile, additionalTimeSeriesSets);
            addSubFilter(validationIconsPeriod, additionalTimeSeriesSets, groupByAttributeDefs, groupByAttributeDefTypes, subFilterIdBuilder, subFilterBuilder, subFilterIdsByFilter, subFilterId, subFilter, locationsCache);
        });
    }

    /**
     * Creates one sub filter per distinct location attribute value, in sorted value order. Each
     * keeps only the locations carrying that value, with its time series filters narrowed to those
     * locations to satisfy the constructor's size check.
     */
    private static void createLocationAttributeValueSubFilters(Filter parentFilter,
                                                               RelativePeriod validationIconsPeriod,
                                                               TimeSeriesSets additionalTimeSeriesSets,
                                                               AttributeDef[] groupByAttributeDefs,
                                                               int[] groupByAttributeDefTypes,
                                                               ArrayBuilder<String> subFilterIdBuilder,
                                                               ArrayBuilder<Filter> subFilterBuilder,
                                                               Map<Filter, String[]> subFilterIdsByFilter,
                                                               AttributeDef currentAttributeDef,
                                                               Map<Object, Locations> locationsCache) {
        Map<String, ArrayBuilder<Location>> subValues = getAttributeValueLocationMap(parentFilter, currentAttributeDef);
        if (subValues.isEmpty()) return;
        subValues.forEach((value, locationArrayBuilder) -> {
            Locations locations = LocationUtils.asList(locationArrayBuilder);
            String subFilterId = String.format("%s %s", parentFilter.id, value);
            Filter subFilter = new Filter(subFilterId,
                    value,
                    parentFilter.description,
                    parentFilter.viewPermission,
                    parentFilter.getEditPermission(),
                    validationIconsPeriod,
                    parentFilter.flags,
                    parentFilter.mapExtentId,
                    parentFilter.timeSeriesSets,
                    parentFilter.timeSeriesFilters.retain(locations, parentFilter.parameters, parentFilter.qualifiers, locationsCache),
                    parentFilter.relativePeriod,
                    parentFilter.locationRelations,
                    parentFilter.visibilityControllingFlagSourceColumn,
                    locations,
                    parentFilter.parameters,
                    parentFilter.qualifiers,
                    parentFilter.configFile, additionalTimeSeriesSets);
            addSubFilter(validationIconsPeriod, additionalTimeSeriesSets, groupByAttributeDefs, groupByAttributeDefTypes, subFilterIdBuilder, subFilterBuilder, subFilterIdsByFilter,
                    subFilterId, subFilter, locationsCache);
        });
    }

    /**
     * Returns false, leaving the slot untouched, when the item does not name an attribute of this
     * kind. When it names an attribute that does not exist, the error is logged and an exception
     * from the config file is thrown. Otherwise the definition is stored at position i and true is
     * returned.
     */
    private static boolean resolveAttributeDef(AttributeDefs attributeDefs,
                                               Filter filter,
                                               AttributeDef[] groupByAttributeDefs,
                                               int i,
                                               String attributeId) throws Exception {
        if (attributeId == null) return false;
        AttributeDef attributeDef = attributeDefs.get(attributeId);
        if (attributeDef == null) {
            log.error("Config.Error: Attribute %s does not exist. %nSee filter %s in config file %s", attributeId,
                    filter.id, filter.configFile);
            throw filter.configFile.error("Attribute %s does not exist. %nSee filter %s", attributeId, filter.id);
        }
        groupByAttributeDefs[i] = attributeDef;
        return true;
    }

    /**
     * Groups the parent's parameters by every text value of the attribute, as of Long.MAX_VALUE.
     * The TreeMap keeps the values in natural string order. A parameter with two values lands in
     * both groups. A parameter without the attribute lands in none, and null texts are skipped.
     */
    private static Map<String, ArrayBuilder<Parameter>> getAttributeValueParameterMap(Filter parentFilter,
                                                                                      AttributeDef attributeDef) {
        Map<String, ArrayBuilder<Parameter>> attributeValues = new TreeMap<>();
        Parameters parameters = parentFilter.parameters;
        for (int i = 0, n = parameters.size(); i < n; i++) {
            Parameter parameter = parameters.get(i);
            Attributes attributes = parameter.getAttributes(Long.MAX_VALUE);
            if (attributes.isAvailable(attributeDef)) {
                int valueCount = attributes.getValueCount(attributeDef);
                for (int j = 0; j < valueCount; j++) {
                    String attributeValue = attributes.getText(TaskRunDescriptor.NONE, attributeDef, j);
                    if (attributeValue != null)
                        attributeValues.computeIfAbsent(attributeValue, value -> Parameter.clasz.newArrayBuilder())
                                .add(parameter);
                }
            }
        }
        return attributeValues;
    }

    private static Map<String, ArrayBuilder<Location>> getAttributeValueLocationMap(Filter parentFilter,
                                                                                    AttributeDef attributeDef) {
        // For example, location L1 with values "A" and "B" and L2 with "A" give {"A": [L1, L2],
        // "B": [L1]}.
        Map<String, ArrayBuilder<Location>> attributeValues = new TreeMap<>();
        Locations locations = parentFilter.originalLocations;
        for (int i = 0, n = locations.size(); i < n; i++) {
            Location location = locations.get(i);
            Attributes attributes = location.getAttributes(Long.MAX_VALUE);
            if (attributes.isAvailable(attributeDef)) {
                int valueCount = attributes.getValueCount(attributeDef);
                for (int j = 0; j < valueCount; j++) {
                    String attributeValue = attributes.getText(TaskRunDescriptor.NONE, attributeDef, j);
                    if (attributeValue != null) {
                        attributeValues.computeIfAbsent(attributeValue, value -> Location.clasz.newArrayBuilder()).add(
                                location);
                    }
                }
            }
        }
        return attributeValues;
    }

    /**
     * Same grouping as for parameters and locations, applied to the parent's qualifiers.
     */
    private static Map<String, ArrayBuilder<Qualifier>> getAttributeValueQualifierMap(Filter parentFilter,
                                                                                      AttributeDef attributeDef) {
        Map<String, ArrayBuilder<Qualifier>> attributeValues = new TreeMap<>();
        Qualifiers qualifiers = parentFilter.qualifiers;
        for (int i = 0, n = qualifiers.size(); i < n; i++) {
            Qualifier qualifier = qualifiers.get(i);
            Attributes attributes = qualifier.getAttributes(Long.MAX_VALUE);
            if (attributes.isAvailable(attributeDef)) {
                int valueCount = attributes.getValueCount(attributeDef);
                for (int j = 0; j < valueCount; j++) {
                    String attributeValue = attributes.getText(TaskRunDescriptor.NONE, attributeDef, j);
                    if (attributeValue != null) {
                        attributeValues.computeIfAbsent(attributeValue, value -> Qualifier.clasz.newArrayBuilder()).add(
                                qualifier);
                    }
                }
            }
        }
        return attributeValues;
    }

    /**
     * A missing constraints element gives a constraint that accepts everything. A constraint that
     * fails to build is logged and replaced by one that accepts nothing, so the filter ends up
     * empty rather than aborting the whole config.
     */
    private static <T extends AttributesProvider & Identifiable> Constraint<T> createConstraint(AttributeDefs attributeDefs,
                                                                                                LocationRelations relations,
                                                                                                ConfigFile configFile,
                                                                                                String id,
                                                                                                ConstraintsComplexType constraintsComplexType,
                                                                                                RegionConfigType regionConfigType) {
        if (constraintsComplexType == null) return Constraint.ALWAYS_VALID_CONSTRAINT.cast();
        try {
            return ConstraintUtils.createAllValidConstraintFromCastor(attributeDefs, relations, constraintsComplexType, id, regionConfigType, configFile);
        } catch (Exception e) {
            log.error("Config.Error:%s constraint error in filter with id %s %s%n%s", regionConfigType, id, e,
                    configFile);
            return Constraint.NEVER_VALID_CONSTRAINT.cast();
        }
    }

    /**
     * Parses the filter's own time series set elements, or returns NONE when there is no such
     * sequence. A set using a chainage location set is rejected with a logged error and mapped to
     * null. A set that fails to parse is logged and also mapped to null.
     */
    private static TimeSeriesSets getTimeSeriesSets(LocationSets locationSets,
                                                    RegionLocations locations,
                                                    RegionParameters parameters,
                                                    RegionQualifiers qualifiers,
                                                    TimeSteps timeSteps,
                                                    RegionModuleInstanceDescriptors regionModuleInstanceDescriptors,
                                                    ModuleInstanceSets moduleInstanceSets,
                                                    FlagSourceColumns flagSourceColumns,
                                                    ConfigFile configFile,
                                                    String id,
                                                    FilterComplexTypeChoice2 filterComplexTypeChoice2,
                                                    TimeSeriesSet.Builder timeSeriesSetBuilder) {
        FilterComplexTypeChoice2Sequence sequence = filterComplexTypeChoice2.getFilterComplexTypeChoice2Sequence();
        if (sequence == null) return TimeSeriesSets.NONE;
        return TimeSeriesSets.create(
                TimeSeriesSet.clasz.newArrayFromMapped(sequence.getTimeSeriesSet(),
                        timeSeriesSetCastor -> {
                            try {
                                String chainageLocationSetId = TimeSeriesSet.getChainageLocationSetId(timeSeriesSetCastor);
                                if (chainageLocationSetId != null) {
                                    log.error("Config Error: chainage location set '%s' is not allowed in filters, use regular location set instead %n%s", chainageLocationSetId, configFile);
                                    return null;
                                }
                                return TimeSeriesSet.createFromCastor(timeSeriesSetCastor,
                                        locationSets,
                                        parameters,
                                        qualifiers,
                                        regionModuleInstanceDescriptors,
                                        moduleInstanceSets,
                                        locations,
                                        timeSteps,
                                        TimeZoneUtils.GMT,
                                        flagSourceColumns,
                                        false,
                                        false,
                                        false,
                                        -1,
                                        timeSeriesSetBuilder, configFile);
                            } catch (Exception e) {
                                log.error("Config.Error: filter id %s parameter id %s %s%n%s", id,
                                        timeSeriesSetCastor.getParameterId(), e, configFile);
                                return null;
                            }
                        }
                ));
    }

    /**
     * Concatenates the referenced set groups, keeping a set only when its qualifier set applies to
     * the qualifier constraint, its parameter passes the parameter constraint at Long.MAX_VALUE,
     * and its constrained locations are not empty. Kept sets are replaced by copies limited to
     * those locations. Unknown ids are logged and skipped. For ids ["a", "b"] where "b" is unknown
     * and two of the three sets in "a" pass, the result holds those two sets.
     */
    private static TimeSeriesSets getTimeSeriesSets(Map<String, TimeSeriesSets> timeSeriesSetsById,
                                                    String id,
                                                    FilterComplexTypeChoice2Sequence2Choice filterComplexTypeChoice2Sequence2Choice,
                                                    Constraint<Location> locationConstraint,
                                                    Constraint<Parameter> parameterConstraint,
                                                    Constraint<Qualifier> qualifierConstraint,
                                                    UniqueList<Locations> locationsList) {
        // The initial length is only a first guess of one slot per id. ensureCapacity grows the
        // array before each group is copied.
        TimeSeriesSet[] timeSeriesSets = TimeSeriesSet.clasz.newArray(filterComplexTypeChoice2Sequence2Choice.getTimeSeriesSetsIdCount());
        int j = 0;
        for (int i = 0, n = filterComplexTypeChoice2Sequence2Choice.getTimeSeriesSetsIdCount(); i < n; i++) {
            String timeSeriesSetsId = filterComplexTypeChoice2Sequence2Choice.getTimeSeriesSetsId(i);
            TimeSeriesSets subTimeSeriesSets = timeSeriesSetsById.get(timeSeriesSetsId);
            if (subTimeSeriesSets == null) {
                log.error("Config.Error: Time series set with id %s in filter %s not found", timeSeriesSetsId, id);
            } else {
                timeSeriesSets = TimeSeriesSet.clasz.ensureCapacity(timeSeriesSets, j, j + subTimeSeriesSets.size());
                for (int k = 0, l = subTimeSeriesSets.size(); k < l; k++) {
                    TimeSeriesSet timeSeriesSet = subTimeSeriesSets.get(k);

                    if (!timeSeriesSet.getQualifierSet().appliesTo(qualifierConstraint))
                        continue;
                    if (!parameterConstraint.isValid(timeSeriesSet.getParameter(), Long.MAX_VALUE)) continue;

                    Locations originalLocations = getLocations(locationsList, timeSeriesSet.getOriginalLocations(), locationConstraint);
                    if (originalLocations.isEmpty()) continue;

                    timeSeriesSets[j++] = timeSeriesSet.createForOriginalLocations(originalLocations);
                }
            }
        }
        // No surviving set gives NONE, so the constructor then keeps the NEVER relative period it
        // was passed.
        if (j == 0) return TimeSeriesSets.NONE;
        return new TimeSeriesSets(TimeSeriesSet.clasz.resizeArray(timeSeriesSets, j));
    }

    /**
     * The accept-everything constraint is detected by reference and skips building a subset. Other
     * subsets are interned, so equal subsets from different sets share one instance.
     */
    private static Locations getLocations(UniqueList<Locations> locationsList, Locations locations, Constraint<Location> locationConstraint) {
        if (locationConstraint == Constraint.ALWAYS_VALID_CONSTRAINT)
            return locations;
        return locationsList.intern(locations.getSubSet(locationConstraint));
    }

    /**
     * Returns the foreign keys of the child elements in config order. These are the ids the caller
     * later resolves into sub filters.
     */
    private static String[] getSubFilterIds(FilterComplexTypeChoice2 filterComplexTypeChoice2) {
        return Clasz.strings.newArrayFromMapped(filterComplexTypeChoice2.getChild(), (child -> {
            ChildComplexType childComplexType = (ChildComplexType) child;
            return childComplexType.getForeignKey();
        }));
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Returns -1 for NONE.
     */
    public int getIndex() {
        return index;
    }

    public int getIdentity() {
        return identity;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public RelativePeriod getValidationIconsPeriod() {
        return validationIconsPeriod;
    }

    /**
     * Links this filter to its parent, or to NONE for a root, and ORs the parent's flag bits into
     * its own, so bits are inherited but never cleared. A parent with flags 8 and a child with 2
     * give the child 10. The parent's flags are read at call time, so parents must be linked first
     * for inheritance to reach deeper levels.
     */
    public void initFirstParentFilter(Filter firstParentFilter) {
        Arguments.require.notNull(firstParentFilter);
        this.firstParentFilter = firstParentFilter;
        flags |= firstParentFilter.flags;
    }

    public boolean isFirstParentFilterInitialized(){
        return firstParentFilter != null;
    }

    public Filter getFirstParentFilter() {
        if (firstParentFilter == null) throw new IllegalStateException("First call initFirstParentFilter");
        return firstParentFilter;
    }

    /** @return True if this filter is a subFilter of another filter */
    public boolean isSubFilter() {
        // Throws until initFirstParentFilter has been called, because a null parent cannot be told
        // apart from a root.
        if (firstParentFilter == null) throw new IllegalStateException("First call initFirstParentFilter");
        return firstParentFilter != NONE;
    }

    /** @return True if this filter or one of its sub filters contains at least 1 location. */
    public boolean containsLocations() {
        if (!originalLocations.isEmpty()) return true;
        return subFilters.anyMatch(subFilter -> subFilter.containsLocations());
    }

    @Deprecated
    public boolean hasSubFilters() {
        return !subFilters.isEmpty();
    }

    /**
     * Returns an iterator over a snapshot of the direct sub filter ids, taken when this method is
     * called.
     */
    @Deprecated
    public Iterator<String> subFilterIterator() {
        if (subFilters.isEmpty()) return Collections.emptyIterator();
        ArrayList<String> strings = new ArrayList<>();
        for (int i = 0, subFiltersSize = subFilters.size(); i < subFiltersSize; i++) {
            Filter f = subFilters.get(i);
            strings.add(f.id);
        }
        return strings.iterator();
    }

    public Filters getSubFilters() {
        return subFilters;
    }

    public TimeSeriesSets getTimeSeriesSets() {
        return timeSeriesSets;
    }

    public boolean isTimeSeriesSetBased() {
        return !timeSeriesSets.isNone();
    }

    public int getMinimalTimeSeriesCount(Period currentViewPeriod) {
        return timeSeriesSets.getMinimalTimeSeriesCount(currentViewPeriod);
    }

    public TimeSeriesFilters getTimeSeriesFilters() {
        return timeSeriesFilters;
    }

    public RelativePeriod getRelativePeriod() {
        return relativePeriod;
    }

    /**
     * The bit may come from config or from a parent through initFirstParentFilter.
     */
    public boolean isEditable() {
        return (flags & EDITABLE) != 0;
    }

    public FlagSourceColumn getVisibilityControllingFlagSourceColumn() {
        return visibilityControllingFlagSourceColumn;
    }

    public Parameters getParameters() {
        return parameters;
    }

    @Deprecated
    public Locations getLocations() {
        return originalLocations;
    }

    public Locations getOriginalLocations(Period period) {
        return originalLocations.getVisible(period);
    }

    public Qualifiers getQualifiers() {
        return qualifiers;
    }

    public ConfigFile getConfigFile() {
        return configFile;
    }

    /**
     * The hash comparison is a cheap early rejection before the class check. NONE hashes to 0.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null) return false;
        if (hashCode() != object.hashCode()) return false;
        if (Filter.class != object.getClass()) return false;
        return equals((Filter) object);
    }

    public boolean equals(Filter filter) {
        if (this == filter) return true;
        if (filter == null) return false;
        // Only ids are compared, so every other field may differ between equal filters.
        return TextUtils.equals(this.id, filter.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    /**
     * With name "River" and id "r1" the text is "River (r1)". When name equals id, it is just
     * "r1".
     */
    @Override
    public String toString() {
        if (this == NONE) return "NONE";
        if (toString == null) {
            if (name.equals(id)) toString = id;
            else toString = String.format("%s (%s)", name, id);
        }
        return toString;
    }

    public String getMapExtentId() {
        return mapExtentId;
    }

    public String getViewPermission() {
        return viewPermission;
    }

    /**
     * Walks up the parent chain until a filter has its own edit permission, and returns null when
     * none has one. Before initFirstParentFilter has run, only the filter's own value counts.
     */
    public String getEditPermission() {
        if (editPermission != null) return editPermission;
        if (firstParentFilter == null) return null;
        return firstParentFilter.getEditPermission();
    }

    public boolean isThresholdIconsBasedOnLastNonMissingValue() {
        return (flags & THRESHOLD_ICONS_BASED_ON_LAST_NON_MISSING_VALUE) != 0;
    }

    public boolean isLastValueVisible() {
        return (flags & LAST_VALUE_VISIBLE) != 0;
    }

    /**
     * Adds the shallow size, the time series sets' size, the id, the name only when it is not the
     * same string as the id, and the description. The remaining fields are not counted.
     */
    public long getMemoryUsage(IdentityHashMap<Object, Object> knowns) {
        long memorySize = clasz.getShallowMemorySize() + timeSeriesSets.getMemorySize(knowns) + MemorySizeUtils.sizeOf(id);
        if (!TextUtils.internEquals(name, id)) memorySize += MemorySizeUtils.sizeOf(name);
        return memorySize + MemorySizeUtils.sizeOf(description);
    }

    /**
     * True only for filters without their own time series sets that hold at least one location,
     * parameter or qualifier. A parent with children, or a constraints-based filter whose
     * constraints matched nothing, returns false.
     */
    public boolean isConstraintBased() {
        if (!timeSeriesSets.isNone()) return false;
        return !originalLocations.isEmpty() || !parameters.isEmpty() || !qualifiers.isEmpty();
    }

    /* Each sub filter branch gets its own copy of the visited filters,
       so only a filter that recurs along one path counts as a cycle. */
    boolean containsCyclicSubFilterReference(Set<Filter> filters) {
        // Set.add returns false when an equal filter is already on the path, which signals a cycle
        // such as A -> B -> A. Equality is by id, so two distinct filters sharing an id on one
        // path also count.
        if (!filters.add(this)) return true;
        return subFilters.anyMatch(subFilter -> subFilter.containsCyclicSubFilterReference(new LinkedHashSet<>(filters)));
    }

    public int getLocationRelationCount() {
        return locationRelations.length;
    }

    /**
     * Valid indices run from 0 to getLocationRelationCount() - 1.
     */
    public LocationRelation getLocationRelation(int index) {
        return locationRelations[index];
    }

    /**
     * The NONE relation is accepted for every filter. Other relations must be one of this filter's
     * own instances, compared by reference.
     */
    public boolean containsRelation(LocationRelation relation) {
        if (relation.isNone()) return true;
        return ObjectArrayUtils.containsReference(locationRelations, relation);
    }

    /**
     * False when there are no time series filters, or when isAnyLocationIndependent reports true
     * for this filter's locations. Both addOriginalLocationsTo and getLocationsKey switch on this
     * result.
     */
    public boolean containsLocationTimeSeriesFilter() {
        return !timeSeriesFilters.isEmpty() && !timeSeriesFilters.isAnyLocationIndependent(originalLocations);
    }

    /**
     * Without location-dependent time series filters, only the visible own locations are added to
     * keySet. Otherwise additionalKeySet, which must be at least as long as keySet, starts as a
     * copy of keySet and receives every time series filter's locations. keySet receives the own
     * locations. Each word of keySet then becomes the AND of the two arrays.
     */
    public void addOriginalLocationsTo(Period period, long[] keySet, long[] additionalKeySet) {
        if (!containsLocationTimeSeriesFilter()) {
            originalLocations.addTo(period, keySet);
            return;
        }
        LongArrayUtils.arraycopy(keySet, 0, additionalKeySet, 0, keySet.length);
        for (int i = 0, n = timeSeriesFilters.size(); i < n; i++) {
            timeSeriesFilters.get(i).getLocations().addTo(period, additionalKeySet);
        }
        originalLocations.addTo(period, keySet);
        for (int i = 0; i < keySet.length; i++) keySet[i] &= additionalKeySet[i];
    }

    /**
     * A single identity key is enough without location-dependent time series filters. Otherwise
     * the key combines the identity keys of the own locations and of each filter's non-null
     * location list.
     */
    public Key getLocationsKey() {
        if (!containsLocationTimeSeriesFilter()) return new IdentityKey(originalLocations.getIdentityKey());

        // The array is sized for every filter plus the own list. Slots left over by filters
        // without locations stay 0, so three filters with one null give [own, f1, f3, 0].
        long[] identityKeys = new long[timeSeriesFilters.size() + 1];
        int j = 0;
        identityKeys[j++] = originalLocations.getIdentityKey();
        for (int i = 0, n = timeSeriesFilters.size(); i < n; i++) {
            TimeSeriesFilter timeSeriesFilter = timeSeriesFilters.get(i);
            if (timeSeriesFilter.getLocations() == null) continue;
            identityKeys[j++] = timeSeriesFilter.getLocations().getIdentityKey();
        }
        return new IdentityArrayKey(identityKeys);
    }

    public TimeSeriesSets getAdditionalTimeSeriesSets() {
        return additionalTimeSeriesSets;
    }

    /**
     * Collects this filter first when the predicate accepts it, then whatever
     * subFilters.forEachWhere hands over for the same predicate.
     */
    public Filters getSubset(Predicate<Filter, Error> predicate) {
        ArrayBuilder<Filter> filters = clasz.newArrayBuilder();
        if (predicate.test(this)) filters.add(this);
        subFilters.forEachWhere(predicate, filters::add);
        return new Filters(filters.build());
    }

    public boolean isTemporary() {
        return (flags & TEMPORARY) != 0;
    }

    /**
     * Like containsLocations, but the sub filter part is answered by
     * Filters.hasNonEmptyLocationList.
     */
    public boolean hasNonEmptyLocationLists() {
        if (!originalLocations.isEmpty()) return true;
        return subFilters.hasNonEmptyLocationList();
    }

    /**
     * Reference comparison: only the shared NONE instance counts, not other filters that happen to
     * be empty.
     */
    @Override
    public boolean isNone() {
        return this == NONE;
    }
}
