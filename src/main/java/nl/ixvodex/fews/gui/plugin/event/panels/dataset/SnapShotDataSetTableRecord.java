/*
 * Adapts a snapshot metadata record to the dataset table's row interface, reporting the snapshot
 * type with no source id or forecast time.
 */
package nl.ixvodex.fews.gui.plugin.event.panels.dataset;

import java.util.ArrayList;

import nl.ixvodex.archive.harvest.util.GeoNetworkMetaDataWrapper;
import nl.ixvodex.archive.util.metadata.snapshot.SnapShotMetaDataRecord;
import nl.ixvodex.fews.gui.plugin.event.panels.ArchiveModuleUtils;
import nl.ixvodex.util.Period;

public class SnapShotDataSetTableRecord implements DataSetRecord {

	private final SnapShotMetaDataRecord snapShotMetaDataRecord;

	public SnapShotDataSetTableRecord(SnapShotMetaDataRecord snapShotMetaDataRecord) {
		this.snapShotMetaDataRecord = snapShotMetaDataRecord;
	}

	public String getSourceId() {
		return null;
	}

	public String getAreaId() {
		return snapShotMetaDataRecord.getAreaId();
	}

	public float getFileSize() {
		return snapShotMetaDataRecord.getFileSize();
	}

	public Period getPeriod() {
		// No start or end is read from the record, so the period collapses to the creation
		// instant; for example, creation 5000 gives Period(5000, 5000).
		return new Period(snapShotMetaDataRecord.getDataSetCreationTime(), snapShotMetaDataRecord.getDataSetCreationTime());
	}

	public long getForecastTime() {
		// Long.MIN_VALUE marks the forecast time as absent, so the date renderer shows "--".
		return Long.MIN_VALUE;
	}

	public long getDataSetCreationTime() {
		return snapShotMetaDataRecord.getDataSetCreationTime();
	}

	public GeoNetworkMetaDataWrapper.MetaDataType getType() {
		return GeoNetworkMetaDataWrapper.MetaDataType.snapshot;
	}

	public String getDataSetDescription() {
		// The description is built from the same relative URLs that getRelativeUrls returns.
		return ArchiveModuleUtils.getDataSetDescription(snapShotMetaDataRecord.getRelativeUrls());
	}

	@Override
	public ArrayList<String> getRelativeUrls() {
		return snapShotMetaDataRecord.getRelativeUrls();
	}

}
