/*
 * An array-backed, growable list of time series headers, with queries that summarize the headers
 * and operations that derive new lists from them. Storage is an array plus a size count. Only the
 * first size slots are meaningful, and every add grows capacity through ensureCapacity before
 * writing. Summary queries (common time step, parameter, location, qualifiers, module instance)
 * scan the used slots and compare each header with the first. The mapping operations build a new
 * instance from a mapped array and leave this one unchanged, while removeDuplicateTimeSeries, sort
 * and clear work in place.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import nl.ixvodex.fews.system.data.config.region.CoveragePostProcessing;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceUtils;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.QualifierUtils;
import nl.ixvodex.fews.system.data.config.region.Qualifiers;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.ObjectCounter;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

public class FewsTimeSeriesHeaders
		implements MemorySizeProvider, UnmodifiableList<FewsTimeSeriesHeader> {
	public static final Clasz<FewsTimeSeriesHeaders> clasz = Clasz.get(FewsTimeSeriesHeaders.class);
	/**
	 * Shared empty instance. getHeaders returns it for empty input, and getMemorySize and toString
	 * recognize it by identity.
	 */
	public static final FewsTimeSeriesHeaders NONE = new FewsTimeSeriesHeaders();

	/**
	 * Number of used slots. The array may be longer, and slots past size are nulled by clear and
	 * removeDuplicateTimeSeries.
	 */
	private int size = 0;
	private FewsTimeSeriesHeader[] array;

	private FewsTimeSeriesHeaders() {
		array = FewsTimeSeriesHeader.clasz.emptyArray();
	}

	public FewsTimeSeriesHeaders(int capacity) {
		array = FewsTimeSeriesHeader.clasz.newArray(capacity);
	}

	public FewsTimeSeriesHeaders(FewsTimeSeriesHeader header) {
        Arguments.require.notNull(header);
		array = new FewsTimeSeriesHeader[1];
		add(header);
	}

	private FewsTimeSeriesHeaders(FewsTimeSeriesHeaders[] headerList) {
		array = FewsTimeSeriesHeader.clasz.emptyArray();
		add(headerList);
	}

	public FewsTimeSeriesHeaders(Collection<FewsTimeSeriesHeader> headers) {
		size = headers.size();
		array = FewsTimeSeriesHeader.clasz.newArrayFrom(headers);
	}

	/**
	 * The caller's array is kept as-is, not copied, so later changes to it are seen by this list.
	 * Its full length becomes the size, so every slot counts as an element.
	 */
	public FewsTimeSeriesHeaders(FewsTimeSeriesHeader[] headers) {
		array = headers;
		size = headers.length;
	}

	/**
	 * Sizes are summed first so capacity grows once before each list is appended.
	 */
	private void add(FewsTimeSeriesHeaders[] headerList) {
		int sizeToAdd = 0;
		for (FewsTimeSeriesHeaders headers : headerList) sizeToAdd += headers.size();
		
		ensureCapacity(size + sizeToAdd);
		for (FewsTimeSeriesHeaders headers : headerList) add(headers);
	}

	/**
	 * Grows capacity once for the whole batch; each element still goes through the single add and
	 * its null check.
	 */
	public void add(final FewsTimeSeriesHeader[] headers) {
		ensureCapacity(size + headers.length);
		for (final FewsTimeSeriesHeader header : headers) add(header);
	}

	/**
	 * Nulls are rejected, so the used slots never hold null except where the array constructor was
	 * given one.
	 */
	public void add(final FewsTimeSeriesHeader header) {
        Arguments.require.notNull(header);
		ensureCapacity(size + 1);
		array[size++] = header;
	}

	public int size() {
		return size;
	}

	/**
	 * The index is checked against size, not the array length, so spare capacity can't be read.
	 */
	public FewsTimeSeriesHeader get(final int i) {
        Arguments.require.inRange(0, size - 1, i);
		return array[i];
	}

	/**
	 * Compacts in place, keeping the first header for each key of group, module instance id and
	 * ensemble member. i is the write position and j the read position. For keys A,B,A,C, i ends
	 * at 3 and the array reads A,B,C followed by a cleared slot.
	 */
	public void removeDuplicateTimeSeries() {
		TimeSeriesKeys keys = new TimeSeriesKeys();
		FewsTimeSeriesHeader[] array = this.array;
		int i = 0;
		for (int size = this.size, j = 0; j < size; j++) {
			FewsTimeSeriesHeader header = array[j];

			String moduleInstancId = header.getModuleInstanceDescriptor().getPersistentId();
			// headers of a set spanning several module instances share a wildcard key
			if (header.getTimeSeriesSet().isModuleInstance() && header.getModuleInstanceDescriptor() == ModuleInstanceDescriptor.NONE) {
                assert header.getTimeSeriesSet().getModuleInstanceDescriptors().size() > 1;
                moduleInstancId = "*";
			}
			if (keys.add(header.getTimeSeriesGroup(), moduleInstancId, header.getEnsembleMember())) {
				// Until the first duplicate is found, i equals j and no copy is needed.
				if (j != i) array[i] = header;
				i++;
			}
		}
		// Nulls the slots freed by compaction so dropped headers are no longer referenced.
		for (int size = this.size, j = i; j < size; j++) array[j] = null;
		this.size = i;
	}

	/**
	 * A LinkedHashSet keeps the first-seen order and drops repeats of the same set.
	 */
	public TimeSeriesSets getTimeSeriesSets() {
		Set set = new LinkedHashSet<>();
		FewsTimeSeriesHeader[] headers = array;
		for (int i = 0, size = this.size; i < size; i++) set.add(headers[i].getTimeSeriesSet());
		return new TimeSeriesSets(set);
	}

	/**
	 * An empty list gives Location.NONE, and a single header gives its own location. If the
	 * headers line up one-to-one with the first header's original set locations, that existing
	 * list is returned. Otherwise the distinct locations are collected in header order.
	 */
	public Locations getLocations() {
        if (isEmpty()) return Location.NONE;
        if (size() == 1) return get(0).getLocation();

		Locations locations = get(0).getTimeSeriesSet().getOriginalLocations();
		if (locationsEquals(locations)) return locations;

        // Location indexes already seen make IntSet.add return false, so only the first header per
        // location index is kept.
        IntSet added = new IntSet();
        return LocationUtils.getCachedList(Location.clasz.newArrayFromMappedWhere(this, FewsTimeSeriesHeader::getLocation,
                t -> added.add(t.getIndex())));
	}

	/**
	 * Returns the distinct descriptors in first-seen order; the empty and single-header cases
	 * avoid building a set.
	 */
	public ModuleInstanceDescriptors getModuleInstanceDescriptors() {
        if (isEmpty()) return ModuleInstanceDescriptor.NONE;
        if (size() == 1) return get(0).getModuleInstanceDescriptor();

        FewsTimeSeriesHeader[] array = this.array;
        Set<ModuleInstanceDescriptor> set = new LinkedHashSet<>(size());
		for (int i = 0, size = this.size; i < size; i++) {
            set.add(array[i].getModuleInstanceDescriptor());
        }
		return ModuleInstanceUtils.asList(set);
	}

	/**
	 * Compares by identity, position by position, so the same locations in a different order
	 * return false.
	 */
	private boolean locationsEquals(final Locations locations) {
        if (size() != locations.size()) return false;
		for (int i = 0, size = size(); i < size; i++)
			if (get(i).getLocation() != locations.get(i)) return false;
		return true;
	}

	/**
	 * Membership is by identity, not equals.
	 */
	public boolean contains(final FewsTimeSeriesHeader header) {
		FewsTimeSeriesHeader[] array = this.array;
		for (int i = 0, size = this.size; i < size; i++) {
			if (array[i] == header) return true;
		}
		return false;
	}

	/**
	 * NONE descriptors are skipped and repeats collapse, keeping first-seen order.
	 */
	public SystemActivityDescriptor[] getSingleSystemActivityDescriptors() {
		Set<SystemActivityDescriptor> set = new LinkedHashSet<SystemActivityDescriptor>();
		FewsTimeSeriesHeader[] headers = array;
		for (int i = 0, size = this.size; i < size; i++) {
			SystemActivityDescriptor descriptor = headers[i].getSingleSystemActivityDescriptor();
			if (descriptor != SystemActivityDescriptor.NONE) set.add(descriptor);
		}
		return SystemActivityDescriptor.clasz.newArrayFrom(set);
	}

	/**
	 * Returns a new list of copied headers; this list is unchanged.
	 */
	public FewsTimeSeriesHeaders createCopyNewViewPeriod(final Period viewPeriod) {
		return new FewsTimeSeriesHeaders(
            FewsTimeSeriesHeader.clasz.newArrayFromMapped(this, h -> h.createCopyNewViewPeriod(viewPeriod)));
	}

	/**
	 * Adds one at a time without reserving capacity first, unlike the array and batch overloads.
	 */
	public void add(FewsTimeSeriesHeaders headers) {
		headers.forEach(t -> add(t));
	}
    
    /**
     * The predicate may throw E, which propagates. Headers added before the throw stay in this
     * list.
     */
    public <E extends Throwable> void add(FewsTimeSeriesHeaders ts, Predicate<FewsTimeSeriesHeader, E> p) throws E {
        for (int i = 0, s = ts.size(); i < s; i++) {
            FewsTimeSeriesHeader h = ts.get(i);
            if (p.test(h)) add(h);
        }
    }

	/**
	 * array is reassigned because the helper may return a different, larger array.
	 */
	public void ensureCapacity(final int capacity) {
		array = FewsTimeSeriesHeader.clasz.ensureCapacity(array, size, capacity);
	}

	/**
	 * Clears the used slots but keeps the allocated capacity.
	 */
	public void clear() {
		Arrays.fill(array, 0, size, null);
		size = 0;
	}

	/**
	 * An empty list counts as having a single unit. Otherwise each unit is compared with the first
	 * header's unit.
	 */
	public boolean hasSingleUnit() {
		if (size == 0) return true;

		FewsTimeSeriesHeader[] headers = array;
		String unit = headers[0].getUnit();
		for (int i = 1, size = this.size; i < size; i++) {
			if (!TextUtils.equals(headers[i].getUnit(), unit)) return false;
		}
		return true;
	}
	
	/**
	 * Relies on Location equals and hashCode; it stops at the first repeat.
	 */
	public boolean hasDuplicateLocations() {
        Set<Location> locationSet = new HashSet<Location>(size());
        FewsTimeSeriesHeader[] headers = array;
		for (int i = 0, size = this.size; i < size; i++) {
            if (!locationSet.add(headers[i].getLocation())) return true;
        }
        return false;
    }

	/**
	 * Returns null both for an empty list and when any time step differs from the first. The first
	 * header's time step is dereferenced, so it must not be null.
	 */
	public TimeStep getCommonTimeStep() {
		if (size == 0) return null;

		FewsTimeSeriesHeader[] headers = array;
		TimeStep step = headers[0].getTimeStep();
		for (int i = 1, size = this.size; i < size; i++) {
			if (!step.equals(headers[i].getTimeStep())) return null;
		}
		return step;
	}

	/**
	 * Same scheme as getCommonTimeStep, comparing parameters with equals.
	 */
	public Parameter getCommonParameter() {
		if (size == 0) return null;

		FewsTimeSeriesHeader[] headers = array;
		Parameter parameter = headers[0].getParameter();
		for (int i = 1, size = this.size; i < size; i++) {
			if (!parameter.equals(headers[i].getParameter())) return null;
		}
		return parameter;
	}

	public Location getCommonLocation() {
		if (size == 0) return null;

		FewsTimeSeriesHeader[] headers = array;
		Location location = headers[0].getLocation();
		for (int i = 1, size = this.size; i < size; i++) {
			if (!location.equals(headers[i].getLocation())) return null;
		}
		return location;
	}

	public QualifierSet getCommonQualifierSet() {
		if (size == 0) return null;

		FewsTimeSeriesHeader[] headers = array;
		QualifierSet commonQualifierSet = headers[0].getQualifierSet();
		for (int i = 1, size = this.size; i < size; i++) {
			if (!commonQualifierSet.equals(headers[i].getQualifierSet())) return null;
		}
		return commonQualifierSet;
	}

	/**
	 * Counts each qualifier over all headers' qualifier sets and keeps those whose count equals
	 * the header count. For example, with the sets {a,b}, {a} and {a,c}, a is counted 3 times out
	 * of 3 headers, so only a is kept. An empty list gives Qualifier.NONE, not null.
	 */
	public Qualifiers getCommonQualifiers() {
		if (size == 0) return Qualifier.NONE;

		ObjectCounter<Qualifier> qualifiers = new ObjectCounter<Qualifier>(4);
		FewsTimeSeriesHeader[] headers = array;
		for (int i = 0, size = this.size; i < size; i++) {
			QualifierSet set = headers[i].getQualifierSet();
			for (int j = 0, m = set.size(); j < m; j++) {
				qualifiers.increment(set.get(j));
			}
		}
		UniqueList<Qualifier> unique = qualifiers.getUniqueObjects();
		Qualifier[] result = Qualifier.clasz.newArray(unique.size());
		int size = 0;
		for (int i = 0, m = unique.size(); i < m; i++) {
			Qualifier qualifier = unique.get(i);
			if (qualifiers.count(qualifier) == this.size) result[size++] = qualifier;
		}
		return QualifierUtils.asList(result, 0, size);
	}

	public ModuleInstanceDescriptor getCommonModuleInstanceDescriptor() {
		if (size == 0) return null;

		FewsTimeSeriesHeader[] headers = array;
		ModuleInstanceDescriptor descriptor = headers[0].getModuleInstanceDescriptor();
		for (int i = 1, size = this.size; i < size; i++) {
			if (!descriptor.equals(headers[i].getModuleInstanceDescriptor())) return null;
		}
		return descriptor;
	}

	public int getMaxQualifierCount() {
		if (size == 0) return 0;

		FewsTimeSeriesHeader[] headers = array;
		int maxQualifierCount = headers[0].getQualifierSet().size();
		for (int i = 1, size = this.size; i < size; i++) {
			maxQualifierCount = Math.max(maxQualifierCount, headers[i].getQualifierSet().size());
		}
		return maxQualifierCount;
	}

	/**
	 * An empty list yields 1, not 0. Otherwise it returns the smallest minimum step over all
	 * headers.
	 */
	public long getMinTimeStepMillis() {
		if (size == 0) return 1;

		FewsTimeSeriesHeader[] headers = array;
		long timeStepMillis = headers[0].getTimeStep().getMinimumStepMillis();
		for (int i = 1, size = this.size; i < size; i++) {
			long stepMillis = headers[i].getTimeStep().getMinimumStepMillis();
			if (stepMillis < timeStepMillis) timeStepMillis = stepMillis;
		}
		return timeStepMillis;
	}

	public boolean containsRegularTimeStep() {
		FewsTimeSeriesHeader[] headers = array;
		for (int i = 0, size = this.size; i < size; i++) {
			if (headers[i].getTimeStep().isRegular()) return true;
		}
		return false;
	}

	public boolean containsTimeSeriesType(final TimeSeriesType type) {
		FewsTimeSeriesHeader[] headers = array;
		for (int i = 0, size = this.size; i < size; i++) {
			if (headers[i].getTimeSeriesType() == type) return true;
		}
		return false;
	}
	
	/**
	 * Vacuously true for an empty list.
	 */
	public boolean containsOnlyTimeSeriesType(final TimeSeriesType type) {
        FewsTimeSeriesHeader[] headers = array;
        for (int i = 0, size = this.size; i < size; i++) {
            if (headers[i].getTimeSeriesType() != type) return false;
        }
        return true;
    }
	
	/**
	 * Checks the qualifier set of each header's time series set, not the header's own, by identity
	 * against NONE.
	 */
	public boolean containsAnyQualifier() {
        FewsTimeSeriesHeader[] headers = array;
        for (int i = 0, size = this.size; i < size; i++) {    		
			if (headers[i].getTimeSeriesSet().getQualifierSet() != QualifierSet.NONE) return true;
        }
        return false;
    }
	
	/**
	 * Any ensemble member other than MAIN, compared by identity, counts.
	 */
	public boolean containsAnyEnsembleMember() {
        FewsTimeSeriesHeader[] headers = array;
        for (int i = 0, size = this.size; i < size; i++) {    		
			if (headers[i].getEnsembleMember() != EnsembleMember.MAIN) return true;
        }
        return false;
    }
	
	/**
	 * True only when at least one header has a datum parameter and each such header's location has
	 * a geo point with a non-NaN z. Headers without a datum parameter are ignored.
	 */
	public boolean isGlobalDatumAllowed() {
		FewsTimeSeriesHeader[] headers = array;
		boolean addingGlobalDatum = false;
		for (int i = 0, size = this.size; i < size; i++) {
			FewsTimeSeriesHeader header = headers[i];
			if (header.hasDatumParameter()) {
				GeoPoint geoPoint = header.getLocation().getGeoPoint(Long.MAX_VALUE);
				if (geoPoint == null) return false;

				double z = geoPoint.getZ(0);
				// NaN check
				if (z != z) return false;
				addingGlobalDatum = true;
			}
		}
		return addingGlobalDatum;
	}

	/**
	 * A vertical-profile header whose location has no parent maps to null.
	 */
	public FewsTimeSeriesHeaders createForPostProcessingType(final CoveragePostProcessing postProcessing) {
		return new FewsTimeSeriesHeaders(
            FewsTimeSeriesHeader.clasz.newArrayFromMapped(this, h -> createForPostProcessingType(h, postProcessing)));
	}
	
	public <E extends Throwable> FewsTimeSeriesHeaders map(Function<FewsTimeSeriesHeader, FewsTimeSeriesHeader, E> c)
			throws E {
		return new FewsTimeSeriesHeaders(FewsTimeSeriesHeader.clasz.newArrayFromMapped(this, c));
	}

	/**
	 * Non-vertical-profile types delegate directly. For a vertical profile, the header is first
	 * moved onto the parent location's time series set, with the parent passed for both location
	 * arguments.
	 */
	private static FewsTimeSeriesHeader createForPostProcessingType(
            FewsTimeSeriesHeader header, CoveragePostProcessing outputType) {
		if (!outputType.getType().isVerticalProfile()) return header.createForPostProcessingType(outputType);

		Location parentLocation = header.getLocation().getParentLocation();
		assert parentLocation != null;
		// No parent location means no profile header can be made, so null is returned.
		if (parentLocation == Location.NONE) return null;

		header = header.createCopyNewTimeSeriesSetAndLocation(
                header.getTimeSeriesSet().createForLocation(parentLocation), parentLocation, parentLocation);
		return header.createForPostProcessingType(outputType);
	}

	public FewsTimeSeriesHeaders addIncrementAndClearNegative(final float increment) {
		return new FewsTimeSeriesHeaders(
            FewsTimeSeriesHeader.clasz.newArrayFromMapped(this, h -> h.addIncrementAndClearNegative(increment)));
	}

	/**
	 * Empty input returns the shared NONE, not a new list.
	 */
	public static FewsTimeSeriesHeaders getHeaders(TimeSeriesArrays<FewsTimeSeriesHeader> arrays) {
		if (arrays.isEmpty()) return NONE;
		return new FewsTimeSeriesHeaders(FewsTimeSeriesHeader.clasz.newArrayFromMapped(arrays, a -> a.getHeader()));
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
    public TimeSeriesArrays getArrays(TimeSeriesArrays sourceArrays) {
		TimeSeriesArrays targetArrays = new TimeSeriesArrays<>(FewsTimeSeriesHeader.class, size);
		for (int i = 0, s = size; i < s; i++) {
			TimeSeriesArray array = (TimeSeriesArray) sourceArrays.get(this.array[i]);
			if (array != null) targetArrays.add(array);
		}
		return targetArrays;
	}

	public boolean containsExternalForecast() {
		return anyMatch(h -> h.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING);
	}

	public long getLatestExternalForecastTime() {
		return getMax(FewsTimeSeriesHeader::getExternalForecastTime);
	}

	/**
	 * Long.MIN_VALUE is put into the set first, so the set::add filter treats it as already seen
	 * and only distinct other times pass.
	 */
	public long[] getUniqueExternalForecastTimes() {
		TimeSet set = new TimeSet();
        set.add(Long.MIN_VALUE);
		return toLongArray(FewsTimeSeriesHeader::getExternalForecastTime, set::add);
	}

	public long[] getUniqueSimulatedForecastTimes() {
		TimeSet set = new TimeSet();
        set.add(Long.MIN_VALUE);
		return toLongArray(FewsTimeSeriesHeader::getSimulatedForecastTime, set::add);
	}

	public long getLatestForecastTime() {
		return getMax(FewsTimeSeriesHeader::getForecastTime);
	}

	/**
	 * A single IdentityHashMap is passed to every header's getMemorySize call and added to the
	 * shallow size of this object.
	 */
	public long getMemorySize() {
		if (this == NONE) return 0;

		IdentityHashMap<Object, Object> identityHashMap = new IdentityHashMap<Object, Object>();
		return clasz.getShallowMemorySize() + getSum(h -> h.getMemorySize(identityHashMap));
	}
	
	/**
	 * Null groups are skipped. A HashSet is used, so no order is kept.
	 */
	public Set<TimeSeriesGroup> getTimeSeriesGroups() {
		Set<TimeSeriesGroup> groups = new HashSet<TimeSeriesGroup>();
		FewsTimeSeriesHeader[] headers = array;
		for (int i = 0, size = this.size; i < size; i++) {
			TimeSeriesGroup group = headers[i].getTimeSeriesGroup();
			if (group != null) groups.add(group);
		}
		return groups;
	}

	/**
	 * Sorts only the used slots, in place.
	 */
	public void sort(Comparator<FewsTimeSeriesHeader> comparator) {
		Arrays.sort(array, 0, size, comparator);
	}

    /**
     * When every header matches, this same instance is returned rather than a copy. Otherwise a
     * new list sized exactly to the match count is filled. The predicate runs twice per header, so
     * it must give the same answer both times.
     */
    public <E extends Throwable> FewsTimeSeriesHeaders filterIfNeeded(Predicate<FewsTimeSeriesHeader, E> predicate)
            throws E {
        Arguments.require.notNull(predicate);

        int count = count(predicate);
        if (count == size) return this;
        FewsTimeSeriesHeaders list = new FewsTimeSeriesHeaders(count);
        FewsTimeSeriesHeader[] headers = array;
        for (int i = 0, s = size; i < s; i++) {
            FewsTimeSeriesHeader header = headers[i];
            if (predicate.test(header)) list.add(header);
        }
        return list;
    }

	@Override
	public String toString() {
		if (this == NONE) return "NONE";
		return "size=" + size;
	}
}
