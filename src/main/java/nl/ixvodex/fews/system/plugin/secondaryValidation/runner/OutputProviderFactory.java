/*
 * Creates a DefaultOutputProvider and runs its init before returning it, so callers always receive
 * a provider whose loop set is already chosen and never an uninitialized one. Any exception from
 * resolving the output variables propagates to the caller instead.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation.runner;

import java.util.Map;

import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.plugin.secondaryValidation.SecondaryValidationVariableStorage;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.provider.OutputVariableProvider;

public final class OutputProviderFactory {
    private OutputProviderFactory() {
    }

    public static OutputProvider getOutputProvider(Map<String, TimeSeriesSet> variableDefMap, SecondaryValidationVariableStorage secondaryValidationVariableStorage, OutputVariableProvider secondaryValidator)throws Exception{
        DefaultOutputProvider defaultOutputProvider = new DefaultOutputProvider(variableDefMap,secondaryValidationVariableStorage,secondaryValidator);
        defaultOutputProvider.init();
        return defaultOutputProvider;
    }
}
