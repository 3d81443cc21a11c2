/*
 * Declares the contract shared by operator-client, forecasting-shell and stand-alone sessions:
 * identity, MC connection context, login and logout state, and reconnection.
 */
package nl.ixvodex.fews.system.session;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.datarequestcontext.DataRequestContext;

public interface FewsSession
{
	/**
	 * These three ids are the only values AbstractFewsSession's constructors accept; any other
	 * value throws IllegalArgumentException.
	 */
	public static final int TYPE_OCSESSION = 0;
	public static final int TYPE_FSSESSION = 1;
	public static final int TYPE_LOCALSESSION = 2;
	public int getSessionTypeId();
	public String getSessionTaskRunId();
	public abstract void close() throws SessionException;
	public String getMcId();
	public DataRequestContext getDataRequestContext();
	public boolean isLoggedIn();
	public void reconnect() throws UnsupportedOperationException, MCException;
	public boolean isLoggingOut();
	public void setLoggingOut(boolean b);
}
