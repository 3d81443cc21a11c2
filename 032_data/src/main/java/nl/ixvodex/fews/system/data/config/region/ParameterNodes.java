/*
 * Holds a fixed, ordered list of parameter nodes and indexes it by node id. The factory returns
 * the shared NONE instance for an empty array. Otherwise it builds two structures. The array keeps
 * the given order and serves index access, equality and hashing. A LinkedHashMap from id to node
 * serves id lookup and contains(ParameterNode). contains(Parameter) instead asks each node in
 * turn, so it searches the nodes' whole subtrees.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CachedHashCode;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableList;

@Immutable
public final class ParameterNodes extends CachedHashCode<ParameterNodes> implements UnmodifiableList<ParameterNode>, MemorySizeProvider, None {

    public static final Clasz<ParameterNodes> clasz = Clasz.get(ParameterNodes.class);

    public static final ParameterNodes NONE = new ParameterNodes();
    /**
     * Derived from array in the constructor with the same order. fastEquals does not compare it,
     * because the array already determines it.
     */
    private final Map<String, ParameterNode> map;
    private final ParameterNode[] array;

    @NoneConstructor(ReferencesOtherNones.NO)
    private ParameterNodes() {
        map = Collections.emptyMap();
        array = Clasz.get(ParameterNode.class).emptyArray();
    }

    public static ParameterNodes createParameterNodes(ParameterNode[] parameterNodes) {
        Arguments.require.notNull(parameterNodes);
        if (parameterNodes.length == 0) {
            return NONE;
        }
        return new ParameterNodes(parameterNodes);
    }

    private ParameterNodes(ParameterNode[] parameterNodes) {
        map = new LinkedHashMap<>(parameterNodes.length);
        array = ObjectUtils.unsafe(parameterNodes);
        for (ParameterNode parameterNode : parameterNodes) {
            // Uses extend rather than put; ParameterNode's factory catches DuplicateException
            // around the same helper, so a repeated id is not silently merged into one map entry.
            CollectionUtils.extend(map, parameterNode.getId(), parameterNode);
        }
    }

    @Override
    public int size() {
        if (this == NONE) {
            return 0;
        }
        return array.length;
    }

    @Override
    public ParameterNode get(int i) {
        return array[i];
    }

    @Nullable
    public ParameterNode get(String id) {
        Arguments.require.notNull(id);
        return map.get(id);
    }

    @Override
    public boolean fastEquals(@Nullable ParameterNodes other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        // The cached hash is a cheap early reject. Only equal hashes fall through to the
        // element-by-element array comparison.
        if (this.hashCode() != other.hashCode()) {
            return false;
        }
        return Arrays.equals(array, other.array);
    }

    @Override
    protected int calculateHashCode() {
        return Arrays.hashCode(array);
    }

    @Override
    public boolean contains(ParameterNode parameterNode) {
        // Matches by id only, so a different node object with the same id also counts as
        // contained.
        return map.containsKey(parameterNode.getId());
    }

    public boolean contains(Parameter parameter) {
        // Each node also searches its own child nodes, so this is a depth-first search of every
        // subtree, stopping at the first hit.
        for (ParameterNode parameterNode : array) {
            if (parameterNode.containsParameter(parameter)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        if (this == NONE) {
            return "NONE";
        }
        return TextUtils.join(array, " , ");
    }

    @Override
    public long getMemorySize() {
        // Shared instances are counted once. The map is sized only shallowly because its values
        // are the same nodes held in array.
        if (MemorySizeUtils.isAlreadyCounted(this)) {
            return 0;
        }
        return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(array) + MemorySizeUtils.getShallowSizeOf(map);
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }
}
