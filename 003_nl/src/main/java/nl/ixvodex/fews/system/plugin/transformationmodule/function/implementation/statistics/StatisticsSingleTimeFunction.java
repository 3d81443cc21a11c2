/*
 * Computes one statistic for a single time step over the values of several input variables. How
 * the inputs are gathered comes from the loading type, and the configuration arrives through
 * separate setters before calculate runs. The group object's name picks the loading type, the
 * function object's name picks the StatisticsType, and the typed config object supplies the
 * percentile or quartile, the missing-value policy, a location relation id or attribute id, and
 * optional validation rules. calculate drops NaN inputs unless missing values are to be included,
 * then passes the remaining values to StatisticsCalculator and writes the result into
 * outputVariable.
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

public class StatisticsSingleTimeFunction implements Calculation,
                                                     CastorGroupObjectConsumer,
                                                     InputDataLoadingType,
                                                     CastorFunctionObjectConsumer,
                                                     FunctionComplexTypeConsumer<FunctionBaseComplexType>,
                                                     LocationRelationIdProvider,
                                                     ValidationRulesProvider,
                                                     TaskRunDescriptorConsumer,
                                                     MatchingAttributeProvider {

	/**
	 * One entry per input member or location for the current time step; calculate reads only each
	 * entry's value.
	 */
	@Input
    Variable[] inputVariable = null;
    @Output
    Variable outputVariable = null;

    /**
     * Set by setCastorGroupObject; stays null, and is returned as null, if that setter is never
     * called.
     */
    private Type            inputHandlingType = null;
    /**
     * Only the StatisticsRelatedLocationsComplexType branch with a validation rules group assigns
     * this, so every other configuration leaves it null.
     */
    private ValidationRules validationRules = null;
    /**
     * Read when validation rules are built in setFunctionComplexType, so setTaskRunDescriptor must
     * be called before that setter or NONE is used.
     */
    private TaskRunDescriptor taskRunDescriptor = TaskRunDescriptor.NONE;
    /**
     * Filled only by the same-attribute-value config types and exposed through getAttributeId.
     */
    private String attributeId = null;

    @Override
    public ValidationRules provideValidationRules() {
        return validationRules;
    }

    /**
     * Must be set through setCastorFunctionObject before calculate, because switching on a null
     * enum throws a NullPointerException.
     */
    private StatisticsType statisticsType = null;

    /**
     * NaN until a percentile config type parses a value; only the matching percentile case of
     * calculate reads it.
     */
    private float   percentileExceedence = Float.NaN;
    private float   percentileNonExceedence = Float.NaN;
    /**
     * -1 marks an unconfigured quartile; only the QUARTILE case reads it.
     */
    private int     quartile = -1;
    /**
     * Defaults to false, so any config type that does not set it causes NaN inputs to be dropped
     * before the statistic is computed.
     */
    private boolean includeMissingValues = false;
    /**
     * Filled by the related-locations config types and exposed through getLocationRelationId.
     */
    private String  locationRelationId = null;

    public String getAttributeId() {
        return attributeId;
    }


    /**
     * Example: inputs [1, NaN, 3] with includeMissingValues false yield filtered [1, 3]; with it
     * true, filtered is [1, NaN, 3].
     */
    public void calculate() throws Exception {
        // Sized for every input so kept values can be packed to the front; i counts how many were
        // kept.
        double[] values = new double[inputVariable.length];
        int i = 0;
        for (Variable variable : inputVariable) {
            if (includeMissingValues || !Float.isNaN(variable.value)) {
                values[i] = variable.value;
                i++;
            }
        }
        // Trims the unused tail so the calculator sees only the kept values, never the leftover
        // zeros.
        double[] filtered = Clasz.doubles.copyOfArrayRange(values, 0, i);
        switch (statisticsType) {
            case PERCENTILE_EXCEEDENCE:
                outputVariable.value = (float) StatisticsCalculator.calculatePercentileExceedence(filtered,
                                                                                                  percentileExceedence);
                break;
            case PERCENTILE_NON_EXCEEDENCE:
                outputVariable.value = (float) StatisticsCalculator.calculatePercentileNonExceedence(filtered,
                                                                                                     percentileNonExceedence);
                break;
            case QUARTILE:
                outputVariable.value = (float) StatisticsCalculator.calculateQuartile(filtered, quartile);
                break;
            // COUNT is the only case that also sets the output flag, marking the count as reliable
            // even when inputs were missing; the other cases leave the flag as it was.
            case COUNT:
                outputVariable.value = (float) StatisticsCalculator.calculateStatistic(filtered, statisticsType);
                outputVariable.flag = Flag.ORIGINAL_RELIABLE;
                break;
            // Every other statistic needs no extra parameter, so the type alone tells
            // calculateStatistic what to compute.
            default:
                outputVariable.value = (float) StatisticsCalculator.calculateStatistic(filtered, statisticsType);
                break;
        }

    }

    public InputDataLoadingType.Type getInputDataLoadingType() {
        return inputHandlingType;
    }

    /**
     * Maps the group object's name to how input data is loaded; any name not listed falls back to
     * LOCATION.
     */
    public void setCastorGroupObject(CastorObject object) {
        switch (object.getObjectName()) {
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

    /**
     * The function object's name is turned into the statistic that calculate branches on.
     */
    public void setCastorFunctionObject(CastorObject object) throws Exception {
        this.statisticsType = TransformationModuleUtils.determineStatisticsType(object.getObjectName());

    }

    /**
     * Only the first matching instanceof branch runs, so a type that would match several checks
     * takes the earliest one. Each branch copies just the fields its config type carries; fields
     * it does not touch keep their defaults or earlier values.
     */
    public void setFunctionComplexType(FunctionBaseComplexType type) throws Exception {
        if (type instanceof StatisticsEnsemblePercentileExceedenceComplexType) {
            StatisticsEnsemblePercentileExceedenceComplexType castType =
                    (StatisticsEnsemblePercentileExceedenceComplexType) type;
            // ignoreMissing is inverted because includeMissingValues keeps NaNs when true.
            this.percentileExceedence = CastorUtils.parseFloat(castType.getValue(), 0.0f, "defaultValue", ConfigFile.NONE);
            includeMissingValues = !castType.getIgnoreMissing();
        } else if (type instanceof StatisticsChildLocationsPercentileExceedenceComplexType) {
            // The child-locations percentile types set no missing-value policy, so NaN inputs stay
            // excluded.
            this.percentileExceedence = CastorUtils.parseFloat((((StatisticsChildLocationsPercentileExceedenceComplexType) type).getValue()), 0.0f, "defaultValue", ConfigFile.NONE);
        } else if (type instanceof StatisticsRelatedLocationsPercentileExceedenceComplexType) {
            StatisticsRelatedLocationsPercentileExceedenceComplexType castType =
                    (StatisticsRelatedLocationsPercentileExceedenceComplexType) type;
            this.percentileExceedence = CastorUtils.parseFloat(castType.getValue(), 0.0f, "defaultValue", ConfigFile.NONE);
            this.locationRelationId = castType.getLocationRelationId();
        } else if (type instanceof StatisticsSameAttributeValuePercentileExceedenceComplexType) {
            StatisticsSameAttributeValuePercentileExceedenceComplexType castType =
                    (StatisticsSameAttributeValuePercentileExceedenceComplexType) type;
            this.percentileExceedence = CastorUtils.parseFloat(castType.getValue(), 0.0f, "defaultValue", ConfigFile.NONE);
            this.attributeId = castType.getAttributeId();
        } else if (type instanceof StatisticsEnsemblePercentileNonExceedenceComplexType) {
            StatisticsEnsemblePercentileNonExceedenceComplexType castType =
                    (StatisticsEnsemblePercentileNonExceedenceComplexType) type;
            this.percentileNonExceedence = CastorUtils.parseFloat(castType.getValue(), 0.0f, "defaultValue", ConfigFile.NONE);
            includeMissingValues = !castType.getIgnoreMissing();
        } else if (type instanceof StatisticsChildLocationsPercentileNonExceedenceComplexType) {
            this.percentileNonExceedence = CastorUtils.parseFloat((((StatisticsChildLocationsPercentileNonExceedenceComplexType) type).getValue()), 0.0f, "defaultValue", ConfigFile.NONE);
        } else if (type instanceof StatisticsRelatedLocationsPercentileNonExceedenceComplexType) {
            StatisticsRelatedLocationsPercentileNonExceedenceComplexType castType =
                    (StatisticsRelatedLocationsPercentileNonExceedenceComplexType) type;
            this.percentileNonExceedence = CastorUtils.parseFloat(castType.getValue(), 0.0f, "defaultValue", ConfigFile.NONE);
            this.locationRelationId = castType.getLocationRelationId();
        } else if (type instanceof StatisticsSameAttributeValuePercentileNonExceedenceComplexType) {
            StatisticsSameAttributeValuePercentileNonExceedenceComplexType castType =
                    (StatisticsSameAttributeValuePercentileNonExceedenceComplexType) type;
            this.percentileNonExceedence = CastorUtils.parseFloat(castType.getValue(), 0.0f, "defaultValue", ConfigFile.NONE);
            this.attributeId = castType.getAttributeId();
        } else if (type instanceof StatisticsEnsembleQuartileComplexType) {
            StatisticsEnsembleQuartileComplexType castType = (StatisticsEnsembleQuartileComplexType) type;
            // The quartile is taken as an int straight from config; no range check is done here.
            this.quartile = castType.getValue();
            includeMissingValues = !castType.getIgnoreMissing();
        } else if (type instanceof StatisticsChildLocationsQuartileComplexType) {
            StatisticsChildLocationsQuartileComplexType castType = (StatisticsChildLocationsQuartileComplexType) type;
            this.quartile = castType.getValue();
            includeMissingValues = !castType.getIgnoreMissing();
        } else if (type instanceof StatisticsRelatedLocationsQuartileComplexType) {
            StatisticsRelatedLocationsQuartileComplexType castType = (StatisticsRelatedLocationsQuartileComplexType) type;
            this.quartile = castType.getValue();
            this.locationRelationId = castType.getLocationRelationId();
            includeMissingValues = !castType.getIgnoreMissing();
        } else if (type instanceof StatisticsSameAttributeValueQuartileComplexType) {
            StatisticsSameAttributeValueQuartileComplexType castType =
                    (StatisticsSameAttributeValueQuartileComplexType) type;
            // The same-attribute-value quartile branch sets no missing-value policy, so NaN inputs
            // are dropped.
            this.quartile = castType.getValue();
            this.attributeId = castType.getAttributeId();
        } else if (type instanceof StatisticsEnsembleCountComplexType) {
            // Count types read includeMissingValues directly rather than inverting an
            // ignoreMissing flag.
            includeMissingValues = ((StatisticsEnsembleCountComplexType) type).getIncludeMissingValues();
        } else if (type instanceof StatisticsChildLocationsCountComplexType) {
            includeMissingValues = ((StatisticsChildLocationsCountComplexType) type).getIncludeMissingValues();
        } else if (type instanceof StatisticsRelatedLocationsCountComplexType) {
            StatisticsRelatedLocationsCountComplexType castType = (StatisticsRelatedLocationsCountComplexType) type;
            includeMissingValues = castType.getIncludeMissingValues();
            this.locationRelationId = castType.getLocationRelationId();
        } else if (type instanceof StatisticsSameAttributeValueCountComplexType) {
            // The same-attribute-value count sets only the attribute id; includeMissingValues
            // stays at whatever it was, false by default.
            attributeId = ((StatisticsSameAttributeValueCountComplexType) type).getAttributeId();
        } else if (type instanceof StatisticsEnsembleComplexType) {
            includeMissingValues = !((StatisticsEnsembleComplexType) type).getIgnoreMissing();
        } else if (type instanceof StatisticsChildLocationsComplexType) {
            includeMissingValues = !((StatisticsChildLocationsComplexType) type).getIgnoreMissing();
        } else if (type instanceof StatisticsRelatedLocationsComplexType) {
            StatisticsRelatedLocationsComplexType castType = (StatisticsRelatedLocationsComplexType) type;
            includeMissingValues = !castType.getIgnoreMissing();
            this.locationRelationId = castType.getLocationRelationId();
            // Rules are built only when a group is configured, using the task run descriptor that
            // is already set.
            if (castType.getValidationRulesGroup() != null) {
                this.validationRules = TransformationModuleCastorUtils.createValidationRulesFromCastor(castType.getValidationRulesGroup(),
                                                                                                       taskRunDescriptor);
            }
        } else if (type instanceof StatisticsSameAttributeValueComplexType) {
            attributeId = ((StatisticsSameAttributeValueComplexType) type).getAttributeId();
        }

    }

    public String getLocationRelationId() {
        return locationRelationId;
    }

    /**
     * Must come before setFunctionComplexType to affect the validation rules created there.
     */
    @Override
    public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor) {
        this.taskRunDescriptor = taskRunDescriptor;
    }
}
