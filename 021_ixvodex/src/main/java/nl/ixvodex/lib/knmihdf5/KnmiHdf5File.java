/*
 * Wraps a native HDF5 reader library in static methods, each forwarding its arguments to one bound
 * native function and returning its int result. The library is loaded and every function bound
 * once, when the class initializes; a failure there leaves the class unusable. No handle is
 * passed, so any open file or group is held by the native side and shared by all callers.
 */
package nl.ixvodex.lib.knmihdf5;

import java.io.File;

import nl.ixvodex.util.App;
import nl.ixvodex.util.NativeFunction;

public class KnmiHdf5File {
  /**
   * mapLibraryName adds the platform's prefix and suffix, so one base name finds the right file in
   * the bin directory.
   */
  private static final File libFile = new File(App.getBinDir(), System.mapLibraryName("knmi_hdf5"));
  private long map;
  private File file;

  private static NativeFunction dllOpenFile, dllCloseFile, dllGroupExists, dllOpenGroup, dllGetDims, dllGetData, dllGetTime, dllGetMissing;

  static {
    System.load(libFile.getPath());

    dllOpenFile   = new NativeFunction(libFile,   "_fews_h5k_open@4");
    dllCloseFile  = new NativeFunction(libFile,   "_fews_h5k_close@0");
    dllGroupExists= new NativeFunction(libFile,   "_fews_h5k_group_exists@8");
    dllOpenGroup  = new NativeFunction(libFile,   "_fews_h5k_open_group@8");
    dllGetDims    = new NativeFunction(libFile,   "_fews_h5k_dims@12");
    dllGetData    = new NativeFunction(libFile,   "_fews_h5k_data@16");
    dllGetTime    = new NativeFunction(libFile,   "_fews_h5k_time@4");
    dllGetMissing = new NativeFunction( libFile,  "_fews_h5k_missing@8");
  }

  private KnmiHdf5File() {
  }

  public static void close() {
    dllCloseFile.invokeInt();
  }

  public static int open(String path) {
    return dllOpenFile.invokeInt(path);
  }

  public static boolean groupExists(String groupname, String objname) {
    // Only a native result of exactly 1 counts as true.
    return dllGroupExists.invokeInt(groupname, objname) == 1;
  }

  public static void openGroup(String groupname, String objname) {
    dllOpenGroup.invokeInt(groupname, objname);
  }

  public static int getTime(StringBuffer datetime) {
    return dllGetTime.invokeInt(datetime);
  }

  public static int getDims(String parameter, int[] rank, int[] shape) {
    return dllGetDims.invokeInt(parameter, rank, shape);
  }

  public static int getData(String parameter, float[] data, int size, int signed) {
    return dllGetData.invokeInt(parameter, data, size, signed);
  }

  public static int getMissing(String parameter, float[] missing) {
    return dllGetMissing.invokeInt(parameter, missing);
  }
}
