package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

/**
 * Workflow target row linked to a Defaultworkflowfiles.
 */
public class Workflowtargetfsss implements Serializable {
}
