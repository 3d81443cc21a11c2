package nl.ixvodex.util;

import java.util.ArrayList;
import java.util.Map;

import nl.ixvodex.util.function.BytePredicate;
import nl.ixvodex.util.function.ToByteBiFunction;
import nl.ixvodex.util.function.ToByteFunction;

/**
 * Methods to create and manipulate byte arrays.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class ByteClasz
{
	private static final byte[] EMPTY_ARRAY = new byte[0];

	// Package-private, so instances are only created within nl.ixvodex.util.
	ByteClasz()
	{
	}

	public long getShallowMemorySize()
	{
		return 1;
	}

	public byte[] emptyArray()
	{
		return EMPTY_ARRAY;
	}

	/**
	 * Creates an array with the given length.
	 *
	 * @param length the array length, must be >= 0.
	 * @return the new array
	 */
	public byte[] newArray(final int length)
	{
		// A zero length shares one empty instance instead of allocating. A negative length still
		// reaches the allocation and throws NegativeArraySizeException.
		if (length == 0)
			return emptyArray();
		try
		{
			return new byte[length];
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
	public byte[] resizeArray(final byte[] array, final int newLength)
	{
		Arguments.require.notNull(array).notNegative(newLength);

		if (newLength == 0)
			return emptyArray();

		final int length = array.length;
		// An equal length returns the input itself, not a copy.
		if (length == newLength)
			return array;

		final byte[] resized = newArray(newLength);
		// Shrinking keeps the leading newLength elements; growing leaves the added tail 0.
		final int copyLength = newLength < length ? newLength : length;
		if (copyLength > 0)
			ByteArrayUtils.arraycopy(array, 0, resized, 0, copyLength);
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
	public byte[] ensureCapacity(final byte[] array, final int minCapacity)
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
	public byte[] ensureCapacity(final byte[] array, final int usedLength, final int minCapacity)
	{
		return ensureCapacity(array, usedLength, minCapacity, (byte)0);
	}

	/**
	 * Resizes the array to (at least) the given capacity. The contents will be cloned, not reused.
	 *
	 * @param array       the array to resize, non null.
	 * @param minCapacity the new length, must be >= 0.
	 * @param usedLength  the length of the array workspace.
	 * @param fill        value to fill new capacity with, default is 0.
	 * @return a new array with the contents of <code>array</code> or array if the length of array is already greater
	 * or equal to newCapacity.
	 */
	public byte[] ensureCapacity(final byte[] array, final int usedLength, final int minCapacity, final byte fill)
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

		final byte[] grown = newArray(newCapacity);
		// Only the first usedLength elements are carried over; anything past them in the old array
		// is dropped.
		ByteArrayUtils.arraycopy(array, 0, grown, 0, usedLength);
		// New slots already hold 0, so only a nonzero fill needs an explicit pass from usedLength
		// up to newCapacity.
		if (fill != 0)
			ByteArrayUtils.fill(grown, usedLength, newCapacity - usedLength, fill);
		return grown;
	}

	/**
	 * Returns a copy of the given array. The returned array will have the same type as the original array.
	 *
	 * @param array the array to copy
	 * @return the copy
	 */
	public byte[] copyOfArray(final byte[] array)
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
	public byte[] copyOfArrayRange(final byte[] array, final int offset, final int length)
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
	public byte[] copyOfArrayRange(final byte[] array, final int offset, final int length, final int newLength)
	{
		// A zero newLength returns the shared empty array without reading the source range.
		if (newLength == 0)
			return emptyArray();

		final byte[] copy = newArray(newLength);
		// Only length elements are copied; any slots from length up to newLength stay 0.
		ByteArrayUtils.arraycopy(array, offset, copy, 0, length);
		return copy;
	}

	public <I, E1 extends Throwable, E2 extends Throwable> byte[] newArrayFromMappedWhere(final I[] array, final ToByteFunction<I, E1> entryFunction, final BytePredicate<E2> filter) throws E1, E2
	{
		byte[] selected = EMPTY_ARRAY;
		int count = 0;
		// An exception from either function propagates and the partial result is discarded.
		for (final I item : array)
		{
			final byte entry = entryFunction.applyAsByte(item);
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

	public <I, E extends Throwable> byte[] newArrayFromMapped(final I[] array, final ToByteFunction<I, E> entryFunction) throws E
	{
		final byte[] newArray = newArray(array.length);
		int count = 0;
		for (final I item : array)
		{
			final byte entry = entryFunction.applyAsByte(item);
			newArray[count++] = entry;
		}
		return resizeArray(newArray, count);
	}

	public <E extends Throwable> byte[] newArrayFromWhere(final byte[] array, final BytePredicate<E> filter) throws E
	{
		byte[] selected = EMPTY_ARRAY;
		int count = 0;
		for (final byte original : array)
		{
			if (filter.test(original))
			{
				selected = ensureCapacity(selected, Math.min(count + 1, array.length));
				selected[count++] = original;
			}
		}
		return resizeArray(selected, count);
	}

	public <I, E1 extends Throwable, E2 extends Throwable> byte[] newArrayFromMappedWhere(final UnmodifiableList<I> list, final ToByteFunction<I, E1> entryFunction, final BytePredicate<E2> filter) throws E1, E2
	{
		byte[] selected = EMPTY_ARRAY;
		int count = 0;
		final int size = list.size();
		for (int i = 0; i < size; i++)
		{
			final I item = list.get(i);
			final byte entry = entryFunction.applyAsByte(item);
			if (!filter.test(entry))
				continue;
			selected = ensureCapacity(selected, Math.min(count + 1, size));
			selected[count++] = entry;
		}
		return resizeArray(selected, count);
	}

	public <I, E extends Throwable> byte[] newArrayFromMapped(final UnmodifiableList<I> list, final ToByteFunction<I, E> entryFunction) throws E
	{
		final byte[] newArray = newArray(list.size());
		int count = 0;
		// Every slot is written, so count ends equal to the length and the final resize returns
		// this array unchanged.
		for (int i = 0; i < newArray.length; i++)
		{
			final I item = list.get(i);
			final byte entry = entryFunction.applyAsByte(item);
			newArray[count++] = entry;
		}
		return resizeArray(newArray, count);
	}

	public <I, E extends Throwable> byte[] newArrayFromMapped(final Iterable<I> iterable, final ToByteFunction<I, E> entryFunction) throws E
	{
		// An ArrayList gets a presized array and indexed access, which avoids growth steps and an
		// iterator.
		if (iterable instanceof ArrayList)
		{
			final ArrayList<I> list = (ArrayList<I>)iterable;
			final byte[] newArray = newArray(list.size());
			int count = 0;
			for (int i = 0, n = list.size(); i < n; ++i)
			{
				final I item = list.get(i);
				final byte entry = entryFunction.applyAsByte(item);
				newArray[count++] = entry;
			}
			return resizeArray(newArray, count);
		}

		int count = 0;
		byte[] array = EMPTY_ARRAY;
		for (final I item : iterable)
		{
			final byte entry = entryFunction.applyAsByte(item);
			// The size is unknown up front, so the array grows as items arrive. Counts 0, 2 and 5
			// trigger growth to 2, 5 and 10 slots.
			array = ensureCapacity(array, count + 1);
			array[count++] = entry;
		}
		return resizeArray(array, count);
	}

	public <K, V, E extends Throwable> byte[] newArrayFromKeyValues(final Map<K, V> map, final ToByteBiFunction<K, V, E> entryFunction) throws E
	{
		byte[] selected = EMPTY_ARRAY;
		int count = 0;
		final int size = map.size();
		for (final Map.Entry<K, V> kvEntry : map.entrySet())
		{
			final byte entry = entryFunction.applyAsByte(kvEntry.getKey(), kvEntry.getValue());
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

	public <I, E1 extends Throwable, E2 extends Throwable> byte[] newArrayFromWhere(final Iterable<? extends I> iterable, final ToByteFunction<I, E1> mapFunction, final BytePredicate<E2> filter) throws E1, E2
	{
		byte[] selected = EMPTY_ARRAY;
		int count = 0;
		// The ArrayList is walked by index. In both paths the filter sees the mapped value, not
		// the item.
		if (iterable instanceof ArrayList)
		{
			final ArrayList<I> list = (ArrayList<I>)iterable;
			for (int i = 0, n = list.size(); i < n; ++i)
			{
				final I item = list.get(i);
				final byte original = mapFunction.applyAsByte(item);
				if (!filter.test(original))
					continue;
				selected = ensureCapacity(selected, Math.min(count + 1, n));
				selected[count++] = original;
			}
			return resizeArray(selected, count);
		}
		for (final I item : iterable)
		{
			final byte original = mapFunction.applyAsByte(item);
			if (!filter.test(original))
				continue;
			selected = ensureCapacity(selected, count + 1);
			selected[count++] = original;
		}
		return resizeArray(selected, count);
	}
}
