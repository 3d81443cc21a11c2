/*
 * Holds a dashboard name together with a user name and a global user id; the constructor sets the
 * values and the getters only read them.
 */
package nl.ixvodex.fews.common.tables;

public final class PublicDashboardRecord
{
	private String userName;
	private String dashboardName;
	private long globalUserId;

	public PublicDashboardRecord(String userName, String dashboardName, long globalUserId)
	{
		super();
		this.userName = userName;
		this.dashboardName = dashboardName;
		this.globalUserId = globalUserId;
	}

	public String getUserName()
	{
		return userName;
	}

	public String getDashboardName()
	{
		return dashboardName;
	}

	public long getGlobalUserId()
	{
		return globalUserId;
	}
}
