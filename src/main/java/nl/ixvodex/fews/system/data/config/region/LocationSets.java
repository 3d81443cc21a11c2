/*
 * Turns the parsed locationSets configuration into an id-keyed, insertion-ordered collection of
 * LocationSet objects, and can write sets to dBASE files. createLocationSets walks the configured
 * sets in file order and hands each one to LocationSet.createLocationSetFromCastor. The call also
 * gets a map of all definitions and a map of the sets built so far. Repeated ids and sets that
 * fail to build are logged and skipped. The attribute definitions given to the factory are kept on
 * the result, and createDbfExportColumns and exportToShapeFiles then run over the kept sets in
 * that same order.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.LocationSetComplexType;
import nl.ixvodex.fews.castor.LocationSetsComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ObjectArrayUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class LocationSets {
    private static final Logger log = Logger.getLogger(LocationSets.class);
    private final Map<String, LocationSet> map;
    // the attribute definitions the export columns are made in
    private AttributeDefs attributeDefs = new AttributeDefs();

    /**
     * Sets that throw, come back null or repeat an earlier id are left out, so the result may hold
     * fewer sets than the configuration lists; for a repeated id the first definition is the one
     * built.
     */
    public static LocationSets createLocationSets(LocationSetsComplexType castor, AttributeDefs attributeDefs, RegionLocations locations, ConfigFile configFile)
        throws ValidationException {
        // Create location set map
        Map<String, LocationSetComplexType> castorLocationSets = new LinkedHashMap<String, LocationSetComplexType>(castor.getLocationSetCount());
        for (int i = 0, n = castor.getLocationSetCount(); i < n; i++) {
            LocationSetComplexType castorLocationSet = castor.getLocationSet(i);
            castorLocationSets.put(castorLocationSet.getId(), castorLocationSet);
        }

        // the sets of the chosen generation take the definitions with their file
        final Map<String, nl.ixvodex.util.Box<ConfigFile, LocationSetComplexType>> castorSets = new LinkedHashMap<>(castorLocationSets.size());
        for (Map.Entry<String, LocationSetComplexType> entry : castorLocationSets.entrySet())
            castorSets.put(entry.getKey(), new nl.ixvodex.util.Box<>(configFile, entry.getValue()));
        final Map<ConfigFile, Boolean> emptyLocationSetErrorFlags = new HashMap<>();

        // Create location sets
        Set<String> parentLocationSetIds = new LinkedHashSet<String>(10);
        LocationSet[] locationSets = new LocationSet[castor.getLocationSetCount()];
        // Read before each build and handed to the factory, so a set already present under the id
        // is reused rather than built again.
        Map<String, LocationSet> unmarshalledLocationSets = new HashMap<String, LocationSet>();
        Set<String> set = new HashSet<String>(); // to detect duplicate ids
        // Count of sets actually kept; the array is trimmed to this length at the end.
        int n = 0;
        for (int i = 0, locationSetCount = castor.getLocationSetCount(); i < locationSetCount; i++) {
            parentLocationSetIds.clear();
            LocationSetComplexType locationSetComplexType = castor.getLocationSet(i);
            boolean successful = set.add(locationSetComplexType.getId());
            if (!successful) {
                log.error("Config.Error: Duplicate locationSet id " + locationSetComplexType.getId() + '\n' + configFile);
            } else {
                try {
                    LocationSet locationSet = unmarshalledLocationSets.get(locationSetComplexType.getId());
                    if (locationSet == null) {
                        locationSet = LocationSet.createLocationSetFromCastor(attributeDefs,
                            locationSetComplexType, castorSets, unmarshalledLocationSets, locations, parentLocationSetIds, configFile,
                            emptyLocationSetErrorFlags, TabularConfigFileInfos.NONE);
                    }
                    if (locationSet != null) locationSets[n++] = locationSet;
                } catch (Exception e) {
                    // A failing set is logged with its id and the config file and skipped; the
                    // loop goes on with the next one.
                    log.error("Config.Error: LocationSet id " + locationSetComplexType.getId() + ' ' + ExceptionUtils.getMessage(e) + '\n' + configFile, e);
                }
            }
        }

        LocationSets res = new LocationSets(ObjectArrayUtils.resize(locationSets, n));
        // The array constructor leaves the default empty definitions, so they are replaced here by
        // the ones the sets were built with.
        res.attributeDefs = attributeDefs;
        return res;
    }

    public LocationSets() {
        map = new HashMap<String, LocationSet>(0);
    }

    /**
     * Keeps the array order and rejects a null array; a repeated id keeps its first position but
     * holds the later set.
     */
    public LocationSets(LocationSet[] locationSets) {
        if (locationSets == null) throw new NullPointerException("argument locationSets");
        map = new LinkedHashMap<String, LocationSet>(locationSets.length);
        for (int i = 0; i < locationSets.length; i++) {
            LocationSet locationSet = locationSets[i];
            map.put(locationSet.getId(), locationSet);
        }
    }

    public int size() {
        return map.size();
    }

    @Deprecated
    public LocationSet[] getAll() {
        int i = 0;
        LocationSet[] res = new LocationSet[map.size()];
        for (Iterator<LocationSet> iter = map.values().iterator(); iter.hasNext();) {
            res[i] = iter.next();
            i++;
        }
        return res;
    }

    public LocationSet get(String locationSetId) {
        if (locationSetId == null) throw new NullPointerException("argument locationSetId");
        return map.get(locationSetId);
    }

    public void createDbfExportColumns() {
        for (LocationSet set : map.values()) set.createDbfExportColumns();
    }

    /**
     * Writes one file named after the set id plus .dbf into dir, for each set holding more than
     * one location and no sub location sets; a set whose export throws is logged and the rest
     * still run.
     */
    public void exportToShapeFiles(File dir, Charset charset) {
        if (dir == null) throw new IllegalArgumentException("dir == null");
        if (charset == null) throw new IllegalArgumentException("charset == null");
        LocationSet[] locationSets = getAll();
        for (int i = 0; i < locationSets.length; i++) {
            LocationSet locationSet = locationSets[i];
            if (locationSet.size() > 1 && locationSet.getSubLocationSets().size() <= 0) try {
                locationSet.exportToShapeFile(new File(dir, locationSet.getId() + ".dbf"), charset);
            } catch (Exception e1) {
                log.error(e1.getMessage(), e1);
            }
        }
    }
}
