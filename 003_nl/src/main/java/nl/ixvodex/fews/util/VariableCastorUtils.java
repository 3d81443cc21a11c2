/*
 * Reads the time series for each configured variable and stores them in a map the caller supplies,
 * keyed by a derived variable id. One overload accepts either a time series set or a variable
 * sequence for each variable. The other requires a time series set and first narrows it to a given
 * set of locations. Both overloads key entries through getVariableId. When two variables produce
 * the same key, the later entry replaces the earlier one and a log message is written.
 */
package nl.ixvodex.fews.util;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPluginUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Utils to get the selected timeseries from the configuration.
 */
public class VariableCastorUtils {
private static final Logger log = LogManager.getLogger();

  private VariableCastorUtils() {
  }

  /**
   * Handles each variable in array order. If a variable has a time series set, it is read through
   * the view. Otherwise, if it has a variable sequence, it is read through WorkflowPluginUtils. A
   * variable with neither is skipped without any message.
   */
  public static void getVariableTimeSeries(VariableComplexType[] variablesCC,
                                           RegionConfig regionConfig,
                                           TimeSeriesView timeSeriesView,
                                           ConfigFile configFile,
                                           Map<String, TimeSeriesArrays> variableTimeSeries,
                                           TimeZone timeZone) throws Exception {

    for (int i = 0; i < variablesCC.length; i++) {
      VariableComplexType var = variablesCC[i];
      if (var.getTimeSeriesSet() != null) {
        final TimeSeriesSet timeSeriesSetA = TimeSeriesSet.createFromCastor(var.getTimeSeriesSet(),
                                                                            regionConfig,
                                                                            timeZone,
                                                                            configFile);
        TimeSeriesArrays readTimeSeriesA = timeSeriesView.read(timeSeriesSetA);
        String varId = getVariableId(timeSeriesSetA, var);
        // Map.put returns the previous value, so a non-null result means the key already existed;
        // the new series has already overwritten it and only a warning is logged.
        if (variableTimeSeries.put(varId, readTimeSeriesA) != null) {
          logConfigWarning("Duplicate variable id found " + varId, configFile);
        }
      } else if (var.getVariableComplexTypeSequence() != null) {
        // Without a configured id, every unnamed sequence gets the same key, so each later one
        // overwrites the earlier one.
        String varId = "";
        if (var.getVariableId() != null) {
          varId = var.getVariableId();
        }
        // Sequence variables are read against the view's system time and the region's time steps,
        // not against a time series set.
        final TimeSeriesArrays variableData =
          WorkflowPluginUtils.readVariableData(timeSeriesView.getSystemTime(),
                                               var,
                                               regionConfig.getTimeSteps(),
                                               configFile);
        if (variableTimeSeries.put(varId, variableData) != null) {
          logConfigWarning("Duplicate variable id found " + varId, configFile);
        }
      }
    }
  }

  /**
   * Every variable is restricted to locationsC before it is read, so locationsC is checked first
   * and a null value throws IllegalArgumentException.
   */
  public static void getVariableTimeSeries(Locations locationsC,
                                           VariableComplexType[] variablesCC,
                                           RegionConfig regionConfig,
                                           TimeSeriesView timeSeriesView,
                                           ConfigFile configFile,
                                           Map<String, TimeSeriesArrays> variableTimeSeries,
                                           TimeZone timeZone) throws Exception {

    if (locationsC == null)
      throw new IllegalArgumentException("locations == null");

    for (int i = 0; i < variablesCC.length; i++) {
      final VariableComplexType var = variablesCC[i];
      if (var.getTimeSeriesSet() == null) {
        // A missing time series set is reported through the config file's error method before the
        // set is built from it.
        configFile.error("VariableComplexType must contain TimeSeriesSetComplexType !  Variable Id :%s",
                              var.getVariableId()
        );
      }
      TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(var.getTimeSeriesSet(), regionConfig, timeZone, configFile);

      // Each variable gets a fresh, empty map, so nothing passed to createSubSet is shared across
      // variables.
      TimeSeriesSet timeSeriesDataSet = timeSeriesSet.createSubSet(locationsC,
                                                                   new HashMap<String, TimeSeriesSet>()
      );
      TimeSeriesArrays readTimeSeries = timeSeriesView.read(timeSeriesDataSet);
      String varId = getVariableId(timeSeriesDataSet, var);
      if (variableTimeSeries.put(varId, readTimeSeries) != null) {
        // In this overload a duplicate key is logged at error level, whereas the other overload
        // logs a warning.
        log.error("Duplicate variable id found: "+varId+"  config file:"+configFile);
      }
    }
  }

  /**
   * Picks the key in rising priority: parameter id, then the explicit variable id, then the
   * variable type unless it is "any" (case-insensitive). Example: parameter "Q", id "flow" and
   * type "ANY" give "flow", while type "X" gives "X".
   */
  private static String getVariableId(TimeSeriesSet timeSeriesSetA,
                                      VariableComplexType varC) {
    String varId = timeSeriesSetA.getParameter().getId();
    if (varC.getVariableId() != null) {
      varId = varC.getVariableId();
    }
    if (varC.getVariableType() != null) {
      String type = varC.getVariableType().toString();
      if (!type.equalsIgnoreCase("any")) {
        varId = type;
      }
    }
    return varId;
  }

  private static void logConfigWarning(String msg, ConfigFile configFile){
    log.warn("LocalDataStore.Warn: " + msg + "\n" + configFile);
  }
}
