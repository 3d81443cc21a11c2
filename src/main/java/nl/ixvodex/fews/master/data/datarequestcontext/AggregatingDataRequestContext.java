/*
 * Wraps a parent data request context: it shares the parent's process context, source and database
 * connection, logs through an AggregatingLogger over the parent's logger, and forwards heartbeats
 * to the parent.
 */
package nl.ixvodex.fews.master.data.datarequestcontext;

import nl.ixvodex.fews.master.common.logging.AggregatingLogger;
import nl.ixvodex.fews.master.common.logging.Logger;
import nl.ixvodex.fews.master.common.root.MCException;

public class AggregatingDataRequestContext extends DataRequestContext {
	private final DataRequestContext myParentContext;
    private final AggregatingLogger myLogger;

	public AggregatingDataRequestContext(DataRequestContext theContext) throws MCException {
        // When the parent's connection is non-null, the superclass adopts it instead of opening
        // its own, so close() here leaves it open.
        super(theContext.getProcessContext(), theContext.getSource(), theContext.getDBConnection());
        myParentContext = theContext;
		myLogger = new AggregatingLogger(theContext.getLogger());
    }

    @Override
	public void close() throws MCException {
        myLogger.makeEntry();
        super.close();
    }

	public Logger getLogger() throws MCException {
		return myLogger;
	}

	public void doHeartbeat() throws MCException {
		myParentContext.doHeartbeat();
	}
}
