package nl.ixvodex.util;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReferenceArray;

import nl.ixvodex.util.function.BiPredicate;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.function.Supplier;
import nl.ixvodex.util.function.ToIntFunction;
import nl.ixvodex.util.function.ToLongFunction;

import static nl.ixvodex.util.Arguments.require;

/**
 * Static helpers for object arrays. Range methods take a start position and a length, and the
 * indices they return are positions in the whole array, not offsets into the range.
 */
public final class ObjectArrayUtils {

    private ObjectArrayUtils() {
        // never called
    }

    /**
     * Each element of array[pos..pos+length-1] mapped to its index; for equal elements the first
     * index is kept.
     */
    public static <T> java.util.Map<T, Integer> getIndexMap(final T[] array, final int pos, final int length) {
        final java.util.Map<T, Integer> res = new java.util.HashMap<>(length * 2);
        for (int i = pos, n = pos + length; i < n; i++) res.putIfAbsent(array[i], i);
        return res;
    }

    public static <T, V extends T> int indexOf(final T[] elements, final V element) {
        return indexOf(elements, 0, elements.length, element);
    }

    /**
     * Returns the index of the element that equals the given element from the range. The index returned is the index
     * in the original array.
     */
    public static <T, V extends T> int indexOf(final T[] elements, final int pos, final int length, final V element) {
        require.notNullArrayWithValidPosLength(elements, pos, length);
        // A null search value matches null slots only; equals is never called for it.
        if (element == null) {
            for (int i = pos, max = pos + length; i < max; ++i)
                if (elements[i] == null) return i;
        } else {
            for (int i = pos, max = pos + length; i < max; ++i) {
                final T t = elements[i];
                if (t != null) {
                    // Hash codes are compared before equals as a quick reject, so only elements
                    // whose hashCode agrees with equals are found; an object that is equal but
                    // reports another hash code is skipped.
                    if (t.hashCode() == element.hashCode()) {
                        if (t.equals(element)) {
                            return i;
                        }
                    }
                }
            }
        }
        return -1;
    }

    // todo: rename to indexOfTrue(array, predicate)
    public static <T, E extends Throwable> int indexOf(final T[] objects, final Predicate<T, E> predicate) throws E {
        require.notNull(objects);
        for (int i = 0; i < objects.length; ++i) {
            T t = objects[i];
            if (predicate.test(t)) return i;
        }
        return -1;
    }

    public static <T, V extends T> int lastIndexOf(final T[] elements, final V element) {
        return lastIndexOf(elements, 0, elements.length, element);
    }

