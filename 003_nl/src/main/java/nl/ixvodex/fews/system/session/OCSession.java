/*
 * Operator Client session built on RemoteSession with the client address and process id. It
 * supplies an OCSessionManager bound to its data request context and a fixed incoming queue name.
 */
package nl.ixvodex.fews.system.session;

import java.io.File;

import nl.ixvodex.fews.master.common.messaging.MsgRequester;
import nl.ixvodex.fews.master.services.ocsession.OCSessionFactory;
import nl.ixvodex.fews.master.services.ocsession.OCSessionManager;
import nl.ixvodex.util.sql.ExtendedDataSource;

public class OCSession extends RemoteSession
{
    protected OCSession(final File synchConfiguration, ExtendedDataSource dataSource, final String clientAddress, final int pid) throws SessionException
    {
        super( TYPE_OCSESSION, synchConfiguration, dataSource, clientAddress, pid );
    }

    /**
     * The manager receives this session's context, client address and pid together with the
     * caller's requester, and is tagged as an Operator Client session.
     */
    OCSessionFactory getSessionManager(final MsgRequester requester) 
    {
        return new OCSessionManager( this.getDataRequestContext(), this.getClientAddress(), requester, TYPE_OCSESSION, getPid());
    }

    public String getQueueName()
    {
        return "External/JMSQueue/OCIncoming";
    }
}
