/*
 * Static helpers for short arrays and for ranges of them given as start position and length:
 * search, sums, order checks, selection, in-place editing, merging of sorted arrays, boxing,
 * resizing, joining, splitting and copying. Many range methods validate the array and range
 * through Arguments.require first. The range form of increment, fill, arraycopy, reverse and both
 * count methods do not. Several methods return the input array itself, or an array from
 * Clasz.shorts.emptyArray(), when nothing needs to change, so callers must not assume they get a
 * fresh array.
 */
package nl.ixvodex.util;

import nl.ixvodex.util.function.ShortPredicate;

import static nl.ixvodex.util.Arguments.require;

@SuppressWarnings("UtilityClass")
public final class ShortArrayUtils {
	private ShortArrayUtils() {
	}

	public static boolean equals(short[] values, int fromPosition, int length, short[] values2, int fromPosition2, int length2) {
		// Two nulls count as equal and one null as unequal, checked before any range validation.
		if (values == null && values2 == null)
			return true;
		if (values == null || values2 == null)
			return false;

		require.notNullArrayWithValidPosLength(values, fromPosition, length)
				.notNullArrayWithValidPosLength(values2, fromPosition2, length2);

		if (length != length2)
			return false;
		// The same range of the same array is equal without comparing elements.
		if (values == values2 && fromPosition == fromPosition2)
			return true;

		final int max = fromPosition + length;
		for (int i = fromPosition, j = fromPosition2; i < max; i++, j++)
			if (values[i] != values2[j])
				return false;

		return true;
	}

	public static int indexOf(short[] array, short key) {
		return indexOf(array, 0, array.length, key);
	}

	public static int indexOf(short[] array, int fromPosition, int length, short key) {
		require.notNullArrayWithValidPosLength(array, fromPosition, length);

		final int max = fromPosition + length;
		for (int i = fromPosition; i < max; i++)
			if (array[i] == key)
				return i;
		return -1;
	}

	public static int lastIndexOf(short[] array, int fromPosition, int length, short key) {
		require.notNullArrayWithValidPosLength(array, fromPosition, length);

		for (int i = fromPosition + length - 1; i >= fromPosition; i--)
			if (array[i] == key)
				return i;
		return -1;
	}

	public static int[] indicesOf(short[] arrays, short[] keys) {
		require.notNull(arrays).notNull(keys);

		// Each key is searched from just after the previous match and, if not found there, in the
		// whole array. For array [5,7,5] and keys [5,5,7] the result is [0,2,1], and -1 marks a
		// missing key.
		final int[] result = new int[keys.length];
		int start = 0;
		for (int i = 0; i < result.length; i++) {
			if (start != -1)
				start = indexOf(arrays, start, arrays.length - start, keys[i]);
			if (start == -1)
				start = indexOf(arrays, keys[i]);
			result[i] = start;
			if (start != -1)
				start++;
		}
		return result;
	}

	public static int binarySearch(short[] array, int fromPosition, int length, short key) {
		require.notNullArrayWithValidPosLength(array, fromPosition, length);

		int low = fromPosition;
		int high = fromPosition + length - 1;

		while (low <= high) {
			// The unsigned shift keeps the midpoint correct even if low + high overflows int.
			int mid = (low + high) >>> 1;
			short midVal = array[mid];

			if (midVal < key)
				low = mid + 1;
			else if (midVal > key)
				high = mid - 1;
			else
				return mid; // key found
		}
		// Same result convention as Arrays.binarySearch: a miss returns minus the insertion point
		// minus one.
		return -(low + 1);  // key not found.
	}

	public static int sum(short[] array) {
		return sum(array, 0, array.length);
	}

	public static int sum(short[] array, int fromPosition, int length) {
		require.notNullArrayWithValidPosLength(array, fromPosition, length);

		if (length == 0)
			return 0;

		// Summing in an int means shorts such as 30000 + 30000 do not wrap at short range.
		int result = array[fromPosition];
		final int max = fromPosition + length;
		for (int i = fromPosition + 1; i < max; i++)
			result += array[i];

		return result;
	}

	public static boolean isAscending(short[] array) {
		return isAscending(array, 0, array.length);
	}

