package nl.ixvodex.fews.system.session;

import java.io.File;
import java.sql.SQLException;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.datarequestcontext.DataRequestContext;
import nl.ixvodex.fews.system.data.tables.CurrentSessionsTable;
import nl.ixvodex.fews.system.synch.RecoverableDataRequestContext;
import nl.ixvodex.util.sql.ExtendedDataSource;

import org.apache.log4j.Logger;

/**
 * Common state for the three session kinds: type, task run ID, MC connection details and login
 * flags. Subclasses finish setup and decide when the session counts as logged in.
 */
public abstract class AbstractFewsSession implements FewsSession
{

	private static final Logger log = Logger.getLogger(AbstractFewsSession.class);
	/**
	 * The session type
	 */
	private int sessionTypeId;
	/**
	 * Unique identifier of the current session persisted in DB.
	 */
	private String sessionTaskRunId;
	/**
	 * Configuration file to connect to MC services.
	 */
	protected File synchConfigFile;
	/**
	 * Shared connection to the database
	 */
	protected ExtendedDataSource dataSource;
	/**
	 * MC ID to which this session is connected
	 */
	protected String mcId;
	/**
	 * Instance of a RequestContext that enables communucation with an MC.
	 */
	private DataRequestContext dataRequestContext;
	/**
	 * <code>true</code> if successfully logged in to an MC, <code>false</code>
	 * otherwise.
	 */
	private volatile boolean loggedIn;

	protected CurrentSessionsTable table;

	/**
	 * flag to indicate that this OCSession is in the process of logging out
	 */
	private volatile boolean loggingOut = false;

	/**
	 * Constructs a partially configured <code>AbstractFewsSession</code>. The
	 * method PROPERLY checks all params and throws an
	 * <code>IllegalArgumentException</code> when invalid ones are detected.
	 * Descendant classes finish the process of session initialisation.
	 */
	protected AbstractFewsSession(int sessionTypeId, String sessionTaskRunId)
	{
		// Only the three type constants in FewsSession are accepted.
		if (sessionTypeId != TYPE_OCSESSION && sessionTypeId != TYPE_FSSESSION	&& sessionTypeId != TYPE_LOCALSESSION)
		{
			throw new IllegalArgumentException("Illegal sessionTypeId.");
		}
		// Local and FS sessions need a task run ID up front. An OC session may pass null and gets
		// its ID later from the sessions table or from login.
		if (sessionTypeId == TYPE_LOCALSESSION	|| sessionTypeId == TYPE_FSSESSION)
		{
			if (sessionTaskRunId == null)
				throw new IllegalArgumentException("Illegal sessionTaskRunId");
		}
		this.sessionTypeId = sessionTypeId;
		this.sessionTaskRunId = sessionTaskRunId;
		log("Session.Created:");
	}

	/**
	 * Constructs a fully configured <code>AbstractFewsSession</code>. The
	 * method PROPERLY checks all params and throws an
	 * <code>IllegalArgumentException</code> when invalid ones are detected.
	 * 
	 * @param sessionTypeId
	 * @param synchConfigFile
	 * @param dataSource
	 * @param mcId
	 * @param sessionTaskRunId
	 * @throws SessionException
	 */
	protected AbstractFewsSession(int sessionTypeId, File synchConfigFile, ExtendedDataSource dataSource, String mcId, String sessionTaskRunId) throws SessionException
	{
		// The chained constructor stores the fields before the checks below run. Note that its
		// parameter order differs from this one: the config file comes last.
		this(sessionTypeId, sessionTaskRunId, dataSource, mcId, synchConfigFile);
		if (synchConfigFile == null)
			throw new IllegalArgumentException("synchConfigFile == null");
		
		if (!synchConfigFile.exists())
			throw new IllegalArgumentException(synchConfigFile + " not found");
		
		if (dataSource == null)
			throw new IllegalArgumentException("Illegal database connection.");
		
		try
		{
			// The sessions table is created only by this constructor. Sessions built through the
			// other constructors, such as LocalSession, have a null table.
			table = new CurrentSessionsTable(dataSource);
		}
		catch (SQLException e)
		{
			throw new SessionException(e.getMessage(), e);
		}
	}

