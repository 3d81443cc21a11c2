/*
 * Builds the XML modifier document that tells synchronisation of one table whether to send only
 * current rows or old rows as well.
 */
package nl.ixvodex.fews.system.synch;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Modifier for tables with current/old rows that controls if all old rows should
 * be sent or only the active ones
 */
public class OnlyActiveModifier extends SynchModifier {

    /**
     * True means only current rows. The value is written out as the onlycurrent attribute.
     */
    private boolean onlyActive;

    /**
     * Constructor
     * This decides if old AND current rows should be synchronized
     */
    public OnlyActiveModifier(String tableId, boolean onlyActive) {
        super(tableId);
        this.onlyActive = onlyActive;
    }

    /**
     * Each call builds a new DOM document: onlyActive true gives a modifier root with one
     * configversion child carrying onlycurrent="true", and false gives onlycurrent="false". Parser
     * or factory configuration failures are rethrown as SynchException with the same message.
     */
    public Document getAsXmlDocument() throws SynchException {
        Document modifier = null;
        try {
            modifier = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = modifier.createElement("modifier");

            Element specifier = modifier.createElement("configversion");
            specifier.setAttribute("onlycurrent", Boolean.toString(onlyActive));
            root.appendChild(specifier);

            modifier.appendChild(root);
            return modifier;
        } catch (ParserConfigurationException e) {
            throw new SynchException(e.getMessage(), e);
        } catch (FactoryConfigurationError e) {
            throw new SynchException(e.getMessage(), e);
        }
    }

    /**
     * Prints the table id and the flag on separate lines for logging.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("SynchModifier:\n");
        sb.append("tableId: " + this.getTableId() + "\n");
        sb.append("onlyActive: " + onlyActive + "\n");
        return sb.toString();
    }
}
