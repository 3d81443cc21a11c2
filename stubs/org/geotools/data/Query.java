// Stand-in for GeoTools (not served by a registry): the features of one type that pass a filter; ALL asks for every feature.
package org.geotools.data;

import org.opengis.filter.Filter;

public class Query {
    public static final Query ALL = new Query(null, null);
    /** Null property names: all properties. */
    public static final String[] ALL_PROPERTIES = null;

    private final String typeName;
    private final Filter filter;

    private final String[] propertyNames;

    public Query(String typeName, Filter filter) {
        this(typeName, filter, ALL_PROPERTIES);
    }

    public Query(String typeName, Filter filter, String[] propertyNames) {
        this.typeName = typeName;
        this.filter = filter;
        this.propertyNames = propertyNames;
    }

    /** Null for all properties. */
    public String[] getPropertyNames() {
        return propertyNames;
    }

    public String getTypeName() {
        return typeName;
    }

    /** Null for all features. */
    public Filter getFilter() {
        return filter;
    }
}
