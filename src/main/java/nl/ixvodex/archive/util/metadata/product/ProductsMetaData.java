package nl.ixvodex.archive.util.metadata.product;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.archive.util.ArchiveCastorUtils;
import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.fews.castor.archive.ProductsComplexType;
import nl.ixvodex.fews.castor.archive.ProductsMetaDataComplexType;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TimeZoneUtils;

/**
 * Metadata of products exported to the archive: the metadata file (metaData.xml in the product
 * folder), the creation time of the data set, area, source, analysis time (time zero), attributes
 * and the product files.
 */
public class ProductsMetaData
{
	private final File metaDataFile;
	private final long dataSetCreationTime;
	private final String areaId;
	private final String sourceId;
	private long analysisTime = Long.MIN_VALUE;
	private final Map<String, String> attributes = new LinkedHashMap<>();
	private final ArrayList<File> products = new ArrayList<>();

	public ProductsMetaData(File metaDataFile, long dataSetCreationTime, String areaId, String sourceId)
	{
		this.metaDataFile = metaDataFile;
		this.dataSetCreationTime = dataSetCreationTime;
		this.areaId = areaId;
		this.sourceId = sourceId;
	}

	public File getMetaDataFile()
	{
		return metaDataFile;
	}

	public long getDataSetCreationTime()
	{
		return dataSetCreationTime;
	}

	public String getAreaId()
	{
		return areaId;
	}

	public String getSourceId()
	{
		return sourceId;
	}

	/**
	 * The time zero of the products; Long.MIN_VALUE when not set.
	 */
	public long getAnalysisTime()
	{
		return analysisTime;
	}

	public void setAnalysisTime(long analysisTime)
	{
		this.analysisTime = analysisTime;
	}

	public void addAttribute(String key, String value)
	{
		attributes.put(key, value);
	}

	/**
	 * The attributes (key, value) in the order they were added.
	 */
	public Collection<Map.Entry<String, String>> getAttributes()
	{
		return Collections.unmodifiableMap(attributes).entrySet();
	}

	public void addProduct(File product)
	{
		products.add(product);
	}

	public int getProductCount()
	{
		return products.size();
	}

	public File getProduct(int index)
	{
		return products.get(index);
	}

	/**
	 * The castor form written as metaData.xml: times in GMT rounded to whole seconds, the product
	 * files relative to the folder of the metadata file. The attributes are not written: the castor
	 * attribute type has no fields.
	 */
	public ProductsMetaDataComplexType createComplexType()
	{
		ProductsMetaDataComplexType complexType = new ProductsMetaDataComplexType();
		complexType.setAreaId(areaId);
		complexType.setSourceId(sourceId);
		complexType.setCreationTime(ArchiveCastorUtils.createDateTime(DateUtils.roundTimeToWholeSeconds(dataSetCreationTime), TimeZoneUtils.GMT));
		if (analysisTime != Long.MIN_VALUE)
			complexType.setAnalysisTime(ArchiveCastorUtils.createDateTime(DateUtils.roundTimeToWholeSeconds(analysisTime), TimeZoneUtils.GMT));
		ProductsComplexType productsComplexType = new ProductsComplexType();
		for (File product : products)
		{
			productsComplexType.addRelativeFilePath(ArchiveUtil.getRelativeFile(product, metaDataFile.getParentFile()).getPath().replace('\\', '/'));
		}
		complexType.setProducts(productsComplexType);
		return complexType;
	}
}
