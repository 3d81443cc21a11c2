/*
 * Bundles the map layer resources, map layer files, icons, attribute definitions, location
 * relations and attribute modifiers so that they can be handed on as one value. The fields are
 * final and package-private, so code in this package reads them directly. The constructor stores
 * the given references as they are, so the referenced objects keep their own state; for example,
 * the LocationRelations can still grow through addIfAbsent.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.system.data.config.Icons;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.shapes.MapLayerResources;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;

@Immutable
public final class LocationContext
{
	final MapLayerResources mapLayerResources;
	final ConfigFileSelection<Type.MapLayers> mapLayerFiles;
	final Icons icons;
	final AttributeDefs attributeDefs;
	final LocationRelations locationRelations;
	final AttributeModifiers attributeModifiers;

	public LocationContext(final MapLayerResources mapLayerResources, final ConfigFileSelection<Type.MapLayers> mapLayerFiles,
                           final Icons icons, final AttributeDefs attributeDefs, final LocationRelations locationRelations,
                           final AttributeModifiers attributeModifiers)
	{
		this.mapLayerResources = mapLayerResources;
		this.mapLayerFiles = mapLayerFiles;
		this.icons = icons;
		this.attributeDefs = attributeDefs;
		this.locationRelations = locationRelations;
		this.attributeModifiers = attributeModifiers;
	}
}
