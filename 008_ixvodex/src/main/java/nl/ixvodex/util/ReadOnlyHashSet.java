/*
 * Stores non-null values beside a parallel array of their hash codes in ascending order. Each
 * lookup binary-searches the hash, then tests only the neighbouring entries that share it. The get
 * and getEqualValue methods differ only in how a candidate matches. The static sort merges several
 * sets into new sets of the same sizes in one global hash order, and getFirstIndex can search the
 * hash bounds of such sets.
 */
package nl.ixvodex.util;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.function.BiPredicate;
import java.util.function.ToIntFunction;

import javax.annotation.concurrent.Immutable;

@Immutable
public class ReadOnlyHashSet<V> implements MemorySizeProvider, UnmodifiableList<V>
{
    public static final Clasz<ReadOnlyHashSet> clasz = Clasz.get(ReadOnlyHashSet.class);

    /**
     * Ascending, with hashCodes[i] belonging to values[i]. Equal codes sit next to each other,
     * which the lookups' scans rely on.
     */
    private final int[] hashCodes;
    private final V[] values;

    public ReadOnlyHashSet(final V[] values)
    {
        this(values, Object::hashCode);
    }

    public ReadOnlyHashSet(final V[] values, ToIntFunction<V> hashFunction)
    {
        Arguments.require.notNull(values).notContainsNull(values).notNull(hashFunction);

        this.hashCodes = new int[values.length];
        for (int i = 0; i < hashCodes.length; i++)
            hashCodes[i] = hashFunction.applyAsInt(values[i]);
        // The binarySearch calls in the lookups need this order. The caller's array is stored, not
        // copied, so the set owns it from here on.
        SortUtils.sort(hashCodes, values);

        this.values = values;
    }

    /**
     * For arrays already aligned and in hash order, as sort builds them; nothing is checked here.
     */
    private ReadOnlyHashSet(final int[] elemHashCodes, final V[] values)
    {
        this.hashCodes = elemHashCodes;
        this.values = values;
    }

    /**
     * Hashes with Object.hashCode, so it only finds values in sets whose hash function agrees with
     * it, as the one-argument constructor's does. A null argument throws NullPointerException.
     */
    public boolean contains(final V value)
    {
        return get(value.hashCode(), value, Object::equals) != null;
    }

    /**
     * binarySearch may land on any of several equal codes, so the scan tests that entry, walks
     * down, then walks up while the code stays equal. For [3,5,5,5,9] and hash 5 landing at index
     * 2, it tests 2, 1 and 3, then stops at 4. Returns the first accepted value, or null.
     */
    public <K> V get(final int hashCode, final K key, final BiPredicate<V, K> valueMatches)
    {
        final int[] hashCodes = this.hashCodes;
        final int firstIndex = java.util.Arrays.binarySearch(hashCodes, hashCode);
        if (firstIndex < 0)
            return null;

        final Object[] values = this.values;
        Object value = values[firstIndex];
        if (valueMatches.test((V) value, key))
            return (V) value;

        for (int i = firstIndex - 1; i >= 0 && hashCodes[i] == hashCode; i--)
        {
            value = values[i];
            if (valueMatches.test((V) value, key))
                return (V) value;
        }
        for (int i = firstIndex + 1; i < hashCodes.length; i++)
        {
            if (hashCodes[i] != hashCode)
                return null;
            value = values[i];
            if (valueMatches.test((V) value, key))
                return (V) value;
        }
        return null;
    }

    /**
     * Same scan, but a candidate must satisfy both predicates, each taking the key first. The
     * second predicate is skipped when the first fails.
     */
    public <K1, K2> V get(final int hashCode, final K1 key1, final K2 key2, final BiPredicate<K1, V> value1Matches, final BiPredicate<K2, V> value2Matches)
    {
        final int[] hashCodes = this.hashCodes;
        final int firstIndex = java.util.Arrays.binarySearch(hashCodes, hashCode);
        if (firstIndex < 0)
            return null;

        final Object[] values = this.values;
        Object value = values[firstIndex];
        if (value1Matches.test(key1,  (V)value) && value2Matches.test(key2, (V)value))
            return (V) value;

        for (int i = firstIndex - 1; i >= 0 && hashCodes[i] == hashCode; i--)
        {
            value = values[i];
            if (value1Matches.test(key1,  (V)value) && value2Matches.test(key2, (V)value))
                return (V) value;
        }
        for (int i = firstIndex + 1; i < hashCodes.length; i++)
        {
            if (hashCodes[i] != hashCode)
                return null;
            value = values[i];
            if (value1Matches.test(key1,  (V)value) && value2Matches.test(key2, (V)value))
                return (V)value;
        }
        return null;
    }

