/*
 * Reads a transformation-module configuration file and turns each transformation it defines into a
 * ModuleProcess that lists input and output time series sets, plus any locations named by
 * rating-curve functions. parse unmarshals the file, builds a map from variable id to time series
 * set definition, then drains a ProcessQueue. Single transformations are handled directly, while
 * limit-variable-dependent ones are expanded into one ModuleProcess per range transformation
 * through a ProcessFactory that parse creates first. Problems are either attached as messages to a
 * ModuleProcess or logged, and either way they clear the shared valid flag, which only the field
 * initializer sets to true. parse must run before the getters for the file and processes return
 * anything meaningful.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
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

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Holds the result of the most recent parse call: the file, the module processes and the validity
 * flag. The id-map, unit-conversion and time-series-set getters always return new empty lists for
 * this kind of file.
 */
public class TransformationModuleConfigFileParser implements ConfigFileParser {
	private static final Logger log = Logger.getLogger(TransformationModuleConfigFileParser.class);

	private final DataStore dataStore;
    private final RegionConfig regionConfig;
    private final TaskRunDescriptor taskRunDescriptor;
    /**
     * Null until parse is called; every message and log line built after that point reads the file
     * name from here.
     */
    private ConfigFile configFile = null;
    /**
     * Created anew in each parse, after the process queue.
     * createRangeDependentTransformationProcesses depends on it, so it must not be called before
     * parse has set it.
     */
    ProcessFactory processFactory = null;
    /**
     * Replaced by a new list at the start of each parse, so a list obtained earlier from
     * getModuleProcesses keeps the previous result instead of being cleared.
     */
    private ArrayList<ModuleProcess> moduleProcesses = new ArrayList<ModuleProcess>();

    /**
     * Cleared by parse failures, unresolved variables, unsupported process types, bad coefficients
     * and invalidate. Nothing sets it back to true, so a false value carries over into later parse
     * calls.
     */
    private boolean valid = true;

    /**
     * Both arguments are mandatory. The region configuration is read once here from the run time,
     * so every location and time series set lookup made later resolves against it.
     */
    public TransformationModuleConfigFileParser(DataStore dataStore, TaskRunDescriptor taskRunDescriptor) {
        if (dataStore == null)
            throw new IllegalArgumentException("dataStore == null");
        if (taskRunDescriptor == null)
            throw new IllegalArgumentException("taskRunDescriptor == null");
        this.dataStore = dataStore;
        this.regionConfig = taskRunDescriptor.getRunTime().getRegionConfig();
        this.taskRunDescriptor = taskRunDescriptor;
    }

