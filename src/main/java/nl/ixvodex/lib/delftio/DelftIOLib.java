/*
 * Wraps a native library through JNA direct mapping to read and write float values arranged by
 * parameter, location and time step. The static initializer loads the library and reads its
 * maximum name lengths. Each instance opens one dataset by path, keeps its integer handle and
 * passes it to every native call in a fresh IntByReference. Parameter and location names are
 * fetched once and cached, and the cached arrays then also answer the count queries. Index,
 * integer-id, name and time conversions are derived from these lists. Where a status is checked, a
 * non-negative value is treated as failure and becomes an IOException with the library's last
 * error message.
 */
package nl.ixvodex.lib.delftio;

import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.ptr.IntByReference;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FortranStringArray;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;

public class DelftIOLib {
  private final static int FTN_ALL_UPPERCASE = 1;
  private final static int FTN_LOWERCASE_UNDERSCORE = 2;
  /**
   * Chooses the branch in selectFortranName; with this value it only upper-cases.
   */
  private final static int FORTRAN_NAMES = FTN_ALL_UPPERCASE;

  static {
    // Class initialization throws on any non-Windows OS, so the first use of the class there
    // fails.
    if (!SystemUtils.IS_MS_WINDOWS) {
      throw new UnsupportedOperationException("Not implemented for " + System.getProperty("os.name"));
    }
    // Loads diofDll_x64 through SystemUtils along with the four listed libraries, then binds each
    // static native method of this class to the symbol of the same name.
    Native.register(NativeLibrary.getInstance(SystemUtils.loadLibrary(DelftIOLib.class.getClassLoader(), "diofDll_x64",
        new String[] {"msvcr120", "libmmd", "libifportmd", "libifcoremd"})));
  }

  /**
   * Static initializers run in textual order, so these native calls run only after the block above
   * has registered the library; moving them above it would call unbound methods.
   */
  public static final int MAXLOCLEN = DIOFGETMAXLOCLEN();
  public static final int MAXPARLEN = DIOFGETMAXPARLEN();
  public static final int MAXDESCLEN = DIOFGETMAXDESCRLEN();

  /**
   * The path's char count is passed explicitly as the length next to the bytes.
   */
  public static void init(final File file) {
    String fileName = file.getPath();
    DIOFINITBYFILE(Native.toByteArray(fileName), fileName.length());
  }

  /**
   * Existence is checked first so a missing file gives FileNotFoundException rather than a native
   * error; a zero handle from the native open means failure.
   */
  public DelftIOLib(final File file) throws IOException {
    if (!file.exists()) {
      throw new FileNotFoundException(file.getPath());
    }
    this.file = file;
    handle = DIOFPLTGETDATASET(Native.toByteArray(file.getPath()), file.getPath().length());
    if (handle == 0) {
      throw new IOException("Can not open\n" + this.file + "\n" + getLastErrorMesssage());
    }
  }


  /**
   * Builds an array of indecies.length entries from ObjectArrayUtils.newInstance and fills it with
   * values[indecies[i]], e.g. values {a,b,c} with indecies {2,0} gives {c,a}; an out-of-range
   * index throws ArrayIndexOutOfBoundsException.
   */
  private static <T> T[] select(T[] values, int[] indecies) {
    Arguments.require.notNull(values).notNull(indecies);
    Object[] selectedValues = ObjectArrayUtils.newInstance(values, indecies.length);
    for (int ind = 0; ind < selectedValues.length; ind++) {
      selectedValues[ind] = values[indecies[ind]];
    }
    return (T[]) selectedValues;
  }

