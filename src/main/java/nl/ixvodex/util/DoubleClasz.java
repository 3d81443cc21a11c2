/*
 * Creates and reshapes double arrays and builds them from mapped and filtered sources. A zero
 * length asked of newArray, resizeArray or copyOfArrayRange yields one shared empty array.
 * Builders that cannot know their final count start from that empty array, grow it through
 * ensureCapacity by about half again each time, and end in resizeArray, which trims the buffer to
 * the values written. Builders with a known count preallocate it, so their closing resizeArray
 * returns the same array. Exceptions thrown by the supplied retriever or acceptor propagate
 * uncaught, and no partial result is returned.
 */
package nl.ixvodex.util;

import java.util.ArrayList;
import java.util.Map;

import nl.ixvodex.util.function.DoublePredicate;
import nl.ixvodex.util.function.ToDoubleBiFunction;
import nl.ixvodex.util.function.ToDoubleFunction;

import static nl.ixvodex.util.Arguments.require;
import static nl.ixvodex.util.DoubleArrayUtils.arraycopy;
import static nl.ixvodex.util.DoubleArrayUtils.fill;

public final class DoubleClasz {

	private static final double[] EMPTY_ARRAY = new double[0];

	DoubleClasz() {
	}

	public double getShallowMemorySize() {
		return 8;
	}

	public double[] emptyArray() {
		return EMPTY_ARRAY;
	}

	/**
	 * A zero size gives the shared empty array, and a negative size still throws
	 * NegativeArraySizeException. An OutOfMemoryError is rethrown with a message that names the
	 * requested size.
	 */
	public double[] newArray(final int size) {
		if (size == 0)
			return emptyArray();
		try {
			return new double[size];
		} catch (OutOfMemoryError ome) {
			throw new OutOfMemoryError("not enough memory to create array of " + size + ' ' + ome.getMessage());
		}
	}

	/**
	 * When the length already matches, the input array itself comes back, so the result may alias
	 * it. Otherwise the first min(old, new) values are copied into a new array and any extra slots
	 * stay 0.0, so going from length 5 to 3 keeps the first three values.
	 */
	public double[] resizeArray(final double[] array, final int newLength) {
		require.notNull(array).notNegative(newLength);
		if (newLength == 0)
			return emptyArray();
		final int length = array.length;
		if (length == newLength)
			return array;
		final double[] newArray;
		newArray = newArray(newLength);
		final int length2 = newLength < length ? newLength : length;
		if (length2 > 0)
			arraycopy(array, 0, newArray, 0, length2);
		return newArray;
	}

	public double[] ensureCapacity(final double[] array, int minCapacity) {
		return ensureCapacity(array, array.length, minCapacity);
	}

	public double[] ensureCapacity(final double[] array, int size, int minCapacity) {
		return ensureCapacity(array, size, minCapacity, 0);
	}

	/**
	 * The array comes back untouched when it already holds minCapacity. Otherwise a new array of
	 * minCapacity * 3 / 2 + 1 is made, so 4 becomes 7; if that product overflows, the result drops
	 * below minCapacity and minCapacity itself is used. Only the first size values are copied, so
	 * size must not exceed the array's length. A non-zero fillValue is written to every slot from
	 * size on, and zero is skipped because new arrays already hold 0.0.
	 */
	public double[] ensureCapacity(final double[] array, int size, int minCapacity, int fillValue) {
		require.notNull(array);

		if (array.length >= minCapacity)
			return array;

		int newCapacity = minCapacity * 3 / 2 + 1;
		if (newCapacity < minCapacity)
			newCapacity = minCapacity;
		double[] newArray = newArray(newCapacity);
		arraycopy(array, 0, newArray, 0, size);
		if (fillValue != 0.0)
			fill(newArray, size, newCapacity - size, fillValue);
		return newArray;
	}

	/**
	 * Gives a fresh array of the same length, or the shared empty array for empty input.
	 */
	public double[] copyOfArray(final double[] array) {
		return copyOfArrayRange(array, 0, array.length);
	}

	public double[] copyOfArrayRange(final double[] array, final int from, final int to) {
		return copyOfArrayRange(array, from, to, to);
	}

	public double[] copyOfArrayRange(final double[] array, final int from, final int to, final int newLength) {
		if (newLength == 0)
			return emptyArray();
		final double[] newArray = newArray(newLength);
		arraycopy(array, from, newArray, 0, to);
		return newArray;
	}

	/**
	 * Accepted values go into a buffer that grows from empty through capacities 2, 5 and 10 as the
	 * count passes them. The buffer is trimmed to the count at the end, and if nothing is accepted
	 * the shared empty array comes back.
	 */
	public <I, E1 extends Throwable, E2 extends Throwable> double[] newArrayFromMappedWhere(final I[] array, final ToDoubleFunction<I, E1> retriever, final DoublePredicate<E2> acceptor) throws E1, E2 {
		double[] dst = EMPTY_ARRAY;
		int dstSize = 0;
		for (I src : array) {
			double value = retriever.applyAsDouble(src);
			if (acceptor.test(value)) {
				dst = ensureCapacity(dst, Math.min(dstSize + 1, array.length));
				dst[dstSize++] = value;
			}
		}
		return resizeArray(dst, dstSize);
	}

	/**
	 * One slot is preallocated per element, so the closing resizeArray returns that same array.
	 */
	public <I, E extends Throwable> double[] newArrayFromMapped(final I[] array, final ToDoubleFunction<I, E> retriever) throws E {
		double[] dst = newArray(array.length);
		int dstSize = 0;
		for (I src : array) {
			double value =  retriever.applyAsDouble(src);
			dst[dstSize++] = value;
		}
		return resizeArray(dst, dstSize);
	}

