/*
 * Builds Location objects from the rows of a dBase table, described by one location-set table
 * configuration and optionally backed by a shape resource. The constructor resolves relations,
 * attribute definitions and the date format once. parse then binds a reader, builds one column
 * function per configured element, and walks the rows. For each row it takes the position from the
 * dbf x/y columns or from the matching shape, and it keeps the first location for each id. The
 * validation-error flag is shared by all methods and never reset, and parse passes each row's
 * parent id on to the caller's map. When the dbf coordinates and the shape file disagree, a point
 * shape file may be written from the dbf coordinates.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.Icon;

import nl.ixvodex.fews.castor.AttributeComplexType;
import nl.ixvodex.fews.castor.AttributeComplexTypeChoice;
import nl.ixvodex.fews.castor.LocationRelationComplexType;
import nl.ixvodex.fews.castor.LocationSetShapeFileComplexType;
import nl.ixvodex.fews.castor.LocationSetShapeFileComplexTypeChoice;
import nl.ixvodex.fews.castor.LocationSetTableGroup;
import nl.ixvodex.fews.castor.LocationSetTableGroupSequence;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.Icons;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.util.AttributedShapesResource;
import nl.ixvodex.util.AttributedShapesResourceUtils;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.ObjectCounter;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.coverage.LineGeometry;
import nl.ixvodex.util.coverage.PolygonGeometry;
import nl.ixvodex.util.geodatum.EmptyGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;
import nl.ixvodex.util.geodatum.GeoSinglePoint;
import nl.ixvodex.util.io.DBaseFileReader;
import nl.ixvodex.util.io.ShapeFileType;
import nl.ixvodex.util.io.ShapeFileWriter;

import org.apache.log4j.Logger;

public final class LocationsDBaseParser
{
	private static final Logger log = Logger.getLogger(LocationsDBaseParser.class);

	/**
	 * Passed as ignored tags only to the toolTip and label functions in createTextFunction; every
	 * other element gets null.
	 */
	static final List<String> VIRTUAL_COLUMN_KEYWORDS = Arrays.asList("ID", "NAME", "DESCRIPTION", "LAST_VALUE",
			"LAST_VALUE_TIME", "FORECAST_START_TIME", "MAXIMUM_VALUE", "MAXIMUM_VALUE_TIME", "MINIMUM_VALUE",
			"MINIMUM_VALUE_TIME");

	private final String creatorLocationSetId;
	private final ConfigFile locationSetFile;
	private final Icons icons;
	private final LocationSetTableGroup castor;
	private final GeoDatum geoDatum;
	/**
	 * Parallel to the configured relations by index; a slot is null when its relation id was
	 * listed twice.
	 */
	private final LocationRelation[] relations;
	/**
	 * Parallel to the configured attributes by index; a slot is null for a duplicate id or a type
	 * conflict, and parseAttributes skips those slots.
	 */
	private final AttributeDef[] attributeDefs;
	private final Set<String> attributeIds;
	private final FastDateFormat dateFormat;

	/**
	 * True when the caller asks for relations or any relation is configured; it decides whether
	 * parseRelatedLocations returns a fresh RelatedLocations or RelatedLocations.NONE.
	 */
	private final boolean createRelations;

	/**
	 * Null until parse assigns it; every column function captures the reader that is current when
	 * initDbfFunctions runs.
	 */
	private DBaseFileReader dBaseFileReader = null;
	/**
	 * Rebuilt by initDbfFunctions on each parse; an element that is not configured gets the NONE
	 * instance, which the readers compare against by identity.
	 */
	private DbaseTextFunction locationIdDbfFunction = null;
	private DbaseTextFunction parentLocationIdDbfFunction = null;
	private DbaseTextFunction nameDbfFunction = null;
	private DbaseTextFunction shortNameDbfFunction = null;
	private DbaseTextFunction descriptionDbfFunction = null;
	private DbaseTextFunction labelDbfFunction = null;
	private DbaseTextFunction toolTipDbfFunction = null;
	private DbaseTextFunction iconNameDbfFunction = null;
	private DbaseTextFunction visibilityStartTimeDbfFunction = null;
	private DbaseTextFunction visibilityEndTimeDbfFunction = null;

	private DbaseNumberFunction xDbfFunction = null;
	private DbaseNumberFunction yDbfFunction = null;
	private DbaseNumberFunction zDbfFunction = null;
	private DbaseNumberFunction areaDbfFunction = null;

	/**
	 * Indexed like the configured relations and attributes; for each attribute, only the array
	 * that matches its type holds a function, and the other two slots stay null.
	 */
	private DbaseTextFunction[] relatedLocationIdFunctions = null;
	private DbaseTextFunction[] attributeDbfTextFunctions = null;
	private DbaseNumberFunction[] attributeDbfNumberFunctions = null;
	private DbaseBooleanFunction[] attributeDbfBooleanFunctions = null;

	/**
	 * Scratch buffers for polygon centroids; getShapePoint grows them when a shape needs more room
	 * and never shrinks them, so rows reuse them.
	 */
	private double[] xsBuffer = DoubleArrayUtils.EMPTY_ARRAY;
	private double[] ysBuffer = DoubleArrayUtils.EMPTY_ARRAY;
	private int[] partsOffSetsBuffer = IntArrayUtils.EMPTY_ARRAY;
	private byte[] byteBuffer = ByteArrayUtils.EMPTY_ARRAY;

	/**
	 * Sticky: many steps set it, none clears it, so it reports whether any problem occurred in any
	 * parse call.
	 */
	private boolean mapLayerFilesValidationError = false;
	/**
	 * Written by readLocation for each row and read by parse straight after, which links a
	 * location to its parent id.
	 */
	private String lastReadLocationParentId = null;
	/**
	 * Text attribute values are passed through this list, and the value it returns is the one
	 * stored.
	 */
	private UniqueList<String> uniqueStrings = new UniqueList<String>();

	/**
	 * Throws only on a null castor. Relations must be created before the createRelations flag is
	 * computed, and attributeIds must exist before createAttributeDefs fills it.
	 */
	public LocationsDBaseParser(LocationSetTableGroup castor, Icons icons,
								ConfigFile locationSetFile,
								String creatorLocationSetId,
								GeoDatum geoDatum,
								boolean createRelations) throws Exception
	{
		if (castor == null) throw new IllegalArgumentException("castor == null");

		this.castor = castor;
		this.locationSetFile = locationSetFile;
		this.creatorLocationSetId = creatorLocationSetId;
		this.geoDatum = geoDatum;
		this.icons = icons;

		relations = createRelations();
		// The parameter shadows the field here; the '>' comparison binds tighter than '|', so the
		// flag is true when either the caller asked for relations or at least one relation is
		// configured.
		this.createRelations = createRelations | relations.length > 0;

		attributeIds = new HashSet<String>(castor.getAttributeCount());
		attributeDefs = createAttributeDefs();

		// Without a configured offset, times are read in GMT; "yyyyMMdd" is given as the fallback
		// pattern when none is configured.
		TimeZone timeZone = castor.getTimeZoneOffset() != null ? CastorUtils.createTimeZoneFromCastor(null, castor.getTimeZoneOffset()) : DateUtils.GMT;
		String dateTimePattern = TextUtils.intern(castor.getDateTimePattern(), "yyyyMMdd");
		dateFormat = FastDateFormat.getInstance(dateTimePattern, timeZone, Locale.US, null);
	}

	/**
	 * Returns WGS 1984 when the choice or its datum is absent, and null when a projection file is
	 * available. A null datum later makes initDbfFunctions reject dbf x/y columns, and makes parse
	 * skip generating a shape file.
	 */
	public static GeoDatum getGeoDatum(LocationSetShapeFileComplexType castor)
	{
		LocationSetShapeFileComplexTypeChoice choice = castor.getLocationSetShapeFileComplexTypeChoice();
		if (choice == null) return GeoDatum.WGS_1984;
		if (choice.getProjectionFileAvailable()) return null;
		if (choice.getGeoDatum() == null) return GeoDatum.WGS_1984;

		GeoDatum res = GeoDatum.get(choice.getGeoDatum());
		assert res != null;
		return res;
	}

	/**
	 * Builds one slot per configured relation, keeping the index aligned with
	 * relatedLocationIdFunctions. A repeated relation id is logged and left null, so only its
	 * first occurrence is read.
	 */
	private LocationRelation[] createRelations()
	{
		// With zero or one relation no duplicate is possible, so no set is allocated and every
		// relation counts as new.
		Set<String> relationIds = castor.getRelationCount() <= 1 ? null : new HashSet<String>(castor.getRelationCount());
		LocationRelation[] res = new LocationRelation[castor.getRelationCount()];
		for (int i = 0, n = castor.getRelationCount(); i < n; i++)
		{
			LocationRelationComplexType relation = castor.getRelation(i);

			boolean successful = relationIds == null || relationIds.add(relation.getId());
			if (!successful)
			{
				res[i] = null;
				log.error("Config.Error:Relation " + relation.getId() + " in location set " + creatorLocationSetId + " is listed twice" + '\n'+ locationSetFile);
			}
			else
			{
				res[i] = LocationRelations.addIfAbsent(relation.getId());
			}
		}
		return res;
	}

	/**
	 * Resolves each configured attribute to a shared AttributeDef of type number, text or boolean.
	 * Duplicates and ids that addIfAbsent rejects are logged and left null, so the array stays
	 * index-aligned with the configuration.
	 */
	private AttributeDef[] createAttributeDefs()
	{
		AttributeDef[] res = new AttributeDef[castor.getAttributeCount()];
		for (int i = 0, n = castor.getAttributeCount(); i < n; i++)
		{
			AttributeComplexType attribute = castor.getAttribute(i);

			// The id enters attributeIds even if addIfAbsent later fails, so getAttributeIds also
			// lists ids that ended up with a null definition.
			boolean successful = attributeIds.add(attribute.getId());
			if (!successful)
			{
				res[i] = null;
				log.error("Config.Error:Attribute " + attribute.getId() + " in location set " + creatorLocationSetId + " is listed twice" + '\n'+ locationSetFile);
			}
			else
			{
				AttributeComplexTypeChoice choice = attribute.getAttributeComplexTypeChoice();
				AttributeDef.Type type;
				if (choice.getNumber() != null) type = AttributeDef.Type.NUMBER;
				else if (choice.getText() != null) type = AttributeDef.Type.TEXT;
				else
				{
					assert choice.getBoolean() != null;
					type = AttributeDef.Type.BOOLEAN;
				}
				try
				{
					AttributeDef attributeDef = AttributeDefs.addIfAbsent(attribute.getId(), type, attribute.getDescription(), attribute.getName());
					attributeDef.markAvailableForLocation();
					res[i] = attributeDef;
				}
				catch (Exception e)
				{
					res[i] = null;
					log.error("Config.Error:Attribute " + attribute.getId() + " in location set " + creatorLocationSetId + " already defined in other location set as attribute of other type" + '\n'+ locationSetFile);
				}
			}
		}

		return res;
	}

	/**
	 * Must run after parse has stored the reader, because every function is built with
	 * dBaseFileReader. It creates functions for all elements and sets the error flag through the
	 * create methods instead of throwing, except when a missing datum meets x/y columns.
	 */
	private void initDbfFunctions()
	{
		locationIdDbfFunction = createTextFunction(castor.getId(), "locationId");
		parentLocationIdDbfFunction = createTextFunction(castor.getParentLocationId(), "parentLocationId");
		nameDbfFunction = createTextFunction(castor.getName(), "name");
		shortNameDbfFunction = createTextFunction(castor.getShortName(), "shortName");
		descriptionDbfFunction = createTextFunction(castor.getDescription(), "description");
		iconNameDbfFunction = createTextFunction(castor.getIconName(), "iconName");
		toolTipDbfFunction = createTextFunction(castor.getToolTip(), "toolTip");
		labelDbfFunction = createTextFunction(castor.getLabel(), "label");
		visibilityStartTimeDbfFunction = createTextFunction(castor.getVisibilityStartTime(), "visibilityStartTime");
		visibilityEndTimeDbfFunction = createTextFunction(castor.getVisibilityEndTime(), "visibilityEndTime");

		LocationSetTableGroupSequence coordinates = castor.getLocationSetTableGroupSequence();
		// Without a coordinate sequence, readDbfPoint returns null for every row, so positions
		// must come from the shape resource.
		if (coordinates == null)
		{
			xDbfFunction = DbaseNumberFunction.NONE;
			yDbfFunction = DbaseNumberFunction.NONE;
		}
		else
		{
			// A null datum means a projection file was configured, which cannot be combined with
			// coordinates read from the table.
			if (geoDatum == null) throw new IllegalStateException("Don't specify x and y. Prj file can not be used in combination with x y from dbf file" + '\n'+ dBaseFileReader + '\n' + locationSetFile);
			xDbfFunction = createNumberFunction(coordinates.getX(), "x");
			yDbfFunction = createNumberFunction(coordinates.getY(), "y");
		}
		// z and area are configured outside the coordinate sequence, so they are read even when x
		// and y are not.
		zDbfFunction = createNumberFunction(castor.getZ(), "z");
		areaDbfFunction = createNumberFunction(castor.getArea(), "area");

		// Same order as relations, so index i in parseRelatedLocations pairs a relation with its
		// related-id column.
		relatedLocationIdFunctions = new DbaseTextFunction[castor.getRelationCount()];
		for (int i = 0, n = castor.getRelationCount(); i < n; i++)
		{
			LocationRelationComplexType relation = castor.getRelation(i);
			relatedLocationIdFunctions[i] = createTextFunction(relation.getRelatedLocationId(), "relation " + relation.getId());
		}

		attributeDbfTextFunctions = new DbaseTextFunction[castor.getAttributeCount()];
		attributeDbfNumberFunctions = new DbaseNumberFunction[castor.getAttributeCount()];
		attributeDbfBooleanFunctions = new DbaseBooleanFunction[castor.getAttributeCount()];
		for (int i = 0, n = castor.getAttributeCount(); i < n; i++)
		{
			AttributeComplexType attribute = castor.getAttribute(i);
			AttributeComplexTypeChoice choice = attribute.getAttributeComplexTypeChoice();
			if (choice.getText() != null) attributeDbfTextFunctions[i] = createTextFunction(choice.getText(), "attribute " + attribute.getId());
			else if (choice.getNumber() != null) attributeDbfNumberFunctions[i] = createNumberFunction(choice.getNumber(), "attribute " + attribute.getId());
			else
			{
				assert choice.getBoolean() != null;
				attributeDbfBooleanFunctions[i] = createBooleanFunction(choice.getBoolean(), "attribute " + attribute.getId());
			}
		}
	}

	/**
	 * A null configuration value maps to the NONE instance. A function that reports an error only
	 * sets the validation flag and is still returned, so parsing goes on.
	 */
	private DbaseTextFunction createTextFunction(String text, String elementName)
	{
		DbaseTextFunction dbaseTextFunction;
		if (text == null) dbaseTextFunction = DbaseTextFunction.NONE;
		else
		{
			List<String> ignoredTags = (elementName.equals("toolTip") || elementName.equals("label")) ? VIRTUAL_COLUMN_KEYWORDS : null;
			dbaseTextFunction = new DbaseTextFunction(text, dBaseFileReader, ignoredTags, locationSetFile, "%1$s defined in location set %2$s", elementName, creatorLocationSetId);
		}
		if (dbaseTextFunction.isError()) mapLayerFilesValidationError = true;
		return dbaseTextFunction;
	}

	private DbaseNumberFunction createNumberFunction(String text, String elementName)
	{
		DbaseNumberFunction dbaseNumberFunction;
		if (text == null) dbaseNumberFunction = DbaseNumberFunction.NONE;
		else dbaseNumberFunction = new DbaseNumberFunction(text, dBaseFileReader, locationSetFile, "%1$s defined in location set %2$s", elementName, creatorLocationSetId);
		if (dbaseNumberFunction.isError()) mapLayerFilesValidationError = true;
		return dbaseNumberFunction;
	}

	private DbaseBooleanFunction createBooleanFunction(String text, String elementName)
	{
		DbaseBooleanFunction dbaseBooleanFunction;
		if (text == null) dbaseBooleanFunction = DbaseBooleanFunction.NONE;
		else dbaseBooleanFunction = new DbaseBooleanFunction(text, dBaseFileReader, locationSetFile, "%1$s defined in location set %2$s", elementName, creatorLocationSetId);
		if (dbaseBooleanFunction.isError()) mapLayerFilesValidationError = true;
		return dbaseBooleanFunction;
	}

	/**
	 * Reads every row of the table into a map in row order, keyed by location id. Rows without an
	 * id, rows with missing dbf x/y, and rows rejected by the constraint are dropped. For each
	 * kept new location with a parent id, an entry goes into parentLocationIds. Configuration
	 * problems return an empty map and set the validation flag rather than throwing. Null reader
	 * or constraint arguments throw.
	 */
	public Map<String, Location> parse(DBaseFileReader dBaseFileReader,
									   AttributedShapesResource shapeResource,
									   boolean createShapeFile,
									   Location.Constraint constraint,
									   Map<Location, String> parentLocationIds,
									   ObjectCounter<String> tableListedTwiceDetector,
									   AttributeModifiers attributeModifiers) throws Exception
	{
		if (dBaseFileReader == null) throw new IllegalArgumentException("dBaseFileReader == null");
		this.dBaseFileReader = dBaseFileReader;
		// Assumed true while a shape resource exists; it is cleared when the row counts differ or
		// a row's dbf and shape positions disagree.
		boolean shpFileBelongsToDbfFile = shapeResource != null;

		LocationSetTableGroupSequence coordinates = castor.getLocationSetTableGroupSequence();
		// With neither dbf coordinates nor a shape there is no source for positions, so the table
		// is rejected.
		if (coordinates == null && shapeResource == null)
		{
			log.error("Config.Error: When coordinates are not available in dbf file for location set " + creatorLocationSetId + " the shape file is required" + '\n'+ locationSetFile + '\n' + dBaseFileReader);
			mapLayerFilesValidationError = true;
			return Collections.emptyMap();
		}

		ShapeType shapeType;
		GeoMultiPoints shapes;
		if (shapeResource == null)
		{
			// Without a shape resource every location is a point whose position comes from the
			// dbf.
			shapeType = ShapeType.POINT;
			shapes = null;
		}
		else
		{
			try
			{
				shapes = AttributedShapesResourceUtils.getSingleTiledResourceShapes(shapeResource).getShapes();
				shapeType = shapeResource.getShapeType();
			}
			catch (Exception e)
			{
				log.error("Can not load shape file " + creatorLocationSetId + " " + '\n'+ locationSetFile + '\n' + shapeResource, e);
				mapLayerFilesValidationError = true;
				return Collections.emptyMap();
			}
		}

		if (constraint == null) throw new IllegalArgumentException("constraint == null");
		// The counter is incremented only at the end of a completed parse, so a count of 1 means
		// one earlier listing. For example, the first call sees 0 and stays silent, the second
		// sees 1 and warns, and a third sees 2 and is silent again.
		if (tableListedTwiceDetector.count(dBaseFileReader.getVirtualFileName()) == 1)
			log.warn("Config.warn:" + dBaseFileReader + " is listed more than once, read table once and filter with constraints" + '\n'+ locationSetFile);

		Map<String, Location> res = null;
		List<GeoPoint> pointsList = null;
		try
		{
			res = new LinkedHashMap<String, Location>(dBaseFileReader.getRows());
			pointsList = new ArrayList<GeoPoint>(dBaseFileReader.getRows());

			// When the counts differ, shape i no longer pairs with dbf row i. Line and polygon
			// geometry cannot come from the dbf, so such a table is rejected.
			if (shapes != null && dBaseFileReader.getRows() != shapes.size())
			{
				shpFileBelongsToDbfFile = false;
				if (shapeType != ShapeType.POINT)
				{
					log.error("Config.Error: number of rows in dbase file (" + dBaseFileReader.getRows() + ")  should be the same as the number of polygons/lines in shape file (" + shapes.size() + " for location set " + creatorLocationSetId + '\n' + locationSetFile + '\n' + dBaseFileReader);
					mapLayerFilesValidationError = true;
					return Collections.emptyMap();
				}
				else if (xDbfFunction == DbaseNumberFunction.NONE)
				{
					log.error("Config.Error: number of rows in dbase file (" + dBaseFileReader.getRows() + ")  should be the same as the number of points in shape file (" + shapes.size() + " for location set " + creatorLocationSetId + '\n' + locationSetFile + '\n' + dBaseFileReader);
					mapLayerFilesValidationError = true;
					return Collections.emptyMap();
				}
			}

			// Done only after the early rejections and after the reader is stored, since the
			// functions capture it.
			initDbfFunctions();
			int i = 0;
			while (dBaseFileReader.next())
			{
				// The shape index advances only while shapes are paired with rows; once the flag
				// is cleared in a later row, the remaining rows get no shape.
				GeoMultiPoint shape = shapes != null && shpFileBelongsToDbfFile ? shapes.get(i++) : null;
				assert shape == null || shape.getGeoDatum() == GeoDatum.WGS_1984;

				GeoPoint dbfPoint = readDbfPoint();
				assert dbfPoint == null || dbfPoint.getType() == geoDatum;
				// Every dbf point is collected before the id and constraint checks, so pointsList
				// keeps one entry per row in row order for generateShapeFile.
				if (dbfPoint != null) pointsList.add(dbfPoint);

				// z is read again here for the shape point; a missing z becomes 0, as it does in
				// readDbfPoint.
				double z = zDbfFunction.readNumber();
				if (Double.isNaN(z)) z = 0;
				GeoPoint shapePoint = getShapePoint(shape, shapeType, z);
				// One row whose dbf point lies outside the tolerance of 10.0 from its shape point
				// marks the whole shape file as not matching; after the loop, that can lead to
				// generateShapeFile.
				if (shpFileBelongsToDbfFile && dbfPoint != null && shapePoint != null && !GeoPointUtils.locationEquals(dbfPoint, shapePoint, 10.0))
				{
					shpFileBelongsToDbfFile = false;
				}

				Location location = readLocation(shape, shapeType, dbfPoint, shapePoint, attributeModifiers);
				if (location == null) continue;
				if (!constraint.isValid(location)) continue;

				// On a duplicate id the first location is put back, so the map keeps the first
				// occurrence in its original position. The duplicate's parent id is not recorded.
				Location existing = res.put(location.getId(), location);
				if (existing != null)
				{
					log.error("Config.Error: Location with id " + location.getId() + " listed twice in " + dBaseFileReader);
					mapLayerFilesValidationError = true;
					res.put(existing.getId(), existing);
				}
				else if (lastReadLocationParentId != null)
				{
					parentLocationIds.put(location, lastReadLocationParentId);
				}
			}
		}
		finally
		{
			// Runs on the early returns inside the try as well, so the reader is always closed
			// once parse gets this far.
			dBaseFileReader.close();
		}

		// A shape file is written only when dbf points exist, the shape file was not confirmed to
		// match, and a datum is known. It is written on the first listing of this table; a second
		// listing with a mismatch is logged as an error instead.
		if (!shpFileBelongsToDbfFile && !pointsList.isEmpty() && geoDatum != null)
		{
			if (tableListedTwiceDetector.count(dBaseFileReader.getVirtualFileName()) == 0)
			{
				generateShapeFile(pointsList, shapes != null, createShapeFile);
			}
			else if (tableListedTwiceDetector.count(dBaseFileReader.getVirtualFileName()) == 1)
			{
				log.error("Config.Error: " + dBaseFileReader + " listed twice with different x, y columns" + '\n'+ locationSetFile);
			}
		}

		// The early rejections above return before this line, so they do not count as a listing of
		// the table.
		tableListedTwiceDetector.increment(dBaseFileReader.getVirtualFileName());

		return res;
	}

	/**
	 * Returns the live set of distinct configured attribute ids, not a copy.
	 */
	public Set<String> getAttributeIds()
	{
		return attributeIds;
	}

	/**
	 * When no new file is wanted, it only warns, and only if a shape file existed. Otherwise it
	 * writes one point per dbf row, using an empty point for rows without x/y, so shape indexes
	 * line up with dbf rows. Write failures are logged as warnings and set the validation flag.
	 */
	private void generateShapeFile(List<GeoPoint> pointsList, boolean existingShapeFileAvailable, boolean createNewShapeFile)
	{
		assert geoDatum != null;

		if (!createNewShapeFile)
		{
			if (!existingShapeFileAvailable) return;
			log.warn("Config.Warn:Coordinates in shape file are different from the coordinates in dbase file" + '\n'+ dBaseFileReader);
			return;
		}

		GeoPoint[] geoPoints = pointsList.toArray(new GeoPoint[pointsList.size()]);
		GeoMultiPoint[] geoMultiPoints = new GeoMultiPoint[geoPoints.length];
		EmptyGeoMultiPoint emptyPoint = EmptyGeoMultiPoint.getInstance(geoDatum);
		for (int i = 0; i < geoMultiPoints.length; i++)
		{
			GeoPoint geoPoint = geoPoints[i];
			geoMultiPoints[i] = geoPoint.isXYAvailable() ? new GeoSinglePoint(geoPoint) : emptyPoint;
		}
		GeoMultiPoints shapes = new GeoMultiPoints(geoDatum, geoMultiPoints);
		File dbaseFile = new File(dBaseFileReader.getVirtualFileName());
		// The dbf location is handed to ShapeFileWriter, so a relative virtual name is refused
		// before anything is written.
		if (!dbaseFile.isAbsolute()) throw new IllegalArgumentException("dBaseFileReader.getVirtualFileName() not points to an absolute dir, required when creating shp file");
		try
		{
			ShapeFileWriter.write(dbaseFile, ShapeFileType.POINT, shapes, dbaseFile.lastModified(), true);
			if (log.isInfoEnabled())
				log.info("Config.Info:Successfully updated coordinates in shape file with coordinates from dbase file" + '\n'+ dbaseFile);
		}
		catch (IOException e)
		{
			log.warn("Config.Warn:Failed to update shape file with coordinates in the dbf file for location set " + creatorLocationSetId + '\n' + locationSetFile + '\n' +dbaseFile, e);
			mapLayerFilesValidationError = true;
			return;
		}
	}

	/**
	 * Reads all configured columns of the current row, so it must be called once per row after
	 * next(). It returns null to skip the row when the id is empty or the dbf point lacks x or y;
	 * the missing x/y case is logged but does not set the validation flag.
	 */
	private Location readLocation(GeoMultiPoint shape,
								  ShapeType shapeType,
								  GeoPoint dbfPoint,
								  GeoPoint shapePoint,
								  AttributeModifiers attributeModifiers) throws IOException
	{
		String locationId = TextUtils.intern(locationIdDbfFunction.readText());
		if (locationId == null) return null;

		if (dbfPoint != null && !dbfPoint.isXYAvailable())
		{
			log.error("Config.Error: x or y is missing for " + locationId + '\n' + dBaseFileReader + '\n' +locationSetFile);
			return null;
		}
		// The name falls back to the id and the short name falls back to the name, both through
		// the second argument of intern.
		String name = TextUtils.intern(nameDbfFunction.readText(), locationId);
		String description = descriptionDbfFunction.readText();
		if (description == null) description = "";
		String shortName = TextUtils.intern(shortNameDbfFunction.readText(), name);

		String iconName = iconNameDbfFunction.readText();
		// Without an icon column value the default icon is used; otherwise the lookup gets the
		// default as its fallback.
		Icon icon = iconName == null ? Location.DEFAULT_ICON : icons.get(iconName, Location.DEFAULT_ICON, locationSetFile);
		Period visibilityPeriod = readPeriod(locationId);
		double area = areaDbfFunction.readNumber();

		// A dbf point takes precedence over the shape point. parse guarantees at least one of
		// them: a shape when no coordinates are configured, dbf x/y otherwise.
		GeoPoint point = dbfPoint != null ? dbfPoint : shapePoint;
		assert point != null;

		lastReadLocationParentId = parentLocationIdDbfFunction.readText();

		// A location cannot be its own parent; the parent id is dropped and the row is still kept.
		if (locationId.equals(lastReadLocationParentId))
		{
			lastReadLocationParentId = null;
			log.error("Config.Error: location id " + locationId + " and parent location id are not allowed to be the same in location set" + '\n'+ locationSetFile);
			mapLayerFilesValidationError = true;
		}

		String label = labelDbfFunction.readText();
		// The two-character sequence backslash-n in the table becomes a real line break in labels
		// and tooltips.
		if (label != null) label = TextUtils.replaceAll(label, "\\n", "\n");

		String toolTipText = toolTipDbfFunction.readText();
		if (toolTipText != null) toolTipText = TextUtils.replaceAll(toolTipText, "\\n", "\n");

		RelatedLocations relatedLocations = parseRelatedLocations();
		Attributes attributes = parseAttributes(attributeModifiers);

		Location res = new Location(locationId, name, description, shortName, point, label, toolTipText, creatorLocationSetId, visibilityPeriod, relatedLocations, attributes, dBaseFileReader.getVirtualFileName());
		if (icon != null) res.initIcon(icon);

		// Polygon geometry receives the chosen point and the area column, while line geometry
		// needs only the shape; point locations get no extra geometry.
		if (shapeType == ShapeType.POLYGON) res.initPolygonGeometry(new PolygonGeometry(shape, point, area, null));
		else if (shapeType == ShapeType.LINE) res.initLineGeometry(new LineGeometry(shape));

		return res;
	}

	/**
	 * When no relations are configured, it returns an empty RelatedLocations or NONE, depending on
	 * createRelations. Relation slots that are null because of duplicate ids are skipped, so they
	 * keep no related id.
	 */
	private RelatedLocations parseRelatedLocations() throws IOException
	{
		RelatedLocations res = createRelations ? new RelatedLocations() : RelatedLocations.NONE;
		if (relations.length == 0) return res;
		for (int i = 0; i < relations.length; i++)
		{
			LocationRelation relation = relations[i];
			if (relation == null) continue;
			String text = TextUtils.intern(relatedLocationIdFunctions[i].readText());
			res.setRelatedLocation(relation, text);
		}
		return res;
	}

	/**
	 * Fills one value per defined attribute from its typed function, and records the table's
	 * virtual file name for each one. Text is checked first, then number, and boolean is the
	 * remaining case, matching how initDbfFunctions filled the arrays.
	 */
	private Attributes parseAttributes(AttributeModifiers attributeModifiers) throws IOException
	{
		Attributes res = new Attributes(attributeModifiers);
		for (int i = 0, n = castor.getAttributeCount(); i < n; i++)
		{
			AttributeComplexType attribute = castor.getAttribute(i);
			AttributeDef attributeDef = attributeDefs[i];
			if (attributeDef == null) continue;

			AttributeComplexTypeChoice choice = attribute.getAttributeComplexTypeChoice();
			res.setUrl(attributeDef, dBaseFileReader.getVirtualFileName());
			if (choice.getText() != null)
			{
				String text = attributeDbfTextFunctions[i].readText();
				if (text != null) text = uniqueStrings.addIfAbsent(text);
				res.setText(attributeDef, text);
			}
			else if (choice.getNumber() != null) res.setNumber(attributeDef, attributeDbfNumberFunctions[i].readNumber());
			else
			{
				assert choice.getBoolean() != null;
				res.setBoolean(attributeDef, attributeDbfBooleanFunctions[i].readBoolean());
			}
		}
		return res;
	}

	/**
	 * Returns null when no x column is configured. Otherwise geoDatum is non-null, because
	 * initDbfFunctions throws in that case. A missing z becomes 0, and missing x or y are left for
	 * readLocation's isXYAvailable check.
	 */
	private GeoPoint readDbfPoint() throws IOException
	{
		if (xDbfFunction == DbaseNumberFunction.NONE) return null;
		double z = zDbfFunction.readNumber();
		if (Double.isNaN(z)) z = 0;
		double x = xDbfFunction.readNumber();
		double y = yDbfFunction.readNumber();
		return geoDatum.createXYZ(x, y, z);
	}

	/**
	 * Returns null for no shape or an empty shape, for line shapes, and for polygons when dbf x/y
	 * are configured. Otherwise a point shape yields its first vertex with the given z, and a
	 * polygon yields the centroid of its largest part.
	 */
	private GeoPoint getShapePoint(GeoMultiPoint shape, ShapeType shapeType, double z)
	{
		if (shape == null) return null;
		if (shape.isEmpty()) return null;

		if (shapeType == ShapeType.POINT)
		{
			assert shape.getGeoDatum() == GeoDatum.WGS_1984;
			double lon = shape.isEmpty() ? Double.NaN : shape.getX(0);
			double lat = shape.isEmpty() ? Double.NaN : shape.getY(0);
			return GeoDatum.WGS_1984.createLatLongZ(lat, lon, z);
		}
		else if (shapeType == ShapeType.POLYGON)
		{
			if (xDbfFunction != DbaseNumberFunction.NONE) return null;

			assert shape.getGeoDatum() == GeoDatum.WGS_1984;
			if (xsBuffer.length < shape.size())
			{
				xsBuffer = new double[shape.size()];
				ysBuffer = new double[shape.size()];
			}
			if (byteBuffer.length < shape.getMinByteBufferSize()) byteBuffer = new byte[shape.getMinByteBufferSize()];
			// The buffers may be longer than this shape, so the part count and point count are
			// passed explicitly below.
			if (partsOffSetsBuffer.length < shape.getPartCount()) partsOffSetsBuffer = new int[shape.getPartCount()];

			shape.readXYs(xsBuffer, ysBuffer, byteBuffer);
			shape.readPartOffSets(partsOffSetsBuffer, byteBuffer);

			final int largestPartIndex = GeoPointUtils.getLargestPart(partsOffSetsBuffer, shape.getPartCount(), xsBuffer, ysBuffer, shape.size());
			assert largestPartIndex != -1;

			// A part runs from its offset to the next part's offset, and the last part runs to the
			// shape's point count. For example, with 10 points and offsets [0, 6], part 0 covers 6
			// points and part 1 covers 4.
			int offset = partsOffSetsBuffer[largestPartIndex];
			int nextOffset = largestPartIndex == shape.getPartCount() - 1 ? shape.size() : partsOffSetsBuffer[largestPartIndex + 1];
			int size = nextOffset - offset;
			return GeoPointUtils.getCentroid(
					xsBuffer, ysBuffer, offset, size, GeoDatum.WGS_1984);
		}
		else return null;
	}

	/**
	 * Stays true once any constructor-independent step has reported a problem in any parse call.
	 */
	public boolean isMapLayerFilesValidationError()
	{
		return mapLayerFilesValidationError;
	}

	/**
	 * With neither column configured, every location is always visible. An empty or unparsable
	 * value leaves that end open, so only a start time gives (start, Long.MAX_VALUE). A start
	 * after the end is logged, flagged and turned into Period.NEVER.
	 */
	private Period readPeriod(String locationId) throws IOException
	{
		if (visibilityStartTimeDbfFunction == DbaseTextFunction.NONE && visibilityEndTimeDbfFunction == DbaseTextFunction.NONE)
		{
			return Period.ANY_TIME;
		}
		long startTime = readTime(visibilityStartTimeDbfFunction, Long.MIN_VALUE, locationId);
		long endTime = readTime(visibilityEndTimeDbfFunction, Long.MAX_VALUE, locationId);
		if (startTime == Long.MIN_VALUE && endTime == Long.MAX_VALUE) return Period.ANY_TIME;
		if (startTime > endTime)
		{
			log.error("Config.Error: End time " + dateFormat.format(endTime) + " before start time " + dateFormat.format(startTime) + " for location with id '" + locationId + "' for location set " + creatorLocationSetId + '\n' + dBaseFileReader + '\n' + locationSetFile);
			mapLayerFilesValidationError = true;
			return Period.NEVER;
		}
		else
		{
			return new Period(startTime, endTime);
		}
	}

	/**
	 * Returns defaultTime when the column is not configured, when the cell is empty, or when the
	 * text does not match the configured pattern; only the parse failure sets the validation flag.
	 */
	private long readTime(DbaseTextFunction dbfTextFunction, long defaultTime, String locationId) throws IOException
	{
		if (dbfTextFunction == DbaseTextFunction.NONE) return defaultTime;
		String text = dbfTextFunction.readText();
		if (text == null) return defaultTime;
		try
		{
			return dateFormat.parseToMillis(text);
		}
		catch (ParseException e)
		{
			log.error("Config.Error: Can not parse date time " + text + " in dbf file for location with id '" + locationId + "' for location set " + creatorLocationSetId + '\n' + dBaseFileReader + '\n'+ locationSetFile);
			mapLayerFilesValidationError = true;
			return defaultTime;
		}
	}

}
