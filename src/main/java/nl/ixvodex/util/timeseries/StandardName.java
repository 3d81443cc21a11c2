package nl.ixvodex.util.timeseries;

import nl.ixvodex.util.Clasz;

/**
 * The CF standard name of a parameter, e.g. sea_water_speed; NONE when it has none.
 */
public final class StandardName {
    public static final Clasz<StandardName> clasz = Clasz.get(StandardName.class);
    public static final StandardName NONE = new StandardName("");

    private final String name;

    private StandardName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
