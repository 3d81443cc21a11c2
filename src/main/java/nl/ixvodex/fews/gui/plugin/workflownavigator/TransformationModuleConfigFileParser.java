/*
 * Reads a transformation module configuration file and turns each transformation it defines into a
 * ModuleProcess that lists the time series sets it reads and writes, plus any rating-curve
 * locations. parse unmarshals the file and builds a map from variable id to time series set
 * definition. It then drains a ProcessQueue built from that configuration and dispatches each
 * process by its runtime type to helpers that resolve variable ids through the map. The results go
 * into moduleProcesses. Every problem is logged or stored on the affected ModuleProcess and clears
 * the shared valid flag, which parse never sets back to true. The other getters report nothing for
 * this file kind apart from the fixed TRANSFORMATION type.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.FunctionChoiceGroup;
import nl.ixvodex.fews.castor.InputVariableComplexType;
import nl.ixvodex.fews.castor.OutputVariableComplexType;
import nl.ixvodex.fews.castor.PeriodDependentTransformationComplexType;
import nl.ixvodex.fews.castor.RangeConditionComplexType;
import nl.ixvodex.fews.castor.RangeDependentTransformationComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSequenceGroup;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TransformationFunctionComplexType;
import nl.ixvodex.fews.castor.TransformationModuleComplexType;
import nl.ixvodex.fews.castor.VariableDefinitionComplexType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.Function;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.dischargestage.DischargeStageRatingCurveFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.stagedischarge.StageDischargeRatingCurveFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExpressionBasedInputVariableLoadingFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.ExpressionBasedOutputVariableLoadingFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.LimitVariableDependentTransformationProcess;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.ProcessFactory;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.ProcessQueue;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.SingleTransformationProcess;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.TransformationProcess;
import nl.ixvodex.util.ExceptionUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Serves as the ConfigFileParser for transformation files, so only getConfigFile,
 * getModuleProcesses, getType and isValid carry content.
 */
public class TransformationModuleConfigFileParser implements ConfigFileParser {

    private static final Logger log = Logger.getLogger(TransformationModuleConfigFileParser.class);
    /**
     * Starts true and is cleared by any unmarshal, queue, factory, expression or definition
     * failure, by a process with a message, or by invalidate. Nothing in this class sets it back
     * to true.
     */
    private boolean valid = true;

    private final RegionConfig regionConfig;
    private final TaskRunDescriptor taskRunDescriptor;

    private ConfigFile configFile = null;
    /**
     * Created in each parse after the queue exists and read only by
     * createRangeDependentTransformationProcesses, so it is null until parse gets that far.
     */
    ProcessFactory processFactory = null;

    /**
     * Filled by parse and by createRangeDependentTransformationProcesses; getModuleProcesses hands
     * out this same list object.
     */
    private ArrayList<ModuleProcess> moduleProcesses = new ArrayList<ModuleProcess>();

    /**
     * Both arguments are required. regionConfig resolves locations and builds TimeSeriesSets, and
     * taskRunDescriptor supplies the time step time zone and is passed to ProcessQueue and
     * ProcessFactory.
     */
    public TransformationModuleConfigFileParser(RegionConfig regionConfig, TaskRunDescriptor taskRunDescriptor) {
        if (regionConfig == null)
            throw new IllegalArgumentException("regionConfig == null");
        if (taskRunDescriptor == null)
            throw new IllegalArgumentException("taskRunDescriptor == null");

        this.regionConfig = regionConfig;
        this.taskRunDescriptor = taskRunDescriptor;
    }

