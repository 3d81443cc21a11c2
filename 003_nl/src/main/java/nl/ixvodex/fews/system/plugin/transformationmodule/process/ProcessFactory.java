/*
 * Builds transformation processes for one task run from parsed configuration objects. The public
 * createProcess takes the chosen group object out of a function choice group, then takes the
 * chosen function object out of that group, and loads the function by reflection. Run context is
 * injected into the function through consumer interfaces. The factory then gathers the input and
 * output variable maps, an optional coefficient set reader, a run period with an optional cardinal
 * time step, and an optional location selection, and builds a SingleTransformationProcess from
 * them. The task run descriptor, time zone, data store, caches, default ensemble and config file
 * are set once in a constructor and shared by every process the factory creates.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.process;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.FunctionChoiceGroup;
import nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.FunctionWithModuleParameterBaseComplexType;
import nl.ixvodex.fews.castor.InputOutputElements;
import nl.ixvodex.fews.castor.InputOutputVariableComplexType;
import nl.ixvodex.fews.castor.InputOutputVariableGroupComplexType;
import nl.ixvodex.fews.castor.InputVariableComplexType;
import nl.ixvodex.fews.castor.OutputVariableComplexType;
import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.SelectHistoricMembersVariableComplexType;
import nl.ixvodex.fews.castor.SelectMembersVariableComplexType;
import nl.ixvodex.fews.castor.SingleSeasonGroup;
import nl.ixvodex.fews.castor.TimeStepComplexType;
import nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequenceSequence;
import nl.ixvodex.fews.castor.UserDefinedTransformationComplexType;
import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersUtil;
import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.openapi.transformationmodule.LocationAttributeValuesProviderConsumer;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionConfigConsumer;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.ModuleParameterModifier;
import nl.ixvodex.fews.system.data.runs.StateSelectionConsumer;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorConsumer;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetFactory;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CastorFunctionObjectConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CastorGroupObjectConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.ConfigUnitConversionsConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.functiondata.LocationAttributeValuesProviderImplementation;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.loader.FunctionLoader;
import nl.ixvodex.fews.system.plugin.transformationmodule.modifiers.options.ModuleParameterToFunctionApplier;
import nl.ixvodex.fews.system.plugin.transformationmodule.modifiers.options.ModuleParameterToOptionsConverterFactory;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.CastorObject;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.TimeZoneConsumer;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.timeseries.TimeStep;

import org.exolab.castor.types.GMonthDay;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * Each instance serves a single task run descriptor, which is fixed at construction.
 */
public class ProcessFactory {
    /**
     * Handed to functions that consume a time zone, used to build seasonal run periods, and part
     * of the variable-map cache key.
     */
    private TimeZone timeZone = null;
    private TaskRunDescriptor taskRunDescriptor = null;
    private DataStore dataStore = null;
    /**
     * Holds the shared cache that getInputAndOutputVariableComplexTypes and the coefficient set
     * readers use; it is Caches.NONE when nothing should be cached.
     */
    private final Caches caches;
    /**
     * Ensemble whose overruling start and end times getOverrulingPeriod reads from the run time.
     */
    private Ensemble defaultEnsemble = null;
    /**
     * Passed to the Castor and DataStore parsing helpers; it stays null when the single-argument
     * constructor is used.
     */
    private ConfigFile configFile;

    /**
     * Lightweight constructor: it uses GMT and no caching, and leaves the data store, default
     * ensemble and config file null. The descriptor is not checked for NONE or RUNNING status
     * here, so determineRunPeriod can meet TaskRunDescriptor.NONE only through this path.
     */
    public ProcessFactory(TaskRunDescriptor taskRunDescriptor) {
        if (taskRunDescriptor == null) throw new IllegalArgumentException("ProcessFactory: taskRunDescriptor is null.");
        this.taskRunDescriptor = taskRunDescriptor;
        this.timeZone = TimeZoneUtils.GMT;
        caches = Caches.NONE;
    }

