/*
 * Stand-alone session that requires a non-null task run id and never marks itself logged in, so
 * close only logs.
 */
package nl.ixvodex.fews.system.session;

public class LocalSession extends AbstractFewsSession
{

	protected LocalSession(String sessionTaskRunId)
	{
		super(FewsSession.TYPE_LOCALSESSION, sessionTaskRunId);
	}

	/**
	 * @see nl.ixvodex.fews.system.session.FewsSession#close()
	 */
	public void close() throws SessionException
	{
		super.close();
	}

}
