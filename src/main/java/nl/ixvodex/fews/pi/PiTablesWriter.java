/*
 * Writes a PI tables XML file in UTF-8 through a DataWriter. The constructor opens the file and
 * writes the XML declaration. writeStart opens the root Tables element with its namespace, schema
 * location and version attributes. Each table is a Table element with a locationId child and
 * record elements holding two attribute values. writeEnd closes the root element and the file.
 * Calls must come in the order writeStart, tables, writeEnd; startTable, writeRecord, endTable and
 * close wrap the same sequence and start the document on first use.
 */
package nl.ixvodex.fews.pi;

import com.megginson.sax.DataWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import nl.ixvodex.fews.system.data.config.region.LookupTableConverter;
import nl.ixvodex.util.variables.PropertyVariables;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

public class PiTablesWriter extends XMLFilterImpl {

    private DataWriter dataWriter = null;
    private Writer fileWriter = null;
    /**
     * Null when PropertyVariables is not initialized; writeStart then uses the fixed schema
     * location.
     */
    private PropertyVariables variables;

    public PiTablesWriter(File aFile) throws PiIoException {
        if (aFile == null) {throw new NullPointerException("argument 'aFile'");}
        try {
            if ( PropertyVariables.isInitialized()) {
                variables = PropertyVariables.getInstance();
            } else {
                variables = null;
            }
            fileWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(aFile),"UTF-8"));
            fileWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
            // This startDocument override does not call XMLWriter's own startDocument, so the
            // declaration written above is the only one in the file.
            dataWriter = new DataWriter(fileWriter){
                @Override
                public void startDocument() throws SAXException {
                    reset();
                    if (super.getContentHandler() != null) {
                        super.getContentHandler().startDocument();
                    }
                }
            };
        } catch (IOException e) {
            throw new PiIoException(e.getMessage());
        }
    }

    public PiTablesWriter(String path) throws PiIoException {
        this(new File(path));
    }

    public void writeStart() throws PiIoException {
        dataWriter.setIndentStep(2);
        AttributesImpl atts = new AttributesImpl();
        try {
            dataWriter.startDocument();
            atts.addAttribute("", "xmlns", "xmlns", "CDATA", "http://www.ixvodex.nl/fews/PI");
            atts.addAttribute("", "xmlns:xsi", "xmlns:xsi", "CDATA", "http://www.w3.org/2001/XMLSchema-instance");
            if (variables != null && variables.containsKey("PI_SCHEMALOCATION")) {
               // The schema file name is appended directly to the variable's URL, so that URL has
               // to end with a path separator.
               atts.addAttribute("", "xsi:schemaLocation", "xsi:schemaLocation", "CDATA", "http://www.ixvodex.nl/fews/PI " + variables.getURL("PI_SCHEMALOCATION") + "pi_table.xsd");
            } else {
               atts.addAttribute("", "xsi:schemaLocation", "xsi:schemaLocation", "CDATA", "http://www.ixvodex.nl/fews/PI http://fews.ixvodex.nl/schemas/version1.0/pi-schemas/pi_table.xsd");
            }
            atts.addAttribute("", "version", "version", "CDATA", "1.2");
            dataWriter.startElement("", "Tables", "Tables", atts);
        } catch (SAXException e) {
            throw new PiIoException(e.getMessage(), e);
        }
    }

    /**
     * Writes one Table element from a LookupTableConverter, using columns 0 and 1 of each row as
     * the values of attributes named column[0] and column[1]; column needs at least two entries.
     */
    public void writeRecords(LookupTableConverter table, String locationId, String[] column) throws PiIoException {
        AttributesImpl atts = new AttributesImpl();
        try {
            dataWriter.startElement("", "Table", "Table", atts);
            dataWriter.dataElement("locationId", locationId);
            int n = table.getRows();
            for (int i = 0; i < n; i++) {
                // The attributes object is reused, so it is cleared for each row to keep
                // attributes from building up.
                atts.clear();
                atts.addAttribute("", column[0], column[0], "CDATA", String.valueOf(table.getValue(i, 0)));
                atts.addAttribute("", column[1], column[1], "CDATA", String.valueOf(table.getValue(i, 1)));
                dataWriter.dataElement("", "record", "record", atts, "");
            }
            dataWriter.endElement("Table");
        } catch (SAXException e) {
            throw new PiIoException(e.getMessage(), e);
        }
    }

    /**
     * writeStartTable, writeSingleRecord and writeEndTable produce the same output as
     * writeRecords, split across calls for values supplied one at a time.
     */
    public void writeStartTable(String locationId) throws PiIoException {
        AttributesImpl atts = new AttributesImpl();
        try {
            dataWriter.startElement("", "Table", "Table", atts);
            dataWriter.dataElement("locationId", locationId);
        } catch (SAXException e) {
            throw new PiIoException(e.getMessage(), e);
        }
    }

    public void writeSingleRecord(String[] column, float value1, float value2) throws PiIoException {
        AttributesImpl atts = new AttributesImpl();
        try {
            atts.clear();
            atts.addAttribute("", column[0], column[0], "CDATA", String.valueOf(value1));
            atts.addAttribute("", column[1], column[1], "CDATA", String.valueOf(value2));
            dataWriter.dataElement("", "record", "record", atts, "");
        } catch (SAXException e) {
            throw new PiIoException(e.getMessage(), e);
        }
    }

    public void writeEndTable() throws PiIoException {
        try {
            dataWriter.endElement("Table");
        } catch (SAXException e) {
            throw new PiIoException(e.getMessage(), e);
        }
    }

    /**
     * The finally block closes the file even when writing fails, so the writer cannot be used
     * after this call.
     */
    public void writeEnd() throws PiIoException {
        try {
            dataWriter.endElement("Tables");
            dataWriter.endDocument();
            dataWriter.flush();
            fileWriter.close();
        } catch (SAXException e) {
            throw new PiIoException(e.getMessage(), e);
        } catch (IOException e) {
            throw new PiIoException(e.getMessage(), e);
        } finally {
            try {
                fileWriter.close();
            } catch (IOException ignored) {
                // the original exception, if any, is already being thrown
            }
        }
    }

    // (used by DeprecatedExportTablesActivity): the same writing with the document started on the first
    // table and ended by close
    private boolean documentStarted = false;

    public void startTable(String locationId) throws PiIoException {
        // documentStarted makes writeStart run only once, whichever of startTable or close comes
        // first.
        if (!documentStarted) {
            writeStart();
            documentStarted = true;
        }
        writeStartTable(locationId);
    }

    public void writeRecord(String[] column, float value1, float value2) throws PiIoException {
        writeSingleRecord(column, value1, value2);
    }

    public void endTable() throws PiIoException {
        writeEndTable();
    }

    /**
     * Ends the document (an empty Tables element when no table was written) and closes the file.
     */
    public void close() throws PiIoException {
        if (!documentStarted) {
            writeStart();
            documentStarted = true;
        }
        writeEnd();
    }
}
