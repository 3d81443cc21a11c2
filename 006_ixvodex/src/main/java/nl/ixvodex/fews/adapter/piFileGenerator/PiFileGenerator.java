/*
 * Command-line tool that takes a root directory, a configuration file and a time zero. It runs an
 * optional pre-activity executable, writes PI map-stack XML files for the configured outputs, then
 * runs an optional post-activity executable. run parses time zero before calling initialize,
 * because initConfigurationFile passes it into the configuration. Each activity's arguments have
 * $starttime$ and $endtime$ replaced by the configured period formatted with the configured date
 * format. An AdapterException from any step is logged and sets the exit code to 1, and main throws
 * when the code is nonzero.
 */
package nl.ixvodex.fews.adapter.piFileGenerator;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import nl.ixvodex.fews.pi.PiGridFileType;
import nl.ixvodex.fews.pi.PiMapStackWriter;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * General PI File Generator
 */

public class PiFileGenerator extends ModuleAdapter {

    /**
     * @param args root directory, configuration file name and time zero
     */
    public static void main(String[] args) throws Exception {
        PiFileGenerator generator = new PiFileGenerator();
        int exitCode = generator.run(args);
        if (exitCode != 0)
            throw new Exception("PiFileGenerator failed");
    }

    private PiFileGeneratorConfiguration config = null;
    /**
     * Set from the third argument before initialize builds the configuration; Long.MAX_VALUE only
     * until then.
     */
    private long time0 = Long.MAX_VALUE;

    @Override
    public int run(String[] args) {

        // Level 2 is set before initialize opens the log, so debug lines are written.
        setDebugLevel(2);                           //set debug level

        if( args == null ) {
            throw new IllegalArgumentException("Arguments missing");
        }

        if( args.length < 3 ) {
            throw new IllegalArgumentException("Incorrect number of arguments expected atleast 3");
        }

        // A non-numeric third argument throws NumberFormatException before any log exists.
        time0 = Long.parseLong(args[2]);

        int errno = super.initialize( this.getClass().getName(), args );
        // close still runs on failure, so any diagnostics already opened are written.
        if (errno != 0) return close(errno);

        writeMsg("INFO\tStarted PiFileGenerator run " + new Date());

        // The cast relies on initConfigurationFile below returning a PiFileGeneratorConfiguration.
        config = (PiFileGeneratorConfiguration)getConfig();

        try {

            writeDebug(" Starting pre-Activity");
            // A failing pre-activity skips generation and the post-activity.
            startActivity(config.getPreActivity());

            writeDebug(" Starting generation of Pi Files" );
            generateOutputXMLFiles(); 	//Run the main section

            writeDebug(" Starting post-Activity");
            startActivity(config.getPostActivity());

            writeDebug(" Completed Run of PiFileGenerator");
            writeMsg("INFO\tCompleted PiFileGenerator run " + new Date());

        } catch (AdapterException e) {
            writeError(e.getMessage());
            errno = 1;
        }

        return close(errno);
    }

    @Override
    protected ModuleAdapterConfiguration initConfigurationFile(File fileName) throws AdapterException {
        return new PiFileGeneratorConfiguration( getRootDir(), fileName,time0);
    }

    @Override
    protected void deleteFiles(ModuleAdapterConfiguration config) {
        return; //Nothing to delete
    }

    private void startActivity(PiFileGeneratorConfiguration.RunActivity activity) throws AdapterException {
        // A missing activity is skipped without notice.
        if (activity == null) return;

        if (activity.isJavaClass())
            throw new AdapterException("Class option not supported");

        //Replace arguments !!

        ArrayList args = activity.getArguments();
        if (args != null) {
            // Arguments are copied with placeholders substituted and stored back on the activity,
            // which is changed in place.
            ArrayList list = new ArrayList();
            for (int i = 0; i < args.size(); i++)
                list.add(updateArgument((String) args.get(i)));
            activity.setArguments(list);
        }

        // Timeouts, nonzero exits and I/O errors from runExecutable reach run as AdapterException,
        // so they are logged and give exit code 1.
        try {
            runExecutable(activity);
        } catch (Exception e) {
            throw new AdapterException(e.getMessage());
        }

    }

