/*
 * Loads polygon shapes from ESRI shape files named in a config file and links each one to a
 * configured location. createFromCastor hands each shape file to addFromCastor, which reads the id
 * attribute and the optional area attribute and matches configured shape ids to locations. It
 * records each polygon in a shared insertion-ordered map and, as a side effect, sets the
 * location's polygon geometry. The collected map is then split into parallel location and polygon
 * arrays. Errors in one file or one shape are logged and skipped, so loading continues with the
 * rest.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.EsriShapeComplexType;
import nl.ixvodex.fews.castor.EsriShapeFileComplexType;
import nl.ixvodex.fews.castor.PolygonsComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.shapes.DataStoreMapLayerResources;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.libx.openmap.AttributedShapes;
import nl.ixvodex.libx.openmap.AttributedShapesResource;
import nl.ixvodex.libx.openmap.AttributedShapesResourceUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.coverage.PolygonGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class Polygons
{
	private static final Logger log = Logger.getLogger( Polygons.class );

	/**
	 * Keyed by location and mirroring the two parallel arrays, so get(Location) needs no scan.
	 */
	private final Map<Location, GeoMultiPoint> map;
	private final Location[] locations;
	private final GeoMultiPoint[] polygons;

	public static final Polygons NONE = new Polygons();

	private Polygons()
	{
		this.map = new HashMap<Location, GeoMultiPoint>( 0 );
		this.locations = Location.EMPTY_ARRAY;
		this.polygons = GeoMultiPoint.EMPTY_ARRAY;
	}

	/**
	 * Index i of locations pairs with index i of polygons; the arrays are kept as given, and a
	 * repeated location throws.
	 */
	public Polygons( Location[] locations, GeoMultiPoint[] polygons )
	{
		if ( locations == null )
			throw new IllegalArgumentException( "locations == null" );
		if ( polygons == null )
			throw new IllegalArgumentException( "polygons == null" );
		if ( locations.length != polygons.length )
			throw new IllegalArgumentException( "locations.length != polygons.length" );
		this.locations = locations;
		this.polygons = polygons;
		this.map = new LinkedHashMap<Location, GeoMultiPoint>( polygons.length );
		for ( int i = 0; i < polygons.length; i++ )
		{
			final GeoMultiPoint o = this.map.put( locations[i], polygons[i] );
			if ( o != null )
				throw new IllegalArgumentException( "Duplicate location found in polygons:" + locations[i] );
		}
	}

	public Location getLocation( int index )
	{
		return locations[index];
	}

	public GeoMultiPoint get( int index )
	{
		return polygons[index];
	}

	public GeoMultiPoint get( Location location )
	{
		return this.map.get( location );
	}

	public int size()
	{
		return polygons.length;
	}


	public static Polygons createFromCastor( DataStoreMapLayerResources dataStoreMapResources, Locations allLocations, ConfigFile configFile ) throws DataStoreException
	{
		final PolygonsComplexType castor = configFile.unmarshal( PolygonsComplexType.class );
		// Insertion order keeps the resulting arrays in the order shapes were matched across
		// files.
		final Map<Location, GeoMultiPoint> res = new LinkedHashMap<Location, GeoMultiPoint>();
		for ( int i = 0, n = castor.getEsriShapeFileCount(); i < n; i++ )
		{
			EsriShapeFileComplexType shapeFileComplexType = castor.getEsriShapeFile( i );
			try
			{
				addFromCastor( shapeFileComplexType, dataStoreMapResources, allLocations, res,configFile );
			}
			catch ( Exception e )
			{
				log.error( "Config.Error: shape file " + shapeFileComplexType.getFile() + "  " +  ExceptionUtils.getMessage( e ) +' '+castor.getEsriShapeFile( i )+'\n' + configFile, e );
			}
		}
		Location[] locations = res.keySet().toArray( new Location[res.size()] );
		GeoMultiPoint[] polygons = res.values().toArray( new GeoMultiPoint[res.size()] );
		return new Polygons( locations, polygons );
	}

	private static void addFromCastor( EsriShapeFileComplexType castor, DataStoreMapLayerResources dataStoreMapResources, Locations allLocations, Map<Location, GeoMultiPoint> dest, ConfigFile configFile ) throws ValidationException
	{
		final GeoMultiPoints shapes;
		final Map<String, Integer> shapeIdIndexMap;
		final double[] areas;
		try
		{
			GeoDatum layerGeoDatum = GeoDatum.get( castor.getGeoDatum() );
			assert layerGeoDatum != null;
			// Shape attributes are read as ISO-8859-1 text.
			AttributedShapesResource resource = CastorUtils.getShapesResource( castor.getFile(), layerGeoDatum, Charset.forName( "ISO-8859-1" ), dataStoreMapResources, configFile );
			if ( resource == null )
			{
				log.warn( "Config.Warn: Can not find polygon file " + castor.getFile() );
				return;
			}
			final String idAttributeName = castor.getShapeIdAttributeName();
			final String areaAttributeName = castor.getAreaAttributeName();

			// Registered before getSingleTiledResourceShapes reads the resource, whose result then
			// supplies these attribute values below.
			resource.addWantedTextAttribute( idAttributeName );
			if ( areaAttributeName != null )
				resource.addWantedNumberAttribute( areaAttributeName );

			final AttributedShapes attributedShapes;
			try
			{
				attributedShapes = AttributedShapesResourceUtils.getSingleTiledResourceShapes( resource );
			}
			catch ( Exception e )
			{
				log.error( "Error loading polygon file " + castor.getFile(), e );
				return;
			}

			shapes = attributedShapes.getShapes();
			final String[] ids = attributedShapes.getAttributeTextValues( idAttributeName );
			// A missing id attribute is a configuration error, reported by the ValidationException
			// handler below.
			if ( ids == null )
			{
				throw new ValidationException( "Can not find location column/attribute " + idAttributeName + " in dbf file" );
			}
			// Maps each shape id value to its index in shapes, which is also its index into areas.
			shapeIdIndexMap = ObjectArrayUtils.getIndexMap( ids, 0, ids.length );

			// With no shape ids no configured shape can match, so the loop below is skipped.
			if ( shapeIdIndexMap.isEmpty() )
				return;

			areas = areaAttributeName == null ? null : attributedShapes.getAttributeNumberValues( areaAttributeName );
			if ( areaAttributeName != null && areas == null )
				throw new ValidationException( "Can not find area column/attribute " + areaAttributeName + " in dbf file" );

		}
		catch ( ValidationException e )
		{
			log.error( "Config.Error: Polygon file " + FileUtils.getPathWithoutExt( castor.getFile() ) + ' ' + ExceptionUtils.getMessage( e ) + '\n' + configFile, e );
			return;
		}
		catch ( Exception e )
		{
			log.warn( "Config.Warn: Polygon file " + FileUtils.getPathWithoutExt( castor.getFile() ) + ' ' + e.getMessage() + '\n' + configFile, e );
			return;
		}

		for ( int i = 0, n = castor.getShapeCount(); i < n; i++ )
		{
			final EsriShapeComplexType shape = castor.getShape( i );
			final Location location = allLocations.get( shape.getLocationId() );
			if ( location == null )
			{
				log.error( "Config.Error: Location id " + shape.getLocationId() + " does not exist\n" + configFile );
				continue;
			}
			// A location that already holds polygon geometry, from this file or an earlier one, is
			// rejected, so each location gets at most one polygon.
			if ( location.getPolygonGeometry() != null )
			{
				log.error( "Config.Error:Only one polygon per location can be specified. Location id " + shape.getLocationId() + " is specified twice\n" + configFile );
				continue;
			}

			final Integer shapeIndex = shapeIdIndexMap.get( shape.getShapeId() );
			if ( shapeIndex == null )
			{
				log.error( "Config.Error: Shape id " + shape.getShapeId() + " does not exist, specified for " + castor.getFile() + '\n' + configFile );
				continue;
			}

			final GeoMultiPoint geoMultiPoint = shapes.get( shapeIndex );

			// Because of the geometry check above, dest has no entry for this location yet, since
			// every put here is followed by initPolygonGeometry on the same location.
			final GeoMultiPoint o = dest.put( location, geoMultiPoint );
			assert o == null;

			// Area is NaN without an area attribute, otherwise the attribute value times the
			// multiplier; for example 2.5 with multiplier 1000 gives 2500.
			double area = ( areas == null ? Double.NaN : areas[shapeIndex] * castor.getAreaMultiplier() );
			PolygonGeometry geometry = new PolygonGeometry( geoMultiPoint, location.getGeoPoint(), area, null );

			location.initPolygonGeometry( geometry );
		}
	}
}
