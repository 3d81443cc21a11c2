/*
 * Binds the routines of a native BUFR reader and wraps them in static methods that pass values
 * back through one-element arrays used as out parameters. When the class loads, it chooses one of
 * two symbol naming styles by platform. On Windows it first loads Dforrt.dll from the bin
 * directory and uses decorated names; elsewhere it appends an underscore. None of the wrappers
 * take a file handle, so a caller opens a file with bufrOpen, then queries parameters, grid, time,
 * data and location, and finishes with bufrClose.
 */
package nl.ixvodex.lib.bufr;

import java.io.File;

import nl.ixvodex.util.App;
import nl.ixvodex.util.NativeFunction;
import nl.ixvodex.util.SystemUtils;

/**
 * Import DLL for BUFR file access.
 */
public class BufrLib {

    private static final int FTN_ALL_UPPERCASE = 1;
    private static final int FTN_LOWERCASE_UNDERSCORE = 2;
    /**
     * Must be set in the static block before any symbol call, because symbol reads it.
     */
    private static int FORTRAN_NAMES;
    private static int STR_LEN_PASS;
    private static final File BUFR_LIB_FILE;
    private static final int BY_REF = 1;
    public  static final int DESCRIPTOR_LENGTH = 2993;
    public  static final int[] DEFAULT_SEQUENCE = new int[]{1,2,3,4,5};
    public static NativeFunction dllOpenFile;
    public static NativeFunction dllCloseFile;
    public static NativeFunction dllGetNumberParams;
    public static NativeFunction dllGetParams;
    public static NativeFunction dllGetGrid;
    public static NativeFunction dllGetTime;
    public static NativeFunction dllGetData;
    public static NativeFunction dllGetLocation;

    private BufrLib() {}

    /**
     * In the decorated style, bufr_open with 12 becomes _bufr_open@12; in the other style it
     * becomes bufr_open_. The case of name is left as given in both.
     */
    private static String symbol(String name, int argBytes) {
        if (FORTRAN_NAMES == FTN_ALL_UPPERCASE) {
            return "_" + name + "@" + argBytes;
        }
        return name + "_";
    }

    static {
        // The naming style must be chosen here, before the symbol calls below build the names.
        if (SystemUtils.IS_MS_WINDOWS) {
            SystemUtils.loadLibrary(new File(App.getBinDir(),"Dforrt.dll"));
            STR_LEN_PASS    = FTN_ALL_UPPERCASE;
            FORTRAN_NAMES   = FTN_ALL_UPPERCASE;
        } else {
            STR_LEN_PASS = FTN_LOWERCASE_UNDERSCORE;
            FORTRAN_NAMES = FTN_LOWERCASE_UNDERSCORE;
        }

        BUFR_LIB_FILE = new File("bufr");

        dllOpenFile         = new NativeFunction(BUFR_LIB_FILE, symbol("bufr_open", 12));
        dllCloseFile        = new NativeFunction(BUFR_LIB_FILE, symbol("bufr_close", 0));
        dllGetNumberParams  = new NativeFunction(BUFR_LIB_FILE, symbol("bufr_get_number_params", 4));
        dllGetParams        = new NativeFunction(BUFR_LIB_FILE, symbol("bufr_get_params", 4));
        dllGetGrid          = new NativeFunction(BUFR_LIB_FILE, symbol("bufr_get_grid", 24));
        dllGetTime          = new NativeFunction(BUFR_LIB_FILE, symbol("bufr_get_time", 24));
        dllGetData          = new NativeFunction(BUFR_LIB_FILE, symbol("bufr_get_data", 8));
        dllGetLocation      = new NativeFunction(BUFR_LIB_FILE, symbol("bufr_get_location", 4));
    }

    /**
     * The native return value is discarded, and 0 is returned in every case.
     */
    public static int bufrClose() {
        dllCloseFile.invokeInt();
        return 0;
    }

    /**
     * The status comes back through the one-element error array, not through the native call's
     * return value.
     */
    public static int bufrOpen(String tableDir, String fileName) {
        int[] error = new int[1];
        dllOpenFile.invokeInt(tableDir, fileName, error);
        return error[0];
    }

    /**
     * Makes two native calls: the first gets a count that sizes the array the second fills, so a
     * count of 0 gives an empty array.
     */
    public static int[] bufrGetParams() {
        int[] numberParams = new int[1];
        dllGetNumberParams.invokeInt(numberParams);
        int[] param = new int[numberParams[0]];
        dllGetParams.invokeInt(param);
        return param;
    }

    /**
     * size needs at least 2 slots (columns, rows) and coords at least 4 (x origin, y origin, x
     * size, y size), filled in that order.
     */
    public static void bufrGetGrid(int[] size, double[] coords) {
        int[] cols = new int[1];
        int[] rows = new int[1];
        double[] xorig = new double[1];
        double[] yorig = new double[1];
        double[] xsize = new double[1];
        double[] ysize = new double[1];
        dllGetGrid.invokeInt(cols, rows, xorig, yorig, xsize, ysize);
        size[0] = cols[0];
        size[1] = rows[0];
        coords[0] = xorig[0];
        coords[1] = yorig[0];
        coords[2] = xsize[0];
        coords[3] = ysize[0];

    }

    /**
     * datetime needs at least 6 slots, filled in order from year to second.
     */
    public static void bufrGetTime(int[] datetime) {
        int[] year = new int[1];
        int[] month = new int[1];
        int[] day = new int[1];
        int[] hour = new int[1];
        int[] minute = new int[1];
        int[] second = new int[1];
        dllGetTime.invokeInt(year, month, day, hour, minute, second);
        datetime[0] = year[0];
        datetime[1] = month[0];
        datetime[2] = day[0];
        datetime[3] = hour[0];
        datetime[4] = minute[0];
        datetime[5] = second[0];
    }

    /**
     * The caller allocates data, and the native routine fills it for the given idx.
     */
    public static void bufrGetData(int idx, float[] data) {
        dllGetData.invokeInt(Integer.valueOf(idx), data);
    }

    /**
     * A StringBuffer with capacity 100 is handed to the native side to fill, and leading and
     * trailing blanks are trimmed from the result.
     */
    public static String bufrGetLocation() {
        StringBuffer name = new StringBuffer(100);
        dllGetLocation.invokeInt(name);
        return name.toString().trim();
    }
}
