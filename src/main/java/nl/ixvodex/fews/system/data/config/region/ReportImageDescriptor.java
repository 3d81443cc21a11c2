/*
 * Identifies a report image by the id passed to its constructor.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.Identifiable;

public class ReportImageDescriptor implements Identifiable {
    private final String id;

    public ReportImageDescriptor(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
