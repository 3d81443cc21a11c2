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
import java.text.SimpleDateFormat;

import nl.ixvodex.fews.castor.SouthernTransferFunctionsArgumentComplexType;
import nl.ixvodex.fews.castor.SouthernTransferFunctionsConfigType;
import nl.ixvodex.fews.castor.SouthernTransferFunctionsFileNamesComplexType;
import nl.ixvodex.fews.castor.SouthernTransferFunctionsFolderNamesComplexType;
import nl.ixvodex.fews.pi.PiDiagnostics;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.fews.pi.PiTimeSeriesWriter;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.CsvTimeSeriesReader;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

public class PostStfModuleAdapter {


    private File rootDir; // The root dir of the workflow
    private File workDir; // The work dir of the STF module
    private File importDir; //the import files of the STF module
    private File exportDir; //the export files of the STF module
    private TimeSeriesArrays xmlSeries; //the converted time series in memory
    private SouthernTransferFunctionsFileNamesComplexType fileNames; // the files names
    private SouthernTransferFunctionsFolderNamesComplexType filePaths; //the folder names
    private SouthernTransferFunctionsArgumentComplexType configVariables; // the configuration arguments
    private PiDiagnostics diagnostic = null; // the diagnostic file of this post module adapter
    private SimpleDateFormat startDateTimeFormat = new SimpleDateFormat("yyyy,MM,dd,HH,mm"); // the format of the start date in stf
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");


    public static void main(String[] args) throws Exception {
        PostStfModuleAdapter adapter = new PostStfModuleAdapter(); // the adapter where the xml will be combined with the data.
        int returnCode = adapter.run(args); // zero means it is successful.
        // A nonzero return level becomes an exception, so the process ends abnormally.
        if (returnCode != 0) throw new Exception("PostStfModuleAdapter failed");
    }

    public int run(String[] args) {
        if (args == null) throw new IllegalArgumentException("Arguments missing"); // the arguments contain the root dir and the config file
        // Only the first two arguments are used: the root dir and the config file relative to it.
        if (args.length < 2) throw new IllegalArgumentException("Incorrect number of arguments expected 2");

        if (!App.isInitialized()) App.init(PreStfModuleAdapter.class);
        try {
            initConfigFile(args); // read the configuration
            initFolders(); // set the import, export and work dirs
            // This needs exportDir, so it must run after initFolders. Until it succeeds, errors go
            // only to the text log in the root dir.
            initDiagnosticFile(); // tnitially we use this to write all logging here
        } catch (IOException e) {
            writeTextLog(ExceptionUtils.getMessage(e)); // if we cannot initialize diagnostic log to texvt file
            return 1;
        }
        int returnLevel;
        try {
            // The STF module's own log is copied first, so its messages precede any conversion
            // error in the diagnostics.
            writeLogToDiagnosticsFile(); // write the log to existing diagnostics file
            convertTimeSeriesFile(); // convert the timeseries
            // Reached only when conversion succeeded, so a failed run leaves the import dir in
            // place.
            cleanFolders(); // clean the import dir after success
            returnLevel = 0;
        } catch (IOException e) {
            // diagnostic is non-null here, because the first try block returns on any failure.
            diagnostic.error(e);
            returnLevel = 1;
        }
        try {
            // The diagnostics file is written on both success and failure.
            diagnostic.write(); // write the diagnostics file
        } catch (IOException e) {
            writeTextLog(ExceptionUtils.getMessage(e)); // if we cannot write diagnostics log to texvt file
        }
        return returnLevel;
    }

    private void writeLogToDiagnosticsFile() throws IOException {
        File logFile = new File(workDir, fileNames.getStfLogFile());
        // A missing or unreadable STF log is not an error, and nothing is copied.
        if (logFile.canRead()) {
            LineReader logReader = new LineReader(logFile, Charset.defaultCharset());
            // Lines starting with '#' are skipped, not copied.
            logReader.setCommentLinePrefix('#');
            try {
                String line;
                while ((line = logReader.readLine()) != null) {
                    diagnostic.info(line);
                }
            } finally {
                logReader.close();
            }
        }
    }

