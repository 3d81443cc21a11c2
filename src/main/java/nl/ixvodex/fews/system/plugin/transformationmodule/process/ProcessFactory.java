/*
 * Builds TransformationProcess objects from Castor-unmarshalled function configuration. A public
 * createProcess call unwraps the choice group to reach the function complex type, and loadFunction
 * instantiates the named Function class by reflection. The function then receives the time zone,
 * module parameters, task run descriptor and Castor objects, each only if it implements the
 * matching consumer interface. The private createProcess collects input and output variables by
 * reflecting over the complex type's getters, adds an optional coefficient set reader and wraps
 * everything in a SingleTransformationProcess. Loaded classes and variable maps are kept in static
 * caches shared by every factory instance.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.process;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.FunctionChoiceGroup;
import nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.FunctionWithModuleParameterBaseComplexType;
import nl.ixvodex.fews.castor.InputVariableComplexType;
import nl.ixvodex.fews.castor.OutputVariableComplexType;
import nl.ixvodex.fews.castor.WeightedInputVariableComplexType;
import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.ModuleParameterModifier;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetFactory;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.Function;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CastorFunctionObjectConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CastorGroupObjectConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.TaskRunDescriptorConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.TimeZoneConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExpressionBasedInputVariableLoadingFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.limitvariable.FunctionRange;
import nl.ixvodex.fews.system.plugin.transformationmodule.modifiers.options.ModuleParameterToFunctionApplier;
import nl.ixvodex.fews.system.plugin.transformationmodule.modifiers.options.ModuleParameterToOptionsConverterFactory;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.CastorObject;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.fews.util.modifiers.ModifiersUtil;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

public class ProcessFactory {

	/**
	 * Holds the variables found for one function complex type; keys are getter names with "get"
	 * stripped and lower-cased, and a single input variable is stored as a one-element array so
	 * all inputs share one shape.
	 */
	private static class InputOutputMap {
		Map<String, InputVariableComplexType[]> inputMap = new HashMap<String, InputVariableComplexType[]>();
		Map<String, OutputVariableComplexType> outputMap = new HashMap<String, OutputVariableComplexType>();
	}

	/**
	 * Defaults to GMT in the one-argument constructor; dataStore then stays null and is passed as
	 * null to ModifiersUtil.getEnabledGroups and CoefficientSetFactory.
	 */
	private TimeZone timeZone = null;
	private TaskRunDescriptor taskRunDescriptor = null;
	private DataStore dataStore = null;

	/**
	 * Static map keyed by class name, shared across factories and threads; two threads missing at
	 * once may both load the class, and the later put simply overwrites the earlier one.
	 */
	private static ConcurrentMap<String, Class<?>> functionClassCache
			= new ConcurrentHashMap<String, Class<?>>();
	/**
	 * Keyed by the function complex-type object itself, so repeated processes for the same
	 * configuration object skip the reflective getter scan.
	 */
	private static Cache<FunctionBaseComplexType, InputOutputMap> mapCache
			= new Cache<FunctionBaseComplexType, InputOutputMap>();

	/**
	 * Creates a factory without data store, using GMT as time zone.
	 */
	public ProcessFactory(TaskRunDescriptor taskRunDescriptor) {
		// The descriptor is mandatory because module parameter lookup and every created process
		// use it.
		if (taskRunDescriptor == null) {
			throw new IllegalArgumentException("ProcessFactory: taskRunDescriptor is null.");
		}
		this.taskRunDescriptor = taskRunDescriptor;
		this.timeZone = DateUtils.GMT;
	}

	public ProcessFactory(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, TimeZone timeZone) {
		if (taskRunDescriptor == null) {
			throw new IllegalArgumentException("ProcessFactory: taskRunDescriptor is null.");
		}
		if (timeZone == null) {
			throw new IllegalArgumentException("ProcessFactory: timeZone is null.");
		}
		if (dataStore == null) {
			throw new IllegalArgumentException("ProcessFactory: dataStore is null.");
		}
		this.taskRunDescriptor = taskRunDescriptor;
		this.timeZone = timeZone;
		this.dataStore = dataStore;
	}

	/**
	 * Produces one process per range, in list order, each restricted to that range's start and end
	 * time; an empty list yields an empty result and a null list throws NullPointerException at
	 * size().
	 */
	public ArrayList<TransformationProcess> createProcess(ArrayList<FunctionRange> functionRanges,
														  String outputValueFlag, String id) throws Exception {
		ArrayList<TransformationProcess> processes = new ArrayList<TransformationProcess>();
		for (int i = 0; i < functionRanges.size(); i++) {
			FunctionRange functionRange = functionRanges.get(i);

			Period period = new Period(functionRange.getStartTime(), functionRange.getEndTime());
			TransformationPeriodCondition transformationPeriodCondition = new TransformationPeriodCondition(period);

			// The function period argument is null here, so the range is expressed only through
			// the period condition.
			TransformationProcess process = createProcess(functionRange.getFunctionChoiceGroup(),
					transformationPeriodCondition, outputValueFlag, id, null);

			processes.add(process);
		}
		return processes;
	}

	/**
	 * Creates a TransformationProcess based on configuration data
	 *
	 * @param functionChoiceGroup    Castor functionChoiceGroup representing one of the choices in the transformation xsd
	 * @param periodCondition        The TransformationPeriodCondition defining the period for which the
	 *                               the process should be exectuted. Is null if the process should always be executed.
	 * @param outputValueFlag        The default quality flag for the output
	 * @param id                     Id passed on to the process
	 * @param functionPeriod         Function range period set on the process, may be null
	 * @return TransformationProcess
	 * @throws Exception when the function or process cannot be created
	 */
	public TransformationProcess createProcess(FunctionChoiceGroup functionChoiceGroup,
											   TransformationPeriodCondition periodCondition,
											   String outputValueFlag,
											   String id,
											   Period functionPeriod) throws Exception {
		// Extract group choice object and name
		CastorObject castorGroupObject = TransformationModuleUtils.loadCastorGroupChoiceObject(functionChoiceGroup);

		// Extract function object and name
		Object transformationChoiceComplexType = castorGroupObject.getObject();
		// The group object wraps a second choice; unwrapping it yields the actual function complex
		// type.
		CastorObject castorFunctionObject = TransformationModuleUtils.loadCastorChoiceObject(transformationChoiceComplexType);

		Object objectComplexType = castorFunctionObject.getObject();

		// Checked before the cast so a schema type that does not extend FunctionBaseComplexType
		// fails with a readable message instead of a ClassCastException.
		if (!(objectComplexType instanceof FunctionBaseComplexType)) {
			throw new WorkflowPluginException("Invalid xsd schema: the complexType " + objectComplexType.getClass().getSimpleName() +
					" should extend " + FunctionBaseComplexType.class.getSimpleName() + '.');
		}
		FunctionBaseComplexType functionComplexType = (FunctionBaseComplexType) objectComplexType;
		Function function = loadFunction(functionComplexType);

		// These consumers are served after loadFunction, which has already set the time zone and
		// the complex type.
		if (function instanceof TaskRunDescriptorConsumer) {
			((TaskRunDescriptorConsumer) function).setTaskRunDescriptor(taskRunDescriptor);
		}
		if (function instanceof CastorGroupObjectConsumer) {
			((CastorGroupObjectConsumer) function).setCastorGroupObject(castorGroupObject);
		}
		if (function instanceof CastorFunctionObjectConsumer) {
			((CastorFunctionObjectConsumer) function).setCastorFunctionObject(castorFunctionObject);
		}

		// Display name joins the two choice names with a space, e.g. group "Arithmetic" and
		// function "Add" give "Arithmetic Add".
		String functionName = castorGroupObject.getObjectName() + ' ' + castorFunctionObject.getObjectName();
		// The location id is always null on this path, so processes created here carry no function
		// range location.
		return createProcess(functionComplexType, function, functionName, periodCondition,
				outputValueFlag, id, functionPeriod, null);
	}


	/**
	 * Builds a complete process without period condition or output flag.
	 *
	 * @param functionChoiceGroup Castor functionChoiceGroup
	 * @param id                  Id passed on to the process
	 * @return TransformationProcess
	 * @throws Exception when the function or process cannot be created
	 */
	public TransformationProcess createProcess(FunctionChoiceGroup functionChoiceGroup, String id)
			throws Exception {
		// A null period condition means the process is executed for every time, and the output
		// flag is left null.
		return createProcess(functionChoiceGroup, null, null, id, null);
	}

	/**
	 * Loads the Function object specified in the Castor FunctionComplexType and sets default timeZone if available.
	 *
	 * @param functionBaseComplexType Castor object naming the function class
	 * @return the initialized Function
	 * @throws nl.ixvodex.fews.system.plugin.WorkflowPluginException when the function cannot be loaded or initialized
	 */
	public Function loadFunction(FunctionBaseComplexType functionBaseComplexType) throws WorkflowPluginException {
		// The class name comes either from a schema default value or from the XML configuration;
		// without it no function can be built.
		String functionClassName = functionBaseComplexType.getClassName();
		if (functionClassName == null) {
			throw new WorkflowPluginException(
					"Invalid schema or configuration: Please check in " +
							"the xsd schema if " + functionBaseComplexType.getClass().getSimpleName() +
							" has an element called className." +
							" If so, then please check if this element has a valid class name as default value." +
							" Alternatively define a valid class name in the xml configuration.");
		}

		// Class.forName runs only on a cache miss; a failed lookup is not cached, so a missing
		// class fails again on every call.
		Class<?> functionClass = functionClassCache.get(functionClassName);
		if (functionClass == null) {
			try {
				functionClass = Class.forName(functionClassName);
				functionClassCache.put(functionClassName, functionClass);
			} catch (ClassNotFoundException e) {
				throw new WorkflowPluginException("Invalid schema or configuration: class " + functionClassName +
						" not implemented in program code.", e);
			}
		}

		Function function;
		try {
			// Requires an accessible no-argument constructor; a class that does not implement
			// Function fails here with an uncaught ClassCastException.
			function = (Function) functionClass.newInstance();
		} catch (InstantiationException e) {
			throw new WorkflowPluginException("Error while instantiating class " + functionClass.getSimpleName() + '.', e);
		} catch (IllegalAccessException e) {
			throw new WorkflowPluginException("Error while instantiating class " + functionClass.getSimpleName() + '.', e);
		}

		// The time zone is set before the complex type is handed over, so setFunctionComplexType
		// can already rely on it.
		if (function instanceof TimeZoneConsumer) {
			((TimeZoneConsumer) function).setTimeZone(timeZone);
		}

		// Module parameters are applied only when the function consumes its complex type, the type
		// supports module parameters and a parameter file name is configured.
		if (function instanceof FunctionComplexTypeConsumer) {
			try {
				if (functionBaseComplexType instanceof FunctionWithModuleParameterBaseComplexType) {
					String moduleParameterFile = ((FunctionWithModuleParameterBaseComplexType) functionBaseComplexType).getModuleParameterFile();
					if (moduleParameterFile != null) {
						// The file is looked up by name among the run's active module parameter
						// files; a missing entry raises an exception that the outer catch wraps
						// again.
						ConfigFile configFile = taskRunDescriptor.getActiveConfigFiles().getActiveModuleParFiles().get(moduleParameterFile);
						if (configFile == null) {
							throw new WorkflowPluginException("Config file " + moduleParameterFile + " not found, please correct your configuration.");
						}
						ModuleParameterToFunctionApplier moduleParameterToFunctionApplier = ModuleParameterToOptionsConverterFactory.createConvertor(
								(FunctionWithModuleParameterBaseComplexType) functionBaseComplexType);
						ModelParametersComplexType parametersComplexType = configFile.unmarshal(ModelParametersComplexType.class, taskRunDescriptor);
						// When enabled modifier groups exist, the first group's config XML
						// replaces the parameters read from the file and any further groups are
						// ignored.
						List<ModuleParameterModifier> list = ModifiersUtil.getEnabledGroups(taskRunDescriptor, dataStore, configFile);
						if (list != null && !list.isEmpty()) {
							try {
								parametersComplexType = ModelParametersComplexType.unmarshalModelParametersComplexType(new StringReader(list.get(0).getConfigXml()));
							} catch (MarshalException e) {
								// Converted to RuntimeException so that the outer catch can rewrap
								// it as a WorkflowPluginException.
								throw new RuntimeException(e);
							} catch (ValidationException e) {
								throw new RuntimeException(e);
							}
						}
						// Applied before setFunctionComplexType so the function receives the
						// complex type with module parameters already merged in.
						moduleParameterToFunctionApplier.applyModuleParameterToFunction(parametersComplexType, (FunctionWithModuleParameterBaseComplexType) functionBaseComplexType);
					}
				}
				((FunctionComplexTypeConsumer) function).setFunctionComplexType(functionBaseComplexType);
			} catch (Exception e) {
				// Every failure in this block, including WorkflowPluginException thrown inside it,
				// ends up wrapped in a new WorkflowPluginException.
				throw new WorkflowPluginException(e);
			}
		}
		return function;
	}

	private TransformationProcess createProcess(FunctionBaseComplexType functionComplexType,
												Function function,
												String functionName,
												TransformationPeriodCondition periodCondition,
												String outputValueFlag,
												String id,
												Period functionPeriod,
												String locationId) throws WorkflowPluginException {
		// May return a cached map object shared with earlier processes built from the same complex
		// type.
		InputOutputMap ioMap = getInputAndOutputVariableComplexTypes(functionComplexType);

		CoefficientSetReader reader = null;
		InputVariableComplexType limitVariable = null;

		// Only coefficient-set function types get a reader and limit variable; for all others both
		// stay null.
		if (functionComplexType instanceof FunctionWithCoefficientSetBaseComplexType) {
			reader = createCoefficientSetReader(functionComplexType);
			limitVariable = ((FunctionWithCoefficientSetBaseComplexType) functionComplexType).getLimitVariable();
		}

		// Validation runs before construction so an inconsistent configuration fails before any
		// process exists.
		validateInputVariablesConfiguration(function, ioMap.inputMap);

		SingleTransformationProcess transformationProcess = new SingleTransformationProcess(
				reader,
				functionComplexType,
				function,
				functionName,
				ioMap.inputMap,
				ioMap.outputMap,
				limitVariable,
				periodCondition,
				outputValueFlag,
				id,
				taskRunDescriptor);

		// Both values may be null; the range-based path passes null for the period and this
		// overload always passes null for the location.
		transformationProcess.setFunctionRangePeriod(functionPeriod);
		transformationProcess.setFunctionRangeLocationId(locationId);

		return transformationProcess;
	}

	private static void validateInputVariablesConfiguration(Function function, Map<String, InputVariableComplexType[]> inputMap)
			throws WorkflowPluginException {
		// Expression-based functions load their inputs from the expression, so any configured
		// input variable is rejected.
		if (function instanceof ExpressionBasedInputVariableLoadingFunction) {
			if (hasConfiguredInput(inputMap)) {
				throw new WorkflowPluginException("Invalid configuration: inputVariable found." +
						" An ExpressionBasedInputVariableLoadingFunction should only reference inputVariables" +
						" in its expression. Please check if the xsd-configuration and the function configuration" +
						" are consistent.");
			}
		}
	}

	/**
	 * Returns true at the first non-null element; null arrays and null entries are skipped, so a
	 * map holding only {"inputvariable": [null]} counts as having no input.
	 */
	private static boolean hasConfiguredInput(Map<String, InputVariableComplexType[]> inputMap) {
		for (InputVariableComplexType[] inputs : inputMap.values()) {
			if (inputs == null) {
				continue;
			}
			for (InputVariableComplexType input : inputs) {
				if (input != null) {
					return true;
				}
			}
		}
		return false;
	}


	/**
	 * Checks whether the given function has a coefficientSet option.
	 * If so, a {@link CoefficientSetReader} is constructed
	 * using the {@link CoefficientSetFactory}.
	 *
	 * @param functionComplexType Castor object
	 * @return CoefficientSetReader, or null when there is no coefficientSet choice
	 * @throws nl.ixvodex.fews.system.plugin.WorkflowPluginException when the reader cannot be created
	 */
	private CoefficientSetReader createCoefficientSetReader(FunctionBaseComplexType functionComplexType) throws WorkflowPluginException {

		// The getter name is derived from the runtime class name, e.g. a class named FooFunction
		// gives "getFooFunctionChoice".
		String methodName = "get" + functionComplexType.getClass().getSimpleName() + "Choice";
		Object coefficientSetChoiceObject = TransformationModuleUtils.invokeMethodWithoutArgs(
				functionComplexType, methodName, false);

		// No choice object means no coefficient set is configured, and the process is built
		// without a reader.
		if (coefficientSetChoiceObject == null) {
			return null;
		}

		// A new factory is built for each call, using the task run descriptor and data store of
		// this factory.
		CoefficientSetFactory coefficientSetFactory = new CoefficientSetFactory(taskRunDescriptor, dataStore);

		return coefficientSetFactory.createCoefficientSetReaderFromChoiceObject(coefficientSetChoiceObject);
	}

	/**
	 * Retrieves all input and output variable complex types from the given function object.
	 * Determines the type based on the return type of the method. The result is cached per function object.
	 *
	 * @param functionComplexType Castor object
	 * @return InputOutputMap containing all extracted input and output variables.
	 */
	private static InputOutputMap getInputAndOutputVariableComplexTypes(FunctionBaseComplexType functionComplexType)
			throws WorkflowPluginException {
		// A cached entry is returned as is, so callers share its maps and must not modify them.
		InputOutputMap res = mapCache.get(functionComplexType);
		if (res != null) {
			return res;
		}
		// getDeclaredMethods lists only methods declared on the concrete class, not inherited
		// ones, in no guaranteed order.
		Method[] methods = functionComplexType.getClass().getDeclaredMethods();

		res = new InputOutputMap();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().startsWith("get")) {
				// The key is the getter name minus "get", lower-cased, e.g. getInputVariable gives
				// "inputvariable".
				String id = methods[i].getName().substring(3).toLowerCase();

				// Single output and input getters must take no arguments; the array branch checks
				// only the return type.
				if (methods[i].getReturnType().equals(OutputVariableComplexType.class) && methods[i].getParameterTypes().length == 0) {
					OutputVariableComplexType output = (OutputVariableComplexType) TransformationModuleUtils.invokeMethodWithoutArgs(functionComplexType, methods[i]);
					res.outputMap.put(id, output);
				} else if (methods[i].getReturnType().equals(InputVariableComplexType.class) && methods[i].getParameterTypes().length == 0) {
					InputVariableComplexType input = (InputVariableComplexType) TransformationModuleUtils.invokeMethodWithoutArgs(functionComplexType, methods[i]);
					// Wrapping the single input keeps every inputMap value an array.
					res.inputMap.put(id, new InputVariableComplexType[]{input});
				} else if (methods[i].getReturnType().equals(InputVariableComplexType[].class)) {
					InputVariableComplexType[] inputVariableComplexTypes = (InputVariableComplexType[]) TransformationModuleUtils.invokeMethodWithoutArgs(functionComplexType, methods[i]);
					res.inputMap.put(id, inputVariableComplexTypes);
				}
			}
		}
		// Fallback used only when no input getter was found: weighted input variables are read
		// instead.
		if (res.inputMap.isEmpty()) {
			Object weightedInputVariableComplexTypesObject = TransformationModuleUtils
					.invokeMethodWithoutArgs(functionComplexType, "getWeightedInputVariable", false);
			if (weightedInputVariableComplexTypesObject != null) {
				WeightedInputVariableComplexType[] weightedInputVariableComplexTypes =
						(WeightedInputVariableComplexType[]) weightedInputVariableComplexTypesObject;
				InputVariableComplexType[] inputVariableComplexTypes = new InputVariableComplexType[weightedInputVariableComplexTypes.length];
				// The result keeps the order and length of the weighted array, but only each
				// entry's input variable is kept, not its weight.
				for (int i = 0; i < inputVariableComplexTypes.length; i++) {
					inputVariableComplexTypes[i] = weightedInputVariableComplexTypes[i].getInputVariable();
				}
				// This key is camel-case, unlike the lower-cased keys produced by the getter scan
				// above.
				res.inputMap.put("inputVariable", inputVariableComplexTypes);
			}
		}
		// Stores the freshly built map and returns what the cache hands back for this complex
		// type.
		return mapCache.cache(functionComplexType, res);
	}
}