	public static boolean isAscending(short[] array, int fromPosition, int length) {
		require.notNullArrayWithValidPosLength(array, fromPosition, length);

		if (length <= 1)
			return true;

		short last = array[fromPosition];
		final int max = fromPosition + length;
		for (int i = fromPosition + 1; i < max; i++) {
			short next = array[i];
			// Equal neighbours fail here, so isAscending means strictly increasing, whereas
			// isSorted allows equal neighbours.
			if (next <= last)
				return false;
			last = next;
		}
		return true;
	}

	public static boolean isSorted(short[] array) {
		return isSorted(array, 0, array.length);
	}

	public static boolean isSorted(short[] array, int fromPosition, int length) {
		require.notNullArrayWithValidPosLength(array, fromPosition, length);

		if (length <= 1)
			return true;

		short last = array[fromPosition];
		final int max = fromPosition + length;
		for (int i = fromPosition + 1; i < max; i++) {
			short next = array[i];
			if (next < last)
				return false;
			last = next;
		}
		return true;
	}

	public static short[] select(short[] array, int[] indices) {
		require.notNull(array).notNull(indices);

		// The empty case returns an array from Clasz rather than allocating one.
		if (indices.length == 0)
			return Clasz.shorts.emptyArray();

		final short[] result = new short[indices.length];
		for (int i = 0; i < result.length; i++)
			result[i] = array[indices[i]];
		return result;
	}

	public static void increment(short[] array, short shortToAdd) {
		require.notNull(array);
		increment(array, 0, array.length, shortToAdd);
	}

	public static void increment(short[] array, int fromPosition, int length, short shortToAdd) {
		// The range is not validated here, so a bad range surfaces as
		// ArrayIndexOutOfBoundsException.
		require.notNull(array);

		if (shortToAdd == 0)
			return;

		final int max = fromPosition + length;
		for (int i = fromPosition; i < max; i++)
			array[i] += shortToAdd;
	}

	/**
	 * Works in place on sorted input and removes adjacent equal values. For [1,1,2,3,3] it returns
	 * [1,2,3] and leaves the input array as [1,2,3,3,3]. The input is returned itself when nothing
	 * was removed.
	 */
	public static short[] removeDuplicates(short[] array) {
		require.notNull(array);

		if (array.length <= 1)
			return array;

		int writeIndex = 1;
		short previous = array[0];

		boolean ascending = true;
		int firstInFreeIfThrow = -1;
		for (int i = 1; i < array.length; i++) {
			final short current = array[i];
			if (current == previous)
				continue;

			if (firstInFreeIfThrow == -1) {
				// The first unequal pair fixes the direction, ascending or descending, and any
				// later step against it throws.
				ascending = current > previous;
				firstInFreeIfThrow = i;
			} else if (ascending && current < previous || !ascending && current > previous)
				throw new IllegalArgumentException("array is not sorted, array[" + (firstInFreeIfThrow - 1) + "] = " + (array[firstInFreeIfThrow - 1]) +
						" array[" + firstInFreeIfThrow + "] = " + (array[firstInFreeIfThrow]) +
						" array[" + (i - 1) + "] = " + (array[i - 1]) +
						" array[" + i + "] = " + (array[i]));

			if (i != writeIndex)
				array[writeIndex] = current;

			writeIndex++;
			previous = current;
		}

		if (array.length == writeIndex)
			return array;

		// Only the first writeIndex elements hold kept values.
		return resize(array, writeIndex);
	}

	/**
	 * Compacts the kept values to the front of the input in place, then returns the input itself
	 * if none matched, otherwise a shortened copy.
	 */
	public static short[] removeAll(short[] array, short shortToRemove) {
		require.notNull(array);

		if (array.length == 0)
			return array;

		int writeIndex = 0;
		for (int i = 0; i < array.length; i++) {
			final short current = array[i];
			if (current == shortToRemove)
				continue;
			if (i != writeIndex)
				array[writeIndex] = current;
			writeIndex++;
		}

		if (array.length == writeIndex)
			return array;

		return resize(array, writeIndex);
	}

