/*
 * Builds and holds region filters, each grouping the locations, parameters and qualifiers that
 * belong together, optionally with time series sets or time series filters, and nesting further
 * filters as sub filters. createFilterFromCastor reads one parsed filter element and picks one of
 * three shapes: an aggregation shape that only references children, a constraints-based shape, or
 * a time-series-set shape. It can then expand the result by group-by attributes into a flat array
 * of generated sub filters. Child links are collected as ids in the caller's subFilterIds map and
 * installed later through initSubFilters and initFirstParentFilter; the latter must run before
 * getFirstParentFilter or isSubFilter. A shared indexOutput counter numbers filters in creation
 * order.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.AdditionalFilterTimeSeriesComplexType;
import nl.ixvodex.fews.castor.AdditionalFilterTimeSeriesComplexTypeChoice;
import nl.ixvodex.fews.castor.AdditionalTimeSeriesFunctionEquals;
import nl.ixvodex.fews.castor.ChildComplexType;
import nl.ixvodex.fews.castor.ConstraintsComplexType;
import nl.ixvodex.fews.castor.FilterComplexType;
import nl.ixvodex.fews.castor.FilterComplexTypeChoice;
import nl.ixvodex.fews.castor.FilterComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.FilterComplexTypeChoiceSequence2;
import nl.ixvodex.fews.castor.FilterComplexTypeChoiceSequence2Choice;
import nl.ixvodex.fews.castor.FilterComplexTypeChoiceSequence2ChoiceSequence;
import nl.ixvodex.fews.castor.FilterComplexTypeSequence;
import nl.ixvodex.fews.castor.FilterComplexTypeSequenceChoice;
import nl.ixvodex.fews.castor.GroupByComplexType;
import nl.ixvodex.fews.castor.GroupByComplexTypeItem;
import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.IdentityArrayKey;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.Key;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.NullForNone;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.output.IntegerOutput;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Most fields are final and set once in a constructor. flags, subFilters, firstParentFilter and
 * the cached toString text are plain fields that change after construction, through the init
 * methods and toString.
 */
