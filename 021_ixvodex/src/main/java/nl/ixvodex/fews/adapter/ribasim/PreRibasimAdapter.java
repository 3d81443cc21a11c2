/*
 * Prepares the model's input before a run. It first unpacks the stored state archive into the
 * input folder, then walks the configured input files in their configured order. Each tms entry is
 * read as PI time series and written in the model's dat format, and its period is kept in
 * runPeriod. Each par entry is filled from a template using that period, so a tms entry must come
 * before any par entry in the configuration.
 */
package nl.ixvodex.fews.adapter.ribasim;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import nl.ixvodex.fews.adapter.AdapterException;
import nl.ixvodex.fews.adapter.ModuleAdapterConfiguration;
import nl.ixvodex.fews.pi.PiTimeSeriesReader;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

public class PreRibasimAdapter extends RibasimAdapter
{
    /**
     * Holds the period of the most recent tms input file. The par entries that follow it read this
     * period, and weekly trimming writes back to it.
     */
    private Period runPeriod = null;

    public static void main( final String[] args ) throws Exception
    {
        PreRibasimAdapter ribasimAdapter = new PreRibasimAdapter();
        int returnCode = ribasimAdapter.run( args );
        if( returnCode != 0 ) throw new Exception( "PreRibasimAdapter failed" );
    }

    /**
     * Here a failed initialize also goes through close, unlike the postprocessor. Any exception
     * during the loop gives return level 1.
     */
    @Override
    public int run( final String[] args )
    {
        setDebugLevel(2);
        int returnLevel = super.initialize( getClass().getCanonicalName(), args );
        if( returnLevel != 0 ) return close(returnLevel);

        try
        {
            writeMsg( "INFO\tStarted Ribasim Adapter Preprocessor run " + new Date().toString() );

            copyStatesToInputDir();

            // .tms should be converted to dat  format
            for( int iFile=0; iFile<getConfig().getInputFileCount(); iFile++ )
            {
                RibasimAdapterConfiguration.RibasimFile ribasimFile = getConfig().getInputFile( iFile );
                if (ribasimFile.getFileType().equalsIgnoreCase("tms"))
                {
                    TimeSeriesArrays timeSeriesArrays = loadTimeSeries( ribasimFile.getFileIn() );
                    // A later tms entry replaces the period of an earlier one, so each par file
                    // uses the period of the tms entry nearest before it.
                    runPeriod = timeSeriesArrays.getPeriod();
                    writeTMSDat(ribasimFile.fileIn.getAbsolutePath(), ribasimFile.getFileOut(), timeSeriesArrays);
                } else if (ribasimFile.getFileType().equalsIgnoreCase("par"))
                {
                    // A par entry with no tms entry before it ends the loop with return level 1.
                    // The completion message below is still written.
                    if (runPeriod == null)
                    {
                        writeError("No Runperiod found - Check Ribasim ModelConfiguration.");
                        returnLevel = 1;
                        break;
                    }
                    int timestep = getConfig().getSimulationTimestep();
                    // With simulation timestep 4, the period is trimmed to whole weeks. Trimming a
                    // period that was already trimmed leaves it unchanged, so several par files
                    // see the same period.
                    if (timestep == 4)
                    {
                        runPeriod = getWeekPeriod(runPeriod);
                    }
                    writeParFile(ribasimFile.getFileIn(), ribasimFile.getFileOut(), runPeriod);
                }
            }
            writeMsg( "INFO\tCompleted Ribasim Adapter Preprocessor run " + new Date().toString() );
        }
        catch( Exception e )
        {
            writeError( ExceptionUtils.getMessage(e) );
            returnLevel = 1;
        }

        return close( returnLevel );
    }


    /**
     * Only the diagnostics file is removed, and only when the configuration exists and the file is
     * present.
     */
    @Override protected void deleteFiles( final ModuleAdapterConfiguration config )
    {
        if( config==null ) return;
        if( config.getDiagnosticsFile()!=null && config.getDiagnosticsFile().exists() ) config.getDiagnosticsFile().delete();
    }

    protected void cleanFolders()
    {
    }

    /**
     * A null or empty result is treated as an error. That AdapterException is caught by the outer
     * handler and wrapped again with the same message.
     */
    private TimeSeriesArrays loadTimeSeries( File piTimeSeriesFile ) throws AdapterException
    {
        try
        {
            PiTimeSeriesReader reader = new PiTimeSeriesReader( piTimeSeriesFile );
            try
            {
                reader.setMissingVal( MISSING );
                TimeSeriesArrays timeSeriesArrays = reader.read();
                if( timeSeriesArrays == null || timeSeriesArrays.size() == 0 ) throw new AdapterException( "No TimeSeries to load" );
                return timeSeriesArrays;
            } finally
            {
                reader.close();
            }
        } catch( Exception e )
        {
            throw new AdapterException(e.getMessage(),e);
        }
    }

