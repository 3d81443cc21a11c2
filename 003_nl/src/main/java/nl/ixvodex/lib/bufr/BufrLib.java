/*
 * Wraps a native library through JNA direct mapping, turning each call into a static Java method
 * that allocates one-element output arrays, calls the native function and copies the results out.
 * No handle is passed to the query calls, so the native side holds the open file and callers go
 * through bufrOpen, then the getters, then bufrClose.
 */
package nl.ixvodex.lib.bufr;

import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.ptr.IntByReference;

import nl.ixvodex.util.SystemUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class BufrLib {
  private static final Logger log = LogManager.getLogger();

  static {
    // Class initialization throws on any other OS, so the first use of the class there fails.
    if (!SystemUtils.IS_MS_WINDOWS) {
      throw new UnsupportedOperationException("Not implemented for " + System.getProperty("os.name"));
    }
    // Native.register binds each static native method below to the library symbol of the same
    // name, so Java names must match the exported symbols.
    Native.register(NativeLibrary.getInstance(SystemUtils.loadLibrary(BufrLib.class.getClassLoader(), "bufr_x64")));
  }

  private BufrLib() {}

  private static native int bufr_open(byte[] bufrFile, byte[] bufrFileMode,IntByReference handle);

  private static native int bufr_close();

  private static native int bufr_get_number_params(int[] nPars);

  private static native int bufr_get_params(int[] parIds);

  private static native int bufr_get_grid(int[] nCells8, int[] nCols, double[] cellSize, double[] xll,
      double[] yll, double[] angle);

  private static native int bufr_get_time(int[] year, int[] month, int[] day, int[] hour, int[] minute, int[] second);

  private static native int bufr_get_data(int iPar, float[] nodes2D);

  private static native int bufr_get_location(byte[] catdes, int d);

  /**
   * Returns 0 whatever bufr_close reports.
   */
  public static int bufrClose() {
    bufr_close();
    return 0;
  }

  /**
   * Returns the value the native side writes into the handle reference, not the status of
   * bufr_open.
   */
  public static int bufrOpen(String path, String mode) {
    IntByReference handle = new IntByReference();
    bufr_open(Native.toByteArray(path), Native.toByteArray(mode), handle);
    return handle.getValue();
  }

  /**
   * A zero count from the first call gives an empty array.
   */
  public static int[] bufrGetParams() {
    int[] nPars = new int[1];
    bufr_get_number_params(nPars);
    int[] parIds = new int[nPars[0]];
    bufr_get_params(parIds);
    return parIds;
  }

  /**
   * gridDim needs at least 2 slots and gridInfo at least 4, filled as cellSize, xll, yll, angle.
   */
  public static void bufrGetGrid(int[] gridDim, double[] gridInfo) {
    int[] nCells8 = new int[1],nCols = new int[1];
    double[] cellSize = new double[1],xll = new double[1],yll = new double[1],angle = new double[1];
    bufr_get_grid(nCells8, nCols, cellSize, xll, yll, angle);
    gridDim[0] = nCells8[0];
    gridDim[1] = nCols[0];
    gridInfo[0] = cellSize[0];
    gridInfo[1] = xll[0];
    gridInfo[2] = yll[0];
    gridInfo[3] = angle[0];
  }

  /**
   * timeInfo needs at least 6 slots, filled year through second.
   */
  public static void bufrGetTime(int[] timeInfo) {
    int[] year = new int[1],month = new int[1],day = new int[1],hour = new int[1],minute = new int[1],second = new int[1];
    bufr_get_time(year, month, day, hour, minute, second);
    timeInfo[0] = year[0];
    timeInfo[1] = month[0];
    timeInfo[2] = day[0];
    timeInfo[3] = hour[0];
    timeInfo[4] = minute[0];
    timeInfo[5] = second[0];
  }

  /**
   * The caller must size data for whatever the native side writes for iPar.
   */
  public static void bufrGetData(int iPar, float[] data) {
    bufr_get_data(iPar, data);
  }

  public static String bufrGetLocation() {
    // The native side gets the buffer length as its limit; Native.toString reads up to the first
    // NUL and trim drops padding.
    byte[] catdes = new byte[100];
    bufr_get_location(catdes, catdes.length);
    return Native.toString(catdes).trim();
  }
}
