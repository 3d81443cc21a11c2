/*
 * Base class for the four session kinds, holding the state they share: a validated type id, the
 * task run id and the mcId derived from it, a data request context, and volatile login and logout
 * flags. Construction always goes through the private constructor, which checks the type id and
 * the run id. The data-source constructor also requires a database connection and creates a
 * CurrentSessionsTable only when that source is embedded. Subclasses install the context through
 * setDataRequestContext and then call setLoggedIn. close and reconnect act only on that context.
 */
package nl.ixvodex.fews.system.session;

import java.io.File;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.datarequestcontext.DataRequestContext;
import nl.ixvodex.fews.system.synch.CurrentSessionsTable;
import nl.ixvodex.fews.system.synch.RecoverableDataRequestContext;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.ExtendedDataSource;

import org.apache.log4j.Logger;

public abstract class AbstractFewsSession implements FewsSession
{
    private final static Logger log = Logger.getLogger( AbstractFewsSession.class );

    private final int sessionTypeId;
    protected final ExtendedDataSource dataSource;
    private String sessionTaskRunId;
    protected String mcId;
    private RecoverableDataRequestContext dataRequestContext;
    private volatile boolean loggedIn;
    protected CurrentSessionsTable table;
    private volatile boolean loggingOut = false;

    private AbstractFewsSession(final int sessionTypeId, final String sessionTaskRunId, final ExtendedDataSource dataSource)
    {
        // The type id must be one of the four FewsSession constants; any other value, for example
        // 4, is rejected before any field is set.
        if ( sessionTypeId != TYPE_OCSESSION &&
             sessionTypeId != TYPE_FSSESSION &&
             sessionTypeId != TYPE_LOCALSESSION &&
             sessionTypeId != TYPE_SERVICESESSION )
        {
            throw new IllegalArgumentException( "Illegal sessionTypeId." );
        }
        
        // Local and Forecasting Shell sessions need a non-empty run id, so both null and "" fail
        // here. Operator Client and Service sessions may pass null, and then mcId stays null.
        if ( ( sessionTypeId == TYPE_LOCALSESSION || sessionTypeId == TYPE_FSSESSION ) &&
                ( sessionTaskRunId == null || sessionTaskRunId.length() == 0 ) )
        {
            throw new IllegalArgumentException( "Empty sessionTaskRunId" );
        }

        this.sessionTypeId = sessionTypeId; 
        this.sessionTaskRunId = sessionTaskRunId;
        this.mcId = sessionTaskRunId == null? null : TextUtils.leftFrom( sessionTaskRunId, ':' );
        // getName is called here, so sessionTypeId has to be assigned before this line.
        log( "Session.Created:" );
        
        this.dataSource = dataSource;        
        this.table = null;
    }

    protected AbstractFewsSession(final int sessionTypeId, final String sessionTaskRunId)
    {
        this(sessionTypeId, sessionTaskRunId, null);
    }

    protected AbstractFewsSession(final int sessionTypeId, final File synchConfigFile, final ExtendedDataSource dataSource, final String sessionTaskRunId)
    {
        this(sessionTypeId, sessionTaskRunId, dataSource);
        
        // A null synch config file is accepted; only a file that is given but does not exist is
        // rejected.
        if ( synchConfigFile != null && !synchConfigFile.exists() )
        {
            throw new IllegalArgumentException( synchConfigFile + " not found" );
        }
        if ( dataSource == null )
        {
            throw new IllegalArgumentException( "Illegal database connection." );
        }

        // The table exists only for an embedded data source. Subclasses must test isEmbedded
        // before they use it, because otherwise it is null.
        this.table = dataSource.isEmbedded()? new CurrentSessionsTable( dataSource ) : null;
        this.mcId = sessionTaskRunId == null? null : TextUtils.leftFrom( sessionTaskRunId, ':' );
    }
    
    private void log( final String type )
    {
        final String name = getName();
        // The null check covers the default branch of getName, which returns null.
        if (name != null ) log.info( type + ' ' + name );
    }

    public final String getName()
    {
        switch (sessionTypeId)
        {
            case TYPE_OCSESSION: return "Operator Client";
            case TYPE_FSSESSION: return "Forecasting Shell";
            case TYPE_LOCALSESSION: return "Stand-alone system";
            case TYPE_SERVICESESSION: return "Service Session";
            default: return null;
        }
    }

    public final String getLoggingComponent()
    {
        switch( sessionTypeId )
        {
            case TYPE_OCSESSION: return "OC";
            case TYPE_FSSESSION: return "FSS";
            case TYPE_LOCALSESSION: return "SA";
            case TYPE_SERVICESESSION: return "Service";
            default: return null;
        }
    }
    
    public int getSessionTypeId()
    {
        return sessionTypeId;
    }
    
    public String getSessionTaskRunId()
    {
        return sessionTaskRunId;
    }

    /**
     * mcId is recomputed here so that it always matches the current run id, in the same way as in
     * the constructors.
     */
    public void setSessionTaskRunId( String sessionTaskRunId )
    {
        this.sessionTaskRunId = sessionTaskRunId;
        this.mcId = sessionTaskRunId == null? null : TextUtils.leftFrom( sessionTaskRunId, ':' );
    }
    
    public DataRequestContext getDataRequestContext()
    {
        return dataRequestContext;
    }
    
    protected void setDataRequestContext( final RecoverableDataRequestContext dataRequestContext )
    {
        this.dataRequestContext = dataRequestContext;
    }
    
    public boolean isLoggedIn()
    {
        return loggedIn;
    }

    protected void setLoggedIn( final boolean loggedIn )
    {
        this.loggedIn = loggedIn;
    }
    
    public boolean isLoggingOut()
    {
        return loggingOut;
    }

    public void setLoggingOut( final boolean loggingOut )
    {
        this.loggingOut = loggingOut;
    }

    /**
     * When no context has been set, this does nothing and throws nothing.
     */
    public void reconnect() throws UnsupportedOperationException, MCException
    {
        if ( dataRequestContext != null )
        {
            dataRequestContext.recover();
        }
    }
    
    public void close() throws SessionException
    {
        // Only a logged-in session has its resources released: first the data request context,
        // then the process context obtained from it. An MCException from either is rethrown as a
        // SessionException, and in that case the close is not logged.
        if( loggedIn )
        {
            try
            {
                dataRequestContext.close();
                dataRequestContext.getProcessContext().close();
            }
            catch( MCException e )
            {
                throw new SessionException( e.getMessage(), e );
            }
        }
        log( "Session.Closed:" );
    }

    protected ExtendedDataSource getDataSource()
    {
        return dataSource;
    }

    public String getMcId()
    {
        return mcId;
    }
}
