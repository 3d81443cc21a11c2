package nl.ixvodex.lib.ods;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ObjectArrayUtils;

/**
 * A Delft3D result file read through the native ODS library: its parameters, the locations and
 * times of a parameter, and its values at locations (history files) or on the grid (map files).
 * The file type follows from the file name as the Delft3D modules write them: trih-*.dat and
 * trim-*.dat (FLOW, with their .def), wavm-*.dat (WAVE), *.his, *.hda, *.bal (WAQ/PART history)
 * and *.map, *.ada, *.plo (WAQ/PART map). Times are Julian days. Indices passed to ODS are 1-based.
 */
public final class OdsStore {

    public enum TimeSeriesType {
        /**
         * Values at named locations.
         */
        POINT,
        /**
         * Values on the cells of a grid.
         */
        GRID
    }

    /**
     * The size of the grid of a parameter: xSteps cells along m, ySteps cells along n.
     */
    public static final class GridDimensions {
        public final int xSteps;
        public final int ySteps;

        GridDimensions(int xSteps, int ySteps) {
            this.xSteps = xSteps;
            this.ySteps = ySteps;
        }
    }

    // ODS file types
    private static final int TRISULA_HIS_NEFIS = 1;
    private static final int TRISULA_MAP_NEFIS = 2;
    private static final int DELWAQ_HIS_BIN = 3;
    private static final int DELWAQ_MAP_BIN = 4;
    private static final int DELPAR_PLO_BIN = 5;
    private static final int WAVE_MAP_NEFIS = 6;

    private static final float MISSING = -999f;
    private static final double[] ALL_TIMES = {0d, 1e9d};

    private final File file;
    private final int[] type;
    private final String[] fileNames;
    private final String[] parameters;
    private final int[] parameterCodes;
    private boolean swapNorthSouth = false;

    /**
     * Reads the parameters of the file. A missing file, a file the library can not read and a
     * missing native library give an IOException.
     */
    public OdsStore(File file) throws IOException {
        if (!file.exists()) throw new FileNotFoundException(file.getPath());
        this.file = file;
        this.type = new int[]{getFileType(file)};
        String defFile = isNefis(type[0]) ? FileUtils.getPathWithoutExt(file.getPath()) + ".def" : "";
        this.fileNames = new String[]{file.getPath(), defFile, ""};
        try {
            OdsLib.load();
        } catch (UnsatisfiedLinkError e) {
            throw new IOException("Can not read " + file + ", native ODS library not available: " + e.getMessage(), e);
        }

        int count = getDimension("par", 0)[1];
        byte[] names = new byte[count * OdsLib.NAME_LENGTH];
        byte[] units = new byte[count * OdsLib.NAME_LENGTH];
        int[] codes = new int[count];
        int[] found = new int[1];
        int[] ierror = new int[1];
        OdsLib.getpar(fileNames, type, "*", new int[]{1}, new int[1], new int[1], new int[]{count}, new int[1],
                names, units, new int[count], codes, found, ierror, "");
        check(ierror, "parameters");
        this.parameters = toNames(names, found[0]);
        this.parameterCodes = Arrays.copyOf(codes, found[0]);
    }

    public String[] getParameters() {
        return parameters.clone();
    }

    /**
     * History files hold values at locations, map files values on a grid.
     */
    public TimeSeriesType getTimeSeriesType(String parameterId) {
        int t = type[0];
        return t == TRISULA_HIS_NEFIS || t == DELWAQ_HIS_BIN ? TimeSeriesType.POINT : TimeSeriesType.GRID;
    }

    public String[] getLocations(String parameterId) throws IOException {
        int code = getParameterCode(parameterId);
        int count = getDimension("loc", code)[1];
        byte[] names = new byte[count * OdsLib.NAME_LENGTH];
        int[] found = new int[1];
        int[] ierror = new int[1];
        OdsLib.getloc(fileNames, type, "*", new int[]{1}, new int[]{code}, new int[1], new int[]{count}, names,
                new int[count], new int[count], found, ierror, "");
        check(ierror, "locations of " + parameterId);
        return toNames(names, found[0]);
    }

    /**
     * The times of the parameter, null when the file does not hold it.
     */
    public double[] getTimes(String parameterId) throws IOException {
        if (indexOf(parameterId) == -1) return null;
        int code = getParameterCode(parameterId);
        int count = getDimension("tim", code)[1];
        double[] times = new double[count];
        int[] found = new int[1];
        int[] ierror = new int[1];
        OdsLib.gettme(fileNames, type, ALL_TIMES.clone(), new int[]{1}, new int[]{code}, new int[1], new int[]{count},
                times, new int[count], found, ierror, "");
        check(ierror, "times of " + parameterId);
        return Arrays.copyOf(times, found[0]);
    }

