package nl.ixvodex.fews.system.session;

import java.util.List;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.datarequestcontext.DataRequestContext;
import nl.ixvodex.fews.master.services.ocsession.IdVersionPair;

public interface FewsSession
{
    /**
     * Used as switch keys in AbstractFewsSession. Its constructor rejects any other value.
     */
    int TYPE_OCSESSION = 0;
    int TYPE_FSSESSION = 1;
    int TYPE_LOCALSESSION = 2;
    int TYPE_SERVICESESSION = 3;

    /**
     * @return session type ID (TYPE_OCSESSION, TYPE_FSSESSION, TYPE_LOCALSESSION or TYPE_SERVICESESSION)
     */
    int getSessionTypeId();

    /**
     * @return sessionTaskRunId
     */
    String getSessionTaskRunId();

    /**
     * Close and clean up a FewsSession.
     */
    void close() throws SessionException;

    /**
     * @return mcId
     */
    String getMcId();

    /**
     * @return dataRequestContext
     */
    DataRequestContext getDataRequestContext();

    /**
     * @return loggedIn
     */
    boolean isLoggedIn();

    /**
     * Re-establishes the data request context. The base implementation does nothing when there is
     * none.
     */
    void reconnect() throws UnsupportedOperationException, MCException;

    /**
     * @return loggingOut
     */
    boolean isLoggingOut();

    /**
     * Only sets a flag; it does not close the session.
     */
    void setLoggingOut( final boolean loggingOut );


    /**
     * Asks the MC for a new version id for the given file.
     */
    String getNewVersion( final String configFileType,
                          final String configFileId ) throws MCException;

    /**
     * Asks the MC for a new version id for the given set of file.
     */
    List<IdVersionPair> getNewVersions( final String configFileType,
                                        final List<String> configFileIds,
                                        final boolean doCaseInsenstiveCheck ) throws MCException;

    /**
     * Asks the MC for a new File Revision ID
     */
    String getNewRevisionId() throws MCException;
}
