package nl.ixvodex.fews.adapter.ssarr;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.fews.pi.PiDiagnosticsLogAppender;
import nl.ixvodex.fews.pi.PiRunFileReader;
import nl.ixvodex.fews.pi.PiStateDescriptor;
import nl.ixvodex.fews.pi.PiTimeSeriesSerializer;
import nl.ixvodex.fews.pi.StateLocation;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContent;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads the SSARR report files named in the PI run file and writes their series as PI time series.
 * It also writes the initial conditions from inspect.out as newstate.xml and writes a state
 * descriptor.
 */
public class SsarrPostAdapter {
    private static final Logger log = LogManager.getLogger();
    private final PiRunFileReader piRunFile;
    private String[] parameters;
    private FastDateFormat dateFormat = null;

    // Series types for the different runs
    private final int SERIES_UPDATE = 1;
    private final int SERIES_FORECAST = 2;

    /**
     * args[0] must be the PI run file. The diagnostics appender is closed in finally, so the log
     * file is finished even when the run throws.
     */
    public static void main(String[] args) throws Exception {
        File piRunFile = new File(args[0]);
        if (!piRunFile.exists()) throw new Exception("Can not find pi run file specified as argument " + piRunFile);
        PiRunFileReader piRunFileReader = new PiRunFileReader(piRunFile);
        PiDiagnosticsLogAppender.start(piRunFileReader.getOutputDiagnosticFile(), piRunFileReader.getLogLevel());

        try {
            log.info("SsarrPostAdapter started");
            log.debug("Create SsarrPostAdapter instance");

            SsarrPostAdapter postAdapter = new SsarrPostAdapter(piRunFileReader);
            postAdapter.run();

            log.info("SsarrPostAdapter run finished without exception");
        } finally {
            PiDiagnosticsLogAppender.close();
        }
    }

    public SsarrPostAdapter(PiRunFileReader piRunFile) throws Exception {
        // Capture input variables
        this.piRunFile = piRunFile;
    }

    private void run() throws Exception {
        TimeSeriesArrays timeSeriesArrays = null;

        // Set the timezone for the ssarr-output
        TimeZone timeZone = piRunFile.getTimeZone();

        // Must be set before any report is parsed, because getMonthForSeries uses this format. The
        // leading space is part of the 9-character month field.
        monthFormat = FastDateFormat.getInstance(" MMM yyyy", timeZone, Locale.US, null);

        try {
            // Read and combine all the report files, up to 20
            for (int i = 1; i <= 20; i++) {
                // Report files come from properties reportfile1 to reportfile20. The first missing
                // or empty one ends the list, so any later numbers after a gap are ignored.
                String oneReport = piRunFile.getStringProperty("reportfile" + i, "");
                if (oneReport.equals("")) break;

                TimeSeriesArrays oneTimeSeries = getOutputTimeSeries(oneReport, timeZone);
                if (timeSeriesArrays == null)
                    timeSeriesArrays = oneTimeSeries;
                else
                    timeSeriesArrays.addAll(oneTimeSeries);
            }
            // Only the first configured output time series file is used.
            File outputTimeSeriesFile = piRunFile.getOutputTimeSeriesFiles().get(0);
            writePiTimeSeries(timeSeriesArrays, outputTimeSeriesFile, timeZone);

            // Write the initial conditions found in the inspection log as a new state file
            String path = piRunFile.getWorkDir().getPath() + "/inspect.out";
            if (new File(path).exists()) {
                // Get the Initial conditions from the inspection log
                timeSeriesArrays = getInitialConditions(path, timeZone);
                // The newstate.xml file is written next to the first output file, and only when at
                // least one initial-condition series was found.
                if (timeSeriesArrays.size() > 0)  // only if we have IC's, write the new file
                    writePiTimeSeries(timeSeriesArrays,
                            new File(piRunFile.getOutputTimeSeriesFiles().get(0).getParent(), "newstate.xml"), timeZone);
            }

            // Write the state definition files
            long runTime = piRunFile.getTime0().getTime();
            updateStateFile(runTime);
        } catch (Exception e) {
            // Rethrown so that main ends with the exception after logging it.
            log.error(e);
            throw e;
        } finally {
            log.info("Ssar adapter: done");
        }
    }

