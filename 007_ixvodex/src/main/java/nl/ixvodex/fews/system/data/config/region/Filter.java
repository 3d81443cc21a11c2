/*
 * Holds one configured filter of a region: a node in a filter tree that carries time series sets,
 * time series filters, locations, parameters and qualifiers, along with view settings such as
 * permissions, the validation icons period and a map extent id. The static createFilterFromCastor
 * turns one parsed FilterComplexType into filters of several shapes: a parent that only names its
 * children, a filter built from time series sets, a constraint-based filter (optionally joined
 * with time series sets referenced by id), and, with groupBy, generated sub filters plus a parent.
 * Child ids are written into the caller's subFilterIdsByFilter map, and the tree links are filled
 * in afterwards through initSubFilters and initFirstParentFilter; getFirstParentFilter and
 * isSubFilter throw until the latter has run. The per-period time series filters are cached for
 * the last requested period only.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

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
import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.IdentityArrayKey;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.Key;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UniqueList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Equality and hash code depend only on id, so a groupBy parent built with the source filter's id
 * compares equal to that source filter even though every other field differs; identity and index
 * still differ per instance.
 */
public final class Filter implements Identifiable {
    public static final Clasz<Filter> clasz = Clasz.get(Filter.class);

    private static final Logger log = LogManager.getLogger();
    /**
     * Declared before NONE on purpose: static fields initialize in textual order, and NONE's
     * construction reads this counter through the identity field initializer, which would fail on
     * a null counter if the order were swapped.
     */
    private static final AtomicInteger IDENTITY_FACTORY = new AtomicInteger(); //thread safe
    /**
     * Taken from the shared counter at construction, so NONE and every other instance, including
     * filters with equal ids, get distinct values.
     */
    private final int identity = IDENTITY_FACTORY.getAndIncrement();
    /**
     * Sentinel built by the private constructor with null id and name and index -1;
     * initFirstParentFilter(NONE) marks a top-level filter, and isSubFilter compares against it.
     */
    public static final Filter NONE = new Filter();
    /**
     * Only the public constructor draws from this counter, so NONE takes no index and regular
     * filters are numbered 0, 1, 2, ... in creation order.
     */
    public static final AtomicInteger INDEX_GENERATOR = new AtomicInteger();

    /**
     * Sequential number from INDEX_GENERATOR, or -1 for NONE.
     */
    private final int index;
    private final String id;
    private final String name;
    private final String description;
    private final TimeSeriesSets timeSeriesSets;
    /**
     * Used by getTimeSeriesFilters as the base that is narrowed per period; NONE makes
     * getTimeSeriesFilters return NONE.
     */
    private final TimeSeriesFilters rawTimeSeriesFilters; // time series filters contained in this filter, not including any from sub filters
    /**
     * Replaced in the constructor by the common relative period of the time series sets whenever
     * any are present.
     */
    private final RelativePeriod relativePeriod;
    private final LocationRelation[] locationRelations;
    private final boolean editable;
    /**
     * Only the constraints-only path reads this from config; the other paths pass
     * FlagSourceColumn.NONE or copy the source filter's value.
     */
    private final FlagSourceColumn visibilityControllingFlagSourceColumn;
    private final Locations originalLocations; // locations contained in this filter, not including any from sub filters
    private final Parameters parameters;
    private final Qualifiers qualifiers;

    private final RelativePeriod validationIconsPeriod;
    private final boolean lastValueVisible;
    private final String mapExtentId;
    private final String viewPermission;
    private final String editPermission;
    private final ConfigFile configFile;

    //mutable
    private Filters subFilters = Filters.NONE;
    /**
     * Null means not yet initialized, NONE means top-level; getFirstParentFilter and isSubFilter
     * throw while it is null.
     */
    private Filter firstParentFilter = null;
    /**
     * Holds only the last period and its result; replaced as a whole Box so a reader always sees a
     * matching pair.
     */
    private Box<Period, TimeSeriesFilters> timeSeriesFiltersCache = null;
    /**
     * Filled on the first toString call and reused afterwards.
     */
    private String toString = null;
    /**
     * Left null by the private constructor, so NONE returns null from getAdditionalTimeSeriesSets
     * while the factory paths always pass a built set.
     */
    private TimeSeriesSets additionalTimeSeriesSets = null;

    /**
     * Returns the number of indices handed out, which is one more than the highest index because
     * numbering starts at 0.
     */
    @Deprecated public static int getFilterCount() {
        return INDEX_GENERATOR.get();
    }

    /**
     * Builds the NONE sentinel: every collection is its NONE or empty value, periods are NEVER, no
     * index is drawn, and additionalTimeSeriesSets stays null.
     */
    private Filter() {
        index = -1;
        id = null;
        name = null;
        description = null;
        timeSeriesSets = TimeSeriesSets.NONE;
        rawTimeSeriesFilters = TimeSeriesFilters.NONE;
        relativePeriod = RelativePeriod.NEVER;
        editable = false;
        locationRelations = LocationRelation.clasz.emptyArray();
        visibilityControllingFlagSourceColumn = FlagSourceColumn.NONE;
        originalLocations = Location.NONE;
        parameters = Parameter.NONE;
        qualifiers = Qualifier.NONE;
        validationIconsPeriod = RelativePeriod.NEVER;
        lastValueVisible = false;
        mapExtentId = null;
        viewPermission = null;
        editPermission = null;
        configFile = null;
    }