    @Override
    public void parse(ConfigFile configFile) throws IOException {
        if (configFile == null)
            throw new IllegalArgumentException("configFile == null");

        this.configFile = configFile;
        // A fresh list per call keeps a repeated parse from appending to the previous result. A
        // list returned earlier by getModuleProcesses keeps the old entries.
        moduleProcesses = new ArrayList<ModuleProcess>();

        TransformationModuleComplexType config = null;
        try {
            // A DataStoreException is logged, clears valid and is rethrown as an IOException with
            // the original as its cause, so no processes are built.
            config = this.configFile.unmarshal(TransformationModuleComplexType.class);
        }
        catch (DataStoreException e) {
            log.error("Cannot parse " + this.configFile.getOriginalFileName() + ". Message was: " + ExceptionUtils.getMessage(e), e);
            valid = false;
            throw new IOException(e.getMessage(), e);
        }
        // create a map of all variables defined in the file
        Map<String, TimeSeriesSetComplexType> variableDefinitions = createVariableDefinitionMap(config.getVariable());
        // Expression-based functions get this array so they can work out which of the defined ids
        // their expression refers to.
        String[] allDefinedVariableIds = variableDefinitions.keySet().toArray(new String[variableDefinitions.size()]);

        // create process queue
        ProcessQueue processQueue;
        try {
            // Any failure while building the queue is wrapped in an IOException, leaving
            // moduleProcesses empty.
            processQueue = new ProcessQueue(FewsInstance.getDataStore(), config, taskRunDescriptor, false);
        }
        catch (Exception e) {
            log.error("Process queue cannot be created. File " + this.configFile.getOriginalFileName());
            valid = false;
            throw new IOException(e.getMessage(), e);
        }
        processFactory = new ProcessFactory(taskRunDescriptor);

        // Each queued process leads to one ModuleProcess, one per range transformation child, or
        // only a log entry if its type is unsupported.
        while (processQueue.hasNext()) {

            TransformationProcess transformationProcess = processQueue.getNext();

            // SingleTransformationProcess. Simply create the list of input and output variables.
            if (transformationProcess instanceof SingleTransformationProcess) {
                SingleTransformationProcess transProcess = (SingleTransformationProcess) transformationProcess;
                // The label joins the process text and its id; for example, toString "P" and id
                // "q" give "P q", and a null id leaves "P".
                String processId = transProcess.toString();
                if (transProcess.getId() != null) {
                    processId += " " + transProcess.getId();
                }
                ModuleProcess process = new ModuleProcess(processId);

                // With no explicit input variables, the inputs come from the function's
                // expression, resolved against every defined id. Otherwise the configured map is
                // used and the expression is not consulted.
                if (transProcess.getInputVariableComplexTypeMap().isEmpty()) {
                    String[] variableIds = getInputVariablesIdsFromExpression(transProcess.getFunction(), allDefinedVariableIds);
                    addInputTimeSeriesSetsToProcess(process, variableIds, variableDefinitions);
                }
                else {
                    addInputTimeSeriesSetsToProcess(process, transProcess.getInputVariableComplexTypeMap(), variableDefinitions);
                }

                // Outputs follow the same rule as inputs: the expression is consulted only when no
                // output variables are configured.
                if (transProcess.getOutputVariableComplexTypeMap().isEmpty()) {
                    String[] variableIds = getOutputVariablesIdsFromExpression(transProcess.getFunction(), allDefinedVariableIds);
                    addOutputTimeSeriesSetsToProcess(process, variableIds, variableDefinitions);
                }
                else {
                    addOutputTimeSeriesSetsToProcess(process, transProcess.getOutputVariableComplexTypeMap(), variableDefinitions);
                }

                if (transProcess.getFunction() != null) {
                    // A rating-curve location is recorded separately because it is not part of any
                    // input or output time series set.
                    Set<Location> locations = getLocationsFromFunction(transProcess.getFunction());
                    if (locations != null)
                        process.setLocationsOutsideTimeSeriesSets(locations);
                }

                moduleProcesses.add(process);

                // The process is kept in the list even when it carries a message, but the whole
                // file is then reported invalid.
                if (process.getMessage() != null)
                    valid = false;
            }

            // Should be a LimitVariableDependentTransformationProcess. Create a ModuleProcess per each rangeTransformation child.
            else if (transformationProcess instanceof LimitVariableDependentTransformationProcess) {
                LimitVariableDependentTransformationProcess transProcess = (LimitVariableDependentTransformationProcess) transformationProcess;
                TransformationFunctionComplexType type = transProcess.getType();

                RangeDependentTransformationComplexType[] rangeTrans = type.getRangeTransformation();
                // A function with range transformations is expanded into one ModuleProcess per
                // range child instead of a single entry for the whole process.
                if (rangeTrans != null && type.getRangeTransformation().length > 0) {
                    createRangeDependentTransformationProcesses(type, variableDefinitions);
                }

                PeriodDependentTransformationComplexType[] periodDependentTrans = type.getPeriodTransformation();
                // Period-dependent transformations give no ModuleProcess; they are only logged and
                // make the file invalid. Range children in the same function are still processed.
                if (periodDependentTrans != null && periodDependentTrans.length > 0) {
                    log.error("File " + this.configFile.getName() + ". Unsupported type of TransformationProcess: " + transformationProcess.getClass());
                    valid = false;
                }
            }


            // other types of process are not supported
            else {
                // Any other process type is skipped with an error, so it is absent from the
                // navigator and the file is marked invalid.
                log.error("File " + this.configFile.getName() + ". Unsupported type of TransformationProcess: " + transformationProcess.getClass());
                valid = false;
            }
        }
    }

