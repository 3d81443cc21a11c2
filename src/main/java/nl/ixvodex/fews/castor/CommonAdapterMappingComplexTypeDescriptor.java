/*
 * Tells Castor how a CommonAdapterMappingComplexType object maps to XML in the fews namespace:
 * three child elements, column, parameterId and locationId, read and written in that order. The
 * constructor builds one field descriptor per element and wires it to the bean's getter and setter
 * by method reference. The overridden getters give Castor the fixed namespace, name and Java class
 * while it marshals and unmarshals.
 */
package nl.ixvodex.fews.castor;

/**
 * Class CommonAdapterMappingComplexTypeDescriptor.
 */
public class CommonAdapterMappingComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String _nsURI;

    private java.lang.String _xmlName;

    public CommonAdapterMappingComplexTypeDescriptor() {
        super();
        _nsURI = "http://www.ixvodex.nl/fews";
        _xmlName = "CommonAdapterMappingComplexType";
        // Sequence compositor: the elements are expected in the order their descriptors are added
        // below, so reordering the addFieldDescriptor calls changes the XML that is written and
        // accepted.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;

        //-- _column
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_column", "column", org.exolab.castor.xml.NodeType.Element);
        // Integer.TYPE is used, not Integer.class, because the bean field is a primitive int,
        // which stays 0 until the setter is called.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(CommonAdapterMappingComplexType::getColumn, CommonAdapterMappingComplexType::setColumn));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Only column is marked required; parameterId and locationId are not, so they may be left
        // out.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _parameterId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_parameterId", "parameterId", org.exolab.castor.xml.NodeType.Element);
        // The String value is marked immutable, so it is replaced as a whole through the setter.
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(CommonAdapterMappingComplexType::getParameterId, CommonAdapterMappingComplexType::setParameterId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _locationId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_locationId", "locationId", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(CommonAdapterMappingComplexType::getLocationId, CommonAdapterMappingComplexType::setLocationId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
    } //-- nl.ixvodex.fews.castor.CommonAdapterMappingComplexTypeDescriptor()

    @Override()
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is given.
        return null;
    }

    @Override()
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // The type has no identity field.
        return null;
    }

    @Override()
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.CommonAdapterMappingComplexType.class;
    }

    @Override()
    public java.lang.String getNameSpacePrefix() {
        return null;
    }

    @Override()
    public java.lang.String getNameSpaceURI() {
        return _nsURI;
    }

    @Override()
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor serves as its own type validator.
        return this;
    }

    @Override()
    public java.lang.String getXMLName() {
        return _xmlName;
    }

    public boolean isElementDefinition() {
        // Returns false: this describes a complex type, not a top-level element.
        return false;
    }
}