    /**
     * viewPermission, editPermission, mapExtentId and validationIconsPeriod are not null-checked,
     * and the factory passes config values that may be absent; the other references must be
     * non-null.
     */
    public Filter(String id, String name, String description, String viewPermission, String editPermission,
           RelativePeriod validationIconsPeriod, boolean lastValueVisible, String mapExtentId,
           TimeSeriesSets timeSeriesSets, TimeSeriesFilters rawTimeSeriesFilters, RelativePeriod relativePeriod,
           boolean editable, LocationRelation[] locationRelations,
           FlagSourceColumn visibilityControllingFlagSourceColumn, Locations originalLocations, Parameters parameters,
           Qualifiers qualifiers, ConfigFile configFile, TimeSeriesSets additionalTimeSeriesSets) {
        // Besides the null checks, every time series set whose location set is present must have a
        // constraint that is not modifier dependent.
        Arguments.require.notNull(id).notNull(name).notNull(description)
                .notNull(timeSeriesSets).notNull(rawTimeSeriesFilters).notNull(visibilityControllingFlagSourceColumn)
                .notNull(originalLocations).notNull(parameters).notNull(qualifiers).notNull(locationRelations)
                .notNull(relativePeriod)
                .isTrueForEach(t -> t.getLocationSet() == null || !t.getLocationSet().getConstraint().isModifierDependent(), timeSeriesSets);
        // The index is drawn only after the argument checks, so a call rejected by them consumes
        // no index.
        index = INDEX_GENERATOR.getAndIncrement();
        this.id = id;
        this.name = name;
        this.description = description;
        this.validationIconsPeriod = validationIconsPeriod;
        this.lastValueVisible = lastValueVisible;
        this.mapExtentId = mapExtentId;
        this.timeSeriesSets = timeSeriesSets;
        this.rawTimeSeriesFilters = rawTimeSeriesFilters;
        // The relativePeriod argument counts only for filters without time series sets; otherwise
        // the sets' common relative period wins, so the value passed by set-based callers
        // (RelativePeriod.NEVER) is discarded.
        this.relativePeriod = timeSeriesSets == TimeSeriesSets.NONE ? relativePeriod : timeSeriesSets.getCommonRelativePeriod();
        this.editable = editable;
        this.locationRelations = locationRelations;
        this.originalLocations = originalLocations;
        this.parameters = parameters;
        this.qualifiers = qualifiers;
        this.viewPermission = viewPermission;
        this.editPermission = editPermission;
        this.visibilityControllingFlagSourceColumn = visibilityControllingFlagSourceColumn;
        this.configFile = configFile;
        this.additionalTimeSeriesSets = additionalTimeSeriesSets;

        // A constraint-based filter (no sets but some locations, parameters or qualifiers) must
        // carry time series filters, which both constraint paths in the factory supply.
        assert !isConstraintBased() || rawTimeSeriesFilters != TimeSeriesFilters.NONE;

        // Each time series set is handed this filter through forAnyLocation().addFilter; the
        // assertion expects callers to have narrowed every set to validationIconsPeriod beforehand
        // with createForValidationViewPeriod.
        timeSeriesSets.forEach(t -> {
            assert t.getValidationViewPeriod().equals(validationIconsPeriod);
            (t).forAnyLocation().addFilter(this);
        });
    }

    /**
     * Builds the additional time series of one filter config: for each entry, two
     * TextAttributeFunction objects come from the additional and selected texts of
     * locationFunctionEquals, and each of its castor time series sets is converted and given those
     * functions as its location selection filter. The try wraps the inner loop, so a
     * ValidationException on one set logs and skips the rest of that entry while keeping sets
     * converted earlier; for example, with three sets where the second fails, only the first is
     * kept. The result wraps the list even when it is empty.
     */
    private static TimeSeriesSets createAdditionalTimeSeries(AttributeDefs attrDefs, LocationSets locationSets,
                                                             RegionParameters parameters, RegionQualifiers qualifiers, RegionLocations locationsDe,
                                                             TimeSteps timeSteps, RegionModuleInstanceDescriptors moduleInstances,
                                                             ModuleInstanceSets moduleInstanceSets, FlagSourceColumns flagSourceColumns,
                                                             ConfigFile configFile, FilterComplexType filterComplexType,
                                                             TimeSeriesSet.Builder builder) {
        List<TimeSeriesSet> timeSeriesSets = new ArrayList<>();
        for (int i = 0, n = filterComplexType.getAdditionalTimeSeriesCount(); i < n; i++) {
            AdditionalFilterTimeSeriesComplexType additionalTimeSeries = filterComplexType.getAdditionalTimeSeries(i);
            AdditionalTimeSeriesFunctionEquals locationFunctionEquals;
            locationFunctionEquals = additionalTimeSeries.getLocationFunctionEquals();
            String additional = locationFunctionEquals.getAdditional();
            final TextAttributeFunction addText = new TextAttributeFunction(attrDefs, LocationRelations.NONE, TaskRunDescriptor.NONE, additional, configFile, null);
            String selected = locationFunctionEquals.getSelected();
            final TextAttributeFunction selText = new TextAttributeFunction(attrDefs, LocationRelations.NONE, TaskRunDescriptor.NONE, selected, configFile, null);
            AdditionalFilterTimeSeriesComplexTypeChoice additionalFilterTimeSeriesComplexTypeChoice = additionalTimeSeries.getAdditionalFilterTimeSeriesComplexTypeChoice();
            try {
                for (int j = 0, m = additionalFilterTimeSeriesComplexTypeChoice.getTimeSeriesSetCount(); j < m; j++) {
                    TimeSeriesSetComplexType timeSeriesSet = additionalFilterTimeSeriesComplexTypeChoice.getTimeSeriesSet(j);
                    // The castor object is changed in place so the converted set carries the entry
                    // name as its description.
                    timeSeriesSet.setDescription(additionalTimeSeries.getName());
                    TimeSeriesSet complexSet = TimeSeriesSet.createFromCastor(timeSeriesSet, locationSets, parameters, qualifiers, moduleInstances, moduleInstanceSets, locationsDe, timeSteps, TimeZoneUtils.GMT, flagSourceColumns, false, false, false, -1, builder, configFile);
                    timeSeriesSets.add(complexSet.toBuilder().setLocationSelectionFilter(addText, selText).build());
                }
            } catch (ValidationException e) {
                log.error("Config.Error:Error in time series sets of additional time series with name " + additionalTimeSeries.getName() + " " + e.getMessage() + "\n" + configFile, e);
            }
        }
        return new TimeSeriesSets(timeSeriesSets);
    }

    /**
     * The assertion only rejects a filter listing itself; longer cycles are found by
     * containsCyclicSubFilterReference.
     */
    public void initSubFilters(Filters subFilters) {
        assert !subFilters.contains(this);
        this.subFilters = subFilters;
    }

