/*
 * Runs one validation function; map is keyed by lowercased getter name and timeSeriesSetMap by
 * variable id, as built in SecondaryValidationProcess.validate, and
 * SecondaryValidationRunnerFactory chooses the implementation.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation.runner;

import java.util.Map;

import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.plugin.secondaryValidation.SecondaryValidationVariableStorage;

/**
 * Runs a secondary validation function on its configured time series.
 * <p/>
 */
public interface SecondaryValidationProcessRunner {
    void validate(Map<String, TimeSeriesSets> map, Function function, SecondaryValidationVariableStorage secondaryValidationVariableStorage, Map<String, TimeSeriesSet> timeSeriesSetMap) throws Exception;
}
