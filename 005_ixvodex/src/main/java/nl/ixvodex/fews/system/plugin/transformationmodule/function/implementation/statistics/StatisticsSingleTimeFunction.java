/*
 * Computes one statistic at a single time step over a set of input values and writes it to one
 * output variable. Configuration arrives through callbacks: setCastorGroupObject chooses how
 * inputs are gathered, setCastorFunctionObject chooses the statistic, and setFunctionComplexType
 * reads parameters such as the percentile, quartile, missing-value handling, relation id,
 * attribute id and validation rules. The getters hand those settings back to the caller. calculate
 * then filters the inputs and sends them to StatisticsCalculator. setTaskRunDescriptor has to be
 * called before setFunctionComplexType for the descriptor to reach the validation rules; otherwise
 * they are built with TaskRunDescriptor.NONE.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.StatisticsChildLocationsComplexType;
import nl.ixvodex.fews.castor.StatisticsChildLocationsCountComplexType;
import nl.ixvodex.fews.castor.StatisticsChildLocationsPercentileExceedenceComplexType;
import nl.ixvodex.fews.castor.StatisticsChildLocationsPercentileNonExceedenceComplexType;
import nl.ixvodex.fews.castor.StatisticsChildLocationsQuartileComplexType;
import nl.ixvodex.fews.castor.StatisticsEnsembleComplexType;
import nl.ixvodex.fews.castor.StatisticsEnsembleCountComplexType;
import nl.ixvodex.fews.castor.StatisticsEnsemblePercentileExceedenceComplexType;
import nl.ixvodex.fews.castor.StatisticsEnsemblePercentileNonExceedenceComplexType;
import nl.ixvodex.fews.castor.StatisticsEnsembleQuartileComplexType;
import nl.ixvodex.fews.castor.StatisticsRelatedLocationsComplexType;
import nl.ixvodex.fews.castor.StatisticsRelatedLocationsCountComplexType;
import nl.ixvodex.fews.castor.StatisticsRelatedLocationsPercentileExceedenceComplexType;
import nl.ixvodex.fews.castor.StatisticsRelatedLocationsPercentileNonExceedenceComplexType;
import nl.ixvodex.fews.castor.StatisticsRelatedLocationsQuartileComplexType;
import nl.ixvodex.fews.castor.StatisticsSameAttributeValueComplexType;
import nl.ixvodex.fews.castor.StatisticsSameAttributeValueCountComplexType;
import nl.ixvodex.fews.castor.StatisticsSameAttributeValuePercentileExceedenceComplexType;
import nl.ixvodex.fews.castor.StatisticsSameAttributeValuePercentileNonExceedenceComplexType;
import nl.ixvodex.fews.castor.StatisticsSameAttributeValueQuartileComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.castor.TransformationModuleCastorUtils;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CastorFunctionObjectConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CastorGroupObjectConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.provider.MatchingAttributeProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.provider.ValidationRulesProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.LocationRelationIdProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.validationrule.ValidationRules;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.CastorObject;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.Variable;

/**
 * Holds per-instance state set by the configuration callbacks and read by calculate, so one
 * instance serves one configured statistic.
 */