    /**
     * Returns one filter, or, with groupBy, the generated sub filters followed by their parent. It
     * can return null when the constraints-only relative view period is invalid or when groupBy
     * finds no attribute or no values, so callers must expect null. ValidationException from the
     * validation icons period propagates.
     */
    public static Filter[] createFilterFromCastor(AttributeDefs attrDefs, FilterComplexType filterComplexType,
                                                  LocationSets locationSets, RegionParameters parameters, RegionQualifiers qualifiers, RegionLocations locationsDe,
                                                  TimeSteps timeSteps, RegionModuleInstanceDescriptors moduleInstances, ModuleInstanceSets moduleInstanceSets,
                                                  FlagSourceColumns flagSourceColumns, Map<String, TimeSeriesSets> timeSeriesSetsById, Map<Filter, String[]> subFilterIdsByFilter,
                                                  UniqueList<Locations> locationsList, TimeSeriesSet.Builder builder, ConfigFile configFile) throws ValidationException {
        // create filter(s) from castor filter, can be a normal or constraints-based filter
        // more than one filter in case we have a groupBy section (auto generating sub filters)
        Arguments.require.notNull(filterComplexType)
                .notNull(locationSets).notNull(parameters).notNull(locationsDe).notNull(qualifiers).notNull(timeSteps)
                .notNull(moduleInstances).notNull(moduleInstanceSets).notNull(flagSourceColumns);

        final String id = filterComplexType.getId();
        // When no name is configured, name becomes the same String object as id, which toString
        // and getMemoryUsage both rely on.
        final String name = TextUtils.defaultIfNull(filterComplexType.getName(), id);
        final String description = TextUtils.defaultIfNull(filterComplexType.getDescription(), "");

        FilterComplexTypeChoice2 filterComplexTypeChoice2 = filterComplexType.getFilterComplexTypeChoice2();
        assert filterComplexTypeChoice2 != null;
        // Built before the shape is chosen so that each variant, including groupBy children and
        // parents, receives the same additional sets.
        final TimeSeriesSets additionalTimeSeriesSets = createAdditionalTimeSeries(attrDefs, locationSets, parameters, qualifiers, locationsDe, timeSteps, moduleInstances, moduleInstanceSets, flagSourceColumns, configFile, filterComplexType, builder);
        final RelativePeriod validationIconsPeriod = getValidationIconsPeriod(filterComplexType);
        // A filter with children holds no data of its own; its children are resolved later from
        // the ids stored in subFilterIdsByFilter.
        if (filterComplexTypeChoice2.getChildCount() > 0) { // hierarchical filter
            // parent filter without time series, locations, parameters and qualifiers
            Filter filter = new Filter(id, name, description, filterComplexType.getViewPermission(), filterComplexType.getEditPermission(), validationIconsPeriod, filterComplexType.getLastValueVisible(),
                    filterComplexType.getMapExtentId(), TimeSeriesSets.NONE, TimeSeriesFilters.NONE, RelativePeriod.NEVER,
                    false, LocationRelation.clasz.emptyArray(), FlagSourceColumn.NONE, Location.NONE, Parameter.NONE, Qualifier.NONE, configFile, additionalTimeSeriesSets);
            // The child foreign keys are recorded under this parent filter.
            CollectionUtils.extend(subFilterIdsByFilter, filter, getSubFilterIds(filterComplexTypeChoice2));
            return new Filter[]{filter};
        }
        final FilterComplexTypeChoice2Sequence2 filterComplexTypeChoice2Sequence2 = filterComplexTypeChoice2.getFilterComplexTypeChoice2Sequence2();
        // The second sequence marks a constraint-based filter, handled entirely by
        // getConstraintsBasedFilters.
        if (filterComplexTypeChoice2Sequence2 != null) { // constraint based filter
            return getConstraintsBasedFilters(attrDefs, filterComplexType, locationSets, parameters, qualifiers, locationsDe, timeSteps, flagSourceColumns, moduleInstances, moduleInstanceSets, timeSeriesSetsById, subFilterIdsByFilter, locationsList, configFile, id, name, description, filterComplexTypeChoice2Sequence2, additionalTimeSeriesSets);
        }
        // Sets that fail to convert are logged inside getTimeSeriesSets instead of aborting this
        // filter.
        final TimeSeriesSets fullTimeSeriesSets = getTimeSeriesSets(locationSets, locationsDe, parameters, qualifiers, timeSteps, moduleInstances, moduleInstanceSets, flagSourceColumns, configFile, id, filterComplexTypeChoice2, builder);
        // Narrowing here satisfies the constructor's assertion that each set's validation view
        // period equals validationIconsPeriod.
        final TimeSeriesSets timeSeriesSets = fullTimeSeriesSets.createForValidationViewPeriod(validationIconsPeriod);
        // Locations, parameters and qualifiers are derived from the sets, and no time series
        // filters are kept, so this filter is set based rather than constraint based.
        final Filter filter = new Filter(id, name, description, filterComplexType.getViewPermission(), filterComplexType.getEditPermission(), validationIconsPeriod, filterComplexType.getLastValueVisible(), filterComplexType.getMapExtentId(),
                timeSeriesSets, TimeSeriesFilters.NONE, RelativePeriod.NEVER,
                false, LocationRelation.clasz.emptyArray(), FlagSourceColumn.NONE, timeSeriesSets.getOriginalLocations(), timeSeriesSets.getParameters(), timeSeriesSets.getQualifiers(), configFile, additionalTimeSeriesSets);
        final GroupByComplexType groupBy = filterComplexTypeChoice2.getFilterComplexTypeChoice2Sequence().getGroupBy();
        // The filter just built is replaced by the groupBy result and is not returned on its own.
        if (groupBy != null)
            return getGroupByFilters(attrDefs, filter, groupBy, subFilterIdsByFilter, validationIconsPeriod, filterComplexType.getLastValueVisible(), additionalTimeSeriesSets);
        return new Filter[]{filter};
    }

