/*
 * Turns a gridded forecast of temperature and precipitation into per-region time series for a
 * viewer window: average temperature at each region's representative point, a zero-degree altitude
 * fitted across temperature points, each region's mean cumulative precipitation, and per-step
 * precipitation taken as differences of that cumulative series. main resolves directories and
 * configuration files and passes them to startMain, which builds an instance, calls initialize and
 * hands the series to the viewer. initialize loads the grid geometry, parses regions and points,
 * and assigns grid cell indices before it reads the data file, because every aggregation reads
 * grid cells by those indices.
 */
package nl.ixvodex.visalmo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.castor.GridsComplexType;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.region.Grids;
import nl.ixvodex.fews.system.plugin.correlation.regressionequation.LinearRegression;
import nl.ixvodex.fews.system.plugin.correlation.regressionequation.RegressionEquation;
import nl.ixvodex.fews.system.plugin.dataImport.SMATimeSeriesGridReader;
import nl.ixvodex.fews.system.plugin.dataImport.TimeSeriesImportException;
import nl.ixvodex.fews.system.plugin.dataImport.TimeSeriesReader;
import nl.ixvodex.util.App;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.Wgs1984Point;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.InputSource;

/**
 * Holds the inputs, the parsed regions, the grid geometry and the four computed series sets.
 * readSMAFile reassigns all four sets in one pass, so the getters return values from the same data
 * file.
 */
public class ViSaLMo 
{
	private ViSaLMoRegion[] viSaLMoRegions;
	/**
	 * Region ids, compared as integers, for which a region that has interpolation points is marked
	 * as having a zero-degree value in gridCellsReader. A region id that is not numeric makes
	 * Integer.parseInt throw there, and reading the cell file then fails.
	 */
	private static int listViSaLMoRegionsForZeroDegreeAltitude[] = {4,5,6,7,8,9,10,11,12,13,14,15,16};
	private File gridFile;
	private File smaFile;
	private File cellFile;
	private File reportDir;
	
	/**
	 * Time of the first step of the first imported grid array, set by readSMAFile.
	 */
	private long startDate;
	/**
	 * The insertion order of this map fixes the import order. T_2M comes before PRECIPITATION, so
	 * the temperature grid is imported array 0 and precipitation is array 1, provided each
	 * parameter yields exactly one non-empty array.
	 */
	private LinkedHashMap parIdMap;
	private LinkedHashMap locIdMap;
	/**
	 * Grid taken from the XML grid definition; it converts geo points to cell indices and is
	 * handed to the data reader.
	 */
	private Geometry geometry;
	/**
	 * Maps each region id to its display name with the representative point's height appended.
	 */
	private LinkedHashMap locName;
	/**
	 * One AvgTemperature series per region, in region order.
	 */
	private TimeSeriesArrays temperatureArrays = null;
	/**
	 * A single ZeroDegreeAltitude series that covers all regions.
	 */
	private TimeSeriesArrays zeroDegreTemperatureArrays = null;
	/**
	 * One CumPrecipitation series per region, in region order.
	 */
	private TimeSeriesArrays cumPrecipitationArrays = null;
	/**
	 * Per-step precipitation per region, derived from the cumulative series.
	 */
	private TimeSeriesArrays precipitationArrays = null;
	
	/**
	 * Static and set by main to the resolved data directory; it stays null if main never reached
	 * that step.
	 */
	private static File smaFileDir = null;
	
	/**
	 * Stays null unless a debug file was given and could be opened. Every writer below checks for
	 * null first, and several reopen the file when checkError reports a failure.
	 */
	private PrintWriter debugFileWriter = null;
	private File debugFile = null;

    /**
     * Only stores paths and prepares the optional debug output; nothing is read until initialize
     * is called.
     */
    protected ViSaLMo(File smaFile,File gridFile,File cellFile,File reportDir,File debugFile)
	{
       	this.smaFile = smaFile;
       	this.gridFile = gridFile;
     	this.cellFile = cellFile;
      	this.reportDir = reportDir;
      	// An existing debug file is deleted first so that each run starts with empty debug output.
      	if (debugFile != null)
      	{
      		this.debugFile = debugFile;
      		if (debugFile.exists())
      			debugFile.delete();
      		// If the writer cannot be created, debugFileWriter stays null and all debug output is
      		// skipped without error.
      		try
      		{  
         	  BufferedWriter debugBufferedWriter = new BufferedWriter (new FileWriter(debugFile));  
             debugFileWriter = new PrintWriter(debugBufferedWriter);
      		}
      		catch (Exception e)
      		{
      			// just don't create any debug file
      		} 	
      	}
  }
	
	/**
	 * Returns false as soon as any step throws; fields set by earlier steps keep their values. The
	 * order is required: the geometry must exist before gridCellIndexes, and cell indices must be
	 * set before readSMAFile aggregates by them.
	 */
	public boolean initialize()
	{
		boolean completelySuccesfull = true;

	  // Keys and values are identical here, so the reader gets the same ids internally and
	  // externally.
	  parIdMap = new LinkedHashMap();
	  parIdMap.put("T_2M","T_2M");
		parIdMap.put("PRECIPITATION","PRECIPITATION");
    locIdMap = new LinkedHashMap();
    locIdMap.put("SMA","SMA");
    try
    {
    	// Returns null when no grid file is given; the next calls then throw, and initialize
    	// returns false.
    	geometry = unmarshalGrids(gridFile,locIdMap);
    	gridCellsReader(cellFile);
    	gridCellIndexes(viSaLMoRegions,geometry);
    	locName = new LinkedHashMap();
    	for (int iRegion = 0; iRegion < viSaLMoRegions.length; iRegion++)
    	{
    		// The height is truncated by intValue, so a region named "North" whose representative
    		// point lies at 1234.7 is listed as "North (1234)".
    		String name = viSaLMoRegions[iRegion].getName()+" ("+
    		              new Double(viSaLMoRegions[iRegion].getRepresentativeTemperatureGeoPoint().getGeoPoint().getHeight()).intValue()+")";
    		locName.put(viSaLMoRegions[iRegion].getId(),name);
    	}
  		// Without a data file, initialize still succeeds but every series getter returns null.
  		if (smaFile != null)
  			readSMAFile(smaFile);
    }
    catch (Exception e)
    {
    	completelySuccesfull = false;
    }
  

    return completelySuccesfull;
	}
	
	public File getReportDir()
	{
		return reportDir;
	}
	
	public long getStartDate()
	{
		return startDate;
	}
	
	public TimeSeriesArrays getTemperatureArrays()
	{
		return temperatureArrays;
	}
	
	public TimeSeriesArrays getZeroDegreTemperatureArrays()
	{
		return zeroDegreTemperatureArrays;
	}

	public TimeSeriesArrays getCumPrecipitationArrays()
	{
		return cumPrecipitationArrays;
	}
		
