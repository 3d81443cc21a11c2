/*
 * Supplies a spatial sum interpolation that aggregates source values over destination polygons,
 * takes its minimum and maximum output bounds from the configuration, and can provide validation
 * rules. The validation rules are built once, inside setFunctionComplexType, from whatever task
 * run descriptor is stored at that moment. So setTaskRunDescriptor has to be called first if its
 * descriptor is to reach the rules. Input and output are both location sets, and only the output
 * geometry must carry polygons.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InterpolationSpatialSumComplexType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.castor.TransformationModuleCastorUtils;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.OutputType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.TruncateOutputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.provider.ValidationRulesProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.validationrule.ValidationRules;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.coverage.AreaIndexMapFactory;
import nl.ixvodex.util.coverage.Geometry;

public class InterpolationSpatialSumFunction implements InterpolationSpatialFunction, FunctionComplexTypeConsumer, TruncateOutputFunction,
        ValidationRulesProvider, TaskRunDescriptorConsumer {

    private InterpolationSpatialSumComplexType sumComplexType = null;
    private ValidationRules validationRules = null;

    /**
     * Stays NONE unless setTaskRunDescriptor is called before setFunctionComplexType; setting it
     * afterwards does not rebuild the validation rules.
     */
    private TaskRunDescriptor taskRunDescriptor = TaskRunDescriptor.NONE;

    public ValidationRules provideValidationRules() {
        return validationRules;
    }

    public IndexMap createIndexMap(Geometry srcGeometry, Geometry dstGeometry) {
        // Builds an area overlap map of type SUM between the two geometries and returns its
        // getSkipNaN variant, so no state of this object is involved.
        return AreaIndexMapFactory.create(srcGeometry, dstGeometry, AreaIndexMapFactory.Type.SUM).getSkipNaN();
    }

    public void setFunctionComplexType(FunctionBaseComplexType functionBaseComplexType) throws Exception {
        // Any other configuration type fails here with a ClassCastException.
        this.sumComplexType = (InterpolationSpatialSumComplexType) functionBaseComplexType;
        // Without a rules group, validationRules keeps its earlier value, which is null on the
        // first call.
        if(sumComplexType.getValidationRulesGroup() != null) {
            validationRules = TransformationModuleCastorUtils.createValidationRulesFromCastor(
                    sumComplexType.getValidationRulesGroup(), taskRunDescriptor);
        }
    }

    public float getMaxValue() {
        // Both bounds read sumComplexType, so calling either getter before setFunctionComplexType
        // throws a NullPointerException.
        return sumComplexType.getMaximumValue();
    }

    public float getMinValue() {
        return sumComplexType.getMinimumValue();
    }

    public InputDataLoadingType.Type getInputDataLoadingType() {
        return InputDataLoadingType.Type.LOCATION_SET;
    }

    public OutputType.Type getOutputType() {
        return OutputType.Type.LOCATION_SET;
    }

    public boolean isPolygonsRequiredForInputGeometry() {
        return false;
    }

    public boolean isPolygonsRequiredForOutputGeometry() {
        return true;
    }

    public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor) {
        this.taskRunDescriptor = taskRunDescriptor;
    }
}