    /**
     * Builds a filter from location, parameter and qualifier constraints, either combined with
     * time series sets referenced by id or, without such ids, from the constraints plus optional
     * time series entries; groupBy applies to both modes.
     */
    private static Filter[] getConstraintsBasedFilters(AttributeDefs attrDefs, FilterComplexType filterComplexType, LocationSets locationSets, RegionParameters parameters, RegionQualifiers qualifiers, RegionLocations locationsDe, TimeSteps timeSteps, FlagSourceColumns flagSourceColumns, RegionModuleInstanceDescriptors moduleInstances, ModuleInstanceSets moduleInstanceSets, Map<String, TimeSeriesSets> timeSeriesSetsById, Map<Filter, String[]> subFilterIdsByFilter, UniqueList<Locations> locationsList, ConfigFile configFile, String id, String name, String description, FilterComplexTypeChoice2Sequence2 filterComplexTypeChoice2Sequence2, TimeSeriesSets additionalTimeSeriesSets) throws ValidationException {
        // constraint based filter
        final Constraint<Location> locationConstraint = createConstraint(attrDefs, locationsDe.getRelations(), configFile, id, filterComplexTypeChoice2Sequence2.getLocationConstraints(), RegionConfigType.LOCATIONS);
        final Constraint<Parameter> parameterConstraint = createConstraint(attrDefs, locationsDe.getRelations(), configFile, id, filterComplexTypeChoice2Sequence2.getParameterConstraints(), RegionConfigType.PARAMETERS);
        final Constraint<Qualifier> qualifierConstraint = createConstraint(attrDefs, locationsDe.getRelations(), configFile, id, filterComplexTypeChoice2Sequence2.getQualifierConstraints(), RegionConfigType.QUALIFIERS);
        final GroupByComplexType groupBy = filterComplexTypeChoice2Sequence2.getGroupBy();
        // Referenced time series set ids switch to the combined mode, where the sets are filtered
        // by the three constraints.
        if (filterComplexTypeChoice2Sequence2.getFilterComplexTypeChoice2Sequence2Choice().getTimeSeriesSetsIdCount() > 0) {
            // constraint based + time series sets based filter
            final Filter filter = getConstraintsAndTimeSeriesSetsBasedFilter(filterComplexType, timeSeriesSetsById, locationsList, configFile, id, name, description, filterComplexTypeChoice2Sequence2, locationConstraint, parameterConstraint, qualifierConstraint, additionalTimeSeriesSets);
            if (groupBy != null) {
                return getGroupByFilters(attrDefs, filter, groupBy, subFilterIdsByFilter, getValidationIconsPeriod(filterComplexType), filterComplexType.getLastValueVisible(), additionalTimeSeriesSets);
            }
            return new Filter[]{filter};
        }
        // constraints only
        final FilterComplexTypeChoice2Sequence2ChoiceSequence sequence2ChoiceSequence = filterComplexTypeChoice2Sequence2.getFilterComplexTypeChoice2Sequence2Choice().getFilterComplexTypeChoice2Sequence2ChoiceSequence();

        final RelativePeriod relativePeriod;
        try {
            // The relative view period is parsed before any subsets are built because an invalid
            // period drops the whole filter.
            relativePeriod = CastorUtils.createRelativePeriodFromCastor(sequence2ChoiceSequence.getRelativeViewPeriod());
        } catch (ValidationException e) {
            log.error("Config.Error: Invalid relative period in filter " + filterComplexType.getId() + "\n" + configFile);
            // Returning null gives the caller no filter at all for this config entry.
            return null;
        }

        // Each constraint picks its subset from the region-wide locations, parameters and
        // qualifiers.
        Locations locations = locationsDe.getSubSet(locationConstraint);
        Parameters params = parameters.getSubSet(parameterConstraint);
        Qualifiers quals = qualifiers.getSubSet(qualifierConstraint);

        TimeSeriesFilters timeSeriesFilters;
        // Without time series entries one filter covers all three subsets; otherwise the parsed
        // entries are trimmed to those subsets by retain.
        if (sequence2ChoiceSequence.getTimeSeriesCount() == 0) {
            timeSeriesFilters = new TimeSeriesFilters(new TimeSeriesFilter[]{new TimeSeriesFilter(null, null, params, quals, null, locations, null, null, null, null, null)});
        } else {
            timeSeriesFilters = TimeSeriesFilter.createFromCastor(sequence2ChoiceSequence.getTimeSeries(), locationSets, parameters, qualifiers, moduleInstances, moduleInstanceSets, locationsDe, timeSteps, TimeZoneUtils.GMT, configFile).retain(locations, params, quals);
        }

        // An unknown flag source column id is logged and replaced by NONE, so the filter is still
        // created.
        final FlagSourceColumn column = parseFlagSourceColumn(flagSourceColumns, sequence2ChoiceSequence.getVisibilityControllingFlagSourceColumnId(), configFile);
        final LocationRelation[] locationRelations = getLocationRelations(sequence2ChoiceSequence, locationsDe.getRelations(), configFile);
        // constraints only
        final Filter filter = new Filter(id, name, description, filterComplexType.getViewPermission(), filterComplexType.getEditPermission(), getValidationIconsPeriod(filterComplexType), filterComplexType.getLastValueVisible(),
                filterComplexType.getMapExtentId(), TimeSeriesSets.NONE,
                timeSeriesFilters, relativePeriod, sequence2ChoiceSequence.getEditable(), locationRelations, column,
                locations, params, quals, configFile, additionalTimeSeriesSets);

        // The groupBy parent and children copy the time series filters, relative period and
        // relations of the filter built here.
        if (groupBy != null)
            return getGroupByFilters(attrDefs, filter, groupBy, subFilterIdsByFilter, getValidationIconsPeriod(filterComplexType), filterComplexType.getLastValueVisible(), additionalTimeSeriesSets);
        return new Filter[]{filter};
    }

    /**
     * Each configured id is looked up in locationRelations, and the error callback logs ids that
     * are not found; with no ids the shared empty array is returned.
     */
    private static LocationRelation[] getLocationRelations(FilterComplexTypeChoice2Sequence2ChoiceSequence filter, LocationRelations locationRelations, ConfigFile configFile) {
        return filter.getLocationRelationIdCount() == 0 ? LocationRelation.clasz.emptyArray() : LocationRelation.clasz.newArrayFromMappedOnNull(filter.getLocationRelationId(), locationRelations::get, error -> log.error("Config.Error: Location relation " + error + " does not exist\n" + configFile));
    }

