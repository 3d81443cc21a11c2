/*
 * Holds a fixed set of non-null values in an array ordered by hash code, next to a parallel int
 * array of those hash codes. A lookup binary-searches the hash, then tests equality on the hit and
 * on the run of equal hashes on both sides of it. Sets are built from a value array and a hash
 * function, or by concatenating several sets and re-sorting. A static lookup tries an array of
 * sets in turn. sort redistributes the entries of several sets so that, in array order, they cover
 * ascending hash ranges while each keeps its size, and getFirstIndex then finds the first set
 * whose range can hold a hash.
 */
package nl.ixvodex.util;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.function.BiPredicate;
import java.util.function.ToIntFunction;

import javax.annotation.concurrent.Immutable;

@Immutable
public class ReadOnlyHashSet<V> implements MemorySizeProvider, UnmodifiableList<V> {
	/**
	 * Used by the memory-size methods for the shallow size of an instance; the lambda creates
	 * arrays of this type.
	 */
	public static final Clasz<ReadOnlyHashSet> clasz = Clasz.get(size -> new ReadOnlyHashSet[size]);

	/**
	 * Kept ascending, and hashCodes[i] is always the hash of values[i]; every lookup depends on
	 * both rules.
	 */
	private final int hashCodes[];
	/**
	 * Holds no nulls, which lets the lookups use null to mean "not found".
	 */
	private final V values[];

	public ReadOnlyHashSet(V[] values) {
		this(values, Object::hashCode);
	}

	public ReadOnlyHashSet(V[] values, ToIntFunction<V> getHashCode) {
		// Null elements are rejected here because get returns null for a miss.
		Arguments.require.notNull(values).notContainsNull(values).notNull(getHashCode);

		hashCodes = new int[values.length];
		for (int i = 0; i < hashCodes.length; i++)
			hashCodes[i] = getHashCode.applyAsInt(values[i]);
		// The lookups below need this call to leave hashCodes ascending with values reordered
		// alongside. The caller's array is kept as the backing array without a copy, so the caller
		// must not change it afterwards.
		SortUtils.sort(hashCodes, values);

		this.values = values;
	}

	@SuppressWarnings("unchecked")
	public ReadOnlyHashSet(ReadOnlyHashSet[] hashSets) {
		Arguments.require.notNull(hashSets).notContainsNull(hashSets);

		final int totalSize = getTotalSize(hashSets);
		// Backed by a plain Object[] whatever the element type of the input sets. Equal values
		// from different sets are all kept, not merged.
		this.values = (V[]) new Object[totalSize];
		this.hashCodes = new int[totalSize];
		int position = 0;
		for (ReadOnlyHashSet hashSet : hashSets) {
			final int length = hashSet.values.length;
			// Stored hash codes are copied rather than recomputed, so each input set's hash
			// function carries over.
			ObjectArrayUtils.arraycopy(hashSet.values, 0, values, position, length);
			IntArrayUtils.arraycopy(hashSet.hashCodes, 0, this.hashCodes, position, length);
			position += length;
		}

		// Re-sorting is needed because only each input set was ordered, not the concatenation.
		SortUtils.sort(this.hashCodes, values);
	}

	private static int getTotalSize(ReadOnlyHashSet[] sets) {
		int size = 0;
		for (ReadOnlyHashSet set : sets)
			size += set.values.length;
		return size;
	}

	@Override public boolean contains(V value) {
		// Hashes with value.hashCode(), so for a set built with another hash function only values
		// whose two hashes agree can be found.
		return get(value.hashCode(), value, Object::equals) != null;
	}

	/**
	 * Sets are tried in array order and the first match wins, so when sets overlap the earlier set
	 * shadows the later ones.
	 */
	public static <K, V> V get(ReadOnlyHashSet<V>[] hashSets, int hashCode, K key, BiPredicate<V, K> equals) {
		for (ReadOnlyHashSet<V> hashSet : hashSets) {
			final V value = hashSet.get(hashCode, key, equals);
			if (value != null)
				return value;
		}
		return null;
	}