    /**
     * Full constructor. The descriptor must be non-null, must not be TaskRunDescriptor.NONE and
     * must be RUNNING, and the time zone and data store must be non-null. defaultEnsemble and
     * configFile are not checked.
     */
    public ProcessFactory(DataStore dataStore,
                          TaskRunDescriptor taskRunDescriptor,
                          TimeZone timeZone,
                          Ensemble defaultEnsemble,
                          ConfigFile configFile) {
        this.configFile = configFile;
        if (taskRunDescriptor == null) throw new IllegalArgumentException("ProcessFactory: taskRunDescriptor is null.");
        if (taskRunDescriptor == TaskRunDescriptor.NONE)
            throw new IllegalArgumentException("taskRunDescriptor == TaskRunDescriptor.NONE");
        if (taskRunDescriptor.getStatus() != TaskRunStatus.RUNNING)
            throw new IllegalArgumentException("taskRunDescriptor.getStatus() != TaskRunStatus.RUNNING");
        if (timeZone == null) throw new IllegalArgumentException("ProcessFactory: timeZone is null.");
        if (dataStore == null) throw new IllegalArgumentException("ProcessFactory: dataStore is null.");
        this.taskRunDescriptor = taskRunDescriptor;
        this.timeZone = timeZone;
        this.dataStore = dataStore;
        // Dummy runs get no caching; other runs share the run time's caches, so variable maps stay
        // cached across factories for the same run.
        this.caches = taskRunDescriptor.isDummy() ? Caches.NONE : taskRunDescriptor.getRunTime().getCaches();
        this.defaultEnsemble = defaultEnsemble;
    }

    public TransformationProcess createProcess(FunctionChoiceGroup functionChoiceGroup,
                                               TransformationPeriodCondition condition,
                                               String modifierId,
                                               String modifierDescription,
                                               Period functionRange,
                                               Boolean parallelCalculation,
                                               boolean qualityControlActive,
                                               String historicTimeZeroSelection) throws Exception {
        // Resolves which group alternative of the choice group is filled in, wrapped with its
        // name, and hands that to the private overload.
        CastorObject castorGroupObject = TransformationModuleUtils.loadCastorGroupChoiceObject(functionChoiceGroup);
        return createProcess(castorGroupObject, condition, modifierId, modifierDescription, functionRange, parallelCalculation, qualityControlActive, historicTimeZeroSelection);
    }

    private TransformationProcess createProcess(CastorObject castorGroupObject,
                                               TransformationPeriodCondition condition,
                                               String modifierId,
                                               String modifierDescription,
                                               Period functionRange,
                                               Boolean parallelCalculation,
                                               boolean qualityControlActive,
                                               String historicTimeZeroSelection) throws Exception {

        // Inside the chosen group, finds the chosen function element in the same way; its object
        // must extend FunctionBaseComplexType, otherwise the schema is rejected with both class
        // names in the message.
        CastorObject castorFunctionObject = TransformationModuleUtils.loadCastorChoiceObject(castorGroupObject.getObject());
        Object functionCastorObject = castorFunctionObject.getObject();
        if (!(functionCastorObject instanceof FunctionBaseComplexType)) {
            throw new Exception("Invalid xsd schema: the complexType " + functionCastorObject.getClass().getSimpleName() + " should extend " + FunctionBaseComplexType.class.getSimpleName() + ".");
        }
        FunctionBaseComplexType functionCastor = (FunctionBaseComplexType) functionCastorObject;
        Function function = loadFunction(functionCastor);

        // These injections run after those in loadFunction. The state selection comes from the
        // task properties, time zero comes from the descriptor, and the group and function
        // wrappers are handed over as found above.
        if (function instanceof TimeZoneConsumer) ((TimeZoneConsumer) function).setTimeZone(timeZone);
        if (function instanceof StateSelectionConsumer) ((StateSelectionConsumer) function).setStateSelection(taskRunDescriptor.getTaskDescriptor().getTaskProperties().getStateSelection());
        if (function instanceof TimeZeroConsumer) ((TimeZeroConsumer) function).setTimeZero(taskRunDescriptor.getTime0());
        if (function instanceof CastorGroupObjectConsumer)
            ((CastorGroupObjectConsumer) function).setCastorGroupObject(castorGroupObject);
        if (function instanceof CastorFunctionObjectConsumer)
            ((CastorFunctionObjectConsumer) function).setCastorFunctionObject(castorFunctionObject);

        // The debug name joins the two object names with a space, so group object "A" and function
        // object "B" give "A B".
        return createProcess(functionCastor, function, castorGroupObject.getObjectName() + " " + castorFunctionObject.getObjectName(), condition, modifierId, modifierDescription, functionRange, parallelCalculation, qualityControlActive, historicTimeZeroSelection);
    }

