package nl.ixvodex.fews.adapter.delft3d;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.types.ModuleType;
import nl.ixvodex.fews.pi.PiStateDescriptor;
import nl.ixvodex.lib.ods.OdsStore;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

/**
 * All state is static and shared by every caller in the JVM. setError(false) and makeUnused reset
 * it at the start of a preprocessor run.
 */
public class Delft3DUtils {

    private static final double MINUTE = 60. * 1000.;
    private static final double SECOND = 1000.;
    
    /**
     * Formats in the JVM default time zone; timeOffset is not applied to it.
     */
    private static final DateFormat waqDateFormat = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss");
    
    private static String errorMessage = null;
    private static boolean error = false;
    
    /**
     * Null until makeUnused is called; reportUnused and getTimeSeriesByName need it set first.
     */
    private static Set<String> unusedSeries = null;

    private static long timeOffset = 0L;
    
    
    /**
     * Keys are "parameterId/locationId"; duplicate series collapse into one entry.
     */
    public static void makeUnused(TimeSeriesArrays arrays) {
        unusedSeries = new HashSet<String>();
        for (int j=0;j<arrays.size();j++) {
            TimeSeriesArray tm = arrays.get(j);
            TimeSeriesHeader header = tm.getHeader();
            String tmName = header.getParameterId()+"/"+header.getLocationId();
            unusedSeries.add(tmName);
        }
    }

    /**
     * Returns null when every series was used. Names follow HashSet order, not input order.
     */
    public static String reportUnused() {
    	String result = "Unused timeseries: ";
    	if (!unusedSeries.isEmpty()) {
    		for (String series : unusedSeries) {
    			result += " - " + series;
    		}
    		return result;
    	}
    	else {
    		return null;
    	}
    }
    
    /**
     * Add a key-value pair to a string array
     * 
     * @param array    existing array with key-value pairs
     * @param keyValue key which is added
     * @param value    value corresponding to the key
     * @return         resulting string array including new key-value pair
     */
    public static String[] addSub(String[] array, String keyValue, String value) {
    	
    	// An empty or blank key throws at charAt(0).
    	String key = keyValue.trim();
    	
    	String[] newArray = null;
        int idx = 0;
        if (array != null) {
            idx = array.length;
            newArray = new String[array.length+2];
        }
        else {
            newArray = new String[2];
        }
        
        for (int i=0;i<idx;i++) {
            newArray[i] = array[i];
        }
        
        if (key.charAt(0)=='$') {
        	// Escapes the dollar sign and parentheses so the key matches literally, e.g.
        	// "$(START)" becomes \$\(START\). No other regex characters are escaped.
        	newArray[idx] = "\\" + key.replaceAll("([()])","\\\\$1");
        }
        else {
        	// A bare key is wrapped, so "START" gives the same pattern as "$(START)".
        	newArray[idx] = "\\$\\(" + key + "\\)";
        }
        	
        // Used as a replaceAll replacement, so '$' and '\' in the value act as group references
        // and escapes.
        newArray[idx+1] = value;
        return newArray;
    }
 
    /**
     * Add a single element to a string array
     * 
     * @param array    existing array
     * @param elem     element which is added
     * @return         resulting string array including new element
     */
    public static String[] addElem(String[] array, String elem) {
        // A null array is treated as empty; the result is always a new array one element longer.
        String[] newArray = null;
        int idx = 0;
        if (array != null) {
            idx = array.length;
            newArray = new String[array.length+1];
        }
        else {
            newArray = new String[1];
        }
        
        for (int i=0;i<idx;i++) {
            newArray[i] = array[i];
        }
        newArray[idx] = elem;
        return newArray;
    }
 
    /**
     * A null current yields just the line, with no leading newline.
     */
    public static String addLine(String current, String line) {
    	if (current != null) {
    		return current + "\n" + line;
    	}
    	else {
    		return line;
    	}
    }
  
