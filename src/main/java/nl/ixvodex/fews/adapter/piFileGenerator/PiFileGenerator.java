/*
 * Runs one adapter job: it reads time0 from the third command-line argument and initializes the
 * base adapter. It then runs an optional pre-activity, writes one map-stack XML file for each
 * configured map-stack output, and runs an optional post-activity. Activities run as external
 * processes. Before launch, their `$starttime$` and `$endtime$` argument placeholders are replaced
 * with the configured period, formatted using the configured date format. An AdapterException in
 * any step stops the remaining steps and gives return level 1, which `main` turns into a thrown
 * exception.
 */
package nl.ixvodex.fews.adapter.piFileGenerator;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import nl.ixvodex.fews.adapter.AdapterException;
import nl.ixvodex.fews.adapter.ModuleAdapter;
import nl.ixvodex.fews.adapter.ModuleAdapterConfiguration;
import nl.ixvodex.fews.pi.PiGridFileType;
import nl.ixvodex.fews.pi.PiMapStackWriter;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.process.ShowWindow;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

public class PiFileGenerator extends ModuleAdapter
{
	/**
	 * Any non-zero return level from run becomes a thrown exception, so callers of main see
	 * failure only as an exception.
	 */
	public static void main(String[] args) throws Exception {
	PiFileGenerator generator = new PiFileGenerator();
	int returnCode = generator.run(args);
	if (returnCode != 0) {
	  throw new Exception("PiFileGenerator failed");
	}
  }

	private PiFileGeneratorConfiguration config = null;
	/**
	 * Stays Long.MAX_VALUE until run parses args[2]; initConfigurationFile hands this value to the
	 * configuration, so it must be parsed before initialization.
	 */
	private long time0 = Long.MAX_VALUE;

/**
 * Extracts time0 from the third argument, meant for the castor Period - the RelativePeriod does not contain the time0
 */
  @Override
  public int run(String[] args)
  {
    setDebugLevel(2);

    if (args == null)
      throw new IllegalArgumentException("Arguments missing");
    if (args.length < 3)
      throw new IllegalArgumentException("Incorrect number of arguments expected atleast 3");

    // A non-numeric third argument throws NumberFormatException, which is not caught here and
    // escapes run.
    time0 = Long.parseLong(args[2]);

    int returnLevel = super.initialize(getClass().getName(), args);
    // A failed initialization returns through close without touching config, which would still be
    // null.
    if (returnLevel != 0) return close(returnLevel);

    writeMsg("INFO\tStarted PiFileGenerator run " + new Date());
    // The cast relies on getConfig returning the object built by initConfigurationFile.
    config = (PiFileGeneratorConfiguration) getConfig();

    // The order is pre-activity, generation, post-activity; the first AdapterException skips every
    // later step, including the post-activity.
    try
    {
      writeDebug(" Starting pre-Activity");
      startActivity(config.getPreActivity());
      writeDebug(" Starting generation of Pi Files");
	    generateOutputXMLFiles();
      writeDebug(" Starting post-Activity");
	    startActivity(config.getPostActivity());
      writeDebug(" Completed Run of PiFileGenerator");
      writeMsg("INFO\tCompleted PiFileGenerator run " + new Date());
    }
    catch (AdapterException e)
    {
      writeError(e.getMessage());
      returnLevel = 1;
    }

    return close(returnLevel);
  }

  @Override
  protected ModuleAdapterConfiguration initConfigurationFile(File configFile) throws AdapterException
  {
    return new PiFileGeneratorConfiguration(getRootDir(), configFile, time0);
  }

	/**
	 * Deletes nothing, so generated map-stack files and activity outputs are left in place.
	 */
	@Override
	protected void deleteFiles(ModuleAdapterConfiguration config) {
  }

  /**
   * A null activity means none was configured and is a no-op; Java-class activities are rejected,
   * so only executables ever run.
   */
  private void startActivity(PiFileGeneratorConfiguration.RunActivity runActivity) throws AdapterException
  {
    if (runActivity == null)
	    return;

    if (runActivity.isJavaClass())
    {
      throw new AdapterException("Class option not supported");
    }
    else
    {
	    // Placeholders are substituted once here and the new list is stored back on the activity,
	    // so runExecutable sees the final strings.
	    ArrayList arguments = runActivity.getArguments();
	    if(arguments != null)
      {
        ArrayList newArgument = new ArrayList();
        for (int i = 0; i < arguments.size(); i++)
        {
          String arg = (String)arguments.get(i);
          arg = updateArgument(arg);
          newArgument.add(arg);
        }
		    runActivity.setArguments(newArgument);
      }

      try
      {
        // start the activity - always synchronous
        // there is no facility to run the tool asynchronously
	      this.runExecutable(runActivity);
      }
      catch (Exception e)
      {
	      // Timeouts and non-zero exit codes, raised as RuntimeException in runExecutable, are
	      // caught here too, so they also end the run with return level 1; only the message is
	      // kept, not the cause.
	      throw new AdapterException(e.getMessage());
      }
    }
  }