	public <K> V get(int hashCode, K key, BiPredicate<V, K> equals) {
		final int[] hashCodes = this.hashCodes;
		// With duplicate hashes, binarySearch may land on any entry of the run, which is why both
		// directions are scanned below.
		final int result = Arrays.binarySearch(hashCodes, hashCode);
		if (result < 0)
			return null;

		final V[] values = this.values;

		if (equals.test(values[result], key))
			return values[result];

		// entries with the same hash code are adjacent, search both directions
		for (int i = result - 1; i >= 0 && hashCodes[i] == hashCode; i--)
			if (equals.test(values[i], key))
				return values[i];

		for (int i = result + 1; i < hashCodes.length; i++) {
			if (hashCodes[i] != hashCode)
				break;
			if (equals.test(values[i], key))
				return values[i];
		}

		return null;
	}

	/**
	 * The keys come first in each predicate here, unlike the single-key get, where the stored
	 * value comes first.
	 */
	public <K1, K2> V get(int hashCode, K1 key1, K2 key2, BiPredicate<K1, V> equals1, BiPredicate<K2, V> equals2) {
		final int[] hashCodes = this.hashCodes;
		final int result = Arrays.binarySearch(hashCodes, hashCode);
		if (result < 0)
			return null;

		final V[] values = this.values;

		if (equals1.test(key1, values[result]) && equals2.test(key2, values[result]))
			return values[result];

		for (int i = result - 1; i >= 0 && hashCodes[i] == hashCode; i--)
			if (equals1.test(key1, values[i]) && equals2.test(key2, values[i]))
				return values[i];

		for (int i = result + 1; i < hashCodes.length; i++) {
			if (hashCodes[i] != hashCode)
				break;
			if (equals1.test(key1, values[i]) && equals2.test(key2, values[i]))
				return values[i];
		}

		return null;
	}

	public V getEqualValue(int hashCode, V value) {
		final int[] hashCodes = this.hashCodes;
		final int result = Arrays.binarySearch(hashCodes, hashCode);
		if (result < 0)
			return null;

		final V[] values = this.values;

		// Same search as get, using the stored value's equals method.
		if (values[result].equals(value))
			return values[result];

		for (int i = result - 1; i >= 0 && hashCodes[i] == hashCode; i--)
			if (values[i].equals(value))
				return values[i];

		for (int i = result + 1; i < hashCodes.length; i++) {
			if (hashCodes[i] != hashCode)
				break;
			if (values[i].equals(value))
				return values[i];
		}

		return null;
	}

	public String getEqualValue(int hashCode, String value) {
		final int[] hashCodes = this.hashCodes;
		final int result = Arrays.binarySearch(hashCodes, hashCode);
		if (result < 0)
			return null;

		// The cast succeeds only if the backing array was created as a String[].
		final String[] values = (String[])this.values;

		if (values[result].equals(value))
			return values[result];

		for (int i = result - 1; i >= 0 && hashCodes[i] == hashCode; i--)
			if (TextUtils.equals(values[i], value))
				return values[i];

		for (int i = result + 1; i < hashCodes.length; i++) {
			if (hashCodes[i] != hashCode)
				break;
			if (values[i].equals(value))
				return values[i];
		}

		return null;
	}

	/**
	 * Differs from getMemorySize only in measuring values with getShallowSizeOf instead of sizeOf.
	 */
	public long getShallowMemUsage() {
		return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(hashCodes) + MemorySizeUtils.getShallowSizeOf(values);
	}

	@Override public long getMemorySize() {
		return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(hashCodes) + MemorySizeUtils.sizeOf(values);
	}

	@Override public int size() {
		return values.length;
	}

	/**
	 * Indices follow hash order, not the order the values were given in.
	 */
	@Override public V get(int index) {
		return values[index];
	}

    // (used by ConcurrentExtendOnlyHashSet): sets from arrays already in
    // hash order, merging sets in hash order, the hash range of a set and the first set whose range
    // can hold a hash
    private ReadOnlyHashSet(final int[] elemHashCodes, final V[] values)
    {
        // Both arrays are adopted as they are; sort supplies them already ascending and aligned.
        this.hashCodes = elemHashCodes;
        this.values = values;
    }

