/*
 * Holds a fixed array of TimeSeriesFilter and exposes it as a read-only list. It merges the
 * filters' parameters and locations, tests whether any filter applies to a header or location, and
 * narrows every filter to given locations, parameters and qualifiers. The merged parameters and
 * the merged multi-filter locations are computed on first request and then cached in the two
 * nullable fields. An empty list applies to everything, while NONE is not empty: it holds one
 * TimeSeriesFilter.NONE.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.UnmodifiableList;

@Immutable
public final class TimeSeriesFilters
 implements UnmodifiableList<TimeSeriesFilter>, MemorySizeProvider, None
{
	public static final Clasz<TimeSeriesFilters> clasz = Clasz.get(TimeSeriesFilters.class);

	public static final TimeSeriesFilters NONE = new TimeSeriesFilters();

	private final TimeSeriesFilter[] array;
	/**
	 * The two caches are the only fields that change after construction; both start null and are
	 * filled lazily.
	 */
	@Nullable private Locations cachedLocations = null;
	@Nullable private Parameters cachedParameters = null;

	@NoneConstructor(ReferencesOtherNones.YES)
	private TimeSeriesFilters()
	{
		this.array = new TimeSeriesFilter[] { TimeSeriesFilter.NONE };
	}

	public TimeSeriesFilters(final TimeSeriesFilter[] filters)
	{
		this.array = TimeSeriesFilter.clasz.copyOfArray(filters);
	}

	public TimeSeriesFilters(final Collection<TimeSeriesFilter> filters)
	{
		final TimeSeriesFilter[] filterArray = TimeSeriesFilter.clasz.newArrayFrom(filters);
		// A collection with any null element is rejected with IllegalArgumentException.
		if(ObjectArrayUtils.containsNull(filterArray)) throw new IllegalArgumentException("collection contains null");
		this.array = filterArray;
	}

	@Override
	public TimeSeriesFilter get(final int index)
	{
		return this.array[index];
	}

	@Override
	public boolean contains(final TimeSeriesFilter filter)
	{
		return ObjectArrayUtils.contains(array, filter);
	}

	@Override
	public int size()
	{
		return this.array.length;
	}

	@Override
	public boolean isEmpty()
	{
		return this.array.length == 0;
	}

	public Parameters getParameters()
	{
		// Read once into a local so that the null check and the return see the same value.
		final Parameters cachedParameters = this.cachedParameters;
		if(cachedParameters != null) return cachedParameters;

		final Parameters parameters = getParametersFromFilters();
		this.cachedParameters = parameters;
		return parameters;
	}

	/**
	 * If any filter has null parameters, the whole result is Parameter.NONE, and getParameters
	 * caches that. Otherwise the LinkedHashSet keeps first-seen order and drops duplicates.
	 */
	private Parameters getParametersFromFilters()
	{
		final Set<Parameter> set = new LinkedHashSet<Parameter>(100);
		for(TimeSeriesFilter f : array)
		{
			final Parameters parameters = f.getParameters();
			if(parameters == null)
			{
				return Parameter.NONE;
			}
			parameters.forEach(set::add);
		}

		return ParameterUtils.asList(set);
	}

	public Locations getLocations()
	{
		// A single filter's locations are returned directly and not cached; an empty list gives
		// Location.NONE.
		if(this.array.length == 1)
		{
			return this.array[0].getLocations();
		}
		else if(isEmpty())
		{
			return Location.NONE;
		}
		else if(this.cachedLocations != null)
		{
			return this.cachedLocations;
		}
		else
		{
			// Duplicates are removed in two modes. For the first 10 collected locations a linear
			// reference scan is used. After that, an IntSet of location indices is seeded with
			// those already collected and replaces the scan.
			Location[] result = new Location[10];
			int resultIndex = 0;

			int i;
			Location l;
			IntSet lookupSet = null;

			Locations ll;
			for(TimeSeriesFilter f : this.array)
			{
				ll = f.getLocations();
				// Any filter without a location list makes the result Location.NONE, and that
				// result is not cached.
				if(ll == null)
				{
					return Location.NONE;
				}

				for(i = 0; i < ll.size(); ++i)
				{
					l = ll.get(i);
					if(resultIndex < 10)
					{
						if(ObjectArrayUtils.indexOfReference(result, 0, resultIndex, l) != -1)
						{
							continue;
						}
					}
					else
					{
						if(lookupSet == null)
						{
							lookupSet = new IntSet(resultIndex);

							for(int j = 0; j < resultIndex; ++j)
							{
								lookupSet.add(result[j].getIndex());
							}
						}

						// IntSet.add returning false means the index is already present, so the
						// location is skipped.
						if(!lookupSet.add(l.getIndex()))
						{
							continue;
						}
					}

					// Grows the array on demand once the initial 10 slots are used.
					result = Location.clasz.ensureCapacity(result, resultIndex + 1);
					result[resultIndex++] = l;
				}
			}

			// Filters with [A, B] and [B, C] yield [A, B, C] in first-seen order.
			ll = LocationUtils.asList(result, 0, resultIndex);
			this.cachedLocations = ll;
			return ll;
		}
	}

	public boolean appliesToAny(final FewsTimeSeriesHeader header)
	{
		// An empty filter list accepts every header.
		if(array.length == 0)
		{
			return true;
		}
		else
		{
			for(TimeSeriesFilter f : this.array)
			{
				if(f.appliesTo(header))
				{
					return true;
				}
			}

			return false;
		}
	}

	public boolean appliesToAny(final TimeSeriesSet.AnyLocation anyLocation, final Location location)
	{
		// As with the header variant, an empty list accepts every location.
		if(array.length == 0)
		{
			return true;
		}
		else
		{
			for(TimeSeriesFilter f : this.array)
			{
				if(f.appliesTo(anyLocation, location))
				{
					return true;
				}
			}

			return false;
		}
	}

	@Override
	public String toString()
	{
		if(this == NONE)
		{
			return "NONE";
		}
		else
		{
			return String.format("size=%d", array.length);
		}
	}

	public TimeSeriesFilters retain(final Locations locations, final Parameters parameters,
		final Qualifiers qualifiers, final Map<Object, Locations> anyLocations)
	{
		// When locations, parameters and qualifiers are all the region-wide classes, the filters
		// are returned unchanged. Otherwise each filter is narrowed individually into a new list.
		if(locations.getClass() == RegionLocations.class
		&& parameters.getClass() == RegionParameters.class
		&& qualifiers.getClass() == RegionQualifiers.class)
		{
			return this;
		}
		else
		{
			return new TimeSeriesFilters(TimeSeriesFilter.clasz.newArrayFromMapped(array,
				(f) -> f.retain(locations, parameters, qualifiers, anyLocations)));
		}
	}

	/**
	 * True as soon as one filter has no location list, a RegionLocations list, or exactly the
	 * given instance (compared by identity).
	 */
	boolean isAnyLocationIndependent(final Locations locations)
	{
		for(TimeSeriesFilter f : this.array)
		{
			final Locations ll = f.getLocations();
			if(ll == null) return true;
			if(ll instanceof RegionLocations) return true;
			if(ll == locations) return true;
		}

		return false;
	}

	@Override
	public long getMemorySize()
	{
		// Returns 0 for an object already counted in the current measurement, so shared filters
		// lists are not counted twice.
		if(MemorySizeUtils.isAlreadyCounted(this)) return 0l;

		long memorySize = clasz.getShallowMemorySize() + MemorySizeUtils.getShallowSizeOf(array);
		for(TimeSeriesFilter f : array)
		{
			memorySize += f.getMemorySize();
		}

		return memorySize;
	}

	@Override
	public boolean isNone()
	{
		return this == NONE;
	}
}
