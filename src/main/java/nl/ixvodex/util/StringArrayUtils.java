package nl.ixvodex.util;

import java.util.Arrays;

public final class StringArrayUtils {
  public static final Class ARRAY_CLASS = String[].class;

  private StringArrayUtils() {}

  public static int indexOfIgnoreCase(final String[] strings, final String find) {
    return indexOfIgnoreCase(strings, 0, strings.length, find);
  }

  /**
   * A null find matches the first null element. With a non-null find, null elements are skipped.
   */
  public static int indexOfIgnoreCase(final String[] strings, int offset, int length, final String find) {
    Arguments.require.notNullArrayWithValidPosLength(strings, offset, length);
    if (find == null) {
      for (int i = offset, e = offset + length; i < e; i++) if (strings[i] == null) return i;
    } else {
      for (int i = offset, e = offset + length; i < e; i++) {
        String s = strings[i];
        if (s != null && s.equalsIgnoreCase(find)) return i;
      }
    }
    return -1;
  }

  public static int indexOf(final String[] strings, final String find) {
    return indexOf(strings, 0, strings.length, find);
  }

  public static int indexOf(final String[] strings, int offset, int length, final String find) {
    Arguments.require.notNullArrayWithValidPosLength(strings, offset, length);
    if (find == null) {
      for (int i = offset, e = offset + length; i < e; i++) if (strings[i] == null) return i;
    } else {
      for (int i = offset, e = offset + length; i < e; i++) {
        if (TextUtils.equals(strings[i], find)) return i;
      }
    }
    return -1;
  }

  /**
   * Null elements are skipped and never match.
   */
  public static boolean anyValueContains(final CharSequence[] values, final CharSequence subString) {
    for (CharSequence value : values) {
      if (value != null && value.toString().contains(subString)) return true;
    }
    return false;
  }

  /**
   * Equal text, element by element; two null arrays are equal.
   */
  public static boolean equals(final CharSequence[] v0, final CharSequence[] v1) {
    if (v0 == v1) return true;
    if (v0 == null || v1 == null || v0.length != v1.length) return false;
    for (int i = 0; i < v0.length; i++) {
      if (v0[i] == null ? v1[i] != null : v1[i] == null || !v0[i].toString().contentEquals(v1[i])) return false;
    }
    return true;
  }

  /**
   * Null elements are skipped and never match.
   */
  public static boolean anyValueContains(final String[] values, final String subString) {
    for (String value : values) {
      if (value != null && TextUtils.contains(value, subString)) return true;
    }
    return false;
  }

  public static int lastIndexOf(final String[] strings, final String find) {
    return lastIndexOf(strings, 0, strings.length, find);
  }

  /**
   * Scans from offset+length-1 down to offset, so the highest matching index is returned.
   */
  public static int lastIndexOf(final String[] strings, int offset, int length, final String find) {
    Arguments.require.notNullArrayWithValidPosLength(strings, offset, length);
    if (find == null) {
      for (int i = offset + length-1; i >= offset; i--) if (strings[i] == null) return i;
    } else {
      for (int i = offset + length-1; i >= offset; i--) {
        if (TextUtils.equals(strings[i], find)) {
          return i;
        }
      }
    }
    return -1;
  }

  /**
   * Checks if the given {@code what} string is in the {@code strings}.
   * @param strings  the array to be checked.
   * @param what     the string to look for.
   * @return {@code true} if {@code what} is in {@code strings};
   *         {@code false} otherwise.
   */
   public static boolean contains(final String[] strings, final String what) {
    return indexOf(strings, what) != -1;
  }

  /**
   * An empty values list gives true. A null in values matches a null element.
   */
  /** The same for a collection, such as the attribute set of a SqlScript statement. */
  public static boolean contains(final java.util.Collection<String> strings, final String what) {
    return strings.contains(what);
  }

  public static boolean containsAll(final java.util.Collection<String> strings, final String... values) {
    for (String value : values) {
      if (!strings.contains(value)) return false;
    }
    return true;
  }

  public static boolean containsAll(final String[] strings, final String... values) {
    for (String value : values) {
      if (indexOf(strings, value) == -1) return false;
    }
    return true;
  }

  public static int getMaxLength(final String[] value) {
    return getMaxLength(value, 0, value.length);
  }

