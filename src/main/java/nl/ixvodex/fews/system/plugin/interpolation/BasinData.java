/*
 * Packs the basins of one basin group, defined on a configured grid, into flat arrays for
 * interpolation. createFromCastor checks that the group's grid location exists and has a grid. For
 * each basin it then records the centre location, the centre's x/y/z, a first/last position into a
 * shared cell-point sequence, the col/row pairs of its cells, and a multipoint of the cell
 * centres. getIndexMap later matches requested locations against the stored centres and asks the
 * grid geometry for an area-sum index map over the matched cell sets. getEmptyInstance provides a
 * zero-basin instance with no grid, locations or multipoints.
 */
package nl.ixvodex.fews.system.plugin.interpolation;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.BasinComplexType;
import nl.ixvodex.fews.castor.BasinGroupComplexType;
import nl.ixvodex.fews.castor.PointPositionComplexType;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.PolygonsGeometry;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.LargeGeoMultiPoint;

/**
 * BasinData is a data holder class for the basin information of a basin group.
 * The data is compacted in several arrays.
 */
public class BasinData {
	private int nBasins;
	/**
	 * Three floats per basin in basin order: x, y, then z, or MISVAL when the centre has no z.
	 */
	private float[] basinCenterPoints;
	/**
	 * Two ints per basin: the 1-based first and last position of its cells in the cell-point
	 * sequence.
	 */
	private int[] basinCellsPosition;
	/**
	 * Two ints per cell, col then row, with all basins' cells concatenated in basin order.
	 */
	private int[] cellPoints;
	private int totalCellPoints;
	private static final float MISVAL = -999.99f;
	private String gridLocationId;
	private int nrCols;
	private int nrRows;
	/**
	 * One multipoint per basin, at the same index as basinCenterLocations. getIndexMap relies on
	 * that pairing.
	 */
	private GeoMultiPoint[] geoMultiPoints;
	private Geometry geometry;
	private Location[] basinCenterLocations;


