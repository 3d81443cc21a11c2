/*
 * Configures bilinear interpolation from a regular grid to target locations. setRegionConfig must
 * run before setFunctionComplexType whenever overruling X or Y coordinate attributes are
 * configured, because their ids are resolved against that region config. setFunctionComplexType
 * also reads the optional output geometry, and createIndexMap then builds the bilinear weights
 * between source and target. Input and output are loaded as location sets, and neither side needs
 * polygons.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InterpolationSpatialBilinearComplexType;
import nl.ixvodex.fews.castor.OutputGeometryComplexType;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionConfigConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.OverrulingCoordinateAttributeDefsProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.OutputType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.provider.OutputGeometryProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.coverage.BilinearIndexMapFactory;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GeometryType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InterpolationBilinearRectangularGridFunction implements InterpolationSpatialFunction, FunctionComplexTypeConsumer, OutputGeometryProvider, RegionConfigConsumer, OverrulingCoordinateAttributeDefsProvider
{
	private static final Logger log = LogManager.getLogger();

	/**
	 * Stays null unless the config has an output geometry; getGeometry returns it as is.
	 */
	private Geometry geometry = null;

	private RegionConfig regionConfig;
	/**
	 * Default NONE, which is also the fallback when a configured id cannot be resolved.
	 */
	private AttributeDef overrulingXAttribute = AttributeDef.NONE;
	private AttributeDef overrulingYAttribute = AttributeDef.NONE;

	@Override
	public IndexMap createIndexMap(Geometry sourceGeometry, Geometry targetGeometry) throws Exception
	{
		// Any source geometry type other than REGULAR_GRID is rejected with a plain Exception
		// before the factory is called; the target geometry type is not checked here.
		if (sourceGeometry.getType() != GeometryType.REGULAR_GRID)
			throw new Exception("InterpolationBilinearRectangularGridFunction only accepts a regular grid as input");
		return BilinearIndexMapFactory.create(sourceGeometry, targetGeometry);
	}

	@Override
	public Geometry getGeometry()
	{
		return geometry;
	}

	@Override
	public void setFunctionComplexType(FunctionBaseComplexType functionBaseComplexType) throws Exception
	{
		// The cast throws ClassCastException if another function config type is passed.
		InterpolationSpatialBilinearComplexType specificFunctionComplexType = (InterpolationSpatialBilinearComplexType) functionBaseComplexType;

		if (specificFunctionComplexType.getOverrulingXAttribute() != null)
		{
			overrulingXAttribute = regionConfig.getAttributeDefs().get(specificFunctionComplexType.getOverrulingXAttribute());
			// An unknown attribute id does not stop configuration: the value falls back to NONE
			// and an error is logged, so later code sees no overruling attribute.
			if (overrulingXAttribute == null || overrulingXAttribute == AttributeDef.NONE)
			{
				overrulingXAttribute = AttributeDef.NONE;
				log.error("Config.Error: Unable to obtain overrulingXAttribute, please configure an existing attribute.");
			}
		}
		if (specificFunctionComplexType.getOverrulingYAttribute() != null)
		{
			// Same resolution and fallback as for the X attribute, done independently, so one axis
			// can resolve while the other stays NONE.
			overrulingYAttribute = regionConfig.getAttributeDefs().get(specificFunctionComplexType.getOverrulingYAttribute());
			if (overrulingYAttribute == null || overrulingYAttribute == AttributeDef.NONE)
			{
				overrulingYAttribute = AttributeDef.NONE;
				log.error("Config.Error: Unable to obtain overrulingXAttribute, please configure an existing attribute.");
			}
		}

		final OutputGeometryComplexType outputGeometryComplexType = specificFunctionComplexType.getOutputGeometry();
		// Without an output geometry the method returns early and geometry stays null.
		if (outputGeometryComplexType == null)
			return;
		geometry = TransformationModuleUtils.createOutputGeometry(outputGeometryComplexType);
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
		return false;
	}

	@Override
	public void setRegionConfig(RegionConfig regionConfig)
	{
		this.regionConfig = regionConfig;
	}

	@Override
	public AttributeDef getOverrulingXAttributeDef()
	{
		return overrulingXAttribute;
	}

	@Override
	public AttributeDef getOverrulingYAttributeDef()
	{
		return overrulingYAttribute;
	}
}
