// Stand-in for GeoAPI's filters (GeoTools' GeoAPI, not served by a registry): creates filters and expressions.
package org.opengis.filter;

import java.util.List;

import org.opengis.filter.expression.Expression;
import org.opengis.filter.expression.Literal;
import org.opengis.filter.expression.PropertyName;
import org.opengis.filter.spatial.BBOX;
import org.opengis.geometry.BoundingBox;

public interface FilterFactory2 {
    PropertyName property(String name);

    Literal literal(Object value);

    BBOX bbox(Expression geometry, BoundingBox bounds);

    /** Passes when both values are equal (numbers by value, other values by equals). */
    Filter equals(Expression expression1, Expression expression2);

    Filter and(Filter filter1, Filter filter2);

    Filter and(List<Filter> filters);

    /** Passes when the geometries (JTS geometries or bounding boxes) intersect. */
    Filter intersects(Expression geometry1, Expression geometry2);
}
