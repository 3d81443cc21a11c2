/*
 * Assigns each target item to one source polygon that covers it, choosing a single polygon per
 * target from a SUM area map built with target and source swapped.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial;

import java.util.Arrays;

import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.OutputType;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.coverage.AreaIndexMapFactory;
import nl.ixvodex.util.coverage.Geometry;

public class InterpolationSpatialContainingPolygonFunction implements InterpolationSpatialFunction
{

	@Override
	public IndexMap createIndexMap(Geometry sourceGeometry, Geometry targetGeometry)
	{
		// Because the map runs from target to source, getSrcIndex yields a target index and
		// getDstIndex a source polygon index; mapping, indexed by target, starts at -1 for targets
		// in no polygon.
		IndexMap indexMap = AreaIndexMapFactory.create(targetGeometry, sourceGeometry, AreaIndexMapFactory.Type.SUM);
		int[] mapping = new int[targetGeometry.size()];
		int[] lowestWeightIndex = new int[targetGeometry.size()];
		Arrays.fill(mapping, -1);
		for (int i = 0, size = indexMap.size(); i < size; i++)
		{
			int srcIndex = indexMap.getSrcIndex(i);
			int dstIndex = indexMap.getDstIndex(i);
			// An entry replaces the current choice unless its weight is strictly smaller, so the
			// largest weight wins and ties go to the later entry. Example: target 5 with weights
			// 0.3 for polygon 2 and then 0.7 for polygon 4 maps to 4.
			if (mapping[srcIndex] == -1 || ! (indexMap.getWeight(i) < indexMap.getWeight(lowestWeightIndex[srcIndex])))
			{
				mapping[srcIndex] = dstIndex;
				lowestWeightIndex[srcIndex] = i;
			}
		}
		return new IndexMap(mapping);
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
		return true;
	}

	@Override
	public boolean isPolygonsRequiredForOutputGeometry()
	{
		return false;
	}
}
