/*
 * Adapts an external-forecast metadata record to the dataset table's row interface. It supplies a
 * real forecast time and can list several source ids, while the other fields pass straight
 * through.
 */
package nl.ixvodex.fews.gui.plugin.event.panels.dataset;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.archive.harvest.util.GeoNetworkMetaDataWrapper;
import nl.ixvodex.archive.util.metadata.externalforecast.ExternalForecastMetaDataRecord;
import nl.ixvodex.fews.gui.plugin.event.panels.ArchiveModuleUtils;
import nl.ixvodex.util.Period;

public class ExternalForecastDataSetTableRecord implements DataSetRecord {

	private final ExternalForecastMetaDataRecord externalForecastMetaDataRecord;

	public ExternalForecastDataSetTableRecord(ExternalForecastMetaDataRecord externalForecastMetaDataRecord) {
		this.externalForecastMetaDataRecord = externalForecastMetaDataRecord;
	}

	public String getSourceId() {
		// Joins the ids with commas and no spaces, so ["a", "b"] gives "a,b" and an empty list
		// gives "" rather than null. Each element is cast to String.
		final List sourceId = externalForecastMetaDataRecord.getSourceId();
		final StringBuilder builder = new StringBuilder(100);
		for (int i = 0; i < sourceId.size(); i++) {
			if (i > 0)
				builder.append(",");
			builder.append((String) sourceId.get(i));
		}
		return builder.toString();
	}

	public String getAreaId() {
		return externalForecastMetaDataRecord.getAreaId();
	}

	public float getFileSize() {
		return externalForecastMetaDataRecord.getFileSize();
	}

	public Period getPeriod() {
		// Start and end are passed through as they are, without the ANY_TIME mapping the observed,
		// messages and simulated records apply.
		return new Period(externalForecastMetaDataRecord.getStartTime(), externalForecastMetaDataRecord.getEndTime());
	}

	public long getForecastTime() {
		// The external forecast time fills the forecast column, which the date renderer formats.
		return externalForecastMetaDataRecord.getExternalForecastTime();
	}

	public long getDataSetCreationTime() {
		return externalForecastMetaDataRecord.getDataSetCreationTime();
	}

	public GeoNetworkMetaDataWrapper.MetaDataType getType() {
		return GeoNetworkMetaDataWrapper.MetaDataType.externalForecast;
	}

	public ArrayList<String> getRelativeUrls() {
		return externalForecastMetaDataRecord.getRelativeUrls();
	}

	public String getDataSetDescription() {
		return ArchiveModuleUtils.getDataSetDescription(externalForecastMetaDataRecord.getRelativeUrls());
	}

}