    /**
     * Returns the index of the last element in the range that equals the given element. The index returned is the
     * index in the original array.
     */
    public static <T, V extends T> int lastIndexOf(final T[] elements, final int pos, final int len,
                                                   final V element) {
        require.notNullArrayWithValidPosLength(elements, pos, len);
        if (null == element) {
            for (int i = pos + len - 1; i >= pos; --i) {
                if (elements[i] == null) return i;
            }
        } else {
            for (int i = pos + len - 1; i >= pos; --i) {
                final T t = elements[i];
                // Same hash-before-equals check as in indexOf, with the same need for hashCode to
                // agree with equals.
                if (t != null && t.hashCode() == element.hashCode() && t.equals(element)) return i;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the last non-null element in the range. If no non-null element can be found, -1 is
     * returned.
     */
    public static <T> int lastIndexOfNonNull(final T[] elements, final int pos, final int len) {
        require.notNullArrayWithValidPosLength(elements, pos, len);
        for (int i = pos + len - 1; i >= pos; --i) {
            if (elements[i] != null) return i;
        }
        return -1;
    }

    /**
     * @return index in elements of the element that is the same as element (identity). -1 if not present.
     */
    public static <T, V extends T> int indexOfReference(final T[] elements, final V element) {
        return indexOfReference(elements, 0, elements.length, element);
    }

    /**
     * Returns the first index of the element that is equal to the given element (identity). The returned index is
     * the index in the elements array.
     */
    public static <T, V extends T> int indexOfReference(final T[] a, final int pos, final int len, final V element) {
        require.notNullArrayWithValidPosLength(a, pos, len);
        for (int i = pos, max = pos + len; i < max; ++i)
            if (a[i] == element) return i;
        return -1;
    }


    /**
     * Returns the index of the first non-null element in the range. If no non-null element is found, -1 is returned.
     */
    public static int indexOfNonNull(final Object[] elements, final int pos, final int len) {
        require.notNullArrayWithValidPosLength(elements, pos, len);
        for (int i = pos, max = pos + len; i < max; ++i)
            if (elements[i] != null) return i;
        return -1;
    }

    /**
     * Counts the number of non-null objects in a range of an array.
     */
    public static int countNonNull(final Object[] elements, final int pos, final int len) {
        require.notNullArrayWithValidPosLength(elements, pos, len);
        int n = 0;
        for (int i = pos, max = pos + len; i < max; ++i)
            if (elements[i] != null) n++;
        return n;
    }

    public static int countNull(final Object[] elements, final int pos, final int len) {
        require.notNullArrayWithValidPosLength(elements, pos, len);
        int n = 0;
        for (int i = pos, max = pos + len; i < max; ++i) {
            if (elements[i] == null) n++;
        }
        return n;
    }

    /**
     * Returns true if the range contains a null value.
     */
    public static boolean containsNull(final Object[] elements, final int pos, final int len) {
        require.notNullArrayWithValidPosLength(elements, pos, len);
        for (int i = pos, max = pos + len; i < max; ++i)
            if (elements[i] == null) return true;
        return false;
    }

    /**
     * Finds the indices of the elements of needles in the given haystack and returns them in an array
     */
    public static <T> int[] indicesOf(final T[] haystack, final T[] needles) {
        require.notNull(haystack).notNull(needles);
        // Each needle is first searched from just past the previous hit, so a needle that occurs
        // more than once may get a later index than its first occurrence. Example: haystack [a, b,
        // a] with needles [b, a] gives [1, 2], not [1, 0]. A needle that is not found gets -1.
        int[] result = new int[needles.length];
        int prev = 0;
        for (int i = 0; i < result.length; i++) {
            // After a miss prev stays -1, so the following needles go straight to the full scan
            // until one is found again. When prev reaches haystack.length the forward range is
            // empty and also falls through to the full scan.
            if (prev != -1) {
                // There is a chance that the next element is at the next index. Search from there first.
                prev = indexOf(haystack, prev, haystack.length - prev, needles[i]);
            }
            if (prev == -1) {
                // We cannot find the element the efficient way. Do it the slower way.
                prev = indexOf(haystack, needles[i]);
            }
            result[i] = prev;
            if (prev != -1) {
                // Update previous to the next index to check.
                prev++;
            }
        }
        return result;
    }

    public static boolean containsNonNull(final Object[] elements) {
        return indexOfNonNull(elements, 0, elements.length) != -1;
    }

    public static boolean containsNonNull(final Object[] elements, final int pos, final int len) {
        return indexOfNonNull(elements, pos, len) != -1;
    }

    public static <T, V extends T> boolean contains(final T[] elements, final V element) {
        return indexOf(elements, element) != -1;
    }

    public static <T, V extends T> boolean containsReference(final T[] elements, final V element) {
        return indexOfReference(elements, element) != -1;
    }

    @SuppressWarnings("unchecked")
    public static <T> T clone(final T t) {
        require.notNull(t);
        final Method method;
        try {
            // getMethod only finds public methods, so an object whose clone stays protected is
            // rejected with IllegalArgumentException; arrays are rejected too, because getMethod
            // does not report their clone.
            method = t.getClass().getMethod("clone", (Class<?>[]) null);
        } catch (final NoSuchMethodException e) {
            throw new IllegalArgumentException("object should support clone()");
        } catch (final SecurityException e) {
            throw new RuntimeException(e);
        }
        T result = null;
        try {
            // If invoking clone fails, the exception is rethrown wrapped in a RuntimeException.
            result = (T) method.invoke(t, (Object[]) null);
        } catch (final IllegalAccessException | InvocationTargetException | IllegalArgumentException e) {
            throw new RuntimeException(e);
        }
        return result;
    }

    /**
     * Removes all null values from the array. The first elements are filled with the non-null values. The last
     * elements are not cleared.
     *
     * @return the number of non-null values
     */
    public static int pack(final Object[] src) {
        require.notNull(src);
        // j is the write position and never passes i, so each element moves at most once, toward
        // the front. Example: [a, null, b, null] becomes [a, b, b, null] and 2 is returned; slots
        // from the returned count on keep stale references.
        int j = 0;
        for (int i = 0; i < src.length; ++i) {
            final Object o = src[i];
            if (o != null) {
                if (i != j) {
                    src[j] = o;
                }
                ++j;
            }
        }
        return j;
    }

    /**
     * In the given array replaces all elements that are equal to the given object with
     * another object.
     * Null is allowed as replacement value
     *
     * @param <T>  type of array items
     * @param <V>  type of replacement item
     * @param a    elements to remove old value
     * @param was  value to replace
     * @param with value to use as replacement
     */
    public static <T, V extends T> void replace(final T[] a, final V was, final V with) {
        require.notNull(a);
        if (a.length == 0) return;

        if (null == was) {
            for (int i = 0; i < a.length; ++i) {
                if (a[i] == null) a[i] = with;
            }
        } else {
            // With a non-null was, equals is called on was, so null elements are never replaced in
            // this branch.
            for (int i = 0; i < a.length; ++i) {
                if (was.equals(a[i])) a[i] = with;
            }
        }
    }

    /**
     * Removes all elements which are equal to previous element. The array must be ordered.
     */
    public static <T> T[] removeDuplicates(final T[] src) {
        require.notNull(src);
        // Only neighbouring elements are compared, so unsorted input keeps duplicates that are not
        // adjacent. The assert checks the order only when assertions are enabled.
        assert isSorted(src);
        ArrayList<T> list = new ArrayList<>();
        // prevElement starts as null and t is never null when compared, so the first element is
        // always kept.
        T prevElement = null;
        for (T t : src) {
            if (t == null) throw new IllegalArgumentException("array contains null");
            if (!t.equals(prevElement)) {
                list.add(t);
                prevElement = t;
            }
        }
        // The result has the runtime component type of src, with one entry per run of equal
        // elements.
        return list.toArray(newInstance(src, list.size()));
    }

    public static boolean isSorted(final Object[] src) {
        return isSorted(src, 0, src.length);
    }

    public static boolean isSorted(final Object[] src, int pos, int len) {
        require.notNull(src);

        // Ranges of zero or one element count as sorted without any cast. Longer ranges need
        // non-null Comparable elements; equal neighbours pass here, while isAscending rejects
        // them.
        if (len <= 1) return true;
        //noinspection unchecked
        Comparable<Object> prevElement = (Comparable<Object>) src[pos];
        for (int i = pos + 1, e = pos + len; i < e; ++i) {
            //noinspection unchecked
            final Comparable<Object> element = (Comparable<Object>) src[i];
            if (element.compareTo(prevElement) < 0) return false;
            prevElement = element;
        }
        return true;
    }

    /**
     * Returns true if the elements in the array are in ascending order and are distinct.
     */
    public static boolean isAscending(final Object[] a) {
        require.notNull(a);
        if (a.length <= 1) return true;
        Comparable<Object> prev = (Comparable<Object>) a[0];
        for (int i = 1; i < a.length; i++) {
            final Comparable<Object> current = (Comparable<Object>) a[i];
            // Using <= 0 makes equal neighbours fail, so the elements must also be distinct.
            if (current.compareTo(prev) <= 0) return false;
            prev = current;
        }
        return true;
    }

    /**
     * Returns true if there are 2 consecutive equal elements. The array must be ordered.
     */
    public static <T> boolean containsDuplicates(final T[] src) {
        require.notNull(src);
        assert isSorted(src);
        if (src.length <= 1) return false;
        T prevElement = src[0];
        for (int i = 1; i < src.length; ++i) {
            final T t = src[i];
            // Only neighbours are compared, so the answer holds only for sorted input; a null
            // element after the first throws NullPointerException.
            if (t.equals(prevElement)) return true;
            prevElement = t;
        }
        return false;
    }

    /**
     * Compares two array ranges of objects to see if they are the same. Objects in the src and dst array are
     * compared using src[i].equals(dst[i]), Objects in the ranges do not have to be the same, but the objects
     * themselves in the range must be equal.
     */
    public static <T> boolean equals(final T[] src, final int srcPos, final int len,
                                     final T[] dst, final int dstPos, final int dstLen) {
        // Two null arrays are equal and a single null array equals nothing; both checks run before
        // the range checks.
        if (src == null && dst == null) return true;
        if (src == null || dst == null) return false;
        require.notNullArrayWithValidPosLength(src, srcPos, len).notNullArrayWithValidPosLength(dst, dstPos, dstLen);
        if (len != dstLen) return false;
        // The same array with the same start and equal lengths means identical ranges.
        if (src == dst && srcPos == dstPos) return true;
        for (int i = srcPos, j = dstPos, end = srcPos + len; i < end; ++i, ++j) {
            //noinspection ObjectEquality
            final T t1 = src[i];
            // Null matches only null; otherwise the src element's equals decides, so an asymmetric
            // equals may answer differently with the arrays swapped.
            final T t2 = dst[j];
            //noinspection EqualsReplaceableByObjectsCall
            if (!(t1 == null ? t2 == null : t1.equals(t2))) return false;
        }
        return true;
    }

    /**
     * Compares two arrays to understand if their elements are the same references or not
     *
     * @param t1 first array
     * @param t2 second array
     * @return true if all elements are the same references, false otherwise
     */
    public static <T> boolean referencesEquals(final T[] t1, final T[] t2) {
        if (t1 == null && t2 == null) return true;
        if (t1 == null || t2 == null) return false;
        return referencesEquals(t1, 0, t1.length, t2, 0, t2.length);
    }

    /**
     * Compares two array ranges of objects to see if they are the same. Objects are compared by reference.
     *
     * @return true if all elements in the ranges are the same references, false otherwise
     */
    public static <T> boolean referencesEquals(final T[] src, final int srcPos, final int len, final T[] dst,
                                               final int dstPos, final int dstLen) {
        require.notNullArrayWithValidPosLength(src, srcPos, len).notNullArrayWithValidPosLength(dst, dstPos, dstLen);
        if (src == null && dst == null) return true;
        if (src == null || dst == null) return false;
        if (len != dstLen) return false;
        if (src == dst && srcPos == dstPos) return true;
        for (int i = srcPos, j = dstPos, end = srcPos + len; i < end; ++i, ++j) {
            //noinspection ObjectEquality
            if (src[i] != dst[j]) return false;
        }
        return true;
    }

    /**
     * Computes a hash code for a range in an object array. The implementation follows the JAVA implementation of
     * {@link Arrays#hashCode(Object[])}
     */
    public static <T> int hashCode(final T[] array, final int pos, final int len) {
        // A null array hashes to 0 and an empty range to 1, as Arrays.hashCode does. The range is
        // not checked, so pos and len must fit the array. Example: a range holding [null, x] gives
        // 961 + x.hashCode().
        if (array == null) return 0;
        int result = 1;
        for (int i = pos, end = pos + len; i < end; ++i) {
            T element = array[i];
            result = 31 * result + (element == null ? 0 : element.hashCode());
        }
        return result;
    }

    public static boolean containsNull(Object[] src) {
        require.notNull(src);
        for (Object o : src) {
            if (o == null) return true;
        }
        return false;
    }

    /**
     * The elements that are not null, in order; src itself when it holds no null.
     */
    public static <T> T[] removeNull(final T[] src) {
        final int nullCount = countNull(src, 0, src.length);
        if (nullCount == 0) return src;
        final T[] res = java.util.Arrays.copyOf(src, src.length - nullCount);
        int j = 0;
        for (final T element : src) {
            if (element != null) res[j++] = element;
        }
        return res;
    }

    /**
     * Changes the size of an array. Note that the contents of the array is not altered.
     *
     * @param src       the source array.
     * @param newLength the new length for the array.
     * @return an array with the trailing null values greater than src.length or the array.
     */
    @Deprecated
    public static <T> T[] resize(final T[] src, final int newLength) {
        // An equal length returns src itself. A shorter length drops the tail and a longer one
        // pads with nulls; for example [a, b, c] resized to 5 gives [a, b, c, null, null].
        final int oldLength = src.length;
        if (oldLength == newLength) return src;
        return copyOfRange(src, 0, newLength < oldLength ? newLength : oldLength, newLength);
    }

    @Deprecated
    public static <T> T[] resize(final T[] src, final T[] dst) {
        final int srcLength = src.length, dstLength = dst.length;
        // Copies only as many elements as fit in both arrays; the remaining dst slots keep what
        // they held.
        final int n = dstLength < srcLength ? dstLength : srcLength;
        if (n > 0) arraycopy(src, 0, dst, 0, n);
        return dst;
    }

    public static <T> T[] copy(final T[] src, final T[] dst) {
        require.notNull(src).notNullAndLengthOf(src.length, dst);
        arraycopy(src, 0, dst, 0, src.length);
        return dst;
    }

    /**
     * Copy using converter
     */
    public static <D, S, E extends Throwable> void copy(S[] src, D[] dst, Function<S, D, E> converter) throws E {
        require.notNull(src).notNullAndLengthOf(src.length, dst);
        for (int i = 0; i < src.length; ++i) dst[i] = converter.apply(src[i]);
    }

    // (used by runs.LocalIntIdList): all arrays one after the other; the result takes the component
    // type of arrays' component type
    @SuppressWarnings("unchecked")
    public static <T> T[] join(final T[][] arrays) {
        int length = 0;
        for (T[] array : arrays) length += array.length;
        final T[] res = (T[]) java.lang.reflect.Array.newInstance(arrays.getClass().getComponentType().getComponentType(), length);
        int pos = 0;
        for (T[] array : arrays) {
            System.arraycopy(array, 0, res, pos, array.length);
            pos += array.length;
        }
        return res;
    }

    @Deprecated
    public static <T> T[] join(final T[] arr1, final T[] arr2) {
        // If only one array is null the other is copied, so the result is never one of the
        // arguments.
        if (arr1 == null && arr2 == null) return null;
        if (arr1 == null) return copyOfRange(arr2, 0, arr2.length);
        if (arr2 == null) return copyOfRange(arr1, 0, arr1.length);

        // The result takes the runtime component type of arr1.
        final T[] dst = newInstance(arr1, arr1.length + arr2.length);
        return copy(arr1, arr2, dst);
    }


    /**
     * dst must hold at least src1.length + src2.length elements; src2 is placed right after src1.
     */
    public static <T> T[] copy(final T[] src1, final T[] src2, final T[] dst) {
        arraycopy(src1, 0, dst, 0, src1.length);
        arraycopy(src2, 0, dst, src1.length, src2.length);
        return dst;
    }

    public static <T> void arraycopy(final T[][] src, final T[] dst) {
        int start = 0;
        // Null sub-arrays are skipped and take no space, so dst needs countElements(src) slots.
        for (T[] elements : src) {
            if (elements != null) {
                arraycopy(elements, 0, dst, start, elements.length);
                start += elements.length;
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T[][] split(final T[] src, final int len) {
        require.notNull(src);
        // When src fits in one segment it is returned inside a one-element array as the same
        // instance, not a copy.
        if (src.length <= len) {
            // The outer array's component type is src's own array class, so the cast to T[][]
            // holds at run time.
            T[][] dst = (T[][]) Array.newInstance(src.getClass(), 1);
            dst[0] = src;
            return dst;
        }
        // len must be positive for a non-empty src; 0 throws ArithmeticException. Example: 7
        // elements split by 3 give segments of 3, 3 and 1.
        int arrayCount = src.length / len;
        final int remainder = src.length % len;
        if (remainder != 0) arrayCount++;
        T[][] dst = (T[][]) Array.newInstance(src.getClass(), arrayCount);
        int end = src.length / len;
        for (int i = 0; i < end; i++) {
            T[] segment = newInstance(src, len);
            arraycopy(src, i * len, segment, 0, len);
            dst[i] = segment;
        }
        if (remainder != 0) {
            final T[] segment = newInstance(src, remainder);
            arraycopy(src, (arrayCount - 1) * len, segment, 0, remainder);
            dst[arrayCount - 1] = segment;
        }
        return dst;
    }

    /**
     * Extends the array to the specified size if needed. Note that the content is not initialized.
     *
     * @param a   the array to be used to extend
     * @param min the new minimum size of the array
     * @return a array with at least the specified size
     */
    @Deprecated
    public static <T> T[] ensureCapacity(final T[] a, final int min) {
        final int size = a.length;
        // A large enough array is returned itself; otherwise the copy grows to about 1.5 times
        // min, with the new slots null.
        if (size >= min) return a;
        final T[] dst = newInstance(a, newCapacity(min));
        arraycopy(a, 0, dst, 0, size);
        return dst;
    }

    /**
     * Returns the recommended capacity when expanding an array. Normally the returned capacity
     * is about 1.5 times the requested minimum.
     */
    public static int newCapacity(final int min) {
        // 0 and 1 are returned as given, and so are negative values.
        if (min <= 1) return min;
        // Example: min 10 gives 16.
        int newCapacity = (3 * min) / 2 + 1;
        // For a large min, 3 * min overflows int and the result can come out below min; this check
        // then falls back to min. Example: min 1,000,000,000 gives -647,483,647 before the check.
        if (newCapacity < min) newCapacity = min;
        return newCapacity;
    }

    /**
     * How many elements are the very object reference (compared with ==); 0 for a null array.
     */
    public static int count(final Object[] elements, final Object reference) {
        if (elements == null) return 0;
        int res = 0;
        for (final Object element : elements) {
            if (element == reference) res++;
        }
        return res;
    }

    public static <T, E extends Throwable> int count(final T[] elements, final Predicate<T, E> predicate) throws E {
        require.notNull(elements);
        int sum = 0;
        for (T element : elements) {
            if (predicate.test(element)) sum++;
        }
        return sum;
    }

    public static int countElements(final Object[][] src) {
        require.notNull(src);
        int sum = 0;
        for (Object[] elements : src) {
            if (elements != null) {
                sum += elements.length;
            }
        }
        return sum;
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] newInstance(final T[] a, final int len) {
        // Uses the runtime component type of a, so a String[] passed as T[] yields a String[].
        return (T[]) Array.newInstance(a.getClass().getComponentType(), len);
    }

    @SuppressWarnings({"unchecked", "SameParameterValue"})
    public static <T> T[] newInstance(final Class<T> type, final int len) {
        if (type == Object.class) {
            return (T[]) new Object[len];
        }
        return (T[]) Array.newInstance(type, len);
    }

    /**
     * Converts an array of objects to an array of strings. Null elements stay null.
     */
    public static String[] toStringArray(final Object[] list) {
        require.notNull(list);
        final String[] result = new String[list.length];
        for (int i = 0; i < list.length; ++i) {
            final Object t = list[i];
            if (t != null) {
                result[i] = t.toString();
            }
        }
        return result;
    }

    public static <T, V extends T> int countReference(final T[] elements, final V element) {
        return countReference(elements, 0, elements.length, element);
    }

    public static <T, V extends T> int countReference(final T[] array, final int pos, final int len, final V element) {
        require.notNullArrayWithValidPosLength(array, pos, len);
        int count = 0;
        for (int i = pos, max = pos + len; i < max; ++i)
            if (array[i] == element) count++;
        return count;
    }

    @Deprecated
    // (used by explorer: ImmutableLocationList): a copy of the whole array, of the same component type
    public static <T> T[] copyOf(final T[] src) {
        return java.util.Arrays.copyOf(src, src.length);
    }

    public static <T> T[] copyOfRange(final T[] a, final int start, final int length) {
        return copyOfRange(a, start, length, length);
    }

    @Deprecated
    @SuppressWarnings("unchecked")
    private static <T> T[] copyOfRange(final T[] a, final int start, final int length, final int newLength) {
        // A zero newLength returns an empty array without reading start or length.
        if (newLength == 0) return newInstance(a, 0);
        final T[] copy = newInstance(a, newLength);
        // Copies length elements; any slots beyond that up to newLength stay null.
        arraycopy(a, start, copy, 0, length);
        return copy;
    }

    /**
     * Short ranges are copied by hand and longer ones by System.arraycopy, which handles
     * overlapping ranges in the same array by itself.
     */
    public static <T> void arraycopy(final T[] src, final int srcStart, final T[] dst, final int dstStart, final int len) {
        // Short ranges are copied with a plain loop; System.arraycopy is only used for longer ranges.
        // For an overlapping copy forward within the same array the loop copies backward.
        if (len > 10) {
            System.arraycopy(src, srcStart, dst, dstStart, len);
        } else if (src == dst && dstStart > srcStart) {
            // Example: moving [a, b, c] one slot right in the same array. Copying forward would
            // give a, a, a, a; copying backward gives a, a, b, c.
            for (int i = srcStart + len - 1, j = dstStart + len - 1; i >= srcStart; --i, --j)
                dst[j] = src[i];
        } else {
            for (int i = srcStart, j = dstStart, end = srcStart + len; i < end; ++i, ++j) {
                dst[j] = src[i];
            }
        }
    }

    public static <T, V extends T> int binarySearch(final T[] a, final int start, final int len, final V key) {
        require.notNullArrayWithValidPosLength(a, start, len);
        int low = start;
        int high = start + len - 1;
        while (low <= high) {
            // The unsigned shift halves the sum correctly even when low + high overflows int.
            int mid = (low + high) >>> 1;
            //noinspection unchecked
            Comparable<Object> midVal = (Comparable<Object>) a[mid];
            int cmp = midVal.compareTo(key);
            if (cmp < 0)
                low = mid + 1;
            else if (cmp > 0)
                high = mid - 1;
            else
                return mid; // key found
        }
        // The insertion point p is encoded as -(p + 1), so the result is negative even when p is
        // 0, and p is an index in the whole array. Example: a range [10, 20, 30] starting at index
        // 2 with key 25 gives -(4 + 1) = -5.
        return -(low + 1);  // key not found.
    }

    /**
     * Reverses the order of the elements in an array.
     */
    public static <T> void reverse(final T[] a) {
        int i, l;
        // Swaps mirrored pairs up to the middle; for an odd length the middle element stays in
        // place.
        for (i = 0, l = a.length / 2; i < l; ++i) {
            final T tmp = a[a.length - i - 1];
            a[a.length - i - 1] = a[i];
            a[i] = tmp;
        }
    }

    /**
     * Determine if predicate test passes for at least one element. If the array is empty, returns "false".
     *
     * @param <T>       array item type
     * @param <E>       predicate exception type
     * @param a         array against which to test predicate
     * @param predicate Predicate to test
     * @return true or false
     * @throws E forwards exception thrown by predicate test
     */
    // todo: rename to anyTrue(array, predicate)
    public static <T, E extends Throwable> boolean isTrueForAny(final T[] a, final Predicate<T, E> predicate) throws E {
        for (T t : a) if (predicate.test(t)) return true;
        return false;
    }

    /**
     * Determine if predicate test fails for at least one element. If the array is empty, returns "false".
     *
     * @param <T>       array item type
     * @param <E>       predicate exception type
     * @param a         array against which to test predicate
     * @param predicate Predicate to test
     * @return true or false
     * @throws E forwards exception thrown by predicate test
     */
    // todo: rename to anyFalse(array, predicate)
    public static <T, E extends Throwable> boolean isFalseForAny(final T[] a, final Predicate<T, E> predicate) throws E {
        for (T t : a) if (!predicate.test(t)) return true;
        return false;
    }

    /**
     * Determine if predicate test passes for all elements. If the array is empty, returns "true".
     *
     * @param <T>       array item type
     * @param <E>       predicate exception type
     * @param a         array against which to test predicate
     * @param predicate Predicate to test
     * @return true or false
     * @throws E forwards exception thrown by predicate test
     */
    public static <T, E extends Throwable> boolean isTrueForAll(final T[] a, final Predicate<T, E> predicate) throws E {
        for (T t : a) if (!predicate.test(t)) return false;
        return true;
    }

    /**
     * Determine if predicate test passes for any of the elements of a limited interval. If the array is empty, returns "false".
     *
     * @param <T>       array item type
     * @param <E>       predicate exception type
     * @param a         array against which to test predicate
     * @param start     start index of interval to check
     * @param len       interval length
     * @param predicate Predicate to test
     * @return true or false
     * @throws E forwards exception thrown by predicate test
     */
    // todo: rename to anyTrue(array, start, length, predicate)
    public static <T, E extends Throwable> boolean isTrueForAny(final T[] a, final int start, final int len,
                                                                final Predicate<T, E> predicate) throws E {
        require.notNullArrayWithValidPosLength(a, start, len);
        for (int i = start, end = start + len; i < end; ++i)
            if (predicate.test(a[i])) return true;
        return false;
    }

    public static <T> AtomicReferenceArray<T> resize(final AtomicReferenceArray<T> src, final int newLength) {
        final int oldLength = src.length();
        // An equal length returns src itself, not a copy.
        if (oldLength == newLength) return src;
        final int copyLength = newLength < oldLength ? newLength : oldLength;
        AtomicReferenceArray<T> dst = new AtomicReferenceArray<>(newLength);
        // Each element is read on its own, so writes to src during the copy may or may not show up
        // in dst, and later writes to src never reach dst.
        for (int i = 0; i < copyLength; i++) dst.set(i, src.get(i));
        return dst;
    }

    public static <T> AtomicReferenceArray<T> ensureCapacity(final AtomicReferenceArray<T> a, final int min) {
        if (a.length() >= min) return a;
        return resize(a, newCapacity(min));
    }

    /**
     * Compares lexicographically the specified arrays.
     *
     * @return the value 0 if the two arrays are equal,<br> a negative number if the first different element is smaller in the first array,<br> a
     * positive number if the first different element is larger in the first array.
     */
    public static int compare(final Object[] l, final Object[] r) {
        for (int i = 0, e = Math.min(l.length, r.length); i < e; i++) {
            final Object elementL = l[i];
            final Object elementR = r[i];

            // Identical references, including two nulls, are skipped without calling compareTo. A
            // null sorts before any non-null element.
            if (elementL != elementR) {
                if (elementL == null) return -1;
                if (elementR == null) return 1;
                //noinspection unchecked
                final int result = ((Comparable<Object>) elementL).compareTo(elementR);
                if (result != 0) return result;
            }
        }
        // When one array is a prefix of the other the shorter sorts first. Example: [1, 2] against
        // [1, 2, 3] gives -1.
        if (l.length < r.length) return -1;
        if (l.length > r.length) return 1;
        return 0;
    }

    /**
     * Removes the elements in one array that match the given predicate. In case of removals the other elements in
     * the array will be shifted in front of the array. The tail elements of the input array are not cleared.
     *
     * @param src the source array in which the removal should takes place
     * @param p   the predicate specifying which the elements for removal
     * @return the number of elements remaining
     */
    public static <T, E extends Throwable> int removeIf(final T[] src, final Predicate<T, E> p) throws E {
        require.notNull(src).notNull(p);
        // Kept elements move forward in order and the tail keeps stale references. Example:
        // removing b from [a, b, c] leaves [a, c, c] and returns 2.
        int j = 0;
        for (int i = 0; i < src.length; ++i) {
            final T t = src[i];
            if (!p.test(t)) {
                if (i != j) {
                    src[j] = t;
                }
                ++j;
            }
        }
        return j;
    }

    /**
     * Executes the given consumer on all elements of the array.
     *
     * @param src      the source array on which to loop
     * @param consumer the consumer to execute on the elements
     */
    public static <T, E extends Throwable> void forEach(final T[] src, final Consumer<T, E> consumer) throws E {
        for (T t : src) consumer.accept(t);
    }

    /**
     * Executes the given consumer on all elements of the array in reverse order.
     *
     * @param src      the source array on which to loop
     * @param consumer the consumer to execute on the elements
     */
    public static <T, E extends Throwable> void forEachReverse(final T[] src, final Consumer<T, E> consumer) throws E {
        for (int i = src.length - 1; i >= 0; i--) {
            final T t = src[i];
            consumer.accept(t);
        }
    }

    /**
     * Executes the given consumer on all elements of the array that meet the given predicate.
     *
     * @param src       the source array on which to loop
     * @param predicate the predicate on which the array elements are to meet
     * @param consumer  the consumer to execute on the elements
     */
    public static <T, E1 extends Throwable, E2 extends Throwable> void forEachWhere(
            final T[] src, final Predicate<T, E1> predicate, final Consumer<T, E2> consumer) throws E1, E2 {
        for (T t : src) {
            if (predicate.test(t)) {
                consumer.accept(t);
            }
        }
    }

    /**
     * Executes the given consumer in reverse order on all elements of the array that meet the given predicate.
     *
     * @param src       the source array on which to loop
     * @param predicate the predicate on which the array elements are to meet
     * @param consumer  the consumer to execute on the elements
     */
    public static <T, E1 extends Throwable, E2 extends Throwable> void forEachReverseWhere(
            final T[] src, final Predicate<T, E1> predicate, final Consumer<T, E2> consumer) throws E1, E2 {
        for (int i = src.length - 1; i >= 0; i--) {
            final T t = src[i];
            if (predicate.test(t)) {
                consumer.accept(t);
            }
        }
    }

    /**
     * Executes the given predicate on all elements of the array. If the predicate is true for an element, an
     * exception is thrown. The exception is created by the specified throwable function from the message composed
     * by the message function.
     *
     * @param src            the source array on which to loop
     * @param predicate      the predicate on which the array elements are to meet
     * @param throwableFun   the function for creating the exception from a message
     * @param msgFun         the function for composing a message
     */
    public static <T, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable>
    void forEachWhereThrow(
            final T[] src,
            final Predicate<T, E1> predicate,
            final Function<String, E2, E2> throwableFun,
            final Function<T, String, E3> msgFun) throws E1, E2, E3 {
        for (final T t : src) {
            if (predicate.test(t)) {
                // Stops at the first matching element; the message is built only for that element
                // and the exception from throwableFun is thrown as is.
                throw throwableFun.apply(msgFun.apply(t));
            }
        }
    }

    /**
     * Executes the given consumer on all elements of the array that meet the given predicate.
     *
     * @param src       the source array on which to loop
     * @param predicate the predicate on which the array elements are to meet
     * @param consumer  the consumer to execute on the elements
     */
    public static <T, E extends Throwable> void forEachWhereThrow(
            final T[] src, final Predicate<T, E> predicate, final Consumer<T, E> consumer) throws E {
        // This overload consumes every matching element and throws only what the predicate or the
        // consumer throw.
        for (T t : src) {
            if (predicate.test(t)) {
                consumer.accept(t);
            }
        }
    }

    /**
     * Fills the specified array using the specified supplied on all elements of the array.
     *
     * @param src      the array to fill
     * @param supplier the supplier to use the elements with
     */
    public static <T, E extends Throwable> T[] fill(final T[] src, final Supplier<T, E> supplier) throws E {
        // The supplier is called once per slot in index order, overwriting whatever was there.
        for (int i = 0; i < src.length; i++) src[i] = supplier.get();
        return src;
    }

    /**
     * Retrieve the best element from a series of elements, where best is determined by the specified predicate
     *
     * @param elements the elements on which to loop
     * @param pr       the predicate on which to decide 'best'
     * @return the best element of the list elements, or null if the array is empty
     */
    public static <T, E extends Throwable> T getBest(final T[] elements, final BiPredicate<T, T, E> pr) throws E {
        if (0 == elements.length) return null;
        T best = elements[0];
        for (int i = 1; i < elements.length; i++) {
            final T current = elements[i];
            // pr(best, current) returning true makes current the new best, so when it returns
            // false the earlier element is kept. elements[0] is the start value even when it is
            // null.
            if (pr.test(best, current)) best = current;
        }
        return best;
    }

    /**
     * Iterates over an array and returns the first element that matches the given predicate.
     *
     * @param elements  the array on which to perform the predicated-elements search
     * @param predicate the predicate which each of the checked element should pass
     * @return the first element for which the predicate is true, or null in case such element does not exist
     */
    public static <T, E extends Throwable> T getFirst(final T[] elements, final Predicate<T, E> predicate) throws E {
        require.notNull(elements);
        for (T element : elements) {
            // Null elements are passed to the predicate too, so a match on null returns null, the
            // same as no match.
            if (predicate.test(element)) return element;
        }
        return null;
    }

    /**
     * Returns the index of first array element that matches the predicate.
     *
     * @param <T>       the type of the elements of the array
     * @param <E>       the type of the (checked) exceptions that may result from predicate function
     * @param elements  the array on which to perform the predicated-index search
     * @param predicate the predicate which each of the checked elements should pass
     * @return the index of the first element for which the predicate is true. -1 in case no such element exists
     */
    public static <T, E extends Throwable> int indexOfFirstMatch(final T[] elements, final Predicate<T, E> predicate)
            throws E {
        require.notNull(elements);
        for (int i = 0; i < elements.length; ++i) {
            if (predicate.test(elements[i])) return i;
        }
        return -1;
    }

    /**
     * Returns true if any of the array elements matches the predicate.
     */
    public static <T, E extends Throwable> boolean anyMatch(final T[] elements, final Predicate<T, E> predicate)
            throws E {
        require.notNull(elements);
        for (T element : elements) {
            if (predicate.test(element)) return true;
        }
        return false;
    }

    public static <T, P, E extends Throwable> boolean anyMatch(final T[] elements, final P p, final BiPredicate<P,
            T, E> predicate) throws E {
        for (T element : elements) {
            if (predicate.test(p, element)) return true;
        }
        return false;
    }

    /**
     * Returns true if all of the array elements match the predicate.
     */
    public static <T, E extends Throwable> boolean allMatch(final T[] elements, final Predicate<T, E> predicate)
            throws E {
        require.notNull(elements);
        for (T element : elements) {
            if (!predicate.test(element)) return false;
        }
        return true;
    }


    /**
     * Returns the first element of the array. If the array is empty, null is returned.
     */
    public static <T> T getFirst(final T[] values) {
        if (values.length == 0) return null;
        return values[0];
    }

    /**
     * Returns the first (non-null) element of the array or the sent in alternative if either the array is empty or
     * that element contains null
     */
    public static <T> T first(final T[] values, final T alternative) {
        if (values.length == 0) return alternative;
        T head = values[0];
        // A null first element also yields alternative; later elements are never looked at.
        return head == null ? alternative : head;
    }

    @SuppressWarnings({"unchecked", "SuspiciousSystemArraycopy", "SameParameterValue"})
    public static <T extends Comparable<T>> T[] mergeSortedArrays(final T[]... sources) {
        // No sources gives null rather than an empty array. The result takes the runtime type of
        // sources[0] and starts with its length as capacity.
        if (sources.length == 0) return null;
        T[] result = newInstance(sources[0], sources[0].length);

        int[] cursors = new int[sources.length];
        // -1 marks a source whose first element has not been read yet.
        Arrays.fill(cursors, -1);

        T min = null;
        int numResult = 0;
        // The merge ends when moveCursors finds no next value and returns null. Each source must
        // be sorted ascending for the output to be sorted.
        while ((min = moveCursors(cursors, sources, min)) != null) {
            if (result.length == numResult)
                result = ensureCapacity(result, numResult + 1);
            result[numResult++] = min;
        }

        // Trims the spare capacity; resize returns result itself if it is already exactly full.
        return resize(result, numResult);
    }

    /**
     * Advances every source whose current element equals the value just emitted, then returns the
     * smallest current element across all sources. A value that several sources hold at the same
     * time is emitted once, while repeats inside one source are kept. Example: [1, 3] and [1, 2]
     * merge to [1, 2, 3]; [1, 1] and [1] merge to [1, 1].
     */
    private static <T extends Comparable<T>> T moveCursors(final int[] cursors, final T[][] sources, final T min) {
        T next = null;
        for (int i = 0; i < sources.length; ++i) {
            final T[] elements = sources[i];
            final int cursor = cursors[i];
            // A source whose cursor has reached its length is exhausted and skipped.
            if (cursor == elements.length) continue;

            // On the first call the cursor is -1 and min is null, so the Objects.equals test below
            // moves the cursor to index 0.
            T candidate = cursor == -1 ? null : elements[cursor];
            if (Objects.equals(candidate, min)) {
                int advancedCursor = cursor + 1;
                cursors[i] = advancedCursor;
                if (advancedCursor == elements.length) continue;
                candidate = elements[advancedCursor];
            }

            if (next == null || ObjectUtils.compare(candidate, next) < 0)
                next = candidate;
        }
        return next;
    }

    /**
     * Sums the elements in the array using the specified converter.
     *
     * @param a     the list with values to sum
     * @param taken how to take the values
     * @return the sum of all elements converted to int values
     */
    public static <T, E extends Throwable> int sumInts(final T[] a, final ToIntFunction<T, E> taken) throws E {
        int sum = 0;
        for (T t : a) {
            // int addition wraps silently on overflow.
            sum += taken.applyAsInt(t);
        }
        return sum;
    }

    /**
     * Determines the minimum of the elements in the array using the specified converter.
     *
     * @param a     the list with values to determine min for
     * @param taken how to take the values
     * @return the min of all elements converted to long values
     */
    public static <T, E extends Throwable> long getMinLong(final T[] a, final ToLongFunction<T, E> taken) throws E {
        // An empty array returns Long.MAX_VALUE.
        long min = Long.MAX_VALUE;
        for (T t : a) {
            min = Math.min(min, taken.applyAsLong(t));
        }
        return min;
    }

    /**
     * Determines the maximum of the elements in the array using the specified converter.
     *
     * @param a     the list with values to determine max for
     * @param taken how to take the values
     * @return the max of all elements converted to long values
     */
    public static <T, E extends Throwable> long getMaxLong(final T[] a, final ToLongFunction<T, E> taken) throws E {
        // An empty array returns Long.MIN_VALUE.
        long max = Long.MIN_VALUE;
        for (T t : a) {
            max = Math.max(max, taken.applyAsLong(t));
        }
        return max;
    }

    /**
     * Sums the elements in the array using the specified converter.
     *
     * @param a     the list with values to sum
     * @param taken how to take the values
     * @return the sum of all elements converted to long values
     */
    public static <T, E extends Throwable> long sumLongs(final T[] a, final ToLongFunction<T, E> taken) throws E {
        long sum = 0;
        for (T t : a) {
            sum += taken.applyAsLong(t);
        }
        return sum;
    }

    // S5a (region.LocationAttributes): the shared empty array
    public static final Object[] EMPTY_ARRAY = new Object[0];
}
