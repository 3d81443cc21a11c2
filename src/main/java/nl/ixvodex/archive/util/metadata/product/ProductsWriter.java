package nl.ixvodex.archive.util.metadata.product;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

/**
 * Writes a product that is uploaded to the archive into its export folder, with its metadata file.
 */
public final class ProductsWriter
{
	private ProductsWriter()
	{
	}

	/**
	 * Creates the export folder, writes the stream as the product file of the name and metaData.xml
	 * beside it (creation time now, the time zero as analysis time, the attributes), and returns the
	 * metadata. An existing product file of the name is overwritten.
	 */
	public static ProductsMetaData write(File exportFolder, Map<String, String> attributes, String fileName, InputStream inputStream,
			long timeZero, String areaId, String sourceId) throws IOException
	{
		Files.createDirectories(exportFolder.toPath());
		File productFile = new File(exportFolder, fileName);
		Files.copy(inputStream, productFile.toPath(), StandardCopyOption.REPLACE_EXISTING);

		ProductsMetaData productsMetaData = new ProductsMetaData(new File(exportFolder, "metaData.xml"), System.currentTimeMillis(), areaId, sourceId);
		productsMetaData.setAnalysisTime(timeZero);
		attributes.forEach(productsMetaData::addAttribute);
		productsMetaData.addProduct(productFile);
		try
		{
			ProductMetaDataWriter.write(productsMetaData);
		}
		catch (RuntimeException e)
		{
			throw new IOException("Metadata of product " + productFile + " could not be written: " + e.getMessage(), e);
		}
		return productsMetaData;
	}
}
