/*
 * Evaluates a configured expression over several time series at one time step and flags the output
 * variable when the expression yields 1. init builds the logger info, parses the expression into
 * JEP parameters and reads the variable ids used in it. Callers can therefore use
 * getExpressionVariableIds, outputVariableCount and provideOutputVariable only after init. For
 * each time step, validate binds the injected input values and the location's numeric attributes
 * at the output time, then evaluates the parsed node. On a result of 1 it sets a corrected flag
 * chosen from the configuration. Flags are reported for update only in flags-and-logs output mode.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation;

import nl.ixvodex.fews.castor.LogEventGroup;
import nl.ixvodex.fews.castor.SeriesComparisonCheckComplexType;
import nl.ixvodex.fews.castor.types.SecondaryValidationOutputModeEnumStringType;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorConsumer;
import nl.ixvodex.fews.system.plugin.secondaryValidation.SingleTimeSecondaryValidator;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.Input;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.Output;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.SecondaryValidationRunner;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.consumer.OutputLocationConsumer;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.consumer.SecondaryValidationComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.provider.ExceptionMessageProvider;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.provider.ExpressionBasedInputVariableLoadingSecondaryValidation;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.provider.LoggerInfoProvider;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.provider.OutputVariableProvider;
import nl.ixvodex.libx.jep.JepPlus;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.FlagSource;
import nl.ixvodex.util.timeseries.Variable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Comparison checks between time series, defined by an expression. When the expression evaluates to 1,
 * the output variable gets the configured output flag.
 */
@SecondaryValidationRunner(secondaryValidationRunner = SecondaryValidationRunner.Runner.SINGLE_TIME_SECONDARYVALIDATION_RUNNER)
public final class SeriesComparisonCheck implements SingleTimeSecondaryValidator, Initializable,
        TaskRunDescriptorConsumer, ExpressionBasedInputVariableLoadingSecondaryValidation, OutputVariableProvider,
        SecondaryValidationComplexTypeConsumer<SeriesComparisonCheckComplexType>, LoggerInfoProvider, OutputLocationConsumer, ExceptionMessageProvider {

    private static final Logger log = LogManager.getLogger();

    private SeriesComparisonCheckComplexType checkComplexType = null;
    private TaskRunDescriptor taskRunDescriptor = null;
    private SecondaryValidationLoggerInfo loggerInfo = null;
    /**
     * Filled in init from the parsed expression; validate binds expressionVariables[i] to
     * inputVariableIds[i], so both arrays must share the same order.
     */
    private String[] inputVariableIds = null;
    /**
     * Ids of the variables this check flags, taken from the configuration in init;
     * outputVariableCount and provideOutputVariable read them.
     */
    private String[] validatingVariableIds = null;

    private SeriesComparisonCheckJepParameters jepParameters = null;
    /**
     * Set through setLocation; validate reads its attributes, so it must be set before validate
     * runs.
     */
    private Location location = null;

    @Input
    private Variable[] expressionVariables = null;

    @Output
    private Variable outputVariable = null;

    @Override
    public boolean allowInputWithMissingValues() {
        return false;
    }

    @Override
    public void setLocation(Location location) {
        this.location = location;
    }

    @Override
    public String provideOutputVariable(int index) {
        // The index must lie in 0 to outputVariableCount() - 1.
        return validatingVariableIds[index];
    }

    @Override
    public int outputVariableCount() {
        return validatingVariableIds.length;
    }

    @Override
    public void setSecondaryValidationComplexType(SeriesComparisonCheckComplexType seriesComparisonCheckComplexType) {
        this.checkComplexType = seriesComparisonCheckComplexType;
    }

    @Override
    public SecondaryValidationLoggerInfo provideLoggerInfo() {
        return loggerInfo;
    }

    @Override
    public String[] getExpressionVariableIds() {
        return inputVariableIds;
    }

    @Override
    public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor) {
        this.taskRunDescriptor = taskRunDescriptor;
    }

    @Override
    public void init() throws Exception {

        final String id = checkComplexType.getId();
        final String checkDescription = "SeriesComparisoncheck with id '" + id + "'";
        final LogEventGroup logEventGroup = checkComplexType.getLogEventGroup();
        final String expression = checkComplexType.getExpression();
        // Stores the expression and the output flag text with the logger info; false keeps the log
        // message a plain string, read through getLogMessage().
        loggerInfo = new SecondaryValidationLoggerInfo(log, id, checkDescription, expression, checkComplexType.getOutputFlag().toString(), logEventGroup, false, taskRunDescriptor);

        if (log.isDebugEnabled()) {
            log.debug("SecondaryValidation: Starting " + checkDescription);
        }

        // These parameters hold the parsed node, the JepPlus parser and the attributes the
        // expression uses, all of which validate reads later.
        jepParameters = SeriesComparisonCheckJepUtils.createJepParameters(loggerInfo, taskRunDescriptor);

        validatingVariableIds = checkComplexType.getValidatingVariableId();
        inputVariableIds = SeriesComparisonCheckJepUtils.getVariableIdsFromNode(jepParameters);
    }

    @Override
    public void validate() throws Exception {

        JepPlus jepPlus = jepParameters.getJepPlus();

        // Binds each input value to the id at the same index; an input array longer than
        // inputVariableIds throws ArrayIndexOutOfBoundsException.
        int counter = 0;
        for (Variable variable : expressionVariables) {
            jepPlus.setVarValue(inputVariableIds[counter], TextUtils.toDoublePreserveStringPresentation(variable.value));
            counter++;
        }

        // Each attribute the expression uses is read as a number from the location at the output
        // variable's time and bound under the attribute's id.
        for (int i = 0; i < jepParameters.getAttributeCount(); i++) {
            AttributeDef definedAttribute = jepParameters.getDefinedAttribute(i);
            double value = location.getAttributes(outputVariable.time).getNumber(taskRunDescriptor, definedAttribute);
            jepPlus.setVarValue(definedAttribute.getId(), value);
        }

        Object result = jepPlus.evaluate(jepParameters.getNode());
        // Compares with the boxed Double 1.0, so only an exact double result of 1 sets the flag;
        // 0.0 or 0.5 leaves the output flag unchanged, as does a result of any other type.
        if (result.equals(1D)) {
            setOutputFlag();
        }
    }

    @Override
    public FlagSource provideFlagSource() {
        return FlagSource.SERIES_COMPARISON;
    }

    private void setOutputFlag() {
        Flag outputFlag = null;
        // Maps the configured output flag type: 0 gives CORRECTED_UNRELIABLE and 1 gives
        // CORRECTED_DOUBTFUL.
        switch (checkComplexType.getOutputFlag().getType()) {
            case 0:
                outputFlag = Flag.CORRECTED_UNRELIABLE;
                break;
            case 1:
                outputFlag = Flag.CORRECTED_DOUBTFUL;
        }
        outputVariable.flag = outputFlag;
    }

    @Override
    public boolean updateFlags() {
        // True only when the configured output mode is FLAGS_AND_LOGS; in any other mode this
        // check reports no flag updates.
        return checkComplexType.getOutputMode() == SecondaryValidationOutputModeEnumStringType.FLAGS_AND_LOGS;
    }

    @Override
    public String getExceptionMessage() {
        return loggerInfo.getExceptionMessage();
    }
}
