/*
 * Carries one synch notification: an event type, the activity id and a creation time taken at
 * construction. Depending on the constructor, it also holds either sent and received flags with
 * table names, or a table name with progress figures. Each constructor fills a different subset of
 * fields and leaves the rest at 0, false, null or empty sets. Table names are upper-cased only
 * when copied from an activity's channel; sets passed in directly are copied as given.
 */
package nl.ixvodex.fews.system.synch;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Contains information about ids of activities and tables that have been synched.
 */
public class SynchEvent extends EventObject {
    private final EventType eventType;
    private final String activityId;
    private final boolean dataReceived;
    private final boolean dataSent;
    /**
     * Set only by the progress constructor and null otherwise.
     */
    private String tableName;

    public static enum EventType {
    	TYPE_SYNCH_STARTED,
    	TYPE_SYNCH_FINISHED,
    	TYPE_SYNCH_FAILED,
    	TYPE_SYNCH_PROGRESSED,
    	TYPE_SYNCH_QUEUE_EMPTY
    }

    /**
     * These sets are never null. The getters return the sets themselves, so a change made by a
     * caller alters the event.
     */
    private final Set<String> incomingTableNames = new HashSet<String>();
    private final Set<String> outgoingTableNames = new HashSet<String>();
    private final int progress;
    private final int target;
    private final Date creationTime;
    /**
     * Set only by the constructor that takes a synch time and by the one that delegates to it;
     * null for the rest.
     */
    private Date synchTime;

    /**
     * Takes a plain activity id; the table sets stay empty, dataSent is false and synchTime is
     * null.
     */
    public SynchEvent(final Object source, EventType eventType, boolean dataReceived, String activityId) {
    	super(source);
    	this.eventType = eventType;
    	this.dataReceived = dataReceived;
    	creationTime = new Date();
		this.activityId = activityId;
		this.dataSent = false;
		this.progress = 0;
		this.target = 0;
	}


	/**
	 * Delegates with both flags false and the current time as the synch time.
	 */
	public SynchEvent(final Object source, EventType eventType, SynchActivity synchActivity) {
    	this(source, eventType, synchActivity, false, false, new Date());
    	
    }

    
	/**
	 * Copies every table the activity's channel lists, upper-cased, whatever the two flags say. A
	 * channel or table list that is null is skipped.
	 */
	public SynchEvent(final Object source, EventType eventType, SynchActivity synchActivity, boolean dataReceived, boolean dataSent, Date synchTime) {
		super(source);
		this.eventType = eventType;
		this.activityId = synchActivity.getActivityId();

		if (synchActivity.getSynchChannel() != null)
		{
			if (synchActivity.getSynchChannel().getIncomingTables()!=null)
			{
				this.incomingTableNames.addAll(toUpperCase(synchActivity.getSynchChannel().getIncomingTables()));
			}
			if (synchActivity.getSynchChannel().getOutgoingTables()!=null)
			{
				this.outgoingTableNames.addAll(toUpperCase(synchActivity.getSynchChannel().getOutgoingTables()));
			}
		}		

		this.dataReceived = dataReceived;
		this.dataSent = dataSent;

		creationTime = new Date();
		this.progress = 0;
		this.target = 0;
		this.synchTime = synchTime;
    }

	/**
	 * Returns a new list and leaves the channel's list unchanged.
	 */
	private static List<String> toUpperCase(List<String> names)
    {
    	List<String> result = new ArrayList<String>();
    	for (String name : names)
    	{
    		result.add(name.toUpperCase());
    	}
    	return result;
    }


	/**
	 * The flags follow from the sets: a null or empty set gives false and adds nothing. For
	 * example, passing only incoming tables gives dataReceived true and dataSent false.
	 */
	public SynchEvent(final Object source, EventType eventType, SynchActivity synchActivity, Set<String> incomingTableNames, Set<String> outgoingTableNames) {
        super(source);
        this.eventType = eventType;
        this.activityId = synchActivity.getActivityId();
        this.dataReceived = (incomingTableNames != null && incomingTableNames.size() > 0);
        if (dataReceived)
        	this.incomingTableNames.addAll(incomingTableNames);
        this.dataSent = (outgoingTableNames != null && outgoingTableNames.size() > 0);
        if (dataSent)
        	this.outgoingTableNames.addAll(outgoingTableNames);
        this.creationTime = new Date();
        this.progress = 0;
        this.target = 0;
    }


	/**
	 * Progress event: the table sets stay empty, both flags are false, and progress and target are
	 * stored as passed.
	 */
	public SynchEvent(Object source, EventType eventTypeId, SynchActivity synchActivity, String tableName, int progress, int target) {
		super(source);
		this.eventType = eventTypeId;
		this.activityId = synchActivity.getActivityId();
		this.tableName = tableName;
		this.progress = progress;
		this.target = target;
		this.creationTime = new Date();
		this.dataReceived = false;
		this.dataSent = false;
	}

	public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("SynchEvent:\n");
        sb.append("EventType ID:" + eventType + "\n");
        sb.append("Creation time: " + creationTime + "\n");
        sb.append("SynchActivity ID: " + activityId + "\n");
        // Progress events print progress and target instead of the two flags.
        if (this.eventType != EventType.TYPE_SYNCH_PROGRESSED)
        {
			sb.append("Data received: " + dataReceived + "\n");
			sb.append("Data sent: " + dataSent + "\n");
        }
        else
        {
        	sb.append("Current Progress: " + progress);
        	sb.append("Target: " + target);
        }
        return sb.toString();
    }

    /**
     * @return Returns the creationTime.
     */
    public Date getCreationTime() {
        return creationTime;
    }

    /**
     * @return Returns the dataReceived.
     */
    public boolean isDataReceived() {
        return dataReceived;
    }

    /**
     * @return Returns the dataSent.
     */
    public boolean isDataSent() {
        return dataSent;
    }

    /**
     * @return Returns the activityId.
     */
    public String getActivityId() {
        return activityId;
    }

	/**
	 * @return Returns the incomingTableNames.
	 */
	public Set<String> getIncomingTableNames() {
		return incomingTableNames;
	}

	public Set<String> getOutgoingTableNames() {
		return outgoingTableNames;
	}


	/**
	 * @return Returns the eventType.
	 */
	public EventType getEventType() {
		return eventType;
	}



	/**
	 * @return Returns the progress.
	 */
	public int getProgress() {
		return progress;
	}



	/**
	 * @return Returns the tableName.
	 */
	public String getTableName() {
		return tableName;
	}



	/**
	 * @return Returns the target.
	 */
	public int getTarget() {
		return target;
	}


	public Date getSynchTime() {
		return synchTime;
	}



}