    public TransformationProcess createProcess(FunctionChoiceGroup g,
                                               String modifierId,
                                               Boolean parallelCalculation,
                                               boolean qualityControlActive,
                                               String historicTimeZeroSelection) throws Exception {
        // Shortcut with no period condition and no function range.
        return createProcess(g, (TransformationPeriodCondition) null, (String) null, modifierId, (Period) null, parallelCalculation, qualityControlActive, historicTimeZeroSelection);
    }

    /**
     * Instantiates the function from its Castor object by reflection, then injects the
     * descriptor-derived context each implemented consumer interface needs. The run time's region
     * config must be available for the region config and unit conversion consumers.
     */
    public Function loadFunction(FunctionBaseComplexType functionCastor) throws Exception {
        Function function = FunctionLoader.loadFunctionWithReflection(functionCastor);

        if (function instanceof LocationAttributeValuesProviderConsumer) {
            LocationAttributeValuesProviderImplementation locationAttributeValuesProvider = new LocationAttributeValuesProviderImplementation(this.taskRunDescriptor);
            ((LocationAttributeValuesProviderConsumer) function).setLocationAttributeValuesProvider(locationAttributeValuesProvider);
        }

        if (function instanceof RegionConfigConsumer)
            ((RegionConfigConsumer) function).setRegionConfig(taskRunDescriptor.getRunTime().getRegionConfig());
        if (function instanceof ConfigUnitConversionsConsumer)
            ((ConfigUnitConversionsConsumer) function).setConfigUnitConversionsConsumer(taskRunDescriptor.getRunTime().getRegionConfig().getParameters().getConfigUnitConversions());
        if (function instanceof TaskRunDescriptorConsumer)
            ((TaskRunDescriptorConsumer) function).setTaskRunDescriptor(taskRunDescriptor);
        // For functions that consume their own complex type, module parameters are applied to the
        // Castor object first, so setFunctionComplexType receives the already-modified object. Any
        // failure inside, including the RuntimeException below, is rethrown wrapped in a checked
        // Exception.
        if (function instanceof FunctionComplexTypeConsumer) {
            try {
                if (functionCastor instanceof FunctionWithModuleParameterBaseComplexType) {
                    FunctionWithModuleParameterBaseComplexType functionWithModuleParameter = (FunctionWithModuleParameterBaseComplexType) functionCastor;
                    String moduleParFile = functionWithModuleParameter.getModuleParameterFile();
                    // With no module parameter file configured, the Castor object is handed over
                    // unchanged.
                    if (moduleParFile != null) {
                        // The file name must match one of the run time's active module parameter
                        // files; an unknown name stops loading with a configuration error.
                        ConfigFile con = taskRunDescriptor.getRunTime().getActiveConfigFiles().getActiveModuleParFiles().get(moduleParFile);
                        if (con == null) {
                            throw new Exception("Config file " + moduleParFile + " not found, please correct your configuration.");
                        }

                        ModuleParameterToFunctionApplier moduleParameterToOptionsConverter = ModuleParameterToOptionsConverterFactory.createConvertor(functionWithModuleParameter);
                        ModelParametersComplexType modelParametersComplexType = (ModelParametersComplexType) con.unmarshal(ModelParametersComplexType.class, taskRunDescriptor);

                        // Enabled modifier groups for this module parameter file may replace the
                        // file's parameters for this run.
                        List<ModuleParameterModifier> enabledModifiers = ModifiersUtil.getEnabledGroups(taskRunDescriptor, dataStore, taskRunDescriptor.getRunTime().getRegionConfig(), con);

                        if (enabledModifiers != null && !enabledModifiers.isEmpty()) {
                            try {
                                // Only the first enabled modifier is used: its XML fully replaces
                                // the parameters read from the file, and any later modifiers are
                                // ignored.
                                modelParametersComplexType = ModelParametersComplexType.unmarshalModelParametersComplexType(new StringReader(enabledModifiers.get(0).getConfigXml()));
                            }catch (MarshalException | ValidationException e){
                                throw new RuntimeException(e);
                            }
                        }
                        // Writes the chosen parameters into functionWithModuleParameter, which is
                        // the same object as functionCastor, before it reaches the function.
                        moduleParameterToOptionsConverter.applyModuleParameterToFunction(modelParametersComplexType, functionWithModuleParameter);
                    }
                }

                ((FunctionComplexTypeConsumer) function).setFunctionComplexType(functionCastor);
            }catch (Exception ex){
                throw new Exception(ex);
            }
        }
        return function;
    }

