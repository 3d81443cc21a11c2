package nl.ixvodex.fews.adapter.delft3d;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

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

public class Delft3DWaqPreAdapter extends Delft3DModulePreAdapter
{
	// array of names of SOBEK 'segment function'
	private String[] segmentFunction = null;
	// reference time
	private long refTime;
    // number of cells in lgrid file
    private int nCells;
    // number of layers in lgrid file
    private int nLayers;		
    // auxiliary arrays
    private float[] values;		
    private float[] reorderedValues;

    /**
	 * Create a new instance of Delft3DWaqPreAdapter with the given configuration.
	 *
	 * @param cfg configuration object
	 */
	public Delft3DWaqPreAdapter(Delft3DAdapterConfiguration cfg) {
		config = cfg;
	}

	/**
	 * Returns an array of the input files that are used to find the location of
	 * the parameters to set.
	 *
	 * @return an array of (relative) filenames.
	 */
    @Override
    public String[] getInputFiles() 
    {
        String[] files = null;
        // Only the run's .inp template is scanned for keys.
        files = Delft3DUtils.addElem(files,config.getRunId()+".inp");

		return files;
	}

    /**
	 * Returns an array of the substitutions that need to be made in the input files.
	 *
	 * @param period the time period the model has to run
	 * @param arrays the complete set of time series for all parameters of interest
	 * @return an array of the substitutions
	 */
	@Override
	public String[] getSubstitutions(Period period, TimeSeriesArrays arrays)
    {
		String[] substitutions = null;
        
        // start and stop time of the period in the WAQ date/time format
		substitutions = Delft3DUtils.addSub(substitutions,"WAQ_TIME_START",Delft3DUtils.waqDateTime(period.getStartTime()));
		substitutions = Delft3DUtils.addSub(substitutions,"WAQ_TIME_STOP",Delft3DUtils.waqDateTime(period.getEndTime()));

		// read the template input file.
        BufferedReader reader = null;
        try
        {
            // The template is read from the model directory, while generated files go to the work
            // directory.
            reader = new BufferedReader(new FileReader(new File(config.getModelDir(),config.getRunId()+".inp")));
            String line;
            try 
            {
                while ((line = reader.readLine())!= null)
                {
                    // The whole template line is the substitution key, so it is replaced by the
                    // generated block.
                    if (line.trim().toUpperCase().startsWith("$(WAQ_TIMESERIES:"))
                    {
                        String series = filledInTimeSeries(line, period, arrays);
                        substitutions = Delft3DUtils.addSub(substitutions,line,series);
                    }
                    if (line.trim().toUpperCase().startsWith("$(WAQ_MAPSTACK:"))
                    {
                        String sgfFile = filledInSgfFileName(line);
                        substitutions = Delft3DUtils.addSub(substitutions,line,sgfFile);
                    }
                    // determine reference time already here
                    if (line.trim().toUpperCase().trim().startsWith("'T0:"))
                    {
                        DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
                        // substring(5) skips the five characters "'T0: " on the trimmed line, so the
                        // key may be indented. parse ignores any text after the
                        // seconds.
                        Date refDate     = dateFormat.parse(line.trim().substring(5));
                        // refTime is only set here. The .map header and every record time written
                        // later are relative to it, so this scan must have run before
                        // prepareOtherFiles.
                        refTime      = refDate.getTime();
                    }
                }

            } catch (IOException e){
                // Errors are recorded, not thrown, and the substitutions gathered so far are still
                // returned.
                Delft3DUtils.setErrorMessage("Error reading template input file:"+ExceptionUtils.getMessage(e));
            } catch (ParseException e){
                Delft3DUtils.setErrorMessage("Error reading template input file (reference time - T0):"+ExceptionUtils.getMessage(e));
            } finally {
                if (reader != null) reader.close();
            }
        } catch (IOException e){
            Delft3DUtils.setErrorMessage("Error opening template input to file:"+ExceptionUtils.getMessage(e));
        }

		return substitutions;
	}

    private String filledInTimeSeries(String keyline, Period period, TimeSeriesArrays arrays)
    {
        String           series    = null;
        // The inherited error state is reset on every call.
        error     = false;
        errorMessage = null;
        // initialize time handling stuff
        DateFormat      dateFormat = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss");
        Date            dateBuffer = new Date(0);
        // get the timeseries from the array based on the name
        TimeSeriesArray[] tms = Delft3DUtils.getTimeSeriesByName(keyline,arrays);
        if (tms == null)
        {
            error = true;
            errorMessage = Delft3DUtils.getErrorMessage();
            return null;
        }
        // the time offset is requested but not applied to the time axis
        Delft3DUtils.getTimeOffset();
        // The time axis comes from the first series only. Every other series is indexed with the
        // same step, so it needs at least as many steps. Each row is the time followed by one
        // value per series.
        for (int tm=0;tm < tms[0].size();tm++)
        {
            dateBuffer.setTime(tms[0].getTime(tm));
            String data = dateFormat.format(dateBuffer);            
            for (int idx=0;idx<tms.length;idx++)
            {
                data = data+" "+Float.toString(tms[idx].getValue(tm));
            }
            series = Delft3DUtils.addLine(series, data);
        }
        return series;
    }

