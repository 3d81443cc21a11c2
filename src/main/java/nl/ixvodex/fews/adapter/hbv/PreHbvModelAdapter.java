/*
 * Prepares the input files for one HBV model run from a PI time series XML file. run initializes
 * through the superclass, then loads the input series to get the run period and time step. It
 * copies the init and key files and can unzip the state files, rewriting the time header of warm
 * states. It then rewrites the seq, info, ptqw, dam key and par files from adapter templates and
 * writes the PTQ data as binary little-endian floats. When a dam flow XML is configured, it also
 * writes a blank-separated dam flow file. Any exception in these steps ends the run with level 1,
 * and main turns a nonzero level into an exception.
 */
package nl.ixvodex.fews.adapter.hbv;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import nl.ixvodex.fews.adapter.AdapterException;
import nl.ixvodex.fews.adapter.ModuleAdapterConfiguration;
import nl.ixvodex.fews.pi.PiTimeSeriesReader;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.io.CsvTimeSeriesWriter;
import nl.ixvodex.util.io.LittleEndianDataOutputStream;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

//=================================================================================================================

public class PreHbvModelAdapter extends HbvAdapter
{
    //-------------------------------------------------------------------------------------------------------------
    public static void main(String[] args) throws Exception
    {
        // The return level from run is the only failure signal; a nonzero level is rethrown as an
        // exception, so the uncaught exception ends the JVM abnormally.
        PreHbvModelAdapter preHbvModelAdapter = new PreHbvModelAdapter();
        int returnCode = preHbvModelAdapter.run(args);

        if (returnCode != 0)
        {
            throw new Exception("PreHbvModelAdapter failed");
        }
    }
    //--------------------------------------------------------------------------------------------------------------

    public int run(String[] args)
    {
        setDebugLevel(2);
        // A nonzero level from initialization stops the run before any model file is touched,
        // though close is still called with that level.
        int returnLevel = super.initialize(getClass().getCanonicalName(), args);
        if (returnLevel != 0)
        {
            return close(returnLevel);
        }

        try
        {
            writeMsg("INFO\tStarted HBV Adapter Preprocessor run " + new Date());

            // read inputTimeSeries FEWS xml file
            TimeSeriesArrays timeSeriesArrays = loadTimeSeries();
            // This period drives the seq, ptqw, dam key and par files, and its start time becomes
            // the state time.
            Period runPeriod = timeSeriesArrays.getPeriod();

            // Only the first series' header supplies the time step for the par files, so the other
            // input series are taken to share it.
            TimeSeriesHeader header = timeSeriesArrays.get(0).getHeader();
            TimeStep timeStep = header.getTimeStep();

            // The steps run in this order; the first exception skips all later steps and goes
            // straight to the catch below.
            copyAbqIniToCRoot();
            copyKeyFilesToDistrictDir();
            if (!getConfig().actionNoStateFileCopy())
            {
                // The state time passed on is the run start and only matters when state time
                // auto-correction is on.
                copyStatesToDistrictDir(runPeriod.getStartTime());
            }
            writeSeqParFile(runPeriod);
            writeInfoParFile();
            writePTQWFile(runPeriod);
            writeDamKeyFile(runPeriod);
            writeParFile(runPeriod, timeStep);
            writePTQDat(timeSeriesArrays);
            

            // The XML file decides whether the dam flow step runs, while the output goes to the
            // separately configured dam flow file.
            if(getConfig().getDamFlowXmlFile() != null){
            	TimeSeriesArrays damFlowTimeSeriesArrays = loadDamFlowTimeSeries();
	            writeDamFlowFile(damFlowTimeSeriesArrays);
            }

            writeMsg("INFO\tCompleted HBV Adapter Preprocessor run " + new Date());
        }
        catch (Exception e)
        {
            // Checked and unchecked exceptions from every step land here, so the helpers'
            // RuntimeExceptions also become return level 1.
            writeError(ExceptionUtils.getMessage(e));
            returnLevel = 1;
        }

        return close(returnLevel);
    }
    // ---------------------------------------------------------------------------------

