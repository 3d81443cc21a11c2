/*
 * Reads a transformation module config file and turns each transformation it defines into a
 * ModuleProcess that carries its input and output time series sets and any rating-curve locations.
 * parse unmarshals the file and builds a map from module-level variable ids to time series set
 * definitions. It then walks a ProcessQueue: single transformation processes are converted
 * directly, while limit-variable-dependent ones are expanded into one process per range
 * transformation through a ProcessFactory that parse creates first. Problems are recorded as
 * messages on the ModuleProcess or logged, and each of them clears the shared valid flag that
 * isValid reports.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.FunctionChoiceGroup;
import nl.ixvodex.fews.castor.InputVariableComplexType;
import nl.ixvodex.fews.castor.InputVariableComplexTypeSequence;
import nl.ixvodex.fews.castor.InputVariableExpressionBasedFunctionComplexType;
import nl.ixvodex.fews.castor.InputVariableExpressionBasedFunctionComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.OutputVariableComplexType;
import nl.ixvodex.fews.castor.OutputVariableComplexTypeSequence;
import nl.ixvodex.fews.castor.PeriodDependentTransformationComplexType;
import nl.ixvodex.fews.castor.RangeConditionComplexType;
import nl.ixvodex.fews.castor.RangeDependentTransformationComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSequenceGroup;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TransformationFunctionComplexType;
import nl.ixvodex.fews.castor.TransformationModuleComplexType;
import nl.ixvodex.fews.castor.VariableDefinitionComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientIdsProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExpressionBasedInputVariableLoadingFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.ExpressionBasedOutputVariableLoadingFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.provider.RatingCurvesLocationIdsAndQualifierIdsProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.persistence.VariableStorage;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.LimitVariableDependentTransformationProcess;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.ProcessFactory;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.ProcessQueue;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.SingleTransformationProcess;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.TransformationProcess;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UniqueList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Results of the last parse are kept in fields and read back through the ConfigFileParser getters,
 * so parse must run before getModuleProcesses or getConfigFile return anything useful. The valid
 * flag is never set back to true, so once a parse on this instance hits a problem the instance
 * stays invalid.
 */
public class TransformationModuleConfigFileParser implements ConfigFileParser {
    private static final Logger log = LogManager.getLogger();
    /**
     * Starts true and is only ever set to false, by any parse problem recorded in this class or by
     * invalidate().
     */
    private boolean valid = true;
    private final DataStore dataStore;
    private final RegionConfig regionConfig;
    private final TaskRunDescriptor taskRunDescriptor;
    /**
     * Stays null until parse sets it; the helper methods build their error and log messages from
     * it, so they may only run during or after parse.
     */
    private ConfigFile configFile = null;
    /**
     * Created inside parse before the queue loop starts;
     * createRangeDependentTransformationProcesses relies on it already being set when it is called
     * from that loop.
     */
    ProcessFactory processFactory = null;
    /**
     * Replaced by a fresh list at the start of each parse, so a list obtained from an earlier
     * getModuleProcesses call keeps the previous file's processes.
     */
    private ArrayList<ModuleProcess> moduleProcesses = new ArrayList<>();

    /**
     * Both arguments are checked before any field is set; the region config is taken once from the
     * descriptor's run time and is used for every location lookup and time series set conversion.
     */
    public TransformationModuleConfigFileParser(DataStore dataStore, TaskRunDescriptor taskRunDescriptor) {
        if (dataStore == null) throw new IllegalArgumentException("dataStore == null");
        if (taskRunDescriptor == null) throw new IllegalArgumentException("taskRunDescriptor == null");
        this.dataStore = dataStore;
        this.regionConfig = taskRunDescriptor.getRunTime().getRegionConfig();
        this.taskRunDescriptor = taskRunDescriptor;
    }