    /**
     * Assembles a SingleTransformationProcess from the loaded function and everything derived from
     * its Castor object and the task run. The name string is only carried along for diagnostics.
     */
    private TransformationProcess createProcess(FunctionBaseComplexType functionCastor,
                                                Function function,
                                                String castorClassNameDebugHelp,
                                                TransformationPeriodCondition condition,
                                                String modifierId,
                                                String modifierDescription,
                                                Period functionRange,
                                                Boolean parallelCalculation,
                                                boolean qualityControlActive,
                                                String historicTimeZeroSelection) throws Exception {

        InputOutputMap variableComplexTypes;
        // A function can supply its own variable map. Otherwise the map is built by reflection
        // over the Castor getters, and cached.
        if (function instanceof InputOutputMapProvider) {
            variableComplexTypes = ((InputOutputMapProvider) function).createInputOutputMap(functionCastor);
        } else {
            variableComplexTypes = getInputAndOutputVariableComplexTypes(functionCastor);
        }

        CoefficientSetReader coefficientSetReader = null;
        InputVariableComplexType limitInput = null;
        // Only functions with a coefficient set get a reader and a limit variable; for all others
        // both stay null.
        if (functionCastor instanceof FunctionWithCoefficientSetBaseComplexType) {
            coefficientSetReader = createCoefficientSetReader(functionCastor);
            limitInput = ((FunctionWithCoefficientSetBaseComplexType) functionCastor).getLimitVariable();
        }

        // One-element array used as an out parameter. getCardinalTimeStepAlignedPeriod fills it
        // only when a cardinal time step is configured; otherwise the process gets a null time
        // step.
        TimeStep[] processTimeStep = new TimeStep[1];
        Period runPeriod = determineRunPeriod(functionCastor, processTimeStep, defaultEnsemble);

        // A null reader fails the instanceof test, so no null check is needed.
        if (coefficientSetReader instanceof TaskRunDescriptorConsumer)
            ((TaskRunDescriptorConsumer) coefficientSetReader).setTaskRunDescriptor(taskRunDescriptor);
        String workflowId = taskRunDescriptor.getTaskDescriptor().getWorkflowId();
        RegionConfig regionConfig = taskRunDescriptor.getRunTime().getRegionConfig();
        WorkflowDescriptor workflowDescriptor = regionConfig.getWorkflowDescriptors().get(workflowId);
        Locations processLocations = null;
        // Location-specific calculation applies only when the task's workflow allows it and the
        // task carries a location selection. In every other case processLocations stays null.
        if (workflowDescriptor != null && workflowDescriptor.isSelectionSpecificCalculationAllowed()) {
            String[] selectedLocationIds = taskRunDescriptor.getTaskDescriptor().getTaskProperties().getLocationSelection();
            if (selectedLocationIds != null) {
                Location[] selectedLocations = new Location[selectedLocationIds.length];
                RegionLocations configLocations = regionConfig.getLocations();
                // Looks up each selected id in the region locations, keeping the selection order.
                for (int i = 0; i < selectedLocations.length; i++)
                    selectedLocations[i] = configLocations.get(selectedLocationIds[i]);
                processLocations = LocationUtils.asList(selectedLocations);
            }
        }

        boolean isCustomFunction = functionCastor instanceof UserDefinedTransformationComplexType;

        SingleTransformationProcess singleTransformationProcess;
        SingleTransformationProcess totalTransformationProcess = new SingleTransformationProcess(coefficientSetReader,
                functionCastor,
                function,
                castorClassNameDebugHelp,
                variableComplexTypes.getInputMap(),
                variableComplexTypes.getOutputMap(),
                limitInput,
                condition,
                modifierId,
                modifierDescription,
                taskRunDescriptor,
                runPeriod,
                taskRunDescriptor.getRunTime().getRegionConfig().getCustomFlagSources(),
                processLocations,
                processTimeStep[0],
                parallelCalculation,
                qualityControlActive,
                historicTimeZeroSelection
        );
        // Set after construction; the short createProcess overload passes null here.
        totalTransformationProcess.setFunctionRangePeriod(functionRange);
        totalTransformationProcess.setCustomFunction(isCustomFunction);
        singleTransformationProcess = totalTransformationProcess;
        return singleTransformationProcess;
    }

