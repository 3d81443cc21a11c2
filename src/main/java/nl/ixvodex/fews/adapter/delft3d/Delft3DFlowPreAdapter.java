/*
 * Prepares the input for a Delft3D-FLOW run. getSubstitutions reads the reference date from the
 * template .mdf and collects the map-stack placeholders from it into mapFiles. It then turns each
 * $(FLOW_TIMESERIES...) line of the attribute files into a table whose times are minutes since
 * that date. prepareOtherFiles then writes one field file per map stack and copies the state
 * files. It relies on refTime and mapFiles from an earlier getSubstitutions call. Failures are
 * reported through Delft3DUtils.setErrorMessage instead of being thrown, so each step continues
 * with what it could gather.
 */
package nl.ixvodex.fews.adapter.delft3d;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

import nl.ixvodex.fews.pi.PiMapStackUtils;
import nl.ixvodex.fews.pi.PiMapStacksReader;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class Delft3DFlowPreAdapter extends Delft3DModulePreAdapter {

    /**
     * Milliseconds per minute, kept as a double so millisecond differences divide into fractional
     * minutes: 5,400,000 ms / 60,000 = 90.0.
     */
    final double MINUTE = 1000.0 * 60.0;

    /**
     * Set by getRefTime during getSubstitutions. It holds the parsed ITDATE plus
     * Delft3DUtils.getTimeOffset(), and the field-file writers and fromAttributeFile read it
     * later.
     */
    private long refTime;
    /**
     * Text found after the colon of each FLOW_MAPSTACK placeholder, possibly "name,extra". It
     * stays null when the template has none, in which case updateFieldFiles writes nothing.
     */
    private String[] mapFiles;
	/**
	 * Passed back into getInstance on every getRefTime call, together with the configured time
	 * zone and Locale.US.
	 */
	private FastDateFormat dateFormat = null;

    public Delft3DFlowPreAdapter(final Delft3DAdapterConfiguration cfg) {
        config = cfg;
    }

    @Override
    public String[] getInputFiles() {
        String[] files = null;
        // The list starts as null, and each addElem call gives back the list with one more
        // template name: ten run-id based names plus counplnef.inp.
        files = Delft3DUtils.addElem(files, config.getRunId() + ".mdf");
        files = Delft3DUtils.addElem(files, config.getRunId() + ".bcc");
        files = Delft3DUtils.addElem(files, config.getRunId() + ".bct");
        files = Delft3DUtils.addElem(files, config.getRunId() + ".dis");
        files = Delft3DUtils.addElem(files, config.getRunId() + ".bcb");
        files = Delft3DUtils.addElem(files, config.getRunId() + ".bcr");
        files = Delft3DUtils.addElem(files, config.getRunId() + ".bc0");
        files = Delft3DUtils.addElem(files, config.getRunId() + ".eva");
        files = Delft3DUtils.addElem(files, config.getRunId() + ".tem");
        files = Delft3DUtils.addElem(files, config.getRunId() + ".wnd");
        files = Delft3DUtils.addElem(files, "counplnef.inp");
        return files;
    }

    @Override
    public String[] getSubstitutions(final Period period, TimeSeriesArrays arrays) {
        String[] substitutions = null;

        // Get the reference date/time
        File tplFile = new File(config.getModelDir(), config.getRunId() + ".mdf");
        // Must run before the time strings and fromTimeSeriesFiles below, because both read
        // refTime.
        refTime = getRefTime(tplFile);

        // Restart interval is the length of the run in minutes; start and stop times are
        // expressed relative to the reference time.
        double interval = (period.getEndTime() - period.getStartTime()) / MINUTE;
        String startTime = Delft3DUtils.flowTime(refTime, period.getStartTime());
        String stopTime = Delft3DUtils.flowTime(refTime, period.getEndTime());
        String coupStartTime = Delft3DUtils.coupTime(refTime, period.getStartTime());
        String coupStopTime = Delft3DUtils.coupTime(refTime, period.getEndTime());

        // A two-day period gives 172,800,000 / 60,000, so the text "2880.0".
        String restartInterval = Double.toString(interval);

        substitutions = Delft3DUtils.addSub(substitutions, "FLOW_TIME_START", startTime);
        substitutions = Delft3DUtils.addSub(substitutions, "FLOW_TIME_STOP", stopTime);
        substitutions = Delft3DUtils.addSub(substitutions, "FLOW_TIME_RST", restartInterval);
        substitutions = Delft3DUtils.addSub(substitutions, "COUP_TIME_START", coupStartTime);
        substitutions = Delft3DUtils.addSub(substitutions, "COUP_TIME_STOP", coupStopTime);
        // Besides adding substitutions, this refills mapFiles, which prepareOtherFiles later turns
        // into field files.
        substitutions = addMapstacks(substitutions, tplFile);
        substitutions = fromTimeSeriesFiles(substitutions, period, arrays);
        return substitutions;
    }

    @Override
    public void prepareOtherFiles(final Period period, TimeSeriesArrays arrays, File[] stateFiles) {
        // Without a prior getSubstitutions call mapFiles is null and no field file is written.
        updateFieldFiles();
        copyStateFiles(stateFiles);
    }

    private String[] fromTimeSeriesFiles(
            String[] substitutions, final Period period, final TimeSeriesArrays arrays) {
        // The six boundary and discharge files get a "records-in-table" count line before their
        // rows, while .eva, .tem and .wnd do not. A file that does not exist is skipped.
        substitutions = fromAttributeFile(substitutions, ".bcc", "FLOW_TIMESERIES", period, arrays, true);
        substitutions = fromAttributeFile(substitutions, ".bct", "FLOW_TIMESERIES", period, arrays, true);
        substitutions = fromAttributeFile(substitutions, ".dis", "FLOW_TIMESERIES", period, arrays, true);
        substitutions = fromAttributeFile(substitutions, ".bcb", "FLOW_TIMESERIES", period, arrays, true);
        substitutions = fromAttributeFile(substitutions, ".bcr", "FLOW_TIMESERIES", period, arrays, true);
        substitutions = fromAttributeFile(substitutions, ".bc0", "FLOW_TIMESERIES", period, arrays, true);
        substitutions = fromAttributeFile(substitutions, ".eva", "FLOW_TIMESERIES", period, arrays, false);
        substitutions = fromAttributeFile(substitutions, ".tem", "FLOW_TIMESERIES", period, arrays, false);
        substitutions = fromAttributeFile(substitutions, ".wnd", "FLOW_TIMESERIES", period, arrays, false);
        return substitutions;
    }

    /**
     * Scans every template line that contains "$(FLOW_MAPSTACK" (ignoring case) and takes the text
     * between the first ':' and the first ')' on that line. For "$(FLOW_MAPSTACK: wind,m/s)" this
     * gives nameVarFull "wind,m/s" and nameVar "wind". The key added is "$(FLOW_MAPSTACK:
     * *wind,m/s *)" and its value is "#wind.dat#", the name of the file updateFieldFiles will
     * write.
     */
    private String[] addMapstacks(String[] substitutions, File tplFile)
	{
        BufferedReader reader;
        String nameVar;
        String nameVarFull;
        int k;

        // Reset so that a repeated call does not keep the stacks of the previous template.
        mapFiles = null;
        try {
            reader = new BufferedReader(new FileReader(tplFile));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().toUpperCase().indexOf("$(FLOW_MAPSTACK") >= 0) {
                        nameVarFull = line.substring(line.indexOf(":") + 1, line.indexOf(")")).trim();
                        nameVar = nameVarFull;
                        k = nameVarFull.indexOf(",");
                        if (k >= 0) nameVar = nameVarFull.substring(0, k);
                        substitutions = Delft3DUtils.addSub(substitutions, "$(FLOW_MAPSTACK: *" + nameVarFull + " *)", "#" + nameVar + ".dat#");
                        mapFiles = Delft3DUtils.addElem(mapFiles, nameVarFull);
                    }
                }
            } catch (IOException e) {
                Delft3DUtils.setErrorMessage("Error reading template MDF file:" + ExceptionUtils.getMessage(e));
            } finally {
                if (reader != null) reader.close();
            }
        } catch (IOException e) {
            // Reached when the template cannot be opened or closed. Whatever substitutions were
            // gathered so far are still returned.
            Delft3DUtils.setErrorMessage("Error reading template MDF file:" + ExceptionUtils.getMessage(e));
        }


        return substitutions;
    }

    /**
     * Looks for modelDir/runId + extension. For each line whose trimmed, upper-cased text starts
     * with "$(" + keyword, the whole untrimmed line becomes the key and the generated table
     * becomes its value. Lines and substitutions are collected in file order.
     */
    private String[] fromAttributeFile(String[] substitutions,
                                       final String extension,
                                       final String keyword,
                                       final Period period,
                                       final TimeSeriesArrays arrays,
                                       boolean addNumberRecords)
    {
        BufferedReader reader;
        File attributeFile = new File(config.getModelDir() + "/" + config.getRunId() + extension);
        if (attributeFile.exists()) {
            try {
                reader = new BufferedReader(new FileReader(config.getModelDir() + "/" + config.getRunId() + extension));
                try {
                    String line;
                        while ((line = reader.readLine()) != null) {
                            if (line.trim().toUpperCase().startsWith("$(" + keyword)) {
                                // When the named series cannot be found, filledInTimeSeries
                                // returns null and sets error, and that null is still added as the
                                // value.
                                substitutions = Delft3DUtils.addSub(substitutions, line, filledInTimeSeries(line, period, refTime, arrays, addNumberRecords));
                            }
                        }
                } catch (IOException e) {
                    Delft3DUtils.setErrorMessage("Error reading template file for timeseries:" + ExceptionUtils.getMessage(e));
                } finally {
                    reader.close();
                }
            } catch (IOException e) {
                Delft3DUtils.setErrorMessage("Error reading template file for timeseries:" + ExceptionUtils.getMessage(e));
            }
        }
        return substitutions;
    }

    /**
     * Builds one text row per time of the first series. Each row holds minutes since refTime
     * followed by the value of every named series at the same index. Each array must therefore
     * hold at least tms[0].size() values.
     */
    public String filledInTimeSeries(final String keyline,
                                     final Period period,
                                     final long refTime,
                                     final TimeSeriesArrays arrays,
                                     boolean addNumberRecords) {
        TimeSeriesArray[] tms;
        String data;
        String series = null;

        // Cleared first so a failure from an earlier line does not carry over to this one.
        error = false;
        errorMessage = null;

        tms = Delft3DUtils.getTimeSeriesByName(keyline, arrays);

        if (tms == null) {
                    error = true;
                    errorMessage = Delft3DUtils.getErrorMessage();
                    return null;
        }

        // For example "records-in-table 25" when the first series has 25 times.
        if (addNumberRecords) series = Delft3DUtils.addLine(series, "records-in-table " + Integer.toString(tms[0].size()));

        long timeOffset = Delft3DUtils.getTimeOffset();
        for (int tm = 0; tm < tms[0].size(); tm++) {
            long time = tms[0].getTime(tm);
            // getRefTime already added the same offset to refTime, so when getTimeOffset returns
            // the same value both times, the offset cancels. A sample three hours after ITDATE
            // with values 1.5 and 2.0 then gives "180.0 1.5 2.0".
            data = Double.toString((double) (time + timeOffset - refTime) / MINUTE);
            for (int idx = 0; idx < tms.length; idx++) {
                data += " " + Float.toString(tms[idx].getValue(tm));
            }
            series = Delft3DUtils.addLine(series, data);
        }

        return series;
    }


    private void updateFieldFiles() {
        if (mapFiles != null) {
            if (config.getAuxiliaryGridFile() == null) {
                Delft3DUtils.setErrorMessage("Name of the auxiliary grid file required - check the configuration");
                return;
            }
            for (int i = 0; i < mapFiles.length; i++) {
                if (config.getFieldFileFormat() != null && !"old".equalsIgnoreCase(config.getFieldFileFormat())) {
                    writeFieldFileNewFormat(mapFiles[i]);
                } else {
                    writeFieldFileOldFormat(mapFiles[i]);
                }
            }
        }
    }

	/**
	 * Reads the first line that starts with ITDATE and takes the text between its first and second
	 * '#'. For "Itdate = #2000-01-01#" that is "2000-01-01", parsed as midnight in the configured
	 * time zone. If the file is missing or has no such line, the default below is used, and a date
	 * that fails to parse gives 0.
	 */
	private long getRefTime(File tplFile)
	{
		dateFormat = FastDateFormat.getInstance("yyyy-MM-dd", config.getDefaultTimeZone(), Locale.US, dateFormat);

	    String itdate = "2000-01-01";

		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(tplFile));
			try
			{
				String line;
				while((line = reader.readLine()) != null)
					if(line.trim().toUpperCase().startsWith("ITDATE"))
					{
						// A line without '#' throws here, and the catch below keeps the default
						// date.
						String parts[] = line.split("#", 0);
						itdate = parts[1];
						break;
					}
			}
            catch(Exception e) {}
			finally
			{
				reader.close();
			}
		}
        catch(IOException e) {}

        long refMillis = 0;
        try
        {
            refMillis = dateFormat.parseToMillis(itdate);
        }
        catch (Exception e)
        {
            refMillis = 0;
        }

		// The offset is folded in here and subtracted again wherever times are measured from
		// refTime.
		return refMillis + Delft3DUtils.getTimeOffset();
	}

    /**
     * Reads the first line starting with "DT " and multiplies the value after '=' by 60,
     * truncating the result: "Dt = 1.5" gives 90. It returns 0 if no such line exists or the value
     * cannot be parsed.
     */
    private long getTimeStep(File tplFile)
    {
        long timeStep = 0;
        String itdate = "2000-01-01";

        try
        {
            BufferedReader reader = new BufferedReader(new FileReader(tplFile));
            try
            {
                String line;
                while((line = reader.readLine()) != null)
                    if(line.trim().toUpperCase().startsWith("DT "))
                    {
                        String parts[] = line.split("=", 0);
                        timeStep = (long)(60.0 * Double.parseDouble(parts[1].trim()));
                        break;
                    }
            }
            catch(Exception e) {}
            finally
            {
                reader.close();
            }
        }
        catch(IOException e) {}

        return timeStep;
    }

    private void writeFieldFileOldFormat(String parameterInfo) {
        String parameter = parameterInfo;
        String[] pieces;
        String extraLine = null;
        int k = parameter.indexOf(',');
        if (k > 0) {
            parameter = parameter.substring(0, k);
            pieces = parameterInfo.split("\\\"");
            if (pieces.length > 1) extraLine = pieces[1];
        }
        File output;

        // Get the mapstacks
        long times[];
        String fname;
        try {
            PiMapStacksReader mpfile = new PiMapStacksReader(new File(config.getMapInputDir(), "map_" + parameter + ".xml"));
            try {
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

        final double HOUR = 1000.0*60.0*60.0;

        FastDateFormat dateFormat = null;
        // Used only for the readable timestamp in each TIME comment, shown in the configured time
        // zone.
        dateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", config.getDefaultTimeZone(), Locale.US, dateFormat);
        Date dateBuffer = new Date(0);
        // Write the mapstacks in one file
        output = new File(config.getWorkDir(), parameter + ".dat");
        BufferedWriter writer = null;
        try {
            try {
                writer = new BufferedWriter(new FileWriter(output));
                if(extraLine != null) {
                    writer.write("/*" + extraLine + "\n");
                }
                writer.write("/* gridfile = " + config.getAuxiliaryGridFile());
                writer.newLine();
                writer.write("/* firstrow = nmax");
                writer.newLine();
                writer.write("/* lastrow = 1");
                writer.newLine();
                writer.write("/* firstcol = 1");
                writer.newLine();
                writer.write("/* lastcol = mmax");
                writer.newLine();
                writer.write("NODATA_value  -999.0");
                writer.newLine();
                long timeOffset = Delft3DUtils.getTimeOffset();
                for (int i = 0; i < times.length; i++) {
                    // The pattern is expanded with the step index and the total count to name this
                    // step's map file.
                    File mapFile = new File(config.getMapInputDir(), PiMapStackUtils.replacePattern(fname, i, times.length));
                    BufferedReader reader = new BufferedReader(new FileReader(mapFile));
                    char[] contents = new char[(int)mapFile.length()];
                    reader.read(contents);
                    reader.close();
                    String line = Double.toString((double) (times[i] + timeOffset - refTime) / HOUR);
                    dateBuffer.setTime(times[i]);
                    writer.write("/* TIME (HRS) " + line + " (" + dateFormat.format(dateBuffer) + ")");
                    writer.newLine();
                    // The first six lines of each map file are its header. Only the grid values
                    // after them are copied below the TIME line.
                    int begin = endOfHeader(contents);
                    int length = contents.length - begin;
                    writer.write(contents, begin, length);
                }
            } catch (IOException e) {
                // An error on one step stops the remaining steps. The file keeps what was written
                // before it.
                Delft3DUtils.setErrorMessage("Error opening/writing file (" + output.getPath() + "): " + ExceptionUtils.getMessage(e));
            }
        } finally {
            try {
                if(writer != null) writer.close();
            }
            catch(IOException e) {}
        }
    }

    /**
     * parameterInfo such as "wind_u,m/s" gives quantity "wind_u" and unit "m/s", taking everything
     * after the first comma. Every TIME line refers to the same reference string.
     */
    private void writeFieldFileNewFormat(String parameterInfo) {
        String parameter = parameterInfo;
        String unit = null;
        File output;

        int k = parameter.indexOf(',');
        if (k > 0) {
            parameter = parameter.substring(0, k);
            unit = parameterInfo.substring(k+1);
        }

        // Get the mapstacks
        long times[];
        String fname;
        try {
            PiMapStacksReader mpfile = new PiMapStacksReader(new File(config.getMapInputDir(), "map_" + parameter + ".xml"));
            try {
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

        final double HOUR = 1000.0*60.0*60.0;

        // Reference time as written in the TIME lines
        FastDateFormat dateFormat = null;
        dateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss Z", config.getDefaultTimeZone(), Locale.US, dateFormat);
        Date dateBuffer = new Date(0);
        // Subtracting the offset recovers the parsed ITDATE instant. If the zone is printed as
        // "+0100", replaceFirst turns it into "+01:00".
        String sinceRefTime = dateFormat.format(refTime - Delft3DUtils.getTimeOffset()).replaceFirst("00$", ":00");
        // Write the mapstacks in one file for all time steps
        output = new File(config.getWorkDir(), parameter + ".dat");
        BufferedWriter writer = null;
        try {
            try {
                writer = new BufferedWriter(new FileWriter(output));
                writer.write("FileVersion         =    1.02");
                writer.newLine();
                writer.write("FileType            =    meteo_on_curvilinear_grid");
                writer.newLine();
                writer.write("NODATA_value        =    -999.0");
                writer.newLine();
                writer.write("grid_file           =    " + config.getAuxiliaryGridFile());
                writer.newLine();
                writer.write("first_data_value    =    grid_llcorner");
                writer.newLine();
                writer.write("data_row            =    grid_row");
                writer.newLine();
                writer.write("n_quantity          =    1");
                writer.newLine();
                writer.write("quantity1           =    " + parameter);
                writer.newLine();
                writer.write("unit1               =    " + unit);
                writer.newLine();
                writer.write("### END OF HEADER");
                writer.newLine();
                long timeOffset = Delft3DUtils.getTimeOffset();
                for (int i = 0; i < times.length; i++) {
                    File mapFile = new File(config.getMapInputDir(), PiMapStackUtils.replacePattern(fname, i, times.length));
                    BufferedReader reader = new BufferedReader(new FileReader(mapFile));
                    char[] contents = new char[(int)mapFile.length()];
                    reader.read(contents);
                    reader.close();
                    String line = Double.toString((double) (times[i] + timeOffset - refTime) / HOUR);
                    dateBuffer.setTime(timeOffset + refTime);
                    // For example "TIME = 6.0 hours since <ITDATE> +01:00" for a map six hours
                    // after the reference.
                    writer.write("TIME             =     " + line + " hours since " + sinceRefTime);
                    writer.newLine();
                    int begin = endOfHeader(contents);
                    int length = contents.length - begin;
                    writer.write(contents, begin, length);
                }
            } catch (IOException e) {
                Delft3DUtils.setErrorMessage("Error opening/writing file (" + output.getPath() + "): " + ExceptionUtils.getMessage(e));
            }
        } finally {
            try {
                if(writer != null) writer.close();
            }
            catch(IOException e) {}
        }

    }

    /**
     * Returns the index just past the sixth '\n', which is the first character of the seventh
     * line, or -1 when there are fewer than six newlines.
     */
    private int endOfHeader(char[] contents) {
        int count = 0;
        for (int i = 0; i < contents.length; i++) {
            if (contents[i] == '\n') count++;
            if (count == 6) return i + 1;
        }
        return -1;
    }

    /**
     * A single state file is copied to tri-rst.<id>.rst in the work directory, where id is the
     * initial-conditions id or else the run id. It is also copied to the first configured output
     * state file, and if the first copy fails the second is skipped. With several files, each is
     * copied to tri-rst.<its name without extension>.rst, and a failed copy does not stop the
     * rest.
     */
    private void copyStateFiles(File[] stateFiles) {
        File[] outfiles;
        if (stateFiles.length == 1) {
            String stateId = config.getInitialConditionsId();
            if (stateId == null) stateId = config.getRunId();
            File destFile = new File(config.getWorkDir(), "tri-rst." + stateId + ".rst");
            try {
                FileUtils.copy(stateFiles[0], destFile);
                outfiles = config.getOutputStateFiles();
                FileUtils.copy(stateFiles[0], outfiles[0]);
            } catch (IOException e) {
                Delft3DUtils.setErrorMessage("Error copying state file:" + ExceptionUtils.getMessage(e));
            }
        } else {
            outfiles = config.getOutputStateFiles();
            for (int i = 0; i < stateFiles.length; i++) {
                String stateId = FileUtils.getNameWithoutExt(stateFiles[i]);
                File destFile = new File(config.getWorkDir(), "tri-rst." + stateId + ".rst");
                try {
                    FileUtils.copy(stateFiles[i], destFile);
                } catch (IOException e) {
                    Delft3DUtils.setErrorMessage("Error copying state file:" + ExceptionUtils.getMessage(e));
                }
            }
        }
    }
}