    /**
	 * Prepares model for simulation by writing necessary other files.
	 *
	 * @param period   the time period the model has to run.
	 * @param arrays   the complete set of time series for all parameters.
	 * @param stateFiles the state files to copy
	 */
	@Override
	public void prepareOtherFiles(Period period, TimeSeriesArrays arrays, File[] stateFiles)
    {
        // create .bin and .map for mapseries
        updateFieldFiles(period);
        // copy the initial state file to .ini
        copyStateFiles(stateFiles);
	}

    private String filledInSgfFileName(String line)
    {
        String[] parts = line.split(": +");
        // The split needs at least one space after the colon, or parts[1] does not exist. For
        // example, "$(WAQ_MAPSTACK: temp)" gives "temp".
        String parameter = parts[1].substring(0,parts[1].indexOf(")")).trim();
        // segmentFunction is filled only here. If no WAQ_MAPSTACK line was seen, updateFieldFiles
        // converts nothing. A repeated line adds the parameter twice, so it is converted twice.
        segmentFunction = Delft3DUtils.addElem(segmentFunction, parameter);
        File sgfFile = new File(config.getWorkDir(),parameter+".bin");
        // Each backslash in the path is doubled, so C:\w\a.bin becomes C:\\w\\a.bin.
        return "BINARY_FILE '"+sgfFile.getPath().replaceAll("\\\\","\\\\\\\\")+"'";
    }

    /**
	 * Update field files from the PI Mapstack-files.
	 *
	 * @param period   the time period the model has to run.
	 */
    private void updateFieldFiles(Period period)
    {
        // all files already known from segment function substitution
        if (segmentFunction != null)
        {
            if (config.getAuxiliaryGridFile() != null)
            {
                // convert mapstack-timeseries into .sgf-file (DELWAQ binary-format)
                for (int i=0;i<segmentFunction.length;i++)
                {
                    // A failure for one parameter is recorded and the loop continues with the
                    // next.
                    convertMapStackToSgfFile(segmentFunction[i],period);
                }
            }
            else
            {
                // Without the lgrid file no parameter can be reordered, so nothing is converted.
                Delft3DUtils.setErrorMessage("Name of the auxiliary grid file required - check the configuration");
            }
        }
    }

