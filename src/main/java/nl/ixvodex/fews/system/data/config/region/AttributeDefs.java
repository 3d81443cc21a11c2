/*
 * Keeps the attribute definitions of one region, reachable by id through a concurrent entry set
 * and by index through a sparse array. New definitions are added only by addIfAbsent, which locks
 * the registry and assigns each one the current list length as its index, so indices run from 0 to
 * size minus one without gaps. A static reference to the registry read last lets toArray serve
 * callers without a registry at hand. A version number caches the last applied set of
 * modifier-capable ids; each addition resets it so the next update recomputes.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Set;

import javax.annotation.Nullable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.AtomicSparseArray;
import nl.ixvodex.util.ConcurrentEntrySet;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.function.IntConsumer;

public final class AttributeDefs {
    private final ConcurrentEntrySet<AttributeDef> map = new ConcurrentEntrySet<>(AttributeDef.clasz);
    private final AtomicSparseArray<AttributeDef> list = AttributeDef.clasz.newAtomicSparseArray(10);
    /**
     * -1 means the availability flags must be recomputed; addIfAbsent resets it to -1 after each
     * new definition.
     */
    private volatile int modifiersVersion = -1;

    /**
     * The definitions of the region config read last (set by RegionConfig), for the callers that
     * take the region's definitions statically.
     */
    private static volatile AttributeDefs lastInstance = null;

    static void setLastInstance(AttributeDefs attributeDefs) {
        lastInstance = attributeDefs;
    }

    /**
     * All definitions of the region config read last, in index order; empty before one is read.
     */
    public static AttributeDef[] toArray() {
        // The static field is read once into a local, so the size and all reads use the same
        // registry even if another one is set meanwhile.
        final AttributeDefs attributeDefs = lastInstance;
        if (attributeDefs == null) return AttributeDef.EMPTY_ARRAY;
        final AttributeDef[] res = new AttributeDef[attributeDefs.size()];
        for (int i = 0; i < res.length; i++) res[i] = attributeDefs.get(i);
        return res;
    }

    public int size() {
        return list.length();
    }

    
    public AttributeDef get(int index) {
        // Indices must lie between 0 and size minus one; on an empty registry that range is empty,
        // so every index is rejected.
        Arguments.require.inRange(0, list.length() - 1, index);
        AttributeDef attributeDef = list.get(index);
        assert attributeDef != null;
        return attributeDef;
    }

    
    public @Nullable AttributeDef get(String id) {
        Arguments.require.notNull(id);
        return map.get(id);
    }

    public AttributeDef addIfAbsent(String id, AttributeDef.Type type) {
        // Uses an empty description and the id as the name, which the AttributeDef constructor
        // then stores as the interned id.
        return addIfAbsent(id, type, "", id);
    }

    public AttributeDef addIfAbsent(String id, AttributeDef.Type type, String description, String name) {
        Arguments.require.notNullAndNotEmpty(id).notNull(type).notNull(description).notNullAndNotEmpty(name);
        // Lock-free fast path: an existing definition is returned as long as its type matches; a
        // different type is an illegal state.
        @Nullable AttributeDef attributeDef = map.get(id);
        if (attributeDef != null) {
            ExceptionUtils.illegalStateWhen(
                    attributeDef.getType() != type,
                    "Attribute %s already assigned to %s", id, attributeDef.getType());
            return attributeDef;
        }
        // The map is checked again under the lock because another thread may have added the same
        // id since the unlocked lookup.
        synchronized (this) {
            attributeDef = map.get(id);
            if (attributeDef != null) {
                ExceptionUtils.illegalStateWhen(
                        attributeDef.getType() != type,
                        "Attribute %s already assigned to %s", id, attributeDef.getType());
                return attributeDef;
            }
            // The index is the list length before the add, so the new definition sits at that
            // index; it enters the list before the map, so a definition found by id already has
            // its index filled.
            AttributeDef newDef = new AttributeDef(id, list.length(), type, description, name, false, this);
            list.add(newDef);
            map.extend(newDef);
            modifiersVersion = -1;
            return newDef;
        }
    }

    @Override
    public String toString() {
        return String.format("size %d", size());
    }

    public AttributeDef[] getDefsFromIndices(IntSet attributeDefIndices) {
        ArrayBuilder<AttributeDef> builder = AttributeDef.clasz.newArrayBuilder();
        // Results follow the iteration order of the IntSet; every index in it must be valid for
        // get(int).
        attributeDefIndices.forEach((IntConsumer) i -> builder.add(get(i)));
        return builder.build();
    }

    public void updateModifiersAvailable(final int version, final Set<String> availableSet) {
        // Double-checked on the version: a version already applied returns at once, both before
        // and after taking the lock.
        if (modifiersVersion == version) return;
        synchronized (this) {
            if (modifiersVersion == version) return;

            final IntSet availableSet0 = new IntSet();
            // The set holds ids; ids with no definition here are ignored.
            availableSet.forEach(name -> {
                AttributeDef def = get(name);
                if (def != null) availableSet0.add(def.getIndex());
            });
            // Every definition is updated, so ones left out of the set are set back to
            // unavailable.
            list.forEachNonNull(element -> { AttributeDef def = element; def.setModifierAvailable(availableSet0.contains(def.getIndex())); });
            modifiersVersion = version;
        }
    }
}
