/*
 * A command-line post-processing step that turns text output files into PI time series XML. run
 * loads a Castor-bound configuration from a root directory, resolves the module's work, import and
 * export directories from it, and opens a PI diagnostics file in the export directory. It then
 * copies a log file into the diagnostics, converts each configured output file into a forecast and
 * a historic series split at a T0 read from time0.dat, writes all series to one XML file, and
 * empties the import directory. Errors raised before diagnostics exist go to a plain text log in
 * the root directory. Later errors go into the diagnostics, which are written in every case, and
 * the exit code is 0 or 1.
 */
package nl.ixvodex.fews.nffs.adapter.stf;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.Locale;

import nl.ixvodex.fews.castor.SouthernTransferFunctionsArgumentComplexType;
import nl.ixvodex.fews.castor.SouthernTransferFunctionsConfigType;
import nl.ixvodex.fews.castor.SouthernTransferFunctionsFileNamesComplexType;
import nl.ixvodex.fews.castor.SouthernTransferFunctionsFolderNamesComplexType;
import nl.ixvodex.fews.castor.types.SouthernTransferFunctionsTimeSeriesType;
import nl.ixvodex.fews.pi.PiDiagnostics;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.fews.pi.PiTimeSeriesWriter;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.CsvTimeSeriesReader;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

public class PostStfModuleAdapter {
    /**
     * Made absolute from the first argument; the configuration file and the text log are resolved
     * against it.
     */
    private File rootDir;
    /**
     * These three are set by initFolders. The work directory holds the log file, the output files
     * and time0.dat; the export directory receives the diagnostics and the XML file; the import
     * directory is emptied at the end.
     */
    private File workDir;
    private File importDir;
    private File exportDir;
    /**
     * Collects a forecast and a historic array for each converted output file and is written once
     * after the loop.
     */
    private TimeSeriesArrays xmlSeries;
    private SouthernTransferFunctionsFileNamesComplexType fileNames;
    private SouthernTransferFunctionsFolderNamesComplexType filePaths;
    /**
     * Supplies type, location and parameter ids per output file, for output indices 0 and 1 only.
     */
    private SouthernTransferFunctionsArgumentComplexType configVariables;

    /**
     * Parses the start time line of an output file, with comma-separated fields, in GMT.
     */
    private FastDateFormat startDateTimeFormat;
    /**
     * Parses the date column of the data rows in GMT.
     */
    private FastDateFormat dateTimeFormat;
    /**
     * Null until initDiagnosticFile succeeds, which is why earlier failures are written with
     * writeTextLog instead.
     */
    private PiDiagnostics diagnostic;
    /**
     * Shared by all instances and created once in the static initializer below.
     */
    public static Unmarshaller unmarshaller;


    //constructor
    public PostStfModuleAdapter() {
        this.startDateTimeFormat = FastDateFormat.getInstance("yyyy,MM,dd,HH,mm", TimeZoneUtils.GMT, Locale.US, null);
        this.dateTimeFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm", TimeZoneUtils.GMT, Locale.US, null);
    }

    //main method
    public static void main(String[] args) throws Exception {
        // A non-zero code is turned into an exception so a caller of main sees the failure.
        int code = new PostStfModuleAdapter().run(args);
        if (code != 0) {
            throw new Exception("PostStfModuleAdapter failed");
        }
    }

    //methode die runt
    public int run(String[] args) {
        // Argument errors are thrown, not returned as an exit code, and nothing is logged for
        // them.
        if (args == null) {
            throw new IllegalArgumentException("Arguments missing");
        }
        if (args.length < 2) {
            throw new IllegalArgumentException("Incorrect number of arguments expected 2");
        }
        try {
            // Configuration must load first, because initFolders and initDiagnosticFile read the
            // file and folder names it provides. Any IOException here returns 1 with only the text
            // log written.
            initConfigFile(args);
            initFolders();
            initDiagnosticFile();
        } catch (IOException e) {
            this.writeTextLog(ExceptionUtils.getMessage(e));
            return 1;
        }

        int exitCode;
        try {
            // The steps stop at the first IOException, so a conversion failure leaves the import
            // directory uncleaned.
            writeLogToDiagnosticsFile();
            convertTimeSeriesFile();
            cleanFolders();
            exitCode = 0;
        } catch (IOException e) {
            diagnostic.error(e);
            exitCode = 1;
        }

        try {
            // Tried after success and after failure; if writing fails the message goes to the text
            // log and the exit code is kept.
            diagnostic.write();
        } catch (IOException e) {
            this.writeTextLog(ExceptionUtils.getMessage(e));
        }

        return exitCode;
    }