    /**
	 * Write a single parameter map stack (a PI Mapstack file) to the SOBEK .ARC format.
	 *
	 * @param parameter the parameter name (generic PI name)
	 * @param period    the time period the model has to run.
 	 */
    private void writeArcToDelwaqInput(String parameter, Period period)
    {
        // definition of times/files/topology
        long[]          times;
        String          fname;
        // get mapstack for parameter 'parameter'.
        try
        {
            PiMapStacksReader mpfile = new PiMapStacksReader(new File(config.getMapInputDir(),"map_" + parameter + ".xml"));
            try
            {
                mpfile.next();
                times   = mpfile.getTimes();
                fname   = mpfile.getFileName();
            }
            finally
            {
                mpfile.close();
            }
        }
        catch (IOException e)
        {
            Delft3DUtils.setErrorMessage("Could not read description of mapstacks for "+parameter+": "+ExceptionUtils.getMessage(e));
            return;
        }
        // write arc-file
        File output = new File(config.getWorkDir(),parameter+".arc");
        BufferedWriter writer = null;
        try
        {
            long timeStep = 1L;
            // The step is in seconds, taken from the first two map times; a single map gives 1.
            // For example, maps 3600000 ms apart give 3600.
            if (times.length > 1) timeStep = (times[1]-times[0]) / 1000L;
            writer = new BufferedWriter(new FileWriter(output));
            writer.write("" + (period.getStartTime()-refTime)/1000L + "    *** Start time");
            writer.newLine();
            writer.write("" + timeStep + "    *** Time step");
            writer.newLine();
            // The extra time is ten steps; with a 3600 s step that is 36000.
            writer.write("" + 10L*timeStep + "    *** Extra time for last record");
            writer.newLine();
            File lgaFile = new File(config.getWorkDir(),config.getAuxiliaryGridFile());
            File sgfFile = new File(config.getWorkDir(),parameter+".bin");
            File mapFile = new File(config.getWorkDir(),parameter+".map");
            // name of lga(!)-file
            writer.write("'"+lgaFile.getPath()+"'");
            writer.newLine();
            // name of sgf(!)-file
            writer.write("'"+sgfFile.getPath()+"'");
            writer.newLine();
            // name of map-file
            writer.write("'"+mapFile.getPath()+"'");
            writer.newLine();
            // line for scaling
            writer.write("' '    *** No specific scaling required");
            writer.newLine();
            // line for moving average
            writer.write("1      *** Window for moving average");
            writer.newLine();
            // list of adjusted .arc-files
            for (int i=0;i<times.length;i++)
            {
                File arcFile = new File(config.getMapInputDir(),PiMapStackUtils.replacePattern(fname,i,times.length));
                writer.write("'"+arcFile.getPath()+"'");
                writer.newLine();
            }
        } catch (IOException e){
            Delft3DUtils.setErrorMessage("Error opening/writing file (" + output.getPath() + "): " + ExceptionUtils.getMessage(e));
        } finally {
            try { if (writer != null) writer.close(); } catch (IOException e) { }
        }
    }
	/**
	 * Convert a single parameter map stack (a PI Mapstack file) to the SOBEK .SGF format.
	 *
	 * @param parameter the parameter name (generic PI name)
	 * @param period    the time period the model has to run.
 	 */
    private void convertMapStackToSgfFile(String parameter, Period period)
    {
        // definition of times/files/topology
        long[]          times;
        String          fname;
        // get mapstack for parameter 'parameter'.
        try
        {
            PiMapStacksReader mpfile = new PiMapStacksReader(new File(config.getMapInputDir(),"map_" + parameter + ".xml"));
            try
            {
                // Only the first map stack in the XML file is used.
                mpfile.next();
                times   = mpfile.getTimes();
                fname   = mpfile.getFileName();
            }
            finally
            {
                mpfile.close();
            }
        }
        catch (IOException e)
        {
            Delft3DUtils.setErrorMessage("Could not read description of mapstacks for "+parameter+": "+ExceptionUtils.getMessage(e));
            return;
        }
        // get auxiliary lgrid as a matrix
        int[] matrix;
        try
        {
            // getLgridMatrix also sets nCells, nLayers and the values/reorderedValues buffers. It
            // must run before writeHeaderMapFile and writeData, which size their output from them.
            matrix = getLgridMatrix(new File(config.getWorkDir(),config.getAuxiliaryGridFile()));
        }
        catch (IOException e)
        {
            Delft3DUtils.setErrorMessage("Could not read lgrid file: "+config.getAuxiliaryGridFile()+": "+ExceptionUtils.getMessage(e));
            return;
        }
        // create and open output stream for binary SGF-file
        File output = new File(config.getWorkDir(), parameter + ".bin");
        File mapOut = new File(config.getWorkDir(), parameter + ".map");
        LittleEndianDataOutputStream sgfFile = null;
        LittleEndianDataOutputStream mapFile = null;
        try
        {
            sgfFile = new LittleEndianDataOutputStream(new FileOutputStream(output));
            mapFile = new LittleEndianDataOutputStream(new FileOutputStream(mapOut));
            // The header is written once, before any time record.
            writeHeaderMapFile(mapFile,parameter);
        } catch (IOException e){
            Delft3DUtils.setErrorMessage("Could not open segment function file: "+output.getAbsolutePath()+": "+ExceptionUtils.getMessage(e));
            try { if (sgfFile != null) sgfFile.close(); } catch (IOException ce) { }
            try { if (mapFile != null) mapFile.close(); } catch (IOException ce) { }
            return;
        }
        try
        {
            for (int i=0;i<times.length;i++)
            {
                // IMPORTANT NOTE! SGF output files itself also in bottom-up manner but per layer (!) top-down
                // NOTE: internal storage top-down
                File arcFile = new File(config.getMapInputDir(),PiMapStackUtils.replacePattern(fname,i,times.length));
                // One record is written per map, in stack order.
                writeData(sgfFile,mapFile,times[i],matrix,arcFile);
            }
        } catch (IOException e){
            Delft3DUtils.setErrorMessage("Error opening/writing file (" + output.getPath() + "): " + ExceptionUtils.getMessage(e));
        } finally {
            try { sgfFile.close(); } catch (IOException e) { }
            try { mapFile.close(); } catch (IOException e) { }
        }
    }

