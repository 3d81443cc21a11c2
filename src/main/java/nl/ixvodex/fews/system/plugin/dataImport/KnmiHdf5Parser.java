/*
 * Reads radar and catchment grids from an HDF5 file and feeds them to a time-series content
 * handler, one grid per known parameter found in the file. parse opens the file read-only, stores
 * the file, handler and reader in fields, then calls read. read asks readParameters which
 * group/dataset pairs from the fixed table exist, then for each one gets a name, a reference time
 * (from the /overview metadata, or else from the file name), a grid geometry and the float values.
 * The three tables knownParameter (as pairs), missingValue and dataType are parallel: pair index i
 * lines up with element i of the other two.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import ncsa.hdf.object.Attribute;
import ncsa.hdf.object.FileFormat;
import ncsa.hdf.object.Group;
import ncsa.hdf.object.HObject;
import ncsa.hdf.object.ScalarDS;
import ncsa.hdf.object.h5.H5File;

import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GridUtils;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.Wgs1984Point;
import nl.ixvodex.util.io.FileParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.log4j.Logger;

/**
 * Parser for KNMI hdf5-format.
 *   
 * three native KNMI-HDF5 format are recognized: radar, apriori
 *                                                   and aposteriori
 */
public class KnmiHdf5Parser implements FileParser<TimeSeriesContentHandler> {
	private static final Logger log = Logger.getLogger(KnmiHdf5Parser.class);
	
	/**
	 * Public identifier for this reader format.
	 */
	public static final String readerType = "KNMI-HDF5";

    /**
     * Set on each parse; readTimes uses its name as the fallback time source and in error
     * messages.
     */
    private File file;
    private String configFilename;
    /**
     * Set in parse before read runs; readTimes and extractTimesFromFile take its default time
     * zone, so it must be set first.
     */
    private TimeSeriesContentHandler contentHandler;
    /**
     * Stays "NW" unless the constructor replaces it with the caller's value; read compares it
     * case-insensitively against "SW".
     */
    private String gridStartPoint = "NW";

    private double missing;
    /**
     * Opened in parse and closed in its finally block; findObject searches the node tree of this
     * reader.
     */
    private H5File h5FileReader;

    /*
    * Known Parameter with corresponding Group Name,
    *  empty String ("") indicates empty group name
    */
    private String[] knownParameter = {  "image1",         "image_data",
                                        "Ourthe/Average",  "CorrectedApriori",
                                        "Ourthe/Average",  "CorrectedAprioriCatchmentAverage",
                                        "Ourthe/Average",  "CorrectedPosterori",
                                        "Ourthe/Average",  "CorrectedPosterioriCatchmentAverage",
                                        "Ourthe/Average",  "Uncorrected",
                                        "Ourthe/Average",  "UncorrectedCatchmentAverage",
                                        "Ourthe/Percentile10",  "CorrectedApriori",
                                        "Ourthe/Percentile10",  "CorrectedAprioriCatchmentAverage",
                                        "Ourthe/Percentile25",  "CorrectedApriori",
                                        "Ourthe/Percentile25",  "CorrectedAprioriCatchmentAverage",
                                        "Ourthe/Percentile50",  "CorrectedApriori",
                                        "Ourthe/Percentile50",  "CorrectedAprioriCatchmentAverage",
                                        "Ourthe/Percentile75",  "CorrectedApriori",
                                        "Ourthe/Percentile75",  "CorrectedAprioriCatchmentAverage",
                                        "Ourthe/Percentile90",  "CorrectedApriori",
                                        "Ourthe/Percentile90",  "CorrectedAprioriCatchmentAverage",
                                        "Totalscan/Average",  "CorrectedApriori",
                                        "Totalscan/Average",  "CorrectedAprioriCatchmentAverage",
                                        "Totalscan/Average",  "CorrectedPosterori",
                                        "Totalscan/Average",  "CorrectedPosterioriCatchmentAverage",
                                        "Totalscan/Average",  "Uncorrected",
                                        "Totalscan/Average",  "UncorrectedCatchmentAverage",
                                        "Totalscan/Percentile10",  "CorrectedApriori",
                                        "Totalscan/Percentile10",  "CorrectedAprioriCatchmentAverage",
                                        "Totalscan/Percentile25",  "CorrectedApriori",
                                        "Totalscan/Percentile25",  "CorrectedAprioriCatchmentAverage",
                                        "Totalscan/Percentile50",  "CorrectedApriori",
                                        "Totalscan/Percentile50",  "CorrectedAprioriCatchmentAverage",
                                        "Totalscan/Percentile75",  "CorrectedApriori",
                                        "Totalscan/Percentile75",  "CorrectedAprioriCatchmentAverage",
                                        "Totalscan/Percentile90",  "CorrectedApriori",
                                        "Totalscan/Percentile90",  "CorrectedAprioriCatchmentAverage" };