    private void writeLogToDiagnosticsFile() throws IOException {
        File inFile = new File(this.workDir, this.fileNames.getStfLogFile());
        // The log file is optional; if it is missing or unreadable, nothing is copied.
        if (inFile.canRead()) {
            LineReader reader = new LineReader(inFile, Charset.defaultCharset());
            reader.setCommentLinePrefix('#');
            String currentLine;
            try {
                while ((currentLine = reader.readLine()) != null) {
                    // Each line returned by the reader becomes one info entry in the diagnostics,
                    // in file order.
                    diagnostic.info(currentLine);
                }
            } finally {
                reader.close();
            }
        }
    }

    private void initFolders() {

        // The module directory is relative to the root, and the other three directories are
        // relative to the module directory.
        File moduleDir = new File(rootDir, this.filePaths.getModuleDir());
        this.importDir = new File(moduleDir, this.filePaths.getImportDir());
        this.exportDir = new File(moduleDir, this.filePaths.getExportDir());
        this.workDir = new File(moduleDir, this.filePaths.getWorkDir());
    }

    private void initDiagnosticFile() throws IOException {
        String diagnosticFile = this.fileNames.getDiagnosticFile();
        if (diagnosticFile == null) {
            throw new IOException("Can not find diagnostics File name in configuration");
        }
        File diagnosticFilef = new File(this.exportDir, diagnosticFile);
        diagnostic = new PiDiagnostics(diagnosticFilef);
    }

    private void cleanFolders() throws IOException {
        try {
            // A missing import directory is skipped, and a FileNotFoundException while cleaning is
            // ignored, so the run still ends with code 0.
            if (this.importDir.exists()) {
                FileUtils.cleanDir(this.importDir);
            }
        } catch (FileNotFoundException FNF) {
        }
    }