    /**
     * Throws IOException only when the file cannot be unmarshalled or the process queue or time
     * zone cannot be built. Every other problem is recorded per process or logged, and parsing
     * goes on with the next process.
     */
    public void parse(ConfigFile configFile) throws IOException {
        if (configFile == null)
            throw new IllegalArgumentException("configFile == null");
        this.configFile = configFile;

        // Starts from an empty result even when this parser already parsed a file.
        moduleProcesses = new ArrayList<ModuleProcess>();
        TransformationModuleComplexType transformationModule = null;
        try {
            // The task run descriptor is passed to the unmarshal call together with the expected
            // root type.
            transformationModule = (TransformationModuleComplexType) this.configFile.unmarshal(TransformationModuleComplexType.class, taskRunDescriptor);
        } catch (DataStoreException e) {
            valid = false;
            // When the exception message already names the file, it is rethrown without logging.
            // Otherwise the error is logged with the original file name before being rethrown.
            if (e.getMessage() != null && e.getMessage().contains(configFile.toString()))
                throw new IOException(e.getMessage(), e);
            log.error("Cannot parse " + this.configFile.getOriginalFileName() + ". Message was: " + ExceptionUtils.getMessage(e), e);
            throw new IOException(e.getMessage(), e);
        }
        // Module-wide variable definitions shared by every process. Each process below works on
        // its own copy, so definitions local to one process never reach another.
        Map<String, TimeSeriesSetComplexType> variableDefinitionMap = createVariableDefinitionMap(transformationModule.getVariable());
        ProcessQueue processQueue;
        TimeZone timeZone;
        try {
            // Only the main ensemble is considered, both for the queue and for the factory created
            // below.
            processQueue = new ProcessQueue(dataStore, transformationModule, taskRunDescriptor, Ensemble.ONLY_MAIN);
            // GMT is passed as the fallback argument for when the module gives no time zone of its
            // own.
            timeZone = CastorUtils.createTimeZoneFromCastor(transformationModule.getTimeZone(), TimeZoneUtils.GMT);
        } catch (Exception e) {
            log.error("Process queue cannot be created. File " + this.configFile.getOriginalFileName(), e);
            valid = false;
            throw new IOException(e.getMessage(), e);
        }
        // The factory uses the same time zone and ensemble as the queue. It is only used for the
        // range transformations of limit-variable-dependent processes.
        processFactory = new ProcessFactory(dataStore, taskRunDescriptor, timeZone, Ensemble.ONLY_MAIN);

        while (processQueue.hasNext()) {

            TransformationProcess process = processQueue.getNext();
            if (process instanceof SingleTransformationProcess) {
                SingleTransformationProcess stransProcess = (SingleTransformationProcess) process;
                CoefficientSetReader coeffreader = stransProcess.getCoefficientSetReader();

                // The display name is the process's toString, followed by its id when it has one,
                // separated by a space.
                String processName = stransProcess.toString();
                if (stransProcess.getId() != null)
                    processName += " " + stransProcess.getId();
                ModuleProcess transProcess = new ModuleProcess(processName, taskRunDescriptor.getTime0());

                // Process-local definitions are put over a copy of the module-wide map, so a local
                // id shadows a global one. For example, global {Q: A} plus local {Q: B} gives this
                // process Q mapped to B.
                Map<String, TimeSeriesSetComplexType> processDefinitionMap = new HashMap<String, TimeSeriesSetComplexType>(variableDefinitionMap);
                // Filled as a side effect of getProcessVariableDefinitions with the template
                // entries that produce no map entry of their own.
                UniqueList<VariableTemplate> templates = new UniqueList<VariableTemplate>();
                processDefinitionMap.putAll(getProcessVariableDefinitions(stransProcess.getFunctionBaseComplexType(), templates));
                // Snapshot of every id known to this process after the merge. Template
                // intermediate ids are not included because they never enter the map.
                String[] variableIds = processDefinitionMap.keySet().toArray(new String[processDefinitionMap.size()]);
                // Inputs come from up to three sources in turn: explicit input variables, template
                // instantiations and the variable ids that an expression actually references.
                if (!stransProcess.getInputVariableComplexTypeMap().isEmpty())
                    addInputTimeSeriesSetsToProcess(transProcess, stransProcess.getInputVariableComplexTypeMap(), processDefinitionMap);
                if (!templates.isEmpty())
                    addInputTemplateTimeSeriesSetsToProcess(transProcess, templates, processDefinitionMap);
                if (stransProcess.getFunction() instanceof ExpressionBasedInputVariableLoadingFunction) {
                    addInputTimeSeriesSetsToProcess(transProcess, getInputVariablesIdsFromExpression((ExpressionBasedInputVariableLoadingFunction) stransProcess.getFunction(), variableIds, templates, coeffreader), processDefinitionMap);
                }

                // Outputs follow the same pattern: explicit output variables first, then ids named
                // as outputs by an expression-based function.
                if (!stransProcess.getOutputVariableComplexTypeMap().isEmpty())
                    addOutputTimeSeriesSetsToProcess(transProcess, stransProcess.getOutputVariableComplexTypeMap(), processDefinitionMap);
                if (stransProcess.getFunction() instanceof ExpressionBasedOutputVariableLoadingFunction) {
                    addOutputTimeSeriesSetsToProcess(transProcess, getOutputVariablesIdsFromExpression((ExpressionBasedOutputVariableLoadingFunction) stransProcess.getFunction(), variableIds), processDefinitionMap);
                }
                Function function = stransProcess.getFunction();
                if (function != null) {
                    // getLocationsFromFunction never returns null, so the result is always stored,
                    // possibly as an empty set.
                    Set<Location> locationSet = getLocationsFromFunction(stransProcess.getFunction());
                    if (locationSet != null)
                        ((ModuleProcess) transProcess).setLocationsOutsideTimeSeriesSets(locationSet);
                }


                moduleProcesses.add(transProcess);
                // Any message attached while the inputs, outputs or templates were being resolved
                // marks the whole file invalid, yet the process is still listed above.
                if (transProcess.getMessage()!=null)
                    valid = false;

            } else if (process instanceof LimitVariableDependentTransformationProcess) {
                LimitVariableDependentTransformationProcess ldprocess = (LimitVariableDependentTransformationProcess) process;
                TransformationFunctionComplexType type = ldprocess.getType();
                // Each range transformation becomes its own ModuleProcess. Period transformations
                // are not expanded and only mark the file invalid, even when range transformations
                // were expanded for the same process.
                if (type.getRangeTransformationsSequenceGroup() != null && type.getRangeTransformationsSequenceGroup().getRangeTransformation() != null
                        && type.getRangeTransformationsSequenceGroup().getRangeTransformation().length > 0)
                    createRangeDependentTransformationProcesses(type, variableDefinitionMap);
                PeriodDependentTransformationComplexType[] periodDependentTransformationType = type.getPeriodTransformation();
                if (periodDependentTransformationType != null && periodDependentTransformationType.length > 0) {
                    log.error("File " + this.configFile.getName() + ". Unsupported type of TransformationProcess: " + process.getClass());
                    valid = false;
                }
            } else {
                // Any queue entry that is neither single nor limit-variable-dependent is logged
                // and skipped, and the file is marked invalid.
                log.error("File " + this.configFile.getName() + ". Unsupported type of TransformationProcess: " + process.getClass());
                valid = false;
            }
        }

    }

