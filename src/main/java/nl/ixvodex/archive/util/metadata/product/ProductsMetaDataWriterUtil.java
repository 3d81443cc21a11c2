package nl.ixvodex.archive.util.metadata.product;

/**
 * Writes the metaData.xml of archived products (productsMetaData.xsd) for callers outside this package.
 */
public final class ProductsMetaDataWriterUtil
{
	private ProductsMetaDataWriterUtil()
	{
	}

	/**
	 * The target file comes from the metadata object itself.
	 */
	public static void write(ProductsMetaData metaData)
	{
		ProductMetaDataWriter.write(metaData);
	}
}