    /**
     * Each map value is an array of input variables. Ones with an id are looked up in the
     * definitions, and ones without an id carry their own inline time series set. An unknown id or
     * a ValidationException adds a message for that variable only, and the loop carries on with
     * the rest.
     */
    private void addInputTimeSeriesSetsToProcess(ModuleProcess process, Map<String, InputVariableComplexType[]> variableMap, Map<String, TimeSeriesSetComplexType> variableDefinitions) {
        InputVariableComplexType[] variables;
        for (Iterator<InputVariableComplexType[]> iter = variableMap.values().iterator(); iter.hasNext(); ) {
            variables = iter.next();
            for (int j = 0, m = variables.length; j < m; j++) {
                InputVariableComplexType variable = variables[j];
                String variableId = variable.getVariableId();
                TimeSeriesSetComplexType timeSeriesSetComplexType;
                if (variableId != null) {
                    timeSeriesSetComplexType = variableDefinitions.get(variableId);
                    if (timeSeriesSetComplexType == null) {
                        process.addMessage("Variable id " + variableId + " is not defined in  " + configFile.getName());
                        continue;
                    }
                }
                else {
                    // this must be an inline time series set definition
                    timeSeriesSetComplexType = variable.getTimeSeriesSequenceGroup().getTimeSeriesSet();
                }

                try {
                    // Time series sets are built in the workflow's time step time zone, against
                    // the locations and parameters of regionConfig.
                    TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(timeSeriesSetComplexType, regionConfig, taskRunDescriptor.getWorkflowDescriptor().getTimeStepTimeZone());
                    process.addInput(timeSeriesSet);
                }
                catch (ValidationException e) {
                    process.addMessage("File " + configFile.getName() + ", transformation '" + process.getId() + "': " + ExceptionUtils.getMessage(e));
                }
            }
        }
    }

    /**
     * Serves ids taken from an expression, which are always references, so there is no
     * inline-definition branch; an empty array adds nothing.
     */
    private void addInputTimeSeriesSetsToProcess(ModuleProcess process, String[] inputVariableIds, Map<String, TimeSeriesSetComplexType> variableDefinitions) {

        for (int j = 0, m = inputVariableIds.length; j < m; j++) {
            String variableId = inputVariableIds[j];
            TimeSeriesSetComplexType timeSeriesSetComplexType = variableDefinitions.get(variableId);
            if (timeSeriesSetComplexType == null) {
                process.addMessage("Variable id " + variableId + " is not defined in  " + configFile.getName());
            }
            else {
                try {
                    TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(timeSeriesSetComplexType, regionConfig, taskRunDescriptor.getWorkflowDescriptor().getTimeStepTimeZone());
                    process.addInput(timeSeriesSet);
                }
                catch (ValidationException e) {
                    process.addMessage("File " + configFile.getName() + ", transformation '" + process.getId() + "': " + ExceptionUtils.getMessage(e));
                }
            }
        }
    }