	public TimeSeriesArrays getPrecipitationArrays()
	{
		return precipitationArrays;
	}
	
	public LinkedHashMap getLocName()
	{
		return locName;
	}
	
	/**
	 * Can be called again to load another data file. A null or missing file returns silently and
	 * leaves the previous series in place.
	 */
	public void readSMAFile(File smaFile) throws TimeSeriesImportException
	{
		if (smaFile == null)
			return;
			
		if (!smaFile.exists())
		{
 			return;
		}
		// A different file replaces the stored one, so the instance always refers to the file its
		// series came from.
		if (!smaFile.equals(this.smaFile))
		{
			this.smaFile = smaFile;
		}
		
		// The import returns null when no array was kept, and the call to get(0) below then throws
		// a NullPointerException.
		TimeSeriesArrays timeseriesGridArrays = readSMAFile(smaFile, locIdMap, parIdMap, geometry);


    startDate = timeseriesGridArrays.get(0).getTime(0);
		// Temperature and zero-degree values use imported array 0; the cumulative precipitation
		// uses array 1. The per-step series must be computed after the cumulative one because it
		// is derived from it.
		temperatureArrays = getAverageTemperatureArrays(timeseriesGridArrays);
		zeroDegreTemperatureArrays = getZeroDegreeTempAltitudeArrays(timeseriesGridArrays);
		cumPrecipitationArrays = getCummulativePrecipitationArrays(timeseriesGridArrays);
		precipitationArrays = getAveragePrecipitationArrays(cumPrecipitationArrays);
		
    // Closing here flushes all debug lines written while building the series sets to disk.
    if (debugFileWriter != null)
     debugFileWriter.close(); 
	}
	
	private TimeSeriesArrays getAveragePrecipitationArrays(TimeSeriesArrays cumPrecipitationArrays)
	{
			TimeSeriesArrays precipitationArrays =  getAvgPrecipitationArrays(cumPrecipitationArrays);
			return precipitationArrays;
	}
	
	/**
	 * Imported array 1 is the precipitation grid, given the parameter order set in initialize.
	 */
	private TimeSeriesArrays getCummulativePrecipitationArrays(TimeSeriesArrays timeseriesGridArrays)
	{
			TimeSeriesArray gridArray = timeseriesGridArrays.get(1);
			TimeSeriesArrays cumPrecipitationArrays = getCumPrecipitationArrays(gridArray,this.viSaLMoRegions);
			return cumPrecipitationArrays;
	}

	/**
	 * Imported array 0 is the temperature grid; the zero-degree altitude is fitted from its
	 * values.
	 */
	private TimeSeriesArrays getZeroDegreeTempAltitudeArrays(TimeSeriesArrays timeseriesGridArrays)
	{
			TimeSeriesArray gridArray = timeseriesGridArrays.get(0);
			TimeSeriesArrays zeroDegreTemperatureArrays =  getZeroDegreeAltitudeArrays(gridArray,this.viSaLMoRegions);
			return zeroDegreTemperatureArrays;
	}

	private TimeSeriesArrays getAverageTemperatureArrays(TimeSeriesArrays timeseriesGridArrays)
	{
		TimeSeriesArray gridArray = timeseriesGridArrays.get(0);
		TimeSeriesArrays temperatureArrays =  getAvgTemperatureArrays(gridArray,this.viSaLMoRegions);
		return temperatureArrays;
	}


    /**
     * Configures the grid reader with the location and parameter maps and the geometry, reads the
     * file, then collects the arrays for every parameter and location pair. The reader is closed
     * in the finally block even when reading or importing throws.
     */
    private TimeSeriesArrays readSMAFile(File dataFile, LinkedHashMap locIdMap, LinkedHashMap parIdMap, 
                                         Geometry geometry) throws TimeSeriesImportException
    
  	{
  		TimeSeriesReader timeseriesReader = new SMATimeSeriesGridReader(dataFile.getAbsolutePath(), null);
      try
      {
      	timeseriesReader.setLocations(locIdMap);
    	  timeseriesReader.setParameters(parIdMap);
        timeseriesReader.setGeometry(geometry);
        timeseriesReader.read();
        ExternalId[] externalIds = getAllExternalIds(locIdMap,parIdMap);
	      TimeSeriesArrays timeseriesGridArrays = importTimeSeriesArrays(timeseriesReader,externalIds);    	  

  	    return timeseriesGridArrays;
  	  }
  	  finally
  	  {
   	    timeseriesReader.close();   	    
   	  }
 	}

  
	/**
	 * Drains the reader once for each external id, in the order of the external ids, and keeps
	 * only non-null, non-empty arrays. The first kept array creates the container, so null is
	 * returned when nothing is kept. Any exception from the reader is rethrown wrapped in a
	 * RuntimeException.
	 */
	private TimeSeriesArrays importTimeSeriesArrays(TimeSeriesReader timeseriesReader, ExternalId[] externalIds)
	{
  	  TimeSeriesArrays timeSeriesArrays = null;
  	  for (int i=0; i < externalIds.length; i++)
  	  {
  	    timeseriesReader.setParameter(externalIds[i].getParameterId());
  	    timeseriesReader.setLocation(externalIds[i].getLocationId());
   	    while(timeseriesReader.hasNextTimeSeriesArray())
   	    {
       	  TimeSeriesArray array;
       	  try
       	  {
       	    array = timeseriesReader.getTimeSeriesArray();
       	  }
       	  catch ( Exception e )
       	  {
       		  throw new RuntimeException(e);
       	  }
       	  // The else belongs to the inner if, so both branches run only for a non-empty array.
       	  if (array != null && array.size() > 0)
       	    if (timeSeriesArrays == null)
       	    timeSeriesArrays = new TimeSeriesArrays(array);
       	  else
       	  {
       	    timeSeriesArrays.add(array);
       	  }
          	      
  	    }
      }
  	  return timeSeriesArrays;
  	}

