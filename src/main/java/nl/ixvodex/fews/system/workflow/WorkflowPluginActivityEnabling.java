/*
 * Holds an immutable pairing of a location and an attribute definition, with a shared NONE
 * sentinel built from the NONE values of both types.
 */
package nl.ixvodex.fews.system.workflow;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.util.None;

public final class WorkflowPluginActivityEnabling implements None {
    public static final WorkflowPluginActivityEnabling NONE = new WorkflowPluginActivityEnabling();

    private final Location location;
    private final AttributeDef attributeDef;

    private WorkflowPluginActivityEnabling() {
        location = Location.NONE;
        attributeDef = AttributeDef.NONE;
    }

    public WorkflowPluginActivityEnabling(final Location location, final AttributeDef attributeDef) {
        this.location = location;
        this.attributeDef = attributeDef;
    }

    public Location getLocation() {
        return location;
    }

    public AttributeDef getAttributeDef() {
        return attributeDef;
    }

    public boolean isNone() {
        // Compares by identity, so an instance built through the public constructor with
        // Location.NONE and AttributeDef.NONE still returns false.
        return this == NONE;
    }
}
