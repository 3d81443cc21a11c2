/*
 * Holds one session row: task run id, address, user, session id, and login and last-request times
 * in milliseconds. Identity through equals and hashCode uses only ocAddress, userId and
 * sessionMcId, so two rows of the same session are equal whatever their times or taskRunId.
 * shouldReplace then decides which of two such equal records is the one to keep.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import nl.ixvodex.util.TextUtils;

public class FewsSessionsData
{
	private final String taskRunId;
	private final String ocAddress;
	private final String userId;
	private final String sessionMcId;
	private final long logInTime;
	private final long lastRequestTime;
	/**
	 * Cached hash, where 0 means it has not been computed yet.
	 */
	private int hashCode;

	public FewsSessionsData(String taskRunId, String ocAddress, String userId, String sessionMcId,
		long logInTime, long lastRequestTime)
	{
		// The three identity strings and taskRunId must be non-null, because hashCode calls
		// hashCode on them directly.
		if ( taskRunId == null )
			throw new IllegalArgumentException("taskRunId == null");
		if ( ocAddress == null )
			throw new IllegalArgumentException("ocAddress == null");
		if ( userId == null )
			throw new IllegalArgumentException("userId == null");
		if ( sessionMcId == null )
			throw new IllegalArgumentException("sessionMcId == null");

		this.taskRunId = taskRunId;
		this.ocAddress = ocAddress;
		this.userId = userId;
		this.sessionMcId = sessionMcId;
		this.logInTime = logInTime;
		this.lastRequestTime = lastRequestTime;
	}

	public String getTaskRunId()
	{
		return taskRunId;
	}

	public String getOcAddress()
	{
		return ocAddress;
	}

	public String getUserId()
	{
		return userId;
	}

	public String getSessionMcId()
	{
		return sessionMcId;
	}

	public long getLogInTime()
	{
		return logInTime;
	}

	public long getLastRequestTime()
	{
		return lastRequestTime;
	}

	@Override
	public boolean equals(Object object)
	{
		if ( this == object )
			return true;
		if ( object == null )
			return false;
		if ( getClass() != object.getClass() )
			return false;
		return equals((FewsSessionsData)object);
	}

	/**
	 * Compares only the identity strings, matching the fields hashed in hashCode so that equal
	 * objects get equal hashes.
	 */
	public boolean equals(FewsSessionsData fewsSessionsData)
	{
		if( !TextUtils.equals(ocAddress, fewsSessionsData.ocAddress) )
			return false;
		if( !TextUtils.equals(userId, fewsSessionsData.userId) )
			return false;
		if( !TextUtils.equals(sessionMcId, fewsSessionsData.sessionMcId) )
			return false;
		return true;
	}

	@Override
	public int hashCode()
	{
		int h = hashCode;
		if ( h != 0 )
			return h;
		h = 31 * h + ocAddress.hashCode();
		h = 31 * h + sessionMcId.hashCode();
		h = 31 * h + userId.hashCode();
		// A computed hash of 0 is stored as 1, otherwise the cache check would recompute it on
		// every call.
		if ( h == 0 )
			h = 1;
		hashCode = h;
		return h;
	}

	/**
	 * Returns true if either time of this record is later than the other's, testing
	 * lastRequestTime first; for example this (lastRequest 100, login 50) against other (200, 10)
	 * gives true through the login comparison.
	 */
	public boolean shouldReplace(FewsSessionsData fewsSessionsData)
	{
		if(lastRequestTime > fewsSessionsData.getLastRequestTime())
			return true;
		if(logInTime > fewsSessionsData.getLogInTime())
			return true;
		return false;
	}
}
