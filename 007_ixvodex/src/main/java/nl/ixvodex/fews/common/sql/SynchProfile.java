/*
 * Holds a fixed list of channel filters that the constructor builds once and then exposes through
 * the UnmodifiableList read methods. A caller-supplied consumer is called with each table name and
 * appends filters to one shared list, which becomes the backing array. The constructor then checks
 * the filters for conflicting entries on the same table.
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
     * The consumer gets every table name with the same growing list, so the filters land in table
     * order; any E it throws leaves the constructor.
     */
    public <E extends Throwable> SynchProfile(final String id, final String description, final boolean forLocalDb,
                                              final BiConsumer<String, List<ChannelFilter>, E> entityTypeConsumer) throws E {
        this.id = id;
        this.description = description;
        ArrayList<ChannelFilter> list = new ArrayList<>();
        CollectionUtils.forEach(
                forLocalDb ? FewsSqlUtils.ALL_TABLES : FewsSqlUtils.SYNCHRONIZED_TABLES,
                entityType -> entityTypeConsumer.accept(entityType, list)
        );
        array = ChannelFilter.clasz.newArrayFrom(list);
        // a table with a filter for all synch levels (-1) must not also have filters for specific synch levels
        final HashSet<String> allSynchLevelTables = new HashSet<>();
        // Upper-casing makes table matching case-insensitive, so a -1 filter on "timeseries" plus
        // a level-5 filter on "TimeSeries" raise DuplicateException.
        forEachWhere(cf -> cf.getSynchLevel() == -1, cf -> allSynchLevelTables.add(cf.getTable().toUpperCase()));
        forEachWhere(cf -> cf.getSynchLevel() != -1 && allSynchLevelTables.contains(cf.getTable().toUpperCase()), cf -> {
            throw new DuplicateException(null, cf, null);
        });

        // Each (upper-cased table, synch level) pair goes through CollectionUtils.extend into one
        // shared set.
        HashSet<Box<String, Integer>> dup = new HashSet<>();
        for (final ChannelFilter cf : array) {
            CollectionUtils.extend(dup, new Box<>(cf.getTable().toUpperCase(), cf.getSynchLevel()));
        }
    }

    /**
     * Backs NONE only: null id and no filters.
     */
    private SynchProfile() {
        id = null;
        description = null;
        array = ChannelFilter.clasz.emptyArray();
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    @Override public int size() {
        return array.length;
    }

    @Override public ChannelFilter get(final int index) {
        return array[index];
    }

    /**
     * Matches by reference, not equals.
     */
    @Override public boolean contains(final ChannelFilter obj) {
        return ObjectArrayUtils.containsReference(array, obj);
    }

    @Override public String toString() {
        // NONE has a null id, so it gets a fixed label.
        if (this == NONE) return "NONE";
        return id;
    }
}
