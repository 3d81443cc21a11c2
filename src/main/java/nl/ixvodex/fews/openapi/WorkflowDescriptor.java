package nl.ixvodex.fews.openapi;

import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Read-only workflow with id, name, description, run permission, auto-approve flag and a cardinal
 * TimeStep.
 */
public interface WorkflowDescriptor {

    boolean isAutoApprove();

    String getRunPermission();

    String getId();

    String getName();

    String getDescription();

    TimeStep getCardinalTimeStep();
}
