/*
 * Holds an ordered, growable list of FewsTimeSeriesHeader objects that refuses null entries, with
 * bulk adds that grow the capacity once before appending. Query methods walk the list by index and
 * collect distinct sets, locations, parameters, descriptors or times through LinkedHashSet, so
 * their results keep the order in which values are first met. The createCopy methods and map build
 * a new collection holding a transformed header for each entry, in the same order, and leave this
 * list as it is. hasSingleUnit and getCommonTimeStep read the first header and so need a non-empty
 * list.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

public class FewsTimeSeriesHeaders implements Iterable<FewsTimeSeriesHeader> {
	public static final Clasz<FewsTimeSeriesHeaders> clasz = Clasz.get(FewsTimeSeriesHeaders.class);

	/**
	 * A single shared empty instance, whose list has capacity zero.
	 */
	public static final FewsTimeSeriesHeaders NONE = new FewsTimeSeriesHeaders();

	/**
	 * Stays null only until a constructor fills it: the array constructors rely on the array add
	 * methods creating it at the needed size.
	 */
	private ArrayList<FewsTimeSeriesHeader> list = null;

	private FewsTimeSeriesHeaders() {
		list = new ArrayList<FewsTimeSeriesHeader>(0);
	}
	public FewsTimeSeriesHeaders(int capacity) {
		list = new ArrayList<FewsTimeSeriesHeader>(capacity);
	}
	public FewsTimeSeriesHeaders(FewsTimeSeriesHeader timeSeriesHeader) {
		if (timeSeriesHeader == null) {
			throw new IllegalArgumentException("timeSeriesHeader == null");
		}
		list = new ArrayList<FewsTimeSeriesHeader>(1);
		add(timeSeriesHeader);
	}
	/**
	 * Leaves list null so that add(FewsTimeSeriesHeaders[]) creates it sized to the sum of the
	 * sizes of all the given collections.
	 */
	public FewsTimeSeriesHeaders(FewsTimeSeriesHeaders[] timeSeriesHeaders) {
		add(timeSeriesHeaders);
	}
	public FewsTimeSeriesHeaders(FewsTimeSeriesHeader[] timeSeriesHeaders) {
		add(timeSeriesHeaders);
	}

	public void sort(java.util.Comparator<FewsTimeSeriesHeader> comparator) {
		if (list != null) list.sort(comparator);
	}

	/**
	 * Goes through the array add, so the list is sized to the collection at once and a null
	 * element is refused like any other.
	 */
	public FewsTimeSeriesHeaders(java.util.Collection<FewsTimeSeriesHeader> timeSeriesHeaders) {
		add(timeSeriesHeaders.toArray(new FewsTimeSeriesHeader[timeSeriesHeaders.size()]));
	}

	/**
	 * Works in two passes: the first adds up the sizes so the list grows only once, for example to
	 * size() + 5 for collections of 2 and 3 headers, and the second appends each collection's
	 * headers in order.
	 */
	public void add(final FewsTimeSeriesHeaders[] timeSeriesHeaders) {
		int extraSize = 0;
		for (int i = 0; i < timeSeriesHeaders.length; i++) {
			extraSize += timeSeriesHeaders[i].size();
		}
		if (list == null) {
			list = new ArrayList<FewsTimeSeriesHeader>(extraSize);
		}
		else {
			list.ensureCapacity(list.size() + extraSize);
		}
		for (int i = 0; i < timeSeriesHeaders.length; i++) {
			add(timeSeriesHeaders[i]);
		}
	}

	public void add(final FewsTimeSeriesHeader[] timeSeriesHeaders) {
		if (list == null) {
			list = new ArrayList<FewsTimeSeriesHeader>(timeSeriesHeaders.length);
		}
		else {
			list.ensureCapacity(list.size() + timeSeriesHeaders.length);
		}
		for (int i = 0; i < timeSeriesHeaders.length; i++) {
			add(timeSeriesHeaders[i]);
		}
	}

	/**
	 * Null is refused, so every stored header is non-null and the other methods call header
	 * methods without checking; duplicates are kept.
	 */
	public void add(final FewsTimeSeriesHeader timeSeriesHeader) {
		if (timeSeriesHeader == null) {
			throw new IllegalArgumentException("timeSeriesHeader == null");
		}
		list.add(timeSeriesHeader);
	}
	public int size() {
		return list.size();
	}
	public boolean isEmpty() {
		return list.isEmpty();
	}

	/**
	 * The headers the predicate accepts; this list itself when it accepts all.
	 */
	public FewsTimeSeriesHeaders filterIfNeeded(final Predicate<? super FewsTimeSeriesHeader> predicate) {
		// res holds an ordered subset of this list, so equal sizes mean the predicate dropped
		// nothing; in that case this instance itself is returned instead of the copy, and changes
		// to the result also change this list.
		final FewsTimeSeriesHeaders res = new FewsTimeSeriesHeaders(list.size());
		res.add(this, predicate);
		return res.size() == list.size() ? this : res;
	}
	public FewsTimeSeriesHeader get(int index) {
		return list.get(index);
	}

	/**
	 * Returns the first header, in list order, whose parameter, qualifier set and location all
	 * equal the given ones, or null when none does.
	 */
	public FewsTimeSeriesHeader getFirst(final Parameter parameter, final QualifierSet qualifierSet, final Location location) {
		int n = list.size();
		for (int i = 0; i < n; i++) {
			final FewsTimeSeriesHeader header = list.get(i);
			if (header.getParameter().equals(parameter) && header.getQualifierSet().equals(qualifierSet)
							&& header.getLocation().equals(location)) {
				return header;
			}
		}
		return null;
	}

    public void removeDuplicateTimeSeries() {
        // keeps the first header of each time series group, compacting the list in place
        Set<TimeSeriesGroup> groups = new HashSet<TimeSeriesGroup>(size());
        int j = 0;
        int n = list.size();
        // Example: groups g1, g2, g1, g3 keep g1 at index 0 and g2 at index 1, skip the second g1,
        // move g3 to index 2, and then trim the list from four entries to three.
        for (int i = 0; i < n; i++) {
            FewsTimeSeriesHeader header = list.get(i);
            // Duplicates are judged by the equals and hashCode of TimeSeriesGroup, through the
            // set.
            boolean successful = groups.add(header.getTimeSeriesGroup());
            if (successful) {
                if (i != j) {
                    list.set(j, header);
                }
                j++;
            }
        }
        // Removing from the end avoids shifting the elements that remain.
        while (j != list.size()) {
            list.remove(list.size() - 1);
        }
    }

    public TimeSeriesSets getTimeSeriesSets() {
        Set<TimeSeriesSet> res = new LinkedHashSet<TimeSeriesSet>();
        int n = list.size();
        for (int i = 0; i < n; i++) {
            res.add(list.get(i).getTimeSeriesSet());
        }
        return new TimeSeriesSets(res);
    }

	public Locations getLocations() {
		if (isEmpty()) {
			return Locations.NONE;
		}

		if (size() == 1) {
			return get(0).getLocation().asList();
		}

		// When the headers hold the first header's set locations one to one and in the same order,
		// that existing Locations object is returned instead of a new one being built.
		final Locations setLocations = get(0).getTimeSeriesSet().getLocations();
		if (locationsEquals(setLocations)) {
			return setLocations;
		}

		// Create a new set
		final Set<Location> res = new LinkedHashSet<Location>(size());
		for (int i = 0, n = list.size(); i < n; i++) {
			res.add(list.get(i).getLocation());
		}
		return LocationUtils.asList(res);
	}

	/**
	 * Compares by identity, position by position, so the same locations in another order, or equal
	 * but distinct objects, count as different.
	 */
	private boolean locationsEquals(final Locations locations) {
		if (size() != locations.size())
			return false;
		for (int i = 0, n = size(); i < n; i++)
			if (get(i).getLocation() != locations.get(i))
				return false;
		return true;
	}

	public Parameters getParameters() {
		final Set<Parameter> res = new LinkedHashSet<Parameter>(size());
		for (int i = 0, n = list.size(); i < n; i++) {
			res.add(list.get(i).getParameter());
		}
		return ParameterUtils.asList(res);
	}

	public SystemActivityDescriptor[] getSystemActivityDescriptors() {
		final Set<SystemActivityDescriptor> res = new LinkedHashSet<SystemActivityDescriptor>();
		for (int i = 0, n = list.size(); i < n; i++) {
			final TaskRunDescriptor taskRunDescriptor = list.get(i).getTaskRunDescriptor();
			// Headers whose descriptor is the TaskRunDescriptor.NONE instance add nothing; the
			// others add their system activity descriptor once each, in the order first met.
			if (taskRunDescriptor != TaskRunDescriptor.NONE) {
				res.add(taskRunDescriptor.getSystemActivityDescriptor());
			}
		}
		return res.toArray(new SystemActivityDescriptor[res.size()]);
	}

	/**
	 * Each header makes its own copy with the new descriptor; the result is a new collection in
	 * the same order, and an empty list gives an empty collection.
	 */
	public FewsTimeSeriesHeaders createCopyNewTaskRunDescriptor(final TaskRunDescriptor taskRunDescriptor) {
		final FewsTimeSeriesHeader[] res = new FewsTimeSeriesHeader[list.size()];
		for (int i = 0, n = list.size(); i < n; i++) {
			res[i] = list.get(i).createCopyNewTaskRunDescriptor(taskRunDescriptor);
		}
		return new FewsTimeSeriesHeaders(res);
	}

    public FewsTimeSeriesHeaders createCopyNewExternalForecastTime(final long externalForecastTime) {
    	final FewsTimeSeriesHeader[] res = new FewsTimeSeriesHeader[list.size()];
    	for (int i = 0, n = list.size(); i < n; i++) {
    		res[i] = list.get(i).createCopyNewExternalForecastTime(externalForecastTime);
    	}
    	return new FewsTimeSeriesHeaders(res);
	}

	public FewsTimeSeriesHeaders createCopyNewViewPeriod(final Period viewPeriod) {
		final FewsTimeSeriesHeader[] res = new FewsTimeSeriesHeader[list.size()];
		for (int i = 0, n = list.size(); i < n; i++) {
			res[i] = list.get(i).createCopyNewViewPeriod(viewPeriod);
		}
		return new FewsTimeSeriesHeaders(res);
	}

	/**
	 * The headers of the arrays, in order; every header must be a FewsTimeSeriesHeader.
	 */
	public static FewsTimeSeriesHeaders getHeaders(final TimeSeriesArrays arrays) {
		// A header of any other class makes the cast throw ClassCastException.
		final FewsTimeSeriesHeaders res = new FewsTimeSeriesHeaders(arrays.size());
		for (int i = 0, n = arrays.size(); i < n; i++) {
			res.add((FewsTimeSeriesHeader) arrays.get(i).getHeader());
		}
		return res;
	}

	/**
	 * Has the same signature as the default forEach of Iterable, so it replaces that method with
	 * an index loop over the list.
	 */
	public void forEach(final Consumer<? super FewsTimeSeriesHeader> consumer) {
		for (int i = 0, n = size(); i < n; i++) {
			consumer.accept(list.get(i));
		}
	}

	/**
	 * Stops at the first match; an empty list gives false.
	 */
	public boolean anyMatch(final Predicate<? super FewsTimeSeriesHeader> predicate) {
		for (int i = 0, n = size(); i < n; i++) {
			if (predicate.test(list.get(i))) return true;
		}
		return false;
	}

	public void forEachWhere(final Predicate<? super FewsTimeSeriesHeader> filter, final Consumer<? super FewsTimeSeriesHeader> consumer) {
		for (int i = 0, n = size(); i < n; i++) {
			final FewsTimeSeriesHeader header = list.get(i);
			if (filter.test(header)) consumer.accept(header);
		}
	}

	public FewsTimeSeriesHeaders createCopyNewSampleId(final String sampleId) {
    	final FewsTimeSeriesHeader[] res = new FewsTimeSeriesHeader[list.size()];
    	for (int i = 0, n = list.size(); i < n; i++) {
    		res[i] = list.get(i).createCopyNewSampleId(sampleId);
    	}
    	return new FewsTimeSeriesHeaders(res);
	}

	public void add(final FewsTimeSeriesHeaders timeSeriesHeaders) {
		// n is read once before the loop, so adding a collection to itself appends its original
		// entries once: three headers become six instead of the loop running forever.
		for (int i = 0, n = timeSeriesHeaders.size(); i < n; i++) {
			add(timeSeriesHeaders.get(i));
		}
	}
	/**
	 * Adds the headers that pass the filter, in order.
	 */
	public void add(final FewsTimeSeriesHeaders timeSeriesHeaders, final Predicate<? super FewsTimeSeriesHeader> filter) {
		for (int i = 0, n = timeSeriesHeaders.size(); i < n; i++) {
			final FewsTimeSeriesHeader header = timeSeriesHeaders.get(i);
			if (filter.test(header)) add(header);
		}
	}

	public FewsTimeSeriesHeaders createForPostProcessingType(final nl.ixvodex.fews.system.data.config.region.CoveragePostProcessing postProcessing) {
		return map(header -> header.createForPostProcessingType(postProcessing));
	}

	/**
	 * Every header replaced by what mapper makes of it, in the same order.
	 */
	public FewsTimeSeriesHeaders map(final java.util.function.Function<? super FewsTimeSeriesHeader, FewsTimeSeriesHeader> mapper) {
		// The mapper's results go through the array constructor, so a null result makes it throw
		// IllegalArgumentException.
		final FewsTimeSeriesHeader[] res = new FewsTimeSeriesHeader[list.size()];
		for (int i = 0, n = list.size(); i < n; i++) {
			res[i] = mapper.apply(list.get(i));
		}
		return new FewsTimeSeriesHeaders(res);
	}

	/**
	 * The latest forecast time of the headers, Long.MIN_VALUE when none has one.
	 */
	public long getLatestForecastTime() {
		// Because the result starts at Long.MIN_VALUE, a header whose forecast time is
		// Long.MIN_VALUE leaves the result unchanged.
		long res = Long.MIN_VALUE;
		for (int i = 0, n = list.size(); i < n; i++) {
			res = Math.max(res, list.get(i).getForecastTime());
		}
		return res;
	}

	/** (used by the forecast mixer) */
	@Override
	public java.util.Iterator<FewsTimeSeriesHeader> iterator() {
		return list.iterator();
	}

	/**
	 * (used by the forecast mixer) True when any header is an external forecast.
	 */
	public boolean containsExternalForecast() {
		return anyMatch(h -> h.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING);
	}

	/**
	 * (used by the forecast mixer) The latest external forecast time of the headers,
	 * Long.MIN_VALUE when none has one.
	 */
	public long getLatestExternalForecastTime() {
		long res = Long.MIN_VALUE;
		for (int i = 0, n = list.size(); i < n; i++) {
			res = Math.max(res, list.get(i).getExternalForecastTime());
		}
		return res;
	}

	/**
	 * (used by the forecast mixer) The distinct external forecast times, in the order
	 * first met; a header without one adds nothing.
	 */
	public long[] getUniqueExternalForecastTimes() {
		// Long.MIN_VALUE marks a header without an external forecast time; for example, times 5,
		// MIN_VALUE, 5 and 3 give [5, 3].
		final LinkedHashSet<Long> times = new LinkedHashSet<>();
		for (int i = 0, n = list.size(); i < n; i++) {
			final long time = list.get(i).getExternalForecastTime();
			if (time != Long.MIN_VALUE) times.add(time);
		}
		return times.stream().mapToLong(Long::longValue).toArray();
	}

	/**
	 * (used by the forecast mixer) The distinct forecast times (time zeros of their runs)
	 * of the simulated headers, in the order first met.
	 */
	public long[] getUniqueSimulatedForecastTimes() {
		final LinkedHashSet<Long> times = new LinkedHashSet<>();
		for (int i = 0, n = list.size(); i < n; i++) {
			final FewsTimeSeriesHeader header = list.get(i);
			// Headers whose type is not simulated are skipped before their forecast time is read.
			if (!header.getTimeSeriesType().isSimulated()) continue;
			final long time = header.getForecastTime();
			if (time != Long.MIN_VALUE) times.add(time);
		}
		return times.stream().mapToLong(Long::longValue).toArray();
	}

	/**
	 * (used by the forecast mixer) True when every header is of the type; true when empty.
	 */
	public boolean containsOnlyTimeSeriesType(final TimeSeriesType type) {
		// Types are compared by reference with ==, and the loop stops at the first header of
		// another type.
		for (int i = 0, n = list.size(); i < n; i++) {
			if (list.get(i).getTimeSeriesType() != type) return false;
		}
		return true;
	}

	public void ensureCapacity(final int capacity) {
		list.ensureCapacity(capacity);
	}

	/**
	 * Needs at least one header, since an empty list makes get(0) throw IndexOutOfBoundsException;
	 * every later unit is compared with the first through TextUtils.equals.
	 */
	public boolean hasSingleUnit() {
		final String firstUnit = list.get(0).getUnit();
		for (int i = 1, n = list.size(); i < n; i++) {
			if (!TextUtils.equals(list.get(i).getUnit(), firstUnit)) {
				return false;
			}
		}
		return true;
	}
	public TimeStep getCommonTimeStep() {
		// Also needs a non-empty list; returns null as soon as a time step differs from the first
		// by equals, and otherwise returns the first header's time step.
		TimeStep res = list.get(0).getTimeStep();
		for (int i = 1, n = list.size(); i < n; i++) {
			if (!res.equals(list.get(i).getTimeStep())) {
				return null;
			}
		}
		return res;
	}
	/**
	 * True as soon as one header has a regular time step; an empty list gives false.
	 */
	public boolean containsRegularTimeStep() {
		for (int i = 0, n = list.size(); i < n; i++) {
			if (list.get(i).getTimeStep().isRegular()) {
				return true;
			}
		}
		return false;
	}
}
