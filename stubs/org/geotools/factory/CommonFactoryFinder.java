// Stand-in for GeoTools (not served by a registry): the filter factory. Filters are evaluated on objects that are
// SimpleFeatures; geometries are compared by their JTS envelopes or as BoundingBoxes.
package org.geotools.factory;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory2;
import org.opengis.filter.expression.Expression;
import org.opengis.filter.expression.Literal;
import org.opengis.filter.expression.PropertyName;
import org.opengis.filter.spatial.BBOX;
import org.opengis.geometry.BoundingBox;

public final class CommonFactoryFinder {
    private CommonFactoryFinder() {
    }

    public static FilterFactory2 getFilterFactory2(Hints hints) {
        return new FilterFactory2() {
            public PropertyName property(final String name) {
                return new PropertyName() {
                    public String getPropertyName() {
                        return name;
                    }

                    public Object evaluate(Object object) {
                        return object instanceof SimpleFeature ? ((SimpleFeature) object).getAttribute(name) : null;
                    }
                };
            }

            public Literal literal(final Object value) {
                return new Literal() {
                    public Object getValue() {
                        return value;
                    }

                    public Object evaluate(Object object) {
                        return value;
                    }
                };
            }

            public BBOX bbox(final Expression geometry, final BoundingBox bounds) {
                return new BBOX() {
                    public Expression getExpression1() {
                        return geometry;
                    }

                    public BoundingBox getBounds() {
                        return bounds;
                    }

                    public boolean evaluate(Object object) {
                        Envelope envelope = toEnvelope(geometry.evaluate(object));
                        return envelope != null && envelope.intersects(toEnvelope(bounds));
                    }
                };
            }

            public Filter equals(final Expression expression1, final Expression expression2) {
                return object -> {
                    Object value1 = expression1.evaluate(object);
                    Object value2 = expression2.evaluate(object);
                    if (value1 == null || value2 == null) return value1 == value2;
                    if (value1 instanceof Number && value2 instanceof Number)
                        return ((Number) value1).doubleValue() == ((Number) value2).doubleValue();
                    return value1.equals(value2) || value1.toString().equals(value2.toString());
                };
            }

            public Filter and(final Filter filter1, final Filter filter2) {
                return object -> filter1.evaluate(object) && filter2.evaluate(object);
            }

            public Filter and(List<Filter> filters) {
                final List<Filter> copy = new ArrayList<Filter>(filters);
                return object -> {
                    for (Filter filter : copy) if (!filter.evaluate(object)) return false;
                    return true;
                };
            }

            public Filter intersects(final Expression geometry1, final Expression geometry2) {
                return object -> {
                    Object value1 = geometry1.evaluate(object);
                    Object value2 = geometry2.evaluate(object);
                    if (value1 instanceof Geometry && value2 instanceof Geometry)
                        return ((Geometry) value1).intersects((Geometry) value2);
                    Envelope envelope1 = toEnvelope(value1);
                    Envelope envelope2 = toEnvelope(value2);
                    return envelope1 != null && envelope2 != null && envelope1.intersects(envelope2);
                };
            }
        };
    }

    private static Envelope toEnvelope(Object value) {
        if (value instanceof Geometry) return ((Geometry) value).getEnvelopeInternal();
        if (value instanceof BoundingBox) {
            BoundingBox box = (BoundingBox) value;
            return new Envelope(box.getMinX(), box.getMaxX(), box.getMinY(), box.getMaxY());
        }
        return null;
    }
}