    /**
     * Unmarshal failures and process queue creation failures mark the parser invalid and are
     * rethrown as IOException, so nothing is added to moduleProcesses in those cases. Every later
     * problem is recorded without throwing, so parse can return normally and still leave isValid
     * false, with every convertible process present in getModuleProcesses.
     */
    @Override
    public void parse(ConfigFile configFile) throws IOException {
        if (configFile == null) {
            throw new IllegalArgumentException("configFile == null");
        }
        this.configFile = configFile;
        moduleProcesses = new ArrayList<>();

        // Holds the most recent SingleTransformationProcess handled in the loop; each iteration
        // overwrites it before use.
        SingleTransformationProcess process = null;
        TransformationModuleComplexType moduleType = null;
        try {
            moduleType = (TransformationModuleComplexType)configFile.unmarshal(TransformationModuleComplexType.class, taskRunDescriptor);
        }
        catch (DataStoreException e) {
            this.valid = false;
            // When the exception message already names the config file it is rethrown without
            // logging; otherwise the failure is logged with the file's original name first, and in
            // both cases the parser is already marked invalid.
            if (e.getMessage()!=null && e.getMessage().contains(configFile.toString()))
                throw new IOException(e.getMessage(), e);
            log.error("Cannot parse %s. Message was: %s",  this.configFile.getOriginalFileName(), e);
            throw new IOException(e.getMessage(), e);
        }

        // Module-level variable definitions, shared by every process in the file; each single
        // process works on its own copy so that process-level definitions do not leak into the
        // next one.
        final Map variableDefinitionTimeSeriesSetComplexTypeMap = createVariableDefinitionMap(moduleType.getVariable());
        ProcessQueue processQueue = null;
        TimeZone timeZone = null;
        try {
            // Both the queue and the time zone must succeed before any process is handled; the
            // time zone is built from the module's configured zone with TimeZoneUtils.GMT also
            // passed to the conversion.
            processQueue = new ProcessQueue(dataStore, moduleType, taskRunDescriptor, Ensemble.ONLY_MAIN, configFile);
            timeZone = CastorUtils.createTimeZoneFromCastor(moduleType.getTimeZone(), TimeZoneUtils.GMT, configFile);
        }
        catch (Exception e) {
            log.error("Process queue cannot be created. File %s %s", this.configFile.getOriginalFileName(), e);
            this.valid = false;
            throw new IOException(e.getMessage(), e);
        }

        // Built after the time zone is known because the factory takes it; it must exist before
        // the loop since range-dependent expansion inside the loop calls it.
        processFactory = new ProcessFactory(dataStore, taskRunDescriptor, timeZone, Ensemble.ONLY_MAIN, configFile);
        // Each queued process is handled by exactly one branch: single processes are converted,
        // limit-variable-dependent ones are expanded, and any other type is logged and marks the
        // parser invalid.
        while (processQueue.hasNext()) {
            TransformationProcess transformationProcess = processQueue.getNext();
            if (transformationProcess instanceof SingleTransformationProcess) {
                process = (SingleTransformationProcess) transformationProcess;
                CoefficientSetReader coefficientSetReader = process.getCoefficientSetReader();
                // The tree label is the process text plus its id when present, for example "X"
                // with id "t1" becomes "X t1".
                String processTreeLabel = process.toString();

                if (process.getId() != null)
                    processTreeLabel += " " + process.getId();

                ModuleProcess moduleProcess = new ModuleProcess(processTreeLabel, taskRunDescriptor.getTime0());
                moduleProcess.setToolTip(transformationProcess.getMouseOverLabel());

                // A copy of the module-level map, so the putAll below only affects this process.
                HashMap<String, TimeSeriesSetComplexType> variables =
                    new HashMap<>(variableDefinitionTimeSeriesSetComplexTypeMap);
                // Filled as a side effect of getProcessVariableDefinitions with the template
                // variables that the process declares.
                UniqueList<VariableTemplate> templateVariables = VariableTemplate.clasz.newUniqueList();
                Map<String, TimeSeriesSetComplexType> processVariables =
                    getProcessVariableDefinitions(process.getFunctionBaseComplexType(), templateVariables);
                // Process-level definitions replace module-level ones that use the same id,
                // because putAll overwrites existing keys.
                variables.putAll(processVariables);
                // Snapshot of every id known to this process, module and process level together;
                // it is handed to expression-based functions so they can resolve which ids their
                // expressions refer to.
                String[] variableIds = variables.keySet().toArray(new String[variables.size()]);

                // Explicitly declared input variables are added first; unresolved ids become
                // messages on the module process rather than exceptions.
                if (!process.getInputVariableComplexTypeMap().isEmpty())
                    addInputTimeSeriesSetsToProcess(moduleProcess, process.getInputVariableComplexTypeMap(), variables);

                // Template variables are resolved through their template definition and narrowed
                // to their own location before being added as inputs.
                if (!templateVariables.isEmpty())
                    addInputTemplateTimeSeriesSetsToProcess(moduleProcess, templateVariables, variables);

                // Variables referenced inside an input expression are added as further inputs; if
                // the function fails to initialise, an empty array is passed so nothing is added
                // here.
                if (process.getFunction() instanceof ExpressionBasedInputVariableLoadingFunction) {
                    addInputTimeSeriesSetsToProcess(moduleProcess,
                        getInputVariablesIdsFromExpression((ExpressionBasedInputVariableLoadingFunction)process.getFunction(),
                            variableIds, templateVariables, coefficientSetReader), variables);
                }

                // Output variables follow the same rules as inputs: an id must resolve in the
                // variables map, otherwise an inline time series set is used.
                if (!process.getOutputVariableComplexTypeMap().isEmpty())
                    addOutputTimeSeriesSetsToProcess(moduleProcess, process.getOutputVariableComplexTypeMap(), variables);

                if (process.getFunction() instanceof ExpressionBasedOutputVariableLoadingFunction) {
                    addOutputTimeSeriesSetsToProcess(moduleProcess,
                        getOutputVariablesIdsFromExpression((ExpressionBasedOutputVariableLoadingFunction)process.getFunction(),
                            variableIds), variables);
                }

                // Rating-curve locations are attached separately because they do not belong to any
                // of the time series sets collected above.
                if (process.getFunction()!=null) {
                    Set<Location> locations = getLocationsFromFunction(process.getFunction());
                    if (locations != null) {
                        moduleProcess.setLocationsOutsideTimeSeriesSets(locations);
                    }
                }

                // The process is added even when it carries messages, so it still shows up; any
                // message marks the whole parser invalid.
                moduleProcesses.add(moduleProcess);
                if (moduleProcess.getMessage() != null) {
                    this.valid = false;
                }
            }
            else if (transformationProcess instanceof LimitVariableDependentTransformationProcess) {
                // A limit-variable-dependent transformation may hold range transformations, period
                // transformations, or both, and each kind is checked independently below.
                TransformationFunctionComplexType transformationFunctionComplexType =
                    ((LimitVariableDependentTransformationProcess)transformationProcess).getType();

                // The group, the array and its length are all checked because
                // createLimitVariableIdSet reads the first range transformation and would fail on
                // a null or empty array.
                if (transformationFunctionComplexType.getTransformationFunctionComplexTypeChoice()
                                                     .getRangeTransformationsSequenceGroup()!=null &&
                    transformationFunctionComplexType.getTransformationFunctionComplexTypeChoice()
                                                     .getRangeTransformationsSequenceGroup()
                                                     .getRangeTransformation() !=null &&
                    transformationFunctionComplexType.getTransformationFunctionComplexTypeChoice()
                                                     .getRangeTransformationsSequenceGroup()
                                                     .getRangeTransformation().length > 0) {
                    createRangeDependentTransformationProcesses(transformationFunctionComplexType,
                        variableDefinitionTimeSeriesSetComplexTypeMap);
                }

                // Period transformations are not expanded; if any are present the file is marked
                // invalid even when range transformations from the same element were already added
                // above.
                PeriodDependentTransformationComplexType[] periodDependentTransformations =
                    transformationFunctionComplexType.getTransformationFunctionComplexTypeChoice()
                                                 .getPeriodTransformation();

                if (periodDependentTransformations != null && periodDependentTransformations.length > 0) {
                    log.error("File " + this.configFile.getName() + ". Unsupported type of TransformationProcess: " +
                        transformationProcess.getClass());
                    this.valid = false;
                }
            }
            else {
                // Queued processes of any other kind produce no ModuleProcess and make the parser
                // invalid.
                log.error("File " + this.configFile.getName() + ". Unsupported type of TransformationProcess: " +
                    transformationProcess.getClass());
                this.valid = false;
            }
        }
    }