    protected void deleteFiles(ModuleAdapterConfiguration config)
    {
        try
        {
            // Each file is deleted only if it exists; the last four may be unconfigured and are
            // then skipped. Any exception here ends the cleanup silently and leaves the remaining
            // files in place.
            HbvAdapterConfiguration adapterConfiguration = getConfig();
            if (adapterConfiguration.getPtqKeyFile().exists())
                adapterConfiguration.getPtqKeyFile().delete();
            if (adapterConfiguration.getPtqDatFile().exists())
                adapterConfiguration.getPtqDatFile().delete();
            if (adapterConfiguration.getResKeyFile().exists())
                adapterConfiguration.getResKeyFile().delete();
            if (adapterConfiguration.getResDatFile().exists())
                adapterConfiguration.getResDatFile().delete();
            if (adapterConfiguration.getPtqwKeyFile() != null && adapterConfiguration.getPtqwKeyFile().exists())
                adapterConfiguration.getPtqwKeyFile().delete();
            if (adapterConfiguration.getInfoParFile() != null && adapterConfiguration.getInfoParFile().exists())
                adapterConfiguration.getInfoParFile().delete();
            if (adapterConfiguration.getSeqParFile() != null && adapterConfiguration.getSeqParFile().exists())
                adapterConfiguration.getSeqParFile().delete();
            if (adapterConfiguration.getDiagnosticsFile() != null && adapterConfiguration.getDiagnosticsFile().exists())
            	adapterConfiguration.getDiagnosticsFile().delete();
            
            // listFiles returns null when the district directory is missing or not a directory;
            // then no log files are removed.
            File[] logFiles = adapterConfiguration.getModelDistrictDir().listFiles();
            if (logFiles != null)
                for (File logFile : logFiles)
                    if (logFile.getName().endsWith(".log"))
                        logFile.delete();
            if (adapterConfiguration.isDeleteDosptqFile()) {
	            // java.io.File resolves the leading slash of the child name against the parent, so
	            // this still points inside the district directory.
	            File dosptqwFiles = new File(adapterConfiguration.getModelDistrictDir(), "/dos_ptqw.dat");
	            if (dosptqwFiles.exists())
	            	dosptqwFiles.delete();
            }
        } catch (Exception e)
        {
            
        }

    }

    /**
     * Left empty, so calling it changes no folder.
     */
    protected void cleanFolders()
    {
    }
    // ---------------------------------------------------------------------------------

    private void copyAbqIniToCRoot() throws AdapterException
    {
        // The copy needs both the adapter-side source and the model-side target; if either is
        // unconfigured, the step is skipped without error.
        if (getConfig().getInitializationAdapterFile() == null)
            return;

        if (getConfig().getInitializationFile() == null)
            return;

        try
        {
            writeDebug("Copying " + getConfig().getInitializationAdapterFile() + " to " +
                               getConfig().getInitializationFile());
            FileUtils.copy(getConfig().getInitializationAdapterFile(), getConfig().getInitializationFile());
        }
        catch (IOException e)
        {
            // Only the message is kept; the IOException cause is not attached.
            throw new AdapterException(e.getMessage());
        }
    }

    private void copyKeyFilesToDistrictDir() throws AdapterException
    {
        try
        {
            writeDebug("Copying " + getConfig().getPtqKeyAdapterFile() + " to " + getConfig().getPtqKeyFile());
            // Both key files are copied unconditionally; if the first copy fails, the second is
            // not attempted.
            FileUtils.copy(getConfig().getPtqKeyAdapterFile(), getConfig().getPtqKeyFile());
            writeDebug("Copying " + getConfig().getResKeyAdapterFile() + " to " + getConfig().getResKeyFile());
            FileUtils.copy(getConfig().getResKeyAdapterFile(), getConfig().getResKeyFile());
        }
        catch (IOException e)
        {
            throw new AdapterException(e.getMessage());
        }
    }

    private void copyStatesToDistrictDir(long stateTime)
    {
        try
        {
            writeDebug("Copying " + getConfig().getReadStateFile() + " to " + getConfig().getModelDistrictDir());
            // With auto-correction, each state file is read and warm states get the run start time
            // written into their header. Without it, the zip is extracted unchanged.
            if (getConfig().actionAutoCorrectStateTimes())
            {
                unzipStateAndModifyStateTime(getConfig().getReadStateFile(),
                              getConfig().getModelDistrictDir(),
                              stateTime);
            }
            else
            {
                ZipUtils.unzipFiles(getConfig().getReadStateFile(), getConfig().getModelDistrictDir());
            }
        }
        catch (IOException e)
        {
            // The IOException is turned into an unchecked exception carrying only its message,
            // which run still catches and reports as level 1.
            throw new RuntimeException(e.getMessage());
        }
    }

    public static void unzipStateAndModifyStateTime(File zipInputFile, File outputDir, long stateTime)
            throws IOException
    {
        // try-with-resources closes the zip stream even when extraction throws part way.
        try (ZipInputStream zipInputStream = new ZipInputStream(FileUtils.newBufferedInputStream(zipInputFile))) {
            unzipStateAndModifyStateTime(zipInputStream, outputDir, stateTime);
        }
    }

