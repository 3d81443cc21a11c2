/*
 * Immutable description of one location attribute: an id, an index and a TEXT or NUMBER type. The
 * dbf export compares this index with the registry position to skip a set's own flag column, and
 * uses the type to choose a numeric or character column.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.Identifiable;

/**
 * Definition of one location attribute, registered in LocationAttributeDefs; the index is its
 * position there.
 */
public final class LocationAttributeDef implements Identifiable {

    public enum Type {
        TEXT, NUMBER
    }

    private final String id;
    private final int index;
    private final Type type;

    public LocationAttributeDef(String id, int index, Type type) {
        if (id == null) throw new NullPointerException("argument id");
        if (type == null) throw new NullPointerException("argument type");
        this.id = id;
        // The index is stored without any range check.
        this.index = index;
        this.type = type;
    }

    @Override
    public String getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        return id;
    }
}