  /**
   * There is no range check beyond normal array access. Null elements count as length 0, and an
   * empty range gives 0.
   */
  public static int getMaxLength(final String[] value, int offset, int length) {
    int maxLength = 0;
    for (int i = offset, e = offset + length; i < e; i++) {
      String s = value[i];
      if (s != null) {
        int l = s.length();
        if (l > maxLength) maxLength = l;
      }
    }
    return maxLength;
  }

  public static int getTotalLength(final String[] strings, int offset, int length) {
    int totalLength =0;
    for (int i = offset, e = offset + length; i < e; i++) {
      String s = strings[i];
      if (s != null) totalLength += s.length();
    }
    return totalLength;
  }

  /**
   * Creates a new <code>String</code> array with comprised of all elements of the {@code src}
   * selected using the {@code selection} array.
   * @param src the source <code>String</code> array.
   * @param selection the index array, containing the elements of the {@code src} array
   *                  to be copied into the new array.
   * @return a new array with the selected elements; never <code>null</code>.
   */
  public static String[] select(final String[] src, final int[] selection) {
    Arguments.require.notNull(src).notNull(selection);
    final String[] result = new String[selection.length];
    // Indices may repeat and come in any order. An index outside src throws
    // ArrayIndexOutOfBoundsException.
    for (int i = 0; i < result.length; i++) result[i] = src[selection[i]];
    return result;
  }

  /**
   * As equals, ignoring case.
   */
  public static boolean equalsIgnoreCase(final String[] v0, final String[] v1) {
    if (v0 == v1) return true;
    if (v0 == null || v1 == null) return false;
    final int n = v0.length;
    if (v1.length != n) return false;
    for (int i = 0; i < n; i++) {
      if (!TextUtils.equalsIgnoreCase(v0[i], v1[i])) return false;
    }
    return true;
  }

  /**
   * Compares the given String arrays for string content equality.
   */
  public static boolean equals(final String[] v0, final String[] v1) {
    // Two null arrays count as equal, while a single null array differs from any array.
    if (v0 == v1) return true;
    if (v0 == null || v1 == null) return false;
    final int n = v0.length;
    if (v1.length != n) return false;
    for (int i = 0; i < n; i++) {
      if (!TextUtils.equals(v0[i], v1[i])) return false;
    }
    return true;
  }

  /**
   * A null array gives 0 and an empty array gives 1, so the two hash differently. Example: {null}
   * gives 31, from 31*1+0.
   */
  public static int hash32(final String[] a) {
    if (a == null) return 0;

    int result = 1;
    for (String v : a) result = 31 * result + (v == null ? 0 : TextUtils.hash32(v));

    return result;
  }

  /**
   * Compares the content of the given string arrays element by element, with null before any string.
   * If all common elements are equal, the shorter array comes first.
   */
  public static int compare(final String[] v0, final String[] v1) {
    // lengths could be different, so we must be careful
    final int n = Math.min(v0.length, v1.length);
    for (int i = 0; i < n; i++) {
      String s0 = v0[i];
      String s1 = v1[i];
      if (s0 != s1) { // identical references (or both null) need no comparison
        if (s0 == null) return -1;
        if (s1 == null) return 1;
        int d = s0.compareTo(s1); // See String.compareTo
        if (d != 0) return d;
      }
    }
    if (v0.length < v1.length) return -1;
    if (v0.length > v1.length) return 1;
    return 0;
  }


  /**
   * Every slot holds the same defaultValue reference. A negative size throws
   * NegativeArraySizeException.
   */
  public static String[] newArray(final int size, final String defaultValue) {
    String[] strings = new String[size];
    Arrays.fill(strings, defaultValue);
    return strings;
  }

  public static void toUpperCase(final String[] strings) {
    // Changes the array in place using the default locale's case rules. Null elements stay null.
    for (int i = 0; i < strings.length; i++) {
      String string = strings[i];
      if (string != null) strings[i] = string.toUpperCase();
    }
  }

  // (used by GeoDatumShapeLayer): the shared empty array
  public static final String[] EMPTY_ARRAY = new String[0];

  // S5a (idmap.ExternalId): a new array of length elements, copied from array[pos ..]
  public static String[] copyOfRange(String[] array, int pos, int length) {
    return copyOfRange(array, pos, length, length);
  }

  // S5a (region.Node): a new array of size elements, the first length copied from array[pos ..]
  public static String[] copyOfRange(String[] array, int pos, int length, int size) {
    String[] res = new String[size];
    System.arraycopy(array, pos, res, 0, length);
    return res;
  }
}