    private void initFolders() {
        // Module dir will be located in root + module dir
        File moduleDir = new File(rootDir, filePaths.getModuleDir());
        // Import File will be located in module dir + import
        importDir = new File(moduleDir, filePaths.getImportDir());
        // Export File will be located in module dir + export
        exportDir = new File(moduleDir, filePaths.getExportDir());
        // Work File will be located in module dir + work
        workDir = new File(moduleDir, filePaths.getWorkDir());


    }
    private void initDiagnosticFile() throws IOException {
        String diagnosticFileText = fileNames.getDiagnosticFile();
        if (diagnosticFileText == null) throw new IOException("Can not find diagnostics File name in configuration");
        File diagnosticFile = new File(exportDir, diagnosticFileText);
        diagnostic = new PiDiagnostics(diagnosticFile);
    }

    private void cleanFolders() throws IOException { // clean the import dir after success.
        try {
            // The exists check and the catch both make a missing import dir a no-op.
            if (importDir.exists()) FileUtils.cleanDir(importDir);
        } catch (FileNotFoundException ignored) {
            // ignore, the directory may not exist.
        }
    }

    private void convertTimeSeriesFile() throws IOException {
        try {
            // The capacity is the file count, although each file adds two arrays.
            xmlSeries = new TimeSeriesArrays(PiTimeSeriesHeader.class, fileNames.getOutputOutFileCount());
            // Only indices 0 and 1 map to configuration values. A third output file gets null
            // lookups, and the IOException stops the whole conversion.
            for (int i=0;i<fileNames.getOutputOutFileCount();i++){
                try {
                    String fileText = fileNames.getOutputOutFile(i);
                    File configCsv = new File(workDir, fileText);
                    CsvTimeSeriesReader outReader = new CsvTimeSeriesReader(configCsv);
                    try {

                        // Values of -9999 in the CSV become missing. The writer below writes
                        // missing values as NaN.
                        outReader.setMissingValueText("-9999");
                        outReader.setDateTimeColumnIndex(0); // the first column is date/time
                        // Set before the reader gets the format, so all timestamps are read as
                        // GMT.
                        dateTimeFormat.setTimeZone(TimeZoneUtils.GMT);
                        outReader.setDateTimeFormat(dateTimeFormat);
                        ParameterType type = getDataType(i);
                        if (type == null) throw new IOException("No data type found for output file: " + fileText);
                        String locId = getLocationId(i);
                        if (locId == null) throw new IOException("No location id found for output file: " + fileText);
                        String parameterIdForecast = getForecastParameterId(i);
                        if (parameterIdForecast == null) throw new IOException("No forecast parameter id found for output file: " + fileText);
                        String parameterIdHistoric = getHistoricParameterId(i);
                        if (parameterIdHistoric == null) throw new IOException("No historic parameter id found for output file: " + fileText);


                        // read the start date and time of the header of the file.
                        outReader.readLine(); // skip the first line
                        String line = outReader.readLine(); // the second line contains the start date
                        if (line == null) throw new IOException("No start time found for output file");
                        // The start date is read as GMT, matching the data timestamps.
                        startDateTimeFormat.setTimeZone(TimeZoneUtils.GMT);
                        long startDate = startDateTimeFormat.parse(line).getTime();
                        outReader.readLine(); // skip the third line
                        line = outReader.readLine(); // fourth is the time interval in minutes between time steps
                        if (line == null) throw new IOException("No time interval found");
                        int timeStepMinutes = Integer.parseInt(line.trim()); // time step in minutes
                        // The long literal keeps the multiplication in long, so large minute
                        // values cannot overflow int.
                        long timeStepMillis = timeStepMinutes * 60000L;
                        line = outReader.readLine(); // fifth line contains the number of time steps
                        if (line == null) throw new IOException("No number of timesteps found");
                        long numberSteps = Long.parseLong(line.trim());
                        line = outReader.readLine(); //skip the sixth line
                        // time0 is read from time0.dat in the work dir
                        long time0 = readTime0FromFile();
                        // The file covers (numberSteps - 1) steps from startDate, and the forecast
                        // is the part after time0. With a 60-minute step, 25 steps and time0 six
                        // hours after startDate, the span is 24 h, so the forecast is 24 h - 6 h =
                        // 18 h.
                        long forecastPeriodMillis = (((numberSteps - 1) * timeStepMillis) - (time0 - startDate));
                        outReader.readLine(); // skip the 7th line
                        outReader.readLine(); // skip the 8th line
                        outReader.readLine(); // skip the 9th line
                        // now all relevant header info read.
                        long startDateForecast = time0 ;
                        // If time0 lies after the last time step, forecastPeriodMillis is negative
                        // and the check below rejects the file.
                        long endDateForecast = startDateForecast + forecastPeriodMillis;
                        long endDateHistoric = time0;
                        // This works out to startDate, so the historic period runs from the first
                        // value in the file up to time0.
                        long startDateHistoric = endDateForecast - ((numberSteps - 1) * timeStepMillis);
                        // now we have a time0 and number of steps we can create a time step.
                        SimpleEquidistantTimeStep instanceFromStepMillisAndStartTime = SimpleEquidistantTimeStep.getInstanceFromStepMillisAndStartTime(timeStepMillis,time0);

                        // create the forecast and historic periods
                        if (startDateForecast>endDateForecast) throw new IOException("Forcast start date is after forecast end date");
                        Period periodForecast = new Period(startDateForecast,endDateForecast);
                        // This fails when time0 lies before the file's start date.
                        if (startDateHistoric>endDateHistoric) throw new IOException("Historic start date is after historic end date");
                        Period periodHistoric = new Period(startDateHistoric,endDateHistoric);
                        // create header for the forecast and historic data.
                        PiTimeSeriesHeader forecastHeader = new PiTimeSeriesHeader();
                        forecastHeader.setParameterType(type);
                        forecastHeader.setLocationId(locId);
                        forecastHeader.setParameterId(parameterIdForecast);
                        // The step is anchored at time0, not at the file's start date. All three
                        // headers share this step.
                        forecastHeader.setTimeStep(instanceFromStepMillisAndStartTime);
                        PiTimeSeriesHeader historicHeader = new PiTimeSeriesHeader();
                        historicHeader.setParameterType(type);
                        historicHeader.setLocationId(locId);
                        historicHeader.setParameterId(parameterIdHistoric);
                        historicHeader.setTimeStep(instanceFromStepMillisAndStartTime);
                        PiTimeSeriesHeader wholeHeader = new PiTimeSeriesHeader();
                        wholeHeader.setParameterType(type);
                        wholeHeader.setLocationId(locId);
                        // The whole series has no parameter id. Only the forecast and historic
                        // sub-arrays written to the output carry one.
                        wholeHeader.setParameterId(null);
                        wholeHeader.setTimeStep(instanceFromStepMillisAndStartTime);
                        // The periods above were computed with the unclamped count; only the array
                        // size is capped to fit an int.
                        if (numberSteps>Integer.MAX_VALUE) numberSteps = Integer.MAX_VALUE;
                        TimeSeriesArray wholeArray = new TimeSeriesArray(wholeHeader,instanceFromStepMillisAndStartTime,(int) numberSteps);
                        outReader.read(wholeArray,1); // read the values, the header has already been read.
                        // now seperate to forecast and historic list.
                        xmlSeries.add(new TimeSeriesArray(wholeArray.subArray(forecastHeader,periodForecast)));
                        xmlSeries.add(new TimeSeriesArray(wholeArray.subArray(historicHeader,periodHistoric)));
                    } finally {
                        outReader.close();
                    }

                } catch (IndexOutOfBoundsException e) {
                    // Only this exception is logged per file. The loop then continues with the
                    // next output file, and nothing is added for this one.
                    diagnostic.error("Index out of bounds for output files");
                }
            }
            // at this point the xml series are complete and ready to write
            File outXmlFile = new File(exportDir, fileNames.getOutputXmlFile());
            PiTimeSeriesWriter piWriter = new PiTimeSeriesWriter(outXmlFile);
            piWriter.setMissingValue(Float.NaN);

            try {
                piWriter.write(xmlSeries);
            } finally {
                piWriter.close();
            }

        } catch (ParseException e) {
            throw new IOException(e.getMessage(),e);
        } catch (NumberFormatException e) {
            throw new IOException(e.getMessage(), e);
        }

    }