    /**
     * Unmarshals the grid definitions with Castor and keeps only the first grid. A null file
     * yields null instead of an exception.
     */
    private Geometry unmarshalGrids(File gridConfigurationFile,LinkedHashMap locIdMap) throws Exception
    {
    	if (gridConfigurationFile == null)
    		return null;
    	
		  Unmarshaller unmarshaller = new Unmarshaller(GridsComplexType.class);
	
		  //create inputsource from reader
		  BufferedReader reader = new BufferedReader(new FileReader(gridConfigurationFile));
		  InputSource is = new InputSource(reader);
		  //need to fill in the inputsource systemId with the filename so that
		  //relative xml resources can be resolved correctly (e.g. xinclude)
		  is.setSystemId(gridConfigurationFile.toString());
		  //create binding object tree from xml
		  GridsComplexType gridsComplexType;
		  try
		  {
		    gridsComplexType = (GridsComplexType) unmarshaller.unmarshal(is);
		  }
		  finally
		  {
		    // The file reader is closed in the finally block even when unmarshalling fails.
		    reader.close();
		  }
	          //create region list from castor binding tree
          Grids grids = Grids.createFromCastor(gridsComplexType, locIdMap, gridConfigurationFile.getName());    
          // Only the first grid defined in the XML file is used, whatever follows it.
          return grids.get(0);         

    }
    
    
    /**
     * Builds every parameter and location pair, with parameters in the outer loop. With the two
     * parameters and one location set in initialize this gives [(T_2M, SMA), (PRECIPITATION,
     * SMA)], which fixes the order of the imported arrays.
     */
    private ExternalId[] getAllExternalIds(LinkedHashMap locIdMap, LinkedHashMap parIdMap)
    {
    	ArrayList arrayList = new ArrayList();
    	Iterator parameter = parIdMap.keySet().iterator();
    	while (parameter.hasNext())
		  {
      	String parId =  (String)parameter.next();
      	Iterator location = locIdMap.keySet().iterator();
      	while (location.hasNext())
      	{
        	String locId = (String)location.next();
     		  ExternalId externalId = new ExternalId(parId,locId);
     		  arrayList.add(externalId);
        }  
      }
    	ExternalId[] externalIds = new ExternalId[arrayList.size()];
    	return (ExternalId[])arrayList.toArray(externalIds);
    }
    
	/**
	 * Parses the cell text file into regions. Only lines whose first space-separated token starts
	 * with "#" act as headers, and the keyword must sit in that same token after the "#", such as
	 * "#Region". A Region header must come before that region's Temperature and Interpolation
	 * headers, because those headers write to the most recently created region. A missing file is
	 * rethrown wrapped in a RuntimeException; any other failure, such as a bad number, a missing
	 * token or an empty line, becomes an IOException whose message names only the file.
	 */
	private void gridCellsReader(File file) throws IOException
	{
		ArrayList viSaLMoRegionList = new ArrayList();
		ViSaLMoRegion viSaLMoRegion = null;
	    try
	    {
        BufferedReader reader = new BufferedReader(new FileReader(file));

	    	try 
	    	{
	    		String line;
	  			while ((line = reader.readLine()) != null)
	  			{
          	StringTokenizer st = new StringTokenizer(line," ");
  	        String s = st.nextToken();
  	        if (s.startsWith("#"))
  	        {
  	         // Headers containing "elevation" after the first character skip the temperature and
  	         // interpolation parsing, but the Region check below still applies to them.
  	         if (s.indexOf("elevation") <= 0)
  	         {
  	         	if (s.indexOf("Temperature") > 0)
  	         	{
  		          // The line after a Temperature header holds three leading tokens that are
  		          // skipped, followed by longitude, latitude and height, which set the region's
  		          // temperature point.
  		          line = reader.readLine();
    	          st = new StringTokenizer(line," ");
    	          st.countTokens();
    	          st.nextToken();
    	          st.nextToken();
    	          st.nextToken();
		          	double longitude = Double.parseDouble(st.nextToken());
  		          double latitude = Double.parseDouble(st.nextToken());
  		          double height = Double.parseDouble(st.nextToken());
        	    EditableGeoPoint geoPoint = Wgs1984Point.getFactory().create();
        	    geoPoint.setLatLongZ(latitude,longitude,height);
        	    viSaLMoRegion.setTempGeoPoint(geoPoint);
  	         	}
  	         	else
  	         	{
  	         	  if (s.indexOf("Interpolation") > 0)
  	         	  {
    	          	// Reads point lines until the next header. Each point line has two leading
    	          	// tokens that are skipped, then longitude, latitude and height. The line that
    	          	// ends the list is consumed, and its first token stays in s, so a Region
    	          	// header that directly follows the points is still handled by the check below.
    	          	while((line = reader.readLine()) != null)
    	          	{
    		          	st = new StringTokenizer(line," ");
    		          	s = st.nextToken();
      	            if (s.startsWith("#"))
      	        	    break;
    		          	st.nextToken();
		              	double longitude = Double.parseDouble(st.nextToken());
  		              double latitude = Double.parseDouble(st.nextToken());
  		              double height = Double.parseDouble(st.nextToken());
        	        EditableGeoPoint geoPoint = Wgs1984Point.getFactory().create();
        	        geoPoint.setLatLongZ(latitude,longitude,height);
        	        viSaLMoRegion.addPrecipitationGeoPoint(geoPoint);
        	        // The flag is set again for every point read, so a listed region needs at
        	        // least one interpolation point to be marked.
        	        if (IntArrayUtils.contains(listViSaLMoRegionsForZeroDegreeAltitude,Integer.parseInt(viSaLMoRegion.getId())))
        	          viSaLMoRegion.setZeroDegreeAvailable(true);
                }
    	          }
  	         	}
  	         }  
  	         if (s.indexOf("Region") > 0)
  	         {
  	          // The line after a Region header holds the id, the point count, and then the name,
  	          // which runs up to the next ';'. For example, "7 3 North valley;" gives id "7",
  	          // count 3 and the name "North valley". Switching the delimiter to ';' keeps the
  	          // spaces inside the name, and trim removes the leading space.
  	          line = reader.readLine();
	            st = new StringTokenizer(line," ");
	            st.countTokens();
    	        String id = st.nextToken();
    	        int countPoints = Integer.parseInt(st.nextToken());
    	        String name = st.nextToken(";");
    	        name = name.trim();
    	        viSaLMoRegion = new ViSaLMoRegion(id,name,countPoints);
    	        viSaLMoRegionList.add(viSaLMoRegion);
  	         }
  	        }
	  			}	
	    	}  
		  	finally
		  	{
		  		reader.close();
        }
        // The list is converted only after the reader is closed, so a parse failure leaves the
        // previous region array unchanged.
        viSaLMoRegions = new ViSaLMoRegion[viSaLMoRegionList.size()];
        viSaLMoRegions = (ViSaLMoRegion[])viSaLMoRegionList.toArray(viSaLMoRegions);
      }
      catch (FileNotFoundException e)
      {
    	  throw new RuntimeException(e);
      }
	    catch (Exception ex)
	    {
	    	throw new IOException("Reading "+ file.getName()+" file failed");
	    }
	}
	
	
	/**
	 * Looks up a grid cell index for each precipitation point of each region, calls
	 * sortAllGeoPoints on the region, and then sets the cell index of the representative
	 * temperature point fetched after that call. getCellIndices later treats an index of -1 as a
	 * point that has no cell.
	 */
	private void gridCellIndexes(ViSaLMoRegion[] viSaLMoRegions, Geometry geometry)
	{
		for (int iRegion = 0; iRegion < viSaLMoRegions.length; iRegion++) 
		{
			ViSaLMoGeoPoint [] viSaLMoGeoPoints = viSaLMoRegions[iRegion].getPrecipitationGeoPoints();
			for (int i=0; i < viSaLMoGeoPoints.length; i++)
			{
				ViSaLMoGeoPoint viSaLMoGeoPoint = viSaLMoGeoPoints[i];
				int cellIndex = geometry.getCellIndex(viSaLMoGeoPoint.getGeoPoint());
				viSaLMoGeoPoint.setCellIndex(cellIndex);
			}
			viSaLMoRegions[iRegion].sortAllGeoPoints();			
			ViSaLMoGeoPoint viSaLMoGeoPoint = viSaLMoRegions[iRegion].getRepresentativeTemperatureGeoPoint();
			int cellIndex = geometry.getCellIndex(viSaLMoGeoPoint.getGeoPoint());
			viSaLMoGeoPoint.setCellIndex(cellIndex);
		}	
	}

	
	/**
	 * For each time step, reads the grid value at every region's representative point and writes
	 * it into that region's series. The points are sorted, their cell indices are taken in that
	 * sorted order, and the IndexMap fills the buffer in the same order, so buffer[k] belongs to
	 * the k-th sorted point. For example, if the points sort as B, A, C, then buffer[0] is matched
	 * to region B by the equals loop below. A null coverage, an empty cell list or a read failure
	 * writes NaN with the step's flag to every region.
	 */
	private TimeSeriesArrays getAvgTemperatureArrays(TimeSeriesArray gridArray, ViSaLMoRegion[] viSaLMoRegions)
	{
		TimeSeriesArrays timeSeriesArrays =getRepresentativeTemperatureTimeSeriesArrays(viSaLMoRegions,gridArray);
		// Only checked when assertions are enabled; one series is created per region in region
		// order.
		assert timeSeriesArrays.size() == viSaLMoRegions.length;
		ArrayList listGeoPoints = getRepresentativeTemperatureCellGeoPoints(viSaLMoRegions);
		int[] currentCellIndices = getCellIndexes(listGeoPoints);
		 IndexMap indexMap = new IndexMap(currentCellIndices);
		 for (int i=0; i < gridArray.size(); i++)
		{
		  long time = gridArray.getTime(i);
		  Coverage gridCoverage = gridArray.getCoverage(i);
		  byte flag = gridArray.getFlag(i);
	    if (gridCoverage == null)
		  {
		    putValue(timeSeriesArrays,time,Float.NaN,flag);
		    continue;
		  }
		  float[] tempFloatBuffer = new float[currentCellIndices.length];
		  if (currentCellIndices.length == 0)
		  {
		    putValue(timeSeriesArrays,time,Float.NaN,flag);
		    continue;
		  }
		  try
		  {
		  	gridCoverage.read(tempFloatBuffer,indexMap);

		  }
		  catch (IOException e)
		  {
		    putValue(timeSeriesArrays,time,Float.NaN,flag);
		    continue;
		  }
		 // Reopening the debug file with FileWriter truncates it, so any earlier debug lines are
		 // lost when an error is detected.
		 if (debugFileWriter != null)
		 {
		   if (debugFileWriter.checkError())
		    try
		    {
	      	debugFileWriter= new PrintWriter(new BufferedWriter (new FileWriter(debugFile)));    		
		    }
		    catch (IOException e)
		    {
		      		// do nothing
		    }

		   debugFileWriter.println("     Temp   at Time : "+i);
		   debugFileWriter.println("     Temp   :  X                 Y                   Lat                    Long     Value ");
		 }

		for (int iPoint =0; iPoint < listGeoPoints.size();iPoint++)
		{
		  ViSaLMoGeoPoint geoP = (ViSaLMoGeoPoint)listGeoPoints.get(iPoint);
		  GeoPoint geoPoint = geoP.getGeoPoint();
		  if (debugFileWriter != null)
		    debugFileWriter.println(" "+geoPoint.getX()+"    "+geoPoint.getY()+"   "+geoPoint.getLatitude()+"   "+geoPoint.getLongitude()+"   "
		    		                    +tempFloatBuffer[iPoint]);
		}
    for (int iPoint =0; iPoint < listGeoPoints.size();iPoint++)
    {
      ViSaLMoGeoPoint geoPoint = (ViSaLMoGeoPoint)listGeoPoints.get(iPoint);
      for (int iRegion = 0; iRegion < timeSeriesArrays.size(); iRegion++)
      {
        // The break takes the first region whose representative point equals this point; the
        // series is then looked up by that region's id.
        if (viSaLMoRegions[iRegion].getRepresentativeTemperatureGeoPoint().equals(geoPoint))
        {
          TimeSeriesArray timeSeriesFloatArray = getTimeSeriesFloatArray(timeSeriesArrays,viSaLMoRegions[iRegion].getId());
          timeSeriesFloatArray.putValue(time,tempFloatBuffer[iPoint]);
          break;
        }
      }
    }

		}
		return timeSeriesArrays;
	}
	
