package nl.ixvodex.fews.system.synch;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.TextUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * LogType is a SynchModifier that limits the logdata that is send to the server to log of some specific logtypes
 * @see nl.ixvodex.fews.system.synch.SynchModifier
 */
public class LogType extends SynchModifier
{
	/**
	 * Kept by reference, not copied, so later changes by the caller show up in the XML and in
	 * toString.
	 */
	private int[] logTypes;

	public static final int LOGTYPE_MC = 0;
	public static final int LOGTYPE_SYSTEM = 1;
	public static final int LOGTYPE_DEBUG = 2;

	/**
	 * Constructor that creates a modifier which limits the collection of logdata to the logdata with the specified logTypes
	 * @param tableId The id of the limited table (Log)
	 * @param logTypes An array of logTypes, which can be one or all of the following integers: {LOGTYPE_MC, LOGTYPE_SYSTEM, LOGTYPE_DEBUG}
	 */
	public LogType(String tableId, int[] logTypes)
	{
		super(tableId);
		this.logTypes = logTypes;
	}

	/**
	 * Creates the XML representation of this SynchModifier.
	 * @return The XML representation of this LogType
	 * @throws nl.ixvodex.fews.system.synch.SynchException Returned when creation of the XML failed
	 */
	@Override
	public Document getAsXmlDocument() throws SynchException
	{
		Document modifier = null;

		try
		{
			// One <logtype type="n"/> child is added per entry, in array order. For example,
			// {LOGTYPE_MC, LOGTYPE_DEBUG} gives types "0" and "2". An empty array gives a bare
			// <modifier/>.
			modifier = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = modifier.createElement("modifier");

			for (int i = 0; i < logTypes.length; i++)
			{
				Element specifier = modifier.createElement("logtype");
				specifier.setAttribute("type", Integer.toString(logTypes[i]));
				root.appendChild(specifier);
			}

			modifier.appendChild(root);
		}
		catch (ParserConfigurationException e)
		{
			// Parser setup failures and factory errors are both wrapped, so callers only handle
			// SynchException.
			throw new SynchException(e.getMessage(), e);
		}
		catch (FactoryConfigurationError e)
		{
			throw new SynchException(e.getMessage(), e);
		}

		return modifier;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("SynchModifier:\n");
		sb.append("tableId: " + getTableId() + "\n");
		sb.append("logTypes: " + TextUtils.join(IntArrayUtils.box(logTypes), ",") + "\n");
		return sb.toString();
	}
}
