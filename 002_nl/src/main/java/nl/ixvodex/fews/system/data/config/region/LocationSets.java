/*
 * Holds the location sets of a region as an indexed, read-only list and as a lookup by id. The
 * static create method reads every location-sets config file and parses each entry into a
 * LocationSet through LocationSet.createLocationSetFromCastor. It wraps the sets that were built
 * in a new instance, or returns the shared empty NONE when there is nothing to read. Config errors
 * in one file or one set are logged and skipped, so the rest still load. The fixed array holds
 * configured sets in order, a separate growable array holds sets appended for unit tests, size and
 * get(int) cover both, and the map covers every id.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import nl.ixvodex.fews.castor.LocationSetComplexType;
import nl.ixvodex.fews.castor.LocationSetsComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.UnmodifiableList;

import org.apache.log4j.Logger;

public final class LocationSets implements UnmodifiableList<LocationSet>, CollectionMemorySizeProvider
{
	public static final Clasz<LocationSets> clasz = Clasz.get(LocationSets[]::new); 
    private static final Logger log = Logger.getLogger(LocationSets.class);

    /**
     * Shared empty instance returned when no location-sets file can be read; getMemorySize and
     * toString recognise it by identity.
     */
    public static final LocationSets NONE = new LocationSets();

    /**
     * Lookup by id for every set, including those appended by addForUnitTest.
     */
    private final Map<String, LocationSet> map;
    private final LocationSet[] array;
    /**
     * Sets appended after construction, indexed after the fixed array; only the first
     * additionalSize slots are in use.
     */
    private volatile AtomicReferenceArray<LocationSet> additionalArray = new AtomicReferenceArray<LocationSet>(0);
    private volatile int additionalSize = 0;

    private LocationSets()
    {
        array = LocationSet.clasz.emptyArray();
        map = new HashMap<String, LocationSet>(0);
    }

    /**
     * The LinkedHashMap keeps the array order; a repeated id makes CollectionUtils.extend throw a
     * DuplicateException, which is not caught here.
     */
    LocationSets(LocationSet[] array)
    {
        this.array = array;
        map = new LinkedHashMap<String, LocationSet>(array.length);
        for (LocationSet item : array)
        {
            CollectionUtils.extend(map, item.getId(), item);
        }
    }
    
    /**
     * Builds a set whose id doubles as its name and whose two Locations arguments are the same
     * object. It registers the set in the map first, so a duplicate id throws before anything is
     * appended. It then grows the extra array by one slot and stores the set at the next index.
     */
    LocationSet addForUnitTest(String id, Locations locations)
    {
    	LocationSet locationSet = new LocationSet(id, id, "", locations, locations, NONE, Constraint.ALWAYS_VALID_CONSTRAINT, AttributeDef.NONE, AttributeDef.NONE);
        CollectionUtils.extend(map, id, locationSet);
        additionalArray = ObjectArrayUtils.ensureCapacity(additionalArray, additionalSize + 1);
        additionalArray.set(additionalSize++, locationSet);
        return locationSet;
    }
    
    public int size()
    {
        return array.length + additionalSize;
    }

    public int getMaxElementsPerBucket()
    {
        return -1;
    }

    public boolean contains(LocationSet object)
    {
        return true;
    }

    public LocationSet get(String id)
    {
        Arguments.require.notNull(id);
        return map.get(id);
    }

    public LocationSet[] getLocationSetsForLocation(final Location location)
    {
        return LocationSet.clasz.newArrayFromWhere(array, item -> item.contains(location));
    }

    /**
     * Indexes run through the fixed array first and then through the appended sets: with 3 fixed
     * and 2 appended, index 4 maps to additional slot 1 and index 5 throws.
     */
    public LocationSet get(int index)
    {
        if (index < array.length)
        {
            return array[index];
        }
        if(index < array.length + additionalSize){
        	return additionalArray.get(index - array.length);
        }else{
        	throw new IllegalArgumentException("index >= size()");
        }
    }
    
    /**
     * Writes one CSV per configured set, named after its id, with attributes taken at startTime; a
     * failure for one set is logged and the loop moves on to the next.
     */
    public void exportToCsvFiles(File outDir, Charset charset, AttributeDefs attributeDefs, long startTime)
    {
        Arguments.require.notNull(outDir).notNull(charset);

        for (LocationSet locationSet : array)
        {
            try
            {
                Attributes[] attributes = LocationUtils.getAttributes(locationSet, startTime);
                AttributeUtils.exportAsCsvFile(new File(outDir, locationSet.getId() + ".csv"), charset, attributeDefs, attributes);
            }
            catch (Exception ex)
            {
                log.error(ex.getMessage(), ex);
            }
        }
    }
    
    /**
     * Sums the shallow size of this object, its array and its map, then adds the size of each set
     * reached through the map.
     */
    public long getMemorySize()
    {
        if (this == NONE) return 0;
        long bytes = clasz.getShallowMemorySize();
        bytes += MemorySizeUtils.getShallowSizeOf(array);
        bytes += MemorySizeUtils.getShallowSizeOf(map);

        for (LocationSet locationSet : map.values())
        {
            bytes += locationSet.getMemorySize();
        }
        return bytes;
    }

	public String toString() {
        if (this == NONE) return "NONE";
		return "size="+array.length;
	}
    
	static LocationSets create(
	        final ConfigFileSelection<RegionConfigType> files,
	        final AttributeDefs attributeDefs, 
	        final RegionLocations regionLocations)
	{	
	    Arguments.require.notNull(files).notNull(regionLocations);
	
	    // Null means no location-sets file exists or none could be unmarshalled; locations still
	    // get their default sorting attribute before NONE is returned.
	    Map<String, Box<ConfigFile, LocationSetComplexType>> locationSets = getCastorLocationSets(files);
	
	    if (locationSets == null)
	    {
	        fillMissingsSortingAttributeDefs(regionLocations);
	        return NONE;
	    }
	
	    // visited is cleared for each top-level entry and, like visistedLocationSet, is handed to
	    // the factory together with every parsed entry, so one set can be built from others in the
	    // same selection.
	    Set<String> visited = new LinkedHashSet<String>(10);
	    LocationSet[] items = LocationSet.clasz.newArray(locationSets.size());
	
	    Map<String, LocationSet> visistedLocationSet = new HashMap<String, LocationSet>();
	    int j = 0;
	    for (Box<ConfigFile, LocationSetComplexType> locationSetFile : locationSets.values())
	    {
	        LocationSetComplexType castorLocationSet = locationSetFile.getObject1();
	        ConfigFile configFile = locationSetFile.getObject0();
	        visited.clear();
	
	        try
	        {
	            // A set already present in visistedLocationSet is reused rather than created
	            // again.
	            LocationSet locationSet = visistedLocationSet.get(castorLocationSet.getId());
	            if (locationSet == null)
	            {
	                locationSet = LocationSet.createLocationSetFromCastor(
	                        attributeDefs, 
	                        castorLocationSet, 
	                        locationSets, 
	                        visistedLocationSet, 
	                        regionLocations, 
	                        visited,
	                        configFile);
	            }
	            
	            // Null results and failed entries use no slot, so j counts only the built sets:
	            // with 5 entries and one failure, j ends at 4 and the array is trimmed to 4 below.
	            if (locationSet != null) {
	            	items[j++] = locationSet;
	            }
	        }
	        catch (Exception e)
	        {
	            log.error("Config.Error: LocationSet id " + castorLocationSet.getId() + ' ' + ExceptionUtils.getMessage(e)+'\n'+configFile,e);
	        }
	    }
	    
	    // Any location without a sorting attribute definition gets AttributeDef.NAME, on both the
	    // empty path and the normal path.
	    fillMissingsSortingAttributeDefs(regionLocations);
	    
	    return new LocationSets(LocationSet.clasz.resizeArray(items, j));
	}

	/**
	 * Parses every location-sets file into one id-keyed map whose entries pair each parsed set
	 * with its source file, so later error messages can name that file.
	 */
	private static Map<String, Box<ConfigFile, LocationSetComplexType>> getCastorLocationSets(ConfigFileSelection<RegionConfigType> locationSetsFiles)
	{
	    final ConfigFile[] allFiles = locationSetsFiles.getAll(RegionConfigType.LOCATION_SETS);
	    if (allFiles.length == 0) return null;
	
	    ConcurrentHashMap<String, Box<ConfigFile, LocationSetComplexType>> map = null;
	    for (ConfigFile file : allFiles)
	    {
	        LocationSetsComplexType castorLocationSets;
	        try
	        {
	            castorLocationSets = file.unmarshal(LocationSetsComplexType.class);
	        }
	        catch (Exception e)
	        {
	            log.error("Config.Error: " + e.getMessage(), e);
	            continue;
	        }
	        // The map is created for the first file that parses and is sized to that file's entry
	        // count; if no file parses, it stays null.
	        if (map == null)
	        {
	            map = new ConcurrentHashMap<String, Box<ConfigFile, LocationSetComplexType>>(castorLocationSets.getLocationSetCount());
	        }
	        
	        for (int i = 0, n = castorLocationSets.getLocationSetCount(); i < n; i++)
	        {
	            LocationSetComplexType castorLocationSet = castorLocationSets.getLocationSet(i);
	            try
	            {
	                CollectionUtils.extend(map, castorLocationSet.getId(), new Box<ConfigFile, LocationSetComplexType>(file, castorLocationSet));
	            }
	            catch (DuplicateException e) {
	                // A repeated id, within one file or across files, is logged with both files
	                // and does not stop the load.
	                Box<ConfigFile,LocationSetComplexType> existingValue = e.getExistingValue();
	                ConfigFile existingFile = existingValue.getObject0();
	                log.error("Config.Error: Duplicate locationSet id "+castorLocationSet.getId()+'\n'+file+'\n'+existingFile);
	            }
	        }
	    }
	    return map;
	}
	
	private static void fillMissingsSortingAttributeDefs(Locations locations)
	{
	    for(int i = 0, size = locations.size() ; i < size ; i++)
	    {
	        Location location = locations.get(i);
	        if(location.getSortingAttributeDef() == null){
	                location.initSortingAttributeDef(AttributeDef.NAME);        
	        }
	    }
	}
}
