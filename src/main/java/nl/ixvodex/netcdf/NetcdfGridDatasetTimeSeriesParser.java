package nl.ixvodex.netcdf;

import java.io.File;

import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.io.FileParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesParser;

import ucar.ma2.Array;
import ucar.nc2.dataset.CoordinateAxis1D;
import ucar.nc2.dataset.CoordinateAxis1DTime;
import ucar.nc2.dt.GridCoordSystem;
import ucar.nc2.dt.GridDatatype;
import ucar.nc2.dt.grid.GridDataset;

/**
 * Reads every grid of a NetCDF grid dataset (CF conventions, through the grid dataset of
 * netCDF-Java) as a coverage time series: one series per grid variable, named after the variable,
 * with one coverage per time on a regular grid built from the x and y axes. Rows run from north to
 * south. A grid with a vertical axis is read at its first level.
 */
public class NetcdfGridDatasetTimeSeriesParser implements TimeSeriesParser, FileParser<TimeSeriesContentHandler> {

	@Override
	public void parse(File file, TimeSeriesContentHandler handler) throws Exception {
		GridDataset dataset = GridDataset.open(file.getAbsolutePath());
		try {
			for (GridDatatype grid : dataset.getGrids()) {
				parse(grid, handler);
			}
		} finally {
			dataset.close();
		}
	}

	private static void parse(GridDatatype grid, TimeSeriesContentHandler handler) throws Exception {
		GridCoordSystem coordSystem = grid.getCoordinateSystem();
		CoordinateAxis1DTime timeAxis = coordSystem.getTimeAxis1D();
		if (timeAxis == null) return;
		CoordinateAxis1D xAxis = (CoordinateAxis1D) coordSystem.getXHorizAxis();
		CoordinateAxis1D yAxis = (CoordinateAxis1D) coordSystem.getYHorizAxis();
		int cols = (int) xAxis.getSize();
		int rows = (int) yAxis.getSize();
		double[] xs = xAxis.getCoordValues();
		double[] ys = yAxis.getCoordValues();
		boolean southFirst = rows > 1 && ys[1] > ys[0];
		double cellWidth = cols > 1 ? Math.abs(xs[1] - xs[0]) : 1d;
		double cellHeight = rows > 1 ? Math.abs(ys[1] - ys[0]) : 1d;
		double top = southFirst ? ys[rows - 1] : ys[0];

		GeoDatum geoDatum = coordSystem.isLatLon() ? GeoDatum.WGS_1984 : handler.getDefaultGeoDatum();
		RegularGridGeometry geometry = RegularGridGeometry.create(geoDatum, geoDatum.createXYZ(xs[0], top, 0d),
				cellWidth, cellHeight, rows, cols);

		DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
		header.setParameterId(grid.getShortName());
		header.setLocationId(grid.getShortName());
		header.setParameterType(ParameterType.INSTANTANEOUS);
		header.setTimeStep(IrregularTimeStep.INSTANCE);
		handler.setNewTimeSeriesHeader(header);
		if (handler.isCurrentTimeSeriesHeaderForAllTimesRejected()) return;
		handler.setGeometry(geometry);

		int level = coordSystem.getVerticalAxis() == null ? -1 : 0;
		for (int t = 0; t < timeAxis.getSize(); t++) {
			handler.setTime(timeAxis.getCalendarDate(t).getMillis());
			if (handler.isCurrentTimeSeriesHeaderForCurrentTimeRejected()) continue;
			Array slice = grid.readDataSlice(t, level, -1, -1);
			float[] values = new float[rows * cols];
			for (int row = 0; row < rows; row++) {
				int sourceRow = southFirst ? rows - 1 - row : row;
				for (int col = 0; col < cols; col++) {
					float value = slice.getFloat(sourceRow * cols + col);
					values[row * cols + col] = grid.isMissingData(value) ? Float.NaN : value;
				}
			}
			handler.setCoverageValues(values);
			handler.applyCurrentFields();
		}
	}
}
