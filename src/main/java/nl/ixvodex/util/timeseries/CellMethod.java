package nl.ixvodex.util.timeseries;

import nl.ixvodex.util.Clasz;

/**
 * The CF cell method of a parameter, e.g. time: mean, telling how a value stands for its cell; NONE when not given.
 */
public final class CellMethod {
    public static final Clasz<CellMethod> clasz = Clasz.get(CellMethod.class);
    public static final CellMethod NONE = new CellMethod("");

    private final String name;

    private CellMethod(String name) {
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
