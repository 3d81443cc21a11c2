/*
 * Declares the Delft3D-specific configuration contract on top of ModuleAdapterConfiguration. It
 * groups directory and file locations, run identification and time zone, model-to-FEWS output
 * header arrays, and behaviour flags. The abstract methods are package-private, so implementations
 * and callers live in this package.
 */
package nl.ixvodex.fews.adapter.delft3d;

import java.io.File;
import java.util.TimeZone;

import nl.ixvodex.fews.adapter.ModuleAdapterConfiguration;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public abstract class Delft3DModuleAdapterConfiguration extends ModuleAdapterConfiguration {

  /**
   * Derives the run period from the supplied time series; implementations may throw when the data
   * needed to derive it is missing.
   */
  abstract Period getSimulationPeriod(TimeSeriesArrays timeSeriesSets) throws Exception;

  // dir and file location

  abstract File getWorkDir();

  abstract File getModelDir();

  abstract String getAuxiliaryGridFile();

  abstract String getFieldFileFormat();

  abstract boolean getOutputTimeSeriesInOneFile();

  abstract File getMapInputDir();

  abstract File getMapOutputDir();

  abstract File getInputStateDir();

  abstract File getInputStateDescriptionFile();

  abstract File getOutputStateDir();

  abstract File getOutputStateDescriptionFile();

  abstract File[] getOutputStateFiles();

  abstract File getScalarInputFile();

  // identification

  abstract String getRunId();

  abstract String getInitialConditionsId();

  abstract String getStateFileId();

  abstract String getModule();

  abstract TimeZone getDefaultTimeZone();

  /**
   * In the shown implementation the model and FEWS header arrays pair by index and are null when
   * no output of that kind is configured.
   */
  abstract DefaultTimeSeriesHeader[] getMapOutputModelHeaders() throws Exception;

  abstract DefaultTimeSeriesHeader[] getMapOutputFewsHeaders() throws Exception;

  abstract DefaultTimeSeriesHeader[] getTimeSeriesOutputModelHeaders() throws Exception;

  abstract DefaultTimeSeriesHeader[] getTimeSeriesOutputFewsHeaders() throws Exception;

  abstract boolean hasOnlineMorphology();

  abstract String getRstNcFileSubcript();

  abstract boolean getUseWaqMapFilesForInitialConditions();

  abstract boolean getInvertTimeStamp();

  abstract boolean getWarnAboutUnusedSeries();

}
