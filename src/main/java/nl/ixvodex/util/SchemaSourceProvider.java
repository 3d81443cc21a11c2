package nl.ixvodex.util;

import javax.xml.transform.Source;

import org.xml.sax.SAXException;

/**
 * Implemented by a parser of XML files that can give the XML schema its files follow, so that an
 * import can validate the files before parsing them.
 */
public interface SchemaSourceProvider {

    /**
     * The schema; SAXException when it cannot be found or read.
     */
    Source getSchemaSource() throws SAXException;
}
