// Stand-in for GeoAPI's filters (GeoTools' GeoAPI, not served by a registry): the value of a named attribute.
package org.opengis.filter.expression;

public interface PropertyName extends Expression {
    String getPropertyName();
}
