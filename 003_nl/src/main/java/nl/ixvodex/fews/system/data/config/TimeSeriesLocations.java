/*
 * Keeps, for a set of config files, the location lists each one declared, and answers which files
 * or which locations a time series filter touches. Use is two-phase: add fills parallel arrays of
 * lists and files until freeze trims them, after which only the query methods may be called.
 * getLocations merges matching visible locations from all lists without duplicates, or collects
 * matching related locations when a relation is given. A caller-supplied set of already scanned
 * lists lets repeated calls skip lists seen before. getConfigFiles returns the files whose lists
 * contain at least one match.
 */
package nl.ixvodex.fews.system.data.config;

import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilter;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;

class TimeSeriesLocations implements MemorySizeProvider
{
	private static final long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(TimeSeriesLocations.class);

	/**
	 * locationLists[i] and configFiles[i] belong together for i below size; capacity beyond size
	 * stays unused until freeze trims it.
	 */
	private Locations[] locationLists = Locations.EMPTY_ARRAY;
	private ConfigFile[] configFiles = ConfigFile.EMPTY_ARRAY;
	private int size = 0;
	private boolean frozen = false;

	public void add(Locations locations, ConfigFile configFile)
	{
		if(frozen) throw new IllegalStateException("frozen");
		// Empty lists are dropped, so their file is never stored and never returned by
		// getConfigFiles.
		if(locations.isEmpty()) return;

		if(locationLists.length == size) locationLists = ObjectArrayUtils.resize(locationLists, new Locations[ObjectArrayUtils.newCapacity(size + 1)]);
		if(configFiles.length == size) configFiles = ObjectArrayUtils.resize(configFiles, new ConfigFile[ObjectArrayUtils.newCapacity(size + 1)]);

		locationLists[size] = locations;
		configFiles[size] = configFile;
		size++;
	}

	public void getConfigFiles(final TimeSeriesFilter filter,
							   final LocationRelation locationRelation,
							   final Period locationVisibilityPeriod,
							   final Set<ConfigFile> configFiles)
	{
		if (!frozen) throw new IllegalStateException("frozen");

		final int n = this.size;
		for (int i = 0; i < n; i++)
			if (appliesToAny(filter, locationLists[i], locationRelation, locationVisibilityPeriod))
				configFiles.add(this.configFiles[i]);
	}

	private static boolean appliesToAny(final TimeSeriesFilter filter,
										final Locations locations,
										final LocationRelation locationRelation,
										final Period locationVisibilityPeriod)
	{
		// A filter without a location restriction matches every list, even one with no visible
		// locations.
		if (filter.getLocations() == null) return true;
		final Locations list = locations.getVisible(locationVisibilityPeriod);

		// With a relation, the filter is tested against the related locations of each visible
		// location rather than against the location itself.
		if (locationRelation != LocationRelation.NONE)
			return appliesToAnyRelatedLocation(filter, locationRelation, locationVisibilityPeriod, list);

		for (int j = 0, n = list.size(); j < n; j++)
			if (filter.appliesTo(list.get(j)))
				return true;

		return false;
	}

	private static boolean appliesToAnyRelatedLocation(final TimeSeriesFilter filter,
													   final LocationRelation locationRelation,
													   final Period locationVisibilityPeriod,
													   final Locations list)
	{
		for (int j = 0, n = list.size(); j < n; j++)
		{
			final Locations locations = list.get(j).getRelatedLocations(locationRelation, locationVisibilityPeriod);
			for (int k = 0, m = locations.size(); k < m; k++)
				if (filter.appliesTo(locations.get(k)))
					return true;
		}
		return false;
	}

	public Locations getLocations(final TimeSeriesFilter filter,
								  final LocationRelation locationRelation,
								  final Period locationVisibilityPeriod,
								  final Set<Locations> alreadyScanned)
	{
		if(!frozen) throw new IllegalStateException("!frozen");
		if(size == 0) return Locations.NONE;
		if(locationRelation != LocationRelation.NONE) return getRelatedLocations(filter, locationRelation, locationVisibilityPeriod, alreadyScanned);
		// One list and a filter with no location restriction return that stored list itself
		// instead of building a new one.
		if(size == 1 && filter.getLocations() == null) return locationLists[0];

		IntSet set = null;

		Locations[] locationLists = this.locationLists;

		Location[] res = Location.EMPTY_ARRAY;
		int j = 0;
		for(int i = 0, n = size; i < n; i++)
		{
			final Locations locationList = locationLists[i];
			// Lists already in the caller's set are skipped, and each list scanned here is added
			// to it.
			if(alreadyScanned.add(locationList))
			{
				final Locations list = locationList.getVisible(locationVisibilityPeriod);
				for (int k = 0, m = list.size(); k < m; k++)
				{
					final Location location = list.get(k);
					if (filter.appliesTo(location))
					{
						// skip duplicates: linear scan for small results, index set for larger ones
						if (i > 0)
						{
							// Example: when a match comes from the second list and res holds 11
							// locations, the index set is built once from those 11 and then
							// extended by each add, so later checks stay cheap.
							if (j <= 10)
							{
								if (ObjectArrayUtils.indexOfReference(res, 0, j, location) != -1) continue;
							}
							else
							{
								if(set == null) set = LocationUtils.toIndexSet(res, 0, j);
								if (!set.add(location.getIndex())) continue;
							}
						}
						// res starts empty and grows on demand; j counts the filled slots and
						// becomes the result size.
						if (j >= res.length) res = ObjectArrayUtils.resize(res, new Location[ObjectArrayUtils.newCapacity(j)]);
						res[j++] = location;
					}
				}
			}
		}
		return LocationUtils.asList(res, 0, j);
	}

	private Locations getRelatedLocations(final TimeSeriesFilter filter,
										  final LocationRelation locationRelation,
										  final Period locationVisibilityPeriod,
										  final Set<Locations> alreadyScanned)
	{
		final Locations[] locationLists = this.locationLists;
		// The hash set drops related locations reached from several locations or lists.
		Set<Location> res = new HashSet<Location>(16);

		for(int i = 0, n = size; i < n; i++)
		{
			final Locations list = locationLists[i].getVisible(locationVisibilityPeriod);
			// Here the visible view of the list is recorded in alreadyScanned, not the stored list
			// itself as in getLocations.
			if(alreadyScanned.add(list))
			{
				for(int j=0, m = list.size(); j<m; j++)
				{
					final Location location = list.get(j);
					final Locations relatedLocations = location.getRelatedLocations(locationRelation, locationVisibilityPeriod);
					for(int k = 0, p = relatedLocations.size(); k < p; k++)
					{
						final Location relatedLocation = relatedLocations.get(k);
						if(filter.appliesTo(relatedLocation))
							res.add(relatedLocation);
					}
				}
			}
		}
		return LocationUtils.asList(res);
	}

	public void freeze()
	{
		if(frozen) throw new IllegalStateException("frozen");
		frozen = true;
		// Both arrays are trimmed to size so no spare capacity stays allocated; a second freeze
		// throws.
		if(locationLists.length == size) return;
		locationLists = ObjectArrayUtils.resize(locationLists, new Locations[this.size]);
		configFiles = ObjectArrayUtils.resize(configFiles, new ConfigFile[this.size]);
	}

	public long getMemorySize()
	{
		long res = SHALLOW_MEMORY_SIZE;
		res += MemorySizeUtils.getShallowSizeOf(configFiles);
		res += MemorySizeUtils.getShallowSizeOf(locationLists);
		return res;
	}
}