    /**
     * Returns null when there is no task run, no period element, or neither a relative period nor
     * a season. A relative period is resolved against time zero, may be overruled by the run time,
     * and is then aligned to a cardinal time step. A season resolves to its occurrence in time
     * zero's year, or in the next year if that one has already ended.
     */
    private Period determineRunPeriod(FunctionBaseComplexType functionCastor, TimeStep[] processTimeStep, Ensemble ensemble) throws Exception {
        if (this.taskRunDescriptor == TaskRunDescriptor.NONE)
            return null;
        long time0 = this.taskRunDescriptor.getTime0();
        if (functionCastor.getPeriod() == null)
            return null;
        TransformationRunPeriodComplexTypeChoiceSequence parentChoiceSequence = functionCastor.getPeriod().getTransformationRunPeriodComplexTypeChoiceSequence();
        if (parentChoiceSequence != null && parentChoiceSequence.getRelativePeriod() != null) {
            TransformationRunPeriodComplexTypeChoiceSequenceSequence transformationRunPeriodComplexTypeChoiceSequenceSequence = parentChoiceSequence.getTransformationRunPeriodComplexTypeChoiceSequenceSequence();
            return getCardinalTimeStepAlignedPeriod(processTimeStep, getOverrulingPeriod(ensemble, CastorUtils.createRelativePeriodFromCastor(parentChoiceSequence.getRelativePeriod(), "relativePeriod", configFile).getPeriod(time0), parentChoiceSequence.getRelativePeriod()), transformationRunPeriodComplexTypeChoiceSequenceSequence);
        } else if (functionCastor.getPeriod().getSingleSeasonGroup() != null) {
            SingleSeasonGroup processSeason = functionCastor.getPeriod().getSingleSeasonGroup();
            GMonthDay startDate = processSeason.getStartMonthDay();
            GMonthDay endDate = processSeason.getEndMonthDay();

            // The season boundaries are taken in the factory's time zone.
            Season season = Season.getInstance("season", timeZone, startDate.getMonth(), startDate.getDay(), endDate.getMonth(), endDate.getDay(), "");
            // The year is read from time zero in GMT, not in the factory's time zone.
            FastGregorianCalendar calendar = FastGregorianCalendar.getInstance(TimeZoneUtils.GMT, Locale.US, null);
            calendar.setTimeInMillis(this.taskRunDescriptor.getTime0());
            int year = calendar.get(Calendar.YEAR);
            Period currentYearSeasonPeriod = season.getPeriod(year);
            // Strict comparison, so a season ending exactly at time zero still counts as current.
            // Example: time zero in November with a season from April 1 to September 30 selects
            // next year's season.
            if (currentYearSeasonPeriod.getEndTime() < time0)
                currentYearSeasonPeriod = season.getPeriod(year + 1);
            return currentYearSeasonPeriod;
        } else
            return null;
    }

    /**
     * Snaps both ends of the period onto the cardinal time step, which is built in GMT from the
     * region's time steps. Without a sequence the period is returned unchanged and processTimeStep
     * is not touched.
     */
    private Period getCardinalTimeStepAlignedPeriod(TimeStep[] processTimeStep, Period period, TransformationRunPeriodComplexTypeChoiceSequenceSequence sequence) throws Exception {
        if (sequence == null) return period;
        TimeStepComplexType cardinalTimeStepformat = sequence.getCardinalTimeStep();        //cardinalTimeStep
        boolean extendEnd = sequence.getExtendEnd();                                                //extendEnd
        boolean extendStart = sequence.getExtendStart();                                            //extendStart
        TimeStep cardinalTimeStep = DataStoreCastorUtils.createTimeStepFromCastor(cardinalTimeStepformat, taskRunDescriptor.getRunTime().getRegionConfig().getTimeSteps(), TimeZoneUtils.GMT, configFile);

        long startTime = period.getStartTime();
        // Times already on the step stay as they are. Example with an hourly step: a start of
        // 10:30 becomes 10:00 when extendStart is set and 11:00 when it is not.
        if (!cardinalTimeStep.isValidTime(startTime))
            startTime = extendStart ? cardinalTimeStep.previousTime(startTime) : cardinalTimeStep.nextTime(startTime);
        long endTime = period.getEndTime();
        // The end moves the opposite way: 10:30 becomes 11:00 with extendEnd and 10:00 without it.
        // With neither flag set the period can only shrink.
        if (!cardinalTimeStep.isValidTime(endTime))
            endTime = extendEnd ? cardinalTimeStep.nextTime(endTime) : cardinalTimeStep.previousTime(endTime);
        period = new Period(startTime, endTime);
        // Publishes the step so the process runs on the same cardinal step used for alignment.
        processTimeStep[0] = cardinalTimeStep;
        return period;
    }