    /**
     * Each input variable either names a variable id, which must resolve in the variables map, or
     * carries an inline time series set. Entries with neither are skipped without a message.
     * Conversion uses the workflow descriptor's time zone, not the module time zone given to the
     * factory.
     */
    private void addInputTimeSeriesSetsToProcess(ModuleProcess process,
                                                 Map<String, InputVariableComplexType[]> inputVariableComplexTypeMap,
                                                 Map<String, TimeSeriesSetComplexType> variables) {
        for (InputVariableComplexType[] inputVariableComplexTypes : inputVariableComplexTypeMap.values()) {
            for (InputVariableComplexType inputVariableComplexType : inputVariableComplexTypes) {
                String variableId = null;
                InputVariableComplexTypeSequence inputVariableComplexTypeSequence =
                    inputVariableComplexType.getInputVariableComplexTypeSequence();
                if (inputVariableComplexTypeSequence != null) {
                    variableId = inputVariableComplexTypeSequence.getVariableId();
                }

                TimeSeriesSetComplexType timeSeriesSetComplexType = null;
                if (variableId != null) {
                    timeSeriesSetComplexType = variables.get(variableId);
                    if (timeSeriesSetComplexType == null) {
                        // An unresolved id is reported on the module process and the entry is
                        // skipped, so later entries are still processed.
                        process.addMessage("Variable id " + variableId + " is not defined in  " + configFile.getName());

                        continue;
                    }
                }
                else {
                    TimeSeriesSequenceGroup timeSeriesSequenceGroup = inputVariableComplexType.getTimeSeriesSequenceGroup();
                    // Neither an id nor a time series group leaves nothing to convert, so the
                    // entry is silently skipped.
                    if (timeSeriesSequenceGroup == null)
                        continue;
                    timeSeriesSetComplexType = timeSeriesSequenceGroup.getTimeSeriesSet();
                }

                try {
                    // Conversion failures of a single set are caught per entry, so one bad set
                    // does not stop the remaining inputs from being added.
                    final TimeSeriesSet set = TimeSeriesSet.createFromCastor(timeSeriesSetComplexType,
                        regionConfig, taskRunDescriptor.getRunTime().getWorkflowDescriptor().getTimeZone(), configFile);
                    process.addInput(set);
                }
                catch (Exception e) {
                    process.addMessage("File " + configFile.getName() + ", transformation '" + process.getId() +"': " +
                        ExceptionUtils.getMessage(e));
                }
            }
        }
    }