	/**
	 * A variable id, when present, refers to a definition in the process map, and an id with no
	 * definition adds a message. Without an id, the inline time series set is used, and entries
	 * that have neither are skipped without any message.
	 */
	private void addInputTimeSeriesSetsToProcess(ModuleProcess processInfo, Map<String,InputVariableComplexType[]> inputTimeSeriesSetMap, Map<String,TimeSeriesSetComplexType> processDefinitionMap) {
		for (InputVariableComplexType[] types : inputTimeSeriesSetMap.values()) {
			for (InputVariableComplexType type : types) {
				String variableId = null;
				InputVariableComplexTypeSequence inputVariableComplexTypeSequence = type.getInputVariableComplexTypeSequence();
				if (inputVariableComplexTypeSequence != null)
					variableId = inputVariableComplexTypeSequence.getVariableId();

				TimeSeriesSetComplexType timeSeriesSetType;
				if (variableId != null) {
					timeSeriesSetType = processDefinitionMap.get(variableId);
					if (timeSeriesSetType == null) {
						processInfo.addMessage("Variable id " + variableId + " is not defined in  " + configFile.getName());
						continue;
					}
				} else {
					TimeSeriesSequenceGroup timeSeriesSequenceGroup = type.getTimeSeriesSequenceGroup();
					if (timeSeriesSequenceGroup == null)
						continue;
					timeSeriesSetType = timeSeriesSequenceGroup.getTimeSeriesSet();
				}
				try {
					// Uses the workflow descriptor's time zone, not the module time zone resolved
					// in parse.
					TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(timeSeriesSetType, regionConfig, taskRunDescriptor.getRunTime().getWorkflowDescriptor().getTimeZone(), configFile);
					processInfo.addInput(timeSeriesSet);
				} catch (ValidationException e) {
					processInfo.addMessage("File " + configFile.getName() + ", transformation '" + processInfo.getId() + "': " + ExceptionUtils.getMessage(e));
				}
			}
		}
	}

