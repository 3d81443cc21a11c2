/*
 * Describes a synchronisation event: started, finished, failed or progressed. Each constructor
 * stamps the creation time and the activity id. The activity-based constructors take incoming and
 * outgoing table names either from the activity's channel, upper-cased, or from explicit sets. The
 * progress constructor records a table name with current and target counts instead. Fields the
 * chosen constructor does not set keep Java defaults: false, 0, null or empty sets.
 */
package nl.ixvodex.fews.system.synch;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SynchEvent extends EventObject
{
	private EventType eventType;
	private String activityId;
	private boolean dataReceived;
	private boolean dataSent;
	private String tableName;
	private final Set<String> incomingTableNames = new HashSet<String>();
	private final Set<String> outgoingTableNames = new HashSet<String>();
	private int progress;
	private int target;
	private Date creationTime;

	public enum EventType 
	{
		TYPE_SYNCH_STARTED,
		TYPE_SYNCH_FINISHED,
		TYPE_SYNCH_FAILED,
		TYPE_SYNCH_PROGRESSED
	}

	/**
	 * Records only the received flag and the activity id; dataSent stays false and both table sets
	 * stay empty.
	 */
	public SynchEvent(Object source, EventType eventType, boolean dataReceived, String activityId)
    {
		super(source);
		this.eventType = eventType;
		this.dataReceived = dataReceived;
		this.creationTime = new Date();
		this.activityId = activityId;
	}

	public SynchEvent (Object source, EventType eventType, SynchActivity synchActivity)
    {
		// Delegates with both data flags false.
		this(source, eventType, synchActivity, false, false);
	}
	
	/**
	 * Table names come from the activity's channel, upper-cased so that comparisons ignore case; a
	 * null channel or table list leaves that set empty. synchActivity must not be null.
	 */
	public SynchEvent(Object source, EventType eventType, SynchActivity synchActivity, boolean dataReceived, boolean dataSent) 
	{
		super(source);
		this.eventType = eventType;
        activityId = synchActivity.getActivityId();

 		if (synchActivity.getSynchChannel() != null && synchActivity.getSynchChannel().getIncomingTables() != null)
        {
			incomingTableNames.addAll(toUpperCase(synchActivity.getSynchChannel().getIncomingTables()));
		}
 		if (synchActivity.getSynchChannel() != null && synchActivity.getSynchChannel().getOutgoingTables() != null)
        {
			outgoingTableNames.addAll(toUpperCase(synchActivity.getSynchChannel().getOutgoingTables()));
		}
		
		this.dataReceived = dataReceived;		
		this.dataSent = dataSent;		
		this.creationTime = new Date();		
	}

	/**
	 * Skips entries that are not Strings, so ["ts", 5] becomes ["TS"]; upper-casing uses the
	 * default locale.
	 */
	private static List<String> toUpperCase(List names)
    {
		List<String> result = new ArrayList<String>();
		for (Object object : names) 
		{
			if (object instanceof String)
			{
				result.add(((String)object).toUpperCase());
			}
		}
		return result;
	}	
	
	public SynchEvent(Object source, EventType eventType, SynchActivity synchActivity, Set<String> incomingTableNames, Set<String> outgoingTableNames) 
	{
		super(source);
		this.eventType = eventType;
		this.activityId = synchActivity.getActivityId();

		// The flags are derived: data counts as received only for a non-null, non-empty set. An
		// empty set gives false and copies nothing, and the same holds for sent.
		this.dataReceived = incomingTableNames != null && incomingTableNames.size() > 0;
		if (dataReceived) 
		{
			this.incomingTableNames.addAll(incomingTableNames);
		}
		this.dataSent = outgoingTableNames != null && outgoingTableNames.size() > 0;
		if (dataSent)
		{
			this.outgoingTableNames.addAll(outgoingTableNames);
		}
		this.creationTime = new Date();		
	}
	
	/**
	 * Progress event with no table sets or data flags; progress and target are counts for
	 * tableName.
	 */
	public SynchEvent(Object source, EventType eventTypeId, SynchActivity synchActivity, String tableName, int progress, int target)
    {
		super(source);
		this.eventType = eventTypeId;
		this.activityId = synchActivity.getActivityId();

        this.tableName = tableName;
		this.progress = progress;
		this.target = target;
		this.creationTime = new Date();
	}

	public String toString() 
	{
		StringBuffer sb = new StringBuffer();
		sb.append("SynchEvent:\n");
		sb.append("EventType ID:"+eventType+"\n");
		sb.append("Creation time: "+creationTime+"\n");
        sb.append("SynchActivity ID: ").append(activityId).append("\n");

		// Progress events print the counts instead of the flags; those two appends have no
		// separator, giving for example "Current Progress: 3Target: 10".
		if (eventType != EventType.TYPE_SYNCH_PROGRESSED)
		{
			sb.append ("Data received: ").append(dataReceived).append("\n");
			sb.append ("Data sent: ").append(dataSent).append("\n");
		}
		else
		{
			sb.append("Current Progress: " + progress);
			sb.append("Target: " + target);
		}

		return sb.toString();
	}

	public Date getCreationTime() 
	{
		return creationTime;
	}

	public boolean isDataReceived() 
	{
		return dataReceived;
	}

	public boolean isDataSent() 
	{
		return dataSent;
	}

	public String getActivityId () 
	{
		return this.activityId;
	}
	
	/**
	 * Returns the live internal set, so changes made by a caller alter this event.
	 */
	public Set<String> getIncomingTableNames() 
	{
		return incomingTableNames;
	}

	public Set<String> getOutgoingTableNames() 
	{
		return outgoingTableNames;
	}
	
	public EventType getEventType() 
	{
		return this.eventType;
	}

	public int getProgress()
    {
		return progress;
	}

	public String getTableName()
    {
        return tableName;
	}

	public int getTarget()
    {
		return target;
	}
}
