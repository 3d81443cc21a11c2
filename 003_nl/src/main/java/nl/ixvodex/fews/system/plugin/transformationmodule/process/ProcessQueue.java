/*
 * Turns a transformation module configuration into an ordered list of TransformationProcess
 * objects, then hands them out first in, first out. The constructor builds the whole list at once:
 * each transformation is classified by determineTransformationProcessType and built either through
 * ProcessFactory or directly as a LimitVariableDependentTransformationProcess. Period-dependent
 * processes are added only after their period conditions are compared, which can mark a process to
 * end at the start time of the next transformation. Callers loop on hasNext and getNext, and
 * getNext removes each process it returns.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.process;

import java.util.ArrayList;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.FunctionChoiceGroup;
import nl.ixvodex.fews.castor.PeriodConditionComplexType;
import nl.ixvodex.fews.castor.PeriodDependentTransformationComplexType;
import nl.ixvodex.fews.castor.PeriodDependentTransformationComplexTypeChoice;
import nl.ixvodex.fews.castor.TransformationFunctionComplexType;
import nl.ixvodex.fews.castor.TransformationModuleComplexType;
import nl.ixvodex.fews.castor.types.FlagEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.TimeZoneUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProcessQueue {
    private static final Logger log = LogManager.getLogger();
    /**
     * The create methods append to this list and getNext removes from its front, so processes come
     * out in configuration order.
     */
    private final ArrayList<TransformationProcess> processList = new ArrayList<>();

    private TaskRunDescriptor taskRunDescriptor = null;
    private DataStore dataStore = null;

    public ProcessQueue(DataStore dataStore, TransformationModuleComplexType transformationModuleComplexType,
                        TaskRunDescriptor taskRunDescriptor, Ensemble defaultEnsemble, ConfigFile fileConfig)
            throws Exception {
        // These fields must be set before createProcessQueue runs, because it passes them to the
        // processes it creates.
        this.taskRunDescriptor = taskRunDescriptor;
        this.dataStore = dataStore;
        createProcessQueue(transformationModuleComplexType, defaultEnsemble, fileConfig);
    }

    /**
     * The checks are ordered: a function group wins over range transformations, which win over
     * period transformations. Only the first period transformation decides between a plain period
     * condition and a range-based one. A range group with zero range transformations does not
     * count, so a transformation with nothing usable throws.
     */
    private static TransformationProcessType determineTransformationProcessType(
            TransformationFunctionComplexType transformationFunction) throws Exception {
        if (transformationFunction.getTransformationFunctionComplexTypeChoice().getFunctionChoiceGroup()
                != null) {
            return TransformationProcessType.NO_CONDITION;
        } else if (transformationFunction.getTransformationFunctionComplexTypeChoice()
                .getRangeTransformationsSequenceGroup() != null &&
                transformationFunction.getTransformationFunctionComplexTypeChoice()
                        .getRangeTransformationsSequenceGroup().getRangeTransformationCount() > 0) {
            return TransformationProcessType.LIMIT_VARIABLE_CONDITION;
        } else if (transformationFunction.getTransformationFunctionComplexTypeChoice()
                .getPeriodTransformationCount() > 0) {
            PeriodDependentTransformationComplexTypeChoice securityChoiceGroup = transformationFunction
                    .getTransformationFunctionComplexTypeChoice().getPeriodTransformation(0)
                    .getPeriodDependentTransformationComplexTypeChoice();
            if (securityChoiceGroup.getFunctionChoiceGroup() != null) {
                return TransformationProcessType.PERIOD_CONDITION;
            } else if (securityChoiceGroup.getRangeTransformationsSequenceGroup() != null &&
                    securityChoiceGroup.getRangeTransformationsSequenceGroup()
                            .getRangeTransformationCount() > 0) {
                return TransformationProcessType.LIMIT_VARIABLE_AND_PERIOD_CONDITION;
            }
        }
        throw new Exception(
                "Unknown condition detected while trying process the Transformation module configuration file");
    }

    private ArrayList<TransformationProcess> createProcessQueue(TransformationModuleComplexType fileConfig,
                                                                Ensemble defaultEnsemble,
                                                                ConfigFile configFile) throws Exception {
        // The time zone is read from the configuration, with GMT passed as the default.
        TimeZone timeZone = CastorUtils.createTimeZoneFromCastor(fileConfig.getTimeZone(), TimeZoneUtils.GMT,
                configFile);
        // This one setting applies to every range-based process built below.
        boolean writeMissingsOutsideRangeLimits = fileConfig.getWriteMissingsOutsideRangeLimits();
        ProcessFactory processFactory = new ProcessFactory(dataStore, taskRunDescriptor, timeZone, defaultEnsemble,
                configFile);
        for (TransformationFunctionComplexType transformationFunction : fileConfig.getTransformation()) {
            TransformationProcessType processType = determineTransformationProcessType(transformationFunction);
            switch (processType) {
                case NO_CONDITION:
                    createProcessWithoutConditions(processFactory, transformationFunction);
                    break;
                case LIMIT_VARIABLE_CONDITION:
                    // No period condition here; createProcessWithLimitCondition picks the ensemble
                    // itself.
                    createProcessWithLimitCondition(transformationFunction, null, writeMissingsOutsideRangeLimits);
                    break;
                case PERIOD_CONDITION:
                    createProcessWithPeriodCondition(processFactory, transformationFunction, timeZone);
                    break;
                case LIMIT_VARIABLE_AND_PERIOD_CONDITION:
                    // processArray and periods grow in pairs, one process per period condition of
                    // each period transformation, so index i in both lists belongs together, as
                    // addPeriodDependentProcesses requires.
                    ArrayList<TransformationPeriodCondition> periods = new ArrayList<>();
                    ArrayList<TransformationProcess> processArray = new ArrayList<>();
                    for (PeriodDependentTransformationComplexType periodDependentTransformationComplexType :
                            transformationFunction.getTransformationFunctionComplexTypeChoice()
                                    .getPeriodTransformation()) {
                        for (PeriodConditionComplexType periodCondition : periodDependentTransformationComplexType
                                .getPeriod()) {
                            TransformationPeriodCondition condition =
                                    new TransformationPeriodCondition(periodCondition, timeZone);
                            // These processes are built directly, without ProcessFactory, and each
                            // reads its range transformations from its own period transformation.
                            processArray.add(new LimitVariableDependentTransformationProcess(dataStore,
                                    periodDependentTransformationComplexType, taskRunDescriptor,
                                    transformationFunction, condition,
                                    writeMissingsOutsideRangeLimits, defaultEnsemble));
                            periods.add(condition);
                        }
                    }
                    addPeriodDependentProcesses(processArray, periods);
            }
            if (log.isDebugEnabled()) {
                log.debug("Added transformation with id '" + transformationFunction.getId() + "' to queue.");
            }
        }
        // The returned list is the processList field itself; the constructor ignores the return
        // value.
        return processList;
    }

    /**
     * Builds one factory process for each period condition of each period transformation that has
     * a function group, keeping processes and conditions paired by index.
     */
    private void createProcessWithPeriodCondition(
            ProcessFactory processFactory, TransformationFunctionComplexType transformationFunction, TimeZone timeZone)
            throws Exception {
        ArrayList<TransformationPeriodCondition> periods = new ArrayList<>();
        ArrayList<TransformationProcess> processArray = new ArrayList<>();
        String mouseOverLabel = transformationFunction.getDescription();
        for (PeriodDependentTransformationComplexType periodDependentTransformationComplexType :
                transformationFunction.getTransformationFunctionComplexTypeChoice().getPeriodTransformation()) {
            if (periodDependentTransformationComplexType.getPeriodDependentTransformationComplexTypeChoice()
                    .getFunctionChoiceGroup() != null) {
                // Read once per period transformation and shared by all of its conditions; passed
                // to the factory as a string, or null when absent.
                FlagEnumStringType outputFlag = TransformationModuleUtils.retrieveOutputValueFlag(
                        periodDependentTransformationComplexType);
                for (PeriodConditionComplexType periodCondition : periodDependentTransformationComplexType.getPeriod()) {
                    TransformationPeriodCondition condition = new TransformationPeriodCondition(periodCondition, timeZone);
                    FunctionChoiceGroup functionChoiceGroup = periodDependentTransformationComplexType
                            .getPeriodDependentTransformationComplexTypeChoice().getFunctionChoiceGroup();

                    Boolean useRelatedInputLocationForOutputMatching =
                            transformationFunction.hasUseRelatedInputLocationForOutputMatching() ?
                                    transformationFunction.getUseRelatedInputLocationForOutputMatching() : null;
                    // Here the condition is passed and the run period is null, the reverse of what
                    // runTransformation in LimitVariableDependentTransformationProcess passes.
                    processArray.add(processFactory.createProcess(functionChoiceGroup, condition,
                            outputFlag != null ? outputFlag.toString() : null,
                            transformationFunction.getId(), null, useRelatedInputLocationForOutputMatching,
                            transformationFunction.getUseRelatedOutputLocationForInputMatching(),
                            mouseOverLabel));
                    periods.add(condition);
                }
            } else if (periodDependentTransformationComplexType.getPeriodDependentTransformationComplexTypeChoice()
                    .getRangeTransformationsSequenceGroup() != null &&
                    periodDependentTransformationComplexType.getPeriodDependentTransformationComplexTypeChoice()
                            .getRangeTransformationsSequenceGroup().getRangeTransformationCount() > 0) {
                // no process is created here for range transformations
            }
        }
        // Period-dependent processes reach the queue only through this call.
        addPeriodDependentProcesses(processArray, periods);
    }

    /**
     * For each process, compares its condition with every condition in the list, its own included,
     * and sets endsAtStartTimeNextTransformation to true on any start-over-end overlap; the flag
     * is never set back to false here. Both lists must have the same length, or get(i) throws on
     * the shorter one.
     */
    private void addPeriodDependentProcesses(
            ArrayList<TransformationProcess> processes, ArrayList<TransformationPeriodCondition> periods) {
        for (int i = 0; i < processes.size(); i++) {
            TransformationProcess processToBeResetted = processes.get(i);
            TransformationPeriodCondition securityPeriod = periods.get(i);
            //if a start time of any period overlaps with an end time of this period,
            //the process ends at the start time of the next transformation
            for (int j = 0; j < periods.size(); j++) {
                if (periods.get(j).hasAnyStartTimeOverlappingWithAnyEndTime(securityPeriod)) {
                    processToBeResetted.endsAtStartTimeNextTransformation(true);
                }
            }
            processList.add(processToBeResetted);
        }
    }

    /**
     * Passes Ensemble.ONLY_MAIN rather than the queue's default ensemble; the only caller passes a
     * null condition.
     */
    private void createProcessWithLimitCondition(TransformationFunctionComplexType transformationFunction,
                                                 TransformationPeriodCondition condition,
                                                 boolean writeMissingsOutsideRangeLimits) {
        LimitVariableDependentTransformationProcess limitVariableDependentTransformationProcess =
                new LimitVariableDependentTransformationProcess(dataStore, null, taskRunDescriptor,
                        transformationFunction, condition, writeMissingsOutsideRangeLimits, Ensemble.ONLY_MAIN);
        processList.add(limitVariableDependentTransformationProcess);
    }

    /**
     * Uses the factory overload that takes neither a condition nor a run period.
     */
    private void createProcessWithoutConditions(ProcessFactory processFactory,
                                                TransformationFunctionComplexType transformationFunction) throws Exception {
        Boolean useRelatedInputLocationForOutputMatching =
                transformationFunction.hasUseRelatedInputLocationForOutputMatching() ?
                        transformationFunction.getUseRelatedInputLocationForOutputMatching() : null;
        TransformationProcess noConditionTransformationProcess = processFactory.createProcess(
                transformationFunction.getTransformationFunctionComplexTypeChoice().getFunctionChoiceGroup(),
                transformationFunction.getId(), useRelatedInputLocationForOutputMatching,
                transformationFunction.getUseRelatedOutputLocationForInputMatching(),
                transformationFunction.getDescription());
        processList.add(noConditionTransformationProcess);
    }

    public boolean hasNext() {
        return !processList.isEmpty();
    }

    /**
     * Removes and returns the head; on an empty queue get(0) throws IndexOutOfBoundsException, so
     * callers check hasNext first.
     */
    public TransformationProcess getNext() {
        TransformationProcess transformationProcess = processList.get(0);
        processList.remove(0);
        return transformationProcess;
    }

    public int getNumberOfProcesses() {
        return processList.size();
    }
}
