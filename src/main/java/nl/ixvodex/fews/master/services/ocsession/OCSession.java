package nl.ixvodex.fews.master.services.ocsession;

import java.util.List;

import nl.ixvodex.fews.master.common.requestcontext.RequestContext;
import nl.ixvodex.fews.master.common.root.MCException;

/**
 * Session obtained from an OCSessionFactory login; all calls go to the MC the login was made with.
 */
public interface OCSession
{
    /**
     * Sent as SourceOCSessionType in the login message.
     */
    int TYPE_REGULAR = 0;
    int TYPE_HEADLESS = 1;

    String getTaskRunID();

	void logout() throws MCException;

	void killTask(String theTaskRunID) throws MCException;

    void updateSession() throws MCException;

    String getNewVersion(String theConfigFileType, String theConfigTypeID) throws MCException;

    // returns a non-null list of IdVersion pairs in the same order as requested. The order is assured by a check and a MCUnavailableException will be thrown if that order is not correct.
    List<IdVersionPair> getNewVersions(String theConfigFileType, List<String> theConfigTypeIDs, boolean doCaseInsensitiveCheck) throws MCException;

    RequestContext getRequestContext();

    String getMcId();
    String getNewRevisionId() throws MCException;
    /**
     * Empty string when the login reply had no MCBuild property.
     */
    String getMcVersion();
}
