/*
 * Configures and supplies a spatial interpolation that maps values from an input location set onto
 * an output location set whose geometry must carry polygons. Each output is reduced to a maximum
 * through an index map built by AreaIndexMapFactory. The task run descriptor and the validation
 * rules are shared state, and setTaskRunDescriptor must be called before setFunctionComplexType.
 * The descriptor held at that moment is the one passed when the rules are built, and
 * TaskRunDescriptor.NONE is used otherwise.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InterpolationSpatialMaximumComplexType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.castor.TransformationModuleCastorUtils;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.OutputType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.provider.ValidationRulesProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.validationrule.ValidationRules;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.coverage.AreaIndexMapFactory;
import nl.ixvodex.util.coverage.Geometry;

public class InterpolationSpatialMaximumFunction
	implements InterpolationSpatialFunction, ValidationRulesProvider, FunctionComplexTypeConsumer, TaskRunDescriptorConsumer
{
	/**
	 * Stays null when the configuration has no validation rules group, and provideValidationRules
	 * then returns that null.
	 */
	private ValidationRules validationRules;
	private TaskRunDescriptor taskRunDescriptor = TaskRunDescriptor.NONE;

	public void setFunctionComplexType( final FunctionBaseComplexType type ) throws Exception
	{
		// The cast throws ClassCastException if the configuration is any other complex type.
		InterpolationSpatialMaximumComplexType complexType = ( InterpolationSpatialMaximumComplexType ) type;
		if ( complexType.getValidationRulesGroup() != null )
		{
			validationRules = TransformationModuleCastorUtils.createValidationRulesFromCastor( complexType.getValidationRulesGroup(), taskRunDescriptor );
		}
	}

	public ValidationRules provideValidationRules()
	{
		return validationRules;
	}

	public IndexMap createIndexMap( final Geometry inputGeometry, final Geometry outputGeometry )
	{
		// Builds the factory's SUM map from input to output geometry and chains getSkipNaN and
		// then getCopyMax on it; unlike the minimum variant, no second getSkipNaN follows the
		// copy.
		return AreaIndexMapFactory.create( inputGeometry, outputGeometry, AreaIndexMapFactory.Type.SUM ).getSkipNaN().getCopyMax();
	}

	public InputDataLoadingType.Type getInputDataLoadingType()
	{
		return InputDataLoadingType.Type.LOCATION_SET;
	}

	public OutputType.Type getOutputType()
	{
		return OutputType.Type.LOCATION_SET;
	}

	public boolean isPolygonsRequiredForInputGeometry()
	{
		return false;
	}

	public boolean isPolygonsRequiredForOutputGeometry()
	{
		return true;
	}

	public void setTaskRunDescriptor( final TaskRunDescriptor taskRunDescriptor )
	{
		this.taskRunDescriptor = taskRunDescriptor;
	}

}
