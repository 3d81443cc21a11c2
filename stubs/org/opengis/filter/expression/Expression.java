// Stand-in for GeoAPI's filters (GeoTools' GeoAPI, not served by a registry): a value computed from a feature.
package org.opengis.filter.expression;

public interface Expression {
    Object evaluate(Object object);
}