@Immutable
public final class Filter
    extends Entry<Filter>
    implements Identifiable, MemorySizeProvider, None
{
    public static final Clasz<Filter> clasz = Clasz.get( Filter.class );
    private static final Logger log = LogManager.getLogger();
    /**
     * Counter behind identity. It is declared before NONE because static fields initialize in
     * textual order. NONE's constructor runs the identity initializer, which would find a null
     * counter if NONE came first.
     */
    private static final AtomicInteger IDENTITY_FACTORY = new AtomicInteger( 0 );
    /**
     * Unique per created instance, in creation order, with NONE taking the first value. This
     * differs from index, which comes from the configuration counter and can be handed out twice
     * (see getGroupByFilters).
     */
    private final int identity = IDENTITY_FACTORY.getAndIncrement();
    /**
     * Sentinel for "no filter", built by the private constructor. isNone and toString recognise it
     * by reference.
     */
    public static final Filter                        NONE                              = new Filter();
    private final       FlagSourceColumn              onlyReliableFlagSourceColumn;
    private final       FlagSourceColumn              ignoreDoubtfulAndUnreliableFlagSourceColumn;
    /**
     * Bits combined in flags. Each is a distinct power of two, so getFlags can OR them and the
     * accessors can test them with a mask. For example, LAST_VALUE_VISIBLE plus
     * IGNORE_DELETIONS_OUTSIDE_VIEW_PERIOD gives 2 | 16 = 18.
     */
    private static final int EDITABLE = 1;
    private static final int LAST_VALUE_VISIBLE = 2;
    private static final int THRESHOLD_ICONS_BASED_ON_LAST_NON_MISSING_VALUE = 4;
    /**
     * getFlags never sets this bit. A filter only gets it through the flags constructor argument
     * or by copying it from its first parent filter in initFirstParentFilter.
     */
    public static final  int TEMPORARY                             = 8;
    public static final  int IGNORE_DELETIONS_OUTSIDE_VIEW_PERIOD = 16;
    /**
     * Position taken from indexOutput when the filter is built; -1 for NONE.
     */
    private final int index;
    /**
     * Null only for NONE. fastEquals, idEquals, toString and the Entry hash all rest on this
     * value.
     */
    @NullForNone private final String                              id;
    @NullForNone private final String                              name;
    private final String description;
    private final        TimeSeriesSets                   timeSeriesSets;
    private final        TimeSeriesFilters                timeSeriesFilters;
    /**
     * For a filter with time series sets this holds the sets' common relative period, whatever was
     * passed in. Otherwise it holds the argument, which may be null.
     */
    @Nullable private final RelativePeriod                        relativePeriod;    
    /**
     * Relations resolved by getLocationRelations. They are read by index through
     * getLocationRelationCount and getLocationRelation.
     */
    private final        LocationRelation[]               locationRelations;
    private final        FlagSourceColumn                 visibilityControllingFlagSourceColumn;
    /**
     * Locations of the filter with no time filtering. getOriginalLocations(Period) narrows them to
     * those visible in a period.
     */
    private final        Locations                        originalLocations;
    private final        Parameters                       parameters;
    private final        Qualifiers                       qualifiers;
    /**
     * Result of getValidationIconsPeriod: NEVER when nothing is configured or icons are switched
     * off, and ANY_TIME when they are switched on without a period.
     */
    private final        RelativePeriod                   validationIconsPeriod;

    @Nullable private final String      mapExtentId;
    @Nullable private final String viewPermission;
    @Nullable private final String tableViewPermission;
    /**
     * Own permission only. getEditPermission falls back to the first parent filter's permission
     * when this is null.
     */
    @Nullable private final String editPermission;
    private final ConfigFile configFile;
    /**
     * Not final because initFirstParentFilter ORs the parent's bits in after construction. Bits
     * are only ever added, never cleared.
     */
    private int flags;


    /**
     * NONE until initSubFilters installs the resolved children.
     */
    private Filters subFilters = Filters.NONE;
    /**
     * Null means the link is not initialized yet. NONE means the filter is top-level, which
     * isSubFilter reports as false.
     */
    @Nullable private Filter                                       firstParentFilter      = null;
    /**
     * Text computed on the first toString call and reused afterwards.
     */
    @Nullable private String                                       toString               = null;
    /**
     * Sets built by createAdditionalTimeSeries. Filters built by createFilterFromCastor receive a
     * non-null value, possibly empty.
     */
    @Nullable private TimeSeriesSets                               additionalTimeSeriesSets = null;

    /**
     * Builds the NONE sentinel. It has no id or name, index -1 and -1 passed to Entry where other
     * filters pass hash(id). Every collection is its own NONE or empty value, so callers can query
     * it without null checks.
     */
    @NoneConstructor(ReferencesOtherNones.YES)
    private Filter()
    {
        super( -1 );
        this.index = -1;
        this.id = null;
        this.name = null;
        this.description = "";
        this.timeSeriesSets = TimeSeriesSets.NONE;
        this.timeSeriesFilters = TimeSeriesFilters.NONE;
        this.relativePeriod = RelativePeriod.NEVER;
        this.flags = 0;
        this.locationRelations = LocationRelation.clasz.emptyArray();
        this.visibilityControllingFlagSourceColumn = FlagSourceColumn.NONE;
        this.onlyReliableFlagSourceColumn = FlagSourceColumn.NONE;
        this.ignoreDoubtfulAndUnreliableFlagSourceColumn = FlagSourceColumn.NONE;
        this.originalLocations = Location.NONE;
        this.parameters = Parameter.NONE;
        this.qualifiers = Qualifier.NONE;
        this.validationIconsPeriod = RelativePeriod.NEVER;
        this.mapExtentId = null;
        this.viewPermission = null;
        this.tableViewPermission = null;
        this.editPermission = null;
        this.configFile = ConfigFile.NONE;
    }

    /**
     * Validates the arguments, stores them, then registers with the time series sets. No set may
     * use a modifier-dependent location set, and no time series filter may hold more locations or
     * parameters than the filter itself. That last rule is why the group-by code narrows time
     * series filters with retain before building a sub filter. The id's hash goes to Entry, so
     * filters with equal ids hash alike.
     */
    public Filter(final String id,
		           final int index,
        final String name, final String description,
        @Nullable final String viewPermission,
        @Nullable final String tableViewPermission,
        @Nullable final String editPermission,
        final RelativePeriod validationIconsPeriod,
                  final int flags,
                  @Nullable final String mapExtentId,
                  final TimeSeriesSets timeSeriesSets,
        final TimeSeriesFilters timeSeriesFilters,
        final @Nullable RelativePeriod relativePeriod,
            final LocationRelation[] locationRelations,
        final FlagSourceColumn visibilityControllingFlagSourceColumn,
            final FlagSourceColumn onlyReliableFlagSourceColumn,
            final FlagSourceColumn ignoreDoubtfulAndUnreliableFlagSourceColumn,
            final Locations originalLocations,
        final Parameters parameters,
        final Qualifiers qualifiers,
            final ConfigFile configFile,
            final @Nullable TimeSeriesSets additionalTimeSeriesSets)
    {
        super( Arguments.require
                   .notNull( id ).notNull( name ).notNull( description )
                   .nullable( viewPermission ).nullable( tableViewPermission ).nullable( editPermission )
                   .nullable( validationIconsPeriod )
                   .nullable( mapExtentId )
                   .notNull( timeSeriesSets )
                   .notNull( timeSeriesFilters )
               .notNull( visibilityControllingFlagSourceColumn ).notNull( originalLocations )
               .notNull( parameters ).notNull( qualifiers )
               .notNull( locationRelations )
               .nullable( relativePeriod )
                   .isTrueForEach( set -> set.getLocationSet() == null || !set.getLocationSet().isModifierDependentSet(),
                                   timeSeriesSets )
                .isTrueForEach(
                        f -> f.getLocations() == null || f.getLocations().size() <= originalLocations.size(),
                        timeSeriesFilters )
                .isTrueForEach(
                        f -> f.getParameters() == null || f.getParameters().size() <= parameters.size(),
                        timeSeriesFilters )
                   .toSuper( hash( id ) ) );
        
        this.index = index;
        this.id = id;
        this.name = name;
        this.description = description;
        this.validationIconsPeriod = validationIconsPeriod;
        this.flags = flags;
        this.mapExtentId = mapExtentId;
        this.timeSeriesSets = timeSeriesSets;
        this.timeSeriesFilters = timeSeriesFilters;
        // Example: the time-series-set path passes RelativePeriod.NEVER, yet with non-NONE sets
        // the field becomes timeSeriesSets.getCommonRelativePeriod(). Only filters without sets
        // keep the argument.
        this.relativePeriod = timeSeriesSets.isNone() ? relativePeriod : timeSeriesSets.getCommonRelativePeriod();
        this.locationRelations = ObjectUtils.unsafe( locationRelations );
        this.originalLocations = originalLocations;
        this.parameters = parameters;
        this.qualifiers = qualifiers;
        this.viewPermission = viewPermission;
        this.editPermission = editPermission;
        this.tableViewPermission = tableViewPermission;
        this.visibilityControllingFlagSourceColumn = visibilityControllingFlagSourceColumn;
        this.onlyReliableFlagSourceColumn = onlyReliableFlagSourceColumn;
        this.ignoreDoubtfulAndUnreliableFlagSourceColumn = ignoreDoubtfulAndUnreliableFlagSourceColumn;
        this.configFile = configFile;
        this.additionalTimeSeriesSets = additionalTimeSeriesSets;

        // Runs after every final field is assigned, because each set's forAnyLocation view
        // receives this filter through addFilter. With assertions on, each set must already carry
        // the filter's validation view period, which callers arrange through
        // createForValidationViewPeriod. A set shared by a template and its generated sub filters
        // receives one addFilter call per filter.
        timeSeriesSets.forEach( set -> {
            assert set.getValidationViewPeriod().fastEquals( validationIconsPeriod );
            set.forAnyLocation().addFilter( this );
        } );
    }

    /**
     * Builds the extra time series sets of a filter element. For each additional time series it
     * parses the "additional" and "selected" texts of its location function into
     * TextAttributeFunctions, then builds every time series set listed under that series. Each set
     * has both functions attached as its location selection filter.
     */
    private static TimeSeriesSets createAdditionalTimeSeries(final AttributeDefs attributeDefs,
            final LocationSets locationSets,
            final RegionParameters parameters,
            final RegionQualifiers qualifiers,
            final RegionLocations locations,
            final TimeSteps steps,
            final RegionModuleInstanceDescriptors descriptors,
            final ModuleInstanceSets moduleInstanceSets,
            final FlagSourceColumns flagSourceColumns,
            final ConfigFile file, final FilterComplexType filter,
            final TimeSeriesSet.Builder timeSeriesSetBuilder)
    {
        final ArrayBuilder<TimeSeriesSet> builder = TimeSeriesSet.clasz.newArrayBuilder();
        // Each pass handles one additional time series. A failure inside one series does not stop
        // the loop over the others.
        final int additionalTimeSeriesCount = filter.getAdditionalTimeSeriesCount();
        for ( int i = 0; i < additionalTimeSeriesCount; i++ )
        {
            final AdditionalFilterTimeSeriesComplexType additionalTimeSeries = filter.getAdditionalTimeSeries( i );
            final AdditionalTimeSeriesFunctionEquals locationFunctionEquals = additionalTimeSeries.getLocationFunctionEquals();

            // Both functions are built with no location relations and no task run, so they resolve
            // only against attributeDefs.
            final String additional = locationFunctionEquals.getAdditional();
            final TextAttributeFunction additionalFunction =
                    new TextAttributeFunction( attributeDefs, LocationRelations.NONE, TaskRunDescriptor.NONE, additional, file, "" );
            final String selected = locationFunctionEquals.getSelected();
            final TextAttributeFunction selectedFunction =
                    new TextAttributeFunction( attributeDefs, LocationRelations.NONE, TaskRunDescriptor.NONE, selected, file, "" );

            final AdditionalFilterTimeSeriesComplexTypeChoice additionalFilterTimeSeriesComplexTypeChoice = additionalTimeSeries.getAdditionalFilterTimeSeriesComplexTypeChoice();
            // The try covers all sets of one additional series. A failure logs the series name and
            // error and skips that series' remaining sets. Sets already added and other series are
            // kept.
            try
            {
                final int timeSeriesSetCount = additionalFilterTimeSeriesComplexTypeChoice.getTimeSeriesSetCount();
                for ( int j = 0; j < timeSeriesSetCount; j++ )
                {
                    final TimeSeriesSetComplexType timeSeriesSet = additionalFilterTimeSeriesComplexTypeChoice.getTimeSeriesSet( j );
                    // Set the name of the additional time series as the time series set's description
                    timeSeriesSet.setDescription( additionalTimeSeries.getName() );

                    // Sets are built in GMT with the three false options and -1. Each is then
                    // copied through its builder to attach the two functions; only the copy is
                    // kept.
                    builder.add(
                            TimeSeriesSet.createFromCastor( timeSeriesSet, locationSets, parameters, qualifiers,
                                                            descriptors, moduleInstanceSets, locations, steps,
                                                            TimeZoneUtils.GMT, flagSourceColumns,
                                                            false, false, false, -1,
                                                            timeSeriesSetBuilder, file )
                                    .toBuilder()
                                    .setLocationSelectionFilter( additionalFunction, selectedFunction )
                                    .build() );
                }
            }
            catch ( Exception e )
            {
                log.error( "Config.Error:Error in time series sets of additional time " +
                                   "series with name %s %s%n%s",
                           additionalTimeSeries.getName(), e, file );
            }
        }
        // Returns a new TimeSeriesSets even when nothing was built, so callers get a non-null
        // value, possibly empty.
        return new TimeSeriesSets( builder );
    }

    /**
     * Installs the resolved children. The assertion only rejects a filter listed as its own direct
     * child; longer cycles are found by containsCyclicSubFilterReference.
     */
    public void initSubFilters( final Filters subFilters)
    {
        assert !subFilters.contains( this );
        this.subFilters = subFilters;
    }

    /**
     * Turns one filter element into filters: one aggregation filter, one constraints-based or
     * time-series-set-based filter, or, with group-by, generated sub filters plus a clone. Child
     * ids go into subFilterIds. Returns null when the constraints path rejects a relative view
     * period or a group-by attribute fails to resolve.
     */
    @Nullable
    static Filter[] createFilterFromCastor( final AttributeDefs attributeDefs, final FilterComplexType filter,
        final LocationSets locationSets,
        final RegionParameters parameters,
        final RegionQualifiers qualifiers,
        final RegionLocations locations,
        final TimeSteps steps,
        final RegionModuleInstanceDescriptors descriptors,
        final ModuleInstanceSets moduleInstanceSets,
        final FlagSourceColumns flagSourceColumns,
        final Map<String, TimeSeriesSets> timeSeriesSetsById,
        final Map<Filter, String[]> subFilterIds,
        final UniqueList<Locations> locationsList,
        final TimeSeriesSet.Builder timeSeriesSetBuilder,
        final ConfigFile file,
            final Map<Object, Locations> locationsCache,
            final IntegerOutput indexOutput
    )
            throws Exception
    {
        // Fails fast on missing region inputs. attributeDefs, the maps and the caches are not
        // checked here.
        Arguments.require.notNull( filter ).notNull( locationSets ).notNull( parameters ).notNull( locations )
                .notNull( qualifiers ).notNull( steps ).notNull( descriptors ).notNull( moduleInstanceSets )
                .notNull( flagSourceColumns );

        // The locals are shifted against the constructor's parameters. name holds the config id
        // and is passed as id. description holds the display name, defaulting to the id, and is
        // passed as name. filterDescription, falling back to an empty description, becomes the
        // description.
        final String name = filter.getId();
        final String description = TextUtils.defaultIfNull( filter.getName(), name );
        final String filterDescription = TextUtils.defaultIfNull( filter.getDescription(), "" );

        final FilterComplexTypeChoice filterComplexTypeChoice = filter.getFilterComplexTypeChoice();
        assert filterComplexTypeChoice != null;

        // Built once here and passed to every filter produced from this element, including
        // group-by sub filters and clones.
        final TimeSeriesSets additionalTimeSeries = createAdditionalTimeSeries( attributeDefs, locationSets, parameters, qualifiers, locations, steps, descriptors, moduleInstanceSets, flagSourceColumns, file, filter, timeSeriesSetBuilder );

        // The validation period and hiding column are resolved before the shape is chosen. Flags
        // are computed with editable false; only the constraints path reads an editable setting.
        final RelativePeriod validationIconsPeriod = getValidationIconsPeriod( filter, file );
        final FlagSourceColumn ignoreDoubtfulAndUnreliableFlagSourceColumn =
                getFlagSourceColumnToHideValidationIcons( filter, flagSourceColumns, file );
        final int flags = getFlags( filter, false );

        // Any child element marks an aggregation filter, and the other shapes are then ignored.
        final int filterCount = filterComplexTypeChoice.getChildCount();
        if ( filterCount > 0 )
        {
            // aggregation filter

            final Filter parentFilter = new Filter( name, indexOutput.inc(), description, filterDescription,
                                                    filter.getViewPermission(),filter.getTableViewPermission(), filter.getEditPermission(), validationIconsPeriod,
                                                    flags, filter.getMapExtentId(),
                                                    TimeSeriesSets.NONE, TimeSeriesFilters.NONE, RelativePeriod.NEVER,
                                                    LocationRelation.clasz.emptyArray(),  FlagSourceColumn.NONE, FlagSourceColumn.NONE,
                                                    ignoreDoubtfulAndUnreliableFlagSourceColumn,
                                                    Location.NONE, Parameter.NONE, Qualifier.NONE, file, additionalTimeSeries );
            // The aggregation filter carries no sets, filters, locations, parameters or
            // qualifiers. Its children are recorded only as the foreign keys of its child
            // elements, stored in subFilterIds under this filter.
            CollectionUtils.extend( subFilterIds, parentFilter, getSubFilterIds( filterComplexTypeChoice ) );
            return new Filter[] { parentFilter };
        }

        final FilterComplexTypeChoiceSequence2 constraintsBasedFilter = filterComplexTypeChoice.getFilterComplexTypeChoiceSequence2();

        // A constraints sequence takes precedence over plain time series sets.
        if ( constraintsBasedFilter != null )
        {
            return getConstraintsBasedFilters( attributeDefs, filter, locationSets, parameters, qualifiers, locations, steps,
                                               flagSourceColumns, descriptors, moduleInstanceSets,
                                               timeSeriesSetsById, subFilterIds, locationsList,
                                               file, name, description, filterDescription, constraintsBasedFilter,
                                               additionalTimeSeries, locationsCache, indexOutput );
        }
        // Per-set failures inside getTimeSeriesSets are logged there and do not abort this filter.
        TimeSeriesSets timeSeriesSets = getTimeSeriesSets( locationSets, locations, parameters, qualifiers, steps, descriptors, moduleInstanceSets, flagSourceColumns, file, name, filterComplexTypeChoice, timeSeriesSetBuilder );
        // Gives every set the filter's validation icons period, as the constructor's assertion
        // requires.
        timeSeriesSets = timeSeriesSets.createForValidationViewPeriod( validationIconsPeriod );
        // Locations, parameters and qualifiers are derived from the sets. The NEVER relative
        // period passed here is replaced in the constructor by the sets' common period when sets
        // exist.
        final Filter parentFilter =
                new Filter( name, indexOutput.inc(), description, filterDescription, filter.getViewPermission(), filter.getTableViewPermission(), filter.getEditPermission(),
                            validationIconsPeriod, flags, filter.getMapExtentId(), timeSeriesSets, TimeSeriesFilters.NONE,
                            RelativePeriod.NEVER, LocationRelation.clasz.emptyArray(), FlagSourceColumn.NONE, FlagSourceColumn.NONE,
                    ignoreDoubtfulAndUnreliableFlagSourceColumn,
                            timeSeriesSets.getOriginalLocations(), timeSeriesSets.getParameters(),
                            timeSeriesSets.getQualifiers(), file, additionalTimeSeries );

        final GroupByComplexType groupByComplexType = filterComplexTypeChoice.getFilterComplexTypeChoiceSequence().getGroupBy();
        if ( groupByComplexType != null )
        {
            // Returns the generated sub filters plus a clone of parentFilter. parentFilter is only
            // a template and is not in the result.
            return getGroupByFilters( attributeDefs, parentFilter, groupByComplexType, subFilterIds,
                                      validationIconsPeriod,
                                      getFlagSourceColumnToHideValidationIcons( filter, flagSourceColumns, file ),
                                      additionalTimeSeries, locationsCache, indexOutput );
        }
        return new Filter[] { parentFilter };
    }

    /**
     * Resolves the column that hides doubtful and unreliable validation icons. Returns NONE when
     * the optional sequence or its id is absent, and NONE plus a logged error when the id is
     * unknown.
     */
    private static FlagSourceColumn getFlagSourceColumnToHideValidationIcons(FilterComplexType filter, FlagSourceColumns flagSourceColumns, ConfigFile file) {
        final FilterComplexTypeSequence filterComplexTypeSequence = filter.getFilterComplexTypeSequence();
        if ( filterComplexTypeSequence == null)
        {
            return FlagSourceColumn.NONE;
        }
        final String ignoreDoubtfulAndUnreliableFlagSourceColumnId = filterComplexTypeSequence.getIgnoreDoubtfulAndUnreliableFlagSourceColumnId();
        if ( ignoreDoubtfulAndUnreliableFlagSourceColumnId == null )
        {
            return FlagSourceColumn.NONE;
        }
        return parseFlagSourceColumn( flagSourceColumns, ignoreDoubtfulAndUnreliableFlagSourceColumnId, file );
    }

    /**
     * Maps the element's booleans to bits, adding EDITABLE only on request. Example:
     * lastValueVisible and thresholdIconsBasedOnLastNonMissingValue set with editable true gives 2
     * | 4 | 1 = 7.
     */
    private static int getFlags(FilterComplexType filter, boolean editable) {
        int flags = 0;
        if ( filter.getLastValueVisible() )
        {
            flags |= LAST_VALUE_VISIBLE;
        }
        if ( filter.getThresholdIconsBasedOnLastNonMissingValue() )
        {
            flags |= THRESHOLD_ICONS_BASED_ON_LAST_NON_MISSING_VALUE;
        }
        if ( filter.getIgnoreDeletionsOutsideViewPeriod() )
        {
            flags |= IGNORE_DELETIONS_OUTSIDE_VIEW_PERIOD;
        }
        if ( editable )
        {
            flags |= EDITABLE;
        }
        return flags;
    }

    /**
     * Builds a filter from location, parameter and qualifier constraints. The filter's contents
     * come either from referenced time series set groups or from region-wide subsets plus optional
     * time series filters, and group-by can then expand it. Returns null when the relative view
     * period cannot be parsed or group-by fails.
     */
    @Nullable
    private static Filter[] getConstraintsBasedFilters( final AttributeDefs attributeDefs, final FilterComplexType filter,
        final LocationSets locationSets,
        final RegionParameters parameters,
        final RegionQualifiers qualifiers,
        final RegionLocations locations,
        final TimeSteps steps,
        final FlagSourceColumns flagSourceColumns,
        final RegionModuleInstanceDescriptors descriptors,
        final ModuleInstanceSets moduleInstanceSets,
        final Map<String, TimeSeriesSets> timeSeriesSetsById,
        final Map<Filter, String[]> subFilterIds,
        final UniqueList<Locations> locationsList,
        final ConfigFile file,
        final String filterId,
        final String name,
        final String description,
        final FilterComplexTypeChoiceSequence2 constraintsBasedFilter,
        final TimeSeriesSets additionalTimeSeries,
        final Map<Object, Locations> locationsCache, IntegerOutput indexOutput)
        throws Exception
    {
        // A missing constraint element matches everything. A broken one is logged and matches
        // nothing (see createConstraint), so the filter then ends up with empty subsets rather
        // than aborting.
        final Constraint<Location> locationConstraint =
                createConstraint( attributeDefs, locations.getRelations(), file, filterId,
                                  constraintsBasedFilter.getLocationConstraints(), RegionConfigType.LOCATIONS );
        final Constraint<Parameter> parameterConstraint =
                createConstraint( attributeDefs, locations.getRelations(), file, filterId,
                                  constraintsBasedFilter.getParameterConstraints(), RegionConfigType.PARAMETERS );
        final Constraint<Qualifier> qualifierConstraint =
                createConstraint( attributeDefs, locations.getRelations(), file, filterId,
                                  constraintsBasedFilter.getQualifierConstraints(), RegionConfigType.QUALIFIERS );
        final GroupByComplexType groupByComplexType = constraintsBasedFilter.getGroupBy();
        // Referenced time series set ids switch to the set-based variant, which filters existing
        // set groups by the constraints instead of taking region-wide subsets.
        if ( constraintsBasedFilter.getFilterComplexTypeChoiceSequence2Choice().getTimeSeriesSetsIdCount() > 0 )
        {
            final Filter parentFilter = getConstraintsAndTimeSeriesSetsBasedFilter( filter, timeSeriesSetsById,
                    locationsList, file, filterId, name, description, constraintsBasedFilter, locationConstraint,
                    parameterConstraint, qualifierConstraint, additionalTimeSeries, indexOutput );
            if ( groupByComplexType != null )
            {
                return getGroupByFilters( attributeDefs, parentFilter, groupByComplexType, subFilterIds,
                                          getValidationIconsPeriod( filter, file ),
                                          getFlagSourceColumnToHideValidationIcons( filter, flagSourceColumns, file ),
                                          additionalTimeSeries, locationsCache, indexOutput );
            }
            return new Filter[] { parentFilter };
        }
        // Without set references, the sequence carries the relative view period, time series, flag
        // source columns, relations and editable setting.
        final FilterComplexTypeChoiceSequence2ChoiceSequence sequence =
                constraintsBasedFilter.getFilterComplexTypeChoiceSequence2Choice().getFilterComplexTypeChoiceSequence2ChoiceSequence();
        final RelativePeriod relativePeriod;
        // A bad relative view period drops the whole element with a logged error. A bad validation
        // icons period, by contrast, propagates as an exception from getValidationIconsPeriod.
        try
        {
            relativePeriod = CastorUtils.createRelativePeriodFromCastor( sequence.getRelativeViewPeriod(), file );
        }
        catch ( Exception e )
        {
            log.error( "Config.Error: Invalid relative period in filter %s%n%s", filter.getId(), file );
            return null;
        }
        // Region-wide subsets selected by the constraints become the filter's own locations,
        // parameters and qualifiers.
        final Locations originalLocations = locations.getSubSet( locationConstraint );
        final Parameters parameters1 = parameters.getSubSet( parameterConstraint );
        final Qualifiers qualifiers1 = qualifiers.getSubSet( qualifierConstraint );
        final TimeSeriesFilters timeSeriesFilters;
        // Time series filters are narrowed with retain to the constrained subsets, keeping the
        // constructor's rule that no filter exceeds the filter's locations or parameters.
        if ( sequence.getTimeSeriesCount() == 0 )
        {
            timeSeriesFilters = TimeSeriesFilters.NONE;
        }
        else
        {
            timeSeriesFilters =
                    TimeSeriesFilter.createFromCastor( sequence.getTimeSeries(), locationSets, parameters,
                                                       qualifiers, descriptors, moduleInstanceSets, locations,
                                                       steps, TimeZoneUtils.GMT, file )
                            .retain( originalLocations, parameters1, qualifiers1, locationsCache );
        }

        // An absent id gives NONE silently, and an unknown id gives NONE with a logged error, so
        // none of these columns is null.
        final FlagSourceColumn visibilityControllingFlagSourceColumn =
                parseFlagSourceColumn( flagSourceColumns, sequence.getVisibilityControllingFlagSourceColumnId(),
                                       file );
        final FlagSourceColumn onlyReliableFlagSourceColumn =
                parseFlagSourceColumn( flagSourceColumns, sequence.getOnlyReliableFlagSourceColumnId(), file );
        final FlagSourceColumn ignoreDoubtfulAndUnreliableFlagSourceColumn =
                getFlagSourceColumnToHideValidationIcons( filter, flagSourceColumns, file );

        final LocationRelation[] locationRelations = getLocationRelations( sequence, locations.getRelations(), file );

        // This is the only path that can set EDITABLE, taken from the sequence's editable setting.
        final int flags = getFlags( filter, sequence.getEditable() );

        // The constructor keeps relativePeriod here because no time series sets are passed.
        final Filter parentFilter =
                new Filter( filterId, indexOutput.inc(), name, description, filter.getViewPermission(), filter.getTableViewPermission(), filter.getEditPermission(),
                    getValidationIconsPeriod( filter, file ), flags,
                    filter.getMapExtentId(), TimeSeriesSets.NONE, timeSeriesFilters, relativePeriod,
                    locationRelations, visibilityControllingFlagSourceColumn, onlyReliableFlagSourceColumn,
                    ignoreDoubtfulAndUnreliableFlagSourceColumn,
                    originalLocations, parameters1, qualifiers1, file, additionalTimeSeries );
        if ( groupByComplexType != null )
        {
            return getGroupByFilters( attributeDefs, parentFilter, groupByComplexType, subFilterIds,
                                      getValidationIconsPeriod( filter, file ),
                                      getFlagSourceColumnToHideValidationIcons( filter, flagSourceColumns, file ),
                                      additionalTimeSeries, locationsCache, indexOutput );
        }
        return new Filter[] { parentFilter };
    }

    /**
     * Resolves relation ids against the region's relations. The third argument is called with each
     * id whose lookup yields null, logging it as a configuration error.
     */
    private static LocationRelation[] getLocationRelations(
            final FilterComplexTypeChoiceSequence2ChoiceSequence sequence, final LocationRelations relations,
            final ConfigFile file )
    {
        if ( sequence.getLocationRelationIdCount() == 0 )
            return LocationRelation.clasz.emptyArray();

        return LocationRelation.clasz.newArrayFromMappedOnNull(
                sequence.getLocationRelationId(),
                relations::get,
                id -> log.error( "Config.Error: Location relation %s does not exist%n%s", id, file ));
    }

    /**
     * Looks up a flag source column. Absent ids map to NONE without a message and unknown ids to
     * NONE with a logged error, so callers never receive null.
     */
    private static FlagSourceColumn parseFlagSourceColumn( final FlagSourceColumns flagSourceColumns,
        @Nullable final String id,
        final ConfigFile file)
    {
        if ( id == null )
        {
            return FlagSourceColumn.NONE;
        }
        else
        {
            final FlagSourceColumn result = flagSourceColumns.get( id );
            if ( result == null )
            {
                log.error( "Config.Error: Unknown flag source column %s specified in filter%n%s", id, file );
                return FlagSourceColumn.NONE;
            }
            return result;
        }
    }

    /**
     * Derives the validation icons period. A missing sequence or choice gives NEVER. Without an
     * explicit period, the visible flag selects ANY_TIME or NEVER. An explicit period is parsed,
     * and parse errors propagate to the caller.
     */
    private static RelativePeriod getValidationIconsPeriod(final FilterComplexType filter,
            final ConfigFile file) throws Exception
    {
        final FilterComplexTypeSequence filterComplexTypeSequence = filter.getFilterComplexTypeSequence();
        if ( filterComplexTypeSequence == null)
        {
            return RelativePeriod.NEVER;
        }
        final FilterComplexTypeSequenceChoice filterComplexTypeSequenceChoice = filterComplexTypeSequence.getFilterComplexTypeSequenceChoice();
        if ( filterComplexTypeSequenceChoice == null )
        {
            return RelativePeriod.NEVER;
        }
        final RelativePeriodComplexType validationIconsViewPeriod = filterComplexTypeSequenceChoice.getValidationIconsViewPeriod();
        if ( validationIconsViewPeriod == null )
        {
            return filterComplexTypeSequenceChoice.getValidationIconsVisible() ? RelativePeriod.ANY_TIME : RelativePeriod.NEVER;
        }
        return CastorUtils.createRelativePeriodFromCastor( validationIconsViewPeriod, file );
    }

    /**
     * Builds the set-based variant of a constraints filter. It collects the referenced set groups
     * filtered by the constraints and derives the filter's locations, parameters and qualifiers
     * from the surviving sets.
     */
    private static Filter getConstraintsAndTimeSeriesSetsBasedFilter( final FilterComplexType filter,
        final Map<String, TimeSeriesSets> timeSeriesSetsById,
        final UniqueList<Locations> locationsList,
        final ConfigFile file,
        final String filterId,
        final String name,
        final String description,
        final FilterComplexTypeChoiceSequence2 constraintsBasedFilter,
        final Constraint<Location> locationConstraint,
        final Constraint<Parameter> parameterConstraint,
        final Constraint<Qualifier> qualifierConstraint,
        final TimeSeriesSets additionalTimeSeries,
            final IntegerOutput indexOutput
    )
            throws Exception
    {
        TimeSeriesSets timeSeriesSets =
                getTimeSeriesSets( timeSeriesSetsById, filterId,
                                   constraintsBasedFilter.getFilterComplexTypeChoiceSequence2Choice(),
                                   locationConstraint, parameterConstraint, qualifierConstraint, locationsList );
        // Derived before the sets are rewrapped for the validation period, from the constrained
        // sets themselves.
        final Locations originalLocations = timeSeriesSets.getOriginalLocations();
        final Parameters parameters = timeSeriesSets.getParameters();
        final Qualifiers qualifiers = timeSeriesSets.getQualifiers();
        final RelativePeriod validationIconsPeriod = getValidationIconsPeriod( filter, file );

        // The test is by reference. When the period is NEVER the sets are used unchanged, so with
        // assertions on they must already carry NEVER to pass the constructor's check.
        if (validationIconsPeriod != RelativePeriod.NEVER)
            timeSeriesSets = timeSeriesSets.createForValidationViewPeriod( validationIconsPeriod );

        // All three flag source columns are passed as NONE, and EDITABLE is not set.
        final Filter parentFilter =
                new Filter( filterId, indexOutput.inc(), name, description, filter.getViewPermission(), filter.getTableViewPermission(), filter.getEditPermission(),
                    validationIconsPeriod, getFlags(filter, false), filter.getMapExtentId(),
                    timeSeriesSets,
                    TimeSeriesFilters.NONE, RelativePeriod.NEVER, LocationRelation.clasz.emptyArray(),
                    FlagSourceColumn.NONE,  FlagSourceColumn.NONE,  FlagSourceColumn.NONE,
                            originalLocations, parameters,
                    qualifiers, file, additionalTimeSeries );
        return parentFilter;
    }

    /**
     * Expands parentFilter by group-by attributes into a flat array. The array holds generated sub
     * filters, each placed before its own children, followed by a clone of parentFilter that keeps
     * its settings but none of its contents. Parent-to-child ids are recorded in subFilterIds.
     * Returns null when an attribute id is unknown.
     */
    @Nullable
    private static Filter[] getGroupByFilters( final AttributeDefs attributeDefs, final Filter parentFilter,
        final GroupByComplexType groupByComplexType,
        final Map<Filter, String[]> subFilterIds,
        final RelativePeriod validationViewPeriod,
                                               FlagSourceColumn ignoreDoubtfulAndUnreliableFlagSourceColumn,
            final TimeSeriesSets additionalTimeSeries,
            final Map<Object, Locations> locationsCache, IntegerOutput indexOutput)
    {
        // Rolls the counter back by one, so the index spent on parentFilter, which is not
        // returned, goes to the next filter created. That is the first sub filter, or the clone
        // when none is generated.
        indexOutput.set( indexOutput.get()-1 );
        final int groupCount = groupByComplexType.getGroupByComplexTypeItemCount();
        AttributeDef[] groupAttributeDefs = new AttributeDef[groupCount];
        int[] groupKinds = new int[groupCount];

        // For each item a location attribute id is tried first, then a parameter id, then a
        // qualifier id. The first one present decides the kind: 1, 2 or 4.
        for ( int i = 0; i < groupCount; i++ )
        {
            final GroupByComplexTypeItem groupByComplexTypeItem = groupByComplexType.getGroupByComplexTypeItem( i );
            try
            {
                if ( resolveAttributeDef( attributeDefs, parentFilter, groupAttributeDefs, i, groupByComplexTypeItem.getLocationAttributeId() ) )
                {
                    groupKinds[i] = 1;
                } else if ( resolveAttributeDef( attributeDefs, parentFilter, groupAttributeDefs, i, groupByComplexTypeItem.getParameterAttributeId() ) )
                {
                    groupKinds[i] = 2;
                } else
                {
                    // With none of the three ids present the lookup returns false. The slot then
                    // stays null, which only the assertion reports.
                    final boolean b = resolveAttributeDef( attributeDefs, parentFilter, groupAttributeDefs, i, groupByComplexTypeItem.getQualifierAttributeId() );
                    groupKinds[i] = 4;
                    assert b;
                }
            } catch ( Exception e )
            {
                // resolveAttributeDef throws for an unknown attribute. Here the error is logged
                // and the whole expansion yields null.
                log.error( e );
                return null;
            }
        }

        // keyBuilder gathers the ids of the first-level sub filters, which become the clone's
        // children. filterBuilder receives every generated filter at every level.
        final ArrayBuilder<String> keyBuilder = Clasz.strings.newArrayBuilder();
        final ArrayBuilder<Filter> filterBuilder = clasz.newArrayBuilder();

        createSubFilterTree( parentFilter, validationViewPeriod,
                             additionalTimeSeries,
                             groupAttributeDefs, groupKinds, keyBuilder, filterBuilder, subFilterIds,
                             locationsCache, indexOutput );

        // Add a copy of the parent filter that only holds the grouped sub filters
        assert parentFilter.id != null;
        assert parentFilter.name != null;
        // The clone shares parentFilter's id, so fastEquals treats them as equal while their
        // identities differ. It takes the hiding column passed in, not necessarily the template's.
        final Filter clonedFilter = new Filter(parentFilter.id, indexOutput.inc(), parentFilter.name, parentFilter.description,
                                               parentFilter.viewPermission, parentFilter.tableViewPermission, parentFilter.getEditPermission(), parentFilter.validationIconsPeriod,
                parentFilter.flags, parentFilter.mapExtentId, TimeSeriesSets.NONE, TimeSeriesFilters.NONE, RelativePeriod.NEVER,
                LocationRelation.clasz.emptyArray(), parentFilter.visibilityControllingFlagSourceColumn,
                                               parentFilter.onlyReliableFlagSourceColumn, ignoreDoubtfulAndUnreliableFlagSourceColumn,
                                               Location.NONE, Parameter.NONE, Qualifier.NONE, parentFilter.configFile,
                                               additionalTimeSeries );
        filterBuilder.add( clonedFilter );
        // The clone's children are the first-level sub filter ids. Deeper levels were recorded by
        // addSubFilter.
        CollectionUtils.extend( subFilterIds, clonedFilter, keyBuilder.build() );

        return filterBuilder.build();
    }

    /**
     * Dispatches on the kind of the first remaining group-by attribute. Deeper attributes are
     * handled by recursion through addSubFilter, which shortens both arrays by one element per
     * level.
     */
    private static void createSubFilterTree( final Filter filter, final RelativePeriod validationViewPeriod,
            final TimeSeriesSets additionalTimeSeries,
                                             AttributeDef[] groupAttributeDefs, final int[] groupKinds, ArrayBuilder<String> keyBuilder, ArrayBuilder<Filter> filterBuilder, final Map<Filter, String[]> subFilterIds,
            final Map<Object, Locations> locationsCache,
            IntegerOutput indexOutput)
    {
        Arguments.require.min( 1, groupAttributeDefs.length );
        AttributeDef attributeDef = groupAttributeDefs[0];
        if ( groupKinds[0] == 1 )
        {
            createLocationAttributeValueSubFilters( filter, validationViewPeriod, additionalTimeSeries, groupAttributeDefs, groupKinds, keyBuilder, filterBuilder, subFilterIds, attributeDef, locationsCache, indexOutput );
        } else if ( groupKinds[0] == 2 )
        {
            createParameterAttributeValueSubFilters( filter, validationViewPeriod, additionalTimeSeries, groupAttributeDefs, groupKinds, keyBuilder, filterBuilder, subFilterIds, attributeDef , locationsCache, indexOutput);
        } else if ( groupKinds[0] == 4 )
        {
            createQualifierAttributeValueSubFilters( filter, validationViewPeriod, additionalTimeSeries, groupAttributeDefs, groupKinds, keyBuilder, filterBuilder, subFilterIds, attributeDef, locationsCache, indexOutput );
        } else
        {
            assert false;
        }
    }

    /**
     * Splits filter by qualifier attribute values. Each value gets a sub filter holding the
     * qualifiers with that value, with everything else copied from filter. The time series filters
     * are kept whole, because the constructor's size checks cover only locations and parameters.
     */
    private static void createQualifierAttributeValueSubFilters( final Filter filter, final RelativePeriod validationViewPeriod,
            final TimeSeriesSets additionalTimeSeries,
                                                                 final AttributeDef[] groupAttributeDefs, final int[] groupKinds, final ArrayBuilder<String> keyBuilder, final ArrayBuilder<Filter> filterBuilder, final Map<Filter, String[]> subFilterIds, final AttributeDef qualifierAttributeDef,
            final Map<Object, Locations> locationsCache, IntegerOutput indexOutput
            )
    {
        // When no qualifier has the attribute, no sub filters are made at this level.
        final Map<String, LinkedHashSet<Qualifier>> attributeValueQualifierMap = getAttributeValueQualifierMap( filter, qualifierAttributeDef );
        if ( attributeValueQualifierMap.isEmpty() )
        {
            return;
        }

        attributeValueQualifierMap.forEach( (attributeValue, qualifiers) -> {
            final Qualifiers newQualifiers = QualifierUtils.asList( qualifiers );

            // Sub filter ids join the parent id and the value with a space. Example: parent "F"
            // and value "North" give "F North", and the value alone becomes the name.
            final String filterId = String.format( "%s %s", filter.id, attributeValue );
            addSubFilter( validationViewPeriod, additionalTimeSeries, groupAttributeDefs, groupKinds, keyBuilder, filterBuilder, subFilterIds,
                          filterId,
                          new Filter( filterId, indexOutput.inc(), attributeValue, filter.description, filter.viewPermission, filter.tableViewPermission, filter.getEditPermission(), validationViewPeriod,
                    filter.flags, filter.mapExtentId, filter.timeSeriesSets, filter.timeSeriesFilters,
                                      filter.relativePeriod, filter.locationRelations,
                                      filter.visibilityControllingFlagSourceColumn,
                                      filter.onlyReliableFlagSourceColumn, filter.ignoreDoubtfulAndUnreliableFlagSourceColumn,
                                      filter.originalLocations, filter.parameters, newQualifiers,
                                      filter.configFile, additionalTimeSeries ), locationsCache, indexOutput );
        } );
    }

    /**
     * Adds one sub filter and recurses into the remaining attributes. Example: grouping F by
     * location attribute values A, B and then by parameter values t1, t2 adds F A, F A t1, F A t2,
     * F B, F B t1, F B t2 in that order. subFilterIds then maps F A to its t1 and t2 ids, and
     * likewise F B.
     */
    private static void addSubFilter( final RelativePeriod validationViewPeriod,
            final TimeSeriesSets additionalTimeSeries,
                                      final AttributeDef[] groupAttributeDefs, final int[] groupKinds,
                                      final ArrayBuilder<String> keyBuilder,
                                      final ArrayBuilder<Filter> filterBuilder,
                                      final Map<Filter, String[]> subFilterIds,
                                      final String filterId,
                                      final Filter subFilter,
            final Map<Object, Locations> locationsCache,
            IntegerOutput indexOutput )
    {
        // The sub filter is added before its children, so each parent precedes its descendants in
        // the flat array.
        filterBuilder.add( subFilter );
        keyBuilder.add( filterId );

        // A fresh key builder per sub filter keeps each level's child ids separate from the
        // caller's list.
        if ( groupAttributeDefs.length > 1 )
        {
            AttributeDef[] subAttributeDefs = Arrays.copyOfRange( groupAttributeDefs, 1, groupAttributeDefs.length );
            int[] subGroupKinds = Arrays.copyOfRange( groupKinds, 1, groupKinds.length );

            ArrayBuilder<String> subKeyBuilder = Clasz.strings.newArrayBuilder();

            createSubFilterTree( subFilter, validationViewPeriod,
                                 additionalTimeSeries,
                                 subAttributeDefs, subGroupKinds, subKeyBuilder, filterBuilder, subFilterIds,
                                 locationsCache, indexOutput );

            // Recorded after the recursion, once all children of this sub filter are known. An
            // empty level records an empty id list.
            CollectionUtils.extend( subFilterIds, subFilter, subKeyBuilder.build() );
        }
    }

    /**
     * Splits filter by parameter attribute values. Each sub filter holds the parameters with one
     * value, and its time series filters are narrowed to those parameters so the constructor's
     * parameter-size check holds.
     */
    private static void createParameterAttributeValueSubFilters( final Filter filter, final RelativePeriod validationViewPeriod,
            final TimeSeriesSets additionalTimeSeries,
                                                                 final AttributeDef[] groupAttributeDefs, final int[] groupKinds, final ArrayBuilder<String> keyBuilder, final ArrayBuilder<Filter> filterBuilder,
                                                                 final Map<Filter, String[]> subFilterIds, final AttributeDef parameterAttributeDef,
            final Map<Object, Locations> locationsCache,
            IntegerOutput indexOutput)
    {
        final Map<String, LinkedHashSet<Parameter>> attributeValueParameterMap = getAttributeValueParameterMap( filter, parameterAttributeDef );
        if ( attributeValueParameterMap.isEmpty() )
        {
            return;
        }

        attributeValueParameterMap.forEach( (attributeValue, parameters) -> {
            final Parameters newParameters = ParameterUtils.asList( parameters );

            final String filterId = String.format( "%s %s", filter.id, attributeValue );
            // Locations and qualifiers are copied from filter, and the time series sets are shared
            // with it unchanged.
            addSubFilter( validationViewPeriod,
                          additionalTimeSeries, groupAttributeDefs, groupKinds, keyBuilder, filterBuilder,
                          subFilterIds, filterId,
                          new Filter( filterId, indexOutput.inc(), attributeValue, filter.description, filter.viewPermission, filter.tableViewPermission, filter.getEditPermission(), validationViewPeriod,
                                      filter.flags, filter.mapExtentId, filter.timeSeriesSets,
                                      filter.timeSeriesFilters.retain( filter.originalLocations, newParameters,
                                                                       filter.qualifiers, locationsCache ),
                                      filter.relativePeriod, filter.locationRelations,
                                      filter.visibilityControllingFlagSourceColumn,
                                      filter.onlyReliableFlagSourceColumn, filter.ignoreDoubtfulAndUnreliableFlagSourceColumn,
                                      filter.originalLocations, newParameters, filter.qualifiers,
                                      filter.configFile, additionalTimeSeries ), locationsCache, indexOutput );
        } );
    }

    /**
     * Splits filter by location attribute values. Each sub filter holds the locations with one
     * value, and its time series filters are narrowed to those locations so the constructor's
     * location-size check holds.
     */
    private static void createLocationAttributeValueSubFilters( final Filter filter, final RelativePeriod validationViewPeriod,
            final TimeSeriesSets additionalTimeSeries,
                                                                final AttributeDef[] groupAttributeDefs, final int[] groupKinds,
                                                                final ArrayBuilder<String> keyBuilder,
                                                                final ArrayBuilder<Filter> filterBuilder,
                                                                final Map<Filter, String[]> subFilterIds,
                                                                final AttributeDef locationAttributeDef,
            final Map<Object, Locations> locationsCache,
            IntegerOutput indexOutput)
    {
        final Map<String, LinkedHashSet<Location>> attributeValueLocationMap = getAttributeValueLocationMap( filter, locationAttributeDef );
        if ( attributeValueLocationMap.isEmpty() )
        {
            return;
        }

        attributeValueLocationMap.forEach( (attributeValue, locations) -> {
            final Locations newLocations = LocationUtils.asList( locations );

            final String filterId = String.format( "%s %s", filter.id, attributeValue );
            // Parameters and qualifiers are copied from filter, and the time series sets are
            // shared with it unchanged.
            addSubFilter( validationViewPeriod, additionalTimeSeries, groupAttributeDefs, groupKinds, keyBuilder, filterBuilder, subFilterIds,
                          filterId,
                          new Filter( filterId, indexOutput.inc(), attributeValue, filter.description, filter.viewPermission, filter.tableViewPermission, filter.getEditPermission(), validationViewPeriod,
                                      filter.flags, filter.mapExtentId, filter.timeSeriesSets,
                                      filter.timeSeriesFilters.retain( newLocations, filter.parameters,
                                                                       filter.qualifiers, locationsCache ),
                                      filter.relativePeriod, filter.locationRelations,
                                      filter.visibilityControllingFlagSourceColumn,
                                      filter.onlyReliableFlagSourceColumn, filter.ignoreDoubtfulAndUnreliableFlagSourceColumn,
                                      newLocations, filter.parameters, filter.qualifiers, filter.configFile,
                                      additionalTimeSeries ), locationsCache, indexOutput );
        } );
    }

    /**
     * Resolves one optional attribute id into slot i. Returns false when the id is absent and true
     * once the definition is stored. An unknown id is logged and thrown as a configuration error
     * of the filter's file.
     */
    private static boolean resolveAttributeDef( final AttributeDefs attributeDefs, final Filter filter,
        final AttributeDef[] groupAttributeDefs, final int i, @Nullable final String attributeId )
            throws Exception
    {
        if ( attributeId == null )
        {
            return false;
        }

        final AttributeDef result = attributeDefs.get( attributeId );
        if ( result == null )
        {
            log.error( "Config.Error: Attribute %s does not exist. %nSee filter %s in config file %s",
                       attributeId, filter.id, filter.configFile );
            throw filter.configFile.error("Attribute %s does not exist. %nSee filter %s", attributeId, filter.id);
        }
        groupAttributeDefs[i] = result;
        return true;
    }

    /**
     * Groups the filter's parameters by the text values of one attribute, read with Long.MAX_VALUE
     * as time and no task run. The TreeMap orders groups by natural string order (for example "B"
     * before "a"), which fixes the sub filter order. Parameters without the attribute fall into no
     * group.
     */
    private static Map<String, LinkedHashSet<Parameter>> getAttributeValueParameterMap( final Filter filter,
        final AttributeDef parameterAttributeDef )
    {
        TreeMap<String, LinkedHashSet<Parameter>> attributeValueParameterMap = new TreeMap<>();
        filter.parameters.forEach( parameter -> {
            final Attributes attributes = parameter.getAttributes( Long.MAX_VALUE );
            if ( !attributes.isAvailable( parameterAttributeDef ) )
                return;
            final int valueCount = attributes.getValueCount( TaskRunDescriptor.NONE, parameterAttributeDef );
            for ( int i = 0; i < valueCount; i++ )
            {
                final String text = attributes.getText( TaskRunDescriptor.NONE, parameterAttributeDef, i );
                // A parameter with several values lands in several groups. The LinkedHashSet keeps
                // the first-seen order and drops a repeated value on the same parameter.
                if ( text != null )
                {
                    attributeValueParameterMap
                            .computeIfAbsent( text, s -> new LinkedHashSet<>() )
                            .add( parameter );
                }
            }
        } );
        return attributeValueParameterMap;
    }

    /**
     * Same grouping as for parameters, applied to the filter's original locations.
     */
    private static Map<String, LinkedHashSet<Location>> getAttributeValueLocationMap( final Filter filter,
        final AttributeDef locationAttributeDef )
    {
        TreeMap<String, LinkedHashSet<Location>> attributeValueLocationMap = new TreeMap<>();
        filter.originalLocations.forEach( location -> {
            final Attributes attributes = location.getAttributes( Long.MAX_VALUE );
            if ( !attributes.isAvailable( locationAttributeDef ) )
                return;
            final int valueCount = attributes.getValueCount( TaskRunDescriptor.NONE, locationAttributeDef );
            for ( int i = 0; i < valueCount; i++ )
            {
                final String text = attributes.getText( TaskRunDescriptor.NONE, locationAttributeDef, i );
                if ( text != null )
                {
                    attributeValueLocationMap
                            .computeIfAbsent( text, s -> new LinkedHashSet<>() )
                            .add( location );
                }
            }
        } );
        return attributeValueLocationMap;
    }

    /**
     * Same grouping as for parameters, applied to the filter's qualifiers.
     */
    private static Map<String, LinkedHashSet<Qualifier>> getAttributeValueQualifierMap( final Filter filter,
        final AttributeDef qualifierAttributeDef )
    {
        TreeMap<String, LinkedHashSet<Qualifier>> attributeValueQualifierMap = new TreeMap<>();
        filter.qualifiers.forEach( qualifier -> {
            final Attributes attributes = qualifier.getAttributes( Long.MAX_VALUE );
            if ( !attributes.isAvailable( qualifierAttributeDef ) )
                return;
            final int valueCount = attributes.getValueCount( TaskRunDescriptor.NONE, qualifierAttributeDef );
            for ( int i = 0; i < valueCount; i++ )
            {
                final String text = attributes.getText( TaskRunDescriptor.NONE, qualifierAttributeDef, i );
                if ( text != null )
                {
                    attributeValueQualifierMap
                            .computeIfAbsent( text, s -> new LinkedHashSet<>() )
                            .add( qualifier );
                }
            }
        } );
        return attributeValueQualifierMap;
    }

    /**
     * Builds an all-valid constraint from the castor element. Returns the always-valid constraint
     * when the element is absent. A parse failure is logged and replaced by the never-valid
     * constraint, so the filter loads but matches nothing of that kind.
     */
    private static <T extends AttributesProvider & Identifiable> Constraint<T> createConstraint( final AttributeDefs attributeDefs,
        final LocationRelations relations,
        final ConfigFile file,
        final String id,
        @Nullable final ConstraintsComplexType constraintsComplexType,
        final RegionConfigType regionConfigType )
    {
        if ( constraintsComplexType == null )
            return Constraint.ALWAYS_VALID_CONSTRAINT.cast();

        try
        {
                return ConstraintUtils.createAllValidConstraintFromCastor( attributeDefs, relations, constraintsComplexType, id,
                                                       regionConfigType, file );
        } catch ( Exception e )
        {
            log.error( "Config.Error:%s constraint error in filter with id %s %s%n%s",
                       regionConfigType, id, e, file );
            return Constraint.NEVER_VALID_CONSTRAINT.cast();
        }
    }

    /**
     * Builds the time series sets listed directly in the filter, or NONE when the element has no
     * such sequence. Each set is built in GMT with the same fixed options as additional time
     * series.
     */
    @Nullable
    private static TimeSeriesSets getTimeSeriesSets( final LocationSets locationSets,
        final RegionLocations locations, final RegionParameters parameters, final RegionQualifiers qualifiers,
        final TimeSteps steps, final RegionModuleInstanceDescriptors descriptors,
        final ModuleInstanceSets moduleInstanceSets, final FlagSourceColumns flagSourceColumns,
        final ConfigFile file, final String id, final FilterComplexTypeChoice filterComplexTypeChoice,
        final TimeSeriesSet.Builder timeSeriesSetBuilder )
    {
        final FilterComplexTypeChoiceSequence timeSeriesSequence =
                filterComplexTypeChoice.getFilterComplexTypeChoiceSequence();
        if ( timeSeriesSequence == null )
            return TimeSeriesSets.NONE;

        return TimeSeriesSets.create( TimeSeriesSet.clasz.newArrayFromMapped(
                timeSeriesSequence.getTimeSeriesSet(),
                timeSeriesSet -> {
                    try
                    {
                        final String chainageLocationSetId =
                                TimeSeriesSet.getChainageLocationSetId( timeSeriesSet );
                        // Chainage location sets are rejected with a logged error. The element
                        // maps to null, as it does when building the set throws.
                        if ( chainageLocationSetId != null)
                        {
                            log.error( "Config Error: chainage location set '%s' is not allowed in filters, use regular location set instead %n%s", chainageLocationSetId, file );
                            return null;
                        }
                        return TimeSeriesSet.createFromCastor( timeSeriesSet, locationSets, parameters, qualifiers,
                                                               descriptors, moduleInstanceSets,
                                                               locations, steps,
                                                               TimeZoneUtils.GMT, flagSourceColumns,
                                                               false, false,
                                                               false, -1, timeSeriesSetBuilder, file );
                    } catch ( Exception e )
                    {
                        log.error( "Config.Error: filter id %s parameter id %s %s%n%s", id,
                                   timeSeriesSet.getParameterId(), e, file );
                        return null;
                    }
                } ) );
    }

    /**
     * Collects sets from the referenced groups that pass the constraints. Each kept set is
     * narrowed to its constrained locations. Unknown group ids are logged and skipped, and the
     * result is NONE when nothing survives.
     */
    private static TimeSeriesSets getTimeSeriesSets( final Map<String, TimeSeriesSets> timeSeriesSetsById,
        final String id, final FilterComplexTypeChoiceSequence2Choice timeSeriesSetsForConstraintsBasedFilter,
        final Constraint<Location> locationConstraint, final Constraint<Parameter> parameterConstraint,
        final Constraint<Qualifier> qualifierConstraint, final UniqueList<Locations> locationsList )
    {
        // Initially sized by the number of group ids, not sets. ensureCapacity grows the array as
        // each group's sets are added.
        TimeSeriesSet[] timeSeriesSets =
                TimeSeriesSet.clasz.newArray( timeSeriesSetsForConstraintsBasedFilter.getTimeSeriesSetsIdCount() );
        int count = 0;
        final int length = timeSeriesSetsForConstraintsBasedFilter.getTimeSeriesSetsIdCount();
        for ( int i = 0; i < length; i++ )
        {
            final String timeSeriesSetsId = timeSeriesSetsForConstraintsBasedFilter.getTimeSeriesSetsId( i );
            final TimeSeriesSets sets = timeSeriesSetsById.get( timeSeriesSetsId );
            if ( sets == null )
            {
                log.error( "Config.Error: Time series set with id %s in filter %s not found", timeSeriesSetsId, id );
                continue;
            }

            timeSeriesSets = TimeSeriesSet.clasz.ensureCapacity( timeSeriesSets, count, count + sets.size() );
            final int size = sets.size();
            for ( int j = 0; j < size; j++ )
            {
                final TimeSeriesSet set = sets.get( j );
                // The qualifier set must apply to the qualifier constraint, and the parameter must
                // be valid at Long.MAX_VALUE, before locations are considered.
                if ( set.getQualifierSet().appliesTo( qualifierConstraint ) &&
                        parameterConstraint.isValid( set.getParameter(), Long.MAX_VALUE ) )
                {
                    // A set whose locations all fail the location constraint is dropped instead of
                    // kept empty.
                    final Locations locationList = getLocations( locationsList, set.getOriginalLocations(), locationConstraint );
                    if ( locationList.isEmpty() )
                        continue;

                    timeSeriesSets[count++] = set.createForOriginalLocations( locationList );
                }
            }
        }
        if ( count == 0 )
        {
           return TimeSeriesSets.NONE;
        }
        // Trimmed to the number of sets actually kept.
        return new TimeSeriesSets( TimeSeriesSet.clasz.resizeArray( timeSeriesSets, count ) );
    }

    /**
     * Returns the locations that pass the constraint. When it is the always-valid instance by
     * reference, the set's own locations come back untouched. Otherwise the subset is interned in
     * locationsList, so equal subsets from different sets share one instance.
     */
    private static Locations getLocations( final UniqueList<Locations> locationsList, final Locations locations,
        final Constraint<Location> locationConstraint )
    {
        if ( locationConstraint == Constraint.ALWAYS_VALID_CONSTRAINT )
        {
            return locations;
        } else
        {
            return locationsList.intern( locations.getSubSet( locationConstraint ) );
        }
    }

    /**
     * Child filter ids are the foreign keys of the child elements, in element order.
     */
    private static String[] getSubFilterIds( final FilterComplexTypeChoice filterComplexTypeChoice )
    {
        return Clasz.strings.newArrayFromMapped( filterComplexTypeChoice.getChild(), c -> c.getForeignKey() );
    }

    @NullForNone
    @Override
    public String getId()
    {
        return id;
    }

    /**
     * Null-aware id comparison through TextUtils.equals, so NONE can also be tested.
     */
    public boolean idEquals(@Nullable String id) {
        return TextUtils.equals(this.id,id);
    }

    public int getIndex() {
        return index;
    }

    public int getIdentity()
    {
        return identity;
    }

    @NullForNone
    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public RelativePeriod getValidationIconsPeriod()
    {
        return validationIconsPeriod;
    }

    /**
     * Links this filter to its first parent, NONE for a top-level filter. The bits are ORed in, so
     * a child keeps its own flags and gains the parent's.
     */
    public void initFirstParentFilter( final Filter firstParentFilter)
    {
        Arguments.require.notNull( firstParentFilter );
        this.firstParentFilter = firstParentFilter;
        // copy the flags of the first parent filter, so that things like
        // TEMPORARY (8) are correctly set when they evaluate the result of isTemporary()
        this.flags |= firstParentFilter.flags;
    }

    public boolean isFirstParentFilterInitialized()
    {
        return firstParentFilter != null;
    }

    /**
     * Throws IllegalStateException until initFirstParentFilter has run.
     */
    public Filter getFirstParentFilter()
    {
        ExceptionUtils.illegalStateWhen( firstParentFilter == null, "First call initFirstParentFilter" );
        return firstParentFilter;
    }

    /**
     * Also requires initFirstParentFilter first. A filter whose parent is NONE is top-level.
     */
    public boolean isSubFilter()
    {
        ExceptionUtils.illegalStateWhen( firstParentFilter == null, "First call initFirstParentFilter" );
        return firstParentFilter != Filter.NONE;
    }

    /**
     * True when this filter or any sub filter, searched depth first, has original locations.
     */
    public boolean containsLocations()
    {
        if(!originalLocations.isEmpty()) return true;
        return subFilters.anyMatch( Filter::containsLocations );
    }

    public Filters getSubFilters()
    {
        return subFilters;
    }

        public TimeSeriesSets getTimeSeriesSets() {
        return timeSeriesSets;
    }

    /**
     * True exactly when the filter was built with time series sets, which is also when
     * relativePeriod comes from the sets.
     */
    public boolean isTimeSeriesSetBased() {
        return !timeSeriesSets.isNone();
    }

    public TimeSeriesFilters getTimeSeriesFilters()
    {
        return timeSeriesFilters;
    }

    /**
     * Null is possible only for filters without sets built with a null relative period.
     */
    @Nullable
    public RelativePeriod getCommonRelativePeriod() {
        return relativePeriod;
    }

    public boolean isEditable()
    {
        return (flags & EDITABLE) != 0;
    }

    public FlagSourceColumn getVisibilityControllingFlagSourceColumn()
    {
        return visibilityControllingFlagSourceColumn;
    }

    public FlagSourceColumn getOnlyReliableFlagSourceColumn()
    {
        return onlyReliableFlagSourceColumn;
    }

    public FlagSourceColumn getIgnoreDoubtfulAndUnreliableFlagSourceColumn() {
        return ignoreDoubtfulAndUnreliableFlagSourceColumn;
    }

    public Parameters getParameters()
    {
        return parameters;
    }

    /**
     * Use {@link #getOriginalLocations(Period) } if possible
     *
     * @return filter original locations with no time filtering
     * @deprecated
     */
    @Deprecated
    public Locations getLocations()
    {
        return originalLocations;
    }

    /**
     * Original locations limited to those visible in period, through Locations.getVisible.
     */
    public Locations getOriginalLocations(Period period)
    {
        return originalLocations.getVisible( period );
    }

    /**
     * The location must belong to the filter. Filters without sets accept any such location;
     * otherwise the sets must also contain it for anyLocation.
     */
    public boolean contains(TimeSeriesSet.AnyLocation anyLocation, final Location location )
    {
        if( !originalLocations.contains( location ) ) return false;
        return timeSeriesSets.isNone() || timeSeriesSets.contains(anyLocation, location);
    }

    public Qualifiers getQualifiers()
    {
        return qualifiers;
    }

    public ConfigFile getConfigFile()
    {
        return configFile;
    }

    /**
     * Equality by id alone. A group-by clone equals its template, and generated sub filters clash
     * only when parent id and value give the same text.
     */
    @Override
    public boolean fastEquals( @Nullable final Filter other )
    {
        if ( this == other ) return true;
        if ( other == null ) return false;
        return TextUtils.equals( this.id,  other.id );
    }

    /**
     * NONE prints as "NONE". A filter whose name equals its id prints the id, otherwise "name
     * (id)", for example "Rivers (F1)". The text is cached in the toString field after the first
     * call.
     */
    @Override
    public String toString()
    {
        if ( this == NONE )
        {
            return "NONE";
        }
        if ( this.toString != null )
        {
            return this.toString;
        }
        final String s;
        if ( TextUtils.equals( this.name, this.id ) )
        {
            assert this.id != null;
            s = this.id;
        } else
        {
            s = String.format( "%s (%s)", this.name, this.id );
        }
        this.toString = s;
        return s;
    }

    @Nullable
    public String getMapExtentId() {
        return mapExtentId;
    }

    @Nullable
    public String getViewPermission() {
        return viewPermission;
    }

    @Nullable
    public String getTableViewPermission() {
        return tableViewPermission;
    }

    /**
     * Walks up first parents until one has its own permission. Returns null when none has one or
     * the chain reaches a filter whose parent link is not set.
     */
    @Nullable
    public String getEditPermission() {
        final String editPermission = this.editPermission;
        if ( editPermission != null ) return editPermission;
        if (firstParentFilter == null) return null;
        return firstParentFilter.getEditPermission();
    }

    /**
     * Bit tests on flags, including bits copied from the first parent filter.
     */
    boolean isThresholdIconsBasedOnLastNonMissingValue() {
        return (flags & THRESHOLD_ICONS_BASED_ON_LAST_NON_MISSING_VALUE) != 0;
    }

    boolean isLastValueVisible() {
        return (flags & LAST_VALUE_VISIBLE) != 0;
    }

    public boolean isIgnoreDeletionsOutsideViewPeriod() {
        return (flags & IGNORE_DELETIONS_OUTSIDE_VIEW_PERIOD) != 0;
    }

    /**
     * Returns 0 for a filter already counted in the current measurement, so shared sub filters are
     * not counted twice. The name is added only when it is not the interned id, avoiding double
     * counting of one shared string.
     */
    @Override
    public long getMemorySize()
    {
        if ( MemorySizeUtils.isAlreadyCounted( this )) return 0;
        long size = clasz.getShallowMemorySize() +
                timeSeriesSets.getMemorySize() +
                subFilters.getMemorySize() + MemorySizeUtils.sizeOf( id );
        if (!TextUtils.internEquals( name, id ))
            size += MemorySizeUtils.sizeOf( name );
        size += MemorySizeUtils.sizeOf( description );
        return size;
    }

    /**
     * Filters with time series sets are never constraint based. Otherwise any non-empty locations,
     * parameters or qualifiers make it so.
     */
    public boolean isConstraintBased()
    {
        if ( !timeSeriesSets.isNone())
        {
            return false;
        }
        
        return !originalLocations.isEmpty() || 
               !parameters.isEmpty() ||
               !qualifiers.isEmpty();
    }

    /**
     * filters holds the filters on the current path. add returns false when this filter is already
     * there, which means a cycle. Each branch gets its own copy, so a diamond such as A to B and
     * C, both to D, visits D twice without being reported as a cycle.
     */
    boolean containsCyclicSubFilterReference(final Set<Filter> filters)
    {
        if ( !filters.add( this ) ) return true;
        return subFilters
                .anyMatch( f -> f.containsCyclicSubFilterReference( new LinkedHashSet<>(filters)));
    }

    public int getLocationRelationCount() {
        return locationRelations.length;
    }

    public LocationRelation getLocationRelation(final int i) {
        return locationRelations[i];
    }

    /**
     * True when there are time series filters and isAnyLocationIndependent reports false for the
     * original locations.
     */
    private boolean containsLocationTimeSeriesFilter() {
        return !timeSeriesFilters.isEmpty() && !timeSeriesFilters.isAnyLocationIndependent( originalLocations );
    }

    /**
     * Adds the filter's visible locations to locationKeys, treated as bit sets, as the final AND
     * shows. Without location filters it simply adds the original locations. With them, a location
     * bit is added only where some filter covers it. Example: existing 0001, original 0110 and
     * filter 0100 give keys 0101, locationKeys 0111, and 0101 after the AND. keys must be at least
     * as long as locationKeys.
     */
    public void addOriginalLocationsTo(final Period period, final long[] locationKeys, final long[] keys)
    {
        if (!containsLocationTimeSeriesFilter()) {
            originalLocations.addTo( period, locationKeys );
        } else {
            LongArrayUtils.arraycopy( locationKeys, 0, keys, 0, locationKeys.length );

            for (int i = 0, n = timeSeriesFilters.size(); i < n; i++)
                timeSeriesFilters.get(i).getLocations().addTo( period, keys );

            originalLocations.addTo( period, locationKeys );
            for (int i = 0; i < locationKeys.length; i++)
                locationKeys[i] &= keys[i];
        }
    }
    
    /**
     * Key identifying which locations the filter exposes: the original locations' identity alone,
     * or that identity followed by the identities of each filter's locations. Filters without
     * locations are skipped, leaving trailing zeros; three filters with one null give four slots
     * with a last 0.
     */
    Key getLocationsKey() {
        if (!containsLocationTimeSeriesFilter()) {
            return new IdentityKey(this.originalLocations.getIdentityKey());
        } else {
            final long[] locationKeys = new long[this.timeSeriesFilters.size() + 1];
            int i = 0;

            locationKeys[i++] = this.originalLocations.getIdentityKey();
            for (int j = 0, n = timeSeriesFilters.size(); j < n; j++) {
                Locations flt = this.timeSeriesFilters.get(j).getLocations();
                if (flt != null)
                    locationKeys[i++] = flt.getIdentityKey();
            }
            return new IdentityArrayKey(locationKeys);
        }
    }

    @Nullable
    public TimeSeriesSets getAdditionalTimeSeriesSets()
    {
        return additionalTimeSeriesSets;
    }

    /**
     * Collects this filter, when it passes predicate, plus the sub filters that forEachWhere
     * yields for predicate, into a new Filters.
     */
    public Filters getSubset(final Predicate<Filter, Error> predicate)
    {
        final ArrayBuilder<Filter> builder = clasz.newArrayBuilder();
        if (predicate.test( this ))
            builder.add( this );

        subFilters.forEachWhere( predicate, builder::add );
        return new Filters( builder.build() );
    }

    /**
     * Temporary by the TEMPORARY bit, which may come from the first parent, or by any temporary
     * time series filter type or any set whose type reports itself temporary.
     */
    public boolean isTemporary()
    {
        if ((this.flags & TEMPORARY) != 0 ) return true;
        if ( this.timeSeriesFilters.anyMatch(
                flt -> flt.getTimeSeriesType() == TimeSeriesType.TEMPORARY ||
                       flt.getTimeSeriesType() == TimeSeriesType.TEMPORARY_EXTERNAL_FORECASTING ) )
            return true;

        return timeSeriesSets.anyMatch( tss -> tss.getTimeSeriesType().isTemporary() );
    }

    /**
     * True when this filter has original locations, otherwise as reported by the sub filters.
     */
    public boolean hasNonEmptyLocationLists() {
        if ( !originalLocations.isEmpty() ) return true;
        return subFilters.hasNonEmptyLocationList();
    }

    /**
     * Reference test against the sentinel. The id is null only there.
     */
    @Override
    public boolean isNone()
    {
        return this == NONE;
    }


}