	/**
	 * Reads src at each index in order; indexes may repeat, and an index out of range throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public double[] newArrayFrom(final double[] src, final int[] indexes) {
		double[] dst = newArray(indexes.length);
		for (int i = 0; i < dst.length; i++)
			dst[i] = src[indexes[i]];
		return dst;
	}

	/**
	 * Uses the same growth and trimming as the mapping filter, applied to the values as they are.
	 */
	public <E extends Throwable> double[] newArrayFromWhere(final double[] src, final DoublePredicate<E> acceptor) throws E {
		double[] dst=EMPTY_ARRAY;
		int dstSize = 0;
		for (double value : src) {
			if (acceptor.test(value)) {
				dst = ensureCapacity(dst, Math.min(dstSize + 1, src.length));
				dst[dstSize++] = value;
			}
		}
		return resizeArray(dst, dstSize);
	}

	/**
	 * The list is read by index, with its size taken once before the loop.
	 */
	public <I, E1 extends Throwable, E2 extends Throwable> double[] newArrayFromMappedWhere(final UnmodifiableList<I> src, final ToDoubleFunction<I, E1> retriever, final DoublePredicate<E2> acceptor) throws E1, E2 {
		double[] dst=EMPTY_ARRAY;
		int dstSize = 0;
		int srcSize = src.size();
		for (int i = 0; i < srcSize; i++) {
			double value = retriever.applyAsDouble(src.get(i));
			if (acceptor.test(value)) {
				dst = ensureCapacity(dst, Math.min(dstSize + 1, srcSize));
				dst[dstSize++] = value;
			}
		}
		return resizeArray(dst, dstSize);
	}


	/**
	 * The loop bound is the preallocated length, which equals the list size.
	 */
	public <I, E extends Throwable> double[] newArrayFromMapped(final UnmodifiableList<I> src, final ToDoubleFunction<I, E> retriever) throws E {
		double[] dst = newArray(src.size());
		int dstSize = 0;
		for (int i = 0; i < dst.length; i++) {
			double value = retriever.applyAsDouble(src.get(i));
			dst[dstSize++] = value;
		}
		return resizeArray(dst, dstSize);
	}

	/**
	 * An ArrayList is read by index into an array of exactly its size. Any other Iterable gives no
	 * size here, so its values are buffered through the growing ensureCapacity and trimmed at the
	 * end.
	 */
	public <I, E extends Throwable> double[] newArrayFromMapped(Iterable<I> src, ToDoubleFunction<I, E> retriever) throws E {
		if (src instanceof ArrayList) {
			ArrayList<I> array = (ArrayList<I>) src;
			double[] dst = newArray(array.size());
			int dstSize = 0;
			for (int i = 0, size = array.size(); i < size; i++) {
				double value = retriever.applyAsDouble(array.get(i));
				dst[dstSize++] = value;
			}
			return resizeArray(dst, dstSize);
		}
		double[] dst = EMPTY_ARRAY;
		int dstSize = 0;
		for (I srcValue : src) {
			double value = retriever.applyAsDouble(srcValue);
			dst = ensureCapacity(dst, dstSize + 1);
			dst[dstSize++] = value;
		}
		return resizeArray(dst, dstSize);
	}

	/**
	 * Values follow the map's own entry iteration order, which for a HashMap is unspecified.
	 */
	public <K, V, E extends Throwable> double[] newArrayFromKeyValues(final Map<K, V> map, final ToDoubleBiFunction<K, V, E> retriever) throws E {
		double[] dst = EMPTY_ARRAY;
		int dstSize = 0;
		int size = map.size();
		for (Map.Entry<K, V> entry : map.entrySet()) {
			double value = retriever.applyAsDouble(entry.getKey(), entry.getValue());
			dst = ensureCapacity(dst, Math.min(dstSize + 1, size));
			dst[dstSize++] = value;
		}
		return resizeArray(dst, dstSize);
	}

	private static int newCapacity(final int minCapacity) {
		if (minCapacity <= 1)
			return minCapacity;
		int newCapacity = minCapacity * 3 / 2 + 1;
		return newCapacity < minCapacity ? minCapacity : newCapacity;
	}

	/**
	 * Takes the same ArrayList fast path as newArrayFromMapped, but because the accepted count is
	 * unknown, both paths grow the buffer and trim it.
	 */
	public <I, E1 extends Throwable, E2 extends Throwable> double[] newArrayFromWhere(final Iterable<? extends I> src, final ToDoubleFunction<I, E1> retriever, final DoublePredicate<E2> acceptor) throws E1, E2 {
		double[] dst = EMPTY_ARRAY;
		int dstSize = 0;

		if (src instanceof ArrayList) {
			final ArrayList<? extends I> array = (ArrayList<? extends I>) src;
			for (int i = 0, size = array.size(); i < size; i++) {
				I srcValue = array.get(i);
				double value = retriever.applyAsDouble(srcValue);
				if (acceptor.test(value)) {
					dst = ensureCapacity(dst, Math.min(dstSize + 1, size));
					dst[dstSize++] = value;
				}
			}
			return resizeArray(dst, dstSize);
		}

		for (final I srcValue : src) {
			double value = retriever.applyAsDouble(srcValue);
			if (acceptor.test(value)) {
				dst = ensureCapacity(dst, dstSize + 1);
				dst[dstSize++] = value;
			}
		}
		return resizeArray(dst, dstSize);
	}

}
