/*
 * Writes one grid of a time series content as a shapefile. It reads the coverage values at the
 * series index and time index held in fields, both 0, into a buffer reused across calls, and turns
 * the default missing value into NaN. It then passes the file, geometry, values and the datum from
 * setGeoDatum to Grids.exportToShapeFile with ISO-8859-1 encoding.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.File;
import java.nio.charset.StandardCharsets;

import nl.ixvodex.fews.system.data.config.region.Grids;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoDatumConsumer;
import nl.ixvodex.util.io.FileSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;

public class Grid2ShapeFileSerializer implements FileSerializer<TimeSeriesContent>, GeoDatumConsumer {
	/**
	 * Starts empty and is only reallocated when the geometry size differs from the previous call.
	 */
	private float[] buffer = Clasz.floats.emptyArray();

	private int timeSeriesIndex = 0;
	private int contentTimeIndex = 0;

	private GeoDatum geoDatum = null;


	@Override
	public void serialize(TimeSeriesContent tsContent, File file) throws Exception {
		final float defaultMissingValue = tsContent.getDefaultMissingValue();
		tsContent.setTimeSeriesIndex(timeSeriesIndex);
		tsContent.setContentTimeIndex(contentTimeIndex);
		// A leading "tmp" is stripped within the same directory; for example "tmpgrid.shp" becomes
		// "grid.shp".
		if(file.getName().indexOf("tmp") == 0)
			file = new File(file.getParentFile(),file.getName().substring(3));
		final Geometry geometry = tsContent.getGeometry();
		if (buffer.length != geometry.size())
			buffer = new float[geometry.size()];
		tsContent.readCoverageValues(buffer);

		//replace missing values by NaNs.
		for (int j = 0, length = buffer.length; j < length; j++) {
			// An exact float comparison; when the default missing value is NaN nothing matches,
			// since NaN never equals itself, and those cells are already NaN.
			if (buffer[j] == defaultMissingValue) buffer[j] = Float.NaN;
		}

		Grids.exportToShapeFile(file, geometry, buffer, true, false, StandardCharsets.ISO_8859_1,geoDatum );
	}

	@Override
	public void setGeoDatum(final GeoDatum geoDatum) {
		this.geoDatum = geoDatum;
	}
}