    /**
     * Add a single element to a file array
     * 
     * @param array    existing array
     * @param file     file which is added
     * @return         resulting file array including new file
     */
    public static File[] addFile(File[] array, File file) {
        File[] newArray = null;
        int idx = 0;
        if (array != null) {
            idx = array.length;
            newArray = new File[array.length+1];
        }
        else {
            newArray = new File[1];
        }
        
        for (int i=0;i<idx;i++) {
            newArray[i] = array[i];
        }
        newArray[idx] = file;
        return newArray;
    }
   
    /**
     * Apply all substitutions (key,value) to a template file to create the input file
     * @param template     file to copy to input file
     * @param output       location where the file should be saved
     * @param replaces     string array with all substitutions
     * @return             error message, or null on success
     */
    public static String substitute(File template, File output, String[] replaces) {
        // Pairs are applied in order, so later patterns see the output of earlier ones. replaces
        // must have even length, or the i+1 access throws. Returns an error text instead of
        // throwing.
        String contents = null;
        FileReader fileReader = null;
        
        try {
            fileReader = new FileReader(template);
            // read a file
            char[] buffer = new char[(int)template.length()];
            StringBuilder sb = new StringBuilder();
            int n;
            while ((n = fileReader.read(buffer)) > 0) {
                sb.append(buffer, 0, n);
            }
            contents = sb.toString();
        }    
        catch (FileNotFoundException f) {
            return "File not found: " + template.getPath();
        }
        catch (IOException e) {
            return "Error reading file (" + template.getPath() + "): " + ExceptionUtils.getMessage(e);
        }
        finally {
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
            } catch (IOException e) {
            }
        }
        
        // update the file
        for (int i=0;i<replaces.length;i+=2) {
            // A pair with a null pattern or value is skipped.
            if ((replaces[i]!=null) && (replaces[i+1]!=null)) {
                contents = contents.replaceAll(replaces[i], replaces[i+1]);
            }
        }
        
