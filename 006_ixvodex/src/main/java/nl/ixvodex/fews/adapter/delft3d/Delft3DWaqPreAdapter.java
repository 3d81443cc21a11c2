/*
 * Prepares the inputs of a Delft3D water-quality (WAQ) run before the model starts.
 * getSubstitutions reads the run's .inp template line by line and builds placeholder/replacement
 * pairs: start and stop times, time-series tables, a waste-load segment and binary file references
 * for map stacks. While doing so it records the template's T0 reference time and the names of the
 * map-stack variables. prepareOtherFiles then turns each recorded map stack into a .bin and a .map
 * segment-function file, using the lgrid cell numbering, and copies the first state file into
 * place. getSubstitutions must run first, because it fills the segmentFunction, refTime and offset
 * fields that the file conversion reads; getLgridMatrix likewise sets the grid sizes and buffers
 * that writeData uses.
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
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.fews.pi.EsriAsciiGridParser;
import nl.ixvodex.fews.pi.PiMapStackUtils;
import nl.ixvodex.fews.pi.PiMapStacksReader;
import nl.ixvodex.fews.system.data.config.region.geodatum.EpsgGeoToolsGeoDatums;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.LittleEndianDataInputStream;
import nl.ixvodex.util.io.LittleEndianDataOutputStream;
import nl.ixvodex.util.timeseries.CoverageUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import static nl.ixvodex.fews.adapter.delft3d.Delft3DUtils.addElem;
import static nl.ixvodex.fews.adapter.delft3d.Delft3DUtils.addLine;
import static nl.ixvodex.fews.adapter.delft3d.Delft3DUtils.addSub;
import static nl.ixvodex.fews.adapter.delft3d.Delft3DUtils.getFirstNonZeroTimeSeries;
import static nl.ixvodex.fews.adapter.delft3d.Delft3DUtils.getTimeSeriesByName;
import static nl.ixvodex.fews.adapter.delft3d.Delft3DUtils.setErrorMessage;
import static nl.ixvodex.fews.adapter.delft3d.Delft3DUtils.waqDateTime;
import static nl.ixvodex.util.Clasz.strings;
import static nl.ixvodex.util.ExceptionUtils.getMessage;
import static nl.ixvodex.util.FileUtils.newBufferedOutputStream;
import static nl.ixvodex.util.FileUtils.newInputStream;

/**
 * Keeps its state in instance fields between the substitution step and the file-preparation step,
 * so one instance serves one run.
 */
public final class Delft3DWaqPreAdapter implements Delft3DModulePreAdapter
{
    /**
     * Map-stack variable names taken from $(WAQ_MAPSTACK: lines; while it is null,
     * updateFieldFiles does nothing.
     */
    private String[] segmentFunction = null;
    /**
     * Epoch milliseconds parsed from the template's 'T0: line; output time stamps are written as
     * whole seconds after this moment.
     */
    private long refTime;
    /**
     * Cell and layer counts come from the lgrid header; every output record holds nCells * nLayers
     * floats.
     */
    private int nCells;
    private int nLayers;
    /**
     * Set only by a "-gmt" command-line argument.
     */
    private boolean useGmt = false;
    /**
     * Milliseconds subtracted from every written time; it stays 0 unless useGmt is set.
     */
    private long offset = 0;
    /**
     * Grid values in input order, sized mMax * nMax by getLgridMatrix and refilled for each time
     * step.
     */
    private float[] values;
    /**
     * Values rearranged into segment order, sized nCells * nLayers.
     */
    private float[] reorderedValues;
    private Delft3DModuleAdapterConfiguration config;
    /**
     * Reset at each filledInTimeSeries call and set when a waste-load location is not a number.
     */
    private String errorMessage = null;
    private boolean error = false;


    /**
     * Any argument other than "-gmt" is ignored.
     */
    public Delft3DWaqPreAdapter(Delft3DModuleAdapterConfiguration config, String[] args)
    {
        this.config = config;
        if (args.length != 0)
        {
            for (final String arg : args)
            {
                if (arg.equals("-gmt"))
                {
                    useGmt = true;
                }
            }
        }
    }

    @Override
    public String[] getInputFiles()
    {
        final String[] inputFiles = null;

        // Declares the run's .inp template and every .loa file as inputs, starting the array from
        // null.
        return addElem(addElem(inputFiles, config.getRunId() + ".inp"), "*.loa");
    }

