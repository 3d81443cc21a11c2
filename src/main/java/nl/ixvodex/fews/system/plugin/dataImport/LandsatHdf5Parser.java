package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import javax.swing.tree.DefaultMutableTreeNode;

import ncsa.hdf.object.Attribute;
import ncsa.hdf.object.FileFormat;
import ncsa.hdf.object.Group;
import ncsa.hdf.object.HObject;
import ncsa.hdf.object.ScalarDS;
import ncsa.hdf.object.h5.H5File;

import nl.ixvodex.lib.hdf4.Hdf4Reader;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GridUtils;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.Wgs1984Point;
import nl.ixvodex.util.io.FileParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads Landsat files for multiple parameters
 */
public class LandsatHdf5Parser implements FileParser<TimeSeriesContentHandler>
{
    private static final Logger log = LogManager.getLogger();
    /** Reader key for this parser */
    public static final String readerType = "Landsat-HDF5";

    /**
     * Native names differ per platform: Windows loads the "_x64" builds, other systems the plain
     * names.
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
        else return SystemUtils.loadLibrary(Hdf4Reader.class.getClassLoader(), "jhdf");
    }

    /**
     * Runs once when the class loads, so the native library paths are set as system properties
     * before any HDF class in parse reads them.
     */
    static
    {
        System.setProperty("ncsa.hdf.hdflib.HDFLibrary.hdflib", loadHdfLibrary());
        System.setProperty("ncsa.hdf.hdf5lib.H5.hdf5lib", loadHdf5Library());
    }

    /** The file being read */
    private File file;

    private H5File h5FileReader;
    private String configFilename;
    private TimeSeriesContentHandler contentHandler;

    /** GridStartPoint: It can be NW or SW */
    private String gridStartPoint = "NW";

    /** Missing value for parameter */
    private double missing;
    /** Indicates whether values are signed or unsigned */
    private int isSigned;
    /** Indicates whether it is byte(1) or short/int(0)*/
    private int type;

    // Known parameters and the belonging subparameter; their default missingValues and boolean isSigned
    private String[] knownParameter = {"LAI","" ,"   ET","","FVC","","LST","","SZA","","SC","","ET","","DSSF","","DIDSSF","","METREF",""};
    private double[] missingValue = {-10,-10000,-10000,-8000,-20000,0,-1,0,0,0};
    private int[] signed = {1,1,1,1,1,2,1,1,1,1};
    private int[] dataType = {0,0,0,0,0,1,0,0,0,0};


    /**
     * Constructs a Landsat-HDF5 parser.
     */
    public LandsatHdf5Parser(String configFilename, String gridStartPoint)
    {
        this.configFilename = configFilename;

        if (gridStartPoint == null)
            throw new IllegalArgumentException("gridStartPoint == null");

        if (!gridStartPoint.equalsIgnoreCase("NW") && !gridStartPoint.equalsIgnoreCase("SW"))
            throw new IllegalArgumentException("gridStartPoint must be NW or SW. Only flipping from SW supported !");

        this.gridStartPoint = gridStartPoint;
    }

    /**
     * Opens the HDF5 file and reads its parameters into the content handler.
     *
     * @throws java.lang.Exception - if an error occurs
     */
    @Override
    public void parse(File file, TimeSeriesContentHandler contentHandler) throws Exception
    {
        this.file = file;
        contentHandler.setValueResolution(1f);

        // determine if HDF5 library can be loaded properly
        // i.e. we first load the library, before using it for parsing the HDF5
        FileFormat fileFormat = FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5);

        // A null format means the HDF5 support did not load. Instantiating H5File directly only
        // captures the underlying cause for the message; this branch always throws.
        if (fileFormat == null)
        {
            Throwable throwable = null;
            try
            {
                Class.forName("ncsa.hdf.object.h5.H5File").newInstance();
            }
            catch (Throwable t)
            {
                // print error, do not return
                throwable = t;
            }
            throw new Exception("Could not load HDF5 library - probable cause: " +
                                "MicroSoft VC90 libraries not found: " + throwable, throwable);
        }

