package nl.ixvodex.fews.system.synch;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import nl.ixvodex.fews.castor.SynchChannelComplexType;

/**
 * Class containing specification of synch channels. Each synch channel
 * contains an id and description along with lists of database tables
 * available for incoming and outgoing traffic. 
 */
public class SynchChannel {
	private final String channelId;
	private final String description;
	private final List<String> incomingTables; 
	private final List<String> outgoingTables;

	public static final String TYPE_INCOMING = "incoming";
	public static final String TYPE_OUTGOING = "outgoing";
	
	/**
	 * A null config or an empty id is rejected. The description may be null.
	 */
	public SynchChannel(final SynchChannelComplexType config) {
		if(config == null) {
			throw new IllegalArgumentException("Argument config");
		}
		if(config.getId() == null || config.getId().length() == 0) {
			throw new IllegalArgumentException("Argument id");
		}
	
		channelId = config.getId();
		description = config.getDescription();
		
		// The list is null when the element is absent, and empty when it is present without
		// tables. Configuration order is kept.
		if(config.getIncoming() != null) {
			incomingTables = new ArrayList<String>();
			Enumeration<String> e = config.getIncoming().enumerateTable();
			while(e.hasMoreElements()) {
				incomingTables.add(e.nextElement());
			}
		}
		else {
			incomingTables = null;
		}
		
		if(config.getOutgoing() != null) {
			outgoingTables = new ArrayList<String>();
			Enumeration<String> e = config.getOutgoing().enumerateTable();
			while(e.hasMoreElements()) {
				outgoingTables.add(e.nextElement());
			}
		}
		else {
			outgoingTables = null;
		}
	}
	
	/**
	 * Id and description are appended with no separator between them.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("SynchChannel:\n");
		sb.append(channelId);
		sb.append(description);
		return sb.toString();
	}

	/**
	 * @return Returns the description.
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @return Returns the channelId.
	 */
	public String getChannelId() {
		return channelId;
	}
	/**
	 * @return Returns the incomingTables.
	 */
	public List<String> getIncomingTables() {
		return incomingTables;
	}
	/**
	 * @return Returns the outgoingTables.
	 */
	public List<String> getOutgoingTables() {
		return outgoingTables;
	}
	
}