	public static boolean containsDuplicates(short[] array) {
		require.notNull(array);

		if (array.length <= 1)
			return false;

		short previous = array[0];

		boolean ascending = true;
		int firstInFreeIfThrow = -1;
		for (int i = 1; i < array.length; i++) {
			final short current = array[i];
			// Returns at the first adjacent equal pair, so the rest of the array is not checked
			// for order.
			if (current == previous)
				return true;

			if (firstInFreeIfThrow == -1) {
				ascending = current > previous;
				firstInFreeIfThrow = i;
			} else if (ascending && current < previous || !ascending && current > previous)
				throw new IllegalArgumentException("array is not sorted, array[" + (firstInFreeIfThrow - 1) + "] = " + (array[firstInFreeIfThrow - 1]) +
						" array[" + firstInFreeIfThrow + "] = " + (array[firstInFreeIfThrow]) +
						" array[" + (i - 1) + "] = " + (array[i - 1]) +
						" array[" + i + "] = " + (array[i]));

			previous = current;
		}

		return false;
	}

	public static boolean contains(short[] array, short key) {
		return indexOf(array, key) != -1;
	}

	public static int binarySearchClosest(short[] array, short key) {
		return binarySearchClosest(array, 0, array.length, key);
	}

	public static int binarySearchClosest(short[] array, int fromPosition, int length, short key) {
		if (length == 0)
			return -1;
		// A single element is returned without being compared to the key.
		if (length == 1)
			return fromPosition;

		// The order is checked only when assertions are enabled.
		assert isSorted(array, fromPosition, length);
		int intervalIndex = binarySearch(array, fromPosition, length, key);
		if (intervalIndex >= 0)
			return intervalIndex;

		// binarySearch returned: toIndex = -(intervalIndex+1)
		final int insertionPoint = -(intervalIndex + 1);

		if (insertionPoint == fromPosition + length)
			return fromPosition + length - 1;

		if (insertionPoint == fromPosition)
			return fromPosition;

		// On a tie the higher index wins. For [10,20] and key 15, both distances are 5, so the
		// result is the index of 20.
		return key - array[insertionPoint - 1] < array[insertionPoint] - key ? insertionPoint - 1 : insertionPoint;
	}

	public static short min(short[] array) {
		require.notNull(array);

		if (array.length == 0)
			return Short.MAX_VALUE;

		short result = array[0];
		for (int i = 1; i < array.length; i++) {
			final short value = array[i];
			if (value < result)
				result = value;
		}
		return result;
	}

	/**
	 * Skips elements equal to defaultValue and returns defaultValue when nothing else is smaller
	 * than Short.MAX_VALUE. For example, [0,5,3] with default 0 gives 3.
	 */
	public static short min(short[] array, short defaultValue) {
		require.notNull(array);

		short result = Short.MAX_VALUE;
		for (short value : array)
			if (value != defaultValue && value < result)
				result = value;

		return result == Short.MAX_VALUE ? defaultValue : result;
	}

	public static short max(short[] array) {
		return max(array, 0, array.length);
	}

	public static short max(short[] array, int fromPosition, int length) {
		require.notNullArrayWithValidPosLength(array, fromPosition, length);

		if (length == 0)
			return Short.MIN_VALUE;

		short result = array[fromPosition];
		final int max = fromPosition + length;
		for (int i = fromPosition + 1; i < max; i++) {
			final short value = array[i];
			if (value > result)
				result = value;
		}
		return result;
	}

	public static int count(short[] shorts, short key) {
		int result = 0;
		for (short s : shorts)
			if (s == key)
				result++;
		return result;
	}

	public static short[] create(final short min, final short max) {
		return create(min, max, (short)1);
	}

	public static short[] create(final short min, final short max, final short stride) {
		// Includes max only when stride reaches it exactly: create(2, 9, 3) has length 7 / 3 + 1 =
		// 3 and gives [2,5,8]. A zero stride throws ArithmeticException. If max is below min by
		// more than one stride, the length is negative and the array creation throws.
		final short[] result = new short[(max - min) / stride + 1];
		if (stride == 1 && min == 0)
			for (int i = 0; i < result.length; i++)
				result[i] = (short)i;
		else
			for (int i = 0, value = min; i < result.length; i++, value += stride)
				result[i] = (short)value;
		return result;
	}

	public static short[] merge(short[] array, short[] array2) {
		return merge(array, 0, array.length, array2, 0, array2.length);
	}

