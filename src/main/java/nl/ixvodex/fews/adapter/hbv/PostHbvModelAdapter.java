package nl.ixvodex.fews.adapter.hbv;

import java.io.DataInput;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import nl.ixvodex.fews.adapter.AdapterException;
import nl.ixvodex.fews.adapter.ModuleAdapterConfiguration;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.fews.pi.PiTimeSeriesSerializer;
import nl.ixvodex.fews.pi.PiTimeSeriesWriter;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.io.LittleEndianDataInputStream;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Post-processing step of the HBV adapter: it reads the run period and time step from the result
 * parameter file, then reads the binary result file and writes one PI time series per id from the
 * result key file. Depending on the configured actions, it then zips the district's instate.dat
 * files into the state file to write and updates the state XML with the run end time. readParFile
 * must run first, because runPeriod and timeStep are held in fields that loadFewsResDat reads. Any
 * failure is reported through writeError and gives return level 1.
 */
public class PostHbvModelAdapter extends HbvAdapter {


    /**
     * run reports failure through its return code, which is turned into an exception here, so a
     * failed run does not end with a normal exit.
     */
    public static void main(String[] args) throws Exception {
        PostHbvModelAdapter hbvModelAdapter = new PostHbvModelAdapter();
        int returnCode = hbvModelAdapter.run(args);
        if (returnCode != 0) {
            throw new Exception("PostHbvModelAdapter failed");
        }
    }


    private Period runPeriod = null;
    private TimeStep timeStep = null;

    @Override
    public int run(String[] args) {
        setDebugLevel(2);
        int returnLevel = super.initialize(getClass().getName(), args);
        if (returnLevel != 0) {
            // Closed as in the pre-adapter, so a failed start still writes its diagnostics.
            return close(returnLevel);
        }
        try {
            writeMsg("INFO\tStarted HBV Adapter Postprocessor run " + new Date());
            runPeriod = readParFile();
            loadFewsResDat();
            if (!getConfig().actionNoStateFileCopy())
                copyStatesFromDistrictDir();
            if (!getConfig().actionNoStateFileUpdate())
                updateStateFile();
            writeMsg("INFO\tCompleted HBV Adapter Postprocessor run " + new Date());
        }
        catch (Exception e) {
            // Runtime exceptions are caught here too, for example a result id without a hyphen,
            // and reduced to their message.
            writeError(e.getMessage());
            returnLevel = 1;
        }
        return close(returnLevel);
    }


    /**
     * Left empty, so this step removes no files through this hook.
     */
    @Override
    protected void deleteFiles(ModuleAdapterConfiguration config) {

    }


    private void loadFewsResDat() throws AdapterException {
        if (!getConfig().getResDatFile().exists()) {
            throw new AdapterException(getConfig().getResDatFile() + "file not found");
        }
        writeDebug("Reading TimeSeries From " + getConfig().getResDatFile());
        try {
            InputStream in =
                    new LittleEndianDataInputStream(FileUtils.newBufferedInputStream(getConfig().getResDatFile()));
            try {
                // The little-endian stream is passed as a DataInput, so its floats are decoded in
                // little-endian byte order.
                copyResultToSeries((DataInput) in);
            }
            finally {
                if (in != null) in.close();
            }
        }
        catch (IOException e) {
            throw new AdapterException(e.getMessage());
        }
    }


