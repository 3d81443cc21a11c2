/*
 * Holds threshold groups in an array that fixes their order and in a HashMap keyed by id for
 * lookups. The list and array constructors reject duplicate ids. Iteration walks the map, so its
 * order follows the HashMap, while get(int) and toString follow the array. The hash comes from the
 * map and is cached after first use. Equality compares the arrays element by element, in order.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import nl.ixvodex.util.MathUtils;

public final class ImmutableThresholdGroupList implements ThresholdGroupList {
    private final Map<String, ThresholdGroup> map;
    private final ThresholdGroup[] array;

    private transient int cachedHashCode = 0;
    
    public ImmutableThresholdGroupList(ThresholdGroup thresholdGroup) {
        if (thresholdGroup == null) throw new IllegalArgumentException("thresholdGroup == null");
        this.map = new HashMap<String, ThresholdGroup>(0);
        this.map.put(thresholdGroup.getId(), thresholdGroup);
        this.array = new ThresholdGroup[] {thresholdGroup};
    }

    public ImmutableThresholdGroupList(List<ThresholdGroup> thresholdGroups) {
        if (thresholdGroups == null) throw new IllegalArgumentException("thresholdGroups == null");
        this.array = thresholdGroups.toArray(new ThresholdGroup[thresholdGroups.size()]);
        // Sizing to ceil(n / 0.75) fits n entries under the default load factor. For example, 10
        // groups give capacity 14, which HashMap rounds to 16 with a resize threshold of 12, so
        // filling it needs no resize.
        this.map = new HashMap<String, ThresholdGroup>(MathUtils.ceil(thresholdGroups.size()/0.75));
        for (int i = 0, n = thresholdGroups.size(); i < n; i++) {
            ThresholdGroup thresholdGroup = thresholdGroups.get(i);
            ThresholdGroup o = map.put(thresholdGroup.getId(), thresholdGroup);
            // A second group with the same id fails the whole construction instead of silently
            // replacing the first.
            if (o != null) {
                throw new IllegalArgumentException("Duplicate ThresholdGroup found in argument thresholdGroups");
            }
        }
    }

    public ImmutableThresholdGroupList(ThresholdGroup[] thresholdGroups) {
        if (thresholdGroups == null) throw new IllegalArgumentException("thresholdGroups == null");
        // The given array is kept by reference, not copied.
        this.array = thresholdGroups;
        this.map = new HashMap<String, ThresholdGroup>(MathUtils.ceil(thresholdGroups.length/0.75));
        for (int i = 0; i < thresholdGroups.length; i++) {
            ThresholdGroup thresholdGroup = thresholdGroups[i];
            ThresholdGroup o = map.put(thresholdGroup.getId(), thresholdGroup);
            if (o != null) {
                throw new IllegalArgumentException("Duplicate ThresholdGroup found in argument thresholdGroups");
            }
        }
    }

    public ThresholdGroup get(String id) {
        return map.get(id);
    }

    public ThresholdGroup get(int index) {
        return array[index];
    }

    public Iterator<ThresholdGroup> iterator() {
        return map.values().iterator();
    }

    public int size() {
        return array.length;
    }

    public boolean isEmpty() {
        return array.length == 0;
    }

    public boolean contains(ThresholdGroup thresholdGroup) {
        return map.containsKey(thresholdGroup.getId());    
    }

    public boolean containsId(String id) {
        return map.containsKey(id);    
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (hashCode() != o.hashCode()) return false;
        if (ImmutableThresholdGroupList.class != o.getClass()) return false;
        return equals((ImmutableThresholdGroupList)o);
    }

    public boolean equals(ImmutableThresholdGroupList o) {
        if (this == o) return true;
        if (o == null) return false;
        if (this.hashCode() != o.hashCode()) return false;
        return Arrays.equals(this.array, o.array);
    }

    @Override
    public int hashCode() {
        int h = cachedHashCode;
        if (h != 0) return h;
        // A map's hash is the sum of its entry hashes, so it ignores order, while equals compares
        // the arrays in order.
        h = this.map.hashCode();
        // As with cachedHashCode, 0 marks "not computed", so a real 0 becomes 1.
        if (h == 0) h = 1;
        cachedHashCode = h;
        return h;
    }

    public ThresholdGroupList retainAll(ThresholdGroupList thresholdGroups) {
        List<ThresholdGroup> res = new ArrayList<ThresholdGroup>(size());
        for (int i = 0; i < array.length; i++) {
            ThresholdGroup loc = array[i];
            // Membership is decided by the argument's contains, so the result keeps this list's
            // order and holds only the groups the argument accepts.
            if (thresholdGroups.contains(loc)) res.add(loc);
        }
        // This list's ids are already unique, so the duplicate check in the constructor cannot
        // fail here.
        return new ImmutableThresholdGroupList(res.toArray(new ThresholdGroup[res.size()]));
    }

    public String toString() {
        StringBuilder s = new StringBuilder(100);
        if(array.length > 0) {
            for(int i = 0; i < array.length; i++) {
                ThresholdGroup thresholdGroup = array[i];
                // Every group, including the last, is followed by " ; ", and an empty list yields
                // an empty string.
                s.append(thresholdGroup.toString() + " ; " );
            }
        }
        return s.toString();
    }
}