    /**
     * Replaces the start and/or end of the relative period with the run time's overruling times
     * for the given ensemble. Each side is replaced only when it is marked overrulable (false when
     * absent) and the run time reports a usable value.
     */
    private Period getOverrulingPeriod(Ensemble ensemble, Period period, RelativePeriodComplexType relativePeriod) throws Exception {
        // Long.MIN_VALUE from the run time is treated as no overruling start.
        boolean startOverruled = CastorUtils.parseBoolean(relativePeriod.getStartOverrulable(), false, "startOverrulable", configFile) && taskRunDescriptor.getRunTime().getOverrulingStartTime(ensemble) != Long.MIN_VALUE;
        // For the end, both Long.MIN_VALUE and Long.MAX_VALUE are treated as no overruling end.
        boolean endOverruled = CastorUtils.parseBoolean(relativePeriod.getEndOverrulable(), false, "endOverrulable", configFile) && taskRunDescriptor.getRunTime().getOverrulingEndTime(ensemble) != Long.MIN_VALUE && taskRunDescriptor.getRunTime().getOverrulingEndTime(ensemble) != Long.MAX_VALUE;
        if (!startOverruled && !endOverruled)
            return period;
        // Each side is decided on its own. Example: with only the end overrulable and an
        // overruling end present, the relative start is kept and the run time's end is used.
        long processEndTime = endOverruled ? taskRunDescriptor.getRunTime().getOverrulingEndTime(ensemble) : period.getEndTime();
        long processStartTime = startOverruled ? taskRunDescriptor.getRunTime().getOverrulingStartTime(ensemble) : period.getStartTime();
        return new Period(processStartTime, processEndTime);
    }

    /**
     * Finds the coefficient set choice through a no-argument getter named after the Castor class.
     * For example, a class whose simple name is XyzFunction is asked for getXyzFunctionChoice. A
     * null choice means no coefficient set and gives a null reader.
     */
    private CoefficientSetReader createCoefficientSetReader(FunctionBaseComplexType functionCastor) throws Exception {
        Object coefficientSetChoiceCastor = TransformationModuleUtils.invokeMethodWithoutArgs(functionCastor, "get" + functionCastor.getClass().getSimpleName() + "Choice", false);
        return coefficientSetChoiceCastor == null ? null : new CoefficientSetFactory(taskRunDescriptor, dataStore).createCoefficientSetReaderFromChoiceObject(coefficientSetChoiceCastor, caches);
    }

