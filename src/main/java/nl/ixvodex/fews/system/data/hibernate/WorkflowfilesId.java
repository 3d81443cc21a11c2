package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

/**
 * Composite key of a Workflowfiles row.
 */
public class WorkflowfilesId implements Serializable {
}
