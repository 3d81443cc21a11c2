/*
 * Describes a synch channel from its Castor configuration: an id, a description and the tables it
 * transfers in each direction. The constructor rejects a missing config or empty id and copies
 * each direction's table entries into a list in enumeration order.
 */
package nl.ixvodex.fews.system.synch;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import nl.ixvodex.fews.castor.SynchChannelComplexType;

public class SynchChannel
{
	private String channelId;
	private String description;
	/**
	 * Null when the configuration has no incoming section. Entries are the raw enumerated objects,
	 * and SynchEvent keeps only the String ones.
	 */
	private List incomingTables;
	/**
	 * Null when the configuration has no outgoing section.
	 */
	private List outgoingTables;

	public SynchChannel(SynchChannelComplexType config)
    {
		if (config == null)
		{
			throw new IllegalArgumentException("Argument config");
		}

		if ((config.getId() == null)||(config.getId().length()==0))
		{
			throw new IllegalArgumentException("Argument id");
		}

		this.channelId = config.getId();
		this.description = config.getDescription();

		// Incoming tables
		if(config.getIncoming()!= null)
		{
			this.incomingTables = new ArrayList();
			Enumeration e = config.getIncoming().enumerateTable();
			while(e.hasMoreElements())
			{
				incomingTables.add(e.nextElement());
			}
		}

		// Outgoing tables
		if(config.getOutgoing()!= null)
		{
			this.outgoingTables = new ArrayList();
			Enumeration e = config.getOutgoing().enumerateTable();
			while(e.hasMoreElements())
			{
				outgoingTables.add(e.nextElement());
			}
		}
	}


	/**
	 * Appends id and description with no separator, so id "A" with description "B" gives
	 * "SynchChannel:\nAB"; a null description appends "null".
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("SynchChannel:\n");
		sb.append(channelId);
		sb.append(description);
		return sb.toString();
	}

	public String getDescription()
	{
		return description;
	}

	public String getChannelId()
	{
		return channelId;
	}

	/**
	 * Direction labels that this class itself does not use.
	 */
	public static final String TYPE_INCOMING = "incoming";
	public static final String TYPE_OUTGOING = "outgoing";

	public List getIncomingTables()
	{
		return incomingTables;
	}

	public List getOutgoingTables()
	{
		return outgoingTables;
	}
}
