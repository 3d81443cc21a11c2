/*
 * Builds a PCRaster XML script in memory once, at construction, from a transformation
 * configuration and an end time step, and can later write that text to a file as UTF-8.
 * generateXMLScript opens one root element and calls the section writers in a fixed order:
 * execution options, area map, variable definitions, timer, then the text model. Every section
 * writer appends to the shared dataWriter and flushes it, so they only work while that root
 * element is open. Section writers wrap any failure in an IOException, which generateXMLScript
 * rewraps in a RuntimeException, so a bad configuration makes the constructor throw an unchecked
 * exception.
 */
package nl.ixvodex.fews.system.plugin.transformation;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;

import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.XmlUtils;

public class PcrXmlScriptWriter {
    /**
     * Stream writer shared by all section writers; it is only used inside generateXMLScript.
     */
    private XMLStreamWriter dataWriter;
    /**
     * Finished script text, set at the end of a successful generateXMLScript and read by the file
     * writers and getXMLText.
     */
    private String xmlText = null;

    private PcrXmlScriptWriter() {
    }

    public PcrXmlScriptWriter(PcrTransformationConfiguration pcrTransformationConfiguration, int endTime) {
        this();
        generateXMLScript(pcrTransformationConfiguration, endTime);
    }

    /**
     * The root element is opened here and closed only after the last section, so the order of the
     * five calls decides the element order in the script.
     */
    private void generateXMLScript(PcrTransformationConfiguration pcrTransformationConfiguration, int endTime) {
        try {
            StringWriter sw = new StringWriter();
            dataWriter = XmlUtils.createStreamWriter(sw, "pcrScript");
            try {
                dataWriter.writeStartDocument();
                dataWriter.writeStartElement("pcr:script");
                // The namespace is declared as a plain attribute, and all element names carry a
                // literal "pcr:" prefix, so the stream writer does no prefix binding itself.
                dataWriter.writeAttribute("xmlns:pcr", "http://www.pcraster.nl/pcrxml");
                dataWriter.writeAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                dataWriter.writeAttribute("xsi:schemaLocation", "http://www.pcraster.nl/pcrxml PCRaster.xsd");

                try {
                    writeExecuteOption();
                    writeAreaMap(pcrTransformationConfiguration);
                    writeDefinition(pcrTransformationConfiguration);
                    writeTimer(endTime);
                    writeTextModel(pcrTransformationConfiguration);
                    dataWriter.writeEndElement();
                    dataWriter.writeEndDocument();
                    dataWriter.close();
                } catch (Exception e) {
                    throw new RuntimeException(e.getMessage(), e);
                }
            } finally {
                sw.close();
            }
            // StringWriter.close has no effect on its buffer, so the text can still be read after
            // the finally block closes it.
            xmlText = sw.getBuffer().toString();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Writes an integer timer running from step 1 to endTime, so an endTime of 24 gives steps 1
     * through 24.
     */
    private void writeTimer(int endTime) throws Exception {
        try {
            dataWriter.writeStartElement("pcr:timer");
            dataWriter.writeStartElement("pcr:integer");
            XmlUtils.writeElement(dataWriter, "pcr:start", String.valueOf(1));
            XmlUtils.writeElement(dataWriter, "pcr:end", String.valueOf(endTime));
            dataWriter.writeEndElement();
            dataWriter.writeEndElement();
            dataWriter.flush();
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Recreates the parent directory if it is missing and overwrites the file with the cached text
     * in UTF-8, whatever the platform default encoding is.
     */
    public void writeXMLScript(File file) throws IOException {
        if (file == null)
            throw new NullPointerException("argument file == null");

        // create path if it does not exists
        if (!file.getAbsoluteFile().getParentFile().exists())
            file.getAbsoluteFile().getParentFile().mkdirs();

        // The finally block closes the writer even when the write fails, which also closes the
        // underlying file stream.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),"UTF-8"));
        try {
            writer.write(xmlText);
        } finally {
            writer.close();
        }
    }

    public void writeXMLScript(String filename) throws IOException {
        if (xmlText == null)
            throw new RuntimeException("No XML script is generated, Use generateXMLScript function before calling writeXMLScript");

        writeXMLScript(new File(filename));
    }

    /**
     * Returns the same text that the file writers save.
     */
    public String getXMLText() {
        return xmlText;
    }

    /**
     * Writes the nested execution options that choose the PCRaster map format for output maps; the
     * innermost element is empty, so only its name carries meaning.
     */
    private void writeExecuteOption() throws IOException {
        try {
            dataWriter.writeStartElement("pcr:executionOptions");
            dataWriter.writeStartElement("pcr:outputMapFormat");
            dataWriter.writeStartElement("pcr:pcrasterMapFormat");

            dataWriter.writeEndElement();
            dataWriter.writeEndElement();
            dataWriter.writeEndElement();
            dataWriter.flush();
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Row and column counts are always written, but cell size and corner coordinates are written
     * only when the configuration has a grid definition.
     */
    private void writeAreaMap(PcrTransformationConfiguration pcrTransformationConfiguration) throws IOException {
        try {
            dataWriter.writeStartElement("pcr:areaMap");

            XmlUtils.writeElement(dataWriter, "pcr:nrRows", String.valueOf(pcrTransformationConfiguration.getRows()));
            XmlUtils.writeElement(dataWriter, "pcr:nrCols", String.valueOf(pcrTransformationConfiguration.getColumns()));

            if (pcrTransformationConfiguration.getGridDefinition() != null) {

                // Only the cell width is used, so the script assumes square cells.
                XmlUtils.writeElement(dataWriter, "pcr:cellSize", String.valueOf(pcrTransformationConfiguration.getGridDefinition()
                        .getCellWidth()));
                // The lower-left corner is put together from the X of the north-west corner (the
                // west edge) and the Y of the south-east corner (the south edge).
                double xLowerLeftCorner = pcrTransformationConfiguration.getGridDefinition().getNorthWest().getX();
                XmlUtils.writeElement(dataWriter, "pcr:xLowerLeftCorner", String.valueOf(xLowerLeftCorner));
                double yLowerLeftCorner = pcrTransformationConfiguration.getGridDefinition().getSouthEast().getY();
                XmlUtils.writeElement(dataWriter, "pcr:yLowerLeftCorner", String.valueOf(yLowerLeftCorner));
            }
            dataWriter.writeEndElement();
            dataWriter.flush();
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Writes one definition element per configured variable, in configuration order.
     */
    private void writeDefinition(PcrTransformationConfiguration pcrTransformationConfiguration) throws IOException {
        try {
            int numberOfDef = pcrTransformationConfiguration.getVariableCount();
            // Counter for memory-exchange slots. It rises only for non-internal variables that
            // exchange via memory, inputs and outputs alike, so with rain (input, memory), dem
            // (input, file) and runoff (output, memory) rain gets 0 and runoff gets 1.
            int i = 0;
            for (int i1 = 0; i1 < numberOfDef; i1++) {
                PcrTransformationConfiguration.PcrDefinition pcrDef = pcrTransformationConfiguration.getVariable(i1);
                pcrDef.getVariableName();

                dataWriter.writeStartElement("pcr:definition");
                dataWriter.writeAttribute("name", pcrDef.getVariableName());

                dataWriter.writeStartElement("pcr:field");
                dataWriter.writeStartElement("pcr:dataType");
                // The data type becomes an element name, so a data type of X writes an empty pcr:X
                // element.
                dataWriter.writeStartElement("pcr:" + pcrDef.getDataType());
                dataWriter.writeEndElement();
                dataWriter.writeEndElement();

                // An internal variable with a value is written as a constant number; any other
                // variable gets a spatial type.
                if (pcrDef.isInternalVariable() && pcrDef.hasValue()) {
                    XmlUtils.writeElement(dataWriter, "pcr:number", String.valueOf(pcrDef.getValue()));
                } else {
                    XmlUtils.writeElement(dataWriter, "pcr:spatialType", pcrDef.getSpatialType());
                }

                dataWriter.writeEndElement();

                // A non-internal variable that is neither input nor output gets its exchange
                // element directly inside the definition, with no scriptInput or scriptOutput
                // wrapper.
                if (!pcrDef.isInternalVariable()) {

                    if (pcrDef.isInputVariable()) {
                        dataWriter.writeStartElement("pcr:scriptInput");
                    } else if (pcrDef.isOutputVariable()) {
                        dataWriter.writeStartElement("pcr:scriptOutput");
                    }

                    if (pcrDef.isDataExchangeViaMemory()) {
                        XmlUtils.writeElement(dataWriter, "pcr:memoryExchange", String.valueOf(i++));
                    } else {
                        XmlUtils.writeElement(dataWriter, "pcr:external", pcrDef.getExternalFile());
                    }

                    if (pcrDef.isInputVariable()) {
                        dataWriter.writeEndElement();
                    } else if (pcrDef.isOutputVariable()) {
                        dataWriter.writeEndElement();
                    }
                }
                // Closes the definition element opened for this variable.
                dataWriter.writeEndElement();
                dataWriter.flush();
            }
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Stores the model text as the script's text model, first adding a dynamic section header if
     * the text seems to have none.
     */
    private void writeTextModel(PcrTransformationConfiguration pcrTransformationConfiguration) throws IOException {
        String textMap = pcrTransformationConfiguration.getTextModel();
        String[] stringArray = TextUtils.getLines(textMap);
        boolean hasDynamic = false;
        // Once a non-comment line contains "dynamic" in any case, hasDynamic stays true, so the
        // loop finds whether any line not starting with "#" mentions it.
        for (int i = 0; i < stringArray.length; i++) {
            String value = stringArray[i].trim();
            if (!value.startsWith("#")) {
                if (!hasDynamic && !value.toLowerCase().contains("dynamic")) {
                    hasDynamic = false;
                } else {
                    hasDynamic = true;
                }
            }
        }
        if (!hasDynamic) {
            // The header goes in front of the whole model, so "x = a + b;" becomes a newline,
            // "dynamic ", a newline, then "x = a + b;".
            textMap = "\ndynamic \n" + textMap;
        }

        try {
            dataWriter.writeStartElement("pcr:model");
            XmlUtils.writeElement(dataWriter, "pcr:textModel", textMap);
            dataWriter.writeEndElement();
            dataWriter.flush();
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
