/*
 * Builds the XML modifier document that tells synchronisation which log types to include for one
 * table, with one logtype element for each configured type code.
 */
package nl.ixvodex.fews.system.synch;

import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Modifier for log tables that specifies which types of logs are synchronised.
 */
public class LogType extends SynchModifier {

    private int[] logTypes;

    public LogType(String tableId, int[] logTypes) {
        super(tableId);
        this.logTypes = logTypes;
    }

    /**
     * Each call builds a new DOM document, so logTypes {0, 2} gives a modifier root with two
     * logtype children whose type attributes are 0 and 2. A parser setup failure, including
     * FactoryConfigurationError, is rethrown as SynchException with the same message.
     */
    public Document getAsXmlDocument() throws SynchException {
        Document modifier = null;
        try {
            modifier = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = modifier.createElement("modifier");
            // An empty array gives a modifier element with no children, and a null array throws
            // NullPointerException, which is not wrapped.
            for (int i = 0; i < logTypes.length; i++) {
                Element specifier = modifier.createElement("logtype");
                specifier.setAttribute("type", Integer.toString(logTypes[i]));
                root.appendChild(specifier);
            }
            modifier.appendChild(root);
            return modifier;
        } catch (ParserConfigurationException e) {
            throw new SynchException(e.getMessage(), e);
        } catch (FactoryConfigurationError e) {
            throw new SynchException(e.getMessage(), e);
        }


    }

    /**
     * Prints the table id and the type codes on separate lines for logging.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("SynchModifier:\n");
        sb.append("tableId: " + this.getTableId() + "\n");
        sb.append("logTypes: " + Arrays.toString(logTypes) + "\n");
        return sb.toString();
    }

    //Additional log types
    public static final int LOGTYPE_MC = 0;
    /**
     * LOGTYPE_MC, LOGTYPE_SYSTEM and LOGTYPE_DEBUG are the codes 0, 1 and 2 that may be placed in
     * logTypes.
     */
    public static final int LOGTYPE_SYSTEM = 1;
    public static final int LOGTYPE_DEBUG = 2;
}
