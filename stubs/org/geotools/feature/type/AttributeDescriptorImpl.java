// Stand-in for GeoTools (not served by a registry): one attribute of a feature type.
package org.geotools.feature.type;

import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.Name;
import org.opengis.feature.type.PropertyType;

public class AttributeDescriptorImpl implements AttributeDescriptor {
    private final PropertyType type;
    private final Name name;
    private final int minOccurs;
    private final int maxOccurs;
    private final boolean nillable;
    private final Object defaultValue;

    public AttributeDescriptorImpl(PropertyType type, Name name, int minOccurs, int maxOccurs, boolean nillable, Object defaultValue) {
        this.type = type;
        this.name = name;
        this.minOccurs = minOccurs;
        this.maxOccurs = maxOccurs;
        this.nillable = nillable;
        this.defaultValue = defaultValue;
    }

    public Name getName() {
        return name;
    }

    public String getLocalName() {
        return name.getLocalPart();
    }

    public PropertyType getType() {
        return type;
    }

    public int getMinOccurs() {
        return minOccurs;
    }

    public int getMaxOccurs() {
        return maxOccurs;
    }

    public boolean isNillable() {
        return nillable;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public String toString() {
        return name + ": " + (type == null ? null : type.getBinding());
    }
}