	/**
	 * Geometry, locations and multipoints are null here; only the counts and the packed arrays are
	 * empty.
	 */
	public static BasinData getEmptyInstance() {
		float[] basinCenterPoints = new float[0];
		int[] basinCellsPosition = new int[0];
		int[] cellPoints = new int[0];
		return new BasinData("", null,  0, 0,  0, null, null, basinCenterPoints, basinCellsPosition, 0, cellPoints);
	}
	public static BasinData createFromCastor(BasinGroupComplexType castor, RegionConfig regionConfig) {
		String gridLocationId = castor.getGridLocationId();
		if (!regionConfig.getLocations().containsId(gridLocationId)) {
			throw new IllegalArgumentException("No Location with Id = "+gridLocationId+" defined");
		} else {
			Location location = regionConfig.getLocations().get(gridLocationId);
			if (!regionConfig.getGrids().contains(location)) {
				throw new IllegalArgumentException("No grid with Id = "+gridLocationId+" defined");
			} else {
				Geometry geometry = regionConfig.getGrids().get(location);

			    int nrCols = geometry.getCols();
				int nrRows = geometry.getRows();
				// A first pass totals the cells of all basins so cellPoints can be sized exactly
				// before the second pass fills it.
				final int nBasins = castor.getBasinCount();
				float[] basinCenterPoints = new float[3*nBasins];
				BasinComplexType[] basins = castor.getBasin();
				int nCellPoints = 0;
				int[] basinCellsPosition = new int[2*nBasins];
				for (int iBasin = 0; iBasin < nBasins; iBasin++) {
					BasinComplexType basin = basins[iBasin];
					nCellPoints += basin.getCellPointsCount();
				}
				int[] cellPoints = new int[2*nCellPoints];
				int indexBasinCenterPoints = 0;
				int indexCellPoints = 0;
				int cumCellPointCounter = 0;
				int indexBasinCellPoints = 0;
				GeoMultiPoint[] geoMultiPoints = new GeoMultiPoint[nBasins];
				Location[] locations = new Location[nBasins];
				for (int iBasin = 0; iBasin < nBasins; iBasin++) {
					BasinComplexType basin = basins[iBasin];
					final String locationId = basin.getLocationId();
					if (!regionConfig.getLocations().containsId(locationId)) {
						throw new IllegalArgumentException("No Location with Id = "+locationId+" defined");
					} else {
						Location location1 = regionConfig.getLocations().get(locationId);
						locations[iBasin] = location1;
						int nPoints = basin.getCellPointsCount();
						// The counter moves to the basin's first position, then advances by
						// nPoints-1 to its last. With basins of 3 and 2 cells, the positions are
						// [1,3,4,5]. A basin with no cells gets a first one past its last, for
						// example 4 and 3.
						cumCellPointCounter++;
						basinCellsPosition[indexBasinCellPoints++] = cumCellPointCounter;
						basinCenterPoints[indexBasinCenterPoints++] = (float) location1.getGeoPoint().getX();
						cumCellPointCounter += nPoints -1;
						basinCellsPosition[indexBasinCellPoints++] = cumCellPointCounter;
						basinCenterPoints[indexBasinCenterPoints++] = (float) location1.getGeoPoint().getY();
						if (location1.getGeoPoint().isZAvailable()) {
							basinCenterPoints[indexBasinCenterPoints++] = (float) location1.getGeoPoint().getZ();
						} else {
							basinCenterPoints[indexBasinCenterPoints++] = MISVAL;
						}
						PointPositionComplexType[] cellPointsComplexType = basin.getCellPoints();
						GeoPoint[] cellCenters = new GeoPoint[nPoints];
						for (int iPoint = 0; iPoint < nPoints; iPoint++) {
							PointPositionComplexType cellPoint = cellPointsComplexType[iPoint];
							// Col/row is turned into a grid cell index only to look up the cell
							// centre. The packed array keeps the raw col and row.
							int cellIndex = geometry.indexOfColRow(cellPoint.getCol(), cellPoint.getRow());
							cellCenters[iPoint] = geometry.getPoint(cellIndex);
							cellPoints[indexCellPoints++] = cellPoint.getCol();
							cellPoints[indexCellPoints++] = cellPoint.getRow();
						}
						// Cell centres are kept in the grid's own geo datum.
						geoMultiPoints[iBasin] = new LargeGeoMultiPoint(geometry.getGeoDatum(), cellCenters);
					}
				}
				return new BasinData(gridLocationId, geometry, nrCols, nrRows, nBasins, locations, geoMultiPoints, basinCenterPoints, basinCellsPosition, nCellPoints, cellPoints);
			}
		}
	}
	public BasinData(String gridLocationId, Geometry geometry, int nrCols, int nrRows, int nBasins, Location[] locations, GeoMultiPoint[] geoMultiPoints, float[] basinCenterPoints, int[] basinCellsPosition, int nCellPoints, int[] cellPoints) {
		this.gridLocationId = gridLocationId;
		this.geometry = geometry;
		this.geoMultiPoints = geoMultiPoints;
		this.nrCols = nrCols;
		this.nrRows = nrRows;
		this.nBasins = nBasins;
		this.basinCenterLocations = locations;
		this.basinCenterPoints = basinCenterPoints;
		this.basinCellsPosition = basinCellsPosition;
		this.totalCellPoints = nCellPoints;
		this.cellPoints = cellPoints;
	}
	public String getGridLocationId() {
		return gridLocationId;
	}
	
	public int getNrCols() {
		return nrCols;
	}

	public int getNrRows() {
		return nrRows;
	}

	public int getNumBasins() {
		return nBasins;
	}

	public float[] getBasinCenterPoints() {
		return basinCenterPoints;
	}

	public int[] getBasinCellsPosition() {
		return basinCellsPosition;
	}

	public int getTotalNumCellPoints() {
		return totalCellPoints;
	}

	public int[] getCellPoints() {
		return cellPoints;
	}
	/**
	 * Each requested location is matched by equals against the basin centres, and the first hit is
	 * taken. Locations with no matching basin are skipped, so the polygon list can be shorter than
	 * the input; its order follows the input.
	 */
	public IndexMap getIndexMap(Location[] locations){
		ArrayList list = new ArrayList();
		for (int iLocation = 0; iLocation < locations.length; iLocation++) {
			Location location = locations[iLocation];
			for (int iLocationLookup = 0; iLocationLookup < basinCenterLocations.length; iLocationLookup++) {
				Location basinCenterlocation = basinCenterLocations[iLocationLookup];
				if (basinCenterlocation.equals(location)) {
					list.add(geoMultiPoints[iLocationLookup]);
					break;
				}
			}
		}
		GeoMultiPoint[] polygons = (GeoMultiPoint[]) list.toArray(new GeoMultiPoint[list.size()]);
		PolygonsGeometry polygonsGeometry = new PolygonsGeometry(polygons);
        // The grid geometry builds the area-sum index map from the cell-centre multipoints of the
        // matched basins.
        IndexMap indexMap = geometry.getAreaSumIndexMap(polygonsGeometry);
        return indexMap;
	}

	public Location[] getBasinCenterLocations() {
		return basinCenterLocations;
	}

	public GeoMultiPoint[] getGeoMultiPoints() {
		return geoMultiPoints;
	}
    public Geometry getGridDefinition() {
        return geometry;
    }
	
}