    /**
     * A line such as "-s $starttime$ -e $endtime$" comes back with both placeholders replaced by
     * the period bounds, formatted with the configured date format.
     */
    private String updateArgument(String line) {
        long startTime = config.getPeriod().getStartTime();
        long endTime = config.getPeriod().getEndTime();
        DateFormat dateFormat = config.getDateFormat();

        line = TextUtils.replaceAll(line, "$endtime$", dateFormat.format(endTime));
        line = TextUtils.replaceAll(line, "$starttime$", dateFormat.format(startTime));
        return line;
    }

    private void runExecutable(PiFileGeneratorConfiguration.RunActivity activity) throws InterruptedException, IOException {
        ArrayList arguments = activity.getArguments();
        ArrayList environmentVariables = activity.getEnvironmentVariables();
        // The argument and environment lists must be non-null and hold only Strings, since both
        // are converted to String arrays.
        Process process = SystemUtils.exec(activity.getExecutable(),
                (String[])arguments.toArray(new String[arguments.size()]),
                (String[])environmentVariables.toArray(new String[environmentVariables.size()]),
                activity.getWorkingDir());
        activity.setProcessHandle(process);
        // With a positive timeout the process is waited for at most that many milliseconds and
        // then destroyed whether or not it finished; if it is still alive, an exception is thrown
        // before the exit value is read.
        if (activity.getTimeOut() > 0) {
            try {
                process.waitFor(activity.getTimeOut(), TimeUnit.MILLISECONDS);
                if (process.isAlive()) {
                    throw new RuntimeException("Timeout for " + activity.getExecutable()+ " reached.");
                }
            } finally {
                process.destroy();
            }
        } else {
            // A timeout of zero or less waits with no limit.
            process.waitFor();
        }

        // Any nonzero exit code fails the activity.
        final int i = process.exitValue();
        if( i != 0 ){
            throw new RuntimeException("Execution of " + activity.getExecutable().getPath() + " failed.");
        }
    }

    /**
     * Writes one map-stack XML file that describes the map files sharing filePrefix, using the
     * given datum, time zone, time step, period and times. The writer is closed even if adding the
     * map fails, and an IOException becomes an AdapterException.
     */
    private void generateMapStackForPCRasterMapFiles( String filePrefix, PiGridFileType fileType, File piFile, String parameterId, String locationId, GeoDatum datum, TimeStep timeStep, Period period, long[] times, TimeZone timeZone) throws AdapterException {
        try
       {
            PiMapStackWriter mapStackWriter = new PiMapStackWriter(piFile);
            try
            {
                mapStackWriter.setGeoDatum(datum);

                mapStackWriter.setTimeZone( timeZone );
                DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
                header.setParameterId ( parameterId );
                header.setLocationId( locationId );

                header.setTimeStep( timeStep );

                mapStackWriter.addMap(filePrefix, fileType, header, period,times);
            }
            finally
            {
                mapStackWriter.close();
            }

        } catch (IOException e) {
           throw new AdapterException( e.getMessage(), e);
        }
    }

    /**
     * Only outputs marked as map-stack files are written and other entries are skipped; all of
     * them use GMT and the configuration's shared datum, time step, period and times.
     */
    private void generateOutputXMLFiles() throws AdapterException {

        int filesCount = config.getOutputFileCount();

        for( int i = 0; i < filesCount; i++ ){
            PiFileGeneratorConfiguration.PiFileOutputFile fileOutput = config.getPiFileOutputFile(i);

            if( fileOutput.isMapStackFile() ){

                generateMapStackForPCRasterMapFiles( fileOutput.getFileName(), fileOutput.getFileType(), fileOutput.getXmlFileName(), fileOutput.getParameterId(), fileOutput.getLocationId(), config.getGeoDatum(), config.getTimeStep(), config.getPeriod(), config.getTimes(), TimeZone.getTimeZone("GMT") );

            }


        }

    }

}
