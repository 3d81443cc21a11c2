/*
 * An unmodifiable list of ChannelFilter objects, filled by a consumer that receives each table
 * name from FewsSqlUtils.ALL_TABLES or SYNCHRONIZED_TABLES together with the shared filter list.
 * The public constructor rejects a profile in which a table has both an unlevelled filter (synch
 * level -1) and a levelled one. NONE is an empty profile whose toString is "NONE", and
 * forNewMaxAgeDeletedRows derives a new profile with only its DeletedRows filters replaced.
 */
package nl.ixvodex.fews.common.sql;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import nl.ixvodex.util.Box;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.function.BiConsumer;

public class SynchProfile implements UnmodifiableList<ChannelFilter> {
    public static final SynchProfile NONE = new SynchProfile();

    private final String id;
    private final String description;
    private final ChannelFilter[] array;

    /**
     * Any exception E from the consumer propagates. Table names are compared upper-cased: a "Foo"
     * filter with level -1 and a "FOO" filter with level 2 make the second check throw
     * DuplicateException for the levelled filter.
     */
    public <E extends Throwable> SynchProfile(String id, String description, boolean allTables, BiConsumer<String, List<ChannelFilter>, E> synchConsumer) throws E {
        this.id = id;
        this.description = description;
        ArrayList<ChannelFilter> synchs = new ArrayList<>();
        CollectionUtils.forEach(allTables ? FewsSqlUtils.ALL_TABLES : FewsSqlUtils.SYNCHRONIZED_TABLES, d -> synchConsumer.accept(d, synchs));
        array = ChannelFilter.clasz.newArrayFrom(synchs);
        HashSet<String> tables = new HashSet<>();

        forEachWhere(e -> e.getSynchLevel() == -1, e -> tables.add(e.getTable().toUpperCase()));
        forEachWhere(e -> e.getSynchLevel() != -1 && tables.contains(e.getTable().toUpperCase()), e -> {
            throw new DuplicateException(null, e, null);
        });
        HashSet<Box<String, Integer>> tableLevels = new HashSet<>();
        for (ChannelFilter f : array) {
            CollectionUtils.extend(tableLevels, new Box<>(f.getTable().toUpperCase(), f.getSynchLevel()));
        }
    }

    private SynchProfile(String id, String description, ChannelFilter[] array) {
        this.id = id;
        this.description = description;
        this.array = array;
    }

    private SynchProfile() {
        this.id = null;
        this.description = null;
        array = ChannelFilter.clasz.emptyArray();
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int size() {
        return array.length;
    }

    @Override
    public ChannelFilter get(int index) {
        return array[index];
    }

    @Override
    public boolean contains(ChannelFilter synch) {
        // Compares by reference, so an equal but distinct filter is not found.
        return ObjectArrayUtils.containsReference(array, synch);
    }

    /**
     * Copies the array so this profile is unchanged; filters other than DeletedRows, matched
     * ignoring case, are shared by reference with the new profile.
     */
    public SynchProfile forNewMaxAgeDeletedRows(long maxAge) {
        ChannelFilter[] newArray = ChannelFilter.clasz.copyOfArray(array);
        for (int i = 0; i < newArray.length; i++) {
            ChannelFilter filter = newArray[i];
            if (filter.getTable().equalsIgnoreCase("DeletedRows")) {
                newArray[i] = filter.forNewMaxAge(maxAge);
            }
        }
        return new SynchProfile(id, description, newArray);
    }

    @Override
    public String toString() {
        if (this == NONE)
            return "NONE";
        else
            return id;
    }
}