    /*
    * missing value for the respective Parameter,
    *  Double.NaN if the parameter has none
     */
    private double[] missingValue = {
        65535., Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN,
        Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN,
        Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN,
        Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN,
        Double.NaN
     };

     /*
     * dataType:
     *   0 = UInt16 (or UInt8)
     *   3 = Float32
     */
     private int[] dataType = {
         0, 3, 3, 3, 3, 3, 3, 3,
         3, 3, 3, 3, 3, 3, 3, 3,
         3, 3, 3, 3, 3, 3, 3, 3,
         3, 3, 3, 3, 3, 3, 3, 3,
         3
    };

    private int signed = 0;

    /**
     * Constructor for the KNMI hdf5 file format parser.
     *
     * @param configFilename configuration file name
     * @param gridStartingPoint one of NW or SW
     */
    public KnmiHdf5Parser(String configFilename, String gridStartingPoint) {
        this.configFilename = configFilename;
        if (gridStartingPoint == null)
            throw new IllegalArgumentException("gridStartPoint == null");
        // Accepts either value in any letter case, so "sw" is valid and still triggers row
        // reversal in read.
        if (!gridStartingPoint.equalsIgnoreCase("NW") && !gridStartingPoint.equalsIgnoreCase("SW"))
            throw new IllegalArgumentException("gridStartPoint must be NW or SW." +
                    " Only flipping from SW supported !");
        this.gridStartPoint = gridStartingPoint;
    }

