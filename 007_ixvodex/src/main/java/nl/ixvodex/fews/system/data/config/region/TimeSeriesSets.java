/*
 * Holds an ordered, fixed group of time series sets and offers queries, filters and derived copies
 * over all of them. Each filter or "create" method walks the private array in order and wraps the
 * selected or transformed sets in a new instance, so an instance is never changed after
 * construction. Lookups such as locations, original locations, parameters, qualifiers and module
 * instance descriptors are built on first request and kept in transient fields; they stay valid
 * because the array is final and nothing here writes to it. Castor factory methods build instances
 * from parsed configuration, and getXmlText writes them back as XML.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetsComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public final class TimeSeriesSets implements MemorySizeProvider, UnmodifiableList<TimeSeriesSet> {
	public static final Clasz<TimeSeriesSets> clasz = Clasz.get(TimeSeriesSets.class);
	private static final Logger log = LogManager.getLogger();

	/**
	 * Empty instance returned by the factory methods when they get no input; getMemorySize reports
	 * 0 for it and toString prints "NONE".
	 */
	public static final TimeSeriesSets NONE = new TimeSeriesSets();

	/**
	 * Backing storage in configuration order; every cached value below is derived from it, so it
	 * must not be changed after construction.
	 */
	private final TimeSeriesSet[] array;
	private transient Set<TimeSeriesSet> cachedSet = null;
	/**
	 * Pairs the period last passed to getLocations(Period) with its result, so only a repeat call
	 * with an equal period hits the cache.
	 */
	private transient Box<Period, Locations> cachedLocations = null;
	private transient Locations cachedOriginalLocations = null;
	private transient Parameters cachedParameters = null;
	private transient Qualifiers cachedQualifiers = null;
	private transient ModuleInstanceDescriptors cachedModuleInstanceList = null;
	private final transient TimeSeriesSets cachedSubTimeSeriesSets = null;

	private TimeSeriesSets() {
		array = TimeSeriesSet.clasz.emptyArray();
	}

	public TimeSeriesSets(final TimeSeriesSet set) {
		Arguments.require.notNull(set);
		array = new TimeSeriesSet[] {set};
	}

	/**
	 * The array is passed through the Clasz copy helper rather than stored directly, so later
	 * changes to the caller's array cannot reach the cached lookups.
	 */
	public TimeSeriesSets(final TimeSeriesSet[] sets) {
		Arguments.require.notNull(sets).notContainsNull(sets);
		array = TimeSeriesSet.clasz.copyOfArray(sets);
	}

	/**
	 * Concatenates the given instances in order in two passes: first the total length is summed,
	 * then the elements are copied. For example, instances of sizes 2 and 3 give one array of 5
	 * holding the first instance's sets, then the second's.
	 */
	public TimeSeriesSets(final TimeSeriesSets[] setsArray) {
		Arguments.require.notNull(setsArray).notContainsNull(setsArray);

		int length = 0;
		for (TimeSeriesSets sets : setsArray) {
			length += sets.size();
		}

		final TimeSeriesSet[] array = new TimeSeriesSet[length];

		int i = 0;
		for (TimeSeriesSets sets : setsArray) {
			int n = sets.size();
			for (int j = 0; j < n; j++) {
				array[i++] = sets.get(j);
			}
		}

		this.array = array;
	}

	/**
	 * The collection's iteration order becomes the set order; a null element is rejected after the
	 * array is built.
	 */
	public TimeSeriesSets(Collection<TimeSeriesSet> sets) {
		TimeSeriesSet[] array = TimeSeriesSet.clasz.newArrayFrom(sets);
		Arguments.require.notContainsNull(array);
		this.array = array;
	}

	@Override
	public TimeSeriesSet get(final int i) {
		return array[i];
	}

	@Override
	public int size() {
		return array.length;
	}

	/**
	 * Each of the four per-set transforms below returns this unchanged when empty; otherwise it
	 * applies the same transform to every set, keeping positions.
	 */
	public TimeSeriesSets createWithViewPeriod(final RelativePeriod relativeViewPeriod) {
		if (isEmpty()) return this;
		final int length = array.length;
		final TimeSeriesSet[] a = new TimeSeriesSet[length];
		for (int i = 0; i < length; i++) a[i] = array[i].newViewPeriod(relativeViewPeriod);
		return new TimeSeriesSets(a);
	}

	public TimeSeriesSets createForReadWriteMode(final TimeSeriesReadWriteMode timeSeriesReadWriteMode) {
		if (isEmpty()) return this;
		final int length = array.length;
		final TimeSeriesSet[] a = new TimeSeriesSet[length];
		for (int i = 0; i < length; i++) a[i] = array[i].createForReadWriteMode(timeSeriesReadWriteMode);
		return new TimeSeriesSets(a);
	}

	public TimeSeriesSets createForRelativeViewPeriod(final RelativePeriod newRelativePeriod) {
		if (isEmpty()) return this;
		final int length = array.length;
		final TimeSeriesSet[] a = new TimeSeriesSet[length];
		for (int i = 0; i < length; i++) a[i] = array[i].createForRelativeViewPeriod(newRelativePeriod);
		return new TimeSeriesSets(a);
	}

	public TimeSeriesSets createForValidationViewPeriod(final RelativePeriod newRelativePeriod) {
		if (isEmpty()) return this;
		final int length = array.length;
		final TimeSeriesSet[] a = new TimeSeriesSet[length];
		for (int i = 0; i < length; i++) a[i] = array[i].createForValidationViewPeriod(newRelativePeriod);
		return new TimeSeriesSets(a);
	}

	/**
	 * @param parameters allowed parameters
	 * @param allowedLocations allowed locations
	 * @return subset of this timeseriessets that only contains given parameters
	 */
	public TimeSeriesSets createSubSets(final Parameters parameters, final Locations allowedLocations) {
		final int n = size();
		final List<TimeSeriesSet> subSets = new ArrayList<TimeSeriesSet>(n);
		for (int i = 0; i < n; i++) {
			final TimeSeriesSet set = get(i);
			if (parameters.contains(set.getParameter())) {
				final TimeSeriesSet subSet = set.createSubSet(allowedLocations);
				if (subSet.getOriginalLocations().isEmpty()) {
					continue;
				}
				subSets.add(subSet);
			}
		}
		return new TimeSeriesSets(subSets);
	}


	/**
	 * Unlike the other location filters, this one also tolerates createSubSet returning null and
	 * skips such sets, besides those left with no original locations.
	 */
	public TimeSeriesSets createSubSets(final Constraint<Location> locations) {
		final int n = size();
		final List<TimeSeriesSet> subSets = new ArrayList<TimeSeriesSet>(n);
		for (int i = 0; i < n; i++) {
			final TimeSeriesSet set = get(i).createSubSet(locations);
			if (set != null && !set.getOriginalLocations().isEmpty()) {
				subSets.add(set);
			}
		}
		return new TimeSeriesSets(subSets);
	}

	/**
	 * Every set is narrowed to the single location; sets that do not hold it end up with no
	 * original locations and are dropped.
	 */
	public TimeSeriesSets createSubSets(final Location location) {
		final int n = size();
		final List<TimeSeriesSet> subSets = new ArrayList<TimeSeriesSet>(n);
		for (int i = 0; i < n; i++) {
			final TimeSeriesSet subSet = get(i).createSubSet(location);
			if (subSet.getOriginalLocations().isEmpty()) {
				continue;
			}
			subSets.add(subSet);
		}
		return new TimeSeriesSets(subSets);
	}

	/**
	 * Matches parameters by reference, not by equals, unlike extractSubSets(Parameters).
	 */
	public TimeSeriesSets createSubSets(final Parameter parameter) {
		final int n = size();
		final List<TimeSeriesSet> subSets = new ArrayList<TimeSeriesSet>(n);
		for (int i = 0; i < n; i++) {
			final TimeSeriesSet set = get(i);
			if (set.getParameter()==parameter) {
				subSets.add(set);
			}
		}
		return new TimeSeriesSets(subSets);
	}

	/**
	 * Compares value types by reference; result order follows this list.
	 */
	public TimeSeriesSets createSubSets(final TimeSeriesValueType valueType) {
		final int n = size();
		final List<TimeSeriesSet> subSets = new ArrayList<TimeSeriesSet>(n);
		for (int i = 0; i < n; i++) {
			final TimeSeriesSet set = get(i);
			if (set.getValueType()==valueType) {
				subSets.add(set);
			}
		}
		return new TimeSeriesSets(subSets);
	}

	/**
	 * Keeps sets of exactly this time series type, compared by reference.
	 */
	public TimeSeriesSets createSubSets(final TimeSeriesType timeSeriesType) {
		final int n = size();
		final List<TimeSeriesSet> subSets = new ArrayList<TimeSeriesSet>(n);
		for (int i = 0; i < n; i++) {
			final TimeSeriesSet set = get(i);
			if (set.getTimeSeriesType()==timeSeriesType) {
				subSets.add(set);
			}
		}
		return new TimeSeriesSets(subSets);
	}

	/**
	 * Selects by the parameter's group, compared by reference.
	 */
	public TimeSeriesSets createSubSets(final ParameterGroup group) {
		final int n = size();
		final List<TimeSeriesSet> subSets = new ArrayList<TimeSeriesSet>(n);
		for (int i = 0; i < n; i++) {
			final TimeSeriesSet set = get(i);
			if (set.getParameter().getGroup()==group) {
				subSets.add(set);
			}
		}
		return new TimeSeriesSets(subSets);
	}

	/** Duration is used to restrict the 'original locations' to the visible 'locations'. */
	public TimeSeriesSets createTimeSeriesSetPerLocation(final long duration) {
		// Uses the locations visible within the duration as the location list, then delegates.
		return createTimeSeriesSetPerLocation(getLocations(duration), duration);
	}

	/**
	 * Duration is used to restrict the 'original locations' to the visible 'locations'.
	 * @param locations specific locations
	 * @param duration duration
	 * @return a TimeSeriesSets instance having for each of the specified locations a TimeSeriesSet
	 * copied from the set of time series sets.
	 */
	public TimeSeriesSets createTimeSeriesSetPerLocation(final Locations locations, final long duration) {
		// The outer loop runs over locations, so the result is grouped by location in the given
		// order. For example, 2 locations and 3 sets that each hold both give 6 single-location
		// sets: three for the first location, then three for the second.
		final Period periodFilter = Period.create(duration);
		final List<TimeSeriesSet> tsSetList = new ArrayList<TimeSeriesSet>();

		for (int i = 0, n = locations.size(); i < n; i++) {
			final Location location = locations.get(i);
			for (int j = 0, m = size(); j < m; j++) {
				final TimeSeriesSet set = get(j);
				// Membership is tested on original locations restricted to the period, but the
				// subset is made for the location itself.
				if (set.getOriginalLocations(periodFilter).contains(location)) {
					tsSetList.add(set.createSubSet(location));
				}
			}
		}
		return new TimeSeriesSets(tsSetList);
	}

	/**
	 * Extracts sets of time series selected using the specified set of parameters.
	 * @param parameters
	 * @return subset of this timeseriessets that only contains given parameters
	 */
	public TimeSeriesSets extractSubSets(final Parameters parameters) {
		// Ordered by the given parameters first and by position in this list second; parameters
		// are compared with equals. A duplicated parameter in the argument adds its matching sets
		// twice.
		final List<TimeSeriesSet> subSets = new ArrayList<TimeSeriesSet>();
		for (int i = 0, n = parameters.size(); i < n; i++) {
			final Parameter parameter = parameters.get(i);
			for (int j = 0, m = size(); j < m; j++) {
				final TimeSeriesSet set = get(j);
				if (set.getParameter().equals(parameter)) {
					subSets.add(set);
				}
			}
		}
		return new TimeSeriesSets(subSets);
	}

	/**
	 * Extract sets of time series selected using the specified set of qualifiers.
	 * @param qualifiers
	 * @return subset of this timeseriessets that only contains given qualifiers
	 */
	public TimeSeriesSets extractSubSets(final Qualifiers qualifiers) {
		final List<TimeSeriesSet> subSets = new ArrayList<TimeSeriesSet>();
		for (int j = 0, m = size(); j < m; j++) {
			final TimeSeriesSet set = get(j);
			// A set is kept when its qualifier set shares at least one qualifier with the
			// argument.
			if (set.getQualifierSet().containsAny(qualifiers)) {
				subSets.add(set);
			}
		}
		return new TimeSeriesSets(subSets);
	}

	/**
	 * Extract sets of time series selected using the specified time step.
	 * @param timeStep
	 * @return subset of this timeseriessets that only contains given time step
	 */
	public TimeSeriesSets extractSubSets(final TimeStep timeStep) {
		// Time steps are compared with equals, so equal but distinct time step objects still
		// match.
		final List<TimeSeriesSet> subSets = new ArrayList<TimeSeriesSet>();
		for (int j = 0, m = size(); j < m; j++) {
			final TimeSeriesSet set = get(j);
			if (set.getTimeStep().equals(timeStep)) {
				subSets.add(set);
			}
		}
		return new TimeSeriesSets(subSets);
	}

	/**
	 * Extract sets of time series selected using the specified set of module descriptors.
	 * @param moduleInstanceDescriptors
	 */
	public TimeSeriesSets extractSubSets(final ModuleInstanceDescriptors moduleInstanceDescriptors) {
		// A set that holds several of the given descriptors appears once per descriptor, each copy
		// narrowed to that one descriptor, grouped in the order of the argument.
		final List<TimeSeriesSet> subSets = new ArrayList<TimeSeriesSet>();
		for (int i = 0, n = moduleInstanceDescriptors.size(); i < n; i++) {
			final ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceDescriptors.get(i);
			for (int j = 0, m = size(); j < m; j++) {
				final TimeSeriesSet set = get(j);
				if (set.getModuleInstanceDescriptors().contains(moduleInstanceDescriptor)) {
					subSets.add(set.createSubSet(moduleInstanceDescriptor));
				}
			}
		}
		return new TimeSeriesSets(subSets);
	}

	@Override
	public boolean contains(final TimeSeriesSet set) {
		// Sizes 0 and 1 are answered without building the hash set; larger lists build it once and
		// keep it in cachedSet.
		if (isEmpty()) return false;
		if (array.length == 1) return array[0].equals(set);
		if (cachedSet == null) {
			final HashSet<TimeSeriesSet> hashSet = new HashSet<TimeSeriesSet>(size());
			Collections.addAll(hashSet, array);
			cachedSet = hashSet;
		}
		return cachedSet.contains(set);
	}

	public boolean containsQualifiers() {
		if (isEmpty()) return false;
		for (final TimeSeriesSet set : array) {
			// Compared by reference against the shared QualifierSet.NONE, so any other qualifier
			// set object counts as having qualifiers.
			if (set.getQualifierSet() != QualifierSet.NONE) return true;
		}
		return false;
	}

	@Deprecated
	public Locations getLocations() {
		return getLocations(Period.ANY_TIME);
	}

	public Locations getLocations(final long duration) {
		return getLocations(Period.create(duration));
	}

	/**
	 * A single set answers directly and an empty list gives Location.NONE; neither case touches
	 * the cache. Only the last period is cached, so alternating periods rebuild the result each
	 * time.
	 */
	public Locations getLocations(final Period historyPeriod) {
		if (array.length==1) return array[0].getLocations(historyPeriod);
		if (isEmpty()) return Location.NONE;
		final Box<Period, Locations> cachedLocations = this.cachedLocations;
		if (cachedLocations != null && cachedLocations.getObject0().equals(historyPeriod)) return cachedLocations.getObject1();
	
		// Group the sets by location relation and original locations, so sets that share both
		// only have to be visited once when collecting the locations.
		final Map<CompoundKey<Object,Locations>,TimeSeriesSet> setsGroup = new LinkedHashMap<CompoundKey<Object,Locations>,TimeSeriesSet>();
		for (final TimeSeriesSet set : array) {
			final CompoundKey<Object,Locations> key = new CompoundKey<Object,Locations>(set.getLocationRelation(), set.getOriginalLocations());
			setsGroup.put(key, set);
		}
		// If one dominant location set is present, return this set of locations:
		if (setsGroup.size() == 1) {
			Locations locations = array[0].getLocations(historyPeriod);
			this.cachedLocations = new Box<>(historyPeriod, locations);
			return locations;
		} else {
			// No dominant set found, collect all locations.
			Location[] result = new Location[10];
			IntSet set = null;
			int size = 0;
			for (final TimeSeriesSet tsSet : setsGroup.values()) {
				Locations mergableLocations = tsSet.getLocations(historyPeriod);
				for (int i=0, n=mergableLocations.size(); i<n; i++) {
					Location location = mergableLocations.get(i);
					if (size < 10) {
						if (ObjectArrayUtils.indexOfReference(result, 0, size, location) != -1) continue;
					} else {
						if (set == null) {
							set = new IntSet(size);
							for (int j=0;j<size;j++) set.add(result[j].getIndex());
						}
						if (!set.add(location.getIndex())) continue;
					}
					// Grows the buffer as needed before appending at position size.
					result = Location.clasz.ensureCapacity(result, size + 1);
					result[size++] = location;
				}
			}
			Locations locations = LocationUtils.asList(result, 0, size);
			this.cachedLocations = new Box<>(historyPeriod, locations);
			return locations;
		}
	}
	/**
	 * Visibility filtering is applied to the merged original locations, not per set.
	 */
	public Locations getOriginalLocations(final Period period) {
		return getOriginalLocations().getVisible(period);
	}

	@Deprecated
	Locations getOriginalLocations() {
		if (isEmpty()) return Location.NONE;
		final Locations cache = this.cachedOriginalLocations;
		if (cache != null) return cache;
		final Set<Locations> set = new LinkedHashSet<Locations>(100);
		for (final TimeSeriesSet timeSeriesSet : array) {
			set.add(timeSeriesSet.getOriginalLocations());
		}
		final Locations list = SetsLocations.asList(set);
		this.cachedOriginalLocations = list;
		return list;
	}

	public ModuleInstanceDescriptors getModuleInstanceDescriptors() {
		// With one set, that set's list is returned and nothing is cached.
		if (size() == 1) return get(0).getModuleInstanceDescriptors();
		final ModuleInstanceDescriptors cache = this.cachedModuleInstanceList;
		if (cache != null) return cache;
		// Descriptors from all sets are merged without duplicates, in first-seen order across
		// sets.
		final Set<ModuleInstanceDescriptor> set = new LinkedHashSet<ModuleInstanceDescriptor>(100);
		for (final TimeSeriesSet timeSeriesSet : array) {
			final ModuleInstanceDescriptors setList = timeSeriesSet.getModuleInstanceDescriptors();
			for (int i = 0, n = setList.size(); i < n; i++) {
				set.add(setList.get(i));
			}
		}
		final ModuleInstanceDescriptor[] array = ModuleInstanceDescriptor.clasz.newArrayFrom(set);
		final ModuleInstanceDescriptors list = ModuleInstanceUtils.asList(array);
		this.cachedModuleInstanceList = list;
		return list;
	}

	public RelativePeriod getRelativePeriod() {
		// Combines the view periods into their outer bounds, skipping the ANY_TIME and NEVER
		// markers. For example, relative periods [-2 days, 0] and [-1 day, +1 day] give [-2 days,
		// +1 day]. With no usable period, start stays above end and NEVER is returned.
		long start = Long.MAX_VALUE;
		long end = Long.MIN_VALUE;
		for (int i = 0, n = size(); i < n; i++) {
			final RelativePeriod relativePeriod = get(i).getRelativeViewPeriod();
			if (relativePeriod != RelativePeriod.ANY_TIME && relativePeriod != RelativePeriod.NEVER) {
				start = Math.min(start, relativePeriod.getRelativeStartTime());
				end = Math.max(end, relativePeriod.getRelativeEndTime());
			}
		}
		if (start > end) return RelativePeriod.NEVER;
		return new RelativePeriod(start, end);
	}

	public long getLongestExpiryTimeSpan() {
		// Long.MIN_VALUE marks "no expiry" both in the input and in the result, so an empty list,
		// or one with no set having an expiry span, returns Long.MIN_VALUE.
		long max = Long.MIN_VALUE;
		for (int i = 0, n=size(); i < n; i++) {
			final long expiryTimeSpan = get(i).getExpiryTimeSpanMillis();
			if (expiryTimeSpan > Long.MIN_VALUE) {
				max = Math.max(max, expiryTimeSpan);
			}
		}
		return max;
	}

	public boolean containParameter(final Parameter parameter) {
		return getParameters().contains(parameter);
	}

	/**
	 * Distinct parameters in first-seen order, built once and cached; the cache is also set when
	 * the list is empty.
	 */
	public Parameters getParameters() {
		final Parameters cache = this.cachedParameters;
		if (cache != null) return cache;
		final Set<Parameter> set = new LinkedHashSet<Parameter>(100);
		for (final TimeSeriesSet timeSeriesSet : array) {
			set.add(timeSeriesSet.getParameter());
		}
		final Parameters list = ParameterUtils.asList(set);
		this.cachedParameters = list;
		return list;
	}

	/**
	 * Two passes: the first prefers a set with a real ensemble selection beyond ONLY_MAIN; only if
	 * none exists does the second accept ONLY_MAIN. NONE is returned when every set has NONE.
	 */
	public EnsembleSelection getFirstEnsembleSelection() {
		for (final TimeSeriesSet set : array) {
			if (set.getEnsembleSelection() != EnsembleSelection.NONE &&
					set.getEnsembleSelection() != EnsembleSelection.ONLY_MAIN)
				return set.getEnsembleSelection();
		}
		for (final TimeSeriesSet set : array) {
			if (set.getEnsembleSelection() != EnsembleSelection.NONE)
				return set.getEnsembleSelection();
		}
		return EnsembleSelection.NONE;
	}

	public Qualifiers getQualifiers() {
		final Qualifiers cache = this.cachedQualifiers;
		if (cache != null) return cache;
		// Merges the qualifiers of all sets without duplicates, in first-seen order, and caches
		// the result.
		final Set<Qualifier> set = new LinkedHashSet<Qualifier>(100);
		for (final TimeSeriesSet timeSeriesSet : array) {
			final QualifierSet qualifierSet = timeSeriesSet.getQualifierSet();
			for (int i = 0, n = qualifierSet.size(); i < n; i++) {
				set.add(qualifierSet.get(i));
			}
		}
		final Qualifiers list = QualifierUtils.asList(set);
		this.cachedQualifiers = list;
		return list;
	}

	/**
	 * Converts each Castor element at the same position; a ValidationException from any element
	 * stops the whole conversion. Note this method takes time zone before template file, while the
	 * import variant takes them the other way round.
	 */
	public static TimeSeriesSets createFromCastor(final TimeSeriesSetComplexType[] castorSets,
	                                              final RegionConfig regionConfig, final TimeZone timeZone, final ConfigFile templateFile) throws ValidationException {
		final TimeSeriesSet[] array = new TimeSeriesSet[castorSets.length];
		for (int i = 0; i < array.length; i++) {
			array[i] = TimeSeriesSet.createFromCastor(castorSets[i], regionConfig, timeZone, templateFile);
		}
		return new TimeSeriesSets(array);
	}
	public static TimeSeriesSets createForImportFromCastor(final TimeSeriesSetComplexType[] castorSets,
			final RegionConfig regionConfig, final ConfigFile templateFile, final TimeZone timeZone) throws ValidationException {
		final TimeSeriesSet[] array = new TimeSeriesSet[castorSets.length];
		for (int i = 0; i < array.length; i++) {
			final TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(castorSets[i], regionConfig, timeZone, templateFile);
			// Import sets must not carry a view period: any other than NEVER is logged as a
			// configuration warning and replaced by NEVER, naming the set and template file in the
			// message.
			if (timeSeriesSet.getRelativeViewPeriod() != RelativePeriod.NEVER) {
				log.warn("Config.Warn: Relative view period in time series set not allowed for import time series, " +
						"please remove period from time series set " + timeSeriesSet+"\n" + templateFile);
				array[i] = timeSeriesSet.newViewPeriod(RelativePeriod.NEVER);
			} else {
				array[i] = timeSeriesSet;
			}
		}
		return new TimeSeriesSets(array);
	}

	/**
	 * An empty list counts as containing only scalars and samples, and also as containing only
	 * external historical sets.
	 */
	public boolean containsOnlyScalarsAndSamples() {
		for (TimeSeriesSet set : array) {
			if (!set.isScalarOrSample()) return false;
		}
		return true;
	}

	public boolean containsAnyExternalHistoricalScalarOrSample() {
		for (TimeSeriesSet set : array) {
			if (set.isExternalHistoricalScalarOrSample()) return true;
		}
		return false;
	}

	public boolean containsAnyExternalHistorical() {
		for (TimeSeriesSet set : array) {
			if (set.getTimeSeriesType()==TimeSeriesType.EXTERNAL_HISTORICAL) return true;
		}
		return false;
	}

	public boolean containsOnlyExternalHistorical() {
		for (TimeSeriesSet set : array) {
			if (set.getTimeSeriesType()!=TimeSeriesType.EXTERNAL_HISTORICAL) return false;
		}
		return true;
	}

	public boolean containsOnlyExternalHistoricalScalarOrSample() {
		for (TimeSeriesSet set : array) {
			if (!(set.isExternalHistoricalScalarOrSample())) return false;
		}
		return true;
	}

	public boolean contains(TimeSeriesValueType valueType) {
		for (TimeSeriesSet set : array) {
			if (set.getValueType() == valueType) return true;
		}
		return false;
	}

	/** Return null if not shared */
	public TimeSeriesArray.Type getCommonArrayType() {
		// Array types are compared by reference; empty gives null.
		if (array.length == 0) return null;
		TimeSeriesArray.Type type = array[0].getArrayType();
		for (int i = 1; i < array.length; i++) if (array[i].getArrayType() != type) return null;
		return type;
	}

	/** Return null if not shared */
	public RelativePeriod getCommonRelativePeriod() {
		// Null also comes back as soon as any set reads complete forecasts or has a forecast
		// period other than NEVER, since then no single view period describes them. An empty list
		// returns NEVER, not null.
		if (array.length == 0) return RelativePeriod.NEVER;
		final TimeSeriesSet first = array[0];
		if (first.getReadWriteMode() == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST) return null;
		if (first.getRelativeForecastPeriod()!=RelativePeriod.NEVER) return null;

		final RelativePeriod firstViewPeriod = first.getRelativeViewPeriod();
		for (int i = 1; i < array.length; i++) {
			final TimeSeriesSet set = array[i];
			if (set.getReadWriteMode() == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST) return null;
			if (set.getRelativeForecastPeriod()!=RelativePeriod.NEVER) return null;
			if (!set.getRelativeViewPeriod().equals(firstViewPeriod)) return null;
		}
		return firstViewPeriod;
	}

	/** Return null if not shared */
	public TimeSeriesValueType getValueType() {
		// Null for an empty list or for mixed value types, compared by reference.
		if (array.length == 0) return null;
		final TimeSeriesValueType valueType = array[0].getValueType();
		for (int i = 1; i < array.length; i++) if (array[i].getValueType() != valueType) return null;
		return valueType;
	}

	/** Return null if not shared */
	public TimeStep getTimeStep() {
		// Time steps are compared with equals, starting from the first set's step.
		if (array.length == 0) return null;
		final TimeStep timeStep = array[0].getTimeStep();
		for (int i = 1; i < array.length; i++) if (!array[i].getTimeStep().equals(timeStep)) return null;
		return timeStep;
	}

	@Deprecated
	public TimeSeriesSet getFirstWithParameter(String parameterId) {
		for (TimeSeriesSet set : array)	{
			if (set.getParameter().idEquals(parameterId)) return set;
		}
		return null;
	}

	/**
	 * Find all that meet the criteria. Every criteria entry that is not null must match.
	 * @param parameter parameter criteria
	 * @param qualifiers qualifiers criteria
	 * @param location location criteria
	 * @param ensembleId ensemble criteria
	 * @param ensembleMemberId ensemble member criteria
	 * @param timeStep time step criteria
	 * @param viewPeriod view period criteria
	 * @return array containing all matching time series sets
	 */
	public TimeSeriesSet[] find(final Parameter parameter, final QualifierSet qualifiers, final Location location,
	                            final String ensembleId, final String ensembleMemberId,
	                            final TimeStep timeStep, final Period viewPeriod) {
		// Each criterion is skipped when null. The member id is parsed once before the loop: a
		// numeric id such as "3" becomes 3 and is matched with containsMemberIntId, while a
		// non-numeric id parses to -1 and is matched as text with containsMemberId.
		TimeSeriesSet[] result = new TimeSeriesSet[1];
		int size = 0;
		int ensembleIntId = ensembleMemberId == null ? -1 : TextUtils.tryParseInt(ensembleMemberId, 0, ensembleMemberId.length(), -1);
		for (TimeSeriesSet set : array) {
			if (parameter != null     && !set.getParameter().equals(parameter)) continue;
			if (qualifiers != null    && !set.getQualifierSet().equalsIgnoreOrder(qualifiers)) continue;
			// Location matching uses the set's locations for viewPeriod, which may itself be null.
			if (location != null      && !set.getLocations(viewPeriod).contains(location)) continue;
			EnsembleSelection tsEnsembleSelection = set.getEnsembleSelection();
			// A set without an ensemble id is treated as ensemble "main", so passing "main"
			// selects non-ensemble sets.
			final String tsEnsembleId = TextUtils.defaultIfNull(tsEnsembleSelection.getEnsembleId(), "main");
			if (ensembleId != null && !TextUtils.equals(tsEnsembleId, ensembleId)) continue;
			if (ensembleMemberId != null) {
				if (ensembleIntId == -1) {
					if (!tsEnsembleSelection.containsMemberId(ensembleMemberId)) continue;
				} else {
					if (!tsEnsembleSelection.containsMemberIntId(ensembleIntId)) continue;
				}
			}
			if (timeStep != null      && !set.getTimeStep().equals(timeStep)) continue;
			result = TimeSeriesSet.clasz.ensureCapacity(result, size+1);
			result[size++] = set;
		}
		// The growing buffer is trimmed to the number of matches; no match gives an empty array.
		return TimeSeriesSet.clasz.resizeArray(result, size);
	}

	/**
	 * @param exportFromPeriod export period start
	 * @return time series filters, one for every time series set
	 */
	public TimeSeriesFilters toFilters(final Period exportFromPeriod) {
		// One filter per set, at the same position.
		final TimeSeriesFilter[] result = new TimeSeriesFilter[array.length];
		for (int i = 0; i < array.length; i++) {
			result[i] = array[i].toFilter(exportFromPeriod);
		}
		return new TimeSeriesFilters(result);
	}

	/**
	 * Return scalars and sample time series only
	 * @return scalar and samples only
	 */
	public TimeSeriesSets getScalarsAndSamples() {
		// When nothing needs removing, this is returned without copying.
		if (containsOnlyScalarsAndSamples()) return this;
		TimeSeriesSet[] result = new TimeSeriesSet[array.length];
		int n = 0;
		for (TimeSeriesSet set : array) {
			// The filter tests the value type, while the shortcut above asks each set directly.
			if (set.getValueType().isScalarOrSample()) result[n++] = set;
		}
		return new TimeSeriesSets(TimeSeriesSet.clasz.resizeArray(result, n));
	}

	public String getXmlText() {
		final TimeSeriesSetsComplexType castorDatum = new TimeSeriesSetsComplexType();
		for (final TimeSeriesSet set : array) {
			castorDatum.addTimeSeriesSet(TimeSeriesSet.getCastorObject(set));
		}
		// The writer's "ns1:" namespace prefixes are stripped from the text; any failure is
		// rethrown unchecked.
		try {
			final String xml = CastorUtils.getXmlText(castorDatum,"timeSeriesSets","sharedTypes.xsd");
			return TextUtils.replaceAll(xml,"ns1:","");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Gathers each provider's sets and concatenates them in provider order; an empty input returns
	 * NONE.
	 */
	public static TimeSeriesSets create(TimeSeriesSetsProvider[] array) {
		if (array.length == 0) return NONE;
		TimeSeriesSets[] sets = new TimeSeriesSets[array.length];
		for (int i = 0; i < sets.length; i++) {
			sets[i] = array[i].getTimeSeriesSets();
		}
		return new TimeSeriesSets(sets);
	}
	public static TimeSeriesSets create(TimeSeriesSet[] array) {
		if (array.length == 0) return NONE;
		return new TimeSeriesSets(array);
	}

	@Override
	public long getMemorySize() {
		// NONE reports zero so that references to it are not counted.
		if (this == NONE) return 0;
		return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(array);
	}

	public boolean containsPostProcessingType(TimeSeriesPostProcessingType type) {
		for (TimeSeriesSet set : array) {
			if (set.getCoveragePostProcessing().getType() == type) return true;
		}
		return false;
	}

	/**
	 * True when some set has every bit of flags set. For example, flags 0b101 needs both bits in
	 * one set; flags 0 matches any set, so it returns true for any non-empty list.
	 */
	public boolean containsFlags(int flags) {
		for (TimeSeriesSet set : array) {
			if ((set.getFlags() & flags) == flags) return true;
		}
		return false;
	}

	/**
	 * Creates a subset for a specific ensemble member
	 * @param ensembleId ensemble id
	 * @param memberIntId member id
	 * @return the new set with the filters that match the specific ensemble
	 */
	public TimeSeriesSets createSubSets(String ensembleId, int memberIntId) {
		// The member id is turned back into text for find, which parses it again as an integer and
		// so uses containsMemberIntId.
		TimeSeriesSet[] sets = find(null, null, null, ensembleId, String.valueOf(memberIntId), null, null);
		return new TimeSeriesSets(sets);
	}

	public TimeSeriesSets toReadOnly() {
		TimeSeriesSet[] result = new TimeSeriesSet[array.length];
		for (int i = 0; i < array.length; i++) {
			result[i] = array[i].toReadOnly();
		}
		return new TimeSeriesSets(result);
	}

	/**
	 * Keeps only sets of the given array type, compared by reference, in their original order.
	 */
	public TimeSeriesSets remain(TimeSeriesArray.Type type) {
		TimeSeriesSet[] result = new TimeSeriesSet[array.length];
		int n = 0;
		for (TimeSeriesSet set : array) {
			if (set.getArrayType() == type) result[n++] = set;
		}
		return new TimeSeriesSets(TimeSeriesSet.clasz.resizeArray(result, n));
	}
	
	public TimeSeriesSets remainWithDomainParameters(Parameters domainParameters) {
		// Counting first sizes the result exactly, and lets the method return this when every set
		// matches.
		int n = 0;
		for (TimeSeriesSet set : array) {
			if (set.getDomainParameters().equals(domainParameters)) n++;
		}
		if (n == array.length) return this; // everything remains
		TimeSeriesSet[] result = new TimeSeriesSet[n];
		n = 0;
		for (TimeSeriesSet set : array) {
			if (set.getDomainParameters().equals(domainParameters)) result[n++] = set;
		}
		assert n == result.length;
		return new TimeSeriesSets(result);
	}
	
	public TimeSeriesSets sortByParameterGroup() {
		TimeSeriesSet[] result = new TimeSeriesSet[array.length];
		int n = 0;
		// OPT: efficiently sort in single round, possible and worth it?
		for (ParameterGroup group : ParameterUtils.getGroups(getParameters())) {
			for (TimeSeriesSet set : array) {
				if (set.getParameter().getGroup() == group) result[n++] = set;
			}
		}
		assert n == result.length;
		return new TimeSeriesSets(result);
	}

	/**
	 * Replaces the parameter in every set, keeping positions and size.
	 */
	public TimeSeriesSets createForParameter(Parameter parameter) {
		TimeSeriesSet[] result = new TimeSeriesSet[array.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = array[i].createForParameter(parameter);
		}
		return new TimeSeriesSets(result);
	}
	
	/**
	 * Replaces the qualifier set in every set, keeping positions and size.
	 */
	public TimeSeriesSets createForQualifierSet(QualifierSet qualifierSet) {
		TimeSeriesSet[] result = new TimeSeriesSet[array.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = array[i].createForQualifierSet(qualifierSet);
		}
		return new TimeSeriesSets(result);
	}
	
	public TimeSeriesSets createForecastsSubset() {
		List<TimeSeriesSet> subSets = new ArrayList<TimeSeriesSet>();
		for (int i = 0, n = size(); i < n; i++) {
			TimeSeriesSet set = get(i);
			// The two type checks exclude each other, so a set is added at most once.
			if (set.getTimeSeriesType()== TimeSeriesType.SIMULATED_FORECASTING) subSets.add(set);
			if (set.getTimeSeriesType()== TimeSeriesType.EXTERNAL_FORECASTING)  subSets.add(set);
		}
		return new TimeSeriesSets(subSets);
	}

	@Override
	public String toString() {
		return this==NONE ?  "NONE" : "size=" + array.length;
	}

	public int getMinimalTimeSeriesCount(Period viewPeriod) {
		int sum = 0;
		// Sums each set's minimal count for the view period; an empty list gives 0.
		for (TimeSeriesSet set : array) sum += set.getMinimalTimeSeriesCount(viewPeriod);
		return sum;
	}

	/** Return true if any of the time series sets contains the location in the original location list */
	public boolean contains(TimeSeriesSet.AnyLocation anyLocation, Location location) {
		for (TimeSeriesSet set : array) {
			// Only sets whose any-location mode is the given one are checked, and against their
			// original locations, not the visible ones.
			if (set.forAnyLocation() == anyLocation) {
				if (set.getOriginalLocations().contains(location)) return true;
			}
		}
		return false;
	}

	/** Add flags for any location timeseries sets to bits */
	public void addTo(final long[] bits) {
		for (final TimeSeriesSet set : array) {
			// Each set sets the bit at its any-location mode's index; the caller's array must be
			// long enough to hold that index.
			BinaryUtils.setBit(bits, set.forAnyLocation().getIndex());
		}
	}

	public boolean containsMultipleLocationsSets() {
		if (array.length == 0) return false;
		Locations first = array[0].getOriginalLocations();
		for (int i = 1; i < array.length; i++) {
			// Compares the original location lists by reference, so equal but separate lists still
			// count as different.
			if (array[i].getOriginalLocations() != first) return true;
		}
		return false;
	}
}