	protected AbstractFewsSession(int sessionTypeId, String sessionTaskRunId, ExtendedDataSource dataSource, String mcId, File configFile)
	{
		this(sessionTypeId, sessionTaskRunId);
		this.dataSource = dataSource;
		this.mcId = mcId;
		this.synchConfigFile = configFile;
	}

	/**
	 * The default branch logs nothing. Construction already rejects any other type id.
	 */
	private void log(String string)
	{
		switch (sessionTypeId)
		{
		case AbstractFewsSession.TYPE_OCSESSION:
			log.info(string + " Operator Client");
			break;
		case AbstractFewsSession.TYPE_FSSESSION:
			log.info(string + " Forecasting Shell");
			break;
		case AbstractFewsSession.TYPE_LOCALSESSION:
			log.info(string + " Stand-alone system");
			break;
		default:
			break;
		}
	}

	/**
	 * @see nl.ixvodex.fews.system.session.FewsSession#getSessionTypeId()
	 */
	public int getSessionTypeId()
	{
		return sessionTypeId;
	}

	/**
	 * @see nl.ixvodex.fews.system.session.FewsSession#getSessionTaskRunId()
	 */
	public String getSessionTaskRunId()
	{
		return sessionTaskRunId;
	}

	/**
	 * @see nl.ixvodex.fews.system.session.FewsSession#getSessionTaskRunId()
	 */
	protected void setSessionTaskRunId(String sessionTaskRunId)
	{
		this.sessionTaskRunId = sessionTaskRunId;
	}

	public DataRequestContext getDataRequestContext()
	{
		return this.dataRequestContext;
	}

	protected void setDataRequestContext(DataRequestContext dataRequestContext)
	{
		this.dataRequestContext = dataRequestContext;
	}

	public boolean isLoggedIn()
	{
		return loggedIn;
	}

	protected void setLoggedIn(boolean b)
	{
		this.loggedIn = b;
	}

	/**
	 * Returns boolean indicating whether or not this OCSession is busy logging
	 * out.
	 */
	public boolean isLoggingOut()
	{
		return loggingOut;
	}

	/**
	 * Volatile because the flag is set while another thread performs the MC logout.
	 */
	public void setLoggingOut(boolean b)
	{
		this.loggingOut = b;
	}

	/**
	 * @throws UnsupportedOperationException
	 *             when the underlying <code>DataRequestContext</code> is not
	 *             recoverable
	 * @throws MCException
	 *             when recovery failed
	 */
	public void reconnect() throws UnsupportedOperationException, MCException
	{
		// Recovery works only when the context is a RecoverableDataRequestContext. Any other
		// context, including a null one, throws.
		if (dataRequestContext instanceof RecoverableDataRequestContext)
			((RecoverableDataRequestContext) dataRequestContext).recover();
		else
			throw new UnsupportedOperationException("Reconnect is only supported for recoverable DataRequestContext.");
	}

	public void close() throws SessionException
	{
		// The contexts are closed only when logged in. The data request context is closed before
		// its process context.
		if (loggedIn)
		{
			try
			{
				try
				{
					dataRequestContext.close();
				}
				finally
				{
					dataRequestContext.getProcessContext().close();
				}
			}
			catch (MCException e)
			{
				// If a close throws, "Session.Closed" is not logged.
				throw new SessionException(e.getMessage(), e);
			}
		}
		log("Session.Closed:");
	}

	public File getSynchConfigFile()
	{
		return synchConfigFile;
	}

	protected ExtendedDataSource getDataSource()
	{
		return dataSource;
	}

	public String getMcId()
	{
		return mcId;
	}

	protected void setMcId(String string)
	{
		this.mcId = string;
	}

}