public class StatisticsSingleTimeFunction implements Calculation, CastorGroupObjectConsumer, InputDataLoadingType,
        CastorFunctionObjectConsumer, FunctionComplexTypeConsumer<FunctionBaseComplexType>, LocationRelationIdProvider, ValidationRulesProvider, TaskRunDescriptorConsumer, MatchingAttributeProvider {

    /**
     * One entry per contributing input, such as an ensemble member or a location. calculate reads
     * only each entry's value, and the array length sizes its working buffer.
     */
    @Input
    Variable[] inputVariable = null;

    /**
     * calculate always overwrites value. It sets flag only for COUNT, so for every other statistic
     * the flag is left as it was.
     */
    @Output
    Variable outputVariable = null;

    /**
     * Stays null until setCastorGroupObject runs. After that it is one of the five Type constants
     * chosen there.
     */
    private Type inputHandlingType = null;

    /**
     * Non-null only when a StatisticsRelatedLocationsComplexType with a validation rules group was
     * configured. In every other case the provider returns null.
     */
    private ValidationRules validationRules = null;

    @Override
    public ValidationRules provideValidationRules() {
        return validationRules;
    }

    /**
     * Starts as NONE so that building validation rules always has a descriptor, even if
     * setTaskRunDescriptor is never called.
     */
    private TaskRunDescriptor taskRunDescriptor = TaskRunDescriptor.NONE;

    /**
     * Set only by the same-attribute-value configuration types. It stays null for ensemble,
     * child-location and related-location setups.
     */
    private String attributeId = null;

    @Override
    public String getAttributeId() {
        return attributeId;
    }

    /**
     * Must be set by setCastorFunctionObject before calculate runs, because a switch on a null
     * enum throws a NullPointerException.
     */
    private StatisticsType statisticsType = null;
    /**
     * NaN and -1 mark the parameters as not configured. calculate reads only the one that matches
     * statisticsType, so the others can keep their initial values.
     */
    private float percentileExceedence = Float.NaN;
    private float percentileNonExceedence = Float.NaN;
    private int quartile = -1;

    /**
     * When false, NaN inputs are dropped before the statistic is computed. When true, NaN values
     * are passed through to StatisticsCalculator.
     */
    private boolean includeMissingValues = false;
    /**
     * Set only by the related-locations configuration types, and returned to the caller through
     * getLocationRelationId.
     */
    private String locationRelationId = null;

    /**
     * Collects the usable input values, then sends them to StatisticsCalculator according to
     * statisticsType. The result is narrowed from double to float.
     */
    public void calculate() throws Exception {
        // The buffer is sized for the worst case, where every input is kept. Kept values are
        // packed at the front, and count tracks how many are filled.
        double[] values = new double[inputVariable.length];
        int count = 0;
        for (Variable variable : inputVariable) {
            // Example: inputs 1.0, NaN, 3.0 with includeMissingValues false give values {1.0, 3.0,
            // 0.0} and count 2. With includeMissingValues true, all three are kept, NaN included.
            if (includeMissingValues || !Float.isNaN(variable.value)) {
                values[count] = variable.value;
                count++;
            }
        }
        // Trimming to count removes the unused zero-filled tail. Without it, those zeros would
        // enter the statistic. The example above yields {1.0, 3.0}. If every input is NaN and
        // missing values are excluded, the array is empty.
        final double[] validValues = Clasz.doubles.copyOfArrayRange(values, 0, count);
        switch (statisticsType) {
            // Only the percentile cases use percentileExceedence and percentileNonExceedence, and
            // only QUARTILE uses quartile, so each statistic reads just the parameter its complex
            // type set.
            case PERCENTILE_EXCEEDENCE:
                outputVariable.value = (float) StatisticsCalculator.calculatePercentileExceedence(validValues, percentileExceedence);
                break;
            case PERCENTILE_NON_EXCEEDENCE:
                outputVariable.value = (float) StatisticsCalculator.calculatePercentileNonExceedence(validValues, percentileNonExceedence);
                break;
            case QUARTILE:
                outputVariable.value = (float) StatisticsCalculator.calculateQuartile(validValues, quartile);
                break;
            case COUNT:
                // A count goes through the generic calculateStatistic like the default branch. It
                // differs only in also overwriting the output flag.
                outputVariable.value = (float) StatisticsCalculator.calculateStatistic(validValues, StatisticsType.COUNT);
                // a count is always marked as original reliable
                outputVariable.flag = Flag.ORIGINAL_RELIABLE;
                break;
            default:
                // Every remaining statistic type is computed by the generic method with no extra
                // parameter. The output flag is left untouched here.
                outputVariable.value = (float) StatisticsCalculator.calculateStatistic(validValues, statisticsType);
                break;
        }
    }

    /**
     * Returns null if setCastorGroupObject has not yet been called.
     */
    @Override
    public Type getInputDataLoadingType() {
        return inputHandlingType;
    }

    @Override
    public void setCastorGroupObject(CastorObject castorObject) {
        // Any group object name that is not one of the four listed here, whatever it is, falls
        // through to LOCATION.
        switch (castorObject.getObjectName()) {
            case "StatisticalEnsemble":
                inputHandlingType = Type.ENSEMBLE;
                break;
            case "StatisticalChildrenLocation":
                inputHandlingType = Type.CHILDREN_LOCATION;
                break;
            case "StatisticalRelatedLocations":
                inputHandlingType = Type.RELATED_LOCATIONS;
                break;
            case "StatisticalSameAttributeValue":
                inputHandlingType = Type.SAME_ATTRIBUTE_VALUE;
                break;
            default:
                inputHandlingType = Type.LOCATION;
                break;
        }
    }

    @Override
    public void setCastorFunctionObject(CastorObject castorObject) throws Exception {
        // The statistic is taken from the function object's name alone. Any exception from the
        // mapping propagates to the caller.
        statisticsType = TransformationModuleUtils.determineStatisticsType(castorObject.getObjectName());
    }

    @Override
    public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
        if (functionComplexType instanceof StatisticsEnsemblePercentileExceedenceComplexType) {
            StatisticsEnsemblePercentileExceedenceComplexType ensemblePercentileExceedenceComplexType = (StatisticsEnsemblePercentileExceedenceComplexType) functionComplexType;
            // The percentile is stored as text in the configuration and parsed to a float here.
            // Parse failures propagate as exceptions.
            percentileExceedence = CastorUtils.parseFloat(ensemblePercentileExceedenceComplexType.getValue(), 0, "defaultValue", ConfigFile.NONE);
            includeMissingValues = !ensemblePercentileExceedenceComplexType.getIgnoreMissing();
        } else if (functionComplexType instanceof StatisticsChildLocationsPercentileExceedenceComplexType) {
            StatisticsChildLocationsPercentileExceedenceComplexType childLocationsPercentileExceedenceComplexType = (StatisticsChildLocationsPercentileExceedenceComplexType) functionComplexType;
            percentileExceedence = CastorUtils.parseFloat(childLocationsPercentileExceedenceComplexType.getValue(), 0, "defaultValue", ConfigFile.NONE);
        } else if (functionComplexType instanceof StatisticsRelatedLocationsPercentileExceedenceComplexType) {
            StatisticsRelatedLocationsPercentileExceedenceComplexType relatedLocationsPercentileExceedenceComplexType = (StatisticsRelatedLocationsPercentileExceedenceComplexType) functionComplexType;
            percentileExceedence = CastorUtils.parseFloat(relatedLocationsPercentileExceedenceComplexType.getValue(), 0, "defaultValue", ConfigFile.NONE);
            locationRelationId = relatedLocationsPercentileExceedenceComplexType.getLocationRelationId();
        } else if (functionComplexType instanceof StatisticsSameAttributeValuePercentileExceedenceComplexType) {
            StatisticsSameAttributeValuePercentileExceedenceComplexType sameAttributeValuePercentileExceedenceComplexType = (StatisticsSameAttributeValuePercentileExceedenceComplexType) functionComplexType;
            percentileExceedence = CastorUtils.parseFloat(sameAttributeValuePercentileExceedenceComplexType.getValue(), 0, "defaultValue", ConfigFile.NONE);
            attributeId = sameAttributeValuePercentileExceedenceComplexType.getAttributeId();
        } else if (functionComplexType instanceof StatisticsEnsemblePercentileNonExceedenceComplexType) {
            StatisticsEnsemblePercentileNonExceedenceComplexType ensemblePercentileNonExceedenceComplexType = (StatisticsEnsemblePercentileNonExceedenceComplexType) functionComplexType;
            percentileNonExceedence = CastorUtils.parseFloat(ensemblePercentileNonExceedenceComplexType.getValue(), 0, "defaultValue", ConfigFile.NONE);
            includeMissingValues = !ensemblePercentileNonExceedenceComplexType.getIgnoreMissing();
        } else if (functionComplexType instanceof StatisticsChildLocationsPercentileNonExceedenceComplexType) {
            StatisticsChildLocationsPercentileNonExceedenceComplexType childLocationsPercentileNonExceedenceComplexType = (StatisticsChildLocationsPercentileNonExceedenceComplexType) functionComplexType;
            percentileNonExceedence = CastorUtils.parseFloat(childLocationsPercentileNonExceedenceComplexType.getValue(), 0, "defaultValue", ConfigFile.NONE);
        } else if (functionComplexType instanceof StatisticsRelatedLocationsPercentileNonExceedenceComplexType) {
            StatisticsRelatedLocationsPercentileNonExceedenceComplexType relatedLocationsPercentileNonExceedenceComplexType = (StatisticsRelatedLocationsPercentileNonExceedenceComplexType) functionComplexType;
            percentileNonExceedence = CastorUtils.parseFloat(relatedLocationsPercentileNonExceedenceComplexType.getValue(), 0, "defaultValue", ConfigFile.NONE);
            locationRelationId = relatedLocationsPercentileNonExceedenceComplexType.getLocationRelationId();
        } else if (functionComplexType instanceof StatisticsSameAttributeValuePercentileNonExceedenceComplexType) {
            StatisticsSameAttributeValuePercentileNonExceedenceComplexType sameAttributeValuePercentileNonExceedenceComplexType = (StatisticsSameAttributeValuePercentileNonExceedenceComplexType) functionComplexType;
            percentileNonExceedence = CastorUtils.parseFloat(sameAttributeValuePercentileNonExceedenceComplexType.getValue(), 0, "defaultValue", ConfigFile.NONE);
            attributeId = sameAttributeValuePercentileNonExceedenceComplexType.getAttributeId();
        } else if ((Object) functionComplexType instanceof StatisticsEnsembleQuartileComplexType) {
            StatisticsEnsembleQuartileComplexType ensembleQuartileComplexType = (StatisticsEnsembleQuartileComplexType) (Object) functionComplexType;
            // The quartile number is already an int in the configuration object, so unlike the
            // percentiles it needs no parsing.
            quartile = ensembleQuartileComplexType.getValue();
            includeMissingValues = !ensembleQuartileComplexType.getIgnoreMissing();
        } else if ((Object) functionComplexType instanceof StatisticsChildLocationsQuartileComplexType) {
            StatisticsChildLocationsQuartileComplexType childLocationsQuartileComplexType = (StatisticsChildLocationsQuartileComplexType) (Object) functionComplexType;
            quartile = childLocationsQuartileComplexType.getValue();
            includeMissingValues = !childLocationsQuartileComplexType.getIgnoreMissing();
        } else if ((Object) functionComplexType instanceof StatisticsRelatedLocationsQuartileComplexType) {
            StatisticsRelatedLocationsQuartileComplexType relatedLocationsQuartileComplexType = (StatisticsRelatedLocationsQuartileComplexType) (Object) functionComplexType;
            quartile = relatedLocationsQuartileComplexType.getValue();
            locationRelationId = relatedLocationsQuartileComplexType.getLocationRelationId();
            includeMissingValues = !relatedLocationsQuartileComplexType.getIgnoreMissing();
        } else if ((Object) functionComplexType instanceof StatisticsSameAttributeValueQuartileComplexType) {
            StatisticsSameAttributeValueQuartileComplexType sameAttributeValueQuartileComplexType = (StatisticsSameAttributeValueQuartileComplexType) (Object) functionComplexType;
            quartile = sameAttributeValueQuartileComplexType.getValue();
            attributeId = sameAttributeValueQuartileComplexType.getAttributeId();
        } else if ((Object) functionComplexType instanceof StatisticsEnsembleCountComplexType) {
            StatisticsEnsembleCountComplexType ensembleCountComplexType = (StatisticsEnsembleCountComplexType) (Object) functionComplexType;
            includeMissingValues = ensembleCountComplexType.getIncludeMissingValues();
        } else if ((Object) functionComplexType instanceof StatisticsChildLocationsCountComplexType) {
            StatisticsChildLocationsCountComplexType childLocationsCountComplexType = (StatisticsChildLocationsCountComplexType) (Object) functionComplexType;
            includeMissingValues = childLocationsCountComplexType.getIncludeMissingValues();
        } else if ((Object) functionComplexType instanceof StatisticsRelatedLocationsCountComplexType) {
            StatisticsRelatedLocationsCountComplexType relatedLocationsCountComplexType = (StatisticsRelatedLocationsCountComplexType) (Object) functionComplexType;
            includeMissingValues = relatedLocationsCountComplexType.getIncludeMissingValues();
            locationRelationId = relatedLocationsCountComplexType.getLocationRelationId();
        } else if ((Object) functionComplexType instanceof StatisticsSameAttributeValueCountComplexType) {
            StatisticsSameAttributeValueCountComplexType sameAttributeValueCountComplexType = (StatisticsSameAttributeValueCountComplexType) (Object) functionComplexType;
            attributeId = sameAttributeValueCountComplexType.getAttributeId();
        } else if ((Object) functionComplexType instanceof StatisticsEnsembleComplexType) {
            StatisticsEnsembleComplexType statisticsCountComplexType = (StatisticsEnsembleComplexType) (Object) functionComplexType;
            includeMissingValues = !statisticsCountComplexType.getIgnoreMissing();
        } else if ((Object) functionComplexType instanceof StatisticsChildLocationsComplexType) {
            StatisticsChildLocationsComplexType statisticsCountComplexType = (StatisticsChildLocationsComplexType) (Object) functionComplexType;
            includeMissingValues = !statisticsCountComplexType.getIgnoreMissing();
        } else if ((Object) functionComplexType instanceof StatisticsRelatedLocationsComplexType) {
            StatisticsRelatedLocationsComplexType statisticsCountComplexType = (StatisticsRelatedLocationsComplexType) (Object) functionComplexType;
            includeMissingValues = !statisticsCountComplexType.getIgnoreMissing();
            locationRelationId = statisticsCountComplexType.getLocationRelationId();
            // Validation rules are created only when a group is present, so validationRules
            // otherwise stays null. They capture whatever taskRunDescriptor is set at this moment,
            // which is why the descriptor has to be set before this method is called.
            if (statisticsCountComplexType.getValidationRulesGroup() != null) {
                validationRules = TransformationModuleCastorUtils.createValidationRulesFromCastor(statisticsCountComplexType.getValidationRulesGroup(), taskRunDescriptor);
            }
        } else if ((Object) functionComplexType instanceof StatisticsSameAttributeValueComplexType) {
            // In the same-attribute-value general case only attributeId is set, so
            // includeMissingValues keeps its previous value.
            StatisticsSameAttributeValueComplexType statisticsCountComplexType = (StatisticsSameAttributeValueComplexType) (Object) functionComplexType;
            attributeId = statisticsCountComplexType.getAttributeId();
        }
    }

    @Override
    public String getLocationRelationId() {
        // Returns null unless a related-locations configuration type set the id.
        return locationRelationId;
    }

    @Override
    public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor) {
        // Replaces the descriptor used by later validation rule construction. Rules that were
        // already built keep the descriptor they were created with.
        this.taskRunDescriptor = taskRunDescriptor;
    }
}
