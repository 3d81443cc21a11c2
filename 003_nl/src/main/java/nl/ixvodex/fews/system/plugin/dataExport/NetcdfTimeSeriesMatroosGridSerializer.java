/*
 * Grid serializer variant for the Matroos export type: it reports its own export type, makes time
 * an unlimited dimension, lowercases variable names and names one geo datum "RD", leaving all
 * other behaviour to the parent.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.log4j.Logger;

import ucar.nc2.Dimension;

public class NetcdfTimeSeriesMatroosGridSerializer extends NetcdfTimeSeriesGridSerializer {
	private static final Logger log = Logger.getLogger(NetcdfTimeSeriesMatroosGridSerializer.class);

	public NetcdfTimeSeriesMatroosGridSerializer() {
	}

	/* (non-Javadoc)
	 * @see nl.ixvodex.fews.system.plugin.dataExport.NetcdfTimeSeriesGridSerializer#getExportType()
	 */
	@Override
	String getExportType() {
		return "NETCDF-CF_GRID_MATROOS";
	}

	/* (non-Javadoc)
	 * @see nl.ixvodex.fews.system.plugin.dataExport.NetcdfTimeSeriesGridSerializer#createTimeDim(nl.ixvodex.util.timeseries.TimeSeriesContent)
	 */
	@Override
	protected Dimension createTimeDim(TimeSeriesContent timeSeriesContent) {
		// The dimension is unlimited and ignores the content, so its length comes from the time
		// values written later.
		final Dimension timeD = dataFile.addUnlimitedDimension("time");

		return timeD;
	}

	/* (non-Javadoc)
	 * @see nl.ixvodex.fews.system.plugin.dataExport.NetcdfTimeSeriesGridSerializer#getVarname(nl.ixvodex.util.timeseries.TimeSeriesHeader)
	 */
	@Override
	protected String getVarname(TimeSeriesHeader fewsTimeSeriesHeader) {
		String varName = super.getVarname(fewsTimeSeriesHeader);
		// Whatever name the parent builds is lowercased, for example "Q" becomes "q".
		return varName.toLowerCase();
	}

	/* (non-Javadoc)
	 * @see nl.ixvodex.fews.system.plugin.dataExport.NetcdfTimeSeriesGridSerializer#getCoordinateSystem(nl.ixvodex.util.geodatum.GeoDatum)
	 */
	@Override
	protected String getCoordinateSystem(GeoDatum geoDatum) {
		// Only RIJKS_DRIEHOEKSTELSEL gets the fixed name "RD"; every other datum is named by the
		// parent.
		if (geoDatum == GeoDatum.RIJKS_DRIEHOEKSTELSEL) {
			return "RD";
		}
		return super.getCoordinateSystem(geoDatum);
	}
	
} // class NetcdfTimeSeriesMatroosGridSerializer