	/**
	 * Matches the header location id case-insensitively and returns null when no series has that
	 * id.
	 */
	private TimeSeriesArray getTimeSeriesFloatArray(TimeSeriesArrays timeSeriesArrays, String id)
	{
	  for (int i = 0; i < timeSeriesArrays.size(); i++)
	  {
	    if (timeSeriesArrays.get(i).getHeader().getLocationId().equalsIgnoreCase(id))
	     return timeSeriesArrays.get(i);	
	  }
	  return null;
	}
	
	/**
	 * Creates one AvgPrecipitation series per region with the same location and time step as the
	 * cumulative series, then fills each value as the difference from the previous cumulative
	 * value. The first step counts from 0, so cumulative values 0, 2.5 and 4.0 become 0, 2.5 and
	 * 1.5. A NaN affects two steps: cumulative values 1, NaN and 3 become 1, NaN and NaN. The
	 * length is taken from the first cumulative series, so an empty set makes get(0) throw.
	 */
	private TimeSeriesArrays getAvgPrecipitationArrays(TimeSeriesArrays cumPrecipitationArrays)
	{
    TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(DefaultTimeSeriesHeader.class,cumPrecipitationArrays.size());
    int length = cumPrecipitationArrays.get(0).size();
    for (int iRegion = 0; iRegion < cumPrecipitationArrays.size(); iRegion++)
    {
       	TimeSeriesHeader pptTimeSeriesHeader = cumPrecipitationArrays.get(iRegion).getHeader();
       	DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
        timeSeriesHeader.setLocationId(pptTimeSeriesHeader.getLocationId());
        timeSeriesHeader.setTimeStep(pptTimeSeriesHeader.getTimeStep());
        timeSeriesHeader.setParameterId("AvgPrecipitation");  
        TimeSeriesArray timeSeriesFloatArray = new TimeSeriesArray(timeSeriesHeader,
                pptTimeSeriesHeader.getTimeStep(),length);
        timeSeriesArrays.add(timeSeriesFloatArray);                    
    }
    
    for (int iRegion = 0; iRegion < cumPrecipitationArrays.size(); iRegion++)
    {
    	TimeSeriesArray cumpptFloatArray = cumPrecipitationArrays.get(iRegion);
    	TimeSeriesArray pptFloatArray = timeSeriesArrays.get(iRegion);
    	float preValue = 0.0f;
    	 if (debugFileWriter != null)
 		 {
 		   if (debugFileWriter.checkError())
 		    try
 		    {
 	      	debugFileWriter= new PrintWriter(new BufferedWriter (new FileWriter(debugFile)));    		
 		    }
 		    catch (IOException e)
 		    {
 		      		// do nothing
 		    }

 		   debugFileWriter.println("     Mean Precipitation per time  at Region "+viSaLMoRegions[iRegion]);
 		 }
    	for (int iTime = 0; iTime < cumpptFloatArray.size(); iTime++)
    	{
    		// preValue takes the raw cumulative value after each step, not the difference, so each
    		// step subtracts its direct predecessor.
    		float value = cumpptFloatArray.getValue(iTime) - preValue;
    		pptFloatArray.putValue(cumpptFloatArray.getTime(iTime),value);
    		preValue = cumpptFloatArray.getValue(iTime);
  		  if (debugFileWriter != null)
 		   {
 		     if (debugFileWriter.checkError())
 		      try
 		      {
 	      	  debugFileWriter= new PrintWriter(new BufferedWriter (new FileWriter(debugFile)));    		
 		      }
 		      catch (IOException e)
 		      {
 		      		// do nothing
 		      }

 		     debugFileWriter.println(iTime + "  "+value);
 		   }
    	}
    } 
  	return timeSeriesArrays;
	}
  