    /**
     * Serves the raw set of limit variable ids from range transformations. Each element is cast to
     * String, so a non-String element would throw ClassCastException.
     */
    private void addInputTimeSeriesSetsToProcess(ModuleProcess process, Set variableIdSet, Map<String, TimeSeriesSetComplexType> variableDefinitions) {
        for (Iterator iterator = variableIdSet.iterator(); iterator.hasNext(); ) {
            String variableId = (String) iterator.next();
            TimeSeriesSetComplexType timeSeriesSetComplexType = variableDefinitions.get(variableId);
            if (timeSeriesSetComplexType == null) {
                process.addMessage("Variable id " + variableId + " is not defined in  " + configFile.getName());
            }
            else {
                try {
                    TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(timeSeriesSetComplexType, regionConfig, taskRunDescriptor.getWorkflowDescriptor().getTimeStepTimeZone());
                    process.addInput(timeSeriesSet);
                }
                catch (ValidationException e) {
                    process.addMessage("File " + configFile.getName() + ", transformation '" + process.getId() + "': " + ExceptionUtils.getMessage(e));
                }
            }
        }
    }


    /**
     * Each map value is a single output variable. Its id is taken from the element itself or else
     * from its sequence, and if both are null the inline time series set is used.
     */
    private void addOutputTimeSeriesSetsToProcess(ModuleProcess process, Map<String, OutputVariableComplexType> variableMap, Map<String, TimeSeriesSetComplexType> variableDefinitions) {
        OutputVariableComplexType variable;
        for (Iterator<OutputVariableComplexType> iter = variableMap.values().iterator(); iter.hasNext(); ) {
            variable = iter.next();
            String variableId = variable.getVariableId();
            // The module's files give the id in the variable's sequence, as VariableStorage reads it.
            if (variableId == null && variable.getOutputVariableComplexTypeSequence() != null)
                variableId = variable.getOutputVariableComplexTypeSequence().getVariableId();
            TimeSeriesSetComplexType timeSeriesSetComplexType;
            if (variableId != null) {
                timeSeriesSetComplexType = variableDefinitions.get(variableId);
                if (timeSeriesSetComplexType == null) {
                    process.addMessage("Variable id " + variableId + " is not defined in  " + configFile.getName());
                    continue;
                }
            }
            else {
                // Reached only when neither id source gave a value, so the variable must have an
                // inline timeSeriesSet in its sequence group.
                timeSeriesSetComplexType = variable.getTimeSeriesSequenceGroup().getTimeSeriesSet();
            }
            try {
                TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(timeSeriesSetComplexType, regionConfig, taskRunDescriptor.getWorkflowDescriptor().getTimeStepTimeZone());
                process.addOutput(timeSeriesSet);
            }
            catch (ValidationException e) {
                process.addMessage("File " + configFile.getName() + ", transformation '" + process.getId() + "' : " + ExceptionUtils.getMessage(e));
            }
        }
    }

    /**
     * Counterpart of the String[] input overload for ids named by an output expression; unknown
     * ids become messages, not exceptions.
     */
    private void addOutputTimeSeriesSetsToProcess(ModuleProcess process, String[] outputVariableIds, Map<String, TimeSeriesSetComplexType> variableDefinitions) {

        for (int j = 0, m = outputVariableIds.length; j < m; j++) {
            String variableId = outputVariableIds[j];
            TimeSeriesSetComplexType timeSeriesSetComplexType = variableDefinitions.get(variableId);
            if (timeSeriesSetComplexType == null) {
                process.addMessage("Variable id " + variableId + " is not defined in  " + configFile.getName());
            }
            else {
                try {
                    TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(timeSeriesSetComplexType, regionConfig, taskRunDescriptor.getWorkflowDescriptor().getTimeStepTimeZone());
                    process.addOutput(timeSeriesSet);
                }
                catch (ValidationException e) {
                    process.addMessage("File " + configFile.getName() + ", transformation '" + process.getId() + "' : " + ExceptionUtils.getMessage(e));
                }
            }
        }
    }

