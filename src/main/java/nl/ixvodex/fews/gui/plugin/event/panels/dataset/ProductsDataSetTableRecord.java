/*
 * Adapts a products metadata record to the dataset table's row interface. No source id or forecast
 * time is reported, and the period is built from the creation time alone.
 */
package nl.ixvodex.fews.gui.plugin.event.panels.dataset;

import java.util.ArrayList;

import nl.ixvodex.archive.harvest.util.GeoNetworkMetaDataWrapper;
import nl.ixvodex.archive.util.metadata.product.ProductsMetaDataRecord;
import nl.ixvodex.fews.gui.plugin.event.panels.ArchiveModuleUtils;
import nl.ixvodex.util.Period;

public class ProductsDataSetTableRecord implements DataSetRecord {

	private final ProductsMetaDataRecord metaDataRecord;

	public ProductsDataSetTableRecord(ProductsMetaDataRecord metaDataRecord) {
		this.metaDataRecord = metaDataRecord;
	}

	public String getSourceId() {
		// No source id is reported, leaving the source column empty.
		return null;
	}

	public String getAreaId() {
		return metaDataRecord.getAreaId();
	}

	public float getFileSize() {
		return metaDataRecord.getFileSize();
	}

	public Period getPeriod() {
		// The period has zero length at the creation time; for example, creation 1000 gives
		// Period(1000, 1000).
		return new Period(metaDataRecord.getDataSetCreationTime(), metaDataRecord.getDataSetCreationTime());
	}

	public long getForecastTime() {
		// Long.MIN_VALUE marks the forecast time as absent and renders as "--".
		return Long.MIN_VALUE;
	}

	public long getDataSetCreationTime() {
		return metaDataRecord.getDataSetCreationTime();
	}

	public GeoNetworkMetaDataWrapper.MetaDataType getType() {
		return GeoNetworkMetaDataWrapper.MetaDataType.products;
	}

	public String getDataSetDescription() {
		return ArchiveModuleUtils.getDataSetDescription(metaDataRecord.getRelativeUrls());
	}

	@Override
	public ArrayList<String> getRelativeUrls() {
		return metaDataRecord.getRelativeUrls();
	}

}
