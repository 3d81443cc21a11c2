/*
 * Imports gridded datasets from HDF5 files into a time series content handler by checking a fixed
 * list of group and dataset paths. parse opens the file. read then asks readParameters which
 * listed paths exist. For each one it sets a header named by getParameterName, gets times from
 * readTimes and a grid from getGeometry, and pushes the values as a coverage. Times come from the
 * first source that yields one: an overview attribute, the dataset1/what attributes, a stamp in
 * the file name, and finally timeZero. Every path lookup goes through findObject, and the open
 * H5File lives in a field, so the private readers work only while a parse call is running.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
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
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GridUtils;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.Wgs1984Point;
import nl.ixvodex.util.io.FileParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.LockableContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements TimeZeroConsumer so the caller can supply the time used when no time can be read from
 * the file or from its name.
 */
public class KnmiHdf5Parser implements FileParser<TimeSeriesContentHandler> ,TimeZeroConsumer {
    private static final Logger log = LogManager.getLogger();

    public static final String readerType = "KNMI-HDF5";

    /**
     * Returns what SystemUtils.loadLibrary gives for the HDF5 binding, using the "_x64" library
     * name on Windows and the plain name elsewhere.
     */
    private static String loadHdf5Library() {
        if (SystemUtils.IS_MS_WINDOWS)
            return SystemUtils.loadLibrary(Hdf4Reader.class.getClassLoader(), "jhdf5_x64");

        return SystemUtils.loadLibrary(Hdf4Reader.class.getClassLoader(), "jhdf5");
    }

    /**
     * Same choice as loadHdf5Library, but for the HDF4 binding library.
     */
    private static String loadHdfLibrary() {
        if (SystemUtils.IS_MS_WINDOWS)
            return SystemUtils.loadLibrary(Hdf4Reader.class.getClassLoader(), "jhdf_x64");

        return SystemUtils.loadLibrary(Hdf4Reader.class.getClassLoader(), "jhdf");
    }

    static {
        // Runs once when the class is initialised, so both library properties are set before parse
        // asks FileFormat for the HDF5 format.
        System.setProperty("ncsa.hdf.hdflib.HDFLibrary.hdflib", loadHdfLibrary());
        System.setProperty("ncsa.hdf.hdf5lib.H5.hdf5lib", loadHdf5Library());
    }

    /**
     * Set by parse and read by readTimes, which uses it for the file-name time stamp and for log
     * messages.
     */
    private File file = null;
    private TimeSeriesContentHandler contentHandler = null;
    /**
     * Placeholder only: the constructor always overwrites it with a validated value.
     */
    private String gridStartPoint = "NW";
    /**
     * Last fallback time. readTimes returns it when no time can be taken from the file or its
     * name. setTimeZero replaces it.
     */
    private long timeZero = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
    /**
     * parse sets this to false for a LockableContentHandler, and nothing sets it back, so later
     * parse calls on the same instance also skip reading times.
     */
    private boolean readObservationTimes = true;

    /**
     * Holds the reader opened by parse for the duration of one parse call. Every lookup below goes
     * through it.
     */
    private H5File h5FileReader = null;


