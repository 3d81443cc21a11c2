// Stand-in for GeoTools (not served by a registry): a qualified name.
package org.geotools.feature;

import java.util.Objects;

import org.opengis.feature.type.Name;

public class NameImpl implements Name {
    private final String namespaceURI;
    private final String localPart;

    public NameImpl(String localPart) {
        this(null, localPart);
    }

    public NameImpl(String namespaceURI, String localPart) {
        this.namespaceURI = namespaceURI;
        this.localPart = localPart;
    }

    public String getNamespaceURI() {
        return namespaceURI;
    }

    public String getLocalPart() {
        return localPart;
    }

    public String getURI() {
        return namespaceURI == null ? localPart : namespaceURI + ':' + localPart;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Name)) return false;
        Name other = (Name) o;
        return Objects.equals(namespaceURI, other.getNamespaceURI()) && Objects.equals(localPart, other.getLocalPart());
    }

    public int hashCode() {
        return Objects.hash(namespaceURI, localPart);
    }

    public String toString() {
        return getURI();
    }
}
