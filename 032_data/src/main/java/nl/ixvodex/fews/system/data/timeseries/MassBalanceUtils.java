/*
 * Computes per-time-step mass balance totals over the grid cells that lie inside a polygon. It
 * reads gridded coverages from time series arrays and writes one float per step into an output
 * series. Each method walks its input steps in order and skips steps whose coverage is null. It
 * rebuilds its read buffers and polygon cell mask only when the grid geometry differs from the
 * previous step's, so a run of steps on one grid shares that work. A step is written only when at
 * least one cell inside the polygon contributed a value.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.io.IOException;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.coverage.AreaIndexMapFactory;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.PolygonGeometry;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public final class MassBalanceUtils {

	private MassBalanceUtils() {
	}

	/**
	 * Sums the non-NaN values of the cells inside the polygon for each step, optionally weighting
	 * each cell by its own geometry.getArea, and puts the sum at that step's time. The sum is
	 * accumulated in double and narrowed to float once per step. Example: inside cells 2, NaN and
	 * 3, each with area 10, and multiplyByArea set give 2*10 + 3*10 = 50.
	 */
	public static void computeStorageChangeDirectly(TimeSeriesArray<?> snapshotCoverages, TimeSeriesArray<?> storageChange, PolygonGeometry polygon, boolean multiplyByArea) throws IOException {
		Arguments.require.notNull(polygon);

		Geometry lastGeometry = null;
		float[] values = Clasz.floats.emptyArray();
		boolean[] cellsInPolygon = Clasz.booleans.emptyArray();

		for (int i = 0, size = snapshotCoverages.size(); i < size; i++) {
			Coverage coverage = snapshotCoverages.getCoverage(i);
			if (coverage == null) continue;
			Geometry geometry = coverage.getGeometry();
			// Geometries are compared with equals, so an equal but distinct geometry keeps the
			// existing buffers and mask; the first coverage always differs from the null start
			// value.
			if (!geometry.equals(lastGeometry)) {
				lastGeometry = geometry;
				values = new float[geometry.size()];
				cellsInPolygon = cellsInPolygon(geometry, polygon);
			}
			coverage.read(values);
			double changeInStorage = 0;
			boolean validValuePresent = false;
			for (int cellIndex = 0; cellIndex < values.length; cellIndex++) {
				if (cellsInPolygon[cellIndex] && !Float.isNaN(values[cellIndex])) {
					if (multiplyByArea) {
						changeInStorage += values[cellIndex] * geometry.getArea(cellIndex);
					} else {
						changeInStorage += values[cellIndex];
					}
					validValuePresent = true;
				}
			}
			if (validValuePresent) storageChange.putValue(snapshotCoverages.getTime(i), (float)changeInStorage);
		}
	}

	/**
	 * A cumulative series is handled exactly like snapshot storage: the inside-polygon sum of each
	 * step is written unchanged.
	 */
	public static void computeVerticalFlux(TimeSeriesArray<?> cumulative, TimeSeriesArray<?> verticalFlux, PolygonGeometry polygon, boolean multiplyByArea) throws IOException {
		computeStorageChangeDirectly(cumulative, verticalFlux, polygon, multiplyByArea);
	}

	/**
	 * Pairs the coverages at the same index of the two series and writes, at the first series'
	 * time, the inside-polygon sum of second minus first over the cells where both values are
	 * non-NaN. The first coverage's grid sets the buffer size and the mask, so the second coverage
	 * at each index must have the same number of cells. Area weighting uses one uniform cellWidth
	 * times cellHeight, applied after summing. Example: a 100 by 100 cell gives 10000; first cells
	 * 1 and 2 and second cells 2 and 4 give a change of 3 and a flux of 30000.
	 */
	public static void computeVerticalFlux(TimeSeriesArray<?> firstSnapshotCoverages, TimeSeriesArray<?> secondSnapshotCoverages, TimeSeriesArray<?> verticalFlux, PolygonGeometry polygon, boolean multiplyByArea) throws IOException {
		Arguments.require.notNull(polygon);

		Geometry lastGeometry = null;
		float[] firstValues = Clasz.floats.emptyArray();
		float[] secondValues = Clasz.floats.emptyArray();
		boolean[] cellsInPolygon = Clasz.booleans.emptyArray();
		float cellArea = Float.NaN;
		for (int i = 0, size = firstSnapshotCoverages.size(); i < size; i++) {
			Coverage previousCoverage = firstSnapshotCoverages.getCoverage(i);
			Coverage currentCoverage = secondSnapshotCoverages.getCoverage(i);
			if (previousCoverage == null || currentCoverage == null) continue;
			Geometry geometry = previousCoverage.getGeometry();
			if (!geometry.equals(lastGeometry)) {
				lastGeometry = geometry;
				firstValues = new float[geometry.size()];
				secondValues = new float[geometry.size()];
				cellsInPolygon = cellsInPolygon(geometry, polygon);
				cellArea = (float)(geometry.getCellWidth() * geometry.getCellHeight());
			}
			previousCoverage.read(firstValues);
			currentCoverage.read(secondValues);
			float changeInStorage = 0.0f;
			boolean validValuePresent = false;
			for (int cellIndex = 0; cellIndex < firstValues.length; cellIndex++) {
				if (cellsInPolygon[cellIndex] && !Float.isNaN(firstValues[cellIndex]) && !Float.isNaN(secondValues[cellIndex])) {
					changeInStorage -= firstValues[cellIndex];
					changeInStorage += secondValues[cellIndex];
					validValuePresent = true;
				}
			}
			if (validValuePresent) {
				if (multiplyByArea) {
					verticalFlux.putValue(firstSnapshotCoverages.getTime(i), cellArea * changeInStorage);
				} else {
					verticalFlux.putValue(firstSnapshotCoverages.getTime(i), changeInStorage);
				}
			}
		}
	}

	/**
	 * For each step with valid inside cells, writes the difference between its inside-polygon sum
	 * and the previous non-null step's sum, optionally times the uniform cell area. Example: sums
	 * 10, 12 and 9 give 0, 2 and -3.
	 */
	public static void computeStorageChangeFromWaterTable(TimeSeriesArray<?> snapshotCoverages, TimeSeriesArray<?> storageChange, PolygonGeometry polygon, boolean multiplyByArea) throws IOException {
		Arguments.require.notNull(polygon);

		Geometry lastGeometry = null;
		float[] values = Clasz.floats.emptyArray();
		boolean[] cellsInPolygon = Clasz.booleans.emptyArray();
		float cellArea = Float.NaN;
		float totalWaterTable = 0.0f;
		float previousWaterTable = Float.NaN;
		for (int i = 0, size = snapshotCoverages.size(); i < size; i++) {

			Coverage coverage = snapshotCoverages.getCoverage(i);
			if (coverage == null)
				continue;

			Geometry geometry = coverage.getGeometry();
			if (!geometry.equals(lastGeometry)) {
				values = new float[geometry.size()];
				cellsInPolygon = cellsInPolygon(geometry, polygon);
				cellArea = (float)(geometry.getCellWidth() * geometry.getCellHeight());
				lastGeometry = geometry;
			}

			coverage.read(values);
			boolean validValuePresent = false;

			for (int cellIndex = 0; cellIndex < values.length; cellIndex++) {
				if (cellsInPolygon[cellIndex] && !Float.isNaN(values[cellIndex])) {
					totalWaterTable += values[cellIndex];
					validValuePresent = true;
				}
			}

			float waterTableChange = 0.0f;
			// The first non-null step has no previous total, so it writes 0 when it has valid cells.
			if (!Float.isNaN(previousWaterTable)) {
				if (multiplyByArea) {
					waterTableChange = cellArea * (totalWaterTable - previousWaterTable);
				} else {
					waterTableChange = (totalWaterTable - previousWaterTable);
				}
			}

			if (validValuePresent) {
				storageChange.putValue(snapshotCoverages.getTime(i), waterTableChange);
			}

			// The previous total is carried even when this step had no valid cells, in which case
			// it is 0. Resetting totalWaterTable makes the next step start its sum fresh.
			previousWaterTable = totalWaterTable;
			totalWaterTable = 0.0f;
		}
	}

	/**
	 * Sums, per step, the face fluxes of the cells inside the polygon, taken from the west-east
	 * and north-south component grids at the same index. NaN values are replaced by 0 before use.
	 * Each inside cell adds (left - right) + (up - down), with each term optionally scaled by the
	 * cell's row height or column width. inverse flips the sign of the north-south values only in
	 * useCellValues mode.
	 */
	@SuppressWarnings("unchecked")
	public static void computeHorizontalFlux(TimeSeriesArray<?> westEastFlux, TimeSeriesArray<?> northSouthFlux, TimeSeriesArray wholeGridHorizontalFlux, Geometry polygon, boolean multiplyByLength, boolean useCellValues, boolean inverse) throws IOException {
		Arguments.require.notNull(polygon);

		float correctVector = 1.0f;
		if (inverse) {
			correctVector = -1.0f;
		}

		Geometry lastGeometry = null;
		float[] westEastValues = Clasz.floats.emptyArray();
		float[] northSouthValues = Clasz.floats.emptyArray();
		boolean[] cellsInPolygon = Clasz.booleans.emptyArray();

		int rows = 0;
		int cols = 0;
		for (int i = 0, size = westEastFlux.size(); i < size; i++) {
			Coverage first = westEastFlux.getCoverage(i);
			Coverage second = northSouthFlux.getCoverage(i);
			if (first == null || second == null) continue;
			Geometry geometry = first.getGeometry();
			if (!geometry.equals(lastGeometry)) {
				lastGeometry = geometry;
				cellsInPolygon = cellsInPolygon(geometry, polygon);
				westEastValues = new float[geometry.size()];
				northSouthValues = new float[geometry.size()];
				rows = geometry.getRows();
				cols = geometry.getCols();
			}

			first.read(westEastValues);
			FloatArrayUtils.replaceNaN(westEastValues, 0.0f);
			second.read(northSouthValues);
			FloatArrayUtils.replaceNaN(northSouthValues, 0.0f);

			double outFlow = 0;
			boolean validValuePresent = false;
			for (int cellIndex = 0; cellIndex < westEastValues.length; cellIndex++) {
				if (!cellsInPolygon[cellIndex])
					continue;
				// Splits the flat index in row-major order: with cols 4, cellIndex 9 gives row 2
				// and col 1.
				int row = cellIndex / cols;
				int col = cellIndex - row * cols;

				float vectorLeft = westEastValues[cellIndex];
				float vectorRight = westEastValues[cellIndex];
				float vectorDown = northSouthValues[cellIndex];
				float vectorUp = northSouthValues[cellIndex];

				if (Float.isNaN(vectorLeft) || Float.isNaN(vectorDown))
					continue;

				// Each face value is the mean of this cell and its neighbour on that side; at the
				// grid edge the cell's own value is kept.
				if (!useCellValues) {
					// left column
					if (col > 0 && !Float.isNaN(westEastValues[cellIndex]) && !Float.isNaN(westEastValues[cellIndex - 1])) {
						vectorLeft = (westEastValues[cellIndex] + westEastValues[cellIndex - 1]) / 2.0f;
					}

					// right column
					if (col < cols - 1 && !Float.isNaN(westEastValues[cellIndex]) && !Float.isNaN(westEastValues[cellIndex + 1])) {
						vectorRight = (westEastValues[cellIndex] + westEastValues[cellIndex + 1]) / 2.0f;
					}

					// up row
					if (row > 0 && !Float.isNaN(northSouthValues[cellIndex]) && !Float.isNaN(northSouthValues[cellIndex - cols])) {
						vectorDown = (northSouthValues[cellIndex] + northSouthValues[cellIndex - cols]) / 2.0f;
					}

					// down row
					if (row < rows - 1 && !Float.isNaN(northSouthValues[cellIndex]) && !Float.isNaN(northSouthValues[cellIndex + cols])) {
						vectorUp = (northSouthValues[cellIndex] + northSouthValues[cellIndex + cols]) / 2.0f;
					}
				} else {
					// Faces take the stored values directly, with the left and lower faces taken
					// from the previous column and previous row; at the first column or row there
					// is no neighbour and they stay 0.
					vectorLeft = 0.0f;
					vectorDown = 0.0f;
					if (col > 0) vectorLeft = westEastValues[cellIndex - 1];
					if (row > 0) vectorDown = correctVector * northSouthValues[cellIndex - cols];
					vectorRight = westEastValues[cellIndex];
					vectorUp = correctVector * northSouthValues[cellIndex];
				}

				if (multiplyByLength) {
					// Example without lengths: left 2, right 5, up 1 and down 3 add (2 - 5) + (1 -
					// 3) = -5.
					outFlow = outFlow + (vectorLeft - vectorRight) * lastGeometry.getRowHeight(row) + (vectorUp - vectorDown) * lastGeometry.getColumnWidth(col);
				} else {
					outFlow = outFlow + (vectorLeft - vectorRight) + (vectorUp - vectorDown);
				}
				validValuePresent = true;
			}
			if (validValuePresent)
				wholeGridHorizontalFlux.putValue(westEastFlux.getTime(i), (float)outFlow);
		}
	}

	/**
	 * Marks each grid cell whose weight in a SUM area index map of the polygon is at least 0.5;
	 * cells the map does not list stay false. The result length equals gridGeometry.size(),
	 * matching the read buffers.
	 */
	private static boolean[] cellsInPolygon(Geometry gridGeometry, Geometry polygon) {
		final boolean[] result = new boolean[gridGeometry.size()];
		final IndexMap indexMap = AreaIndexMapFactory.create(gridGeometry, polygon, AreaIndexMapFactory.Type.SUM);
		for (int i = 0; i < indexMap.size(); i++) {
			final int gridIndex = indexMap.getSrcIndex(i);
			result[gridIndex] = indexMap.getWeight(i) >= 0.5;
		}
		return result;
	}
}
