/*
 * Averages source values over each target area, with optional min/max truncation and validation
 * rules. Configuration arrives through setFunctionComplexType. The task run descriptor must be set
 * before that call for the validation rules to be built with it; otherwise TaskRunDescriptor.NONE
 * is passed. Target geometry must consist of polygons, and source values are loaded as location
 * sets.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InterpolationSpatialAverageComplexType;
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

public class InterpolationSpatialAverageFunction implements InterpolationSpatialFunction, FunctionComplexTypeConsumer, TruncateOutputFunction, ValidationRulesProvider, TaskRunDescriptorConsumer
{
	InterpolationSpatialAverageComplexType interpolationSpatialAverageComplexType = null;
	/**
	 * Stays null when the config has no validation rules group.
	 */
	private ValidationRules validationRules;
	private TaskRunDescriptor taskRunDescriptor = TaskRunDescriptor.NONE;

	@Override
	public ValidationRules provideValidationRules()
	{
		return validationRules;
	}

	@Override
	public IndexMap createIndexMap(Geometry sourceGeometry, Geometry targetGeometry)
	{
		// Each target area gets the average of the source items that the AVERAGE area map assigns
		// to it; the getSkipNaN form of that map is returned.
		return AreaIndexMapFactory.create(sourceGeometry, targetGeometry, AreaIndexMapFactory.Type.AVERAGE).getSkipNaN();
	}

	@Override
	public void setFunctionComplexType(FunctionBaseComplexType functionBaseComplexType) throws Exception
	{
		interpolationSpatialAverageComplexType = (InterpolationSpatialAverageComplexType)functionBaseComplexType;
		if (interpolationSpatialAverageComplexType.getValidationRulesGroup() != null)
		{
			this.validationRules = TransformationModuleCastorUtils.createValidationRulesFromCastor(interpolationSpatialAverageComplexType.getValidationRulesGroup(), taskRunDescriptor);
		}
	}

	@Override
	public float getMaxValue()
	{
		// Reads the stored config, so this and getMinValue need setFunctionComplexType to have run
		// first.
		return interpolationSpatialAverageComplexType.getMaximumValue();
	}

	@Override
	public float getMinValue()
	{
		return interpolationSpatialAverageComplexType.getMinimumValue();
	}

	@Override
	public InputDataLoadingType.Type getInputDataLoadingType()
	{
		return InputDataLoadingType.Type.LOCATION_SET;
	}

	@Override
	public OutputType.Type getOutputType()
	{
		return OutputType.Type.LOCATION_SET;
	}

	@Override
	public boolean isPolygonsRequiredForInputGeometry()
	{
		return false;
	}

	@Override
	public boolean isPolygonsRequiredForOutputGeometry()
	{
		return true;
	}

	@Override
	public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor)
	{
		this.taskRunDescriptor = taskRunDescriptor;
	}
}