    /**
     * Same scan, using the stored value's equals. It returns the stored instance, not the
     * argument.
     */
    public V getEqualValue(final int hashCode, final V value)
    {
        final int[] hashCodes = this.hashCodes;
        final int firstIndex = java.util.Arrays.binarySearch(hashCodes, hashCode);
        if (firstIndex < 0)
            return null;

        final Object[] values = this.values;
        Object thisValue = values[firstIndex];
        if (thisValue.equals(value))
            return (V) thisValue;

        for (int i = firstIndex - 1; i >= 0 && hashCodes[i] == hashCode; i--)
        {
            thisValue = values[i];
            if (thisValue.equals(value))
                return (V) thisValue;
        }
        for (int i = firstIndex + 1; i < hashCodes.length; i++)
        {
            if (hashCodes[i] != hashCode)
                return null;
            thisValue = values[i];
            if (thisValue.equals(value))
                return (V) thisValue;
        }
        return null;
    }

    /**
     * Differs from getMemorySize only in measuring values with getShallowSizeOf instead of sizeOf.
     */
    public long getShallowMemUsage()
    {
        return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(hashCodes) + MemorySizeUtils.getShallowSizeOf(values);
    }

    @Override
    public long getMemorySize()
    {
        return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(hashCodes) + MemorySizeUtils.sizeOf(values);
    }

    @Override
    public int size()
    {
        return values.length;
    }

    public V get(int i)
    {
        // Index order is hash order, not the order of the constructor's array.
        return values[i];
    }