	/**
	 * Produces one series that has no location id and one value per grid step. The inputs are all
	 * temperature points of all regions, sorted, with cell indices taken in that same order, so
	 * that buffer entries line up with the points' heights. Steps without a coverage, without
	 * cells, or with a failed read get NaN with the step's flag.
	 */
	private TimeSeriesArrays getZeroDegreeAltitudeArrays(TimeSeriesArray gridArray, ViSaLMoRegion[] viSaLMoRegions)
	{
		TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(DefaultTimeSeriesHeader.class,1);
	  DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
    timeSeriesHeader.setTimeStep(gridArray.getTimeStep());
    timeSeriesHeader.setParameterId("ZeroDegreeAltitude");  
    TimeSeriesArray timeSeriesFloatArray = new TimeSeriesArray(timeSeriesHeader,
                                                               gridArray.getTimeStep(),
                                                               gridArray.size());    
    timeSeriesArrays.add(timeSeriesFloatArray);
		ArrayList listGeoPoints = getTemperatureCellGeoPoints(viSaLMoRegions);
		int[] currentCellIndices = getCellIndexes(listGeoPoints);
		IndexMap indexMap = new IndexMap(currentCellIndices);
	  if (debugFileWriter != null)
		{
 		   if (debugFileWriter.checkError())
 		      try
 		      {
 	      	  debugFileWriter= new PrintWriter(new BufferedWriter (new FileWriter(debugFile)));    		
 		      }
 		      catch (IOException e)
 		      {
 		      		// do nothing
 		      }

 		  debugFileWriter.println("      X                   Y                     Lat                          Long "); 				
		}
		for (int i=0; i < gridArray.size(); i++)
		{
		  long time = gridArray.getTime(i);
		  Coverage gridCoverage = gridArray.getCoverage(i);
		  byte flag = gridArray.getFlag(i);
	    if (gridCoverage == null)
		  {
		    putValue(timeSeriesArrays,time,Float.NaN,flag);
		    continue;
		  }
		  float[] tempFloatBuffer = new float[currentCellIndices.length];
		  if (currentCellIndices.length == 0)
		  {
		    putValue(timeSeriesArrays,time,Float.NaN,flag);
		    continue;
		  }
		  try
		  {
		  	gridCoverage.read(tempFloatBuffer,indexMap);

		  }
		  catch (IOException e)
		  {
		    putValue(timeSeriesArrays,time,Float.NaN,flag);
		    continue;
		  }
        // linear regression of height (y) against temperature (x);
        // the forecast at 0 degrees gives the zero degree altitude
        RegressionEquation linear = new LinearRegression();
        float xData[] = new float[listGeoPoints.size()];
        float yData[] = new float[listGeoPoints.size()];
    	if (debugFileWriter != null)
    	   debugFileWriter.println(" Time = "+i);

    	for (int iPoint =0; iPoint < listGeoPoints.size();iPoint++)
    		{
    	        ViSaLMoGeoPoint geoP = (ViSaLMoGeoPoint)listGeoPoints.get(iPoint);
    	        GeoPoint geoPoint = geoP.getGeoPoint();
    	        // Each point contributes its own height as y and its grid temperature as x.
    	        yData[iPoint] = (float)geoPoint.getHeight();
    	        xData[iPoint] = tempFloatBuffer[iPoint];
    	        if (debugFileWriter != null)
    	         debugFileWriter.println(" "+xData[iPoint]+"    "+yData[iPoint]+"   "+geoPoint.getLatitude()+"   "+geoPoint.getLongitude());          	
        	}  


    	// Evaluating the fitted line at a temperature of 0 gives the height. For example, points
    	// at 5 degrees and 1000 m and at -1 degree and 2200 m give a slope of -200 m per degree
    	// and a height of 2000 at 0 degrees.
    	float[] values = new float[1];
    	values[0] = 0.0F;
    	float value;
    	try
        {
        	linear.calculateCoefficients(xData, yData);
        	float[] forecast = linear.forecast(values);
    		value = forecast[0];
    	
       // The result is kept within 200 to 4300, so a forecast of 150 becomes 200 and one of 5000
       // becomes 4300. A NaN forecast fails both comparisons and is stored unchanged.
       if (forecast[0] < 200.0)
          	value = 200.0F;
  
       if (forecast[0] > 4300.0)
      	value = 4300.0F;
    	 if (debugFileWriter != null)
    	 {
    		debugFileWriter.println(" equation = "+linear.equation()); 	       
    		debugFileWriter.println(" a = "+linear.getA());  	                  
    		debugFileWriter.println(" b = "+linear.getB());
    		debugFileWriter.println(" equation type = "+linear.getClass().getSimpleName());
    		debugFileWriter.println(" value = "+value);
    	
    	 }
        }
        catch (Exception e)
        {
        	// A failure in the regression aborts the whole read. Inside initialize, that makes
        	// initialize return false.
        	throw new RuntimeException("ViSaLMO Exception occured while performing correlation: ",e);
        }
        putValue(timeSeriesArrays,time,value,flag);
 	  }
		return timeSeriesArrays;
	}	