    /**
     * @param file input file
     * @param contentHandler handler that gets parsed fields from the `file`
     */
    @Override
    public void parse(File file, TimeSeriesContentHandler contentHandler) throws Exception {

        this.file = file;
        // Gets the registered HDF5 format, then open builds a reader for this path with READ
        // access; the call on the next line actually opens it.
        FileFormat h5file = FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5);
        h5FileReader = (H5File)h5file.open(file.getAbsolutePath(), FileFormat.READ);
        // only open the file read-only
        h5FileReader.open();
        this.contentHandler = contentHandler;
        try {
            read();
        } finally {
            // Closes the reader even when read throws, so a failed parse does not leave the file
            // open.
            if (h5FileReader != null) h5FileReader.close();
        }

    }

    private void read() throws Exception {
        h5FileReader.open();

        // Holds pair indexes into the parallel tables, not positions in the file.
        int[] parameterIds = readParameters();
        for (int i = 0; i < parameterIds.length; i++){
            DefaultTimeSeriesHeader tmsHeader = new DefaultTimeSeriesHeader();
            String parameterName = getParameterName(parameterIds[i]);
            tmsHeader.setParameterId(parameterName);
            contentHandler.setNewTimeSeriesHeader(tmsHeader);
            // When the handler rejects this header for all times, nothing is read for the
            // parameter and the loop moves on.
            if (contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected()) continue;
            if (log.isDebugEnabled()) log.debug("Reading parameter " + parameterName);

            long[] times = readTimes(parameterIds[i]);
            // A missing time aborts the whole parse, including any parameters not yet handled.
            if (times == null) throw new IOException("No valid time found for " + file.getName());
            // Built once per parameter and reused for every time step, since it depends only on
            // the dataset's dimensions.
            Geometry geometry = getGeometry(parameterIds[i]);
            for (int t = 0; t < times.length; t++){
                float[] values = getValues(parameterIds[i], t);
                // The reversal changes the array in place before the handler sees it.
                if (gridStartPoint.equalsIgnoreCase("SW"))
                    GridUtils.reverseOrderRows(values, geometry);

                // Time, geometry and values must all be set before applyCurrentFields, which hands
                // the current fields to the handler.
                contentHandler.setTime(times[t]);
                contentHandler.setGeometry(geometry);
                contentHandler.setCoverageValues(values);
                contentHandler.applyCurrentFields();
            }
        }
    }

    /**
     * Walks the table two entries at a time and keeps, in table order, the pair index of each
     * dataset present. For example, if only image1/image_data and Ourthe/Average/Uncorrected
     * exist, entries 0 and 10 match and the result is {0, 5}.
     */
    private int[] readParameters() throws IOException  {
        int count = 0;
        int[] idx = new int[knownParameter.length/2];
        for (int i=0; i<knownParameter.length; i+=2){
            if (parameterExists(knownParameter[i], knownParameter[i+1])){
                idx[count] = i/2;
                count++;
            }
        }
        // Copies the found indexes into an array sized to the real count, so the caller's loop
        // covers only existing datasets.
        int[] knownIdx = new int[count];
        for (int i=0; i<count; i++){
            knownIdx[i] = idx[i];
        }

        return knownIdx;
    }

    private boolean parameterExists(String group, String element) {
        // The built path ends in "/", which matches the form findObject compares against.
        ScalarDS parameter = (ScalarDS)findObject(h5FileReader, "/" + group + "/" + element + "/");
        return parameter != null;
    }

    /**
     * Pair 0 is named by its dataset alone, "image_data"; every other pair gets "group/dataset",
     * e.g. index 5 gives "Ourthe/Average/Uncorrected". The empty-dataset branch returns the group
     * alone, though no table entry currently has an empty dataset name.
     */
    private String getParameterName(int idx){
        String name;
        if (knownParameter[2*idx+1].equals("")){
        	name = knownParameter[2*idx];
        } else if (idx != 0){
        	name = knownParameter[2*idx] + '/' + knownParameter[2*idx+1]; 
        } else {
        	name = knownParameter[2*idx+1];
        } 
            
        
        
        return name;
    }
    
    /**
     * Finds an object by full path through a breadth-first search of the file's node tree and
     * returns the first object whose full name plus "/" equals the path, or null. Both sides end
     * in "/", so "/overview" and "/overview/" match the same node.
     */
    HObject findObject(FileFormat file, String path) {
    	boolean found = false;
		if (file == null || path == null) {
			return null;
		}

		if (!path.endsWith("/")) {
			path += "/";
		}

		DefaultMutableTreeNode theRoot = (DefaultMutableTreeNode) file.getRootNode();
		if (theRoot == null) {
			return null;
		} else if (path.equals("/")) {
			// The root path matches no full name plus "/", so the root object is returned
			// directly.
			return (HObject) theRoot.getUserObject();
		}

		Enumeration nodeEnumeration = theRoot.breadthFirstEnumeration();
		DefaultMutableTreeNode theNode = null;
		HObject theObj = null;

	
		while (nodeEnumeration.hasMoreElements()) {
			theNode = (DefaultMutableTreeNode) nodeEnumeration.nextElement();
			theObj = (HObject) theNode.getUserObject();
			String fullPath = theObj.getFullName() + "/";
			if (path.equals(fullPath)) {
				// The flag is needed because theObj still holds the last visited node when the
				// loop ends without a match.
				found = true;
				break;
			}
		}
			
		return found?theObj:null;
    }

    /**
     * depends on the native KNMI-Hdf5 format
     *
     * tries to get reference date, read from the file
     * or if that fails, from the file name
     * 
     * @return array of one element containing the reference time for the dataset.
     */

    private long[] readTimes(int idx ) throws IOException {

        // The file's own metadata comes first; the file name is used only when that gives null.
        long[] times = extractTimesFromFile();
        if (times == null) { //Use reference date from file name if
                             // could not read date from meta-data
            try {
                // Takes the twelve characters just before the last dot and parses them as
                // yyyyMMddHHmm in the handler's default time zone. If the name has no dot or too
                // few characters, substring throws; the general catch logs it and returns null.
                int posdot = file.getName().lastIndexOf(".");
                DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
                dateFormat.setTimeZone(contentHandler.getDefaultTimeZone());
                long reftime = dateFormat.parse(file.getName().substring(posdot-12,posdot)).getTime();
                times = new long[1];
                times[0] = reftime;
            } catch (ParseException e) {
                log.error("Parsing date/time from KNMI-Hdf5 file", e);
                return null;
            } catch (Exception e) {
                log.error("Parsing date/time from KNMI-Hdf5 file", e);
                return null;
            }
        // The debug message is logged only on the file-name route.
        if (log.isDebugEnabled()) log.debug("Retrieving one time - " + new Date(times[0]));
        }
        return times;
    }

    /**
     * Reads the product_datetime_end attribute of the /overview group, rewrites its month name as
     * a number and parses the result as dd-MM-yyyy;HH:mm:ss:SSS. It returns null when the group is
     * absent, when reading or rewriting throws, or when parsing fails, and then readTimes falls
     * back to the file name.
     */
    private long[] extractTimesFromFile() {
        long[] times = new long[1];
        // depends on the native KNMI-Hdf5 format
        String dateTimeString = "";

        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy;HH:mm:ss:SSS");
        dateFormat.setTimeZone(contentHandler.getDefaultTimeZone());

        Group dateTime = (Group)findObject(h5FileReader, "/overview/");
        boolean error = true;

        if( dateTime != null ) {
            error = false;
            try {
                List attributes = dateTime.getMetadata();
                for(Iterator iterator  = attributes.iterator(); iterator.hasNext();) {
                    Attribute attribute = (Attribute)iterator.next();
                    if( attribute.getName().equals( "product_datetime_end" ) ) {
                        // Only the first string of the attribute's value array is used.
                        dateTimeString += ((String[])attribute.getValue())[0];
                    }
                }
                dateTimeString = correctedDate(dateTimeString);
            } catch (Exception e) { error = true; }
        }
        if (error)
            return null;

        try {
            times[0] = dateFormat.parse(dateTimeString).getTime();
        } catch (ParseException e) {
            log.error("Error parsing date/time " + dateTimeString + " (from " + file.getAbsolutePath() + "): ", e);
            return null;
        }
        return times;
    }

    // help method that replaces the month name in the dateTimeString by its month number
    private String correctedDate(String date){
        String[] monthName = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN",
                              "JUL", "AUG", "SEP", "OCT", "OKT", "NOV", "DEC"};
        // Lines up index for index with monthName; "OCT" and "OKT" both map to "10". An unmatched
        // month leaves m at 0, so it becomes "01".
        String[] monthNumber = {"01", "02", "03", "04", "05", "06",
                                "07", "08", "09", "10", "10", "11", "12"};

        String month = date.substring(3, 6);
        int m = 0;
        for (int i=0; i<monthName.length; i++){
            if (month.equalsIgnoreCase(monthName[i])){
                m = i;
                break;
            }
        }
        return date.substring(0, 3) + monthNumber[m] + date.substring(6, 20) + ':' +date.substring(21);
    }

    /**
     * Row count comes from the dataset's height and column count from its width, each at least 1.
     * The origin is fixed at latitude and longitude 0 with a fixed 50-degree extent, not read from
     * the file. For 256 rows and 512 columns, dlat is 50/512 ≈ 0.098 and dlon is 50/256 ≈ 0.195;
     * these go to create as dlon, dlat, rows, columns.
     */
    private Geometry getGeometry(int idx) throws Exception {
        ScalarDS parameter = (ScalarDS)findObject(h5FileReader, "/" + knownParameter[2*idx] + "/" + knownParameter[2*idx+1] + "/");
        parameter.getData();

        long[] shape = new long[2];
        shape[0] = Math.max(parameter.getHeight(),1);
        shape[1] = Math.max(parameter.getWidth(),1);        
    	
        double latFirst = 0;
        double lonFirst = 0; 
        double dlat = 50./shape[1];
        double dlon = 50./shape[0];

        GeoPoint first = new Wgs1984Point(latFirst, lonFirst);
        return RegularGridGeometry.create(GeoDatum.WGS_1984, first, dlon,
                dlat, (int) shape[0], (int) shape[1]);
    }

    float[] getValues(int idx, int t) throws Exception {

        float[] values = null;
        // A NaN missing value never compares equal to any value, so parameters without one keep
        // every cell as read.
        float missing =  (float) missingValue[idx];

        ScalarDS parameter = (ScalarDS)findObject(h5FileReader, "/" + knownParameter[2*idx] + "/" + knownParameter[2*idx+1] + "/");
        short[] shortData;
        byte[] byteData;

        switch(dataType[idx]){
            case 0:   // unsigned integer data
                    if( parameter.getDatatype().getDatatypeClass() == 0
                            && parameter.getDatatype().getDatatypeSize() == 2 ){ //UInt16
                            shortData = (short[]) parameter.getData();
                            values = new float[shortData.length];
                            for (int i=0; i<values.length; i++){
                                // Java shorts are signed, so values above 32767 read as negative
                                // and 65536 is added back. For example, a stored 65535 reads as
                                // -1, becomes 65535, equals pair 0's missing value and turns into
                                // NaN.
                                values[i] = shortData[i];
                                if (values[i] < 0){
                                    values[i] = 65536.0F + values[i];
                                }
                                if (values[i] == missing){
                                    values[i] = Float.NaN;
                                }
                            }
                    } else if( parameter.getDatatype().getDatatypeClass() == 2
                            && parameter.getDatatype().getDatatypeSize() == 1 ){ //UInt8
                                byteData = (byte[]) parameter.getData();
                                values = new float[byteData.length];
                                for (int i=0; i<values.length; i++) {
                                    // The same unsigned correction for bytes: a stored 255 reads
                                    // as -1 and becomes 255.
                                    values[i] = byteData[i];
                                    if (values[i] < 0){
                                        values[i] = 256.0F + values[i];
                                    }
                                    if (values[i] == missing){
                                       values[i] = Float.NaN;
                                    }
                                }
                     } else
                            throw new Exception("KnmiHdf5Parser: unrecognised data type");
                            break;
            // Float32 data is returned as the array from getData without missing-value
            // replacement. A dataType other than 0 or 3 would leave values null, though every
            // table entry is one of the two.
            case 3:   values = (float[])parameter.getData();
                      break;
        }
        return values;
    }
}
