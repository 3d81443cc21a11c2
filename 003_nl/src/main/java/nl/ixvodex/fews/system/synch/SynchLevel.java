/*
 * A modifier that carries a table id, a list of synch levels and an exclude-blobs flag, and writes
 * them as a small DOM document. getAsXmlDocument emits a modifier root element with one synchlevel
 * element per level, in array order. It adds an empty excludeBlobs element when the flag is set.
 */
package nl.ixvodex.fews.system.synch;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.TextUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
* This class specifies synch level modifiers for specifying which
* tables should be synched based on synchLevel
*/
public class SynchLevel extends SynchModifier {
	private int[] synchLevels;

	//if true, exclude all binary file columns
	private boolean excludeBlobs;

	/**
	 * Stores the array reference as given, so later changes to that array show up in the output.
	 */
	public SynchLevel(final String tableId, final int[] synchLevels,
					  boolean excludeBlobs) {
		super(tableId);
		this.synchLevels = synchLevels;
		this.excludeBlobs = excludeBlobs;
	}

	public Document getAsXmlDocument() throws SynchException {
		try {
			Document modifier = DocumentBuilderFactory.newInstance().
				newDocumentBuilder().newDocument();

            Element root = modifier.createElement("modifier");

            // Example: levels {1, 3} with excludeBlobs true give three children: synchlevel with
            // level 1, synchlevel with level 3, then excludeBlobs.
            for(int i = 0 ; i < synchLevels .length ; i++) {
                Element specifier = modifier.createElement("synchlevel");
                specifier.setAttribute("level", TextUtils.toString(synchLevels[i]));
                root.appendChild(specifier);
            }

			if(excludeBlobs) {
				Element specifier = modifier.createElement("excludeBlobs");
				root.appendChild(specifier);
			}
			
            modifier.appendChild(root);
            return modifier;
        }
        catch(ParserConfigurationException e) {
            throw new SynchException(e.getMessage(), e);
        }
        catch(FactoryConfigurationError e) {
            throw new SynchException(e.getMessage(), e);
        }
	}

	/**
	 * Lists the table id and levels but leaves out excludeBlobs.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("SynchModifier:\n");
		sb.append("tableId: ");
		sb.append(getTableId());
		sb.append("\n");
		if (synchLevels != null) {
			sb.append("synchLevel: ");
			sb.append(TextUtils.join(IntArrayUtils.box(synchLevels), ","));
			sb.append("\n");
		}

		return sb.toString();
	}

	/**
	 * @return Returns the synchLevels.
	 */
	public int[] getSynchLevels() {
		return synchLevels;
	}

}
