/*
 * Identifies a report template by the id passed to its constructor.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.Identifiable;

public class ReportTemplateDescriptor implements Identifiable {
    private final String id;

    public ReportTemplateDescriptor(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

}