	/**
	 * Merges two sorted ranges into one sorted array, taking equal heads of both inputs together
	 * and writing them once. [1,3] and [3,5] give [1,3,5]. Repeats within one input are kept.
	 */
	public static short[] merge(short[] array1, int fromPosition1, int length1, short[] array2, int fromPosition2, int length2) {
		require.notNullArrayWithValidPosLength(array1, fromPosition1, length1)
				.notNullArrayWithValidPosLength(array2, fromPosition2, length2);

		if (length1 == 0 && length2 == 0)
			return Clasz.shorts.emptyArray();

		if (length1 == 0) {
			if (fromPosition2 == 0 && length2 == array2.length)
				return array2;
			short[] result = new short[length2];
			arraycopy(array2, fromPosition2, result, 0, length2);
			return result;
		}

		if (length2 == 0) {
			if (fromPosition1 == 0 && length1 == array1.length)
				return array1;
			short[] result = new short[length1];
			arraycopy(array1, fromPosition1, result, 0, length1);
			return result;
		}

		// Count size of unique merge
		final int length = countUniqueValues(array1, fromPosition1, length1, array2, fromPosition2, length2);

		// Merge
		final short result[] = new short[length];
		short value1 = array1[fromPosition1];
		short value2 = array2[fromPosition2];
		int fromIndex1 = fromPosition1 + 1;
		int fromIndex2 = fromPosition2 + 1;
		int toIndex1 = fromPosition1 + length1;
		int toIndex2 = fromPosition2 + length2;
		int resultIndex = 0;
		while (fromIndex1 < toIndex1 || fromIndex2 < toIndex2) {
			boolean nextValue1 = value1 <= value2;
			boolean nextValue2 = value2 <= value1;
			result[resultIndex] = nextValue1 ? value1 : value2;
			if (nextValue1)
				value1 = fromIndex1 < toIndex1 ? array1[fromIndex1++] : Short.MAX_VALUE;
			if (nextValue2)
				value2 = fromIndex2 < toIndex2 ? array2[fromIndex2++] : Short.MAX_VALUE;
			resultIndex++;
		}
		// The loop stops once both inputs have no unread elements, and up to two heads are left;
		// they are written smaller first.
		if (resultIndex != length)
			result[resultIndex++] = value1 < value2 ? value1 : value2;
		if (resultIndex != length)
			result[resultIndex] = value1 > value2 ? value1 : value2;
		return result;
	}

	/**
	 * Runs the same walk as merge without writing, so it must match merge step for step. Both
	 * lengths must be at least one, since the first elements are read unconditionally.
	 */
	public static int countUniqueValues(short[] array1, int fromPosition1, int length1, short[] array2, int fromPosition2, int length2) {
		int length = 1;
		short value1 = array1[fromPosition1];
		short value2 = array2[fromPosition2];
		int fromIndex1 = fromPosition1 + 1;
		int fromIndex2 = fromPosition2 + 1;
		int toIndex1 = fromPosition1 + length1;
		int toIndex2 = fromPosition2 + length2;
		while (fromIndex1 < toIndex1 || fromIndex2 < toIndex2) {
			boolean nextValue1 = value1 <= value2;
			boolean nextValue2 = value2 <= value1;
			if (nextValue1)
				value1 = fromIndex1 < toIndex1 ? array1[fromIndex1++] : Short.MAX_VALUE;
			if (nextValue2)
				value2 = fromIndex2 < toIndex2 ? array2[fromIndex2++] : Short.MAX_VALUE;
			length++;
		}
		// Counts the second remaining head only if it differs from the first and neither head is
		// the exhausted marker.
		if (value1 != value2 && value1 != Short.MAX_VALUE && value2 != Short.MAX_VALUE)
			length++;

		assert length >= length1;
		assert length >= length2;
		return length;
	}

	public static Short[] box(final short[] array) {
		final Short[] result = new Short[array.length];
		for (int i = 0; i < array.length; i++)
			result[i] = array[i];
		return result;
	}

	public static short[] unbox(final Short[] array) {
		final short[] result = new short[array.length];
		// Auto-unboxing throws NullPointerException on a null element; the next overload
		// substitutes valueForNull instead.
		for (int i = 0; i < array.length; i++)
			result[i] = array[i];
		return result;
	}

	public static short[] unbox(final Short[] array, short valueForNull) {
		final short[] result = new short[array.length];
		for (int i = 0; i < array.length; i++) {
			final Short aShort = array[i];
			result[i] = aShort == null ? valueForNull : aShort;
		}
		return result;
	}

