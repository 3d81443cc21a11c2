package nl.ixvodex.util;

import java.util.LinkedHashSet;

/**
 * Set of ints, in the order they were added.
 */
public class IntSet {
    private final LinkedHashSet<Integer> set = new LinkedHashSet<>();

    /**
     * False when the set already held the value.
     */
    public boolean add(int value) {
        return set.add(value);
    }

    public int[] toArray() {
        int[] res = new int[set.size()];
        int i = 0;
        for (Integer value : set) res[i++] = value;
        return res;
    }
}
