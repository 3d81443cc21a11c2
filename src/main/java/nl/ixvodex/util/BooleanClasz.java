package nl.ixvodex.util;

import java.util.ArrayList;
import java.util.Map;

import nl.ixvodex.util.function.BiPredicate;
import nl.ixvodex.util.function.Predicate;

/**
 * Methods to create and manipulate boolean arrays.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class BooleanClasz
{
	private static final boolean[] EMPTY_ARRAY = new boolean[0];

	// Package-private, so instances are only created within nl.ixvodex.util.
	BooleanClasz()
	{
	}

	public long getShallowMemorySize()
	{
		return 1;
	}

	public boolean[] emptyArray()
	{
		return EMPTY_ARRAY;
	}

	/**
	 * Creates an array with the given length.
	 *
	 * @param length the array length, must be >= 0.
	 * @return the new array
	 */
	public boolean[] newArray(final int length)
	{
		// A zero length shares one empty instance instead of allocating. A negative length still
		// reaches the allocation and throws NegativeArraySizeException.
		if (length == 0)
			return emptyArray();
		try
		{
			return new boolean[length];
		}
		catch (final OutOfMemoryError e)
		{
			// Rethrows with the requested length in the message, so the failing size shows in the
			// error.
			throw new OutOfMemoryError("not enough memory to create array of " + length + " " + e.getMessage());
		}
	}

	/**
	 * Resizes the array to the given new length. The contents will be cloned, not reused.
	 *
	 * @param array     the array to resize, non null.
	 * @param newLength the new length, must be >= 0.
	 * @return a new array with the contents of <code>array</code> or array if the length of array is already equal
	 * to newLength.
	 */
	public boolean[] resizeArray(final boolean[] array, final int newLength)
	{
		Arguments.require.notNull(array).notNegative(newLength);

		if (newLength == 0)
			return emptyArray();

		final int length = array.length;
		// An equal length returns the input itself, not a copy.
		if (length == newLength)
			return array;

		final boolean[] resized = newArray(newLength);
		// Shrinking keeps the leading newLength elements; growing leaves the added tail false.
		final int copyLength = newLength < length ? newLength : length;
		if (copyLength > 0)
			BooleanArrayUtils.arraycopy(array, 0, resized, 0, copyLength);
		return resized;
	}

	/**
	 * Resizes the array to (at least) the given capacity. The contents will be cloned, not reused.
	 *
	 * @param array       the array to resize, non null.
	 * @param minCapacity the new length, must be >= 0.
	 * @return a new array with the contents of <code>array</code> or array if the length of array is already greater
	 * or equal to newCapacity.
	 */
	public boolean[] ensureCapacity(final boolean[] array, final int minCapacity)
	{
		return ensureCapacity(array, array.length, minCapacity);
	}

	/**
	 * Resizes the array to (at least) the given capacity. The contents will be cloned, not reused.
	 *
	 * @param array       the array to resize, non null.
	 * @param minCapacity the new length, must be >= 0.
	 * @param usedLength  the length of the array workspace.
	 * @return a new array with the contents of <code>array</code> or array if the length of array is already greater
	 * or equal to newCapacity.
	 */
	public boolean[] ensureCapacity(final boolean[] array, final int usedLength, final int minCapacity)
	{
		return ensureCapacity(array, usedLength, minCapacity, false);
	}

	/**
	 * Resizes the array to (at least) the given capacity. The contents will be cloned, not reused.
	 *
	 * @param array       the array to resize, non null.
	 * @param minCapacity the new length, must be >= 0.
	 * @param usedLength  the length of the array workspace.
	 * @param fill        value to fill new capacity with, default is false.
	 * @return a new array with the contents of <code>array</code> or array if the length of array is already greater
	 * or equal to newCapacity.
	 */
	public boolean[] ensureCapacity(final boolean[] array, final int usedLength, final int minCapacity, final boolean fill)
	{
		Arguments.require.notNull(array);

		final int currentCapacity = array.length;
		// Returns the same instance when it is already large enough, so callers must always
		// continue with the returned array.
		if (currentCapacity >= minCapacity)
			return array;

		// Grows by half plus one past the requested minimum, so repeated one-step requests
		// reallocate rarely. For example, minCapacity 10 gives 10 * 3 / 2 + 1 = 16.
		int newCapacity = minCapacity * 3 / 2 + 1;
		// When minCapacity * 3 overflows int, the result falls below minCapacity, so exactly the
		// minimum is allocated instead.
		if (newCapacity < minCapacity)
			newCapacity = minCapacity;

		final boolean[] grown = newArray(newCapacity);
		// Only the first usedLength elements are carried over; anything past them in the old array
		// is dropped.
		BooleanArrayUtils.arraycopy(array, 0, grown, 0, usedLength);
		// New slots already hold false, so only a true fill needs an explicit pass from usedLength
		// up to newCapacity.
		if (fill)
			BooleanArrayUtils.fill(grown, usedLength, newCapacity - usedLength, true);
		return grown;
	}

	/**
	 * Returns a copy of the given array. The returned array will have the same type as the original array.
	 *
	 * @param array the array to copy
	 * @return the copy
	 */
	public boolean[] copyOfArray(final boolean[] array)
	{
		return copyOfArrayRange(array, 0, array.length);
	}

	/**
	 * Returns a copy of the given array range. The returned array will have the same type as the original array.
	 *
	 * @param array  the array to copy, non null.
	 * @param offset the index of the first element.
	 * @param length the length of the new array.
	 * @return the copy
	 */
	public boolean[] copyOfArrayRange(final boolean[] array, final int offset, final int length)
	{
		return copyOfArrayRange(array, offset, length, length);
	}

	/**
	 * Returns a copy of the given array range. The returned array will have the same type as the original array.
	 *
	 * @param array     the array to copy, non null.
	 * @param offset    the index of the first element.
	 * @param length    the number of elements to copy.
	 * @param newLength the length of the new array.
	 * @return the copy
	 */
	public boolean[] copyOfArrayRange(final boolean[] array, final int offset, final int length, final int newLength)
	{
		// A zero newLength returns the shared empty array without reading the source range.
		if (newLength == 0)
			return emptyArray();

		final boolean[] copy = newArray(newLength);
		// Only length elements are copied; any slots from length up to newLength stay false.
		BooleanArrayUtils.arraycopy(array, offset, copy, 0, length);
		return copy;
	}

	public <I, E1 extends Throwable, E2 extends Throwable> boolean[] newArrayFromMappedWhere(final I[] array, final Predicate<I, E1> entryFunction, final Predicate<Boolean, E2> filter) throws E1, E2
	{
		boolean[] selected = EMPTY_ARRAY;
		int count = 0;
		// An exception from either function propagates and the partial result is discarded.
		for (final I item : array)
		{
			final boolean entry = entryFunction.test(item);
			if (!filter.test(entry))
				continue;
			// The requested minimum never exceeds the source length, but growth can still
			// overshoot it; the trim after the loop removes the spare slots.
			selected = ensureCapacity(selected, Math.min(count + 1, array.length));
			selected[count++] = entry;
		}
		// Trims to the number of entries kept, and returns the shared empty array when nothing
		// passed the filter.
		return resizeArray(selected, count);
	}

	public <I, E extends Throwable> boolean[] newArrayFromMapped(final I[] array, final Predicate<I, E> entryFunction) throws E
	{
		final boolean[] newArray = newArray(array.length);
		int count = 0;
		for (final I item : array)
		{
			final boolean entry = entryFunction.test(item);
			newArray[count++] = entry;
		}
		return resizeArray(newArray, count);
	}

	public <E extends Throwable> boolean[] newArrayFromWhere(final boolean[] array, final Predicate<Boolean, E> filter) throws E
	{
		boolean[] selected = EMPTY_ARRAY;
		int count = 0;
		for (final boolean original : array)
		{
			if (filter.test(original))
			{
				selected = ensureCapacity(selected, Math.min(count + 1, array.length));
				selected[count++] = original;
			}
		}
		return resizeArray(selected, count);
	}

	public <I, E1 extends Throwable, E2 extends Throwable> boolean[] newArrayFromMappedWhere(final UnmodifiableList<I> list, final Predicate<I, E1> entryFunction, final Predicate<Boolean, E2> filter) throws E1, E2
	{
		boolean[] selected = EMPTY_ARRAY;
		int count = 0;
		final int size = list.size();
		for (int i = 0; i < size; i++)
		{
			final I item = list.get(i);
			final boolean entry = entryFunction.test(item);
			if (!filter.test(entry))
				continue;
			selected = ensureCapacity(selected, Math.min(count + 1, size));
			selected[count++] = entry;
		}
		return resizeArray(selected, count);
	}

	public <I, E extends Throwable> boolean[] newArrayFromMapped(final UnmodifiableList<I> list, final Predicate<I, E> entryFunction) throws E
	{
		final boolean[] newArray = newArray(list.size());
		int count = 0;
		// Every slot is written, so count ends equal to the length and the final resize returns
		// this array unchanged.
		for (int i = 0; i < newArray.length; i++)
		{
			final I item = list.get(i);
			final boolean entry = entryFunction.test(item);
			newArray[count++] = entry;
		}
		return resizeArray(newArray, count);
	}

	public <I, E extends Throwable> boolean[] newArrayFromMapped(final Iterable<I> iterable, final Predicate<I, E> entryFunction) throws E
	{
		// An ArrayList gets a presized array and indexed access, which avoids growth steps and an
		// iterator.
		if (iterable instanceof ArrayList)
		{
			final ArrayList<I> list = (ArrayList<I>)iterable;
			final boolean[] newArray = newArray(list.size());
			int count = 0;
			for (int i = 0, n = list.size(); i < n; ++i)
			{
				final I item = list.get(i);
				final boolean entry = entryFunction.test(item);
				newArray[count++] = entry;
			}
			return resizeArray(newArray, count);
		}

		int count = 0;
		boolean[] array = EMPTY_ARRAY;
		for (final I item : iterable)
		{
			final boolean entry = entryFunction.test(item);
			// The size is unknown up front, so the array grows as items arrive. Counts 0, 2 and 5
			// trigger growth to 2, 5 and 10 slots.
			array = ensureCapacity(array, count + 1);
			array[count++] = entry;
		}
		return resizeArray(array, count);
	}

	public <K, V, E extends Throwable> boolean[] newArrayFromKeyValues(final Map<K, V> map, final BiPredicate<K, V, E> entryFunction) throws E
	{
		boolean[] selected = EMPTY_ARRAY;
		int count = 0;
		final int size = map.size();
		for (final Map.Entry<K, V> kvEntry : map.entrySet())
		{
			final boolean entry = entryFunction.test(kvEntry.getKey(), kvEntry.getValue());
			// Entries follow the map's entrySet iteration order. The minimum is capped at the size
			// read before the loop.
			selected = ensureCapacity(selected, Math.min(count + 1, size));
			selected[count++] = entry;
		}
		return resizeArray(selected, count);
	}

	/**
	 * Computes a desirable capacity based on the current one.
	 */
	private static int newCapacity(final int currentCapacity)
	{
		if (currentCapacity <= 1)
			return currentCapacity;
		final int newCapacity = currentCapacity * 3 / 2 + 1;
		if (newCapacity < currentCapacity)
			return currentCapacity;
		return newCapacity;
	}

	public <I, E1 extends Throwable, E2 extends Throwable> boolean[] newArrayFromWhere(final Iterable<? extends I> iterable, final Predicate<I, E1> mapFunction, final Predicate<Boolean, E2> filter) throws E1, E2
	{
		boolean[] selected = EMPTY_ARRAY;
		int count = 0;
		// The ArrayList is walked by index. In both paths the filter sees the mapped value, not
		// the item.
		if (iterable instanceof ArrayList)
		{
			final ArrayList<I> list = (ArrayList<I>)iterable;
			for (int i = 0, n = list.size(); i < n; ++i)
			{
				final I item = list.get(i);
				final boolean original = mapFunction.test(item);
				if (!filter.test(original))
					continue;
				selected = ensureCapacity(selected, Math.min(count + 1, n));
				selected[count++] = original;
			}
			return resizeArray(selected, count);
		}
		for (final I item : iterable)
		{
			final boolean original = mapFunction.test(item);
			if (!filter.test(original))
				continue;
			selected = ensureCapacity(selected, count + 1);
			selected[count++] = original;
		}
		return resizeArray(selected, count);
	}

	// (used by region.ModifiableLocationAttributeTableConfig): collects booleans into a boolean[]
	public BooleanArrayBuilder newArrayBuilder()
	{
		return new BooleanArrayBuilder();
	}
}