	/**
	 * Each template instantiates the definition of its template variable for one location. For
	 * example, template variable T with location L1 adds T's time series set created for L1. An
	 * unknown template variable or location adds a message and no input.
	 */
	private void addInputTemplateTimeSeriesSetsToProcess(ModuleProcess processInfo, UniqueList<VariableTemplate> templates, Map<String,TimeSeriesSetComplexType> processDefinitionMap) {
		for (int i = 0; i < templates.size(); i++) {
			TimeSeriesSetComplexType timeSeriesSetType;
			String variableId = templates.get(i).templateVariableId;
			timeSeriesSetType = processDefinitionMap.get(variableId);
			if (timeSeriesSetType == null) {
					processInfo.addMessage("Variable id " + variableId + " is not defined in  " + configFile.getName());
					continue;
			}
			try {
				TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(timeSeriesSetType, regionConfig, taskRunDescriptor.getRunTime().getWorkflowDescriptor().getTimeZone(), configFile);
				// The time series set is built before the location lookup, so a validation failure
				// is reported even when the location is also unknown.
				Location location = regionConfig.getLocations().get(templates.get(i).locationId);
				if (location == null)
					processInfo.addMessage("locationId " + templates.get(i).locationId + " does not exist");
				else
					processInfo.addInput(timeSeriesSet.createForLocation(location));
			} catch (ValidationException e) {
				processInfo.addMessage("File " + configFile.getName() + ", transformation '" + processInfo.getId() + "': " + ExceptionUtils.getMessage(e));
			}
		}
	}

	/**
	 * Used for the ids returned by an expression. Each id must exist in the process map, otherwise
	 * a message is added and that id is skipped.
	 */
	private void addInputTimeSeriesSetsToProcess(ModuleProcess processInfo, String[] variableIdArray, Map<String,TimeSeriesSetComplexType> processDefinitionMap) {
		for (String variableId:variableIdArray) {
			TimeSeriesSetComplexType timeSeriesSetType;
			timeSeriesSetType = processDefinitionMap.get(variableId);
			if (timeSeriesSetType == null) {
				processInfo.addMessage("Variable id " + variableId + " is not defined in  " + configFile.getName());
				continue;
			}
			try {
				TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(timeSeriesSetType, regionConfig, taskRunDescriptor.getRunTime().getWorkflowDescriptor().getTimeZone(), configFile);
				processInfo.addInput(timeSeriesSet);
			} catch (ValidationException e) {
				processInfo.addMessage("File " + configFile.getName() + ", transformation '" + processInfo.getId() + "': " + ExceptionUtils.getMessage(e));
			}
		}
	}

	/**
	 * Used for limit-variable ids. The raw set is cast element by element, so it must contain only
	 * Strings or a ClassCastException escapes.
	 */
	private void addInputTimeSeriesSetsToProcess(ModuleProcess processInfo, Set variableIdSet, Map<String,TimeSeriesSetComplexType> processDefinitionMap) {
		for (Object variableIdObject : variableIdSet) {
			TimeSeriesSetComplexType timeSeriesSetType;
			String variableId = (String)variableIdObject;
			timeSeriesSetType = processDefinitionMap.get(variableId);
			if (timeSeriesSetType == null) {
				processInfo.addMessage("Variable id " + variableId + " is not defined in  " + configFile.getName());
				continue;
			}
			try {
				TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(timeSeriesSetType, regionConfig, taskRunDescriptor.getRunTime().getWorkflowDescriptor().getTimeZone(), configFile);
				processInfo.addInput(timeSeriesSet);
			} catch (ValidationException e) {
				processInfo.addMessage("File " + configFile.getName() + ", transformation '" + processInfo.getId() + "': " + ExceptionUtils.getMessage(e));
			}
		}
	}

	/**
	 * Mirrors the map-based input variant, with the same rules for ids, inline sets and silently
	 * skipped empty entries, but it adds outputs instead.
	 */
	private void addOutputTimeSeriesSetsToProcess(ModuleProcess processInfo, Map<String,OutputVariableComplexType[]> outputTimeSeriesSetMap, Map<String,TimeSeriesSetComplexType> processDefinitionMap) {
		for (OutputVariableComplexType[] types : outputTimeSeriesSetMap.values()) {
			for (int i = 0; i < types.length; i++) {
				String variableId = null;
				OutputVariableComplexTypeSequence outputVariableComplexTypeSequence = types[i].getOutputVariableComplexTypeSequence();
				if (outputVariableComplexTypeSequence != null)
					variableId = outputVariableComplexTypeSequence.getVariableId();

				TimeSeriesSetComplexType timeSeriesSetType;
				if (variableId != null) {
					timeSeriesSetType = processDefinitionMap.get(variableId);
					if (timeSeriesSetType == null) {
						processInfo.addMessage("Variable id " + variableId + " is not defined in  " + configFile.getName());
						continue;
					}
				} else {
					TimeSeriesSequenceGroup timeSeriesSequenceGroup = types[i].getTimeSeriesSequenceGroup();
					if (timeSeriesSequenceGroup == null)
						continue;
					timeSeriesSetType = timeSeriesSequenceGroup.getTimeSeriesSet();
				}
				try {
					TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(timeSeriesSetType, regionConfig, taskRunDescriptor.getRunTime().getWorkflowDescriptor().getTimeZone(), configFile);
					processInfo.addOutput(timeSeriesSet);
				} catch (ValidationException e) {
					processInfo.addMessage("File " + configFile.getName() + ", transformation '" + processInfo.getId() + "' : " + ExceptionUtils.getMessage(e));
				}
			}
		}
	}