	public static short[] resize(short[] array, int newSize) {
		require.notNull(array).notNegative(newSize);

		// Returns an array from Clasz for size zero, the input itself for an unchanged size, and
		// otherwise a copy that is truncated or zero-padded.
		if (newSize == 0)
			return Clasz.shorts.emptyArray();

		final int oldSize;
		if ((oldSize = array.length) == newSize)
			return array;

		short newArray[] = new short[newSize];
		final int preserveLength = newSize < oldSize ? newSize : oldSize;
		if (preserveLength > 0)
			arraycopy(array, 0, newArray, 0, preserveLength);
		return newArray;
	}

	public static void copy(short[] source, short[] destination) {
		// The destination must be exactly as long as the source.
		require.notNull(source).notNullAndLengthOf(source.length, destination);
		arraycopy(source, 0, destination, 0, source.length);
	}

	public static short[] join(short[] array, short[] other) {
		if (array == null && other == null)
			return null;
		// When only one input is null, the result is a clone of the other, never the input itself;
		// two nulls give null.
		if (array == null)
			return other.clone();
		if (other == null)
			return array.clone();

		final short[] result = new short[array.length + other.length];
		arraycopy(array, 0, result, 0, array.length);
		arraycopy(other, 0, result, array.length, other.length);
		return result;
	}

	public static short[] join(short[][] arrays) {
		require.notNull(arrays);

		final short[] result = new short[countElements(arrays)];
		int index = 0;
		// Null entries are skipped, matching countElements, which gives them no length.
		for (short[] array : arrays)
			if (array != null) {
				arraycopy(array, 0, result, index, array.length);
				index += array.length;
			}
		return result;
	}

	public static short[][] split(short[] array, int maxSubArrayLength) {
		require.notNull(array);

		// An array that fits is returned itself, wrapped, not copied.
		if (array.length <= maxSubArrayLength)
			return new short[][]{array};

		// Rounds up: 10 elements with a maximum of 4 give parts of 4, 4 and 2.
		int partCount = array.length / maxSubArrayLength;
		if (array.length % maxSubArrayLength != 0)
			partCount++;

		final short[][] subArrays = new short[partCount][];

		int subArrayCount = array.length / maxSubArrayLength;
		for (int i = 0; i < subArrayCount; i++) {
			short[] subArray = new short[maxSubArrayLength];
			arraycopy(array, i * maxSubArrayLength, subArray, 0, maxSubArrayLength);
			subArrays[i] = subArray;
		}

		if (partCount > subArrayCount) {
			int lastSubArrayLength = array.length % maxSubArrayLength;
			short[] subArray = new short[lastSubArrayLength];
			arraycopy(array, (partCount - 1) * maxSubArrayLength, subArray, 0, lastSubArrayLength);
			subArrays[partCount - 1] = subArray;
		}
		return subArrays;
	}

	public static int countElements(short[][] arrays) {
		require.notNull(arrays);

		int result = 0;
		for (short[] array : arrays)
			if (array != null)
				result += array.length;
		return result;
	}

	public static void arraycopy(short[] source, int sourcePosition, short[] destination, int destinationPosition, int length) {
		// Larger copies go to System.arraycopy, which handles overlap itself.
		if (length > 10) {
			System.arraycopy(source, sourcePosition, destination, destinationPosition, length);
			return;
		}

		// Within one array, copying forward onto a later position would overwrite source elements
		// before they are read, so this case copies from the end.
		if (source == destination && destinationPosition > sourcePosition) {
			for (int i = sourcePosition + length - 1, j = destinationPosition + length - 1; i >= sourcePosition; i--, j--)
				destination[j] = source[i];
			return;
		}

		for (int i = sourcePosition, j = destinationPosition, to = sourcePosition + length; i < to; i++, j++)
			destination[j] = source[i];
	}

	public static void reverse(short[] array) {
		short temp;
		for (int i = 0, half = array.length / 2, j = array.length - 1; i < half; i++, j--) {
			temp = array[j];
			array[j] = array[i];
			array[i] = temp;
		}
	}

	/**
	 * Propagates whatever checked exception the predicate throws.
	 */
	public static <E extends Throwable> int count(short[] array, ShortPredicate<E> condition) throws E {
		int result = 0;
		for (short s : array)
			if (condition.test(s))
				result++;
		return result;
	}

	public static void fill(short[] array, int fromPosition, int length, short value) {
		for (int i = fromPosition, to = fromPosition + length; i < to; i++)
			array[i] = value;
	}

	// (used by HymosTransferDbTimeSeriesParser)
	public static final short[] EMPTY_ARRAY = new short[0];
}