    // pairs of group path and dataset name
    private final String[] knownParameter = new String[]{
        "image1", "image_data",
        "image", "data",
        "image", "Neerslag",
        "dataset_DXk", "image",

        "dataset1/data1", "data",
        "Ourthe/Average", "CorrectedApriori",
        "Ourthe/Average", "CorrectedAprioriCatchmentAverage",
        "Ourthe/Average", "CorrectedPosterori",
        "Ourthe/Average", "CorrectedPosterioriCatchmentAverage",
        "Ourthe/Average", "Uncorrected",
        "Ourthe/Average", "UncorrectedCatchmentAverage",
        "Ourthe/Percentile10", "CorrectedApriori",
        "Ourthe/Percentile10", "CorrectedAprioriCatchmentAverage",
        "Ourthe/Percentile25", "CorrectedApriori",
        "Ourthe/Percentile25", "CorrectedAprioriCatchmentAverage",
        "Ourthe/Percentile50", "CorrectedApriori",
        "Ourthe/Percentile50", "CorrectedAprioriCatchmentAverage",
        "Ourthe/Percentile75", "CorrectedApriori",
        "Ourthe/Percentile75", "CorrectedAprioriCatchmentAverage",
        "Ourthe/Percentile90", "CorrectedApriori",
        "Ourthe/Percentile90", "CorrectedAprioriCatchmentAverage",

        "Totalscan/Average", "CorrectedApriori",
        "Totalscan/Average", "CorrectedAprioriCatchmentAverage",
        "Totalscan/Average", "CorrectedPosterori",
        "Totalscan/Average", "CorrectedPosterioriCatchmentAverage",
        "Totalscan/Average", "Uncorrected",
        "Totalscan/Average", "UncorrectedCatchmentAverage",
        "Totalscan/Percentile10", "CorrectedApriori",
        "Totalscan/Percentile10", "CorrectedAprioriCatchmentAverage",
        "Totalscan/Percentile25", "CorrectedApriori",
        "Totalscan/Percentile25", "CorrectedAprioriCatchmentAverage",
        "Totalscan/Percentile50", "CorrectedApriori",
        "Totalscan/Percentile50", "CorrectedAprioriCatchmentAverage",
        "Totalscan/Percentile75", "CorrectedApriori",
        "Totalscan/Percentile75", "CorrectedAprioriCatchmentAverage",
        "Totalscan/Percentile90", "CorrectedApriori",
        "Totalscan/Percentile90", "CorrectedAprioriCatchmentAverage",

        "Grid", "HQprecipitation",
        "Grid", "IRprecipitation",
        "Grid", "precipitationCal",
        "Grid", "precipitationUncal",

        "MS", "airPressure",
        "MS", "airTemperature",
        "MS", "cloudIceWaterCont",
        "MS", "cloudLiqWaterCont",
        "MS", "correctedReflectFactor",
        "MS", "liqMassFracTrans",
        "MS", "liqRateFracTrans",
        "MS", "pia",
        "MS", "precipTotPSDparamHigh",
        "MS", "precipTotPSDparamLow",
        "MS", "precipTotRate",
        "MS", "precipTotRateSigma",
        "MS", "precipTotWaterCont",
        "MS", "precipTotWaterContSigma",
        "MS", "simulatedBrightTemp",
        "MS", "skinTemperature",
        "MS", "surfEmissivity",
        "MS", "surfLiqRateFrac",
        "MS", "surfPrecipTotRate",
        "MS", "surfPrecipTotRateSigma",
        "MS", "surfaceAirPressure",
        "MS", "surfaceAirTemperature",
        "MS", "surfaceVaporDensity",
        "MS", "tenMeterWindSpeed",
        "MS", "vaporDensity",

        "S1", "incidenceAngle",
        "S1", "sunGlintAngle",
        "S1", "Quality",

        "MS/PRE", "localZenithAngle",
        "MS/PRE", "localZenithAngle",

        "MS/PRE", "binRealSurface",
        "MS/PRE", "binStormTop",
        "MS/PRE", "heightStormTop",

        "Grid", "cloudWater",
        "Grid", "cloudWaterPath",
        "Grid", "convectPrecipFraction",
        "Grid", "fractionQuality0",
        "Grid", "fractionQuality1",
        "Grid", "fractionQuality2",
        "Grid", "iceWater",
        "Grid", "iceWaterPath",
        "Grid", "latentHeat",
        "Grid", "liquidPrecipFraction",
        "Grid", "mixedWater",
        "Grid", "mixedWaterPath",
        "Grid", "rainWater",
        "Grid", "rainWaterPath",
        "Grid", "surfacePrecipitation",

        "Soil_Moisture_Retrieval_Data_AM", "soil_moisture",
        "Soil_Moisture_Retrieval_Data_PM", "soil_moisture_pm"
    };


    /**
     * The check ignores case, so "sw" or "Nw" pass and are kept exactly as given. read also
     * compares them ignoring case. null or any other value throws IllegalArgumentException.
     */
    KnmiHdf5Parser(String gridStartPoint) {
        if (gridStartPoint == null)
            throw new IllegalArgumentException("gridStartPoint == null");
        if (!gridStartPoint.equalsIgnoreCase("NW") && !gridStartPoint.equalsIgnoreCase("SW"))
            throw new IllegalArgumentException("gridStartPoint must be NW or SW. Only flipping from SW supported !");
        // Only "SW" changes behaviour: read then reverses the row order of every grid. "NW"
        // keeps the rows as stored.
        this.gridStartPoint = gridStartPoint;
    }

    /**
     * Affects only later fallbacks in readTimes, not a parse call that is already running.
     */
    @Override
    public void setTimeZero(long timeZero) {
        this.timeZero = timeZero;
    }

