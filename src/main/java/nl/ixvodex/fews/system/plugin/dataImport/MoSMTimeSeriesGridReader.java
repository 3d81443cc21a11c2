/*
 * Reads a MoSM text file into three coverage time series: surge level (65 cells), U wind (30
 * cells) and V wind (36 cells), each on a one-row grid made by createGeometries. read opens a
 * FixedWidthReader and calls parseFile. parseFile skips three lines, then loops over blocks until
 * end of file, a line starting with "*" or an empty line. Each block has a time line followed by 7
 * surge lines, 3 U lines and 4 V lines, and it is stored only when it falls on a whole hour. After
 * read, callers alternate hasNextTimeSeriesArray and getTimeSeriesArray, which hand out the surge,
 * U and V arrays in that order through the shared parameterIndex cursor, and then call close.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.types.GridStartPointSimpleType;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.plugin.dataExport.TimeSeriesDescriptor;
import nl.ixvodex.io.FixedWidthReader;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.Wgs1984Point;
import nl.ixvodex.util.timeseries.NoneEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

public class MoSMTimeSeriesGridReader implements TimeSeriesReader
{
    private static final Logger log = Logger.getLogger(MoSMTimeSeriesGridReader.class);

    public static final String readerType = "MoSM";

    private boolean logSystemEvent = false;

    /**
     * Location key that getDataBlocks passes to the metadata lookup for every parameter.
     */
    private final static String defaultLocation = "UNKNOWN";

    private final static String unknownUnit = "unknown";

    private static final String PRECIPITATION = "PRECIPITATION";
    private static final String WIND_SPEED = "WIND_SPEED";

    /**
     * Flag that TimeValue starts with. It is the only flag the two-argument TimeValue constructor
     * leaves in place.
     */
    private byte defaultFlag = 100;

    /**
     * NW by default. SW makes fillTimeSeriesArray and composeTimeSeriesArray reverse the row order
     * of each grid through flipGrid.
     */
    private GridStartPointSimpleType gridStartPoint = GridStartPointSimpleType.NW;

    private String filename = null;
    private UnitConversions unitConverters = null;
    private UnitConversion unitConverter = null;
    private String parameterId = null;
    private String locationId = null;
    private String unit = unknownUnit;
    /**
     * Filled by setParameters and consulted by isValidParameter; later keys overwrite earlier
     * ones.
     */
    private HashMap parameterIds = new HashMap();
    /**
     * Geometry that readFileHeader checks the header's column and row counts against, and that
     * fillTimeSeriesArray and composeTimeSeriesArray pass with each grid.
     */
    private Geometry geometry = null;
    private DateFormat dateFormat = new SimpleDateFormat("yyyy MM dd HH");
    /**
     * Used only to print each stored time to standard output.
     */
    private DateFormat testDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * parseFloatValue turns this value into missingValue (NaN). parseFile reads its numbers with
     * Float.parseFloat directly, so there a -999 stays -999.
     */
    private float externMissingValue = -999.0f;
    private float missingValue = Float.NaN; // missing value is defined as Nan
    /**
     * Set true by read when parseFile returns true. parseFile never changes its result, so any run
     * that ends without an exception sets this flag.
     */
    private boolean isValid = false;
    /**
     * Cleared by readFileHeader when the header date cannot be parsed; the rest of the header is
     * still read.
     */
    private boolean hasValidData = true;
    /**
     * Zero means parseDate failed, so a header time of exactly the epoch cannot be told apart from
     * a failure.
     */
    private long externalForecastTime = 0;
    private int gridCols = 0;
    private int gridRows = 0;
    private TimeSeriesArrays timeSeriesArrays = null;
    private FixedWidthReader reader = null;
    private TimeSeriesReaderMetadata tmsReaderMetadata = new TimeSeriesReaderMetadata();
    private TimeSeriesReaderData tmsReaderData = new TimeSeriesReaderData();
    /**
     * read sets both bounds to 0, so a later resetReadTrack puts lastAccesedForecast at -1.
     */
    private int firstForecast = -1;
    private int lastForecast = -1;
    private int lastAccesedForecast = -1;
    /**
     * Hold the surge, U and V series that parseFile builds and getTimeSeriesArray returns, each
     * paired with the geometry of the same letter below.
     */
    private TimeSeriesArray zTimeSeriesGridArray;
    private TimeSeriesArray uTimeSeriesGridArray;
    private TimeSeriesArray vTimeSeriesGridArray;
    private RegularGridGeometry zGridGeometry;
    private RegularGridGeometry uGridGeometry;
    private RegularGridGeometry vGridGeometry;

    /**
     * Cursor for getTimeSeriesArray: 0 before the first call, then 1 to 3 for surge, U and V. None
     * of the setters reset it.
     */
    private int parameterIndex = 0;

    private String fewsUnit = null;

    public MoSMTimeSeriesGridReader(String filename)
    {
        if (filename == null) throw new IllegalArgumentException("Argument 'filename' is null.");
        this.filename = filename;
	this.timeSeriesArrays = new TimeSeriesArrays(TimeSeriesDescriptor.class, 10);
        
    }

    /**
     * The collection of converters is stored here, but values are converted only through the
     * single unitConverter field.
     */
    public MoSMTimeSeriesGridReader(String filename, UnitConversions unitConverters)
    {
        this(filename);
        this.unitConverters = unitConverters;
    }


    public String getFilename()
    {
        return this.filename;
    }

    /**
     * Times built from block lines go through createStartDate2 and DateUtils, not through
     * dateFormat, so this zone affects only the header date parsed in readFileHeader.
     */
    public void setTimeZone(TimeZone timeZone)
    {
        this.dateFormat.setTimeZone(timeZone);
    }

    public TimeZone getTimeZone()
    {
        return this.dateFormat.getTimeZone();
    }

    public boolean getIsValid()
    {
        return isValid;
    }


    /**
     * Errors are logged rather than thrown. The outer catch covers failure to open the
     * FixedWidthReader, and the inner catch covers read errors. The reader stays open for close().
     */
    public void read() throws TimeSeriesImportException
    {
        this.firstForecast = 0;
        this.lastForecast = 0;

        try
        {
            File file = new File(this.filename);
            this.reader = new FixedWidthReader(file);
            try {
                if (parseFile())
                         this.isValid = true;
                else {
                         log.error("The file "+  this.filename +" has unknown format.");
                }
             }
             catch(IOException e) {
                     log.error("Error while reading the file "+ this.filename+" : "+e.getMessage());
             }
       }
        catch(IOException e)
        {
           log.error(this.filename +"  not found.");
        }
    }

    private boolean readFileHeader() throws IOException
    {
        boolean done = true;
        String line;
        int lineNr = 0;
        boolean isGridDef = false;
        String[] str;
        while((line = this.reader.readLine()) != null) {
              lineNr++;
              switch (lineNr) {
                         case 2: // Convert the forecastTime from external to fews format
                                 str = TextUtils.splitString(line.trim(), ' ');
                                 // Takes at most the first four tokens. For example, "2008 01 15
                                 // 06 x" becomes " 2008 01 15 06".
                                 String strTime = mergeStrings(4, str);
                                 this.externalForecastTime = parseDate(strTime);
                                 if (this.externalForecastTime == 0)  {
                                     this.hasValidData = false;
                                     log.error("Date and/or time format in the following line is invalid:"+line);
                                 }
                                 break;

                         case 3: // get the number of grid columns:
                                 str = TextUtils.splitString(line, ' ');
                                 this.gridCols = parseIntValue(str[0]);
                                 if (this.gridCols == Integer.MIN_VALUE) {
                                     done = false;
                                     log.error("Cannot get number of grid-columns from the following line:"+line);
                                 }
                                 break;

                         case 4: // get the number of grid rows:
                                 str = TextUtils.splitString(line, ' ');
                                 this.gridRows = parseIntValue(str[0]);
                                 if (this.gridRows == Integer.MIN_VALUE) {
                                     done = false;
                                     log.error("Cannot get number of grid-lines from the following line:"+line);
                                 }
                                 break;

                         default:  // the other lines are not important
                                 // A result greater than 0 means "HSURF" at the very first column
                                 // does not count as the marker.
                                 if (line.indexOf("HSURF") > 0)
                                     isGridDef = true;  // detect the grid definition block
                                 break;
              }
              // Reading stops as soon as the marker is seen or a count fails, so the grid block
              // starts on the line after the marker.
              if (isGridDef == true || done == false ) break;  // stop reading if the grid definition detected
        }

        // read the following block describing grid
        if (isGridDef && done) {
            // A column width of 0 makes readGridData split on spaces instead of fixed widths.
            float[] gridData = readGridData(0, this.gridCols * this.gridRows);
            if (gridData == null)
                done = false;

            // check whether the number of cols and rows is the same as in geometry:
            else if (this.gridCols != this.geometry.getCols() || this.gridRows != this.geometry.getRows()) {
                     done = false;
                     log.error("Number of cols/rows (" +this.gridCols+","+this.gridRows +") read from the file is not the same as in the grid geometry"
                                            + "(" + this.geometry.getCols() + "," + this.geometry.getRows() + ") !");
             }
        }
        return done;
    }

    /**
     * Reads the block body after three skipped lines. Each block's surge, U and V values are read
     * into reused buffers. If the block is on a whole hour, the buffers are added to the three
     * series with the block's time and forecast time.
     */
    private boolean parseFile() throws IOException
    {
        boolean done = true;
        boolean finished = false;
        int nSerie = 0;
        long time = 0;
        long forecastDateInMillies = 0;

        boolean wholeHour = false;

        float[] zFloatValues = new float[65]; 
        float[] uFloatValues = new float[30];
        float[] vFloatValues = new float[36];        

        // The capacity of 1 becomes 2 inside initiateTimeSeriesArray.
        this.zTimeSeriesGridArray = initiateTimeSeriesArray("SurgeLevel", "MoSM1", "m", 1);
        this.uTimeSeriesGridArray = initiateTimeSeriesArray("UWind", "MoSM2", "m/s", 1);
        this.vTimeSeriesGridArray = initiateTimeSeriesArray("VWind", "MoSM3", "m/s", 1);

        createGeometries();

		//read away first three lines not in used
        for(int i = 0; i < 3; i++) {
            this.reader.readLine();
        }

        while (!finished) {

        	wholeHour = false;

        	nSerie++;
        	System.out.println(nSerie);

        	String line = this.reader.readLine();

        	// readLine returning null, a "*" line or an empty line ends the loop. A null line in
        	// the middle of a block is not handled this way and fails in splitString.
        	if (line == null || line.startsWith("*") || line.length() == 0 ) {
        		finished = true;

        	}
        	else {
        		// Deal with first line of each block
        		String[] str = TextUtils.splitString(line, ' ');
        		TextUtils.trimElements(str);

        		// Five fields are lead hours, hour, day, month and year, and are always treated as
        		// a whole hour. For "6 12 15 1 2008" the forecast time is hour 12 on day 15 of
        		// month 1 of 2008 from DateUtils, and time is 6*3600000 = 21,600,000 ms later. The
        		// L suffix makes the product a long.
        		if(str.length == 5)
        		{
        			wholeHour = true;
        			int nHour = Integer.parseInt(str[0]);
        			// Create date and time:
        			forecastDateInMillies = createStartDate2(str);
        			time = forecastDateInMillies + nHour*3600000L;
        		}
        		else if(str.length == 6)
        		{
        			if (Integer.parseInt(str[5]) == 0) wholeHour = true;
        			int nHour = Integer.parseInt(str[0]);
        			// Create date and time:
        			forecastDateInMillies = createStartDate2(str);
        			time = forecastDateInMillies + nHour*3600000L;
        		}

        		//Surge level
        		for(int i = 0; i <7; i++){
        			line = this.reader.readLine();
        			// Splits the line into 8-character fields. An empty field ends the line, so a
        			// short line leaves its remaining buffer cells unchanged.
        			str = TextUtils.splitString(line, 8);
        			TextUtils.trimElements(str);
        			for(int j = 0; j <str.length; j++){
        				String valueString = str[j];
        				if (valueString.length() <= 0)
        					break;
        				zFloatValues[i*10+j] = Float.parseFloat(valueString);
        			}
        		}


        		// The forecast time is set again on each stored block, so the last stored block's
        		// value is the one that remains.
        		if(wholeHour)
        		{
        			this.zTimeSeriesGridArray.putValue(time, zFloatValues, this.zGridGeometry);
        			this.zTimeSeriesGridArray.setForecastTime(forecastDateInMillies);
        		}

        		//U -wind
        		for(int i = 0; i <3; i++){
        			line = this.reader.readLine();
        			str = TextUtils.splitString(line, 8);
        			TextUtils.trimElements(str);
        			for(int j = 0; j <str.length; j++){
        				String valueString = str[j];
        				if (valueString.length() <= 0)
        					break;
        				uFloatValues[i*10+j] = Float.parseFloat(valueString);
        			}
        		}

        		if(wholeHour)
        		{
        			this.uTimeSeriesGridArray.putValue(time, uFloatValues, this.uGridGeometry);
        			this.uTimeSeriesGridArray.setForecastTime(forecastDateInMillies);
        		}

        		//V -wind
        		for(int i = 0; i <4; i++){
        			line = this.reader.readLine();
        			str = TextUtils.splitString(line, 8);
        			TextUtils.trimElements(str);
        			for(int j = 0; j <str.length; j++){
        				String valueString = str[j];
        				if (valueString.length() <= 0)
        					break;
        				vFloatValues[i*10+j] = Float.parseFloat(valueString);
        			}
        		}

        		if(wholeHour)
        		{
        			this.vTimeSeriesGridArray.putValue(time, vFloatValues, this.vGridGeometry);
        			this.vTimeSeriesGridArray.setForecastTime(forecastDateInMillies);
        		}
        	}

        }



        // done is never set to false, so the result is true unless an exception ends the method.
        return done;
    }

    public void close() throws TimeSeriesImportException
    {
        if (this.reader != null) {
            try {
                this.reader.close();
            }
            catch (IOException e) {
                throw new TimeSeriesImportException(e.getMessage(), e);
            }
        }
    }


    /**
     * A null map is ignored. Entries are merged into parameterIds rather than replacing it.
     */
    public void setParameters(LinkedHashMap ids) {
        if (ids != null)
            this.parameterIds.putAll(ids);
    }

    public void setLocations(LinkedHashMap ids) {
    }


    /**
     * Clears the unit to null and rewinds the read track. This does not affect which array
     * getTimeSeriesArray returns next.
     */
    public void setParameter(String parameterId) {
        if (parameterId == null)
            throw new NullPointerException("Argument parameterId is null");
        this.parameterId = parameterId;
        resetProperties();
        resetReadTrack();
    }

    public void setLocation(String locationId) {
        if (locationId == null) throw new IllegalArgumentException("Argument 'locationId' is null.");
        this.locationId = locationId;
        resetProperties();
        resetReadTrack();
    }

    /**
     * Becomes false after the third getTimeSeriesArray call, one call for each of the three
     * series.
     */
    public boolean hasNextTimeSeriesArray() 
    {
    	return parameterIndex < 3;
    }

    public void setUnit(String unit) 
    {
    	this.unit = unit;
    }

    /**
     * Rewinds the read track but, unlike setParameter and setLocation, leaves unit untouched.
     */
    public void setFewsUnit(String unit) {
        if (unit == null) throw new IllegalArgumentException("Argument 'unit' is null.");
        this.fewsUnit = unit;

        resetReadTrack();
    }

    public void setRecordTimeIgnore(boolean recordTimeIgnore) {
    }

    public void setGridStartPoint(GridStartPointSimpleType gridStartPoint) {
        if (gridStartPoint == null) throw new IllegalArgumentException("Argument 'gridStartPoint' is null.");

        this.gridStartPoint = gridStartPoint;
    }

    public void setGeometry(Geometry geometry) {
    }


    /**
     * A key that is present but mapped to null counts as not valid.
     */
    private boolean isValidParameter(String parameterId) 
    {
        return this.parameterIds.get(parameterId) != null;
    }

    /**
     * Collects numbers line by line until gridSize values are read, an invalid token appears, or
     * the file ends. Tokens after the one that fills the grid are ignored. Any count other than
     * gridSize gives null. For example, with gridSize 65 and only 60 values before end of file,
     * the result is null.
     */
    private float[] readGridData(int dataColumnWidth, int gridSize) throws IOException 
    {
        String line;
        boolean stop = false;
        int cellCount = 0;
        String[] str;
        float[] data = new float[gridSize];

        while((line = this.reader.readLine()) != null) 
        {
            if (dataColumnWidth > 0)
                str = TextUtils.splitString(line, dataColumnWidth);
            else
                str = TextUtils.splitString(line, ' ');

            for (int i = 0; i < str.length; i++) {
                float value = parseFloatValue(str[i]);
                // parseFloatValue reports bad or empty tokens as NEGATIVE_INFINITY, so a literal
                // "-Infinity" in the file is also rejected. A rejected token does not increase
                // cellCount.
                if (value == Float.NEGATIVE_INFINITY) {
                    log.error("Invalid value-format in the line: " + line + "  . Is the data format valid ?");
                    stop = true;  // stop reading if invalid data is detected
                    break;
                }
                else
                    data[cellCount] = value;

                cellCount++;

                if (cellCount >= gridSize) {
                    stop = true; // stop reading if the length of the line is bigger than than the grid-size
                    break;
                }
            }
            if (stop)
                break;
        }

        if (cellCount != gridSize) {
            data = null;
            log.error("The number of read cell-values (" + cellCount + ") does not correspondent with the grid-size ("+gridSize+")" + ". Stop reading the file !");
        }

        return data;
    }

    /**
     * parameterIndex is increased before the check, so calls 1, 2 and 3 return surge, U and V, and
     * any later call returns null.
     */
    public TimeSeriesArray getTimeSeriesArray() throws TimeSeriesImportException
    {
    	parameterIndex++;

    	if(parameterIndex == 1)
    	{
    		System.out.println("getSurgeLevel");
    		return this.zTimeSeriesGridArray;
    	}
    	else if(parameterIndex == 2)
    	{
    		System.out.println("getUWind");
    		return this.uTimeSeriesGridArray;
    	}
    	else if(parameterIndex == 3)
    	{
    		System.out.println("getVWind");
    		return this.vTimeSeriesGridArray;
    	}

    	return null;

    }


    /**
     * For each parameter, looks up its data sequence under defaultLocation and fetches block
     * sequence-1, treating the sequence as 1-based. It returns null if a block is missing or if
     * two consecutive blocks differ in length. For example, block lengths 24 and 23 give null.
     */
    private ArrayList[] getDataBlocks(String[] parameters) {

        boolean done = true;
        int dataLength = 0, dataLengthPrev = 0;
        ArrayList[] dataBlocks = new ArrayList[parameters.length];
        ArrayList dataBlock;
        int dataSequence;


        for(int i = 0; i < parameters.length; i++) {
            
            dataSequence = this.tmsReaderMetadata.getLocationParameterDataSequence(defaultLocation, parameters[i]);
            dataBlock = this.tmsReaderData.getDataBlock(dataSequence - 1);

            if (dataBlock == null) {
                done = false;
                break;
            }

            dataLength = dataBlock.size();

            // Check the length:
            if (i > 0 && dataLengthPrev != dataLength) {
                log.error("There is different number of timesteps in the timeserie array for parameters " + parameters[i-1] + "(" + dataLengthPrev + ") and " + parameters[i] + "(" + dataLength+")" + ". This timeserie wil not be read");
                done = false;
                break;
            }
            dataBlocks[i] = dataBlock;
            dataLengthPrev = dataLength;
        }

        if (done == false)
            dataBlocks = null;

        return dataBlocks;
    }

    /**
     * Creates an empty non-equidistant coverage series. Its descriptor takes the location,
     * parameter and unit in that order, and it has room for capacity+1 entries.
     */
    private TimeSeriesArray initiateTimeSeriesArray(String parameterId, String locationId, String unit, int capacity)
    {
    	TimeSeriesDescriptor descriptor;
    	descriptor = new TimeSeriesDescriptor(locationId, String.valueOf(parameterId), unit);
        TimeSeriesArray tmsArray = new TimeSeriesArray(TimeSeriesArray.Type.COVERAGE, descriptor, NoneEquidistantTimeStep.INSTANCE, capacity+1);
        return tmsArray;
    }

    /**
     * Stores each TimeValue as an original coverage on geometry, after an optional SW-to-NW row
     * flip and an optional unit conversion. Both steps return new arrays, so the block's values
     * are left unchanged. The result is always true.
     */
    private boolean fillTimeSeriesArray(ArrayList dataBlock, TimeSeriesArray tmsArray)
    {
        boolean done = true;
        for (int count = 0; count < dataBlock.size(); count++) {
            TimeValue timeValue = (TimeValue)dataBlock.get(count);
                 long date = timeValue.getTime();
                 float[] values =timeValue.getValue();
                 if (this.gridStartPoint == GridStartPointSimpleType.SW)  // FLIP Start point from "SW" to "NW":
                     values = flipGrid(this.geometry, values);
                 if (this.unitConverter != null) 
                     values = ConvertValues(values);
                Coverage gridCoverage = tmsArray.createValue(values, this.geometry);
                tmsArray.putOriginal(date, gridCoverage);
                System.out.print("\n"+this.testDateTimeFormat.format(new Date(date)) + "," + gridCoverage.getGeometry().toString()+"\n");
            }
        return done;
        }

    /**
     * Merges parallel blocks step by step using the step count of block 0. PRECIPITATION, matched
     * without regard to case, sums all blocks. Any other parameter is treated as two wind
     * components, and block 0 is replaced by the magnitude, so u=3 and v=4 give 5. In both cases
     * block 0's arrays are changed in place before the flip and the conversion.
     */
    private boolean composeTimeSeriesArray(String requiredParameter, ArrayList[] dataBlocks, TimeSeriesArray tmsArray)
    {
        boolean done = true;

        for (int count = 0; count < dataBlocks[0].size(); count++) {
            TimeValue timeValue = (TimeValue)dataBlocks[0].get(count);
            long date = timeValue.getTime();
            float[] values = timeValue.getValue();

            if (requiredParameter.compareToIgnoreCase(PRECIPITATION) == 0) {
                  for (int i = 1; i < dataBlocks.length; i++) {
                       timeValue = (TimeValue)dataBlocks[i].get(count);
                       float[] valNew = timeValue.getValue();
                       addValues(values, valNew);
                  }

            }
            else {
                     timeValue = (TimeValue)dataBlocks[1].get(count);
                     float[] valNew = timeValue.getValue();
                     computeWindSpeed(values, valNew);
            }

            if (this.gridStartPoint == GridStartPointSimpleType.SW)  // FLIP Start point from "SW" to "NW":
                values = flipGrid(this.geometry, values);

            if (this.unitConverter != null) 
                values = ConvertValues(values);

            Coverage gridCoverage = new Coverage(this.geometry, values);
            tmsArray.putOriginal(date, gridCoverage);
            System.out.print("\n"+this.testDateTimeFormat.format(new Date(date)) + "," + gridCoverage.getGeometry().toString()+"\n");

        }
        return done;
    }

    /**
     * Length comes from array, so arrayToAdd must be at least as long.
     */
    private void addValues(float[] array, float[] arrayToAdd)
    {
        for (int i = 0; i < array.length; i++) {
             array[i] += arrayToAdd[i];
        }

    }

    private void computeWindSpeed(float[] array1, float[] array2)
    {
        for (int i = 0; i < array1.length; i++) {
             float result =(float) Math.sqrt(array1[i] * array1[i] + array2[i] * array2[i]);
             array1[i] = result;
        }
    }



    /**
     * Writes into a new array, so the input array is left as it was.
     */
    private float[] ConvertValues(float[] values) {
        float[] convertedValues = new float[values.length];
        for (int i = 0; i < values.length; i++)
             convertedValues[i] = this.unitConverter.convert(values[i]);
        return convertedValues;
    }

    /**
     * Reverses the row order and keeps column order. With 3 rows and 2 columns, indexes 0 and 1
     * (row 0) move to 4 and 5 (row 2). The clone keeps any cells beyond rows*cols.
     */
    private float[] flipGrid(Geometry geometry, float[] values) {
        float[] convertedValues = values.clone();
        int nrow = geometry.getRows();
        int ncol = geometry.getCols();
        int indxOld, indxNew;

        for (int irow = 0; irow < nrow; ++irow)
             for (int icol = 0; icol < ncol; ++icol) {
                  indxOld = irow * ncol + icol;
                  indxNew = (nrow - irow - 1)* ncol + icol;
                  convertedValues[indxNew] = values[indxOld];
                  }
        return convertedValues;
    }

    /**
     * Puts the access position one before firstForecast, so the next forecast accessed is the
     * first one.
     */
    private void resetReadTrack() {
        this.lastAccesedForecast = this.firstForecast - 1;
    }

    private void resetProperties() {

        this.unit = null;  // unit is not set
    }


    /**
     * Caps num at the token count and puts a space before every token, including the first.
     */
    private String mergeStrings(int num, String[] str) {
        String result = "";
        num = Math.min(num, str.length);
        for (int i = 0; i < num; i++)
             result += " " + str[i];
        return result;
    }





    /**
     * Uses dateFormat and so its time zone. A ParseException is logged and becomes 0.
     */
    private long parseDate(String str) {
        long date;
        try {
            date = this.dateFormat.parse(str).getTime();
        }
        catch (ParseException ex) {
            date = 0;
            log.error("The date format is not correct: " + str);
        }
        return date;
    }

    /**
     * NEGATIVE_INFINITY marks null, empty or unparseable text. The external missing value -999
     * becomes NaN.
     */
    private float parseFloatValue(String valueText) {
        float value = Float.NEGATIVE_INFINITY;
        if (valueText != null && valueText.length() > 0) {
            try {
                value = Float.parseFloat(valueText);
                if (value == this.externMissingValue)
                    value = this.missingValue;
            }
            catch (NumberFormatException e) {
                value = Float.NEGATIVE_INFINITY;
            }
        }
        return value;
    }

    /**
     * Integer.MIN_VALUE marks null, empty or unparseable text.
     */
    private int parseIntValue(String valueText) {
        int value = Integer.MIN_VALUE;
        if (valueText != null && valueText.length() > 0) {
               try {
                      value = Integer.parseInt(valueText);
               }
               catch (NumberFormatException e) {
                      value = Integer.MIN_VALUE;
               }
        }
        return value;
    }




     /**
      * Token layout is the same as in createStartDate2: hour, day, month and year at indexes 1 to
      * 4. The month is lowered by 1 because Calendar months start at 0, and the result is in GMT.
      */
     private Calendar createStartDate(String[] str) {
             int hour = Integer.parseInt(str[1]);
             int day = Integer.parseInt(str[2]);
             int month = Integer.parseInt(str[3])-1;
             int year = Integer.parseInt(str[4]);

             // Create time:
             Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
             calendar.set(year, month, day, hour, 0, 0);

             return calendar;
     }


     /**
      * Reads hour, day, month and year from tokens 1 to 4; token 0, the lead hours, is handled by
      * the caller. The month is passed to DateUtils.getTime as written in the file.
      */
     private long createStartDate2(String[] str) {
             int hour = Integer.parseInt(str[1]);
             int day = Integer.parseInt(str[2]);
             int month = Integer.parseInt(str[3]);
             int year = Integer.parseInt(str[4]);

             // get times in millisecondes
             return DateUtils.getTime(year, month, day, hour, 0, 0);
     }


     private void printValues(float[] values, int nSerie, String Type) {

        System.out.println("Serie "+ nSerie+ " (" +Type+")");
        for (int i = 0; i < values.length; i++)
             System.out.println(values[i]);
     }


     /**
      * All three grids share the same origin point, datum and 1.0 by 1.0 cell size, with one row
      * each. They differ only in column count (65, 30, 36), which matches the parseFile buffers.
      */
     private void createGeometries() {

    	 GeoDatum geoDatumType = GeoDatum.WGS_1984;

    	 GeoPoint geoPoint = new Wgs1984Point(-11.916667, 62.944443);

    	 double cellWidth = 1.0;
         double cellHeight = 1.0;
         int nrRows = 1;
         int nrCols = 65;
      
    	 this.zGridGeometry = RegularGridGeometry.create(geoDatumType, geoPoint, cellWidth, cellHeight, nrRows, nrCols);
      
    	 
    	 nrCols = 30;

    	 this.uGridGeometry = RegularGridGeometry.create(geoDatumType, geoPoint, cellWidth, cellHeight, nrRows, nrCols);

    	 nrCols = 36;

    	 this.vGridGeometry = RegularGridGeometry.create(geoDatumType, geoPoint, cellWidth, cellHeight, nrRows, nrCols);

     }
     


    /**
     * Pairs a time with a grid of values and a flag, as the elements of the data blocks that
     * fillTimeSeriesArray and composeTimeSeriesArray read.
     */
    private class TimeValue
    {
            private long time = 0;
            private float[] value = null;
            private byte flag = defaultFlag;

            TimeValue(long time, float[] value, byte flag) {
               this.time = time;
               this.value = value;
               this.flag = flag;
            }


            /**
             * The assignment sets flag to itself, so it keeps the field initializer value
             * defaultFlag.
             */
            TimeValue(long time, float[] value) {
               this.time = time;
               this.value = value;
               this.flag = flag;
            }


            public long getTime() {
               return this.time;
            }


            public float[] getValue() {
               return this.value;
            }


            public byte getFlag() {
               return this.flag;
            }
    }

}
