/*
 * Holds module instance descriptors in the order given and builds, in the constructor, a HashMap
 * from id to descriptor for the id-based lookups. Every entry must be non-null and have a distinct
 * id. isSet returns false, and id, name and description are null.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ModuleInstanceSelection implements ModuleInstanceList {

    private final ModuleInstanceDescriptor[] array;
    private final Map map;

    public ModuleInstanceSelection(final ModuleInstanceDescriptor item) {
        this(new ModuleInstanceDescriptor[]{item});
    }

    public ModuleInstanceSelection(final ModuleInstanceDescriptor[] moduleInstanceDescriptors) {
        if (moduleInstanceDescriptors == null) throw new NullPointerException("argument moduleInstanceDescriptors");
        // The caller's array is stored directly, without a copy.
        array = moduleInstanceDescriptors;
        map = new HashMap(moduleInstanceDescriptors.length);
        for (int i = 0; i < moduleInstanceDescriptors.length; i++) {
            ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceDescriptors[i];
            if (moduleInstanceDescriptor == null) throw new IllegalArgumentException("moduleInstanceDescriptors[" + i + "] == null");
            // put returns any earlier entry under the same id, so a non-null result means a
            // duplicate id; two distinct descriptors that share an id are rejected.
            final Object o = map.put(moduleInstanceDescriptor.getId(), moduleInstanceDescriptor);
            if (o != null) throw new IllegalArgumentException("no duplicate items in moduleInstanceDescriptors allowed:" + moduleInstanceDescriptor);
        }
    }

    public int size() {
        return array.length;
    }

    public ModuleInstanceDescriptor get(final int index) {
        return array[index];
    }

    public ModuleInstanceDescriptor get(final String id) {
        return (ModuleInstanceDescriptor) map.get(id);
    }

    public boolean contains(final ModuleInstanceDescriptor moduleInstanceDescriptor) {
        // Membership is by id only, so a different descriptor with the same id counts as
        // contained; a null argument fails when getId is called on it.
        return map.containsKey(moduleInstanceDescriptor.getId());
    }

    public boolean containsId(final String id) {
        return map.containsKey(id);
    }

    public boolean isSet() {
        return false;
    }

    public String getId() {
        return null;
    }

    public String getName() {
        return null;
    }

    public String getDescription() {
        return null;
    }

    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof ModuleInstanceSelection)) return false;

        final ModuleInstanceSelection moduleInstanceSelection = (ModuleInstanceSelection) o;

        // Compares element by element in order, so the same descriptors in a different order are
        // not equal.
        if (!Arrays.equals(array, moduleInstanceSelection.array)) return false;

        return true;
    }

    public int hashCode() {
        // an empty selection has no first item to hash
        if (array.length == 0) return 0;
        // Only the first item is hashed; equal arrays have equal first items, so this agrees with
        // equals.
        return array[0].hashCode();
    }

    /**
     * Built on the first toString call and reused afterwards.
     */
    private String toString = null;
    public String toString() {
        if (toString == null) {
            // At most five items are shown, joined by ';'; a list of seven items shows only its
            // first five.
            final int n = Math.min(size(), 5);
            final StringBuffer res = new StringBuffer(size() * 10);
            for (int i = 0; i < n; i++) {
                if (i > 0) res.append(";");
                res.append(array[i]);
            }
            toString = res.toString();
        }
        return toString;
    }

}
