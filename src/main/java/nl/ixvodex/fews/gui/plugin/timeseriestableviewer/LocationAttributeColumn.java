/*
 * Column for one location attribute. Equality, hash code and ordering all delegate to the
 * AttributeDef, and the displayed name is read from it once, at construction.
 */
package nl.ixvodex.fews.gui.plugin.timeseriestableviewer;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;

public class LocationAttributeColumn implements Column, Comparable<Column> {
    private final AttributeDef attributeDef;
    private final String name;

    /**
     * attributeDef must be non-null, because its name is read here.
     */
    public LocationAttributeColumn(AttributeDef attributeDef) {
        this.attributeDef = attributeDef;
        name = attributeDef.getName();
    }

    public AttributeDef getAttributeDef() {
        return attributeDef;
    }

    /**
     * Any LocationAttributeColumn with an equal AttributeDef is equal, so this matches hashCode
     * below.
     */
    public boolean equals(Object o) {
        if (o == null)
            return false;

        if (!(o instanceof LocationAttributeColumn))
            return false;

        LocationAttributeColumn column = (LocationAttributeColumn) o;

        return getAttributeDef().equals(column.getAttributeDef());
    }

    public int hashCode() {
        return attributeDef.hashCode();
    }

    @Override
    public Aggregation getAggregation() {
        return Aggregation.UNIQUE;
    }

    @Override
    public Type getType() {
        return Type.TEXT;
    }

    @Override
    public ColumnGroup getGroup() {
        return ColumnGroup.LOCATION_ATTRIBUTE;
    }

    @Override
    public String getLocalName() {
        return name;
    }

    @Override
    public long getCalculationFlag() {
        return 0;
    }

    @Override
    public Visibility getVisibility() {
        return Visibility.INTERVAL_STATISTIC;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Casts without a check: comparing with any other kind of Column throws ClassCastException.
     */
    public int compareTo(Column column) {
        final AttributeDef otherAttributeDef = ((LocationAttributeColumn) column).getAttributeDef();
        return getAttributeDef().compareTo(otherAttributeDef);
    }
}