    public static void unzipStateAndModifyStateTime(ZipInputStream zipInputStream, File outputDir,
                                                    long stateTime) throws IOException
    {
        ZipEntry entry;
        // Directory entries are skipped because the parent folders of each file entry are created
        // on demand below.
        while ((entry = zipInputStream.getNextEntry()) != null)
        {
            String entryName = entry.getName();
            if (entry.isDirectory()) {
                continue;	//pass on 'folders' from zip file
            }
            File file = new File(outputDir, entryName);
            // Entries whose canonical path leaves outputDir, for example a name beginning with
            // "../", stop the extraction with an IOException. Files already written stay on disk.
            if (!file.getCanonicalFile().toPath().startsWith(outputDir.getCanonicalFile().toPath())) {
                throw new IOException("Zip entry is outside of the output directory: " + entryName);
            }
            // Creates missing parent folders for nested entries such as "sub/state.txt".
            if(!file.getParentFile().exists()){
            	file.getParentFile().mkdirs();
            }
            String[] lines;
            // The wrapper overrides close so that closing the reader leaves the ZipInputStream
            // open for the next getNextEntry. Every entry is read whole as text lines.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(zipInputStream) {
                @Override
                public void close() throws IOException
                {
                    // don't close the main zip entry stream
                }
            }))) {
                lines = IOUtils.readAllLines(reader);
            }

            // For warm states, the year, month, day and hour lines are replaced with the state
            // time in GMT. Calendar.MONTH counts from 0, so January gives 0 and is written as 1.
            if (isWarmState(lines)) {
                GregorianCalendar calendar = new GregorianCalendar(TimeZoneUtils.GMT);
                calendar.setTime(new Date(stateTime));
                lines[1] = format("year", calendar.get(Calendar.YEAR));
                lines[2] = format("month", calendar.get(Calendar.MONTH) + 1);
                lines[3] = format("day", calendar.get(Calendar.DAY_OF_MONTH));
                lines[4] = format("hour", calendar.get(Calendar.HOUR_OF_DAY));
            }

            // The lines are rejoined with '\n' separators and written to the target file in place
            // of the zip bytes.
            FileUtils.writeText(file, TextUtils.join(lines, '\n'));
            // ZipEntry.getTime returns -1 when the entry has no time; otherwise the extracted file
            // keeps the entry's timestamp.
            if (entry.getTime() != -1)
                file.setLastModified(entry.getTime());
        }
    }

    private static String format(String tag, int value)
    {
        // Builds one fixed-width header line: the tag is quoted with a leading space and padded to
        // 21, and the value is padded to 4, so the trimmed line still starts with the quoted tag
        // that isWarmState checks.
        return TextUtils.padRight(" '" + tag + "'", 21) + TextUtils.padLeft(TextUtils.toString(value), 4);
    }

    /**
     * A warm state is recognized only when its first five lines carry the labels state, year,
     * month, day and hour in that order; leading whitespace is ignored. Shorter files, or files
     * with any other layout, are left untouched.
     */
    public static boolean isWarmState(String[] lines)
    {
        // first 5 lines needed
        if (lines.length < 5) {
            return false;
        }
        if (!lines[0].trim().startsWith("'state'")) {
            return false;
        }
        if (!lines[1].trim().startsWith("'year'")) {
            return false;
        }
        if (!lines[2].trim().startsWith("'month'")) {
            return false;
        }
        if (!lines[3].trim().startsWith("'day'")) {
            return false;
        }
        if (!lines[4].trim().startsWith("'hour'")) {
            return false;
        }
        return true;
    }

    private TimeSeriesArrays loadTimeSeries() throws AdapterException
    {
        try
        {
            writeDebug("Loading TimeSeries from " + getConfig().getInputXmlFile());
            PiTimeSeriesReader reader = new PiTimeSeriesReader(getConfig().getInputXmlFile());
            try {
                // The missing value marker is set before reading, and it matches the -999 that the
                // PTQ dat writer uses for NaN.
                reader.setMissingVal(-999.0f);
                TimeSeriesArrays timeSeriesArrays = reader.read();

                // A null or empty result is treated as an error, because run reads the header of
                // the first series.
                if (timeSeriesArrays == null || timeSeriesArrays.size() == 0) {
                    throw new AdapterException("No TimeSeries to load");
                }
                return timeSeriesArrays;
            } finally {
                // The reader is closed in finally, even when read fails or the empty check throws.
                // The outer catch then rewraps that exception with its cause.
                reader.close();
            }
        }
        catch (Exception e)
        {
            throw new AdapterException(e.getMessage(), e);
        }
    }

    private TimeSeriesArrays loadDamFlowTimeSeries() throws AdapterException
    {
        try
        {
            writeDebug("Loading TimeSeries from " + getConfig().getDamFlowXmlFile());
            // Reads the dam flow XML the same way as the input series, but the rewrapped exception
            // below keeps only the message.
            PiTimeSeriesReader reader = new PiTimeSeriesReader(getConfig().getDamFlowXmlFile());
            try {
                reader.setMissingVal(-999.0f);
                TimeSeriesArrays timeSeriesArrays = reader.read();

                if (timeSeriesArrays == null || timeSeriesArrays.size() == 0) {
                    throw new AdapterException("No TimeSeries to load");
                }
                return timeSeriesArrays;
            } finally {
                reader.close();
            }
        }
        catch (Exception e)
        {
            throw new AdapterException(e.getMessage());
        }
    }

    //--------------------------------------------------------------------------------------------------------------
    private void writeInfoParFile() throws AdapterException
    {
        writeDebug("Updating File " + getConfig().getInfoParFile());
        // The flag is true when the dam check is enabled or a dam flow output file is configured;
        // writeParFile computes the same flag.
        boolean check = getConfig().isDamCheck() || getConfig().getDamFlowFile() != null;
        InfoParFileParser parser = new InfoParFileParser(check);
        try
        {
            parser.parse(getConfig().getInfoAdapterFile(),
                              getConfig().getInfoParFile());
        }
        catch (IOException e)
        {
            throw new AdapterException(e.getMessage(), e);
        }
    }

    private void writeSeqParFile(Period runPeriod) throws AdapterException
    {
        writeDebug("Updating File " + getConfig().getSeqParFile());
        // Parses the seq adapter template into the model seq file for the run period. Only this
        // file gets the auto-correction and update settings.
        HbvKeyFileParser parser = new HbvKeyFileParser(runPeriod);
		parser.setAutoCorrection(getConfig().isAutomaticCorrectionEnabled());
		parser.setUpdate(getConfig().isUpdate());
        try
        {
            parser.parse(getConfig().getSeqAdapterFile(),
                              getConfig().getSeqParFile());
        }
        catch (IOException e)
        {
            throw new AdapterException(e.getMessage(), e);
        }
    }

    private void writePTQWFile(Period runPeriod) throws AdapterException
    {
        writeDebug("Updating File " + getConfig().getPtqwKeyFile());
        // The ptqw key file is regenerated from its adapter template with the run period but
        // without the seq file's correction settings.
        HbvKeyFileParser parser = new HbvKeyFileParser(runPeriod);

        try
        {
            parser.parse(getConfig().getPtqwAdapterFile(), getConfig().getPtqwKeyFile());
        }
        catch (IOException e)
        {
            throw new AdapterException(e.getMessage(), e);
        }
    }

    private void writeDamKeyFile(Period runPeriod) throws AdapterException
    {
        // The dam key file is optional; if either its target or its template is unconfigured, the
        // step is skipped.
        if(getConfig().getDamKeyFile() == null || getConfig().getDamKeyAdapterFile() == null){
            return;
        }
        writeDebug("Updating File " + getConfig().getDamKeyFile());
        HbvKeyFileParser parser = new HbvKeyFileParser(runPeriod);

        try
        {
            parser.parse(getConfig().getDamKeyAdapterFile(), getConfig().getDamKeyFile());
        }
        catch (IOException e)
        {
            throw new AdapterException(e.getMessage(), e);
        }
    }

    private void writeParFile(Period runPeriod, TimeStep timeStep) throws Exception
    {
        writeDebug("Updating File " + getConfig().getPtqParFile());
        // The ptq and res par files are both rewritten with the same period, time step and dam
        // check flag.
        HbvParFile parFile = new HbvParFile(getConfig().getPtqParFile());
        boolean check = getConfig().isDamCheck() || getConfig().getDamFlowFile() != null;
        parFile.write(runPeriod, timeStep, check);
        
        writeDebug("Updating File " + getConfig().getResParFile());
        HbvParFile parResFile = new HbvParFile(getConfig().getResParFile());
        parResFile.write(runPeriod, timeStep, check);
    }

    //--------------------------------------------------------------------------------------------------------------
    private void writePTQDat(TimeSeriesArrays timeSeriesArrays)
    {
        writeDebug("Writing File " + getConfig().getPtqDatFile());
        try
        {
            // The output is little-endian and buffered, and try-with-resources flushes and closes
            // it before the file is used.
            try (LittleEndianDataOutputStream outputStream =
                         new LittleEndianDataOutputStream(FileUtils.newBufferedOutputStream(getConfig().getPtqDatFile()))) {
                copyTimeSeriesToFewsPTQ(outputStream, timeSeriesArrays);
            }
        }
        catch (Exception e)
        {
            // Every failure is rethrown with the target file name; run turns it into level 1.
            throw new RuntimeException("failed to create " + getConfig().getPtqDatFile() + "\n" + e);
        }
    }

    private void writeDamFlowFile(TimeSeriesArrays damFlowTimeSeriesArrays)
    {

        try
        {
            writeDebug("Writing File " + getConfig().getDamFlowFile());
            // This is a flat File with blank separation
            
            TimeSeriesArray[] arrays = new TimeSeriesArray[damFlowTimeSeriesArrays.size()];
            // The series are copied into an array because the CSV writer takes an array of series.
            for (int i = 0; i<damFlowTimeSeriesArrays.size(); i++) {
            	arrays[i] = damFlowTimeSeriesArrays.get(i);
            }
            try
            {
                CsvTimeSeriesWriter writer = new CsvTimeSeriesWriter(getConfig().getDamFlowFile());
                try {

                    writer.setColumnSeparatorChar(' ');
                    // Missing values are printed as -9999 in this file, unlike the -999 used in
                    // the PTQ dat file.
                    writer.setMissingValueText(String.valueOf(-9999));
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy MM dd");
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                    // The SimpleDateFormat only carries the pattern and the GMT zone into the
                    // FastDateFormat that the writer uses.
                    writer.setDateFormat(FastDateFormat.getInstance(simpleDateFormat.toPattern(), simpleDateFormat.getTimeZone(), Locale.US, null));
                    writer.setDatePrinted(true);
                    // The "kk" pattern prints hours 1 to 24, so midnight prints as 24.
                    SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("kk");
                    simpleTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                    writer.setTimeFormat(FastDateFormat.getInstance(simpleTimeFormat.toPattern(), simpleTimeFormat.getTimeZone(), Locale.US, null));
                    writer.setTimePrinted(true);
                    writer.setCorrectDatetoPrint1To24Format(true);

                    writer.write(arrays);
                } finally {
                    writer.close();
                }
            }
            catch (IOException e)
            {
                // A write or close failure becomes an AdapterException, which the outer catch
                // wraps again with the file name.
                throw new AdapterException(ExceptionUtils.getMessage(e), e);
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException("failed to create " + getConfig().getDamFlowFile() + "\n" + e);
        }
    }

    //--------------------------------------------------------------------------------------------------------------
    private void copyTimeSeriesToFewsPTQ(DataOutput dataOutput, TimeSeriesArrays timeSeriesArrays)
    {
        //--------------------------------------------------------------------------------------------------------
        /* The first value of each time series is left out. */
        BinaryFloatColumnsOutput output = new BinaryFloatColumnsOutput(dataOutput);
        // Holds one float array per input series, in the same order as timeSeriesArrays.
        float[][] seriesArrays = new float[timeSeriesArrays.size()][];
        for (int i = 0, timeSeriesArraysSize = timeSeriesArrays.size(); i < timeSeriesArraysSize; i++)
        {
            TimeSeriesArray timeSeriesFloatArray = timeSeriesArrays.get(i);
            // The first value of each series is dropped, so a series of 25 values yields 24
            // floats. An empty series gives a length of -1, and the allocation throws.
            float[] seriesArray = new float[timeSeriesFloatArray.size() - 1];
            for (int iTime = 1; iTime < timeSeriesFloatArray.size(); iTime++)
            {
                seriesArray[iTime - 1] = timeSeriesFloatArray.getValue(iTime);
            }
            // NaN values become -999 so that the binary file holds no NaN.
            FloatArrayUtils.replaceNaN(seriesArray, -999.0f);
            seriesArrays[i] = seriesArray;
        }
        try
        {
            output.write(seriesArrays);
        }
        catch (IOException ex)
        {
            // The IOException becomes an unchecked exception, which writePTQDat rewraps with the
            // file name.
            throw new RuntimeException(ex.toString());
        }

    }

    //-------------------------------------------------------------------------------------------------------------

}
//=================================================================================================================
