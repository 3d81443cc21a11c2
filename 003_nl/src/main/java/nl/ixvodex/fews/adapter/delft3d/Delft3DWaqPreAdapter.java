/*
 * Prepares the inputs of a water-quality model run from time series and gridded map data.
 * getSubstitutions scans the run's template for placeholder lines and builds replacement text for
 * each one: time series tables, spill locations, and binary-file references. While it scans, it
 * records the T0 reference time and the parameters named on map stack lines. prepareOtherFiles
 * relies on both, so it must be called after getSubstitutions. It turns each recorded parameter's
 * map stack into binary segment files and then copies in the initial state file.
 */
package nl.ixvodex.fews.adapter.delft3d;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import nl.ixvodex.fews.pi.EsriAsciiGridParser;
import nl.ixvodex.fews.pi.PiMapStackUtils;
import nl.ixvodex.fews.pi.PiMapStacksReader;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.io.LittleEndianDataInputStream;
import nl.ixvodex.util.io.LittleEndianDataOutputStream;
import nl.ixvodex.util.timeseries.CoverageUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public final class Delft3DWaqPreAdapter implements Delft3DModulePreAdapter {
	/**
	 * Parameter names taken from WAQ_MAPSTACK template lines, in template order. Only
	 * updateFieldFiles reads them, and only if getSubstitutions ran first.
	 */
	private String[] segmentFunction = null;
	/**
	 * Epoch milliseconds of the template's T0 line. It is the zero point for the seconds written
	 * in each map record.
	 */
	private long refTime;
    private int nCells;
    private int nLayers;
    private boolean useGmt = false;
    /**
     * Milliseconds subtracted from every written timestamp. It stays 0 unless -gmt was given.
     */
    private long offset = 0;
    /**
     * Buffers sized by getLgridMatrix and reused for every time step: the grid values in file
     * order, and the same values reordered by segment and layer.
     */
    private float[] values;
    private float[] reorderedValues;
    private Delft3DModuleAdapterConfiguration config;
    private String errorMessage = null;
    private boolean error = false;
    
    /**
     * Only the -gmt flag is recognised; any other argument is ignored.
     */
    public Delft3DWaqPreAdapter(
            Delft3DModuleAdapterConfiguration cfg,
            String [] args) {
    	this.config = cfg;
    	if (args.length != 0) {
    		for (String arg: args) {
    			if (arg.equals("-gmt")) {
    				this.useGmt = true;
    			}
    		}
    	}
    }

    public String[] getInputFiles() {
        String[] files = null;
        files = Delft3DUtils.addElem(files, config.getRunId() + ".inp");    //Template file
        files = Delft3DUtils.addElem(files, "*.loa");        //Load files
        return files;
    }
    /**
     * Error paths report through Delft3DUtils.setErrorMessage and still return the substitutions
     * built so far, so the caller gets a partial list rather than an exception.
     */
    private String[] getSubstitutions(
            Period period,
            TimeSeriesArrays arrays) {

        String[] substitutions = new String[0];

        if (useGmt) {
        	// The zone's offset is taken at the period start only. With a +1 hour zone, offset is
        	// 3,600,000 and every time written is shifted one hour earlier.
        	offset = config.getDefaultTimeZone().getOffset(period.getStartTime());
        }
        substitutions = Delft3DUtils.addSub(substitutions, "WAQ_TIME_START", Delft3DUtils.waqDateTime(config.getDefaultTimeZone().getDisplayName(), period.getStartTime(), offset));
        substitutions = Delft3DUtils.addSub(substitutions, "WAQ_TIME_STOP",  Delft3DUtils.waqDateTime(config.getDefaultTimeZone().getDisplayName(), period.getEndTime(), offset));

        BufferedReader reader;
        try {
	        // The template named <runId>.inp is read from the model directory. Each matching line
	        // becomes a key whose replacement is generated here.
	        reader = new BufferedReader(new FileReader(new File(config.getModelDir(), config.getRunId() + ".inp")));
	        try {
	        	String line;
	            while ((line = reader.readLine()) != null) {
	                // Named series lines carry a colon after the keyword. filledInTimeSeries uses
	                // that colon to pick lookup by name.
	                if (line.trim().toUpperCase().startsWith("$(WAQ_TIMESERIES:")) {
	                   	String series = filledInTimeSeries(config.getDefaultTimeZone().getDisplayName(), line, period, arrays, false);
	                   	substitutions = Delft3DUtils.addSub(substitutions, line, series);
	                }
	                // The exact token with its closing parenthesis has no colon, so it is handled
	                // by the first-non-zero lookup, and NaN values are written as 0.0.
	                if (line.trim().toUpperCase().startsWith("$(WAQ_TIMESERIES_FIRST_NONZERO)")) {
	                   	String series = filledInTimeSeries(config.getDefaultTimeZone().getDisplayName(), line, period, arrays, true);
	                   	substitutions = Delft3DUtils.addSub(substitutions, line, series);
	                }
	                if (line.trim().toUpperCase().startsWith("$(WAQ_WASTE_LOAD_FIRST_NONZERO)")) {
	                   	String locationInformation = formattedWasteLoadLocation(line, arrays);
	                   	substitutions = Delft3DUtils.addSub(substitutions, line, locationInformation);
	                }
	                // Each map stack line also records its parameter in segmentFunction as a side
	                // effect.
	                if(line.trim().toUpperCase().startsWith("$(WAQ_MAPSTACK:")) {
	                	String sgfFile = filledInSgfFileName(line);
	                	substitutions = Delft3DUtils.addSub(substitutions, line, sgfFile);
	                }
	                // Comparison is case-insensitive, but the substring below works on the raw
	                // line. So the quote must be the first character, and five characters ("'T0:
	                // ") are skipped before the date.
	                if (line.trim().toUpperCase().trim().startsWith("\'T0:")) {
	                	DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
	                	dateFormat.setTimeZone(TimeZone.getTimeZone(config.getDefaultTimeZone().getDisplayName()));
	                	// SimpleDateFormat.parse reads only the leading date and ignores the rest
	                	// of the line, such as a trailing scu note.
	                	Date refDate = dateFormat.parse(line.substring(5));
	                	refTime = refDate.getTime();
	                }
	            }
	        } catch (IOException e) {
	        	Delft3DUtils.setErrorMessage("Error reading template input file:" + ExceptionUtils.getMessage(e));
	        	return substitutions;
	        } catch (ParseException e) {
	        	Delft3DUtils.setErrorMessage("Error reading template input file (reference time - T0):" + ExceptionUtils.getMessage(e));
	        	return substitutions;
            } finally {
	        	// An IOException from close is caught by the outer handler and reported as an open
	        	// error.
	        	reader.close();
        	}
        } catch (IOException e) {
        	Delft3DUtils.setErrorMessage("Error opening template input to file:" + ExceptionUtils.getMessage(e));
        	return substitutions;
        }
        return substitutions;
    }
    
    public String[] getSubstitutions(
            String[] inputFiles,
            Period period,
            TimeSeriesArrays arrays) {
        return getSubstitutions(period, arrays);
    }
    /**
     * Builds one line per time step: a timestamp, then one value per matched series. All matched
     * series are indexed by the first series' step count and times.
     */
    private String filledInTimeSeries(String timezone, String keyline, Period period, TimeSeriesArrays arrays, boolean removeNans) {
       	String series = null;
       	error = false;
        errorMessage = null;
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
        Date dateBuffer = new Date(0);

       	TimeSeriesArray[] tms = null;
       	
       	// A colon in the key line selects series by name; otherwise the first non-zero series is
       	// looked up.
       	if (keyline.indexOf(":") >= 0) {
       		tms = Delft3DUtils.getTimeSeriesByName(keyline, arrays);
       	} else {
       		tms = Delft3DUtils.getFirstNonZeroTimeSeries(keyline, arrays);
       	}
       	// With nothing found, a single zero row at the period start keeps the table non-empty.
       	if (tms == null) {
       		dateBuffer.setTime(period.getStartTime() - offset);
       		String data = dateFormat.format(dateBuffer) + " 0.0 ; No non-zero timeseries found!"; 
            series = Delft3DUtils.addLine(series, data);
       	} else {
       		for (int tm = 0; tm < tms[0].size(); tm++) {
       			dateBuffer.setTime(tms[0].getTime(tm) - offset);
       			String data = dateFormat.format(dateBuffer);
       			for (int idx = 0; idx < tms.length; idx++) {
       				// NaN is replaced only in first-non-zero mode; in named mode it is written as
       				// Float.toString gives it.
       				if (removeNans && Float.isNaN(tms[idx].getValue(tm))) {
       					data += " 0.0" + " ; was NaN";
       				} else {
       					data += " " + Float.toString(tms[idx].getValue(tm));
       				}
       			}
       			series = Delft3DUtils.addLine(series, data);
       		}
       	}
       	return series;
    }
    /**
     * The location id of the first non-zero series is used as the segment number. With no series,
     * segment 1 is used.
     */
    private String formattedWasteLoadLocation(String keyline, TimeSeriesArrays arrays) {
       	TimeSeriesArray[] tms = Delft3DUtils.getFirstNonZeroTimeSeries(keyline, arrays);
       	if (tms == null) {
       		return "1 \'SPILL\' \'SPILL\' \'SPILL\'";
       	} else {
       		TimeSeriesHeader header = tms[0].getHeader();
       		try {
       			int segment = Integer.parseInt(header.getLocationId());
       			return segment + " \'SPILL\' \'SPILL\' \'SPILL\'";
       		} catch (Exception e) {
       			this.errorMessage = Delft3DUtils.addLine(this.errorMessage, "Bad segment number - " + header.getLocationId());
       			this.error = true;
       			Delft3DUtils.setErrorMessage("Bad segment number - " + header.getLocationId());
       			// A non-numeric location id yields "??" in the output and sets both the error flag
       			// and the shared error message.
       			return "?? \'SPILL\' \'SPILL\' \'SPILL\'";
       		}
       	}
    }
    /**
     * Map conversion runs before the state copy. Both depend on state left by getSubstitutions and
     * on configuration.
     */
    public void prepareOtherFiles(Period period, TimeSeriesArrays arrays, File[] stateFiles) throws InterruptedException 
    {
        updateFieldFiles(period);
        copyStateFiles(stateFiles);
    }

    private String filledInSgfFileName(String line) {
    	// The keyword must be followed by a colon and at least one space. For "$(WAQ_MAPSTACK:
    	// salt)", parts[1] is "salt)" and the parameter becomes "salt".
    	String[] parts = line.split(": +");
    	String parameter = parts[1].substring(0, parts[1].indexOf(")")).trim();
    	segmentFunction = Delft3DUtils.addElem(segmentFunction, parameter);
        File sgfFile = new File(config.getWorkDir(), parameter + ".bin");
        return "BINARY_FILE \'" + sgfFile.getPath().replaceAll("\\\\", "\\\\\\\\") + "\'";
    }
    private void updateFieldFiles(Period period) throws InterruptedException {
        // Nothing is converted unless the template had map stack lines, and conversion stops early
        // without an auxiliary grid file name.
        if (segmentFunction != null) {
            if (config.getAuxiliaryGridFile() == null ) {
	        	Delft3DUtils.setErrorMessage("Name of the auxiliary grid file required - check the configuration");
	        	return;
            }
            for (int i = 0; i < this.segmentFunction.length; i++) {
            	convertMapStackToSgfFile(this.segmentFunction[i], period);
            }
        }
    }
    private void convertMapStackToSgfFile(String parameter, Period period) throws InterruptedException {
    	long[] times;
    	String fname;
    	try {
        PiMapStacksReader mpfile = new PiMapStacksReader(new File(config.getMapInputDir(), "map_" + parameter + ".xml"));
        try {
        	// Only the first stack entry is read; its times and file name pattern drive the loop
        	// below.
        	mpfile.next();
        	times = mpfile.getTimes();
        	fname = mpfile.getFileName();
        } finally {
			mpfile.close();
		}
    	} catch (IOException e) {
    		Delft3DUtils.setErrorMessage("Could not read description of mapstacks for " + parameter + ": " + ExceptionUtils.getMessage(e));
    		return;
    	}
    	int[] matrix;
		try {
	    	// The grid file is read again for every parameter; this also resizes the shared value
	    	// buffers.
	    	matrix = getLgridMatrix(new File(config.getWorkDir(), config.getAuxiliaryGridFile()));
 		} catch (IOException e) {
    		Delft3DUtils.setErrorMessage("Could not read lgrid file: " + config.getAuxiliaryGridFile() + ": " + ExceptionUtils.getMessage(e));
    		return;
    	}
        File output = new File(config.getWorkDir(), parameter + ".bin");
        File mapOut = new File(config.getWorkDir(), parameter + ".map");
        try {
	     	LittleEndianDataOutputStream sgfFile = new LittleEndianDataOutputStream(FileUtils.newBufferedOutputStream(output));
	      	try {
	      		LittleEndianDataOutputStream mapFile = new LittleEndianDataOutputStream(FileUtils.newBufferedOutputStream(mapOut));
	      		try {
	      			writeHeaderMapFile(config.getDefaultTimeZone().getDisplayName(), mapFile, parameter);
	      			
	      	        try {
	      		    	for (int i = 0; i < times.length; i++) {
	      		    		// The file name pattern is expanded per time index to find that step's
	      		    		// ASCII grid file.
	      		    		File arcFile = new File(config.getMapInputDir(), PiMapStackUtils.replacePattern(fname, i, times.length));  
	      		            writeData(sgfFile, mapFile, times[i], matrix, arcFile);
	      		    	}
	      	        } catch (IOException e) {
	      	        	Delft3DUtils.setErrorMessage("Error opening/writing file (" + output.getPath() + "): " + ExceptionUtils.getMessage(e));
	      	        }
	      	    } finally {
					try {
						mapFile.close();
					} catch (IOException e) {
						Delft3DUtils.setErrorMessage("Error writing file (" + mapOut.getPath() + "): " + ExceptionUtils.getMessage(e));
					}
				}
	        } finally {
				try {
					sgfFile.close();
				} catch (IOException e) {
					Delft3DUtils.setErrorMessage("Error writing file (" + output.getPath() + "): " + ExceptionUtils.getMessage(e));
				}
			}
        } catch (IOException e) {
        	Delft3DUtils.setErrorMessage("Could not read segment function file: " + output.getAbsolutePath() + ": " + ExceptionUtils.getMessage(e));
        	return;
        }
    }
    /**
     * The header is seven little-endian ints: columns, rows, cells per layer, layers, then three
     * unused values. After it comes one int per grid cell, giving that cell's segment number.
     */
    private int[] getLgridMatrix(File file) throws IOException {
		try (LittleEndianDataInputStream dataInput = new LittleEndianDataInputStream(FileUtils.newInputStream(file))) {
			int nCols = dataInput.readInt();
			int nRows = dataInput.readInt();
			nCells = dataInput.readInt();
			nLayers = dataInput.readInt();
			// values holds one grid in file order; reorderedValues holds one value per segment
			// across all layers.
			this.values = new float[nCols * nRows];
			this.reorderedValues = new float[nCells * nLayers];
					
			// skip the remaining header values
			for (int i = 0; i < 3; i++) {
				dataInput.readInt();
			}
			// Each grid cell's entry is a 1-based segment number, or 0 or less for cells that map
			// to no segment.
			int[] matrix =  new int[nCols * nRows];
			for (int i = 0; i < nCols * nRows; i++) {
				matrix[i] = dataInput.readInt();
			}
			return matrix;
		}
    }
    /**
     * The header holds three 40-character title blocks and a 40-character T0 line. After those
     * come the value 1, the total segment count and a substance name padded or cut to 20
     * characters.
     */
    private void writeHeaderMapFile(String timezone, LittleEndianDataOutputStream mapFile, String parameter) throws IOException {
    	String substanceName;
    	String title = "1234567890123456789012345678901234567890";
    	// Quoted text is literal, so the output is "T0: " (4 characters), the date (19) and "
    	// (scu=       1s)" (17): 40 characters, with no quote marks.
    	DateFormat dateFormat = new SimpleDateFormat("\'T0: \'yyyy.MM.dd HH:mm:ss\'" + "  (scu=       1s)" + "\'");
    	dateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
    	for (int i = 0; i < 3; i++) {
    		mapFile.writeBytes(title);
    	}
    	
    	mapFile.writeBytes(dateFormat.format(new Date(refTime)));
		mapFile.writeInt(1);       
		mapFile.writeInt(nCells * nLayers);   
		// For example, a 4-character parameter is padded with 16 spaces; one of 25 characters
		// keeps its first 20.
		if (parameter.length() > 20) {
			substanceName = parameter.substring(0, 20);
		} else {
			substanceName = parameter;
			for (int i = parameter.length(); i < 20; i++) {
    			substanceName = substanceName.concat(" ");
    		}
		}
		mapFile.writeBytes(substanceName);
    }
    /**
     * Each record is an int of seconds since T0 followed by nCells*nLayers floats. The same record
     * goes to both streams.
     */
    private void writeData(LittleEndianDataOutputStream outFile, LittleEndianDataOutputStream mapFile, long time, int[] matrix, File arcFile) throws IOException, InterruptedException {
        // The grid is parsed as an ESRI ASCII grid with the British 1936 datum, then copied into
        // the values buffer.
        Coverage coverage = CoverageUtils.read(arcFile, new EsriAsciiGridParser(), GeoDatum.ORDINANCE_SURVEY_GREAT_BRITAIN_1936);
        
        coverage.read(this.values);
        
        // The same grid value is placed in every layer; the local offset is the layer's first
        // index.
        for (int j = 0; j < nLayers; j++) {
        	int offset = j * nCells;
	        for (int i = 0; i < matrix.length; i++) {
	        	if (matrix[i] > 0) {
	        		// Segment numbers are 1-based. With nCells 100, layer 1 and segment 5, the
	        		// value lands at index 104. Entries that no cell maps to keep their previous
	        		// contents.
	        		this.reorderedValues[matrix[i] + offset - 1] = values[i];
	        	}
	        }
        }
        
        // Here offset is the time-zone field, not the layer index. A time 3,600,000 ms after T0
        // with zero offset gives 3600.
        outFile.writeInt((int)((time - refTime - offset) / 1000));
        for (int i = 0; i < nLayers * nCells; i++) {
        	outFile.writeFloat(reorderedValues[i]);
        }
        mapFile.writeInt((int)((time - refTime - offset) / 1000));
        for (int i = 0; i < nLayers * nCells; i++) {
        	mapFile.writeFloat(reorderedValues[i]);
        }
    }
    /**
     * Only the first state file is used; a null array means no initial state is copied.
     */
    private void  copyStateFiles(File[] stateFiles) {
        if (stateFiles == null) return;
        
        String initialConditionsId = config.getInitialConditionsId();
        if (initialConditionsId == null) initialConditionsId = config.getRunId();
        File destFile;
        // The destination is <id>_res.map or <id>.ini in the work directory, depending on
        // configuration. The id falls back to the run id.
        if (config.getUseWaqMapFilesForInitialConditions()) {
        	destFile = new File(config.getWorkDir(), initialConditionsId + "_res.map");
        } else {
        	destFile = new File(config.getWorkDir(), initialConditionsId + ".ini");
        }
        try {
            FileUtils.copy(stateFiles[0], destFile);
            
            // And copy back to output state file
            File[] outfiles = config.getOutputStateFiles();
            // The state file is also copied to the first output state file, unless it is that same
            // file.
            if (!stateFiles[0].equals(outfiles[0])) {
                FileUtils.copy(stateFiles[0], outfiles[0]);
            }
        } catch (IOException e) {

            Delft3DUtils.setErrorMessage("Error copying state file: " + ExceptionUtils.getMessage(e));
        }
    }
}
