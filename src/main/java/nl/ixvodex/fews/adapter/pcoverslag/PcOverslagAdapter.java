/*
 * Reads wave and water-level time series from input/input.xml. For every .prfl file in the
 * profiles directory it loads a dike profile, passes each time step to the native library through
 * LibPcOverslag, and writes one DesignHeight and one OvertoppingRate series per profile to
 * output/output.xml. The constructor validates the directory layout, and run then reads, computes
 * and writes in that order, logging errors to diagnostics/diagnostics.xml. Per-profile state lives
 * in instance fields: setupProfile fills the orientation and profile points, determineTimeSeries
 * selects the four input series, and computeOneProfile reads both, so for each profile they must
 * run in that order.
 */
package nl.ixvodex.fews.adapter.pcoverslag;

import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.Arrays;

import nl.ixvodex.fews.pi.PiDiagnostics;
import nl.ixvodex.fews.pi.PiTimeSeriesParser;
import nl.ixvodex.fews.pi.PiTimeSeriesSerializer;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContent;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

// Adapter for PcOverslag computations embedded into the Delft-FEWS environment

public class PcOverslagAdapter {

    private File inputFile = null;
    private File outputFile = null;
    private File profileDir = null;
    private PiDiagnostics piDiagnostics = null;

    // Time series and orientation
    private String location = null;
    /**
     * Set from the RICHTING line and subtracted from every wave angle before it is passed to the
     * native library.
     */
    private double dikeNormal = 0.;
    private TimeSeriesArray waveHeight = null;
    private TimeSeriesArray wavePeriod = null;
    private TimeSeriesArray waveAngle = null;
    private TimeSeriesArray waterLevel = null;
    
    // Profile
    private int npoints = 0;
    /**
     * Passed to compute, where false bypasses the native iterations.
     */
    private boolean iterate = false;
    /**
     * Toe point taken from record number numberRec of the profile block, passed as parameters 29
     * and 30.
     */
    private double xToe = 0.;
    private double yToe = 0.;
    /**
     * Parallel arrays of length npoints holding the kept profile points in file order.
     */
    private double[] xCoordinate = null;
    private double[] yCoordinate = null;
    private double[] roughness = null;
    
    public static void main(String[] args) throws Exception {
    	
    	PcOverslagAdapter adapter = new PcOverslagAdapter(args);
    	adapter.run();
    }

    /**
     * Expects the base directory and an optional yes/no flag, and throws before touching any file
     * when there are not one or two arguments.
     */
    public PcOverslagAdapter(String[] args) throws Exception {
    	
        if (args.length == 0) {
            throw new Exception("One or two arguments are expected:" +
            		"\nthe directory holding the subdirectories \"input\", \"output\" and \"profiles\"" +
            		"\nand (optionally) whether to compute the design height (yes) or not (no)");
        }
        
        if (args.length > 2) {
            throw new Exception("At most two arguments are expected:" +
            		"\nthe directory holding the subdirectories \"input\", \"output\" and \"profiles\"" +
            		"\nand (optionally) whether to compute the design height (yes) or not (no)");
        }
        
        // Initialise diagnostics
        File logFile = new File(args[0], "diagnostics/diagnostics.xml");
        logFile.delete();
        piDiagnostics = new PiDiagnostics(logFile);
        boolean okay = true;
        
        // Set the location of the input (PI file), output PI file and profiles
        profileDir = new File(args[0], "profiles");
        outputFile = new File(args[0], "output/output.xml");
        
        // Do we have to compute the design height?
        iterate = true;
        if (args.length > 1) {
        	// Only "no", in any case, disables iteration; "yes" or any other value keeps it on.
        	if (args[1].equalsIgnoreCase("no")) {
        		iterate = false;
        	}
        }
        
        // Check if all necessary directories exist
        for (String name : new String[] {"input", "output", "profiles"}) {
        	File dir = new File(args[0], name);
        	// Each missing directory is logged rather than thrown at once, so a single run reports
        	// all of them; the exception comes only after the input file has also been checked.
        	if (!dir.exists()) {
        		okay = false;
        		piDiagnostics.error("Directory " + name + " does not exist");
        		piDiagnostics.write();
        	}
        }
        
        // Check if the main input file exists
        inputFile = new File(args[0], "input/input.xml");
        if (!inputFile.exists()) {
            okay = false;
    		piDiagnostics.error("File with timeseries (input/input.xml) does not exist");
    		piDiagnostics.write();
        }
        
        // Stop if something is wrong
        if (!okay) {
        	throw new Exception("One or more expected directories or files do not exist");
        }
    }