    /**
     * Each template's templateVariableId must resolve in the variables map; the resolved set is
     * then restricted to the template's locationId through createForLocation. For example a
     * template with templateVariableId "T" and locationId "L1" adds the set defined for "T"
     * limited to location "L1". An unknown template id or location becomes a message, and that
     * template adds no input.
     */
    private void addInputTemplateTimeSeriesSetsToProcess(ModuleProcess process,
                                                         UniqueList<VariableTemplate> inputTemplates,
                                                         Map<String, TimeSeriesSetComplexType> variables) {
        for (int i = 0; i < inputTemplates.size(); i++) {

            String templateVariableId = inputTemplates.get(i).templateVariableId;
            TimeSeriesSetComplexType timeSeriesSetComplexType = variables.get(templateVariableId);
            if (timeSeriesSetComplexType == null) {
                process.addMessage("Variable id " + templateVariableId + " is not defined in  " +
                    configFile.getName());

                continue;
            }

            try {
                final TimeSeriesSet set = TimeSeriesSet.createFromCastor(timeSeriesSetComplexType, regionConfig,
                    taskRunDescriptor.getRunTime().getWorkflowDescriptor().getTimeZone(), configFile);
                // Location lookup happens after the set conversion, so a conversion error is
                // reported before a missing location would be.
                Location location = regionConfig.getLocations().get(inputTemplates.get(i).locationId);
                if (location == null) {
                    process.addMessage("locationId " + inputTemplates.get(i).locationId + " does not exist");
                }
                else {
                    final TimeSeriesSet locationTimeSeriesSet = set.createForLocation(location);
                    process.addInput(locationTimeSeriesSet);
                }
            }
            catch (Exception e) {
                process.addMessage("File " + configFile.getName() + ", transformation '" + process.getId() +"': " +
                    ExceptionUtils.getMessage(e));
            }
        }
    }

    /**
     * Used for ids taken from expressions; each id must resolve in the variables map, and
     * unresolved or unconvertible ids become messages while the rest are still added.
     */
    private void addInputTimeSeriesSetsToProcess(ModuleProcess process,
                                                 String[] intermediateVariableIds,
                                                 Map<String, TimeSeriesSetComplexType> variables) {
        for (String variableId : intermediateVariableIds) {
            TimeSeriesSetComplexType timeSeriesSetComplexType = variables.get(variableId);
            if (timeSeriesSetComplexType == null) {
                process.addMessage("Variable id " + variableId + " is not defined in  " +
                    configFile.getName());

                continue;
            }

            try {
                final TimeSeriesSet set = TimeSeriesSet.createFromCastor(timeSeriesSetComplexType, regionConfig,
                    taskRunDescriptor.getRunTime().getWorkflowDescriptor().getTimeZone(), configFile);
                process.addInput(set);
            }
            catch (Exception e) {
                process.addMessage("File " + configFile.getName() + ", transformation '" + process.getId() +"': " +
                    ExceptionUtils.getMessage(e));
            }
        }
    }


    /**
     * Used for the limit variable ids of range transformations; the raw Set's elements are cast to
     * String, so callers must pass only strings. Resolution and error reporting match the array
     * overload.
     */
    private void addInputTimeSeriesSetsToProcess(ModuleProcess process,
                                                 Set intermediateVariableIds,
                                                 Map<String, TimeSeriesSetComplexType> variables) {
        for (Iterator iterator = intermediateVariableIds.iterator(); iterator.hasNext();) {
            String variableId = (String)iterator.next();
            TimeSeriesSetComplexType timeSeriesSetComplexType = variables.get(variableId);
            if (timeSeriesSetComplexType == null) {
                process.addMessage("Variable id " + variableId + " is not defined in  " +
                    configFile.getName());

                continue;
            }

            try {
                final TimeSeriesSet set = TimeSeriesSet.createFromCastor(timeSeriesSetComplexType, regionConfig,
                    taskRunDescriptor.getRunTime().getWorkflowDescriptor().getTimeZone(), configFile);
                process.addInput(set);
            }
            catch (Exception e) {
                process.addMessage("File " + configFile.getName() + ", transformation '" + process.getId() +"': " +
                    ExceptionUtils.getMessage(e));
            }
        }
    }

