/*
 * Base for Delft3D module adapters. It picks the configuration type from the configuration file's
 * extension and exposes it through a downcasting getConfig(). Subclasses get shared run steps:
 * checking the state files listed in the state descriptor, loading the PI time series input file,
 * deriving the simulation period from the steering series, and running an external command. Each
 * helper reads its paths from getConfig(), which returns what initConfigurationFile built.
 */
package nl.ixvodex.fews.adapter.delft3d;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import nl.ixvodex.fews.adapter.AdapterException;
import nl.ixvodex.fews.adapter.ModuleAdapter;
import nl.ixvodex.fews.adapter.ModuleAdapterConfiguration;
import nl.ixvodex.fews.pi.PiStateDescriptorReader;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.fews.pi.PiTimeSeriesReader;
import nl.ixvodex.fews.pi.StateLocation;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.process.NativeProcess;
import nl.ixvodex.util.process.ShowWindow;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public abstract class Delft3DAdapter extends ModuleAdapter {
  /**
   * Module names available to subclasses; each constant's value is its own name.
   */
  protected static final String FLOW = "FLOW";
  protected static final String WAQ = "WAQ";
  protected static final String ECO = "ECO";
  protected static final String WAVE = "WAVE";
  protected static final String PART = "PART";

  /**
   * NaN marks missing values; since NaN never equals itself, tests for it must use Float.isNaN
   * rather than ==.
   */
  protected final float MISSING = Float.NaN;

  /**
   * Builds the Delft3D-specific configuration so that getConfig() can downcast it. A
   * configuration file with a .nc extension (case ignored) is a netcdf run file; any other file is
   * the XML configuration.
   */
  protected ModuleAdapterConfiguration initConfigurationFile(File configFile) throws AdapterException {
    if ("nc".equalsIgnoreCase(FileUtils.getFileExt(configFile))) {
      String overrulingModule = null;
      // The argument at index 2, when present, non-blank and free of hyphens, is passed trimmed as
      // the overruling module. For example " WAQ " becomes "WAQ", while an argument containing a
      // hyphen is ignored and null is passed.
      if (argumentCount() > 2) {
        String extraArg = getArgument(2);
        if (extraArg != null && !extraArg.trim().isEmpty() && !extraArg.contains("-")) {
          overrulingModule = extraArg.trim();
        }
      }
      return new Delft3DAdapterNetcdfRunFileConfiguration(getRootDir(), configFile, overrulingModule);
    }
    return new Delft3DAdapterConfiguration(getRootDir(), configFile);
  }

  public Delft3DModuleAdapterConfiguration getConfig() {
    return (Delft3DModuleAdapterConfiguration) super.getConfig();
  }

  /**
   * Returns the state files listed by the configured state descriptor, in descriptor order. Fails
   * when no descriptor is configured, when it is absent, or when any listed file is missing.
   */
  protected File[] readStateXml(final File stateDir) throws IOException, AdapterException {
    File stateXmlFile = this.getConfig().getInputStateDescriptionFile();

    if (stateXmlFile == null) {
      throw new AdapterException("No 'state' file defined in configuration");
    } else if (!stateXmlFile.exists()) {
      throw new AdapterException("State XML file/folder does not exist: " + stateXmlFile.getPath());
    } else {
      PiStateDescriptorReader stateReader = new PiStateDescriptorReader(stateXmlFile);

      try {
        List stateLocations = stateReader.getStateLocations();

        File[] inputStateFiles = this.readStateFileLocations(stateLocations);
        this.writeInfo("State files retrieved");

        return inputStateFiles;
      } finally {
        stateReader.close();
      }
    }
  }

  /**
   * Maps each state location to its read location, index for index, and stops at the first file
   * that does not exist.
   */
  private File[] readStateFileLocations(List stateLocations) throws AdapterException {
    File[] inputStateFiles = new File[stateLocations.size()];

    int i = 0;
    for (Iterator iterator = stateLocations.iterator(); iterator.hasNext(); ++i) {
      StateLocation stateLocation = (StateLocation) iterator.next();
      inputStateFiles[i] = stateLocation.getReadLocation();
      if (!inputStateFiles[i].exists()) {
        throw new AdapterException("Input state file does not exist: " + inputStateFiles[i].getAbsolutePath());
      }
    }

    return inputStateFiles;
  }

  protected TimeSeriesArrays readTimeSeries() throws AdapterException {

    TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(PiTimeSeriesHeader.class, 0);         //new Array of TimeSeries
    File[] files = new File[1];
    files[0] = this.getConfig().getScalarInputFile();

    if (files[0] == null) throw new AdapterException("No time series files in import directory.");

    // A read failure is logged as a warning rather than thrown, so an unreadable input yields an
    // empty result plus the warning below.
    for (int i = 0; i < files.length; i++) {
      try {
        PiTimeSeriesReader reader = new PiTimeSeriesReader(files[i]);
        try {
          timeSeriesArrays.addAll(reader.read());
        } finally {
          reader.close();
        }
      } catch (IOException e) {
        this.writeWarn(ExceptionUtils.getMessage(e));
      }
    }

    if (timeSeriesArrays.size() == 0)
      this.writeWarn("No TimeSeries to load");

    return timeSeriesArrays;
  }

  /**
   * Finds the first series whose parameterId/locationId pair equals the configured steering name,
   * so "Q/Station1" matches parameter Q at location Station1. Returns the period from the
   * configured state time to that series' end, or logs an error and returns null when nothing
   * matches.
   */
  protected Period getSimulationPeriod(TimeSeriesArrays arrays) {
    String steering = ((Delft3DAdapterConfiguration) getConfig()).getSteeringTimeSeries();
    TimeSeriesArray tms = null;
    for (int i = 0; i < arrays.size(); i++) {
      TimeSeriesHeader header = arrays.get(i).getHeader();
      String parameter = header.getParameterId();
      String location = header.getLocationId();
      if (steering.equals(parameter + "/" + location)) {
        tms = arrays.get(i);
        break;
      }
    }

    if (tms == null) {
      writeError("Steering timeseries not found. Expected: " + steering);
      return null;
    }

    return new Period(((Delft3DAdapterConfiguration) getConfig()).getStateTime(), tms.getPeriod().getEndTime());
  }

  /**
   * Splits the command on spaces, keeping double-quoted parts together, and starts the first part
   * as executable with the rest as arguments, in the current directory with its window shown.
   * Nothing is thrown: an interrupted wait destroys the process, and it or a nonzero exit code
   * only records an error message through Delft3DUtils.
   */
  protected void runExternalCommand(String cmd)  {
    // split into separate parts
    String[] allParts = TextUtils.split(cmd, ' ','"');
    // copy arguments
    String[] arguments = new String[allParts.length-1];
    for (int i=1;i<allParts.length;i++)
    {
      arguments[i-1]=allParts[i];
    }

    // start process
    File executable = new File(allParts[0]);
    File workDir = new File(".");
    NativeProcess process = NativeProcess.exec(executable, arguments, null, workDir, ShowWindow.SHOW);

    // wait for process
    try {
      process.waitFor(100000L);
    } catch (InterruptedException e) {
      process.destroy();
      Delft3DUtils.setErrorMessage("Timeout for executable " + executable + " reached.");
      return;
    }

    // check return value
    if (process.exitValue() != 0) {
      Delft3DUtils.setErrorMessage("Command \"" + cmd + "\"failed");
    }
  }

}