    /**
     * Keys are variable ids and values the time series set definitions. A null array yields an
     * empty map, and a repeated id keeps its last definition because HashMap.put overwrites.
     * Definitions given by any choice other than a timeSeriesSet are left out and clear valid.
     */
    private Map<String, TimeSeriesSetComplexType> createVariableDefinitionMap(VariableDefinitionComplexType[] definitionsComplexType) {

        HashMap<String, TimeSeriesSetComplexType> variableDefinitions = new HashMap<String, TimeSeriesSetComplexType>();

        if (definitionsComplexType == null)
            return variableDefinitions;

        int m = definitionsComplexType.length;
        for (int j = 0; j < m; j++) {
            TimeSeriesSequenceGroup group = definitionsComplexType[j].getVariableDefinitionComplexTypeChoice().getTimeSeriesSequenceGroup();
            if (group != null) {
                variableDefinitions.put(definitionsComplexType[j].getVariableId(), group.getTimeSeriesSet());
            }
            else {
                // Variables built this way are then missing from the map, so processes that use
                // them will also record "not defined" messages.
                log.error("Only timeSeriesSet supported as input/output variable !");
                valid = false;
            }
        }
        return variableDefinitions;
    }

    @Override
    public void invalidate() {
        valid = false;
    }

    @Override
    public ConfigFile getConfigFile() {
        return configFile;
    }

    @Override
    public ArrayList<ModuleProcess> getModuleProcesses() {
        return moduleProcesses;
    }

    @Override
    public ArrayList<String> getImportIdMaps() {
        // Transformation files declare no id maps, so this and the three getters below return a
        // new empty list on each call.
        return new ArrayList<String>(0);
    }

    @Override
    public ArrayList<String> getExportIdMaps() {
        return new ArrayList<String>(0);
    }

    @Override
    public ArrayList<String> getImportUnitConversions() {
        return new ArrayList<String>(0);
    }

    @Override
    public ArrayList<String> getExportUnitConversions() {
        return new ArrayList<String>(0);
    }

    @Override
    public ArrayList<NavigatorTimeSeriesSet> getTimeSeriesSets() {
        return new ArrayList<NavigatorTimeSeriesSet>(0);
    }

