/*
 * Configures and supplies a spatial interpolation from an input location set onto an output
 * location set with polygons. Each output is reduced through an index map built by
 * AreaIndexMapFactory and taken through getCopyMin. It holds the same shared state as the maximum
 * variant. The task run descriptor set by setTaskRunDescriptor is read only when
 * setFunctionComplexType builds the validation rules, so the descriptor must be set first or
 * TaskRunDescriptor.NONE is used.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InterpolationSpatialMinimumComplexType;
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

public class InterpolationSpatialMinimumFunction
	implements InterpolationSpatialFunction, ValidationRulesProvider, FunctionComplexTypeConsumer, TaskRunDescriptorConsumer
{
	/**
	 * Remains null if the configuration carries no validation rules group, and callers of
	 * provideValidationRules get that null.
	 */
	private ValidationRules validationRules = null;
	private TaskRunDescriptor taskRunDescriptor = TaskRunDescriptor.NONE;

	public void setFunctionComplexType( final FunctionBaseComplexType type ) throws Exception
	{
		// Any other complex type fails here with a ClassCastException before any field is changed.
		InterpolationSpatialMinimumComplexType complexType = ( InterpolationSpatialMinimumComplexType ) type;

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
		// The SUM map is passed through getSkipNaN, then getCopyMin, then getSkipNaN again on the
		// derived map.
		return AreaIndexMapFactory.create( inputGeometry, outputGeometry, AreaIndexMapFactory.Type.SUM ).getSkipNaN().getCopyMin().getSkipNaN();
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

	/**
	 * Only the output geometry has to provide polygons; input locations are used without them.
	 */
	public boolean isPolygonsRequiredForOutputGeometry()
	{
		return true;
	}

	public void setTaskRunDescriptor( final TaskRunDescriptor taskRunDescriptor )
	{
		this.taskRunDescriptor = taskRunDescriptor;
	}
}