    /**
     * Returns NONE both for an absent id and for an id not found in flagSourceColumns, logging
     * only the latter.
     */
    private static FlagSourceColumn parseFlagSourceColumn(FlagSourceColumns flagSourceColumns, String flagSourceColumnId, ConfigFile configFile) {
        if (flagSourceColumnId == null)
            return FlagSourceColumn.NONE;

        FlagSourceColumn flagSourceColumn = flagSourceColumns.get(flagSourceColumnId);
        if (flagSourceColumn != null)
            return flagSourceColumn;

        log.error("Config.Error: Unknown flag source column " + flagSourceColumnId + " specified in filter\n" + configFile);
        return FlagSourceColumn.NONE;
    }

    /**
     * Decision order: no choice gives NEVER; a choice without an explicit period gives ANY_TIME if
     * icons are visible, else NEVER; an explicit period is parsed and may throw
     * ValidationException.
     */
    private static RelativePeriod getValidationIconsPeriod(FilterComplexType filterComplexType) throws ValidationException {
        FilterComplexTypeChoice choice = filterComplexType.getFilterComplexTypeChoice();
        if (choice == null)
            return RelativePeriod.NEVER;

        RelativePeriodComplexType validationIconsViewPeriod = choice.getValidationIconsViewPeriod();
        if (validationIconsViewPeriod == null)
            return choice.getValidationIconsVisible() ? RelativePeriod.ANY_TIME : RelativePeriod.NEVER;

        return CastorUtils.createRelativePeriodFromCastor(validationIconsViewPeriod);
    }

    /**
     * Collects the referenced sets that pass the constraints, takes the union of their locations,
     * parameters and qualifiers, and wraps those in one TimeSeriesFilter so the filter carries
     * both sets and a filter.
     */
    private static Filter getConstraintsAndTimeSeriesSetsBasedFilter(FilterComplexType filterComplexType, Map<String, TimeSeriesSets> timeSeriesSetsById, UniqueList<Locations> locationsList, ConfigFile configFile, String id, String name, String description, FilterComplexTypeChoice2Sequence2 filterComplexTypeChoice2Sequence2, Constraint<Location> locationConstraint, Constraint<Parameter> parameterConstraint, Constraint<Qualifier> qualifierConstraint, TimeSeriesSets additionalTimeSeriesSets) throws ValidationException {
        // get time series sets based and combine with locations and parameters according to constraints
        TimeSeriesSets timeSeriesSets = getTimeSeriesSets(timeSeriesSetsById, id, filterComplexTypeChoice2Sequence2.getFilterComplexTypeChoice2Sequence2Choice(), locationConstraint, parameterConstraint, qualifierConstraint, locationsList);
        final Locations locations = timeSeriesSets.getOriginalLocations();
        final Parameters params = timeSeriesSets.getParameters();
        final Qualifiers quals = timeSeriesSets.getQualifiers();
        // combine in one time series filter
        final TimeSeriesFilter timeSeriesFilter = new TimeSeriesFilter(null, null, params, quals, null, locations, null, null, null, null, null);

        final RelativePeriod validationIconsPeriod = getValidationIconsPeriod(filterComplexType);
        // Unlike the plain set-based path, sets are narrowed only for a period other than NEVER.
        if (validationIconsPeriod != RelativePeriod.NEVER)
            timeSeriesSets = timeSeriesSets.createForValidationViewPeriod(validationIconsPeriod);
        return new Filter(id, name, description, filterComplexType.getViewPermission(), filterComplexType.getEditPermission(), validationIconsPeriod, filterComplexType.getLastValueVisible(), filterComplexType.getMapExtentId(),
                timeSeriesSets, new TimeSeriesFilters(new TimeSeriesFilter[]{timeSeriesFilter}), RelativePeriod.NEVER,
                false, LocationRelation.clasz.emptyArray(), FlagSourceColumn.NONE, locations, params, quals, configFile, additionalTimeSeriesSets);
    }

    /**
     * Splits a filter by the values of one parameter attribute: each distinct value gives a sub
     * filter with id parentId + " " + value, name value and only the parameters having that value,
     * with all other data copied from the source. A parent with the source's id and name but no
     * data is appended last and records the sub filter ids. For example, filter "rivers" with H1
     * and H2 valued "level" and Q1 valued "flow" yields "rivers level" {H1, H2}, "rivers flow"
     * {Q1} and parent "rivers". Sub filter order follows HashMap iteration, which is not defined.
     */
    private static Filter[] getGroupByFilters(AttributeDefs attrDefs, Filter filter, GroupByComplexType groupBy, Map<Filter, String[]> subFilterIdsByFilter, RelativePeriod validationIconsPeriod, boolean lastValueVisible, TimeSeriesSets additionalTimeSeriesSets) {
        final String attrId = groupBy.getParameterAttributeId();
        final AttributeDef attr = attrDefs.get(attrId);
        if (attr == null) {
            log.error("Attribute " + attrId + " does not exist. \n See filter " + filter.id + " in config file " + filter.configFile);
            // An unknown attribute yields null and logs, so the caller keeps neither the source
            // filter nor any sub filters.
            return null;
        }
        final Map<String, List<Parameter>> parameterMap = getAttributeValueParameterMap(filter, attr);

        // If no parameter has a value for the attribute there is nothing to group, and null is
        // returned as for an unknown attribute.
        if (parameterMap.isEmpty()) {
            return null;
        }

        final List<String> filterIds = new ArrayList<>(parameterMap.size());
        final List<Filter> filters = new ArrayList<>(parameterMap.size());
        parameterMap.forEach((attrValue, params) -> {
            Parameters parameters = ParameterUtils.asList(params);
            final String filterId = filter.id + " " + attrValue;
            // The source filter's firstParentFilter is still null here, so getEditPermission
            // returns its own editPermission field unchanged.
            filters.add(new Filter(filterId, attrValue, filter.description, filter.viewPermission, filter.getEditPermission(), validationIconsPeriod, lastValueVisible, filter.mapExtentId, filter.timeSeriesSets, filter.rawTimeSeriesFilters,
                    filter.relativePeriod, filter.editable, filter.locationRelations, filter.visibilityControllingFlagSourceColumn, filter.originalLocations, parameters, filter.qualifiers, filter.configFile, additionalTimeSeriesSets));
            filterIds.add(filterId);
        });

        // parent filter without locations, parameters and qualifiers, holding the generated sub filters
        final Filter missingFilter = new Filter(filter.id, filter.name, filter.description, filter.viewPermission, filter.getEditPermission(), filter.validationIconsPeriod, lastValueVisible, filter.mapExtentId,
                TimeSeriesSets.NONE, TimeSeriesFilters.NONE, RelativePeriod.NEVER,
                filter.editable, LocationRelation.clasz.emptyArray(), filter.visibilityControllingFlagSourceColumn, Location.NONE, Parameter.NONE, Qualifier.NONE, filter.configFile, additionalTimeSeriesSets);
        filters.add(missingFilter);
        // The generated children are recorded under the new parent so they are linked like
        // configured child filters.
        CollectionUtils.extend(subFilterIdsByFilter, missingFilter, Clasz.strings.newArrayFrom(filterIds));
        return clasz.newArrayFrom(filters);
    }

