/*
 * Supplies a DataRequestContext whose process context is built from the synch configuration file
 * path and a client id, with a SynchLogger as its logger and a heartbeat that does nothing.
 */
package nl.ixvodex.fews.system.synch;

import java.io.File;
import java.sql.SQLException;

import javax.sql.DataSource;

import nl.ixvodex.fews.master.common.logging.Logger;
import nl.ixvodex.fews.master.common.requestcontext.ProcessContext;
import nl.ixvodex.fews.master.common.requestcontext.Source;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.datarequestcontext.DataRequestContext;

public class FewsDataRequestContext extends DataRequestContext {

    private final Logger logger;

    public FewsDataRequestContext(File synchConfigFile, String mcId, String clientId, Source theSource, DataSource dataSource) throws MCException, SQLException {
        // The process context prefix has the form mc[id=<mcId>]., so mcId 7 gives mc[id=7]. and
        // the configuration file is passed by its path only.
        super(new ProcessContext(synchConfigFile.getPath(), clientId, "mc[id=" + mcId + "]."), theSource, dataSource);
        logger = new SynchLogger(theSource);
    }

    /**
     * A heartbeat has no effect here, so callers that send one get no side effect and no error.
     */
    @Override
    public void doHeartbeat() throws MCException {
    }

    @Override
    public Logger getLogger() throws MCException {
        // Every call returns the same SynchLogger created in the constructor.
        return logger;
    }
}
