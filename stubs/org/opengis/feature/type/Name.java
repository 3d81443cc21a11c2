// Stand-in for GeoAPI's feature model (GeoTools' GeoAPI, not served by a registry): a qualified name.
package org.opengis.feature.type;

public interface Name {
    String getNamespaceURI();

    String getLocalPart();

    /** The namespace and the local part joined, or the local part without a namespace. */
    String getURI();
}