	/**
	 * Output counterpart of the String-array input variant, used for ids that an expression-based
	 * function reports as outputs.
	 */
	private void addOutputTimeSeriesSetsToProcess(ModuleProcess processInfo, String[] variableIdArray, Map<String,TimeSeriesSetComplexType> processDefinitionMap) {
		for (String variableId:variableIdArray) {
			TimeSeriesSetComplexType timeSeriesSetType;
			timeSeriesSetType = processDefinitionMap.get(variableId);
			if (timeSeriesSetType == null) {
				processInfo.addMessage("Variable id " + variableId + " is not defined in  " + configFile.getName());
				continue;
			}
			try {
				TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(timeSeriesSetType, regionConfig, taskRunDescriptor.getRunTime().getWorkflowDescriptor().getTimeZone(), configFile);
				processInfo.addOutput(timeSeriesSet);
			} catch (ValidationException e) {
				processInfo.addMessage("File " + configFile.getName() + ", transformation '" + processInfo.getId() + "' : " + ExceptionUtils.getMessage(e));
			}
		}
	}

    /**
     * A null array gives an empty map. A definition that is not a time series set is logged and
     * makes the file invalid but adds no entry. With duplicate ids the later definition replaces
     * the earlier one.
     */
    private Map<String, TimeSeriesSetComplexType> createVariableDefinitionMap(VariableDefinitionComplexType[] variableDefinitions) {
        Map<String, TimeSeriesSetComplexType> variableDefinitionMap = new HashMap<String, TimeSeriesSetComplexType>();
        TimeSeriesSequenceGroup timeSeriesSequenceGroup;
        if (variableDefinitions == null)
            return variableDefinitionMap;
        int length = variableDefinitions.length;
        for (int i = 0; i < length; i++) {
            timeSeriesSequenceGroup = variableDefinitions[i].getVariableDefinitionComplexTypeChoice().getTimeSeriesSequenceGroup();
            if (timeSeriesSequenceGroup != null)
                variableDefinitionMap.put(variableDefinitions[i].getVariableId(), timeSeriesSequenceGroup.getTimeSeriesSet());
            else {
                log.error("Only timeSeriesSet supported as input/output variable !");
                valid = false;
            }
        }
        return variableDefinitionMap;
    }

    /**
     * Lets a caller mark the file invalid for reasons found outside this parser.
     */
    public void invalidate() {
        valid = false;
    }

    public ConfigFile getConfigFile() {
        return configFile;
    }

    public ArrayList<ModuleProcess> getModuleProcesses() {
        return moduleProcesses;
    }

    /**
     * This file type contributes no import id maps. The getters up to getTimeSeriesSets return a
     * new empty list on each call, so callers may modify the lists freely.
     */
    public ArrayList<String> getImportIdMaps() {
		return new ArrayList<String>(0);
	}

    public ArrayList<String> getExportIdMaps() {
        return new ArrayList<String>(0);
    }

    public ArrayList<String> getImportUnitConversions() {
        return new ArrayList<String>(0);
    }

    public ArrayList<String> getExportUnitConversions() {
        return new ArrayList<String>(0);
    }

    public ArrayList<NavigatorTimeSeriesSet> getTimeSeriesSets() {
        return new ArrayList<NavigatorTimeSeriesSet>(0);
    }

	public NavigatorObjectType getType() {
		return NavigatorObjectType.TRANSFORMATION;
	}

	public boolean isValid() {
        return valid;
    }