    public GridDimensions getGridDimensions(String parameterId) throws IOException {
        int[] dimensions = getDimension("loc", getParameterCode(parameterId));
        return new GridDimensions(dimensions[1], dimensions[2]);
    }

    /**
     * When set, the rows of the grid values are returned in reverse order (north and south
     * swapped).
     */
    public void setSwapNorthSouth(boolean swapNorthSouth) {
        this.swapNorthSouth = swapNorthSouth;
    }

    /**
     * The values of the grid cells in layer (1-based) at the time, m varying fastest; missing
     * values are NaN.
     */
    public float[] getGridTimeSeriesValues(String parameterId, double time, int layer) throws IOException {
        GridDimensions dimensions = getGridDimensions(parameterId);
        int m = dimensions.xSteps;
        int n = dimensions.ySteps;
        float[] values = getMatrix(parameterId, new int[]{1, m, 1, 1, n, 1, layer, layer, 1}, time, time, m * n);
        if (!swapNorthSouth) return values;
        float[] swapped = new float[values.length];
        for (int row = 0; row < n; row++) {
            System.arraycopy(values, row * m, swapped, (n - 1 - row) * m, m);
        }
        return swapped;
    }

    /**
     * The values at the location in layer (1-based) at the times of the parameter from
     * startTime to endTime; missing values are NaN.
     */
    public float[] getLocationTimeSeriesValues(String parameterId, String locationId, double startTime, double endTime,
                                               int layer) throws IOException {
        int location = ObjectArrayUtils.indexOf(getLocations(parameterId), locationId) + 1;
        if (location == 0) throw new IOException("Location " + locationId + " of " + parameterId + " not in " + file);
        int count = 0;
        for (double time : getTimes(parameterId)) {
            if (time >= startTime && time <= endTime) count++;
        }
        return getMatrix(parameterId, new int[]{location, location, 1, 1, 1, 1, layer, layer, 1}, startTime, endTime, count);
    }

    private float[] getMatrix(String parameterId, int[] locations, double startTime, double endTime, int count) throws IOException {
        float[] values = new float[count];
        int[] ierror = new int[1];
        OdsLib.getmat(fileNames, type, new int[]{getParameterCode(parameterId)}, locations,
                new double[]{startTime, endTime, 1d}, new float[]{MISSING}, new int[]{1}, new int[]{count}, values,
                ierror, "");
        check(ierror, "values of " + parameterId);
        for (int i = 0; i < values.length; i++) {
            if (values[i] == MISSING) values[i] = Float.NaN;
        }
        return values;
    }

    /**
     * ndim[0] is the number of dimensions, ndim[1..] their sizes.
     */
    private int[] getDimension(String dimension, int parameterCode) throws IOException {
        int[] ndim = new int[5];
        int[] ierror = new int[1];
        OdsLib.getdim(fileNames, type, dimension, new int[]{parameterCode}, new int[1], new int[1], ndim, ierror, "");
        check(ierror, "dimension " + dimension);
        return ndim;
    }

    private int indexOf(String parameterId) {
        for (int i = 0; i < parameters.length; i++) {
            if (parameters[i].equals(parameterId)) return i;
        }
        return -1;
    }

    private int getParameterCode(String parameterId) throws IOException {
        int index = indexOf(parameterId);
        if (index == -1) throw new IOException("Parameter " + parameterId + " not in " + file);
        return parameterCodes[index];
    }

    private void check(int[] ierror, String what) throws IOException {
        if (ierror[0] != 0) throw new IOException("Can not read " + what + " from " + file + ", ODS error " + ierror[0]);
    }

    private static String[] toNames(byte[] buffer, int count) {
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            int start = i * OdsLib.NAME_LENGTH;
            int end = start;
            while (end < start + OdsLib.NAME_LENGTH && buffer[end] != 0) end++;
            names[i] = new String(buffer, start, end - start, StandardCharsets.ISO_8859_1).trim();
        }
        return names;
    }

    private static boolean isNefis(int type) {
        return type == TRISULA_HIS_NEFIS || type == TRISULA_MAP_NEFIS || type == WAVE_MAP_NEFIS;
    }

    private static int getFileType(File file) throws IOException {
        String name = file.getName().toLowerCase();
        String ext = FileUtils.getFileExt(file).toLowerCase();
        if (name.startsWith("trih-") && ext.equals("dat")) return TRISULA_HIS_NEFIS;
        if (name.startsWith("trim-") && ext.equals("dat")) return TRISULA_MAP_NEFIS;
        if (name.startsWith("wavm-") && ext.equals("dat")) return WAVE_MAP_NEFIS;
        if (ext.equals("his") || ext.equals("hda") || ext.equals("bal")) return DELWAQ_HIS_BIN;
        if (ext.equals("map") || ext.equals("ada")) return DELWAQ_MAP_BIN;
        if (ext.equals("plo")) return DELPAR_PLO_BIN;
        throw new IOException("Unknown ODS file type: " + file);
    }
}
