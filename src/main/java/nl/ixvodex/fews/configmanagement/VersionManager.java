package nl.ixvodex.fews.configmanagement;

import java.util.ArrayList;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;
import nl.ixvodex.fews.system.session.OCSession;
import nl.ixvodex.fews.util.FewsException;

import org.apache.log4j.Logger;

/**
 * Manages the configuration versions in the tree.  This class is responsible
 * for:
 * 1) Getting unique version Ids from the Master-Controller
 * 2) Getting a new revision ID from the Master-Controller for a new revision
 */
public class VersionManager {

    /** Reference the Log4j class, used for logging */
    private static final Logger log = Logger.getLogger (VersionManager.class);

    private ConfigDataAccess mDataAccess;
    private final int mVersionsCol = 0;

    /**
     * Sets up the Version Manager to work with the passed in ConfigDataAccess
     * object.
     * @param dataAccess the data access object to work with
     */
    public VersionManager(ConfigDataAccess dataAccess) {
        mDataAccess = dataAccess;
    }


    /**
     * Sets up unique versions for all configs.  For each config group the local
     * configs are updated with new version ids requested from the Master-Controller.
     */
    public void setMCUniqueVersions(OCSession ocSession) throws MCException, Exception {

        // Each element is expected to be a ConfigGroup; the casts in both loops rely on it.
        ArrayList mConfigGroupList = mDataAccess.getConfigGroupList();
        // Progress length is the group count; setCurrent gets the zero-based index of the group
        // just finished, so the last value is size - 1.
        ConfigThreadTask.setLengthOfTask(mConfigGroupList.size());

        // The batched request is tried first for every group; only a failure whose message
        // contains "Unknown session message" switches to single requests, and any other
        // MCUnavailableException is rethrown.
        try {
            int i = 0;
            for (Object aMConfigGroupList : mConfigGroupList) {
                ConfigGroup configGroup = (ConfigGroup) aMConfigGroupList;
                ConfigThreadTask.setMessage("Requesting new MC version IDs for "
                    + configGroup.getGroupName());
                // Do update
                ConfigDataAccess.updateLocalConfigs(
                    configGroup.getTableName(), configGroup.getColumnName(), ocSession );
                ConfigThreadTask.setCurrent(i++);
            }
        } catch ( MCUnavailableException e ) {
            // MC version can be too old, catch error and repeat it, so it works with both
            // new and old MC version
            if ( !e.getMessage().contains("Unknown session message") ) {
                throw e;
            }
            log.warn("MC version does not support getNewMCVersions request. Revert to individual getNewMCVersion requests. Please upgrade back end");
            // The fallback restarts at the first group and at progress zero, so groups already
            // updated by the batched loop are requested again.
            int i = 0;
            for (Object aMConfigGroupList : mConfigGroupList) {
                // Do update
                ConfigGroup configGroup = (ConfigGroup) aMConfigGroupList;
                ConfigThreadTask.setMessage("Requesting new MC version IDs for "
                    + configGroup );
                ConfigDataAccess.updateLocalConfigsIndividualMessages(
                    configGroup.getTableName(), configGroup.getColumnName(), ocSession );
                ConfigThreadTask.setCurrent(i++);
            }
        }
    }

    /**
     * This method is used to clear all config versions  in the config tree.
     * @param treePanel the tree panel containing the config tree nodes.
     */
    public void clearAllConfigVersions (ThreadSafeDynamicConfigTree treePanel)
        throws MCException, Exception {
        // Clearing starts at the root node and walks down through title and root nodes.
        clearConfigVersions (treePanel.getRootNode ());
    }

    /**
     * This method clears config versions in the config tree for the children
     * of a config node.  If a child is a title or root node, this method is
     * recursive, because we want to descend to the leaf nodes at the bottom
     * of the tree.
     *
     * @param curNode the current node to work with
     */
    private void clearConfigVersions (ConfigurationNode curNode)
        throws MCException, Exception {
        // Title children keep their version, and every other child has its active version cleared.
        // Only title and root children are descended into, so children of a plain config node are
        // not visited.
        int nChilds = curNode.getChildCount ();

        for (int i=0;i<nChilds;i++)
        {
            ConfigurationNode curChild;
            curChild = (ConfigurationNode) curNode.getChildAt(i);
            if( ! curChild.isTitle () )//title node don't have active versions
            {
                curChild.setActiveVersion(null);
            }

            // check to see if we have a directory, if so, we need to recursively
            // go down the tree to the lowest leaf nodes
            if(curChild.isTitle () || curChild.isRoot())
            {
                ConfigurationNode parent = (ConfigurationNode) curChild.getParent();
                clearConfigVersions(curChild);
            }
        }
    }



    /**
     * This method is used to get a new revision ID from the Master-Controller.
     *
     * @return a new unique revision ID
     * @throws FewsException couldn't get a new revision ID
     */
    public String getNewRevisionId( OCSession ocSession)
        throws FewsException, MCException
    {
        // A null id is turned into a FewsException, so callers never receive null.
        String revisionId = ocSession.getNewRevisionId();

        // check the returned id
        if (revisionId == null) {
            throw new FewsException("Cannot obtain new revision Id from Master-controller");
        }

        return revisionId;
    }
}