	/**
	 * Builds one CumPrecipitation series per region. At each step it reads the grid values at all
	 * of that region's precipitation points and stores their mean, computed by
	 * FloatArrayUtils.meanSkipNaN, with the step's flag. A null coverage writes NaN to every
	 * region for that step.
	 */
	private TimeSeriesArrays getCumPrecipitationArrays(TimeSeriesArray gridArray, ViSaLMoRegion[] viSaLMoRegions)
	{
		TimeSeriesArrays timeSeriesArrays = getCumPrecipitationTimeSeriesArrays(viSaLMoRegions,gridArray);
		assert timeSeriesArrays.size() == viSaLMoRegions.length;
		int[][] currentCellIndices = new int[viSaLMoRegions.length][];
		for (int i=0; i < gridArray.size(); i++)
		{
		  long time = gridArray.getTime(i);
		  Coverage gridCoverage = gridArray.getCoverage(i);
		  byte flag = gridArray.getFlag(i);
	      if (gridCoverage == null)
		    {
		      putValue(timeSeriesArrays,time,Float.NaN,flag);
		      continue;
		    }
		    for (int iRegion = 0; iRegion < timeSeriesArrays.size(); iRegion++)
		    {
		      TimeSeriesArray timeSeriesFloatArray = timeSeriesArrays.get(iRegion);
		      // Cell indices are cached per region and looked up again on every step while the
		      // cached list is empty. A region with any point outside the grid therefore keeps
		      // getting NaN.
		      if (currentCellIndices[iRegion] == null || currentCellIndices[iRegion].length == 0)
		 	    currentCellIndices[iRegion] = getCellIndices(viSaLMoRegions[iRegion].getPrecipitationGeoPoints());
		    
		      float[] tempFloatBuffer = new float[currentCellIndices[iRegion].length];
              if (currentCellIndices[iRegion].length == 0)
		      {
		      	timeSeriesFloatArray.putValue(time,Float.NaN,flag);
		    	continue;  
		      }
		      IndexMap indexMap = new IndexMap(currentCellIndices[iRegion]);
		      try
		      {
		      	gridCoverage.read(tempFloatBuffer,indexMap);
            }
		    catch (IOException e)
		    {
		    	
		    }
		    if (debugFileWriter != null)
		    {
		      if (debugFileWriter.checkError())
		        try
		        {
	      	      debugFileWriter= new PrintWriter(new BufferedWriter (new FileWriter(debugFile)));    		
		        }
		        catch (IOException e)
		        {
		      		// do nothing
		        }

		      debugFileWriter.println("     Precipiation  at Time : "+i+"   and Region "+viSaLMoRegions[iRegion]);
		      debugFileWriter.println("     Precipiation    :  X                 Y                   Lat                    Long     Value ");
		    }
		    ViSaLMoGeoPoint[] listGeoPoints = viSaLMoRegions[iRegion].getPrecipitationGeoPoints();
    	  for (int iPoint =0; iPoint < listGeoPoints.length;iPoint++)
	      {
		    GeoPoint geoPoint = listGeoPoints[iPoint].getGeoPoint();
		    if (debugFileWriter != null)
		     debugFileWriter.println(" "+geoPoint.getX()+"    "+geoPoint.getY()+"   "+geoPoint.getLatitude()+"   "+geoPoint.getLongitude()+"   "
                       +tempFloatBuffer[iPoint]);
		    
		  }
		  float value = FloatArrayUtils.meanSkipNaN(tempFloatBuffer);
		  timeSeriesFloatArray.putValue(time,value,flag);
		  if (debugFileWriter != null)
		  {
		    if (debugFileWriter.checkError())
		        try
		        {
	      	      debugFileWriter= new PrintWriter(new BufferedWriter (new FileWriter(debugFile)));    		
		        }
		        catch (IOException e)
		        {
		      		// do nothing
		        }

		    debugFileWriter.println("     Cum Precipiation  at Time : "+i+"   and Region "+viSaLMoRegions[iRegion]);
		    debugFileWriter.println("     Cum Precipiation    :  "+value);
		  }
 	    }
		}
		
		return timeSeriesArrays;

    }
    
    /**
     * Creates one empty AvgTemperature series per region, in region order, keyed by region id.
     * Each takes its time step and capacity from the grid array.
     */
    private TimeSeriesArrays getRepresentativeTemperatureTimeSeriesArrays(ViSaLMoRegion[] viSaLMoRegions,TimeSeriesArray gridArray)
  	{
    	TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(DefaultTimeSeriesHeader.class, viSaLMoRegions.length);
    	for (int iRegion = 0; iRegion < viSaLMoRegions.length; iRegion++)
  		{
    	 DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
         timeSeriesHeader.setLocationId(viSaLMoRegions[iRegion].getId());
         timeSeriesHeader.setTimeStep(gridArray.getTimeStep());
         timeSeriesHeader.setParameterId("AvgTemperature");  

        TimeSeriesArray timeSeriesFloatArray = new TimeSeriesArray(timeSeriesHeader,
                gridArray.getTimeStep(),gridArray.size());
       timeSeriesArrays.add(timeSeriesFloatArray);
  		}

        return timeSeriesArrays;
  	}

    /**
     * Gets the temperature cell geo points of all regions, sorted.
     */
    private ArrayList getTemperatureCellGeoPoints(ViSaLMoRegion[] viSaLMoRegions)
    {
    	// Only regions with at least one temperature point contribute points.
    	ArrayList arrayList = new ArrayList();
     	for (int iRegion = 0; iRegion < viSaLMoRegions.length; iRegion++)
    	{
    		if (viSaLMoRegions[iRegion].getTemperatureGeoPointCount() > 0)
    		{
    			int iPoints = viSaLMoRegions[iRegion].getTemperatureGeoPointCount();
    			for (int iPoint = 0; iPoint < iPoints; iPoint++)
    			   	arrayList.add(viSaLMoRegions[iRegion].getTemperatureGeoPoint(iPoint));
    		}
    	}
    	// Requires the points to be Comparable. The sorted order becomes the order of the cell
    	// indices, the buffer and the x and y data in the regression.
    	Collections.sort(arrayList);
 
    	return arrayList;
    }

    /**
     * Gets the representative temperature geo point of each region, sorted.
     */
    private ArrayList getRepresentativeTemperatureCellGeoPoints(ViSaLMoRegion[] viSaLMoRegions)
    {
    	// Adds exactly one point per region, so the list has the same length as the region array.
    	ArrayList arrayList = new ArrayList();
     	for (int iRegion = 0; iRegion < viSaLMoRegions.length; iRegion++)
    	{
    	    arrayList.add(viSaLMoRegions[iRegion].getRepresentativeTemperatureGeoPoint());
          }
    	// The order after sorting, not the region order, is what getAvgTemperatureArrays uses to
    	// match buffer values to regions.
    	Collections.sort(arrayList);
    	return arrayList;
    }
 