    /**
     * A parameter lacking the attribute is skipped, a parameter with several values is listed
     * under each, and null texts are skipped; within each list parameters keep the order of the
     * filter's own parameters.
     */
    private static Map<String, List<Parameter>> getAttributeValueParameterMap(Filter filter, AttributeDef attr) {
        final Map<String, List<Parameter>> parameterMap = new HashMap<>();
        Parameters parameters = filter.parameters;
        for (int i = 0, n = parameters.size(); i < n; ++i) {
            Parameter parameter = parameters.get(i);
            Attributes attributes = parameter.getAttributes();
            if (!attributes.isAvailable(attr)) {
                continue;
            }
            for (int j = 0, m = attributes.getValueCount(attr); j < m; j++) {
                String attrValue = attributes.getText(TaskRunDescriptor.NONE, attr, j);
                if (attrValue == null) {
                    continue;
                }
                List<Parameter> paramList = parameterMap.computeIfAbsent(attrValue, k -> new ArrayList<>());
                paramList.add(parameter);
            }
        }
        return parameterMap;
    }

    /**
     * A null castor constraint means no restriction, returning ALWAYS_VALID_CONSTRAINT, which
     * getLocations recognizes by reference.
     */
    private static <T extends AttributesProvider & Identifiable> Constraint<T> createConstraint(AttributeDefs attributeDefs, LocationRelations locationRelations, ConfigFile configFile, String id, ConstraintsComplexType constraint, RegionConfigType type) {
        if (constraint == null)
            return Constraint.ALWAYS_VALID_CONSTRAINT;
        try {
            // Any exception is logged and turned into NEVER_VALID_CONSTRAINT, so the filter is
            // still built with that constraint marked as never valid.
            return ConstraintUtils.createAllValidConstraintFromCastor(attributeDefs, locationRelations, constraint, id, type, configFile);
        } catch (Exception e) {
            log.error("Config.Error:" + type + " constraint error in filter with id " + id + " " + e.getMessage() + "\n" + configFile, e);
            return Constraint.NEVER_VALID_CONSTRAINT;
        }
    }

    /**
     * Converts the filter's inline time series sets: no sequence gives NONE, chainage location
     * sets are refused with a logged error, and conversion failures are logged; every failed entry
     * maps to null before the array reaches TimeSeriesSets.create.
     */
    private static TimeSeriesSets getTimeSeriesSets(LocationSets locationSets, RegionLocations locationsDe, RegionParameters parameters,
                                                    RegionQualifiers qualifiers, TimeSteps timeSteps, RegionModuleInstanceDescriptors moduleInstances,
                                                    ModuleInstanceSets moduleInstanceSets,
                                                    FlagSourceColumns flagSourceColumns, ConfigFile configFile, String id, FilterComplexTypeChoice2 filterComplexType, TimeSeriesSet.Builder builder) {
        final FilterComplexTypeChoice2Sequence sequence = filterComplexType.getFilterComplexTypeChoice2Sequence();
        if (sequence == null)
            return TimeSeriesSets.NONE;

        TimeSeriesSet[] sets = TimeSeriesSet.clasz.newArrayFromMapped(sequence.getTimeSeriesSet(), set -> {
            try {
                String s = TimeSeriesSet.getChainageLocationSetId(set);
                if (s != null) {
                    log.error("Config Error: chainage location set '" + s + "' is not allowed in filters, use regular location set instead \n" + configFile);
                    return null;
                }

                return TimeSeriesSet.createFromCastor(set, locationSets, parameters, qualifiers, moduleInstances, moduleInstanceSets, locationsDe, timeSteps, TimeZoneUtils.GMT, flagSourceColumns, false, false, false, -1, builder, configFile);
            } catch (ValidationException e) {
                // Validation errors are logged with their message only, while the next catch also
                // logs the stack trace of unexpected exceptions.
                log.error("Config.Error: filter id " + id + " parameter id " + set.getParameterId() + " " + ExceptionUtils.getMessage(e) + "\n" + configFile);
            } catch (Exception e) {
                log.error("Config.Error: filter id " + id + " parameter id " + set.getParameterId() + " " + ExceptionUtils.getMessage(e) + "\n" + configFile, e);
            }
            return null;
        });

        return TimeSeriesSets.create(sets);
    }

