/*
 * Collects location lists together with the config file each came from, then, once frozen, answers
 * filter queries over them. Use is two-phased: add only before freeze, queries only after, and
 * freeze only once; each breach throws IllegalStateException.
 */
package nl.ixvodex.fews.system.data.config;

import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilter;
import nl.ixvodex.util.ObjectArrayUtils;

public class TimeSeriesLocations {
	private Locations[] locationLists = Locations.clasz.emptyArray();
	private ConfigFile[] configFiles = ConfigFile.EMPTY_ARRAY;
	private int size = 0;
	private boolean frozen = false;

	public void add(Locations locations, ConfigFile configFile) {
		if (frozen)
			throw new IllegalStateException("frozen");
		// Empty lists are not stored, so their config file is never reported by getConfigFiles.
		if (locations.isEmpty())
			return;
		locationLists = ObjectArrayUtils.ensureCapacity(locationLists, size + 1);
		configFiles = ObjectArrayUtils.ensureCapacity(configFiles, size + 1);
		locationLists[size] = locations;
		configFiles[size] = configFile;
		size++;
	}

	/**
	 * Adds to the caller's set without clearing it; a file matched by several lists appears once.
	 */
	public void getConfigFiles(TimeSeriesFilter filter, Set<ConfigFile> configFiles) {
		if (!frozen)
			throw new IllegalStateException("frozen");
		int n = this.size;
		for (int i = 0; i < n; i++) {
			Locations locations = locationLists[i];
			if (filter.appliesTo(locations))
				configFiles.add(this.configFiles[i]);
		}
	}

	public Locations getLocations(TimeSeriesFilter filter) {
		if (!frozen)
			throw new IllegalStateException("!frozen");
		if (size == 0)
			return Locations.NONE;
		// With one list and a filter that names no locations, the whole list is returned as is,
		// without testing each location against the filter.
		if (size == 1 && filter.getLocations() == null)
			return this.locationLists[0];
		// The set drops locations that occur in more than one list.
		final Set<Location> res = new HashSet<Location>(16);
		for (int i = 0; i < size; i++) {
			final Locations list = locationLists[i];
			int n = list.size();
			for (int j = 0; j < n; j++) {
				final Location location = list.get(j);
				if (filter.appliesTo(location))
					res.add(location);
			}
		}
		return LocationUtils.asList(res);
	}

	public void freeze() {
		if (frozen)
			throw new IllegalStateException("frozen");
		frozen = true;
		// Trims both arrays to the number of entries added.
		locationLists = ObjectArrayUtils.resize(locationLists, size);
		configFiles = ObjectArrayUtils.resize(configFiles, size);
	}
}