    /**
     * Copies each point's stored cell index in list order, so index k of the result belongs to
     * point k of the list.
     */
    private int[] getCellIndexes(ArrayList listGeoPoints)
    {
    	int[] geoPointCellIndexes = new int[listGeoPoints.size()];
    	int iPoints = listGeoPoints.size();
    	for (int iPoint = 0; iPoint < iPoints; iPoint++)
    	{
    		ViSaLMoGeoPoint viSaLMoGeoPoint = (ViSaLMoGeoPoint)listGeoPoints.get(iPoint);
    		geoPointCellIndexes[iPoint] = viSaLMoGeoPoint.getCellIndex();
    	}
    	return geoPointCellIndexes;
    }


	/**
	 * Creates one empty CumPrecipitation series per region, in region order, keyed by region id.
	 * Each takes its time step and capacity from the grid array.
	 */
	private TimeSeriesArrays getCumPrecipitationTimeSeriesArrays(ViSaLMoRegion[] viSaLMoRegions, TimeSeriesArray gridArray)
	{
        TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(DefaultTimeSeriesHeader.class,viSaLMoRegions.length);
            for (int iRegion = 0; iRegion < viSaLMoRegions.length; iRegion++)
            {
            DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
            timeSeriesHeader.setLocationId(viSaLMoRegions[iRegion].getId());
            timeSeriesHeader.setTimeStep(gridArray.getTimeStep());
            timeSeriesHeader.setParameterId("CumPrecipitation");  

        TimeSeriesArray timeSeriesFloatArray = new TimeSeriesArray(timeSeriesHeader,
                gridArray.getTimeStep(),gridArray.size());
           timeSeriesArrays.add(timeSeriesFloatArray);
        }

       
		return timeSeriesArrays;
	}
	
	/**
	 * The buffer must hold at least one value per series; series i receives floatBuffer[i] at the
	 * given time with the given flag.
	 */
	private void putValue(TimeSeriesArrays timeSeriesArrays,long time, float[] floatBuffer, byte flag)
	{
       for (int i = 0; i < timeSeriesArrays.size(); i++)
       {
        TimeSeriesArray timeSeriesFloatArray = timeSeriesArrays.get(i);
   	    timeSeriesFloatArray.putValue(time,floatBuffer[i],flag); 
	   }
	}

	/**
	 * Writes the same value, in practice NaN, to every series for one time step.
	 */
	private void putValue(TimeSeriesArrays timeSeriesArrays,long time, float value, byte flag)
	{
       float[] floatBuffer = new float[timeSeriesArrays.size()];
       for (int i = 0; i < floatBuffer.length; i++)
       {
        floatBuffer[i] = value;
	   }
  	   putValue(timeSeriesArrays,time,floatBuffer,flag); 
	}
	


	/**
	 * Returns either every point's cell index or nothing at all. Indices 12, -1 and 40 give an
	 * empty array, which makes the caller store NaN for that region and step. The assert runs only
	 * with assertions enabled.
	 */
	private int[] getCellIndices(ViSaLMoGeoPoint[] viSaLMoGeoPoints)
	{
        assert viSaLMoGeoPoints.length > 0;
        ArrayList cellArrayList = new ArrayList();
        int[] cellIndexes = new int[viSaLMoGeoPoints.length];

        for (int iRegion = 0; iRegion < viSaLMoGeoPoints.length; iRegion++) 
    	{
        	ViSaLMoGeoPoint geoPoint = viSaLMoGeoPoints[iRegion];
        	Integer cellIndex = new Integer(geoPoint.getCellIndex());
			if (cellIndex.intValue() ==  -1)
			{
			 return IntArrayUtils.EMPTY_ARRAY;
			}
			else
			{	
			  cellArrayList.add(cellIndex);
            }
		}
            for (int iPoint = 0; iPoint < cellArrayList.size() ; iPoint++) 
            {
              cellIndexes[iPoint] = ((Integer)cellArrayList.get(iPoint)).intValue();
            }
            return cellIndexes;
	}
	
	
	/**
	 * Returns the static directory set by main, whichever instance this is called on.
	 */
	public File getSMAFileDir()
	{
		return smaFileDir;
	}
	
    /**
     * Runs main, which builds and shows its own instance and calls System.exit when it fails. This
     * instance's fields are never set.
     */
    public ViSaLMo(String[] args)
    {
       	main(args);
    }
	

