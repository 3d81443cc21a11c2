/*
 * Wraps one loaded secondary validation function together with its parsed configuration and the
 * shared variable storage, and runs it. The constructor hands the function to
 * SecondaryValidatorConsumerFunction at once, so time zero, configuration and task run descriptor
 * are injected and init has run before validate can be called. validate asks
 * SecondaryValidationRunnerFactory for a runner, reflects over the configuration object to build
 * two lookup maps, and passes both maps plus the function and storage to that runner.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation.process;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.SecondaryValidationBaseComplexType;
import nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType;
import nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.secondaryValidation.SecondaryValidationVariableStorage;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.injection.SecondaryValidatorConsumerFunction;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.provider.ExceptionMessageProvider;
import nl.ixvodex.fews.system.plugin.secondaryValidation.runner.SecondaryValidationProcessRunner;
import nl.ixvodex.fews.system.plugin.secondaryValidation.runner.SecondaryValidationRunnerFactory;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;

/**
 * Wrapper for ALL secondaryValidationMethods.
 * <p/>
 */
public class SecondaryValidationProcess {
    private final Function function;
    private final SecondaryValidationVariableStorage secondaryValidationVariableStorage;
    private final SecondaryValidationBaseComplexType secondaryValidationBaseComplexType;

    /**
     * Injection happens here rather than in validate, so any exception from init aborts
     * construction and no half-configured process is ever created.
     */
    public SecondaryValidationProcess(Function function, SecondaryValidationVariableStorage secondaryValidationVariableStorage, SecondaryValidationBaseComplexType secondaryValidationBaseComplexType, SecondaryValidatorConsumerFunction secondaryValidatorConsumerFunction) throws Exception {
        this.function = function;
        this.secondaryValidationVariableStorage = secondaryValidationVariableStorage;
        this.secondaryValidationBaseComplexType = secondaryValidationBaseComplexType;
        secondaryValidatorConsumerFunction.invokeConsumerFunctions(function, secondaryValidationBaseComplexType, secondaryValidationVariableStorage.getRunningTaskRunDescriptor());
    }

    /**
     * Both maps are rebuilt on every call from the configuration object; nothing is cached between
     * calls.
     */
    public void validate() throws Exception {
        SecondaryValidationProcessRunner secondaryValidationProcessRunner = SecondaryValidationRunnerFactory.getRunner(function, secondaryValidationVariableStorage.getRunningTaskRunDescriptor());
        Map<String, TimeSeriesSets> map = new HashMap<String, TimeSeriesSets>();
        Map<String, TimeSeriesSet> timeSeriesSetMap = new HashMap<String, TimeSeriesSet>();
        createTimeSeriesMap(secondaryValidationBaseComplexType, map, timeSeriesSetMap, secondaryValidationVariableStorage.getRunningTaskRunDescriptor());
        secondaryValidationProcessRunner.validate(map, function, secondaryValidationVariableStorage, timeSeriesSetMap);
    }

    /**
     * Scans every public method of o whose name starts with get. Getters returning variable arrays
     * go into map keyed by the name minus get, lowercased: getInputVariable becomes inputvariable,
     * which is the form MultipleLocationsRunner matches against its lowercased field names.
     * Getters returning definition arrays are expanded one entry per definition, keyed by variable
     * id. A repeated id overwrites the earlier entry, and since getMethods gives no fixed order,
     * which duplicate survives is not defined.
     */
    private void createTimeSeriesMap(Object o, Map<String, TimeSeriesSets> map, Map<String, TimeSeriesSet> timeSeriesSetMap, TaskRunDescriptor taskRunDescriptor) throws Exception {
        Method[] methods = o.getClass().getMethods();
        for (Method method : methods) {
            if (method.getName().startsWith("get")) {
                String methodStripped = method.getName().substring(3);
                if (method.getReturnType() == SecondaryValidationVariableComplexType[].class) {
                    SecondaryValidationVariableComplexType[] secondaryValidationVariableComplexTypesArray = (SecondaryValidationVariableComplexType[]) TransformationModuleUtils.invokeMethodWithoutArgs(o, method);
                    TimeSeriesSets timeSeriesSets = secondaryValidationVariableStorage.getTimeSeriesSets(secondaryValidationVariableComplexTypesArray);
                    map.put(methodStripped.toLowerCase(), timeSeriesSets);
                }
                if (method.getReturnType() == SecondaryValidationVariableDefinitionComplexType[].class) {
                    SecondaryValidationVariableDefinitionComplexType[] secondaryValidationVariableDefinitionComplexTypes = (SecondaryValidationVariableDefinitionComplexType[]) TransformationModuleUtils.invokeMethodWithoutArgs(o, method);
                    for (SecondaryValidationVariableDefinitionComplexType secondaryValidationVariableDefinition : secondaryValidationVariableDefinitionComplexTypes) {
                        TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(secondaryValidationVariableDefinition.getTimeSeriesSet(), taskRunDescriptor, ConfigFile.NONE);
                        timeSeriesSetMap.put(secondaryValidationVariableDefinition.getVariableId(), timeSeriesSet);
                    }
                }
            }

        }
    }

    /**
     * Returns null whenever the function does not implement ExceptionMessageProvider, so callers
     * must handle a null message.
     */
    public String getExceptionMessage() {
        if (function instanceof ExceptionMessageProvider) {
            return ((ExceptionMessageProvider) function).getExceptionMessage();
        }
        return null;
    }
}
