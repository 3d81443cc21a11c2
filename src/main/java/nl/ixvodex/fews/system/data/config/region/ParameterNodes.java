/*
 * Immutable list of parameter nodes, ordered as given and indexed by node id, mirroring
 * `Parameters`. Lookup by id goes through a `LinkedHashMap`; index access, `size` and `forEach`
 * use the array. `contains(Parameter)` recurses through each node's subtree, which is how
 * `ParameterNode.containsParameter` reaches every depth of the tree. Hash codes are computed once
 * from the array and cached.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ParameterNodes {
    public static final ParameterNodes NONE = new ParameterNodes();
    private final Map<String, ParameterNode> map;
    private final ParameterNode[] array;
    /**
     * Zero means "not computed yet"; `hashCode` stores 1 instead of a real 0.
     */
    private transient int cachedHashCode = 0;

    private ParameterNodes() {
        map = Collections.emptyMap();
        array = new ParameterNode[0];
    }

    /**
     * NONE for no nodes.
     */
    public static ParameterNodes createParameterNodes(final ParameterNode[] parameterNodes) {
        // An empty array yields the shared `NONE` instance rather than a new object; a null array
        // fails on `length` before reaching the constructor check.
        if (parameterNodes.length == 0) return NONE;
        return new ParameterNodes(parameterNodes);
    }

    public ParameterNodes(final ParameterNode[] parameterNodes) {
        if (parameterNodes == null) {throw new IllegalArgumentException("ParameterNodes == null"); }
        map = new LinkedHashMap<String, ParameterNode>(parameterNodes.length);
        // The caller's array is kept without copying. A repeated node id keeps both entries in the
        // array, while the map keeps the later one.
        array = parameterNodes;
        for (int i = 0; i < parameterNodes.length; i++) {
            final ParameterNode parameterNode = parameterNodes[i];
            map.put(parameterNode.getId(), parameterNode);
        }
    }

    /**
     * Despite the argument name, this looks up a node id, not a parameter id.
     */
    public boolean containsId(String parameterId) {
        if (parameterId == null) {throw new IllegalArgumentException("parameterId == null"); }
        return map.containsKey(parameterId);
    }

    public int size() { return array.length; }
    public boolean isEmpty() { return array.length == 0; }
    public ParameterNode get(int index){return array[index];}

    /**
     * Visits the nodes in array order; an exception of the action ends the visit (the action
     * may throw, as the node tables' writers need).
     */
    public <E extends Throwable> void forEach(final nl.ixvodex.util.function.Consumer<? super ParameterNode, E> action) throws E {
        for (final ParameterNode node : array) action.accept(node);
    }
    public ParameterNode get(String id) {
        if (id == null) {throw new NullPointerException("argument id"); }
        return map.get(id);
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Hash codes are compared before the class check and the element comparison, to reject
        // most unequal objects cheaply.
        if (hashCode() != o.hashCode()) return false;
        if (ParameterNodes.class != o.getClass()) return false;
        return equals((ParameterNodes) o);
    }

    public boolean equals(ParameterNodes o) {
        if (this == o) return true;
        if (o == null) return false;
        if (hashCode() != o.hashCode()) return false;
        // Element-wise and order-sensitive: the same nodes in another order are unequal.
        return Arrays.equals(array, o.array);
    }

    public int hashCode() {
        int h = cachedHashCode;
        if (h != 0) return h;
        h = Arrays.hashCode(array);
        // A real hash of 0 becomes 1 so that the cache field can tell "computed" from "unset".
        if (h == 0) h = 1;
        cachedHashCode = h;
        return h;
    }

    /**
     * Checks direct children only, by node id.
     */
    public boolean contains(final ParameterNode parameterNode) { return map.containsKey(parameterNode.getId()); }

    /**
     * Depth-first search: returns true at the first child whose subtree holds a parameter with the
     * same id. Cost grows with the size of the whole subtree.
     */
    public boolean contains(final Parameter parameter) {
        for (int i = 0; i < array.length; i++)
            if (array[i].containsParameter(parameter)) return true;
        return false;
    }

    public String toString() {
        StringBuilder s = new StringBuilder(100);
        if (array.length > 0)
            for (int i = 0; i < array.length; i++) {
                ParameterNode parameterNode = array[i];
                s.append(parameterNode + " ; ");
            }
        return s.toString();
    }
}
