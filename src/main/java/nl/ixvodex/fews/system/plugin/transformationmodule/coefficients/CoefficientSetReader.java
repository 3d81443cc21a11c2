package nl.ixvodex.fews.system.plugin.transformationmodule.coefficients;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;

// interface to get the matching coefficient set for a time series value
public interface CoefficientSetReader {

    // get coefficientset for the given location, time and limit variable value
    CoefficientSet retrieveCoefficientSetsChoiceGroup(String locationid, long time, Float limitVariableValue) throws WorkflowPluginException;

}