        if (log.isDebugEnabled())
            log.debug("HDF5 File: " + file.getAbsolutePath());

        if (log.isDebugEnabled())
            log.debug("HDF5 FileFormat: " + fileFormat);

        // open file, get file structure and identifier
        h5FileReader = (H5File ) fileFormat.open(file.getAbsolutePath(), H5File.READ);
        h5FileReader.open();
        this.contentHandler = contentHandler;

        // The file is closed in all cases, including when reading a parameter throws.
        try
        {
            read();
        }
        finally
        {
            if (h5FileReader != null)
            {
                h5FileReader.close();
            }
        }
    }

    /**
     * Reads the LandsatHDF5 header and data and loads it into the data store.
     */
    private void read() throws Exception
    {
        h5FileReader.open();
        //read all parameters in LandsatHDF5
        String[] parameters = readParameters();

        // handle all parameters
        for (int i = 0; i < parameters.length; i++)
        {
            //create and set header
            DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
            header.setParameterId(parameters[i]);
            contentHandler.setNewTimeSeriesHeader(header);
            // Rejected headers are skipped before times, geometry or data are read for them.
            if (contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected())
                continue;
            if (log.isDebugEnabled())
                log.debug("Reading parameter " + parameters[i]);

            //Read times of HDF5
            long[] times = readTimes(parameters[i]);

            //Set parameter specific properties
            setParameterProperties(parameters[i]);

            //Read geometry from HDF5 (required for storing in contentHandler)
            Geometry geometry = getGeometry(parameters[i]);
            // An overruling geometry replaces the file geometry only if its rows and columns
            // match. Otherwise the whole parse fails.
            Geometry overrulingGeometry = getOverrulingGeometry();
            if (overrulingGeometry != null)
            {
                if (!gridDefinitionsCompatible(geometry, overrulingGeometry))
                    throw new IOException("geometry in file does not match required geometry");
                geometry = overrulingGeometry;
            }

            // With no times from metadata or from the file name, nothing is stored for this
            // parameter.
            if (times != null)
                // store data
                for (int j = 0; j < times.length; j++)
                {
                    float[] values = getValues(parameters[i],j);
                    //When gridStartPoint is in SW, the rows need to be mirrored to NW
                    if (gridStartPoint.equalsIgnoreCase("SW"))
                    {
                        // Rows are flipped in place before handing values over, so the handler
                        // always receives rows starting in the north.
                        GridUtils.reverseOrderRows(values, geometry);
                    }
                    contentHandler.setTime(times[j]);
                    contentHandler.setGeometry(geometry);
                    contentHandler.setCoverageValues(values);
                    contentHandler.applyCurrentFields();
                }

        }
    }

    /**
     * knownParameter holds name/subparameter pairs, so pair i maps to index i/2 in missingValue,
     * signed and dataType. If no pair matches, the fields keep the values of the previously
     * handled parameter.
     */
    private void setParameterProperties(String parameter){
        for (int i = 0; i < knownParameter.length; i = i+2)
        {
            //Compare header parameter with known parameters
            if (parameter.equalsIgnoreCase(knownParameter[i]) || parameter.equalsIgnoreCase(knownParameter[i+1]))
            {
                missing = missingValue[i/2];
                isSigned = signed[i/2];
                type = dataType[i/2];
                break;
            }
        }
    }

    /**
     * Returns all mandatory, known parameters in HDF5 file
     *
     * @return mandatory, known parameters
     * @throws java.io.IOException
     */
    private String[] readParameters() throws IOException
    {

        List<String> parameterNames = new ArrayList<String>();

        boolean flag;

        // A parameter is listed at most once, in the order of knownParameter. If a subparameter is
        // defined, its name is listed instead of the parameter name.
        for (int i = 0; i < knownParameter.length; i = i + 2)
        {
            flag = parameterExists(knownParameter[i],knownParameter[i+1]);

            if (flag)
                //check if parameter has no subparameter, add parameter
                if(knownParameter[i+1].equals(""))
                    parameterNames.add(knownParameter[i]);
                //check if parameter has subparameter, add subparameter
                else
                    parameterNames.add(knownParameter[i+1]);

        }
            String[] parameters = parameterNames.toArray(new String[0]);
        return parameters;
    }

    /**
     * Checks if parameter is available in LandsatHDF5
     *
     * @return true if parameter is available
     */

    private boolean parameterExists(String parameter, String subParameter)
    {
        ScalarDS sds;

        //when subparameter is empty
        if(subParameter.equals(""))

            //Check if parameter is available
            sds = (ScalarDS) findObject(h5FileReader, "/" + parameter + "/");
        else
            //Initialize and check subparameter
            sds = (ScalarDS) findObject(h5FileReader, "/" + parameter + "/" + subParameter + "/");

        if (sds!=null)
        {
            return true;
        }
        else{
            return false;
        }
    }

    // Looks up an object by its full path in the file tree
    // (can be replaced if there is a getObject(fullPath) method directly )
    HObject findObject(FileFormat hFile, String fullPath)
    {
        HObject obj = null;
        boolean found = false;
        if (hFile == null || fullPath == null)
            return null;

        // Paths are compared with a trailing '/', so "" becomes "/" and returns the root object.
        if (!fullPath.endsWith("/"))
            fullPath = fullPath + "/";

        // get the whole structure starting from the file ('/') root
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) hFile.getRootNode();
        if (root == null)
            return null;
        else if (fullPath.equals("/"))
            return (HObject) root.getUserObject();

        // search the object breadth-first (i.e. parent before children)
        HObject theObj;
        // Returns the first match in breadth-first order, so a shallower object wins over a deeper
        // one with the same path.
        for (Enumeration local = root.breadthFirstEnumeration(); local.hasMoreElements(); )
        {
            theObj = (HObject) ((DefaultMutableTreeNode) local.nextElement()).getUserObject();

            // add a '/' at the end of Group and Dataset full path
            String thePath = theObj.getFullName() + "/";
            if (fullPath.equals(thePath))
            {
                found = true;
                obj = theObj;
                break;
            }
        }
        return found ? obj : null;
    }

    /**
     * Returns last recorded time of LandsatHDF5.
     *
     * @param parameter of LandsatHDF5
     * @return array of recorded times
     * @throws java.io.IOException
     */

    private long[] readTimes(String parameter) throws IOException
    {
        long[] times = extractTimesFromFile();

        // Fallback when the metadata gives no usable time: the 12 characters before the last '.'
        // of the file name, as yyyyMMddHHmm. A shorter name makes substring throw; this is caught
        // and gives null.
        if(times == null)
        {
            try
            {
                int pos = file.getName().lastIndexOf(".");
                long time = FastDateFormat.getInstance("yyyyMMddHHmm", contentHandler.getDefaultTimeZone(), Locale.US, null).parse
                        (file.getName().substring(pos-12 ,pos)).getTime();
                times = new long[1];
                times[0] = time;
            }
            catch (ParseException e)
            {
                log.error("Parsing date/time from Landsat-Hdf5 file %s", e);
                return null;
            }
            catch (Exception e)
            {
                log.error("Parsing date/time from Landsat-Hdf5 file %s", e);
                return null;
            }

            if (log.isDebugEnabled())
                log.debug("Retrieving one time - " + new Date(times[0]));
        }

        return times;
    }

    /**
     *  Extract the time from the HDF5's metadata attribute
     *
     *  @return the dateTime String in HDF5 NOMINAL_PRODUCT_TIME
     */

    private String extractDateTimeString()
    {
        // The empty path resolves to the root node, whose metadata holds NOMINAL_PRODUCT_TIME.
        Group root = (Group) findObject(h5FileReader, "");

        String dateStr = null;
        boolean errors = false;
        if (root != null)
        {
            try
            {
                List metadata = root.getMetadata();

                for (Object metadatum : metadata)
                {
                    Attribute attr = (Attribute) metadatum;

                    // If the attribute occurs more than once, the last occurrence wins.
                    if (attr.getName().equals("NOMINAL_PRODUCT_TIME"))
                    {
                        dateStr = ((String[]) attr.getValue())[0];
                    }
                        //else ignore this attribute
                }
            }
            catch (Exception e)
            {
                // Any failure while reading metadata gives null, so the caller falls back to the
                // file name.
                errors = true;
            }
        }

        if (errors == true)
            return null;
        else
            return dateStr;
    }

    /**
     * Extract time and convert it to array of start times in millis to format: yyyyMMddHHmmss.
     *
     * @return the date times in millis from 1 time: start time
     */

    private long[] extractTimesFromFile()
    {
        long[] times = new long[1];
        String dateStr = extractDateTimeString();

        if(dateStr == null)
        {
            return null;
        }
        else if(dateStr.length() == 14) // yyyyMMddHHmmss
        {
            FastDateFormat dateFormat = FastDateFormat.getInstance("yyyyMMddHHmmss", contentHandler.getDefaultTimeZone(), Locale.US, null);
            try
            {
                times[0] = dateFormat.parse(dateStr).getTime();
            }
            catch (ParseException e)
            {
                log.error("Error parsing date/time %s (from %s): %s", dateStr, file, e);
                return null;
            }
        }
        else if(dateStr.length() == 12) //yyyyMMddHHmm
        {
            FastDateFormat dateFormat = FastDateFormat.getInstance("yyyyMMddHHmmss", contentHandler.getDefaultTimeZone(), Locale.US, null);
            try
            {
                times[0] = dateFormat.parse(dateStr + "00").getTime();
            }
            catch (ParseException e)
            {
                log.error("Error parsing date/time %s (from %s): %s", dateStr, file, e);
                return null;
            }
        }
        else if(dateStr.length() == 8) //yyyyMMdd
        {
            FastDateFormat dateFormat = FastDateFormat.getInstance("yyyyMMddHHmmss", contentHandler.getDefaultTimeZone(), Locale.US, null);
            try
            {
                times[0] = dateFormat.parse(dateStr + "000000").getTime();
            }
            catch (ParseException e)
            {
                log.error("Error parsing date/time %s (from %s): %s", dateStr, file, e);
                return null;
            }
        }
        else
        {
            // Any other length is taken as the text-month form and converted before parsing.
            if (dateStr.length() < 21) return null;
            String corrDate = correctedDate(dateStr);
            FastDateFormat dateFormat = FastDateFormat.getInstance("dd-MM-yyyy;HH:mm:ss:SSS", contentHandler.getDefaultTimeZone(), Locale.US, null);
            try
            {
                times[0] = dateFormat.parse(corrDate).getTime();
            }
            catch (ParseException e)
            {
                log.error("Error parsing date/time %s (from %s): %s", corrDate, file, e);
                return null;
            }
        }

        return times;
    }

    /**
     * Correct date
     * // TODO: GET RID OF THIS!
     *
     * @param incorredDate - incorrect format of date ("dd-MMM-yyyy;HH:mm:ss:SS")
     * @return correct date
     */

    private String correctedDate(String incorredDate)
    {
        // Both "OCT" and "OKT" map to "10", which is why the two arrays have 13 entries.
        final String[] monthText = {"JAN", "FEB", "MAR", "APR",
                "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "OKT", "NOV", "DEC"};
        String[] monthNumber = { "01", "02", "03", "04",
                "05", "06", "07", "08", "09", "10", "10", "11", "12"};
        //Substring month from incorrectDate
        String month = incorredDate.substring(3, 6);

        // unknown month texts fall back to the first month
        int i = 0;

        //Check for month by comparing month substring with monthText and return monthNumber
        for (int j = 0; j < monthText.length; j++)
        {
            if (month.equalsIgnoreCase(monthText[j]))
            {
                i = j;
                break;
            }
        }

        // Output is "dd-" + month number + input[6..20) + ":" + input[21..]. This turns
        // dd-MMM-yyyy;HH:mm:ss?x into dd-MM-yyyy;HH:mm:ss:x. Input shorter than 21 characters
        // throws.
        String correctedDate = incorredDate.substring(0, 3) + monthNumber[i] +
                               incorredDate.substring(6, 20) + ":" + incorredDate.substring(21);

        return correctedDate;
    }

    /**
     * Determines the geometry for a given parameter.
     *
     * @param parameter
     * @return Geometry of parameter as read from sds
     */
    private Geometry getGeometry(String parameter) throws Exception
    {

            // Geometry is nominal, not georeferenced: the grid always spans 50 by 50 units from
            // 0,0. For example, 1000 rows and 500 columns give yRes 0.05 and xRes 0.1.
            ScalarDS sds = (ScalarDS) findObject(h5FileReader, "/" + parameter + "/");

            sds.getData();

            // determine the rows and cols from sds
            long[] dims = new long[2];
            // Clamping to 1 keeps the resolution division finite for an empty dimension.
            dims[0] = Math.max(sds.getHeight(), 1);
            dims[1] = Math.max(sds.getWidth(), 1);

            // grid spanning 50 x 50 units with its origin at 0,0
            double x = 0;
            double y = 0;
            double xRes = 50d/dims[1];
            double yRes = 50d/dims[0];

            // create geo point
            Wgs1984Point geoPoint = new Wgs1984Point(x, y);
            Geometry geom = RegularGridGeometry.create(GeoDatum.WGS_1984, geoPoint, yRes, xRes, (int) dims[0], (int) dims[1]);
            return geom;
    }

    /**
     * Get values of parameter
     *
     * @param parameter
     * @return the data of the specified parameter
     */

    float[] getValues(String parameter, int index) throws Exception
    {
        float[] floatData = null;
        ScalarDS sds = (ScalarDS) findObject(h5FileReader, "/" + parameter + "/");
        if( type == 0){
            int[] bytes;
            short[] shortData = null;
            int[] intData = null;

            //What datatype is the data as it comes with missing values (-10 vs 65516). The short represents a 2 byte element
            if(sds.getDatatype().getDatatypeSize() == 2)
            {
                shortData = ((short[]) sds.getData());
                bytes = new int[shortData.length];
            }
            else if(sds.getDatatype().getDatatypeSize() == 4)
            {
                intData = ((int[]) sds.getData());
                bytes = new int[intData.length];
            }
            else
                throw new IOException("Datatype NB_BYTES=" + sds.getDatatype().getDatatypeSize() + " not supported yet !");

            floatData = new float[bytes.length];

            for (int i = 0; i < floatData.length; i++) {
                if (shortData != null)
                    floatData[i] = shortData[i];
                else
                    floatData[i] = intData[i];
                //unsigned values that were read as negative numbers are shifted back into the unsigned range
                if(isSigned != 1 && floatData[i] < 0)
                    floatData[i] = 65536 + floatData[i];
                //missing value if floatData equals missing
                if (floatData[i] == missing)
                    floatData[i] = Float.NaN;
            }
        }

        // Type 1 holds single bytes. Any type other than 0 or 1 returns null.
        if(type == 1){
            byte[] byteData = (byte[]) sds.getData();

            floatData = new float[byteData.length];

            for(int i = 0; i < floatData.length; i++) {

                floatData[i] = byteData[i];

                // Negative bytes are raised by 256 when unsigned. For example, -1 becomes 255.
                if (isSigned!=1 && floatData[i] < 0)
                    floatData[i] = 256 + floatData[i];

                if (floatData[i]==missing){

                    floatData[i] = Float.NaN;
                }
            }

        }

        return floatData;
    }

    /*
     * Returns the overruling geometry of the content handler, or null when none is set
     */

    private Geometry getOverrulingGeometry()
    {
        return contentHandler.getOverrulingGeometry();
    }


    /**
     * Checks if overruled geometry and geometry of file are compatible
     *
     * @param geometry
     * @param overruling
     * @return true when number of columns and rows of both geometries is equal
     */

    private boolean gridDefinitionsCompatible(Geometry geometry, Geometry overruling)
    {
        boolean compatible = true;

        // Only row and column counts are compared. Origin and cell size of the overruling geometry
        // are not checked.
        if (geometry.getCols() != overruling.getCols()
            || geometry.getRows() != overruling.getRows()
            )
        {
            compatible = false;
        }

        return compatible;
    }
}
