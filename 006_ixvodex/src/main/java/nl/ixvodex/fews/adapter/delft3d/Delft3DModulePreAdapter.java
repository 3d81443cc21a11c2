package nl.ixvodex.fews.adapter.delft3d;

import java.io.File;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * Hooks a module-specific preadapter supplies. They write extra files to the work dir and provide
 * the values that replace input file parameters in the model config file.
 */
public interface Delft3DModulePreAdapter {

  /**
   * This is a chance to write additional config-dependent files to the work dir.
   *
   * @param period        the time period for which the model is to run
   * @param arrays        an array of all time series to be passed to the model
   * @param inputStateFiles the array of available input state files (initial conditions)
   */
  void prepareOtherFiles(Period period, TimeSeriesArrays arrays, File[] inputStateFiles) throws Exception;

  /**
   * The list of input file parameters that will be replaced in the config file.
   */
  String[] getInputFiles();

  /**
   * Returns the list of substitutions.
   *
   * @param inputFiles the list of input file substitutions that needs to be replaced
   * @param period the time period for which the model is to run
   * @param arrays an array of all time series to be passed to the model
   */
  String[] getSubstitutions(String[] inputFiles, Period period, TimeSeriesArrays arrays);
}
