// Stand-in for GeoAPI's filters (GeoTools' GeoAPI, not served by a registry): features whose geometry lies in a box.
package org.opengis.filter.spatial;

import org.opengis.filter.Filter;
import org.opengis.filter.expression.Expression;
import org.opengis.geometry.BoundingBox;

public interface BBOX extends Filter {
    Expression getExpression1();

    BoundingBox getBounds();
}
