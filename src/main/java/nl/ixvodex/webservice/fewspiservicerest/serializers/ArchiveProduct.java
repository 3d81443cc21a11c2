package nl.ixvodex.webservice.fewspiservicerest.serializers;

import java.util.Collections;
import java.util.List;

/**
 * A product in the archive: its area and source, its metadata file and product files (relative to
 * the archive's data folder), its attributes, its time zero, its version and the creation time of
 * its data set.
 */
public class ArchiveProduct {

	private final String areaId;
	private final String sourceId;
	private final String relativePathMetaDataFile;
	private final List<String> relativePathProducts;
	private final List<ArchiveAttribute> attributes;
	private final long timeZero;
	private final long version;
	private final long dataSetCreationTime;

	public ArchiveProduct(String areaId, String sourceId, String relativePathMetaDataFile, List<String> relativePathProducts,
						  List<ArchiveAttribute> attributes, long timeZero, long version, long dataSetCreationTime) {
		this.areaId = areaId;
		this.sourceId = sourceId;
		this.relativePathMetaDataFile = relativePathMetaDataFile;
		this.relativePathProducts = relativePathProducts;
		this.attributes = attributes;
		this.timeZero = timeZero;
		this.version = version;
		this.dataSetCreationTime = dataSetCreationTime;
	}

	public String getAreaId() {
		return areaId;
	}

	public String getSourceId() {
		return sourceId;
	}

	public String getRelativePathMetaDataFile() {
		return relativePathMetaDataFile;
	}

	public List<String> getRelativePathProducts() {
		return Collections.unmodifiableList(relativePathProducts);
	}

	public List<ArchiveAttribute> getAttributes() {
		return Collections.unmodifiableList(attributes);
	}

	public long getTimeZero() {
		return timeZero;
	}

	public long getVersion() {
		return version;
	}

	public long getDataSetCreationTime() {
		return dataSetCreationTime;
	}
}