  /**
   * Replaces both placeholders with the period bounds, so `-from=$starttime$` becomes `-from=`
   * followed by the formatted start time; strings without placeholders pass through unchanged.
   */
  private String updateArgument(String arg)
  {
	  long startTime = config.getPeriod().getStartTime();
	  long endTime = config.getPeriod().getEndTime();

	  // The formatter uses its own time zone, the JVM default for SimpleDateFormat, while
	  // map-stack files are written in GMT, so the two can show different clock times.
	  DateFormat dateFormat = config.getDateFormat();
	  String strStartTime = dateFormat.format(new Date(startTime));
	  String strEndTime = dateFormat.format(new Date(endTime));

	  arg = TextUtils.replaceAll(arg, "$endtime$", strEndTime);
	  arg = TextUtils.replaceAll(arg, "$starttime$", strStartTime);

    return arg;
  }

  /**
   * Launches the executable with a hidden window, the substituted arguments, `name=value`
   * environment entries and the activity's working directory, then blocks until it ends.
   */
  private void runExecutable(PiFileGeneratorConfiguration.RunActivity runActivity) throws InterruptedException, IOException
  {
    ArrayList arguments = runActivity.getArguments();
    ArrayList environmentVariables = runActivity.getEnvironmentVariables();

    Process process = SystemUtils.exec
      (runActivity.getExecutable(),  (String[]) arguments.toArray(new String[arguments.size()]),
         (String[]) environmentVariables.toArray(new String[environmentVariables.size()]), runActivity.getWorkingDir(), ShowWindow.HIDE);

    runActivity.setProcessHandle(process);

    // A positive timeout is in milliseconds; otherwise the wait has no limit.
    if(runActivity.getTimeOut() > 0) {
	    try {
        // waitFor returns when the process ends or the limit passes, whichever comes first;
        // isAlive tells the two cases apart.
        process.waitFor(runActivity.getTimeOut(), TimeUnit.MILLISECONDS);

		    if(process.isAlive()) {
			    throw new RuntimeException("Timeout for " + runActivity.getExecutable() + " reached.");
		    }
	    } finally {
		    // Runs on both the normal and the timeout path, so a timed-out process is ended rather
		    // than left running.
		    process.destroy();
	    }
    } else {
	    process.waitFor();
    }

    // Reached only after the process has ended; any non-zero exit code counts as failure.
    if(process.exitValue() != 0) {
	    throw new RuntimeException("Execution of " + runActivity.getExecutable().getPath() + " failed.");
    }
  }

  /**
   * Writes a map-stack file describing one grid file series: a single header carries parameter,
   * location and time step, and the period and times list the stack's time steps. The writer is
   * closed in finally even when addMap fails, and an IOException is rethrown with its cause.
   */
  private void generateMapStackForPCRasterMapFiles(String mapFileName, PiGridFileType fileType,
      File mapStackFile,String parameterId, String locationId,
      GeoDatum geoDatum, TimeStep timeStep, Period period, long[] times, TimeZone timeZone)
          throws AdapterException
  {
    try
    {
      PiMapStackWriter piMapStackWriter = new PiMapStackWriter(mapStackFile);
      try
      {
        piMapStackWriter.setGeoDatum(geoDatum);
        piMapStackWriter.setTimeZone(timeZone);
        DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
        header.setParameterId(parameterId);
        header.setLocationId(locationId);
        header.setTimeStep(timeStep);
        piMapStackWriter.addMap(mapFileName, fileType, header, period, times);
      }
      finally
      {
        piMapStackWriter.close();
      }
    }
    catch (IOException e)
    {
	    throw new AdapterException(e.getMessage(), e);
    }
  }

  /**
   * Only map-stack entries produce output; other entry types are skipped. All files use GMT, and
   * config.getTimes builds a new times array for each entry.
   */
  private void generateOutputXMLFiles() throws AdapterException
  {
	  int outputFileCount = config.getOutputFileCount();
	  for (int i = 0; i < outputFileCount; i++)
	  {
		  PiFileGeneratorConfiguration.PiFileOutputFile piFileOutputFile = config.getPiFileOutputFile(i);
		  if (piFileOutputFile.isMapStackFile())
		  {
			  generateMapStackForPCRasterMapFiles(piFileOutputFile.getFileName(), piFileOutputFile.getFileType(),
					        piFileOutputFile.getXmlFileName(), piFileOutputFile.getParameterId(),
					        piFileOutputFile.getLocationId(), config.getGeoDatum(), config.getTimeStep(),
					        config.getPeriod(), config.getTimes(), TimeZone.getTimeZone("GMT"));
		  }
	  }
  }
}
