/*
 * Converts the model's output after a run and updates the run's state description. It reads each
 * his-format output file with DelftIOLib and writes it as a PI time-series XML file. It zips the
 * par output files into the configured state archive. It then rewrites the state descriptor, dated
 * one day after the end of the converted series. run performs these steps in that order, because
 * the state date is taken from the period of the first converted file.
 */
package nl.ixvodex.fews.adapter.ribasim;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import nl.ixvodex.fews.adapter.AdapterException;
import nl.ixvodex.fews.adapter.ModuleAdapterConfiguration;
import nl.ixvodex.fews.pi.PiStateDescriptorReader;
import nl.ixvodex.fews.pi.PiStateDescriptorWriter;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.fews.pi.PiTimeSeriesWriter;
import nl.ixvodex.fews.pi.StateLocation;
import nl.ixvodex.lib.delftio.DelftIOLib;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class PostRibasimAdapter extends RibasimAdapter
{
    /**
     * Runs the adapter from the command line and turns any non-zero return level into an
     * exception, so a calling process sees the failure.
     */
    public static void main(String[] args) throws Exception
    {
        PostRibasimAdapter ribasimAdapter = new PostRibasimAdapter();
        int returnCode = ribasimAdapter.run( args );
        if( returnCode != 0 )
        {
            throw new Exception( "PostRibasimAdapter failed" );
        }
    }

    /**
     * Any exception from the three steps is reported through writeError and gives return level 1;
     * close receives the final level in both cases. When initialize fails, that level is returned
     * without calling close.
     */
    @Override
    public int run( String[] args )
    {
        setDebugLevel(2);
        int returnLevel = super.initialize( getClass().getName(), args );
        if( returnLevel != 0 ) return returnLevel;

        try
        {
            writeMsg( "INFO\t" + "Started Ribasim Adapter Postprocessor run " + new Date() );

            Period timeSeriesPeriod = convertTimeSeries();
            zipStateFiles();

            updateStateFile( timeSeriesPeriod.getEndTime() );

            writeMsg( "INFO\t" + "Completed Ribasim Adapter Postprocessor run " + new Date() );
        } catch( Exception e )
        {
            writeError( ExceptionUtils.getMessage(e) );
            returnLevel = 1;
        }

        return close(returnLevel);
    }

    /**
     * Overrides the base cleanup hook with an empty body, so this step removes no files.
     */
    @Override protected void deleteFiles( final ModuleAdapterConfiguration config ) {}

    /**
     * Builds one irregular, instantaneous series for each pair of parameter and location, so 3
     * parameters and 4 locations give 12 arrays. A file with no time steps gives an empty
     * collection, whose period is then taken by the caller. An IOException is rethrown unchecked;
     * convertTimeserieFile catches it with the other exceptions and turns it into an
     * AdapterException.
     */
    private TimeSeriesArrays readHisFile(File hisFile) throws AdapterException
        {
            if (!hisFile.exists()) throw new AdapterException("File does not exist: " + hisFile.getPath());
            try
            {
                DelftIOLib delftIOLib = new DelftIOLib(hisFile);
                TimeSeriesArrays timeSeriesArrays;
                try
                {
                    String[] locNames = delftIOLib.getLocNames(); //location id's
                    String[] parNames = delftIOLib.getParNames();
                    long[] times = delftIOLib.getTimes();
                    timeSeriesArrays = new TimeSeriesArrays(PiTimeSeriesHeader.class, locNames.length * parNames.length);
                    if (times.length == 0) return timeSeriesArrays;
                    long startTime = times[0];
                    long endTime = times[times.length - 1];
                    // convert time indexes
                    int[] timeIndices = delftIOLib.toTimeIndices(times);
                    FileUtils.getFileWithOtherExtension(hisFile, "xml");
                    for (int ipar = 0; ipar < parNames.length; ipar++)
                    {
                        for (int iloc = 0; iloc < locNames.length; iloc++)
                        {
                            // Reads one parameter at one location over all time indices. The
                            // values are matched to the times by position.
                            float[] values = delftIOLib.getSelectionFloats(new int[]{ipar}, new int[]{iloc}, timeIndices);
                            PiTimeSeriesHeader header = new PiTimeSeriesHeader();
                            header.setParameterType(ParameterType.INSTANTANEOUS);
                            header.setLocationId(locNames[iloc]);
                            header.setParameterId(parNames[ipar]);
                            header.setTimeStep(IrregularTimeStep.INSTANCE);
                            TimeSeriesArray array = new TimeSeriesArray(header, IrregularTimeStep.INSTANCE, values.length);
                            for (int itime = 0; itime < values.length; itime++)
                            {
                                array.putOriginal(times[itime], values[itime]);
                            }
                            timeSeriesArrays.add(array);
                        }
                    }
                } finally
                {
                    // The library handle is closed in every case, including the early return for a
                    // file without times.
                    delftIOLib.close();
                }
                return timeSeriesArrays;
            } catch (IOException e)
            {
                throw new RuntimeException(e);
            }
        }

    /**
     * The input is read completely before the XML file is created, so a read failure leaves no
     * partial output. The returned period covers the times of all series that were read.
     */
    private Period convertTimeserieFile( File originalFile,  File convertedFile) throws AdapterException
    {
        if( convertedFile==null )
        {
            throw new AdapterException("Cannot convert " + originalFile.getAbsolutePath() + ", fileOut is not configured !" );
        }

        TimeSeriesArrays tmsArrays;
        try
        {
            tmsArrays = readHisFile(originalFile);
        }  catch( Exception e )
        {
            throw new AdapterException( "Error while reading file " + originalFile.getAbsolutePath() + ":" + ExceptionUtils.getMessage(e), e );
        }

        writeXmlTimeSeriesFile( convertedFile, tmsArrays );

        return tmsArrays.getPeriod();
    }

    private void writeXmlTimeSeriesFile ( File xmlFile,  TimeSeriesArrays series ) throws AdapterException
    {
        try
        {
            PiTimeSeriesWriter writer = new PiTimeSeriesWriter(xmlFile);
            // Values that equal MISSING (-999) are written as the PI missing value, matching the
            // value the preprocessor uses when it reads.
            writer.setMissingValue(MISSING);

            try
            {
                writer.write(series);
            } finally
            {
                writer.close();
            }
        } catch( IOException e ) // most likely an io problem
        {
            throw new AdapterException( e.getMessage(), e );
        }
    }

    /**
     * Returns null when no output file has type tms. run uses this period directly to set the
     * state date.
     */
    private Period convertTimeSeries() throws AdapterException
    {
        Period timeSeriesPeriod = null;
        // Only "tms" entries are converted. The returned period is the one from the first "tms"
        // file; later periods are only compared, and a difference gives a warning.
        for( int iFile = 0; iFile < getConfig().getOutputFileCount(); iFile++ )
        {
            RibasimAdapterConfiguration.RibasimFile ribasimFile = getConfig().getOutputFile(iFile);
            if (ribasimFile.getFileType().equalsIgnoreCase("tms"))
            {
                Period period = convertTimeserieFile( ribasimFile.getFileIn(), ribasimFile.getFileOut());
                if (timeSeriesPeriod == null) timeSeriesPeriod = period;
                else if (!period.equals(timeSeriesPeriod)) writeWarn("The periods in the tms-files are not the same ! The period from the first his-file wil be used");
            }
        }
        return timeSeriesPeriod;
    }

    /**
     * Collects the input paths of all par output files in configuration order. Nothing is written
     * when there are none. The parent folder of the first file is passed as the base folder for
     * the archive written to the configured write-state file.
     */
    private void zipStateFiles() throws AdapterException
    {
        ArrayList fileList = new ArrayList();
        for( int iFile = 0; iFile < getConfig().getOutputFileCount(); iFile++ )
        {
            RibasimAdapterConfiguration.RibasimFile ribasimFile = getConfig().getOutputFile(iFile);
            if (ribasimFile.getFileType().equalsIgnoreCase("par")) fileList.add(ribasimFile.getFileIn());
        }

        File[] files = (File[]) (File[]) fileList.toArray(new File[fileList.size()]);
        if (files.length > 0)
        {
            try
            {
                ZipUtils.zipFiles(files, files[0].getParentFile(), getConfig().getWriteStateFile());
            } catch (IOException e)
            {
                throw new AdapterException(e.getMessage(), e);
            }
        }
    }

    /**
     * The date is the end of the time-series period plus 86,400,000 ms. An end at 00:00 on one day
     * therefore gives 00:00 on the next day. The step is skipped when no XML state file is
     * configured.
     */
    private void updateStateFile(long currentDate) throws AdapterException
    {
        // Increase state date with one day
        currentDate = currentDate + 24 * 60 * 60 * 1000;

        File stateXmlFile = getConfig().getXmlStateFile();
        if (stateXmlFile != null)  // if stateXmlFile exists, then stateLocation xml-file/zip-file should be written.
        {
            try
            {
                // The same file is both source and destination, so the descriptor is rewritten in
                // place.
                writeStateFile(stateXmlFile, stateXmlFile, currentDate);
            } catch (IOException e)
            {
                throw new AdapterException(e.getMessage(), e);
            }
        }
    }

    /**
     * The reader is closed before the writer is opened on the destination. This matters when
     * source and destination are the same file, because the id and locations must be read before
     * that file is overwritten.
     */
    @Override
    @Deprecated
    public void writeStateFile(File srcStateXmlFile, File dstStateXmlFile, long dateTime) throws AdapterException, IOException
    {
        if (!srcStateXmlFile.exists()) throw new AdapterException("State XML file/folder does not exist: " + srcStateXmlFile.getPath());
        PiStateDescriptorReader stateDescriptorReader = new PiStateDescriptorReader(srcStateXmlFile);
        String id;
        List stateLocations;
        try
        {
            id = stateDescriptorReader.getStateId();
            stateLocations = stateDescriptorReader.getStateLocations();
        }
        finally
        {
            stateDescriptorReader.close();
        }

        PiStateDescriptorWriter stateDescriptorWriter = new PiStateDescriptorWriter(dstStateXmlFile);
        try
        {
            stateDescriptorWriter.writeId(id);
            stateDescriptorWriter.writeDateTime(dateTime, TimeZone.getTimeZone("GMT"));
            for (Iterator iterator = stateLocations.iterator(); iterator.hasNext(); )
            {
                StateLocation stateLocation = (StateLocation) iterator.next();
                File writeLocation = stateLocation.getWriteLocation();
                // A relative write location is resolved against the output folder. Every location
                // must exist before its entry is written, otherwise the whole step fails with an
                // AdapterException.
                if (writeLocation != null) writeLocation = FileUtils.getAbsoluteFile(getConfig().getOutputDir(), writeLocation);
                if (writeLocation == null || !writeLocation.exists()) throw new AdapterException("Output state location (file) does not exist for state id: " + id + " - file: " + (writeLocation == null ? null : writeLocation.getAbsolutePath()));
                stateDescriptorWriter.writeStateLocation(stateLocation);
            }
        }
        finally
        {
            stateDescriptorWriter.close();
        }
    }
}
