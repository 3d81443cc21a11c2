/*
 * Identifies a root configuration file by the id passed to its constructor.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.Identifiable;

public class RootConfigFileDescriptor implements Identifiable {
    private final String id;

    public RootConfigFileDescriptor(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
