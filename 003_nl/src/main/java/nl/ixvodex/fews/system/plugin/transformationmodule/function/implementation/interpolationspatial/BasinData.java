/*
 * Holds the cell groups of a set of basins on one grid. For each basin it keeps a centre point,
 * the range of its grid cells, and those cells both as col/row pairs and as geographic points.
 * createFromCastor reads a basin group config, resolves the grid location and each basin's centre
 * location from the RegionConfig, and fills the flat arrays in one pass over the basins.
 * getIndexMap later picks the cell point sets of requested centre locations and builds a summing
 * area map from the grid to them. The constructor stores the arrays as given and the getters
 * return the same references, so callers share them with this object.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.BasinComplexType;
import nl.ixvodex.fews.castor.BasinGroupComplexType;
import nl.ixvodex.fews.castor.PointPositionComplexType;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.coverage.AreaIndexMapFactory;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GeometryUtils;
import nl.ixvodex.util.coverage.PolygonsGeometry;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.LargeGeoMultiPoint;

public class BasinData
{
	private int nBasins;  // nBasins == nrGroups
	private float[] basinCenterPoints; // 3 (lon/lat/z) * nrGroups
	/**
	 * Holds two entries per basin: a 1-based start point number and an inclusive end point number,
	 * counting col/row pairs rather than ints, so point k sits at cellPoints[2*(k-1)] and
	 * cellPoints[2*(k-1)+1].
	 */
	private int[] basinCellsPosition; // group of cells to be averaged, this gives its start- and endPosition in cellPoints
	private int[] cellPoints; // group of cells 2 (col/row) * totalNumCellPoints
	private int totalCellPoints;
	/**
	 * Written as the z of a centre point whose location has no z value.
	 */
	private static final float MISVAL = -999.99f;
	private String gridLocationId;
	private int nrCols;
	private int nrRows;
	/**
	 * Per basin, the geographic points of its grid cells, at the same index as
	 * basinCenterLocations; getIndexMap relies on this shared index.
	 */
	private GeoMultiPoint[] geoMultiPoints;
	private Geometry geometry;
	private Location[] basinCenterLocations;

	/**
	 * Returns an instance with zero basins and empty arrays, while the grid geometry, centre
	 * locations and multipoints are null.
	 */
	public static BasinData getEmptyInstance()
	{
		float[] basinCenterPoints = Clasz.floats.emptyArray();
		int[] cellsPosition = Clasz.ints.emptyArray();
		int[] cellPoints = Clasz.ints.emptyArray();

		return new BasinData("", null, 0, 0, 0, null, null, basinCenterPoints, cellsPosition, 0, cellPoints);
	}

	/**
	 * Throws IllegalArgumentException when the grid location, its grid, or any basin centre
	 * location is unknown. The grid geometry is looked up at Long.MAX_VALUE, while centre
	 * coordinates come from each location at the given time.
	 */
	public static BasinData createFromCastor(BasinGroupComplexType basinGroup, RegionConfig regionConfig, long time)
	{
		String gridLocationId = basinGroup.getGridLocationId();
		Location gridLocation = regionConfig.getLocations().get(gridLocationId);
		if (gridLocation == null)
			throw new IllegalArgumentException("No location with Id = " + gridLocationId + " defined");

		Geometry gridGeometry = gridLocation.getGridGeometry(Long.MAX_VALUE);

		if (gridGeometry == null)
			throw new IllegalArgumentException("No grid with Id = " + gridLocationId + " defined");

		int gridNrCols = gridGeometry.getCols();
		int gridNrRows = gridGeometry.getRows();

		int nBasins = basinGroup.getBasinCount();
		float[] basinCenterPoints = new float[nBasins * 3];
		BasinComplexType[] basins = basinGroup.getBasin();
		int totalNumCellPoints = 0;

		int[] basinCellsPosition = new int[2 * nBasins];
		// A first pass sums the cell counts so cellPoints can be sized at two ints per cell before
		// the fill loop writes into it.
		for (int i = 0; i < nBasins; i++)
		{
			totalNumCellPoints += basins[i].getCellPointsCount();
		}
		int[] cellPoints = new int[2 * totalNumCellPoints];

		int iCenter = 0;
		int iCellPoint = 0;
		int iCellPosition = 0;
		int iGroup = 0;

		GeoMultiPoint[] geoMultiPoints = new GeoMultiPoint[nBasins];
		Location[] basinCenterLocations = new Location[nBasins];

		for (int i = 0; i < nBasins; i++)
		{
			BasinComplexType basin = basins[i];
			String locationId = basin.getLocationId();
			Location location = regionConfig.getLocations().get(locationId);
			if (location == null)
				throw new IllegalArgumentException("No Location with Id = " + locationId + " defined");

			basinCenterLocations[i] = location;

			int npoint = basin.getCellPointsCount();
			// Example: basins with 3 and 2 cells get positions 1..3 and 4..5; a basin with no
			// cells gets an end one below its start.
			iCellPosition++;
			basinCellsPosition[iGroup++] = iCellPosition; // startposition
			GeoPoint geoPoint = location.getGeoPoint(time);
			float lon = (float)geoPoint.getX();
			// Centre points are written as lon, lat, z triplets, three floats per basin, in basin
			// order.
			basinCenterPoints[iCenter++] = lon;

			iCellPosition += npoint - 1;
			basinCellsPosition[iGroup++] = iCellPosition; // endPosition

			float lat = (float)geoPoint.getY();
			basinCenterPoints[iCenter++] = lat;
			if (geoPoint.isZAvailable())
			{
				float z = (float)geoPoint.getZ();
				basinCenterPoints[iCenter++] = z;
			}
			else
			{
				basinCenterPoints[iCenter++] = MISVAL;
			}
			PointPositionComplexType[] cellPoints1 = basin.getCellPoints();

			GeoPoint[] geoPoints = new GeoPoint[npoint];
			for (int j = 0; j < npoint; j++)
			{
				PointPositionComplexType cellPoint = cellPoints1[j];
				// Each configured col/row is turned into the grid's linear index so its geographic
				// point can be read from the grid geometry; the raw col and row are kept in
				// cellPoints as well.
				int pointIndex = gridGeometry.indexOfColRow(cellPoint.getCol(), cellPoint.getRow());
				geoPoints[j] = GeometryUtils.getPoint(gridGeometry, pointIndex);
				cellPoints[iCellPoint++] = cellPoint.getCol();
				cellPoints[iCellPoint++] = cellPoint.getRow();
			}
			geoMultiPoints[i] = new LargeGeoMultiPoint(gridGeometry.getGeoDatum(), geoPoints);
		}
		return new BasinData(gridLocationId, gridGeometry, gridNrCols, gridNrRows, nBasins, basinCenterLocations, geoMultiPoints, basinCenterPoints, basinCellsPosition, totalNumCellPoints, cellPoints);
	}

	public BasinData(String gridLocationId, Geometry gridGeometry, int nrCols, int nrRows, int nBasins, Location[] basinCenterLocations, GeoMultiPoint[] geoMultiPoints, float[] basinCenterPoints, int[] basinCellsPosition, int totalNumCellPoints, int[] cellPoints)
	{
		this.gridLocationId = gridLocationId;
		this.geometry = gridGeometry;
		this.geoMultiPoints = geoMultiPoints;
		this.nrCols = nrCols;
		this.nrRows = nrRows;
		this.nBasins = nBasins;
		this.basinCenterLocations = basinCenterLocations;
		this.basinCenterPoints = basinCenterPoints;
		this.basinCellsPosition = basinCellsPosition;
		this.totalCellPoints = totalNumCellPoints;
		this.cellPoints = cellPoints;
	}

	public String getGridLocationId()
	{
		return gridLocationId;
	}

	public int getNrCols()
	{
		return nrCols;
	}

	public int getNrRows()
	{
		return nrRows;
	}

	public int getNumBasins()
	{
		return nBasins;
	}

	public float[] getBasinCenterPoints()
	{
		return basinCenterPoints;
	}

	public int[] getBasinCellsPosition()
	{
		return basinCellsPosition;
	}

	public int getTotalNumCellPoints()
	{
		return totalCellPoints;
	}

	public int[] getCellPoints()
	{
		return cellPoints;
	}

	/**
	 * For each given location, in order, takes the cell points of the first basin whose centre
	 * location matches it by fastEquals. Locations with no matching basin are skipped, so the
	 * polygon list can be shorter than the input and its order follows the input. Each resulting
	 * point set becomes one target of a SUM area map from the grid geometry.
	 */
	public IndexMap getIndexMap(Location[] locations)
	{
		List<GeoMultiPoint> polygonList = new ArrayList<GeoMultiPoint>();
		for (int i = 0; i < locations.length; i++)
		{
			Location location = locations[i];
			for (int j = 0; j < basinCenterLocations.length; j++)
			{
				if (basinCenterLocations[j].fastEquals(location))
				{
					polygonList.add(geoMultiPoints[j]);
					break;
				}
			}
		}
		GeoMultiPoint[] polygons = polygonList.toArray(new GeoMultiPoint[polygonList.size()]);
		Geometry polygonsGeometry = new PolygonsGeometry(polygons);

		return AreaIndexMapFactory.create(geometry, polygonsGeometry, AreaIndexMapFactory.Type.SUM);
	}
	
	public Location[] getBasinCenterLocations()
	{
		return basinCenterLocations;
	}
	
	public GeoMultiPoint[] getGeoMultiPoints()
	{
		return geoMultiPoints;
	}

	public Geometry getGridDefinition()
	{
		return geometry;
	}
}