    /**
     * Gathers, for each referenced id, the sets that pass the qualifier and parameter constraints
     * and still have locations after the location constraint, each narrowed to those locations.
     * Unknown ids are logged and skipped. For example, id A with three sets where one fails the
     * parameter constraint contributes two entries, so count ends at 2.
     */
    private static TimeSeriesSets getTimeSeriesSets(Map<String, TimeSeriesSets> timeSeriesSetsById, String id, FilterComplexTypeChoice2Sequence2Choice filterComplexTypeChoice2Sequence2Choice, Constraint<Location> locationConstraint, Constraint<Parameter> parameterConstraint, Constraint<Qualifier> qualifierConstraint, UniqueList<Locations> locationsList) {
        TimeSeriesSet[] timeSeriesSetsArray = TimeSeriesSet.clasz.newArray(filterComplexTypeChoice2Sequence2Choice.getTimeSeriesSetsIdCount());
        int count = 0;

        for (int i = 0, n = filterComplexTypeChoice2Sequence2Choice.getTimeSeriesSetsIdCount(); i < n; i++) {
            String timeSeriesSetId = filterComplexTypeChoice2Sequence2Choice.getTimeSeriesSetsId(i);
            TimeSeriesSets timeSeriesSets = timeSeriesSetsById.get(timeSeriesSetId);

            if (timeSeriesSets == null) {
                log.error("Config.Error: Time series set with id " + timeSeriesSetId + " in filter " + id + " not found");
                continue;
            }

            // The array starts sized to the number of ids and is grown before each id's sets so
            // that count + size always fits.
            timeSeriesSetsArray = TimeSeriesSet.clasz.ensureCapacity(timeSeriesSetsArray, count, count + timeSeriesSets.size());
            for (int j = 0, m = timeSeriesSets.size(); j < m; j++) {
                TimeSeriesSet timeSeriesSet = timeSeriesSets.get(j);
                if (!timeSeriesSet.getQualifierSet().appliesTo(qualifierConstraint))
                    continue;
                if (!parameterConstraint.isValid(timeSeriesSet.getParameter(), Long.MAX_VALUE))
                    continue;

                Locations locations = getLocations(locationsList, timeSeriesSet.getOriginalLocations(), locationConstraint);
                // A set left without locations by the constraint is dropped rather than kept
                // empty.
                if (locations.isEmpty())
                    continue;

                timeSeriesSetsArray[count++] = timeSeriesSet.createForOriginalLocations(locations);
            }
        }

        // NONE is returned when nothing matched, so the resulting filter reports
        // isTimeSeriesSetBased as false.
        if (count == 0)
            return TimeSeriesSets.NONE;
        // The array is trimmed to count because skipped ids and dropped sets leave unused slots.
        return new TimeSeriesSets(TimeSeriesSet.clasz.resizeArray(timeSeriesSetsArray, count));
    }

    /**
     * With the always-valid constraint the original Locations object is returned unchanged;
     * otherwise the subset goes through locationsList.intern, the shared list supplied by the
     * caller.
     */
    private static Locations getLocations(UniqueList<Locations> locationsList, Locations locations, Constraint<Location> locationConstraint) {
        if (locationConstraint == Constraint.ALWAYS_VALID_CONSTRAINT)
            return locations;

        return locationsList.intern(locations.getSubSet(locationConstraint));
    }

    /**
     * Maps each child element to its foreign key, in config order.
     */
    private static String[] getSubFilterIds(FilterComplexTypeChoice2 filterComplexType) {
        return Clasz.strings.newArrayFromMapped(filterComplexType.getChild(), ChildComplexType::getForeignKey);
    }

    @Override
    public String getId() {
        return id;
    }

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
     * Pass NONE for a top-level filter; null is rejected because null marks the uninitialized
     * state.
     */
    public void initFirstParentFilter(Filter firstParentFilter) {
        Arguments.require.notNull(firstParentFilter);
        this.firstParentFilter = firstParentFilter;
    }

    /**
     * Lets code in this package check the parent link without triggering the exceptions of the
     * public getters.
     */
    boolean isFirstParentFilterInitialized() {
        return firstParentFilter != null;
    }

    public Filter getFirstParentFilter() {
        if (firstParentFilter == null)
            throw new IllegalStateException("First call initFirstParentFilter");
        return firstParentFilter;
    }

    public boolean isSubFilter() {
        if (firstParentFilter == null)
            throw new IllegalStateException("First call initFirstParentFilter");
        // True when the parent is any filter other than the NONE sentinel.
        return firstParentFilter != NONE;
    }

    /**
     * True if this filter has its own locations or, searched depth-first, any descendant does.
     */
    public boolean containsLocations() {
        if (!originalLocations.isEmpty())
            return true;

        return subFilters.anyMatch(subFilter -> subFilter.containsLocations());
    }

    /**
     * @deprecated use {@link #getSubFilters()}
     */
    @Deprecated
    public boolean hasSubFilters() {
        return !subFilters.isEmpty();
    }

    /**
     * @deprecated use {@link #getSubFilters()}
     */
    @Deprecated
    public Iterator<String> subFilterIterator() {
        // Builds a snapshot list of child ids, so later changes to subFilters do not affect an
        // iterator already returned.
        if (subFilters.isEmpty()) return Collections.<String>emptyIterator();
        List<String> subFilterIds = new ArrayList<>();
        for (int i = 0, n = subFilters.size(); i < n; ++i)
            subFilterIds.add(subFilters.get(i).id);
        return subFilterIds.iterator();
    }

    public Filters getSubFilters() {
        return subFilters;
    }

    public TimeSeriesSets getTimeSeriesSets() {
        return timeSeriesSets;
    }

    /**
     * Compared by reference to the NONE sentinel, not by emptiness.
     */
    public boolean isTimeSeriesSetBased() {
        return timeSeriesSets != TimeSeriesSets.NONE;
    }

    public int getMinimalTimeSeriesCount(Period period) {
        return timeSeriesSets.getMinimalTimeSeriesCount(period);
    }

    /**
     * Narrows each raw time series filter to the locations visible in period plus locations
     * related through this filter's location relations; filters with null locations pass through
     * unchanged. The Box is read into a local once so a concurrent replacement cannot mix the
     * period of one call with the result of another.
     */
    public TimeSeriesFilters getTimeSeriesFilters(Period period) {
        if (rawTimeSeriesFilters == TimeSeriesFilters.NONE)
            return TimeSeriesFilters.NONE;

        // result is cached for the last requested period
        Box<Period, TimeSeriesFilters> pair = timeSeriesFiltersCache;
        // Reference comparison, so an equal but distinct Period instance misses the cache and
        // recomputes.
        if (pair != null && pair.getObject0() == period)
            return pair.getObject1();

        TimeSeriesFilters timeSeriesFilters = new TimeSeriesFilters(TimeSeriesFilter.clasz.newArrayFromMapped(rawTimeSeriesFilters, filter -> {
            final Locations locations = filter.getLocations();
            if (locations == null)
                return filter;
            Locations filteredViewLocations = locations.getVisible(period);
            return filter.forLocations(LocationUtils.addRelatedLocations(filteredViewLocations, locationRelations, period));
        }));

        // Overwrites the single cached entry, so alternating between two periods recomputes on
        // every call.
        timeSeriesFiltersCache = new Box<>(period, timeSeriesFilters);
        return timeSeriesFilters;
    }

    public RelativePeriod getRelativePeriod() {
        return relativePeriod;
    }

    public boolean isEditable() {
        return editable;
    }

