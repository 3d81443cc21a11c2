/*
 * Corrects a simulated series against observations by running an ARMA error model of fixed AR and
 * MA order through DALib. The constructor parses attribute functions that give both orders per
 * location. runErrorModel skips leading missing observations and fills each interior gap with a
 * model forecast, writing those values back into observed. It then runs the model once over the
 * rest of the series. Every singleRun replaces the inherited updated array, so the final run's
 * result, padded at the front with raw simulation values, is what remains.
 */
package nl.ixvodex.fews.system.plugin.errormodel.fixedOrderMethod;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

import nl.ixvodex.fews.castor.FixedOderMethodComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.NumberAttributeFunction;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.errormodel.AbstractErrorModel;
import nl.ixvodex.util.SystemUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static java.lang.Double.NaN;
import static java.lang.Double.isNaN;
import static java.lang.System.arraycopy;
import static nl.ixvodex.fews.system.plugin.errormodel.Utils.subArray;
import static nl.ixvodex.util.DoubleArrayUtils.containsNonNaN;
import static nl.ixvodex.util.DoubleArrayUtils.indexOfNaN;
import static nl.ixvodex.util.DoubleArrayUtils.indexOfNonNaN;

public class FixedOrderErrorModel extends AbstractErrorModel {

  private static final Logger log = LogManager.getLogger();
  private final NumberAttributeFunction orderArAttributeFunction;
  private final NumberAttributeFunction orderMaAttributeFunction;
  private final FixedOderMethodComplexType configuration;
  private final String TEMPDIR = "temp";
  private final String LOGFILE = "DAFews.err";
  private ConfigFile configFile;

  public FixedOrderErrorModel(final FixedOderMethodComplexType configuration,
                              final TaskRunDescriptor taskRunDescriptor,
                              final ConfigFile configFile) throws Exception {
    this.configFile = configFile;
    if (configuration == null) {
      throw new NullPointerException("Argument configuration missing");
    }
    if (taskRunDescriptor == null) {
      throw new NullPointerException("Argument taskRunDescriptor missing");
    }

    // The orders are only parsed here; the actual number is read per location at time0 in
    // getOrderParameter.
    orderArAttributeFunction = new NumberAttributeFunction(taskRunDescriptor.getRunTime().getRegionConfig(),
        taskRunDescriptor,
        configuration.getOrder_ar(),
        configFile,
        "order_ar element in fixedOrderMethod");
    if (orderArAttributeFunction.isError()) {
      throw configFile.error("an error occurred while parsing the configured order_ar: %s",
          configuration.getOrder_ar());
    }

    orderMaAttributeFunction = new NumberAttributeFunction(taskRunDescriptor.getRunTime().getRegionConfig(),
        taskRunDescriptor,
        configuration.getOrder_ma(),
        configFile,
        "order_ma element in fixedOrderMethod");
    if (orderMaAttributeFunction.isError()) {
      throw configFile.error("an error occurred while parsing the configured order_ma: %s",
          configuration.getOrder_ma());
    }

    this.configuration = configuration;
    this.taskRunDescriptor = taskRunDescriptor;
  }

  @Override
  public void runErrorModel(final double[] observed, final double[] simulation, final Location location)
      throws Exception {
    // i is the first usable observation; leading NaN values are never passed to the model and are
    // covered by simulation values at the end.
    int i = 0;
    if (observed.length > 0 && isNaN(observed[0])) {
      i = indexOfNonNaN(observed);
    }

    // Each pass handles one gap starting at j; the next search begins at j, which has just been
    // filled, so it moves on to the following gap.
    for (int j = indexOfNaN(observed, i, observed.length - i); j > 0; j = indexOfNaN(observed, j, observed.length - j)) {
      // nonNaN marks the end of the gap; a gap that runs to the end of the series extends to
      // observed.length.
      int nonNaN = indexOfNonNaN(observed, j, observed.length - j);
      if (nonNaN == -1) {
        nonNaN = observed.length;
      }
      // Observations stop at the gap while the simulation runs on to its end, so the model
      // forecasts across the gap: with i = 1 and a gap from 3 up to 5, two observations and four
      // simulation values go in.
      singleRun(subArray(observed, i, j), subArray(simulation, i, nonNaN), location);

      // updated starts at index i, so offsets j - i up to nonNaN - i line up with gap positions j
      // up to nonNaN in observed.
      final double[] subUpdated = subArray(updated, j - i, nonNaN - i);
      if (!containsNonNaN(subUpdated)) {
        throw new WorkflowPluginException("Error filling gap values. All updated values missing");
      }
      // observed is changed in place, so the caller's array ends up with its gaps filled.
      arraycopy(subUpdated, 0, observed, j, subUpdated.length);
    }
    singleRun(subArray(observed, i), subArray(simulation, i), location);

    // Prepends the first i simulation values so updated matches the length of observed: i = 1 with
    // 5 updated values gives 6.
    if (i > 0) {
      final double[] doubles = new double[i + updated.length];
      arraycopy(updated, 0, doubles, i, updated.length);
      arraycopy(simulation, 0, doubles, 0, i);
      updated = doubles;
    }
  }