    /**
     * Returns the cached map when one exists for this task run, time zone and Castor object, so
     * repeated calls with the same key get the same map instance. User-defined transformations
     * take an early return and are never cached.
     */
    private InputOutputMap getInputAndOutputVariableComplexTypes(FunctionBaseComplexType functionCastor) throws Exception {
        Cache cache = caches.addIfAbsent(ProcessFactory.class);
        InputOutputMap variables = (InputOutputMap) cache.get(new TripleKey(taskRunDescriptor, timeZone, functionCastor));
        if (variables != null)
            return variables;
        variables = new InputOutputMap();

        // For user-defined transformations every input and output is keyed by its configured field
        // name as a one-element array; a repeated field name overwrites the earlier entry.
        if (functionCastor instanceof UserDefinedTransformationComplexType) {
            UserDefinedTransformationComplexType userDefinedTransformationComplexType = (UserDefinedTransformationComplexType) functionCastor;
            for (int i = 0; i < userDefinedTransformationComplexType.getInputCount(); i++) {
                InputVariableComplexType inputVariable = userDefinedTransformationComplexType.getInput(i).getInputVariable();
                String fieldName = userDefinedTransformationComplexType.getInput(i).getFieldName();
                variables.getInputMap().put(fieldName, new InputVariableComplexType[]{inputVariable});
            }
            for (int i = 0; i < userDefinedTransformationComplexType.getOutputCount(); i++) {
                OutputVariableComplexType outputVariable = userDefinedTransformationComplexType.getOutput(i).getOutputVariable();
                String fieldName = userDefinedTransformationComplexType.getOutput(i).getFieldName();
                variables.getOutputMap().put(fieldName, new OutputVariableComplexType[]{outputVariable});
            }
            return variables;
        }

        // getDeclaredMethods covers only getters declared on the concrete Castor class, not
        // inherited ones, and returns them in no guaranteed order.
        Method[] methods = functionCastor.getClass().getDeclaredMethods();

        for (Method m : methods) {
            if (!m.getName().startsWith("get"))
                continue;
            // The key is the getter name without "get", lowercased, so getInputVariable is keyed
            // as "inputvariable".
            String name = m.getName().substring(3).toLowerCase();
            // A single output must match the type exactly and is skipped when null.
            if (m.getReturnType().equals(OutputVariableComplexType.class) && m.getParameterTypes().length == 0) {
                OutputVariableComplexType outputVariable = (OutputVariableComplexType) TransformationModuleUtils.invokeMethodWithoutArgs(functionCastor, m);
                if (outputVariable != null)
                    variables.getOutputMap().put(name, new OutputVariableComplexType[]{outputVariable});
            } else if ((InputVariableComplexType.class.isAssignableFrom(m.getReturnType())) && m.getParameterTypes().length == 0) {
                InputVariableComplexType inputVariable = (InputVariableComplexType) TransformationModuleUtils.invokeMethodWithoutArgs(functionCastor, m);
                variables.getInputMap().put(name, new InputVariableComplexType[]{inputVariable});
            } else if (InputVariableComplexType[].class.isAssignableFrom(m.getReturnType())) {
                InputVariableComplexType[] inputVariables = (InputVariableComplexType[]) TransformationModuleUtils.invokeMethodWithoutArgs(functionCastor, m);
                variables.getInputMap().put(name, inputVariables);
            } else if (m.getReturnType().equals(OutputVariableComplexType[].class)) {
                OutputVariableComplexType[] outputVariables = (OutputVariableComplexType[]) TransformationModuleUtils.invokeMethodWithoutArgs(functionCastor, m);
                variables.getOutputMap().put(name, outputVariables);
            } else if (m.getReturnType().equals(InputOutputVariableComplexType[].class)) {
                InputOutputVariableComplexType[] inputOutputVariables = (InputOutputVariableComplexType[]) TransformationModuleUtils.invokeMethodWithoutArgs(functionCastor, m);
                addInputOutputVariablesToInputOutputMap(variables, "inputoutput", inputOutputVariables);
            } else if (m.getReturnType().equals(InputOutputVariableGroupComplexType[].class)) {
                InputOutputVariableGroupComplexType[] inputOutputVariableGroups = (InputOutputVariableGroupComplexType[]) TransformationModuleUtils.invokeMethodWithoutArgs(functionCastor, m);
                for (InputOutputVariableGroupComplexType inputOutputVariableGroup : inputOutputVariableGroups) {
                    InputOutputVariableComplexType[] inputOutputVariables = inputOutputVariableGroup.getInputOutput();
                    addInputOutputVariablesToInputOutputMap(variables, "inputoutput", inputOutputVariables);
                }
            } else if (m.getReturnType().equals(InputOutputElements[].class)) {
                InputOutputElements[] inputOutputVariablesEnumerated = (InputOutputElements[]) TransformationModuleUtils.invokeMethodWithoutArgs(functionCastor, m);
                addEnumeratedInputOutputVariablesToInputOutputMap(variables, inputOutputVariablesEnumerated);
            }
        }

        // Collects every input variable nested anywhere inside the select variable into one
        // compound input entry.
        if (!variables.getInputMap().containsKey("compoundInputVariable")) {
            // The LinkedHashSet keeps first-seen order and drops a variable reached twice.
            Set<InputVariableComplexType> variableComplexTypes = new LinkedHashSet();
            Object selectVariable = TransformationModuleUtils.invokeMethodWithoutArgs(functionCastor, "getSelectVariable", false);
            if (selectVariable != null) {
                // The select variable is either a single members selection or, for any other
                // result, an array of historic members selections.
                if (selectVariable instanceof SelectMembersVariableComplexType) {
                    getInputVariableComplexTypes((SelectMembersVariableComplexType) selectVariable, variableComplexTypes);
                } else {
                    for (SelectHistoricMembersVariableComplexType selectHistoricMembersVariable : (SelectHistoricMembersVariableComplexType[]) selectVariable)
                        getInputVariableComplexTypes(selectHistoricMembersVariable, variableComplexTypes);
                }
            }
            // The entry is added only when at least one nested input variable was found.
            if (!variableComplexTypes.isEmpty()) {
                variables.getInputMap().put("compoundInputVariable", variableComplexTypes.toArray(new InputVariableComplexType[variableComplexTypes.size()]));
            }
        }

        // Stores the map with a size estimate of the key's shallow size plus the Castor object's
        // size, and returns the map the cache hands back.
        variables = (InputOutputMap) cache.cache(new TripleKey(taskRunDescriptor, timeZone, functionCastor), variables, TripleKey.clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(functionCastor));
        return variables;
    }

