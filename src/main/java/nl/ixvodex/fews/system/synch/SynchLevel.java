package nl.ixvodex.fews.system.synch;

import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This modifier can be used to control synchronisation based on synchronisation levels.<p>
 * 
 * The following example shows how to use this modifier in your profiles.xml:
 * <pre>
 * ...
 * &lt;synchprofile synchProfileId="DEFAULT">
 * 	...
 * 	&lt;synchchannel tableId="timeseries" channelId="FEWS" direction="download" databaseId="PROD" active="true">
 * 		&lt;synchmodifier class="nl.ixvodex.fews.system.synch.SynchLevel">
 * 			&lt;synchlevel level="1"/>
 * 		&lt;/synchmodifier>
 * 	&lt;/synchchannel>
 * 	...
 * </pre>
 * Multiple synchlevels can be specified by defining more than 1 synchlevel element.<br>
 * When blobs are excluded, an excludeBlobs element is added to the modifier document.
 */
public class SynchLevel extends SynchModifier
{
	/**
	 * Stored as passed, not copied; getSynchLevels returns this same array, so changes made
	 * through it alter the XML produced later.
	 */
	private int[] synchLevels;
	private boolean excludeBlobs;

	public static final int SYNCHLEVEL_DEFAULT = 0;
	public static final int SYNCHLEVEL_IMPORTDATA = 1;
	public static final int SYNCHLEVEL_FLOODMAPS = 2;
	public static final int SYNCHLEVEL_HYRADK = 3;
	public static final int SYNCHLEVEL_NOSYNCH = 9;

	public SynchLevel(String tableId, int[] synchLevels, boolean excludeBlobs)
	{
		super(tableId);
		this.synchLevels = synchLevels;
		this.excludeBlobs = excludeBlobs;
	}

	@Override
	public Document getAsXmlDocument() throws SynchException
	{
		try
		{
			Document modifier = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = modifier.createElement("modifier");

			// One synchlevel element per entry, in array order; an empty array gives a modifier
			// element with no synchlevel children.
			for (int i = 0; i < synchLevels.length; i++)
			{
				Element specifier = modifier.createElement("synchlevel");
				specifier.setAttribute("level", Integer.toString(synchLevels[i]));
				root.appendChild(specifier);				
			}
			
			// The excludeBlobs element carries no attributes; its presence alone signals that
			// blobs are excluded.
			if (excludeBlobs)
			{
				Element specifier = modifier.createElement("excludeBlobs");
				root.appendChild(specifier);
			}

			modifier.appendChild(root);

			return modifier;
		}
		catch (ParserConfigurationException e)
		{
			throw new SynchException(e.getMessage(), e);
		}
		catch (FactoryConfigurationError e)
		{
			throw new SynchException(e.getMessage(), e);
		}
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("SynchModifier:\n");
		sb.append("tableId: " + getTableId() + "\n");
		sb.append("synchLevels: " + Arrays.toString(synchLevels) + "\n");
		return sb.toString();
	}

	public int[] getSynchLevels()
	{
		return synchLevels;
	}
	
	
}