    public FlagSourceColumn getVisibilityControllingFlagSourceColumn() {
        return visibilityControllingFlagSourceColumn;
    }

    public Parameters getParameters() {
        return parameters;
    }

    /**
     * @deprecated use {@link #getOriginalLocations(Period)}
     */
    @Deprecated
    public Locations getLocations() {
        return originalLocations;
    }

    /**
     * Only the filter's own locations are returned, limited to those visible in period; sub filter
     * locations are not included.
     */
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
     * The hash check is a cheap early rejection before the exact class check and id comparison.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null) return false;
        if (hashCode() != object.hashCode()) return false;
        if (Filter.class != object.getClass()) return false;
        return equals((Filter) object);
    }

    public boolean equals(Filter other) {
        if (this == other) return true;
        if (other == null) return false;
        // Only ids are compared, so groupBy parents and their source filter are equal.
        return TextUtils.equals(id, other.id);
    }

    @Override
    public int hashCode() {
        // NONE, whose id is null, hashes to 0.
        if (id == null) return 0;
        return id.hashCode();
    }

    @Override
    public String toString() {
        // NONE is handled first because its null name would make name.equals throw.
        if (this == NONE) return "NONE";
        // computed lazily
        if (toString == null)
            toString = name.equals(id) ? id : name + (" (" + id + ")");
        return toString;
    }

    public String getMapExtentId() {
        return mapExtentId;
    }

    public String getViewPermission() {
        return viewPermission;
    }

    /**
     * Walks up the parent chain until a filter with its own edit permission is found. A top-level
     * filter without one reaches NONE, whose permission and parent are both null, so the result is
     * null; before initFirstParentFilter it also returns null instead of throwing.
     */
    public String getEditPermission() {
        final String editPermission = this.editPermission;
        if (editPermission != null) {
            return editPermission;
        }
        if (firstParentFilter == null) {
            return null;
        }
        return firstParentFilter.getEditPermission();
    }

    public boolean isLastValueVisible() {
        return lastValueVisible;
    }

    /**
     * Counts the shallow size, the time series sets and the id, name and description strings only.
     */
    public long getMemoryUsage() {
        long size = clasz.getShallowMemorySize()
                + timeSeriesSets.getMemorySize()
                + MemorySizeUtils.sizeOf(id);

        // Reference comparison: when the name defaulted to the id they are one object and counted
        // once.
        if (name != id) {
            size += MemorySizeUtils.sizeOf(name);
        }

        return size + MemorySizeUtils.sizeOf(description);
    }

    /**
     * False whenever time series sets are present; otherwise true if any of locations, parameters
     * or qualifiers is non-empty, so hierarchical and groupBy parents report false.
     */
    public boolean isConstraintBased() {
        if (timeSeriesSets != TimeSeriesSets.NONE)
            return false;
        return !(originalLocations.isEmpty() && parameters.isEmpty() && qualifiers.isEmpty());
    }

    // detects cyclic sub filter references, innerFilters holds the filters visited on the current path
    boolean containsCyclicSubFilterReference(Set<Filter> innerFilters) {
        // Each sub filter receives its own copy of the current path, so only a revisit along one
        // path counts: A to B to A is a cycle, while A reaching C through both B and D is not.
        if (!innerFilters.add(this))
            return true;
        return subFilters.anyMatch(subFilter -> subFilter.containsCyclicSubFilterReference(new LinkedHashSet<>(innerFilters)));
    }

    public int getLocationRelationCount() {
        return locationRelations.length;
    }

    public LocationRelation getLocationRelation(int index) {
        return locationRelations[index];
    }

    public boolean containsRelation(LocationRelation locationRelation) {
        // The NONE relation counts as contained in every filter; other relations must be present
        // by reference.
        if (locationRelation == LocationRelation.NONE)
            return true;
        return ObjectArrayUtils.containsReference(locationRelations, locationRelation);
    }

    /**
     * True only when raw time series filters exist and isAnyLocationIndependent reports none of
     * them independent of originalLocations.
     */
    public boolean containsLocationTimeSeriesFilter() {
        return !rawTimeSeriesFilters.isEmpty() && !rawTimeSeriesFilters.isAnyLocationIndependent(originalLocations);
    }

    /**
     * Adds this filter's locations for period into longs. When time series filters restrict
     * locations, longs1 is a scratch array at least as long as longs, and only bits in both the
     * original locations and some time series filter survive, while bits already set in longs are
     * kept. Assuming addTo sets bits, as the final AND relies on: longs 0001, originals 0110 and
     * filters 0100 give longs1 0101, longs 0111, and the result 0101.
     */
    public void addOriginalLocationsTo(Period period, long[] longs, long[] longs1) {
        if (!containsLocationTimeSeriesFilter()) {
            originalLocations.addTo(period, longs);
            return;
        }

        // Copying the current contents first keeps bits already in longs through the final AND.
        LongArrayUtils.arraycopy(longs, 0, longs1, 0, longs.length);

        // combine all location filters
        for (int i = 0; i < rawTimeSeriesFilters.size(); ++i)
            rawTimeSeriesFilters.get(i).getLocations().addTo(period, longs1);
        originalLocations.addTo(period, longs);

        // return combination
        for (int i = 0; i < longs.length; i++)
            longs[i] &= longs1[i];
    }

    /**
     * The key combines the identity keys of the original locations and of each time series
     * filter's locations; slots for filters with null locations stay 0, so the array length is
     * always the filter count plus one.
     */
    public Key getLocationsKey() {
        if (!containsLocationTimeSeriesFilter())
            return new IdentityKey(originalLocations.getIdentityKey());

        // combination of all location filters keys
        long[] keys = new long[rawTimeSeriesFilters.size() + 1];

        int i = 0;
        keys[i++] = originalLocations.getIdentityKey();
        for (int j = 0, n = rawTimeSeriesFilters.size(); j < n; j++) {
            Locations locations = rawTimeSeriesFilters.get(j).getLocations();
            if (locations != null)
                keys[i++] = locations.getIdentityKey();
        }

        return new IdentityArrayKey(keys);
    }

    /**
     * Returns null for NONE, since only the public constructor sets this field.
     */
    public TimeSeriesSets getAdditionalTimeSeriesSets() {
        return additionalTimeSeriesSets;
    }
}