    @Override
    public void parse(File file, TimeSeriesContentHandler contentHandler) throws Exception {
        // Stored before reading because the file-name time fallback in readTimes needs the name.
        this.file = file;
        // With a LockableContentHandler no file time is read, and each parameter gets a single
        // time taken from the system clock.
        if(contentHandler instanceof LockableContentHandler)
            readObservationTimes = false;
        // The format is null when the HDF5 format is not registered. The reflective instantiation
        // below only captures the reason, which becomes the cause of the thrown exception.
        final FileFormat fileFormat = FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5);
        if (fileFormat == null) {
            Throwable t = null;
            try {
                Class.forName("ncsa.hdf.object.h5.H5File").newInstance();
            } catch (Throwable e) {
                t = e;
            }
            throw new Exception("Could not load HDF5 library - probable cause: MicroSoft VC90 libraries not found: " + t, t);
        }

        // Opened read-only. The finally block closes it whether read returns normally or throws.
        this.h5FileReader = (H5File) fileFormat.open(file.getAbsolutePath(), FileFormat.READ);
        h5FileReader.open();

        // Must be set before read, because read, readTimes and both time extractors call the
        // handler.
        this.contentHandler = contentHandler;
        try {
            read();
        } finally {
            if (h5FileReader != null) {
                h5FileReader.close();
            }
        }
    }

    /**
     * For each parameter that exists, the header is set first so the handler can reject it before
     * any time or geometry work. Every path in readTimes returns exactly one time, so the inner
     * loop pushes one coverage per parameter.
     */
    private void read() throws Exception {
        h5FileReader.open(); // open file and get access to the file
        int[] parameterGroup = readParameters();
        for (int parameterGroupId = 0; parameterGroupId < parameterGroup.length; parameterGroupId++) {
            DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
            String parameterId = getParameterName(parameterGroup[parameterGroupId]);
            header.setParameterId(parameterId);
            contentHandler.setNewTimeSeriesHeader(header);
            if (contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected())
                continue;
            if (log.isDebugEnabled()) log.debug("Reading parameter " + parameterId);
            // This is the plain clock value, not rounded to whole seconds the way the default
            // timeZero is.
            long[] eventTimeAsMillis = readObservationTimes ? readTimes(parameterGroup[parameterGroupId]) : new long[]{System
                    .currentTimeMillis()};
            // Built once per parameter from the dataset's height and width, then reused for each
            // time.
            Geometry geometry = getGeometry(parameterGroup[parameterGroupId]);
            for (int triplet = 0; triplet < eventTimeAsMillis.length; triplet++) {
                // i is a pair index into knownParameter: entry 2i is the group path and entry 2i+1
                // is the dataset name.
                int i = parameterGroup[parameterGroupId];
                float[] data = Hdf5TimeSeriesParserUtils
                        .readImageData((ScalarDS)findObject(h5FileReader, "/" + knownParameter[i * 2] + "/" + knownParameter[i * 2 + 1] + "/"));
                // Rows are reversed in place on the freshly read array, using the geometry for the
                // row layout, before the handler receives the values.
                if (gridStartPoint.equalsIgnoreCase("SW"))
                    GridUtils.reverseOrderRows(data, geometry);
                contentHandler.setTime(eventTimeAsMillis[triplet]);
                contentHandler.setGeometry(geometry);
                contentHandler.setCoverageValues(data);
                // Called only after time, geometry and values are all set for this coverage.
                contentHandler.applyCurrentFields();
            }
        }

    }

    /**
     * Returns the pair index (entry index divided by two) of every listed path found in the file,
     * in list order. For example, if only pairs 0 and 2 exist, the result is {0, 2}. An empty
     * result means read imports nothing.
     */
    private int[] readParameters() throws IOException {
        int parameterId = 0;
        // Sized for the case where every pair is present. The used prefix is then copied into an
        // array of exact length.
        int[] temp = new int[knownParameter.length / 2];
        for (int i = 0; i < knownParameter.length; i += 2) {
            if (parameterExists(knownParameter[i], knownParameter[i + 1])) {
                temp[parameterId] = i / 2;
                parameterId++;
            }
        }
        int[] parameterGroup = new int[parameterId];
        for (int i = 0; i < parameterId; i++)
            parameterGroup[i] = temp[i];
        return parameterGroup;
    }


    /**
     * A missing path gives null, which the cast passes through. A path that resolves to an object
     * other than a ScalarDS makes the cast throw ClassCastException, which ends the parse.
     */
    private boolean parameterExists(String groupName, String datasetName) {
        ScalarDS ds = (ScalarDS)findObject(h5FileReader, "/" + groupName + "/" + datasetName + "/");
        return ds != null;
    }

    /**
     * Pair 0 yields only its dataset name, "image_data". Other pairs yield "group/dataset", so
     * pair 1 gives "image/data". A pair with an empty dataset name would yield the group path
     * alone.
     */
    private String getParameterName(int parameterId) {
        String name;
        if (knownParameter[parameterId * 2 + 1].equals(""))
            name = knownParameter[parameterId * 2];
        else if (parameterId != 0)
            name = knownParameter[parameterId * 2] + "/" + knownParameter[parameterId * 2 + 1];
        else
            name = knownParameter[parameterId * 2 + 1];
        return name;
    }

    /**
     * Returns null for a null file or name, or when the file has no root node.
     */
    static HObject findObject(FileFormat file, String name) {
        boolean found = false;

        if ((file == null) || (name == null))
            return null;

        // Adding the trailing slash lets "/a/b" and "/a/b/" match the same object. Each object's
        // full name gets the same slash before the comparison.
        if (!name.endsWith("/"))
            name = name + "/";

        DefaultMutableTreeNode theRoot = (DefaultMutableTreeNode)file.getRootNode();
        if (theRoot == null)
            return null;
        else if (name.equals("/"))
            return (HObject)theRoot.getUserObject();

        // The breadth-first walk returns the first exact match, which is a shallowest one. The
        // comparison is case-sensitive and uses the whole path.
        Enumeration local_enum = theRoot.breadthFirstEnumeration();
        DefaultMutableTreeNode theNode = null;
        HObject obj = null;
        while (local_enum.hasMoreElements()) {
            theNode = (DefaultMutableTreeNode)local_enum.nextElement();
            obj = (HObject)theNode.getUserObject();
            if (name.equals(obj.getFullName() + "/")) {
                found = true;
                break;
            }
        }
        if (found)
            return obj;

        return null;
    }

    /**
     * Tries each time source in turn and stops at the first non-null result. The parameterId
     * argument does not influence which time is chosen.
     */
    private long[] readTimes(final int parameterId) throws IOException {
        long[] timesAsMillis = extractTimesFromFile();
        if (timesAsMillis == null) {
            timesAsMillis = extractTimeFromVariableDataset1What();
        }
        if (timesAsMillis == null) {
            // fall back to the yyyyMMddHHmm time stamp just before the file extension
            try  {
                // For a name ending in twelve digits and then ".h5", those twelve digits are
                // parsed as yyyyMMddHHmm in the handler's default time zone.
                int IndexOfSuffix = file.getName().lastIndexOf(".");
                // With no dot, or fewer than twelve characters before it, substring throws. The
                // catch below then returns timeZero.
                String eventDate = file.getName().substring(IndexOfSuffix - 12, IndexOfSuffix);
                long millisEvent = FastDateFormat
                        .getInstance("yyyyMMddHHmm", contentHandler.getDefaultTimeZone(), Locale.US, null)
                        .parse(eventDate).getTime();
                timesAsMillis = new long[1];
                timesAsMillis[0] = millisEvent;
            } catch (Exception e) {
                // Any failure here, whether in substring or in parsing, falls back to timeZero
                // without logging.
                return new long[]{timeZero};
            }
            if (log.isDebugEnabled())
                log.debug("Retrieving one time - " + new Date(timesAsMillis[0]));
        }
        return timesAsMillis;

    }


    private long[] extractTimesFromFile() {
        long[] timeAsMillis = new long[1];
        String eventDate = "";
        FastDateFormat dateFormat = FastDateFormat
                .getInstance("dd-MM-yyyy;HH:mm:ss:SSS", contentHandler.getDefaultTimeZone(), Locale.US, null);
        // Looks for the time in the "product_datetime_end" attribute of the top-level "overview"
        // group.
        Group rootGroup = (Group)findObject(h5FileReader, "/" + "overview" + "/");
        boolean failed = rootGroup == null;
        if (!failed) {
            failed = false;
            try {
                List<Attribute> metaDatafromDataset = rootGroup.getMetadata();
                for (Attribute current : metaDatafromDataset) {
                    String attributeName = current.getName();
                    if (attributeName.equals("product_datetime_end")) {
                        Object value = current.getValue();
                        // The first string of each matching attribute is appended. With no
                        // matching attribute, eventDate stays empty, and correctedDate throws on
                        // substring, which sets failed.
                        eventDate += ((String[])value)[0];
                    }
                }
                // Converts the stored form into the dd-MM-yyyy;HH:mm:ss:SSS shape that dateFormat
                // expects.
                eventDate = correctedDate(eventDate);
            } catch (Exception ignore) {
                failed = true;
            }
        }
        if (failed)
            return null;

        try {
            timeAsMillis[0] = dateFormat.parse(eventDate).getTime();
        } catch (ParseException e) {
            // A parse failure is logged, and null lets readTimes try the dataset1/what attributes
            // next.
            log.error("Error parsing date/time %s (from %s): %s", eventDate, file, e);
            return null;
        }
        return timeAsMillis;
    }

    /**
     * Joins the "enddate" and "endtime" attribute strings and parses them as yyyyMMddHHmmss. If
     * either attribute is missing, its empty string makes the parse fail, which is logged and
     * gives null.
     */
    private long[] extractTimeFromVariableDataset1What() {
        Group rootGroup = (Group)findObject(h5FileReader, "/" + "dataset1" + "/what/");
        if (rootGroup == null)
            return null;

        String dateString = "";
        String timeString = "";
        try {
            List<Attribute> metaDatafromDataset = rootGroup.getMetadata();
            for (Attribute current : metaDatafromDataset) {
                String name = current.getName();
                if (name.equals("enddate")) {
                    Object value = current.getValue();
                    dateString = ((String[])value)[0];
                } else if (name.equals("endtime")) {
                    Object value = current.getValue();
                    timeString = ((String[])value)[0];
                }
            }
        } catch (Exception ignore) {
            return null;
        }
        long millisEvent;
        FastDateFormat dateFormat = FastDateFormat
                .getInstance("yyyyMMddHHmmss", contentHandler.getDefaultTimeZone(), Locale.US, null);
        try {
            millisEvent = dateFormat.parse(dateString + timeString).getTime();
        } catch (ParseException e) {
            log.error("Error parsing date/time %s%s (from %s): %s", dateString, timeString, file, e);
            return null;
        }
        return new long[]{millisEvent};
    }

    // replaces the month abbreviation by its number and the separator before the milliseconds by ':'
    private static String correctedDate(String eventDate) {
        // Parallel arrays: the position of the matched name selects the number, so both "OCT" and
        // "OKT" map to "10". That is why there are thirteen entries.
        String[] monthNames = new String[]{"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "OKT", "NOV", "DEC"};
        String[] monthNumbers = new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "10", "11", "12"};
        // Characters 3 to 5 hold the month abbreviation in the dd-MMM-yyyy layout.
        String month = eventDate.substring(3, 6);
        // An abbreviation that matches nothing leaves index 0, so the month becomes "01".
        int monthNumber = 0;
        for (int i = 0; i < monthNames.length; i++) {
            if (month.equalsIgnoreCase(monthNames[i])) {
                monthNumber = i;
                break;

            }
        }
        // For a dd-MMM-yyyy;HH:mm:ss.SSS string, index 20 is the '.' before the milliseconds. The
        // three-letter month becomes two digits, and that '.' becomes ':'.
        return eventDate.substring(0, 3) + monthNumbers[monthNumber] + eventDate.substring(6, 20) +
                ":" + eventDate.substring(21);
    }

    /**
     * Fetches the parameter's dataset again, only to size a regular grid from its height and
     * width.
     */
    private Geometry getGeometry(int parameterId) throws Exception {
        ScalarDS image_data = (ScalarDS)findObject(h5FileReader, "/" + knownParameter[parameterId * 2] + "/" + knownParameter[parameterId * 2 + 1] + "/");
        assert image_data != null;
        // getData loads the values. The asserts run only when assertions are enabled.
        Object valueArray1Dimension = image_data.getData();

        assert valueArray1Dimension != null;
        long[] dims = new long[2];
        // Height and width are clamped to at least 1, which keeps the divisions below finite.
        dims[0] = Math.max(image_data.getHeight(), 1);
        dims[1] = Math.max(image_data.getWidth(), 1);

        double startXinKM = 0;          //lon
        double startYinKM = 0;          //lat
        // The grid always spans 50 units on each axis. For example, a width of 500 gives a column
        // step of 0.1.
        double resX_KM = 50d / dims[1]; //x_km
        double resY_KM = 50d / dims[0]; //y_km

        Wgs1984Point localOrigin = new Wgs1984Point(startXinKM, startYinKM);
        // The origin is fixed at (0, 0). Here the row resolution is passed before the column
        // resolution, with the row count before the column count.
        return RegularGridGeometry.create(GeoDatum.WGS_1984, localOrigin, resY_KM, resX_KM, (int)dims[0], (int)dims[1]);
    }
}
