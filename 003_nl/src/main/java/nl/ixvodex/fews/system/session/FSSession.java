/*
 * Forecasting Shell session that talks to the Master Controller through a
 * RecoverableDataRequestContext. The first constructor builds that context from a synch config
 * file or, when no file is given, from the SessionManager defaults. It then records the run id in
 * the embedded sessions table and marks the session logged in. The second constructor builds the
 * context from an MCComplexType configuration. Requests for versions and revision ids go through
 * SessionUtils. Each request uses a new MsgRequester, whose queue name and reply timeout are read
 * from the context properties.
 */
package nl.ixvodex.fews.system.session;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

import nl.ixvodex.fews.castor.MCComplexType;
import nl.ixvodex.fews.master.common.messaging.MsgRequester;
import nl.ixvodex.fews.master.common.messaging.ReplyQueue;
import nl.ixvodex.fews.master.common.requestcontext.Source;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.util.Interval;
import nl.ixvodex.fews.master.services.SessionUtils;
import nl.ixvodex.fews.master.services.ocsession.IdVersionPair;
import nl.ixvodex.fews.system.synch.RecoverableDataRequestContext;
import nl.ixvodex.util.sql.ExtendedDataSource;

public class FSSession extends AbstractFewsSession
{
    protected FSSession(final File synchConfigFile, final ExtendedDataSource dataSource, final String taskRunId) throws SessionException
    {
        super( TYPE_FSSESSION, synchConfigFile, dataSource, taskRunId );
        // mcId was already derived by the superclass constructor, so this check rejects run ids
        // that yield a null or empty mcId.
        if ( mcId == null || mcId.length() == 0 )
        {
            throw new IllegalArgumentException( "Illegal Master Controller ID." );
        }

        // Any failure while building the Source or the context, checked or unchecked, is wrapped
        // in a SessionException.
        try
        {
            final Source source = Source.newFSSource( getSessionTaskRunId() );
            if ( synchConfigFile != null )
            {
                setDataRequestContext( new RecoverableDataRequestContext( synchConfigFile, mcId, source.getTaskRunID(), source, dataSource ) );
            }
            else
            {
                setDataRequestContext( new RecoverableDataRequestContext( SessionManager.getDefaultMasterController(), source.getTaskRunID(), source, getDataSource(), SessionManager.getDefaultJNDIConnectionFactory() ) );
            }
        }
        catch( Exception e )
        {
            throw new SessionException( e.getMessage(), e );
        }

        // This branch is tied to the superclass creating table only for embedded sources, so table
        // is non-null here.
        if ( dataSource.isEmbedded() )
        {
            try
            {
                table.insertCurrentFSSession( getSessionTaskRunId() );
            }
            catch( SQLException e )
            {
                throw new SessionException( "Could not store taskRunId of current session in database.", e );
            }
        }

        // The session is marked logged in last, only after the context and, for embedded sources,
        // the table row were both created.
        setLoggedIn( true );
    }
    
    protected FSSession(final MCComplexType config, final ExtendedDataSource dataSource, final String mcId, final String taskRunId ) throws SessionException
    {
        // The superclass receives a null synch file, so only the data source check applies there.
        super( TYPE_FSSESSION, null, dataSource, taskRunId );
        if ( mcId == null || mcId.length() == 0 )
        {
            throw new IllegalArgumentException( "Illegal Master Controller ID." );
        }

        try
        {
            final Source source = Source.newFSSource( getSessionTaskRunId() );
            setDataRequestContext( new RecoverableDataRequestContext( config, source.getTaskRunID(), source, dataSource, SessionManager.getDefaultJNDIConnectionFactory() ) );
        }
        catch( Exception e )
        {
            throw new SessionException( e.getMessage(), e );
        }

        setLoggedIn( true );
    }

    public String[] getCurrentSessions() throws SessionException
    {
        // The embedded assertion matches the invariant that table is null for a non-embedded
        // source.
        assert dataSource.isEmbedded();

        try
        {
            return table.getCurrentFSSessions();
        }
        catch( SQLException e )
        {
            throw new SessionException( "Could not read taskRunIds of current sessions from database.", e );
        }
    }

    public void deleteCurrentSession( final String taskRunId ) throws SessionException
    {
        assert dataSource.isEmbedded();

        try
        {
            table.deleteCurrentFSSession( taskRunId );
        }
        catch( SQLException e )
        {
            throw new SessionException( "Could not delete current session with taskRunId " + taskRunId + " from database.", e );
        }
    }

    public String getNewVersion( final String configFileType, final String configFileId) throws MCException
    {
        return SessionUtils.getNewVersion( configFileType, configFileId, getMessageRequester() );
    }

    public List<IdVersionPair> getNewVersions( final String configFileType, final List<String> configFileIds, final boolean doCaseInsenstiveCheck) throws MCException
    {
        return SessionUtils.getNewVersions( configFileType, configFileIds, doCaseInsenstiveCheck, getMessageRequester(), getDataRequestContext() );
    }

    public String getNewRevisionId() throws MCException
    {
        return SessionUtils.getNewRevisionId( getMessageRequester() );
    }

    /**
     * A new requester is built on each call, so changes to the queue or timeout properties take
     * effect on the next request.
     */
    private MsgRequester getMessageRequester() throws MCException
    {
        final MsgRequester messageRequester = new MsgRequester( getDataRequestContext(),  getDataRequestContext().getQueue( getQueueName() ), new ReplyQueue( getTimeOut() ) );
        return messageRequester;
    }

    private Interval getTimeOut() throws MCException
    {
        Interval timeOut;
        // The timeout property is optional. A missing value and an unparseable value both fall
        // back to 10000L.
        final String timeString = ((RecoverableDataRequestContext)getDataRequestContext()).getContext().getOptionalProperty( "mc.queue.synch.timeout" );
        if ( timeString != null )
        {
            try
            {
                // The parsed value is raised to at least 10.0, so "3" gives 10.0 and "25" stays
                // 25.0.
                timeOut = new Interval( Double.valueOf( Math.max( Double.parseDouble( timeString ), 10.0 ) ) );
            }
            catch( NumberFormatException e )
            {
                timeOut = new Interval( 10000L );
            }
        }
        else
        {
            timeOut = new Interval( 10000L ); 
        }
        return timeOut;
    }

    private String getQueueName() throws MCException
    {
        // The queue name comes from the required property, unlike the optional timeout property.
        String queueName = ((RecoverableDataRequestContext)getDataRequestContext()).getContext().getProperty( "mc.queue.synch.jndi" );
        return queueName;
    }
}
