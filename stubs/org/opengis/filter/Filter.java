// Stand-in for GeoAPI's filters (GeoTools' GeoAPI, not served by a registry): a test on features; INCLUDE passes everything.
package org.opengis.filter;

public interface Filter {
    Filter INCLUDE = object -> true;

    boolean evaluate(Object object);
}