  public static native int DIOFGETMAXLOCLEN();
  public static native int DIOFGETMAXPARLEN();
  public static native int DIOFGETMAXDESCRLEN();
  public static native int DIOFINITBYFILE(byte[] fileName, int length);
  public static native int DIOFPLTGETDATASET(byte[] fileName, int length);
  /**
   * Each IntByReference wraps a fresh copy, so native writes to it never reach the handle field.
   */
  public static native int DIOFPLTCLOSE(IntByReference handle);
  public static native int DIOFPLTGETNLOCS(IntByReference handle);
  public static native int DIOFPLTGETNPARS(IntByReference handle);
  public static native int DIOFPLTGETNTIMES(IntByReference handle);
  public static native int DIOFPLTGETPARS(IntByReference handle, IntByReference nPars, byte[] parsNames, int length);
  public static native int DIOFPLTGETTIMES(IntByReference handle, IntByReference nTimes, double[] timeSteps);
  public static native int DIOFPLTGETLOCS(IntByReference handle, IntByReference nLocs, byte[] locsNames, int length);
  public static native int DIOFPLTGETNEXTFLOATS(IntByReference handle, IntByReference nPars, IntByReference nLocs,
      double[] tPredicted, float[] valuesArray);
  public static native int DIOFPLTPUTFLOATS(IntByReference handle, double[] tPredicted, IntByReference nPars,
      IntByReference nLocs, float[] valuesArray);
  public static native int DIOFPLTPUTNEXTFLOATS(IntByReference handle, IntByReference nPars, IntByReference nLocs,
      float[] valuesArray);
  public static native int DIOFPLTGETSELECTIONFLOATS(IntByReference handle, IntByReference nSelectedPars,
      int[] selectedParIndices, IntByReference nSelectedLocs, int[] selectedLocIndices, IntByReference nSelectedTimes,
      int[] selectedTimeIndices, float[] valuesArray);
  public static native int DIOFGETLASTERRORMSG(byte[] errorMesage, int length);


  private final File file;
  /**
   * 0 means not open; set by the constructor and cleared by close.
   */
  private int handle;

  /**
   * Filled on the first successful name query; once set, getNLocs and getNPars read their lengths
   * instead of calling the native side.
   */
  private String[] locNames = null;
  private String[] parNames = null;
  /**
   * putFloats resets this to null before writing.
   */
  private long[] times = null;

  /**
   * Zeroing the field makes isOpen false and keeps finalize from closing again.
   */
  public void close() throws IOException {
    DIOFPLTCLOSE(new IntByReference(handle));
    handle = 0;
  }

  /**
   * The native side uses 1-based indices, so the caller's arrays are shifted in place and shifted
   * back afterwards. If the native call reports failure, the exception is thrown after the shift
   * back. The result holds one float per combination, e.g. 2 pars x 3 locs x 4 times = 24.
   */
  public float[] getSelectionFloats(int[] parIndices, int[] locIndices, int[] timeIndices) throws IOException {
    IntArrayUtils.increment(parIndices,  1);
    IntArrayUtils.increment(locIndices,  1);
    IntArrayUtils.increment(timeIndices, 1);
    // Any empty index array gives a zero-length result; the caller's arrays are mutated during the
    // call, so they must not be shared with other threads meanwhile.
    float[] selectedValues = new float[parIndices.length * locIndices.length * timeIndices.length];
    int status = DIOFPLTGETSELECTIONFLOATS(new IntByReference(handle), new IntByReference(parIndices.length), parIndices,
        new IntByReference(locIndices.length), locIndices, new IntByReference(timeIndices.length), timeIndices,
        selectedValues);
    IntArrayUtils.increment(parIndices,  -1);
    IntArrayUtils.increment(locIndices,  -1);
    IntArrayUtils.increment(timeIndices, -1);
    if (status >= 0) {
      throw new IOException(getLastErrorMesssage());
    }
    return selectedValues;
  }

  public int getHandle() {
    return handle;
  }

  public boolean isOpen() {
    return handle != 0;
  }

  /**
   * With zero time steps this returns an empty array without calling DIOFPLTGETTIMES.
   */
  public double[] getJulians() throws IOException {
    if (getNTimes() == 0) {
      return Clasz.doubles.emptyArray();
    }
    double[] julians = new double[getNTimes()];
    int status = DIOFPLTGETTIMES(new IntByReference(handle), new IntByReference(getNTimes()), julians);
    if (status >= 0) {
      throw new IOException(getLastErrorMesssage());
    }
    return julians;
  }

