/*
 * Combines the quality flags of several input variables at one time into a single flag on the
 * output variable. The configuration and task run are handed in through the setters. init then
 * builds the logger info from both, so both setters must run before it. validate reads only the
 * inputs' flags, never their values, and writes the worst flag it finds, leaving the output
 * untouched when every input is reliable.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation;

import nl.ixvodex.fews.castor.FlagsComparisonCheckComplexType;
import nl.ixvodex.fews.castor.types.SecondaryValidationOutputModeEnumStringType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorConsumer;
import nl.ixvodex.fews.system.plugin.secondaryValidation.SingleTimeSecondaryValidator;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.Input;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.Output;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.SecondaryValidationRunner;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.consumer.SecondaryValidationComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.provider.ExpressionBasedInputVariableLoadingSecondaryValidation;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.provider.LoggerInfoProvider;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.provider.OutputVariableProvider;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.FlagSource;
import nl.ixvodex.util.timeseries.Variable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SecondaryValidationRunner(secondaryValidationRunner = SecondaryValidationRunner.Runner.SINGLE_TIME_SECONDARYVALIDATION_RUNNER)
public final class FlagsComparisonCheck
        implements SingleTimeSecondaryValidator,
        TaskRunDescriptorConsumer,
        LoggerInfoProvider,
        Initializable,
        SecondaryValidationComplexTypeConsumer<FlagsComparisonCheckComplexType>,
        ExpressionBasedInputVariableLoadingSecondaryValidation,
        OutputVariableProvider {
    private static final Logger log = LogManager.getLogger();

    /**
     * Stays null until setSecondaryValidationComplexType runs. The variable-id getters,
     * updateFlags and init all dereference it, so calling them earlier throws a
     * NullPointerException.
     */
    private FlagsComparisonCheckComplexType checkComplexType = null;
    /**
     * Built by init; provideLoggerInfo returns null before init has run.
     */
    private SecondaryValidationLoggerInfo loggerInfo = null;
    private TaskRunDescriptor taskRunDescriptor = null;

    /**
     * Holds one variable per configured input id at the current time. validate loops over it, so
     * an empty array leaves the output flag unchanged.
     */
    @Input
    private Variable[] input = null;

    /**
     * validate writes only the flag of this variable, and only when some input is not reliable.
     */
    @Output
    private Variable outputVariable = null;


    @Override
    public String provideOutputVariable(final int index) {
        return checkComplexType.getOutputVariableId(index);
    }

    @Override
    public int outputVariableCount() {
        return checkComplexType.getOutputVariableIdCount();
    }

    @Override
    public String[] getExpressionVariableIds() {
        return checkComplexType.getInputVariableId();
    }

    @Override
    public void setSecondaryValidationComplexType(final FlagsComparisonCheckComplexType checkComplexType) {
        this.checkComplexType = checkComplexType;
    }

    @Override
    public void validate() throws Exception {
        // Null means no input has been found lacking reliability yet. If it is still null after
        // the loop, the output keeps its existing flag.
        Flag outputFlag = null;

        for (final Variable variable : input) {
            if (!variable.flag.isReliable()) {
                // A doubtful input sets the result only while none is set yet or the current
                // result reports reliable.
                if (variable.flag.isDoubtful()) {
                    if (outputFlag == null || outputFlag.isReliable()) {
                        outputFlag = Flag.CORRECTED_DOUBTFUL;
                    }
                }
                // Unreliable is assigned unconditionally, so it replaces a doubtful result. For
                // inputs doubtful, reliable, unreliable, the result is CORRECTED_DOUBTFUL after
                // the first input and CORRECTED_UNRELIABLE at the end.
                if (variable.flag.isUnreliable()) {
                    outputFlag = Flag.CORRECTED_UNRELIABLE;
                }
            }
        }
        if (outputFlag != null) {
            outputVariable.flag = outputFlag;
        }
    }

    /**
     * validate looks only at flags, so inputs with missing values still take part in the
     * comparison.
     */
    @Override
    public boolean allowInputWithMissingValues() {
        return true;
    }

    @Override
    public FlagSource provideFlagSource() {
        return FlagSource.FLAGS_COMPARISON;
    }

    @Override
    public boolean updateFlags() {
        // Returns true only in FLAGS_AND_LOGS output mode; any other mode, including a null one,
        // gives false.
        return checkComplexType.getOutputMode() == SecondaryValidationOutputModeEnumStringType.FLAGS_AND_LOGS;
    }

    @Override
    public SecondaryValidationLoggerInfo provideLoggerInfo() {
        return loggerInfo;
    }

    @Override
    public void init() throws Exception {
        final String id = checkComplexType.getId();
        final String checkName = "FlagsComparisoncheck with id '" + id + "'";
        // taskRunDescriptor is captured at this point, so setTaskRunDescriptor has to run before
        // init for the logger info to carry it.
        loggerInfo = new SecondaryValidationLoggerInfo(log, id, checkName, "another flag",
                checkComplexType.getLogEventGroup(), false, taskRunDescriptor);
        if (log.isDebugEnabled()) {
            log.debug("SecondaryValidation: Starting " + checkName);
        }
    }

    @Override
    public void setTaskRunDescriptor(final TaskRunDescriptor taskRunDescriptor) {
        this.taskRunDescriptor = taskRunDescriptor;
    }
}
