package nl.ixvodex.fews.gui.plugin.verificationanalysis.datatab;

/**
 * Describes a count column: the locations table counts, per location, the forecasts whose value
 * property with this id has this value. The location table model reads only its name, which it
 * uses as the header.
 */
public class FloodLocationValuePropertyCountColumn {
    private final String id;
    private final String value;
    private final String name;

    public FloodLocationValuePropertyCountColumn(String id, String value, String name) {
        this.id = id;
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
