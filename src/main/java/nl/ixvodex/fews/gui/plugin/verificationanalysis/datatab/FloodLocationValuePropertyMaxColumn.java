/*
 * Holds the id, name and values of one max column. The location table model uses its name as a
 * header placed after the count columns.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.datatab;

public class FloodLocationValuePropertyMaxColumn {
    private final String id;
    private final String[] values;
    private final String name;

    public FloodLocationValuePropertyMaxColumn(String id, String[] values, String name) {
        this.id = id;
        this.values = values;
        this.name = name;
    }

    public String[] getValues() {
        return values;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