    private void writePiTimeSeries(TimeSeriesArrays timeSeries, File outputTimeSeriesFile, TimeZone timeZone) throws Exception {
        log.info("Writing resulting time series into PI-XML format - " + outputTimeSeriesFile.getPath());

        SimpleTimeSeriesContent content = new SimpleTimeSeriesContent(timeSeries);
        content.setOmitMissingValues(true);    // CRITICAL TO HAVE THIS VALUE TO STOP UNKNOWN VALUES FROM BEING WRITTEN OUT !!!
        content.setDefaultTimeZone(timeZone);
        FileUtils.write(outputTimeSeriesFile, content, new PiTimeSeriesSerializer());
    }

    private String stationHeader = "WATERSHED RESULTS - STATION";
    private String streamRouting = "STREAMFLOW ROUTING";

    // <<<< ****************** PROCESS THE SSARR REPORT FILE ************************************>>>>>>
    // Process the ssarr report log file.
    private TimeSeriesArrays getOutputTimeSeries(String outputReport, TimeZone timeZone) {
        // Tables of every station in this report collect into one set of arrays.
        TimeSeriesArrays timeSeriesArrays = new SimpleTimeSeriesContentHandler().getTimeSeriesArrays();
        LineReader reader = null;
        String station = null;
        try {
            reader = new LineReader(new File(outputReport), Charset.defaultCharset());
            // Read the ssarr report file, processing different data as encountered
            // Station and date, setup of time series and parsing of tables
            String str = reader.readLine();
            // A table parser returns the line that stopped it, which may be the next station
            // header or routing header. That line is examined again instead of being skipped,
            // which is why readNext exists.
            while (str != null) {
                boolean readNext = true;
                // The station stays set for all following tables until the next header. A table
                // before any header gets a null location.
                if (str.contains(stationHeader)) { // Read the station name
                    // Bad hack, shouldn't be a part of the report, adapter shall take the first token
                    station = str.substring(str.indexOf(stationHeader) + stationHeader.length()).trim();
                    // Only the first token after the header text is used as the location id.
                    station = station.split(" +")[0];
                }
                //<streamflow table>
                if (str != null && str.contains(streamRouting)) {
                    // handle the streamflow routing in a different way
                    str = parseStreamTable(reader, timeSeriesArrays);
                    readNext = false;
                }

                // <watershed modeling results table>
                if (str != null && str.startsWith("0DAY")) {
                    // Setup the series for the next column of data
                    DefaultTimeSeriesHeader[] currentSeries = setupSeries(timeSeriesArrays, str, station);

                    // The line after the column header starts with the month and year of the first
                    // table period.
                    str = reader.readLine();
                    // First time in, the station and month are found in the first echo of the first table
                    // to get the date of the first time step/series
                    long firstTablePeriod = getMonthForSeries(str);

                    // Read and parse the table, read until, you hit 'WATERSHED RESULTS - STATION'
                    str = parseTable(reader, timeSeriesArrays, currentSeries, firstTablePeriod);
                    readNext = false;
                }
                // Read the next line unless a table parser already returned one
                if (readNext)
                    str = reader.readLine();
            }
            reader.close();
        } catch (FileNotFoundException e) {
            log.error("SSARR adapter: report file not found - " + outputReport + " - " + e.getMessage(), e);
            // A missing file stops the run. Other read or parse errors return the series parsed up to
            // that point.
            throw new IllegalStateException("SSARR adapter: report file not found - " + outputReport, e);
        } catch (IOException e) {
            log.error("SSARR adapter: error reading report file - " + outputReport + " - " + e.getMessage(), e);
        } catch (ParseException e) {
            log.error("SSARR adapter: error reading report file - " + outputReport + " - " + e.getMessage(), e);
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException e) {
            }
        }
        return timeSeriesArrays;
    }

    private DefaultTimeSeriesHeader[] setupSeries(TimeSeriesArrays currentSeries, String str, String station) {
        String[] stringTokens = str.split(" +");
        int correctionSeries = 4;
        // The first two header tokens are not parameters. For 5 tokens this gives 3 parameter
        // series plus 4 correction series, 7 in all. This local count must match the field
        // correctionSeries, since addSummaryResults indexes the last four slots.
        DefaultTimeSeriesHeader[] runSeries = new DefaultTimeSeriesHeader[stringTokens.length - 2 + correctionSeries];
        for (int i = 0; i < stringTokens.length - 2; i++) {
            DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
            header.setLocationId(station);
            header.setParameterId(stringTokens[i + 2]);
            if (stringTokens[i + 2].equals("DISCH"))
                header.setUnit("CFS");
            if (stringTokens[i + 2].equals("PCPN"))
                header.setUnit("IN");
            if (stringTokens[i + 2].equals("MLAR"))
                header.setUnit("IN");
            if (stringTokens[i + 2].equals("SRO"))
                header.setUnit("IN");
            if (stringTokens[i + 2].equals("SCA"))
                header.setUnit("%PCT");
            runSeries[i] = header;
        }

        // Add the extra/corrected series the run time series
        int loop = stringTokens.length - 2;
        runSeries[loop] = new DefaultTimeSeriesHeader();
        runSeries[loop].setLocationId(station);
        runSeries[loop].setParameterId("RAIN-MELT-CORRECTION");
        loop++;
        runSeries[loop] = new DefaultTimeSeriesHeader();
        runSeries[loop].setLocationId(station);
        runSeries[loop].setParameterId("COMPUTED-OUTFLOW");
        runSeries[loop].setUnit("CFS");
        loop++;
        runSeries[loop] = new DefaultTimeSeriesHeader();
        runSeries[loop].setLocationId(station);
        runSeries[loop].setParameterId("UNADJUSTED-OUTFLOW");
        runSeries[loop].setUnit("CFS");
        loop++;
        // Observed flow data, at the final gage, with the same id and number of time steps.
        runSeries[loop] = new DefaultTimeSeriesHeader();
        runSeries[loop].setLocationId(station);
        runSeries[loop].setParameterId("OBSERVED-OUTFLOW");
        runSeries[loop].setUnit("CFS");
        return runSeries;
    }

    private FastDateFormat monthFormat = null;

    private long getMonthForSeries(String str) throws ParseException {
        // Only the first 9 characters are parsed, in the form " MMM yyyy", giving midnight of the
        // first day of that month.
        return monthFormat.parse(str.substring(0, 9)).getTime();
    }

    /**
     * Fixed-width split. A column is kept only when the line reaches its end. Since the positions
     * ascend, the kept columns always form a leading run and the result is cut to that length.
     */
    private String[] splitByPosition(String line, int[] positions) {
        String[] split = new String[positions.length - 1];
        int count = 0;
        for (int i = 0; i < positions.length - 1; i++) {
            if (positions[i + 1] <= line.length()) {
                split[i] = line.substring(positions[i], positions[i + 1]).trim();
                count++;
            }
        }
        if (count == split.length) return split;

        String[] s = new String[count];
        for (int i = 0; i < count; i++) {
            s[i] = split[i];
        }
        return s;
    }

    private String parseTable(LineReader reader, TimeSeriesArrays timeseries,
                              DefaultTimeSeriesHeader[] currentSeries, long firstTablePeriod) throws IOException {
        // ReadTable of Data, from str, Read until, you hit 'WATERSHED RESULTS - STATION'
        // 'WATERSHED RESULTS - STATION HK2SR'
        // AND then start reading for another table of data:
        // K26QE            01 INIT KST-0.35 KS10.25 SCS36.00 PLAB42.00 RDMLAG0.05 RDM 1.48 DIS0.052
        int[] sliceIndex = new int[]{0, 3, 8, 14, 18, 24, 30, 34, 39, 43, 48, 52, 58, 64, 69, 75, 79, 85, 90, 94, 101, 108, 115, 123, 129, 132};
        long time_millis = -1;
        long station_datetime;
        // Date saves the value for a multiple table, which has a simple structure below: <time[HHMM.M]> <day> <tab> <parameter1> <tab> <parameter1> ...
        //      05 INPT    7.2DIS   27.8MLAR2.44G3 19.0 .8F3  9.9ZT 0.0NUS    N/A    N/A
        //      05 INPT 0000    7.2   27.8      2.4       19      .8F      10   .00   .00
        //      05 INPT 0100    4.5   74.5      1.6       12     1.5F      10   .11   .00
        // HOWEVER, the normal format is
        //                    4.2 PCPN     7.2 DISCH
        // <time[HHMM.M]> <day> <tab> <parameter1> <tab> <value1> <tab> <parameter2> <tab> <value2>
        //    1 0000.0 INPT  4.2  3.2  7.2   8.7
        //    1 0100.0 INPT  2.6  5.7  4.5   8.1
        // Store the series for the table and add them at the end.
        String str = null;
        // Set to 1 only until the first data row is stored. So skipFirstValue affects only the
        // first row of each table.
        int doskipfirstvalue = 1;
        //skipFirstValue - it will ignore the first value assuming Ssarr already inserted init conditions, useful for year to date runs.
        String skipCommaSeparated = ";" + piRunFile.getStringProperty("skipFirstValue", "");

        // One array per header, including the four correction series. All of them are added to the
        // result even if they stay empty.
        TimeSeriesArray[] tsArr = new TimeSeriesArray[currentSeries.length];
        for (int j = 0; j < currentSeries.length; j++) {
            tsArr[j] = new TimeSeriesArray(currentSeries[j]);
        }

        station_datetime = firstTablePeriod;
        while ((str = reader.readLine()) != null) {

            // The INITIAL CONDITION line and the line after it are read together. Their values are
            // stamped with the time of the last data row, or -1 if no row has been read yet.
            if (str.contains("INITIAL CONDITION")) {
                // Add the following information to the Smry section of the report
                // 0       28.46    0.00      PRCP CUM      23.64    0.00                  EVTR CUM      12.28   18.48
                addSummaryResults(tsArr, str, reader.readLine(), time_millis);
                continue;
            }

            // The next station header ends this table. It is returned so the caller handles it.
            if (str.contains(stationHeader)) {
                // return to read another table like this.
                //          12 2600.0 INPT   .4  0.0   .2  0.0      .0         .0                              .00
                //          12 2600.1 INPT                                     .1  .0                          .00
                break;
            }

            // normal table
            String[] values = splitByPosition(str, sliceIndex);
            // A data row needs the day and time columns plus one column per parameter; the
            // correction series have no column. A blank fourth column marks a month line, which
            // resets the base date.
            if (values.length < currentSeries.length + 2 - correctionSeries ||
                    values.length < 4 || values[3].compareTo("") == 0) {
                // A line with '*' ends the table.
                if (str.contains("*")) break;

                if (values.length > 3 && values[3].compareTo("") == 0) {
                    try {
                        station_datetime = getMonthForSeries(str);
                        continue;
                    } catch (ParseException e) {
                        log.error("Invalid date/time: line is '" + str + "' - error: " + e.getMessage(), e);
                        break;
                    }
                } else {
                    log.error("Incomplete line in the table: line is '" + str + "' - too few data");
                    break;
                }
            }

            // values[0] is the 1-based day within the month and values[1] is the clock time. For
            // example, day 2 and time 0600 give base + 86400000 + 21600000 ms.
            long time = Integer.parseInt(values[1]);
            time_millis = station_datetime + (Integer.parseInt(values[0]) - 1) * 86400000L
                    + time/100*3600000L + (time % 100)*60000L;
            // Store values
            for (int j = 2; j < values.length; j++) {
                // Column j holds the series at j - 2, because the first two columns are day and
                // time.
                if (doskipfirstvalue == 0 || skipCommaSeparated.indexOf(";"+tsArr[j - 2].getHeader().getParameterId()) < 0)
                    tsArr[j - 2].putValue(time_millis, Float.parseFloat(values[j]));
            }
            doskipfirstvalue = 0;
        }

        for (int j = 0; j < currentSeries.length; j++) {
            timeseries.add(tsArr[j]);
        }
        return str;
    }

    private void addSummaryResults(TimeSeriesArray[] tsArr, String str, String nextLine, long station_datetime) {
        String[] tokens;
        // Index of the first of the four correction series appended by setupSeries.
        int loop = tsArr.length - correctionSeries - 0;

        tokens = str.split(" +");

        // The token positions assume the fixed layout of the summary lines. Blank runs count as
        // one separator, and a leading blank gives an empty first token.
        tsArr[loop + 0].putValue(station_datetime, Float.parseFloat(tokens[9]));
        tsArr[loop + 1].putValue(station_datetime, Float.parseFloat(tokens[13]));

        tokens = nextLine.split(" +");

        tsArr[loop + 2].putValue(station_datetime, Float.parseFloat(tokens[8]));
        tsArr[loop + 3].putValue(station_datetime, Float.parseFloat(tokens[15]));
    }

    /**
     * Skips 3 lines and reads two header lines of ids, then skips 4 more lines. Rows are read
     * until the next STREAMFLOW ROUTING line, which is returned so the caller starts a new routing
     * table.
     */
    private String parseStreamTable(LineReader reader, TimeSeriesArrays timeseries) throws IOException, ParseException {
        FastDateFormat dateFormat = FastDateFormat.getInstance("dd MMM yy HHmm", piRunFile.getTimeZone(), Locale.US, null);
        String tmp = null;
        String tokens[] = new String[2];

        // Headers, dates, and positions
        for (int i = 0; i < 3; i++)
            tmp = reader.readLine();
        tokens[0] = reader.readLine();
        tokens[1] = reader.readLine();

        DefaultTimeSeriesHeader[] headers = constructFlowHeaders(tokens);
        // Table up till next header
        TimeSeriesArray[] tsArr = new TimeSeriesArray[headers.length];
        for (int j = 0; j < headers.length; j++) {
            tsArr[j] = new TimeSeriesArray(headers[j]);
        }

        // Parse Table up till next new station
        for (int i = 0; i < 4; i++)
            reader.readLine();

        while ((tmp = reader.readLine()) != null && !tmp.contains(streamRouting)) {
            // Added the space after . for parsing the table
            tokens = tmp.replaceAll("\\.", "\\. ").split(" +");

            // The hour may be written with a single leading digit.
            // for now, assume a standard format,
            // lets check for 3-digit time and append leading 0.
            String strDate = tokens[4];
            // For example, "900" becomes "0900" to fit the HHMM pattern.
            if (strDate.length() == 3) strDate = "0" + strDate;

            long time = dateFormat.parseToMillis(
                    tokens[1] + " " + tokens[2] + " " + tokens[3] + " " + strDate);

            for (int j = 5; j < 5 + headers.length; j++)
                tsArr[j - 5].putValue(time, Float.parseFloat(tokens[j].replaceAll(",", "")));
        }

        for (int j = 0; j < headers.length; j++) {
            timeseries.add(tsArr[j]);
        }
        return tmp;
    }

    private DefaultTimeSeriesHeader[] constructFlowHeaders(String[] tokens) {
        String[] name = tokens[0].split(" +");
        String[] power_plt = tokens[1].split(" +");
        // The first token of each line is not an id. Even indexes take ids from the second line
        // and odd ones from the first. With 3 tokens per line this gives power_plt[1], name[1],
        // power_plt[2], name[2].
        DefaultTimeSeriesHeader[] headers = new DefaultTimeSeriesHeader[power_plt.length + name.length - 2];
        String id;
        for (int i = 0; i < headers.length; i++) {
            if (i % 2 == 0)
                id = power_plt[i / 2 + 1];
            else
                id = name[i / 2 + 1];

            DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
            header.setLocationId(id);
            header.setParameterId("flowrate");
            header.setUnit("CFS");
            headers[i] = header;
        }
        return headers;
    }

    /**
     * Each block is an "IC COMMAND?" line followed by a header line and a data line. The header
     * holds the hour as "HH.0", the date as ddMMMyyyy, and then the parameter ids. A line starting
     * with FINAL ends the scan.
     */
    private TimeSeriesArrays getInitialConditions(String outputReport, TimeZone timeZone)
            throws IOException, ParseException {
        TimeSeriesArrays timeSeriesArrays = new SimpleTimeSeriesContentHandler().getTimeSeriesArrays();

        FastDateFormat format = FastDateFormat.getInstance("HH'.0' ddMMMyyyy", timeZone, Locale.US, null);
        LineReader reader = new LineReader(outputReport, Charset.defaultCharset());
        String str;
        while ((str = reader.readLine()) != null) {
            if (!str.contains("IC COMMAND?")) continue;
            if ((str = reader.readLine()).startsWith("FINAL")) break;
            if (str.contains("IC COMMAND?") || str.contains("IC START")) continue;

            String[] headerTokens = str.trim().split(" +");
            long date = format.parse(headerTokens[0] + " " + headerTokens[1]).getTime();

            str = reader.readLine().trim();
            String[] dataTokens = str.split(" +");
            String locationId = dataTokens[0];
            for (int i = 1; i < dataTokens.length; i++) {
                // Data token i belongs to header token i + 1, because the header has two date
                // tokens while the data line has one location token.
                String parameterId = headerTokens[i + 1];
                float value = Float.parseFloat(dataTokens[i]);
                DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
                header.setLocationId(locationId);
                header.setParameterId(parameterId);
                if (parameterId.equals("MLAR") || parameterId.equals("SRO"))
                    header.setUnit("IN");
                if (parameterId.equals("SCA"))
                    header.setUnit("%PCT");
                TimeSeriesArray ts;
                // Blocks with the same location, parameter and unit add values to one series
                // instead of making a new one.
                if (timeSeriesArrays.containsHeader(header))
                    ts = timeSeriesArrays.get(header);
                else {
                    ts = new TimeSeriesArray(header);
                    timeSeriesArrays.add(ts);
                }
                ts.putValue(date, value);
            }
        }
        reader.close();
        return timeSeriesArrays;
    }

    private int correctionSeries = 4;

    private void updateStateFile(long runTime) throws IOException {
        // Read input and output state description files
        piRunFile.getInputStateDescriptionFile();
        File outputStateDescriptionFile = piRunFile.getOutputStateDescriptionFile();

        // A state descriptor is written only when the run file names an output state description
        // file. It lists IODC, crd2b and flowinpt.prn in the work directory, stamped with time0
        // and written in GMT.
        if (outputStateDescriptionFile != null) {
        	log.debug("Started writing State xml file to output folder");
            PiStateDescriptor.Builder builder = new PiStateDescriptor.Builder();
            File inputFile = new File(piRunFile.getWorkDir(), "IODC");
            File outputFile = new File(piRunFile.getWorkDir(), "crd2b");
            File outputFile1= new File(piRunFile.getWorkDir(), "flowinpt.prn");
            StateLocation inputStateLocation = new StateLocation(inputFile, inputFile, "file");
            StateLocation outputStateLocation = new StateLocation(outputFile, outputFile, "file");
            StateLocation outputStateLocation1 = new StateLocation(outputFile1, outputFile1, "file");
            builder.setId("Default");
            builder.setTime(runTime);
            builder.addLocation(inputStateLocation);
            builder.addLocation(outputStateLocation);
            builder.addLocation(outputStateLocation1);

            builder.build().writeTo(outputStateDescriptionFile, TimeZoneUtils.GMT);
            log.debug("Finished writing State xml file to output folder");
        }
    }
}
