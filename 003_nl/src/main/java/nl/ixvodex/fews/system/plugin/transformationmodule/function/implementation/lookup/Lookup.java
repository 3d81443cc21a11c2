package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.lookup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class implements the concrete class for all the lookup functionality.
 * This class handle the look up matrix and the look up criteria.
 */
public class Lookup {
  private static final Logger log = LogManager.getLogger();
  private LookupMatrixSet lookUpMatrixSet;
  private LookupRuleCriterias defaultRuleCriterias;
  private LookupRuleCriterias[] criticalConditionRuleCriterias;
  private String lookupType;
  /**
   * Constructor
   * @param lookUpMatrixSet      The dependent matrix required by the lookup transformations functions
   * @param defaultRuleCriterias The default rule and its criterias
   * @param lookupType           The type of lookup required by the user
   */
  public Lookup(LookupMatrixSet lookUpMatrixSet, LookupRuleCriterias defaultRuleCriterias, String lookupType) {
    // This constructor is for matrix lookups, and critical conditions stay null. The other
    // constructor is the reverse, so only one of the two is ever set.
    if (lookUpMatrixSet == null)
      throw new IllegalArgumentException("No valid Look up Matrix");
    this.lookupType = lookupType;
    this.lookUpMatrixSet = lookUpMatrixSet;
    this.criticalConditionRuleCriterias = null;
    this.defaultRuleCriterias = defaultRuleCriterias;
  }

  /**
   * Constructor
   *
   * @param criticalConditionRuleCriterias The set of conditions for the lookup.
   * @param defaultRuleCriterias           The default rule and its criterias
   * @param lookupType                     The type of lookup required by the user
   */
  public Lookup(LookupRuleCriterias[] criticalConditionRuleCriterias, LookupRuleCriterias defaultRuleCriterias, String lookupType) {
    if (criticalConditionRuleCriterias == null)
      throw new IllegalArgumentException("No valid Condition Criterias");
    this.lookupType = lookupType;
    this.lookUpMatrixSet = null;
    this.criticalConditionRuleCriterias = criticalConditionRuleCriterias;
    this.defaultRuleCriterias = defaultRuleCriterias;
  }

  /**
   * Perform the actual lookup
   * @param input  The input time series for this lookup for treatment
   * @param output The output time series associated for this lookup
   * @throws WorkflowPluginException Thrown in case of errors
   */
  public void performLookup(Map input, Map output) throws WorkflowPluginException {
  }

  /**
   * Lookup with synchronism between locations from variable input list of time series arrays.
   *
   * @param inputList             The input time series arrays per variable id
   * @param sourceVariableId      The input variable ids
   * @param inputLocations        The input location sets
   * @param outputList            The output time series arrays per variable id
   * @param destinationVariableId The output variable ids
   * @param outputLocations       The output location sets
   * @throws WorkflowPluginException Thrown if the list doesn't have the same number of elements.
   */
  public void performLookup(Map inputList, ArrayList sourceVariableId, ArrayList inputLocations, Map outputList, ArrayList destinationVariableId, ArrayList outputLocations)
      throws WorkflowPluginException {
    final int outputMaxLocation = TransformationModuleUtils.getMaxLocations(outputLocations);
    // A count mismatch is tolerated only when the input has at most one location, so a single
    // scalar or series feeds every output location. Input 1 with output 4 passes; input 2 with
    // output 4 throws.
    final int inputMaxLocation = TransformationModuleUtils.getMaxLocations(inputLocations);

    if (log.isDebugEnabled())
      log.debug("Starting " + lookupType);

    // check if list size of locations are same for input and for output except when inputMaxLocation is at most 1. Meaning scalar values or a one dimension time series type varible.
    if (inputMaxLocation != outputMaxLocation)
      if (inputMaxLocation > 1)
        throw new WorkflowPluginException(lookupType + " : number of Locations for output as well as for input must be the same");
    // check all locations from input locations are same as for output locations sets.

    Locations oneLocationSet;
    Location oneLocation;
    HashMap inputOneLocationList;
    HashMap outputOneLocationList;
    // The loop is driven by the output locations. For each one, every input and output variable
    // must resolve to a series, or the whole lookup fails.
    for (int i = 0, size = outputLocations.size(); i < size; i++) {
      oneLocationSet = (Locations) outputLocations.get(i);
      for (int j = 0, size1 = oneLocationSet.size(); j < size1; j++) {
        oneLocation = (Location) oneLocationSet.get(j);
        inputOneLocationList = getSeriesPerLocation(sourceVariableId, inputList, oneLocation);
        // getSeriesPerLocation leaves out ids without a series at this location. A smaller map
        // therefore means a missing location. This assumes sourceVariableId lists exactly the keys
        // of inputList.
        if (inputList.size() != inputOneLocationList.size())
          throw new WorkflowPluginException(lookupType + ": All Locations should match for output as well as for input, please check " + oneLocation.getName());
        outputOneLocationList = getSeriesPerLocation(destinationVariableId, outputList, oneLocation);

        if (outputList.size() != outputOneLocationList.size())
          throw new WorkflowPluginException(lookupType + ": All Locations should match for output as well as for input, please check " + oneLocation.getName());

        // Each call receives maps that hold exactly one series per variable for a single location.
        performLookup(inputOneLocationList, outputOneLocationList);
      }
    }
  }

  /**
   * @return the LookupMatrixSet of this lookup
   */
  public LookupMatrixSet getLookUpMatrixSet() {
    return lookUpMatrixSet;
  }

  /**
   * @return the default rule of this lookup
   */
  public LookupRuleCriterias getDefaultRuleCriterias() {
    return defaultRuleCriterias;
  }

  /**
   * @return the set of critical conditions
   */
  public LookupRuleCriterias[] getCriticalConditionRuleCriterias() {
    return criticalConditionRuleCriterias;
  }

  /**
   * @param variableId  The variable ids to select
   * @param input       The time series arrays per variable id
   * @param oneLocation The location to select the time series for
   * @return a Map where the key is the VariableId and the value is the [output] time series
   */
  public static HashMap<String, TimeSeriesArrays> getSeriesPerLocation(ArrayList variableId, Map input, Location oneLocation) {
    // Keyed by variable id, so a duplicate id in variableId overwrites the earlier entry.
    HashMap<String, TimeSeriesArrays> seriesMap = new HashMap<String, TimeSeriesArrays>();
    for (int j = 0, size1 = variableId.size(); j < size1; j++) {
      String id = (String) variableId.get(j);
      // Every id must be a key of input, because arrays is dereferenced right away.
      TimeSeriesArrays arrays = (TimeSeriesArrays) input.get(id);
      // A single series is used for any location regardless of its header. With zero series the id
      // is simply left out of the result.
      if (arrays.size() != 1) {  // for a time series input type.
        for (int i = 0, size = arrays.size(); i < size; i++) {
          TimeSeriesArray seriesArray = arrays.get(i);
          // Only the first series at this location is taken.
          if (((FewsTimeSeriesHeader) seriesArray.getHeader()).getLocation().fastEquals((Entry) oneLocation)) {
            seriesMap.put(id, new TimeSeriesArrays(seriesArray));
            break;
          }
        }
      } else {
        TimeSeriesArray seriesArray = arrays.get(0);
        seriesMap.put(id, new TimeSeriesArrays(seriesArray));
      }
    }
    return seriesMap;
  }
}