  private void singleRun(final double[] observed, final double[] simulation, final Location location)
      throws Exception {
    // Checking arguments
    if (simulation == null) {
      throw new NullPointerException("Argument simulation missing");
    }

    if (observed == null) {
      throw new NullPointerException("Argument observed missing");
    }

    double[][] statevecArray;
    double[][] simulationsArray;
    double[][] observationsArray;
    double[][] updatedArray;

    // All arrays are single-row and as long as the simulation; observations are padded with NaN
    // after their end, and cutlen counts the observations actually supplied.
    simulationsArray = new double[1][simulation.length];
    arraycopy(simulation, 0, simulationsArray[0], 0, simulation.length);

    observationsArray = new double[1][simulation.length];
    Arrays.fill(observationsArray[0], NaN);

    int cutlen = observed.length > observationsArray[0].length ? observationsArray[0].length : observed.length;
    arraycopy(observed, 0, observationsArray[0], 0, cutlen);

    statevecArray = new double[1][simulation.length];
    Arrays.fill(statevecArray[0], Double.NaN);

    updatedArray = new double[1][simulation.length];
    Arrays.fill(updatedArray[0], Double.NaN);

    final double[] dapars = getParameters(configuration, cutlen, simulation.length, location);
    final File tempDir = new File(SystemUtils.getTempDir(), TEMPDIR);
    final File logFile = new File(tempDir, LOGFILE);
    final String selectKalmanFilter = "DAFews";
    final double MIN_UNUSED = NaN;
    final double MAX_UNUSED = NaN;
    final int LOGLEVEL = 3;

    if (log.isDebugEnabled()) {
      log.debug("Running ARMA fixed order error model");
    }

    // cutlen goes in as firstTarget, so DALib derives the update length as simulation.length minus
    // cutlen.
    final int returncode = DALib.daRun(cutlen, statevecArray, simulationsArray, observationsArray, updatedArray,
        dapars, MIN_UNUSED, MAX_UNUSED, selectKalmanFilter, LOGLEVEL, logFile, tempDir);

    this.updated = new double[simulation.length];
    // On failure the uncorrected simulation becomes the result and the native log file is dumped
    // at debug level.
    if (returncode == 0) {
      arraycopy(updatedArray[0], 0, this.updated, 0, this.updated.length);
    } else {
      System.arraycopy(simulation, 0, this.updated, 0, this.updated.length);

      if (log.isDebugEnabled()) {
        log.debug("Error occurred during running of Error Model.");
      }
      readwriteError(logFile);
    }
  }

  /**
   * Joins the log file's lines without separators and logs them at debug level; read errors are
   * swallowed so a failed run still returns the simulation fallback.
   */
  private void readwriteError(final File logFile) {
    if (logFile.exists() && logFile.canRead()) {
      final StringBuffer contents = new StringBuffer();
      try (final BufferedReader reader = new BufferedReader(new FileReader(logFile))) {
        String line;
        while ((line = reader.readLine()) != null) {
          contents.append(line);
        }
      } catch (FileNotFoundException e) {
        // do nothing
      } catch (IOException e) {
        //do nothing
      }
      if (log.isDebugEnabled()) {
        log.debug(contents);
      }
    }
  }

  /**
   * Builds the six native parameters in a fixed order: correction model type, observation count,
   * series length, AR order, MA order and a trailing 0.
   */
  private double[] getParameters(final FixedOderMethodComplexType configuration, final int cutlen,
                                 final int streamflowLength, final Location location) throws Exception {
    final double[] parameters = new double[6];
    parameters[0] = configuration.getCorrectionModel().getType();
    parameters[1] = cutlen;
    parameters[2] = streamflowLength;
    parameters[3] = getOrderParameter(location, taskRunDescriptor.getTime0(), orderArAttributeFunction, "order_ar",
        configFile);
    parameters[4] = getOrderParameter(location, taskRunDescriptor.getTime0(), orderMaAttributeFunction, "order_ma",
        configFile);
    parameters[5] = 0;
    return parameters;
  }

  private static int getOrderParameter(final Location location, final long time0, final NumberAttributeFunction function,
                                       final String orderName, final ConfigFile configFile) throws Exception {
    // The cast truncates toward zero before the range check, so 2.7 becomes 2 and -0.5 becomes 0
    // and passes.
    final int orderParameter = (int) function.getNumber(location, time0);
    if (orderParameter < 0 || orderParameter > 50) {
      throw configFile.error(
          "%s must have a value in the interval [0, 50]. Location %s results in a value outside this interval.",
          orderName, location);
    }
    return orderParameter;
  }
}
