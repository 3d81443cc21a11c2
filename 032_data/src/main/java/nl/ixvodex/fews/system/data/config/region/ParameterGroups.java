/*
 * Holds a fixed set of initialised parameter groups both as an array, which serves size and index
 * lookups, and as a map keyed by id, which serves id lookups and contains. The array order follows
 * the iteration order of the given map's values. NONE is the shared empty instance, and isNone and
 * toString recognise it by identity.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Collections;
import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.UnmodifiableList;

/**
 * Parameter groups consist of a Map and an array Creates unmodifiable map
 * and constant time operation list
 */
@Immutable
public final class ParameterGroups implements UnmodifiableList<ParameterGroup>, None {
    /**
     * Because isNone compares identity, another ParameterGroups built from an empty map is not
     * treated as NONE.
     */
    public static final ParameterGroups NONE = new ParameterGroups();

    private final ParameterGroup[] array;
    private final Map<String, ParameterGroup> map;

    @NoneConstructor(ReferencesOtherNones.NO)
    private ParameterGroups() {
        this.array = ParameterGroup.clasz.emptyArray();
        this.map = Collections.emptyMap();
    }

    public ParameterGroups(Map<String, ParameterGroup> map) {
        // Index order for get(int) depends on the kind of map passed in, for example insertion
        // order for a LinkedHashMap.
        this.array = ParameterGroup.clasz.newArrayFrom(map.values());
        for (ParameterGroup parameterGroup : this.array) {
            // Construction fails at the first group that is not initialised, so every instance
            // holds only initialised groups.
            if (!parameterGroup.isInitialised())
                throw new IllegalArgumentException("!parameterGroup.isInitialised()");
        }
        this.map = ObjectUtils.unsafe((Map<String, ? extends ParameterGroup>) map);
    }

    @Override public int size() {
        return array.length;
    }

    @Override public boolean contains(ParameterGroup parameterGroup) {
        // The check is by id alone, so a different group object with the same id counts as
        // contained.
        return map.containsKey(parameterGroup.getId());
    }

    @Override public ParameterGroup get(int index) {
        return array[index];
    }

    /**
     * Returns null when no group has this id; a null id is rejected rather than looked up.
     */
    @Nullable public ParameterGroup get(String id) {
        Arguments.require.notNull(id);
        return map.get(id);
    }

    @Deprecated
    public ParameterGroup getParameterGroup(String id) {
        return this.get(id);
    }

    @Override public String toString() {
        if (this == NONE)
            return "NONE";
        return String.format("size=%d", array.length);
    }

    @Override public boolean isNone() {
        return this == NONE;
    }
}