    private String[] getSubstitutions(final Period period, final TimeSeriesArrays timeSeriesSet)
    {
        final String[] sub = strings.emptyArray();

        // The offset is the default zone's offset at the period start, so for a zone one hour
        // ahead it is 3600000 and written times move back one hour.
        if (useGmt)
            offset = config.getDefaultTimeZone().getOffset(period.getStartTime());

        String[] rvalue = addSub(sub, "WAQ_TIME_START", waqDateTime(config.getDefaultTimeZone().getDisplayName(), period.getStartTime(), offset));
        rvalue = addSub(rvalue, "WAQ_TIME_STOP", waqDateTime(config.getDefaultTimeZone().getDisplayName(), period.getEndTime(), offset));

        try
        {

            final BufferedReader inputStream = new BufferedReader(
                    new FileReader(
                            new File(config.getModelDir(), config.getRunId() + ".inp")));
            try
            {
                String line;

                // Each line is tested against every pattern in upper case, so matching ignores
                // case, and the whole original line becomes the key that is replaced.
                while ((line = inputStream.readLine()) != null)
                {
                    // Update list of substitutions when certain text is present.

                    if (line.trim().toUpperCase().startsWith("$(WAQ_TIMESERIES:"))
                    {
                        rvalue = addSub(rvalue, line, filledInTimeSeries(config.getDefaultTimeZone().getDisplayName(), line, period, timeSeriesSet, false));
                    }

                    if (line.trim().toUpperCase().startsWith("$(WAQ_TIMESERIES_FIRST_NONZERO)"))
                    {
                        rvalue = addSub(rvalue, line, filledInTimeSeries(config.getDefaultTimeZone().getDisplayName(), line, period, timeSeriesSet, true));
                    }

                    if (line.trim().toUpperCase().startsWith("$(WAQ_WASTE_LOAD_FIRST_NONZERO)"))
                    {
                        rvalue = addSub(rvalue, line, formattedWasteLoadLocation(line, timeSeriesSet));
                    }

                    if (line.trim().toUpperCase().startsWith("$(WAQ_MAPSTACK:"))
                    {
                        rvalue = addSub(rvalue, line, filledInSgfFileName(line));
                    }
                    
                    
                    // Read the reference time (T0) from the template; it is used when writing the map files
                    if ( line.trim().toUpperCase().trim().startsWith("'T0:")) 
                    {
                        // The parser's time zone is replaced with the configured default zone on
                        // the next line, so T0 is read as local model time.
                        FastDateFormat dateParser =  FastDateFormat.getInstance("yyyy.MM.dd HH:mm:ss",TimeZoneUtils.GMT,Locale.US,null);
                        dateParser.setTimeZone(TimeZone.getTimeZone(config.getDefaultTimeZone().getDisplayName()));
                        // substring(5) skips the five characters "'T0: " so that parsing starts at
                        // the date.
                        refTime = dateParser.parse(line.trim().substring(5)).getTime();
                    }


                }
            }
            catch (final IOException e)
            {
                // On a read or parse failure the pairs gathered so far are still returned.
                setErrorMessage("Error reading template input file:" + getMessage(e));
            }
            catch (final ParseException pe)
            {
                setErrorMessage("Error reading template input file (reference time - T0):" + getMessage(pe));
            }
            finally
            {
                inputStream.close();
            }

        }
        catch (final IOException e)
        {
            setErrorMessage("Error opening template input to file:" + getMessage(e));
        }
        return rvalue;
    }

    /**
     * The incoming substitutions are ignored; a fresh list is always built from the template.
     */
    @Override
    public String[] getSubstitutions(final String[] substitutions, final Period period, final TimeSeriesArrays timeSeriesSet)
    {
        return getSubstitutions(period, timeSeriesSet);
    }