  /**
   * Ids equal indices; null, not empty, when there are no locations.
   */
  public int[] getLocIntIds() throws IOException {
    return getNLocs() == 0 ? null : IntArrayUtils.create(0, getNLocs() - 1);
  }

  /**
   * The buffer holds getNLocs() fixed-width entries of MAXLOCLEN bytes in one flat array, whose
   * total length is passed to the native call. The same cached array is returned on every later
   * call, so a caller changing it changes the cache.
   */
  public String[] getLocNames() throws IOException {
    if (locNames != null) {
      return locNames;
    }
    IntByReference nLocs = new IntByReference(getNLocs());
    FortranStringArray locsNames = new FortranStringArray(getNLocs(), MAXLOCLEN);
    int status = DIOFPLTGETLOCS(new IntByReference(handle), nLocs, locsNames.getBytes(), locsNames.getBytes().length);
    if (status >= 0) {
      throw new IOException(getLastErrorMesssage());
    }
    // If fewer strings are split out than there are locations, List.toArray leaves the trailing
    // slots null, which is why the trim loop skips nulls.
    locNames = locsNames.getStringArray().toArray(new String[getNLocs()]);
    for (int i = 0; i < locNames.length; i++) {
      if (locNames[i] != null) {
        locNames[i] = locNames[i].trim();
      }
    }
    return locNames;
  }

  /**
   * Without the cache, each call queries the native side again.
   */
  public int getNLocs() throws IOException {
    return locNames != null ? locNames.length : DIOFPLTGETNLOCS(new IntByReference(handle));
  }

  public int getNPars() throws IOException {
    return parNames != null ? parNames.length : DIOFPLTGETNPARS(new IntByReference(handle));
  }

  public int getNTimes() throws IOException {
    return times != null ? times.length : DIOFPLTGETNTIMES(new IntByReference(handle));
  }

  public int[] getParIntIds() throws IOException {
    return getNPars() == 0 ? null : IntArrayUtils.create(0, getNPars() - 1);
  }

  /**
   * Returns null for zero parameters before any buffer is built; otherwise same scheme as
   * getLocNames with MAXPARLEN-wide entries.
   */
  public String[] getParNames() throws IOException {
    if (parNames != null) {
      return parNames;
    }
    if (getNPars() == 0) {
      return null;
    }
    IntByReference nPars = new IntByReference(getNPars());
    FortranStringArray parsNames = new FortranStringArray(getNPars(), MAXPARLEN);
    int isOk = DIOFPLTGETPARS(new IntByReference(handle), nPars, parsNames.getBytes(), parsNames.getBytes().length);
    if (isOk >= 0) {
      throw new IOException(getLastErrorMesssage());
    }
    parNames = parsNames.getStringArray().toArray(new String[getNPars()]);
    for (int i = 0; i < parNames.length; i++) {
      if (parNames[i] != null) {
        parNames[i] = parNames[i].trim();
      }
    }
    return parNames;
  }

  /**
   * For 3 parameters and 4 locations the array must have exactly 12 entries; a mismatch throws
   * IllegalArgumentException, not IOException.
   */
  private void checkParLocValuesArgument(float[] valuesArray) throws IOException {
    if (valuesArray.length != getNPars() * getNLocs()) {
      throw new IllegalArgumentException("values array argument has to be NPars*NLocs long");
    }
  }

  /**
   * The time is converted by DateUtils.toJulian into the single double the native call takes.
   */
  public void putFloats(float[] valuesArray, long time) throws IOException {
    checkParLocValuesArgument(valuesArray);
    double cTime[] = new double[]{DateUtils.toJulian(time)};
    times = null;
    DIOFPLTPUTFLOATS(new IntByReference(handle), cTime, new IntByReference(getNPars()), new IntByReference(getNLocs()),
        valuesArray);
  }

  /**
   * No time is passed; which time step gets the values is decided natively.
   */
  public void putNextFloats(float[] valuesArray) throws IOException {
    checkParLocValuesArgument(valuesArray);
    DIOFPLTPUTNEXTFLOATS(new IntByReference(handle), new IntByReference(getNPars()), new IntByReference(getNLocs()),
        valuesArray);
  }

