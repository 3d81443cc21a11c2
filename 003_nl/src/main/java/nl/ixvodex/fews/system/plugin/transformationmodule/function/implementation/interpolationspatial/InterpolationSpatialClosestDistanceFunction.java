/*
 * Maps each target item to the nearest source item, optionally limited to a search radius, with
 * min/max truncation and overruling coordinate attributes. Calls must come in order:
 * setRegionConfig, then setFunctionComplexType, which stores the config and resolves the attribute
 * ids, then init, which parses the radius and distance geo datum from that stored config.
 * createIndexMap uses the values init produced. Without a configured datum, distances use the
 * source geometry's datum.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial;

import nl.ixvodex.fews.castor.InterpolationSpatialClosestDistanceComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionConfigConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.OverrulingCoordinateAttributeDefsProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.OutputType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.TruncateOutputFunction;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.coverage.ClosestDistanceIndexMapFactory;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoDatum;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InterpolationSpatialClosestDistanceFunction implements InterpolationSpatialFunction, FunctionComplexTypeConsumer<InterpolationSpatialClosestDistanceComplexType>, TruncateOutputFunction, Initializable, OverrulingCoordinateAttributeDefsProvider, RegionConfigConsumer
{
	private static final Logger log = LogManager.getLogger();

	private InterpolationSpatialClosestDistanceComplexType interpolationSpatialClosestDistanceComplexType = null;
	/**
	 * Positive infinity means no radius limit, and it stays so until init parses the config.
	 */
	private double searchRadiusMeters = Double.POSITIVE_INFINITY;
	private GeoDatum distanceGeoDatum = null;
	/**
	 * Keeps the speed warning to at most one per instance.
	 */
	private boolean warningLogged = false;

	private RegionConfig regionConfig = null;
	private AttributeDef overrulingXAttribute = AttributeDef.NONE;
	private AttributeDef overrulingYAttribute = AttributeDef.NONE;

	@Override
	public IndexMap createIndexMap(Geometry sourceGeometry, Geometry targetGeometry)
	{
		// An explicitly configured distance datum takes precedence over the source datum.
		GeoDatum geoDatum = this.distanceGeoDatum == null ? sourceGeometry.getGeoDatum() : this.distanceGeoDatum;
		// The warning needs all of these: not yet logged, no configured datum, a datum not in
		// meters, and more than 1000 items on either side. Example: a lat/long source of 1500
		// points with 10 targets logs once and a second call logs nothing, while 800 sources with
		// 900 targets never log.
		if (!warningLogged && this.distanceGeoDatum == null && !geoDatum.isUsingMeters())
		{
			if (sourceGeometry.size() > 1000 || targetGeometry.size() > 1000)
			{
				log.warn("Config.Warn: Closest distance speed optimizations DISABLED. Please configure a distance geo datum that uses meters applicable for the area (eg. UTM) for irregular lat/long grids/points in the closestDistance transformation config.");
				warningLogged = true;
			}
		}
		return ClosestDistanceIndexMapFactory.create(sourceGeometry, targetGeometry, searchRadiusMeters, geoDatum).getSkipNaN();
	}

	@Override
	public void init() throws Exception
	{
		// Infinity is passed as the default to the search radius parse.
		this.searchRadiusMeters = CastorUtils.parseDouble(interpolationSpatialClosestDistanceComplexType.getSearchRadius(), Double.POSITIVE_INFINITY, "searchRadius", ConfigFile.NONE);
		String distanceGeoDatumId = interpolationSpatialClosestDistanceComplexType.getDistanceGeoDatum();
		// No datum id leaves distanceGeoDatum null; an unknown id throws IllegalArgumentException.
		if (distanceGeoDatumId == null)
			return;
		this.distanceGeoDatum = GeoDatum.get(distanceGeoDatumId);
		if (this.distanceGeoDatum == null)
			throw new IllegalArgumentException("Unknown distance geo datum.");
	}

	@Override
	public void setFunctionComplexType(InterpolationSpatialClosestDistanceComplexType functionComplexTypeProvider) throws Exception
	{
		interpolationSpatialClosestDistanceComplexType = functionComplexTypeProvider;
		// An unresolved id logs an error and leaves NONE instead of failing configuration;
		// regionConfig must already be set when an id is configured.
		if (interpolationSpatialClosestDistanceComplexType.getOverrulingXAttribute() != null)
		{
			overrulingXAttribute = regionConfig.getAttributeDefs().get(interpolationSpatialClosestDistanceComplexType.getOverrulingXAttribute());
			if (overrulingXAttribute == null || overrulingXAttribute == AttributeDef.NONE)
			{
				overrulingXAttribute = AttributeDef.NONE;
				log.error("Unable to obtain overrulingXAttribute, please configure an existing attribute.");
			}
		}
		if (interpolationSpatialClosestDistanceComplexType.getOverrulingYAttribute() != null)
		{
			overrulingYAttribute = regionConfig.getAttributeDefs().get(interpolationSpatialClosestDistanceComplexType.getOverrulingYAttribute());
			if (overrulingYAttribute == null || overrulingYAttribute == AttributeDef.NONE)
			{
				overrulingYAttribute = AttributeDef.NONE;
				log.error("Unable to obtain overrulingXAttribute, please configure an existing attribute.");
			}
		}
	}

	@Override
	public float getMaxValue()
	{
		// Both bounds come from the stored config, so setFunctionComplexType must have run first.
		return interpolationSpatialClosestDistanceComplexType.getMaximumValue();
	}

	@Override
	public float getMinValue()
	{
		return interpolationSpatialClosestDistanceComplexType.getMinimumValue();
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
	public AttributeDef getOverrulingXAttributeDef()
	{
		return overrulingXAttribute;
	}

	@Override
	public AttributeDef getOverrulingYAttributeDef()
	{
		return overrulingYAttribute;
	}

	@Override
	public void setRegionConfig(RegionConfig regionConfig)
	{
		this.regionConfig = regionConfig;
	}
}