    private long readTime0FromFile() throws IOException {
        // the workdir contains a file "time0.dat" holding T=0 in milliseconds
        File time0File = new File(workDir,"time0.dat");
        if (!time0File.exists()) throw new IOException("Can not read T=0, file does not exist: "+time0File.getAbsolutePath());
        LineNumberReader reader = new LineNumberReader(new FileReader(time0File));
        String time0Text;
        try {
            time0Text = reader.readLine();
        } finally {
            reader.close();
        }
        // An empty file gives null here, and that is reported instead of failing in parseLong.
        if (time0Text==null) throw new IOException("Can not read T=0, file is empty:"+time0File.getAbsolutePath());
        // The first line must be bare epoch milliseconds, with no surrounding whitespace. A
        // NumberFormatException becomes an IOException in convertTimeSeriesFile.
        return Long.parseLong(time0Text);
    }

    private ParameterType getDataType(int i) {
        switch (i) {
            case 0:
                Object type1 = configVariables.getOutputDataType1();
                if (type1 != null) return ParameterType.get(type1.toString());
                else return null;
            case 1:
                Object type2 = configVariables.getOutputDataType2();
                if (type2 != null) return ParameterType.get(type2.toString());
                else return null;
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
     * A single static unmarshaller, shared by all instances.
     */
    public static Unmarshaller unmarshaller = new Unmarshaller(SouthernTransferFunctionsConfigType.class);
    // read the configuration file
    private SouthernTransferFunctionsConfigType unmarshal(File readerFile) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader(readerFile))) {
            final InputSource is = new InputSource(reader);
            SouthernTransferFunctionsConfigType o = (SouthernTransferFunctionsConfigType) unmarshaller.unmarshal(is);
            // A null result is turned into an IOException, so callers never receive a null
            // configuration.
            if (o == null) throw new IOException("Could not unmarshal configuration file: " + readerFile.getAbsolutePath());
            return o;
        } catch (MarshalException e) {
            throw new IOException(e.getMessage(), e);
        } catch (ValidationException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private void initConfigFile(String[] args) throws IOException {
        // Made absolute so that the config file and the text log resolve against the same root.
        rootDir = new File(args[0]).getAbsoluteFile();
        String configText = args[1];
        // The config file name is relative to the root dir.
        File configFile = new File(rootDir, configText);
        SouthernTransferFunctionsConfigType stfConfig = unmarshal(configFile);
        // now extract the file names, directories and arguments
        fileNames = stfConfig.getFiles();
        filePaths = stfConfig.getDirectories();
        configVariables = stfConfig.getArguments();
        // All three sections must be present, otherwise the run returns 1 through the text log.
        if (fileNames==null) throw new IOException("Could not read file names form configuration");
        if (filePaths==null) throw new IOException("Could not read file paths form configuration");
        if (configVariables==null) throw new IOException("Could not read configuration variables");
    }

    private void writeTextLog(String exception) {
        File logFile = new File(rootDir,"PostStfModuleAdapter.log");
        try {
            // FileWriter truncates the file, so the log holds only the last message written.
            BufferedWriter writer = new BufferedWriter(new FileWriter(logFile));
            try {
                writer.write(exception);
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            // nothing left to log to, so ignore the exception.
        }
    }

}
