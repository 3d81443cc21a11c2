package nl.ixvodex.util;

import java.util.Arrays;
import java.util.function.BiPredicate;
import java.util.function.ToIntFunction;

import javax.annotation.concurrent.Immutable;

/**
 * Read-only set that keeps hash codes sorted ascending, with values[i] at the same index as
 * hashCodes[i]. Lookups binary-search the hash code and then test equality only within the run of
 * equal codes.
 */
@Immutable
public class ReadOnlyHashSet<V> implements MemorySizeProvider, UnmodifiableList<V> {
	public static final Clasz<ReadOnlyHashSet> clasz = Clasz.get(size -> new ReadOnlyHashSet[size]);

	private final int hashCodes[];
	private final V values[];

	public ReadOnlyHashSet(V[] values) {
		this(values, Object::hashCode);
	}

	public ReadOnlyHashSet(V[] values, ToIntFunction<V> getHashCode) {
		// Null elements are rejected so that the lookups can return null to mean "not found".
		Arguments.require.notNull(values).notContainsNull(values).notNull(getHashCode);

		hashCodes = new int[values.length];
		for (int i = 0; i < hashCodes.length; i++)
			hashCodes[i] = getHashCode.applyAsInt(values[i]);
		// The caller's array is sorted in place and then kept without a copy. Changing it
		// afterwards breaks the pairing with hashCodes that every lookup relies on.
		SortUtils.sort(hashCodes, values);

		this.values = values;
	}

	@SuppressWarnings("unchecked")
	public ReadOnlyHashSet(ReadOnlyHashSet[] hashSets) {
		Arguments.require.notNull(hashSets).notContainsNull(hashSets);

		final int totalSize = getTotalSize(hashSets);
		this.values = (V[]) new Object[totalSize];
		this.hashCodes = new int[totalSize];
		int position = 0;
		for (ReadOnlyHashSet hashSet : hashSets) {
			final int length = hashSet.values.length;
			ObjectArrayUtils.arraycopy(hashSet.values, 0, values, position, length);
			IntArrayUtils.arraycopy(hashSet.hashCodes, 0, this.hashCodes, position, length);
			position += length;
		}

		SortUtils.sort(this.hashCodes, values);
	}

	private static int getTotalSize(ReadOnlyHashSet[] sets) {
		int size = 0;
		for (ReadOnlyHashSet set : sets)
			size += set.values.length;
		return size;
	}

	@Override public boolean contains(V value) {
		// Uses value.hashCode(), so this only finds entries in a set built with Object::hashCode.
		// A null value throws.
		return get(value.hashCode(), value, Object::equals) != null;
	}

	/**
	 * Sets are searched in array order and the first match wins, so earlier sets take priority.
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
		// Arrays.binarySearch may land anywhere inside a run of equal hash codes, which is why the
		// scans below go both ways.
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

		// Stops at the first differing code, since equal codes are contiguous after sorting.
		for (int i = result + 1; i < hashCodes.length; i++) {
			if (hashCodes[i] != hashCode)
				break;
			if (equals.test(values[i], key))
				return values[i];
		}

		return null;
	}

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

	/**
	 * The cast needs the backing array to be a String[] at runtime. An Object[] built by the
	 * merging constructor does not qualify.
	 */
	public String getEqualValue(int hashCode, String value) {
		final int[] hashCodes = this.hashCodes;
		final int result = Arrays.binarySearch(hashCodes, hashCode);
		if (result < 0)
			return null;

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
	 * Counts the two arrays but not the objects the values refer to, unlike getMemorySize.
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

	@Override public V get(int index) {
		return values[index];
	}
}
