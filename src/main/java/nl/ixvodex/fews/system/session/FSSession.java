package nl.ixvodex.fews.system.session;

import java.io.File;
import java.sql.SQLException;

import nl.ixvodex.fews.master.common.requestcontext.Source;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.system.synch.RecoverableDataRequestContext;
import nl.ixvodex.util.sql.ExtendedDataSource;

/**
 * Forecasting Shell session. It logs in during construction and records its task run ID in the
 * current-sessions table.
 */
public class FSSession extends AbstractFewsSession
{
	protected FSSession(File synchConfigFile, ExtendedDataSource dataSource, String mcId, String taskRunId) throws SessionException
	{
		// The superclass validates the config file and data source and creates the table before
		// the MC ID is checked here.
		super(FewsSession.TYPE_FSSESSION, synchConfigFile, dataSource, mcId, taskRunId);
		// The MC ID must be non-null and non-empty. Otherwise the else branch throws
		// IllegalArgumentException.
		if (mcId != null && mcId.length() != 0)
		{
			try
			{
				// The FS source is derived from this session's task run ID. The context is then
				// opened with the source's own task run ID.
				Source fsSource = Source.newFSSource(getSessionTaskRunId());
				setDataRequestContext(new RecoverableDataRequestContext(synchConfigFile, mcId, fsSource.getTaskRunID(), fsSource, dataSource));
			}
			catch (Exception e)
			{
				throw new SessionException(e.getMessage(), e);
			}

			try
			{
				// The row is inserted only after the context opened. If the insert fails, the
				// constructor throws and the session is never marked logged in.
				table.insertCurrentFSSession(this.getSessionTaskRunId());
			}
			catch (SQLException e)
			{
				try
				{
					try
					{
						getDataRequestContext().close();
					}
					finally
					{
						getDataRequestContext().getProcessContext().close();
					}
				}
				catch (MCException closeException)
				{
					// The insert failure below is the error that is reported.
				}
				throw new SessionException("Could not store taskRunId of current session in database.", e);
			}

			setLoggedIn(true);
		}
		else
		{
			throw new IllegalArgumentException("Illegal Master Controller ID.");
		}
	}

	/**
	 * @see nl.ixvodex.fews.system.session.FewsSession#close()
	 */
	public void close() throws SessionException
	{
		try
		{
			// super.close() runs even if the delete fails. An exception from super.close()
			// replaces the delete exception.
			deleteCurrentSession(this.getSessionTaskRunId());
		}
		finally
		{
			super.close();
		}
	}

	/**
	 * Returns a String array containing the taskRunIds of the sessions
	 * currently stored in the table
	 * 
	 * @throws SessionException
	 */
	public String[] getCurrentSessions() throws SessionException
	{
		try
		{
			return table.getCurrentFSSessions();
		}
		catch (SQLException e)
		{
			throw new SessionException("Could not read taskRunIds of current sessions from database.", e);
		}
	}

	/**
	 * Returns the number of different current sessions of the forecasting shell
	 * currently stored in the table.
	 * 
	 * @throws SessionException
	 */
	public int countCurrentSessions() throws SessionException
	{
		try
		{
			return table.countCurrentSessions();
		}
		catch (SQLException e)
		{
			throw new SessionException("Could not count sessions currently stored in database.", e);
		}
	}

	/**
	 * Deletes a current session from the session database table. This session's
	 * task run ID can be deleted, but also other session's task run ID can be
	 * deleted through this method. That can be necessary when a session has not
	 * been properly closedm for example due to a crash.
	 * 
	 * @throws SessionException
	 */
	public void deleteCurrentSession(String sessionTaskRunId) throws SessionException
	{
		try
		{
			table.deleteCurrentFSSession(sessionTaskRunId);
		}
		catch (SQLException e)
		{
			throw new SessionException("Could not delete current session with taskRunId " + sessionTaskRunId + " from database.", e);
		}
	}

}