    private void convertTimeSeriesFile() throws IOException {
        try {
            xmlSeries = new TimeSeriesArrays(PiTimeSeriesHeader.class, this.fileNames.getOutputOutFileCount());
            // One pass per configured output file. An IOException from any file is not caught
            // inside the loop, so it ends the conversion with no XML written.
            for (int outFileId = 0; outFileId < this.fileNames.getOutputOutFileCount(); outFileId++) {
                try { // catches when there is no out[i] specified
                    String outFile = this.fileNames.getOutputOutFile(outFileId);
                    File outDatFile = new File(this.workDir, outFile);
                    CsvTimeSeriesReader reader = new CsvTimeSeriesReader(outDatFile);
                    try {
                        // Cells with this text are read as missing values.
                        reader.setMissingValueText("-9999");
                        reader.setDateTimeColumnIndex(0);
                        this.dateTimeFormat.setLenient(true);
                        reader.setDateTimeFormat(this.dateTimeFormat);

                        // Only output indices 0 and 1 have configuration, so a third output file
                        // gets null here and the conversion fails.
                        ParameterType parameterType = this.getDataType(outFileId);
                        if (parameterType == null) {
                            throw new IOException("No data type found for output file: " + outFile);
                        }
                        String locationId = this.getLocationId(outFileId);
                        if (locationId == null) {
                            throw new IOException("No location id found for output file: " + outFile);
                        }
                        String forecastParameterI = this.getForecastParameterId(outFileId);
                        if (forecastParameterI == null) {
                            throw new IOException("No forecast parameter id found for output file: " + outFile);
                        }
                        String historicParameterId = this.getHistoricParameterId(outFileId);
                        if (historicParameterId == null) {
                            throw new IOException("No historic parameter id found for output file: " + outFile);
                        }

                        long time0;
                        long forecastEndTime;
                        long forecastStartTime;
                        long historicEndTime;
                        long historicStartTime;
                        long timeStepMillis;
                        long timeLength;
                        long forecastLength;

                        String currentLine = reader.readLine(); // skips the first line
                        currentLine = reader.readLine();
                        if (currentLine == null) {
                            throw new IOException("No start time found for output file");
                        }
                        long startTime = this.startDateTimeFormat.parse(currentLine).getTime();
                        currentLine = reader.readLine(); // skips the third line
                        currentLine = reader.readLine();
                        if (currentLine == null) {
                            throw new IOException("No time interval found");
                        }
                        // Minutes are turned into milliseconds, for example "15" into 900000. A
                        // non-numeric line throws NumberFormatException, which is rethrown below
                        // as an IOException.
                        timeStepMillis = Integer.parseInt(currentLine.trim()) * 60000L;
                        currentLine = reader.readLine();
                        if (currentLine == null) {
                            throw new IOException("No number of timesteps found");
                        }
                        // Counts the steps including the first, so the last step lies at startTime
                        // + (timeLength - 1) * timeStepMillis.
                        timeLength = Long.parseLong(currentLine.trim());
                        currentLine = reader.readLine(); // skips the line speciying the format of T=0 in file
                        // T0 comes from a separate file in the work directory and is read again
                        // for every output file.
                        time0 = this.readTime0FromFile();
                        // With hourly steps, timeLength 25 and T0 six hours after the start, the
                        // last step is 24 hours after the start. forecastLength is then 24h - 6h =
                        // 18h, so the forecast runs from T0 to the last step.
                        forecastLength = (timeLength - 1) * timeStepMillis - (time0 - startTime); // this code turns length of forecast into conservative length of forecast
                        currentLine = reader.readLine(); // skips the line speciying the format of the forecast
                        currentLine = reader.readLine(); // skips the line containing the format of the forecast
                        currentLine = reader.readLine(); // skips the line speciying the format of the forecast and historic (both are the same)
                        forecastStartTime = time0;
                        forecastEndTime = forecastStartTime + forecastLength;
                        historicEndTime = time0;
                        // This works out to startTime itself: forecastEndTime is time0 +
                        // (timeLength - 1) * step - (time0 - startTime), and subtracting
                        // (timeLength - 1) * step leaves startTime.
                        historicStartTime = forecastEndTime - (timeLength - 1) * timeStepMillis;


                        // The time step is anchored at T0, so the series grid is aligned to T0.
                        SimpleEquidistantTimeStep timeStep = SimpleEquidistantTimeStep.getInstanceFromStepMillisAndStartTime(timeStepMillis, time0);

                        // Triggers when T0 lies after the last step, which makes forecastLength
                        // negative.
                        if (forecastStartTime > forecastEndTime) {
                            throw new IOException("Forcast start date is after forecast end date");
                        }
                        Period forecastPeriod = new Period(forecastStartTime, forecastEndTime);

                        // Since historicStartTime equals startTime, this triggers when T0 lies
                        // before the file's start time.
                        if (historicStartTime > historicEndTime) {
                            throw new IOException("Historic start date is after historic end date");
                        }
                        Period historicPeriod = new Period(historicStartTime, historicEndTime);

                        PiTimeSeriesHeader forecastHeader = new PiTimeSeriesHeader();
                        forecastHeader.setParameterType(parameterType);
                        forecastHeader.setLocationId(locationId);
                        forecastHeader.setParameterId(forecastParameterI);
                        forecastHeader.setTimeStep(timeStep);

                        PiTimeSeriesHeader historicHeader = new PiTimeSeriesHeader();
                        historicHeader.setParameterType(parameterType);
                        historicHeader.setLocationId(locationId);
                        historicHeader.setParameterId(historicParameterId);
                        historicHeader.setTimeStep(timeStep);

                        // The full series carries no parameter id; only the forecast and historic
                        // headers give ids to the arrays that are written.
                        PiTimeSeriesHeader valuesHeader = new PiTimeSeriesHeader();
                        valuesHeader.setParameterType(parameterType);
                        valuesHeader.setLocationId(locationId);
                        valuesHeader.setParameterId(null);
                        valuesHeader.setTimeStep(timeStep);

                        // The TimeSeriesArray constructor takes an int length, so larger counts
                        // are capped before the cast.
                        if (timeLength > Integer.MAX_VALUE) {
                            timeLength = Integer.MAX_VALUE;
                        }

                        TimeSeriesArray valuesArray = new TimeSeriesArray(valuesHeader, timeStep, (int) timeLength);
                        reader.read(valuesArray, 1);

                        // Both arrays are cut from the same read values; T0 is the end of the
                        // historic period and the start of the forecast period.
                        TimeSeriesArray forecastArray = new TimeSeriesArray(valuesArray.subArray(forecastHeader, forecastPeriod));
                        this.xmlSeries.add(forecastArray);

                        TimeSeriesArray historicArray = new TimeSeriesArray(valuesArray.subArray(historicHeader, historicPeriod));
                        this.xmlSeries.add(historicArray);
                    } finally {
                        reader.close();
                    }
                } catch (IndexOutOfBoundsException exception) {
                    diagnostic.error("Index out of bounds for output files");
                }
            }
            // One XML file holds every collected series and is written even when some output files
            // were skipped.
            File xmlFile = new File(this.exportDir, this.fileNames.getOutputXmlFile());
            PiTimeSeriesWriter writer = new PiTimeSeriesWriter(xmlFile);
            // Missing values in the arrays are written with NaN as the PI missing value.
            writer.setMissingValue(Float.NaN);
            try {
                writer.write(this.xmlSeries);
            } finally {
                writer.close();
            }
        } catch (ParseException e) {
            throw new IOException(e.getMessage(), e);
        } catch (NumberFormatException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private long readTime0FromFile() throws IOException {
        // The file name is fixed, inside the work directory.
        File filePath = new File(workDir, "time0.dat");
        if (!filePath.exists()) {
            throw new IOException("Can not read T=0, file does not exist: " + filePath.getAbsolutePath());
        }
        LineNumberReader reader = new LineNumberReader(new FileReader(filePath));
        String line;
        try {
            line = reader.readLine();
        } finally {
            reader.close();
        }

        if (line == null) {
            throw new IOException("Can not read T=0, file is empty:" + filePath.getAbsolutePath());
        }
        // Only the first line is used, and it must hold milliseconds since the epoch to line up
        // with startTime. Surrounding spaces make parseLong throw NumberFormatException, which the
        // caller turns into an IOException.
        return Long.parseLong(line);
    }

    /**
     * Maps output index 0 and 1 to the configuration's numbered getters. The configured type's
     * text is looked up in ParameterType, and any other index or an unset type gives null.
     */
    private ParameterType getDataType(int i) {
        switch (i) {
            case 0:
                SouthernTransferFunctionsTimeSeriesType cv1 = configVariables.getOutputDataType1();
                if (cv1 != null) {
                    return ParameterType.get(cv1.toString());
                } else {
                    return null;
                }
            case 1:
                SouthernTransferFunctionsTimeSeriesType cv2 = configVariables.getOutputDataType2();
                if (cv2 != null) {
                    return ParameterType.get(cv2.toString());
                } else {
                    return null;
                }
            default:
                return null;
        }
    }

    private String getLocationId(int i) {
        switch (i) {
            case 0:
                return configVariables.getOutputLocationId1();
            case 1:
                return configVariables.getOutputLocationId2();
            default:
                return null;
        }
    }

    private String getForecastParameterId(int i) {
        switch (i) {
            case 0:
                return configVariables.getOutputForecastParameterId1();
            case 1:
                return configVariables.getOutputForecastParameterId2();
            default:
                return null;
        }
    }

    private String getHistoricParameterId(int i) {
        switch (i) {
            case 0:
                return configVariables.getOutputHistoricParameterId1();
            case 1:
                return configVariables.getOutputHistoricParameterId2();
            default:
                return null;
        }
    }

    /**
     * The reader is closed by try-with-resources. Castor marshal and validation errors and a null
     * result all become IOExceptions.
     */
    private SouthernTransferFunctionsConfigType unmarshal(File configFile) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader(configFile))) {
            InputSource inputSource = new InputSource(reader);
            SouthernTransferFunctionsConfigType result = (SouthernTransferFunctionsConfigType) PostStfModuleAdapter.unmarshaller.unmarshal(inputSource);
            if (result == null) {
                throw new IOException("Could not unmarshal configuration file: " + configFile.getAbsolutePath());
            } else {
                return result;
            }
        } catch (MarshalException e) {
            throw new IOException(e.getMessage(), e);
        } catch (ValidationException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private void initConfigFile(String[] args) throws IOException {
        this.rootDir = new File(args[0]).getAbsoluteFile();
        String configFileName = args[1];
        File configFile = new File(rootDir, configFileName);
        SouthernTransferFunctionsConfigType config = this.unmarshal(configFile);
        this.fileNames = config.getFiles();
        this.filePaths = config.getDirectories();
        this.configVariables = config.getArguments();
        // The checks run after all three values are fetched; any null aborts the run with exit
        // code 1 through the first catch in run.
        if (this.fileNames == null) {
            throw new IOException("Could not read file names form configuration");
        }
        if (this.filePaths == null) {
            throw new IOException("Could not read file paths form configuration");
        }
        if (this.configVariables == null) {
            throw new IOException("Could not read configuration variables");
        }
    }

    static {
        // Runs once when the class loads; each unmarshal call reuses this instance.
        PostStfModuleAdapter.unmarshaller = new Unmarshaller(SouthernTransferFunctionsConfigType.class);
    }

    private void writeTextLog(String message) {
        // Each call overwrites this fixed-name file in the root directory, so only the latest
        // message is kept. Write errors are ignored, so logging cannot replace the error being
        // reported.
        File logFile = new File(this.rootDir, "PostStfModuleAdapter.log");
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(logFile));
            try {
                writer.write(message);
            } finally {
                writer.close();
            }
        } catch (IOException ignore) {
        }
    }
}