    @Override
    public NavigatorObjectType getType() {
        return NavigatorObjectType.TRANSFORMATION;
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    /**
     * Collects the distinct limit variable ids named by the ranges of the first range
     * transformation, or of the period transformation's first range transformation when there is
     * none; for example, ranges with limit ids A, B, A give {A, B}. The only caller passes null
     * for the period argument and calls it only after finding at least one range transformation.
     */
    private Set createLimitVariableIdSet(TransformationFunctionComplexType type, PeriodDependentTransformationComplexType periodDependentTransformationComplexType) {
        Set limitSet = new HashSet();
        RangeConditionComplexType[] ranges = type.getRangeTransformationCount() > 0 ? type.getRangeTransformation(0).getRange() : periodDependentTransformationComplexType.getPeriodDependentTransformationComplexTypeChoice().getRangeTransformation(0).getRange();
        for (RangeConditionComplexType rangeConditionComplexType : ranges) {
            limitSet.add(rangeConditionComplexType.getLimitVariableId());
        }
        return limitSet;
    }

    /**
     * Limit ids are computed once, from the first range child, and shared as inputs by all
     * children. Each child's function choice is turned into a process by the factory under the
     * parent's id. A child whose process cannot be created is logged and skipped, and the others
     * are still handled.
     */
    private void createRangeDependentTransformationProcesses(TransformationFunctionComplexType type, Map variableDefinitions) {
        Set set = createLimitVariableIdSet(type, null);
        RangeDependentTransformationComplexType[] rangeDependentTrans = type.getRangeTransformation();
        for (int i = 0, n = rangeDependentTrans.length; i < n; i++) {
            RangeDependentTransformationComplexType rangeTrans = rangeDependentTrans[i];
            FunctionChoiceGroup choice = rangeTrans.getFunctionChoiceGroup();
            TransformationProcess process;
            try {
                process = processFactory.createProcess(choice, type.getId());
            }
            catch (Exception e) {
                log.error("File " + configFile.getName(), e);
                valid = false;
                continue;
            }

            if (process instanceof SingleTransformationProcess) {
                SingleTransformationProcess transProcess = (SingleTransformationProcess) process;
                String processId = transProcess.toString();
                if (transProcess.getId() != null) {
                    processId += " " + transProcess.getId();
                }
                // The "rangeTransformation " prefix tells these entries apart from plain processes
                // with the same function text and id.
                ModuleProcess moduleProcess = new ModuleProcess("rangeTransformation " + processId);
                // Inputs here are the limit variables only, not any variables the child's function
                // reads itself.
                addInputTimeSeriesSetsToProcess(moduleProcess, set, variableDefinitions);
                // Outputs come from the child's configured output map, with no expression fallback
                // as in parse.
                addOutputTimeSeriesSetsToProcess(moduleProcess, transProcess.getOutputVariableComplexTypeMap(), variableDefinitions);

                if (transProcess.getFunction() != null) {
                    Set<Location> locations = getLocationsFromFunction(transProcess.getFunction());
                    if (locations != null)
                        moduleProcess.setLocationsOutsideTimeSeriesSets(locations);
                }

                moduleProcesses.add(moduleProcess);
                if (moduleProcess.getMessage() != null)
                    valid = false;
            }
            else {
                // A range child that does not produce a SingleTransformationProcess gets no entry
                // and marks the file invalid.
                log.error("File " + configFile.getName() + ". Unsupported type of TransformationProcess: " + process.getClass());
                valid = false;
            }
        }
    }

    /**
     * Only expression-based functions can name their inputs. The function is first initialized
     * with all defined ids and then asked which ones it uses. Any other function, including null,
     * gives an empty array, and so does a thrown exception, which also clears valid.
     */
    private String[] getInputVariablesIdsFromExpression(Function function, String[] allDefinedVariableIds) {
        try {
            if (function instanceof ExpressionBasedInputVariableLoadingFunction) {
                ExpressionBasedInputVariableLoadingFunction expressionBasedFunction = (ExpressionBasedInputVariableLoadingFunction) function;
                expressionBasedFunction.initializeInputVariableIds(allDefinedVariableIds);
                return expressionBasedFunction.getInputVariableIds();
            }
        }
        catch (Exception e) {
            log.error("File " + configFile.getName() + ":" + ExceptionUtils.getMessage(e), e);
            valid = false;
        }
        return new String[0];
    }

    /**
     * Mirrors the input variant for output ids, with the same empty-array result for other
     * function types and for failures.
     */
    private String[] getOutputVariablesIdsFromExpression(Function function, String[] allDefinedVariableIds) {
        try {
            if (function instanceof ExpressionBasedOutputVariableLoadingFunction) {
                ExpressionBasedOutputVariableLoadingFunction expressionBasedFunction = (ExpressionBasedOutputVariableLoadingFunction) function;
                expressionBasedFunction.initializeOutputVariableIds(allDefinedVariableIds);
                return expressionBasedFunction.getOutputIds();
            }
        }
        catch (Exception e) {
            log.error("File " + configFile.getName() + ":" + ExceptionUtils.getMessage(e), e);
            valid = false;
        }
        return new String[0];
    }

    /**
     * Only the two rating-curve function types name a location id. This never returns null: a
     * missing id or an id unknown to the region gives an empty set, and a match gives a set with
     * exactly one location.
     */
    private Set<Location> getLocationsFromFunction(Function function) {
        String locId = null;

        if (function instanceof StageDischargeRatingCurveFunction)
            locId = ((StageDischargeRatingCurveFunction) function).provideRatingCurveLocationId();

        else if (function instanceof DischargeStageRatingCurveFunction)
            locId = ((DischargeStageRatingCurveFunction) function).provideRatingCurveLocationId();

        if (locId == null)
            return new HashSet<Location>(0);
        Location loc = regionConfig.getLocations().get(locId);
        // An unknown location id is logged but, unlike the other errors here, does not clear
        // valid.
        if (loc == null) {
            log.error("File " + configFile.getName() + ": location Id does not exist " + locId);
            return new HashSet<Location>(0);
        }
        Set<Location> res = new HashSet<Location>(1);
        res.add(loc);
        return res;
    }
}
