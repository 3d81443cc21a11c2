package nl.ixvodex.util;

import javax.xml.validation.Schema;

import org.xml.sax.SAXException;

/**
 * Gives the parsed XML schema for a schema location.
 */
public interface SchemaFactory {
    Schema getSchema(String schemaLocation) throws SAXException;
}
