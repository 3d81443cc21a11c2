/*
 * Turns product metadata into its XML file: write asks the metadata for its XML-bound object and
 * target file, and writeXml marshals that object into the file under the root element
 * productsMetaData. Validation is switched on, and any marshalling, validation or I/O failure is
 * rethrown as an unchecked exception.
 */
package nl.ixvodex.archive.util.metadata.product;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import nl.ixvodex.fews.castor.archive.ProductsMetaDataComplexType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.ValidationException;

public final class ProductMetaDataWriter
{
	private ProductMetaDataWriter()
	{
	}

	static void write(ProductsMetaData metaData)
	{
		ProductsMetaDataComplexType complexType = metaData.createComplexType();
		writeXml(complexType, metaData.getMetaDataFile());
	}

	private static void writeXml(ProductsMetaDataComplexType complexType, File metaDataFile)
    {
	    // Try-with-resources closes the writer even when marshalling fails; opening a FileWriter
	    // creates the file or truncates an existing one.
	    try(FileWriter w = new FileWriter(metaDataFile))
		{
			Marshaller marshaller = new Marshaller(w);
			marshaller.setValidation(true);
			marshaller.setRootElement("productsMetaData");
			marshaller.setSchemaLocation("http://www.ixvodex.nl/fews/archive http://fews.ixvodex.nl/schemas//version1.0/archive-schemas/productsMetaData.xsd");
			marshaller.marshal(complexType);
	    }
		catch(MarshalException | ValidationException | IOException e )
		{
			throw new RuntimeException(e);
		}
    }
}