  /**
   * Maps caller 0-based indices through the cached name list.
   */
  public String[] getSelectionLocNames(int[] indecies) throws IOException {
    return select(getLocNames(), indecies);
  }

  public String[] getSelectionParNames(int[] indecies) throws IOException {
    return select(getParNames(), indecies);
  }

  public long[] getSelectionTimes(int[] indecies) throws IOException {
    return LongArrayUtils.select(getTimes(), indecies);
  }

  public int[] getSelectionLocIntIds(int[] indecies) throws IOException {
    return IntArrayUtils.select(getLocIntIds(), indecies);
  }

  public int[] getSelectionParIntIds(int[] indecies) throws IOException {
    return IntArrayUtils.select(getParIntIds(), indecies);
  }

  /**
   * Converts getJulians through DateUtils.toTimes; null when there are no time steps.
   */
  public long[] getTimes() throws IOException {
    if (times != null) {
      return times;
    }
    return getNTimes() == 0 ? null : DateUtils.toTimes(getJulians());
  }

  /**
   * Reverse of toLocNames: looks each name up in the cached location list.
   */
  public int[] toLocIndices(String[] names) throws IOException {
    return ObjectArrayUtils.indicesOf(getLocNames(), names);
  }

  /**
   * Because integer ids run 0 to n-1, ids and indices coincide here.
   */
  public int[] toLocIndicesFromIntIds(int[] locIntIds) throws IOException {
    return IntArrayUtils.indicesOf(getLocIntIds(), locIntIds);
  }

  public int[] toLocIntIds(int[] indecies) throws IOException {
    return IntArrayUtils.select(getLocIntIds(), indecies);
  }

  public String[] toLocNames(int[] locInds) throws IOException {
    return select(getLocNames(), locInds);
  }

  public int[] toParIndices(String[] parNames) throws IOException {
    return ObjectArrayUtils.indicesOf(getParNames(), parNames);
  }

  public int[] toParIndicesFromIntIds(int[] parIntIds) throws IOException {
    return IntArrayUtils.indicesOf(getParIntIds(), parIntIds);
  }

  public int[] toParIntIds(int[] parInds) throws IOException {
    return IntArrayUtils.select(getParIntIds(), parInds);
  }

  public String[] toParNames(int[] parInds) throws IOException {
    return select(getParNames(), parInds);
  }

  public int[] toTimeIndices(long[] timeSteps) throws IOException {
    return LongArrayUtils.indicesOf(getTimes(), timeSteps);
  }

  public long[] toTimes(int[] timeIndices) throws IOException {
    return LongArrayUtils.select(getTimes(), timeIndices);
  }

  /**
   * Closes a still-open handle when the object is collected.
   */
  @Override
  protected void finalize() throws Throwable {
    if (handle != 0) {
      close();
    }
    handle = 0;
    super.finalize();
  }

  /**
   * In the lowercase branch a leading '-' and anything from '@' on are dropped, then the rest is
   * lower-cased and '_' appended, e.g. "-Get@8" becomes "get_"; an empty name throws
   * StringIndexOutOfBoundsException there.
   */
  private static String selectFortranName(String name) {
    switch (FORTRAN_NAMES) {
      case FTN_ALL_UPPERCASE:
        return name.toUpperCase();
      case FTN_LOWERCASE_UNDERSCORE:
      default:
        int begin = 0;
        int end = name.indexOf("@");
        if (name.charAt(begin) == '-') {
          begin++;
        }
        if (end < 0) {
          end = name.length();
        }
        return name.substring(begin, end).toLowerCase() + "_";
    }
  }

  /**
   * The buffer is MAXPARLEN bytes of spaces; Native.toString reads up to the first NUL and trim
   * drops the padding.
   */
  private static String getLastErrorMesssage() {
    String msg = TextUtils.padRight("", MAXPARLEN);
    byte[] bytes = Arrays.copyOf(msg.getBytes(), msg.length());
    DIOFGETLASTERRORMSG(bytes, bytes.length);
    return Native.toString(bytes).trim();
  }

  public static final int BUILD = 1;
  public static final String VERSION = "1.0";
}
