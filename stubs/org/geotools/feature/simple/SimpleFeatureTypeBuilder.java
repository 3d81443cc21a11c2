// Stand-in for GeoTools (not served by a registry): builds a simple feature type attribute by attribute.
package org.geotools.feature.simple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.geotools.feature.NameImpl;
import org.geotools.feature.type.AttributeDescriptorImpl;
import org.geotools.feature.type.GeometryDescriptorImpl;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.feature.type.GeometryType;
import org.opengis.feature.type.Name;
import org.opengis.feature.type.PropertyType;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public class SimpleFeatureTypeBuilder {
    private final List<AttributeDescriptor> attributes = new ArrayList<AttributeDescriptor>();
    private String name = null;
    private String namespaceURI = null;
    private String defaultGeometry = null;

    public void setName(String name) {
        this.name = name;
    }

    public void setNamespaceURI(String namespaceURI) {
        this.namespaceURI = namespaceURI;
    }

    public void setDefaultGeometry(String defaultGeometry) {
        this.defaultGeometry = defaultGeometry;
    }

    public void add(AttributeDescriptor descriptor) {
        attributes.add(descriptor);
    }

    /** A geometry attribute in the coordinate reference system. */
    public void add(final String name, final Class<?> binding, final CoordinateReferenceSystem crs) {
        // In this stub this method always makes a geometry attribute and the two-argument add
        // always makes a plain one, whatever the binding; GeoTools makes a geometry attribute
        // exactly when the binding is a JTS Geometry class.
        final Name attributeName = new NameImpl(name);
        GeometryType type = new GeometryType() {
            public Name getName() {
                return attributeName;
            }

            public Class<?> getBinding() {
                return binding;
            }

            public CoordinateReferenceSystem getCoordinateReferenceSystem() {
                return crs;
            }
        };
        attributes.add(new GeometryDescriptorImpl(type, attributeName, 0, 1, true, null));
    }

    /** A plain attribute of the class. */
    public void add(final String name, final Class<?> binding) {
        final Name attributeName = new NameImpl(name);
        PropertyType type = new PropertyType() {
            public Name getName() {
                return attributeName;
            }

            public Class<?> getBinding() {
                return binding;
            }
        };
        attributes.add(new AttributeDescriptorImpl(type, attributeName, 0, 1, true, null));
    }

    public SimpleFeatureType buildFeatureType() {
        if (name == null) throw new IllegalStateException("No name set");
        final Name typeName = new NameImpl(namespaceURI, name);
        final List<AttributeDescriptor> descriptors = Collections.unmodifiableList(new ArrayList<AttributeDescriptor>(attributes));
        GeometryDescriptor geometry = null;
        for (AttributeDescriptor descriptor : descriptors) {
            if (!(descriptor instanceof GeometryDescriptor)) continue;
            if (geometry == null || descriptor.getLocalName().equals(defaultGeometry)) geometry = (GeometryDescriptor) descriptor;
        }
        final GeometryDescriptor geometryDescriptor = geometry;
        return new SimpleFeatureType() {
            public Name getName() {
                return typeName;
            }

            public String getTypeName() {
                return typeName.getLocalPart();
            }

            public List<AttributeDescriptor> getAttributeDescriptors() {
                return descriptors;
            }

            public GeometryDescriptor getGeometryDescriptor() {
                return geometryDescriptor;
            }

            public CoordinateReferenceSystem getCoordinateReferenceSystem() {
                return geometryDescriptor == null ? null : geometryDescriptor.getCoordinateReferenceSystem();
            }

            public String toString() {
                return "SimpleFeatureType " + typeName + ' ' + descriptors;
            }
        };
    }
}
