/*
 * Stand-alone session that takes only a run id and no data source, which the base class requires
 * to be non-empty. Closing uses the base behaviour. The Master Controller version and revision
 * requests are not available and throw UnsupportedOperationException.
 */
package nl.ixvodex.fews.system.session;

import java.util.List;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.services.ocsession.IdVersionPair;

public class LocalSession extends AbstractFewsSession
{
    protected LocalSession(final String sessionTaskRunId)
    {
        super( TYPE_LOCALSESSION, sessionTaskRunId );
    }

    public void close() throws SessionException
    {
        super.close();
    }

    public String getNewVersion( final String configFileType, final String configFileId) throws MCException
    {
        throw new UnsupportedOperationException( "getNewVersion not supported for local session." );
    }

    public List<IdVersionPair> getNewVersions( final String configFileType, final List<String> configFileIds, final boolean doCaseInsenstiveCheck) throws MCException
    {
        throw new UnsupportedOperationException( "getNewVersions not supported for local session." );
    }

    public String getNewRevisionId() throws MCException
    {
        throw new UnsupportedOperationException( "getNewRevisionId not supported for local session." );
    }
}
