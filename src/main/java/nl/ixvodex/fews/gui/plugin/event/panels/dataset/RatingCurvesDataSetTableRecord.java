/*
 * Adapts a rating-curves metadata record to the dataset table's row interface. It passes area,
 * size, start and end, creation time and URLs through with the ratingcurves type.
 */
package nl.ixvodex.fews.gui.plugin.event.panels.dataset;

import java.util.ArrayList;

import nl.ixvodex.archive.harvest.util.GeoNetworkMetaDataWrapper;
import nl.ixvodex.archive.util.metadata.ratingcurve.RatingCurvesMetaDataRecord;
import nl.ixvodex.fews.gui.plugin.event.panels.ArchiveModuleUtils;
import nl.ixvodex.util.Period;

public class RatingCurvesDataSetTableRecord implements DataSetRecord {

	private final RatingCurvesMetaDataRecord dataRecord;

	public RatingCurvesDataSetTableRecord(RatingCurvesMetaDataRecord dataRecord) {
		this.dataRecord = dataRecord;
	}

	public String getSourceId() {
		return null;
	}

	public String getAreaId() {
		return dataRecord.getAreaId();
	}

	public float getFileSize() {
		return dataRecord.getFileSize();
	}

	public Period getPeriod() {
		// Bounds are used directly: unlike the observed and simulated records, extreme bounds are
		// not mapped to Period.ANY_TIME.
		return new Period(dataRecord.getStartTime(), dataRecord.getEndTime());
	}

	public long getForecastTime() {
		// No forecast time is supplied, so Long.MIN_VALUE marks it as absent.
		return Long.MIN_VALUE;
	}

	public long getDataSetCreationTime() {
		return dataRecord.getDataSetCreationTime();
	}

	public GeoNetworkMetaDataWrapper.MetaDataType getType() {
		return GeoNetworkMetaDataWrapper.MetaDataType.ratingcurves;
	}

	public ArrayList<String> getRelativeUrls() {
		return dataRecord.getRelativeUrls();
	}

	public String getDataSetDescription() {
		return ArchiveModuleUtils.getDataSetDescription(dataRecord.getRelativeUrls());
	}

}
