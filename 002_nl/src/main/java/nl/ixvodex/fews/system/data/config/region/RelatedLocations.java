/*
 * Holds, for one owning location, the related location of each configured location relation,
 * indexed by the relation's index. An instance starts unfrozen: initRelatedLocation records
 * location ids and their config files. freeze or freezeForUnitTest then resolves each id to a
 * Location object and discards the ids. Whether an instance is frozen is encoded by which array is
 * null: ids before freezing, locations after. Lookups, equality and hashing need the frozen state,
 * while clone needs the unfrozen one.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.EntrySet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CloneableObject;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;

public final class RelatedLocations implements MemorySizeProvider, CloneableObject {
    public static final Clasz<RelatedLocations> clasz = Clasz.get(RelatedLocations[]::new);
    private static final Logger log = Logger.getLogger(RelatedLocations.class);

    /**
     * Shared empty instance with ids null and an empty locations array, so it behaves as frozen;
     * most methods short-circuit on it by identity.
     */
    public static final RelatedLocations NONE = new RelatedLocations(new LocationRelations(), null, Location.clasz.emptyArray(), ConfigFile.clasz.emptyArray());

    /**
     * Shared registry of relations; its size defines how long ids and configFiles must be, and its
     * get(index) names a relation in log messages.
     */
    private final LocationRelations locationRelations;

    /**
     * Non-null only while unfrozen; nulling it is what marks the object as frozen.
     */
    private String[] ids;
    /**
     * Null until freeze, then one resolved Location per slot, null where no id was set or the id
     * could not be found.
     */
    private Location[] locations;
    private ConfigFile[] configFiles;

    private RelatedLocations(LocationRelations locationRelations, String[] ids, Location[] locations, ConfigFile[] configFiles) {
        this.locationRelations = locationRelations;
        this.ids = ids;
        this.locations = locations;
        this.configFiles = configFiles;
    }

    /**
     * A new instance is unfrozen with empty arrays; checkArray grows them on the first
     * initRelatedLocation call.
     */
    public RelatedLocations(LocationRelations locationRelations) {
        this.locationRelations = locationRelations;
        this.ids = Clasz.strings.emptyArray();
        this.locations = null;
        this.configFiles = ConfigFile.clasz.emptyArray();
    }

    /**
     * Rejects null and LocationRelation.NONE, and throws once frozen.
     */
    public void initRelatedLocation(LocationRelation locationRelation, String locationId, ConfigFile configFile, String owner, boolean overwrite) {
        Arguments.require.notNullAndNotSame(LocationRelation.NONE, locationRelation);
        if (ids == null) throw new IllegalStateException("do not call after freeze");
        // Resizes first, so the relation's index is in range even if relations were registered
        // after this object was built.
        checkArray();
        int index = locationRelation.getIndex();
        // Without overwrite the first configured id wins and a duplicate is only logged; with
        // overwrite the later value replaces the earlier one.
        if (ids[index] != null && !overwrite) {
            log.error("Config.Error: location relation " + locationRelation.getId() +
                    " already created for location " + owner + ". First value " + ids[index] + " will be used instead of " + locationId);
        } else {
            // The id goes through TextUtils.trimToNull, and the config file is stored in the same
            // slot so getConfigFiles can report where each relation came from.
            ids[index] = TextUtils.trimToNull(locationId);
            configFiles[index] = configFile;
        }
    }

    /**
     * Keeps ids and configFiles exactly as long as the relation registry, by resizing both
     * whenever the lengths differ.
     */
    private void checkArray() {
        if (ids.length == locationRelations.size()) return;
        ids = Clasz.strings.resizeArray(ids, locationRelations.size());
        configFiles = ConfigFile.clasz.resizeArray(configFiles, locationRelations.size());
    }

    /**
     * 
     * for unit test purpose only
     * @param  regionLocations
     * @param owner owner for logging
     */
    public void freezeForUnitTest(RegionLocations regionLocations, Location owner) {
        // Same resolution as freeze, but ids are looked up in a RegionLocations, and the relation
        // name for error messages comes from that object's relations.
        if (this == NONE) throw new IllegalStateException("this == NONE");
        if (ids == null) throw new IllegalStateException("Frozen");
        final LocationRelations relations = regionLocations.getRelations();
        final String[] sIds = this.ids;
        // One slot per id slot; ids that are null or not found leave a null, which isAvailable
        // later reports as unavailable.
        final Location[] sLocations = new Location[sIds.length];
        for (int index = 0; index < sIds.length; index++) {
            final String id = sIds[index];
            if (id != null) {
                final Location location = regionLocations.get(id);
                sLocations[index] = location;
                if (location == null){
                    String error = "Cannot find related location " + id + " for relation " + relations.get(index)
                     + " defined for location " + owner.getId();
                    if (owner.getResourceLocationSetId() == null) {
                        log.error(error + '\n' + owner.getConfigFile());
                    } else {
                        log.error(error + " in locationSet " + owner.getResourceLocationSetId() + '\n' + owner.getConfigFile());
                    }

                }

            }
        }

        // Locations are assigned before ids is nulled, so the object never has both arrays null.
        locations = sLocations;
        ids = null;
    }


    /**
     *
     * @param timeSeriesArrays all locations
     * @param owner owner for logging
     */
    public void freeze(EntrySet<Location> timeSeriesArrays, Location owner) {
        if (this == NONE) throw new IllegalStateException("this == NONE");
        if (ids == null) throw new IllegalStateException("Frozen");

        final String[] sIds = this.ids;
        final Location[] sLocations = new Location[sIds.length];
        for (int index = 0; index < sIds.length; index++) {
            final String id = sIds[index];
            if (id != null) {
                final Location location = timeSeriesArrays.get(id);
                sLocations[index] = location;
                // A missing location is logged with the owner's id and config file, plus its
                // location set id when it has one, and the slot stays null.
                if (location == null){
                    String error = "Cannot find related location " + id + " for relation " + locationRelations.get(index)
                    + " defined for location " + owner.getId();
                    if (owner.getResourceLocationSetId() == null) {
                        log.error(error + '\n' + owner.getConfigFile());
                    } else {
                        log.error(error + " in locationSet " + owner.getResourceLocationSetId() + '\n' + owner.getConfigFile());
                    }

                }
            }
        }

        locations = sLocations;
        ids = null;
    }
    
    /**
     * Works in both states: before freezing it checks for a configured id, after freezing for a
     * resolved location. An index past the array end gives false.
     */
    public boolean isAvailable(LocationRelation locationRelation) {
        Arguments.require.notNull(locationRelation);
        if (this == NONE) return false;
        final int index = locationRelation.getIndex();
        if (ids != null) {
            return index < ids.length && ids[index] != null;
        } else {
            return index < locations.length && locations[index] != null;
        }
    }

    /**
     * Needs the frozen state; an index past the array end, as for a relation registered after
     * freezing, returns null.
     */
    public Location get(LocationRelation locationRelation) {
        Arguments.require.notNullAndNotSame(LocationRelation.NONE, locationRelation);
        if (this == NONE) return null;
        if (locations == null) throw new IllegalStateException("first call freeze");

        final int index = locationRelation.getIndex();
        return index >= locations.length ? null : locations[index];
    }

    /**
     * Reads the unfrozen id for a relation, giving null for an index past the end; it must only be
     * called while ids is non-null.
     */
    private String getUnfrozenLocationId(LocationRelation locationRelation) {
        final String[] sIds = ids;
        final int index = locationRelation.getIndex();
        return index >= sIds.length ? null : sIds[index];
    }

    @Override
    public long getMemorySize() {
        // NONE is shared, so it adds nothing to any owner's total.
        if (this == NONE) return 0;

        // Only shallow array sizes are counted; the referenced Location, String and ConfigFile
        // objects are not.
        return clasz.getShallowMemorySize() +
                MemorySizeUtils.getShallowSizeOf(ids) +
                MemorySizeUtils.getShallowSizeOf(locations) +
                MemorySizeUtils.getShallowSizeOf(configFiles);
    }

    @Override
    public RelatedLocations clone() {
        if (this == NONE) return NONE;
        if (ids == null) throw new IllegalStateException("Frozen");
        return new RelatedLocations(locationRelations, Clasz.strings.copyOfArray(ids), null, ConfigFile.clasz.copyOfArray(configFiles));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // An exact class check; with the class final this matches instanceof apart from null.
        if (obj.getClass() != RelatedLocations.class) return false;
        return equals((RelatedLocations) obj);
    }

    /**
     * the other RelatedLocations object must have the same locationRelations object
     */
    public boolean equals(RelatedLocations relatedLocations) {
        // Requires the frozen state. Arrays.equals compares the locations element by element with
        // equals and also requires equal lengths, so arrays that differ only in trailing nulls are
        // unequal.
        if (ids != null) throw new IllegalStateException("!Frozen");

        if (relatedLocations == this) return true;
        if (relatedLocations == null) return false;
        return Arrays.equals(locations, relatedLocations.locations);
    }

    /**
     * The configuration is equal for the specified relations
     */
    public boolean equals(RelatedLocations relatedLocations, LocationRelation[] relations) {
        // Compares only the given relations, by reference. A slot past either array's end counts
        // as null, so a length difference alone does not make them unequal.
        if (ids != null) throw new IllegalStateException("!Frozen");

        if (relatedLocations == this) return true;
        if (relatedLocations == null) return false;

        Location[] otherLocations = relatedLocations.locations;
        Location[] thisLocations = this.locations;
        for (LocationRelation relation : relations)
        {
            int index = relation.getIndex();

            Location otherLocation = otherLocations.length > index ? otherLocations[index] : null;
            Location thisLocation = thisLocations.length > index ? thisLocations[index] : null;

            if (otherLocation != thisLocation) return false;
        }
        return true;

    }

    @Override
    public int hashCode() {
        // Consistent with equals(RelatedLocations): hashed from the locations array, and only
        // allowed once frozen.
        if (ids != null) throw new IllegalStateException("!Frozen");
        return Arrays.hashCode(locations);
    }

    @Override
    public String toString() {
        if (this == NONE) return "NONE";
        List list = new ArrayList();
        // Unfrozen objects print relation=id pairs and frozen ones print relation=location pairs,
        // skipping empty slots in both cases.
        if (locations == null) {
            for (int index = 0; index < ids.length; index++) {
                if (ids[index] != null) list.add(locationRelations.get(index) + "=" + ids[index]);
            }
            return TextUtils.join(list, ' ', (char) 0);
        }
        for (int index = 0; index < locations.length; index++)
        {
            Location location = locations[index];
            if (location != null) {
                list.add(locationRelations.get(index) + "=" + location);
            }
        }

        return TextUtils.join(list, ' ', (char) 0);
    }

    /**
     * Tells whether count consecutive entries starting at startIndex share the same related
     * location for a relation. For example, startIndex 2 and count 3 compares entries 3 and 4 with
     * entry 2. The NONE relation and a single entry are trivially constant.
     */
    static boolean isRelationConstant(LocationRelation locationRelation, RelatedLocations[] relatedLocationsArray, int startIndex, int count) {
        if (locationRelation == LocationRelation.NONE) return true;
        if (count == 1) return true;
        final RelatedLocations firstRelatedLocations = relatedLocationsArray[startIndex];
        // The first entry's state picks the comparison: resolved Locations by reference when
        // frozen, ids by text when unfrozen.
        if (firstRelatedLocations.locations != null){
            final Location firstLocation = firstRelatedLocations.get(locationRelation);
            final int endIndex = startIndex + count;
            for (int spatialIndex = startIndex + 1; spatialIndex < endIndex; spatialIndex++) {
                if (relatedLocationsArray[spatialIndex].get(locationRelation) != firstLocation) return false;
            }
        } else{
            final String firstLocationId = firstRelatedLocations.getUnfrozenLocationId(locationRelation);
            final int endIndex = startIndex + count;
            for (int spatialIndex = startIndex + 1; spatialIndex < endIndex; spatialIndex++) {
                if (!TextUtils.equals(relatedLocationsArray[spatialIndex].getUnfrozenLocationId(locationRelation), firstLocationId)) return false;
            }
        }

        return true;
    }

    public ConfigFile[] getConfigFiles() {
        // The LinkedHashSet drops duplicate files and keeps first-seen slot order; null and
        // ConfigFile.NONE entries are skipped.
        Set set = new LinkedHashSet(1);
        for (ConfigFile configFile : configFiles)
        {
            if (configFile != null && configFile != ConfigFile.NONE) set.add(configFile);
        }
        return ConfigFile.clasz.newArrayFrom(set);
    }

    /**
     * Adds to related the index of every relation whose resolved location differs by reference
     * between the two objects, treating missing slots as null; both objects must be frozen. For
     * example, [x, y] against [x, z, w] adds 1 and 2.
     */
    public void findChanged(RelatedLocations relatedLocations, IntSet related) {
        Location[] locationsA = locations;
        Location[] locationsB = relatedLocations.locations;

        final int total = Math.max(locationsA.length, locationsB.length);
        for (int relationIndex = 0; relationIndex < total; relationIndex++) {
            final Location locationA = relationIndex < locationsA.length ? locationsA[relationIndex] : null;
            final Location locationB = relationIndex < locationsB.length ? locationsB[relationIndex] : null;
            if (locationA != locationB) {
                related.add(relationIndex);
            }
        }
    }
}