    /**
     * Mirrors the input overload that takes arrays: an id must resolve in the variables map, an
     * entry without an id uses its inline time series set, and an entry with neither is skipped
     * silently.
     */
    private void addOutputTimeSeriesSetsToProcess(ModuleProcess process,
                                                  Map<String, OutputVariableComplexType[]> outputVariableComplexTypeMap,
                                                  Map<String, TimeSeriesSetComplexType> variables) {
        for (OutputVariableComplexType[] outputVariableComplexTypes : outputVariableComplexTypeMap.values()) {
            for (int i = 0; i < outputVariableComplexTypes.length; i++) {
                String variableId = null;
                OutputVariableComplexTypeSequence outputVariableComplexTypeSequence =
                    outputVariableComplexTypes[i].getOutputVariableComplexTypeSequence();
                if (outputVariableComplexTypeSequence != null) {
                    variableId = outputVariableComplexTypeSequence.getVariableId();
                }

                TimeSeriesSetComplexType timeSeriesSetComplexType = null;
                if (variableId != null) {
                    timeSeriesSetComplexType = variables.get(variableId);
                    if (timeSeriesSetComplexType == null) {
                        process.addMessage("Variable id " + variableId + " is not defined in  " +
                            configFile.getName());

                        continue;
                    }
                }
                else {
                    TimeSeriesSequenceGroup timeSeriesSequenceGroup = outputVariableComplexTypes[i].getTimeSeriesSequenceGroup();
                    if (timeSeriesSequenceGroup == null)
                        continue;
                    timeSeriesSetComplexType = timeSeriesSequenceGroup.getTimeSeriesSet();
                }
                try {
                    final TimeSeriesSet set = TimeSeriesSet.createFromCastor(timeSeriesSetComplexType, regionConfig,
                        taskRunDescriptor.getRunTime().getWorkflowDescriptor().getTimeZone(), configFile);
                    // The set is added as an output, so it appears on the opposite side of the
                    // process from the inputs added above.
                    process.addOutput(set);
                }
                catch (Exception e) {
                    process.addMessage("File " + configFile.getName() + ", transformation '" + process.getId() +
                        "' : " + ExceptionUtils.getMessage(e));
                }
            }
        }
    }

    /**
     * Used for the ids an output expression writes to; unresolved ids and conversion failures
     * become messages on the module process.
     */
    private void addOutputTimeSeriesSetsToProcess(ModuleProcess process,
                                                  String[] intermediateVariableIds,
                                                  Map<String, TimeSeriesSetComplexType> variables) {
        for (String variableId : intermediateVariableIds) {
            TimeSeriesSetComplexType timeSeriesSetComplexType = variables.get(variableId);
            if (timeSeriesSetComplexType == null) {
                process.addMessage("Variable id " + variableId + " is not defined in  " +
                    configFile.getName());

                continue;
            }

            try {
                final TimeSeriesSet set = TimeSeriesSet.createFromCastor(timeSeriesSetComplexType, regionConfig,
                    taskRunDescriptor.getRunTime().getWorkflowDescriptor().getTimeZone(), configFile);
                process.addOutput(set);
            }
            catch (Exception e) {
                process.addMessage("File " + configFile.getName() + ", transformation '" + process.getId() + "' : " +
                    ExceptionUtils.getMessage(e));
            }
        }
    }


    /**
     * A null array gives an empty map. Only definitions with a time series group are stored; any
     * other kind is logged and marks the parser invalid. When two definitions share an id, the
     * later one replaces the earlier, since put overwrites.
     */
    private Map<String, TimeSeriesSetComplexType> createVariableDefinitionMap(VariableDefinitionComplexType[] variables) {
        Map<String, TimeSeriesSetComplexType> map = new HashMap<>();
        if (variables == null)  {
            return map;
        }
        for (int i = 0, n = variables.length; i < n; i++) {
            TimeSeriesSequenceGroup timeSeriesSequenceGroup = variables[i].getVariableDefinitionComplexTypeChoice()
                                                                          .getTimeSeriesSequenceGroup();
            if (timeSeriesSequenceGroup != null) {
                map.put(variables[i].getVariableId(), timeSeriesSequenceGroup.getTimeSeriesSet());
            }
            else {
                log.error("Only timeSeriesSet supported as input/output variable !");
                this.valid = false;
            }
        }

        return map;
    }

    /**
     * Lets callers mark the result invalid from outside; there is no way to set it back to valid.
     */
    @Override
    public void invalidate() {
        this.valid = false;
    }

    /**
     * Returns null until parse has been called.
     */
    @Override
    public ConfigFile getConfigFile() {
        return configFile;
    }

    /**
     * Returns the internal list itself, so changes made by a caller also change what this parser
     * holds.
     */
    @Override
    public ArrayList<ModuleProcess> getModuleProcesses() {
        return moduleProcesses;
    }