    public static <V> ReadOnlyHashSet<V>[] sort(ReadOnlyHashSet<V>[] hashSets)
    {
        // Every set must be non-empty, since the first hash code of each is read below.
        Arguments.require.notNull(hashSets).notContainsNull(hashSets);
        if (hashSets.length <= 1)
            return hashSets;

        final ReadOnlyHashSet<V>[] sorted = new ReadOnlyHashSet[hashSets.length];

        final int[] nexts = new int[hashSets.length];
        // Stored as long so that Long.MAX_VALUE can mark an exhausted set; no int hash can reach
        // it.
        final long[] nextHashes = new long[hashSets.length];
        final Class<?> arrayType = hashSets[0].values.getClass().getComponentType();

        for (int i = 0; i < hashSets.length; i++)
            nextHashes[i] = hashSets[i].hashCodes[0];

        long lowestHashCode = LongArrayUtils.min(nextHashes);
        // Equals lowestHashCode when two sets share the lowest head, so the current set is left as
        // soon as it reaches a shared hash.
        long nextLowestHashCode = secondMin(nextHashes, lowestHashCode);
        int minIndexOfLowestHashCode = LongArrayUtils.indexOf(nextHashes, lowestHashCode);

        int nextIndex = nexts[minIndexOfLowestHashCode];
        ReadOnlyHashSet<V> hashSet = hashSets[minIndexOfLowestHashCode];
        V[] values = hashSet.values;
        int[] hashCodes = hashSet.hashCodes;

        // Output set k gets as many entries as input set k, filled with the next smallest entries
        // of all inputs together.
        for (int thisArrayIndex = 0; thisArrayIndex < hashSets.length; thisArrayIndex++)
        {
            final int thisArraySize = hashSets[thisArrayIndex].values.length;
            final V[] thisValues = (V[]) Array.newInstance(arrayType, thisArraySize);
            // nexts is updated only when the current set is left; while it stays current, its
            // position lives in nextIndex.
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
                    // Still no larger than any other head, so the same set keeps supplying entries
                    // without searching again.
                    if (lowestHashCode <= nextLowestHashCode)
                        continue;

                    nextHashes[minIndexOfLowestHashCode] = lowestHashCode;
                    nexts[minIndexOfLowestHashCode] = nextIndex;
                }

                if (nextLowestHashCode != Long.MAX_VALUE)
                {
                    assert LongArrayUtils.min(nextHashes) == nextLowestHashCode;
                    lowestHashCode = nextLowestHashCode;
                    nextLowestHashCode = secondMin(nextHashes, lowestHashCode);
                }

                // Returns -1 only once every head is Long.MAX_VALUE, which is the last entry of
                // the last output set.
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
     * Returns minValue itself if it appears more than once. For example, for {3, 7, 3} and min 3
     * it returns 3, and for {3, 7, 5} it returns 5.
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

    public int getMinHashCode()
    {
        // Reads the first entry, so an empty set throws ArrayIndexOutOfBoundsException.
        return hashCodes[0];
    }

    public int getMaxHashCode()
    {
        return hashCodes[hashCodes.length - 1];
    }

    /**
     * keys holds the minimum and maxKeys the maximum hash of each range, in ascending key order.
     * For keys [0,10,20], maxKeys [9,20,30] and key 20, the search hits index 2, the walk back
     * reaches 1 because maxKeys[1] is 20, and it stops because maxKeys[0] is 9.
     */
    public static int getFirstIndex(int[] keys, int[] maxKeys, int key)
    {
        int keyIndex = Arrays.binarySearch(keys, key);
        // When the key is absent, this is the index of the last key below it, or -1 when every key
        // is greater.
        int firstIndex = keyIndex >= 0 ? keyIndex : -(keyIndex + 1) - 1;
        if (firstIndex == -1)
            return firstIndex;
        while (firstIndex > 0 && key <= maxKeys[firstIndex - 1])
            firstIndex--;
        return firstIndex;
    }
}