    /**
     * Any exception is logged to diagnostics and rethrown, and the finally block writes the
     * diagnostics on success and on failure alike.
     */
    public void run() throws Exception {
        try {
        	
            // Read input timeseries from pi-file
            TimeSeriesArrays arrays = readPiTimeSeries();
            Period simulationPeriod = arrays.getPeriod();
            piDiagnostics.debug("Simulation period is " + simulationPeriod);

            // Compute all profiles
            SimpleTimeSeriesContentHandler contentHandler = computeAllProfiles(arrays);
            
            // Write output timeseries to pi-file
            writeOutputTimeSeries(contentHandler);
        	
        } catch (Exception e) {
            piDiagnostics.error(e);
            throw e;
        } finally {
            piDiagnostics.write();
        }
    }

    private TimeSeriesArrays readPiTimeSeries() throws Exception {
    
    	piDiagnostics.debug("Reading PI file from " + inputFile);
        TimeSeriesArrays res = TimeSeriesUtils.read(inputFile, new PiTimeSeriesParser());
        // An input file without any series is an error rather than a cause of empty output.
        if (res.size() == 0) {
	        throw new Exception("No time series found in " + inputFile);
	    }
        piDiagnostics.debug(res.size() + " time series read from PI file");
        return res;
    }
    
    
    private void writeOutputTimeSeries(SimpleTimeSeriesContentHandler contentHandler) throws Exception {

        // write time series from array to output file
	    TimeSeriesArrays timeSeriesArrays = contentHandler.getTimeSeriesArrays();
	    SimpleTimeSeriesContent content = new SimpleTimeSeriesContent(timeSeriesArrays);
	    // Missing values are left out of the PI output, with -999 as the missing-value marker.
	    content.setOmitMissingValues(true);
	    content.setMissingValue(-999f);
	    FileUtils.write(outputFile, content,new PiTimeSeriesSerializer());
    }

    
   private SimpleTimeSeriesContentHandler computeAllProfiles(TimeSeriesArrays arrays) throws Exception {

       // Get all file in the profiles directory
       File[] files = profileDir.listFiles();
       // listFiles returns null when the path is not a readable directory, and that case is
       // reported the same way as an empty directory.
       if (files == null || files.length == 0) {
           throw new Exception("Directory with profiles " + profileDir + " is empty");
       }
      
       // Initialisation of the content handler
       SimpleTimeSeriesContentHandler contentHandler = new SimpleTimeSeriesContentHandler();
       contentHandler.setDefaultTimeZone(DateUtils.GMT);

       // Compute for every profile file
       for (int i = 0; i < files.length; i++) {
         File file = files[i];
         // Only files with extension prfl, in any case, are profiles. They are handled in
         // listFiles order, which is not sorted, and an exception in any profile stops all
         // remaining profiles.
         if ("prfl".equalsIgnoreCase(FileUtils.getFileExt(file))) {
        	 computeOneProfile(file, arrays, contentHandler);
         }
       }
       
       return contentHandler;
   }

   
   /**
    * Produces two values per time step of the waveHeight series, one in each output series
    * labelled with the profile's location. The other three series are indexed by the same t, so
    * they must have at least as many steps.
    */
   private void computeOneProfile(File file, TimeSeriesArrays arrays,
		   SimpleTimeSeriesContentHandler contentHandler)
   throws Exception
   {

       // Setup profile parameters
       setupProfile(file);
    	   
       // Initialise the time series headers
       DefaultTimeSeriesHeader headerHeight = new DefaultTimeSeriesHeader();
       headerHeight.setLocationId(location);
       headerHeight.setParameterId("DesignHeight");
       contentHandler.setNewTimeSeriesHeader(headerHeight);
       
       DefaultTimeSeriesHeader headerRate = new DefaultTimeSeriesHeader();
       headerRate.setLocationId(location);
       headerRate.setParameterId("OvertoppingRate");
       contentHandler.setNewTimeSeriesHeader(headerRate);
       
       // Raw UTC offset of the default time zone in milliseconds; with GMT set above it is 0, so
       // times are written unchanged.
       long timeCorrection = contentHandler.getDefaultTimeZone().getRawOffset();
       
       if (determineTimeSeries(location, arrays)) {
    	   
    	   // For every time step
           for (int t = 0; t < waveHeight.size(); t++) {
    	   
        	    // Pass the profile values
                LibPcOverslag.resetProfiles();
    	        // Together with the reset above, the fixed parameters and all profile points are
    	        // passed again on every time step, so points from a previous step or profile never
    	        // accumulate in the native library.
    	        LibPcOverslag.putValue(23, 0.01);
    	        LibPcOverslag.putValue(12, 2.0);
    	        LibPcOverslag.putValue(7, 0.1);
    	        LibPcOverslag.putValue(10, 0.01);
    	        LibPcOverslag.putValue(22, 20000.0);
    	        LibPcOverslag.putValue(29, xToe);
    	        LibPcOverslag.putValue(30, yToe);
    	        for (int i = 0; i < npoints; i++) {
    	            LibPcOverslag.setDikeProfilePoint(xCoordinate[i], yCoordinate[i], roughness[i]);
    	        }
    	        
                double resultHeight = 0.;
                double resultFlowRate = 0.;
                // A NaN in any of the four inputs skips the native call and yields NaN for both
                // outputs at this time.
                if (!Double.isNaN(waveHeight.getValue(t)) && !Double.isNaN(wavePeriod.getValue(t)) &&
                  !Double.isNaN(waveAngle.getValue(t)) && !Double.isNaN(waterLevel.getValue(t)))
                {
                	
                    // Set the values for this timestep
   	                LibPcOverslag.putValue(8, waveHeight.getValue(t));
   	                LibPcOverslag.putValue(13, wavePeriod.getValue(t));
   	                // The angle is passed relative to the dike normal: for example, a wave angle
   	                // of 270 with a normal of 240 gives 30.
   	                LibPcOverslag.putValue(9, waveAngle.getValue(t) - dikeNormal);
   	                LibPcOverslag.putValue(21, waterLevel.getValue(t));
              	
                    //Compute
   	                LibPcOverslag.compute(iterate);
   	             
   	                // Get the output
                    resultHeight = LibPcOverslag.getValue(5);
                    // Result index 5, read above, goes to the DesignHeight series and index 11 to
                    // the OvertoppingRate series.
                    resultFlowRate = LibPcOverslag.getValue(11);
                } else {
                    // Set time series result not returned
                	resultHeight = Double.NaN;
                	resultFlowRate = Double.NaN;
                }
                
                // Add output to the time series array
                contentHandler.setTime(waveHeight.getTime(t) - timeCorrection);

                // The time set above is shared by both series: each header is selected in turn,
                // given its value as a float and applied.
                contentHandler.setTimeSeriesHeader(headerHeight);
                contentHandler.setValue((float) resultHeight);
                contentHandler.applyCurrentFields();

                contentHandler.setTimeSeriesHeader(headerRate);
                contentHandler.setValue((float) resultFlowRate);
                contentHandler.applyCurrentFields();
            }
            
       } else {
    	   
       	   throw new Exception("For location " + location + " one or more timeseries are missing");
       }
    }
   
   
   /**
    * Scans the header of a profile file, splitting each line on spaces and tabs. Keywords must
    * start the line, because a leading blank yields an empty first word. MEMO ends the scan,
    * RICHTING sets the dike normal, and VOORLAND hands the remaining lines to readProfileData.
    */
   private void setupProfile(File file)
   throws Exception
   {
       String line;
       LineNumberReader reader = new LineNumberReader(new FileReader(file));
       // The file name without extension is the location id used to select input series and to
       // label the output.
       location = FileUtils.getNameWithoutExt(file);

       while ((line = reader.readLine()) != null) {
           
    	   String[] word = line.split("[ \t]+", 0);
           
    	   // Stop reading if String "MEMO" is found
           if (word[0].equals("MEMO")) {
        	   break;
           }
           
           // Read normal to the dike
           if (word[0].equals("RICHTING")) {
        	   dikeNormal = TextUtils.parseFloat(word[1]);
           }
           
           // When profile data is reached, stop looking and read profiles
           if (word[0].equals("VOORLAND")) {
             // The number after VOORLAND is the record that holds the toe, and later records are
             // profile points.
             int numberRec = Integer.parseInt(word[1]);
             readProfileData(reader, numberRec);
             break;
           }
       }
       reader.close();
   }
   
   
   /**
    * Reads records of exactly three fields and stops at the first line with another count. With
    * numberRec 2 and records a, b, c, d, record a is skipped, b gives the toe, and c and d become
    * candidate points. A field that does not parse throws NumberFormatException.
    */
   private void readProfileData(LineNumberReader reader, int numberRec)
   throws Exception
   {
	   String line;
	   int i = 0;
	   // Buffers start at 100 kept points and grow as needed. The arrays built below hold exactly npoints.
	   double[] xArray =  new double[100];
	   double[] yArray =  new double[100];
	   double[] rArray =  new double[100];
	   
	  
	   npoints = 0;
	   
	   // Read profile data
	   while ((line = reader.readLine()) != null) {
         
		  String[] word = line.split("[ \t]+", 0);
		  if (word.length != 3) {
		    break;
		  }
		  i++;
		  
		  // Fill arrays with profile data  
		  if (i == numberRec) {
		    xToe = Double.parseDouble(word[0]);
            yToe = Double.parseDouble(word[1]);
		  } else if (i > numberRec) {
		    double xValue = Double.parseDouble(word[0]); 
		    double yValue = Double.parseDouble(word[1]); 
	        double rValue = Double.parseDouble(word[2]);
	        
	    // Keep only points with a roughness between 0.5 and 1
		  if (rValue >= 0.5 && rValue <= 1.) {
	          if (npoints == xArray.length) {
	              // Capacity doubles when full: for example, 100 becomes 200 at the 101st kept
	              // point.
	              xArray = Arrays.copyOf(xArray, 2 * npoints);
	              yArray = Arrays.copyOf(yArray, 2 * npoints);
	              rArray = Arrays.copyOf(rArray, 2 * npoints);
	          }
	          xArray[npoints] = xValue;
	          yArray[npoints] = yValue;
	          rArray[npoints] = rValue;
              npoints++;
          }
	    }
	   }
	   
	   // Fill final arrays
	   xCoordinate = new double[npoints];
       yCoordinate = new double[npoints];
       roughness = new double[npoints];
       for (int p = 0; p < npoints; p++) {
    	 xCoordinate[p] = xArray[p];
    	 yCoordinate[p] = yArray[p];
    	 roughness[p] = rArray[p];
       }
   }
   
   
   /**
    * Location ids must match exactly, while parameter ids match ignoring case, and when several
    * series match one name the last one wins. The four fields are cleared first so that series
    * from a previous profile are never reused. The result is true only when all four were found.
    */
   private boolean determineTimeSeries(String location, TimeSeriesArrays arrays)
   {
	  waveHeight = null;
	  wavePeriod = null;
	  waveAngle = null;
	  waterLevel = null;
    	 
	  for (int i = 0; i < arrays.size(); i++) {
		TimeSeriesArray tm = arrays.get(i);
		TimeSeriesHeader header = tm.getHeader();
        String parameterName = header.getParameterId();
	    String locationName = header.getLocationId();
	   
            
	    if (location.equals(locationName)) {
          if (parameterName.equalsIgnoreCase("waveHeight")) {
        	waveHeight = tm;
          }
          if (parameterName.equalsIgnoreCase("wavePeriod")) {
          	wavePeriod = tm;
          }
          if (parameterName.equalsIgnoreCase("waveAngle")) {
          	waveAngle = tm;
          }
          if (parameterName.equalsIgnoreCase("waterLevel")) {
          	waterLevel = tm;
          }
       }
	}
	  
	return(waveHeight != null && wavePeriod != null && waveAngle != null && waterLevel != null);
   }
}