    /**
     * Splits each pair into parallel input and output arrays, so index i of both arrays belongs to
     * the same pair. New pairs are appended after any already stored under the same key. Example:
     * 2 stored pairs plus 3 new ones give 5 entries on each side, with the new ones at positions 2
     * to 4.
     */
    private static void addInputOutputVariablesToInputOutputMap(InputOutputMap variables, String type, InputOutputVariableComplexType[] inputOutputVariables) {
        InputVariableComplexType[] inputVariableComplexTypes = new InputVariableComplexType[inputOutputVariables.length];
        OutputVariableComplexType[] outputVariableComplexTypes = new OutputVariableComplexType[inputOutputVariables.length];
        for (int i = 0; i < inputOutputVariables.length; i++) {
            inputVariableComplexTypes[i] = inputOutputVariables[i].getInputVariable();
            outputVariableComplexTypes[i] = inputOutputVariables[i].getOutputVariable();
        }
        InputVariableComplexType[] existingInputVariables = (InputVariableComplexType[]) variables.getInputMap().get(type);
        if (existingInputVariables == null) {
            variables.getInputMap().put(type, inputVariableComplexTypes);
            variables.getOutputMap().put(type, outputVariableComplexTypes);
        } else {
            existingInputVariables = (InputVariableComplexType[]) ObjectArrayUtils.join(existingInputVariables, inputVariableComplexTypes);
            // An output array always exists here, because this method only ever stores the input
            // and output arrays together.
            OutputVariableComplexType[] existingOutputVariables = (OutputVariableComplexType[]) variables.getOutputMap().get(type);
            existingOutputVariables = (OutputVariableComplexType[]) ObjectArrayUtils.join(existingOutputVariables, outputVariableComplexTypes);
            variables.getInputMap().put(type, existingInputVariables);
            variables.getOutputMap().put(type, existingOutputVariables);
        }
    }

    /**
     * Each enumerated element holds either one pair, wrapped here as a one-element array, or a
     * group of pairs. Configuration order is kept in the merged arrays.
     */
    private static void addEnumeratedInputOutputVariablesToInputOutputMap(InputOutputMap variables, InputOutputElements[] inputOutputVariablesEnumerated) {
        for (InputOutputElements inputOutputElements : inputOutputVariablesEnumerated) {
            if (inputOutputElements.getInputOutput() != null) {
                addInputOutputVariablesToInputOutputMap(variables, "inputoutput", new InputOutputVariableComplexType[]{inputOutputElements.getInputOutput()});
            } else {
                addInputOutputVariablesToInputOutputMap(variables, "inputoutput", inputOutputElements.getInputOutputGroup().getInputOutput());
            }

        }
    }

    /**
     * Walks the object graph depth-first through every no-argument getter declared on each
     * object's class. Input variables are collected as leaves, and any other non-null result is
     * searched in turn.
     */
    private static void getInputVariableComplexTypes(Object selectMembersVariable, Set<InputVariableComplexType> inputVariableComplexTypes) throws Exception {
        for (Method m : selectMembersVariable.getClass().getDeclaredMethods()) {
            if (m.getName().startsWith("get") && m.getParameterTypes().length == 0) {
                Object o = TransformationModuleUtils.invokeMethodWithoutArgs(selectMembersVariable, m.getName(), false);
                if (o != null) {
                    if (o instanceof InputVariableComplexType)
                        inputVariableComplexTypes.add((InputVariableComplexType) o);
                    else
                        getInputVariableComplexTypes(o, inputVariableComplexTypes);
                }
            }
        }
    }

}