    /**
     * Expects the working directory, the data directory and the report directory, plus an optional
     * fourth argument. Relative data and report paths are resolved against the working directory.
     * The grid XML and the cell file are always taken from the config folder of the working
     * directory.
     */
    public static void main(String[] args)
    {
    	boolean success = false;
    	if (args != null)
    	{
    		 if (!App.isInitialized()) 
		        App.init(ViSaLMo.class);
    		 
    		 if (args.length >= 3)
    		 {
    		 	
    		 	// functionArguments[0] = root directory
    		 	// functionArguments[1] = LM data file
    		 	// functionArguments[2] = xml grid file
    		 	// functionArguments[3] = cell data file
    		 	// functionArguments[4] = Viewer Reports Output directory 
    		 	String[] functionArguments = new String[5];
    		 	boolean isModal = true;
    		 	boolean isDebug = false;
    		 	
    		 	// The flag is read only when there are exactly four arguments, so /b (batch mode
    		 	// without a modal dialog) and /d (debug output) cannot be combined.
    		 	if (args.length == 4)
    		 	 if (args[3].equalsIgnoreCase("/b"))
    		 	  isModal = false;
    		 	if (args.length == 4)
     	    	 if (args[3].equalsIgnoreCase("/d"))
    		 	  isDebug = true;

      	     File rootDir = new File(args[0]); 
  	    	 if (rootDir.isDirectory())
  	    	 {
  	    	   functionArguments[0] = rootDir.getAbsolutePath();	 
 	    	   File dataDir = new File(args[1]);
  	    	   if (!dataDir.isAbsolute())
  	    	     dataDir = new File(rootDir,args[1]);
  	    	   if (dataDir.isDirectory() && dataDir.exists())
  	    	   {
  	    	   	 smaFileDir = dataDir;
  	    	 	 // When several data files match, the file whose extension, after its first three
  	    	 	 // characters, parses as the latest yyyyMMddHH date wins. If none matches,
  	    	 	 // functionArguments[1] stays null.
  	    	 	 File[] files = FileUtils.searchDirectoryStructure(dataDir, "*.pri*");
                 if (files.length == 1 && files[0].exists())
  	    	     {
  	    	       functionArguments[1] = files[0].getAbsolutePath();
  	    	     }
  	    	     else
  	    	     {
  	    	       if(files.length > 1)
	    	         {
	    	           File datFile = files[0];
	    	           functionArguments[1] = datFile.getAbsolutePath();
 	    	           for (int iFile = 1; iFile < files.length ; iFile++)
 	    	           {
 	    	         	   String curFileExtension = FileUtils.getFileExt(files[iFile]);
	        		       String lastestFileExtension = FileUtils.getFileExt(datFile);            	           	 
 	    	                 
 	    	        	   // yyyyMMddHH
 	    	        	   DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHH");
 	    	               try
 	    	               {
 	    	            	   Date curDate = dateFormat.parse(curFileExtension.substring(3));
 	    	            	   Date lastestDate = dateFormat.parse(lastestFileExtension.substring(3));
 	    	            	   if (lastestDate.compareTo(curDate) < 0)
	    	                   {
		    	                 datFile = files[iFile];
  	    	                     functionArguments[1] = datFile.getAbsolutePath();
	    	                   }
 	    	               }
  	    	        	   catch (ParseException e)
  	    	        	   {
 	    	        		   success = false;
 	    	        	   }
 	    	        	             	 
 	    	           }
	    	         }
  	    	       }
  	    	     }
  	    	     // The report directory is only resolved here; startMain checks that it exists.
  	    	     File reportDir = new File(args[2]);
	     	     if (!reportDir.isAbsolute())
  	    	       reportDir = new File(rootDir,args[2]);
  	    	     functionArguments[4] = reportDir.getAbsolutePath();
  	    	     File configDir = new File(rootDir,"config");
  	    	     if (configDir.isDirectory() && configDir.exists())
  	    	     {
  	    	       File gridXMLFile = new File(configDir,"grids.xml");
  	    	       File cellDataFile = new File(configDir,"VISALMoCells.dat");

        		    if (gridXMLFile.exists() && cellDataFile.exists())
        		    {
                	  functionArguments[2] = gridXMLFile.getAbsolutePath();
                  	  functionArguments[3] = cellDataFile.getAbsolutePath();
        	
                  	  // A null root leaves the absolute paths built above unchanged.
                  	  success = startMain(null,functionArguments,isModal,isDebug);
        		    }    
     
  	    	     } // else  not all needed configuration files available
  	    	   }
    		 }
    	     
    	}
    	if (!success)
    	{
    	 // Shown for too few arguments, a missing root or data directory, missing config files, or a failed start;
    	 // the process then exits with status 0.
    	 JOptionPane.showMessageDialog(null, "Usage ViSaLMo: ViSaLMo <working directory> <LMA directory> <GIF directory> [/b]","ViSaLMo",JOptionPane.OK_OPTION);
       	 System.exit(0); 
    	}
    }
       
    /**
     * Validates every path and throws IllegalArgumentException for the first one that is missing.
     * A non-null strRootDir makes each path relative to it. Only in modal mode may the data file
     * be absent, in which case the viewer opens with null series. Any exception while building or
     * showing the viewer yields false, which makes main show the usage dialog and exit.
     */
    private static boolean startMain(String strRootDir, String[] args, boolean isDialogModal,boolean isDebug)
    {
    	    File rootDir = new File(args[0]);
   
    	    String file = args[1];
            File smaFile = null;
            if (!isDialogModal && file == null)
        		throw new IllegalArgumentException("No LM data File found ");
            
            if (!isDialogModal || file != null)
            {
            	smaFile = new File(file);
                if (strRootDir != null)
            	  smaFile = new File(strRootDir,file);
                
               	if (!smaFile.exists())
              		throw new IllegalArgumentException("LM data File does not exist "+smaFile.getAbsolutePath());
            }

            file = args[2];
	  		if (file == null)
			  throw new IllegalArgumentException("No Grid XML File found ");
	  		File gridFile = new File(file);
	  		if (strRootDir != null)
	    	  gridFile = new File(strRootDir,file);
	    	if (!gridFile.exists())
 	   		  throw new IllegalArgumentException("Grid File does not exist " + gridFile.getAbsolutePath());	    

	  		file = args[3];
	  		if (file == null)
			  throw new IllegalArgumentException("No Cell Definition Text File found ");
	  		File cellFile = new File(file);
	  		if (strRootDir != null)
	    	  cellFile = new File(strRootDir,file);
	    	if (!cellFile.exists())
 	   		  throw new IllegalArgumentException("Cell File does not exist " + cellFile.getAbsolutePath());

	    	// main always passes five entries, so the report directory comes from args[4] there;
	    	// the working directory is used only for shorter arrays.
	    	if (args.length == 5)
	    	  file = args[4];
	    	else
	    	  file = args[0];
	  		File reportDir = new File(file);
	  		if (strRootDir != null)
	    	  reportDir = new File(strRootDir,file);
	        		  				  		
	    	if (!reportDir.exists())
 	   		  throw new IllegalArgumentException("Report Directory does not exist " + reportDir.getAbsolutePath());

	    	File debugFile = null;
	    	// With a null strRootDir, as passed by main, File(null, child) resolves "debug.info"
	    	// against the process's current directory.
	    	if (isDebug)
	    	  debugFile = new File(strRootDir,"debug.info");
	    	
		  		ViSaLMo viSaLMo = new ViSaLMo(smaFile,gridFile,cellFile,reportDir,debugFile);
  	    	  boolean success = viSaLMo.initialize();
		  		if (success)
		  		{
              try 
              {
	    	      ViSaLMoExplorer viSaLMoExplorer = new ViSaLMoExplorer("Temperatur- und Niederschlagsprognosen" );
              App.setProduct(viSaLMoExplorer.getTitle());
			  	      App.setMainWindow(viSaLMoExplorer);	  
	    	      viSaLMoExplorer.setParent(viSaLMo);
              viSaLMoExplorer.addReportDir(reportDir);
    	      viSaLMoExplorer.setIcon(rootDir);
    	      viSaLMoExplorer.setStartDate(viSaLMo.getStartDate());
    	      // The order of the arguments matters: names, average temperature, per-step
    	      // precipitation, cumulative precipitation, then the zero-degree altitude.
    	      viSaLMoExplorer.initialize(viSaLMo.getLocName(),viSaLMo.getTemperatureArrays(),
              		                     viSaLMo.getPrecipitationArrays(),viSaLMo.getCumPrecipitationArrays(),
                  		                 viSaLMo.getZeroDegreTemperatureArrays());
   		        viSaLMoExplorer.show();
  		        // In batch mode the viewer saves its images with saveGIF and closes itself instead
  		        // of waiting for the user.
  		        if (!isDialogModal)
  		          {
  		           	 viSaLMoExplorer.saveGIF();
  		             viSaLMoExplorer.closeDialog();
  		         	 
  		        }
  		        else
  		           viSaLMoExplorer.requestFocus();
              } catch ( Exception e) 
              {
            	  success = false;
              }  
		  		}
		  		
		  		return success;
    }
    
};