        // write the output file
        FileWriter writer = null;
        try {
            writer = new FileWriter(output);
            writer.write(contents);
            writer.close();
        }
        catch (IOException e) {
            return "Error opening/writing file (" + output.getPath() + "): " + ExceptionUtils.getMessage(e);
        }
        finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
            }
        }
        return null;
    }
    
    /**
     * Convert a time to minutes since a reference time (e.g. 2010-02-02 12 00 00)
     * @param refTime   reference time
     * @param time      time to be converted to minutes
     * @return          see above
     */
    public static String flowTime(long refTime, long time) {
        // Minutes as a double, with timeOffset added to time. E.g. time - refTime = 5400000 ms and
        // offset 3600000 gives "150.0".
        return Double.toString((time + timeOffset - refTime) / MINUTE);
    }

    /**
     * Convert a time to seconds since a reference time (e.g. 2010-02-02 12 00 00)
     * @param refTime   reference time
     * @param time      time to be converted to seconds
     * @return          see above
     */
    public static String coupTime(long refTime, long time) {
        // Whole seconds, truncated toward zero: 90500 ms gives "90".
        return Long.toString((time + timeOffset - refTime) / 1000);
    }

    /**
     * Convert a time to a string yyyy/MM/dd-HH:mm:ss
     * @param time      time to be converted
     * @return          see above
     */
    public static String waqDateTime(long time) {
        Date dateBuffer = new java.util.Date(time);
        return waqDateFormat.format(dateBuffer);
    }

    /**
     * Convert a time to days, hours, minutes and seconds since a reference time (e.g. 2010-02-02 12 00 00)
     * @param refTime   reference time
     * @param time      time to be converted
     * @return          see above
     */
    public static String partDateTime(long refTime, long time) {
        final long LENGTH_OF_DAY = 24 * 60 * 60 * 1000;
        final long LENGTH_OF_HOUR = 60 * 60 * 1000;
        final long LENGTH_OF_MINUTE = 60 * 1000;
        final long LENGTH_OF_SECOND = 1000;

        // E.g. a delta of 90061000 ms gives "1 1 1 1" (days, hours, minutes, seconds). Negative
        // deltas give negative parts.
        long deltaTime = time + timeOffset - refTime;
        long days, hours, minutes, seconds;

        days = deltaTime / LENGTH_OF_DAY;
        hours = (deltaTime - (days * LENGTH_OF_DAY)) / LENGTH_OF_HOUR;
        minutes = (deltaTime - (days * LENGTH_OF_DAY) - (hours * LENGTH_OF_HOUR)) / LENGTH_OF_MINUTE;
        seconds = (deltaTime % LENGTH_OF_MINUTE) / LENGTH_OF_SECOND;

        String dateTime = days + " " + hours + " " + minutes + " " + seconds;
        return dateTime;
    }
    
    /**
     * Retrieve timeseries from PI timeseries array on the basis of a given search string
     * The search string should be made of parameterid and locationid separated by a slash.
     * Multiple parameter-location pairs can be separated by commas
     * 
     * @param keyline   key line including the search string after ':'
     * @param arrays    all PI timeseries as received by Delft3D Adapter
     * @return          array with a number of timeseries - EXISTS ONLY IF NO ERROR HAS OCCURRED
     */
    public static TimeSeriesArray[] getTimeSeriesByName(String keyline, TimeSeriesArrays arrays) {
    
        int posSplit = keyline.indexOf(':');
        // Takes the text between the first ':' and the last ')'. Without a ')' this throws. E.g.
        // "$(KEY: wl/a, wl/b)" gives "wl/a, wl/b".
        String line = keyline.substring(posSplit+1,keyline.lastIndexOf(")")).trim();

        // split line in names of timeseries/pumps etc.
        String[] names = line.split(", +",0);

        // initialize an array of timeseries with the appropriate name - if we have all of them we can continue
        TimeSeriesArray tms[] = new TimeSeriesArray[names.length];

        // look up each timeseries by name and mark it as used
        for (int i = 0; i < tms.length; i++) {
            for (int j = 0; j < arrays.size(); j++) {
                TimeSeriesArray tm = arrays.get(j);
                TimeSeriesHeader header = tm.getHeader();
                String tmName = header.getParameterId()+"/"+header.getLocationId();
                // Matching ignores case and the first match wins; the set entry is removed using
                // the header's own spelling.
                if (tmName.equalsIgnoreCase(names[i])) {
                    tms[i] = tm;
                    unusedSeries.remove(tmName);
                    break;
                }
            }
        }

        // The first series found sets the reference length that all others must match.
        int idx = -1;
        for (int i=0;i<tms.length;i++) {
            if (tms[i] == null) {
                errorMessage = addLine(errorMessage, "Can not find timeseries " + names[i] + " - please repair!");
                error = true;
            }
            else {
                if (idx == -1) {
                    idx = i;
                }
            }
        }
        
        if (idx != -1) {
            boolean errorInLine = false;
            int length = tms[idx].size();

            for (int i=1;i<tms.length;i++) {
                if (tms[i] != null && tms[i].size()!=length) {
                    errorMessage = addLine(errorMessage, "Timeseries " + names[i] + " should have " + length + " elements - please repair!");
                    error = true;
                    errorInLine = true;
                }
            }

            if (errorInLine) {
                errorMessage = addLine(errorMessage,"Line in input file: " + keyline);
            }
        }
        else {
            errorMessage = addLine(errorMessage,"(No valid timeseries found - line: " + keyline);
            error = true;
        }

        // Tests the shared flag, so an error from any earlier line in the run also makes this
        // return null.
        if (!error) {
        	return tms;
        }
        else {
        	return null;
        }
    }
    
    /**
     * Copies the template line by line. A line containing keyword becomes its first token after
     * the keyword plus ".dat", and that token is collected. E.g. "  MAPSTACK  rain x" gives
     * "rain.dat" and "rain". The keyword is treated as a regex. Returns null when no line matches.
     */
    public static String[] fillInMapStackFiles(File tplFile, File outFile, String keyword) {
    	
    	String[] parameters = null;
    	
    	try {
    		BufferedReader reader = new BufferedReader(new FileReader(tplFile));
    		BufferedWriter writer;
    		try {
    			writer = new BufferedWriter(new FileWriter(outFile));
    		} catch (IOException e) {
    			reader.close();
    			throw e;
    		}
			try {
				String line;
				while ((line = reader.readLine())!=null) {
					if (line.indexOf(keyword)>=0) {
						// The greedy ".*" means the last occurrence of keyword on a line is used.
						// If no token follows the keyword, the line stays unchanged and the whole
						// line is collected.
						String re = ".*" + keyword + "[ ]*([^ ]+).*";
						if (parameters==null) {
							parameters = new String[1];
						}
						else {
							String[] newParams = new String[parameters.length+1];
							for (int i=0;i<parameters.length;i++) {
								newParams[i] = parameters[i];
							}
							parameters = newParams;
						}
						parameters[parameters.length-1] = line.replaceAll(re,"$1");

						line = line.replaceAll(re,"$1.dat");
					}
					writer.write(line);
					// Output always uses "\n" line endings, whatever the template uses.
					writer.write("\n");
				}
			} catch (IOException e) {
				// Replaces any earlier message instead of appending as addLine does.
				setErrorMessage("Error updating input from template (" + outFile.getPath() + "): " + ExceptionUtils.getMessage(e));
			} finally {
				if (reader != null) {
					reader.close();
				}
				if (writer != null) {
					writer.close();
				}
			}
    	} catch (IOException e) {
    		setErrorMessage("Error updating input from template (" + outFile.getPath() + "): " + ExceptionUtils.getMessage(e));
    	}
    	return parameters;
    }
    
    public static String getErrorMessage() {
        return errorMessage;
    }

    public static void setErrorMessage(String msg) {
    	error = true;
    	errorMessage = msg;
    }
    
    public static void setError(boolean err) {
    	// Clearing the flag also drops the message; setting it keeps the message.
    	error = err;
    	if (!error) {
    		errorMessage = null;
    	}
    }
    
    public static void setTimeOffset(TimeZone timeZone) {
    	// The raw offset ignores daylight saving, e.g. UTC+1 always gives 3600000 ms.
    	timeOffset = timeZone.getRawOffset(); 
    }
    
    public static long getTimeOffset() {
    	return timeOffset; 
    }
    
    public static boolean okay() {
        return !error;
    }

	public static boolean containsIgnoreCase(String[] array, String item) {
		// A null array or a null element throws; a null item gives false.
		for (String s : array)
			if (s.equalsIgnoreCase(item)) {
				return true;
			}
		return false;
	}

	public static File[] readOutputStateFileLocations(PiStateDescriptor descriptor) throws Exception {
		File[] files = new File[descriptor.getLocationCount()];
		// One write location per descriptor location, in the same order.
		for (int i = 0; i < files.length; i++)
			files[i] = descriptor.getLocation(i).getWriteLocation();
		return files;
	}

	public static File[] getTimeSeriesModuleResultsFile(Delft3DModuleAdapterConfiguration configuration) throws IOException {

		String module = configuration.getModule();
		String runId = configuration.getRunId();
		// Module names are compared case-sensitively with ModuleType.toString(), and an unknown
		// module throws.
		if (module.equals(ModuleType.FLOW.toString())) {
			return new File[] {new File(configuration.getWorkDir() + "/trih-" + runId + ".dat")};
		} else if (module.equals(ModuleType.WAQ.toString())) {
			File[] files = new File[] {
				new File(configuration.getWorkDir() + "/" + runId + ".his"),
				new File(configuration.getWorkDir() + "/" + runId + ".bal")};
			// WAQ falls back from .his to .hda when .his is missing, and .bal is returned only
			// when it exists.
			if (!files[0].exists())
				files[0] = new File(configuration.getWorkDir() + "/" + runId + ".hda");
			if (!files[1].exists())
				return new File[] {files[0]};
			return files;
		} else if (module.equals(ModuleType.PART.toString())) {
			return new File[] {new File(configuration.getWorkDir() + "/" + runId + ".his")};
		} else if (module.equals(ModuleType.WAVE.toString())) {
			// WAVE has no point result file and returns null.
			return null;
		}
		throw new IOException("Input point time series file type is unknown for module: " + module);
	}


	public static File[] getMapStackModuleResultsFile(Delft3DModuleAdapterConfiguration configuration) throws IOException {

		String module = configuration.getModule();
		String runId = configuration.getRunId();
		if (module.equals(ModuleType.FLOW.toString())) {
			return new File[] {new File(configuration.getWorkDir() + "/trim-" + runId + ".dat")};
		} else if (module.equals(ModuleType.WAQ.toString())) {
			File[] files = new File[] {
				new File(configuration.getWorkDir() + "/" + runId + ".map")};
			// Falls back to .ada when .map is missing.
			if (!files[0].exists())
				files[0] = new File(configuration.getWorkDir() + "/" + runId + ".ada");
			return files;
		} else if (module.equals(ModuleType.PART.toString())) {
			// Both PART files are returned without checking that they exist.
			File[] files = new File[] {
				new File(configuration.getWorkDir() + "/" + runId + ".map"),
				new File(configuration.getWorkDir() + "/" + runId + ".plo")
			};
			return files;
		} else if (module.equals(ModuleType.WAVE.toString())) {
			return new File[] {new File(configuration.getWorkDir() + "/wavm-" + runId + ".dat")};
		}
		throw new IOException("Input map stack file type is unknown for module: " + module);
	}


	public static DefaultTimeSeriesHeader[] getAllTimeSeriesOutputHeaders(Delft3DModuleAdapterConfiguration configuration) throws Exception {
		File[] files = getTimeSeriesModuleResultsFile(configuration);
		if (files == null || files.length == 0)
			return null;
		int qualifierId = 1;
		Set<DefaultTimeSeriesHeader> allHeaders = new HashSet<DefaultTimeSeriesHeader>();
		for (File file1 : files) {
			OdsStore odsFile;
			try {
				odsFile = new OdsStore(file1);
			} catch (IOException e) {
				// One unreadable file discards the headers from all files and returns null.
				return null;
			}
			for (String parameterId : odsFile.getParameters())
				for (String locationId : odsFile.getLocations(parameterId)) {
					DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
					header.setLocationId(locationId);
					header.setParameterId(parameterId);
					// Every header gets qualifier "1".
					header.setQualifierIds(new String[]{String.valueOf(qualifierId)});
					allHeaders.add(header);
				}
		}
		// Built from a HashSet, so the array order is not defined.
		return allHeaders.toArray(new DefaultTimeSeriesHeader[allHeaders.size()]);
	}

	public static DefaultTimeSeriesHeader[] getAllMapOutputHeaders(Delft3DModuleAdapterConfiguration configuration) throws Exception {
		File[] files = getMapStackModuleResultsFile(configuration);
		if (files == null || files.length == 0)
			return null;
		int qualifierId = 1;
		String locationId = "unknown";
		Set<DefaultTimeSeriesHeader> allHeaders = new HashSet<DefaultTimeSeriesHeader>();
		for (File file1 : files) {
			OdsStore odsFile;
			try {
				odsFile = new OdsStore(file1);
			} catch (IOException e) {
				return null;
			}
			for (String parameterId : odsFile.getParameters()) {
				DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
				// All map headers share the location "unknown".
				header.setLocationId(locationId);
				header.setParameterId(parameterId);
				header.setQualifierIds(new String[] {String.valueOf(qualifierId)});
				allHeaders.add(header);
			}
		}
		return allHeaders.toArray(new DefaultTimeSeriesHeader[allHeaders.size()]);
	}
}