    private void writeTMSDat( String originalFileName, File tmsFile, TimeSeriesArrays timeSeriesArrays ) throws AdapterException
    {
        if( tmsFile == null )
        {
            throw new AdapterException("Cannot convert " + originalFileName + ", fileOut is not configured !" );
        }
        try
        {
            // The writer is given the simulation timestep and the model version from the
            // configuration, so the dat output depends on both settings.
            TmsFileWriter tmsFileWriter = new TmsFileWriter( tmsFile, getConfig().getSimulationTimestep(), getConfig().getRibasimVersion());
            try
            {
                tmsFileWriter.write(timeSeriesArrays);
            } finally
            {
                tmsFileWriter.close();
            }
        } catch( Exception e ) {
            // The new exception carries only the text of the cause, not the cause itself.
            throw new AdapterException("failed to create " + tmsFile + "\n" + e.toString());
        }
    }

    /**
     * When no read-state file is configured, the input folder is left as it is.
     */
    private void copyStatesToInputDir() throws AdapterException
    {
        if( getConfig().getReadStateFile() == null ) return;

        try
        {
            ZipUtils.unzipFiles( getConfig().getReadStateFile(), getConfig().getInputDir() );
        } catch( IOException e )
        {
            throw new AdapterException( e.getMessage(), e );
        }
    }

    private void writeParFile( File templateFile, File outputFile, Period runPeriod ) throws AdapterException
    {
        if( outputFile == null )
        {
            throw new AdapterException("Cannot convert " + templateFile.getAbsolutePath() + ", fileOut is not configured !" );
        }
        // The template file is used to produce the output file, with the simulation timestep
        // passed along.
        RibasimParFile parFile = new RibasimParFile( templateFile, outputFile, getConfig().getSimulationTimestep() );
        // set period
        try
        {
            parFile.write(runPeriod);
        } catch( AdapterException e )
        {
            throw new AdapterException( e.getMessage(), e );
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    private void debugPeriod( Period period, TimeStep timestep, TimeSeriesArrays timeSeriesArrays )
    {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        System.out.println("Start date " + dateFormat.format(period.getStartDate()));
        System.out.println("End date   " + dateFormat.format(period.getEndDate()));
        System.out.println("=================================================");

        long[] times = timeSeriesArrays.toAllTimesArray();
        for( int iTime = 0; iTime < times.length; iTime++ )
        {
            System.out.println(dateFormat.format(new Date(times[iTime])));
        }
    }

    /**
     * Works in GMT. The start is moved forward to the next Monday and the end back to the previous
     * Sunday, keeping the time of day. A Monday start or a Sunday end is left as it is.
     */
    private Period getWeekPeriod(Period p)
    {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setTimeInMillis(p.getStartTime());
        // reading the fields makes the calendar compute them
        calendar.get(Calendar.YEAR);
        calendar.get(Calendar.WEEK_OF_YEAR);
        int startDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int startDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        if (startDayOfWeek != Calendar.MONDAY)
        {
            // Sunday (1) needs 1 day. Any other day d needs 9 - d days: Tuesday (3) needs 6 and
            // Saturday (7) needs 2. A start on Wednesday 3 January 2024 (day 3) moves to Monday 8
            // January (day 8).
            int daysToMonday = startDayOfWeek == Calendar.SUNDAY ? 1 : 8 - (startDayOfWeek - 1);
            int nextMondayofYear = startDayOfYear + daysToMonday;
            // The calendar is lenient by default, so a day of year beyond the end of the year
            // moves into the next year.
            calendar.set(Calendar.DAY_OF_YEAR, nextMondayofYear);
        }
        long startTime = calendar.getTimeInMillis();

        calendar.setTimeInMillis(p.getEndTime());
        int endDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int endDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        if (endDayOfWeek != Calendar.SUNDAY)
        {
            // Monday (2) steps back 1 day and Saturday (7) steps back 6 days. A result of zero or
            // less moves into the previous year.
            int daysToPreviousSunday = endDayOfWeek - 1;
            int previousSundayofYear = endDayOfYear - daysToPreviousSunday;
            calendar.set(Calendar.DAY_OF_YEAR, previousSundayofYear);
        }
        long endTime = calendar.getTimeInMillis();

        Period weekPeriod = new Period(startTime, endTime);
        return weekPeriod;
    }
}