    /**
     * Transformation files contribute no id maps, unit conversions or navigator time series sets
     * here; each getter returns a new empty list on every call.
     */
    @Override
    public ArrayList<String> getImportIdMaps() {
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

    /**
     * Always reports the transformation type for this parser.
     */
    @Override
    public NavigatorObjectType getType() {
        return NavigatorObjectType.TRANSFORMATION;
    }

    /**
     * False once parse has recorded any problem or invalidate() has been called.
     */
    @Override
    public boolean isValid() {
        return this.valid;
    }

    /**
     * Collects the limit variable ids from the range conditions of only the first range
     * transformation, falling back to the second argument's first range transformation when the
     * first has none. The only caller passes null as the second argument and only calls this after
     * checking that the range array is non-empty. Duplicates collapse in the HashSet: limit ids
     * "h", "h", "q" give {"h", "q"}.
     */
    private Set createLimitVariableIdSet(TransformationFunctionComplexType periodTransformation,
                                         PeriodDependentTransformationComplexType atThisTimeTransformation) {
        Set set = new HashSet();
        final int rangeTransformationCount = periodTransformation
                                             .getTransformationFunctionComplexTypeChoice()
                                             .getRangeTransformationsSequenceGroup()
                                             .getRangeTransformationCount();
        RangeConditionComplexType[] rangeConditionComplexTypes =
            rangeTransformationCount>0 ?
            periodTransformation
            .getTransformationFunctionComplexTypeChoice()
            .getRangeTransformationsSequenceGroup()
            .getRangeTransformation(0)
            .getRange() :
            atThisTimeTransformation
            .getPeriodDependentTransformationComplexTypeChoice()
            .getRangeTransformationsSequenceGroup()
            .getRangeTransformation(0)
            .getRange();

        for (RangeConditionComplexType set1 : rangeConditionComplexTypes) {
            set.add(set1.getLimitVariableId());
        }

        return set;
    }

    /**
     * Each range transformation becomes its own process through the factory, sharing the parent's
     * id, description and location-matching flags. Inputs are the limit variables taken from the
     * first range, resolved only against module-level variables; outputs are the created process's
     * output variables. A factory failure is logged, marks the parser invalid and moves on to the
     * next range.
     */
    private void createRangeDependentTransformationProcesses(TransformationFunctionComplexType periodDepTransformComplexType,
                                                             Map initialVariables) {
        Set variableIds = createLimitVariableIdSet(periodDepTransformComplexType, null);
        final String description = periodDepTransformComplexType.getDescription();
        RangeDependentTransformationComplexType[] rangeDependentTransformationComplexTypes = periodDepTransformComplexType
            .getTransformationFunctionComplexTypeChoice()
            .getRangeTransformationsSequenceGroup()
            .getRangeTransformation();

        for (RangeDependentTransformationComplexType rangeDependentTransformationType : rangeDependentTransformationComplexTypes) {
            FunctionChoiceGroup functionType = rangeDependentTransformationType.getFunctionChoiceGroup();

            TransformationProcess process;
            SingleTransformationProcess singleTransformationProcess;
            try {

                // Read from the parent element, so every range transformation gets the same value,
                // and null when the attribute is absent.
                Boolean useRelatedInputLocationForOutputMatching = getUseRelatedInputLocationForOutputMatching(
                    periodDepTransformComplexType);
                process = processFactory.createProcess(functionType, periodDepTransformComplexType.getId(),
                                                   useRelatedInputLocationForOutputMatching,
                                                   periodDepTransformComplexType.getUseRelatedOutputLocationForInputMatching(),
                                                   description);
            }
            catch (Exception e) {
                log.error("File %s %s", this.configFile.getName(), e);
                this.valid = false;

                continue;
            }
            if (process instanceof SingleTransformationProcess) {
                singleTransformationProcess = (SingleTransformationProcess)process;
                String processTreeLabel = singleTransformationProcess.toString();
                if (singleTransformationProcess.getId() != null)
                    processTreeLabel += " " + singleTransformationProcess.getId();

                // The "rangeTransformation" prefix sets these labels apart from processes of the
                // main loop that share the same process text and id.
                ModuleProcess moduleProcess = new ModuleProcess("rangeTransformation " + processTreeLabel, taskRunDescriptor.getTime0());
                moduleProcess.setToolTip(description);
                // Every range process receives the same limit variable inputs, because variableIds
                // is computed once before the loop.
                addInputTimeSeriesSetsToProcess(moduleProcess, variableIds, initialVariables);
                addOutputTimeSeriesSetsToProcess(moduleProcess,
                    singleTransformationProcess.getOutputVariableComplexTypeMap(),
                    initialVariables);
                if (singleTransformationProcess.getFunction()!=null) {
                    Set<Location> locations = getLocationsFromFunction(singleTransformationProcess.getFunction());
                    if (locations != null) {
                        moduleProcess.setLocationsOutsideTimeSeriesSets(locations);
                    }
                }

                moduleProcesses.add(moduleProcess);
                if (moduleProcess.getMessage() != null) {
                    this.valid = false;
                }
            }
            else {
                log.error("File " + this.configFile.getName() + ". Unsupported type of TransformationProcess: " +
                    process.getClass());
                this.valid = false;
            }
        }
    }

    /**
     * Returns null rather than false when the attribute is absent, which keeps an unset value
     * distinguishable from an explicit false when it is passed to the factory.
     */
    private static Boolean getUseRelatedInputLocationForOutputMatching(
            TransformationFunctionComplexType periodDepTransformComplexType) {
        if (!periodDepTransformComplexType.hasUseRelatedInputLocationForOutputMatching())
            return null;
        return periodDepTransformComplexType.getUseRelatedInputLocationForOutputMatching();
    }


    /**
     * Loads the process's own variable definitions through VariableStorage. A definition with a
     * template sequence is added to templateVariables and not to the returned map; a definition
     * with a time series group is put into the map under its variable id. A loading failure is
     * logged and yields an empty map without marking the parser invalid.
     */
    private Map<String, TimeSeriesSetComplexType> getProcessVariableDefinitions(
        FunctionBaseComplexType expressionBasedFunctionComplexType,
        UniqueList<VariableTemplate> templateVariables) {
        Map<String, TimeSeriesSetComplexType> map = new HashMap<String, TimeSeriesSetComplexType>();
        InputVariableExpressionBasedFunctionComplexType[] variableDefinitionComplexTypes = null;
        try {
            variableDefinitionComplexTypes = VariableStorage.loadVariableDefinitionComplexTypes(expressionBasedFunctionComplexType);

        }
        catch (Exception e) {
            log.error("File %s:%s", configFile.getName(), e);

            return map;
        }

        if (variableDefinitionComplexTypes == null) {
            return map;
        }

        for (int i = 0; i < variableDefinitionComplexTypes.length; i++) {
            if (variableDefinitionComplexTypes[i].getInputVariableExpressionBasedFunctionComplexTypeChoice() != null) {
                if (variableDefinitionComplexTypes[i].getInputVariableExpressionBasedFunctionComplexTypeChoice()
                        .getInputVariableExpressionBasedFunctionComplexTypeChoiceSequence() != null) {
                    InputVariableExpressionBasedFunctionComplexTypeChoiceSequence input =
                            variableDefinitionComplexTypes[i].getInputVariableExpressionBasedFunctionComplexTypeChoice()
                                    .getInputVariableExpressionBasedFunctionComplexTypeChoiceSequence();
                    // Stores the template id, this definition's own variable id as the
                    // intermediate id, and the location the template is narrowed to.
                    templateVariables.add(new VariableTemplate(input.getTemplateVariableId(),
                        variableDefinitionComplexTypes[i].getVariableId(), input.getLocationId()));
                } else if (variableDefinitionComplexTypes[i].getInputVariableExpressionBasedFunctionComplexTypeChoice()
                                   .getTimeSeriesSequenceGroup() != null) {
                    TimeSeriesSetComplexType timeSeriesSet =
                        variableDefinitionComplexTypes[i].getInputVariableExpressionBasedFunctionComplexTypeChoice()
                                                     .getTimeSeriesSequenceGroup().getTimeSeriesSet();
                    // A group without a set is logged but leaves valid unchanged, and the variable
                    // is simply left out of the map.
                    if (timeSeriesSet == null) {
                        log.error("File " + configFile.getName() + ": timeSeriesSequenceGroup does not contain a time "
                            + "series set specification");
                    }
                    else {
                        map.put(variableDefinitionComplexTypes[i].getVariableId(), timeSeriesSet);
                    }
                }
            }
        }

        return map;
    }

    /**
     * The function is first initialised with every known variable id, then asked for the variable
     * ids and coefficient ids its expression uses. Intermediate template ids are removed from the
     * coefficients before they are checked. Any exception is logged, marks the parser invalid and
     * returns an empty array, so no expression inputs are added.
     */
    private String[] getInputVariablesIdsFromExpression(ExpressionBasedInputVariableLoadingFunction expressionBasedFunction,
                                                      String[] variableIds,
                                                      UniqueList<VariableTemplate> templateVariables,
                                                      CoefficientSetReader coefficientSetReader) {
        String[] expressionIds = null;
        String[] expressionCoefficientsIds = null;
        try {
            expressionBasedFunction.initializeExpressionVariableIds(variableIds);
            expressionIds = expressionBasedFunction.getExpressionVariableIds();
            expressionCoefficientsIds = removeIntermediateVariablesFromCoefficients(
                expressionBasedFunction.getExpressionCoefficientIds(), templateVariables);
        }
        catch (Exception e) {
            log.error("File %s:%s", configFile.getName(), e);
            this.valid = false;

            return Clasz.strings.emptyArray();
        }

        // Skipped when no coefficients remain, so a missing coefficient reader only matters for
        // expressions that actually use coefficients.
        if (expressionCoefficientsIds.length > 0)
            validateExpressionCoefficients(coefficientSetReader, expressionCoefficientsIds);

        return expressionIds;
    }

    /**
     * Keeps the coefficient ids that are not intermediate template variable ids, in their original
     * order. For example coefficients "a" and "T1" with a template whose intermediate id is "T1"
     * give just "a".
     */
    private static String[] removeIntermediateVariablesFromCoefficients(String[] expressionCoefficientsIds,
                                                                        UniqueList<VariableTemplate> templateVariables) {
        final ArrayList intermediateVariables = VariableTemplate.getIntermediateVariables(templateVariables);
        final ArrayList<String> result = new ArrayList<String>(expressionCoefficientsIds.length);
        for (String string : expressionCoefficientsIds) {
            if (!intermediateVariables.contains(string)) {
                result.add(string);
            }
        }
        return Clasz.strings.newArrayFrom(result);
    }

    /**
     * Initialises the output function with every known variable id and returns the ids it writes
     * to; on failure the parser is marked invalid and an empty array is returned.
     */
    private String[] getOutputVariablesIdsFromExpression(ExpressionBasedOutputVariableLoadingFunction expressionBasedFunction,
                                                        String[] variableIds) {
        try {
            expressionBasedFunction.initializeOutputVariableIds(variableIds);
            return expressionBasedFunction.getOutputIds();
        }
        catch (Exception e) {
            log.error("File %s:%s", configFile.getName(), e);
            this.valid = false;
        }

        return Clasz.strings.emptyArray();
    }

    /**
     * Only functions that provide rating-curve location ids contribute; every other function, or a
     * null id array, gives an empty set, so the result is never null. Null ids are skipped, and
     * ids missing from the region config are logged without marking the parser invalid.
     */
    private Set<Location> getLocationsFromFunction(Function function) {
        String[] ratingCurvesLocationIds=null;
        if (function instanceof RatingCurvesLocationIdsAndQualifierIdsProvider)
            ratingCurvesLocationIds = ((RatingCurvesLocationIdsAndQualifierIdsProvider)function).getRatingCurvesLocationIds();
        if (ratingCurvesLocationIds == null) {
            return new HashSet<Location>(0);
        }

        Set<Location> set = new HashSet<Location>();
        for (int i = 0; i < ratingCurvesLocationIds.length; i++) {
            String locationId = ratingCurvesLocationIds[i];
            if (locationId != null) {
                Location location = this.regionConfig.getLocations().get(locationId);
                if (location == null) {
                    log.error("File " + configFile.getName() + ": location with id '" + locationId + "' does not exist.");
                }
                else {
                    set.add(location);
                }
            }
        }
        return set;
    }

    /**
     * With no reader at all, every expression coefficient id is reported as undefined and the
     * parser is marked invalid. A reader that cannot list its ids is not checked. Otherwise each
     * expression id missing from the provider's ids is appended with a trailing ", ": expression
     * ids "a" and "b" against provided "a" log "b, " and mark the parser invalid.
     */
    private void validateExpressionCoefficients(CoefficientSetReader coefficientSetReader, String[] expressionCoefficientsIds) {
        if (coefficientSetReader == null) {
            log.error("File " + this.configFile.getName() + ", the following expression " +
                "coefficients Ids are not defined: " + TextUtils.join(expressionCoefficientsIds, ","));
            valid = false;

            return;
        }

        if (!(coefficientSetReader instanceof CoefficientIdsProvider)) {
            return;
        }
        CoefficientIdsProvider coefficientIdsProvider = (CoefficientIdsProvider)coefficientSetReader;

        final StringBuilder warningMessage = new StringBuilder(100);
        try {
            final String[] coefficientIds = coefficientIdsProvider.getCoefficientIds();
            final UniqueList uniqueList = Clasz.strings.newUniqueList(coefficientIds);
            for (String s : expressionCoefficientsIds) {
                if (!uniqueList.contains(s)) {
                    warningMessage.append(s + ", ");
                }
            }
        }
        catch (Exception e) {
            // An exception while listing ids marks the parser invalid; whatever was collected
            // before the failure is still reported below.
            log.error("File %s:%s", configFile.getName(), e);
            this.valid = false;
        }

        final String message = warningMessage.toString();
        if (message.isEmpty())
            return;
        else {
            log.error("File " + this.configFile.getName() + ", the following expression " +
                "coefficients Ids are not defined: " + message);
            this.valid = false;

            return;
        }
    }

    /**
     * Links a template variable to the process-level variable defined from it and the location the
     * template is narrowed to; parse gathers these per process through
     * getProcessVariableDefinitions.
     */
    private static class VariableTemplate {
        /**
         * Used by parse to create the per-process UniqueList of templates.
         */
        private final static Clasz<VariableTemplate> clasz = Clasz.get(VariableTemplate.class);
        private final String templateVariableId;
        private final String intermediateVariableId;
        private final String locationId;

        VariableTemplate(String templateId, String variableId, String locationId) {
            this.templateVariableId = templateId;
            this.intermediateVariableId = variableId;
            this.locationId = locationId;
        }

        /**
         * Returns the intermediate variable ids in list order;
         * removeIntermediateVariablesFromCoefficients uses them to drop those ids from expression
         * coefficients.
         */
        static ArrayList getIntermediateVariables(UniqueList<VariableTemplate> variables) {
            final ArrayList intermediateVariables = new ArrayList();
            for (int i = 0; i < variables.size(); i++) {
                VariableTemplate templateVariable = variables.get(i);
                intermediateVariables.add(templateVariable.intermediateVariableId);
            }
            return intermediateVariables;
        }

    }

}