    private void copyResultToSeries(DataInput dataInput) throws AdapterException {
        // One column per id; seriesArrays is indexed the same way, so the key file order must
        // match the column order in the result file.
        String[] resSeriesIDs = getSeriesIds(getConfig().getResKeyAdapterFile());
        float[][] seriesArrays;
        BinaryFloatColumnsInput input = new BinaryFloatColumnsInput(dataInput, resSeriesIDs.length);
        try {
            // The start time has no row: for a period from 00:00 to 24:00 with hourly steps there
            // are 25 times, so 24 rows are read. A shorter file raises EOFException, reported as
            // incorrect length.
            seriesArrays = input.read(timeStep.getNrOfTimesInPeriod(runPeriod) - 1);
        }
        catch (EOFException ex) {
            throw new AdapterException("incorrect length " + getConfig().getResDatFile());
        }
        catch (IOException ex) {
            throw new AdapterException(ex.toString());
        }
        // Starts one step after the run start, matching the rows read above: with the example,
        // 01:00 to 24:00.
        Period seriesPeriod = new Period(timeStep.nextTime(runPeriod.getStartTime()), runPeriod.getEndTime());
        TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(PiTimeSeriesHeader.class, 10);
        for (int i = 0; i < seriesArrays.length; i++) {
            float[] seriesArray = seriesArrays[i];
            // -999 marks missing values in the result file and becomes NaN; the writer is given
            // -999 again as its missing value.
            FloatArrayUtils.replace(seriesArray, -999.0f, Float.NaN);
            // Splits at the last hyphen, so "A-B-Q" gives location "A-B" and parameter "Q". An id
            // with no hyphen makes substring throw StringIndexOutOfBoundsException.
            String locationId = resSeriesIDs[i].substring(0, resSeriesIDs[i].lastIndexOf("-"));
            String parameterId = resSeriesIDs[i].substring(resSeriesIDs[i].lastIndexOf("-") + 1);
            PiTimeSeriesHeader header = new PiTimeSeriesHeader();
            header.setParameterType(ParameterType.INSTANTANEOUS);
            header.setLocationId(locationId);
            header.setParameterId(parameterId);
            header.setTimeStep(timeStep);

            TimeSeriesArray seriesFloatArray = new TimeSeriesArray(header, timeStep, seriesArray.length);
            // The array is stretched to cover the whole series period before values are set, so
            // index j is the j-th step after the start.
            seriesFloatArray.ensurePeriod(seriesPeriod);
            for (int j = 0; j < seriesArray.length; j++) {
                float value = seriesArray[j];
                seriesFloatArray.setValue(j, value);
            }
            timeSeriesArrays.add(seriesFloatArray);
        }

        try {
            PiTimeSeriesWriter piTimeSeriesWriter = new PiTimeSeriesWriter(getConfig().getOutputXmlFile());
            // Events go either into a separate binary file or inline in the XML, as the
            // configuration chooses.
            PiTimeSeriesSerializer.EventDestination eventDestination =
                    getConfig().isOutputFileAsBinary() ? PiTimeSeriesSerializer.EventDestination.SEPARATE_BINARY_FILE
                            : PiTimeSeriesSerializer.EventDestination.XML_EMBEDDED;
            piTimeSeriesWriter.setEventDestination(eventDestination);
            piTimeSeriesWriter.setMissingValue(-999.0F);
            try {
                piTimeSeriesWriter.write(timeSeriesArrays);
            }
            finally {
                piTimeSeriesWriter.close();
            }
        }
        catch (IOException e) {
            throw new AdapterException(e.getMessage());
        }
    }

    private void copyStatesFromDistrictDir() throws Exception {
        writeDebug("Copying States " + getConfig().getModelDistrictDir() + " to " +
                getConfig().getWriteStateFile());
        // Each file named instate.dat found while searching the district directory structure goes
        // into one zip at the write-state file.
        File[] files = FileUtils.searchDirectoryStructure(getConfig().getModelDistrictDir(),
                FileUtils.getNameWithExtFilter("instate.dat"));
        try {
            ZipUtils.zipFiles(files, getConfig().getModelDistrictDir(), getConfig().getWriteStateFile());
        }
        catch (IOException e) {
            throw new AdapterException(e.getMessage());
        }
    }

    private void updateStateFile() throws AdapterException {
        // The state is stamped with the run end time.
        long time = runPeriod.getEndTime();
        File file = getConfig().getStateXMLFile();
        // With no state XML file configured, the update is silently skipped.
        if (file != null)
            try {
                // Input and output are the same file, so the state XML is rewritten in place.
                File fileOut = file;
                writeStateFile(file, fileOut, time);
            }
            catch (IOException e) {
                throw new AdapterException(e.getMessage(), e);
            }
    }

    private Period readParFile() throws Exception {
        if (!getConfig().getResParFile().exists()) {
            throw new AdapterException(getConfig().getResParFile() + "file not found");
        }
        writeDebug("Reading " + getConfig().getResParFile());
        // The time step read here is anchored at the start time from the file.
        HbvParFile parResFile = new HbvParFile(getConfig().getResParFile());
        parResFile.read();
        timeStep = parResFile.getTimeStep();
        return parResFile.getPeriod();
    }

}