    /**
     * Produces one text line per time step of the first series, as "yyyy/MM/dd-HH:mm:ss v1 v2
     * ...", with one value column per selected series.
     */
    private String filledInTimeSeries(final String TimeZoneId, String locationIds, final Period period, final TimeSeriesArrays timeSeriesSet, final boolean discardNaNs)
    {
        String weightList = null;

        error = false;
        errorMessage = null;
        final DateFormat df = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss");

        df.setTimeZone(TimeZone.getTimeZone(TimeZoneId));

        TimeSeriesArray[] data = null;

        // "$(WAQ_TIMESERIES:" lines carry a colon and name their series, while the FIRST_NONZERO
        // line has none and falls back to the first non-zero series.
        if (locationIds.indexOf(":") >= 0)
        {
            data = getTimeSeriesByName(locationIds, timeSeriesSet); // User has specified list of one or more
        }
        else
        {
            data = getFirstNonZeroTimeSeries(locationIds, timeSeriesSet);
        }

        if (data == null)
        {
            // With no data, a single zero row at the period start keeps the table well-formed.
            final Date d = new Date(period.getStartTime() - offset);

            weightList = addLine(weightList, df.format(d) + " 0.0" + " ; No non-zero timeseries found!");
        }
        else
        {
            // Time steps are taken from data[0] and the other series are read at the same index j,
            // so every selected series needs at least as many steps as the first.
            for (int j = 0; j < data[0].size(); j++)
            {
                final Date d = new Date(data[0].getTime(j) - offset);
                String line = df.format(d);

                for (int k = 0; k < data.length; k++)
                {
                    // NaN replacement is applied only for the FIRST_NONZERO variant; otherwise
                    // "NaN" is written as text.
                    if (discardNaNs && Float.isNaN(data[k].getValue(j)))
                    {
                        line = line + " 0.0 ; was NaN";
                    }
                    else
                    {
                        line = line + " " + Float.toString(data[k].getValue(j));
                    }
                }
                weightList = addLine(weightList, line);
            }
        }
        return weightList;
    }

    /**
     * Returns the waste-load line: the segment number, taken from the chosen series' location id,
     * followed by three 'SPILL' names; segment 1 is used when no series qualifies.
     */
    private String formattedWasteLoadLocation(final String locationIds, final TimeSeriesArrays timeSeriesSet)
    {
        final TimeSeriesArray[] data = getFirstNonZeroTimeSeries(locationIds, timeSeriesSet);

        if (data == null)
            return "1 'SPILL' 'SPILL' 'SPILL'";

        final TimeSeriesHeader header = data[0].getHeader();

        try
        {
            // For example, a location id of "37" gives "37 'SPILL' 'SPILL' 'SPILL'".
            final int locationIdAsInt = Integer.parseInt(header.getLocationId()); // location id should always be a number

            return locationIdAsInt + " 'SPILL' 'SPILL' 'SPILL'";
        }
        catch (final Exception e)
        {
            errorMessage = addLine(errorMessage, "Bad segment number - " + header.getLocationId());
            error = true;
            setErrorMessage("Bad segment number - " + header.getLocationId());

            return "?? 'SPILL' 'SPILL' 'SPILL'";
        }

    }

    /**
     * Segment-function files are written before the state files are copied.
     */
    @Override
    public void prepareOtherFiles(final Period period, final TimeSeriesArrays timeSeriesSet, final File[] stateFiles) throws InterruptedException
    {
        updateFieldFiles(period);
        copyStateFiles(stateFiles);
    }

    /**
     * For "$(WAQ_MAPSTACK: salinity)", splitting on a colon plus spaces gives "salinity)", the
     * name "salinity" is recorded, and the reference points to salinity.bin in the work directory.
     */
    private String filledInSgfFileName(final String wildCardString)
    {
        final String[] parts = wildCardString.split(": +");
        final String sgfFileName = parts[1].substring(0, parts[1].indexOf(")"));

        segmentFunction = addElem(segmentFunction, sgfFileName.trim());

        // The regular expression matches one backslash and the replacement writes two, so a
        // Windows path keeps its separators inside the quoted template text.
        return "BINARY_FILE '" + new File(config.getWorkDir(), sgfFileName.trim() + ".bin").getPath().replaceAll("\\\\", "\\\\\\\\") + "'";
    }

    /**
     * Converts each recorded map stack, provided an auxiliary lgrid file is configured.
     */
    private void updateFieldFiles(final Period period) throws InterruptedException
    {
        if (segmentFunction == null)
            return;

        if (config.getAuxiliaryGridFile() == null)
        {
            setErrorMessage("Name of the auxiliary grid file required - check the configuration");
            return;
        }

        for (int i = 0; i < segmentFunction.length; i++)
            convertMapStackToSgfFile(segmentFunction[i], period);
    }


