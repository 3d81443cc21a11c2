/*
 * Static bridge to the native knmi_hdf5 library, which is loaded and bound once when the class
 * initializes. Each public method forwards its arguments to one native entry point and returns
 * that function's result. close and openGroup take no file handle, so the currently open file and
 * group are state held inside the native library. Callers therefore open a file, check for a group
 * and open it, query the dimensions, data, time or missing values, and then close.
 */
package nl.ixvodex.lib.knmihdf5;

import java.io.File;

import nl.ixvodex.util.NativeFunction;
import nl.ixvodex.util.SystemUtils;

public class KnmiHdf5File {

    /**
     * The library path is resolved at class load, so if the lookup fails the whole class fails to
     * initialize.
     */
    private static final File libFile = new File(SystemUtils.findLibrary(KnmiHdf5File.class.getClassLoader(), "knmi_hdf5"));

    private long map;
    private File file;

    private static NativeFunction dllOpenFile;
    private static NativeFunction dllCloseFile;
    private static NativeFunction dllGroupExists;
    private static NativeFunction dllOpenGroup;
    private static NativeFunction dllGetDims;
    private static NativeFunction dllGetData;
    private static NativeFunction dllGetTime;
    private static NativeFunction dllGetMissing;

    static {
        // The library must be loaded before the entry points below are bound.
        System.load(libFile.getPath());
        dllOpenFile = new NativeFunction(libFile, "_fews_h5k_open@4");
        dllCloseFile = new NativeFunction(libFile, "_fews_h5k_close@0");
        dllGroupExists = new NativeFunction(libFile, "_fews_h5k_group_exists@8");
        dllOpenGroup = new NativeFunction(libFile, "_fews_h5k_open_group@8");
        dllGetDims = new NativeFunction(libFile, "_fews_h5k_dims@12");
        dllGetData = new NativeFunction(libFile, "_fews_h5k_data@16");
        dllGetTime = new NativeFunction(libFile, "_fews_h5k_time@4");
        dllGetMissing = new NativeFunction(libFile, "_fews_h5k_missing@8");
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
        // Only a native result of exactly 1 counts as true; any other value is false.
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
