/*
 * Identifiable holder whose id is the constructor's name, stored as given without a null check.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.Identifiable;

public final class WorkflowFile implements Identifiable {
    private final String name;

    public WorkflowFile(final String name) {
        this.name = name;
    }

    @Override
    public String getId() {
        return name;
    }

}
