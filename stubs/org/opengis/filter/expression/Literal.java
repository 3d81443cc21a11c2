// Stand-in for GeoAPI's filters (GeoTools' GeoAPI, not served by a registry): a constant value.
package org.opengis.filter.expression;

public interface Literal extends Expression {
    Object getValue();
}
