/*
 * Loads a native library from the application's bin directory when the class is initialized, and
 * declares static native methods for opening a file and group, reading dimensions, float values
 * and time bytes, and closing. Every native method depends on that load having succeeded.
 */
package nl.ixvodex.knmi_hdf5;

import java.io.File;

import nl.ixvodex.util.App;

public class KNMI_Hdf5File {

    /**
     * System.mapLibraryName adds the platform's prefix and suffix, for example libknmi_hdf5.so on
     * Linux or knmi_hdf5.dll on Windows.
     */
    private static final File libFile = new File(App.getBinDir(), System.mapLibraryName("knmi_hdf5"));

    static {
        // System.load takes a full path and does not search java.library.path; if loading fails,
        // class initialization fails with an error.
        System.load(libFile.getPath());
    }

    private long map;
    private File file;

    public native static int fews_h5k_open(String fileName);

    public native static int fews_h5k_group_exists(String fileName, String groupName);

    public native static int fews_h5k_open_group(String fileName, String groupName);

    public native static int fews_h5k_dims(String fileName, Integer index, int[] dims);

    public native static int fews_h5k_data(String fileName, float[] values, int lenx, int leny);

    public native static int fews_h5k_time(byte[] timeBytes);

    public native static int fews_h5k_close();

}