    private void convertMapStackToSgfFile(final String varId, final Period period) throws InterruptedException
    {
        // First read mapstack file to get the time encoded in the description
        final long[] times;
        final String fileMask;

        try
        {
            final PiMapStacksReader mapStacksReader = new PiMapStacksReader(new File(config.getMapInputDir(), "map_" + varId + ".xml"));
            try
            {
                // Only the first map stack in the description file is used.
                mapStacksReader.next(); // assume each variable is here only once
                times = mapStacksReader.getTimes();
                fileMask = mapStacksReader.getFileName();
            }
            finally
            {
                mapStacksReader.close();
            }
        }
        catch (final IOException e)
        {
            setErrorMessage("Could not read description of mapstacks for " + varId + ": " + getMessage(e));
            return;
        }

        // Now get the lgrid information
        int[] matrix;

        try
        {
            // The lgrid file is read again for each variable, which also resets nCells, nLayers
            // and both value buffers.
            matrix = getLgridMatrix(new File(config.getWorkDir(), config.getAuxiliaryGridFile()));
        }
        catch (final IOException e)
        {
            setErrorMessage("Could not read lgrid file: " + config.getAuxiliaryGridFile() + ": " + getMessage(e));
            return;
        }

        // Now open the segment function file for writing
        final File workingDirectory = config.getWorkDir();
        final File fileBin = new File(workingDirectory, varId + ".bin");
        final File fileMap = new File(workingDirectory, varId + ".map");
        try
        {
            // The .bin and .map streams are closed in nested finally blocks, so each is closed
            // even if the other fails.
            final LittleEndianDataOutputStream outBin = new LittleEndianDataOutputStream(newBufferedOutputStream(fileBin));
            try
            {
                final LittleEndianDataOutputStream outMap = new LittleEndianDataOutputStream(newBufferedOutputStream(fileMap));
                try
                {
                    writeHeaderMapFile(config.getDefaultTimeZone().getDisplayName(), outMap, varId);
                    try
                    {
                        // For each timestep in the input mapseries read data and write
                        for (int i = 0; i < times.length; i++)
                        {
                            // Each grid file name is built from the mask, the step index and the
                            // step count.
                            final File file = new File(config.getMapInputDir(), PiMapStackUtils.replacePattern(fileMask, i, times.length));
                            writeData(outBin, outMap, times[i], matrix, file);
                        }
                    }
                    catch (final IOException e)
                    {
                        setErrorMessage("Error opening/writing file (" + fileBin.getPath() + "): " + getMessage(e));
                    }
                }
                finally
                {
                    try
                    {
                        outMap.close();
                    }
                    catch (final IOException ignore)
                    {
                    }
                }
            }
            finally
            {
                try
                {
                    outBin.close();
                }
                catch (final IOException ignore)
                {
                }
            }
        }
        catch (final IOException e)
        {
            setErrorMessage("Could not read segment function file: " + fileBin.getAbsolutePath() + ": " + getMessage(e));
        }
    }

    /**
     * Expects little-endian ints: mMax, nMax, nCells, nLayers, three values that are skipped, then
     * mMax * nMax cell numbers in grid order.
     */
    private int[] getLgridMatrix(final File lgridFile) throws IOException
    {
        final LittleEndianDataInputStream input = new LittleEndianDataInputStream(newInputStream(lgridFile));
        try
        {
            final int _mMax = input.readInt();
            final int _nMax = input.readInt();
            nCells = input.readInt();
            nLayers = input.readInt();
            values = new float[_mMax * _nMax];
            reorderedValues = new float[nCells * nLayers];

            for (int i = 0; i < 3; i++)
                input.readInt();

            final int[] matrix = new int[_mMax * _nMax];

            for (int i = 0; i < _mMax * _nMax; i++)
                matrix[i] = input.readInt();

            return matrix;
        }
        finally
        {
            input.close();
        }
    }

