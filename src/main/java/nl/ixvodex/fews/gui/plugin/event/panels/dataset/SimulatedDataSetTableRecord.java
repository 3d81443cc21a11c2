/*
 * Adapts a simulated-data metadata record to the dataset table's row interface. It takes the
 * forecast column from the record's time zero and the creation column from its creation time, and
 * it also exposes the task run id.
 */
package nl.ixvodex.fews.gui.plugin.event.panels.dataset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.ixvodex.archive.harvest.util.GeoNetworkMetaDataWrapper;
import nl.ixvodex.archive.util.metadata.simulation.SimulatedMetaDataRecord;
import nl.ixvodex.fews.gui.plugin.event.panels.ArchiveModuleUtils;
import nl.ixvodex.util.Period;

public class SimulatedDataSetTableRecord implements DataSetRecord {

	private final SimulatedMetaDataRecord simulatedMetaDataRecord;

	public SimulatedDataSetTableRecord(SimulatedMetaDataRecord simulatedMetaDataRecord) {
		this.simulatedMetaDataRecord = simulatedMetaDataRecord;
	}

	public String getSourceId() {
		// Wrapping the single id in a list reuses the comma-joining loop. A non-null id comes back
		// unchanged, and a null id gives "" rather than null.
		final List sourceId = simulatedMetaDataRecord.getSourceId() == null ? Collections.emptyList() : Collections.singletonList(simulatedMetaDataRecord.getSourceId());
		final StringBuilder builder = new StringBuilder(100);
		for (int i = 0; i < sourceId.size(); i++) {
			if (i > 0)
				builder.append(",");
			builder.append((String) sourceId.get(i));
		}
		return builder.toString();
	}

	public String getAreaId() {
		return simulatedMetaDataRecord.getAreaId();
	}

	public float getFileSize() {
		return simulatedMetaDataRecord.getFileSize();
	}

	public Period getPeriod() {
		// Unbounded records, with start Long.MIN_VALUE and end Long.MAX_VALUE, map to
		// Period.ANY_TIME.
		if (simulatedMetaDataRecord.getStartTime() == Long.MIN_VALUE && simulatedMetaDataRecord.getEndTime() == Long.MAX_VALUE)
			return Period.ANY_TIME;
		return new Period(simulatedMetaDataRecord.getStartTime(), simulatedMetaDataRecord.getEndTime());
	}

	public long getForecastTime() {
		// Time zero fills the forecast column, so the date renderer formats it unless it is an
		// extreme long.
		return simulatedMetaDataRecord.getTimeZero();
	}

	public long getDataSetCreationTime() {
		return simulatedMetaDataRecord.getCreationTime();
	}

	public GeoNetworkMetaDataWrapper.MetaDataType getType() {
		return GeoNetworkMetaDataWrapper.MetaDataType.simulated;
	}

	public ArrayList<String> getRelativeUrls() {
		return simulatedMetaDataRecord.getRelativeUrls();
	}

	public String getDataSetDescription() {
		return ArchiveModuleUtils.getDataSetDescription(simulatedMetaDataRecord.getRelativeUrls());
	}

	public String getTaskRunId() {
		return simulatedMetaDataRecord.getTaskRunId();
	}

}
