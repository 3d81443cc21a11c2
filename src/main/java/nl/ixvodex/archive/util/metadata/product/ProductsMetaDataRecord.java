package nl.ixvodex.archive.util.metadata.product;

import java.util.ArrayList;

import nl.ixvodex.archive.util.metadata.MetaDataRecord;

/**
 * Metadata of one archived product: area, period, archive time and size. The fields carry the names of the catalogue document, so a search hit's _source maps
 * onto them.
 */
public class ProductsMetaDataRecord implements MetaDataRecord
{
	private String areaId = null;
	private String relativePathMetaDataFile = null;
	private ArrayList<String> relativePathProducts = new ArrayList<String>();
	private long startTime = Long.MIN_VALUE;
	private long endTime = Long.MAX_VALUE;
	private long archiveTime = Long.MIN_VALUE;
	private long fileSize = 0;

	public ProductsMetaDataRecord()
	{
	}

	public String getAreaId()
	{
		return areaId;
	}

	public long getStartTime()
	{
		return startTime;
	}

	public long getEndTime()
	{
		return endTime;
	}

	public long getArchiveTime()
	{
		return archiveTime;
	}

	/**
	 * The archive time is the creation time of the archived data set.
	 */
	public long getDataSetCreationTime()
	{
		return archiveTime;
	}

	public long getFileSize()
	{
		return fileSize;
	}

	public String getRelativePathMetaDataFile()
	{
		return relativePathMetaDataFile;
	}

	public ArrayList<String> getRelativePathProducts()
	{
		return relativePathProducts;
	}

	/**
	 * Orders by archiveTime, ascending. A null argument orders after this record, and an argument
	 * of another type throws ClassCastException.
	 */
	public int compareTo(Object o)
	{
		if (this == o)
			return 0;
		if (o == null)
			return -1;
		ProductsMetaDataRecord other = (ProductsMetaDataRecord) o;
		if (this.archiveTime == other.archiveTime)
			return 0;
		return this.archiveTime > other.archiveTime ? 1 : -1;
	}

	/**
	 * The metadata file first (added even when its path is null), then the product files.
	 */
	@Override
	public ArrayList<String> getRelativeUrls()
	{
		ArrayList<String> relativeUrls = new ArrayList<String>();
		relativeUrls.add(relativePathMetaDataFile);
		if (relativePathProducts != null) relativeUrls.addAll(relativePathProducts);
		return relativeUrls;
	}
}