    /**
     * Writes the .map header: three 40-character filler lines, the T0 line taken from refTime, the
     * int 1, the value count nCells * nLayers, and the variable name fixed at 20 characters.
     */
    private void writeHeaderMapFile(final String TimeZoneId, final LittleEndianDataOutputStream out, final String varId) throws IOException
    {
//        <variable_short_name> [           >     51,       45,        1,        2]
//        [         145,         145,         145]
//        [         149,         149,         149]
//        [         0.2,         0.2,         0.2]
//        1234567890123456789012345678901234567890
//        1234567890123456789012345678901234567890
//        1234567890123456789012345678901234567890
//        'T0: 2004.08.22 00:00:00  (scu=       1s)'
//        <function_name> ]

        final FastDateFormat fdf =  FastDateFormat.getInstance("'T0: 'yyyy.MM.dd HH:mm:ss'  (scu=       1s)'",TimeZone.getTimeZone(TimeZoneId), Locale.US,null);

        final String dummyString = "1234567890123456789012345678901234567890";

        for (int i = 0; i < 3; i++)
            out.writeBytes(dummyString);

        // For the time
        out.writeBytes(fdf.format(refTime));
        out.writeInt(1);
        out.writeInt(nCells * nLayers);
        String newFunction;
        // Names longer than 20 characters are cut; shorter ones are padded with spaces, so
        // "salinity" (8 characters) gets 12 spaces.
        if (varId.length() > 20)
            newFunction = varId.substring(0, 20);
        else
        {
            newFunction = varId;
            for (int len = varId.length(); len < 20; len++)
                newFunction = newFunction.concat(" ");
        }
        out.writeBytes(newFunction);
    }

    private void writeData(final LittleEndianDataOutputStream outBin, final LittleEndianDataOutputStream outMap, final long time, final int[] matrix, final File fileMap) throws IOException, InterruptedException
    {
        // Reads the ESRI ASCII grid for this time step into values, in grid order.
        CoverageUtils.read(fileMap, new EsriAsciiGridParser(), EpsgGeoToolsGeoDatums.ORDINANCE_SURVEY_GREAT_BRITAIN_1936).read(values);
        final int mult = nCells;
        for (int layer = 0; layer < nLayers; layer++)
        {
            final int offset = layer * mult;
            // matrix holds 1-based segment numbers per grid cell, and cells with 0 or less are
            // skipped; with nCells 100, layer 1 and matrix[i] = 5, the value goes to index 104, so
            // each layer receives the same 2D field.
            for (int i = 0; i < matrix.length; i++)
            {
                if (matrix[i] > 0)
                    reorderedValues[matrix[i] + offset - 1] = values[i];
            }
        }

       
        // The local offset above is scoped to the loop, so this uses the time-zone offset field; a
        // time one hour after refTime with offset 0 is written as 3600.
        outBin.writeInt((int) ((time - refTime - offset) / 1000));
        for (int i = 0; i < nLayers * nCells; i++)
            outBin.writeFloat(reorderedValues[i]);

        // The .map file receives the same time stamp and values as the .bin file.
        outMap.writeInt((int) ((time - refTime - offset) / 1000));
        for (int i = 0; i < nLayers * nCells; i++)
            outMap.writeFloat(reorderedValues[i]);

    }

    /**
     * Copies only stateFiles[0], the initial condition, into the work directory.
     */
    private void copyStateFiles(final File[] stateFiles)
    {
        if (stateFiles == null)
        {
            return;
        }

        String stateFileId = config.getInitialConditionsId();

        if (stateFileId == null)
        {
            stateFileId = config.getRunId();
        }

        // If Used waq map files ext. is map else this is the initial condition file
        final File dataFile;

        // WAQ map results are read as initial conditions from <id>_res.map; otherwise the model
        // reads <id>.ini.
        if (config.getUseWaqMapFilesForInitialConditions())
        {
            dataFile = new File(config.getWorkDir(), stateFileId + "_res.map");
        }
        else
        {
            dataFile = new File(config.getWorkDir(), stateFileId + ".ini");
        }

        try
        {
            FileUtils.copy(stateFiles[0], dataFile);

            final File outputFiles[] = config.getOutputStateFiles();

            // The file is also copied to the first output state file unless it is already that
            // file.
            if (!stateFiles[0].equals(outputFiles[0]))
            {
                FileUtils.copy(stateFiles[0], outputFiles[0]);
            }
        }
        catch (final IOException e)
        {
            setErrorMessage("Error copying state file: " + getMessage(e));
        }
    }
}