    /**
     * A k-way merge: nexts holds each set's read position and nextHashes its next hash as a long,
     * with Long.MAX_VALUE marking an exhausted set because no int hash equals it. Output i has
     * input i's size and takes the next entries in global hash order, so A=[1,4,6] and B=[2,3]
     * become [1,2,3] and [4,6]. Each input must be non-empty, because hashCodes[0] is read.
     */
    public static <V> ReadOnlyHashSet<V>[] sort(ReadOnlyHashSet<V>[] hashSets)
    {
        Arguments.require.notNull(hashSets).notContainsNull(hashSets);
        if (hashSets.length <= 1)
            return hashSets;

        final ReadOnlyHashSet<V>[] sorted = new ReadOnlyHashSet[hashSets.length];

        final int[] nexts = new int[hashSets.length];
        final long[] nextHashes = new long[hashSets.length];
        final Class<?> arrayType = hashSets[0].values.getClass().getComponentType();

        for (int i = 0; i < hashSets.length; i++)
            nextHashes[i] = hashSets[i].hashCodes[0];

        // Ties go to the lowest set index, because indexOf returns the first match.
        long lowestHashCode = LongArrayUtils.min(nextHashes);
        long nextLowestHashCode = secondMin(nextHashes, lowestHashCode);
        int minIndexOfLowestHashCode = LongArrayUtils.indexOf(nextHashes, lowestHashCode);

        int nextIndex = nexts[minIndexOfLowestHashCode];
        ReadOnlyHashSet<V> hashSet = hashSets[minIndexOfLowestHashCode];
        V[] values = hashSet.values;
        int[] hashCodes = hashSet.hashCodes;

        // Read state outlives this loop, so one source set can feed two outputs, as A feeds both
        // in the example.
        for (int thisArrayIndex = 0; thisArrayIndex < hashSets.length; thisArrayIndex++)
        {
            final int thisArraySize = hashSets[thisArrayIndex].values.length;
            final V[] thisValues = (V[]) Array.newInstance(arrayType, thisArraySize);
            final int[] thisHashCodes = Clasz.ints.newArray(thisArraySize);
            for (int j = 0; j < thisValues.length; j++)
            {
                assert lowestHashCode != Long.MAX_VALUE;
                thisHashCodes[j] = (int) lowestHashCode;
                thisValues[j] = values[nextIndex++];
                if (nextIndex == values.length)
                    nextHashes[minIndexOfLowestHashCode] = Long.MAX_VALUE;
                else
                {
                    lowestHashCode = hashCodes[nextIndex];
                    // Keep reading the current set while its next hash does not exceed the others'
                    // smallest. In the example, B's 3 is taken right after 2 because 3 is below
                    // A's 4.
                    if (lowestHashCode <= nextLowestHashCode)
                        continue;

                    nextHashes[minIndexOfLowestHashCode] = lowestHashCode;
                    nexts[minIndexOfLowestHashCode] = nextIndex;
                }

                // Switch to the set holding the other smallest hash. nextLowestHashCode is
                // Long.MAX_VALUE here only after the final entry, since otherwise the continue
                // above keeps reading the current set.
                if (nextLowestHashCode != Long.MAX_VALUE)
                {
                    assert LongArrayUtils.min(nextHashes) == nextLowestHashCode;
                    lowestHashCode = nextLowestHashCode;
                    nextLowestHashCode = secondMin(nextHashes, lowestHashCode);
                }

                minIndexOfLowestHashCode = LongArrayUtils.indexOf(nextHashes, lowestHashCode);
                if (minIndexOfLowestHashCode == -1)
                {
                    assert thisArrayIndex == hashSets.length - 1;
                    assert j == thisValues.length - 1;
                    assert LongArrayUtils.count(nextHashes, Long.MAX_VALUE) == nextHashes.length;
                }
                else
                {
                    nextIndex = nexts[minIndexOfLowestHashCode];
                    hashSet = hashSets[minIndexOfLowestHashCode];
                    values = hashSet.values;
                    hashCodes = hashSet.hashCodes;

                    if (nextIndex == values.length)
                    {
                        assert false;

                        nextHashes[minIndexOfLowestHashCode] = Long.MAX_VALUE;
                        lowestHashCode = LongArrayUtils.min(nextHashes);
                        if (lowestHashCode == Long.MAX_VALUE)
                            break;
                        nextLowestHashCode = secondMin(nextHashes, lowestHashCode);
                        minIndexOfLowestHashCode = LongArrayUtils.indexOf(nextHashes, lowestHashCode);
                        nextIndex = nexts[minIndexOfLowestHashCode];
                        hashSet = hashSets[minIndexOfLowestHashCode];
                        values = hashSet.values;
                        hashCodes = hashSet.hashCodes;
                    }
                }
            }
            sorted[thisArrayIndex] = new ReadOnlyHashSet<>(thisHashCodes, thisValues);
        }
        assert nextLowestHashCode == Long.MAX_VALUE;
        return sorted;
    }

    /**
     * Returns minValue again when it occurs twice, which keeps the merge on a tied hash; otherwise
     * it returns the smallest other value, or Long.MAX_VALUE. [4,2,2] with min 2 gives 2; [4,2,9]
     * gives 4.
     */
    private static long secondMin(final long[] arr, final long minValue)
    {
        boolean minAdded = false;
        long nextLowestValue = Long.MAX_VALUE;
        for (long v : arr)
        {
            if (v == minValue)
            { // First occurrence of the min value is skipped
                if (!minAdded)
                {
                    minAdded = true;
                    continue;
                }
                return minValue;
            }
            else if (v <= nextLowestValue)
                nextLowestValue = v;
        }
        return nextLowestValue;
    }

    /**
     * Reads the sorted array's first entry, so an empty set throws.
     */
    public int getMinHashCode()
    {
        return hashCodes[0];
    }

    public int getMaxHashCode()
    {
        return hashCodes[hashCodes.length - 1];
    }

    /**
     * Finds the first range that may hold key, reading keys as ascending range starts and maxKeys
     * as range ends; returns -1 when key is below every start. A miss lands on the last start
     * below key. The loop then steps back while the previous range still reaches key, since equal
     * hashes can span two ranges. With keys [1,4,4,9] and maxKeys [3,4,8,12], key 4 gives 1 and
     * key 6 gives 2.
     */
    public static int getFirstIndex(int[] keys, int[] maxKeys, int key)
    {
        int keyIndex = Arrays.binarySearch(keys, key);
        int firstIndex = keyIndex >= 0 ? keyIndex : -(keyIndex + 1) - 1;
        if (firstIndex == -1)
            return firstIndex;
        while (firstIndex > 0 && key <= maxKeys[firstIndex - 1])
            firstIndex--;
        return firstIndex;
    }
}
