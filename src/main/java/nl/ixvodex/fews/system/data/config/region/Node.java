/*
 * Mutable bean describing one node of a region configuration tree. Each node has an id, its child
 * and previous node ids, one downstream node, and ids of the workflow, displays, plot and map
 * extent tied to it. It is filled through setters. setNextNodeId and addPreviousNode are the only
 * ones with logic: the first refuses a second, different downstream node, and the second appends
 * to the previous-node list.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.util.StringArrayUtils;

/**
 * Represents a node in a region configuration.
 */
public class Node {
    private String id = null;
    private boolean runLocal = false;
    private String name = null;
    private String[] previousNodesIds = null;
    private String nextNodeId = null;
    private String workflowId = null;
    private String mapExtendId = null;
    private String groupId = null;
    private String[] childNodesIds = null;
    private String areaId = null;
    private String[] locations = null;
    /**
     * -1 means the level has not been set.
     */
    private int level = -1;

	// (used by webbrowser): the web page of the node, null when none
	private String url = null;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	// (used by verificationanalysis): the area id of the node's shared options, null when none
	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	// (used by verificationanalysis): the location ids of a leaf node, null for a group
	public String[] getLocations() {
		return locations;
	}

	public void setLocations(String[] locations) {
		this.locations = locations;
	}

	public boolean isRunLocal() {
		return runLocal;
	}

	public void setRunLocal(boolean runLocal) {
		this.runLocal = runLocal;
	}

	public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String[] getPreviousNodesIds() {
        return previousNodesIds;
    }

    public void setPreviousNodesIds(String[] previousNodesIds) {
        this.previousNodesIds = previousNodesIds;
    }

    public String getNextNodeId() {
        return nextNodeId;
    }

    /**
     * The first non-null value is kept. Setting the same value again is accepted, and a different
     * one throws DataStoreException. Passing null once a value is set throws NullPointerException
     * from the equals call.
     */
    public void setNextNodeId(String nextNodeId) throws DataStoreException {
        if (this.nextNodeId != null) {
            if (!nextNodeId.equals(this.nextNodeId))
                throw new DataStoreException("Node "+id+" has two downstream nodes"+nextNodeId+" and "+this.nextNodeId);
        }
        else {
            this.nextNodeId = nextNodeId;
        }
    }

    public String getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(String workflowId) {
        this.workflowId = workflowId;
    }

    private String[] displayGroupIds = null;
    private String displayId = null;
    private String plotId = null;

    public String[] getDisplayGroupIds() {
        return displayGroupIds;
    }

    public void setDisplayGroupIds(String[] displayGroupIds) {
        this.displayGroupIds = displayGroupIds;
    }

    public String getDisplayId() {
        return displayId;
    }

    public void setDisplayId(String displayId) {
        this.displayId = displayId;
    }

    public String getPlotId() {
        return plotId;
    }

    public void setPlotId(String plotId) {
        this.plotId = plotId;
    }

    public String getMapExtendId() {
        return mapExtendId;
    }

    public void setMapExtendId(String zoomExtentId) {
        this.mapExtendId = zoomExtentId;
    }

    /**
     * Requires the child ids to have been set; with none set this throws NullPointerException.
     */
    public String getChildId(int index) {
        return childNodesIds[index];
    }

    public String[] getChildNodesIds() {
        return childNodesIds;
    }

    public void setChildNodesIds(String[] childNodesIds) {
        this.childNodesIds = childNodesIds;
    }

    /**
     * Linear scan returning the position of the first matching child id, or -1 for a null or
     * absent id. The child ids must have been set before calling.
     */
    public int getChildIndex(String id) {
        if (id == null)
            return -1;
        for (int i = 0; i < childNodesIds.length; i++) {
            if (id.equals(childNodesIds[i]))
                return i;
        }
        return -1;
    }

    /**
     * Appends the id, growing the array by one slot on each call, so adding n ids copies the array
     * n times.
     */
    public void addPreviousNode(String id) {

        if (previousNodesIds == null) {
            previousNodesIds = new String[1];
            previousNodesIds[0] = id;
        }
        else {
            previousNodesIds = StringArrayUtils.copyOfRange(previousNodesIds, 0, previousNodesIds.length, previousNodesIds.length + 1);
            previousNodesIds[previousNodesIds.length - 1] = id;
        }
    }
}