    /**
     * Collects the limit-variable ids of the first range transformation's range conditions, with
     * duplicates collapsed by the set. createRangeDependentTransformationProcesses calls it only
     * when at least one range transformation exists, so only the first branch is reached from
     * there.
     */
    private Set createLimitVariableIdSet(TransformationFunctionComplexType transformationFunction, PeriodDependentTransformationComplexType periodTransformationType) {
        Set variableIdSet = new HashSet();
        RangeConditionComplexType[] range;
        if (transformationFunction.getRangeTransformationsSequenceGroup().getRangeTransformationCount() > 0)
            range = transformationFunction.getRangeTransformationsSequenceGroup().getRangeTransformation(0).getRange();
        else// create the set based on the first one
            range = periodTransformationType.getPeriodDependentTransformationComplexTypeChoice().getRangeTransformationsSequenceGroup().getRangeTransformation(0).getRange();

        for (RangeConditionComplexType rangeConditionType : range) {
            variableIdSet.add(rangeConditionType.getLimitVariableId());
        }

        return variableIdSet;
    }

    /**
     * Turns each range transformation into a ModuleProcess whose inputs are only the limit
     * variables and whose outputs are those of the range's function. Only module-wide definitions
     * are consulted, never process-local ones.
     */
    private void createRangeDependentTransformationProcesses(TransformationFunctionComplexType transformationFunction, Map variableDefinitionMap) {
        Set variableIdSet = createLimitVariableIdSet(transformationFunction, null);

        TransformationProcess transProcess1;
        RangeDependentTransformationComplexType[] transformationFunctionTypeArray = transformationFunction.getRangeTransformationsSequenceGroup().getRangeTransformation();
        FunctionChoiceGroup choiceGroup;
        SingleTransformationProcess sprocess;
        for (RangeDependentTransformationComplexType rangeDepType : transformationFunctionTypeArray) {
            choiceGroup = rangeDepType.getFunctionChoiceGroup();
            try {
                // The parent function's id is passed with each choice group. A factory failure is
                // logged, marks the file invalid and skips only that range.
                transProcess1 = processFactory.createProcess(choiceGroup, transformationFunction.getId());
            } catch (Exception e) {
                log.error("File " + configFile.getName(), e);
                valid = false;
                continue;
            }
            if (transProcess1 instanceof SingleTransformationProcess) {
                sprocess = (SingleTransformationProcess) transProcess1;
                String processName = sprocess.toString();
                if (sprocess.getId() != null)
                    processName += " " + sprocess.getId();
                // The "rangeTransformation " prefix tells these processes apart from directly
                // queued ones in the process list.
                ModuleProcess period_process = new ModuleProcess("rangeTransformation " + processName, taskRunDescriptor.getTime0());
                // The same limit-variable set is added as input to every range process of this
                // function.
                addInputTimeSeriesSetsToProcess(period_process, variableIdSet, variableDefinitionMap);
                addOutputTimeSeriesSetsToProcess(period_process, sprocess.getOutputVariableComplexTypeMap(), variableDefinitionMap);

                if (sprocess.getFunction() != null) {
                    Set<Location> locationSet = getLocationsFromFunction(sprocess.getFunction());
                    if (locationSet != null)
                        ((ModuleProcess) period_process).setLocationsOutsideTimeSeriesSets(locationSet);
                }


                moduleProcesses.add(period_process);
                if (period_process.getMessage()!=null)
                    valid = false;

            } else {
                log.error("File " + configFile.getName() + ". Unsupported type of TransformationProcess: " + transProcess1.getClass());
                valid = false;
            }
        }
    }

