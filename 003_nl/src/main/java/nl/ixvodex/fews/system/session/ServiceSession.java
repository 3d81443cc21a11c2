/*
 * A RemoteSession of session type 3 whose login talks to a fixed OCIncoming queue through an
 * OCSessionManager.
 */
package nl.ixvodex.fews.system.session;

import java.io.File;

import nl.ixvodex.fews.master.common.messaging.MsgRequester;
import nl.ixvodex.fews.master.services.ocsession.OCSessionFactory;
import nl.ixvodex.fews.master.services.ocsession.OCSessionManager;
import nl.ixvodex.util.sql.ExtendedDataSource;

public class ServiceSession extends RemoteSession {

	protected ServiceSession(final File synchConfigFile, final ExtendedDataSource dataSource,
			final String clientAddress, final int pid) throws SessionException {
		super(3, synchConfigFile, dataSource, clientAddress, pid);
	}

	@Override
	OCSessionFactory getSessionManager( final MsgRequester aRequester) {
		// Passes the current data request context, client address, requester, the value 1 and this
		// session's pid.
		return new OCSessionManager(getDataRequestContext(),getClientAddress(), aRequester, 1, getPid());
	}

	@Override
	public String getQueueName(){
		return "External/JMSQueue/OCIncoming";
	}
}
