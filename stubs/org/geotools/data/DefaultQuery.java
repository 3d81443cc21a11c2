// Stand-in for GeoTools (not served by a registry): the older name of Query.
package org.geotools.data;

import org.opengis.filter.Filter;

public class DefaultQuery extends Query {
    public DefaultQuery(String typeName, Filter filter) {
        super(typeName, filter);
    }
}
