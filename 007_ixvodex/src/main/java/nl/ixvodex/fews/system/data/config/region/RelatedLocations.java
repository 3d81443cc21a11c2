/*
 * Stores, per location, the location linked through each relation, with a slot for each relation
 * index. It has two phases: while unfrozen, initRelatedLocation fills relation ids and their
 * config files, and freeze then resolves each id to a Location, logs the ids it cannot find, and
 * clears the ids array. A null ids array marks the frozen state: get, equals and hashCode need it,
 * while clone and the init methods refuse it. NONE is a shared, already frozen sentinel with no
 * relations.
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class RelatedLocations implements MemorySizeProvider, CloneableObject
{
    public static final Clasz<RelatedLocations> clasz = Clasz.get(RelatedLocations.class);

    private static final Logger log = LogManager.getLogger();

    /**
     * Has null ids and empty locations, so it counts as frozen and rejects initialisation and
     * freezing.
     */
    public static final RelatedLocations NONE = new RelatedLocations(
        new LocationRelations(),
        null,
        Location.clasz.emptyArray(),
        ConfigFile.clasz.emptyArray());

    private final LocationRelations locationRelations;

    /**
     * Slot i holds the id for the relation with index i; null after freeze.
     */
    private String[] ids;
    /**
     * Null until freeze, then has the same length as ids had at freeze time.
     */
    private Location[] locations;
    private ConfigFile[] configFiles;

    private RelatedLocations(LocationRelations locationRelations, String[] ids, Location[] locations, ConfigFile[] configFiles)
    {
        this.locationRelations = locationRelations;
        this.ids = ids;
        this.locations = locations;
        this.configFiles = configFiles;
    }

    public RelatedLocations(LocationRelations locationRelations)
    {
        this.locationRelations = locationRelations;
        this.ids = Clasz.strings.emptyArray();
        this.locations = null;
        this.configFiles = ConfigFile.clasz.emptyArray();
    }

    /**
     * The first value for a relation wins unless force is set; a later, different value only logs
     * an error, and a repeat of the same value is ignored. A blank id is stored as null, so a
     * later call may still set that relation.
     */
    public void initRelatedLocation(LocationRelation relation, String locationId, ConfigFile configFile, String ownerLocationId, boolean force)
    {
        Arguments.require.notNullAndNotSame(LocationRelation.NONE, relation);
        if (ids == null)
            throw new IllegalStateException("do not call after freeze");
        checkArray();
        int relationIndex = relation.getIndex();
        if (ids[relationIndex] != null && !force)
        {
            if (!TextUtils.equals(ids[relationIndex], locationId))
                log.error("Config.error: location relation " + relation.getId() + " already created for location " + ownerLocationId + ". First value " + ids[relationIndex] + " will be used instead of " + locationId);
            return;
        }
        ids[relationIndex] = TextUtils.trimToNull(locationId);
        configFiles[relationIndex] = configFile;
    }

    /**
     * Relations can be registered after this object was created, so both arrays are resized to the
     * current relation count before a slot is written.
     */
    private void checkArray()
    {
        if (ids.length == locationRelations.size())
            return;
        ids = Clasz.strings.resizeArray(ids, locationRelations.size());
        configFiles = ConfigFile.clasz.resizeArray(configFiles, locationRelations.size());
    }

    /**
     * Works like freeze, but resolves ids through the region, which also finds added locations,
     * and takes relation names for the messages from the region's relations.
     */
    public void freezeForUnitTest(RegionLocations regionLocations, Location location)
    {
        if (this == NONE)
            throw new IllegalStateException("this == NONE");
        if (ids == null)
            throw new IllegalStateException("Frozen");
        LocationRelations locationRelations = regionLocations.getRelations();
        String[] ids = this.ids;
        Location[] locations = new Location[ids.length];
        for (int i = 0; i < ids.length; i++)
        {
            String id = ids[i];
            if (id == null)
                continue;
            Location locationRelation = regionLocations.get(id);
            locations[i] = locationRelation;
            if (locationRelation == null)
            {
                String errorMessage = "Cannot find related location " + id + " for relation " + locationRelations.get(i) + " defined for location " + location.getId();
                if (location.getResourceLocationSetId() == null)
                    log.error(errorMessage + "\n" + location.getConfigFile());
                else
                    log.error(errorMessage + " in locationSet " + location.getResourceLocationSetId() + "\n" + location.getConfigFile());
            }
        }
        this.locations = locations;
        this.ids = null;
    }

    /**
     * An id that cannot be resolved leaves a null slot and logs the owner location and its config
     * file, plus its resource location set when it has one. Clearing ids last marks the object
     * frozen.
     */
    public void freeze(EntrySet<Location> locationEntrySet, Location location)
    {
        if (this == NONE)
            throw new IllegalStateException("this == NONE");
        if (ids == null)
            throw new IllegalStateException("Frozen");
        String[] ids = this.ids;
        Location[] locations = new Location[ids.length];
        for (int i = 0; i < ids.length; i++)
        {
            String id = ids[i];
            if (id == null)
                continue;
            Location locationRelation = locationEntrySet.get(id);
            locations[i] = locationRelation;
            if (locationRelation == null)
            {
                String errorMessage = "Cannot find related location " + id + " for relation " + this.locationRelations.get(i) + " defined for location " + location.getId();
                if (location.getResourceLocationSetId() == null)
                    log.error(errorMessage + "\n" + location.getConfigFile());
                else
                    log.error(errorMessage + " in locationSet " + location.getResourceLocationSetId() + "\n" + location.getConfigFile());
            }
        }
        this.locations = locations;
        this.ids = null;
    }

    /**
     * Works in both phases: it checks the id slot before freeze and the resolved slot after. An
     * index past the array, from a relation added after sizing, counts as not available.
     */
    public boolean isAvailable(LocationRelation relation)
    {
        Arguments.require.notNull(relation);
        if (this == NONE)
            return false;
        int relationIndex = relation.getIndex();
        String[] ids = this.ids;
        if (ids != null)
        {
            // After freeze, an id that could not be resolved also counts as not available, since
            // its slot holds null.
            if (relationIndex >= ids.length)
                return false;
            return ids[relationIndex] != null;
        }
        else
        {
            Location[] locations = this.locations;
            if (relationIndex >= locations.length)
                return false;
            return locations[relationIndex] != null;
        }
    }

    public Location get(LocationRelation relation)
    {
        Arguments.require.notNullAndNotSame(LocationRelation.NONE, relation);
        if (this == NONE)
            return null;
        Location[] locations = this.locations;
        if (locations == null)
            throw new IllegalStateException("first call freeze");
        int relationIndex = relation.getIndex();
        if (relationIndex >= locations.length)
            return null;
        return locations[relationIndex];
    }

    /**
     * Only valid before freeze; it returns null for a relation whose index lies past the array.
     */
    private String getUnfrozenLocationId(LocationRelation relation)
    {
        String[] ids = this.ids;
        int relationIndex = relation.getIndex();
        if (relationIndex >= ids.length)
            return null;
        return ids[relationIndex];
    }

    @Override
    public long getMemorySize()
    {
        // The shared sentinel is counted as zero for every owner.
        if (this == NONE)
            return 0;
        return clasz.getShallowMemorySize() +
            MemorySizeUtils.getShallowSizeOf(ids) +
            MemorySizeUtils.getShallowSizeOf(locations) +
            MemorySizeUtils.getShallowSizeOf(configFiles);
    }

    /**
     * Only an unfrozen object can be copied. The copy gets its own id and config file arrays, with
     * locations left null, so it can be filled and frozen on its own.
     */
    @Override
    public RelatedLocations clone()
    {
        if (this == NONE)
            return NONE;
        if (ids == null)
            throw new IllegalStateException("Frozen");
        return new RelatedLocations(locationRelations, Clasz.strings.copyOfArray(ids), null, ConfigFile.clasz.copyOfArray(configFiles));
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;

        // Compares the exact class, so no subclass instance is ever equal.
        if (obj.getClass() != RelatedLocations.class)
            return false;

        return equals((RelatedLocations)obj);
    }

    public boolean equals(RelatedLocations other)
    {
        if (this.ids != null)
            throw new IllegalStateException("!Frozen");
        if (other == this)
            return true;
        if (other == null)
            return false;
        // Compares the resolved arrays slot by slot, so arrays of different length are not equal
        // even when the extra slots are null.
        return Arrays.equals(this.locations, other.locations);
    }

    /**
     * Compares only the chosen relations, by reference, and treats a slot past either array as
     * null; other must be frozen too.
     */
    public boolean equals(RelatedLocations other, LocationRelation[] relevantRelations)
    {
        if (this.ids != null)
            throw new IllegalStateException("!Frozen");
        if (other == this)
            return true;
        if (other == null)
            return false;
        Location[] left = this.locations;
        Location[] right = other.locations;

        for (LocationRelation relation : relevantRelations)
        {
            int relationIndex = relation.getIndex();
            Location leftItem = relationIndex < left.length ? left[relationIndex] : null;
            Location rightItem = relationIndex < right.length ? right[relationIndex] : null;
            if (leftItem != rightItem)
                return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        if (this.ids != null)
            throw new IllegalStateException("!Frozen");
        return Arrays.hashCode(this.locations);
    }

    @Override
    public String toString()
    {
        if (this == NONE)
            return "NONE";
        List<String> result = new ArrayList<>();
        // Before freeze it prints relation=id pairs and after freeze relation=location pairs,
        // skipping empty slots.
        if (locations == null)
        {
            for (int i = 0; i < ids.length; i++)
            {
                if (ids[i] != null)
                    result.add(locationRelations.get(i) + "=" + ids[i]);
            }
            return TextUtils.join(result, ' ', '\0');
        }
        for (int i = 0; i < locations.length; i++)
        {
            Location location = locations[i];
            if (location != null)
            {
                String locationIdAndRelationType = locationRelations.get(i) + "=" + location;
                result.add(locationIdAndRelationType);
            }
        }
        return TextUtils.join(result, ' ', '\0');
    }

    /**
     * Checks whether every entry in relatedLocations[from, from + count) has the same related
     * location for the relation. The first entry decides the mode: frozen entries compare Location
     * references and unfrozen ones compare id text, so all entries in the range must be in the
     * same phase.
     */
    static boolean isRelationConstant(LocationRelation relation, RelatedLocations[] relatedLocations, int from, int count)
    {
        if (relation == LocationRelation.NONE)
            return true;

        if (count == 1)
            return true;

        RelatedLocations first = relatedLocations[from];
        if (first.locations != null)
        {
            Location current = first.get(relation);
            for (int i = from + 1, to = from + count; i < to; i++)
            {
                if (relatedLocations[i].get(relation) != current)
                    return false;
            }
        }
        else
        {
            String currentId = first.getUnfrozenLocationId(relation);
            for (int i = from + 1, to = from + count; i < to; i++)
            {
                if (!TextUtils.equals(relatedLocations[i].getUnfrozenLocationId(relation), currentId))
                    return false;
            }
        }
        return true;
    }

    public ConfigFile[] getConfigFiles()
    {
        // Deduplicates in first-seen order and skips null and ConfigFile.NONE; config files
        // survive freezing, so this works in both phases.
        Set<ConfigFile> uniqueConfigFiles = new LinkedHashSet<>(1);
        for (ConfigFile configFile : this.configFiles)
            if (configFile != null && configFile != ConfigFile.NONE)
                uniqueConfigFiles.add(configFile);
        return ConfigFile.clasz.newArrayFrom(uniqueConfigFiles);
    }

    /**
     * Both objects must be frozen. Each index whose locations differ by reference is added, with a
     * missing slot treated as null: for example, lengths 2 and 3 with a non-null third slot adds
     * index 2.
     */
    public void findChanged(RelatedLocations other, IntSet changed)
    {
        Location[] left = this.locations;
        Location[] right = other.locations;
        int length = Math.max(left.length, right.length);
        for (int i = 0; i < length; i++)
        {
            Location leftItem = i < left.length ? left[i] : null;
            Location rightItem = i < right.length ? right[i] : null;
            if (leftItem != rightItem)
                changed.add(i);
        }
    }
}