    /**
     * Splits a function's own variable definitions into template entries, which go to templates,
     * and time series set entries, which go into the returned map. When a definition has both a
     * template sequence and a time series group, the template sequence is checked first and wins.
     */
    private Map<String,TimeSeriesSetComplexType> getProcessVariableDefinitions(FunctionBaseComplexType functionBaseType, UniqueList<VariableTemplate> templates) {
        TimeSeriesSequenceGroup timeSeriesSequenceGroup;
        Map<String,TimeSeriesSetComplexType> variableDefinitionMap = new HashMap<String, TimeSeriesSetComplexType>();
        InputVariableExpressionBasedFunctionComplexType[] variableDefinitions;
        try {
            // A loading failure is logged and gives an empty map, but unlike most errors here it
            // does not mark the file invalid.
            variableDefinitions = VariableStorage.loadVariableDefinitionComplexTypes(functionBaseType);
        } catch (Exception e) {
            log.error("File " + configFile.getName() + ":" + ExceptionUtils.getMessage(e), e);
            return variableDefinitionMap;
        }

        if (variableDefinitions == null)
            return variableDefinitionMap;

        int length = variableDefinitions.length;
        for (int i = 0; i < length; i++) {
            if (variableDefinitions[i].getInputVariableExpressionBasedFunctionComplexTypeChoice() != null) {
                if (variableDefinitions[i].getInputVariableExpressionBasedFunctionComplexTypeChoice().
                        getInputVariableExpressionBasedFunctionComplexTypeChoiceSequence() != null) {
                    InputVariableExpressionBasedFunctionComplexTypeChoiceSequence inputVariableExpressionBasedFunctionComplexTypeChoiceSequence =
                            variableDefinitions[i].getInputVariableExpressionBasedFunctionComplexTypeChoice().getInputVariableExpressionBasedFunctionComplexTypeChoiceSequence();
                    // The definition's own variable id becomes the intermediate id, which is the
                    // name the expression uses for the instantiated template.
                    templates.add(new VariableTemplate(inputVariableExpressionBasedFunctionComplexTypeChoiceSequence.getTemplateVariableId(),
                            variableDefinitions[i].getVariableId(), inputVariableExpressionBasedFunctionComplexTypeChoiceSequence.getLocationId()));
                } else if (variableDefinitions[i].getInputVariableExpressionBasedFunctionComplexTypeChoice().
                        getTimeSeriesSequenceGroup() != null) {
                    timeSeriesSequenceGroup = variableDefinitions[i].getInputVariableExpressionBasedFunctionComplexTypeChoice().
                            getTimeSeriesSequenceGroup();
                    TimeSeriesSetComplexType timeSeriesSet = timeSeriesSequenceGroup.getTimeSeriesSet();
                    // A time series group without a set is logged without invalidating the file,
                    // and that variable gets no entry.
                    if (timeSeriesSet == null) {
                        log.error("File " + configFile.getName() + ": timeSeriesSequenceGroup does not contain a time series set specification");
                    } else
                        variableDefinitionMap.put(variableDefinitions[i].getVariableId(), timeSeriesSet);
                }
            }
        }
        return variableDefinitionMap;
    }

	/**
	 * Initializes the function with every known variable id, then reads back the ids its
	 * expression actually uses. Coefficient ids, minus template intermediate ids, are checked
	 * against the coefficient reader. On failure the file is marked invalid and no inputs are
	 * returned.
	 */
	private String[] getInputVariablesIdsFromExpression(ExpressionBasedInputVariableLoadingFunction type, String[] variableIdArray, UniqueList<VariableTemplate> templates, CoefficientSetReader coeffreader)  {
		String[] variableIds;
		String[] coefficientIds;
        try {
            type.initializeExpressionVariableIds(variableIdArray);

            variableIds = type.getExpressionVariableIds();
            coefficientIds = removeIntermediateVariablesFromCoefficients(type.getExpressionCoefficientIds(), templates);
        } catch (Exception e) {
            log.error("File " + configFile.getName() + ":" + ExceptionUtils.getMessage(e), e);
            valid = false;
            return Clasz.strings.emptyArray();
        }
        // Coefficients are validated only when the expression references at least one that is not
        // an intermediate variable.
        if (coefficientIds.length > 0)
			validateExpressionCoefficients(coeffreader, coefficientIds);
		return variableIds;
    }

	/**
	 * Intermediate variables look like coefficients to the expression, so they are dropped before
	 * validation. For example, coefficients [a, X1] with template intermediate X1 gives [a]. Order
	 * is kept.
	 */
	private static String[] removeIntermediateVariablesFromCoefficients(String[] expressionCoefficientIds, UniqueList<VariableTemplate> templates) {
		ArrayList intermediateVariables = VariableTemplate.getIntermediateVariables(templates);
		ArrayList existingIds = new ArrayList(expressionCoefficientIds.length);
		for (String id: expressionCoefficientIds) {
			if (!intermediateVariables.contains(id))
				existingIds.add(id);
		}
		return Clasz.strings.newArrayFrom(existingIds);
	}

