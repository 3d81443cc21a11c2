/*
 * Reads an HDF4 file through the HDF object library and returns its scientific datasets and Vdata
 * fields as float arrays, scaled by each object's own attributes. The constructor takes the swath
 * direction and start time from the file name and creates the file handle, and readHeader indexes
 * every dataset by its tree node name; read then converts raw values, reversing each row for
 * ascending swaths or taking a pending subset range. For the soil-moisture type, setBoundaryAmsr
 * picks a band of 243-column swath lines around two corners, stores that range for the next read
 * only, and builds a grid geometry. For the hdf4/modis types, setBoundaryModis loads the source
 * lat/lon grid, getGridDefinition interpolates it onto a parameter's own grid size, and
 * getIndexMap matches each source cell to the nearest interpolated point. The index map stays
 * cached until the corners or the parameter dimensions change, so the calls must run in the order
 * readHeader, setBoundary, getGridDefinition, getIndexMap.
 */
package nl.ixvodex.lib.hdf4;

import java.io.File;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.tree.DefaultMutableTreeNode;

import ncsa.hdf.hdflib.HDFException;
import ncsa.hdf.object.Attribute;
import ncsa.hdf.object.h4.H4File;
import ncsa.hdf.object.h4.H4SDS;
import ncsa.hdf.object.h4.H4Vdata;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.QuadrilateralGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;
import nl.ixvodex.util.geodatum.Wgs1984Point;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Hdf4Reader {

    private static final Logger log = LogManager.getLogger();

    /**
     * Chooses the x64-suffixed native library name on Windows and the plain name elsewhere, and
     * returns what the loader reports so the static block can store it.
     */
    private static String loadHdf5Library() {
        if (SystemUtils.IS_MS_WINDOWS)
            return SystemUtils.loadLibrary(Hdf4Reader.class.getClassLoader(), "jhdf5_x64");
        else
            return SystemUtils.loadLibrary(Hdf4Reader.class.getClassLoader(), "jhdf5");
    }

    private static String loadHdfLibrary() {
        if (SystemUtils.IS_MS_WINDOWS)
            return SystemUtils.loadLibrary(Hdf4Reader.class.getClassLoader(), "jhdf_x64");
        else
            return SystemUtils.loadLibrary(Hdf4Reader.class.getClassLoader(), "jhdf");
    }

    private H4File h4File;
    private DefaultMutableTreeNode root;
    /**
     * Null until readHeader runs; maps a tree node name to its H4SDS or H4Vdata, kept in the
     * depth-first order in which nodes were found.
     */
    private LinkedHashMap availableParameterIds;
    private File file;

    /**
     * Set from a single letter in the file name: D for descending, A for ascending; both stay
     * false for any other letter.
     */
    private boolean isDescendingSwap;
    private boolean isAscendingSwap;
    /**
     * Milliseconds since the epoch, parsed from the file name; 0 when the name has no timestamp
     * and -1 when one is found but cannot be parsed.
     */
    private long time;

    /**
     * Subset range for the next read; -1 means the whole array. setBoundaryAmsr sets it, and read
     * resets it to -1 after each call that finds data, so a subset applies to one read only.
     */
    private int firstValueIndex;
    private int lastValueIndex;
    /**
     * Built only by setBoundaryAmsr; readGrid and getGridDefinition for non-modis types return it,
     * and it stays null otherwise.
     */
    private QuadrilateralGridGeometry gridGeometry;

    /**
     * Row width of the soil-moisture swath, used to turn a flat point index into a line number and
     * back.
     */
    private static final int MAXCOLS = 243;
    /**
     * Step sign used when walking source arrays: +1 normally, -1 for ascending swaths, so that
     * rows and subsets are read in reverse.
     */
    private int multiplier;

    /**
     * Rows and columns of the source lat/lon grid; expandedGeometry divides by these values, so a
     * setBoundary call must set them first.
     */
    private long[] gridDimensions = null;
    private float[] longitude = null;
    private float[] latitude = null;


    /**
     * Row and column bounds used by getSelectedValues, starting at sentinel values.
     */
    private int bottomPos = Integer.MAX_VALUE;
    private int topPos = -1;
    private int leftPos = Integer.MAX_VALUE;
    private int rightPos = -1;
    /**
     * Corners from the last setBoundaryModis call, compared with new corners to decide whether the
     * cached index map is still valid.
     */
    private GeoPoint topLeft;
    private GeoPoint bottomRight;


    /**
     * Last parameter dimensions seen by getGridDefinition; starting at -1, the first call always
     * counts as a change.
     */
    private long[] previousDims;

    /**
     * Rows (index 0) and columns (index 1) of the interpolated lat/lon arrays, which are stored
     * row by row.
     */
    private long[] expandedDims;
    private Geometry expandedGeometry;
    private boolean indexMapCached = false;
    private IndexMap indexMap;

    /**
     * Best column and row found so far, shared by getNearestQuickly and findNearestGridPoint: each
     * refinement step searches around them and then overwrites them.
     */
    private int xCentre;
    private int yCentre;

    private float[] expandedLongitude = null;
    private float[] expandedLatitude = null;

    /**
     * Keys are upper case because getAttributes upper-cases every attribute name, so the file's
     * attribute names match regardless of case.
     */
    private static final String GAIN = "GAIN";
    private static final String SCALEFACTOR = "SCALE FACTOR";
    private static final String OFFSET = "OFFSET";
    private static final String UNIT = "UNIT";
    private static final String KELVIN = "Kelvin";

    static {
        // Runs when the class loads, before any H4File is created, so the HDF library can read
        // these properties to find its native code.
        System.setProperty("ncsa.hdf.hdflib.HDFLibrary.hdflib", loadHdfLibrary());
        System.setProperty("ncsa.hdf.hdf5lib.H5.hdf5lib", loadHdf5Library());
    }


    /**
     * Only "hdf4" or "modis" (any case) open the file as HDF4; a type qualifies as soil moisture
     * only if "soil" appears after its first character. Any other type leaves h4File null, so
     * readHeader will later throw.
     */
    public Hdf4Reader(File file, String type) {
        if (!file.exists())
            throw new IllegalArgumentException(" File " + file.getPath() + "does not exist");

        this.file = file;
        firstValueIndex = -1;
        lastValueIndex = -1;
        gridGeometry = null;
        root = null;
        availableParameterIds = null;
        indexMapCached = false;

        multiplier = 1;
        previousDims = new long[2];
        previousDims[0] = -1;
        previousDims[1] = -1;

        if (type.equalsIgnoreCase("hdf4") || type.equalsIgnoreCase("modis"))
            getHdf4File(file);
        else if (type.toLowerCase().indexOf("soil") > 0) {
            //SOIL Moisture use this else if
            getHdfSoilMoistureFile(file);
        }
    }

    /**
     * A name ending in "_D" marks a descending swath. A name ending in "_A" marks an ascending
     * swath and sets the multiplier to -1, so read walks each row from its last column back to its
     * first.
     */
    private void getHdf4File(File file) {
        isDescendingSwap = false;
        isAscendingSwap = false;
        String nameNoExt = FileUtils.getNameWithoutExt(file.getPath());
        int index = nameNoExt.lastIndexOf("_");
        if (index >= 0) {
            String code = nameNoExt.substring(index + 1);
            isDescendingSwap = code.equalsIgnoreCase("D");
            isAscendingSwap = code.equalsIgnoreCase("A");
        }
        time = getStartTime(nameNoExt, index);

        if (isAscendingSwap)
            multiplier = -1;

        // isThisType rejects a file that is not HDF4 with a RuntimeException, so the constructor
        // fails at once for such a file.
        h4File = new H4File(file.getPath(), 0);
        if (!h4File.isThisType(file.getPath()))
            throw new RuntimeException(" File " + file.getPath() + " type does not correspomnd to HDF4 format");
    }

    /**
     * Here the direction letter is the character just before the last underscore, so for a name
     * such as "ABC_D_01" it is D. The file type is not checked here.
     */
    private void getHdfSoilMoistureFile(File file) {
        isDescendingSwap = false;
        isAscendingSwap = false;

        String nameNoExt = FileUtils.getNameWithoutExt(file.getPath());
        int index = nameNoExt.lastIndexOf("_");
        if (index >= 0) {
            // the swap code is the character just before the last _
            String code = nameNoExt.substring(index - 1);
            isDescendingSwap = code.substring(0, 1).equalsIgnoreCase("D");
            isAscendingSwap = code.substring(0, 1).equalsIgnoreCase("A");
        }
        time = getStartTime(nameNoExt, index - 2);

        if (isAscendingSwap)
            multiplier = -1;

        h4File = new H4File(file.getPath(), 0);

    }

    public Hdf4Reader(String filePath, String type) {
        this(new File(filePath), type);
    }


    public boolean isDescendingSwap() {
        return isDescendingSwap;
    }

    public boolean isAscendingSwap() {
        return isAscendingSwap;
    }


    public LinkedHashMap getAvailableParameterIds() {
        return availableParameterIds;
    }


    public String toString() {
        StringBuffer stb = new StringBuffer("HDF4 Reader");
        if (h4File != null)
            stb.append("; Using File " + h4File.getFilePath());
        return stb.toString();
    }

    /**
     * Calls init only while the rank is not yet known. Returns the first field of the read result
     * that is an array, or null when the result is null or holds no array field.
     */
    private Object getH4Vdata(H4Vdata h4Vdata) throws
            HDFException {
        if (h4Vdata.getRank() <= 0)
            h4Vdata.init();
        int n = h4Vdata.getMemberCount();
        String[] names = h4Vdata.getMemberNames();
        if (n > 0 && log.isDebugEnabled()) {
            for (int i = 0; i < n; i++)
                log.debug(names[i]);
        }

        List list = (List) h4Vdata.read();
        if (list == null)
            return null;
        int nn = list.size();
        Object item;
        for (int i = 0; i < nn; i++) {
            item = list.get(i);
            if (item.getClass().isArray())
                return item;
        }
        return null;
    }

    /**
     * Keys are the upper-cased attribute names, so a later attribute overwrites an earlier one
     * with the same name; any other object type yields an empty map.
     */
    private HashMap getAttributes(Object h4Obj) throws HDFException {
        HashMap attributes = new HashMap();
        List list = null;
        if (h4Obj instanceof H4SDS)
            list = ((H4SDS) h4Obj).getMetadata();
        else if (h4Obj instanceof H4Vdata)
            list = ((H4Vdata) h4Obj).getMetadata();
        if (list != null) {
            int n = list.size();
            Attribute a;
            for (int i = 0; i < n; i++) {
                a = (Attribute) list.get(i);
                attributes.put(a.getName().toUpperCase(), a.getValue());
            }
        }
        return attributes;
    }

    /**
     * Gets a data member of the H4SDS object.
     *
     * @param h4Sds the H4SDS object.
     * @return the data array, null if no data is available.
     * @throws HDFException if reading the data fails
     */

    private Object getH4DS(H4SDS h4Sds) throws HDFException {
        Object o = h4Sds.read();
        if (o != null && o.getClass().isArray())
            return o;
        else
            return null;
    }


    /**
     * Returns null for an unknown id or when no data array is found; otherwise returns a new float
     * array, either the whole dataset in row order or the pending subset range.
     */
    protected Object read(String paramId) throws Exception {
        if (availableParameterIds.containsKey(paramId)) {
            Object hdfObject = availableParameterIds.get(paramId);
            Object hdfData = null;
            HashMap attributes = getAttributes(hdfObject);
            Object retobj = null;
            long[] hdfDims;
            if (hdfObject instanceof H4SDS) {
                H4SDS hdfDs = (H4SDS) hdfObject;
                hdfData = getH4DS(hdfDs);
                hdfDims = hdfDs.getDims();
            } else if (hdfObject instanceof H4Vdata) {
                H4Vdata h4Vdata = (H4Vdata) hdfObject;
                hdfData = getH4Vdata(h4Vdata);
                hdfDims = h4Vdata.getDims();
            } else
                throw new RuntimeException("At present obj of type " + hdfObject + " not supported ");

            if (hdfData != null) {
                int size = 1;
                for (int i = 0; i < hdfDims.length; i++)
                    size *= hdfDims[i];
                // Each value becomes (scale * raw + offset) / gain, with defaults of 1, 0 and 1.
                // For example, raw 100 with scale 0.01, offset 2 and gain 2 gives (1 + 2) / 2 =
                // 1.5.
                float scaleFactor = getAttributeValue(SCALEFACTOR, attributes, 1);
                float offSet = getAttributeValue(OFFSET, attributes);
                float gain = getAttributeValue(GAIN, attributes, 1);
                float value = 0F;

                float[] floats;
                // Index 0 also counts as no subset here. With first 1 and last 14580, the loop
                // reads 14580 values from index 1 upward; for an ascending swath first is above
                // last and the -1 multiplier walks downward.
                if (firstValueIndex > 0 && lastValueIndex > 0) {
                    floats = new float[Math.abs(firstValueIndex - lastValueIndex) + 1];
                    for (int i = 0; i < floats.length; i++) {

                        if (hdfData instanceof float[])
                            value = scaleFactor * ((float[]) hdfData)[multiplier * i + firstValueIndex] + offSet;
                        else if (hdfData instanceof short[])
                            value = scaleFactor * ((short[]) hdfData)[multiplier * i + firstValueIndex] + offSet;
                        else if (hdfData instanceof byte[])
                            value = scaleFactor * ((byte[]) hdfData)[multiplier * i + firstValueIndex] + offSet;

                        floats[i] = value / gain;
                    }
                } else {
                    // The whole grid is read row by row. For an ascending swath with 4 columns,
                    // firstValueIndex becomes 3, so in row 0 column 0 reads source 3 and column 3
                    // reads source 0, which mirrors each row.
                    floats = new float[size];
                    firstValueIndex = 0;
                    lastValueIndex = size - 1;
                    if (isAscendingSwap)
                        firstValueIndex = (int) hdfDims[1] - 1;

                    for (int row = 0; row < hdfDims[0]; row++) {
                        for (int col = 0; col < hdfDims[1]; col++) {

                            int posSrc = multiplier * col + firstValueIndex + row * (int) hdfDims[1];
                            int posDest = col + row * (int) hdfDims[1];

                            if (hdfData instanceof float[])
                                value = scaleFactor * ((float[]) hdfData)[posSrc] + offSet;
                            else if (hdfData instanceof short[])
                                value = scaleFactor * ((short[]) hdfData)[posSrc] + offSet;
                            else if (hdfData instanceof byte[])
                                value = scaleFactor * ((byte[]) hdfData)[posSrc] + offSet;

                            floats[posDest] = value / gain;
                        }
                    }
                }
                // the unit is checked, but Kelvin values are returned unconverted
                int unit = 0;
                if (attributes.containsKey(UNIT) && attributes.get(UNIT) instanceof String[]) {
                    String unitString[] = (String[]) attributes.get(UNIT);
                    if (unitString[0].equalsIgnoreCase(KELVIN)) {
                    }
                }

                // Clearing the range here makes the next read return the full array unless
                // setBoundaryAmsr runs again.
                firstValueIndex = -1;
                lastValueIndex = -1;
                retobj = floats;
            }
            return retobj;
        }
        return null;
    }

    /**
     * Must run before reading or setting boundaries, because those calls use the parameter map
     * built here. When two nodes share a name, the first one met in the depth-first walk (children
     * before their parent) is kept.
     */
    public void readHeader() throws Exception {
        if (h4File == null)
            throw new Exception(" File " + file.getPath() + " is not Opened for reading.");
        if (h4File.open() < 0)
            throw new Exception(" File " + file.getPath() + " cannot be opened");
        root = (DefaultMutableTreeNode) h4File.getRootNode();
        if (root == null)
            throw new Exception(" File " + file.getPath() + "cannot be read correctly, No Root Node found ");
        availableParameterIds = new LinkedHashMap();

        DefaultMutableTreeNode childNode;
        if (root != null) {
            Enumeration enu = root.depthFirstEnumeration();
            while (enu.hasMoreElements()) {
                childNode = (DefaultMutableTreeNode) enu.nextElement();
                Object userObj = childNode.getUserObject();
                if (userObj instanceof H4SDS) {
                    H4SDS hdfSDS = (H4SDS) userObj;
                    if (!availableParameterIds.containsKey(childNode.toString()))
                        availableParameterIds.put(childNode.toString(), hdfSDS);
                } else if (userObj instanceof H4Vdata) {
                    H4Vdata hdfVdata = (H4Vdata) userObj;
                    if (!availableParameterIds.containsKey(childNode.toString()))
                        availableParameterIds.put(childNode.toString(), hdfVdata);
                }
            }
        }
    }

    /**
     * Does nothing if no file handle was created.
     */
    public void close() throws Exception {
        if (h4File == null)
            return;
        h4File.close();
    }

    /**
     * Wraps the converted values in a Coverage with NaN as the no-data value; the geometry is null
     * unless setBoundaryAmsr succeeded beforehand.
     */
    public Coverage readGrid(String paramId) throws Exception {
        if (root == null)
            throw new Exception(" File " + file.getPath() + " is not be read correctly, No Node Data Information Available");
        if (availableParameterIds.containsKey(paramId)) {
            Object retobj = read(paramId);
            if (retobj instanceof float[])
                return new Coverage(gridGeometry, (float[]) retobj, Float.NaN);
            else if (retobj instanceof byte[]) {

            }
        }
        return null;
    }

    /**
     * Like readGrid but returns the bare array; any pending subset range still applies and is used
     * up by this call.
     */
    public float[] readValues(String paramId) throws Exception {
        if (root == null)
            throw new Exception(" File " + file.getPath() + " is not be read correctly, No Node Data Information Available");
        if (availableParameterIds.containsKey(paramId)) {
            Object retobj = read(paramId);
            if (retobj instanceof float[])
                return ((float[]) retobj);
            else if (retobj instanceof byte[]) {

            }
        }
        return null;
    }

    /**
     * The soil test uses the same rule as the constructor; the other type names must match
     * exactly, including case, and "AMSR" also takes the modis path. Any other type returns false.
     */
    public boolean setBoundary(GeoPoint topLeft, GeoPoint bottomRight, String readerType) throws Exception {
        if (readerType.toLowerCase().indexOf("soil") > 0)
            return setBoundaryAmsr(topLeft, bottomRight);
        else if (readerType.equals("hdf4") || readerType.equals("modis") || readerType.equals("AMSR"))
            return setBoundaryModis(topLeft, bottomRight);
        else return false;
    }

    /**
     * True only when both coordinate datasets were found by readHeader.
     */
    public boolean hasLatLon() {
        return availableParameterIds.containsKey("Latitude") && availableParameterIds.containsKey("Longitude");
    }

    /**
     * Returns false and sets nothing when both corners are nearest to point 0; on success, the
     * subset range it stores is used by the next read.
     */
    public boolean setBoundaryAmsr(GeoPoint topLeft, GeoPoint bottomRight) throws Exception {
        if (h4File == null)
            return false;

        // Both reads take whole arrays, since no subset is pending at this point, and the first
        // read clears any range left in place.
        latitude = (float[]) read("Latitude");
        longitude = (float[]) read("Longitude");

        int size = latitude.length;
        double distTopLeft = Double.MAX_VALUE;
        int posTopLeft = 0;
        double distBtmRight = Double.MAX_VALUE;
        int posBtmRight = 0;
        int nlines = latitude.length / MAXCOLS;
        // Checks every point of the swath to find the one nearest each corner, measured in metres
        // on WGS 1984.
        for (int i = 0; i < size; i++) {
            GeoPoint g = new Wgs1984Point(latitude[i], longitude[i]);
            double dist = g.metersTo(topLeft);
            if (dist < distTopLeft) {
                distTopLeft = dist;
                posTopLeft = i;
            }
            dist = g.metersTo(bottomRight);
            if (dist < distBtmRight) {
                distBtmRight = dist;
                posBtmRight = i;
            }
        }
        if (posTopLeft > 0 || posBtmRight > 0) {
            //243 is the number of columns
            nlines = posTopLeft / MAXCOLS;
            int nLastLine = posBtmRight / MAXCOLS;

            // Widens the band by about 20 lines beyond each corner, clamped to the swath, in the
            // direction of the swath's own line order. For an ascending swath the band starts at
            // the higher line and the -1 multiplier walks back toward the lower one.
            if (isAscendingSwap) {
                nlines += 20;
                if (nlines > latitude.length / MAXCOLS)
                    nlines = latitude.length / MAXCOLS;
                nLastLine -= 21;
                if (nLastLine < 0)
                    nLastLine = 0;
                //upper left
                firstValueIndex = (nlines - 1) * MAXCOLS;
                //lower right
                lastValueIndex = nLastLine * MAXCOLS + 1;
            } else {
                nlines -= 21;
                if (nlines < 0)
                    nlines = 0;
                nLastLine += 20;
                if (nLastLine > latitude.length / MAXCOLS)
                    nLastLine = latitude.length / MAXCOLS;
                //upper left
                firstValueIndex = nlines * MAXCOLS + 1;
                //lower right
                lastValueIndex = (nLastLine - 1) * MAXCOLS;
            }
            // The +1 and -1 offsets above cancel, so the size is a whole number of 243-point lines
            // (14580 = 60 * 243 in the example).
            size = Math.abs(firstValueIndex - lastValueIndex) + 1;
            GeoPoint points[] = new GeoPoint[size];
            for (int i = 0; i < size; i++) {
                points[i] = new Wgs1984Point(latitude[multiplier * i + firstValueIndex], longitude[multiplier * i + firstValueIndex]);
            }
            assert (points.length == (size / MAXCOLS * MAXCOLS));

            // The geometry has size / 243 rows and 243 columns; gridDimensions is set to the same
            // shape.
            gridGeometry = new QuadrilateralGridGeometry(size / MAXCOLS, MAXCOLS, GeoDatum.WGS_1984, GeoPointUtils.getXs(points), GeoPointUtils.getYs(points));
            gridDimensions = new long[2];
            gridDimensions[0] = size / MAXCOLS;
            gridDimensions[1] = MAXCOLS;

            return true;
        }
        return false;
    }

    /**
     * Loads the full coordinate arrays and takes the source grid shape from the Latitude dataset.
     * A cached index map is dropped only if a corner coordinate differs exactly; on the first call
     * the corners are simply stored. Returns true whenever a file handle exists.
     */
    public boolean setBoundaryModis(GeoPoint topLeft, GeoPoint bottomRight) throws Exception {
        if (h4File == null)
            return false;

        latitude = (float[]) read("Latitude");
        longitude = (float[]) read("Longitude");

        gridDimensions = getDimensions("Latitude");
        if (indexMapCached) {
            if (this.topLeft.getLongitude() != topLeft.getLongitude() ||
                    this.topLeft.getLatitude() != topLeft.getLatitude() ||
                    this.bottomRight.getLongitude() != bottomRight.getLongitude() ||
                    this.bottomRight.getLatitude() != bottomRight.getLatitude()) {
                this.topLeft = topLeft;
                this.bottomRight = bottomRight;
                indexMapCached = false;
            }
        } else {
            this.topLeft = topLeft;
            this.bottomRight = bottomRight;
        }

        return true;
    }

    /**
     * Returns the cached map if there is one, without looking at its arguments. Otherwise it
     * finds, for each cell of the source geometry, the nearest point of the interpolated lat/lon
     * grid, and keeps only the pairs closer than the distance limit. getGridDefinition must have
     * built that grid first.
     */
    public IndexMap getIndexMap(Geometry srcGridgeomtry, Geometry targetGemometry) {
        int rows = srcGridgeomtry.getRows();
        int cols = srcGridgeomtry.getCols();
        if (indexMapCached)
            return indexMap;

        int[] targets = new int[srcGridgeomtry.size()];
        int[] sources = new int[srcGridgeomtry.size()];
        // getAverageCellSize gives about one source cell side in degrees, so the limit is three
        // cells; a side of 0.5 gives 1.5.
        final float maxdistance = 3 * getAverageCellSize();

        int length = 0;
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                int index = j + i * cols;
                int target = getNearestQuickly(targetGemometry, srcGridgeomtry.getX(index), srcGridgeomtry.getY(index), maxdistance);
                if (target > -1) {
                    targets[length] = target;
                    sources[length++] = index;
                }
            }
        }

        // Both arrays are trimmed to the number of matched cells, and each target stays paired
        // with its source at the same position.
        indexMap = new IndexMap(Clasz.ints.copyOfArrayRange(targets, 0, length),
                Clasz.ints.copyOfArrayRange(sources, 0, length));
        indexMapCached = true;
        return indexMap;
    }

    /**
     * Square root of the lat/lon bounding box area divided by the number of points, ignoring NaN.
     * For example, a 10 by 5 degree box with 200 points gives sqrt(50 / 200) = 0.5.
     */
    private float getAverageCellSize() {
        return (float) Math.sqrt((FloatArrayUtils.maxSkipNaN(longitude) -
                FloatArrayUtils.minSkipNaN(longitude)) * (FloatArrayUtils.maxSkipNaN(latitude) - FloatArrayUtils.minSkipNaN(latitude)) / longitude.length);
    }


    /**
     * Does not search every point. It starts at row and column 5000 and searches four times, each
     * time around the best point so far, with steps of 1000, 100, 10 and 1. Returns -1 when the
     * final distance is not below maxdistance.
     */
    private int getNearestQuickly(Geometry grid, final double x, final double y, final float maxdistance) {
        float dist = Float.MAX_VALUE;
        xCentre = 5000;
        yCentre = 5000;
        // refine the search around the best point with steps of 1000, 100, 10 and 1
        for (int l = 1000; l >= 1; l /= 10) {
            dist = findNearestGridPoint(x, y, l);
        }

        //Modis Index
        if (dist < maxdistance)
            return xCentre + yCentre * (int) expandedDims[1];
        return -1;
    }

    /**
     * Looks at a window 20 steps of l wide around the current centre, clipped to the grid, where
     * the row bound comes from expandedDims[0] and the column bound from expandedDims[1]. Distance
     * is the sum of the absolute longitude and latitude differences in degrees. At l = 1000 from
     * 5000 this covers rows 0 to 9000 in steps of 1000.
     */
    private float findNearestGridPoint(final double x, final double y, int l) {
        final int xLen = (int) expandedDims[0];
        final int yLen = (int) expandedDims[1];

        int x1 = xCentre;
        int y1 = yCentre;

        int xBestPos = -1;
        int yBestPos = -1;
        float minDist = Float.MAX_VALUE;

        for (int i = Math.max(0, y1 - 10 * l); i < Math.min(y1 + 10 * l, xLen); i += l) {
            for (int j = Math.max(0, x1 - 10 * l); j < Math.min(x1 + 10 * l, yLen); j += l) {
                int pos = j + i * yLen;
                float lon = expandedLongitude[pos];
                float lat = expandedLatitude[pos];
                float dist = (float) (Math.abs(x - lon) + Math.abs(y - lat));
                if (dist < minDist) {
                    minDist = dist;
                    xBestPos = j;
                    yBestPos = i;
                }
            }
        }
        xCentre = xBestPos;
        yCentre = yBestPos;
        return minDist;
    }

    public long getTime() {
        return time;
    }

    /**
     * For modis/hdf4 it builds the interpolated lat/lon grid for this parameter's dimensions and
     * drops the cached index map when those dimensions change, then returns null; for other types
     * it returns the AMSR grid geometry.
     */
    public Geometry getGridDefinition(String paramId, String readerType) {
        long[] dims = getDimensions(paramId);
        if (readerType.equals("modis") || readerType.equals("hdf4")) {
            expandedGeometry(dims);
            if (previousDims[0] != dims[0] ||
                    previousDims[1] != dims[1]) {
                previousDims[0] = dims[0];
                previousDims[1] = dims[1];
                indexMapCached = false;
            }
            return null;
        }
        return gridGeometry;
    }

    /**
     * Returns null when the id was not found by readHeader.
     */
    private long[] getDimensions(String paramId) {
        long[] dims = null;
        if (availableParameterIds.containsKey(paramId)) {
            Object hdfObject = availableParameterIds.get(paramId);
            if (hdfObject instanceof H4SDS) {
                H4SDS hdfDs = (H4SDS) hdfObject;
                dims = hdfDs.getDims();
            } else if (hdfObject instanceof H4Vdata) {
                H4Vdata h4Vdata = (H4Vdata) hdfObject;
                dims = h4Vdata.getDims();
            }
        }
        return dims;
    }

    /**
     * Reads the first element of a float or string attribute; any other value type or a missing
     * key gives the default.
     */
    private float getAttributeValue(String parmId, HashMap attributes, float defaultValue) {
        float scaleFactor = defaultValue;
        if (attributes.containsKey(parmId)) {
            if (attributes.get(parmId) instanceof float[])
                scaleFactor = ((float[]) attributes.get(parmId))[0];

            if (attributes.get(parmId) instanceof String[])
                scaleFactor = TextUtils.parseFloat(((String[]) attributes.get(parmId))[0]);
        }
        return scaleFactor;
    }

    private float getAttributeValue(String parmId, HashMap attributes) {
        return getAttributeValue(parmId, attributes, 0);
    }

    /**
     * The leading greedy pattern makes the last 8-digit date with a 4-digit time in the name win.
     * The date is parsed in GMT as yyyyMMddHHmm, and if that throws ParseException it is parsed
     * again with a literal T between the date and the time.
     */
    private long getStartTime(String nameNoExt, int index) {
        Matcher result = Pattern.compile(".*([0-9]{8}T?[0-9]{4}).*").matcher(nameNoExt);
        if (result.matches()) {
            long ldate;
            FastDateFormat fastFmt = FastDateFormat.getInstance("yyyyMMddHHmm", TimeZoneUtils.GMT, Locale.US, null);
            String stb = result.group(1);
            try {
                ldate = fastFmt.parse(stb).getTime();
            } catch (ParseException e) {
                FastDateFormat fastFmt2 = FastDateFormat.getInstance("yyyyMMdd'T'HHmm", TimeZoneUtils.GMT, Locale.US, null);
                try {
                    ldate = fastFmt2.parse(stb).getTime();
                } catch (ParseException e1) {
                    ldate = -1;
                }
            }
            return ldate;
        }
        return 0;
    }

    /**
     * Resamples the source lat/lon grid (gridDimensions) onto dims rows and columns. Each point
     * starts from the source cell below it and adds one linear step along the columns and one
     * along the rows, extrapolating past the last source row or column.
     */
    private void expandedGeometry(long[] dims) {
        float iRatio, jRatio;
        iRatio = (float) dims[1] / gridDimensions[1];
        jRatio = (float) dims[0] / gridDimensions[0];


        // The ratios above are computed before this check, but unchanged dimensions keep the
        // arrays already built.
        if (expandedDims != null && dims[0] == expandedDims[0] && dims[1] == expandedDims[1])
            return;

        expandedDims = new long[2];
        expandedDims[0] = dims[0];
        expandedDims[1] = dims[1];
        expandedLongitude = new float[(int) (dims[0] * dims[1])];
        expandedLatitude = new float[(int) (dims[0] * dims[1])];

        // Example: 4 source columns and 8 target columns give a ratio of 2, a step of 0.5 and an
        // offset of -0.25, so target column 0 sits at -0.25 and column 7 sits at 3.25, keeping
        // cell centres aligned.
        float dI = (float) (1f / iRatio);
        float dJ = (float) (1f / jRatio);
        float offsetI = (float) ((0.5f * (1f / iRatio)) - 0.5f);
        float offsetJ = (float) ((0.5f * (1f / jRatio)) - 0.5f);

        float iPos, jPos;
        float leftTopLaton = 0;
        float leftTopLatonDx = 0;
        float leftTopLaton2 = 0;
        float leftTopLaton2Dy = 0;
        GeoPoint g[] = new GeoPoint[(int) (dims[0] * dims[1])];
        int destPos = 0;
        int pos = 0;
        int ii, jj;
        int nColumns = (int) dims[1];
        int nRow = (int) dims[0];
        int widthSrc = (int) gridDimensions[1];

        // bilinear interpolation of the source lat/lon grid onto the expanded grid
        for (int j = 0; j < nRow; j++) {
            for (int i = 0; i < nColumns; i++) {
                iPos = offsetI + i * dI;
                jPos = offsetJ + j * dJ;
                // The int cast truncates toward zero, so -0.25 maps to cell 0 and the negative
                // fraction extrapolates before the first column.
                ii = (int) iPos;
                jj = (int) jPos;

                pos = ii + jj * widthSrc;
                leftTopLaton = longitude[pos];
                leftTopLaton2 = latitude[pos];
                // Past the last column the slope from the previous cell is used instead: 3.25 on a
                // 4-column grid adds 0.25 of that slope.
                if (iPos >= gridDimensions[1] - 1) {
                    leftTopLaton += (iPos - gridDimensions[1] + 1) * (longitude[pos] - longitude[pos - 1]);
                    leftTopLaton2 += (iPos - gridDimensions[1] + 1) * (latitude[pos] - latitude[pos - 1]);
                } else {
                    leftTopLaton += (iPos - ii) * (longitude[pos + 1] - longitude[pos]);
                    leftTopLaton2 += (iPos - ii) * (latitude[pos + 1] - latitude[pos]);
                }
                // The same edge rule applies for rows, using the cell one source row above.
                if (jPos >= gridDimensions[0] - 1) {
                    leftTopLaton += (jPos - gridDimensions[0] + 1) * (longitude[pos] - longitude[pos - widthSrc]);
                    leftTopLaton2 += (jPos - gridDimensions[0] + 1) * (latitude[pos] - latitude[pos - widthSrc]);
                } else {
                    leftTopLaton += (jPos - jj) * (longitude[pos + widthSrc] - longitude[pos]);
                    leftTopLaton2 += (jPos - jj) * (latitude[pos + widthSrc] - latitude[pos]);
                }

                expandedLongitude[destPos] = leftTopLaton;
                expandedLatitude[destPos] = leftTopLaton2;
                destPos++;
            }
        }
    }

    /**
     * Copies the values inside the bottomPos..topPos row bounds and leftPos..rightPos column
     * bounds into a new array, row by row.
     */
    public float[] getSelectedValues(float values[]) {
        //find value using top,left and right bottom
        int ncols = rightPos - leftPos + 1;
        int nRows = topPos - bottomPos + 1;
        float selectedValues[] = new float[ncols * nRows];
        int pos = 0, idx;
        for (int i = bottomPos; i <= topPos; i++) {
            for (int j = leftPos; j <= rightPos; j++) {
                idx = j + i * nRows;
                selectedValues[pos++] = values[idx];
            }
        }
        return selectedValues;
    }
}