    /**
     * Utility method to read DELFT3D original lgridfile into matrix.
     *
     * @param file the file to read
     * @return the map grid as a matrix read from file
     * @throws IOException if the file cannot be read
     */
    private int[] getLgridMatrix(File file)
            throws IOException
    {
        LittleEndianDataInputStream dataInput = new LittleEndianDataInputStream(new FileInputStream(file));
        try
        {
        // The header holds seven ints: columns, rows, cells per layer and layers, then three that
        // are skipped.
        int nCols = dataInput.readInt();
        int nRows = dataInput.readInt();
        nCells   =  dataInput.readInt();
        nLayers   = dataInput.readInt();
        // The ARC grid read into values must have nCols*nRows cells in the same order as matrix.
        values   = new float[nCols*nRows];
        reorderedValues = new float[nCells*nLayers];
        // skip the remaining three header values
        for (int i=0; i<3;i++)
        {
            dataInput.readInt();
        }
        int[] matrix = new int[nCols*nRows];
        for (int i=0; i<nCols*nRows;i++)
        {
            matrix[i] = dataInput.readInt();
        }
        return matrix;
        }
        finally
        {
            dataInput.close();
        }
    }

    /**
     * Utility method to write header of binary outputfile.
     *
     * @param mapFile  reference to mapfile to output
     * @param parameter  the name of the parameter
     * @throws IOException if writing fails
     */
    private void writeHeaderMapFile(LittleEndianDataOutputStream mapFile, String parameter)
             throws IOException
    {
        String title = "1234567890123456789012345678901234567890";
        DateFormat dateFormat = new SimpleDateFormat("'T0: 'yyyy.MM.dd HH:mm:ss'  (scu=       1s)'");
        for (int i=0;i<3;i++) mapFile.writeBytes(title);
        // The title repeats three times at 40 bytes, and the formatted T0 line is also 40 bytes.
        // With the two ints and the 20-byte name, the header is 188 bytes.
        mapFile.writeBytes(dateFormat.format(new Date(refTime)));
        // write number of substances
        mapFile.writeInt(1);
        // write number of cells in lgrid (all layers)
        mapFile.writeInt(nCells*nLayers);
        // write name of segment function, padded or cut to 20 characters
        String substanceName;
        if (parameter.length()>20)
        {
            substanceName = parameter.substring(0,20);
        }
        else
        {
            substanceName = parameter;
            for (int i=parameter.length();i<20;i++) substanceName = substanceName.concat(" ");
        }
        mapFile.writeBytes(substanceName);
    }

    private void writeData(LittleEndianDataOutputStream outFile, LittleEndianDataOutputStream mapFile,
                             long time, int[] matrix, File arcFile)
             throws IOException
    {
        Coverage coverage = CoverageUtils.read(arcFile, new EsriAsciiGridParser(), GeoDatum.ORDINANCE_SURVEY_GREAT_BRITAIN_1936);
        coverage.read(values);
        // given the gridinfo (cells per layer) and the matrix from the auxiliary file,
        // convert the data in values to reordered (multiple layers) matrix.
        for (int j=0;j<nLayers;j++)
        {
            int offset = j*nCells;
            for (int i=0;i<matrix.length;i++)
            {
                if (matrix[i] > 0)
                {
                    // Lgrid entries are 1-based cell numbers and entries of 0 or less are skipped.
                    // Cell n of layer j lands at j*nCells + n - 1; for example, with nCells=100,
                    // cell 5 in layer 2 goes to index 204. The same 2D value is copied into every
                    // layer.
                    reorderedValues[matrix[i]+offset-1] = values[i];
                }
            }
        }
        // write time as seconds since the reference time
        outFile.writeInt((int)((time-refTime)/1000L));
        // write whole array to file
        for (int i=0;i<nLayers*nCells;i++)
        {
            outFile.writeFloat(reorderedValues[i]);
        }
        // The .map record matches the .bin record: 4 bytes of time, then 4*nCells*nLayers bytes of
        // floats.
        mapFile.writeInt((int)((time-refTime)/1000L));
        for (int i=0;i<nLayers*nCells;i++)
        {
            mapFile.writeFloat(reorderedValues[i]);
        }
    }

    private void copyStateFiles(File[] stateFiles)
    {
        String stateId = config.getInitialConditionsId();
        // Without an initial-conditions id, the run id names the .ini file.
        if (stateId == null) stateId = config.getRunId();
        File destFile = new File(config.getWorkDir(),stateId+".ini");
        try
        {
            // copy the state file to the .ini in workdir
            FileUtils.copy(stateFiles[0],destFile);
            File[] outfiles = config.getOutputStateFiles();
            // The same state is also copied to the first configured output state file.
            FileUtils.copy(stateFiles[0],outfiles[0]);
        } catch (IOException e){
            Delft3DUtils.setErrorMessage("Error copying state file: "+ExceptionUtils.getMessage(e));
        }
    }
}