	/**
	 * Initializes the function with the known variable ids and returns the ids it writes. Any
	 * exception marks the file invalid and returns an empty array.
	 */
	private String[] getOutputVariablesIdsFromExpression(ExpressionBasedOutputVariableLoadingFunction type, String[] variableIdArray) {
        try {
            type.initializeOutputVariableIds(variableIdArray);
            return type.getOutputIds();
        } catch (Exception e) {
            log.error("File " + configFile.getName() + ":" + ExceptionUtils.getMessage(e), e);
            valid = false;
            return Clasz.strings.emptyArray();
        }
    }

    /**
     * Only functions that provide rating-curve location ids contribute locations; any other
     * function gets an empty set. Null ids are skipped, and unknown ids are logged but do not mark
     * the file invalid.
     */
    private Set<Location> getLocationsFromFunction(Function function) {
        String[] locationIds = null;
        if (function instanceof RatingCurvesLocationIdsAndQualifierIdsProvider)
            locationIds = ((RatingCurvesLocationIdsAndQualifierIdsProvider)function).getRatingCurvesLocationIds();
        if (locationIds == null)
            return new HashSet<Location>(0);
        Set<Location> locationSet = new HashSet<Location>();
        for (int i = 0; i < locationIds.length; i++) {
            String locationId = locationIds[i];
            if (locationId != null) {
                Location l = regionConfig.getLocations().get(locationId);
                if (l == null) {
                    log.error("File " + configFile.getName() + ": location with id '" + locationId + "' does not exist.");
                } else
                    locationSet.add(l);
            }
        }
        return locationSet;
    }

	/**
	 * Reports every coefficient id that the reader does not define. With no reader at all, every
	 * id is reported as undefined and the file is marked invalid.
	 */
	private void validateExpressionCoefficients(CoefficientSetReader coeffreader,
			String[] coefficientIds) {
		if (coeffreader == null) {
			log.error("File " + configFile.getName() + ", the following expression coefficients Ids are not defined: " + TextUtils.join(coefficientIds, ","));
			valid = false;
			return;
		}
		// A reader that cannot list its ids cannot be checked, so its coefficients are accepted as
		// they are.
		if (! (coeffreader instanceof CoefficientIdsProvider))
			return;
		CoefficientIdsProvider coeffProvider = (CoefficientIdsProvider)coeffreader;
		StringBuilder sb = new StringBuilder(100);
		try {
			String[] definedCoefficientIds = coeffProvider.getCoefficientIds();
			// The defined ids are wrapped once so that each lookup in the loop below goes through
			// the list's contains.
			UniqueList uq = new UniqueList(definedCoefficientIds);
			for (String id : coefficientIds) {
				if (!uq.contains(id))
					sb.append(id + ", ");
			}
		} catch (Exception e) {
			log.error("File " + configFile.getName() + ":" + ExceptionUtils.getMessage(e), e);
			valid = false;
		}
		String undefinedCoefficientIds = sb.toString();
		if (undefinedCoefficientIds.isEmpty())
			return;
		log.error("File " + configFile.getName() + ", the following expression coefficients Ids are not defined: " + undefinedCoefficientIds);
		valid = false;
		return;
	}

	/**
	 * Records one template-based input: the variable whose definition is instantiated, the id the
	 * expression uses for the result, and the location it is created for.
	 */
	private static class VariableTemplate {

		private final String templateVariableId;
		private final String intermediateVariableId;
		private final String locationId;

		VariableTemplate(String templateVariableId, String intermediateVariableId, String locationId) {
			this.templateVariableId = templateVariableId;
			this.intermediateVariableId = intermediateVariableId;
			this.locationId = locationId;
		}

		/**
		 * Returns the intermediate ids in template order, and
		 * removeIntermediateVariablesFromCoefficients uses them to filter coefficients.
		 */
		static ArrayList getIntermediateVariables(UniqueList<VariableTemplate> templates) {
			ArrayList list = new ArrayList();
			for (int i = 0; i < templates.size(); i++) {
				list.add(templates.get(i).intermediateVariableId);
			}
			return list;
		}
	}
}
